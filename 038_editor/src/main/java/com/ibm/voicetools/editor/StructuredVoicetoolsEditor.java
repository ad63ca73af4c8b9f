/*
 * Base editor for voice tool languages built on the structured text editor, leaving help context,
 * preferences, extra actions and context-menu items to subclasses through editorUnique hooks.
 * initializeEditor sets up the language catalog before the inherited initialization runs.
 * getAdapter answers requests for the unknown words page type with a lazily built page. That page
 * is rebuilt when it is missing or its control has been disposed, and it is wired to a selection
 * manager that is itself created lazily once a text viewer exists. Both factories return null
 * here, so without overrides no page is offered.
 */
package com.ibm.voicetools.editor;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;
import com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;

public abstract class StructuredVoicetoolsEditor extends StructuredTextEditor {
	private VoiceEditorUnknownWordsPage fUnknownWordsPage;
	private UnknownWordsSelectionManagerImpl fUnknownWordsSelectionManager;

	public StructuredVoicetoolsEditor() {
		super();
	}

	protected void createActions() {
		super.createActions();

		editorUniqueCreateLocalActions();
	}
	
	protected void initializeEditor() {
		// Called ahead of super.initializeEditor so the language registry is set up before the
		// inherited initialization runs.
		LanguageCatalog.initRegistry();
		
		super.initializeEditor();
		
		String contextID = editorUniqueGetHelpContextId();
		// A null id from the subclass leaves the inherited help context id in place.
		if (contextID != null)
			setHelpContextId(contextID);
	}
	
	/**
	 * Adds the editor specific context menu items after the default menus.
	 * To add items, implement editorUniqueContextMenuAboutToShow().
	 */
  public void editorContextMenuAboutToShow(IMenuManager menu) {
  	super.editorContextMenuAboutToShow(menu);
  	editorUniqueContextMenuAboutToShow(menu);
  }

	protected abstract String editorUniqueGetHelpContextId();

	protected abstract IPreferenceStore editorUniqueGetLocalPreferences();

	protected abstract void editorUniqueCreateLocalActions();

	protected abstract void editorUniqueContextMenuAboutToShow(IMenuManager menu);

	public Object getAdapter(Class required) {

		// The interface class is resolved by name once and cached in a static field shared by all
		// instances of this class and its subclasses.
		if (unknownWordsPageClass == null) {
			unknownWordsPageClass = loadClass("com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage");
		}

		// Class.equals matches only the exact interface type; any other adapter request goes to
		// the superclass.
		if (unknownWordsPageClass.equals(required)) {
			return getUnknownWordsPage();
		}		
		return super.getAdapter(required);
	}

	public IUnknownWordsPage getUnknownWordsPage() {
		boolean disposedControl = false;
		// A page whose control has been disposed is treated like a missing page and replaced by a
		// new one.
		if (getUnknownWords() != null && getUnknownWords().getControl() != null && getUnknownWords().getControl().isDisposed()) {
			disposedControl = true;
		}
		if (getUnknownWords() == null || disposedControl) {
			fUnknownWordsPage = editorUniqueCreateUnknownWords();
			if (fUnknownWordsPage == null) {
				// fUnknownWordsPage was just set to null as well, so the next call tries the
				// factory again.
				return null;
			}
			UnknownWordsSelectionManagerImpl selectionManager = getUnknownWordsSelectionManager();
			fUnknownWordsPage.setViewerSelectionManager(selectionManager);
			// The model is handed over only when both exist; the page still receives the selection
			// manager even when it is null.
			if (getModel() != null && selectionManager != null) {
				selectionManager.setModel(getModel());
			}
			editorUniqueInitializeUnknownWordsPage();
		}
		return fUnknownWordsPage;
	}

	protected void editorUniqueInitializeUnknownWordsPage() {
	}

	protected VoiceEditorUnknownWordsPage editorUniqueCreateUnknownWords() {
		return null;
	}

	protected VoiceEditorUnknownWordsPage getUnknownWords() {
		return fUnknownWordsPage;
	}

	/**
	 * @return The UnknownWordsSelectionManager for this editor.
	 */
	public UnknownWordsSelectionManagerImpl getUnknownWordsSelectionManager() {
		// Until a text viewer exists, null is returned and nothing is cached, and a factory result
		// of null is retried on every later call.
		if (fUnknownWordsSelectionManager == null && getTextViewer() != null) {
			fUnknownWordsSelectionManager = editorUniqueCreateUnknownWordsSelectionManager();
		}
		return fUnknownWordsSelectionManager;
	}

	protected UnknownWordsSelectionManagerImpl editorUniqueCreateUnknownWordsSelectionManager() {
		return null;
	}

	static Class unknownWordsPageClass;

	static Class loadClass(String name) {
		try {
			// ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so
			// getAdapter needs no checked exception.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Shouldn't get here
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
