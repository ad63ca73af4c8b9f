package com.ibm.voicetools.engines.mrcp;

import com.ibm.voice.server.pt.MRCPObjInterface;
import com.ibm.voicetools.engines.EngineGrammarTestListener;
import com.ibm.voicetools.ide.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

/**
 * This is the implementation of the MRCP client that is used to connect to the server RMI stub
 * This classes uses the IMRCPSettings to get the encoding and the URLs required for connecting
 * to the MRCP engine
 */
public class MRCPClientImpl implements MRCPClientInterface
{
	IMRCPSettings settings = null;
	MRCPObjInterface iFace = null;
	/**
	 *
	 *Associated engine grammar test listener
	 */
	EngineGrammarTestListener enginelistener = null;

	/*
	 * The ClientSocketHandler that is handles all the socket connect
	 * operation.
	 */
	ClientSocketHandler socHandler = null;
	private static File MRCPDir = null;


	public boolean InitializeRMI(IMRCPSettings settings)
	{
//		Start the engine server process
		startServerConnection();
		this.settings = settings;
		String rmiName = "//localhost:1199/mrcpObject";
		int trial = 0;
		int MAX_TRIALS = 5;
		boolean foundInterface = false;
		int WAIT_INTERVAL = 1 * 1000;

		// Polls the RMI registry up to five times, one second apart, giving the newly started
		// server about five seconds to bind its name. Lookup failures are retried, not reported.
		while(!foundInterface && (trial < MAX_TRIALS)){
			try{
				System.out.println("Doing a name lookup " + trial);
				iFace = (MRCPObjInterface) Naming.lookup(rmiName);
				if(iFace != null){
					foundInterface = true;
					break;
				}
			}catch(Exception e){
			}
			try {Thread.sleep(WAIT_INTERVAL);} catch(Exception ee){};
			trial++;
		}

		if(!foundInterface){
			System.out.println("Error connecting to the engine server");
			releaseRMIObj();
			return false;
		}
		if(socHandler == null){
			socHandler = new ClientSocketHandler(this);
		}
		// The callback listener thread is started before the server is told which port to call
		// back on.
		new Thread(socHandler).start();

		Log.log(this,"Setting the port where listening");
		try{
			iFace.setPort(ClientSocketHandler.MRCP_CLIENT_PORT);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean startServerConnection() {
		String CLASSPATH = "";
		try {
			URL url = MRCPEnginesPlugin.getMRCPEngineURL();
			if (url != null && url.getProtocol().equals("file")) {
				String file = url.getFile();
				// Converts the URL path to platform separators and strips a trailing one, so
				// "/eng/" becomes "/eng" and the directory becomes "/eng/runtime/".
				file = file.replace('/', File.separatorChar);
				if (file.length() > 0 && file.charAt(file.length()-1) == File.separatorChar)
					file = file.substring(0,file.length()-1);
				MRCPDir = new File(file + "/runtime/");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		String java_exec = MRCPEnginesPlugin.getJavaExecutablePath();
		// The engine process runs the pt classes from this bundle and the package reader from the
		// com.ibm.speech.pkg bundle, joined with the platform's path separator.
		try {
			CLASSPATH = "" + FileLocator.getBundleFile(MRCPEnginesPlugin.getDefault().getBundle())
				+ File.pathSeparator + FileLocator.getBundleFile(Platform.getBundle("com.ibm.speech.pkg"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] cmd = {java_exec, "-classpath", CLASSPATH, "com.ibm.voice.server.pt.MRCPObjImpl"};

		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
		} catch (IOException ie) {
			ie.printStackTrace();
		}

		try {
			// The child's standard output and error each go to a reader thread; an unread pipe can
			// fill up and stall the child process.
			InputStream in = p.getInputStream();
			new ReadThread(in).start();
		} catch (Exception in) {
			in.printStackTrace();
		}

		try {
			InputStream in = p.getErrorStream();
			new ReadThread(in).start();
		} catch (Exception in) {
			in.printStackTrace();
		}
		return true;
	}

	/**
	  * Release the references to the stub
	  */
	public boolean releaseRMIObj()
	{
		//Call the server for this
		try{
			if(iFace != null)iFace.terminateMRCPStub();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return true;
	}

	private String[] cachedGrammars;
	/**
	 * With defineNow false the grammars are only kept for the next testGrammars call. With true
	 * they are defined on the server at once and the cache is cleared.
	 */
	public void setGrammars(String[] grammInfo, boolean defineNow)
	{
		if(!defineNow){
			cachedGrammars = grammInfo;
			return;
		}
		cachedGrammars = null;
		//Ask the server to define the grammars
		try{
			if(iFace != null && initializeMRCP(true)){
				iFace.defineGrammars(grammInfo);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}

	public void testGrammars(String filename, int audioIcon)
	{
		//Ask the server to test with this grammar using a remote procedure call
		try{
			if(iFace != null && initializeMRCP(true)) {
				// Sends the grammars cached by setGrammars, or null if none are cached.
				iFace.testGrammars(cachedGrammars, filename,
						audioIcon);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}

	public void fireResults(int type, String source, String[] messages)
	{
		Log.log(this,(">> fireResults: Type:") + type + " " +
		                            "Source:" + source);
		if(enginelistener != null){
			enginelistener.status(type, source, messages);
		}
		// 4 marks the end of processing
		if(type == 4){
			//Client can forget about the interface
			Log.log(this,"Clients done processing, so OK to teardown");
			// doneReading is sent only after the listener has seen the final status.
			if(iFace != null){
				try{
					iFace.doneReading(true);
				}catch(RemoteException re){
					re.printStackTrace();
				}
			}
		}
		Log.log(this,"<< fireResults");
	}

	/*
	 * EngineGrammarTestListener to be notified
	 */
	public void setListener(EngineGrammarTestListener listener)
	{
		this.enginelistener = listener;
	}

	/**
	 * STOP ON DEMAND TEST ON MRCP SERVER*/
	public void stopTest() {
		//Ask the server to stop the running test
		cachedGrammars = null;
		try{
			if(iFace != null && initializeMRCP(true)){
				iFace.stopTest();
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}
	/**
	 *SYNTHESIZE TO A FILE
	 */
	public void speakToFile(String text, String filename) {
		//Ask the server to synthesize the text into the file
		try{
			if(iFace != null && initializeMRCP(false)){
				iFace.speakToFile(text, filename);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}

	/**
	 * Rechecks the settings and reinitializes the server stub before each call that uses it. An
	 * empty recognizer URL (for tests) or synthesizer URL (for synthesis) shows the settings error
	 * and returns false without any remote call.
	 */
	private boolean initializeMRCP(boolean forTest) throws RemoteException
	{
		Log.log(this,"initializeMRCP ");
		Log.log(this,"recoURL :" + settings.getRecognizerURL());
		Log.log(this,"recoLogFile : " + settings.getRecognizerLogFile());
		Log.log(this,"recoEncoding :" + settings.getRecognizerEncoding());
		Log.log(this,"synthURL :" + settings.getSynthesizerURL());
		Log.log(this,"synthLogFile :" + settings.getSynthesizerLogFile());
		Log.log(this,"synthEncoding :" + settings.getSynthesizerEncoding());
		Log.log(this,"recoLang : " + settings.getRecognizerLanguage());
		if (forTest) {
			if((settings.getRecognizerURL()).compareTo("") == 0){
				settings.displayError();
				return false;
			}
		} else {
			if((settings.getSynthesizerURL()).compareTo("") == 0){
				settings.displayError();
				return false;
			}
		}
		if(iFace != null){
			iFace.initializeMRCPStub(settings.getRecognizerURL(), settings.getRecognizerLogFile(), settings.getRecognizerEncoding(),
						settings.getSynthesizerURL(), settings.getSynthesizerLogFile(), settings.getSynthesizerEncoding(),
						settings.getRecognizerLanguage(), settings.getRecognizerLanguage());
		}

		return true;
	}

	private void prt(char s) {
		System.out.println(s);
	}

	private static void prt(String s){
		System.out.println(s);
	}

	public void notifyListener(Hashtable info)
	{
	}


	public String getCompilerMsgs(String filename)
	{
		String msgs = "";
		try{
			// Does not initialize the stub first. Returns "" if there is no interface or the call
			// fails.
			if(iFace != null){
				msgs = iFace.getCompilerMessages(filename);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return msgs;


	}

	public String getPKGWords(String localeStr) {
		// Returns null rather than "" when no interface is connected or the call fails.
		String wordStr = null;
		try {
			if (iFace != null) {
				wordStr = iFace.getPKGWords(localeStr);
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
		return wordStr;
	}

	public String getPropertyVal(String prop) {
		String val = "";
		try{
			if(iFace != null && initializeMRCP(false)) {
				val = iFace.getPropertyVal(prop);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return val;
	}

	public String verifyConnection(String url) {
		String msg = "";
		try{
			if(iFace != null) {
				msg = iFace.verifyConnection(url);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return msg;
	}

}
