/*
 * Extends the structured text editor with an unknown-words page and protected hooks that by
 * default do nothing or return empty strings. Public wrappers expose the inherited sanity check
 * and update to the multi-page editor. getAdapter serves the unknown-words page, which is built
 * lazily, rebuilt when its control is null or disposed, and wired to a selection manager over the
 * text viewer. Saving runs the inherited save and then the pronunciation hook.
 */
package com.ibm.voicetools.sed.editor;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage;
import com.ibm.voicetools.ide.views.unknownwords.UnknownWordsPage;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordsSelectionManagerImpl;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * StructuredTextEditor that knows how to handle jsp
 */
public class VoiceTextEditor extends StructuredTextEditor {


	private static final String copyright = "(c) Copyright Example Vendor 2001-2003."; //$NON-NLS-1$
	/**
	 * Held as a field so getAdapter can match the requested type with equals.
	 */
	protected static Class IUnknownWordsPageClass = IUnknownWordsPage.class;
    /**
     * Built on first request, but only once a text viewer exists; until then it stays null.
     */
    protected UnknownWordsSelectionManagerImpl fUnknownWordsSelectionManager=null;
	protected VoiceEditorUnknownWordsPage fUnknownWords=null;
public VoiceTextEditor() {
	super();
}

/**
 * @see com.ibm.sed.editor.StructuredTextEditor#safelySanityCheckState(IEditorInput)
 */
public void safelySanityCheckStatePublic(IEditorInput input) {
	super.safelySanityCheckState(input);
}

/**
 * @see com.ibm.sed.editor.StructuredTextEditor#update()
 */
public void updatePublic() {
	super.update();
}

/**
 * Saves the contents of this editor and verifies the pronunciations.
 */
public void doSave(IProgressMonitor progressMonitor) {
	super.doSave(progressMonitor);
	// Runs only after the inherited save returns without throwing.
	verifyPronunciation();
}

protected void initializeEditor() {
	super.initializeEditor();
	setHelpContextId(editorUniqueGetHelpContextId());
}

/**
 * Returns whether the file extension matches the Java Server Page extension.
 */
protected boolean isJavaServerPage() {
	String extension = ((IFileEditorInput) this.getEditorInput()).getFile().getFileExtension();
	// The extension is lower-cased before the comparison, so the hook must return a lower-case
	// value to match; a file with no extension gives null and yields false.
	return extension != null && extension.toLowerCase().equals(editorUniqueGetJavaServerPageExtension()); 
}
/**
 * Creates the actions for this editor
 */
protected void createActions() {
	/* Create local actions first, then call super to create actions */
	editorUniqueCreateLocalActions();
	// Local actions are created before the inherited ones.
	super.createActions();
}
public void editorContextMenuAboutToShow(IMenuManager menu) {
	super.editorContextMenuAboutToShow(menu);
	editorUniqueContextMenuAboutToShow(menu);
}
protected ISourceViewer createSourceViewer(Composite parent,
		IVerticalRuler ruler, int styles) {
	ISourceViewer rv = super.createSourceViewer(parent, ruler, styles);
	// The line style hook runs only after the inherited viewer has been created.
	editorUniqueInstantiateLineStyleProvider();		
	return rv;
}



 public Object getAdapter(Class required) {
    if (IUnknownWordsPageClass.equals(required))
    	return getUnknownWordsPage();
	
    return super.getAdapter(required);
}

public IUnknownWordsPage getUnknownWordsPage() {
	boolean isDisposed = false;
	
	// A page whose control is null or already disposed is treated as disposed and is replaced
	// below.
	if(editorUniqueGetUnknownWords() != null) {
		if(((UnknownWordsPage)editorUniqueGetUnknownWords()).getControl() == null) {
			isDisposed = true;
		}
		else if(((UnknownWordsPage)editorUniqueGetUnknownWords()).getControl().isDisposed()) {
			isDisposed = true;
		}
	}
	if(editorUniqueGetUnknownWords() == null || isDisposed) { 	
		editorUniqueSetUnknownWords();
		editorUniqueGetUnknownWords().setViewerSelectionManager(getUnknownWordsSelectionManager());
		UnknownWordsSelectionManagerImpl selectMgr = getUnknownWordsSelectionManager();
		editorUniqueGetUnknownWords().setViewerSelectionManager(selectMgr);
		// The selection manager can still be null here if no text viewer exists, so the model is
		// passed only when both are present.
		if(getModel() != null && selectMgr != null) {
			selectMgr.setModel(getModel());
		}
		
		// The first-time verification hook runs each time a new page is built, not only on the
		// first request.
		verifyPronunciationFirstTime();
		
	} 
	
	return editorUniqueGetUnknownWords();
}

public UnknownWordsSelectionManagerImpl getUnknownWordsSelectionManager() {

    if (fUnknownWordsSelectionManager == null && getTextViewer() != null)
	     fUnknownWordsSelectionManager = new UnknownWordsSelectionManagerImpl(getTextViewer());
        
	return fUnknownWordsSelectionManager;
}
/**
 * Hook for subclasses; does nothing by default.
 */
public void verifyPronunciationFirstTime() {
	
}
/**
 * Hook for subclasses; does nothing by default.
 */
public void verifyPronunciation() {
	
}








	
	protected VoiceEditorUnknownWordsPage editorUniqueGetUnknownWords() {
		return fUnknownWords;
	}

	protected void editorUniqueSetUnknownWords() {
		// Each call replaces any earlier page with a new one bound to this editor.
		fUnknownWords = new VoiceEditorUnknownWordsPage(this);
	}

	protected String editorUniqueGetHelpContextId() {
		return "";
	}
	protected String editorUniqueGetJavaServerPageExtension() {
		return "";
	}
	protected void editorUniqueCreateLocalActions() {
	}
	protected void editorUniqueContextMenuAboutToShow(IMenuManager menu) {
	}
	protected void editorUniqueInstantiateLineStyleProvider() {
}	

}
