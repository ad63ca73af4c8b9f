/*
 * Applies the outcome of a grammar compile to the matching rows of a grammar test tab. process
 * only queues a task on the SWT display and returns, so the items change later on the UI thread.
 * That task matches the result's grammar source against each GrammarItem's absolute path and
 * stores the result. It then sets a status text from the status severity and from a completion
 * cause that getCompletionCause takes out of the reply headers. It finishes by refreshing the
 * tab's grammar table and recomputing its button states.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems.grammarTest;

import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.GrammarTestTabItem;
import com.ibm.voicetools.ide.Log;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

public class ProcessCompiledResult {
    /**
     * Supplies the grammar items, the table viewer and the button state update; set once by the
     * constructor.
     */
    GrammarTestTabItem tabItem = null;
    
    public ProcessCompiledResult(GrammarTestTabItem tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * The result must be non-null, since the queued task calls getStatus on it without a check.
     */
    public void process(final ICompileResult result) {
        
        //To make sure we run this on the UI thread
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run() 
            {
                IStatus status = result.getStatus();
                Log.log(this, "compileCompleted() - " + status);
                
                ICompiledGrammar grammar = result.getGrammar();
                // Null when the result has no grammar; the non-OK branch uses this to choose
                // between marking an item and passing the message to the tab.
                String grammarFile = grammar != null
                        ? grammar.getGrammarSource() : null;
                
                if (grammar != null) {
                    Log.log(this,
                            "compileCompleted() - grammarFile=" +
                            grammarFile);
                    Log.log(this,
                            "compileCompleted() - sessionID=" +
                            result.getSessionURI());
                }                    
                
                // Read inside the task, so matching uses the rows present when the task runs, not
                // when process was called.
                GrammarItem[] items = 
                    tabItem.getAllCurrentGrammarItems();
                
                // With OK severity every item whose path matches is updated, because this loop has
                // no break; the other branch stops at the first match.
                if (status.getSeverity() == IStatus.OK)
                {
// MRCP_TODO: check for warnings from status
                    for (int i = 0; i < items.length; i ++) 
                    {
                        // Matching is plain case-sensitive string equality, so the grammar source
                        // must equal the item's trimmed path exactly.
                        if (grammarFile.equals(
                                items[i].getAbsoluteSourceFilePath())) 
                        {
                            items[i].setCompileResult(result);
                            
                            String cause = 
                                getCompletionCause(
                                        result.getReplyHeaders());

                            // A cause of "000" counts as success. The item is then enabled with
                            // the warning status when the grammar has package words or non-blank
                            // compiler messages, and with the ok status otherwise. Messages made
                            // only of spaces trim to length 0 and give ok.
                            if (cause != null && cause.equals("000")) {                                
                                Log.log(this, "Grammar updating the status..");
                                
                                if (grammar.hasPKGWords() ||
                                        (grammar.getCompilerMessages() != null
                                                &&
                                         grammar.getCompilerMessages().
                                                 trim().length() > 0))
                                {
                                    items[i].setStatus(
                                        MRCPTestToolPlugin.getResourceString(
                                        "MRCPGrammarTesttool.warning"));
                                    items[i].setEnabled(true);
                                    Log.log(this,
                                            MRCPTestToolPlugin.
                                                getResourceString(
                                            "MRCPGrammarTesttool.warning"));
                                } else {
                                    items[i].setStatus(
                                        MRCPTestToolPlugin.getResourceString(
                                        "MRCPGrammarTesttool.ok"));
                                    items[i].setEnabled(true);
                                    Log.log(this,
                                            MRCPTestToolPlugin.
                                                getResourceString(
                                            "MRCPGrammarTesttool.ok"));
                                }
                            } else if (cause != null) {
                                items[i].setStatus(
                                    MRCPTestToolPlugin.
                                        getResourceString(
                                    "MRCPGrammarTesttool.error"));
                                Log.log(this, "Status = " +
                                        MRCPTestToolPlugin.
                                            getResourceString(
                                        "MRCPGrammarTesttool.error"));
                            } else 
                            {
                                items[i].setStatus(
                                        MRCPTestToolPlugin.
                                            getResourceString(
                                        "MRCPGrammarTesttool.error"));
                            }
                        }
                    }
                } else {
                    if (grammarFile != null ) {
                        for (int i = 0; i < items.length; i ++) {
                            if (grammarFile.equals(
                                    items[i].getAbsoluteSourceFilePath())) {
                                items[i].setCompileResult(result);
                                items[i].setStatus(
                                    MRCPTestToolPlugin.getResourceString(
                                    "MRCPGrammarTesttool.error"));
                                break;
                            }
                        }
                    } else {
                        // Without a grammar source no row can be matched, so the status message
                        // goes to the tab's showErrorMessage instead.
                        tabItem.showErrorMessage(status.getMessage());
                    }
                }                    
                // Runs after every branch, so the table shows the new statuses and the buttons
                // reflect the updated enabled flags.
                tabItem.getGrammarTableViewer().refresh();
                tabItem.setGrammarSectionButtonState();
            }
        });
        
    }
    
    /**
     * Cuts each header from the length of resource 15 up to the length of resource 16 plus 4. If
     * both lengths were 17, it keeps indices 17 to 20, four characters, then trims them. Only
     * headers that start with resource 15, in any case, and reach that end index are cut. The
     * last such header wins, and when there is none the result is null.
     */
    private String getCompletionCause(String[] replyHeaders) {
        String causeHeader = MRCPTestToolPlugin.getResourceString(
                "ProcessCompiledResult.15");
        String cause = null;
        // The end index comes from the length of a different resource than the prefix; the
        // substring below needs it to be at least the prefix length.
        int causeEnd = MRCPTestToolPlugin.getResourceString(
                "ProcessCompiledResult.16").length() + 4;
        
        for (int i = 0; i < replyHeaders.length; i++) {
            if (replyHeaders[i] == null
                    || !replyHeaders[i].regionMatches(true, 0, causeHeader, 0, causeHeader.length())
                    || replyHeaders[i].length() < causeEnd) {
                continue;
            }
            String possibleCause = replyHeaders[i].substring(
                    causeHeader.length(), causeEnd);
            // Trimming lets a slice such as " 000" compare equal to "000" in process.
            possibleCause = possibleCause.trim();
            
            if (possibleCause != null) {
                cause = possibleCause;
            }
        }        

        return cause;
    }
}
