/*
 * Text editor action that opens an RDCWizard dialog for the current structured editor after
 * checking where the caret is and what the document holds. The caret must be in the body of a form
 * element. The document must have exactly one vxml element or have the JSV content type. The form
 * must be a direct child of vxml, unless the model is JSV. Each failed check shows its own error
 * dialog. isOnlyOneVxmlElement sets JSV_Model, so it has to run before the parent check reads that
 * flag.
 */
package com.ibm.voicetools.voicexml.actions;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import com.ibm.voicetools.sed.actions.ActionSupport;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.voicexml.wizards.rdc.RDCWizard;
import com.ibm.voicetools.voicexml.wizards.rdc.RDCWizardDialog;

import java.util.ResourceBundle;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RDCWizardAction extends TextEditorAction {

	/**
	 * These constants are resource bundle keys passed to
	 * VoiceXMLResourceHandler.displayErrorDialog, not message text.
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
	 * Set to true by isOnlyOneVxmlElement for JSV content and never reset in this class. It lets a
	 * JSV document skip the vxml-parent check.
	 */
	private boolean JSV_Model = false;

	/**
	 * The editor must be a StructuredTextEditor: the cast fails for any other ITextEditor. The
	 * viewer is cached once, here.
	 */
	public RDCWizardAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
		textEditor = (StructuredTextEditor) editor;
		textViewer = textEditor.getTextViewer();
	}

	public void run() {
		// Checks run from outermost to innermost, and only the first failure is reported, so a
		// caret outside a form reports that error even if the vxml count is also wrong.
		boolean isInside = ActionSupport.isBodyOfElement(textViewer, "form");
		if (isInside) {
			if (isOnlyOneVxmlElement()) {
				// isVxmlParentOfForm runs first. JSV_Model is consulted only when that check
				// fails, and by then isOnlyOneVxmlElement has already set it.
				if (isVxmlParentOfForm() || JSV_Model) {
					rdcWizard = new RDCWizard(textEditor);
					rdcWizardDialog = new RDCWizardDialog(getWorkbench()
							.getActiveWorkbenchWindow().getShell(), rdcWizard);
					((Window) rdcWizardDialog).open();
				}
				else {
					VoiceXMLResourceHandler
							.displayErrorDialog(rdcWizardOpeningErrorTitle,
									rdcWizardErrorWithFORMElement);
				}
			} else {
				VoiceXMLResourceHandler.displayErrorDialog(
						rdcWizardOpeningErrorTitle, rdcWizardErrorWithVXMLElement);
			}
		} else {
			VoiceXMLResourceHandler
					.displayErrorDialog(rdcWizardOpeningErrorTitle,
							rdcWizardErrorNotInBodyOfFORMElement);
		}
	}

	private IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * Starts from the node at the caret and, if that node is not a form, steps up exactly one
	 * level. Example: caret in a field directly inside form, under vxml, gives form then vxml, so
	 * true. Caret in a prompt inside that field reaches field, not form, so false.
	 */
	private boolean isVxmlParentOfForm() {
		Node formElementNode = ActionSupport
				.currentPosGetVoiceXMLNode(textViewer);
		if (formElementNode != null) {
			if (formElementNode.getNodeName().compareTo("form") != 0) {
				formElementNode = (IDOMNode) formElementNode.getParentNode();
			}
			IDOMNode parentNode = (IDOMNode) formElementNode.getParentNode();
			// A node without a parent cannot sit under vxml, so the result is false.
			if (parentNode != null) {
				if ((formElementNode.getNodeName().compareTo("form") == 0)
						&& (parentNode.getNodeName().compareTo("vxml") == 0))
					return true;
				else
					return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Only an exact count of 1 passes on its own. Zero or two vxml elements fail unless the
	 * model's content type is the JSV identifier, and in that case JSV_Model is set as well.
	 */
	private boolean isOnlyOneVxmlElement() {
		IDOMModel xmlModel = (IDOMModel) textEditor.getModel();
		IDOMDocument aXMLDocument = xmlModel
				.getDocument();
		NodeList vxmls = aXMLDocument.getElementsByTagName("vxml");
		if (vxmls.getLength() == 1)
			return true;
		// JSV documents are accepted without a single <vxml> element
		if ("com.ibm.voicetools.model.jsv.jsvsource".equals(((IStructuredModel) xmlModel).getContentTypeIdentifier())) {
			JSV_Model = true;
			return true;
		}
		return false;
	}
}
