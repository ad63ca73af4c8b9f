/*
 * Specializes the generic list page for the help entries of the confirmation configuration. Each
 * override returns either a fixed literal or a string looked up through CallFlowResourceHandler.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

public class RDCPropertyPageConfirmationListHelp extends RDCPropertyPageListGeneric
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
		return "Help"; 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getVariableName()
	 */
	public String getVariableName() 
	{
		// getString never returns null, since a missing key comes back as !RDC.Help!, so trim
		// cannot throw; it strips whitespace around the localized label.
		return CallFlowResourceHandler.getString("RDC.Help").trim(); 
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getCommandName()
	 */
	public String getCommandName() 
	{
		return CallFlowResourceHandler.getString("RDC.confirmHelpUndoRedo"); 
	}


	public String getAudioName() 
	{
		return CallFlowResourceHandler.getString("RDC.confirmHelpFileName"); 
	}
}
