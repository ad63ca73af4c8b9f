/*
 * Fills in the editorUnique hooks of the shared PronunciationAction for VoiceXML: the element
 * names it handles, the VoiceXML plugin preference store, a fixed compose phonology code, and the
 * resource keys for titles and dialogs. The int type given to the constructor goes straight to the
 * base class, and StructuredTextEditorVXML registers several instances that differ only by type
 * and prefix. Word nodes get special handling for play and compose.
 */
package com.ibm.voicetools.editor.vxml.actions;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.vxml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.util.Pronunciation;
import com.ibm.voicetools.lexicon.util.PronunciationListener;

import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;

public class VoiceXMLPronunciationAction extends PronunciationAction {
	        
	/**
	 * Element names given to the base class through editorUniqueGetWords.
	 */
	private final static String[] WORDLIST =
		{
			"grammar",
			"choice",
			"link",
			"rule",
			"item",
			"token",
			"option" };

	/**
	 * A pronunciation applied in the lexicon's compose dialog is written into the document's
	 * ibmlexicon element.
	 */
	public void setLexiconListener() {
		pronunciationManager.setLexiconListener(new PronunciationListener() {
			// The mode argument is ignored. The result is whatever createLexiconElement returns:
			// true when a word element was inserted, and false when the vxml tag is missing or an
			// identical spelling and pronunciation already exists.
			public boolean applyLexicon(Pronunciation pronunciation, int mode) {
				return IBMLexiconWriter.createLexiconElement(textEditor, pronunciation);
			}
		});
	}

	/**
	 * Matches "word" without regard to case and returns true for any word node, even when no
	 * lexicon entry could be composed, so the caller treats that node as handled; all other nodes
	 * return false.
	 */
	public boolean playSpecialCaseWordNode(IDOMNode node) {

		if ("word".compareToIgnoreCase(node.getNodeName()) == 0) {

			Lexicon entry = composeSpellingAndPronunciation(node);

			if (entry != null) {
			    callPlayPronunciation(entry);
			} 

			return true;
		} else {

			return false;
		}
	}

	/**
	 * Same rule as playSpecialCaseWordNode, but a composed entry goes to callComposePronunciation
	 * instead of playback.
	 */
	public boolean composeSpecialCaseWordNode(IDOMNode node) {
		    
		if ("word".compareToIgnoreCase(node.getNodeName()) == 0) {

			Lexicon entry = composeSpellingAndPronunciation(node);

			if (entry != null) {
			    callComposePronunciation(entry);
			} 

			return true;
		} else {

			return false;
		}
	}

	protected String[] editorUniqueGetWords(){
		
		return WORDLIST;
		
	}
	
	protected IPreferenceStore editorUniqueGetPreferenceStore() {
		    
	    	return VoiceXMLEditorPlugin.getInstance().getPreferenceStore();
	}
    
    /**
     * A fixed phonology code that the base class uses when composing; it is the same for every
     * instance, whatever its type.
     */
    protected int editorUniqueGetComposePhonology() {
        
            return 4096;
    }
    
    /**
     * The title getters return resource-bundle keys, not display text, and the dialog methods
     * below pass these keys to VoiceXMLResourceHandler.
     */
    protected String editorUniqueGetPlayTitle(){
	    
	    	return "VoiceXMLPronunciationErrorPlayTitle";
    }
    
    protected String editorUniqueGetGenerateTitle(){
	    
	    	return "VoiceXMLPronunciationGenerateTitle";
    }
    
    protected String editorUniqueGetTitle(){
	    
	    	return "VoiceXMLPronunciationErrorTitle";
    }
    
   protected void editorUniqueDisplayErrorNoSelection() {
        
            VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetPlayTitle(),"VoiceXMLPronunciationErrorNoSelection");
     }
   
   /**
    * The exception variants show the exception's own message through
    * displayErrorDialogKnownMessage instead of looking up a message key.
    */
   protected void editorUniqueDisplayPlayTitleException(Exception e){
	   VoiceXMLResourceHandler.displayErrorDialogKnownMessage(
			  editorUniqueGetPlayTitle (),
	    			e.getMessage());
   }
   
   protected void editorUniqueDisplayTitleException(Exception e){
	   VoiceXMLResourceHandler.displayErrorDialogKnownMessage(
			   editorUniqueGetTitle (),
			   e.getMessage());
   }
   
   protected void editorUniqueDisplayErrorMultipleSelection(){
	   VoiceXMLResourceHandler.displayErrorDialog(
			   editorUniqueGetTitle (),
			   "VoiceXMLPronunciationErrorMultipleSelection");
   }
   
  protected void editorUniqueDisplayErrorRootTagMissing(){
	   VoiceXMLResourceHandler.displayErrorDialog(
			   editorUniqueGetTitle (),
			   "VoiceXMLPronunciationErrorVXMLTagMissing");
   }
  
  protected void editorUniqueDisplayWordAlreadyExists(){
	  VoiceXMLResourceHandler.displayErrorDialog(
			   editorUniqueGetTitle (),
			   "VoiceXMLPronunciationErrorWordAlreadyExists");
	  
  }
  
  protected void editorUnqiueDisplayErrorInvalidTag(){
	  VoiceXMLResourceHandler.displayErrorDialog(
			   editorUniqueGetTitle (),
			   "VoiceXMLPronunciationErrorInvalidTag");
  }
   
  /**
   * The generate outcomes share the generate title: success and the no-words case show information
   * dialogs, and failure shows an error dialog.
   */
  protected void editorUniqueDisplayGenerateSucess(){
	  VoiceXMLResourceHandler.displayInformationDialog(
			  editorUniqueGetGenerateTitle (),
			  "VoiceXMLPronunciationGenerateSuccess");
  }
  
  protected void editorUniqueDisplayGenerateUnSucess(){
	  VoiceXMLResourceHandler.displayErrorDialog(
			  editorUniqueGetGenerateTitle (),
			  "VoiceXMLPronunciationGenerateUnsuccess");
  }
  protected void editorUniqueDisplayGenerateNoWords(){
	  VoiceXMLResourceHandler.displayInformationDialog(
			  editorUniqueGetGenerateTitle (),
			  "VoiceXMLPronunciationGenerateNoWords");
  }
  protected void editorUniqueDisplayUnknownWordViewNotInitialized() {
	  VoiceXMLResourceHandler.displayErrorDialog(
			editorUniqueGetTitle (),
			"VoiceXMLPronunciationUnknownWordViewNotInitialized");
  }
    public VoiceXMLPronunciationAction(
		ResourceBundle bundle,
		String prefix,
		ITextEditor editor,
		int type) {
		super(bundle, prefix, editor, type);
	}
}
