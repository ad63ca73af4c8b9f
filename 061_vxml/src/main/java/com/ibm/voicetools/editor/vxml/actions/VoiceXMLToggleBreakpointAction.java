/*
 * Adds breakpoints from the editor's vertical ruler through the breakpoint providers registered
 * for the document's content type and file extension, but only through providers whose class
 * belongs to the voice tools packages. The document comes from the editor's document provider, and
 * the structured model is opened for read only long enough to learn its content type. Every
 * accepted provider is given the ruler line and caret offset. Statuses that report problems are
 * gathered into one MultiStatus for a single error dialog, while toggling and removal come from
 * ToggleBreakpointAction.
 */
package com.ibm.voicetools.editor.vxml.actions;

import org.eclipse.wst.sse.ui.internal.Logger;
import org.eclipse.wst.sse.ui.internal.IExtendedMarkupEditor;
import org.eclipse.wst.sse.ui.internal.IExtendedSimpleEditor;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;
import org.eclipse.wst.sse.ui.internal.debug.ToggleBreakpointAction;
import org.eclipse.wst.sse.ui.internal.extension.BreakpointProviderBuilder;
import org.eclipse.wst.sse.ui.internal.SSEUIMessages;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VoiceXMLToggleBreakpointAction extends ToggleBreakpointAction {
	public VoiceXMLToggleBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		super(editor, rulerInfo);
	}
	
	/*
	 * Adds breakpoints at the given ruler line through the VoiceXML breakpoint
	 * providers. Returns false if adding failed and an error was shown.
	 */
	protected boolean createBreakpoints(int rulerLine) {
		ITextEditor editor = getTextEditor();
		IEditorInput input = editor.getEditorInput();
		IDocumentProvider documentProvider = editor.getDocumentProvider();
		IDocument document = documentProvider.getDocument(input);
		if(null == document)
			return (false);
		IModelManager mm = StructuredModelManager.getModelManager();
		// The model may be null if none is loaded for this document, and then the content type
		// stays null; a model obtained for read must be released, so the identifier is copied out
		// before releaseFromRead.
		IStructuredModel model = mm.getExistingModelForRead(document);
		String contentTypeId = null;
		if(model!=null){
			contentTypeId = model.getContentTypeIdentifier();
			model.releaseFromRead();
		}
		IBreakpointProvider[] providers = BreakpointProviderBuilder.getInstance().getBreakpointProviders(editor, contentTypeId, getFileExtension(input));
		Document xmlDocument = null;
		Node caretNode = null;
		if(editor instanceof IExtendedMarkupEditor) {
			xmlDocument = ((IExtendedMarkupEditor)editor).getDOMDocument();
			caretNode = ((IExtendedMarkupEditor)editor).getCaretNode();
		}
		// Stays -1 when the editor cannot report a caret position, and providers receive that
		// value as is.
		int caretPos = -1;
		if(editor instanceof IExtendedSimpleEditor) {
			caretPos = ((IExtendedSimpleEditor)editor).getCaretPosition();
		}
		int length = providers.length;
		List errorStatus = new ArrayList(0);
		for (int i = 0; i < length; i++) {
			// only the voice tools' own providers are used
			if (!providers[i].getClass().getName().startsWith("com.ibm.voicetools")) { //$NON-NLS-1$
				continue;
			}
			try {
				IStatus status = providers[i].addBreakpoint(document, input, rulerLine, caretPos);
				// A null status counts as success; only non-OK statuses are kept for the dialog.
				if(status!=null && !status.isOK())
					errorStatus.add(status);
			}
			catch (CoreException ce) {
				errorStatus.add(ce.getStatus());
			} 
			catch (Exception e) {
				// Other exceptions are only logged and add nothing to errorStatus, so by
				// themselves they never open the dialog.
				Logger.logException("exception while adding breakpoint", e);  //$NON-NLS-1$			
			}
		}	
		if(errorStatus.size()>0){
			Shell parent= editor.getSite().getShell();
			MultiStatus multiError= new MultiStatus("com.ibm.sse.editor", IStatus.INFO, (IStatus[])errorStatus.toArray(new IStatus[0]),//$NON-NLS-1$
					SSEUIMessages.ManageBreakpoints_error_adding_message1, null); //$NON-NLS-1$
			
			// IStatus.INFO is 1, so severity above 1 means at least one child is a warning or
			// error; with only INFO children the dialog still opens if the inherited
			// getBreakpoints(getMarkers()) finds no breakpoint.
			if ((multiError.getSeverity() > 1) || (getBreakpoints(getMarkers()).length < 1)) {
				ErrorDialog.openError(
					parent, 
					SSEUIMessages.ManageBreakpoints_error_adding_title1, //$NON-NLS-1$
					SSEUIMessages.ManageBreakpoints_error_adding_message1, //$NON-NLS-1$
					multiError);
				return false;
			}
		}
		return true;
	}
}
