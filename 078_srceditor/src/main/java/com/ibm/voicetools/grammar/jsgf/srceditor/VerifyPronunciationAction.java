/*
 * Finds the words in a JSGF grammar that the lexicon has no pronunciation for, and marks them in
 * the source editor. run() reads the editor's document and uses IDocParser to collect each word
 * with its offsets. It then asks the editor's LexiconManager which words are unknown, stores the
 * result on the document provider, and shows it in the unknown words page. Once addListeners has
 * been called, the provider's unknown-word event paints those offsets yellow and replaces the
 * file's warning marker. Regions reported through the presentation listener are queued in
 * changedRegions, and on the next text change they are reparsed so the unknown words in them are
 * painted again.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.grammar.GrammarPlugin;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.grammar.abnf.srceditor.IDocParser;
import com.ibm.voicetools.grammar.abnf.view.SourceEditorUnknownWordsPage;
import com.ibm.voicetools.grammar.abnf.view.UnknownWordsContent;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.views.unknownwords.UnknownWordsPage;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class VerifyPronunciationAction extends Action {

    /**
     * Registered on the editor by addListeners, so that highlights are reapplied to queued regions
     * after each text change.
     */
    private ITextListener textListener = new TextListener();
    /**
     * Together with showMessage and showError, this gates the dialogs run() may open: no error
     * dialog or confirmation appears while started is false.
     */
    public boolean started = false;
    public boolean showMessage = true;
    public boolean showError = true;

    private GrammarSEFEditor editor = null;
    private GrammarSEFDocumentProvider documentProvider = null;

    /**
     * Marker type used both to clear the file's old unknown-word markers and to create the new
     * one.
     */
    private String type = "com.ibm.voicetools.grammar.jsgf.srceditor.unknownwordmarker";
    /**
     * Characters that end a word for both scanners: findWord compares each document character
     * against every entry, and getWord hands the array to IDocParser.
     */
    public static char[] delimiters = { '/', '\n', '\r', '\t', ' ', ';', '.',
            ',', '|', '(', ')', '{', '}', ':', '<', '>', '"', '=', '?', '[',
            ']', '*', '+'};

    private UnknownWordListener unknownWordListener = new UnknownWordListener();
    private PresentationListener presentationListener = new PresentationListener();
    /**
     * Regions reported by PresentationListener that are waiting to be highlighted again;
     * TextListener removes each one after reparsing it, so a region whose reparse fails stays
     * queued for the next text change.
     */
    private ArrayList changedRegions = new ArrayList();

    /**
     * Replaced by every getWord call and read by skipHeader, so skipHeader depends on getWord
     * having created it for the current document.
     */
    private IDocParser parser = null;

    protected VerifyPronunciationAction() {
        this(null);
    }

    protected VerifyPronunciationAction(GrammarSEFEditor editor) {
        this(editor, GrammarPlugin
                .getResourceString("VerifyPronunciationAction.label"));
    }

    /**
     * The editor must be an AbstractTextEditor whose provider is a GrammarSEFDocumentProvider;
     * otherwise the cast here throws ClassCastException.
     */
    protected VerifyPronunciationAction(GrammarSEFEditor editor, String text) {
        super(text);
        this.editor = editor;
        documentProvider = (GrammarSEFDocumentProvider) ((AbstractTextEditor) editor)
                .getDocumentProvider();
    }

    protected VerifyPronunciationAction(GrammarSEFEditor editor, String text,
            ImageDescriptor img) {
        super(text, img);
        this.editor = editor;
        documentProvider = (GrammarSEFDocumentProvider) ((AbstractTextEditor) editor)
                .getDocumentProvider();
    }

    /**
     * Must run before any listener can react: it hooks text changes on the editor, presentation
     * changes when the viewer configuration is a GrammarSEFSourceViewerConfiguration, and
     * unknown-word events for the editor's current document.
     */
    public void addListeners() {
        ((GrammarEditor) editor).addTextListener(textListener);
        SourceViewerConfiguration svc = ((GrammarEditor) editor)
                .getTheSourceViewerConfiguration();
        if (svc instanceof GrammarSEFSourceViewerConfiguration)
            ((GrammarSEFSourceViewerConfiguration) svc)
                    .addPresentationListener(presentationListener);

        documentProvider
                .addUnknowWordListener(
                        unknownWordListener,
                        ((AbstractDocumentProvider) documentProvider)
                                .getDocument(((EditorPart) editor)
                                        .getEditorInput()));
    }

    private void addWordToTaskList(HashMap wordMap) {
        addWordToTaskList(wordMap, ((AbstractDocumentProvider) documentProvider)
                .getDocument(((EditorPart) editor).getEditorInput()));
    }

    /**
     * Keeps at most one marker of this type per file, and that marker carries only a count of the
     * unknown words.
     */
    private void addWordToTaskList(HashMap wordMap, IDocument document) {
        IMarker marker = null;

        IEditorInput input = ((EditorPart) editor).getEditorInput();
        // Inputs that are not backed by a workspace file are skipped entirely.
        if (!(input instanceof IFileEditorInput))
            return;
        IResource file = ((IFileEditorInput) input).getFile();
        try {
            String markerType = type;
            // Old markers are removed first, so an empty map leaves the file with none and a
            // non-empty map ends with a single new one.
            VoiceToolkit.cleanTaskLists(file, markerType);

            if (wordMap.size() == 0)
                return;

            marker = file.createMarker(markerType);
            Integer severity = new Integer(IMarker.SEVERITY_WARNING);
            HashMap attributes = new HashMap();
            attributes.put(IMarker.SEVERITY, severity);
            String msgString = null;
            // For example, a map of three words gives "3 words have missing pronunciations", while
            // a single word gives the singular message.
            if (wordMap.size() == 1)
                msgString = wordMap.size() + " word has a missing pronunciation";
            else
                msgString = wordMap.size()
                        + " words have missing pronunciations";
            attributes.put(IMarker.MESSAGE, msgString);
            marker.setAttributes(attributes);
        } catch (CoreException ce) {
            // Marker failures are only logged; highlighting does not depend on them.
            Log.log(this, ce);
        }

    }

    /**
     * Asks the lexicon which keys of wordMap are unknown, scoped to the file's project when the
     * input is a workspace file, and returns a new map from each unknown word to the offsets
     * wordMap held for it.
     */
    private HashMap findUnknownWord(HashMap wordMap)
            throws EngineNotFoundException {
        LexiconManager lm = ((GrammarEditor) editor).getLexiconManager();
        ArrayList unknownWords = null;
        ArrayList wordsArray = null;

        // Only the words are sent to the lexicon; their offsets stay in wordMap and are copied
        // back in the loop below.
        wordsArray = new ArrayList(wordMap.keySet());

        IEditorInput input = ((EditorPart) editor).getEditorInput();
        if (input instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) input).getFile();
            IProject project = file.getProject();
            unknownWords = lm.checkVocabulary(project, wordsArray);
        } else
            unknownWords = lm.checkVocabulary(wordsArray);
        // A null reply is treated as no unknown words, which gives an empty map.
        if (unknownWords == null)
            unknownWords = new ArrayList();

        HashMap map = new HashMap();
        Object tempObject = null;

        for (int i = 0; i < unknownWords.size(); i++) {
            tempObject = unknownWords.get(i);
            map.put(tempObject, wordMap.get(tempObject));
        }

        return map;
    }

    public static HashMap findWord(IDocument document) {
        return findWord(document, 0);
    }

    /**
     * A static scanner that walks the document one character at a time, using l to count the
     * characters since the last delimiter. At each delimiter the preceding l-1 characters form a
     * word, and its start, shifted by offset, is recorded. For "ab c" with offset 0: at index 2 l
     * is 3, so "ab" is read from 0 with length 2 and offset 0 is recorded, while "c" is picked up
     * after the loop at 4-1=3.
     */
    public static HashMap findWord(IDocument document, int offset) {
        int start = 0;

        int end = 0;
        int length = document.getLength();
        int l = 0;
        IRegion region = null;
        HashMap wordHashMap = new HashMap();

        //for every char, check if it is a delimiter
        for (int i = 0; i < length; i++) {
            System.out.println(i);
            System.out.println(length);
            l++;
            try {
                for (int j = 0; j < delimiters.length; j++)
                    if (document.getChar(i) == delimiters[j]) {
                        // This check runs before the skip checks below, so a word directly before
                        // '<', '{' or '/' is recorded before that construct is skipped.
                        String key = document.get(i - l + 1, l - 1);
                        if (key.length() <= 0) {
                            l = 0;
                            continue;
                        } else {

                            start = i - key.length();

                            addOffset(wordHashMap, key, start + offset);

                            l = 0;
                        }
                        break;
                    }

                // Jumps to the last character of the header partition and then on to its ';',
                // resetting l so nothing in the header counts toward a word.
                if (document.getContentType(i).equals("__jsgf_header")) {
                    //number of skip = # of bytes left
                    i = i
                            + ((IRegion) document.getPartition(i)).getLength()
                            - 1;
                    while (i < length)
                        if (document.getChar(i) == ';')
                            break;
                        else
                            i++;
                    l = 0;
                    continue;
                }
                //handle the rule reference as <rulename>
                if (document.getChar(i) == '<') {
                    // Advances i to the closing '>', and the loop's i++ then resumes after it, so
                    // a rule name never forms a word; tags are skipped the same way up to '}'.
                    while (i < length) {
                        if (document.getChar(i) == '>')
                            break;
                        i++;
                    }
                    l = 0;
                    continue;
                }
                //handle the tag as {tag}
                if (document.getChar(i) == '{') {
                    while (i < length) {
                        if (document.getChar(i) == '}')
                            break;
                        i++;
                    }
                    l = 0;
                    continue;
                }
                //handle single-line comment //
                if ((document.getChar(i) == '/') && (document.getChar(i + 1) == '/')) {
                    // Sets i to the last character before the next line, so the loop's i++ resumes
                    // at the start of that line.
                    i = document.getLineOffset(document.getLineOfOffset(i) + 1) - 1;
                    l = 0;
                    continue;
                }
                //skip the text between single slashes, as in /word/
                if ((document.getChar(i) == '/')
                        && (document.getChar(i + 1) != '/')
                        && (document.getChar(i + 1) != '*')
                        && (document.getChar(i + 1) != '\n')
                        && (document.getChar(i + 1) != '\r')) {
                    // A '/' followed by anything except '/', '*' or a line break opens a /.../
                    // span, and i stops on the closing '/' or at the document end.
                    i++;
                    while (i < length) {
                        if (document.getChar(i) == '/')
                            break;
                        i++;
                    }
                    l = 0;
                    continue;
                }
                //handle multi-line comments /*
                if ((document.getChar(i) == '/') && (document.getChar(i + 1) == '*')) {
                    i = i + 2;
                    while (i < length) {
                        if ((document.getChar(i) == '*')
                                && (document.getChar(i + 1) == '/')) {
                            i++;
                            break;
                        }
                        i++;
                    }
                    l = 0;
                    continue;
                }

            } catch (BadLocationException e) {
                Log.log(VerifyPronunciationAction.class, "!!!!" + e
                        + "\ni =" + i + "\ndocument =\n" + document.get());
            }
        }
        // A word at the very end of the document has no delimiter after it.
        if (l > 0) {
            // l is still counting when the document ends without a delimiter, so the last l
            // characters form the final word.
            try {
                String key = document.get(length - l, l);
                addOffset(wordHashMap, key, length - l + offset);
            } catch (BadLocationException e) {
                Log.log(VerifyPronunciationAction.class, "!!!!" + e);
            }
        }
        wordHashMap.remove("public");
        wordHashMap.remove("import");
        wordHashMap.remove("grammar");
        return wordHashMap;
    }

    /** Appends pos to the Vector of offsets kept under key, creating the Vector if needed. */
    private static void addOffset(HashMap m, String key, int pos) {
        Vector offsetList = (Vector) m.get(key);
        if (offsetList == null)
            offsetList = new Vector();
        // A repeated word accumulates one offset per call, in call order.
        offsetList.add(new Integer(pos));
        m.put(key, offsetList);
    }

    /**
     * Paints every recorded occurrence: each offset gets a range as long as the word, with its
     * background set to the SWT system color constant passed as style.
     */
    private void highLightWord(HashMap wordHashMap, int style) {
        //highlight the key
        Set regions = wordHashMap.entrySet();
        Iterator iter = regions.iterator();
        while (iter.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) iter.next();
            int wordLength = ((String) thisEntry.getKey()).length();
            Vector offsets = (Vector) thisEntry.getValue();

            for (int i = 0; i < offsets.size(); i++) {
                setStyleRange(((Integer) offsets.get(i)).intValue(),
                        wordLength, style);
            }
        }
    }

    public HashMap getWord(IDocument document) throws BadLocationException {
        return getWord(document, 0);
    }

    /**
     * Tokenizes with IDocParser instead of character by character. After the header is skipped,
     * each word is recorded at the parser's index plus one, shifted by offset so that a region
     * parsed on its own still yields document offsets. $names, tags, rule references and comments
     * are consumed without producing words, and any other character is stepped over.
     */
    public HashMap getWord(IDocument document, int offset)
            throws BadLocationException {
        HashMap returnWords = new HashMap();
        parser = new IDocParser(document);
        parser.setDelimiters(delimiters);
        skipHeader();

        String word = null;
        int wordOffset = 0;

        //parsing content of grammar
        while (!parser.done) {
            //get word segment
            if (parser.isWordChar(parser.peek())) {
                wordOffset = parser.getIndex();
                wordOffset++;
                word = parser.getWord();

                //add value to hash map
                if (word != null) {
                    addOffset(returnWords, word, wordOffset + offset);
                }
            }
            //handle dynamic reference as $ruleName
            else if (parser.peek() == '$') {
                parser.next();
                // The name after '$' is read and discarded.
                parser.getWord();
            }
            //handle tag as {text1}
            else if (parser.peek() == '{') {
                parser.skipTo("}");
            }
            //handle rulename in < >
            else if (parser.peek() == '<') {
                parser.skipTo(">");
            }
            else if (parser.peek("/*")) {
                parser.skipTo("*/");
            }
            else if (parser.peek("//")) {
                parser.skipTo('\n');
            }
            //handle other symbols
            else {
                parser.next();
            }
        }

        //remove public and private from the hash map
        returnWords.remove("public");
        // Only public and private are dropped here, whereas findWord drops public, import and
        // grammar.
        returnWords.remove("private");
        return returnWords;
    }
    
    /**
     * Consumes the leading #JSGF, grammar and import declarations up to their ';', along with the
     * spaces, semicolons and whitespace characters between them, and stops at the first other
     * character so the word loop starts there. When getWord parses a region on its own, the same
     * skipping applies at the start of that region.
     */
    private void skipHeader() throws BadLocationException
    {
        while(!parser.done)
        {
            if (parser.peek("#JSGF"))
            	{
                parser.skipTo(";");
                System.out.println("value: " + parser.peek());
            	}
            else if (parser.peek("grammar"))
            	parser.skipTo(";");
            else if (parser.peek("import"))
            	parser.skipTo(";");
            else if (parser.peek(" "))
            	parser.next();
            else if (parser.peek(";"))
            	parser.next();
            else if (parser.peek() == '\r')
            	parser.next();
            else if (parser.peek() == '\t')
            	parser.next();
            else if (parser.peek() == '\f')
            	parser.next();
            else if (parser.peek() == '\n')
            	parser.next();
            else
            	break;
        }
    }

    /**
     * Checks the words of the grammar against the lexicon and shows the
     * unknown words in the unknown words page.
     */
    public void run() {
        // Uses the document the provider holds for the editor's current input, which is the same
        // document addListeners registered with.
        IDocument doc = ((AbstractDocumentProvider) documentProvider)
                .getDocument(((EditorPart) editor).getEditorInput());
        HashMap wordMap = null;
        try {
            // A parse failure is logged and treated as a grammar with no words.
            wordMap = getWord(doc);
        } catch (BadLocationException e) {
            Log.log(this, e);
            wordMap = new HashMap();
        }
        /*
         * If the lexicon manager fails, an empty word list is shown and no
         * confirmation message is given.
         */
        boolean noException = true;
        HashMap unknownWord = null;
        try {
            unknownWord = findUnknownWord(wordMap);
        } catch (EngineNotFoundException e) {
            noException = false;
            Log.log(this, e);
            // The error dialog is shown by default and suppressed only when the toolkit's
            // CONFIRM_UNKNOWN preference reads false.
            boolean bShow = true;
            if (VoiceToolkitPlugin.getDefault() != null) {
                IPreferenceStore preferenceStore = ((AbstractUIPlugin) VoiceToolkitPlugin
                        .getDefault()).getPreferenceStore();
                if (preferenceStore != null)
                    bShow = preferenceStore
                            .getBoolean("CONFIRM_UNKNOWN");
            }
            // started and showError must both be set as well.
            if (started && showError && bShow == true)
                MessageDialog.openError(
                        null,
                        GrammarPlugin
                                .getResourceString("VerifyPronunciationError.title"),
                        e.getMessage());
            // With the lexicon unavailable, no word is flagged.
            unknownWord = new HashMap();
        }
        // The provider keeps the words and tells the listener, which highlights them and marks the file.
        documentProvider.setUnknownWord(unknownWord, doc);
        //pass the unknownWord to unknownWord page

        SourceEditorUnknownWordsPage unknownWordsPage = (SourceEditorUnknownWordsPage) editor
                .getUnknownWordsPage();

        // The page shows the same map the provider now holds.
        UnknownWordsContent content = new UnknownWordsContent(unknownWord);
        unknownWordsPage.setInput(content);

        // The confirmation reports how many entries the content holds, and appears only after a
        // lexicon check that completed.
        if (noException == true) {
            if (started && showMessage) {
                ((UnknownWordsPage) unknownWordsPage).confirmMessage(content.toArray().length);
            }
        }
    }

    private void setStyleRange(int pos, int length, int style) {
        StyleRange range = new StyleRange();
        range.start = pos;
        range.length = length;
        // style is an SWT color constant such as SWT.COLOR_YELLOW, resolved to the display's
        // system color.
        range.background = Display.getDefault().getSystemColor(style);
        try {
            // A range outside the widget's text makes StyledText throw IllegalArgumentException,
            // which is logged, and only that range is dropped.
            editor.getStyledText().setStyleRange(range);
        } catch (IllegalArgumentException e) {
            Log.log(this, e);
        }
    }

    /**
     * On each document change, reparses every queued region and paints in yellow the words in it
     * that the provider already lists as unknown; no lexicon lookup happens here.
     */
    class TextListener implements ITextListener {

        public void textChanged(TextEvent event) {
            IDocument document = null;
            try {
                // A text event without a document event throws NullPointerException here, which
                // leaves document null and ends the call.
                document = event.getDocumentEvent().getDocument();
            } catch (NullPointerException ne) {
            }
            if (document == null) {
                return;
            }

            HashMap documentUnknownWords = documentProvider
                    .getUnknownWord(((AbstractDocumentProvider) documentProvider)
                            .getDocument(((EditorPart) editor).getEditorInput()));

            // Iterates over a copy because processed regions are removed from changedRegions
            // inside the loop.
            ArrayList tempList = (ArrayList) changedRegions.clone();

            for (int i = 0; i < tempList.size(); i++) {
                IRegion region = (IRegion) tempList.get(i);
                int offset = region.getOffset();

                String word = "";
                try {
                    word = document.get(offset, region.getLength());
                } catch (BadLocationException ble) {
                    Log.log(this, ble);
                    // A region that no longer lies inside the document ends the pass, and this
                    // region and all later ones stay queued.
                    return;
                }

                // The region text is parsed as a document of its own, and the region's offset is
                // passed to getWord so the recorded positions point back into the editor's
                // document.
                Document parseDoc = new Document(word);

                try {
                    HashMap wordMap = getWord(parseDoc, offset);
                    //keep only the words already known to be unknown
                    Object[] allWords = wordMap.keySet().toArray();
                    for (int j = 0; j < allWords.length; j++) {
                        // Only words already in the provider's unknown set are kept, so edits
                        // never trigger a new lexicon check.
                        if (!documentUnknownWords.containsKey(allWords[j]))
                            wordMap.remove(allWords[j]);
                    }

                    highLightWord(wordMap, SWT.COLOR_YELLOW);
                    // Removes one matching entry, so a region queued more than once stays queued
                    // for a later pass.
                    changedRegions.remove(region);
                } catch (BadLocationException e) {
                }
            }
        }
    }

    class UnknownWordListener implements GrammarSEFDocumentProvider.UnknownWordListener {

        /**
         * Receives the provider's unknown-word map, paints its offsets yellow, and replaces the
         * file's marker with one that counts its words.
         */
        public void unknownWordChanged(GrammarSEFDocumentProvider.UnknownWordEvent unknownWordEvent) {
            HashMap unknownWord = unknownWordEvent.getWord();
            highLightWord(unknownWord, SWT.COLOR_YELLOW);
            addWordToTaskList(unknownWord);

        }
    }

    class PresentationListener implements GrammarSEFSourceViewerConfiguration.PresentationListener {

        public void presentationChanged(GrammarSEFSourceViewerConfiguration.PresentationEvent presentationEvent) {
            // Every reported region is queued, duplicates included, until TextListener processes
            // it.
            changedRegions.add(presentationEvent.getRegion());
        }

    }
}
