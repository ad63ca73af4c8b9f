package com.ibm.voicetools.editor.graphical.actions;

import com.ibm.voicetools.editor.multipage.IGenericDynamicPageActionContributor;

import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action contributor for EditorParts being contributed from the dynamic
 * editors plugin extension.
 * 
 */
public class DynamicFullEditorActionBarContributor extends GenericGraphicActionBarContributor implements
        IGenericDynamicPageActionContributor {

  /**
   * These overrides only call the superclass. They add nothing to the menu, cool bar or status
   * line.
   */
  public void contributeToCoolBar(ICoolBarManager coolBarManager) {
    super.contributeToCoolBar(coolBarManager);
  }

  public void contributeToMenu(IMenuManager menubar) {
    super.contributeToMenu(menubar);
  }

  public void contributeToStatusLine(IStatusLineManager statusLineManager) {
    super.contributeToStatusLine(statusLineManager);
  }

  /**
   * The toolbar shows these items in the order they are added. Each getAction lookup needs
   * buildActions to have registered the id first. init runs buildActions before super.init, which
   * calls this method.
   */
  public void contributeToToolBar(IToolBarManager toolBarManager) {
    super.contributeToToolBar(toolBarManager);
    toolBarManager.add(getAction(ActionFactory.DELETE.getId()));
    toolBarManager.add(getAction(ActionFactory.UNDO.getId()));
    toolBarManager.add(getAction(ActionFactory.REDO.getId()));
    // Zoom requires knowing which action id to use for the zoom in or zoom out
    // actions
    toolBarManager.add(getAction(GEFActionConstants.ZOOM_IN));
    toolBarManager.add(getAction(GEFActionConstants.ZOOM_OUT));
  }

  /*
   * (non-JavaDoc)
   * 
   * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.IActionBars)
   */
  public void init(IActionBars bars) {
    super.init(bars);
  }

  /*
   * (non-JavaDoc)
   * 
   * @see com.ibm.voicetools.editor.graphical.actions.GenericGraphicActionBarContributor#buildActions()
   */
  protected void buildActions() {
    // Only build the actions that have not been registered yet
    if (null == getAction(ActionFactory.DELETE.getId())) {
      // Each registration also adds a part listener and a global action key. The null checks keep
      // a repeated buildActions call from adding these twice.
      addRetargetAction(new DeleteRetargetAction());
    }
    if (null == getAction(ActionFactory.UNDO.getId())) {
      addRetargetAction(new UndoRetargetAction());
    }
    if (null == getAction(ActionFactory.REDO.getId())) {
      addRetargetAction(new RedoRetargetAction());
    }
    // Zoom requires knowing which action id to use for the zoom in or zoom out
    // actions
    if (null == getAction(GEFActionConstants.ZOOM_IN)) {
      addRetargetAction(new ZoomInRetargetAction());
    }
    if (null == getAction(GEFActionConstants.ZOOM_OUT)) {
      addRetargetAction(new ZoomOutRetargetAction());
    }
  }

}
