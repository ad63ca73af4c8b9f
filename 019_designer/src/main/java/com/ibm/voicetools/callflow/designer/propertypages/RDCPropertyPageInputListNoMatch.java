/*
 * Specializes the generic list page for the no-match entries of the input configuration. Each
 * override returns either a fixed literal or a string looked up through CallFlowResourceHandler.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

public class RDCPropertyPageInputListNoMatch extends RDCPropertyPageListGeneric
{

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getConfigVectorName()
	 */
	public String getConfigVectorName() 
	{
		return "Input config"; 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getPropertyName()
	 */
	public String getPropertyName() 
	{
		return "No match"; 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getVariableName()
	 */
	public String getVariableName() 
	{
		// A missing key comes back as !RDC.NoMatch! rather than null, so trim always has a string
		// to work on; it removes surrounding whitespace.
		return CallFlowResourceHandler.getString("RDC.NoMatch").trim(); 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getCommandName()
	 */
	public String getCommandName() 
	{
		return CallFlowResourceHandler.getString("RDC.inputNoMatchUndoRedo"); 
	}


	public String getAudioName() 
	{
		return CallFlowResourceHandler.getString("RDC.inputNoMatchFileName"); 
	}
}
