package com.ibm.voicetools.analysis;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The log analyzer perspective the trace analysis editor switches to: the editor with the
 * navigator and the session outline on its left and the session properties below it.
 */
public class LogAnalyzerPerspectiveFactory implements IPerspectiveFactory
{
	public void createInitialLayout(IPageLayout layout)
	{
		String editorArea = layout.getEditorArea();
		IFolderLayout left = layout.createFolder("navigator", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
		left.addView(IPageLayout.ID_PROJECT_EXPLORER);
		left = layout.createFolder("outline", IPageLayout.BOTTOM, 0.4f, "navigator"); //$NON-NLS-1$ //$NON-NLS-2$
		left.addView(IPageLayout.ID_OUTLINE);
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.75f, editorArea);
		layout.addNewWizardShortcut("com.ibm.voicetools.analysis.wizards.WTANewFileWizard"); //$NON-NLS-1$
	}
}
