package com.ibm.voicetools.editor.vxml.actions;

import com.ibm.sse.editor.Logger;
import com.ibm.sse.editor.extension.IExtendedMarkupEditor;
import com.ibm.sse.editor.extension.IExtendedSimpleEditor;
import com.ibm.sse.editor.extensions.breakpoint.IBreakpointProvider;
import com.ibm.sse.editor.internal.debug.ToggleBreakpointAction;
import com.ibm.sse.editor.internal.extension.BreakpointProviderBuilder;
import com.ibm.sse.editor.nls.ResourceHandler;
import com.ibm.sse.model.IModelManager;
import com.ibm.sse.model.IModelManagerPlugin;
import com.ibm.sse.model.IStructuredModel;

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

/**
 * Breakpoint toggle action that hands the add request only to the voice tools' breakpoint
 * providers.
 */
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
		// Without a document there is nothing to place a breakpoint in, so this returns false
		// without showing a dialog.
		if(null == document)
			return (false);
		IModelManagerPlugin mmp = (IModelManagerPlugin) Platform.getPlugin("com.ibm.sse.model"); //$NON-NLS-1$
		IModelManager mm = mmp.getModelManager();
		// A model obtained for read must be released. It is released right after its content type
		// id is read, so no early return below can leave it held.
		IStructuredModel model = mm.getExistingModelForRead(document);
		String contentTypeId = null;
		if(model!=null){
			contentTypeId = model.getContentTypeIdentifier();
			model.releaseFromRead();
		}
		IBreakpointProvider[] providers = BreakpointProviderBuilder.getInstance().getBreakpointProviders(editor, contentTypeId, getFileExtension(input));
		// These stay null, and caretPos stays -1, when the editor lacks the matching extension
		// interface. Providers receive them as they are.
		Document xmlDocument = null;
		Node caretNode = null;
		if(editor instanceof IExtendedMarkupEditor) {
			xmlDocument = ((IExtendedMarkupEditor)editor).getDOMDocument();
			caretNode = ((IExtendedMarkupEditor)editor).getCaretNode();
		}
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
			// A CoreException's status is collected for the dialog. Any other exception is only
			// logged and never reaches the user.
			try {
				IStatus status = providers[i].addBreakpoint(xmlDocument, document, input, caretNode, rulerLine, caretPos);
				// A null or OK status counts as success.
				if(status!=null && !status.isOK())
					errorStatus.add(status);
			}
			catch (CoreException ce) {
				errorStatus.add(ce.getStatus());
			} 
			catch (Exception e) {
				Logger.logException("exception while adding breakpoint", e);  //$NON-NLS-1$			
			}
		}	
		if(errorStatus.size()>0){
			Shell parent= editor.getSite().getShell();
			MultiStatus multiError= new MultiStatus("com.ibm.sse.editor", IStatus.INFO, (IStatus[])errorStatus.toArray(new IStatus[0]),//$NON-NLS-1$
					ResourceHandler.getResourceBundle().getString("ManageBreakpoints.error.adding.message1"), null); //$NON-NLS-1$
			
			// A MultiStatus takes the highest severity of its children. Anything above INFO (1),
			// such as WARNING (2) or ERROR (4), always shows the dialog. Info-only results show it
			// only when no breakpoint marker exists afterwards.
			if ((multiError.getSeverity() > 1) || (getBreakpoints(getMarkers()).length < 1)) {
				ErrorDialog.openError(
					parent, 
					ResourceHandler.getResourceBundle().getString("ManageBreakpoints.error.adding.title1"), //$NON-NLS-1$
					ResourceHandler.getResourceBundle().getString("ManageBreakpoints.error.adding.message1"), //$NON-NLS-1$
					multiError);
				return false;
			}
		}
		return true;
	}
}
