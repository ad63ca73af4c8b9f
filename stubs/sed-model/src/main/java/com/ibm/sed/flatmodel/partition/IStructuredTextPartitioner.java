/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel.partition;

import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.ITextRegion;

import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;

/** Partitions a structured document by the types of its regions. */
public interface IStructuredTextPartitioner extends IDocumentPartitioner {
	String getDefault();

	String getPartitionType(ITextRegion region, int offset);

	String getPartitionTypeBetween(IStructuredDocumentRegion previousNode, ITextRegion previousRegion, IStructuredDocumentRegion nextNode, ITextRegion nextRegion);

	ITypedRegion createPartition(int offset, int length, String type);
}
