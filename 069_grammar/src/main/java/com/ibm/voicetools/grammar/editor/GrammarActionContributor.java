/*
 * Builds retargetable menu entries for the grammar editor's pronunciation, formatting,
 * line-number, convert and test-tool commands, with labels from the plugin resource bundle.
 * contributeToMenu places three of them in a Pronunciation submenu and three in the Edit menu.
 * setActiveEditor then points each wrapper at the action the active grammar editor registered
 * under a matching id, so one set of wrappers serves every grammar editor as focus moves between
 * them.
 */
package com.ibm.voicetools.grammar.editor;

import com.ibm.voicetools.grammar.GrammarPlugin;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

public class GrammarActionContributor extends BasicTextEditorActionContributor {

	/**
	 * Each wrapper forwards to whatever action setActiveEditor last bound to it.
	 */
	protected RetargetTextEditorAction verifyPronunciationAction;
	protected RetargetTextEditorAction createPronunciationAction;
	protected RetargetTextEditorAction playPronunciationAction;
	protected RetargetTextEditorAction contentFormatProposal;
	protected RetargetTextEditorAction toggleLineNumbersAction;
	protected RetargetTextEditorAction grammarTestToolAction;
	protected RetargetTextEditorAction convertAction;
	protected IMenuManager runMenu = null;
	protected IMenuManager pronunciationMenu = null;
	protected IMenuManager editMenu = null;

	/**
	 * Constructor.
	 */
	public GrammarActionContributor() {
		// The string after the bundle is a key prefix, and the wrapper reads its label and related
		// texts from bundle entries that begin with it.
		ResourceBundle bundle = GrammarPlugin.getResourceBundle();
		verifyPronunciationAction =
			new RetargetTextEditorAction(
				bundle,
				"VerifyPronunciation");
		playPronunciationAction =
			new RetargetTextEditorAction(
				bundle,
			"PlayPronunciation");
		createPronunciationAction =
			new RetargetTextEditorAction(
				bundle,
				"CreatePronunciation");
		contentFormatProposal =
			new RetargetTextEditorAction(
				bundle,
				"ContentFormatProposal");
		toggleLineNumbersAction =
			new RetargetTextEditorAction(
				bundle,
			"ToggleLineNumbersAction.");
		convertAction =
			new RetargetTextEditorAction (
				bundle,
			"ConvertAction");
		grammarTestToolAction =
			new RetargetTextEditorAction(
				bundle,
			"GrammarTestToolAction.");
	}

	/**
	 * @see IEditorActionBarContributor#contributeToMenu(IMenuManager)
	 */
	public void contributeToMenu(IMenuManager menu) {
		super.contributeToMenu(menu);

		pronunciationMenu = new MenuManager(GrammarPlugin.getResourceString("Pronunciation.title"));
		// Placed after the additions marker, so the menu passed in must contain an item with that
		// id or insertAfter throws IllegalArgumentException.
		menu.insertAfter("additions",pronunciationMenu);
		pronunciationMenu.add(verifyPronunciationAction);
		pronunciationMenu.add(playPronunciationAction);
		pronunciationMenu.add(createPronunciationAction);
		
		// findMenuUsingPath returns null when there is no edit menu, and then the format,
		// line-number and convert entries are not added anywhere.
		editMenu = menu.findMenuUsingPath("edit");
		if (editMenu != null)
		{
			editMenu.add(new Separator());
			editMenu.add(contentFormatProposal);
			editMenu.add(toggleLineNumbersAction);
			editMenu.add(convertAction);
		}
	}

	/**
	 * @see IEditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// For any other editor the method returns early, leaving the wrappers bound to the last
		// grammar editor's actions.
		if (!(part instanceof GrammarEditor))
			return;
			
		// These ids must equal the ones GrammarEditor registers in setCommonActions; for an id the
		// editor lacks, getAction returns null and the wrapper is left with no action.
		verifyPronunciationAction.setAction(getAction((GrammarEditor) part,"VerifyPronunciationAction"));
		playPronunciationAction.setAction(getAction((GrammarEditor) part,"PlayPronunciationAction"));
		createPronunciationAction.setAction(getAction((GrammarEditor) part,"CreatePronunciationAction"));
		contentFormatProposal.setAction(getAction((GrammarEditor) part, "ContentFormatProposal"));
		toggleLineNumbersAction.setAction(getAction((GrammarEditor) part, "ToggleLineNumbersAction"));
		convertAction.setAction(getAction((GrammarEditor) part, "ConvertAction"));
		grammarTestToolAction.setAction(getAction((GrammarEditor) part, "GrammarTestToolAction"));
	}
}
