/*
 * Sets up the voice toolkit's Eclipse perspective. It registers new-wizard, action-set and
 * show-view shortcuts, then arranges views around the editor area. createInitialLayout runs
 * defineActions first and defineLayout second. Both only call methods on the IPageLayout they are
 * given and keep no state of their own.
 */
package com.ibm.voicetools.ide;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class VoiceToolkitPerspectiveFactory implements IPerspectiveFactory 
{

	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	public void defineActions(IPageLayout layout) {
		// Add "new wizards".
		layout.addNewWizardShortcut("VoiceToolkitProject");

		layout.addNewWizardShortcut("Call Flow Builder");
		layout.addNewWizardShortcut("VoiceXMLEditor");
		layout.addNewWizardShortcut("CCXMLEditor");
		layout.addNewWizardShortcut("VoiceXMLJSPEditor");
		layout.addNewWizardShortcut("SRGXMLEditor");
		layout.addNewWizardShortcut("ABNFEditor");
		layout.addNewWizardShortcut("Pronunciation");
		layout.addNewWizardShortcut("PoolFile");
		layout.addNewWizardShortcut("ExceptionDictionary");
		layout.addNewWizardShortcut("AudioRecorder");
		// Each argument is a new-wizard id. Unlike the short names around it, this one is fully
		// qualified.
		layout.addNewWizardShortcut("com.ibm.voicetools.analysis.app.wizards.NewLogWizard");
		layout.addNewWizardShortcut("RecoTestFile");
		layout.addNewWizardShortcut("ConfigurationFile");

		// Add action sets.
		layout.addActionSet("com.ibm.voicetools.vvt.TestToolsActionSet");
		// Action sets added here are shown by default whenever this perspective opens.
		layout.addActionSet("com.ibm.voicetools.audio.analysis.TestMicActionSet");
		layout.addActionSet("com.ibm.voicetools.conversion.grammar.GrammarConversionActionSet");
		layout.addActionSet("com.ibm.voicetools.conversion.vxml.VXMLConversionActionSet");
		layout.addActionSet("com.ibm.voicetools.grammar.testtool.TestGrammarActionSet");

		// Add "show views".
		layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
		// These ids only add entries to the perspective's show-view shortcuts. Placing views is
		// left to defineLayout.
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
		layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet");
		layout.addShowViewShortcut("org.eclipse.ui.views.TaskList");
		layout.addShowViewShortcut("com.ibm.voicetools.ide.views.UnknownWords");
		layout.addShowViewShortcut("com.ibm.voicetools.grammar.testtool.GrammarToolView");
	}

	public void defineLayout(IPageLayout layout) {

	    // Get the editor area.
	    String editorArea = layout.getEditorArea();

		// Create the navigator area
		IFolderLayout outline = layout.createFolder("editornavigator", IPageLayout.LEFT, 0.27f, editorArea);
		// The LEFT folder takes 27% of the editor area's width. Its id "editornavigator" is the
		// reference used by the next folder.
		outline.addView(IPageLayout.ID_RES_NAV);
		
		//Create the outline area below the navigator
		outline = layout.createFolder("outline", IPageLayout.BOTTOM, .50f, "editornavigator");
		// A 0.50 ratio splits the navigator folder's height evenly, with the outline views in the
		// lower half.
		outline.addView("org.eclipse.ui.views.ContentOutline");
		outline.addView("com.ibm.voicetools.ide.views.UnknownWords");
		
	    // Place the task and property views
	    IFolderLayout under = layout.createFolder("propertysheet", IPageLayout.BOTTOM, 0.66f, editorArea);
		// The editor keeps the top 66% and this folder takes the rest. Its views stack as tabs in
		// the order added.
		under.addView("org.eclipse.ui.views.TaskList");
		under.addView("org.eclipse.ui.views.PropertySheet");
		under.addView("org.eclipse.ui.views.ProblemView");
				
	}
 
}
