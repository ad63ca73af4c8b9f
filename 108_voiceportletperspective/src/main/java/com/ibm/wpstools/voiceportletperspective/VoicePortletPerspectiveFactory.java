package com.ibm.wpstools.voiceportletperspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Sets up the voice portlet perspective: a left column with navigator and outline folders, a
 * folder under the editor area, and the New wizard, Show View and action set shortcuts.
 */
public class VoicePortletPerspectiveFactory implements IPerspectiveFactory {

    /**
     * Unique identifier for the Links View.
     */
    public static final String ID_LINKS_VIEW = "com.ibm.iwt.linksview.LinksView"; //$NON-NLS-1$

    /**
     * Unique identifier for the Thumbnail View.
     */
    public static final String ID_THUMBNAIL_VIEW = "com.ibm.iwt.ui.thumbnailView"; //$NON-NLS-1$

    /**
     * Unique identifier for the Gallery View.
     */
    public static final String ID_GALLERY_VIEW = "com.ibm.iwt.ui.galleryView"; //$NON-NLS-1$

    /**
     * Unique identifier for the Color Palette View.
     */
    public static final String ID_COLOR_VIEW = "com.ibm.iwt.colorpalette.ColorPalette"; //$NON-NLS-1$

    /**
     * Unique identifier for the Style View.
     */
    public static final String ID_STYLE_VIEW = "com.ibm.etools.webedit.css.styleoutline"; //$NON-NLS-1$

    /**
     * Unique identifier for the Console View.
     */
    public static final String ID_CONSOLE_VIEW = "org.eclipse.debug.ui.ConsoleView"; //$NON-NLS-1$

    private static final String copyright = "(c) Copyright Example Vendor 2001, 2002.";

    public VoicePortletPerspectiveFactory() {
    }

    /**
     * @see IPerspectiveFactory#createInitialLayout(IPageLayout)
     */
    public void createInitialLayout(IPageLayout layout) {
        defineLayout(layout);
        defineActions(layout);
    }

    /**
     * Define the actions to appear in the new Wizard menu, the Window->Show View submenu, and
     * 'Other ...' dialog for the perspective, and the Window Action set menu.
     * 
     * @param layout
     *            the page layout.
     */
    public void defineActions(IPageLayout layout) {
        layout.addNewWizardShortcut("PortletProjectCreation");
        layout.addNewWizardShortcut("VoiceXMLEditor");
        layout.addNewWizardShortcut("VoiceXMLJSPEditor");
        layout.addNewWizardShortcut("SRGXMLEditor");
        layout.addNewWizardShortcut("JSGFEditor");
        layout.addNewWizardShortcut("ABNFEditor");
        layout.addNewWizardShortcut("AudioRecorder");
        layout.addNewWizardShortcut("LexiconEditor");
        layout.addNewWizardShortcut("com.ibm.etools.webtools.wizards.basic.HTMLWebRegionWizard");
        layout.addNewWizardShortcut("com.ibm.etools.webtools.wizards.basic.JSPWebRegionWizard");
        layout.addNewWizardShortcut("com.ibm.etools.webtools.wizards.basic.ServletWebRegionWizard");

        // add "Show View" actions
        layout.addShowViewShortcut("com.ibm.etools.server.tools.configuration");
        layout.addShowViewShortcut("com.ibm.etools.server.tools.control");
        layout.addShowViewShortcut("com.ibm.etools.rsc.ui.view.DBAResourceNavigator");
        layout.addShowViewShortcut("com.ibm.etools.rsc.ui.view.DBAExplorer");
        layout.addShowViewShortcut("com.ibm.etools.server.proxy.view");

        // Add Action Set menu items
        layout.addActionSet("com.ibm.iwt.webtools.WebMainActionSet");
        layout.addActionSet("org.eclipse.jdt.ui.JavaActionSet");
        layout.addActionSet("com.ibm.voicetools.conversion.grammar.GrammarConversionActionSet");
        layout.addActionSet("com.ibm.voicetools.conversion.vxml.VXMLConversionActionSet");
        layout.addActionSet("com.ibm.voicetools.audio.analysis.TestMicActionSet");
        layout.addActionSet("com.ibm.wpstools.portletlogviewer.LogViewerActionSet");
        layout.addActionSet("com.ibm.voicetools.conversion.audio.AudioConversionActionSet");
        layout.addActionSet("com.ibm.voicetools.grammar.testtool.mrcp.MRCPTestGrammarActionSet");
    }

    /**
     * Define the initial layout for the perspective.
     * 
     * @param layout
     *            the page layout.
     */
    public void defineLayout(IPageLayout layout) {

        // Editors are placed for free.
        String editorArea = layout.getEditorArea();

        // Place navigator(s) view to the left of the editor area.
        IFolderLayout left = layout.createFolder("editornavigator", IPageLayout.LEFT, //$NON-NLS-1$
        (float) 0.27, editorArea);
        left.addView("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$

        // This folder is placed relative to "editornavigator", so the left folder must be created
        // first. At 0.5 the navigator keeps the top half of the left column and this folder takes
        // the bottom half.
        IFolderLayout bottom = layout.createFolder("outline", IPageLayout.BOTTOM, //$NON-NLS-1$
        (float) 0.5, "editornavigator");
        bottom.addView("org.eclipse.ui.views.ContentOutline"); // outline view
        bottom.addView("com.ibm.voicetools.ide.views.UnknownWords");

        // place tasklist and problems views to bottom
        IFolderLayout bottomFolder = layout.createFolder("propertysheet", //$NON-NLS-1$
                IPageLayout.BOTTOM, (float) 0.66, editorArea);

        // create tasklist view
        bottomFolder.addView("org.eclipse.ui.views.TaskList"); //$NON-NLS-1$

        // create property sheet view
        bottomFolder.addView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$

        // create problem view
        bottomFolder.addView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$

    }
}
