/*
 * Runs the compose-pronunciation command on the editor the workbench last made active.
 * setActiveEditor records the editor, and getTextEditor turns it into a StructuredTextEditor.
 * createPronunciationAction wraps that editor in an LXMLPronunciationAction of type 2.
 * runWithEvent simply forwards to the inherited run(IAction). dispose drops the editor reference,
 * so later lookups yield null.
 */
package com.ibm.voicetools.editor.lxml.ui.internal.actions;

import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.actions.PronunciationActionDelegate;
import com.ibm.voicetools.editor.srgxml.ui.internal.tabletree.XMLMultiPageEditorPart;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class ComposePronunciationActionDelegate extends PronunciationActionDelegate {

  /**
   * Null until setActiveEditor is called, and null again after dispose.
   */
  private IEditorPart fEditor;

  public ComposePronunciationActionDelegate() {
    super();
  }

  /**
   * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
   */
  public void setActiveEditor(IAction action, IEditorPart editor) {
    fEditor = editor;
  }

  /**
   * Called when this action delegate is disposed
   */
  public void dispose() {
    fEditor = null;
  }

  /**
   * Sets the label, tool tip, and description if the action is not null.
   */
  public void init(IAction action) {

    if (action != null) {
      // All three keys share the ComposePronunciationAction. prefix that createPronunciationAction
      // also passes to the action.
      action.setText(VoicetoolsResourceHandler.getString("ComposePronunciationAction.label")); //$NON-NLS-1$
      action.setToolTipText(
        VoicetoolsResourceHandler.getString("ComposePronunciationAction.tooltip")); //$NON-NLS-1$
      action.setDescription(
        VoicetoolsResourceHandler.getString(
          "ComposePronunciationAction.description")); //$NON-NLS-1$
    }
  }

  /**
   * @see IActionDelegate2#runWithEvent(IAction, Event)
   */
  public void runWithEvent(IAction action, Event event) {
    run(action);
  }

  /**
   * No view-specific setup is done.
   */
  public void init(IViewPart view) {
  }

  protected StructuredTextEditor getTextEditor() {

    StructuredTextEditor editor = null;
    // Get active editor from the saved editor
    if (fEditor instanceof XMLMultiPageEditorPart) {
      // A multi-page editor is asked for its ITextEditor adapter, and the cast requires that
      // adapter to be a StructuredTextEditor.
      editor =
        (StructuredTextEditor) ((XMLMultiPageEditorPart) fEditor).getAdapter(ITextEditor.class);
    } else if (fEditor instanceof StructuredTextEditor) {
      editor = (StructuredTextEditor) fEditor;
    }

    // Null when no editor is set, after dispose, or when the editor is of neither supported type.
    return editor;
  }

  /**
   * getTextEditor is read each time an action is created, so the action binds to the editor active
   * at that moment and may receive null.
   */
  protected PronunciationAction createPronunciationAction() {

    // 2 selects the compose action type
    return new LXMLPronunciationAction(
      VoicetoolsResourceHandler.getResourceBundle(),
      "ComposePronunciationAction.", //$NON-NLS-1$
      getTextEditor(),
      2);
  }

}
