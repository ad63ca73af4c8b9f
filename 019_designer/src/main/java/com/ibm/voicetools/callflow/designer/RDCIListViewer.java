/*
 * Declares add, remove and update callbacks, each taking one RDCInitItem.
 */
package com.ibm.voicetools.callflow.designer;

public interface RDCIListViewer 
{
	public void addTask(RDCInitItem pItem);
	public void removeTask(RDCInitItem pItem);
	public void updateTask(RDCInitItem pItem);
}
