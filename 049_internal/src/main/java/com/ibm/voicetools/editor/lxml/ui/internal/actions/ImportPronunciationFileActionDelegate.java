/*
 * Starts the import of a pronunciation file into the editor the workbench last made active.
 * setActiveEditor stores the editor, and dispose clears it. Each call to run builds a new
 * ImportPronunciationFileAction over the current editor and runs it inside a Runnable handed to
 * the inherited runWhileBusy. runWithEvent forwards to run. getTextEditor accepts a
 * StructuredTextEditor directly, unwraps a multi-page XML editor through its ITextEditor adapter,
 * and otherwise yields null.
 */
package com.ibm.voicetools.editor.lxml.ui.internal.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.srgxml.ui.internal.tabletree.XMLMultiPageEditorPart;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class ImportPronunciationFileActionDelegate extends AbstractVoiceToolsActionDelegate {

  /**
   * Holds the editor between setActiveEditor and dispose, and is null outside that span.
   */
  private IEditorPart fEditor;

  public ImportPronunciationFileActionDelegate() {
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
      // The keys use the same ImportPronunciationFileAction. prefix that run passes to the action
      // it creates.
      action.setText(
          VoicetoolsResourceHandler.getString("ImportPronunciationFileAction.label")); //$NON-NLS-1$
      action.setToolTipText(
		VoicetoolsResourceHandler.getString("ImportPronunciationFileAction.tooltip")); //$NON-NLS-1$
      action.setDescription(VoicetoolsResourceHandler.getString("ImportPronunciationFileAction.description")); //$NON-NLS-1$
    }
  }

  /**
   * @see IActionDelegate2#runWithEvent(IAction, Event)
   */
  public void runWithEvent(IAction action, Event event) {
    run(action);
  }

  public void init(IViewPart view) {
  }

  protected StructuredTextEditor getTextEditor() {

    StructuredTextEditor editor = null;
    // Get active editor from the saved editor
    if (fEditor instanceof XMLMultiPageEditorPart) {
      // The adapter returned by the multi-page editor must be a StructuredTextEditor, or this cast
      // throws ClassCastException.
      editor =
        (StructuredTextEditor) ((XMLMultiPageEditorPart) fEditor).getAdapter(ITextEditor.class);
    } else if (fEditor instanceof StructuredTextEditor) {
      editor = (StructuredTextEditor) fEditor;
    }

    // Null if no editor was set, if dispose ran, or if the editor matched neither branch.
    return editor;
  }

  /** 
  * @see IActionDelegate#run(IAction)
  */
  public void run(IAction action) {

    // The work is wrapped in a Runnable for the inherited runWhileBusy rather than done inline.
    runWhileBusy(
      new Runnable() {
        public void run() {

          // The constructor casts the editor and calls getTextViewer on it, so this step needs
          // getTextEditor to return non-null.
          ImportPronunciationFileAction importPronunciationFileAction =
            new ImportPronunciationFileAction(
              VoicetoolsResourceHandler.getResourceBundle(),
                  "ImportPronunciationFileAction.",
              getTextEditor());

          // The action reads the editor's file input and chooses the ASR or TTS writer from that
          // file. It then shows the file dialog and writes any selected file's lexicons into the
          // open document.
          importPronunciationFileAction.run();
        }
      });

  }
}
