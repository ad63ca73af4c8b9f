package com.ibm.voicetools.ide.utilities;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

/**
 * Base text editor of the toolkit's plain-text editors. A subclass supplies its own preference store
 * (read before the workbench editor settings) and keeps whether line numbers are shown, which
 * ToolsToggleLineNumberAction switches.
 */
public abstract class ToolsTextEditor extends TextEditor {

	private IPreferenceStore toolsStore;

	protected void initializeEditor() {
		super.initializeEditor();
		toolsStore = getToolsPreferenceStore();
		setPreferenceStore(new ChainedPreferenceStore(new IPreferenceStore[] { toolsStore, EditorsUI.getPreferenceStore() }));
		updateLineNumbers();
	}

	/**
	 * Shows or hides the line number ruler as hasLineNumbers() says.
	 */
	public void updateLineNumbers() {
		toolsStore.setValue(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_LINE_NUMBER_RULER, hasLineNumbers());
	}

	public abstract void enableLineNumbers(boolean enable);

	public abstract boolean hasLineNumbers();

	/**
	 * Returns the store of this editor's own settings.
	 */
	protected abstract IPreferenceStore getToolsPreferenceStore();
}
