/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel.partition;

import com.ibm.sed.parser.ForeignRegion;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.ITextRegion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;

/** Partitions a structured document: one partition a region, typed by getPartitionType. */
public class StructuredTextPartitioner implements IStructuredTextPartitioner {
	public static final String ST_DEFAULT = "com.ibm.sed.editor.ST_DEFAULT";
	protected String[] fSupportedTypes = {ST_DEFAULT};
	protected ITypedRegion internalReusedTempInstance;
	protected IStructuredDocument structuredDocument;

	public void connect(IDocument document) {
		structuredDocument = document instanceof IStructuredDocument ? (IStructuredDocument) document : null;
	}

	public void disconnect() {
		structuredDocument = null;
	}

	public String getDefault() {
		return ST_DEFAULT;
	}

	public String[] getLegalContentTypes() {
		return fSupportedTypes;
	}

	public String getPartitionType(ITextRegion region, int offset) {
		return getDefault();
	}

	protected String getPartitionType(ForeignRegion region, int offset) {
		return getDefault();
	}

	public String getPartitionTypeBetween(IStructuredDocumentRegion previousNode, ITextRegion previousRegion, IStructuredDocumentRegion nextNode, ITextRegion nextRegion) {
		return getDefault();
	}

	public ITypedRegion createPartition(int offset, int length, String type) {
		return new TypedRegion(offset, length, type);
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
	}

	/**
	 * This stub returns true for every event and does nothing in documentAboutToBeChanged, so
	 * callers always treat the partitioning as changed. The JFace IDocumentPartitioner contract
	 * has documentChanged report true only when the partitioning actually changed.
	 */
	public boolean documentChanged(DocumentEvent event) {
		return true;
	}

	public String getContentType(int offset) {
		return getPartition(offset).getType();
	}

	public ITypedRegion getPartition(int offset) {
		IStructuredDocumentRegion node = structuredDocument == null ? null : structuredDocument.getRegionAtCharacterOffset(offset);
		if (node == null)
			return createPartition(offset, 0, getDefault());
		ITextRegion region = node.getRegionAtCharacterOffset(offset);
		if (region == null)
			return createPartition(node.getStartOffset(), node.getLength(), getDefault());
		String type = region instanceof ForeignRegion ? getPartitionType((ForeignRegion) region, offset) : getPartitionType(region, offset);
		return createPartition(region.getStartOffset(), region.getLength(), type);
	}

	public ITypedRegion[] computePartitioning(int offset, int length) {
		List partitions = new ArrayList();
		for (int position = offset; position < offset + length;) {
			ITypedRegion partition = getPartition(position);
			partitions.add(partition);
			position = Math.max(position + 1, partition.getOffset() + partition.getLength());
		}
		return (ITypedRegion[]) partitions.toArray(new ITypedRegion[partitions.size()]);
	}
}
