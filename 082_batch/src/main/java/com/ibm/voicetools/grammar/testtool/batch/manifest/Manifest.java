/*
 * Reads and writes a line-per-entry manifest of grammar or audio file names; GrammarTest decides
 * the kind from the manifest's file name. One constructor loads an existing file, and two write a
 * new one through initNewManifest and then addItem, which keeps fileList in step with the lines
 * written. Audio manifests begin with a base-location line, either "." for the manifest's own
 * folder or an absolute directory; grammar manifests have no such line. getFileList and getFile
 * resolve the stored names against that base or against the manifest's folder.
 */
package com.ibm.voicetools.grammar.testtool.batch.manifest;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTest;
import com.ibm.voicetools.ide.utilities.DataTable;
import com.ibm.voicetools.ide.utilities.LogDataSource;
import com.ibm.voicetools.ide.utilities.LogDataSourceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Super lightweight class for managing a one-level manifest file.
 */
public class Manifest {

	// absolute
	private File manifest = null;
	// relative or absolute 
	private String location = null;

	// names of the listed entries
	private List fileList = new ArrayList();

	/**
	 * Built from location while an audio manifest loads; when it is null, getFile opens names as
	 * URLs.
	 */
	private LogDataSource dataSource = null;
	
	/**
	 * Set only by loadInputFile from the base-location line, so they stay false on manifests that
	 * the constructors wrote.
	 */
	private boolean fJarFile = false;
	private boolean fURI = false;

	/**
	 * Constructor for loading a manifest file.
	 */
	public Manifest(File manifestFile) {
		this.setManifest(manifestFile);

		if (manifestFile.exists())
			loadInputFile(manifestFile);

	}

	/**
	 * Constructor for creating a manifest file holding a single entry.
	 */

	public Manifest(File manifestFile, String entry) {

		boolean isAudio =
			GrammarTest.isAudioManifest(manifestFile.getName());

		if (entry.indexOf(':') > 2) {
			try {
				new URI(entry);
			} catch (URISyntaxException e) {
				return;
			}
		}
		// Every rejection returns before setManifest, so getManifest stays null and no file is
		// written.
		if (isAudio) {
			if (!GrammarTest.isAudioFile(entry))
				return;
		} else if (
			GrammarTest.isGrammarManifest(manifestFile.getName())) {
			if (!GrammarTest.isGrammarFile(entry))
				return;
		} else {
			return;
		}

		this.setManifest(manifestFile);

		OutputStreamWriter writeTarget = null;

		try {
			// Null when manifestFile is a directory, in which case nothing is written.
			writeTarget = initNewManifest(manifestFile, isAudio, null);
			if (writeTarget != null)
				addItem(entry, writeTarget);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writeTarget != null)
					writeTarget.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Constructor for creating a fully populate manifest file with the contents of 
	 * a file or directory.
	 */

	public Manifest(File manifestFile, File startLoc) {
		// A missing startLoc, or one that is itself a manifest, leaves the object empty.
		if (!startLoc.exists())
			return;

		if (GrammarTest.isAudioManifest(startLoc.getName())) {
			return;
		} else if (GrammarTest
			.isGrammarManifest(startLoc.getName())) {
			return;
		}

		boolean isAudio =
			GrammarTest.isAudioManifest(manifestFile.getName());
		if (!isAudio
			&& !GrammarTest.isGrammarManifest(manifestFile.getName()))
			return;

		this.setManifest(manifestFile);

		OutputStreamWriter writeTarget = null;

		try {
			writeTarget = initNewManifest(manifestFile, isAudio, startLoc);

			if (writeTarget != null) {
				if (isAudio) {
					if (startLoc.isDirectory())
						loadAudioManifestFromDirectory(
							startLoc,
							writeTarget);
					else if (GrammarTest.isAudioFile(startLoc.getName())) {
						// A single file is listed by its bare name, which the header written by
						// initNewManifest locates.
						addItem(startLoc.getName(), writeTarget);
					}

				} else { // isGrammar
					if (startLoc.isDirectory())
						loadGrammarManifestFromDirectory(
							startLoc,
							writeTarget);
					else if (GrammarTest.isGrammarFile(startLoc.getName())) {
						addItem(startLoc.getName(), writeTarget);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writeTarget != null)
					writeTarget.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public File getManifest() {
		return manifest;
	}

	/**
	 * False when a constructor refused its input and left manifest null.
	 */
	public boolean isGrammarManifest() {
		boolean result = false;

		if (manifest == null)
			return result;

		result = GrammarTest.isGrammarManifest(manifest.getName());
		return result;
	}

	public boolean isAudioManifest() {
		boolean result = false;
		if (manifest == null)
			return result;

		result = GrammarTest.isAudioManifest(manifest.getName());

		return result;
	}

	private OutputStreamWriter initNewManifest(
		File manifestFile,
		boolean isAudio,
		File startLoc)
		throws IOException {

		if (manifestFile.isDirectory())
			return null;

		// Opens the manifest field rather than the parameter, so setManifest must run first, and
		// truncates any existing content.
		OutputStreamWriter result = new OutputStreamWriter(new FileOutputStream(manifest, false), StandardCharsets.UTF_8);

		if (!isAudio)
			return result; // else

		// Example: for a manifest at /data/m and startLoc /data/x.wav, the directory is /data,
		// which equals the parent, so "." is written. A startLoc of /other writes "/other/"
		// followed by the separator.
		if (startLoc == null) {
			result.write('.');
		} else {
			File directory = startLoc;
			File parent = manifestFile.getParentFile();
			if(!directory.isDirectory()) directory = startLoc.getParentFile();
			if(directory.equals(parent)){
				result.write('.');				
			}
			else  {
				result.write(directory.getAbsolutePath() + java.io.File.separator);
			}
		}

		result.write("\r\n");

		return result;
	}

	/* create a manifest for the startDir write that to the manifest if found
	*/
	private void loadGrammarManifestFromDirectory(
		File startDir,
		OutputStreamWriter writeTarget)
		throws IOException {

		// Not recursive, so only direct children that pass the filter are added.
		File[] files = startDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return GrammarTest.isGrammarFile(file.getName());
			}
		});

		for (int i = 0; i < files.length; i++) {
			addItem(files[i].getName(), writeTarget);
		}

	} // end method

	/**
	 * Writes the name with CRLF and records it, so count() matches the lines written.
	 */
	private void addItem(String itemName, OutputStreamWriter writeTarget)
		throws IOException {
		writeTarget.write(itemName + "\r\n");
		fileList.add(itemName);
	}

	private void loadAudioManifestFromDirectory(
		File startDir,
		OutputStreamWriter writeTarget)
		throws IOException {

		File[] files = startDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return GrammarTest.isAudioFile(file.getName());
			}
		});

		for (int i = 0; i < files.length; i++) {
			addItem(files[i].getName(), writeTarget);
		}
	}

	public int count() {
		if (fileList == null)
			return 0;
		return fileList.size();
	}

	private void setManifest(File manifest) {
		this.manifest = manifest;
	}

	/**
	 * The first line is special: it is an ordinary entry in a grammar manifest, but the base
	 * location in an audio manifest, taken from the last field DataTable splits it into.
	 */
	private void loadInputFile(File inputFile) {
		if (!inputFile.exists())
			return;
		FileInputStream fis;
		InputStreamReader isr;
		BufferedReader reader;

		String target;

		try {
			boolean isGrammar = this.isGrammarManifest();
			fis = new FileInputStream(inputFile);
			isr = new InputStreamReader(fis, "UTF-8");

			// An empty file is not ready, so nothing is loaded.
			if (isr.ready()) {
				reader = new BufferedReader(isr);

				{
					target = reader.readLine().trim();
					if (isGrammar) {
						if (target.length() > 0)
							fileList.add(target);
					} else {
						String[] items = DataTable.getStrings(target);
						location = target;
						if (items.length > 0){
							location = items[items.length - 1];
							}
						
						// Both flags are decided before "." is expanded, from the raw location
						// text.
						fJarFile = location.endsWith(".jar");
						fURI = location.indexOf(':') > 2;
						
						// "." becomes the manifest's parent plus a separator, and an empty
						// location becomes the parent itself.
						if (location.length() > 0 && location.charAt(0) == '.') {
							location =
								inputFile.getParent()
									+ File.separatorChar
									+ location.substring(1);
						} else if (location.length() == 0) {
							location = inputFile.getParent();
						}
						dataSource =
							LogDataSourceFactory.createInstance(location, true);
							
						// With no data source, the raw text is restored and given a trailing "/"
						// so that getFile can join names into a URL.
						if (dataSource == null) {
							if (items.length > 0)
								location = items[items.length - 1];
							else
								location = target;
							if (!location.endsWith("/")) {
								location += "/";
							}
						}
					}
				}

				// Blank lines are skipped; audio lines keep only their first field.
				while (reader.ready()) {
					target = reader.readLine().trim();
					if (target != null && target.length() > 0) {
						if(isGrammar)
							fileList.add(target);
						else {
							String[] items = DataTable.getStrings(target);								
							if (items.length > 0){
								fileList.add(items[0]);
							}
						}
					}
				}

			}
			isr.close();
			fis.close();
		} catch (IOException e) {
			// if anything goes wrong here just ignore it
		}
	}

	// Return true if the manifest location, either
	// user defined in the first line of the manifest or
	// the manifest's location, is a jar file.
	public boolean isJarfileBaseLoc() {
		return fJarFile;
	}

	// Return true if the manifest location, either
	// user defined in the first line of the manifest or
	// the manifest's location, contains 
	// an uri in it.
	public boolean isURIBaseLoc() {
		return fURI;
	}

	private InputStream getFile(String fileName) throws IOException {
		int offset = fileName.indexOf(':');
		if (dataSource != null && offset == -1) {
			return dataSource.getFile(fileName);
		} else if (dataSource != null && offset <= 2) {
			File file = new File(fileName);
			return new FileInputStream(file);
		} else if (dataSource == null && offset == -1) {
			fileName = location + fileName;
		}
		// otherwise open it as a URL
		return (new URL(fileName)).openStream();
	}

	/**
	 * Builds a new list on every call and leaves fileList unchanged.
	 */
	public List getFileList() {
		List result = new ArrayList();
		if (this.isGrammarManifest()) {
			// a name without a folder is the manifest's neighbour, as audio names are of "."
			for (int i = 0; i < fileList.size(); i++) {
				String name = (String) fileList.get(i);
				// Relative grammar names without a colon resolve against the manifest's folder, so
				// "g.gram" beside /data/m becomes /data/g.gram.
				result.add(name.indexOf(':') == -1 && !new File(name).isAbsolute() ? new File(manifest.getAbsoluteFile().getParentFile(), name).getPath() : name);
			}
			return result;
		}


		// Null when no audio header was loaded, which gives an empty list.
		if (location != null) {
			// Changes the location field itself, so the separator is added only once across calls.
			if (!location.endsWith(File.separator) && !fJarFile)
				location += File.separator;

			String loc;
			for (int i = 0; i < fileList.size(); i++) {
				loc = (String) fileList.get(i);
				File file = null;
				if (fJarFile)
					loc = location + ":/" + loc;
				else if (loc.indexOf(':') == -1) {
					loc = location + loc;
				}
				result.add(loc);
			}
			return result;
		}
		return result;
	}

	/**
	 * Overwrites the file with just the "." header line, making an empty audio-style manifest.
	 */
	static public void create(File output) throws IOException {
		if (!output.exists())
			output.createNewFile();
		String input = ".\r\n";
		OutputStream targetOS = null;
		InputStream inputIS = null;
		try {
			targetOS = new FileOutputStream(output);
			targetOS.write(input.getBytes());
			targetOS.flush();
		} finally {
			if (targetOS != null) {
				try {
					targetOS.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
