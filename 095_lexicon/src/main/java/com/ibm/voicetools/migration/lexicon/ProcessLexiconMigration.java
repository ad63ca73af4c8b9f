/*
 * Copies each selected lexicon file into a target folder inside its own project. The text inside
 * phoneme elements is rewritten through PronunciationFileReader when the lexicon uses the x-ibmasr
 * alphabet and its language needs migration. process stores one file's source and target paths in
 * fields and then calls Migrate, which reads those fields, so the two steps must run in that order
 * for each file. Outcomes go to the wizard's third page: queryOverwrite decides whether an
 * existing target is replaced, and fileMigrationStatus records each pass, skip or fail.
 */
package com.ibm.voicetools.migration.lexicon;

import com.ibm.voicetools.editor.lxml.ui.internal.actions.PronunciationFileReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles migrating lexicon files
 */
public class ProcessLexiconMigration implements IExecutableExtension
{
	LexiconMigrationWizard wizard;
	/**
	 * Last overwrite answer, kept across files on this instance; it starts empty, so the first
	 * existing target always prompts.
	 */
	String response = "";
	String encoding="";
	InputStreamReader is;
	OutputStreamWriter ow;
	IFile file = null; 
	boolean errors = false; 
	/**
	 * True only when the user declined an overwrite; it also keeps the cleanup at the end of
	 * Migrate from deleting the existing target.
	 */
	boolean skipped = false;
	String fileSeparator = System.getProperty("file.separator");
	String targetPath = null;
	String absolutePathToProject;
	String targetDir;
	/**
	 * Set per file by process; Migrate deletes target and walks up its parents, so it must lie
	 * inside the project's target folder.
	 */
	File source = null, target = null;
    private Document document; 
    public ProcessLexiconMigration(LexiconMigrationWizard aWizard)
    {
    	wizard = aWizard;
    }
   

    public void process(Vector selectionsCollection,IProgressMonitor monitor)
    {

    	int i=0; String sourcePath;
    	try
        {
    		targetDir = Messages.getString("LexiconMigrationWizardPage3.targetdirectory");
    		for(i=0; i< selectionsCollection.size(); i++)
                {
        		    // For a file /Lex/a/b.lxml in project Lex this is Lex/, length 4, so the
        		    // substring below keeps the first five characters /Lex/. targetPath then
        		    // becomes /Lex/, the target directory, and /a/b.lxml, and target is the same
        		    // place on disk under the project location.
        		    String targetDirFromResource = ((IFile)selectionsCollection.elementAt(i)).getProject().getName() + "/";
                    sourcePath = ((IFile)selectionsCollection.elementAt(i)).getFullPath().toString();
                    String sourceAbsPath = ((IFile)selectionsCollection.elementAt(i)).getLocation().toString();
                    absolutePathToProject = ((IFile)selectionsCollection.elementAt(i)).getProject().getLocation().toString();           
                    String sourcePathRelative = ((IFile)selectionsCollection.elementAt(i)).getProjectRelativePath().toString();
                    targetPath = sourcePath.substring(0,(targetDirFromResource.length()+1)) + targetDir + '/' + sourcePathRelative;
                    source = new File(sourceAbsPath);
                    target = new File(absolutePathToProject + fileSeparator + targetDir + fileSeparator + sourcePathRelative);
                    file = (IFile)selectionsCollection.elementAt(i);
                 
                    //all work done here.
                    Migrate(monitor);
                }
        }
        catch(Exception e)
        {
     		// An exception that escapes Migrate ends the loop, so later files are neither migrated
     		// nor reported; it is recorded once as a failure with an empty path.
     		e.printStackTrace();
     		wizard.thirdPage.fileMigrationStatus("", false, false, e.toString());
         }
    }
    
    private void Migrate(IProgressMonitor monitor)
    {
    	// The flags live in fields shared by every file, so they are reset here before each file
    	// is judged.
    	errors = false;
        skipped = false;
    	boolean migrated = false;
    	String lexiconFileLocation="";      

    	File lexfile = null;
            
    	lexfile = file.getLocation().toFile();
    	  
    	lexiconFileLocation = lexfile.toString();
      
    	// An existing target goes through the overwrite decision, which may set skipped; otherwise
    	// the missing parent folders are created so the writer can open the target.
    	if (target.exists()) 
        {
    		overwriteNeeded(monitor);
        }
    	else
    	{
           monitor.subTask(targetPath);
           target.getParentFile().mkdirs();
    	}
    	if(!errors && !skipped)
    	{        	
    		try 
    		{
    		    //pick up lexicon file, determine alphabet and language
    			document = ParseLexiconStream(getDocumentInputStream(lexiconFileLocation));
    			// A document without a lexicon element writes nothing and records no status, and
    			// the cleanup below removes any empty folders made for it.
    			NodeList lexiconElemList = document.getElementsByTagName("lexicon");
                if (lexiconElemList.getLength() != 0)
                {
                    Node n = lexiconElemList.item(0);
                    // A missing alphabet or xml:lang attribute makes getNamedItem return null, and
                    // the resulting exception is reported by the catch below as a failure.
                    String alphabet = n.getAttributes().getNamedItem("alphabet").getNodeValue();
                    boolean isIbmAlpha = false;
                    
                    //lexicon file contains ibm alphabet
                    if (alphabet.equalsIgnoreCase("x-ibmasr"))
                    	{
                    	isIbmAlpha = true;
                    	}
                    String lang = n.getAttributes().getNamedItem("xml:lang").getNodeValue();
                    
                    //check if lexicon file requires migration
                    if (isIbmAlpha && PronunciationFileReader.isLexiconMigrationRequired(lang))
                    {
	                	String fileData = null;
	                	BufferedReader reader = null;
	                	 
	                	BufferedWriter writer = null;
	                    // Reader and writer both use the encoding that getEncoding finds, so the
	                    // copy keeps the source's encoding.
	                    reader = new BufferedReader
	                    (
	                    		new InputStreamReader(
	                                new FileInputStream(lexiconFileLocation), getEncoding(document)));
	                	boolean pronunciationConverted = false;
	                	try {
	                	writer = 
	                	 	 new BufferedWriter(
	                 	    	 new OutputStreamWriter(
	                 	         new FileOutputStream(target), getEncoding(document)));
	                	fileData = null;
	                	
	                    while ((fileData = reader.readLine()) != null) 
                        {
		                    int nextphoneme = 0;
		                    int posEndphoneme = 0;
	                    	String middle = "";
	                    	String right = "";
	                    	String converted = "";
	                    	// Each pass finds the next phoneme text, writes through its closing
	                    	// '>', converts the text up to the next '<' and writes the rest of the
	                    	// tag. Trace for <phoneme>abc</phoneme>: <phoneme> is written and abc
	                    	// converted. The leftover /phoneme> has no '<', so '<' is written and
	                    	// the loop stops. The line end then writes /phoneme> and a newline. A
	                    	// second phoneme on the same line instead takes the branch that writes
	                    	// the closing tag and a newline, and the loop goes on from the next
	                    	// '<'.
	                    	while ((nextphoneme = fileData.indexOf("phoneme")) != -1)
	                    	{
	                    		posEndphoneme = fileData.indexOf('>',nextphoneme);
	                    		// A tag whose '>' is not on this line stops the scan; the rest of
	                    		// the line is copied unchanged after the loop.
	                    		if (posEndphoneme == -1) 
	                    			{
	                    			break;
	                    			}
	                    		//write out first part and remove from fileData
	                    		writer.write(fileData,0,posEndphoneme+1);
	                    		fileData = fileData.substring(posEndphoneme+1);
	                    		//check if we have pronunciation definition on this line
		                  		if (fileData.indexOf('<') == -1) 
		                  			{
		                  			// No '<' means the pronunciation does not end on this line;
		                  			// the remainder is copied as it stands, without conversion.
		                  			break;
		                  			}
		                  		//split data before '<'
		                  		middle = fileData.substring(0, fileData.indexOf('<'));
		                  		//convert phoneme
		                  		converted = PronunciationFileReader.convertPhonology (middle, new Locale(lang.substring(0,2),lang.substring(3,5)), isIbmAlpha, true);
		                  		// The language tag is split by position, so en-US gives the locale
		                  		// en_US, and a tag shorter than five characters throws into the
		                  		// failure branch. One changed pronunciation is enough to keep the
		                  		// copy; if none changes, the copy is deleted and the file is
		                  		// reported as not needing migration.
		                  		if (!pronunciationConverted)
		                  			{
		                  			if (!middle.equals(converted))
		                  			pronunciationConverted = true; //found one phoneme definition that was converted
		                  			}
		                  		//write out converted phoneme
	                    		writer.write(converted);
	                    		//remove converted phoneme from fileData and write remaining segment to file
	                    		fileData = fileData.substring(fileData.indexOf('<')+1);
	                    		//now search for </phoneme>
		                  		if (fileData.indexOf('<') == -1) 
		                  			{
		                  			writer.write("<");
		                  			break;
		                  			}
		                  		right = fileData.substring(0, fileData.indexOf('<')+0);
		                  		fileData = fileData.substring(fileData.indexOf('<'));
		                  		// Writes the closing tag text back with its '<' and ends the
		                  		// output line there; fileData now starts at the next '<' for the
		                  		// next pass.
		                  		writer.write("<"+right+'\n');
	                    	}
	                    	writer.write(fileData);
	                    	writer.write('\n');
		                  //write out everything that's left on the line
                        }
	                	} finally {
	                    // The finally block closes the reader even when writing fails; writer is
	                    // still null if its output stream could not be opened.
	                    reader.close();
	                    if (writer != null) writer.close();
	                	}
	                 	//add message to counter
	                    if (pronunciationConverted)
	                    {
	                    	migrated=true;
		                    wizard.thirdPage.fileMigrationStatus(file.getFullPath().toString(), true, false, null); 
	                    }
	                    else	
	                	{

	                		//there was nothing to downconvert
		                	target.delete();
		                    wizard.thirdPage.fileMigrationStatus(file.getFullPath().toString(), false, true, Messages.getString("ProcessLexiconMigration.migrationNotrequired")); 
	                	}	
                    }
                    else
                    {
                    	//lexicon file uses a non-ibm alphabet or needs no migration
                        wizard.thirdPage.fileMigrationStatus(file.getFullPath().toString(), false, true, Messages.getString("ProcessLexiconMigration.migrationNotrequired"));
                    }
                }
        	} //end of try
            catch(Exception e) 
        	{
                // An empty source cannot be parsed, so its failure gets its own message instead of
                // the parser's; in both cases the partial target is removed.
                if (source.length() == 0){	            
                	wizard.thirdPage.fileMigrationStatus(file.getFullPath().toString(), false, false, Messages.getString("ProcessLexiconMigration.emptyFile")); 
                } else {
                    wizard.thirdPage.fileMigrationStatus(file.getFullPath().toString(), false, false, e.getMessage());

                }
                target.delete();
        	}
    	}
        // Runs for failures, for files that need no migration and for documents without a lexicon
        // element, because only a pass sets migrated and only a declined overwrite sets skipped.
        // It deletes target, then each parent up to the target folder, then the folder itself.
        // File.delete removes only files and empty directories, so folders that still hold other
        // migrated files remain.
        if(!migrated && !skipped){
            File targetFolder = new File(absolutePathToProject+'/'+targetDir);
 
            while(!target.equals(targetFolder)){
            	target.delete();
                target = target.getParentFile();
            }
            //target file is now the target folder
            if(targetFolder.exists()){
            	targetFolder.delete();
            }
        }
    }
    
    
    private void overwriteNeeded(IProgressMonitor monitor)
    {
    	// Only ALL or NOALL skip the question; YES and NO cover a single file, so the next
    	// existing target prompts again. Answering ALL at the first conflict, for example,
    	// replaces every later target without asking.
    	if(response.compareTo("ALL") != 0)  //$NON-NLS-1$ 
        {
    		if(response.compareTo("NOALL") != 0) //$NON-NLS-1$ 
    		{
    			monitor.setTaskName(Messages.getString("Monitor.displayoverwrite")); //$NON-NLS-1$ 
    			monitor.subTask(Messages.getString("Monitor.waitforuserinput")); //$NON-NLS-1$ 
    			response = wizard.thirdPage.queryOverwrite(targetPath);
    			monitor.setTaskName(Messages.getString("Monitor.migrating")); //$NON-NLS-1$ 
    		}
        }
    	if(response.compareTo("YES") == 0 || response.compareTo("ALL") == 0)  //$NON-NLS-1$ 
        {
    		monitor.subTask(targetPath);
            target.delete();
            target.getParentFile().mkdirs();
        }
        else  //NO, NOALL or CANCEL
        {
        	
        	// A declined overwrite, including CANCEL, leaves the existing target untouched, and
        	// because skipped is set the cleanup in Migrate leaves it in place too.
        	skipped = true;
        	wizard.thirdPage.fileMigrationStatus(file.getFullPath().toString(), false, true, Messages.getString("ProcessLexiconMigration.doNotOverwrite")); 
        	
        }
    }


	/**
	 * Required by IExecutableExtension; no configuration data is read.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException 
	{
	}
	 protected InputStream getDocumentInputStream(String lexiconFile)
     {
          FileInputStream is = null;
          try 
          {
           File f = new File(lexiconFile);
           is = new FileInputStream(f);
          } 
          catch(FileNotFoundException e)
          {
          } 
         return is;
     }
	 
	 /**
	  * External general and parameter entities are turned off. The system ID given to parse is the
	  * plugin's dtd folder, so a relative DTD reference in a lexicon resolves against that folder.
	  * Any failure is printed to standard error and rethrown to Migrate, which reports it for the
	  * file.
	  */
	 protected Document ParseLexiconStream(InputStream is) throws Exception 
	 {
        Document doc = null;
        try 
        {
		   //  Create the DocumentBuilderFactory
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    //turn off validation
			factory.setValidating(false);
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			URL entityURL = FileLocator.resolve(new URL("platform:/plugin/com.ibm.voicetools.editor.lxml.ui/dtd/"));	        
			doc = builder.parse(is,entityURL.toExternalForm());
           } 
           catch(Exception e) 
           {
	        	String msg = "Error parsing lexicon XML file: "+e;
	        	System.err.println(msg);
	        	throw(e);
           }
           return doc;
     }
	 
	 /**
	  * Reads an "encoding" attribute on the root element. If the attribute is absent, the
	  * resulting exception is caught and the XML declaration's encoding is used, or UTF-8.
	  */
	 protected String getEncoding(Document doc)
	 {
		String encoding="UTF-8";
		//get encoding from the root element's encoding attribute

		try
        {
           encoding = doc.getDocumentElement().getAttributeNode("encoding").getValue();
        }
        catch(Exception e)
        {
           //use the declared encoding, or the default of UTF-8
        	encoding = doc.getXmlEncoding() != null ? doc.getXmlEncoding() : "UTF-8";
        }
		return encoding;
	 }
}
