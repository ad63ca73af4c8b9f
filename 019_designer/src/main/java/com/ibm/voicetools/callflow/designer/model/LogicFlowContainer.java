/*
 * A logic diagram subtype whose string form is the text looked up for its container label.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

public class LogicFlowContainer extends LogicDiagram
{
	/**
	 * Returns the same text for every instance, regardless of diagram content.
	 */
	public String toString()
	{
		return CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.FlowContainer.Label");
	}
}
