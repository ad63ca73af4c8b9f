/*
 * Converts selected workspace audio files one at a time into a target folder inside each file's
 * project, and reports results to the wizard's fifth page. process picks the output extension from
 * the wizard's format flags and stores each file's workspace path and file-system paths in shared
 * fields. It then calls convertToULAW or convertToWAV, chosen by the conversion method and the
 * source extension. Both converters read those fields, call overwriteNeeded when the target
 * exists, and convert only while errors and skipped are both false. The overwrite answer stays in
 * response across files, so ALL or NOALL ends further prompting.
 */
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
 * This class is responsible for starting the conversion process and
 * Calling the appropriate method to perform the conversion
 * 
 */
public class ProcessAudioConversion implements IExecutableExtension {

	/**
	 * Source of the format flags and conversion method, and, through fifthPage, of status
	 * reporting and overwrite queries.
	 */
	AudioConversionWizard wizard;

	/**
	 * Last overwrite answer; it starts empty, so the first existing target prompts the user, and
	 * ALL or NOALL then applies to every later file.
	 */
	String response = "";
	String encoding = "";
	InputStreamReader is;
	OutputStreamWriter ow;
	IFile file = null;
	boolean errors = false;
	/**
	 * Set by overwriteNeeded when the user declines to overwrite; cleared after each conversion
	 * attempt so it affects only the current file.
	 */
	boolean skipped = false;
	String fileSeparator = System.getProperty("file.separator");
	/**
	 * Per-file state written by process before each converter call: targetPath is the
	 * workspace-style path shown in the monitor and the overwrite prompt, and source and target
	 * are the file-system files.
	 */
	String targetPath = null;
	File source = null;
	File target = null;

	public ProcessAudioConversion(AudioConversionWizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * This Method will set the target and destination files and call 
	 * the conversion methods
	 */
	public void process(Vector files, IProgressMonitor monitor){
		try{
			/* Set up the Target Path and appropriate flags */
			String targetDirectory = Messages.getString("AudioConversionWizardPage5.targetdirectory"); //$NON-NLS-1$
			String extension = null;
			boolean isAUSelected = wizard.isAUSelected;
			boolean isVOXSelected = wizard.isVOXSelected;
			boolean isULWSelected = wizard.isULWSelected;
			boolean isWAVSelected = wizard.isWAVSelected;
			
			// The first set flag wins, in the order AU, VOX, ULW, WAV; if none is set, extension
			// stays null.
			if(isAUSelected){
				extension = Messages.getString("FileExtension.AU"); //$NON-NLS-1$
			}else if(isVOXSelected){
				extension = Messages.getString("FileExtension.VOX"); //$NON-NLS-1$
			}else if(isULWSelected){
				extension = Messages.getString("FileExtension.ULW"); //$NON-NLS-1$
			}else if(isWAVSelected){
				extension = Messages.getString("FileExtension.WAV"); //$NON-NLS-1$
			}

			for(int i=0; i<files.size(); i++){
			  try{
			   String projectPrefix = ((IFile)files.elementAt(i)).getProject().getName()+'/';
			   String fullPath = ((IFile)files.elementAt(i)).getFullPath().toString();
			   String location = ((IFile)files.elementAt(i)).getLocation().toString();
			   String projectLocation = ((IFile)files.elementAt(i)).getProject().getLocation().toString();
			   String relativePath = ((IFile)files.elementAt(i)).getProjectRelativePath().removeFileExtension().addFileExtension(extension).toString();
			   // The extra character covers the leading slash: for project "P", prefix "P/" has
			   // length 2, so "/P/sounds/a.wav" gives "/P/". With target directory "conv" and
			   // extension "au", the result is "/P/conv/sounds/a.au".
			   targetPath = fullPath.substring(0, projectPrefix.length()+1)+targetDirectory+'/'+relativePath;
			   source = new File(location);
			   // Mirrors the same relative path under the project's location on disk.
			   target = new File(projectLocation+fileSeparator+targetDirectory+fileSeparator+relativePath);
			   file = (IFile)files.elementAt(i);

			   // Extension checks ignore case: 2ULAW takes WAV or AU sources and 2WAV takes VOX,
			   // AU or ULW sources, while other files get no status. A file with no extension
			   // throws here, and the catch below reports it.
			   if ((wizard.getConversionMethod() == "2ULAW") && //$NON-NLS-1$
				   (file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.WAV")) ||  //$NON-NLS-1$
				    file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.AU")))){  //$NON-NLS-1$
			       convertToULAW(monitor);
			   }
			   if ((wizard.getConversionMethod() == "2WAV") && //$NON-NLS-1$
				   (file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.VOX")) ||  //$NON-NLS-1$
				    file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.AU")) ||  //$NON-NLS-1$
				    file.getFileExtension().equalsIgnoreCase(Messages.getString("FileExtension.ULW")))){  //$NON-NLS-1$
			       	convertToWAV(monitor);
			   }
			  }catch(Exception e){
				  // A failure on one file is reported for that file and the loop goes on.
				  e.printStackTrace();
				  // Flags are cleared so that a failed file leaves no state for the next one.
				  errors = false;
				  skipped = false;
				  wizard.fifthPage.fileConversionStatus(((IFile)files.elementAt(i)).getFullPath().toString(), false, false, e.toString());
			  }
			}
			
		}catch(Exception e){
			// An exception outside the per-file handling ends processing. It is only printed.
			e.printStackTrace();
		}
	}

	
	/**
	 * Conversion to the .wav file
	 */
	private void convertToWAV(IProgressMonitor monitor) {
		try {
			// Conversion here depends on the exception: only a file that Java Sound cannot parse
			// reaches the converter below.
			AudioInputStream ais = AudioSystem.getAudioInputStream(file.getLocation().toFile());
			// a recognised header means the file is not a headerless file
			wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, Messages.getString("ProcessAudioConversion.badFormat")); //$NON-NLS-1$
			if(ais != null) ais.close();
		} catch (UnsupportedAudioFileException e1) {
			// overwriteNeeded may delete the old target or set skipped; a new target only needs
			// its parent directories created.
			if (target.exists()) {
				overwriteNeeded(monitor);
			} else {
				monitor.subTask(targetPath);
				// this is the child of the final target
				target.getParentFile().mkdirs();
			}
			if (!errors && !skipped) {
				  int i = 0;
			        // Mode 2 converts source to target; a return of 1 counts as success, and any
			        // other value is mapped to a message by AudioConstants.
			        AudioFormatConverter converter = new AudioFormatConverter(source.toString(), target.toString(), 2);
			        int retval = converter.convert();

			        if (retval != 1) {
			        		wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, AudioConstants.getErrorMessage(retval));
			        }else{
			        		wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), true, false, null);
			        }
			 
			}

			// Cleared for the next file, whether this one was converted, skipped or failed.
			errors = false;
			skipped = false;
		} catch (IOException e1) {
			// A zero-length source is reported with the empty-file message instead of the
			// exception text.
			if (source.length() == 0) {
				wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, Messages.getString("ProcessAudioConversion.emptyFile")); //$NON-NLS-1$
			} else {
				wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, e1.getMessage());
			}
		}
	}

	/**
	 * Conversion to the .ulw format
	 */
	private void convertToULAW(IProgressMonitor monitor) {
		AudioInputStream ais = null;
		try {
			ais = AudioSystem
				.getAudioInputStream(file.getLocation().toFile());
			AudioFormat format = ais.getFormat();
			int sampleSize = format.getSampleSizeInBits();
			float sampleRate = format.getSampleRate();
			   
			// Only 8000 Hz, 16-bit input is accepted; for example, a 44100 Hz 16-bit WAV is
			// reported as bad format.
			if ((sampleRate == 8000.0) && (sampleSize == 16)) {
				if (target.exists()) {
					overwriteNeeded(monitor);
				} else {
					monitor.subTask(targetPath);
					// this is the child of the final target
					target.getParentFile().mkdirs();
				}
				if (!errors && !skipped) {
					  int i = 0;
				        AudioFormatConverter converter = new AudioFormatConverter(source.toString(), target.toString(), 3);
				        // Sample rate and frame rate are both set to the source rate, which is
				        // 8000 on this path.
				        converter.setSampleRate(sampleRate);
				        
				        converter.setFrameRate(sampleRate);
				        int retval = converter.convert();

				        if (retval != 1) {
				        		wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, AudioConstants.getErrorMessage(retval));				        		
				        }else{
				        		wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), true, false, null);
				        }
				}

				errors = false;
				skipped = false;
			}else {
				wizard.fifthPage.fileConversionStatus(
					file.getFullPath().toString(),
					false,
					false, Messages.getString("ProcessAudioConversion.badFormat")); //$NON-NLS-1$
			}
			
		} catch (UnsupportedAudioFileException e1) {
			// Here an unparsable file is rejected as headerless, the reverse of convertToWAV,
			// which converts exactly such files.
			wizard.fifthPage.fileConversionStatus(
				file.getFullPath().toString(),
				false,
				false, Messages.getString("ProcessAudioConversion.headerlessFile")); //$NON-NLS-1$
		} catch (IOException e1) {
			if (source.length() == 0) {
				wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, Messages.getString("ProcessAudioConversion.emptyFile")); //$NON-NLS-1$
			} else {
				wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, e1.getMessage());
			}
		} catch (Exception e1) {
			wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, false, e1.getMessage());
		} finally {
			// The probe stream is closed on every path, including after a conversion or a reported
			// error.
			try {
				if(ais != null) ais.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Display an overwrite dialog.
	 * Messages to update the user are set in the BUNDLE
	 */
	private void overwriteNeeded(IProgressMonitor monitor) {
		// The user is asked only when there is no remembered ALL or NOALL answer.
		if ((response.compareTo("ALL") != 0) && //$NON-NLS-1$
			(response.compareTo("NOALL") != 0)) { //$NON-NLS-1$
			monitor.setTaskName(Messages.getString("Monitor.displayoverwrite")); //$NON-NLS-1$
			monitor.subTask(Messages.getString("Monitor.waitforuserinput")); //$NON-NLS-1$
			response = wizard.fifthPage.queryOverwrite(targetPath);
			monitor.setTaskName(Messages.getString("Monitor.converting")); //$NON-NLS-1$
		}

		// YES or ALL removes the old target and recreates its parent directories; any other
		// answer, such as NO or NOALL, marks the file skipped and reports it with the skipped flag
		// set.
		if ((response.compareTo("YES") == 0) || (response.compareTo("ALL") == 0)) { //$NON-NLS-1$ //$NON-NLS-2$
			monitor.subTask(targetPath);
			target.delete();

			// this is the child of the final target
			target.getParentFile().mkdirs();
		} else {
			skipped = true;
			wizard.fifthPage.fileConversionStatus(file.getFullPath().toString(), false, true, null);
		}
	}

	/**
	 * @see IExecutableExtension#setInitializationData(IConfigurationElement, String, Object)
	 */
	public void setInitializationData(
		IConfigurationElement config,
		String propertyName,
		Object data)
		throws CoreException {
	}
}
