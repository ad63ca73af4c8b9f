/*
 * Adds SISR names to the ECMAScript content-assist proposals. Each override first lets the base
 * class build its list and then appends the SISR entries to that same list, so the editor offers
 * both sets. Descriptions come from the plugin's message bundle.
 */
package com.ibm.voicetools.grammar.graphical.tageditor;

import com.ibm.voicetools.editor.ecmascript.text.ECMAContentAssistProcessor;
import com.ibm.voicetools.editor.ecmascript.text.ECMAContextAssistProposalInfo;
import com.ibm.voicetools.grammar.graphical.Messages;

public class SISRContentAssistProcessor extends ECMAContentAssistProcessor
{
	protected void createConstants()
	{
		// The base call runs first, so the inherited constants stay in the list and the SISR names
		// follow them.
		super.createConstants();
		constants.add(new ECMAContextAssistProposalInfo("text", Messages.getString("SISRContentAssistProcessor.text.Description")));
		constants.add(new ECMAContextAssistProposalInfo("score", Messages.getString("SISRContentAssistProcessor.score.Description")));
		constants.add(new ECMAContextAssistProposalInfo("$", Messages.getString("SISRContentAssistProcessor.$.Description")));
		constants.add(new ECMAContextAssistProposalInfo("$$", Messages.getString("SISRContentAssistProcessor.$$.Description")));
		// "$$$" has no bundle key and is proposed with NO_DESCRIPTION; "meta" below is handled the
		// same way.
		constants.add(new ECMAContextAssistProposalInfo("$$$", NO_DESCRIPTION));
		constants.add(new ECMAContextAssistProposalInfo("out", Messages.getString("SISRContentAssistProcessor.out.Description")));
		constants.add(new ECMAContextAssistProposalInfo("rules", Messages.getString("SISRContentAssistProcessor.rules.Description")));
		constants.add(new ECMAContextAssistProposalInfo("meta", NO_DESCRIPTION));
	}
	
	protected void createKeywords() 
	{
		super.createKeywords();
		// These keywords include the parentheses, so choosing one inserts the call form.
		keywords.add(new ECMAContextAssistProposalInfo("current()", Messages.getString("SISRContentAssistProcessor.current.Description")));		
		keywords.add(new ECMAContextAssistProposalInfo("latest()", Messages.getString("SISRContentAssistProcessor.latest.Description")));		
	}

}
