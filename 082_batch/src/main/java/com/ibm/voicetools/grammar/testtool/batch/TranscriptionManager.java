/*
 * Keeps comma-separated UTF-8 transcription files (normally one per audio folder) open in memory
 * and keeps them in step with grammar test runs. Each open file is registered in fileMap under its
 * lowercased absolute path, together with a dirty flag, a table of per-audio records and an
 * optional idle timer. getTranscriptions opens a file on first use, and close or closeAll writes
 * modified tables back. As a job listener, handleRecognitionEvent stores each recognition result
 * through put and queues a TranscribeTask. The AccuracyCalculator thread then looks up the
 * expected transcription, derives a missing expected interpretation by recognizing that text,
 * saves it and dispatches a TranscriptionEvent.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import com.ibm.voicetools.grammar.testtool.batch.events.IGrammarTestJobListener;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognitionEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeResult;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeTask;
import com.ibm.voicetools.grammar.testtool.batch.events.TranscribeTask;
import com.ibm.voicetools.grammar.testtool.batch.events.TranscriptionEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * getAdapter answers by asking the parent, which is how the grammar test job and the recognizer
 * manager are found; a manager built with a null parent gets null for both.
 */
public class TranscriptionManager implements IGrammarTestJobListener, IAdaptable {
	
	/**
	 * Name that getXcrFile gives the transcription file inside an audio folder; edit compares
	 * against the same literal to decide whether to add records for the folder's audio files.
	 */
	public final static String DEFAULT_FILENAME = "audio.xcr";
	
	/**
	 * Keys of the Properties record kept for each audio file; getProperties maps columns zero to
	 * six of a data line to these keys in this order.
	 */
	public final static String PROPERTY_FILENAME = "Filename";
	public final static String PROPERTY_TYPE = "Encoding";
	public final static String PROPERTY_UTTERANCE = "Recognized Phrase";
	public final static String PROPERTY_CONFIDENCE = "Confidence";
	public final static String PROPERTY_INTERPRETATION = "Interpretation";
	public final static String PROPERTY_EXP_INTERPRETATION = "Transcription Interpretation";
	public final static String PROPERTY_EXP_UTTERANCE = "Transcription";
	
	/**
	 * Keys of the per-file map held in fileMap: the modified flag, the transcription table and the
	 * idle Timer; PROPERTY_FILENAME is reused there to hold the File object as passed to open.
	 */
	public final static String PROPERTY_XCR_MODIFIED = "PROP_MODIFIED";
	public final static String PROPERTY_XCR_TRANSCRIPTIONS = "PROP_TRANSCRIPTION_TABLE";
	public final static String PROPERTY_XCR_IDLETIMEOUT = "PROP_IDLETIMEOUT";
	
	// Hashtable containing open files
	//    filename mapings to Hashtable of properties
	private Hashtable fileMap = new Hashtable();
	
	/**
	 * Idle delay in milliseconds before an open file is closed automatically; -1, the starting
	 * value, makes resetTimer schedule nothing.
	 */
	private int timeout = -1;
	
	/**
	 * Work queue between the listener callbacks and the AccuracyCalculator thread; it carries
	 * TranscribeTask records, and a String record makes the thread stop.
	 */
	private BlockingQueue queue = new BlockingQueue();
	/**
	 * Created and started by the first addElement call, stopped and cleared by dispose.
	 */
	private AccuracyCalculator ac;
	
	private IAdaptable parent;
	
	/**
	 * Registers this manager with the job found through the parent so recognition events reach
	 * handleEvent; dispose removes that registration.
	 */
	public TranscriptionManager(IAdaptable parent) {
		super();
		this.parent = parent;
		GrammarTestJob job = (GrammarTestJob) getAdapter(GrammarTestJob.class);
		if (job != null) {
			job.addGrammarTestListener(this);
		}
	}
	
	// reads transcriptions table from xcr file and returns 
	// expected utterance for a given audio file
	public String getExpUtterance(File xcrFile, File file) throws IOException {
		resetTimer(xcrFile);
		Object value = null;
		// The table is searched by the audio file's lowercased absolute path first and by its
		// lowercased bare name second, since records added by putExpInterpretation are keyed by
		// name only.
		Hashtable table = getTranscriptions(xcrFile);
		Properties properties = (Properties) table.get(file.getAbsolutePath().toLowerCase()); 
		if (properties == null) {
			properties = (Properties) table.get(file.getName().toLowerCase());
		}
		if (properties != null) {
			value = properties.get(PROPERTY_EXP_UTTERANCE);
			// The trimmed text is assigned back to value inside the test, so a record holding only
			// spaces yields null rather than a blank string.
			if ((value != null) && (value = ((String) value).trim()).toString().length() > 0) {
				return (String) value;
			}
		}
		return null;
	}
	
	// reads transcriptions table from xcr file and returns 
	// expected interpretation for a given audio file
	public String getExpInterpretation(File xcrFile, File file) throws IOException {
		resetTimer(xcrFile);
		Hashtable table = getTranscriptions(xcrFile);
		Properties properties = (Properties) table.get(file.getAbsolutePath().toLowerCase());
		if (properties == null) {
			properties = (Properties) table.get(file.getName().toLowerCase());
		}
		if (properties != null) {
			// Unlike getExpUtterance, the stored text is returned untrimmed and may be empty.
			return properties.getProperty(PROPERTY_EXP_INTERPRETATION);
		}
		return  null;
	}
	
	// updates the expected interpretation in the audio files xcr file
	public void putExpInterpretation(File xcrFile, File audioFile, String value) throws IOException {
		resetTimer(xcrFile);
		Hashtable table = getTranscriptions(xcrFile);
		Properties properties = (Properties) table.get(audioFile.getAbsolutePath().toLowerCase());
		if (properties == null) {
			properties = (Properties) table.get(audioFile.getName().toLowerCase());
		}
		// A missing record is created under the bare lowercased name, holding the full path, and
		// the file is marked modified even before the value is set.
		if (properties == null) {
			properties = new Properties();
			properties.setProperty(PROPERTY_FILENAME, audioFile.getAbsolutePath());
			table.put(audioFile.getName().toLowerCase(), properties);
			setDirty(xcrFile, true);
		}
		// setProperty returns the previous value, so the file is marked modified only when the
		// interpretation changes, and a previous null always counts as a change; value must not be
		// null because equals is called on it.
		if ((properties != null) && !value.equals(properties.setProperty(PROPERTY_EXP_INTERPRETATION, value))) {
			setDirty(xcrFile, true);
		}
	}
	
	/**
	 * Records one recognition result for the audio file named by key in the table of xcrFile,
	 * opening that file if needed and marking it modified when the record changes.
	 */
	public void put(File xcrFile, String key, String phrase, String interpretation, String confidence) throws IOException {
		
		Properties properties = null;
		// Read transcriptions from xcr file
		Hashtable table = getTranscriptions(xcrFile);
		
		boolean bNewRecord = false;
		int iconfidence = 0;
		int jconfidence = 0;
		
		String lkey = key.toLowerCase(); 
		
		// get transcription for audio file 
		Object obj = table.get(lkey);
		// A record not found under the full lowercased key is looked up by its bare file name, the
		// form that records added by putExpInterpretation use.
		if (obj == null) {
			obj = table.get(new File(lkey).getName());
		}
		// New records start with only the file name, kept in its original case so writeRecord can
		// write it back unchanged.
		if (obj == null) {
			properties = new Properties();
			properties.setProperty("Filename", key);
			bNewRecord = true;
		}
		else {
			properties = (Properties) obj;
		}
		
		// Overwrite existing record only if higher confidence value
		try { jconfidence = new Integer(properties.getProperty(PROPERTY_CONFIDENCE)).intValue(); }
		catch (Exception e) { jconfidence = 0; }
		// A missing or non-numeric confidence, stored or new, counts as 0.
		try { iconfidence = new Integer(confidence).intValue(); }
		catch (Exception e) { iconfidence = 0; }
		
		// An existing record is replaced only when it lacks a recognized phrase or interpretation,
		// or when the new confidence is strictly higher; for example a stored 40 gives way to 75
		// but is kept against 40 or 30.
		if (bNewRecord
			|| !(properties.containsKey(PROPERTY_UTTERANCE)) 
			|| !(properties.containsKey(PROPERTY_INTERPRETATION)) 
			|| (iconfidence > jconfidence)) {
			// Phrase and confidence are stored only when longer than one character and the
			// interpretation only when non-empty, so the empty arguments that edit passes leave
			// those columns unset.
			if ((phrase != null) && phrase.length() > 1) {
				properties.put(PROPERTY_UTTERANCE, phrase);
			}
			if ((confidence != null) && confidence.length() > 1) {
				properties.put(PROPERTY_CONFIDENCE, confidence);
			}
			if ((interpretation != null) && interpretation.length() > 0) {
				properties.put(PROPERTY_INTERPRETATION, interpretation);
			}
			// The record is stored under the full lowercased key even when it was found under its
			// bare name.
			table.put(lkey, properties);
			setDirty(xcrFile, true);
		}
	}

	/**
	 * Returns the in-memory table for the file, reading it from disk only on the first call.
	 */
	public Hashtable open(File file) throws IOException {
		 Hashtable table = null;
		 if (isOpen(file)) {
			 table = getTranscriptions(file);
			 resetTimer(file);
		 }
		 else {
			 // read returns null for a missing file; the empty table put in its place is written
			 // out only after something marks the file modified.
			 table = read(file);
			 Hashtable properties = new Hashtable();
			 properties.put(PROPERTY_FILENAME, file); // the file as named, for closeAll
			 // The entry must be registered before setDirty, which throws for unregistered files,
			 // and before setTranscriptions, which does nothing for them.
			 fileMap.put(file.getAbsolutePath().toLowerCase(), properties);
			 setDirty(file, false);
			 if (table == null) {
			 	table = new Hashtable();
			 }
			 setTranscriptions(file, table);
		 }
		 return table;
	}
	
	/**
	 * Returns null when the file is not open.
	 */
	private Hashtable getFilePropertiesMap(File file) {
		return (Hashtable) fileMap.get(file.getAbsolutePath().toLowerCase());
	}

	/**
	 * Every record accessor goes through here, so using any transcription file opens it implicitly
	 * and restarts its idle timer.
	 */
	private Hashtable getTranscriptions(File file) throws  IOException {
		Hashtable table = null;
		if (isOpen(file)) {
			Hashtable propertiesMap = getFilePropertiesMap(file);
			if (propertiesMap != null) {
				table = (Hashtable) propertiesMap.get(PROPERTY_XCR_TRANSCRIPTIONS);
			}
			if (table == null) {
				setTranscriptions(file, new Hashtable());
			}
		}
		else {
			table = open(file);
		}
		resetTimer(file);
		return table;
	}


	/**
	 * Ignored for files that are not open.
	 */
	private void setTranscriptions(File file, Hashtable table) {
		if (isOpen(file)) {
			Hashtable properties = getFilePropertiesMap(file);
			if (properties != null) {
				properties.put(PROPERTY_XCR_TRANSCRIPTIONS, table);
			}
		}
	}
	
	/**
	 * Throws RuntimeException for a file that is not open; a missing flag counts as unmodified.
	 */
	private boolean isDirty(File file) {
		resetTimer(file);
		boolean isDirty = false;
		Hashtable properties = getFilePropertiesMap(file);
		if (properties != null) {
			Boolean value = (Boolean) properties.get(PROPERTY_XCR_MODIFIED);
			isDirty = (value == null ? false : value.booleanValue());
		}
		else throw new RuntimeException();
		return isDirty;
	}
	
	/**
	 * Same precondition as isDirty: the file must already be open, or RuntimeException is thrown.
	 */
	private void setDirty(File file, boolean dirty) {
		resetTimer(file);
		Boolean value = new Boolean(dirty);
		Hashtable properties = getFilePropertiesMap(file);
		if (properties != null) {
			properties.put(PROPERTY_XCR_MODIFIED, value);
		}
		else throw new RuntimeException();
	}

	/**
	 * Takes effect at the next resetTimer call; timers already scheduled keep their old delay.
	 */
	public void setIdleTimeout(int val) { timeout = val; }
	
	public int getIdleTimeout() { return timeout; }
	
	/**
	 * Writes a modified table back before forgetting the file; closing a file that is not open
	 * does nothing.
	 */
	public void close(File file) throws IOException {
		if (isOpen(file)) {
			if (isDirty(file)) {
				write(file);
			}
			// isDirty and write both restart the timer, so the timer cancelled here is the latest
			// one and no pending close fires afterwards.
			getTimer(file).cancel();
			fileMap.remove(file.getAbsolutePath().toLowerCase());
		}
	}
	
	public void closeAll() throws IOException {
		Iterator iter = fileMap.keySet().iterator();
		// The File objects are copied out first because close removes entries from fileMap, which
		// would break the key iterator if done while iterating.
		ArrayList list = new ArrayList();
		while (iter.hasNext()) {
			// Each entry stores the File as it was opened, so close receives that same file.
			list.add(((Hashtable) fileMap.get(iter.next())).get(PROPERTY_FILENAME));
		}
		for (int i = 0; i < list.size(); i++) { 
			close((File) list.get(i));
		}
		fileMap.clear();
	}
	
	/**
	 * Stops listening first so no new tasks arrive, then stops the worker thread, then closes
	 * every open file, writing modified ones; an IOException from closing is only printed.
	 */
	public void dispose() {
		
		GrammarTestJob job = (GrammarTestJob) getAdapter(GrammarTestJob.class);
		if (job != null) {
			job.removeGrammarTestListener(this);
		}
	
		if (ac != null) {
			ac.dispose();
			ac = null;
		}
		try {
			closeAll();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Case-insensitive on the path, matching how fileMap keys are built.
	 */
	public boolean isOpen(File file) {
		return fileMap.containsKey(file.getAbsolutePath().toLowerCase());
	}
	
	
	/**
	 * Parses a transcription file into a table keyed by lowercased file name, treating the first
	 * line as the header and every further line as one record.
	 */
	public Hashtable read(File file) throws IOException {
		if ((file == null) || !file.exists()) {
			return null;
		}
		Hashtable properties = new Hashtable();
		
		BufferedReader reader = null;
		try {
			String line;
			File baseLoc=null;
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			// Read header and determine base audio location
			if ((line = getHeader(reader)) == null) {
				return null;
			}

			// The base location comes from the eighth header column; record names without a
			// directory part are resolved against it.
			baseLoc = getXCRbaseLoc(line, file);

			while ((line = reader.readLine()) != null) {
				Properties entry = getProperties(line, baseLoc);
				String filename = entry.getProperty(PROPERTY_FILENAME);
				// Lines without a first column, such as blank lines or lines starting with a
				// comma, are dropped.
				if (filename != null) {
					// handle filenames starting with drive letter subsquent to base location determination
					boolean bCompleteFileSpec = filename.indexOf(':') > 2;
					// A name with no directory part is joined to the base location, so with base
					// /data the record a.wav is keyed as the lowercased /data/a.wav.
					if (!bCompleteFileSpec && (new File(filename).getParentFile() == null) && (baseLoc != null)){
						filename = new File(baseLoc, filename).getAbsolutePath();
					}
					// A later line with the same lowercased name replaces an earlier one.
					properties.put(filename.toLowerCase(), entry);
				}
			}
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return properties;
	}

	/**
	 * Returns the normalized header of an existing file or, when nothing was read, a default
	 * header built from the localized column labels with the file's own folder as base location.
	 */
	public String getHeader(File file) throws IOException {
		String filenameTxt = null;
		String encodingTxt = null;
		String recoginzedPhraseTxt = null;
		String confidenceTxt = null;
		String interpretationTxt = null;
		String expInterpretationTxt = null;
		String expUtteranceTxt = null;
		String baseLocationTxt = null;
		String line = null;
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				line = getHeader(reader);
			} finally{
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (line == null){
            filenameTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Filename");
            encodingTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Encoding");
            recoginzedPhraseTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Recognized.Phrase");
            confidenceTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Confidence");
            interpretationTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Interpretation");
            expInterpretationTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Transcription.Interpretation");
            expUtteranceTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Transcription");
			baseLocationTxt = file.getParent();
			line = MessageFormat.format("{0},{1},{2},{3},{4},{5},{6},{7}", 
					new String[] { filenameTxt, encodingTxt, recoginzedPhraseTxt, confidenceTxt, interpretationTxt, expInterpretationTxt, expUtteranceTxt, baseLocationTxt });
		}
		return line;
	}
	
	/**
	 * Reads one line from the reader, leaving it positioned at the first record, and returns that
	 * line rebuilt as exactly eight comma-separated columns.
	 */
	public String getHeader(BufferedReader reader) {
		StringTokenizer tokenizer = null;
		int nCount = 0;
		
		try {
			if (reader != null) {
				String line=reader.readLine();
				if (line!=null) {
					// Delimiters are not returned as tokens, so consecutive commas collapse and an
					// empty header column shifts the later ones left.
					tokenizer = new StringTokenizer(line, ",", false);
					nCount=tokenizer.countTokens();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String[] tokens = new String[nCount];
		if (tokenizer != null) {
			for (int i=0; (i<nCount) && tokenizer.hasMoreTokens(); ) {
				tokens[i++] = tokenizer.nextToken();
			}
		}

		String filenameTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Filename");
		String encodingTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Encoding");
		String recoginzedPhraseTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Recognized.Phrase");
		String confidenceTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Confidence");
		String interpretationTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Interpretation");
		String expInterpretationTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Transcription.Interpretation");
		String expUtteranceTxt = MRCPTestToolPlugin.getResourceString("TranscriptionManager.Transcription");
		String baseLocationTxt = null;
		
		// Missing or empty columns fall back to the localized labels; for example a header of only
		// File,Codec keeps those two, takes the next five labels from resources and uses '.' as
		// base location.
		if ((tokens.length>0) && (tokens[0]!=null) && (tokens[0].length() >0)){ filenameTxt=tokens[0]; }
		if ((tokens.length>1) && (tokens[1]!=null) && (tokens[1].length() >0)){ encodingTxt=tokens[1]; }
		if ((tokens.length>2) && (tokens[2]!=null) && (tokens[2].length() >0)){ recoginzedPhraseTxt=tokens[2]; }
		if ((tokens.length>3) && (tokens[3]!=null) && (tokens[3].length() >0)){ confidenceTxt=tokens[3]; }
		if ((tokens.length>4) && (tokens[4]!=null) && (tokens[4].length() >0)){ interpretationTxt=tokens[4]; }
		if ((tokens.length>5) && (tokens[5]!=null) && (tokens[5].length() >0)){ expInterpretationTxt=tokens[5]; }
		if ((tokens.length>6) && (tokens[6]!=null) && (tokens[6].length() >0)){ expUtteranceTxt=tokens[6]; }
		// A missing base location becomes '.', which getXCRbaseLoc resolves to the folder of the
		// transcription file.
		if ((tokens.length>7) && (tokens[7]!=null) && (tokens[7].length() >0)){ baseLocationTxt=tokens[7]; }
		else{baseLocationTxt=".";}
		
		String line = MessageFormat.format("{0},{1},{2},{3},{4},{5},{6},{7}", 
				new String[] { filenameTxt, encodingTxt, recoginzedPhraseTxt, confidenceTxt, interpretationTxt, expInterpretationTxt, expUtteranceTxt, baseLocationTxt });
		return line;
	}
	
	/**
	 * Splits one record line into its columns, keeping empty columns in their positions.
	 */
	private Properties getProperties(String line, File baseLocation) {
		int tokenIdx = 0;
		Properties props = new Properties();
		// Delimiters come back as tokens and are counted into tokenIdx, so the column index equals
		// the number of commas seen; in a,,hello the value hello lands in column 2, the recognized
		// phrase.
		StringTokenizer tokenizer = new StringTokenizer(line, ",", true);
		while (tokenizer.hasMoreTokens()) {
			String tokenValue = tokenizer.nextToken();
			if (tokenValue.startsWith(",")) {
				tokenIdx += tokenValue.length();
				continue;
			}
			// Columns past the seventh are ignored.
			switch (tokenIdx) {
				case 0: {
					// handle filenames starting with drive letter subsquent to base location determination
					boolean bCompleteFileSpec = tokenValue.indexOf(':') > 2;
					// Same rule as in read: only a name with no directory part is joined to the
					// base location.
					if (!bCompleteFileSpec && (baseLocation != null) && (new File(tokenValue).getParentFile() == null)){
						tokenValue = new File(baseLocation,tokenValue).getAbsolutePath();
					}
					props.setProperty(PROPERTY_FILENAME, tokenValue);
					break;
				}
				case 1: {
					props.setProperty(PROPERTY_TYPE, tokenValue);
					break;
				}
				case 2: {
					props.setProperty(PROPERTY_UTTERANCE, tokenValue);
					break;
				}
				case 3: {
					props.setProperty(PROPERTY_CONFIDENCE, tokenValue);
					break;
				}
				case 4: {
					props.setProperty(PROPERTY_INTERPRETATION, tokenValue);
					break;
				}
				case 5: {
					props.setProperty(PROPERTY_EXP_INTERPRETATION, tokenValue);
					break;
				}
				case 6: {
					props.setProperty(PROPERTY_EXP_UTTERANCE, tokenValue);
					break;
				}
			}
		}
		return props;
	}

	/**
	 * Rewrites the whole file from the in-memory table; it returns at once for a null or
	 * unmodified file and throws RuntimeException for one that is not open.
	 */
	public void write(File xcrFile) throws IOException {
		if ((xcrFile == null) || !isDirty(xcrFile)) {
			return;
		}
		resetTimer(xcrFile);
		Hashtable table = getTranscriptions(xcrFile);
		BufferedWriter writer = null;
		
		try {
			// The header is read from the existing file before the output stream is opened,
			// because opening it truncates the file; this keeps custom labels and the base
			// location across saves.
			String hdr = getHeader(xcrFile);
	
			File xcrBaseLoc = getXCRbaseLoc(hdr, xcrFile);
	
			writer = new BufferedWriter(
						new OutputStreamWriter(
								new FileOutputStream(xcrFile), "UTF-8"));
			writer.write(hdr);
			writer.newLine();
			// Records are written in Hashtable iteration order, not in the order they were read.
			Iterator iter = table.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Properties properties = (Properties) table.get(key);
				if (properties != null) {
					writeRecord(writer, key, xcrBaseLoc, properties);
				}
			}
			writer.flush();
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}

	private void writeRecord(BufferedWriter writer, String key, File baseLoc, Properties props) throws IOException {
		String encoding = "";
		String phrase = "";
		String confidence = "";
		String interpretation = "";
		String expInterpretation = "";
		String expUtterance = "";
		
		// Columns absent from the record are written as empty strings so every line keeps seven
		// columns.
		if (props != null) {
			key = props.getProperty(PROPERTY_FILENAME, key); // the name as written, not the lowercased key
			encoding = props.getProperty(PROPERTY_TYPE, "");
			phrase = props.getProperty(PROPERTY_UTTERANCE, "");
			confidence = props.getProperty(PROPERTY_CONFIDENCE, "");
			interpretation = props.getProperty(PROPERTY_INTERPRETATION, "");
			expInterpretation = props.getProperty(PROPERTY_EXP_INTERPRETATION, "");
			expUtterance = props.getProperty(PROPERTY_EXP_UTTERANCE, "");
		}
		
		// strip out base location if base location present
		boolean bCompleteFileSpec = key.indexOf(':') > 2;
		// A file lying directly in the base location is written by bare name, reversing the join
		// done in read; with base /data, /data/a.wav is written as a.wav while /data/sub/a.wav
		// keeps its full path.
		if (!bCompleteFileSpec && (baseLoc != null)){
			File file = new File(key);
			File parent = file.getParentFile();
			if ((parent != null) && parent.equals(baseLoc)){
				key = file.getName();
			}
		}
		String line = key + "," + encoding + "," + phrase + "," + confidence + "," + interpretation + "," + expInterpretation + "," + expUtterance;
		
		writer.write(line);
		writer.newLine();
	}

	/**
	 * Opens a transcription file in an editor after filling it with empty records for audio files
	 * that have none.
	 */
	public static void edit(File xcrFile, String editorId) throws IOException {

		if (xcrFile == null) {
			return;
		}
		
		ArrayList audioFiles = new ArrayList();
		String xcrFileName = xcrFile.getName();
		
		// Only a file named audio.xcr is treated as covering its folder; for any other name no
		// records are added.
		if (xcrFileName.equals("audio.xcr")){
			File path = xcrFile.getParentFile();			
			audioFiles = GrammarTest.getAudioFilesInFolder(path);
		}

		// A standalone manager with no parent and no idle timeout, used only to load, fill and
		// save the file before the editor opens it.
		TranscriptionManager manager = new TranscriptionManager(null);
		if (!manager.isOpen(xcrFile)) {
			manager.open(xcrFile);
		}
		
		Hashtable xcrTable = manager.getTranscriptions(xcrFile);

		for (int i = 0; i< audioFiles.size(); i++){
			String audioFile = (String)audioFiles.get(i);
			String key = new File(audioFile).getAbsolutePath().toLowerCase();
			// Audio files are matched by lowercased absolute path, while put keeps the path as
			// listed in the new record.
			boolean containsAudioFile = xcrTable.containsKey(key);
			if (!containsAudioFile){
				manager.put(xcrFile, audioFile, "", "", "");
			}
		}
		
		if (manager.isDirty(xcrFile)) {
			manager.write(xcrFile);
		}

		XCREditorInput ei = new XCREditorInput(xcrFile);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// Without an editor id, a file inside the workspace opens in its default editor and a
			// file outside it in the system external editor.
			if (editorId == null) {
				Path wsPath = new Path(xcrFile.getAbsolutePath());
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(wsPath);
				if (file != null) {
					IDE.openEditor(page, file);
				}
				else {
					page.openEditor(ei, "org.eclipse.ui.systemExternalEditor");
				}
			}
			else {
				page.openEditor(ei, editorId);
			}
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the recognized phrase, with underscores turned into spaces, lowercased and
	 * trimmed, occurs anywhere in the expected utterance treated the same way; New_York matches
	 * fly to new york. A null or NO_MATCH phrase, a null expected utterance, or one wrapped in
	 * double parentheses gives false, and an empty phrase matches any other expected utterance.
	 */
	public boolean utteranceMatch(String phrase, String expUtterance) {
		if (!((phrase == null)
			|| phrase.equals(IDocumentConstants.NO_MATCH)	|| (expUtterance==null))){
			if (
				!((expUtterance.startsWith("((") && expUtterance.endsWith("))")))
			) {
				String lowerPhrase = phrase.replace('_',' ').toLowerCase().trim();
				String lowerExpUtterance = expUtterance.replace('_',' ').toLowerCase().trim();
				if (lowerExpUtterance.indexOf(lowerPhrase) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A folder maps to the audio.xcr inside it and a file to the audio.xcr beside it; a file given
	 * by a bare relative name has no parent and yields null.
	 */
	public static File getXcrFile(File dataFile) {
		File parentFile = null;
		String xcrFile = null;
		if (dataFile.isDirectory()) {
			parentFile = dataFile;
		}
		else {
			parentFile = dataFile.getParentFile();
		}
		if (parentFile != null) {
			xcrFile = parentFile.getAbsolutePath() + "/" + TranscriptionManager.DEFAULT_FILENAME;
			return new File(xcrFile);
		}
		return null;
	}
	
	/**
	 * The node's transcription attribute names the file directly; otherwise its audio attribute is
	 * resolved through getXcrFile(File), so the node must carry one of the two.
	 */
	public static File getXcrFile(Node node) {
		NamedNodeMap nodeAttribs = node.getAttributes();
		Node valueNode = nodeAttribs.getNamedItem("transcription");
		if (valueNode != null) {
			String value = valueNode.getNodeValue();
			return new File(value);
		}
		else {
			valueNode = nodeAttribs.getNamedItem("audio");
			return getXcrFile(new File(valueNode.getNodeValue()));
		}
	}

	/**
	 * Creates the timer lazily for an open file and returns null for a file that is not open.
	 */
	private Timer getTimer(File file) {
		Timer timer = null;
		if (isOpen(file)) {
			Hashtable properties = getFilePropertiesMap(file);
			if (properties != null) {
				timer = (Timer) properties.get(PROPERTY_XCR_IDLETIMEOUT);
				if (timer == null) {
					timer = new Timer();
					properties.put(PROPERTY_XCR_IDLETIMEOUT, timer);
				}
			}
		}
		return timer;
	}
	
	/**
	 * Restarts the idle countdown: the old Timer is cancelled, ending its thread, and a new one is
	 * scheduled to close the file after idleTimeout milliseconds; it does nothing while the
	 * timeout is -1 or the file is not open.
	 */
	private void resetTimer(final File file) {
		
		final int idleTimeout = getIdleTimeout();
		if (idleTimeout == -1) {
			return;
		}
		Hashtable properties = getFilePropertiesMap(file);
		if (properties == null) {
			return;
		}
		Timer timer = (Timer) properties.get(PROPERTY_XCR_IDLETIMEOUT);
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		properties.put(PROPERTY_XCR_IDLETIMEOUT, timer);
		timer.schedule(new TimerTask() {
			
			// Runs on the Timer's own thread, so an idle file is written and closed there,
			// alongside whatever other threads are doing.
			public void run() {
				try {
					close(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}, idleTimeout);
	}
	
	/**
	 * The worker thread starts with the first task queued and runs until dispose or a String
	 * record stops it.
	 */
	public void addElement(Object task) {
		queue.addElement(task);
		if (ac == null) {
			ac = new AccuracyCalculator();
			ac.start();
		}
	}
	
	public int getQueueSize() { return queue.getSize(); }
	
	/**
	 * Worker thread that turns queued TranscribeTask records into TranscriptionEvents, one at a
	 * time in queue order.
	 */
	class AccuracyCalculator extends Thread {
		
		Node audioNode;
		boolean terminate = false;
		
		public AccuracyCalculator() {
			setName("Accuracy Calculator Thread");
		}
		
		public void run() {
			
			try {
				// An InterruptedIOException from the queue, the flag set by dispose, or a String
				// record ends the loop; records of other types are skipped, and an IOException
				// from one task is printed without stopping the thread.
				while (!terminate) {
					Object record = null;
					try {
						record = queue.firstElement();
					} catch (InterruptedIOException e) {
						terminate = true;
					}
					if (terminate) {
						break;
					}
					if (record instanceof TranscribeTask) {
						try {
							getExpTranscriptions((TranscribeTask)record);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else if (record instanceof String) {
						terminate = true;	// terminate thread by adding String to queue
					}
				}
			}
			catch (InterruptedException e) {}
		}

		/**
		 * Looks up the expected transcription of the task's audio file in the transcription file
		 * of its parent node and sends it to the job's listeners.
		 */
		private void getExpTranscriptions(TranscribeTask task) throws IOException {

			Node audioNode = task.getAudioNode();
			File xcrFile = getXcrFile(audioNode.getParentNode());
			if (xcrFile == null) {
				return;
			}
			
			RecognizeResult result = null;
			
			String transcription = task.getAudioFile();
			File file = new File(transcription);
			String expUtterance = getExpUtterance(xcrFile, file);
			String expInterpretation = getExpInterpretation(xcrFile, file);
			String interpretation  = expInterpretation;
			String grammar = null;
			
			if (expUtterance != null) {
				// An expected utterance wrapped in double parentheses gets NO_MATCH as its
				// interpretation without any recognition.
				if (expUtterance.startsWith("((") && expUtterance.endsWith("))")) {
					interpretation = IDocumentConstants.NO_MATCH;
				}
				else {
					result = null;
					ArrayList grammars = task.getGrammars();
					if ((grammars != null) && (grammars.size() > 0)) {
							result = null;
							try {
								// The expected text is recognized against the task's grammars and
								// the first match supplies interpretation and grammar; with no
								// match the stored expected interpretation stays, and any
								// exception, including a missing recognizer manager, is printed.
								result = ((RecognizerManager) getAdapter(RecognizerManager.class)).recognize(grammars, expUtterance);
								if ((result != null) && (result.getNumMatches() > 0)) {
									interpretation = result.getInterpretation(0);
									grammar = result.getGrammar(0);	
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					}						
				}
				// A derived interpretation is saved only when the file holds none yet, so an
				// existing value is not overwritten.
				if (
					(expInterpretation == null) && (interpretation != null)
					) {
					putExpInterpretation(xcrFile, file, interpretation);
				}
				
			}
			// An event is dispatched for every task, with a null transcription when the file has
			// no expected utterance.
			TranscriptionEvent event = new TranscriptionEvent(audioNode);
			event.setFile(transcription);
			event.setTranscription(expUtterance);
			event.setTranscriptionInterpretation(interpretation);
			event.setGrammar(grammar);
			
			dispatchEvent(event);			
		}
		
		
		/**
		 * Variant working from a RecognitionEvent: the expected utterance is recognized against
		 * the task's grammars, no match gives NO_MATCH, a failure clears the expected
		 * interpretation, and the result is saved when an expected utterance exists without an
		 * interpretation.
		 */
		private void getExpTranscriptions(RecognitionEvent event) throws IOException {

			Object source = event.getSource();
			RecognizeTask task = (RecognizeTask) source;
			Node audioNode = task.getAudioNode();
			File xcrFile = getXcrFile(audioNode.getParentNode());
			if (xcrFile == null) {
				return;
			}
			
			if (source instanceof RecognizeTask) {
				RecognizeResult result = task.getResult();
			
				File file = new File(task.getAudioFile());
				String expUtterance = getExpUtterance(xcrFile, file);
				String expInterpretation = getExpInterpretation(xcrFile, file);
				String interpretation = null;
				String grammar = null;
				
				result = null;
				ArrayList grammars = task.getGrammars();
				if ((grammars != null) && (grammars.size() > 0)) {
						result = null;
						try {
							result = ((RecognizerManager) getAdapter(RecognizerManager.class)).recognize(grammars, expUtterance);
							if ((result != null) && (result.getNumMatches() > 0)) {
								interpretation = result.getInterpretation(0);
								grammar = result.getGrammar(0);	
							}
							else {
								interpretation = IDocumentConstants.NO_MATCH;
							}
						} catch (Exception e) {
							e.printStackTrace();
							expInterpretation = null;
						}
				}
				if (
					((expUtterance != null) && (expInterpretation == null))
				) {
					expInterpretation = interpretation;
					putExpInterpretation(xcrFile, file, expInterpretation);
				}

				TranscriptionEvent transcriptionEvent = new TranscriptionEvent(audioNode);
				transcriptionEvent.setTranscription(expUtterance);
				transcriptionEvent.setTranscriptionInterpretation(expInterpretation);
				transcriptionEvent.setGrammar(grammar);
				dispatchEvent(transcriptionEvent);
			}
		}
		
		/**
		 * Sets the flag, empties the queue and interrupts the thread, then waits up to ten seconds
		 * for it to end.
		 */
		public void dispose() {
			terminate = true;
			queue.clear();
			queue.setTimeout(100);
			interrupt();
			synchronized (this) {
				try {
					join(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	public Object getAdapter(Class adapter) {
		if (parent != null) {
			return parent.getAdapter(adapter);
		}
		return null;
	}

	/**
	 * Stores the first result of a finished recognition task in the transcription file of the
	 * task's audio folder, then hands the task to the worker thread.
	 */
	private void handleRecognitionEvent(RecognitionEvent event) {
		Object source = event.getSource();
		if (source instanceof RecognizeTask) {
			RecognizeTask task = (RecognizeTask) source;
			RecognizeResult result = task.getResult();
			// if recognition result file doesn't exist, don't generate utterance and confidence score.
			String resultFile = result.getAudioFile();
			File inputAudioDirectory = getXcrFile(task.getAudioNode().getParentNode());
			// Results without an audio file, or tasks whose node yields no transcription file, are
			// skipped and nothing is queued.
			if (resultFile == null || inputAudioDirectory == null){
				return;
			}
			
			if (!isOpen(inputAudioDirectory)) {
				try {
					open(inputAudioDirectory);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			resetTimer(inputAudioDirectory);
			String audioFile = task.getAudioFile();
			// A null phrase or interpretation is recorded as NO_MATCH, so put always receives text
			// for both.
			String phrase = (result.getUtterance(0) == null) ? IDocumentConstants.NO_MATCH : result.getUtterance(0);
			String interpretation = (result.getInterpretation(0) == null) ? IDocumentConstants.NO_MATCH : result.getInterpretation(0);
			String confidence = new Integer(result.getConfidence(0)).toString();
			try {
				put(inputAudioDirectory, audioFile, phrase, interpretation, confidence);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Queued even when put failed, so the worker still reports the expected transcription.
			addElement(new TranscribeTask(task));
		}
	}

	/**
	 * Only RecognitionEvents are acted on; every other event is ignored.
	 */
	public void handleEvent(EventObject event) {
		
		if (event instanceof RecognitionEvent) {
			handleRecognitionEvent((RecognitionEvent) event);
		}
	}


	/**
	 * Without a job from the parent the event is dropped.
	 */
	private void dispatchEvent(EventObject event) {
		GrammarTestJob job = (GrammarTestJob) getAdapter(GrammarTestJob.class);
		if (job != null) {
			job.notifyListeners(event);
		}
	}

	/**
	 * The argument is not read: a queue in mode 2 is switched to mode 1, and any other mode is
	 * left as it is.
	 */
	public void setMode(int mode) {
		if (queue.getMode() == 2) {
			queue.setMode(1);
		}
	}

	/**
	 * Returns the base location from the eighth comma-separated column of a header line, or null
	 * when there are fewer than eight columns or that column is blank.
	 */
	private File getXCRbaseLoc(String firstLine, File file) {

		String baseLoc = null;
		String token = null;
		StringTokenizer tokenizer = new StringTokenizer(firstLine, ",", false);
		int idx=0;
		
		while ((idx<8) && tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			idx++;
		}

		if (idx < 8) {
			return null;
		}
		
		baseLoc = token.trim();
		
		if (baseLoc.length()<1){
			return null;
		}
		else if (baseLoc.startsWith(".")){
			String parent = file.getParent();
			if (baseLoc.length() > 1) {
				baseLoc = parent + File.separator + baseLoc.substring(1);
			}
			else {
				baseLoc = parent;
			}
		}
		
		return new File(baseLoc);
	}

}
