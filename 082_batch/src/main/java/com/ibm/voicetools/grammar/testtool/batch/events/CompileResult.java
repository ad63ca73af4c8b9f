package com.ibm.voicetools.grammar.testtool.batch.events;

import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.ide.Log;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Outcome of one grammar compile: a status, plus the session ID and grammar file when built from
 * an engine result.
 */
public class CompileResult  {
    IStatus status;
    String sessionID;  // resource ID required to reference a compiled Grammar
    String grammarFile;  // Grammar file name that was compiled
    String packageFile;
	

    public CompileResult(ICompileResult result) {
		super();
		setStatus(processCompileResults(result));
	}
	public CompileResult(IStatus status) {
		super();
		setStatus(status);
	}
	/**
	 * Wraps the message in a status with code 4 and no exception.
	 */
	public CompileResult(int severity, String message) {
		//severity, plugin_id, code, message, throwable
		this(new Status(severity, "com.ibm.voicetools.grammar.testtool.batch", 4, message, null));
	}
    //These are the completion causes that are retrieved from Grammar Re-Compile Result header.
    private String getCompletionCause(String[] replyHeaders) {
        String cause = null;
        // Each header overwrites the previous cause, so the last header wins. The substring bounds
        // come from resource string lengths, cut to the header's length.
        for (int i = 0; i < replyHeaders.length; i++) {
            int start  = MRCPTestToolPlugin.getResourceString("GrammarTest.13").length();
            int end    = MRCPTestToolPlugin.getResourceString("GrammarTest.14").length() + 4;
            int len    = replyHeaders[i].length();
            String tmp = replyHeaders[i].substring(Math.min(start, len), Math.min(end, len)).trim();
            if (tmp != null) {
                cause = tmp;        // contains just the code
            }
        }
        return cause;
    }


	
  
    /**
     * A null result becomes an ERROR status. For OK or WARNING, the severity is kept but the
     * message becomes the trimmed compiler messages, or null if there are none. Any other severity
     * is returned unchanged.
     */
    private IStatus processCompileResults(ICompileResult result){
        if (result == null) {
            return new Status(
            		IStatus.ERROR,
            		"com.ibm.voicetools.grammar.testtool.batch",
            		IStatus.ERROR,
            		MRCPTestToolPlugin.getResourceString("RecognizerManager.NULLCompileResult"),
            		null);
        }

        IStatus resultStatus = result.getStatus();

        // the compiled grammar tells us how to process the result.
        ICompiledGrammar cGrammar = result.getGrammar();
        
        // encode the results in the compiler result
        String sessionID = result.getSessionURI();
        // The session ID is recorded even when compilation failed or no compiled grammar came
        // back.
        setSessionID(sessionID);

		String message = null ;
        if (cGrammar != null) {
            String uri = cGrammar.getGrammarSource();
            setGrammarFile(uri);
            Log.log(this, MRCPTestToolPlugin.getResourceString("GrammarTest.1")+uri);
            Log.log(this, MRCPTestToolPlugin.getResourceString("GrammarTest.2")+sessionID);
        }
        IStatus completeSuspectStatus = resultStatus;
        if ((completeSuspectStatus.getSeverity() == IStatus.OK) || (completeSuspectStatus.getSeverity() == IStatus.WARNING)) {
            String[] replyHeaders = result.getReplyHeaders();
            message = null ;
            getCompletionCause(replyHeaders);
				// Catching NullPointerException covers both a missing compiled grammar and missing
				// compiler messages.
				try{	
					message = cGrammar.getCompilerMessages().trim(); 
				} catch(NullPointerException e) {
					// if cGrammar or its compiler messages are null
					message = null;
				}	

            IStatus resultStatus2 = new Status(resultStatus.getSeverity(),
            		"com.ibm.voicetools.grammar.testtool.batch",
            		IStatus.OK,
            		message,
            		null);
            
            return resultStatus2;
        }

        return resultStatus;
    }



public String getGrammarFile() {
	return grammarFile;
}

private void setGrammarFile(String string) {
	grammarFile = string;
}

/**
 * Gets the packageFile.
 * @return Returns a String
 */
public String getPackageFile() {
	return packageFile;
}

/**
 * Sets the packageFile.
 * @param packageFile The packageFile to set
 */
public void setPackageFile(String packageFile) {
	this.packageFile = packageFile;
}

public String getSessionID() {
	return sessionID;
}

private void setSessionID(String string) {
	sessionID = string;
}

public IStatus getStatus() {
	return status;
}

private void setStatus(IStatus status) {
	this.status = status;
}

}
