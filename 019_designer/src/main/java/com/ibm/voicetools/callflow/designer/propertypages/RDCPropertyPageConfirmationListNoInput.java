/*
 * Specializes the generic list page for the no-input entries of the confirmation configuration.
 * Each override returns either a fixed literal or a string looked up through
 * CallFlowResourceHandler.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

public class RDCPropertyPageConfirmationListNoInput extends RDCPropertyPageListGeneric
{

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getConfigVectorName()
	 */
	public String getConfigVectorName() 
	{
		return "Confirm config"; 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getPropertyName()
	 */
	public String getPropertyName() 
	{
		return "No input"; 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getVariableName()
	 */
	public String getVariableName() 
	{
		// A missing key comes back as !RDC.NoInput! rather than null, so trim always has a string
		// to work on; it removes surrounding whitespace.
		return CallFlowResourceHandler.getString("RDC.NoInput").trim(); 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getCommandName()
	 */
	public String getCommandName() 
	{
		return CallFlowResourceHandler.getString("RDC.confirmNoInputUndoRedo"); 
	}


	public String getAudioName() 
	{
		return CallFlowResourceHandler.getString("RDC.confirmNoInputFileName"); 
	}
}
