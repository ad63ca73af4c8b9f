package com.ibm.voicetools.editor.lxml.ui.internal.actions;

import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.lxml.ui.internal.LXMLUIPlugin;
import com.ibm.voicetools.editor.lxml.ui.internal.writer.ASRLexiconWriter;
import com.ibm.voicetools.editor.lxml.ui.internal.writer.TTSLexiconWriter;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconListener;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Pronunciation action for lexicon documents. As a LexiconListener it also receives pronunciations
 * and writes them into the document with the writer that matches its phonology.
 */
public class LXMLPronunciationAction extends PronunciationAction implements LexiconListener {

  // the words this action looks for
  private static final String[] WORDLIST = { "lexicon" };

  int wordPhonologyType = 0;
  int filePhonologyType = 0;
  /**
   * A one-slot array is reused on every addToDocument call because the writers take an array.
   */
  Lexicon[] morePronunciations = new Lexicon[1];
  Lexicon newPronunciation = null;
  /**
   * Set by editorUniqueGetComposePhonology. addToDocument reads it, so that method must have run
   * first.
   */
  DocumentImpl document = null;

  public LXMLPronunciationAction(ResourceBundle resources, String prefix, ITextEditor editor,
      int type) {
    super(resources, prefix, editor, type);
  }

  /**
   * Returns the words this action looks for.
   *
   * @return A unique array of words.
   */
  protected String[] editorUniqueGetWords() {
    // The same array is returned on every call, so callers must not modify it.
    return WORDLIST;
  }

  /**
   * Returns the preference store of this plugin.
   *
   * @return The plugin's preference store.
   */
  protected IPreferenceStore editorUniqueGetPreferenceStore() {
    // Depends on the plugin constructor having run; getInstance returns null before then.
    return LXMLUIPlugin.getInstance().getPreferenceStore();
  }

  /**
   * Check to see if the document is PPL or SSML.
   * return 8192 for SSML or 4096 for PPL
   */
  protected int editorUniqueGetComposePhonology() {

    int phonologyType;

    document = (DocumentImpl) (((IDOMModel) getModel()).getDocument());

    // Any phonology other than PPL, including ECI, is treated as SSML.
    if (!(getPhonologyType(document).equalsIgnoreCase("PPL")))
      phonologyType = 8192;
    else
      phonologyType = 4096;

    return phonologyType;
  }

  /**
   * Returns the title to be used by failure dialogs on the play button.
   *
   * @return <code>PronunciationErrorPlayTitle</code>
   */
  protected String editorUniqueGetPlayTitle() {
    return "PronunciationErrorPlayTitle";
  }

  /**
   * Returns the title to be used by the success dialog on the generate button.
   *
   * @return <code>PronunciationGenerateTitle</code>
   */
  protected String editorUniqueGetGenerateTitle() {
    return "PronunciationGenerateTitle";
  }

  /**
   * Returns the title to be used by failure dialogs.
   *
   * @return <code>PronunciationErrorTitle</code>
   */
  protected String editorUniqueGetTitle() {
    return "PronunciationErrorTitle";
  }

  /** Display an error dialog when the selection is invalid
   * ("no selection made").
   */
  protected void editorUniqueDisplayErrorNoSelection() {

    // This uses the play title, not the general error title.
    VoicetoolsResourceHandler.displayErrorDialog(
      editorUniqueGetPlayTitle(),
      "PronunciationErrorNoSelection");
    return;
  }

  /** Display an error dialog when playing the selection raises an exception.
   * @param e Captured exception to include in the error dialog.
   */
  protected void editorUniqueDisplayPlayTitleException(Exception e) {

    // e.getMessage() may be null and is passed through unchanged.
    VoicetoolsResourceHandler.displayErrorDialogKnownMessage(
      editorUniqueGetPlayTitle(),
      e.getMessage());
  }

  /** Display an error dialog when using the selection raises an exception.
   * @param e Captured exception to include in the error dialog.
   */
  protected void editorUniqueDisplayTitleException(Exception e) {

    VoicetoolsResourceHandler.displayErrorDialogKnownMessage(
      editorUniqueGetTitle(),
      e.getMessage());
  }

  /** Display an error dialog when using the selection fails due to multiple
   * words being selected.
   */
  protected void editorUniqueDisplayErrorMultipleSelection() {

    VoicetoolsResourceHandler.displayErrorDialog(
      editorUniqueGetTitle(),
      "PronunciationErrorMultipleSelection");
    return;
  }

  /** Display an error dialog for a missing lexicon root tag. */
  protected void editorUniqueDisplayErrorRootTagMissing() {

    VoicetoolsResourceHandler.displayErrorDialog(
      editorUniqueGetTitle(),
      "PronunciationErrorLXMLTagMissing");
    return;
  }

  /** Display an error dialog for a word that already exists. */
  protected void editorUniqueDisplayWordAlreadyExists() {

    VoicetoolsResourceHandler.displayErrorDialog(
      editorUniqueGetTitle(),
      "PronunciationErrorWordAlreadyExists");
    return;
  }

  /** Display an invalid tag error dialog. */
  protected void editorUnqiueDisplayErrorInvalidTag() {

    VoicetoolsResourceHandler.displayErrorDialog(
      editorUniqueGetTitle(),
      "PronunciationErrorInvalidTag");
    return;
  }

  /** Display success dialog for using prons from the current document. */
  protected void editorUniqueDisplayGenerateSucess() {

    VoicetoolsResourceHandler.displayInformationDialog(
      editorUniqueGetGenerateTitle(),
      "PronunciationGenerateSuccess");
  }

  /** Display unsuccess dialog for using prons from the current document. */
  protected void editorUniqueDisplayGenerateUnSucess() {

    VoicetoolsResourceHandler.displayErrorDialog(
      editorUniqueGetGenerateTitle(),
      "PronunciationGenerateUnsuccess");
  }

  /** Display dialog for when no words are found. */
  protected void editorUniqueDisplayGenerateNoWords() {

    VoicetoolsResourceHandler.displayInformationDialog(
      editorUniqueGetGenerateTitle(),
      "PronunciationGenerateNoWords");
  }

  /** Display error dialog for being unable to locate the view. */
  protected void editorUniqueDisplayUnknownWordViewNotInitialized() {

    VoicetoolsResourceHandler.displayErrorDialog(
      editorUniqueGetTitle(),
      "PronunciationUnknownWordViewNotInitialized");
  }

  /**
   * The compose dialog applies its pronunciation to this action, which writes it into the open
   * lexicon.
   */
  public void setLexiconListener() {
    pronunciationManager.setLexiconListener(this);
  }

  /**
   * fileType is ignored; the writer is chosen from the document's phonology.
   */
  public boolean applyLexicon(Pronunciation pronunciation, int fileType) {

    if (pronunciation == null)
      return false;
    // The cast through Object compiles for any Pronunciation, but it throws ClassCastException at
    // run time unless the object really is a Lexicon.
    if (addToDocument((Lexicon) (Object) pronunciation))
      return true;
    else
      return false;
  }

  public boolean addToDocument(Lexicon lexicon) {

    String phonologyType;

    if (lexicon == null)
      return false;
    // Replaces the previous entry, so exactly one lexicon is written per call.
    morePronunciations[0] = lexicon;
    phonologyType = getPhonologyType(document);
    // A writer failure is reported only by returning false and printing a short line to standard
    // error; the exception itself is not printed.
    try {
      // PPL goes to the ASR writer and anything else to the TTS writer, matching the choice in
      // editorUniqueGetComposePhonology.
      if (!phonologyType.equalsIgnoreCase("PPL"))

        new TTSLexiconWriter(getPronunciationManager()).
                            updateDocument(document,
                                           morePronunciations, 
                                           1);
      else

        new ASRLexiconWriter(getPronunciationManager()).
                             updateDocument(document, 
                                            morePronunciations, 
                                            1);
    } catch (Exception e) {
      System.err.println("Lexicon Writer Error");
      return false;
    }
    return true;
  }

  /**
   * Determine whether a document is PPL document or not.
   *
   * @param document The document to examine.
   * @return "PPL" or "ECI"
   */
  private String getPhonologyType(DocumentImpl document) {

    // In order to determine whether or not the document is ASR or TTS based we 
    // look at the alphabet attribute of the first lexicon element. If it 
    // starts with "x-ibmasr" the phonology is PPL, otherwise it is ECI.
    String phonologyType = null;
    org.w3c.dom.NodeList list = null;
    org.w3c.dom.NamedNodeMap map = null;
    // If the document has no lexicon element, or the first one has no alphabet attribute, the
    // missing tag is reported and ECI is assumed. Only that first element is examined.
    list = document.getElementsByTagName("lexicon");
    org.w3c.dom.Node node = list.item(0);
    if (node != null) {
      map = node.getAttributes();
      node = map.getNamedItem("alphabet");
    }
    if (node == null) {
      editorUniqueDisplayErrorRootTagMissing();
      return "ECI";
    }
    // This is a case-sensitive prefix test, so any alphabet value beginning with x-ibmasr counts
    // as PPL.
    if (node.getNodeValue().startsWith("x-ibmasr"))
      phonologyType = "PPL";
    else
      phonologyType = "ECI"; // Any phonology but "PPL" will work.

    return phonologyType;
  }

}
