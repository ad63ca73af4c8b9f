package com.ibm.voicetools.conversion.audio;

import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioFormatConverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is used to convert .wav, .ulw, .vox or .au files
 * based on the conversion type.
 * 
 */
public class ProcessAudioConversion implements IExecutableExtension {

	AudioConversionWizard wizard = null;
	/**
	 * Last overwrite answer; "ALL" or "NOALL" is kept for the rest of the run, so the user is
	 * asked only once.
	 */
	String response = ""; 
	String encoding = ""; 
	InputStreamReader is = null;
	OutputStreamWriter ow = null;
	IFile file = null;
	/**
	 * Per-file flags set by overwriteNeeded and cleared after each conversion attempt.
	 */
	boolean errors = false;
	boolean skipped = false;
	String fileSeparator = System.getProperty("file.separator");
	String targetPath = null;
	File source = null;
	File target = null;

	public ProcessAudioConversion(AudioConversionWizard audioWizard) {
		super();
		wizard = audioWizard;
	}

	/**
	 * Create a File object for the input Path Name and Target output names.
	 * Convert the path and file name to a String stripped of the project and folder name, i.e. (workspace)\project\folder\(path & filename)
	 * 
	 */
	public void process(Vector inputFiles, IProgressMonitor monitor) {
		try {
			String targetDir = Messages.getString("AudioConversionWizardPage5.targetdirectory");
			
			// Target file extension
			String fileExtension = null;
			// Checked in the order AU, VOX, ULW, WAV; the first selected type decides the target
			// extension.
			boolean isAU = wizard.isAUSelected;
			boolean isVOX = wizard.isVOXSelected;
			boolean isULW = wizard.isULWSelected;
			boolean isWAV = wizard.isWAVSelected;
			
			if ( isAU) {
				fileExtension = Messages.getString("FileExtension.AU");
			} else if ( isVOX) {
				fileExtension = Messages.getString("FileExtension.VOX");
			} else if ( isULW) {
				fileExtension = Messages.getString("FileExtension.ULW");
			} else if ( isWAV) {
				fileExtension = Messages.getString("FileExtension.WAV");
			}
			
			// Each pass overwrites the source, target, targetPath and file fields, which the
			// convert methods and overwriteNeeded read.
			for (int i = 0; i < inputFiles.size(); i++) {
				// Create path and file name without project and folder name
				String projectPNPlusFS = ( (IFile) inputFiles
					.elementAt(i)).getProject().getName()
					+ '/';
				String fullPNPlusFS = ( (IFile) inputFiles
					.elementAt(i)).getFullPath().toString();
				String inputFN = ( (IFile) inputFiles
					.elementAt(i)).getLocation().toString();
				String projectLocation = ( (IFile) inputFiles
						.elementAt(i)).getProject().getLocation().toString();
				String targetFN = ( (IFile) inputFiles
					.elementAt(i)).getProjectRelativePath().removeFileExtension().addFileExtension(fileExtension).toString();
				// Workspace path of the output. The full path is "/" + project + "/" + rest, so
				// the substring keeps "/proj/"; e.g. "/proj/a/b.wav" with target directory "out"
				// and extension "ulw" gives "/proj/out/a/b.ulw".
				targetPath = fullPNPlusFS.substring(0,
					projectPNPlusFS.length() + 1)
					+ targetDir
					+ '/' + targetFN;
				source = new File(inputFN);
				// Filesystem location matching targetPath: project location, then target
				// directory, then the project-relative path.
				target = new File(projectLocation + fileSeparator + targetDir+ fileSeparator + targetFN);
				
				// Get IFile associated with the input file name
				file = ( (IFile) inputFiles.elementAt(i));
				
				try {
					// convert to u-law
					if (wizard.getConversionMethod() == "2ULAW" && (file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.WAV")) || file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.AU")))) {
						convertToULAW(monitor);
					}
					
					// convert to WAV
					if (wizard.getConversionMethod() ==  "2WAV" && (file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.VOX")) || file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.AU")) || file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.ULW")))) {
						convertToWAV(monitor);
					}
				} catch (Exception e) {
					e.printStackTrace();
					wizard.fifthPage.fileConversionStatus(file.getFullPath()
							.toString(), false, false, e.getMessage());
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop, so the remaining files are not processed.
			e.printStackTrace();
		}
	}
	
	/*
	 * Convert supported input files to a .wav file format.
	 */
	private void convertToWAV(IProgressMonitor monitor) {

		int errorCode;

		// Only files Java Sound cannot parse are converted to WAV. A readable header is reported
		// as badFormat, and the conversion runs in the UnsupportedAudioFileException handler.
		try {
			// determine the file type, if Java Sound can read its header, skip it
			AudioInputStream inputAIS = AudioSystem.getAudioInputStream(file
					.getLocation().toFile());
			// file already has a supported header
			wizard.fifthPage
					.fileConversionStatus(
							file.getFullPath().toString(),
							false,
							false,
							Messages
									.getString("ProcessAudioConversion.badFormat"));
			if (inputAIS != null) {
				inputAIS.close();
			}
		} catch (UnsupportedAudioFileException e) {
			if (target.exists()) {
				overwriteNeeded(monitor);
			} else {
				monitor.subTask(targetPath);
				// Creates the output directory tree before the converter writes into it.
				target.getParentFile().mkdirs();
			}
			// don't convert skipped files
			if (!errors && !skipped) {
				AudioFormatConverter converter = new AudioFormatConverter(
						source.toString(), target.toString(),
						2);
				errorCode = converter.convert();
				if (errorCode != 1) { // 1 means success
					wizard.fifthPage.fileConversionStatus(file.getFullPath()
							.toString(), false, false, AudioConstants
							.getErrorMessage(errorCode));
				} else {
					wizard.fifthPage.fileConversionStatus(file.getFullPath()
							.toString(), true, false, null);
				}
			}
			// Cleared so the next file starts neither skipped nor in error.
			skipped = false;
			errors = false;
		} catch (IOException e) { // file is not readable, is empty or null
			// An empty source gets the emptyFile message; any other read failure reports the
			// exception text.
			if (source.length() == 0) {
				wizard.fifthPage
						.fileConversionStatus(
								file.getFullPath().toString(),
								false,
								false,
								Messages
										.getString("ProcessAudioConversion.emptyFile"));
			} else {
				wizard.fifthPage.fileConversionStatus(file.getFullPath()
						.toString(), false, false, e.getMessage());
			}
		}
	}

	/*
	 * Convert supported input files with 8000 samples per second
	 * and 16 bits per sample to a .ulw file format.
	 *  
	 */
	private void convertToULAW(IProgressMonitor monitor) {

		int errorCode;
		AudioInputStream inputAIS = null;

		try {
			inputAIS = AudioSystem.getAudioInputStream(file
					.getLocation().toFile());
			AudioFormat format = inputAIS.getFormat();
			int bits = format.getSampleSizeInBits();
			float rate = format.getSampleRate();
			// Only 8000 Hz, 16-bit input is accepted; e.g. 16000 Hz 16-bit or 8000 Hz 8-bit is
			// reported as badFormat.
			if ((rate != 8000.0F) || (bits != 16)) {
				wizard.fifthPage
						.fileConversionStatus(
								file.getFullPath().toString(),
								false,
								false,
								Messages
										.getString("ProcessAudioConversion.badFormat"));
			} else {
				if (target.exists()) {
					overwriteNeeded(monitor);
				} else {
					monitor.subTask(targetPath);
					target.getParentFile().mkdirs();
				}
				// don't convert skipped files
				if (!errors && !skipped) {
					AudioFormatConverter converter = new AudioFormatConverter(
							source.toString(), target.toString(),
							3);
					// Sample rate and frame rate are both set to the input rate, 8000 here.
					converter.setSampleRate(rate);
					converter.setFrameRate(rate);
					errorCode = converter.convert();
					if (errorCode != 1) { // 1 means success
						wizard.fifthPage.fileConversionStatus(file
								.getFullPath().toString(), false, false,
								AudioConstants.getErrorMessage(errorCode));
					} else {
						wizard.fifthPage.fileConversionStatus(file
								.getFullPath().toString(), true, false, null);
					}
				}
				skipped = false;
				errors = false;
			}
		} catch (UnsupportedAudioFileException e) {
			// data in the file is insufficient to announce a file type
			wizard.fifthPage
					.fileConversionStatus(
							file.getFullPath().toString(),
							false,
							false,
							Messages
									.getString("ProcessAudioConversion.headerlessFile"));
		} catch (IOException e) { // file is not readable, is empty or null
			if (source.length() == 0) {
				wizard.fifthPage
						.fileConversionStatus(
								file.getFullPath().toString(),
								false,
								false,
								Messages
										.getString("ProcessAudioConversion.emptyFile"));
			} else {
				wizard.fifthPage.fileConversionStatus(file.getFullPath()
						.toString(), false, false, e.getMessage());
			}
		} catch (Exception e) {
			wizard.fifthPage.fileConversionStatus(file.getFullPath()
					.toString(), false, false, e.getMessage());
		} finally {
			if (inputAIS != null) {
				try {
					inputAIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decides whether an existing target may be replaced. YES or ALL deletes it and recreates its
	 * parent directories; any other answer marks the file skipped and reports it with the skipped
	 * flag set.
	 */
	private void overwriteNeeded(IProgressMonitor monitor) {

		// only prompt for overwrite when ALL or NOALL have not been previously
		// selected
		if (response.compareTo("ALL") != 0
				&& response.compareTo("NOALL") != 0) {
			// Task name shows the prompt while waiting for the dialog and is restored afterwards.
			monitor.setTaskName(Messages.getString("Monitor.displayoverwrite"));
			monitor.subTask(Messages.getString("Monitor.waitforuserinput"));
			response = wizard.fifthPage.queryOverwrite(targetPath);
			monitor.setTaskName(Messages.getString("Monitor.converting"));
		}

		if (response.compareTo("YES") == 0 || response.compareTo("ALL") == 0) {
			monitor.subTask(targetPath);
			target.delete();
			target.getParentFile().mkdirs();
		} else {
			skipped = true;
			wizard.fifthPage.fileConversionStatus(file.getFullPath()
					.toString(), false, true, null);
		}
	}

	/**
	 * Required by IExecutableExtension; no configuration data is read.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
	}
}
