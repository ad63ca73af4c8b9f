package com.ibm.voicetools.editor.lxml.ui.internal.actions;

import com.ibm.voicetools.editor.lxml.ui.internal.writer.ASRLexiconWriter;
import com.ibm.voicetools.editor.lxml.ui.internal.writer.TTSLexiconWriter;
import com.ibm.voicetools.editor.wizards.VXMLWizardsMessages;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
<p>Pulls up a file selection dialog and asks the user to select a 
 * pbs, pbsp, or eci file to import and combine with the pronunciation 
 * already in the open document.</p>
  */
public class ImportPronunciationFileAction extends TextEditorAction {

  
  /** The file input of the current editor. */
  private IFileEditorInput fileEditorInput;
  
  /** The open editor's file. */
  private IFile editorFile;
  
  /** The project of the input file. */
  private IProject currentProject;
  
  /** The open editor. */
  private StructuredTextEditor textEditor;
  
  /** The viewer associated with the open editor. */
  private StructuredTextViewer textViewer;
  
  /**
   * Creates the ImportPronunciationFileAction.
   * 
   * @param bundle  The resource bundle of this action.
   * @param prefix  The prefix string this action should use.
   * @param editor  The text editor this action is associated with.
   */
  public ImportPronunciationFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
    // editor must be a StructuredTextEditor or the cast throws. The viewer is captured once, here.
    super(bundle, prefix, editor);

    // Store the values of the editor and view.
    this.textEditor = (StructuredTextEditor) editor;
    this.textViewer = textEditor.getTextViewer();
  }
  
  /**
   * The editor input must be a file input or the cast throws. The input, file and project fields
   * are recomputed on every run.
   */
  public void run() {
    
    // Prepare for the file selection dialog.
    String fileSpecs[];
    IDOMDocument doc;
    Lexicon[] moreProns;
    ASRLexiconWriter lexiconWriter = null;
    boolean isPPL = false;

    // Get the input file of the editor and then the project.
    fileEditorInput = (IFileEditorInput) textEditor.getEditorInput();
    editorFile = fileEditorInput.getFile();
    currentProject = editorFile.getProject();

    // Create a new pronunciation manager for the project.
    LexiconManager pManager = new LexiconManager(currentProject);

    // Get the Workbench and the Shell.
    IWorkbench workbench = null;
    Shell shell = null;
    try {
      workbench = PlatformUI.getWorkbench();
    } 
    catch (Exception e) {
    }
    IWorkbenchWindow wb = workbench.getActiveWorkbenchWindow();
    // With no active window the shell stays null, and the dialogs below open without a parent.
    if (wb != null) {
      shell = wb.getShell();
    }
    
    // Start with the ASR writer; it also checks the editor file's spec.
    lexiconWriter = new ASRLexiconWriter(pManager);

    // Check to see if there is a PPL file open and get the correct file 
    // spec to show. If not, use the eci file specification and the
    // TTS writer.
    isPPL = lexiconWriter.isValidFileSpec(editorFile.getLocation().toOSString());
    // The ASR writer judges the editor file's path. A PPL file offers .pbs and .pbsp sources; any
    // other file offers .eci and switches to the TTS writer.
    String[] fileSpecs1 = {"*.pbs", "*.pbsp"};
    String[] fileSpecs2 = {"*.eci"};
    String[] fileSpecs3 = null;
    if (isPPL) {
      fileSpecs = fileSpecs1;
    } 
    else {
      fileSpecs = fileSpecs2;
      lexiconWriter = new TTSLexiconWriter(pManager);
    }

    // Open a resource dialog, send it the list of file specifications we
    // are looking to insert and tell it what to filter out. This will
    // prevent the user from selecting files that would be of no use to us.
    String title = null;
    try {
      title = VXMLWizardsMessages.ImportPronunciation_DialogTitle;
    }
    catch (Exception e) {
    }
    ToolsGotoResourceDialog fileDialog = 
      new ToolsGotoResourceDialog(shell, fileSpecs, 
          title, currentProject);
    // The return code and the selection are read only after the dialog has closed.
    fileDialog.open();

    // Once a file has been selected and the "OK" button pressed, import
    // its pronunciations into the document.
    if (fileDialog.getReturnCode() == Window.OK) {

      // Get the selection from the user. If it is not null then examine 
      // it. If it is a file then grab the contents and put it into the doc.
      IResource selectionResource = fileDialog.getSelection();
      if (selectionResource != null) {
        // Folders and projects are ignored; only a file can be read for pronunciations.
        if (selectionResource instanceof IFile) {

          // Get the active document.
          doc  = ((IDOMModel) textEditor.getModel()).getDocument();

          // Get the Prons from the file and write them into the
          // active document.
          moreProns = new PronunciationFileConvertAction().LexiconsFromFile((IFile)selectionResource);
          // Redraw is off while the document is rewritten, so the viewer repaints once at the end.
          // Because the catch below swallows every Exception, redraw is turned back on whether or
          // not the write failed.
          textEditor.getTextViewer().setRedraw(false);
          try {
            lexiconWriter.updateDocument(doc, moreProns, 1);
          } 
          catch (Exception e) {
            // The user sees a generic message; the stack trace goes only to standard error.
            String error = VXMLWizardsMessages.ImportPronunciationError_ExceptionMessage;
            String dialogTitle = VXMLWizardsMessages.ImportPronunciation_DialogTitle;
            MessageDialog.openError(shell, dialogTitle, error);
            e.printStackTrace();
          }
          textEditor.getTextViewer().setRedraw(true);
        }
      }
    }
  }
}
