/*
 * Adds a Generate Pool entry to the pronunciation menu and, whenever the active editor changes,
 * retargets it and runs a one-time pronunciation check for a GrammarSEFEditor.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.editor.GrammarActionContributor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

/**
 * Creates the actions specific to the JSGF grammar editor
 * and declares which actions will go into which menus.
 */
public class GrammarSEFActionContributor extends GrammarActionContributor
{
   protected RetargetTextEditorAction generatePoolAction;

   public GrammarSEFActionContributor()
   {
      super();

      ResourceBundle myResourceBundle = JSGFSEFPlugin.getResourceBundle();

      // The retarget action takes its texts from resource keys with the GeneratePool prefix and
      // has no handler until setActiveEditor supplies one.
      generatePoolAction = new RetargetTextEditorAction(myResourceBundle, "GeneratePool");
	}

	public void contributeToMenu(IMenuManager menumanager)
	{
		super.contributeToMenu(menumanager);
		pronunciationMenu.add(generatePoolAction);
	}
   
   public void setActiveEditor(IEditorPart part)
   {
      super.setActiveEditor(part);

      GrammarSEFEditor editor = null;

      if (part instanceof GrammarSEFEditor)
         editor = (GrammarSEFEditor)part;

		// The started flag lives on the action object, so the listeners are added and run is
		// called only on the first activation that finds that action.
		IAction action = getAction(editor, "VerifyPronunciationAction");
		if (action instanceof VerifyPronunciationAction)
		{
			// just call the run() once on startup
			if (!((VerifyPronunciationAction)action).started)
			{
				((VerifyPronunciationAction)action).addListeners();
				action.run();
				((VerifyPronunciationAction)action).started = true;
			}
		}


	// Retargeting on every activation keeps the menu item bound to the current editor's
	// GeneratePoolActionJSGF action.
	generatePoolAction.setAction(getAction(editor, "GeneratePoolActionJSGF"));
	}
}
