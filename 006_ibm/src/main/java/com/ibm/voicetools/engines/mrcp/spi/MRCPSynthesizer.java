/*
 * Runs text-to-speech over an MRCP connection, either into a caller-named audio file or into a
 * temporary file that is then played on the local audio device. Public entry points hand work to
 * speakAsync, which runs on its own worker thread: it wraps plain text in speak markup, streams
 * synthesized audio into a file sink, and reports the outcome to registered listeners as an
 * ISynthesisResult. The inherited connection is created lazily and every use of it is guarded by
 * connectionMutex. Playback is serialized across all instances by one static lock. getPhonemes
 * performs a blocking set/get parameter exchange on the same connection.
 */
package com.ibm.voicetools.engines.mrcp.spi;

import com.ibm.voice.server.pt.AudioFileSink;
import com.ibm.voice.server.pt.MrcpConnection;
import com.ibm.voice.server.pt.MrcpReply;
import com.ibm.voice.server.pt.VtEx;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.engines.Logger;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.engines.mrcp.TTSVoice;
import com.ibm.voicetools.engines.services.IRequestHeader;
import com.ibm.voicetools.engines.services.ISynthesisListener;
import com.ibm.voicetools.engines.services.ISynthesisResult;
import com.ibm.voicetools.engines.services.ISynthesizer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MRCPSynthesizer extends AbstractMRCPService implements ISynthesizer {
	// set params
	private static final String WORD_PRONUNCIATION = "Vendor-Specific-Parameters:com.ibm.voice.server.Word-Pronunciation";
	/**
	 * The word to look up is appended directly after the '='.
	 */
	private static final String SAVE_WORD_SPELLING = "Vendor-Specific-Parameters:com.ibm.voice.server.Save-Word-Spelling=";
	/**
	 * Static, so it is shared by every synthesizer instance: only one playback can reach the audio
	 * device at a time.
	 */
	private static Object audioDeviceMutex = new Object();

	public MRCPSynthesizer(String url, Properties props) {
		super(url, props);
	}

	private boolean isSSML(String text) {
		// Any occurrence of "<speak" anywhere in the text counts, so such input is sent as is,
		// with no language or voice wrapper added.
		if (text.indexOf("<speak") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Results reach callers only through listener callbacks, because the work happens on a new
	 * thread and this method returns at once.
	 */
	protected void speakAsync(final String text, final String audio, final boolean playToDevice) {
		new Thread("Synthesizer-worker") {
			public void run() {
				try {
					String tmp = text;
					if (!isSSML(text)) {
						tmp = addSSMLTags(text);
					}						
					// The sink is started before the speak request so that it is ready to receive
					// audio, and it is ended in the finally block so the file is closed even if
					// speaking fails.
					AudioFileSink sink = new AudioFileSink(audio);
					sink.setFormat(2);
					MrcpReply reply = null;
					sink.start();					
					try {
					// The mutex covers the lazy connection setup and the speak call, so two
					// workers cannot both create a connection or interleave requests. waitFor is
					// called after the lock is released.
					synchronized (connectionMutex) {
						if (connection == null) {
							connection = setupNewConnection();
						}
						String encoding = getEncoding();
						reply = connection.speak(tmp.getBytes(encoding), sink, encoding, null, 0);
					}
					connection.waitFor(true, true);
					} finally {
						sink.end();
					}
					if (playToDevice) {
						try {
							play(audio);
							// The device file is a temporary file, so it is deleted once played,
							// and listeners get a null audio file.
							new File(audio).delete();
							notifyListeners(reply, null);
						}
						catch(Exception e) {
							Logger.logException("Error playing audio", e);
						}
					}
					else { // notify listeners
						notifyListeners(reply, audio);
					}
				}
				catch(VtEx ex) {
					notifyListeners(ex);
				} catch (UnsupportedEncodingException e) {
					// An encoding failure is reported to listeners as a VtEx with a fixed message
					// code, the same way as a protocol error.
					notifyListeners(new VtEx("CWVPT0055E"));
				}				
			}
		}.start();
	}

	/**
	 * The language comes from getLanguage. Example: with language en-US, the default voice and
	 * text hi, the result is <speak xml:lang="en-US">hi</speak>. A non-default voice adds a voice
	 * element named after it around the text. The text is inserted as is.
	 */
	protected String addSSMLTags(String text) {
		TTSVoice ttsVoicePreference = MRCPEnginesPlugin.getTTSVoicePreference(MRCPEnginesPlugin.getLocale());
		StringBuffer buffer = new StringBuffer();
		buffer.append("<speak xml:lang=\"").append(getLanguage()).append("\">");		
		if (! ttsVoicePreference.isDefault()) {
			buffer.append("<voice name=\"").append(ttsVoicePreference.getName()).append("\">");
		}
		
		buffer.append(text);
		
		if (! ttsVoicePreference.isDefault()) {
			buffer.append("</voice>");
		}
		buffer.append("</speak>");
		return buffer.toString();
	}

	private void play(String file) {
		synchronized (audioDeviceMutex) {
			AudioPlayback player = new AudioPlayback(new AudioEventListener() {
				public void onComplete(int reason) {
				}

				public void updateDuration(double time) {
				}				
			});
			player.setTargetFile(file);
			// run is called directly on the worker thread instead of starting a new thread, and
			// then stop is called, all while holding the device lock.
			player.run();
			player.stop();
		}
	}

	private void notifyListeners(final VtEx e) {
		// Builds an error-only result: the status carries the exception and the service url, and
		// every other accessor returns null.
		notifyListeners(new ISynthesisResult() {
			public File getAudio() {
				return null;
			}

			public File getClabData() {
				return null;
			}

			public IStatus getStatus() {
				return new Status(IStatus.ERROR, url, 0, url, e);
			}

			public String[] getReplyHeaders() {
				return null;
			}

			public byte[] getReplyContent() {
				return null;
			}			
		});
	}
	
	private void notifyListeners(final MrcpReply reply, final String fileName) {
		notifyListeners(new ISynthesisResult() {
			public File getAudio() {
				return fileName != null ? new File(fileName) : null;
			}

			public File getClabData() {
				return null;
			}

			// The status line is split on spaces, and the third token is taken as the code.
			// Example: "A B 407 X" gives code 407, which starts with 4 and so becomes an ERROR
			// status with code 407. Any code not starting with 4 is reported as OK.
			public IStatus getStatus() {
				String status = reply.reply[0];
				StringTokenizer tokenizer = new StringTokenizer(status, " ");
				tokenizer.nextToken();
				tokenizer.nextToken();
				String code = tokenizer.nextToken();
				
				// Note: at present we can only detect generic failures...
				if (! code.startsWith("4")) {
					return Status.OK_STATUS;
				}
				else {
					return new Status(IStatus.ERROR, url, Integer.parseInt(code), status, null);
				}
			}

			public String[] getReplyHeaders() {
				return reply.reply;
			}

			public byte[] getReplyContent() {
				return reply.content;
			}			
		});
	}
	
	private void notifyListeners(ISynthesisResult result) {
		ArrayList listenersCopy = null;
		// With no listener list there is nobody to notify, and the result is dropped.
		if (listeners == null) {
			return;
		}
		synchronized (listeners) {
			// The list is copied under its lock, so listeners may add or remove listeners during
			// their callbacks without disturbing this loop.
			listenersCopy = new ArrayList(listeners);
		}
		for (Iterator iterator = listenersCopy.iterator(); iterator.hasNext(); ) {
			ISynthesisListener listener = (ISynthesisListener) iterator.next();
			try {
				listener.ttsCompleted(result);
			}
			catch(Throwable t) {}
		}
	}
	
	
	/**
	 * @see com.ibm.voicetools.engines.services.ISynthesizer#speakToFile(java.lang.String, java.lang.String)
	 */
	public void speakToFile(String text, String targetFile) {
		// When hasListener() returns false, nothing is synthesized, because there would be no one
		// to receive the file.
		if (hasListener()) {
			if (! isConnected()) {
				startSession();
			}
			speakAsync(text, targetFile, false);
		}
	}

	/**
	 * @see com.ibm.voicetools.engines.services.ISynthesizer#getPhonemes(java.lang.String)
	 */
	public String getPhonemes(String word) {
		// Holds the connection lock across both requests so that no speak call can run between
		// setting the spelling and reading back the pronunciation.
		synchronized (connectionMutex) {
			try {
				String spell = SAVE_WORD_SPELLING + word;				
				MrcpReply reply = this.connection.setParams(url, new String[] { spell }, 0);
				if (! reply.completionCode.equals("COMPLETE")) {
					return null;
				}
				String result = reply.reply[0];
				// Only checks whether the status line contains 200 or 201 anywhere in it.
				if ((result.indexOf("200") != -1) || (result.indexOf("201") != -1)) {
					// Get the word pronunciation parameter back. 
					reply = this.connection.getParams(url, new String[] { WORD_PRONUNCIATION }, 0);
					if (! reply.completionCode.equals("COMPLETE")) {
						return null;
					}
					
					if (reply.reply.length > 1) {
						// second line contains word pronunciation
						String pronunciation = reply.reply[1];
						int p = pronunciation.indexOf('=');
						if (p == -1) {
							return null;
						}
						
						// Returns everything after the first '=' on the second reply line. For
						// example, a line "X=abc" gives "abc". Any other failure path returns
						// null.
						return pronunciation.substring(p + 1);
					}
				}
				else {
					System.err.println("error returned from SET PARAMS to get phonemes: " + result);
				}										
			}
			catch(VtEx e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * @see com.ibm.voicetools.engines.services.ISynthesizer#addSynthesisListener(com.ibm.voicetools.engines.services.ISynthesisListener)
	 */
	public void addSynthesisListener(ISynthesisListener listener) {
		// Locks on this to create the list only once. Adding then locks the list itself, and a
		// listener that is already present is not added a second time.
		synchronized (this) {
			if (listeners == null) {
				listeners = new ArrayList();
			}
		}
				
		synchronized (listeners) {
			if (! listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * @see com.ibm.voicetools.engines.services.ISynthesizer#removeListener(com.ibm.voicetools.engines.services.ISynthesisListener)
	 */
	public void removeListener(ISynthesisListener listener) {
		if (listeners != null) {
			listeners.remove(listener);					
		}
	}

	/**
	 * @see com.ibm.voicetools.engines.services.ISynthesizer#speakToDevice(java.lang.String)
	 */
	public void speakToDevice(String text) {		
		try {
			// The temporary file is passed to the worker, which deletes it after playback. If the
			// file cannot be created, the error is logged and no listener is notified.
			File dummy = File.createTempFile("tmp", ".au"); //$NON-NLS-1$
			String fileName = dummy.getAbsolutePath();
			
			speakAsync(text, fileName, true);			
		}
		catch(IOException e) {
			Logger.logException("Error creating tmp audio file", e);
		}		
	}

	protected MrcpConnection setupNewConnection() throws VtEx {
		// Re-entrant: speakAsync calls this while it already holds connectionMutex. The new
		// connection is set up against this.url in play mode.
		synchronized(connectionMutex) {
			MrcpConnection conn = new MrcpConnection(getLogger(), getTracer(), 
					"rtsp://localhost/media/recognizer", this.url, null, getEncoding());
			conn.setup(this.url, "play", null, null);
			
			return conn;
		}
	}

	protected String getRTSPBridgeParameterName() {
		return "com.ibm.voice.server.rtspbridge.synthurl";
	}

	public IRequestHeader getRequestHeader() {
		return null;
	}	
}
