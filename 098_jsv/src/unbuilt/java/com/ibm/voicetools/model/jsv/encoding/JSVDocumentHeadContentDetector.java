/*
 * Extends the JSP encoding detector to accept an IDocument, passing its text through a reader.
 */
package com.ibm.voicetools.model.jsv.encoding;

import com.ibm.sse.model.document.DocumentReader;
import com.ibm.sse.model.jsp.contenttype.JSPResourceEncodingDetector;
import com.ibm.sse.model.jsp.encoding.IJSPHeadContentDetector;

import org.eclipse.jface.text.IDocument;

public class JSVDocumentHeadContentDetector extends JSPResourceEncodingDetector implements IJSPHeadContentDetector {

	/**
	 * Offset 0 makes the reader start at the document's beginning before handing it to the reader
	 * overload of set.
	 */
	public void set(IDocument document) {
		set(new DocumentReader(document, 0));
	}

}
