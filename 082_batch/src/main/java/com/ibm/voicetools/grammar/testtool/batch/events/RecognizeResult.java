/*
 * Turns a recognizer engine response into a status plus parallel arrays of matches: grammar URI,
 * utterance text, semantic interpretation and confidence, with numMatches giving how many entries
 * are valid. The IRecognitionResult constructor checks in turn for a null result, an engine
 * exception, a failed-uri reply header, a missing audio file and finally the completion cause,
 * stopping at the first problem with an ERROR status. Causes 000 and 001 give OK status, but only
 * 000 loads parsed interpretations. The other constructors build an error result or a single
 * accepted match from known values. Indexed getters return null or 0 for indexes at or beyond
 * numMatches.
 */
package com.ibm.voicetools.grammar.testtool.batch.events;

import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.ide.Log;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class handles the response from recognizer engine.
 */

public class RecognizeResult {


    IStatus status = null;                                     
    private String audioFile                   = null;         // wav file processed.  will include path info.
    /**
     * numMatches bounds the valid entries of the four parallel arrays below; every indexed getter
     * checks it before reading.
     */
    private int    numMatches                  = 0;
    private String []grammar                   = null;         // grammar URIs
    private String []utterance                 = null;         // utterance text
    private String []si                        = null;         // Semantic Interpretation.
    private int[] confidence                   = null;         // Confidence value.
    private String completeCause               = null;         // "000" == success
    IRecognitionResult.Interpretation [] inters = null;
	
    /**
     * Constructor for use when an exception occurs.
     */
    public RecognizeResult(IStatus status) {
        setStatus(status);
    }
    
    /**
     * Constructor for use when a severity and message are available.
     */
    public RecognizeResult(int severity, String message) {
        // The status code is always IStatus.ERROR, whatever severity is passed in.
        this(new Status(severity, "com.ibm.voicetools.grammar.testtool.batch", IStatus.ERROR, message, null));
    }

    /**
     * To be used as an ACCEPTED result when all values are known.
     * @param grammar
     * @param utterance
     * @param si
     * @param confidence
     */
    public RecognizeResult(
            String grammar, 
            String utterance, 
            String si, 
            int confidence) 
    {
        // A null utterance leaves numMatches at 0 and the arrays null, yet the result is still OK,
        // just with no matches.
        if (utterance != null) {
            int inum = 1 ;
            setNumMatches(inum);
            String []gram = new String[inum];
            String []utter = new String[inum];
            String []internal_si = new String[inum];
            int[] conf_lev = new int[inum];
            gram[0] = grammar;
            utter[0] = utterance;
            internal_si[0] = si;
            conf_lev[0] = confidence;
            setGrammar(gram);
            setUtterance(utter);
            setSi(internal_si);
            setConfidence(conf_lev);
        }
        status = Status.OK_STATUS;
	}
    /**
     * Constructor
     */
    public RecognizeResult (IRecognitionResult result) {
        super();

        if (result == null) {
            setStatus(
                new Status(
                    IStatus.ERROR, 
                    "com.ibm.voicetools.grammar.testtool.batch", 
                    IStatus.ERROR, 
                    MRCPTestToolPlugin.getResourceString("RecognizerManager.NULLRecognitionResult"), 
                    null));
            return;
        }
        
        String msg                  = null;
        // The audio URI is preferred; the absolute path of the audio File is used only when no URI
        // is given.
        audioFile = result.getAudioURI();
        if (audioFile == null) {
            File f = result.getAudio();
            if (f != null) {
                audioFile = f.getAbsolutePath();
            }
        }
        setAudioFile(audioFile);
        
        Log.log(this,MRCPTestToolPlugin.getResourceString("GrammarTest.18"));
        
		if (result.getException() != null) {
			Log.log(this, MRCPTestToolPlugin.getResourceString("GrammarTest.19") + result.getException()); //$NON-NLS-1$
			
			if ( audioFile != null )
			{
				// msg stays null when no audio file is known, so the error status then carries
				// only the exception.
				msg = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + getAudioFile(); 
				Log.log(this, msg );
			}
            Log.log(this, result.getException().toString() ); 
			setStatus(new Status(IStatus.ERROR, "com.ibm.voicetools.grammar.testtool.batch", IStatus.ERROR, msg,  
									result.getException())); 
			return;
		}

        // Check if we have something to check...
        String[] replyHeaders = result.getReplyHeaders();
        // Index 0 is read here, so at least one reply header is expected from the engine.
        Log.log(this,"replyHeader[0] = "+replyHeaders[0]);
        // look for a failed-uri header and report it
        String tmp = "failed-uri"; 
        for ( int i = 0; i < replyHeaders.length; i++){
            	// Lowercasing makes the match case-insensitive, so a header written as Failed-URI
            	// also triggers the error; all headers are logged before returning.
            	if (replyHeaders[i].toLowerCase().indexOf(tmp) > -1) {		// -1 means no match found (case insensitive)
                    for ( int ii = 0; ii < replyHeaders.length; ii++) {
                        Log.log(this, replyHeaders[ii]);
                    }
                    String msg2 = MRCPTestToolPlugin.getResourceString("GrammarTest.30") + replyHeaders[i].toString(); //Append the failed URI
                    setStatus(new Status(IStatus.ERROR,"com.ibm.voicetools.grammar.testtool.batch",IStatus.ERROR, msg2, null));
                    return;
            	}
        }
        // This runs after the failed-uri scan, so a failed URI is reported in preference to a
        // missing audio file.
        if (audioFile == null) {
            Log.log(this, MRCPTestToolPlugin.getResourceString("GrammarTest.32"));
            Log.log(this, MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile"));
            if (replyHeaders[0].length() > 0) {
                Log.log(this, replyHeaders[0]);
                Log.log(this, replyHeaders[0].substring(0, replyHeaders[0].length()));
            }
            String message = MRCPTestToolPlugin.getResourceString("GrammarTest.34"); // no audio file was available for the recognition
            setStatus(new Status(IStatus.ERROR, "com.ibm.voicetools.grammar.testtool.batch", IStatus.ERROR, message, null));
            return;
        }
        Log.log(this, MRCPTestToolPlugin.getResourceString("GrammarTest.36")+audioFile);

        completeCause = result.getCompletionCause();
        Log.log(this,MRCPTestToolPlugin.getResourceString("GrammarTest.37")+completeCause);

        // successful processing
        if ( completeCause.equals("000") || completeCause.equals("001")){

            Log.log(this,MRCPTestToolPlugin.getResourceString("GrammarTest.38"));
            Log.log(this,result.getRawNLSML());
            if (!completeCause.equals("001")) {
                inters =  result.getParsedNLSML(); 
                setValues(inters);
            }
            setStatus(Status.OK_STATUS);
            return;
        }

        
        msg = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile")+"  "+getAudioFile();
        Log.log(this,msg);
		msg = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechGrammarFile")+" "+
			MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechNoMatch");
		Log.log(this,msg);
		
        // Any other cause is turned into a resource key, for example cause 002 looks up
        // GrammarTest.CompleteCause.002, and that text becomes the error message.
        String cCauseStr = "GrammarTest.CompleteCause."+completeCause;
        msg = MRCPTestToolPlugin.getResourceString(cCauseStr);
		Log.log(this,msg);
		
		setStatus(new Status(IStatus.ERROR, "com.ibm.voicetools.grammar.testtool.batch", IStatus.ERROR, msg, null));
    }
    
    public int getNumMatches() { return numMatches; }
    
    public String getGrammar(int idx) {
        String ss = null;
        // Only the upper bound is checked, so idx must not be negative.
        if (idx < numMatches) {
            ss = grammar[idx];
        }
        return ss;
    }
    
    public String getUtterance(int idx) {
        String ss = null;
        if (idx < numMatches) {
            ss = utterance[idx];
        }
        return ss;
        
    }
    
    public String getInterpretation(int idx) {
        String ss = null;
        if (idx < numMatches) {
            ss = si[idx];
        }
        return ss;
        
    }
    
    /**
     * Out-of-range indexes return 0, which cannot be told apart from a real confidence of 0.
     */
    public int getConfidence(int idx) {
        int iRet = 0;
        if (idx < numMatches) {
            iRet = confidence[idx];
        }
        return iRet;
    }

    public IStatus getStatus() {
        return status;
    }

    private void setStatus(IStatus status) {
        this.status = status;
    }
    
    private void setValues(IRecognitionResult.Interpretation [] inters){
        // A null array leaves numMatches and the arrays untouched; an empty array sets numMatches
        // to 0 and stores empty arrays.
        if (inters == null) {
            return;
        }
        int inum = inters.length;
        setNumMatches(inum);
        
        String []gram = new String[inum];
        String []utter = new String[inum];
        String []internal_si = new String[inum];
        int[] conf_lev = new int[inum];
        // Each interpretation's input and instance must be non-null, since their text fields are
        // read directly.
        for (int i = 0; i < inum; i++) {
            gram[i] = inters[i].grammarFile;
            utter[i] = inters[i].input.text;
            internal_si[i] = inters[i].instance.text;
            conf_lev[i] = inters[i].confidence;
        }
        setGrammar(gram);
        setUtterance(utter);
        setSi(internal_si);
        setConfidence(conf_lev);
    }

    /**
     * These setters store the given arrays by reference; callers must keep numMatches no larger
     * than each array's length.
     */
    protected void setNumMatches(int num) {
        this.numMatches = num;
    } 

    protected void setGrammar(String []gram) {
        grammar = gram;
    } 
    
    protected void setUtterance(String []utter) {
        utterance = utter;
    } 

    protected void setSi(String []s) {
        si = s;
    } 

    protected void setConfidence(int[] con) {
        confidence = con;
    } 
    
    public String getAudioFile() { return audioFile; }
    
    protected void setAudioFile(String file) {
        audioFile = file;
    }
    
    public String getCompletionCause() {
        return completeCause;
    }
    
    public String toString(){
        String statusName = "ERROR";
        // A null status is treated as ERROR, and any severity other than OK, WARNING or CANCEL,
        // such as INFO, also prints as ERROR.
        switch (status == null ? IStatus.ERROR : status.getSeverity()) {
            case IStatus.OK :
                statusName = "OK";
                break;
            case IStatus.WARNING :
                statusName = "WARNING";
                break;
            case IStatus.CANCEL :
                statusName = "CANCEL";
        }      
        String statusMessage = status == null ? "null status" : status.getMessage();
        String audioFileName = getAudioFile() == null ? "null" : getAudioFile();
        // Only the first match is shown; with no matches these are null and confidence is 0, and
        // MessageFormat prints the nulls as the text null.
        String utterance = getUtterance(0);
        String interpretation = getInterpretation(0);
        String grammar = getGrammar(0);
        String conf = (new Integer(getConfidence(0))).toString();
        
        String message = MessageFormat.format("RecognizeResult(status[{0}-{1}]:file[{2}]:utterance[{3}]:interpretation[{4}]:grammar[{5}]:confidence[{6}])", new String[] {statusName,statusMessage,audioFileName,utterance,interpretation,grammar,conf});
        return message;
    }
}
