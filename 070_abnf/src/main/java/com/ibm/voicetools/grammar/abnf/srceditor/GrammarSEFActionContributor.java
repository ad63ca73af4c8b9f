/*
 * Adds a generate-pool entry to the pronunciation menu and, each time an editor becomes active,
 * points that entry at the matching action of the new editor. On first activation it also wires up
 * the editor's verify pronunciation action and runs it once.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.editor.GrammarActionContributor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

public class GrammarSEFActionContributor extends GrammarActionContributor {	 
  
  	protected RetargetTextEditorAction generatePoolAction;

	public GrammarSEFActionContributor() {
		super();
		
		ResourceBundle rb = ABNFSEFPlugin.getResourceBundle(); 
			
		generatePoolAction = new RetargetTextEditorAction(rb,"GeneratePool");
	}
	
	public void contributeToMenu(IMenuManager menu) {
	  	 super.contributeToMenu(menu);
	     pronunciationMenu.add(generatePoolAction);
	}
	
	/**
	 * When the part is not a GrammarSEFEditor, newEditor stays null and is passed to both
	 * getAction calls. The started flag makes the verify action run only on its first activation.
	 */
	public void setActiveEditor(IEditorPart part) {
	  super.setActiveEditor(part);
	  
	 	GrammarSEFEditor newEditor = null;
	  	if (part instanceof GrammarSEFEditor)
	  		newEditor = (GrammarSEFEditor)part;
	  	
	  	//the first time, register the verify action's listeners and run it
	  	IAction a = getAction(newEditor, "VerifyPronunciationAction");
	  	
	  	if (a instanceof VerifyPronunciationAction)
	  		if (!((VerifyPronunciationAction)a).started) {
	  		  	((VerifyPronunciationAction)a).addListeners();
	  		  	a.run();
	  		  	((VerifyPronunciationAction)a).started = true;
	  		}
	  	
	  	generatePoolAction.setAction(getAction(newEditor, "GeneratePoolActionABNF"));

	}
	
}
