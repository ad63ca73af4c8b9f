/*
 * Action bar contributor for pages of a dynamic multi-page XML editor. It wraps a WST source page
 * contributor and an extended contributor read from action extensions declared for EDITOR_ID.
 * Init, dispose, menu, toolbar, status line and active-editor calls are passed to both. When the
 * active page switches, source-viewer-specific contributions are enabled for a
 * StructuredTextEditor page and disabled for any other page.
 */
package com.ibm.voicetools.editor.multipage.srgxml.ui.internal.tabletree;

import com.ibm.voicetools.editor.multipage.extensions.DynamicMultiPageXMLEditor;
import com.ibm.voicetools.editor.multipage.extensions.DynamicPageActionContributor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorActionBuilder;
import org.eclipse.wst.sse.ui.internal.IExtendedContributor;
import org.eclipse.wst.sse.ui.internal.ISourceViewerActionBarContributor;
import org.eclipse.wst.xml.ui.internal.tabletree.SourcePageActionContributor;

public class SourcePageActionBarContributor extends DynamicPageActionContributor {
    /**
     * Created in the constructor and given the same action bars as this contributor in init.
     */
    public IEditorActionBarContributor sourceViewerActionContributor = null;
    /**
     * Set by setActiveEditor; until it is set, setActivePage skips the source or design switching.
     */
    protected DynamicMultiPageXMLEditor multiPageEditor = null;
    private static final String EDITOR_ID = "com.ibm.voicetools.editor.multipage.srgxml.SRGXMLMultiPageEditorPart"; //$NON-NLS-1$

    private IExtendedContributor extendedContributor;

    public SourcePageActionBarContributor() {
        super();
        this.sourceViewerActionContributor = new SourcePageActionContributor();
        // Every later use of the result is guarded against null.
        this.extendedContributor = new ExtendedEditorActionBuilder().readActionExtensions(EDITOR_ID);
    }

    // --- Overriding declared methods ---

    public void init(IActionBars bars) {
        super.init(bars);
        // With null bars, the source viewer contributor is not initialised.
        if (bars != null)
            initSourceViewerActionContributor(bars);
    }

    protected void initSourceViewerActionContributor(IActionBars bars) {
        if (this.sourceViewerActionContributor != null)
            this.sourceViewerActionContributor.init(bars, getPage());
    }

    public void dispose() {
        super.dispose();
        if (this.sourceViewerActionContributor != null)
            this.sourceViewerActionContributor.dispose();
        if (extendedContributor != null)
            extendedContributor.dispose();
    }

    /**
     * Final, so the order stays fixed: base contributions, then the subclass hook, then extended
     * actions; subclasses add items through addToMenu.
     */
    public final void contributeToMenu(IMenuManager menu) {
        super.contributeToMenu(menu);
        addToMenu(menu);
        if (extendedContributor != null)
            extendedContributor.contributeToMenu(menu);
    }

    /**
     * Adds actions/submenus to the editor menu.
     * 
     * @param menu
     */
    protected void addToMenu(IMenuManager menu) {
    }

    /**
     * Unlike the other contribute methods, this one does not call super first.
     */
    public final void contributeToPopupMenu(IMenuManager menu) {
        addToPopupMenu(menu);
        if (extendedContributor != null)
            extendedContributor.contributeToPopupMenu(menu);
    }

    /**
     * Adds actions/submenus to a popup menu.
     * 
     * @param menu
     */
    protected void addToPopupMenu(IMenuManager menu) {
    }

    public final void contributeToToolBar(IToolBarManager toolBarManager) {
        super.contributeToToolBar(toolBarManager);
        addToToolBar(toolBarManager);
        if (extendedContributor != null)
            extendedContributor.contributeToToolBar(toolBarManager);
    }

    /**
     * Adds actions to a toolbar.
     * 
     * @param toolBarManager
     */
    protected void addToToolBar(IToolBarManager toolBarManager) {
    }

    public final void contributeToStatusLine(IStatusLineManager statusLineManager) {
        super.contributeToStatusLine(statusLineManager);
        addToStatusLine(statusLineManager);
        if (extendedContributor != null)
            extendedContributor.contributeToStatusLine(statusLineManager);
    }

    /**
     * Adds contributions/submenus to the status line.
     * 
     * @param statusLineManager
     */
    protected void addToStatusLine(IStatusLineManager statusLineManager) {
    }

    /**
     * Only the extended contributor's toolbar actions are refreshed here.
     */
    public void updateToolbarActions() {
        if (extendedContributor != null)
            extendedContributor.updateToolbarActions();
    }

    /**
     * @see IEditorActionBarContributor#setActiveEditor(IEditorPart)
     */
    public void setActiveEditor(IEditorPart part) {
        // A part that is not a DynamicMultiPageXMLEditor leaves the previous multiPageEditor in
        // place.
        if (part instanceof DynamicMultiPageXMLEditor) {
            this.multiPageEditor = (DynamicMultiPageXMLEditor) part;
        }

        super.setActiveEditor(part);
        updateToolbarActions();
        if (extendedContributor != null)
            extendedContributor.setActiveEditor(part);
    }

    /**
     * Enables the source viewer specific contributions only while the
     * source page is active.
     */
    public void setActivePage(IEditorPart part) {
        if (this.multiPageEditor != null) {
            // A StructuredTextEditor page counts as the source page; every other page, including
            // null, is treated as a design page.
            if (part != null && part instanceof StructuredTextEditor) {
                activateSourcePage(part);
            } else {
                activateDesignPage(part);
            }
        }
        updateToolbarActions();

        // Rebuilds the action bars so the enablement change takes effect.
        IActionBars actionBars = getActionBars();
        if (actionBars != null) {
            actionBars.updateActionBars();
        }
    }

    // --- custom nonsubclassed methods ---
    protected void activateDesignPage(IEditorPart part) {
        // Only acts when the contributor implements ISourceViewerActionBarContributor; otherwise a
        // page switch changes nothing here.
        if (this.sourceViewerActionContributor != null && this.sourceViewerActionContributor instanceof ISourceViewerActionBarContributor) {
            // A null page makes the multi-page editor itself the contributor's active editor.
            if (part == null) {
                this.sourceViewerActionContributor.setActiveEditor(this.multiPageEditor);
            } else {
                this.sourceViewerActionContributor.setActiveEditor(part);
            }
            ((ISourceViewerActionBarContributor) this.sourceViewerActionContributor).setViewerSpecificContributionsEnabled(false);
        }
    }

    protected void activateSourcePage(IEditorPart part) {
        // Same guard as activateDesignPage, but the source page is set as active and
        // viewer-specific contributions are enabled.
        if (this.sourceViewerActionContributor != null && this.sourceViewerActionContributor instanceof ISourceViewerActionBarContributor) {
            this.sourceViewerActionContributor.setActiveEditor(part);
            ((ISourceViewerActionBarContributor) this.sourceViewerActionContributor).setViewerSpecificContributionsEnabled(true);
        }
    }

}
