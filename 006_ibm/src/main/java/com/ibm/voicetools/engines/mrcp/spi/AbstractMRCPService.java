/*
 * Shared base for services that reach an MRCP server over RTSP. initialize parses host and port
 * from the service URL, and canConnect and isValid use them to check that the server is reachable.
 * startSession and stopSession create and tear down the one MrcpConnection under connectionMutex,
 * and subclasses supply setupNewConnection and the management key of their RTSP path. Properties
 * supply the encoding and an optional log file for tracing.
 */
package com.ibm.voicetools.engines.mrcp.spi;

import com.ibm.voice.server.common.log.LoggerObj;
import com.ibm.voice.server.pt.ILogger;
import com.ibm.voice.server.pt.MrcpConnection;
import com.ibm.voice.server.pt.RtspTracer;
import com.ibm.voice.server.pt.VtEx;
import com.ibm.voicetools.engines.Logger;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.engines.mrcp.jmx.WVSJMXClient;
import com.ibm.voicetools.engines.services.IService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Base-class for an IService implementation that connects to an MRCP service.
 */
public abstract class AbstractMRCPService implements IService {

	/**
	 * Fallback port when the URL gives none or cannot be parsed.
	 */
	protected static final int RTSP_PORT = 554;
    protected static final String DEF_ENCODING = "UTF-8"; //$NON-NLS-1$
    protected static final String DEF_LANG = "en-US"; //$NON-NLS-1$
    protected static final String DEF_TTS = "rtsp://localhost/media/synthesizer"; //$NON-NLS-1$
    protected static final String DEF_ASR = "rtsp://localhost/media/recognizer"; //$NON-NLS-1$

	protected static final String JMX_SYNURL = "com.ibm.voice.server.rtspbridge.synthurl"; //$NON-NLS-1$
	protected static final String JMX_RECURL = "com.ibm.voice.server.rtspbridge.recourl"; //$NON-NLS-1$
	
	protected static final String COMPLETE = "COMPLETE"; //$NON-NLS-1$

	
    /**
     * Set by initialize, which the constructor always calls; checkInit throws while it is false.
     */
    protected boolean initialized = false;
    
    protected String url;
    protected String hostname = ""; //$NON-NLS-1$
    protected int port = RTSP_PORT;

    protected String logFile;
    
    private Properties properties;
    /**
     * Replaced or cleared only inside connectionMutex; isValid and isConnected read it without the
     * lock.
     */
    MrcpConnection connection = null;
	protected Object connectionMutex = new Object();
    private LoggerObj logger;
    
    private String errorMessage;

	protected ArrayList listeners;
	
	public AbstractMRCPService(String url, Properties properties) {
		initialize(url, properties);
	}

	protected void checkInit() throws IllegalStateException {
		if (!initialized) {
			throw new IllegalStateException("Must call initialize first."); //$NON-NLS-1$
		}
	}

	/**
	 * Tries to open a socket to the configured host and port.
	 * 
	 * @return null if the connection succeeded, otherwise the error message.
	 */
	protected String canConnect() {
		String ret = null;
		InetSocketAddress sa;
		InetAddress iA;
		Socket socket = null;
		try {
			iA = InetAddress.getByName(hostname);
			sa = new InetSocketAddress(iA,port);
			socket = new Socket();
			// Waits at most 2000 ms; an unknown host or a refused or timed-out connection returns
			// the exception's message.
			socket.connect(sa, 2000);
		} catch (Exception e) {
			ret = e.getLocalizedMessage();
		}
		finally {
			if (socket != null && socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
				}	
			}
		}
		
		return ret;
	}

	public void initialize(String url, Properties properties) {
		// Drops any existing session before the host and port change.
		stopSession();
		this.properties = properties;
		this.url = url;
		
		// extract hostname
		try {
			URL u = new URL("http:" + url.substring(5)); //$NON-NLS-1$
			hostname = u.getHost();
			port = u.getPort();
		}
		catch (Exception e) {
			this.errorMessage = e.getLocalizedMessage();
		}
		if (port <= 0) {
			port = RTSP_PORT;
		}
	    // Set even if parsing failed; the error message is kept and hostname keeps its previous
	    // value.
	    initialized = true;
	}

	protected String getProperty(String name,String defaultValue) {
		return properties.getProperty(name,defaultValue); 
	}
	
	public String getLanguage() {
		// Turns a Java locale such as en_US into the tag "en-US".
		return MRCPEnginesPlugin.getLocale().toString().replace('_','-');
	}

	public String getEncoding() {
		return getProperty("encoding", DEF_ENCODING); //$NON-NLS-1$
	}
	
	/**
	 * A reachable host with no open connection counts as valid; with a connection, the
	 * connection's own check decides.
	 */
	public boolean isValid() {
		checkInit();
		errorMessage = canConnect();
		if (errorMessage != null) {
			return false;
		}
		MrcpConnection current = connection;
		if (current != null) {
			return current.isValid();
		}
		else {
			return (errorMessage == null);
		}
	}

	/**
	 * Checks that the RTSP path is correct.
	 * 
	 * @return null if path is OK, otherwise a message describing the problem.
	 */
	public String testUrlPath() {
		String result = null;
		try {
			WVSJMXClient client = WVSJMXClient.getClient(hostname, null);
			// No management client means the path cannot be checked, and that is reported as no
			// problem.
			if (client == null) return null;
			result = (String)client.getObject(getRTSPBridgeParameterName());
		}
		catch (Exception e) {
			Logger.logException("Could not execute JMX url query",e); //$NON-NLS-1$
		}

		if (result == null) {
			return "Could not execute query for path"; //$NON-NLS-1$
		}
		else if (url.endsWith(result)) {
			return null;
		}
		else {
			return "Wrong path: expected " + result; //$NON-NLS-1$
		}
	}

	abstract protected String getRTSPBridgeParameterName();
	
	public String getErrorMessage() {
		return errorMessage;
	}

    
	public boolean startSession() {
		synchronized (connectionMutex) {
			// Reuses a connection that is still valid and otherwise builds a new one. It returns
			// false if the subclass gives null or throws VtEx.
			if (connection == null || !connection.isValid()) {
				try {
					connection = setupNewConnection();
					return connection != null;
		        } catch (VtEx ex) {
		            Logger.logException("Error creating connection",ex); //$NON-NLS-1$
		            return false;
		        }
			}
			return true;
		}
	}
    
    abstract protected MrcpConnection setupNewConnection() throws VtEx;
    
	public void stopSession() {
		synchronized (connectionMutex) {
			if (connection != null) {
		    	try {
		    		connection.disconnect();
		    	}
		    	finally {
		    		// Cleared even if disconnect throws, so the next startSession always builds a
		    		// new connection.
		    		connection = null;
		    	}
			}
		}
		
	}

    public boolean isConnected() {
        // Only tests for a non-null connection, not whether it is still valid.
        if(connection != null) return true;
        return false;
    }
    
    public static class Semaphore {
		Object state = null;
		public synchronized void setState(Object state) { this.state = state; }
		public Object getState() { return state; }
		/**
		 * True once a non-null object has been set; setting null clears it.
		 */
		public boolean hasState() { return (state != null); }
	}

	public File getLogFile() {
		String logName = getProperty("logFile",""); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (logName.length() > 0) {
			File f = new File(logName);
			// File.canWrite is false for a file that does not exist yet, so the log file must
			// already exist.
			if (f.canWrite()) 
				return f;
			else
				return null;
		}
		else {
			return null;
		}
	}

	protected ILogger getLogger() {
			if (logger == null) {
			    logger = new com.ibm.voice.server.common.log.LoggerObj();
			}
			return logger;
	}

	protected RtspTracer getTracer() {
		File f = getLogFile();
		if (f != null) {
			try {
				// With no usable log file, or if the tracer cannot be built, callers get a null
				// tracer.
				return new com.ibm.voice.server.pt.RtspTracer(f.getAbsolutePath(),null);
			} catch (VtEx ex) {
				ex.printStackTrace();
				return null;
			}
		}
		else {
			return null;
		}
	}

	protected boolean hasListener() {
		if (listeners != null && listeners.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	protected File toTmpFile(String text) {
		try {
			// The suffix has no dot, so the name ends in "txt" rather than ".txt".
			File file = File.createTempFile("mrcp","txt"); //$NON-NLS-1$ //$NON-NLS-2$
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Writes in the service's configured encoding, UTF-8 by default; any failure
				// returns null.
				PrintStream ps = new PrintStream(fos, false,getEncoding());
				ps.print(text);
				ps.flush();
			} finally {
				fos.close();
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}
	
	
}
