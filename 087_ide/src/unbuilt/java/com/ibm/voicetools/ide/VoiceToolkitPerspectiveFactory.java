/*
 * Sets up the initial workbench page for a perspective: createInitialLayout first registers
 * shortcuts for new wizards, action sets and views, then places views in folders around the editor
 * area. Each folder is positioned relative to an existing part by id, so the navigator folder must
 * exist before the outline folder that splits it.
 */
package com.ibm.voicetools.ide;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class VoiceToolkitPerspectiveFactory implements IPerspectiveFactory {

	public static final String ID_LINKS_VIEW = "com.ibm.iwt.linksview.LinksView";

	public VoiceToolkitPerspectiveFactory() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Both steps write to the same layout, and shortcut registration and view placement do not
		// depend on each other.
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
		layout.addNewWizardShortcut("com.ibm.voicetools.analysis.app.wizards.NewLogWizard");
		layout.addNewWizardShortcut("RecoTestFile");
		layout.addNewWizardShortcut("ConfigurationFile");

		// Add action sets.
		layout.addActionSet("com.ibm.voicetools.vvt.TestToolsActionSet");
		layout.addActionSet("com.ibm.voicetools.audio.analysis.TestMicActionSet");
		layout.addActionSet("com.ibm.voicetools.conversion.grammar.GrammarConversionActionSet");
		layout.addActionSet("com.ibm.voicetools.conversion.vxml.VXMLConversionActionSet");
		layout.addActionSet("com.ibm.voicetools.grammar.testtool.TestGrammarActionSet");

		// Add "show views".
		layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
		layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet");
		layout.addShowViewShortcut("org.eclipse.ui.views.TaskList");
		layout.addShowViewShortcut("com.ibm.voicetools.ide.views.UnknownWords");
		layout.addShowViewShortcut("com.ibm.voicetools.grammar.testtool.GrammarToolView");
	}

	public void defineLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// Main folder on left hand side with the Project Navigator
		IFolderLayout one = layout.createFolder("editornavigator", IPageLayout.LEFT, (float) 0.27, editorArea);
		// The folder is created to the left of the editor area with ratio 0.27, which is the share
		// kept by the left part, so the navigator gets about 27% of the width.
		one.addView(IPageLayout.ID_RES_NAV);

		// Separate folder for the "Outline" view and the "Unknown Words" view
		IFolderLayout outline = layout.createFolder("outline", IPageLayout.BOTTOM, (float) .5, "editornavigator");
		// Splitting editornavigator at 0.5 puts this folder under the navigator in the lower half;
		// the Unknown Words view placed here also has a show-view shortcut above.
		outline.addView(IPageLayout.ID_OUTLINE);
		outline.addView("com.ibm.voicetools.ide.views.UnknownWords");

		IFolderLayout properties = layout.createFolder("propertysheet", IPageLayout.BOTTOM, (float) .66, editorArea);
		 // With ratio .66 the editor keeps the top 66%, and this folder, holding the task list and
		 // properties views as tabs, fills the bottom 34%.
		 properties.addView(IPageLayout.ID_TASK_LIST);
		properties.addView(IPageLayout.ID_PROP_SHEET);
		
	}

}
