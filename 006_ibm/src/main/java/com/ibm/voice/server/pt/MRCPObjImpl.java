package com.ibm.voice.server.pt;

import com.ibm.speech.pkg.PkgFile;
import com.ibm.speech.pkg.PkgInfo;
import com.ibm.voice.server.common.log.LoggerObj;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class includes RMI methods to 
 * * initialize the MRCP over RMI
 * * terminate the MRCP testing over RMI
 * * Run the mrcp command line over RMI
 */
public class MRCPObjImpl implements MRCPObjInterface {

	static MRCPObjImpl mrcpObj = null;
	static MRCPObjInterface iface = null;
	static boolean bServerStarted = false;
	static String name = "//localhost:1199/mrcpObject";

	String asrUrl = "rtsp://localhost/media/recognizer";
	String ttsUrl = "rtsp://localhost/media/synthesizer";
	String asrLogFile = "c:/mrcpLogFile.log";
	String ttsLogFile = "c:/mrcpLogFile.log";
	String asrEncoding = "UTF-8";
	String ttsEncoding = "UTF-8";
	String recognitionLang = "en-US";
	String synthesizerLang = "en-US";

	private String recoServer = "";
	private String synthServer = "";

	int port = 0;

	ClientSocketStub g_client = new ClientSocketStub();
		
	private static volatile boolean bEnginebusy = false;
	
	static HashMap fileToContentIDMap = new HashMap();

	public static int Request_Type =0;

	private String[] grammars = null;
	
	
	/**
	 * Main method Create the Server object and start the server
	 * 
	 * @param    args Not used
	 * @return   None
	 */
	public static void main( String [] args) throws RemoteException
	{
	    System.out.println("RMI Server Starting now" );

		try {
			new Thread(new Runnable()
			{
				public void run()
				{
					startServer();
				}  
			}).start();
			
		}catch(Exception ie) {
			System.out.println("Exception!!! in main");
		}
	    
	}
	
	
	MRCPCommandParser mrcpCmdParse = null;
	
	/**
	 * startServer method sets up the Server RMI and binds the object on 1199 port
	 * 
	 * @param    None
	 * @return   None
	 */
	public static void startServer() {

		mrcpObj = new MRCPObjImpl();
		
	    try {
			LocateRegistry.createRegistry( 1199 );
			iface = (MRCPObjInterface) UnicastRemoteObject.exportObject( mrcpObj, 0 );
			Naming.rebind(name, iface );
	    } catch( Exception e ) {
	    	System.out.println("RMI Server failed to start");
	    	e.printStackTrace();
	    	System.exit(1);
	    }
	    
	    System.out.println("RMI Server now running" );
		
	}
	

	/**
	 * initializeMRCPStub method initializes all the class level variables
	 * 
	 * @param    newAsrUrl ASR url
	 * @param    newAsrLogFile ASR Log File
	 * @param    newAsrEncoding ASR Encoding type
	 * @param    newTtsUrl Tts Url
	 * @param    newTtsLogFile Tts Log File
	 * @param    newTtsEncoding Tts Encoding type
	 * @param    newRecognitionLang Reco Language type
	 * @param    newSynthesizerLang Synth Language type
	 * @return   True or false based on the operation returns success or failure.
	 */
	public boolean initializeMRCPStub(String newAsrUrl, String newAsrLogFile, String newAsrEncoding, String newTtsUrl, String newTtsLogFile, String newTtsEncoding, String newRecognitionLang, String newSynthesizerLang) throws RemoteException
	{
		if (newTtsUrl != null && newTtsUrl.compareToIgnoreCase("") != 0)
		{
			ttsUrl = newTtsUrl;
		}

		if (newAsrUrl != null && newAsrUrl.compareToIgnoreCase("") != 0)
		{
			asrUrl = newAsrUrl;
		}

		if (newTtsEncoding!= null && newTtsEncoding.compareToIgnoreCase("") != 0)
		{
			ttsEncoding = newTtsEncoding;
		}
		if (newAsrEncoding != null && newAsrEncoding.compareToIgnoreCase("") != 0)
		{
			asrEncoding = newAsrEncoding;
		}
		if (newAsrLogFile != null && newAsrLogFile.compareToIgnoreCase("") != 0)
		{
			asrLogFile = newAsrLogFile;
		}
		if (newTtsLogFile != null && newTtsLogFile.compareToIgnoreCase("") != 0)
		{
			ttsLogFile = newTtsLogFile;
		}
		if (newRecognitionLang != null && newRecognitionLang.compareToIgnoreCase("") != 0)
		{
			recognitionLang = newRecognitionLang;
		}
		if (newSynthesizerLang!= null && newSynthesizerLang.compareToIgnoreCase("") != 0)
		{
			synthesizerLang = newSynthesizerLang;
		}
		
		return true;
	
	}
	
	/**
	 * terminateMRCPStub method kills the RMI.
	 * 
	 * @param    None
	 * @return   True or false based on the operation returns success or failure.
	 */
	public boolean terminateMRCPStub() throws RemoteException
	{
		System.out.println("Terminating the RMI Server now" );
		
		try {
			Naming.unbind(name);
		} catch (RemoteException re) {
			re.printStackTrace();
		} catch (MalformedURLException mfue) {
			mfue.printStackTrace();
		} catch (NotBoundException nbe) {
			nbe.printStackTrace();		
		}
		
		try {
			new Thread(new Runnable()
			{
				public void run()
				{
						try {
							Thread.sleep(100);
							System.out.println("Now exiting");						
							System.exit(0);
						}catch( Exception e) {
							
						}
						
				}  
			}).start();
			
		}catch(Exception ie) {
			System.out.println("Exception!!! in main");
		}
		
		return false;
	
	}
	
	/**
	 * runTest is the interface RMI method
	 * 
	 * @param    args Arguments to the MRCP test sample
	 * @return   True or false based on the operation returns success or failure.
	 */
	public boolean runTest(final String[] args) throws RemoteException
	{
		final String[] argv = args;
		
		synchronized (MRCPObjImpl.class) {
			if (argv != null && bEnginebusy)
				return false;
			if (argv != null)
				bEnginebusy = true;
		}
		
		try {
			new Thread(new Runnable()
			{
				public void run()
				{
					if( argv == null && mrcpCmdParse != null)
					{
						System.out.println("Disconnecting the session!!");
						mrcpCmdParse.stopTest() ;
						bEnginebusy = false;
						return;
					}
					
					LoggerObj logOb = new LoggerObj();
					mrcpCmdParse = new MRCPCommandParser(logOb, "voiceTest", g_client);
					bEnginebusy = true;
					System.out.println("Engine is now busy");	
					if( mrcpCmdParse != null)
						mrcpCmdParse.run(argv);
						
					System.out.println("Engine is now NOT busy");	
					bEnginebusy = false;
					
				}  
			}).start();
			
		}catch(Exception ie) {
			bEnginebusy = false;
			System.out.println("Exception!!! in run thread");
		}
		
				
		return true;
	}
	
    /**
     * defineGrammars is defined to define a grammar List
     * 
     * @param    grammars List of grammar files
     * @return   True or false based on the operation returns success or failure.
     */
    public boolean defineGrammars(String[] grammars) throws RemoteException {

    	this.grammars = grammars;
	
		new Thread(new Runnable()
		{
			public void run()
			{
				defineGrammarsAsynch();
			}  
		}).start();

		return true;

	}

	

	/**
	 * defineGrammarsAsynch defines the stored grammars one after another.
	 * 
	 * @param    None
	 * @return   True or false based on the operation returns success or failure.
	 */
    private boolean defineGrammarsAsynch(){
	    
	    Request_Type = 3;
    	for (int i=0; i<grammars.length; i++)
    	{
	
			fileToContentIDMap.clear();
	
			ArrayList<String> argList = new ArrayList<String>();
		    String[] vtArgv = null;
		    
		    argList.add("-asrUrl"); 		// ASR server url
		    argList.add(asrUrl);
		    argList.add("-ttsUrl");			// TTS server url
		    argList.add(ttsUrl);
	
		    // Initial headers
		    argList.add("-extraHeaders");  


		    // Log File
		    if (asrLogFile.compareToIgnoreCase("") != 0)
		    {
			    argList.add("-traceFile");			    
			    argList.add(asrLogFile);	
		    }
	
		    argList.add("define");		// Choice of define, compile, activate etc
		    argList.add("-grammar");
		    argList.add(grammars[i]); // grammar file name
		    argList.add("-lexicon");
		    argList.add("c:/test.txt"); // lexicon file
		    argList.add("-speech-language"); // grammar language
		    argList.add(recognitionLang);		 
		    argList.add("-Accept-Charset");

		    argList.add(asrEncoding);
		    
		    vtArgv = argList.toArray(new String[0]);		    
		    
		    if (i != 0)
		    	try {
		    		Thread.sleep(500);
		    	}catch (Exception e) {
		    		
		    	}
		    try {
		    	
		    	int numIter = 300;
		    	int sleeptime = 500;
		   		int c = 0;
		   		boolean bBusy = false;
		   		
		   		while (bEnginebusy && c < numIter){
		   			System.out.println("Waiting for " + c);		   			
					try {
						Thread.sleep(sleeptime);						
					}catch( Exception e) {
						
					}
		   			c++;
		   		}		   		
		   		// all iterations used up: the engine stayed busy
		   		if (c == numIter)
		   			bBusy = true;

		   		System.out.println("Now executing " + grammars[i]);
		   		if (bBusy == false)
		    		runTest(vtArgv);
		   		    	    		
		    	    } catch (RemoteException re) {
			    re.printStackTrace();
		    }	    	

    	}
	    
	    return false;
    }
    
    
    
    /**
     * testGrammars method to pass the required parameters for testing the grammars
     * 
     * @param    grammarFiles grammar files
     * @param    audioFile audio file
     * @param    nBest N Best value
     * @return   True or false based on the operation returns success or failure.
     */
    public boolean testGrammars (String[] grammarFiles, String audioFile, int nBest) throws RemoteException
    {
    	Request_Type = 1;

		ArrayList<String> argList = new ArrayList<String>();
	    String[] vtArgv = null;
	    
	    argList.add("-asrUrl"); 		// ASR server url
	    argList.add(asrUrl);
	    argList.add("-ttsUrl");			// TTS server url
	    argList.add(ttsUrl);
	    
	    if (nBest > 0) {
		    argList.add("-extraHeaders"); 
	    }
	    argList.add("true");
	    
	    // Log File
	    if (asrLogFile.compareToIgnoreCase("") != 0)
	    {
		    argList.add("-traceFile");			    
		    argList.add(asrLogFile);	
	    }

	    for (int j=0; j<grammarFiles.length;j++) {
	    	if(!grammarFiles[j].startsWith("builtin:")) {
	    	    argList.add("define");		// Choice of define, compile, activate etc
			    argList.add("-grammar");
			    argList.add(grammarFiles[j]); // grammar file name
			    argList.add("-charset"); // grammar encoding
			    argList.add(asrEncoding);
	    	}

	    }
	    argList.add("recognize");		// Choice of define, compile, activate etc
	    argList.add("-audioASR");
	    argList.add(audioFile); // Audio file
	    
	    for (int j=0; j<grammarFiles.length;j++) {
	    	if(grammarFiles[j].startsWith("builtin:")) {
			    argList.add("-grammar");
			    argList.add(grammarFiles[j]); // grammar file name
	    	}
	    }
	    
	   

	    argList.add("-speech-language"); // grammar language
	    argList.add(recognitionLang);
	    
	    if (nBest > 0) {
	    	argList.add("-n-best-list-length");
	    	argList.add(Integer.toString(nBest));
	    }
	    
    	argList.add("-Accept-Charset");

	    argList.add(asrEncoding);
	    
	    vtArgv = argList.toArray(new String[0]);
	    	
	    if (bEnginebusy)
	    {
	    	testGrammarsAsynch (vtArgv, audioFile);
	    }else {
	    	try {
		    	fileToContentIDMap.clear();
		    	fileToContentIDMap.put("AUDIO_FILE", new String [] {String.valueOf(1), audioFile});	    	
		    	runTest(vtArgv);
	        } catch (RemoteException re) {
	    	    re.printStackTrace();
	        }
	    }
    	return false;
    	
    }
    
    
    /**
     * testGrammarsAsynch method to perform test actions on thread
     * 
     * @param    params Command line parameters for testing the grammars
     * @param    audioFile audio file
     * @return   True or false based on the operation returns success or failure.
     */
    public boolean testGrammarsAsynch(final String[] params, final String audioFile) throws RemoteException
    {
		new Thread(new Runnable()
		{
			public void run()
			{
				try {
					// first wait for existing test to complete.
					int numIter = 500;
					int sleeptime = 500;
			   		int c = 0;
			   		while (bEnginebusy && c < numIter){
			   			System.out.println("Waiting for " + c);
						try {
							Thread.sleep(sleeptime);						
						}catch( Exception e) {
							
						}
			   			c++;
			   		}
			   		
			   		if (bEnginebusy == false )
			   		{
			    		fileToContentIDMap.clear();
			    		fileToContentIDMap.put("AUDIO_FILE", new String [] {String.valueOf(1), audioFile});
				    	runTest(params);
	    		   	}else {
	    		   		System.out.println("Engine is still busy cannot perform request");
	    		   	}
				} catch (RemoteException re) {
					re.printStackTrace();
				}
						
			}  
		}).start();
    	
    	return true;
    }

    /**
     * speakToFile method performs the text to speech
     * 
     * @param    text System text
     * @param    audioFile audio file name to be saved
     * @return   True or false based on the operation returns success or failure.
     */
    public boolean speakToFile(String text, String audioFile) throws RemoteException
    {
    	
    	if (bEnginebusy)
    	{
    		// Do nothing.
    		return false;
    	}
    	
    	fileToContentIDMap.clear();

    	Request_Type = 2;
    	
		ArrayList<String> argList = new ArrayList<String>();
	    String[] vtArgv = null;
	    
	    argList.add("-asrUrl"); 		// ASR server url
	    argList.add(asrUrl);
	    argList.add("-ttsUrl");			// TTS server url
	    argList.add(ttsUrl);
	    
	    if (asrLogFile.compareToIgnoreCase("") != 0)
	    {
		    argList.add("-traceFile");			    
		    argList.add(asrLogFile);	
	    }

	    argList.add("synthesize");		// Choice of define, compile, activate etc
	    argList.add("-speak");
	    argList.add(text); // text to speak
	    argList.add("-audioTTS");
	    argList.add(audioFile); // Audio file
	   

	    
	    vtArgv = argList.toArray(new String[0]);

	    try {
		    runTest(vtArgv);
        } catch (RemoteException re) {
	    re.printStackTrace();
        }

    	
    	return false;
    }
   
    /**
     * stopTest method is used to stop the running test
     * 
     * @param    None
     * @return   True or false based on the operation returns success or failure.
     */
    public boolean stopTest() throws RemoteException
    {
		runTest(null);
		return true;
    	
    }
    
    /**
     * setPort method is used to set the client port
     * 
     * @param    portNumber port number for the client
     * @return   None
     */
    public void setPort(int portNumber) throws RemoteException
    {
		System.out.println("Set the client port to " + portNumber);
    	g_client.setHostname("localhost");
    	g_client.setPort(portNumber);
    	    	
    }
    
    /**
     * doneReading method 
     * 
     * @param    done value to indicate when done reading grammar file
     * @return   None
     */
    public void doneReading(boolean done) throws RemoteException
    {
		mrcpCmdParse.doneReading(done);
    	
    }

    /**
     * getCompilerMessages method
     * 
     * @param    packageFile grammar file from where messages are retrieved
     * @return   compiler messages as string
     */
    public String getCompilerMessages (String packageFile) throws RemoteException
    {
    	System.out.println("Package file =" + packageFile);
    	
    	File file1 = new File(packageFile);
    	PkgInfo info = null;
		try {
			info = new PkgInfo(file1);
		} catch (IOException e) {
			e.printStackTrace();
		}

    	String msg = "";
    	
    	if (info != null) {
    		msg = info.compilerMsgs();
    	}    	
    	
    	System.out.println("Message =" + msg);

		return msg;
    }

    /**
     * getPKGWords method returns the pkg words
     * 
     * @param    packageFile package file name
     * @return   PKG words
     */
    public String getPKGWords (String packageFile) throws RemoteException
    {
    	System.out.println("Package file =" + packageFile);
    	
    	PkgFile file1 = null;
    	PkgInfo info = null;
		try {
			file1 = new PkgFile(new File(packageFile));
			info = new PkgInfo(file1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (info == null) {
			try {
				if (file1 != null)
					file1.close();
			} catch (IOException ie) {
			}
			return "";
		}

		// get all the word entries in the package
			
		String str = "";
		
		String [] wordEntries = info.words(3);
		if (wordEntries != null) {
			for(int i=0; i<wordEntries.length; i++) {
				
				// Retrieve the pronunciations for this word
				String [] entries = info.pronunciations(wordEntries[i]);
				str += wordEntries[i] + "=";
				if (entries != null) {
			
					for (int j=0; j<entries.length; j++) {
					
						if (j != entries.length-1) {
							
							str += entries[j] + ",";
							
						}else {
							str += entries[j];
						}
					}
				}
				str += ";";
				
			}
			
			
		}

		

		wordEntries = info.words(1);
		if (wordEntries != null) {
			for(int i=0; i<wordEntries.length; i++) {
				str += wordEntries[i] + "=";
				
				str += ";";
			}

		}
		
		
		try {
			
			if(file1 != null)
				file1.close();            
		} catch (IOException ie) {
		}

    	return str;
    }
    
    /**
     * getPropertyVal method
     * 
     * @param    property property string to retrieve values
     * @return   Property Value as String
     */
    public String getPropertyVal(String property) throws RemoteException
    {
    	String str="";
    	
    	String[] info = (String [])fileToContentIDMap.get(property);
    	
    	if (info != null && info[1] != null)
    	{
    		str = info[1];    			
    	}
    	
    	System.out.println("ID is " + property);
    	System.out.println("File is " + str);

		return str;
    }
    
   
    /**
     * verifyConnection method
     * 
     * @param    url used to connect to the network
     * @return   empty string on success, otherwise the error message
     */
    public String verifyConnection(String url) throws RemoteException
    {
    	String ret 		 = "";
    	String errMessage = "";	
    	String ipAddress;

		try {
			URL bURL = new URL( "http:" + url.substring(5));

		    ipAddress = bURL.getHost();
		    port = bURL.getPort();
		}catch( Exception e) {
			errMessage = e.getLocalizedMessage();
			return errMessage;
		}

	    if( port <= 0)
	    	port=554;

		try {
		    InetAddress address = InetAddress.getByName( ipAddress );

			InetSocketAddress sockAddress = new InetSocketAddress(address, port);

			Socket sock = new Socket();

			try {
				sock.connect(sockAddress, 2000);
			} finally {
				sock.close();
			}
			
			
		}catch( Exception e) {
			errMessage = e.getLocalizedMessage();
			return errMessage;
		}
		
        

		return ret;
    }
    
    /**
     * getCompilerMessages method
     * 
     * @param    packageFile package file reference
     * @return   compile messages as string
     */
    public String getCompilerMessages (FileInputStream packageFile) throws RemoteException
    {
    	PkgInfo info = null;
		try {
			info = new PkgInfo(packageFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

    	String msg = "";
    	
    	if (info != null) {
    		msg = info.compilerMsgs();
    		
    	}    	
    	
    	System.out.println("Message =" + msg);

		return msg;
    }
    /**
     * getCompilerMessages method to get the compile messages on the Package file
     * 
     * @param    sFilename package file name
     * @param    dummy dummy option
     * @return   compile messages as string
     */
    
    public String getCompilerMessages (String sFilename, int dummy) throws RemoteException
    {
    	PkgInfo oInfo = null;
    	FileInputStream oFis = null;

    	try {
			oFis = new FileInputStream(new File(sFilename));
			oInfo = new PkgInfo(oFis);
		} catch (IOException e) {
			e.printStackTrace();
		}

    	String msg = "";
    	
    	if (oInfo != null) {
    		msg = oInfo.compilerMsgs();
    		
    	}

		// Close the FileInputStream to the pkg file.
		try {
		    if (oFis != null)
			oFis.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}

    	
    	System.out.println("Message =" + msg);

		return msg;
    }
    
    
}
