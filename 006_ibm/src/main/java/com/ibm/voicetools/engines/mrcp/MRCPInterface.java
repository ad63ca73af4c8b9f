package com.ibm.voicetools.engines.mrcp;

import com.ibm.voicetools.engines.EngineGrammarTestInterface;
import com.ibm.voicetools.engines.EngineGrammarTestListener;
import com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage;
import com.ibm.voicetools.ide.Log;

import java.io.IOException;

/**
 * Grammar test interface backed by an MRCP client.
 */
public class MRCPInterface implements EngineGrammarTestInterface{

	private int nBest = 0;
	private String[] grammars = null;
	private boolean closeSession = false;
	private EngineGrammarTestListener listener = null;
	private IMRCPSettings settingsObj = null;
	private MRCPClientImpl mrcpClient = null;
	
	public MRCPInterface()
	{
	    // The settings, including the recognizer URL, come from the preference page.
	    this(new MRCPPreferencePage());
	}
	
	public MRCPInterface (IMRCPSettings settingsObj)
	{
		this.settingsObj = settingsObj;
		Log.log(this, ">> MRCPInterface construtor");
		
		mrcpClient = new MRCPClientImpl();
		boolean  status = mrcpClient.InitializeRMI(this.settingsObj);
		// If RMI setup fails the client stays null. Every later call then does nothing and returns
		// an empty or null default.
		if(!status){
			mrcpClient = null;
		}
		Log.log(this, "<< MRCPInterface construtor");
	}
	
	public void releaseRMI()
	{
	    Log.log(this, ">> releaseRMI");
	    if (mrcpClient != null)
	    {
			mrcpClient.releaseRMIObj();
	    }
	    Log.log(this, "<< releaseRMI");
	    
	}
	/**
	 * Sets the grammars that get tested when calls are made to testGrammars
	 */
	public void setGrammars(String[] grammars)
	{
		Log.log(this, ">> setGrammars");
		setGrammars(grammars, false);
		Log.log(this, "<< setGrammars");
	}

	public void setGrammars(String[] grammars, boolean closeSession)
	{
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < grammars.length; i++)
		{
			if (i != 0)
			{
				buffer.append(", ");
			}
			buffer.append(grammars[i]);
		}
		
		Log.log(this, ">> setGrammars {" + buffer.toString() + "}");
		
		// The grammars are stored even when there is no client.
		this.grammars = grammars;
		this.closeSession = closeSession;
		if (mrcpClient != null)
		    mrcpClient.setGrammars(grammars, closeSession);
		Log.log(this, "<< setGrammars {" + buffer.toString() + "}");
	}
	
	/**
	 * This is the grammar test listener which would get callbacks when there is
	 * start of recognition, partials and end of recognition events
	 * @param listener
	 */
	public void setListener(EngineGrammarTestListener listener)
	{
		this.listener = listener;
		Log.log(this, ">> setListener");
		if (mrcpClient != null)
		    mrcpClient.setListener(listener);
		Log.log(this, "<< setListener");
	}
	
	public void startTest() {
	}
	
	public void stopTest() {

	    Log.log(this, ">> stopTest");
	    if (mrcpClient != null)
		mrcpClient.stopTest();
	    Log.log(this, "<< stopTest");
	}

	/**
	 * 
	 * Tests recognition of the given audio file against the configured recognizer.
	 * The connection is verified first; nothing is tested if verification reports a problem.
	 */
	public void testAudioFile(String filename)
	{
	    Log.log(this, ">> testAudioFile {" + filename + "}");
            String resultVerify = verifyConnection();
		
        	    System.out.println("Verify result " + resultVerify);
        	    // Any non-empty verification result counts as a failure and skips the test.
        	    // Without a client, verification returns "" and the test call is also skipped.
        	    if (resultVerify.compareTo("") != 0)
        	    {
        	        return;
        	    }
        	    if (mrcpClient != null)
		        mrcpClient.testGrammars(filename, nBest);
		Log.log(this, "<< testAudioFile");
    }
    
    public java.lang.String speak(String textToSpeak) {
        return null;
    }
    
    public byte[] speakToBuffer(String textToSpeak) {
        return null;
    }
    
    public boolean speakToDevice(String textToSpeak) {
        return false;
    }
    
    public boolean speakToFile(String textToSpeak, String filename) throws IOException {
	    if (mrcpClient != null)
	    {
		mrcpClient.speakToFile(textToSpeak, filename);
		return true;
	    }
        return false;
    }
    
    public java.lang.String getPhonemes(String textToConvert) {
        return null;
    }
    
    public void setMaxNBest(int nBest) {
	    Log.log(this, ">> setMaxNBest {" + nBest + "}");
	    // Only stored here; the value is sent to the client on the next testAudioFile.
	    this.nBest = nBest;
	    Log.log(this, "<< setMaxNBest");
    }
    
    /**
     * getCompilerMessages
     * 
     * Returns the compiler messages for the given grammar content,
     * or an empty string when no MRCP client is available.
     */
    public java.lang.String getCompilerMessages(String grammarContent) {
		Log.log(this, ">> getCompilerMessages {" + grammarContent + "}");
	// Returns "" when there is no client. getPKGWords returns null in the same case.
	String returnValue = "";
	if (mrcpClient != null)
	    returnValue = mrcpClient.getCompilerMsgs(grammarContent);
		Log.log(this, "<< getCompilerMessages {" + returnValue + "}");
	return returnValue;
    }

    /**
     * getPKGWords will be used for getting the pkg to send to the server for getting some samples
     * 
     * @see com.ibm.voicetools.engines.EngineGrammarTestInterface#getPKGWords(java.lang.String)
     */
	public String getPKGWords(String grammarContent) {
	    Log.log(this, ">><< getPKGWords {" + grammarContent + "}");
	if (mrcpClient != null)
	{
	    return mrcpClient.getPKGWords(grammarContent);
	    
	} 
	else
		return null;
	}	
	
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.engines.EngineGrammarTestInterface#getPropertyVal(java.lang.String)
	 */
	public String getPropertyVal(String valName){
	    Log.log(this, ">> getPropertyVal {" + valName + "}");
	    
	    String returnValue = "";
	    
	    // Takes the text after "session:", e.g. "x session:42" gives "42".
	    String sessionId = valName.substring(valName.indexOf("session:") + "session:".length());
	    
	    try{
		    // Parsing only checks that the id is numeric. The original string is passed on, so a
		    // non-numeric id returns "" without contacting the client.
		    Integer.parseInt(sessionId);
	    }catch(NumberFormatException excp){
		    System.out.println("Number not formatted correctly" + valName);
		    return "";
	    }
	    if (mrcpClient != null)
	    {
		    returnValue = mrcpClient.getPropertyVal(sessionId);
	    }
	    Log.log(this, "<< getPropertyVal {" + returnValue + "}");
	    
	    return returnValue;
	}
	
	public String verifyConnection(String URL)
	{
	    String resultString = "";
	    Log.log(this, ">> verifyConnection {" + URL + "}");
	    if (mrcpClient != null)
		resultString = mrcpClient.verifyConnection(URL);
		
	    Log.log(this, "<< verifyConnection {" + URL + "}");
	    return resultString;
	}
	/**
	 * 
	 * Tests the connection to the recognizer URL taken from the settings.
	 */
	public String verifyConnection()
	{
		String resultString = "";
		
		Log.log(this, ">> verifyConnection");
		if (mrcpClient != null)
		    resultString = mrcpClient.verifyConnection(settingsObj.getRecognizerURL());
	    Log.log(this, ">> verifyConnection");
	    return resultString;
	}

}
