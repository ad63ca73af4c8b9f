package com.ibm.voicetools.ide;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class VoiceToolkitPerspectiveFactory implements IPerspectiveFactory 
{

	public void createInitialLayout(IPageLayout layout) {
		defineLayout(layout);
	}

	public void defineLayout(IPageLayout layout) {

	    // Get the editor area.
	    String editorArea = layout.getEditorArea();

		// Create the navigator area
		IFolderLayout outline = layout.createFolder("editornavigator", IPageLayout.LEFT, 0.27f, editorArea);
		// The navigator folder takes 27% of the width left of the editor. The next folder refers
		// to it by the id "editornavigator".
		outline.addView(IPageLayout.ID_RES_NAV);
		
		//Create the outline area below the navigator
		outline = layout.createFolder("outline", IPageLayout.BOTTOM, .50f, "editornavigator");
		outline.addView("org.eclipse.ui.views.ContentOutline");
		outline.addView("com.ibm.voicetools.ide.views.UnknownWords");
		
	    // Place the task and property views
	    IFolderLayout under = layout.createFolder("propertysheet", IPageLayout.BOTTOM, 0.66f, editorArea);
		// This is created after the left split, so the folder sits below the editor column only
		// and not under the navigator.
		under.addView("org.eclipse.ui.views.TaskList");
		under.addView("org.eclipse.ui.views.PropertySheet");
		under.addView("org.eclipse.ui.views.ProblemView");
				
	}
 
}
