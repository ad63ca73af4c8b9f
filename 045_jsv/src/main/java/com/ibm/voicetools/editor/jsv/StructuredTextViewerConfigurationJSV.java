package com.ibm.voicetools.editor.jsv;

import com.ibm.sse.editor.jsp.internal.contentassist.JSPJavaContentAssistProcessor;
import com.ibm.sse.javascript.common.ui.contentassist.JavaScriptContentAssistProcessor;
import com.ibm.sse.model.jsp.text.rules.StructuredTextPartitionerForJSP;
import com.ibm.voicetools.editor.jsv.internal.contentassist.JSVContentAssistProcessor;
import com.ibm.voicetools.editor.jsv.internal.contentassist.NoRegionContentAssistProcessorForJSV;
import com.ibm.voicetools.editor.jsv.internal.contentassist.VXMLJSPContentAssistProcessor;
import com.ibm.voicetools.model.jsv.format.FormatProcessorJSV;

import org.eclipse.jdt.internal.ui.text.java.JavaDoubleClickSelector;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.MultiPassContentFormatter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.sse.ui.internal.format.StructuredFormattingStrategy;
import org.eclipse.wst.xml.core.internal.text.rules.StructuredTextPartitionerForXML;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import org.eclipse.wst.xml.ui.internal.doubleclick.XMLDoubleClickStrategy;

/**
 * Viewer configuration for JSV documents: WTP's XML configuration (colouring, hovers, reconciling,
 * auto edit) with the VoiceXML and JSP content assist and the JSV formatter. The page is served by
 * WTP's XML model, which makes no JSP partitions; the JSP, Java and JavaScript processors are
 * registered for them all the same.
 */
public class StructuredTextViewerConfigurationJSV extends StructuredTextViewerConfigurationXML {

	/**
	 * Cached by getConfiguredContentTypes.
	 */
	protected String[] configuredContentTypes;

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Built once and cached. The two fixed types come first, then the
		// XML types, then the JSP types. For example, 5 XML and 7 JSP types give 14 entries:
		// ST_DEFAULT at 0, UNKNOWN_PARTITION_TYPE at 1, XML at 2 to 6, JSP at 7 to 13. Types
		// present in both lists are not merged.
		if (this.configuredContentTypes == null) {
			String[] xmlTypes = StructuredTextPartitionerForXML.getConfiguredContentTypes();
			String[] jspTypes = StructuredTextPartitionerForJSP.getConfiguredContentTypes();
			
			configuredContentTypes = new String[xmlTypes.length + jspTypes.length + 2];
			int i = 0;
			configuredContentTypes[i++] = "org.eclipse.wst.sse.ST_DEFAULT";
			configuredContentTypes[i++] = "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE";

			System.arraycopy(xmlTypes, 0, configuredContentTypes, i, xmlTypes.length);
			i += xmlTypes.length;
			System.arraycopy(jspTypes, 0, configuredContentTypes, i, jspTypes.length);
		}
		
		return configuredContentTypes;
	}

	protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
		VXMLJSPContentAssistProcessor xmlContentAssistProcessor = new VXMLJSPContentAssistProcessor();
		JavaScriptContentAssistProcessor javascriptContentAssistProcessor = new JavaScriptContentAssistProcessor();
		JSVContentAssistProcessor jspContentAssistProcessor = new JSVContentAssistProcessor();
		// java, just redirect to regular jsp content assist processor
		JSPJavaContentAssistProcessor jspJavaContentAssistProcessor = new  JSPJavaContentAssistProcessor();
		NoRegionContentAssistProcessorForJSV noRegionContentAssistProcessor = new NoRegionContentAssistProcessorForJSV();

		// The VoiceXML and the JSP proposals are both offered in XML content.
		if (partitionType.equals("org.eclipse.wst.xml.XML_DEFAULT")) //$NON-NLS-1$
			return new IContentAssistProcessor[] {xmlContentAssistProcessor, jspContentAssistProcessor};
		if (partitionType.equals("org.eclipse.wst.xml.XML_COMMENT") || partitionType.equals("org.eclipse.wst.html.HTML_DEFAULT") || partitionType.equals("org.eclipse.wst.html.HTML_COMMENT")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return new IContentAssistProcessor[] {xmlContentAssistProcessor};
		// the jsp files may of course have <script> regions.
		if (partitionType.equals("org.eclipse.wst.html.SCRIPT")) //$NON-NLS-1$
			return new IContentAssistProcessor[] {javascriptContentAssistProcessor, jspContentAssistProcessor};
		// Java content partitions use the JSP Java processor, and partitions of unknown type
		// use the no-region processor.
		if (partitionType.equals(StructuredTextPartitionerForJSP.ST_JSP_CONTENT_JAVA))
			return new IContentAssistProcessor[] {jspJavaContentAssistProcessor};
		if (partitionType.equals("org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE")) //$NON-NLS-1$
			return new IContentAssistProcessor[] {noRegionContentAssistProcessor};
		if (partitionType.equals("org.eclipse.wst.sse.ST_DEFAULT") || partitionType.startsWith("org.eclipse.jst.jsp.")) //$NON-NLS-1$ //$NON-NLS-2$
			return new IContentAssistProcessor[] {jspContentAssistProcessor};
		return super.getContentAssistProcessors(sourceViewer, partitionType);
	}

	/**
	 * Create and return the formatter for this editor.
	 * 
	 * @param sourceViewer
	 * @return IContentFormatter
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// The formatter runs the JSV format processor as the master strategy.
		MultiPassContentFormatter formatter = new MultiPassContentFormatter(getConfiguredDocumentPartitioning(sourceViewer), "org.eclipse.wst.xml.XML_DEFAULT"); //$NON-NLS-1$
		formatter.setMasterStrategy(new StructuredFormattingStrategy(new FormatProcessorJSV()));
		return formatter;
	}

	/**
	 * Returns the double-click strategy for a given partition
	 * 
	 * @param sourceViewer -
	 *            viewer to associate with the double-click strategy
	 * @param contentType -
	 *            document partition id
	 * @return the double-click strategy for a given partition
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// The content type must not be null, since compareTo is called on it. DEFAULT_XML and
		// DEFAULT_JSP both use the XML double-click strategy, and Java and JavaScript content both
		// use the Java selector.
		if (contentType.compareTo("org.eclipse.wst.xml.XML_DEFAULT") == 0) {
			return new XMLDoubleClickStrategy();
		}
		else if (contentType.compareTo(StructuredTextPartitionerForJSP.ST_JSP_CONTENT_JAVA) == 0 ||
			 contentType.compareTo(StructuredTextPartitionerForJSP.ST_JSP_CONTENT_JAVASCRIPT) == 0) {
			return new JavaDoubleClickSelector();
		}
		else if (contentType.compareTo(StructuredTextPartitionerForJSP.ST_DEFAULT_JSP) == 0) {
			return new XMLDoubleClickStrategy();
		}
		return super.getDoubleClickStrategy(sourceViewer, contentType);
	}
}
