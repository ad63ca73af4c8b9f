/*
 * Merges lexicon entries into an XML lexicon file and writes the file back. Each entry is a
 * spelling plus a phoneme or sounds-like pronunciation. writeToFile unescapes the entries'
 * spellings and loads the target file, or a generated empty lexicon skeleton. It parses that into
 * a DOM, passes the DOM to updateDocument, and rewrites the file only when the DOM changed.
 * updateDocument removes empty lexemes, then for each entry either extends matching sounds-like
 * lexemes (AP locales) or adds, replaces or skips against a lexeme with the same spelling, asking
 * the user when told to. The document field and the modified flag are shared by all these steps,
 * and the inner generator supplies the header and root attributes that subclasses vary through
 * getAlphabet and isLexiconTypeReco.
 */
package com.ibm.voicetools.editor.lxml.ui.internal.writer;

import com.ibm.voicetools.editor.Logger;
import com.ibm.voicetools.editor.contenttype.ContentTypeIdForVXML;
import com.ibm.voicetools.editor.lxml.ui.internal.wizards.NewLXMLFileContentGenerator;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizards.VXMLWizardsMessages;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ASRLexiconWriter extends LexiconWriter 
{
    private static final String NODETYPE_LEXICON = "lexicon"; //$NON-NLS-1$
    
    private static final String NODETYPE_LEXEME = "lexeme"; //$NON-NLS-1$
    
    private static final String NODETYPE_SPELLING = "spelling"; //$NON-NLS-1$
    
    private static final String NODETYPE_PHONEME = "phoneme"; //$NON-NLS-1$

    private static final String NODETYPE_SOUNDS_LIKE = "sounds-like"; //$NON-NLS-1$

    private static final String NODETYPE_TEXT = "#text"; //$NON-NLS-1$
    
    private static final String ATTRTYPE_ALPHABET = "alphabet"; //$NON-NLS-1$
    
    private static final String ATTRTYPE_ENCODING = "xml:encoding"; //$NON-NLS-1$
    
    // reserved XML characters
    private static final String ESCAPE_DELIMETERS = " &<>"; //$NON-NLS-1$

    // Start from a new empty lexicon instead of the existing file
    public static final int RESET_PRONUNCIATIONS = 800;

    /**
     * DOM being merged, assigned by writeToFile and updateDocument;
     * APAddPhonemeNodeToMatchingSoundsLikeNodes and createLexemeNode create nodes from it, so they
     * need updateDocument to have set it first.
     */
    private Document document;
    
    /**
     * Set true by every DOM edit and by generating the skeleton; writeToFile writes only when it
     * is true. Nothing in this class sets it back to false after construction, so once true it
     * stays true for later calls on the same instance.
     */
    private boolean fDocumentModified;
    
    private Locale locale;
    
    private static String dialogTitle=null;
    
    private static String errorTitle=null;
    
    private static String errorString=null;	

    private static String[] defaultExtensions = { "*.lxml", "*.lexml", "*.pls" }; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
    
    /**
     * Runs when the class loads, so the titles are already set when the constructor passes them to
     * super.
     */
    static
    {
        dialogTitle=VXMLWizardsMessages.LXMLWriter_DialogTitle;
        errorTitle=VXMLWizardsMessages.LXMLWriter_messageBoxTitle;
        errorString=VXMLWizardsMessages.LXMLWriter_errorWriting;
    }
    
    public ASRLexiconWriter()
    {
        super(dialogTitle, errorTitle);
        this.setValidExtensions(defaultExtensions);
        document=null;
        setDocumentModified(false);
    }
    
    public ASRLexiconWriter(LexiconManager lman)
    {
        this();
        this.setLexiconManager(lman);
    }
    
    /**
     * Returns the same message whatever the code.
     */
    public String getErrorMessage(int error)
    {
        return errorString;
    }
    
    /**
     * True when the inherited check passes and the first lexicon element's alphabet attribute
     * begins with getAlphabet(). A missing file is replaced by the generated skeleton, which also
     * sets the modified flag.
     */
    public boolean isValidFileSpec(String sfilespec)
    {
        boolean bReturn = false;
        
        try
        {
            // just check the basics first
            if (super.isValidFileSpec(sfilespec))
            {
                // bReturn is true while parsing, so if the parse throws the method returns true;
                // writeToFile then falls back to a generated skeleton for that file.
                bReturn=true;
                Document tdoc = ParseLexiconStream(getDocumentInputStream(sfilespec));
                bReturn=false;
                
                // have the Document, get alphabet (character set)
                NamedNodeMap attrbs = tdoc.getElementsByTagName(NODETYPE_LEXICON).item(0).getAttributes();
                String sAlphabet = getAlphabet();

                // Prefix match, so any alphabet value that starts with this writer's alphabet is
                // accepted.
                if (attrbs.getNamedItem(ATTRTYPE_ALPHABET).getNodeValue().startsWith(sAlphabet))
                    bReturn = true;
            }
        }
        catch (Exception e)
        {
        }
        
        return bReturn;
    }
    
    /**
     * @param fileSpec Full path of the file to write
     */
    public int writeToFile(Locale locl, String fileSpec, Lexicon[] pLexicons, int duplicateAction)
    {
        if (fileSpec == null)
            return 32;
        
        // unescape the spelled words
        int len = 0;
        if (pLexicons !=null)
        {
            len = pLexicons.length;
            for (int listcount=0;listcount<len;listcount++)
            {
                // unresolveReservedXML returns the same String object when nothing was unescaped,
                // so the reference test detects a change. The caller's Lexicon objects are
                // modified in place.
                String tmpstr = unresolveReservedXML(pLexicons[listcount].getSpelledWord());
                if (tmpstr != pLexicons[listcount].getSpelledWord())
                {
                    pLexicons[listcount].setSpelledWord(tmpstr);
                }
            }
        }
        
        setLocale(locl);

        // grab the document
        InputStream is;
        try
        {
            // RESET_PRONUNCIATIONS skips both the validity check and the existing content, and
            // starts from the generated skeleton instead.
            if (!isValidFileSpec(fileSpec) && duplicateAction!=RESET_PRONUNCIATIONS)
            {
                return 64;
            }
            
            if (duplicateAction!=RESET_PRONUNCIATIONS)
                is = getDocumentInputStream(fileSpec);
            else
                is = getUniqueHeaderFooter();
        }
        catch (Exception e)
        {
            return 128;
        }
        try
        {
            // If the file does not parse, a fresh skeleton is parsed instead. Building it sets the
            // modified flag, so the file is then rewritten with only the skeleton and the new
            // entries.
            document = ParseLexiconStream(is);
        }
        catch (Exception e)
        {
            try
            {
                document = ParseLexiconStream(getUniqueHeaderFooter());
            }
            catch (Exception e1)
            {
                return 129;
            }
        }

        try
        {
            //  update the document
            updateDocument(document, pLexicons, duplicateAction);
            // The file is left untouched when no entry changed the DOM, for example when every
            // pronunciation already existed.
            if (getDocumentModified())
                if (writeLexiconFile(fileSpec, document) != 0)
                    return 129;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 129;
        }

        return 0;
    }

    //  updates the Document object (and returns it)
    public Document updateDocument(Document doc, Lexicon[] pLexicons, int duplicateAction) throws Exception
    {
        document = doc;
        int len = 0;        

        if (pLexicons !=null)
            len = pLexicons.length;
        
        // clean out any lexeme nodes that have no child content
        NodeList ndList = document.getElementsByTagName( NODETYPE_LEXEME );
        // Empty lexemes are removed first, so they are never matched as duplicates and the
        // insertion code always finds a last child.
        deleteNullLexemeNodes(ndList);

        // merge each lexicon entry into the document
        for (int i = 0; i < len; i++)
        {
            Lexicon lexicon = pLexicons[i];
            int localDuplicateAction = duplicateAction;            

            // get fresh node list:
            ndList = document.getElementsByTagName(NODETYPE_LEXEME);
          
            // A true result means the entry was handled, or already present, in AP sounds-like
            // lexemes, so no spelling match is attempted.
            if (!APAddPhonemeNodeToMatchingSoundsLikeNodes(lexicon, ndList)) 
            {                            
                // search dom for existing node
                Node ndFound = findDuplicateSpellingNode(pLexicons[i], ndList);

                if (ndFound != null)
                {
                    // Duplicate found
                    // prompt user for action (add vs replace)
                    if (localDuplicateAction == 0) localDuplicateAction = promptDuplicateAction(pLexicons[i], ndFound);

                    // Back to processing the duplicate node
                    switch(localDuplicateAction)
                    {
                        case 2:
                            replaceDuplicatePronunciation(pLexicons[i], ndFound, document);
                            break;

                        case 3:
                            break;

                        // Also reached for action 1 (Add) and for RESET_PRONUNCIATIONS; an
                        // identical pronunciation is not added twice.
                        default:
                            if (!hasPronunciation(pLexicons[i].getPronunciationString(),pLexicons[i].getPhonologyType(),ndFound))
                            {
                                addNewPronunciation(pLexicons[i], ndFound, document);
                            }
                            break;
                    } 
                }
                else
                {
                    addNewLexeme(pLexicons[i], document);
                }
            }
        }

        // correct the chars (example &amp -> &amp;)
        ndList = document.getElementsByTagName(NODETYPE_SPELLING);
        len = ndList.getLength();
        
        for (int i = 0; i < len; i++)
        {
            Node nd = ndList.item(i);
            Node ndc = nd.getFirstChild(); //text
            String chk = ndc.getNodeValue();
            String tempstr = resolveReservedXML(chk);
            if (!tempstr.equals(chk))
            {
                chk = unresolveReservedXML(tempstr);
                ndc.setNodeValue(chk);
            }
        }        
        return document;
    }
    
    // Parses the input stream and returns the document
    protected Document ParseLexiconStream(InputStream stm) throws Exception
    {
        Document doc=null;
        
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(false); 
            // External entities, external DTD loading and XInclude are switched off, so parsing
            // reads only the given stream.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            factory.setXIncludeAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();

            String pluginPath = "com.ibm.voicetools.editor.lxml.ui"; //$NON-NLS-1$
            String dtdPath = "/dtd/"; //$NON-NLS-1$
            // The plugin's dtd folder, resolved to a local URL, becomes the document's system ID,
            // so relative references in the file resolve against it.
            URL urlEditor = new URL("platform:/plugin/" + pluginPath + dtdPath); //$NON-NLS-1$
            URL urlEditorLocal = FileLocator.resolve(urlEditor);        		
            String editorPath = urlEditorLocal.toExternalForm();

            doc = builder.parse(stm, editorPath);
        }
        catch(Exception e)
        {
            // Logs and rethrows; each caller chooses its own fallback or error code.
            String estr = "Error parsing lexicon XML file: "+e;
            System.err.println(estr);
            throw e;
        }
        return doc;
    }
    
    /**
     * A missing file yields the generated skeleton rather than an error, which also sets the
     * modified flag.
     */
    protected InputStream getDocumentInputStream(String fileSpec)
    {
        InputStream ret=null;
        try
        {
            File file = new File(fileSpec);
            ret = new FileInputStream(file);
        }
        catch(FileNotFoundException e)
        {
            ret=getUniqueHeaderFooter();
        }
        return ret;
    }
    
    /**
     * Builds a new empty lexicon document as a byte stream from the generator, with the UTF-8
     * default declaration and this writer's alphabet and case attributes.
     */
    protected InputStream getUniqueHeaderFooter()
    {
        LanguageDTD catentry = LanguageCatalog.getDefaultDTDForContentType(ContentTypeIdForVXML.ContentTypeID_LXML);

        NewLXMLFileContentGenerator vcgen = new ConversionGenerator(catentry);

        String xtida = vcgen.getNewFileContent(false,"lexicon",ContentTypeIdForVXML.ContentTypeID_LXML).toString(); //$NON-NLS-1$
        byte[] bytea = xtida.getBytes();
        ByteArrayInputStream ret = new ByteArrayInputStream(bytea,0,bytea.length);
        setDocumentModified(true);
        return ret;
    }
    
    /**
     * True makes the generated root carry case-sensitive="false".
     */
    protected boolean isLexiconTypeReco()
    {
        return true;
    }
    
    // Writes the file with the new header and the document's content
    protected int writeLexiconFile(String fileSpec, Document dom)
    {
    
        // Live list of the root's children, read later inside writeComment, so it reflects the
        // escaping applied below.
        final NodeList nodeList = dom.getDocumentElement().getChildNodes();
        LanguageDTD catentry = LanguageCatalog.getDefaultDTDForContentType(ContentTypeIdForVXML.ContentTypeID_LXML);
        
        int iret=0;

        // writeXML writes text verbatim, so spelling, phoneme and sounds-like text is escaped in the
        // DOM first, e.g. "R&D"
        // becomes "R&amp;D". The DOM keeps the escaped form afterwards.
        NodeList ndList = dom.getElementsByTagName(NODETYPE_SPELLING);
        int len = ndList.getLength();
        for (int i = 0; i < len; i++)
        {
            Node nd = ndList.item(i);
            Node ndc = nd.getFirstChild(); //text
            String chk  = ndc.getNodeValue();
            String tempstr = resolveReservedXML(chk);
            // Reference comparison works because resolveReservedXML returns the same object when
            // nothing needed escaping.
            if (tempstr != chk)
            {
                ndc = nd.getFirstChild(); //text
                ndc.setNodeValue(tempstr);
            }
        }        

        escapeElementText(dom, NODETYPE_PHONEME);
        escapeElementText(dom, NODETYPE_SOUNDS_LIKE);

        // The same name is used in the XML declaration and in the OutputStreamWriter, so the
        // declared and the actual encoding match. An unsupported name throws and gives 129.
        final String encoding = getEncoding(dom);

        // The instance initializer sets xmlEncoding before getNewFileContent runs, and
        // writeComment is overridden to serialise the existing root children.
        NewLXMLFileContentGenerator vcgen = new ConversionGenerator(catentry)
        {
            {
                xmlEncoding = encoding;
            }

            public void writeComment(PrintWriter writer)
            {
                try
                {
                    ASRLexiconWriter.this.writeXML(writer, nodeList);
                }
                catch (IOException e)
                {
                    Logger.logException("ASRLexiconWriter.writeLexiconFile", e); //$NON-NLS-1$
                }
            }
        };

        try
        {
            String sout = vcgen.getNewFileContent(false,"lexicon",ContentTypeIdForVXML.ContentTypeID_LXML);
            File file = new File(fileSpec);
            OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file), encoding);
            try
            {
                fileWriter.write(sout);
            }
            finally
            {
                // Closed in finally, so the file handle is released even if the write fails.
                fileWriter.close();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
            iret = 129;
        }
        return iret;
    }

    // escapes the reserved xml characters in the first text child of each element with the tag
    private void escapeElementText(Document dom, String tagName)
    {
        NodeList ndList = dom.getElementsByTagName(tagName);
        int len = ndList.getLength();
        for (int i = 0; i < len; i++)
        {
            Node ndc = ndList.item(i).getFirstChild();
            if (ndc == null || ndc.getNodeType() != Node.TEXT_NODE)
                continue;
            String chk = ndc.getNodeValue();
            String tempstr = resolveReservedXML(chk);
            if (tempstr != chk)
                ndc.setNodeValue(tempstr);
        }
    }

    protected void writeXML(Writer writer, NodeList nodeList) throws IOException
    {
        int count=0, len=nodeList.getLength();
        
        while (count<len)
        {
            Node node = nodeList.item(count++);
            writeXML(writer, node);
        }
    }


    /**
     * Text nodes are written verbatim, so reserved characters must already be escaped in the DOM.
     * Other nodes are written as an element named by their node name, with attribute values also
     * verbatim and childless nodes self-closed as "<tag/>".
     */
    protected void writeXML(Writer writer, Node node) throws IOException
    {
        String tag=node.getNodeName();
        if (tag.equals(NODETYPE_TEXT))
            writer.write(node.getNodeValue());
        else
        {
            writer.write("<"); //$NON-NLS-1$
            writer.write(tag);
            
            if (node.hasAttributes())
            {
                NamedNodeMap nnm=node.getAttributes();
                int count=0, len=nnm.getLength();
                while (count<len)
                {
                    Node attr = nnm.item(count++);
                    writeXMLAttrib(writer, attr);
                }
            }
            
            if (node.hasChildNodes())
            {
                writer.write('>');
                NodeList nodeList = node.getChildNodes();
                writeXML(writer, nodeList);
                writer.write('<');
                writer.write('/');
                writer.write(tag);
                writer.write('>');
            }
            else
            {
                writer.write('/');
                writer.write('>');
            }
        }
    }
    
    /**
     * Removes the named attribute from the map, and so from its element, before writing it. Any
     * exception, such as the name not being present, is swallowed and nothing is written.
     */
    protected void writeXMLAttrib(Writer writer, NamedNodeMap nnm, String name) throws IOException
    {
        try
        {
            writeXMLAttrib(writer, nnm.removeNamedItem(name));
        }
        catch (Exception e)
        {
        }
    }
    
    protected void writeXMLAttrib(Writer writer, Node attr) throws IOException
    {
        writer.write(' ');
        writer.write(attr.getNodeName());
        writer.write('=');
        writer.write('"');
        writer.write(attr.getNodeValue());
        writer.write('"');
    }
    
    /**
     * Reads the root's xml:encoding attribute; when it is absent the null dereference is caught
     * and "UTF-8" is returned.
     */
    protected String getEncoding(Document dom)
    {
        try
        {
            return dom.getDocumentElement().getAttributeNode(ATTRTYPE_ENCODING).getValue();
        }
        catch (Exception e)
        {
        }
        
        return "UTF-8"; //$NON-NLS-1$
    }

    /**
     * Only for locales the plugin reports as AP and only for phoneme entries (type 8, sounds-like,
     * returns false). Every lexeme whose sounds-like text equals the entry's spelling gets the
     * entry's phoneme appended unless an equal one exists.
     */
    protected boolean APAddPhonemeNodeToMatchingSoundsLikeNodes( Lexicon lexicon, NodeList nlEntry )
    {
        if ( !VoiceToolkitPlugin.isLocaleAP(getLocale()) ) return false;
        // phonology type 8 is sounds-like
        if ( lexicon.getPhonologyType() == 8 ) return false;
        String sWord = lexicon.getSpelledWord();
        boolean bChanged = false;
        for ( int inx = 0; inx < nlEntry.getLength(); inx++ )
        {
            Node nEntry = nlEntry.item(inx);
            if ( hasPronunciation( sWord, 8, nEntry ))
            {
                // Set before the duplicate check, so a match whose phoneme is already present
                // still returns true and the caller does no further merging.
                bChanged = true;
                if ( hasPronunciation( lexicon.getPronunciationString(), lexicon.getPhonologyType(), nEntry ))
                    continue;
                Node nNew = this.document.createElement(NODETYPE_PHONEME);
                Node nText = this.document.createTextNode( lexicon.getPronunciationString() );
                nNew.appendChild( nText );
                Node nLastNode = nEntry.getLastChild();
                // When the lexeme ends in a whitespace text node, the new node and an indent go
                // before it so the closing tag keeps its position. That last child is never null,
                // because the matched lexeme has at least a sounds-like child.
                if ( nLastNode.getNodeType() == Node.TEXT_NODE )
                {
                    nEntry.insertBefore( this.document.createTextNode("\n\t\t"), nLastNode );
                    nEntry.insertBefore( nNew, nLastNode );
                } else nEntry.appendChild( nNew );
                this.setDocumentModified( true );
                bChanged = true;
            }
        }
        return bChanged;
    }
    
    /**
     * Removes lexemes with no children or with only one whitespace text child. Matches are
     * collected first because the list from getElementsByTagName is live, and removing during the
     * loop would shift the indexes.
     */
    protected void deleteNullLexemeNodes( NodeList nlEntry )
    {
        List list = new ArrayList(10);
        
        int len = nlEntry.getLength();

        for (int i = 0; i < len; i++)
        {
            Node ndFound = nlEntry.item(i);
            NodeList nlChildren = ndFound.getChildNodes();
            if ( nlChildren.getLength() == 0 )
                list.add( ndFound );
            else
            {
                if ((nlChildren.getLength() == 1) && nlChildren.item(0).getNodeName().equals(NODETYPE_TEXT))
                {
                    if ( nlChildren.item(0).getNodeValue().trim().length() == 0 )
                        list.add( ndFound );
                }
            }
        }
        for ( int inx = 0; inx < list.size(); inx++ )
        {
            Node nParent = null;
            Node nEntry = (Node) list.get(inx);
            nParent = nEntry.getParentNode();
            nParent.removeChild( nEntry );
        }
    }
    
    /**
     * Returns the first lexeme with a direct spelling child whose text equals the trimmed word, or
     * null.
     */
    protected Node findDuplicateSpellingNode( Lexicon lexicon, NodeList nlEntry )
    {
        Node ndReturn = null;
        int len = nlEntry.getLength();
        for (int i = 0; i < len; i++)
        {
            Node ndFound = nlEntry.item(i);
            if (hasSpelling( lexicon.getSpelledWord(), ndFound ) )
            {
                ndReturn = ndFound;
                break;
            }
        }
        return ndReturn;
    }

    /**
     * Looks only at direct children. "*" selects all of them, and names are trimmed before
     * comparing.
     */
    protected Node[] listTagNode( String sTagName, Node nParent )
    {
        Node nChild;
        List list = new ArrayList(10);
        int inx;
        
        NodeList nlChild = nParent.getChildNodes();
    	for ( inx = 0; inx < nlChild.getLength(); inx++ )
    	{
    		nChild = nlChild.item(inx);
			if ( sTagName.equals("*") || (sTagName.trim().equals(nChild.getNodeName().trim())) )
			{
			    list.add( nChild );
			}
       }
        return (Node[]) list.toArray( new Node[list.size()] );
    }

    /**
     * Joins all direct text children and trims the result, so text split over several text nodes
     * still compares whole; " R&D " gives "R&D".
     */
    protected String getNodeText( Node nParent )
    {
        Node nChild;
        int inx;
        StringBuffer sb = new StringBuffer();

        Node[] aNode = listTagNode("#text", nParent );
        for ( inx = 0; inx < aNode.length; inx++ )
        {
            nChild = aNode[inx];
            sb.append( nChild.getNodeValue() );
       }
        return sb.toString().trim();
    }
    
    /**
     * Type 8 searches sounds-like children and every other type searches phoneme children; both
     * sides are trimmed before comparing.
     */
    protected boolean hasPronunciation( String sPron, int nPhone, Node nParent )
    {
        boolean bReturn = false;
        String sType;
        if ( nPhone == 8 )
        {
            sType = NODETYPE_SOUNDS_LIKE;
        } else
        {
            sType = NODETYPE_PHONEME;
        }
        Node[] aNode = listTagNode( sType, nParent );
        for ( int inx = 0; inx < aNode.length; inx++ )
        {
            Node nChild = aNode[inx];
            String s = this.getNodeText(nChild);
            if ( sPron.trim().equals(s) )
            {
                bReturn = true;
                break;
            }
       }
        return bReturn;
    }
    
    protected boolean hasSpelling( String sWord, Node nParent )
    {
        boolean bReturn = false;
        Node[] aNode = listTagNode( NODETYPE_SPELLING, nParent );
        int inxMax = aNode.length;
        for (int inx = 0; inx < inxMax; inx++)
        {
            Node nChild = aNode[inx];
            String s = this.getNodeText( nChild );
            if ( sWord.trim().equals(s) )
            {
                bReturn = true;
                break;
            }
       }
        return bReturn;
    }

    /**
     * Returns 1 for Add, 2 for Replace and 3 for skip, the codes updateDocument's switch uses. It
     * creates SWT widgets, so it must run on the display's UI thread.
     */
    protected int promptDuplicateAction(Lexicon lexicon,Node nParent) // unconditionally prompts the user for an action
    {
        Shell shell = new Shell(Display.getDefault());
        String sWord = lexicon.getSpelledWord();
        String sPron = lexicon.getPronunciationString();
        int iPron = lexicon.getPhonologyType();
        
        boolean bSpel = hasSpelling( sWord, nParent );
        boolean bPron = hasPronunciation( sPron, iPron, nParent);
        String sTitle = VXMLWizardsMessages.LXMLWriter_messageBoxTitle;
        String sMsg= VXMLWizardsMessages.LXMLWriter_duplicateExistsMessage;
        String[] sList = null;
        
        int nReturn = -1;
        
        // Spelling and pronunciation both already present: an information box is shown and the
        // entry is skipped (3).
        if ( bSpel)
        {
            if ( bPron )
            {
                MessageBox mb = new MessageBox( shell, SWT.OK);
                mb.setText(sTitle);
                sMsg = sWord + ": " + sMsg; //$NON-NLS-1$

                mb.setMessage(sMsg);
                mb.open();

                nReturn = 3;
            } else
            {
                sMsg = VXMLWizardsMessages.LXMLWriter_diffPronMessage + "\n"
                       + VXMLWizardsMessages.LXMLWriter_addOrReplaceMessage;            
                sMsg = sWord + ": " + sMsg; //$NON-NLS-1$
                sList = new String[3];

                sList[0] = VXMLWizardsMessages.LXMLWriter_addButtonLabel;
                sList[1] = VXMLWizardsMessages.LXMLWriter_replaceButtonLabel;
                sList[2] = IDialogConstants.CANCEL_LABEL;

                MessageDialog md = new MessageDialog(shell,sTitle,null,sMsg,
                                                     MessageDialog.QUESTION,
                                                     sList,0);
                
                md.open();
     
                // Button index 0 maps to 1 (Add) and 1 to 2 (Replace). Cancel and any other return
                // code map to 3.
                int nRet = md.getReturnCode();
                if ( nRet == 0 )
                {
                    nReturn = 1;
                }
                else if (nRet == 1)
                {
                    nReturn = 2;
                }
                else
                {
                    nReturn = 3;
                }
            }
        } else // Duplicate existing pronunciation
        {
            sMsg = VXMLWizardsMessages.LXMLWriter_diffPronMessage + "\n"
                   + VXMLWizardsMessages.LXMLWriter_addOrReplaceMessage;
            
            sMsg = sPron + ": " + sMsg; //$NON-NLS-1$
            sList = new String[3];

            sList[0] = VXMLWizardsMessages.LXMLWriter_addButtonLabel;
            sList[1] = VXMLWizardsMessages.LXMLWriter_replaceButtonLabel;
            sList[2] = IDialogConstants.CANCEL_LABEL;

            MessageDialog md = new MessageDialog(shell,sTitle,null,sMsg,
                                                 MessageDialog.QUESTION,
                                                 sList,0);
            md.open();
            int nRet = md.getReturnCode();
            if ( nRet == 0 )
            {
                nReturn = 1;
            }
            else if (nRet == 1)
            {
                nReturn = 2;
            }
            else
            {
                nReturn = 3;
            }
        }
 
        // The temporary shell is disposed before returning.
        shell.dispose();
        return nReturn;
    }

    private void setDocumentModified(boolean b)
    {
        fDocumentModified = b;
    }

    private boolean getDocumentModified()
    {
        return fDocumentModified;
    }

    private void setLocale(Locale newLocale)
    {
        locale = newLocale;
    }

    /**
     * Newline plus one tab per ancestor: a lexeme under the lexicon under the Document gives
     * "\n\t\t".
     */
    protected String getFormatNodeText( Node nParent )
    {
    	String sReturn = "\n";
    	Node nSelf = nParent;
    	Node nNext = nSelf.getParentNode();
    	do
    	{
            if ( nNext == null ) break;
            sReturn = sReturn + "\t";
            nNext = nNext.getParentNode();
    	} while ( true );
        return sReturn;
    }
    
    /**
     * Adds a sounds-like (type 8) or phoneme child holding the pronunciation to the lexeme, before
     * its trailing whitespace node if there is one. Returns the lexeme.
     */
    protected Node addNewPronunciation( Lexicon lexicon, Node nParent, Document dom )
    {
        String sType;
        if ( lexicon.getPhonologyType() == 8 )
        {
            sType = NODETYPE_SOUNDS_LIKE;
        } else
        {
            sType = NODETYPE_PHONEME;
        }
        Node nChild = dom.createElement(sType);
        Node nText = dom.createTextNode(lexicon.getPronunciationString());
        nChild.appendChild(nText);
        Node nLastNode = nParent.getLastChild();
        if ( nLastNode.getNodeType() == Node.TEXT_NODE )
        {
            nParent.insertBefore( dom.createTextNode("\n\t\t"), nLastNode );
            nParent.insertBefore( nChild, nLastNode );
        } else
        {
            nParent.appendChild( nChild );
        }
        this.setDocumentModified(true);
        return nParent;
    }
    
    /**
     * Replaces the whole lexeme with a new one holding only this entry's spelling and
     * pronunciation, so any other pronunciations of that lexeme are dropped.
     */
    protected Node replaceDuplicatePronunciation( Lexicon lexicon, Node nOld, Document dom )
    {
        Node nNew = this.createLexemeNode( lexicon, dom );
        Node nParent = nOld.getParentNode();
        nParent.replaceChild( nNew, nOld );
        this.setDocumentModified(true);
        return nNew;
    }
    
    /**
     * Appends a new lexeme after a tab and follows it with a newline, but only when the document
     * has exactly one lexicon element. Otherwise it returns null and changes nothing, not even the
     * modified flag.
     */
    protected Node addNewLexeme( Lexicon lexicon, Document dom )
    { 
        Node nNew = this.createLexemeNode( lexicon, dom );
        NodeList ndList = dom.getElementsByTagName (NODETYPE_LEXICON);
        if ( ndList.getLength() == 1 )
        {
            ndList.item(0).appendChild( dom.createTextNode("\t"));
            ndList.item(0).appendChild( nNew );
            ndList.item(0).appendChild( dom.createTextNode("\n"));
            this.setDocumentModified(true);
            return nNew;
        } else
        {
            return null;
        }
    }
 
    /**
     * Builds a lexeme with a "\n\t\t" indent before the spelling and before the pronunciation, and
     * "\n\t" before the closing tag. dom must be the same document as the field, because the
     * whitespace nodes come from the field and DOM rejects children owned by another document.
     */
    protected Node createLexemeNode( Lexicon lexicon, Document dom )
    {
        String sType;
        if ( lexicon.getPhonologyType() == 8 )
        {
            sType = NODETYPE_SOUNDS_LIKE;
        } else
        {
            sType = NODETYPE_PHONEME;
        }
     
        Node nLexeme = dom.createElement(NODETYPE_LEXEME);
        Node nSpelling = dom.createElement(NODETYPE_SPELLING);
        Node nSpellingText = dom.createTextNode(lexicon.getSpelledWord());
        nSpelling.appendChild(nSpellingText);
        
        nLexeme.appendChild(this.document.createTextNode("\n\t\t"));
        nLexeme.appendChild( nSpelling );
        Node nPronNode = dom.createElement(sType);
        Node nPron = dom.createTextNode(lexicon.getPronunciationString());
        nPronNode.appendChild(nPron);
        nLexeme.appendChild(this.document.createTextNode("\n\t\t"));
        nLexeme.appendChild( nPronNode );
        nLexeme.appendChild(this.document.createTextNode("\n\t"));
        
        return nLexeme;        
    }

    protected String getAlphabet()
    {
        return "x-ibmasr";
    }

    // escapes the reserved xml characters
    protected String resolveReservedXML( String cchk )
    {
        String source = cchk;
        int instcount = 0;
        do
        {
            instcount = source.indexOf("&", instcount);
            if (instcount==-1)
                break;
            String subStr1 = null;
            if (source.startsWith("&amp;", instcount))
            {
                instcount = instcount+5;
                continue;
            }
            subStr1 = source.substring(instcount+1);
            source = source.substring(0,instcount) + "&amp;" + subStr1; 
            // Skips past the inserted "&amp;" so the new & is not escaped again.
            instcount = instcount+4;
        } while (true);

        instcount = 0;
        do
        {
            instcount = source.indexOf("<", instcount);
            if (instcount==-1)
                break;
            String subStr1 = source.substring(instcount+1);
            source = source.substring(0,instcount) + "&lt;" + subStr1;
            // The index now points at the ";" of the inserted "&lt;", so the search continues
            // after the replacement.
            instcount = instcount+3;
        } while (true);

        instcount = 0;
        do
        {
            instcount = source.indexOf(">", instcount);
            if (instcount==-1)
                break;
            String subStr1 = source.substring(instcount+1);
            source = source.substring(0,instcount) + "&gt;" + subStr1;
            instcount = instcount+3;
        } while (true);

        return source;
    }

    // resolves the escaped reserved xml characters
    protected String unresolveReservedXML( String cchk )
    {
        String source = cchk;
        int instcount = 0;
        do
        {
            instcount = source.indexOf("&", instcount);
            if (instcount==-1)
                break;
            String subStr1 = null;
            if (source.startsWith("&amp;", instcount))
            {
                subStr1 = source.substring(instcount+5);
                source = source.substring(0,instcount) + "&" + subStr1;
            }
            if (source.startsWith("&lt;", instcount))
            {
                subStr1 = source.substring(instcount+4);
                source = source.substring(0,instcount) + "<" + subStr1;
            }
            if (source.startsWith("&gt;", instcount))
            {
                subStr1 = source.substring(instcount+4);
                source = source.substring(0,instcount) + ">" + subStr1;
            }
            instcount = instcount+1;
        } while (true);
        return source;
    }

    /**
     * Non-static inner class, so the root attributes use the outer writer's getAlphabet and
     * isLexiconTypeReco, and a subclass changes them.
     */
    class ConversionGenerator extends NewLXMLFileContentGenerator
    {
        // Charset named in the XML declaration
        String xmlEncoding = "UTF-8"; //$NON-NLS-1$
        /**
         * For this class it prints ` alphabet="x-ibmasr" case-sensitive = "false"`.
         */
        private void printAlphabetCaseAttributes(PrintWriter out)
        {
            out.print(" " + ATTRTYPE_ALPHABET + "=\"" + getAlphabet() + "\"");
            if (!isLexiconTypeReco())
                out.print(" case-sensitive = \"true\"");
            else
                out.print(" case-sensitive = \"false\"");
        }
        
        public ConversionGenerator(LanguageDTD catalogEntry)
        {
            super(catalogEntry);
        }
        
        protected void addAdditionalAttributes1(PrintWriter out, String rootElementName)
        {
            this.printAlphabetCaseAttributes(out);
        }
        
        /**
         * Empty override, so nothing is written at this hook unless a further subclass writes
         * something, as writeLexiconFile's does.
         */
        public void writeComment(PrintWriter out)
        {
        }
        
        /**
         * Writes a declaration such as <?xml version="1.0" encoding ="UTF-8"?> using xmlEncoding.
         */
        public void writeXMLHeader(PrintWriter out)
        {
            out.print("<?xml version=\"1.0\" encoding =\"");
             out.print(xmlEncoding);
            out.println("\"?>"); 
        }

    }

  }
