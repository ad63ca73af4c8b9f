/*
 * Runs the JSP content description steps, then replaces the content type attribute with the
 * VoiceXML media type and prints the language and content type to standard error, or prints a
 * notice when no description is given.
 */
package com.ibm.voicetools.model.jsv.contenttype;

import com.ibm.encoding.resource.IResourceCharsetDetector;
import com.ibm.sse.model.jsp.contenttype.ContentDescriberForJSP;
import com.ibm.sse.model.jsp.contenttype.IContentDescriptionForJSP;

import java.io.IOException;

import org.eclipse.core.runtime.content.IContentDescription;

public class ContentDescriberForJSV extends ContentDescriberForJSP {
	protected void handleCalculations(IContentDescription description, IResourceCharsetDetector headContentDetector) throws IOException {
		super.handleCalculations(description, headContentDetector);
		if (description != null) {
			// Set after the inherited calculations, so this value overrides any content type they
			// stored.
			description.setProperty(IContentDescriptionForJSP.CONTENT_TYPE_ATTRIBUTE, "application/voicexml+xml");
			System.err.println(description.getProperty(IContentDescriptionForJSP.LANGUAGE_ATTRIBUTE));
			System.err.println(description.getProperty(IContentDescriptionForJSP.CONTENT_TYPE_ATTRIBUTE));
		}
		else
			System.err.println("No description");	//$NON-NLS-1$
	}
}
