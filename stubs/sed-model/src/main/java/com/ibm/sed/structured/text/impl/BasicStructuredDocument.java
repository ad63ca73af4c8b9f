/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.text.impl;

import com.ibm.sed.flatmodel.FlatNode;
import com.ibm.sed.flatmodel.RegionContainer;
import com.ibm.sed.parser.RegionParser;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.IStructuredDocumentRegionList;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

/**
 * A flat model: a text document whose document regions are the ones WTP's region parser finds in
 * its text (parsed again after each change).
 */
public class BasicStructuredDocument extends Document implements IStructuredDocument {
	private final RegionParser parser;
	private List nodes;

	public BasicStructuredDocument(RegionParser parser) {
		this.parser = parser;
	}

	public RegionParser getParser() {
		return parser;
	}

	public String getText() {
		return get();
	}

	public String getLineDelimiter() {
		String delimiter = getDefaultLineDelimiter();
		return delimiter == null ? System.getProperty("line.separator") : delimiter;
	}

	/**
	 * The requester argument is ignored in this stub, and the change goes through the plain text
	 * document's replace; the real structured document passes the requester on with the change
	 * events it fires.
	 */
	public void replaceText(Object requester, int start, int replacementLength, String changes) {
		try {
			replace(start, replacementLength, changes);
		} catch (BadLocationException e) {
			throw new com.ibm.sed.exceptions.SourceEditingRuntimeException(e);
		}
	}

	public void setText(Object requester, String allText) {
		set(allText);
	}

	protected void fireDocumentChanged(org.eclipse.jface.text.DocumentEvent event) {
		// The real structured document updates its regions incrementally as text changes; here the
		// cached list is simply dropped, so the next query rebuilds every region from the full
		// text.
		nodes = null;
		super.fireDocumentChanged(event);
	}

	private List nodeList() {
		if (nodes == null) {
			nodes = new ArrayList();
			parser.reset(get());
			org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion region = parser.getDocumentRegions();
			for (; region != null; region = region.getNext())
				nodes.add(new DocumentRegion(region, nodes.size()));
		}
		return nodes;
	}

	public IStructuredDocumentRegionList getNodes() {
		final List list = nodeList();
		return new IStructuredDocumentRegionList() {
			public int getLength() {
				return list.size();
			}

			public IStructuredDocumentRegion item(int index) {
				return (IStructuredDocumentRegion) list.get(index);
			}
		};
	}

	public IStructuredDocumentRegion getFirstFlatNode() {
		List list = nodeList();
		return list.isEmpty() ? null : (IStructuredDocumentRegion) list.get(0);
	}

	public IStructuredDocumentRegion getLastFlatNode() {
		List list = nodeList();
		return list.isEmpty() ? null : (IStructuredDocumentRegion) list.get(list.size() - 1);
	}

	public IStructuredDocumentRegion getRegionAtCharacterOffset(int offset) {
		for (Iterator i = nodeList().iterator(); i.hasNext();) {
			IStructuredDocumentRegion node = (IStructuredDocumentRegion) i.next();
			if (offset >= node.getStartOffset() && offset < node.getEndOffset())
				return node;
		}
		return null;
	}

	/**
	 * This stub tracks no read-only regions, so it gives false for every range, unlike the real
	 * structured document, which reports whether the range overlaps a read-only region.
	 */
	public boolean containsReadOnly(int startOffset, int length) {
		return false;
	}

	/** A text region: one region of a parsed document region. */
	private class TextRegion implements ITextRegion {
		final org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion region;
		final DocumentRegion parent;

		TextRegion(org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion region, DocumentRegion parent) {
			this.region = region;
			this.parent = parent;
		}

		public String getType() {
			return region.getType();
		}

		public int getStart() {
			return region.getStart();
		}

		public int getStartOffset() {
			return parent.region.getStartOffset(region);
		}

		public int getEndOffset() {
			return parent.region.getEndOffset(region);
		}

		public int getTextEndOffset() {
			return parent.region.getTextEndOffset(region);
		}

		public int getLength() {
			return region.getLength();
		}

		public int getTextLength() {
			return region.getTextLength();
		}

		public String getText() {
			return parent.region.getText(region);
		}

		public RegionContainer getParent() {
			return parent;
		}
	}

	/** A document region of this document. */
	private class DocumentRegion implements IStructuredDocumentRegion, com.ibm.sed.flatmodel.core.CoreFlatNode {
		final org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion region;
		final int index;
		private ITextRegionList regions;

		DocumentRegion(org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion region, int index) {
			this.region = region;
			this.index = index;
		}

		public ITextRegionList getRegions() {
			if (regions == null) {
				final List list = new ArrayList();
				org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList wtp = region.getRegions();
				for (int i = 0; i < wtp.size(); i++)
					list.add(new TextRegion(wtp.get(i), this));
				regions = new ITextRegionList() {
					public ITextRegion get(int i) {
						return (ITextRegion) list.get(i);
					}

					public int size() {
						return list.size();
					}

					public Iterator iterator() {
						return list.iterator();
					}
				};
			}
			return regions;
		}

		public ITextRegion getFirstRegion() {
			return getRegions().size() == 0 ? null : getRegions().get(0);
		}

		public ITextRegion getLastRegion() {
			return getRegions().size() == 0 ? null : getRegions().get(getRegions().size() - 1);
		}

		public String getText(ITextRegion r) {
			return r.getText();
		}

		public String getFullText(ITextRegion r) {
			return region.getFullText(((TextRegion) r).region);
		}

		public int getStartOffset(ITextRegion r) {
			return r.getStartOffset();
		}

		public int getEndOffset(ITextRegion r) {
			return r.getEndOffset();
		}

		public int getTextEndOffset(ITextRegion r) {
			return r.getTextEndOffset();
		}

		public ITextRegion getRegionAtCharacterOffset(int offset) {
			for (Iterator i = getRegions().iterator(); i.hasNext();) {
				ITextRegion r = (ITextRegion) i.next();
				if (offset >= r.getStartOffset() && offset < r.getEndOffset())
					return r;
			}
			return null;
		}

		public FlatNode getNext() {
			List list = nodeList();
			return index + 1 < list.size() ? (FlatNode) list.get(index + 1) : null;
		}

		public FlatNode getPrevious() {
			return index > 0 ? (FlatNode) nodeList().get(index - 1) : null;
		}

		public boolean isEnded() {
			return region.isEnded();
		}

		public String getType() {
			return region.getType();
		}

		public int getStart() {
			return region.getStart();
		}

		public int getStartOffset() {
			return region.getStartOffset();
		}

		public int getEndOffset() {
			return region.getEndOffset();
		}

		public int getTextEndOffset() {
			return region.getTextEndOffset();
		}

		public int getLength() {
			return region.getLength();
		}

		public int getTextLength() {
			return region.getTextLength();
		}

		public String getText() {
			return region.getText();
		}

		public RegionContainer getParent() {
			return null;
		}
	}
}
