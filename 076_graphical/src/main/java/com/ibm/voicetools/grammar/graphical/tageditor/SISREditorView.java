/*
 * A workbench view that shows and syntax-checks the ECMAScript tag of the SISR content provider
 * selected in another part. selectionChanged clears the editor, loads the first selected provider
 * into the source viewer and keeps it in lastSelected. compile then puts that provider's grammar
 * declarations in front of the text, runs the simple syntax checker and shifts each error's line
 * number back so it points into the user's own text. The doCompile flag keeps checking off while
 * the loaded content did not come from a provider.
 */
package com.ibm.voicetools.grammar.graphical.tageditor;

import com.ibm.voicetools.editor.ecmascript.syntaxchecker.ECMAScriptError;
import com.ibm.voicetools.editor.ecmascript.syntaxchecker.SimpleJavaScriptSyntaxChecker;
import com.ibm.voicetools.editor.ecmascript.views.ECMAScriptEditorView;
import com.ibm.voicetools.editor.ecmascript.views.ECMAScriptEditorView.ApplyAction;
import com.ibm.voicetools.editor.ecmascript.views.ECMAScriptEditorView.ResetAction;
import com.ibm.voicetools.grammar.graphical.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class SISREditorView extends ECMAScriptEditorView {
	/**
	 * compile compares trimmed input against this text, so the placeholder message is never
	 * checked as script.
	 */
	public static final String SISR_DISABLED_TEXT = Messages.getString("SISREditorView.NoValidSISRCodeProvider");

	
	protected void createActions() {
		
		ApplyAction applyAction = null;
		ResetAction resetAction = null;

		// The same two action objects go into both the toolbar and the view menu.
		applyAction = new ECMAScriptEditorView.ApplyAction(
			this,
			Messages.getString("SISREditorView.Apply"),
			ImageDescriptor.createFromFile(
				SISREditorView.class,
			"icons/tagEditorApplyBtn.gif"));
		
		resetAction = new ECMAScriptEditorView.ResetAction(
			this,
			Messages.getString("SISREditorView.Reset"),
			ImageDescriptor.createFromFile(
				SISREditorView.class,
			"icons/tagEditorResetBtn.gif"));

		getViewSite().getActionBars().getToolBarManager().add(applyAction);
		getViewSite().getActionBars().getToolBarManager().add(resetAction);		
	
		getViewSite().getActionBars().getMenuManager().add(applyAction);
		getViewSite().getActionBars().getMenuManager().add(resetAction);		
	}

	

	
	public void selectionChanged(final IWorkbenchPart part, ISelection selection) {
		
		// ignore self selection
		if (part.equals(this)) {
			return;
		}

		// The editor is cleared before the type check, so a selection that is not a provider
		// leaves it empty.
		clearContent();
		
		if (selection == null || selection.isEmpty()) {
			// just clear it
			
		} else {

			// For a non-empty selection, checking is switched off and only switched back on once a
			// provider is found; an empty selection leaves the flag as it was.
			setDoCompile(false);
			
			// check if it is a multi selection; if so, just pick the first one
			if( (selection instanceof IStructuredSelection)) {
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				if( obj instanceof SISRViewContentProvider ) {
					setDoCompile(true);
					lastSelected = (SISRViewContentProvider)obj;
					cSourceViewer.getDocument().set(lastSelected.getContentAsString());
				} 
			}
		}		
	}
	protected void createSourceViewerConfiguration() {
		cViewerConfiguration = new SISRSourceViewerConfiguration(SISRScannerProperties.getDefault());				
	}


	/**
	 * toReturn is cleared first, but empty input, the disabled placeholder or a switched-off flag
	 * return a fresh empty list instead of it.
	 */
	protected List compile(String anECMAString, List toReturn) {
		if( toReturn != null) {
			toReturn.clear();
		}
		if (anECMAString.trim().equals("") ||
		    anECMAString.trim().equals(SISR_DISABLED_TEXT.trim()) ||
			doCompile == false) {
			return new ArrayList();
		}
		String p = getGrammarDeclarations();
		anECMAString = p+anECMAString;
		int numLinesOfP = p.length() == 0 ? 0 : p.split("\n").length;
		
		SimpleJavaScriptSyntaxChecker.evaluateString(anECMAString,toReturn);

		
		String[] lines = null;
		// shift error lines back past the prepended grammar declarations
		for(int x = 0 ; x < toReturn.size(); x++) {
			ECMAScriptError se = (ECMAScriptError)toReturn.get(x);
			if( se.getLineNumber() > 0)
				se.setLineNumber( se.getLineNumber() - numLinesOfP );
		} 
		
		return toReturn;

	}
	/**
	 * Returns "" when nothing has been selected yet, so compile adds no lines and shifts nothing.
	 */
	protected String getGrammarDeclarations() {
		if (lastSelected != null && lastSelected instanceof SISRViewContentProvider)
			return ((SISRViewContentProvider)lastSelected).getGrammarDeclarations();

		return "";
	}

	/**
	 * This is the same placeholder that compile recognises and skips.
	 */
	protected String getDisabledText() {
		return SISR_DISABLED_TEXT;
	}
	
}
