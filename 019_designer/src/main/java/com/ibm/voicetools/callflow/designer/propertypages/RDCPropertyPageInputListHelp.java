/*
 * Specializes the generic list page for the help entries of the input configuration. Each override
 * returns either a fixed literal or a string looked up through CallFlowResourceHandler.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

/**
 * This class handles the help entries of the input list.
 *
 */
public class RDCPropertyPageInputListHelp extends RDCPropertyPageListGeneric
{
	/**
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getConfigVectorName()
	 */
	public String getConfigVectorName()
	{
		// This literal is shared by every input list page, while the property name below differs
		// per page.
		return "Input config";
	}

	/**
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getPropertyName()
	 */
	public String getPropertyName()
	{
		return "Help";
	}

	/**
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getVariableName()
	 */
	public String getVariableName()
	{
		// A missing key comes back as !RDC.Help! rather than null, so trim always has a string to
		// work on; it removes surrounding whitespace.
		return CallFlowResourceHandler.getString("RDC.Help").trim();
	}
	
	/**
   	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getCommandName()
   	 */
  	public String getCommandName() 
  	{
    	return CallFlowResourceHandler.getString("RDC.inputHelpUndoRedo"); 
  	}
	
	/**
	 * @see com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGeneric#getAudioName()
	 */
  	public String getAudioName() 
  	{
    	return CallFlowResourceHandler.getString("RDC.inputHelpFileName");
  	}
}
