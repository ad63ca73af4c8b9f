/*
 * Adds a submenu with a Retain action to the editor menu. When run, the action marks each selected
 * row of the tuner table that TunerEditor currently publishes in its static field.
 */
package com.ibm.voicetools.audiomanager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class TunerActionBarContributor extends EditorActionBarContributor {
	IEditorPart editor;

	IAction retainAction;

	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);
		retainAction = new RetainAction();
		MenuManager subMenu = new MenuManager(PromptViewPlugin.getResourceString("ActionMenu.LabelText"), "myAction");
		menuManager.insertAfter("additions", subMenu);
		retainAction.setText("Retain");
		retainAction.setToolTipText("Retain ...");
		subMenu.add(retainAction);
	}

	public void setActiveEditor(IEditorPart part) {
		editor = part;
	}

	public static class RetainAction extends Action {

		IEditorPart editor;

		public void run() {
			TableItem[] tarray = TunerEditor.tunerTable.getSelection();
			for (int i = 0; i < TunerEditor.tunerTable.getSelectionCount(); i++) {
				// Column 4 is the "Action to Take" column; a blank cell becomes "retain" and
				// "exclude" becomes "exclude, retain".
				String str = tarray[i].getText(4);
				if (str.equals("")) {
					tarray[i].setText(4, "retain");
				} else if (str.indexOf("retain") == -1) {
					tarray[i].setText(4, str + ", " + "retain");
				}
			}
		}
	}
}
