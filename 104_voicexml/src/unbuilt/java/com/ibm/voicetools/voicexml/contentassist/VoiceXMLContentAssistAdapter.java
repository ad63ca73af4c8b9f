package com.ibm.voicetools.voicexml.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import com.ibm.sed.contentassist.CustomCompletionProposal;
import com.ibm.sed.contentassist.xml.ContentAssistRequest;
import com.ibm.sed.contentassist.xml.XMLContentAssistAdapter;
import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.flatmodel.core.CoreFlatNode;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.voicexml.preferences.VoiceXMLMacroManager;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class contains details for content assist in VoiceXML.  It extends
 * from the XML adapter, overriding certain features for VoiceXML.
 */
public class VoiceXMLContentAssistAdapter extends XMLContentAssistAdapter {
	
	
	/**
	 * Macros come from the VoiceXML macro manager, not the XML one.
	 */
	protected PreferenceManager getMacroManager() {
	
		return VoiceXMLMacroManager.getVoiceXMLMacroManager();
		}
		
	/**
	 * Fetched once under the VoiceXML key and then reused from fPreferenceStore.
	 */
	protected IPreferenceStore getPreferenceStore() {
		//return PreferenceStore data to enable user to add macros
		if (fPreferenceStore == null) {
			fPreferenceStore = CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.VOICEXML");//$NON-NLS-1$
		}
		return fPreferenceStore;
		}	 
		
	protected void addDocTypeProposal(ContentAssistRequest contentAssistRequest) 
		{
			String tag = VoiceXMLResourceHandler.getDoctypeEntry();
		
			// The cursor is placed 10 characters into the inserted text, whatever the length of
			// the doctype entry.
			contentAssistRequest.addProposal(new CompletionProposal(tag,
				contentAssistRequest.getReplacementBeginPosition(),
				contentAssistRequest.getReplacementLength(), 10, 
				fSourceEditorImageHelper.getImage("icons/doctype.gif"), "<!DOCTYPE ... >", null, null));//$NON-NLS-1$ //$NON-NLS-2$
	
		}
	
	/**
	 * The append order is the document order: declaration start, current encoding, declaration
	 * end, doctype, then the vxml start and end tags.
	 */
	protected void addXMLProposal(ContentAssistRequest contentAssistRequest) {
		String s1 = VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart");//$NON-NLS-1$
		String s2 = VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd");//$NON-NLS-1$
		String s3 = VoiceXMLResourceHandler.getDoctypeEntry();
		String s4 = VoiceXMLResourceHandler.getString("VoiceXMLStartTag");//$NON-NLS-1$
		String s5 = VoiceXMLResourceHandler.getString("VoiceXMLEndTag");//$NON-NLS-1$
		StringBuffer s = new StringBuffer();
		s.append(s1);
		s.append(getEncoding());
		s.append(s2);
		s.append(s3);
		s.append(s4);
		s.append(s5);

		String tag = s.toString();
		String replacementString = tag;
		// The cursor lands after the whole inserted text.
		contentAssistRequest.addProposal(new CompletionProposal(
								replacementString,
								contentAssistRequest.getReplacementBeginPosition(),
								contentAssistRequest.getReplacementLength(),
								replacementString.length(),
								fSourceEditorImageHelper.getImage("icons/processinginstruction.gif"), //$NON-NLS-1$
								"<?xml ... ?>", null, null));//$NON-NLS-1$
	}
	
	private static String getEncoding()
	{
		return (((VoiceToolkitPlugin)Platform.getPlugin("com.ibm.voicetools.ide")).getCurrentEncoding());
	}
	
	private static String getLocale()
	{
		return (((VoiceToolkitPlugin)Platform.getPlugin("com.ibm.voicetools.ide")).getCurrentLocale());
	}	
	
	/**
	 * The vxml root is proposed together with its end tag.
	 */
	private String  getVxmlLine()
		{
		// start tag followed by end tag of the vxml root element
		String startTag = VoiceXMLResourceHandler.getString("VoiceXMLStartTag");
		String endTag = VoiceXMLResourceHandler.getString("VoiceXMLEndTag");
		StringBuffer vbuff = new StringBuffer();
		vbuff.append(startTag);
		vbuff.append(endTag);
	    return vbuff.toString();
		}
	
	/**
	 * Add the proposals applicable for reaching this node. At the document
	 * level the xml declaration and the root elements are proposed, with the
	 * vxml root element inserted together with its end tag.
	 * 
	 * @param contentAssistRequest
	 *            the request for proposals that we will add proposals to
	 * @param childPosition
	 *            the child position of the insertion
	 */

	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		String s = null;
			
		List list = null;

		Node node = contentAssistRequest.getParent();
		CMElementDeclaration documentElement = null;
		Node node1 = null;
		String s1 = null;
		// Only the document level is handled here. Every other parent goes to the XML behaviour.
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			boolean hasXmlPi = false;
			boolean hasDoctype = false;
			// Stays -1 when there is neither an xml declaration nor a doctype. In that case the
			// declaration is never offered, because no replacement position is below -1, and root
			// elements are always offered.
			int position = -1;
			for (int j = 0; j < node.getChildNodes().getLength(); j++) {
				Node child = node.getChildNodes().item(j);
				boolean isXmlPi = child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE && child.getNodeName().equals("xml"); //$NON-NLS-1$
				boolean isDoctype = child.getNodeType() == Node.DOCUMENT_TYPE_NODE;

				// we will take the end of the xml pi or doctype node as the
				// position for proposals
				// if there are both, the xml pi wins
				if (isXmlPi || (isDoctype && position < 0)) {
					// This is the end of the child's first region, start plus length. For example,
					// a declaration at offset 0 with 38 characters gives 38. An xml declaration
					// always overwrites the position, while a doctype sets it only if nothing has
					// been set yet.
					position = ((Region) ((XMLNode) child).getFirstFlatNode()).getStartOffset() + ((Region) ((XMLNode) child).getFirstFlatNode()).getTextLength();
				}

				hasXmlPi = (hasXmlPi || isXmlPi);
				hasDoctype = (hasDoctype || isDoctype);
			}

			if (hasXmlPi == false) {
				// the xml declaration is only offered before that position
				if (contentAssistRequest.getReplacementBeginPosition() < position) {
					addXMLProposal(contentAssistRequest);
				}
			}

			// root elements are only offered at or after that position
			if (contentAssistRequest.getReplacementBeginPosition() >= position) {
				list = getAvailableRootChildren((Document) node, childPosition);
				for (int i = 0; i < list.size(); i++) {

					documentElement = (CMElementDeclaration) list.get(i);
				
					if (documentElement != null) {	
						    s = getRequiredText(node, documentElement);	
						    s1 = getRequiredName(node, documentElement);
						    // For vxml, the start-and-end-tag line replaces the required text.
						    if ("vxml".compareTo(s1) == 0)
						    	{
						    	s = getVxmlLine();
						    	}
						   	// The cursor goes after the minimal start tag, inside the element.
						   	int cursorPosition = getContentGenerator().getMinimalStartTagLength(node, documentElement);				
						    // node1 is still null here, so the info comes from the declaration
						    // alone.
						    s1 = getAdditionalInfo(node1, documentElement);					
						    contentAssistRequest.addProposal(new CustomCompletionProposal(
										s, contentAssistRequest.getReplacementBeginPosition(),
										contentAssistRequest.getReplacementLength(),
										cursorPosition,
										fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), //$NON-NLS-1$									
										(getRequiredName(node, documentElement)), null, s1));
							}					
				}
			}
			addMacros(contentAssistRequest, "tag"); //$NON-NLS-1$
		} else {
			super.addTagInsertionProposals(contentAssistRequest, childPosition);
		}
	}
	
	protected void addTagNameProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		String s = null;
		List list = null;
		CMNode item = null;
		Node node = contentAssistRequest.getParent();
		XMLNode node1 = (XMLNode) contentAssistRequest.getNode();
		String s1 = null;
		// Only names that begin with the text typed so far are proposed.
		String prefix = contentAssistRequest.getMatchString();  // this is a request for prefix
			
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			list = getAvailableRootChildren((Document) node, childPosition);
			for (int i = 0; i < list.size(); i++) {
				item = (CMNode) list.get(i);
				if (item != null) {
					s = null;
					int cursorAdjustment = 0;
					s = getRequiredName(node, item);
					
					//--this is the one that would have naturally been displayed in the choice list
					s1 = getRequiredName(node, item);
					                               
					if ("vxml".compareTo(s1) == 0)
		    	    	{
					    s = getVxmlLine();
					    // The prefix check and the inserted text both use the shortened line.
					    s = s.substring(2);
		    	    	}
					boolean begins = beginsWith(s,prefix);
					if (begins) {
						int j = s.length();
						// Closing text is added only when the node has no attributes and is not a
						// non-text node whose first region is already ended. Otherwise only the
						// name is inserted.
						if (!(node1 != null && ((Node) node1).getAttributes() != null
								&& ((Node) node1).getAttributes().getLength() > 0
								|| ((Node) node1).getNodeType() != Node.TEXT_NODE
								&& ((CoreFlatNode) node1.getFirstFlatNode())
										.isEnded())) {
							j = s.length();
							if ((item instanceof CMElementDeclaration)) {
								CMElementDeclaration celementdeclaration = (CMElementDeclaration) item;
								// An empty element gets its start-tag close and the cursor at the
								// end. Otherwise the cursor goes just past ">": "prompt" becomes
								// "prompt></prompt>" with the cursor at 7. vxml is skipped because
								// its line already carries the end tag.
								if (celementdeclaration.getContentType() == CMElementDeclaration.EMPTY) {
									s = s + getContentGenerator().getStartTagClose(node, celementdeclaration);
									j = s.length();
								} else {
									j = s.length() + 1;
									if ("vxml".compareTo(s1) != 0)   
										s = s + "></" + getRequiredName(node, celementdeclaration) + ">"; //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
						}
						String s3 = getAdditionalInfo(null, item);
						contentAssistRequest.addProposal(new CustomCompletionProposal(
								s, contentAssistRequest.getReplacementBeginPosition(),											
								contentAssistRequest.getReplacementLength(),
								j,
								fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), //$NON-NLS-1$
								(getRequiredName(node, item)), null, s3));
						}
				}
			}
		} else {
			super.addTagNameProposals(contentAssistRequest, childPosition);
		}
	} 
}
