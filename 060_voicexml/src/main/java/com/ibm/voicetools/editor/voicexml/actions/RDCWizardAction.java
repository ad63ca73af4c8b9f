/*
 * Checks whether the caret of a structured VoiceXML editor sits inside a form and whether the
 * document's shape allows the RDC wizard there. If so, it opens the wizard in a dialog; if not, it
 * shows one of three error dialogs. The run method makes the checks in order. isOnlyOneVxmlElement
 * must run before JSV_Model is read, because it is the only place that sets the flag, and a true
 * flag lets JSV documents skip the form-under-vxml test.
 */
package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.voicetools.editor.voicexml.content.ContentTypeHandlerForJSV;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.voicexml.wizards.rdc.RDCWizard;
import com.ibm.voicetools.editor.voicexml.wizards.rdc.RDCWizardDialog;

import java.util.ResourceBundle;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RDCWizardAction extends TextEditorAction {
	
	/**
	 * These constants are resource keys handed to VoiceXMLResourceHandler.displayErrorDialog, not
	 * the message text itself.
	 */
	private static final String rdcWizardOpeningErrorTitle = "RDCWizardOpeningErrorTitle";
	private static final String rdcWizardErrorMainDirNotFound = "RDCWizardErrorMainDirNotFound";
	private static final String rdcWizardErrorWithFORMElement = "RDCWizardErrorWithFORMElement";
	private static final String rdcWizardErrorWithVXMLElement = "RDCWizardErrorWithVXMLElement";
	private static final String rdcWizardErrorNotInBodyOfFORMElement = "RDCWizardErrorNotInBodyOfFORMElement";
	private static final String space = " ";

	private StructuredTextEditor textEditor;
	private StructuredTextViewer textViewer;
	private RDCWizard rdcWizard;
	private RDCWizardDialog rdcWizardDialog;
	/**
	 * Set only by isOnlyOneVxmlElement and never reset, so it keeps the result of the last check
	 * made by this instance.
	 */
	private boolean JSV_Model = false;


	
	public RDCWizardAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		// The editor must be a StructuredTextEditor; any other ITextEditor makes this cast throw
		// ClassCastException.
		this.textEditor = (StructuredTextEditor) editor;
		this.textViewer = textEditor.getTextViewer();
	}

	/*
	 * @see Action.run()
	 */
	public void run() {
		if (ActionSupport.isBodyOfElement(textViewer, "form")) {
			if (isOnlyOneVxmlElement()) {
				// JSV_Model is read here only after isOnlyOneVxmlElement has run on the line
				// above, so it reflects the current document.
				if (!isVxmlParentOfForm() && !JSV_Model) {
					VoiceXMLResourceHandler.displayErrorDialog(
						rdcWizardOpeningErrorTitle, rdcWizardErrorWithFORMElement);
				} else {
					rdcWizard = new RDCWizard (textEditor);
					rdcWizardDialog = new RDCWizardDialog (getWorkbench().getActiveWorkbenchWindow().getShell(), rdcWizard);
					rdcWizardDialog.open();
				}
			} else {
				VoiceXMLResourceHandler.displayErrorDialog(
					rdcWizardOpeningErrorTitle, rdcWizardErrorWithVXMLElement); 
			}
		} else {
			VoiceXMLResourceHandler.displayErrorDialog(
				rdcWizardOpeningErrorTitle, rdcWizardErrorNotInBodyOfFORMElement); 
		}
	}
	
	private IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}  

	
	
	private boolean isVxmlParentOfForm() {
	
		Node theParentNode;
		Node theCurrentNode = ActionSupport.currentPosGetVoiceXMLNode(this.textViewer);
		if (theCurrentNode == null)
		  return false;
	  
		// move up to the enclosing element when the cursor is not on the form itself
		if (theCurrentNode.getNodeName().compareTo("form") != 0) {
			theCurrentNode = (XMLNode)theCurrentNode.getParentNode();
		}
		// Example: a caret in a block inside a form inside vxml gives current = block, which is
		// lifted to form, and parent = vxml, so the result is true; a caret one level deeper is
		// lifted only to the block and yields false.
		theParentNode = (XMLNode)theCurrentNode.getParentNode();
		if (theParentNode == null)  {
		  return false;
		} else {
		  if ((theCurrentNode.getNodeName().compareTo("form") == 0) && 
		  	  (theParentNode.getNodeName().compareTo("vxml") == 0)) {
			  return true;
		  } 
		  return false;
		}
	}
	
	private boolean isOnlyOneVxmlElement() {
		XMLModel model = (XMLModel) this.textEditor.getModel();
		DocumentImpl document = (DocumentImpl) model.getDocument();
		// Counts vxml elements across the whole document, not just around the caret.
		NodeList nodeList = document.getElementsByTagName("vxml");
		int nodeCount = nodeList.getLength();
		// With exactly one vxml element the JSV flag is left untouched, so a JSV document of that
		// shape still goes through the form-parent check.
		if  (nodeCount == 1) {
		  return true;
		}
		// Java Speech documents may hold more than one <vxml> element
		if (((StructuredModel)model).getContentTypeHandler() instanceof ContentTypeHandlerForJSV) {
			this.JSV_Model = true;
			return true;
		}
		// Zero vxml elements, or several in a non-JSV document, both end here.
		return false;
	}
}
