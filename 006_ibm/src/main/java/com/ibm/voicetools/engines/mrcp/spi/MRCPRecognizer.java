/*
 * Runs grammar compilation, vocabulary and pronunciation lookups, and test recognitions against an
 * MRCP speech server over the shared connection guarded by connectionMutex. Grammar text, local
 * files or remote URIs are all turned into server-side "session:grammar<requestId>" URIs by
 * doDefineGrammar, which records each URI's source path in fileMap. Compilation runs on worker
 * threads and reports back through compileCompleted on registered listeners, while testGrammars
 * runs synchronously and reports through recognitionCompleted. The lookup methods block the caller
 * by temporarily swapping in a single ListeningSemaphore listener and waiting for its compile
 * result.
 */
package com.ibm.voicetools.engines.mrcp.spi;

import com.ibm.voice.server.pt.AudioFileSource;
import com.ibm.voice.server.pt.MrcpConnection;
import com.ibm.voice.server.pt.MrcpReply;
import com.ibm.voice.server.pt.VtEx;
import com.ibm.voicetools.engines.Logger;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.engines.services.IRecognizerRequestHeader;
import com.ibm.voicetools.engines.services.IRequestHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/*****************************************************************************************
 * This class describes a speech engine.
 *
 * ****************************************************************************************
 */

public class MRCPRecognizer extends AbstractMRCPService implements IRecognizer
{
	/**
	 * Wait limit passed to every server call and to the semaphore waits, where it means 90
	 * seconds.
	 */
	private static final int TIMEOUT = 90000;

	/**
	 * Maps each session grammar URI to the path it was defined from; it is handed to every
	 * recognition result and is emptied whenever a new connection is set up.
	 */
	protected HashMap fileMap = new HashMap();
	/**
	 * Recognition header state, replaced with a fresh instance on each new connection; values set
	 * in testGrammars stay in it for later calls on the same connection.
	 */
	protected MRCPRecognizerRequestHeader header = null;

	public MRCPRecognizer(String serviceIdentifier, Properties properties)
	{
		super(serviceIdentifier, properties);
	}

	/**
	 * Resets the grammar map and header along with the connection, so session URIs and header
	 * values never carry over to a new server session.
	 */
	protected MrcpConnection setupNewConnection() throws VtEx
	{
		fileMap = new HashMap();
		MrcpConnection connection = new MrcpConnection(getLogger(), getTracer(), this.url,
				"rtsp://localhost/media/synthesizer", null, getEncoding());

		this.header = new MRCPRecognizerRequestHeader();
		return connection;
	}

	/**
	 * Creates the listener list on first use and ignores a listener that is already registered.
	 */
	public void addRecognitionListener(IRecognitionListener listener)
	{
		if (listeners == null)
			listeners = new ArrayList();
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Defines every grammar on the server, sets request headers from recoProperties, recognizes
	 * the audio synchronously under the connection lock, and delivers either the reply or the VtEx
	 * to listeners. recoProperties must not be null, and numeric properties must parse as numbers.
	 */
	public void testGrammars(String[] grammars, File inputAudioFile, Properties recoProperties)
	{
		// Do not send message if no listener
		if (!hasListener()) return;

		synchronized(connectionMutex)
		{
			// With no connection the call returns without notifying anyone.
			if ( connection == null )
				return;

			// The audio file's path names the request; without a file, the input-waveform-uri
			// property does instead.
			String loggingTag = null;
			if (inputAudioFile != null)
				loggingTag = inputAudioFile.getAbsolutePath();
			else
				loggingTag = recoProperties.getProperty("input-waveform-uri");

			try
			{
				//List of defined only grammars
				ArrayList staticGrammars = new ArrayList();

				//Make sure that all grammars are defined
				for (int i = 0; i < grammars.length; i++)
				{
					//Do not define null grammars
					if (grammars[i] == null ) continue;

					//If already defined, nothing to do
					if (isDefined(grammars[i]))
					{
						// A "session:" URI is already defined on the server, so it is passed
						// through unchanged.
						staticGrammars.add(grammars[i]);
					}
					//XML content grammar
					else if ( grammars[i].startsWith("<?xml") )
					{
						// Inline XML is written to a temporary file, defined without notifying
						// compile listeners, and the file is deleted; a failed define gives null
						// and that grammar is dropped.
						File tempFile = toTmpFile(grammars[i]);
						String uri = doDefineGrammar(tempFile, null, true, false, false);
						if ( uri!= null )
							staticGrammars.add(uri);
					}
					//If URI for remote
					else if ( isRemote(grammars[i]) )
					{
						// Remote URIs go to the server as the path string itself, with no local
						// file.
						String uri = doDefineGrammar(null, grammars[i], null, false, false, false);
						if ( uri!= null )
							staticGrammars.add(uri);
					}
					//Grammar already in local file
					else
					{
						// Anything else is taken as a local file path.
						String uri = doDefineGrammar( (new File(grammars[i])), null, false, false, false);
						if ( uri!= null )
							staticGrammars.add(uri);
					}
				}

				//Send the reco to the server
				AudioFileSource packetsGenerator = null;
				// Without an audio file there is no packet source, so the server has to fetch the
				// audio from input-waveform-uri.
				if (inputAudioFile != null)
					packetsGenerator = new AudioFileSource(loggingTag);

				//Set specific headers based on the properties
				String tmp = recoProperties.getProperty("confidence-threshold");
				if ( tmp != null )
				{
					Float value = new Float(tmp);
					getRecognizerHeader().setConfidenceLevel(value.floatValue());
				}
				tmp = recoProperties.getProperty("sensitivity-level");
				if ( tmp != null )
				{
					Float value = new Float(tmp);
					getRecognizerHeader().setSensitivity(value.floatValue());
				}
				tmp = recoProperties.getProperty("speed-vs-accuracy");
				if ( tmp != null )
				{
					Float value = new Float(tmp);
					getRecognizerHeader().setSpeedVsAccuracy(value.floatValue());
				}
				tmp = recoProperties.getProperty("speech-complete-timeout");
				if ( tmp != null )
				{
					Long value = new Long(tmp);
					getRecognizerHeader().setCompleteTimeout(value.longValue());
				}
				tmp = recoProperties.getProperty("speech-incomplete-timeout");
				if ( tmp != null )
				{
					Long value = new Long(tmp);
					getRecognizerHeader().setIncompleteTimeout(value.longValue());
				}
				tmp = recoProperties.getProperty("n-best-list-length");
				if ( tmp != null )
				{
					Integer value = new Integer(tmp);
					getRecognizerHeader().setMaxNBest(value.intValue());
				}
				tmp = recoProperties.getProperty("input-waveform-uri");
				if ( tmp != null )
				{
					getRecognizerHeader().setInputWaveformURI(tmp);
					if (loggingTag == null)
						loggingTag = tmp;
				}
				// Language, logging tag and a new audio channel are set on every call, while the
				// optional values above keep what earlier calls stored when their property is
				// absent.
				getRecognizerHeader().setLanguage(getLanguage());
				getRecognizerHeader().setLoggingTag(loggingTag);
				getRecognizerHeader().setNewAudioChannel(true);
				String[] headers = getRecognizerHeader().getHeader(MRCPRecognizerRequestHeader.MRCP_SEPARATOR, false);

				connection.shipSilence(true);
				MrcpReply recoReply = null;
				try
				{
					recoReply = connection.recognize(
						(String[])(staticGrammars.toArray(new String[0])),
						null,
						packetsGenerator,
						getEncoding(),
						headers,
						-1,
						null);
				}
				finally
				{
					// The audio source is ended even when recognize throws.
					if (packetsGenerator != null)
						packetsGenerator.end();
				}

				if (inputAudioFile != null)
					notifyRecoListeners(recoReply, inputAudioFile);
				else
					notifyRecoListeners(recoReply, loggingTag);
			}
			catch (VtEx vtex)
			{
				// Server errors reach listeners as a failed result instead of propagating to the
				// caller.
				if (inputAudioFile != null)
					notifyRecoListeners(vtex, inputAudioFile);
				else
					notifyRecoListeners(vtex, loggingTag);
			}
		}
	}

	/**
	 * For example, maxNBest 3 becomes the property n-best-list-length="3".
	 */
	public void testGrammars(String[] grammars, File inputAudioFile, int maxNBest)
	{
		Properties props = new Properties();
		props.setProperty("n-best-list-length", new Integer(maxNBest).toString());

		testGrammars( grammars, inputAudioFile, props);
	}

	/**
	 * Only URIs produced by doDefineGrammar (or other session grammars) count as already defined.
	 */
	protected boolean isDefined(String uri)
	{
		return uri.startsWith("session:");
	}

	/**
	 * Runs the task on a new thread that holds connectionMutex. If the connection is gone by then,
	 * the task is skipped and no listener hears anything.
	 */
	private void runSafe(Runnable todo)
	{
		//defer the work so that the caller won't be blocked
		new Thread(todo, "MRCPRecognizer worker")
		{
			public void run()
			{
				synchronized(connectionMutex)
				{
					if (connection != null )
						super.run();
				}
			}
		}.start();
	}

	/**
	 * Wraps a define failure as an ERROR status carrying the exception, with no grammar, URI,
	 * headers or content.
	 */
	protected void notifyCompileListeners(final VtEx ex)
	{
		notifyListeners(new ICompileResult()
		{
			public ICompiledGrammar getGrammar() { return null; }
			public String getSessionURI() { return null; }
			public IStatus getStatus()
			{
				return new Status(IStatus.ERROR, "com.ibm.voicetools.engines.mrcp", 0,
					MRCPEnginesPlugin.getResourceString("MRCPException.CompileException"), ex);
			}
			public String[] getReplyHeaders() { return null; }
			public byte[] getReplyContent() { return null; }
		});
		return;
	}

	protected void notifyRecoListeners(final VtEx ex, File inputStream)
	{
		notifyListeners(new RecognitionResult(ex, inputStream));
		return;
	}

	protected void notifyRecoListeners(final VtEx ex, String loggingTag)
	{
		notifyListeners(new RecognitionResult(ex, loggingTag));
		return;
	}

	private void notifyCompileListeners(final MrcpReply reply, final ICompiledGrammar grammar)
	{
		notifyListeners(new ICompileResult()
		{
			public ICompiledGrammar getGrammar() { return grammar; }
			public IStatus getStatus() { return statusFromCompileMrcpReply(reply); }
			public String[] getReplyHeaders() { return reply.reply; }
			public byte[] getReplyContent() { return reply.content; }
			// Same URI format that doDefineGrammar returns and stores in fileMap.
			public String getSessionURI() { return "session:grammar" + reply.requestId; }
		});
	}

	/**
	 * A reply with fewer than 3 header lines counts as success. With 4 lines, the status is ERROR
	 * and its message is the resource text, a space, then all four lines, each ending in a
	 * newline.
	 */
	protected IStatus statusFromCompileMrcpReply(MrcpReply reply)
	{
		// Returns the OK_STATUS constant itself, which getPronunciations compares by identity.
		if (reply.reply.length < 3) return Status.OK_STATUS;
		else
		{
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < reply.reply.length; i++)
			{
				buf.append(reply.reply[i]);
				buf.append("\n");
			}
			return new Status(IStatus.ERROR, "com.ibm.voicetools.engines.mrcp", 0,
				MRCPEnginesPlugin.getResourceString("MRCPReply.StatusMessages") + " " + buf.toString(), null);
		}
	}

	private void notifyRecoListeners(final MrcpReply reply, File inputAudioFile)
	{
		notifyListeners(new RecognitionResult(reply, inputAudioFile, fileMap));
	}

	private void notifyRecoListeners(final MrcpReply reply, String loggingTag)
	{
		notifyListeners(new RecognitionResult(reply, loggingTag, fileMap));
	}

	/**
	 * Recognition results go to a snapshot of the listeners. A listener that throws is skipped
	 * silently, so the rest still run.
	 */
	private void notifyListeners(IRecognitionResult res)
	{
		if (listeners == null) return;
		ArrayList list;
		synchronized(listeners)
		{
			// Copying under the lock lets listeners register or be swapped during callbacks
			// without disturbing this loop.
			list = new ArrayList(listeners);
		}
		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			try
			{ ((IRecognitionListener)iter.next()).recognitionCompleted(res); }
			catch (Throwable ignored) {}
		}
	}

	/**
	 * Same snapshot delivery for compile results, except that listener exceptions are logged.
	 */
	private void notifyListeners(ICompileResult reply)
	{
		if (listeners == null) return;
		ArrayList list;
		synchronized(listeners)
		{
			list = new ArrayList(listeners);
		}
		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			try
			{ ((IRecognitionListener)iter.next()).compileCompleted(reply); }
			catch (Throwable ignored) { Logger.logException("IRecognitionListener threw exception:", ignored); }
		}
	}

	public void compileGrammar(String grammarData)
	{
		compileGrammar(grammarData, null);
	}

	/**
	 * Prefixes treated as server-resolvable references rather than local files.
	 */
	protected boolean isRemote(String grammarData)
	{
		return (grammarData.startsWith("builtin:") ||
				grammarData.startsWith("session:") ||
				grammarData.startsWith("http:") ||
				grammarData.startsWith("file:"));
	}

	/**
	 * Dispatches on the grammar's form: inline XML and readable files compile asynchronously,
	 * remote URIs are defined on the calling thread, and anything else throws
	 * IllegalArgumentException. A null grammar is ignored.
	 */
	public void compileGrammar(String grammarData, final File pkgFile) throws IllegalArgumentException
	{
		if (grammarData == null)
			return;

		if (grammarData.startsWith("<?xml"))
		{
			// Inline XML is skipped entirely when nobody would receive the result.
			if (!hasListener()) return;
			final String finalGrammar = grammarData;
			runSafe(new Runnable()
			{
				public void run()
				{
					File file = toTmpFile(finalGrammar);
					doDefineGrammar(file, pkgFile, true, true, true);
				}
			});
		}
		else
		{
			// A readable local file takes precedence over the remote prefixes.
			File file = new File(grammarData);
			if (file.canRead())
			{
				compileGrammar(file, pkgFile);
			}
			else
			{
				if (isRemote(grammarData))
				{
					// The remote branch notifies listeners and saves the package, but runs
					// synchronously on the caller's thread.
					doDefineGrammar(null, grammarData, pkgFile, true, true, true);
				}
				else
					// not a valid grammar
					throw new IllegalArgumentException(MRCPEnginesPlugin.getResourceString("MRCPException.UnknownGrammar") + " " + grammarData);
			}
		}
	}

	/**
	 * Uses the file's absolute path as the grammar reference, so file must not be null.
	 */
	private String doDefineGrammar(File file, File pkgFile, boolean deleteFile, boolean notifListeners, boolean usePkg)
	{
		return doDefineGrammar(file, file.getAbsolutePath(), pkgFile, deleteFile, notifListeners, usePkg);
	}

	/**
	 * Defines one grammar and returns its session URI, or null on failure. With usePkg it also
	 * obtains the compiled package, either downloaded into pkgFile or referenced by server URL.
	 * Listeners hear about success or failure only when notifListeners is set.
	 */
	private String doDefineGrammar(File file, String absolutePath, File pkgFile, boolean deleteFile, boolean notifListeners, boolean usePkg)
	{
		try
		{
			// A disconnected service goes through the same VtEx path as a server error.
			if (!isConnected())
			{
				throw new VtEx( "CWVPT0039E");
			}
			// Saving must be enabled before define so that the server has a package URL to return
			// afterwards.
			if (usePkg)
				connection.enableSaveGrammar( TIMEOUT );
			MrcpReply reply = connection.define(
				new String[]{absolutePath},
				null,
				getEncoding(),
				getExtraHeaders(),
				TIMEOUT);

			// A null reply is reported as a failure, but only when notifications are requested.
			if (reply == null)
			{
				if (notifListeners == true)
					notifyCompileListeners(new VtEx( "CWVPT0044E"));
				return null;
			}
			ICompiledGrammar grammar = null;
			if (usePkg)
			{
				String grammarURL = connection.getGrammarUrl(TIMEOUT);
				// With a target file, the package is downloaded and the grammar reads it locally;
				// otherwise the grammar refers to the server URL.
				if (pkgFile != null)
				{
					fetchPKG(grammarURL, pkgFile);
					grammar = new CompiledGrammar(absolutePath, pkgFile);
				}
				else
				{
					try
					{
						grammar = new CompiledGrammar(absolutePath, new URL(grammarURL));
					}
					catch (MalformedURLException mue)
					{
						throw new VtEx( "CWVPT0018E",  grammarURL);
					}
				}
			}
			// For example, requestId 17 yields "session:grammar17", which isDefined later
			// recognizes and testGrammars passes straight through.
			String uri = "session:grammar" + reply.requestId;
			fileMap.put(uri, absolutePath);
			if (notifListeners)
				notifyCompileListeners(reply, grammar);
			return uri;
		}
		catch (VtEx ex)
		{
			if (notifListeners)
				notifyCompileListeners(ex);
			return null;
		}
		finally
		{
			// Runs on success and failure alike, so temporary grammar files are always removed;
			// callers pass false for files they own.
			if (deleteFile)
			{
				if (file != null)
					file.delete();
			}
		}
	}

	/**
	 * Sent with every define: the engine language and a one-second cache lifetime.
	 */
	protected String[] getExtraHeaders()
	{
		return new String[] {
			"speech-language: " + getLanguage(),
			"Cache-Control: max-age=1"};
	}

	public void compileGrammar(File file)
	{
		compileGrammar(file, null);
	}

	/**
	 * Defines the file on a worker thread, saving the package into pkgFile when it is given; does
	 * nothing without listeners.
	 */
	public void compileGrammar(final File file, final File pkgFile)
	{
		if (!hasListener()) return;

		runSafe(new Runnable()
		{
			public void run()
			{
				doDefineGrammar(file, pkgFile, false, true, true);
			}
		});
	}

	/**
	 * The generated grammar is never null, so this always delegates to the XML version.
	 */
	public String[] checkVocabulary(String[] words)
	{
		String grammar = getGrammarFromWords(words);
		if (grammar != null)
			return checkVocabulary(grammar);
		return null;
	}
	/**
	 * Builds a one-rule SRGS grammar whose root offers each word as an alternative; words
	 * {"yes","no"} give two <item> elements inside <one-of>.
	 */
	private String getGrammarFromWords(String[] words)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\"?>");
		buf.append("<grammar xml:lang=\"").append(getLanguage()).append("\" version=\"1.0\" root=\"main\" xmlns=\"http://www.w3.org/2001/06/grammar\"><rule id=\"main\"><one-of>");
		for (int i = 0; i < words.length; i++)
			buf.append("<item>").append(words[i]).append("</item>");
		buf.append("</one-of></rule></grammar>");
		return buf.toString();
	}

	public String[] checkVocabulary(String xmlgrammar)
	{
		File file = toTmpFile(xmlgrammar);
		String[] words;
		try
		{
			words = checkVocabulary(file);
		}
		finally
		{
			// The temporary grammar file is removed even when the lookup throws.
			file.delete();
		}
		return words;
	}

	/**
	 * Compiles the grammar into a temporary package and returns the words it reports for type 3.
	 * Blocks up to TIMEOUT, and throws IllegalStateException on timeout or on a compile failure.
	 */
	public String[] checkVocabulary(File xmlGrammar)
	{
		try
		{
			//creates a pkg file.
			File tmp = File.createTempFile("tmp", ".pkg");
			tmp.deleteOnExit();
			ICompiledGrammar grammar = null;
			// Only the semaphore listens during the compile, so the result reaches no other
			// listener. The original list is put back after the wait.
			ArrayList trash = listeners;
			listeners = new ArrayList();
			ListeningSemaphore semaphore = new ListeningSemaphore();
			ArrayList list = new ArrayList();
			addRecognitionListener(semaphore);
			compileGrammar(xmlGrammar, tmp);
			synchronized(semaphore)
			{
				// The compile worker's compileCompleted call notifies the semaphore, which ends
				// this wait early.
				try { semaphore.wait(TIMEOUT); }
				catch (InterruptedException ignored) {}
			}
			listeners= trash;
			// With no stored result the wait ran out, so the call fails as a timeout.
			if (!semaphore.hasState())
				throw new IllegalStateException("timeout in checkVocabulary");
			ICompileResult res = (ICompileResult) semaphore.getState();
			grammar = res.getGrammar();
			if (grammar != null)
			{
				// The grammar is released after its words are copied out.
				String[] words = grammar.getWords(3);
				for (int i = 0; i < words.length; i++)
				{
					list.add(words[i]);
				}
				grammar.dispose();
			}
			else
			{
				Logger.logException("Root cause for IllegalStateException:",
					res.getStatus().getException());
				throw new IllegalStateException(res.getStatus().getMessage());
			}
			return (String[]) list.toArray(new String[0]);
		}
		catch (IOException ioex)
		{
			throw new IllegalStateException("Could not create temp pkg file");
		}
	}

	/**
	 * Compiles a one-of grammar built from the words and maps each word the package reports to its
	 * trimmed pronunciations. Words with no pronunciations are left out of the map.
	 */
	public Map getPronunciations( String[] words, boolean lts )
	{
		try
		{
			//creates a pkg file.
			File tmp = File.createTempFile("tmp", ".pkg");
			tmp.deleteOnExit();
			ICompiledGrammar grammar = null;
			ArrayList trash = listeners;
			listeners = new ArrayList();
			ListeningSemaphore semaphore = new ListeningSemaphore();
			Map prons = new HashMap();
			addRecognitionListener(semaphore);
			// Temporary grammar source, deleted once the compile wait ends.
			File xmlGrammar = toTmpFile(getGrammarFromWords(words));
			compileGrammar(xmlGrammar, tmp);
			synchronized(semaphore)
			{
				try { semaphore.wait(TIMEOUT); }
				catch (InterruptedException ignored) {}
			}
			listeners= trash;
			xmlGrammar.delete();

			if (!semaphore.hasState())
				throw new IllegalStateException("timeout in getPronunciations");

			ICompileResult res = (ICompileResult) semaphore.getState();
			// Success is the exact OK_STATUS constant from statusFromCompileMrcpReply; any other
			// status throws with that status's message.
			if (res.getStatus() == Status.OK_STATUS)
			{
				grammar = res.getGrammar();
				if (grammar != null)
				{
					// word type flags; letter-to-sound words are added on request
					int type = 4;
					// So the type passed to getWords is 4, or 6 when lts is true.
					if (lts) type += 2;
					String[] wds = grammar.getWords(type);

					for (int i = 0 ; i < wds.length ; i++ )
					{
						String[] tmpProns = grammar.getPronunciations(wds[i]);
						if (tmpProns != null)
						{
							ArrayList nProns = new ArrayList();
							for (int j = 0;j < tmpProns.length ; j++)
								nProns.add(tmpProns[j].trim());

							prons.put(wds[i], nProns.toArray(new String[0]));
						}
					}
				}
			}
			else
			{
				Logger.logException("Root cause for IllegalStateException:",
					res.getStatus().getException());
				throw new IllegalStateException(res.getStatus().getMessage());
			}
			return prons;
		}
		catch (IOException ioex)
		{
			throw new IllegalStateException("Could not create temp pkg file");
		}
	}

	public String[] getPronunciations( String word, boolean lts )
	{
		Map m = getPronunciations( new String[]{ word }, lts );
		// Null when the word has no pronunciations.
		return (String[]) m.get(word);
	}

	/**
	 * Download Grammar pkg file.
	 */
	private void fetchPKG(String url, File pkg) throws VtEx
	{
		// Opens the package URL, and on an I/O failure retries with the same protocol, port and
		// file on the hostname field, then copies the stream into pkg in 8 KB blocks. A missing or
		// unwritable pkg is skipped without copying.
		InputStream in = null;
		try
		{
			URL conx = new URL(url);
			in = conx.openConnection().getInputStream();
		}
		catch (MalformedURLException mue)
		{
			throw new VtEx( "CWVPT0018E",  url);
		}
		catch (IOException ioe) { }
		if (in == null)
		{
			//try with corrected host name
			try
			{
				URL tmpUrl = new URL(url);
				// Only the host part is replaced.
				URL newUrl = new URL(tmpUrl.getProtocol(), hostname, tmpUrl.getPort(), tmpUrl.getFile());
				in = newUrl.openConnection().getInputStream();
			}
			catch (MalformedURLException ignored) { }
			catch (IOException io)
			{
				throw new VtEx("CWVPT0033E", url);
			}
		}

		FileOutputStream out = null;
		try
		{
			// createTempFile makes the file, so the packages requested in this class pass this
			// check.
			if (pkg == null || !pkg.canWrite()) return;

			out = new FileOutputStream(pkg);
			byte[] b = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			int l = in.read(b);
			while (l > 0)
			{
				out.write(b, 0, l);
				l = in.read(b);
			}
			in.close();
			out.close();
		}
		catch (IOException ioe)
		{
			throw new VtEx( "CWVPT0007E",  pkg.getAbsolutePath());
		}
		finally
		{
			if (in != null)
				try { in.close(); } catch (IOException ignored) { }
			if (out != null)
				try { out.close(); } catch (IOException ignored) { }
		}
	}

	/**
	 * Stores whichever result arrives and wakes the thread waiting on this object; the lookup
	 * methods rely on it to turn the asynchronous compile into a blocking call.
	 */
	public class ListeningSemaphore extends Semaphore implements IRecognitionListener
	{
		public synchronized void compileCompleted(ICompileResult result)
		{
			setState(result);
			notify();
		}
		public synchronized void recognitionCompleted(IRecognitionResult result)
		{
			setState(result);
			notify();
		}
	}

	/**
	 * Property name this recognizer service uses for its bridge URL.
	 */
	protected String getRTSPBridgeParameterName()
	{
		return "com.ibm.voice.server.rtspbridge.recourl";
	}

	public IRecognizerRequestHeader getRecognizerHeader()
	{
		return header;
	}

	public IRequestHeader getRequestHeader()
	{
		return header;
	}
}
