/*
 * Collects every word the pronunciation verifier finds in the editor's document and asks the
 * lexicon manager to generate a pool for them in the file's project. run stops early if the file
 * has syntax errors, and reports success, failure or an empty word list in a dialog.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.action.GrammarGeneratePoolAction;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IFileEditorInput;

/**
 * GeneratePoolAction
 */
public class GeneratePoolAction  extends  GrammarGeneratePoolAction {

  /**
   * Its input must be a file input, since run casts it to IFileEditorInput.
   */
  private	GrammarSEFEditor editor = null;

  /**
   * GeneratePoolAction constructor comment.
   */
  protected GeneratePoolAction(GrammarSEFEditor editor) {
    this(editor, ABNFSEFPlugin.getResourceString("GeneratePoolAction.label"));
  }

  /**
   * GeneratePoolAction constructor comment.
   */
  protected GeneratePoolAction(GrammarSEFEditor editor, String text) {
    super(text);
	this.editor = editor;
  }

  /**
   * GeneratePoolAction constructor comment.
   */
  protected GeneratePoolAction(GrammarSEFEditor editor, String text, ImageDescriptor image) {
    super(text, image);		
	this.editor = editor;	
  }

  public void run() {
	if (hasSyntaxErrors( ((IFileEditorInput)editor.getEditorInput()).getFile() ) )
	  return;

	IDocument doc = editor.getDocument();
	VerifyPronunciationAction	verify = new VerifyPronunciationAction(editor); 

	HashMap hashMap = null;
	try {
	  // The words are the map's keys; a BadLocationException gives an empty map, which leads to
	  // the no-words message.
	  hashMap = verify.getWord(doc);
	} catch (BadLocationException ble) {
	  hashMap = new HashMap();
	}

	ArrayList list= new ArrayList(hashMap.keySet());
	if(list.size()>0){
	  LexiconManager lm = editor.getLexiconManager();
	  // Words are handed over in sorted order.
	  Collections.sort(list);

	  int generatePoolResult = lm.generatePool( ((IFileEditorInput)editor.getEditorInput()).getFile().getProject(), null, list);
	  // A result of 0 counts as success, after which pronunciations are checked again; any other
	  // value is logged and shown as an error.
	  if (generatePoolResult == 0) {
		editor.verifyPronunciation();
	  	MessageDialog.openInformation(null, ABNFSEFPlugin.getResourceString("GeneratePoolAction.result.title"
			),ABNFSEFPlugin.getResourceString("GeneratePoolAction.result.success"));		
	  } else {
		Log.log(this, "ERROR generatePool result=" +generatePoolResult);
		MessageDialog.openError(null, ABNFSEFPlugin.getResourceString("GeneratePoolAction.result.title"
			),ABNFSEFPlugin.getResourceString("GeneratePoolAction.result.unsuccess"));					
	  }
	} else {
		MessageDialog.openInformation(null, ABNFSEFPlugin.getResourceString("GeneratePoolAction.result.title"
			),ABNFSEFPlugin.getResourceString("GeneratePoolAction.result.nowords"));
	} //end if
  } //end run

}//end class
