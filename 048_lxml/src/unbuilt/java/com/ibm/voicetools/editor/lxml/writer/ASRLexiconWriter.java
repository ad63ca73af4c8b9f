/*
 * Merges pronunciation records into an XML lexicon file made of a lexicon root holding lexeme
 * elements, each with a spelling plus phoneme or sounds-like children. writeToFile drives the
 * flow. It parses either the existing file or a generated header/footer template into a DOM
 * document. It then hands that document to updateDocument, which adds, merges or replaces lexemes
 * record by record and prompts the user on duplicates when asked. Finally writeLexiconFile
 * serializes the result by hand between a fresh header and footer. The document field and the
 * modified flag are shared state: updateDocument must store the document before the node builders
 * use it, and every DOM change sets the flag that decides whether the file is written.
 */
package com.ibm.voicetools.editor.lxml.writer;

import com.ibm.voicetools.editor.lxml.actions.PronunciationFileReader;
import com.ibm.voicetools.editor.lxml.wizards.newfile.LXMLFileCreationPage;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Entry point class for reading/writing IBM ASR Format.
 */
public class ASRLexiconWriter extends LexiconWriter
{
    /**
     * Element names are matched against DOM node names; "#text" is the name the DOM gives every
     * text node, which is how text is told apart from elements here.
     */
    private static final String NODETYPE_LEXICON="lexicon";
    private static final String NODETYPE_LEXEME="lexeme";
    private static final String NODETYPE_SPELLING="spelling";
    private static final String NODETYPE_PHONEME="phoneme";
    private static final String NODETYPE_SOUNDS_LIKE="sounds-like";
    private static final String NODETYPE_TEXT="#text";
    
    /**
     * Attribute names; only the alphabet and encoding names are read in this class.
     */
    private static final String ATTRTYPE_VERSION="version";
    private static final String ATTRTYPE_LANG="xml:lang";
    private static final String ATTRTYPE_ALPHABET="alphabet";
    private static final String ATTRTYPE_ENCODING="xml:encoding";
    private static final String ATTRTYPE_CASE_SENSITIVE="case-sensitive";
    private static final String ATTRTYPE_URI="uri";

    /**
     * When passed as duplicateAction, writeToFile ignores the existing file and starts from an
     * empty template. Inside updateDocument this value falls to the default branch, so duplicates
     * among the given records are added as extra pronunciations.
     */
    public static final int RESET_PRONUNCIATIONS = 800;
    
    /**
     * The document being edited. updateDocument sets it, and the AP step and createLexemeNode
     * create nodes through it, so it must be the same document that owns the lexemes those nodes
     * are attached to.
     */
    private Document document = null;

	/**
	 * Set by every DOM change and by template creation; writeToFile writes the file only when it
	 * is true. Only the constructor clears it.
	 */
	private boolean fDocumentModified;
    private Locale locale;

	/**
	 * Null when the bundle can't be loaded; promptDuplicateAction reads its labels from it
	 * directly.
	 */
	private static ResourceBundle fgResourceBundle;
    private static String dialogTitle = null, errorTitle = null,
            errorString = null;
    static {
        String name = "com.ibm.voicetools.editor.lexicon.com.ibm.voicetools.editor.lxml.writer.LexiconWriter";
        // All three strings are read inside one try, so a missing key leaves that string and the
        // ones after it null. For example, without the messageBoxTitle key, dialogTitle is set but
        // errorTitle and errorString stay null.
        try {
            fgResourceBundle = ResourceBundle.getBundle(name);
        } catch (MissingResourceException x) {
            fgResourceBundle = null;
        }
        if (fgResourceBundle != null) {
            try {
                dialogTitle = fgResourceBundle
                        .getString("LexiconEditorResources.DialogTitle");
                errorTitle = fgResourceBundle
                        .getString("LexiconEditorResources.messageBoxTitle");
                errorString = fgResourceBundle
                        .getString("LexiconEditorResources.errorWriting");
            } catch (MissingResourceException x) {
            }
        }
    }

    public ASRLexiconWriter() 
    {
        // The titles may be null when the bundle or its keys were missing.
        super(dialogTitle, errorTitle);
        setDocumentModified(false);
    }
    public ASRLexiconWriter(LexiconManager lm)
    {
    	// Runs the default constructor first so the titles and the cleared modified flag are in
    	// place before the manager is set.
    	this();
    	setLexiconManager(lm);    	
    }
	/**
	 * The code is ignored: every failure maps to the same loaded message, which may be null.
	 */
	public String getErrorMessage(int rc) { return errorString; }

    /**
     * Checks whether the given file is an .lxml lexicon whose alphabet
     * matches this writer's alphabet.
     */
    public boolean isValidFileSpec(String targetFile) 
    {
        boolean b = false;
        try
        {
            // The suffix test is case-insensitive, so "Words.LXML" passes; other names are
            // rejected without opening the file.
            if (!targetFile.toLowerCase().endsWith(".lxml")) 
            {
                return false;
            }
            // If the file is missing, the generated template is parsed instead, which also sets
            // the modified flag.
            InputStream is = getDocumentInputStream(targetFile);
            Document d;
            try
            {
                d = ParseLexiconStream(is);
            }
            finally
            {
                // Closed in finally so the stream is released even when parsing throws.
                is.close();
            }
            NodeList l = d.getElementsByTagName(NODETYPE_LEXICON);
            // Only the first lexicon element is checked; with none, item(0) is null and the
            // resulting exception yields false.
            NamedNodeMap nnm = l.item(0).getAttributes();
            String alphabet = getAlphabet();
            // This is a prefix test, so an alphabet value made of this writer's alphabet plus any
            // suffix is accepted. A missing alphabet attribute throws and gives false.
            if (nnm.getNamedItem(ATTRTYPE_ALPHABET).getNodeValue().startsWith(alphabet)) 
            {
                b = true;
            }
        }
        catch (Exception e)
        {
            // Parse errors and missing elements or attributes all end here and leave the result
            // false.
            e.printStackTrace();
        }

        return b;
    }
    /**
     * Merges the given pronunciations into the lexicon file and writes the
     * file if the document was modified.
     */
    public int writeToFile(Locale locale, String targetFile, Lexicon[] pronunciations,
            int duplicateAction) 
    {
        int rv;

        // 32 is returned before any state changes when no target is given.
        if (targetFile == null)
        {
            rv = 32;
            return rv;
        }
        // Stored first so pronunciation conversion and the AP check in updateDocument use this
        // call's locale.
        setLocale(locale);
        try
        {
            InputStream is;
            // A reset request, or a file that fails the check (for example one with another
            // alphabet), starts from the template, so the written file holds only the template
            // plus the given records.
            if ((isValidFileSpec(targetFile)) && duplicateAction != RESET_PRONUNCIATIONS) 
            {
                is = getDocumentInputStream(targetFile);
            }
            else
            {
                is = getUniqueHeaderFooter();
            }
            try
            {
                document = ParseLexiconStream(is);
            }
            finally
            {
                is.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 128 means the source could not be opened or parsed; the document field then keeps
            // its previous value.
            rv = 128;
            return rv;
        }
        try 
        {
            // Any exception while merging, including one from the prompt, is caught below and
            // gives 129.
            document = updateDocument(document, pronunciations, duplicateAction);

            // Nothing is written when no record changed the DOM and the template wasn't used.
            if (getDocumentModified())
            {
                if (writeLexiconFile(targetFile, document) != 0)
                {
                    throw new IOException(errorString);
                }
            }   
			// 0 is returned both after a successful write and when nothing needed writing.
			rv = 0;
        } catch (Exception e) {
            e.printStackTrace();
            rv = 129;
        }
        return rv;
    }

    public Document updateDocument(Document document, Lexicon[] pronunciations,
            int duplicateAction) throws Exception 
    {
        int len = 0;
        // Stored first because the AP step and createLexemeNode build nodes from the field, and
        // nodes from another document could not be inserted here.
        this.document = document;
        Document domdocument = document;
        Node duplicateLexemeNode = null;
        int action;

        if (pronunciations != null)
        {
            len = pronunciations.length;
        }
        // Runs once, before any record, so lexemes already empty in the source are removed;
        // lexemes added by this call are not rechecked.
        deleteNullLexemeNodes(document.getElementsByTagName(NODETYPE_LEXEME));
        for (int i = 0; i < len; i++) 
        {
            Lexicon pr = pronunciations[i];
            // phonology types 0 and 8 (sounds-like) are kept as given
            if ((pr.getPhonologyType() != 0)
                    && (pr.getPhonologyType() != 8)) 
            {
                // Records of other phonology types are rewritten in place on the caller's object
                // before any comparison, so duplicate checks compare converted strings.
                pr.setPronunciationString(PronunciationFileReader
                        .convertPhonology(pr.getPronunciationString(), getLocale(),
                                isLexiconTypeReco(), true));
            }
            action = duplicateAction;
            // Fetched per record so lexemes added for earlier records count as duplicates. Two
            // records spelled "tomato" in one call give one new lexeme, and the second record
            // merges into it.
            NodeList nl = domdocument.getElementsByTagName(NODETYPE_LEXEME);
            // This AP step runs before the duplicate search; when any lexeme's sounds-like entry
            // matches, the record is not also added or merged by spelling.
            boolean doneFlag = APAddPhonemeNodeToMatchingSoundsLikeNodes(pr, nl);
            if (doneFlag) 
            {
                continue;  // <phoneme> added to the matching <sounds-like> lexemes; nothing more to do for this "i".
            }
            // Only the first lexeme whose spelling matches is used, even if several share it.
            duplicateLexemeNode = findDuplicateSpellingNode(
                    pronunciations[i], nl);
            if (duplicateLexemeNode != null) {
                // 0 = ask the user, 1 = add, 2 = replace, 3 = no action
                if (action == 0)
                {
                    // The prompt returns 1, 2 or 3, so after it the switch never sees 0.
                    action = promptDuplicateAction(pronunciations[i], duplicateLexemeNode);
                }
                switch (action) 
                {
                case 2:
                    replaceDuplicatePronunciation(pronunciations[i],
                            duplicateLexemeNode, domdocument);
                    break;
                case 3:
                    break;
                // Covers 1 and any value not handled above, including RESET_PRONUNCIATIONS. The
                // pronunciation is added only if the same text isn't already under that lexeme in
                // the matching element type.
                default:
                    if (hasPronunciation(pronunciations[i].getPronunciationString(),
                    		pronunciations[i].getPhonologyType(), duplicateLexemeNode) == false) 
                    {
                        addNewPronunciation(pronunciations[i],
                                duplicateLexemeNode, domdocument);
                    } 
                    break;
                }
            } else
            {
                // addNewLexeme returns null and adds nothing when the document doesn't have
                // exactly one lexicon element.
                addNewLexeme(pronunciations[i], domdocument);
            }
        }
        return domdocument;
    }
   

    protected Document ParseLexiconStream(InputStream is) throws Exception {
        Document domdocument = null;
        try {
            // The parser is non-validating, drops comments and keeps whitespace. The indentation
            // text nodes therefore survive and are written back unchanged, while comments are lost
            // on rewrite.
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();

            f.setValidating(false);
            f.setIgnoringComments(true);
            f.setIgnoringElementContentWhitespace(false);
            DocumentBuilder db = f.newDocumentBuilder();
            // The system id is the plugin's dtd folder resolved to an external URL, so a relative
            // DTD reference in the file resolves there.
            domdocument = db.parse(is, Platform.resolve(new URL("platform:/plugin/com.ibm.voicetools.editor.lxml/dtd/")).toExternalForm());
        } catch (Exception e) {
            String s = "Error parsing lexicon XML file: " + e;
            System.err.println(s);
            e.printStackTrace();
            // The error is logged and rethrown so callers choose the return code.
            throw e;
        }
        return domdocument;
    }

    protected InputStream getDocumentInputStream(String targetFile) 
    {
        InputStream is = null;
        
        try
        {
            // A missing file is not treated as an error: the template stream is returned instead
            // and the modified flag is set.
            File f = new File(targetFile);
            is = new FileInputStream(f);
        } 
        catch (FileNotFoundException e)
        {
            is = getUniqueHeaderFooter();
        }
        return is;
    }

	protected InputStream getUniqueHeaderFooter()
	{
    	InputStream is = null;
		// The template is header, newline, footer, both produced with the reco flag inverted; with
		// isLexiconTypeReco true here, false is passed.
		StringBuffer zb = new StringBuffer(); 
        zb.append(LXMLFileCreationPage.editorUniqueGetHeader(0, (!isLexiconTypeReco())));
        zb.append('\n');
        zb.append(LXMLFileCreationPage.editorUniqueGetFooter(0, (!isLexiconTypeReco())));
		// Encoded with the platform default charset.
		byte zbytes [] = zb.toString().getBytes();
		is = new ByteArrayInputStream(zbytes, 0, zbytes.length);
		// Marked modified so a file created from the template is written even when no record
		// changes it.
		setDocumentModified(true);
		return is;
	}
	
	protected boolean isLexiconTypeReco() 
	{
		// True in this class; subclasses can override it to select the other header, footer and
		// conversion variant.
		return true;
	}
	
	protected String getAlphabet()
    {
        // Prefix that isValidFileSpec requires of the file's alphabet attribute.
        return "x-ibmasr";
    }
	
	protected int writeLexiconFile(String targetFile, Document domdocument)
	{
        int rv = 0;
        Writer w = null;
        
        try 
        {
            // Opened with the document's own encoding attribute, or UTF-8 when it has none. An
            // unknown encoding name or an unopenable path returns 128 before anything is written.
            w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), 
            		   getEncoding(domdocument)));
        } 
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            rv = 128;
            return rv;
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
            rv = 128;
            return rv;
        }
        // Only the root's children are serialized. The root element and its attributes are not
        // written from the DOM; only the header and footer text surround the children.
        Node d = domdocument.getDocumentElement();       
        NodeList l = d.getChildNodes();
        try 
        {
            // The same template header and footer as getUniqueHeaderFooter, so a rewritten file
            // has the layout of a new one.
            w.write(LXMLFileCreationPage.editorUniqueGetHeader(0, (!isLexiconTypeReco())));
            writeXML(w, l);
            w.write(LXMLFileCreationPage.editorUniqueGetFooter(0, (!isLexiconTypeReco())));            
        } 
        catch (IOException e)
        {
            // 129 on a write error; the writer is still closed below, leaving a partial file.
            rv = 129;
            e.printStackTrace();
        }
        try
        {
            // Closing flushes the buffer; a failure here is only logged and does not change the
            // return code.
            w.close();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return rv;
    }

    protected void writeXML(Writer w, NodeList l) throws IOException 
    {
        // Nodes are written in document order, recursing through writeXML(Writer, Node).
        int len = l.getLength();
        for (int i = 0; i < len; i++)
        {
            writeXML(w, l.item(i));
        }
    }

    protected void writeXML(Writer w, Node n) throws IOException 
    {
        String name = n.getNodeName();
        
        // Any node not named "#text" is written as an element with its name, attributes and
        // children; text content is escaped.
        if (name.equals(NODETYPE_TEXT)) 
        {
            w.write(escapeXML(n.getNodeValue()));
        }
        else
        {
            w.write('<');
            w.write(name);
            if (n.hasAttributes()) 
            {
                NamedNodeMap m = n.getAttributes();
                int len = m.getLength();
                for (int i = 0; i < len; i++) 
                {
                    writeXMLAttrib(w, m.item(i));
                }
            }
            // Elements without children become self-closing; an empty phoneme element is written
            // as "<phoneme/>".
            if (n.hasChildNodes()) 
            {
                w.write('>');
                writeXML(w, n.getChildNodes());
                w.write('<');
                w.write('/');
                w.write(name);
                w.write('>');
            } 
            else 
            {
                w.write('/');
                w.write('>');
            }
        }
    }

    protected void writeXMLAttrib(Writer w, NamedNodeMap m, String s)
            throws IOException 
    {
        /* s is an attribute that we are going to remove from m */
        try 
        {
            // removeNamedItem throws when the attribute is absent, and that exception is
            // swallowed, so nothing is written. On success the attribute is gone from the map, so
            // writing the map afterwards won't repeat it.
            Node n = m.removeNamedItem(s);
            writeXMLAttrib(w, n);
        } 
        catch (Exception err) 
        {
        }
    }

    protected void writeXMLAttrib(Writer w, Node n) throws IOException
    {
        // Values are always double-quoted, so escapeXML escapes the double quote but not the
        // apostrophe.
        w.write(' ');
        w.write(n.getNodeName());
        w.write('=');
        w.write('"');
        w.write(escapeXML(n.getNodeValue()));
        w.write('"');
    }

    private static String escapeXML(String s)
    {
        // Example: a"b & <c> becomes a&quot;b &amp; &lt;c&gt;. A null input throws.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    protected String getEncoding(Document d) 
    {
        String s = null;
        try 
        {
            Element e = d.getDocumentElement();
            // getAttributeNode returns null when xml:encoding is absent, so getValue throws and
            // the catch supplies UTF-8.
            Attr a = e.getAttributeNode(ATTRTYPE_ENCODING);
            s = a.getValue();
        } 
        catch (Exception e) 
        {
            s = "UTF-8";
        }
        return s;
    }

    /**
     * For AP locales: every lexeme that has a &lt;sounds-like&gt; entry equal
     * to the spelled word of the given record gets a &lt;phoneme&gt; node
     * with the record's pronunciation added unless it already has one.
     * 
     * @param pr
     * @param nl
     * @return true if at least one lexeme's sounds-like entry matched
     */
    protected boolean APAddPhonemeNodeToMatchingSoundsLikeNodes(Lexicon pr,
            NodeList nl) 
    {
        // Only locales the plugin helper reports as AP take this path; others return false so
        // updateDocument continues normally.
        if (VoiceToolkitPlugin.isLocaleAP(getLocale()) == false)
        {
            return false;
        }
     
        if (pr.getPhonologyType() == 8)
        {
            // sounds-like records are handled by the normal processing
            return false; 
        }
        
        // Becomes true on the first matching sounds-like entry, even when that lexeme already had
        // the phoneme, so updateDocument then skips the record entirely.
        boolean examinedContents = false;
        String txt = null;
        txt = pr.getSpelledWord();
        Node p;
        for (int i = 0; i < nl.getLength(); i++) 
        {  //for each lexeme
            // True when the lexeme's sounds-like text equals this record's spelling; every such
            // lexeme lacking the pronunciation is extended, not only the first.
            if (hasPronunciation(txt, 8, nl.item(i))) 
            {
                examinedContents = true;
                if (hasPronunciation(pr.getPronunciationString(), 0, nl.item(i)))
                {
                    continue;
                }
                // Nodes come from the document field, which updateDocument set to the document
                // owning these lexemes.
                p = document.createElement("phoneme");  //make new phoneme node
                p.appendChild(document.createTextNode(pr.getPronunciationString()));
                Node lastNodeInLexeme = nl.item(i).getLastChild();
                // The matched lexeme has at least its sounds-like child, so its last child exists.
                // A trailing text node is the closing indentation; the new phoneme goes before it,
                // preceded by its own indentation.
                if (lastNodeInLexeme.getNodeType() == Node.TEXT_NODE) 
                { // if newline type text node
                    nl.item(i).insertBefore(document.createTextNode("\n\t\t"), lastNodeInLexeme);
                    nl.item(i).insertBefore(p, lastNodeInLexeme);
                } 
                else 
                {
                    nl.item(i).appendChild(p);
                }
                setDocumentModified(true);
                examinedContents = true;
            }
        }
        return examinedContents;
    }
    
    /**
     * Track down and remove any lexemes which are empty or contain only
     * whitespace text.
     *  
     */
    protected void deleteNullLexemeNodes(NodeList nl) 
    {
        // Candidates are collected first and removed afterwards because the list from
        // getElementsByTagName is live. Removing during the loop would shift indexes and skip the
        // following lexeme.
        List delitems = new ArrayList(10);
        int len = nl.getLength();
        for (int i = 0; i < len; i++) 
        {
            Node n = nl.item(i);
            NodeList c1 = n.getChildNodes();
            // Empty means no children, or a single text child that trims to nothing; a lexeme
            // holding any element, even an empty one, is kept.
            if ((c1.getLength() == 0) ||
                (((c1.getLength() == 1) && c1.item(0).getNodeName().equals(NODETYPE_TEXT)) &&
                 (c1.item(0).getNodeValue().trim().length()==0)))
            {
                delitems.add(n); // empty lexeme node...delete it
            }
        }
        Node del;
        for (int i = 0; i < delitems.size(); i++) 
        {
            del = (Node) delitems.get(i);
            del.getParentNode().removeChild(del);
        }
    }

    protected Node findDuplicateSpellingNode(Lexicon pr, NodeList nl) 
    {
        Node duplicateLexemeNode = null;
        int len = nl.getLength();
        for (int i = 0; i < len; i++) 
        {
            Node n = nl.item(i);
            // Matches when a direct spelling child's trimmed text equals the trimmed word, so "
            // tomato " matches <spelling>tomato</spelling>. A null spelled word throws.
            if (hasSpelling(pr.getSpelledWord(), n)) 
            {
                duplicateLexemeNode = n;
                break;
            }
        }
        return duplicateLexemeNode;
    }

    protected Node[] listTagNode(String nodeTag, Node d) 
    {
        List nodes = new ArrayList(10);
        String nodeName = null;
        NodeList nl = d.getChildNodes();
        Node n = null;
        int len = nl.getLength();
        for (int i = 0; i < len; i++) 
        {
            n = nl.item(i);
            // "*" returns every direct child; otherwise names are compared after trimming. Only
            // direct children are examined, never deeper descendants.
            if (nodeTag.equals("*"))
            {
                nodes.add(n);
            }
            else
            {
                nodeName = n.getNodeName();
                if (nodeTag.trim().equals(nodeName.trim())) 
                {
                    nodes.add(n);
                }
            }    
        }
        Node listN[] = new Node[nodes.size()];
        listN = (Node[]) nodes.toArray(listN);
        return listN;
    }

	protected String getNodeText(Node d) 
    {
        String returnValue = null;
        // Only direct text children are joined and then trimmed; text inside nested elements is
        // ignored.
        Node nl[] = listTagNode(NODETYPE_TEXT, d);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nl.length; i++) 
        {
            sb.append(nl[i].getNodeValue());
        }
        returnValue = sb.toString().trim();
        return returnValue;
    }

    protected boolean hasPronunciation(String pronunciation, int ptype, Node d) 
    {
        String pn;
        // Type 8 compares against sounds-like children; every other type compares against phoneme
        // children.
        if (ptype == 8)
        {
            pn = NODETYPE_SOUNDS_LIKE;
        }
        else
        {
            pn = NODETYPE_PHONEME;
        }
        Node nl[] = listTagNode(pn, d);
        for (int i = 0; i < nl.length; i++) 
        {
            String txt = getNodeText(nl[i]);
            // Both sides are trimmed, and the comparison is exact and case-sensitive. A null
            // pronunciation throws here.
            if (pronunciation.trim().equals(txt))
            {
                return true;
            }
        }
        return false;
    }

    protected boolean hasSpelling(String word, Node d) 
    {
        Node nl[] = listTagNode(NODETYPE_SPELLING, d);
        for (int i = 0; i < nl.length; i++) 
        {
            String txt = getNodeText(nl[i]);
            if (word.trim().equals(txt))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the user how to handle a duplicate entry.
     * Returns 1 (add), 2 (replace) or 3 (no action).
     */
    protected int promptDuplicateAction(Lexicon pr, Node duplicateLexemeNode) 
    {
        int rv = 3;
        // A temporary shell parents the dialogs and is disposed before returning.
        Shell mbshell = new Shell(Display.getDefault());
        String spelledWord = pr.getSpelledWord();
        String pronunciation = pr.getPronunciationString();
        String errMsg;
        int ptype = pr.getPhonologyType();
        boolean bSp = hasSpelling(spelledWord, duplicateLexemeNode);
        boolean bPr = hasPronunciation(pronunciation, ptype, duplicateLexemeNode);
        String title = fgResourceBundle
                .getString("LexiconEditorResources.messageBoxTitle");
        MessageBox mb;
        String btns[];
        // Bit 1 marks a spelling match and bit 2 a pronunciation match: spelling alone gives 1,
        // both give 3. updateDocument calls this only after a spelling match, so from there only 1
        // and 3 occur.
        int already_exists_mask = (bSp ? 1 : 0) + (bPr ? 2 : 0);
        switch (already_exists_mask) 
        {
        case 3:
            //Both match note user that the pronunciation exists and no action will be taken.
            mb = new MessageBox(mbshell, SWT.OK);
            mb.setText(title);
            errMsg = spelledWord
                    + ": "
                    + fgResourceBundle
                            .getString("LexiconEditorResources.duplicateExistsMessage");
            mb.setMessage(errMsg);
            mb.open();
            rv = 3;
            break;
        case 1:
            //Spellings match . . . must pick add or replace
            errMsg = spelledWord
                    + ": "
                    + fgResourceBundle
                            .getString("LexiconEditorResources.diffPronMessage") + "\n";
            errMsg += fgResourceBundle
                    .getString("LexiconEditorResources.addOrReplaceMessage");
            btns = new String[3];
            btns[0] = fgResourceBundle
                    .getString("LexiconEditorResources.addButtonLabel");
            btns[1] = fgResourceBundle
                    .getString("LexiconEditorResources.replaceButtonLabel");
            btns[2] = IDialogConstants.CANCEL_LABEL;
            MessageDialog md = new MessageDialog(mbshell, title, null,
                    errMsg, MessageDialog.QUESTION, btns, 0);
            md.open();
            // The return code is the index of the pressed button: 0 is add and 1 is replace;
            // cancel or any other code maps to 3.
            int choice = md.getReturnCode();
            if (choice == 0) 
            {
                //Add
                rv = 1;
            } 
            else if (choice == 1) 
            {
                //Replace
                rv = 2;
            } 
            else 
            {
                //Cancel
                rv = 3;
            }
            break;
        case 2:
        case 0:
        default:
            //Spelling does not match: offer an add or replace option
            errMsg = pronunciation + ": "
                    + fgResourceBundle
                            .getString("LexiconEditorResources.diffSpellingMessage") + "\n";
            errMsg += fgResourceBundle
                    .getString("LexiconEditorResources.addOrReplaceMessage");
            btns = new String[3];
            btns[0] = fgResourceBundle
                    .getString("LexiconEditorResources.addButtonLabel");
            btns[1] = fgResourceBundle
                    .getString("LexiconEditorResources.replaceButtonLabel");
            btns[2] = IDialogConstants.CANCEL_LABEL;
            md = new MessageDialog(mbshell, title, null, errMsg,
                    MessageDialog.QUESTION, btns, 0);
            md.open();
            choice = md.getReturnCode();
            if (choice == 0) {
                //Add
                rv = 1;
            } else if (choice == 1) {
                //Replace
                rv = 2;
            } else {
                //Cancel
                rv = 3;
            }
            break;
        }
        mbshell.dispose();
        return rv;
    }

	private void setDocumentModified(boolean flag) { this.fDocumentModified = flag; }
	private boolean getDocumentModified(){ return fDocumentModified; }
    
    private void setLocale(Locale l) { locale = l; }
    /**
     * Returns a newline plus one tab per ancestor. For a lexeme inside the lexicon element, the
     * ancestors are the lexicon and the document node, giving "\n\t\t".
     */
    protected String getFormatNodeText(Node d) {
        String txt = "\n";
        Node p = d;
        while ((p = p.getParentNode()) != null) {
            txt += "\t";
        }
        return txt;
    }

    protected Node addNewPronunciation(Lexicon pr,
            Node duplicateLexemeNode, Document document) 
    {
        String ptype = null;
        if (pr.getPhonologyType() == 8) 
        {
            ptype = NODETYPE_SOUNDS_LIKE;
        }
        else 
        {
            ptype = NODETYPE_PHONEME;
        }
        Node newNode = document.createElement(ptype);
        newNode.appendChild(document.createTextNode(pr.getPronunciationString()));
        // The lexeme was found through its spelling child, so it has a last child here. Inserting
        // before a trailing text node keeps the closing tag on its own indented line.
        Node lastNodeInLexeme = duplicateLexemeNode.getLastChild();
        if (lastNodeInLexeme.getNodeType() == Node.TEXT_NODE) 
        { // if newline type text node we insert the new phoneme node before the formatting text node
            duplicateLexemeNode.insertBefore(document.createTextNode("\n\t\t"), lastNodeInLexeme);
            duplicateLexemeNode.insertBefore(newNode, lastNodeInLexeme);
        } 
        else 
        {
            duplicateLexemeNode.appendChild(newNode);
        }
        setDocumentModified(true);
		// Returns the same lexeme it was given.
		return duplicateLexemeNode;
    }
    
    protected Node replaceDuplicatePronunciation(Lexicon pr,
            Node duplicateLexemeNode, Document domdocument) 
    {
        //There exists the same spelling but a different pronunciation....Replace it but do it after building the replacement node
        Node newNode = createLexemeNode(pr, domdocument); 
        // The whole lexeme is replaced by a new one holding only the spelling and this record's
        // pronunciation, so every other phoneme or sounds-like entry of the old lexeme is dropped.
        duplicateLexemeNode.getParentNode().replaceChild(newNode, duplicateLexemeNode);
        setDocumentModified(true);
        duplicateLexemeNode = newNode;
        return duplicateLexemeNode;
    }

    protected Node addNewLexeme(Lexicon pr, Document domdocument) 
    {
		Node lexeme = createLexemeNode(pr, domdocument);
		
		NodeList lxn = domdocument.getElementsByTagName(NODETYPE_LEXICON);
		// Requires exactly one lexicon element; with none or several, the record is dropped and
		// the modified flag is left unchanged.
		if(lxn.getLength()==1)
		{
			// The tab indents the new lexeme and the newline ends its line, matching the
			// whitespace layout the parser preserved.
			lxn.item(0).appendChild(domdocument.createTextNode("\t"));
			lxn.item(0).appendChild(lexeme);
			lxn.item(0).appendChild(domdocument.createTextNode("\n"));
			setDocumentModified(true);
			return lexeme;
		 }
		 else
		 {	
			return null;
		 }
    }
	
    protected Node createLexemeNode(Lexicon pr, Document domdocument) 
    {
        String ptype = null;
        // Phoneme unless the type is 8, which selects sounds-like.
        ptype = NODETYPE_PHONEME;

        if (pr.getPhonologyType()
				== 8) 
		{
			ptype = NODETYPE_SOUNDS_LIKE;
        }

        //Build the complete lexeme node
        Node lexeme = domdocument.createElement(NODETYPE_LEXEME); // create lexeme node
        Node spellingNode = domdocument.createElement(NODETYPE_SPELLING); // create spelling node
        spellingNode.appendChild(domdocument.createTextNode(pr.getSpelledWord())); // add text to spelling node
        // Text nodes here come from the document field while the elements come from domdocument;
        // updateDocument makes them the same document, and with a different one appendChild would
        // fail. The finished layout is indent, spelling, indent, pronunciation element, then a
        // newline and one tab before the closing tag.
        lexeme.appendChild(document.createTextNode("\n\t\t")); // Insert newline before spelling node.  (not necessary
        // but good for formatting)

        lexeme.appendChild(spellingNode); // add spelling node to lexeme node
        Node phonemeNode = domdocument.createElement(ptype); // create phoneme node.  ptype was set above
        phonemeNode.appendChild(domdocument.createTextNode(pr
				   .getPronunciationString())); // add phoneme text to phoneme node
        lexeme.appendChild(document
                   .createTextNode("\n\t\t")); // Insert newline before phoneme node.  (not necessary
        // but good for formatting)
        lexeme.appendChild(phonemeNode); // add phoneme node to lexeme node
        lexeme.appendChild(document.createTextNode("\n\t")); // last line in lexeme node, add newline (for formatting)
        return lexeme;
    }
}
