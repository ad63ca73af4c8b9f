/*
 * Imports a user-chosen pronunciation file into the open lexicon document. run takes the project
 * from the edited file and picks a writer. An ASR writer with *.pbs and *.pbsp filters is used
 * when that writer accepts the edited file's path; otherwise a TTS writer with an *.eci filter is
 * used. It then shows a resource dialog limited to those filters. The chosen file is converted
 * into Lexicon objects, and the writer updates the XML document while redraw is off. Exceptions
 * from the update are shown in an error dialog and printed.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.StructuredTextViewer;
import com.ibm.sse.model.xml.document.XMLDocument;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.editor.lxml.writer.ASRLexiconWriter;
import com.ibm.voicetools.editor.lxml.writer.TTSLexiconWriter;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class ImportPronunciationFileAction extends TextEditorAction {
	
	private IProject currentProject;
	private StructuredTextEditor textEditor;
	private StructuredTextViewer textViewer;
	private IFileEditorInput fileEditorInput;
	private IFile editorFile;

	public ImportPronunciationFileAction(
		ResourceBundle bundle,
		String prefix,
		ITextEditor editor) {
		super(bundle, prefix, editor);
		
		// The editor is cast, so it must be a StructuredTextEditor. Its viewer is cached once
		// here.
		this.textEditor 	= (StructuredTextEditor)editor;
		this.textViewer 	= textEditor.getTextViewer();
	}

	public void run() {
		
		// Input, file and project are read again on every run. The editor input must be
		// file-backed for this cast to hold.
		this.fileEditorInput = (IFileEditorInput)textEditor.getEditorInput();
		this.editorFile = fileEditorInput.getFile();
		this.currentProject = editorFile.getProject();
		
		LexiconManager lexiconManager = new LexiconManager(this.currentProject);
		IWorkbench workbench = null;
		Shell shell = null;
		try {
			workbench = PlatformUI.getWorkbench();
		} catch (Exception e) {
		}
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// With no active window, the shell stays null and is passed that way as the parent of both
		// dialogs.
		if (window != null) shell = window.getShell();
		
		
		ASRLexiconWriter asr = new ASRLexiconWriter(lexiconManager);
		// The edited file's OS path alone decides the format. A path the ASR writer accepts
		// selects the ASR sources; otherwise formatWriter is switched to the TTS writer and its
		// filter.
		boolean bIsCompositePronunciation = asr.isValidFileSpec(editorFile.getLocation().toOSString());
		String[] fileFilters= new String[]{"*.pbs", "*.pbsp"};
		String[] ttsFileFilters = new String[]{"*.eci"};

		String[] fileSpecs = null;
		
		ASRLexiconWriter formatWriter = asr;
		
		if (bIsCompositePronunciation){
			fileSpecs = fileFilters;
		}
		else{
			TTSLexiconWriter tts = new TTSLexiconWriter(lexiconManager);
			formatWriter = tts;
			fileSpecs = ttsFileFilters;
		}
		String title = null;
		try {		
			// If the string lookup throws, the dialog opens with a null title.
			title = LXMLResourceHandler.getString("ResourceSelectionTitle");
		} catch (Exception e) {
		}		
		ToolsGotoResourceDialog dialog = new ToolsGotoResourceDialog(shell, fileSpecs,title,currentProject);
		dialog.open();
		// Only OK with a file selected goes on. Cancel, no selection, or a folder leaves the
		// document unchanged.
		if (dialog.getReturnCode()==dialog.OK) {
			IResource pronFile = dialog.getSelection();
			
			if (pronFile != null && pronFile instanceof IFile) {
				XMLDocument doc = ((XMLModel)(textEditor.getModel())).getDocument();

				Lexicon[] newLexicons = new PronunciationFileConvertAction().LexiconsFromFile((IFile)pronFile);
				
				// Redraw is off so the viewer does not repaint during the bulk update. It is
				// switched back on after the try, whether the update succeeded or its exception
				// was caught.
				textEditor.getTextViewer().setRedraw(false);
			
				try {
					formatWriter.updateDocument(doc,newLexicons,1);
				} catch (Exception e) {
					MessageDialog.openError(shell, LXMLResourceHandler.getString("ImportPronunciationError.DialogTitle"), LXMLResourceHandler.getString("ImportPronunciationError.ExceptionMessage"));
					e.printStackTrace();
				}		
				textEditor.getTextViewer().setRedraw(true);
				
				
			}
		}

		
	}

}
