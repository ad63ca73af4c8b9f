/*
 * Supplies ABNF grammar documents to the editor. Each created document gets a partitioner built on
 * a single shared partition scanner, and an empty new file is filled with a starter header and
 * public rule. For each document the provider also keeps a map of unknown words and a list of
 * listeners that setUnknownWord notifies; both are created in createDocument and removed in
 * disposeElementInfo. The encoding comes from the "#ABNF version encoding;" header, read from the
 * open document or else from the file, and is applied again before every save.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.editor.GrammarDocumentProvider;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.RuleBasedPartitioner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Document provider for the ABNF grammar source editor.
 */
public class GrammarSEFDocumentProvider extends GrammarDocumentProvider {
    
    /**
     * Listener to the unkonw word changed event
     */
    public interface UnknownWordListener extends EventListener {
        void unknownWordChanged(UnknownWordEvent event);
    }	
    
    /**
     * Event object for an unknown word change
     */
    public class UnknownWordEvent {
        private HashMap word;
    	UnknownWordEvent(HashMap data){
    	    word = data;
    	}
    	
    	public HashMap getWord() {
    	    return word;
    	}
    }
    
    //Grammar Partition scanner is common to all documents
    private static GrammarPartitionScanner scanner = null;
    
    /** We store each documents UnknownWord list in this unknownWordDocumentMap **/
    private HashMap unknownWordDocumentMap;
    
    /** The listeners of each document to be notified when its unknow word list changed. */
    private HashMap unknownWordListenerMap;
    
    /**
     * True only while doResetDocument runs; it tells getEncoding to ignore the in-memory document
     * and read the header from the file instead.
     */
    private boolean newDocument = false;
    
    //Paritition type supported
    private final static String[] PARTITIONS = new String[]{
            GrammarPartitionScanner.JAVA_DOC,
            GrammarPartitionScanner.ABNF_COMMENT,
            GrammarPartitionScanner.ABNF_TAG,
            GrammarPartitionScanner.ABNF_HEADER,
            GrammarPartitionScanner.PUB,
            GrammarPartitionScanner.NON_TERM
       };  
    
    public GrammarSEFDocumentProvider(){
        super();
        unknownWordListenerMap = new HashMap();
        unknownWordDocumentMap = new HashMap();
    }
    /**
     * A document with no list, because it was never registered or was emptied by
     * removeUnknowWordMapListener, gets a fresh list. A listener that is already present is not
     * added twice, and the map is then left unchanged.
     */
    public void addUnknowWordListener(UnknownWordListener listener, IDocument doc){
        ArrayList listeners = (ArrayList)unknownWordListenerMap.get(doc);
        if(listeners == null)
            listeners = new ArrayList();
        if(!listeners.contains(listener)) {
            listeners.add(listener);
            unknownWordListenerMap.put(doc, listeners);
        }
    }
    
    protected IDocument createDocument(Object element) throws CoreException {
	    IDocument document = super.createDocument(element);
	    if (document!= null) {
	        RuleBasedPartitioner partitioner= createGrammarPartitioner();
	        partitioner.connect(document);
	        document.setDocumentPartitioner(partitioner);
	    }
	    /*add default stuff in the document if the file to be 
	     *
	     * 1) has 0 length
	     * 2) is opened from a file editor input
	     */    
	    if(document != null && document.getLength() == 0 && element instanceof FileEditorInput){
	        String fileName = ((FileEditorInput)element).getName();
	        int dot = fileName.lastIndexOf(".");
	        String defaultRootRuleName = 
	            dot == -1 ? fileName : fileName.substring(0,dot);
	        
	        String encoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	    	String language = VoiceToolkitPlugin.getDefault().getCurrentLocale();
	            
	        // For example, with encoding UTF-8 and locale en-US the file gets "#ABNF 1.0 UTF-8;",
	        // "language en-US;", "root $main_rule;", a blank line and "public $main_rule = ;".
	        // getEncoding later parses the header written here.
	        document.set("#ABNF 1.0 "+encoding+";"+
	                     "\n"+"language "+language+";"+
	                     "\n"+"root $main_rule"+";"+
			        	 "\n"+"\n"+"public $" + "main_rule" + " = ;");
	    }
	    // Every created document starts with an empty listener list and an empty unknown-word map,
	    // replacing any entries already stored under the same document.
	    unknownWordListenerMap.put(document, new ArrayList());
	    unknownWordDocumentMap.put(document, new HashMap());
	    return document;
	}

    /**
     * Drops both per-document entries before the superclass disposes of the element info.
     */
    protected void disposeElementInfo(Object element, ElementInfo info) {
        unknownWordListenerMap.remove(info.fDocument);
        unknownWordDocumentMap.remove(info.fDocument);
        super.disposeElementInfo(element, info);
    }

    private RuleBasedPartitioner createGrammarPartitioner() {
        return new MyRuleBasedPartitioner(getGrammarPartitionScanner(),
                						GrammarSEFDocumentProvider.PARTITIONS);
    }
    
    /**
     * The finally block clears the flag even when the reset throws, so later getEncoding calls use
     * the document again.
     */
    protected void doResetDocument(Object element, IProgressMonitor monitor) throws CoreException {
        try {
            newDocument = true;
        	super.doResetDocument ( element,monitor);
        }
        finally {
            newDocument = false;
        }

    }

    
    /**
     * Every listener registered for the document receives the same event object; a document with
     * no list notifies nobody.
     */
    private void fireUpdateUnknownWord(HashMap changedWord, IDocument doc){
        ArrayList listeners = (ArrayList)unknownWordListenerMap.get(doc);
        if(listeners != null){
            UnknownWordEvent event = new UnknownWordEvent(changedWord);
            for(int i = 0; i < listeners.size(); i++){
                ((UnknownWordListener)listeners.get(i)).unknownWordChanged(event);
            }
        }
    }
    public String getEncoding(Object element) {
        return getEncoding(element,null);
    }
    
    /**
     * Starts from the superclass encoding. For a file input it replaces that value with the
     * charset named in the header and also sets it on the file and on this provider. Any read or
     * charset failure is swallowed and leaves the superclass value in place.
     */
    public String getEncoding(Object element,IProgressMonitor monitor) {
    	String encoding = super.getEncoding(element);
    	if (element instanceof FileEditorInput) {
        
	        //Try to get it from document
	        String charset = null;   
            
	        IFile file = ((FileEditorInput) element).getFile();
            
	        // use the document unless it is being reset
	        ElementInfo info = getElementInfo(element);
	        if(info != null && !newDocument) {
		    	IDocument doc = info.fDocument;
		        if (doc != null) {
		            try {
		                // Reads at most the first 100 characters of the document.
		                String value = doc.get(0, Math.min(100, doc.getLength()));
		                // Everything before the first ";" within that prefix is taken as the
		                // header; if there is no ";", the file is read instead.
		                int firstSemi = value.indexOf(';');
		                if (firstSemi != -1) {
		                    charset = value.substring(0,firstSemi);
		                }
		            } catch (BadLocationException e) {
		            }
		        }
		    }
		    
	        
	        // if could not get from document then get it from file
	        if (file != null && charset == null) {
	            // Falls back to the first 100 bytes of the file, decoded with the platform default
	            // charset. The whole buffer is decoded, but only the text before the first ";" is
	            // kept.
	            try {
	                InputStream in = file.getContents();
	                byte[] bytes = new byte[100];
	                int amount = in.read(bytes, 0, 100);
	                in.close();
	                if (amount > 0) {
	                    String firstLine = new String(bytes);
	                    int firstSemi = firstLine.indexOf(';');
	                    if (firstSemi != -1) {
	                        charset = firstLine.substring(0,firstSemi);
	                    }
	                }
	            }
	            catch (CoreException e) {
	            }
	            catch (IOException e) {
	            }
	        }
	        
	        if (charset != null) {
	            
	            //expected header: #ABNF version encoding
	            //the semicolon has already been cut off
	            
	            // #ABNF 1.0 ISO-8859-1;
	            
	            StringTokenizer tokenizer = new StringTokenizer(charset);
	            if (tokenizer.hasMoreTokens()) {
	                String nextToken = tokenizer.nextToken();
	                // The header must have exactly three tokens: "#ABNF 1.0 ISO-8859-1" yields
	                // ISO-8859-1, while "#ABNF 1.0", or a header with a fourth token, changes
	                // nothing. getBytes throws for a charset name that Java does not support,
	                // which skips the assignments after it.
	                if (nextToken.equals("#ABNF")) { //$NON-NLS-1$
	                	if (tokenizer.hasMoreTokens()) {
		                	tokenizer.nextToken(); //skip the version
		                	if (tokenizer.hasMoreTokens()) {
								charset = tokenizer.nextToken();
								if (!tokenizer.hasMoreTokens()) {
									// check if the charset exists  
						           try {
   						           	charset.getBytes(charset);
   						           	encoding = charset;	 	               	 
	   						        if (file != null)
			    		        		file.setCharset(encoding, monitor);
				                	setEncoding(element, encoding);
	        		       		} catch (Exception e) {}
		        		   		
		        		   	}
		        		}
		        	}
	                }
	            }
	            
	        }
    	}
	    return encoding;
    }
    
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
        // Reads the header again before writing, so a charset edited into the header is set on the
        // file and on this provider before the superclass saves.
        getEncoding(element,monitor);
        super.doSaveDocument( monitor,element,document, overwrite);
    }
    
    /** Get the GrammarPartitionScanner*/
    private GrammarPartitionScanner getGrammarPartitionScanner(){
        // Because the field is static, this single scanner is created once and shared by every
        // partitioner of every provider instance.
        if (scanner == null) {
			scanner= new GrammarPartitionScanner();
		}
		return scanner;
    }
    
    public HashMap getUnknownWord(IDocument doc) {
        return (HashMap)unknownWordDocumentMap.get(doc);
    }
    /**
     * When the last listener is removed, the document is mapped to null rather than removed.
     * addUnknowWordListener then starts a new list, and fireUpdateUnknownWord notifies nobody for
     * that document.
     */
    public void removeUnknowWordMapListener(UnknownWordListener listener, IDocument doc){
        ArrayList listeners = (ArrayList)unknownWordListenerMap.get(doc);
        if(listeners != null){
            listeners.remove(listener);
            if(listeners.size() == 0)
                listeners = null;
            unknownWordListenerMap.put(doc, listeners);
        }
    }
    
    /**
     * The stored map is replaced before listeners are notified, so a listener that calls
     * getUnknownWord sees the new words.
     */
    public void setUnknownWord(HashMap word, IDocument doc) {
        unknownWordDocumentMap.put(doc, word);
        fireUpdateUnknownWord(word, doc);
    }
    
    /**
     * Re-checks header partitions, because the header keyword rules match anywhere in the text; a
     * header partition survives only when it belongs to the leading header block.
     */
    class MyRuleBasedPartitioner extends RuleBasedPartitioner{
        MyRuleBasedPartitioner(RuleBasedScanner sc, String[] tp){
            super(sc, tp);
        }
        public ITypedRegion[] computePartitioning(int offset, int length) {
            
            ITypedRegion [] partitions = super.computePartitioning(offset, length);
            // Arrays.asList returns a fixed-size view, so removals go to the copy while the loop
            // walks the unchanged list by index.
            List patitionList = Arrays.asList(partitions);
            List realPartition = new ArrayList(patitionList);
            //a header partition is dropped when, skipping header lines, blank lines
            //and comments, a preceding line holds something else
            for (int idx = 0; idx < patitionList.size(); idx++) {
                ITypedRegion reg = (ITypedRegion)patitionList.get(idx);
                if (reg.getType().equals(GrammarPartitionScanner.ABNF_HEADER)) {
                    try {

                        int line = fDocument.getLineOfOffset(reg.getOffset());
                        for (int j = line; j >=0;j--) {
                            int docOffset = fDocument.getLineOffset(j);
                            int docLength = fDocument.getLineLength(j);
                            String docStr = fDocument.get(docOffset, docLength);
                            docStr = docStr.trim();
                            if (docStr.length() == 0) {
                                //skip blank lines
                                continue;
                            } else if (
                                    docStr.startsWith("language") || //$NON-NLS-1$
                                    docStr.startsWith("root") ||//$NON-NLS-1$
                                    docStr.startsWith("meta") ||//$NON-NLS-1$
                                    docStr.startsWith("lexicon") ||//$NON-NLS-1$
                                    docStr.startsWith("tag-format") || //$NON-NLS-1$
                                    docStr.startsWith("http-equiv") || //$NON-NLS-1$
                                    docStr.startsWith("base") || //$NON-NLS-1$
                                    docStr.startsWith("mode") || //$NON-NLS-1$
                                    docStr.startsWith("#ABNF")) { //$NON-NLS-1$
                                continue;
                            }
                            else {    
                                ITypedRegion [] regList = super.computePartitioning(docOffset, docLength);
                                int firstLine = -1;
                                for (int k = 0; k < regList.length; k++) {
                                    String regType = regList[k].getType();
                                    if (regType.equals(GrammarPartitionScanner.ABNF_COMMENT) ||
                                            regType.equals(GrammarPartitionScanner.JAVA_DOC)) {
                                        // A comment partition can start on an earlier line when a
                                        // block comment spans into this one. Keeping the earliest
                                        // start lets the walk resume just above where the comment
                                        // begins, because the loop's decrement runs after j is set
                                        // to firstLine.
                                        int currentLine = fDocument.getLineOfOffset(regList[k].getOffset());
                                        if (firstLine == -1 ||
                                                currentLine < firstLine) {
                                            firstLine = currentLine;
                                        }
                                    }
                                }
                                if (firstLine == -1) {
                                    //no comment on this line, so remove the Abnf_Header Partition
                                    realPartition.remove(reg);
                                    break;
                                }
                                else {
                                    //continue above the start of the comment
                                    j = firstLine;
                                }
                            }
                        }
                        
                    }
                    catch (BadLocationException be) {
                        // If an offset is bad, the header partition is kept.
                        Log.log(this, be);
                    } 
                    
                }
            }
            ITypedRegion [] newPartition = new ITypedRegion[realPartition.size()];
            realPartition.toArray(newPartition);
            return newPartition;
        }
    }
}
