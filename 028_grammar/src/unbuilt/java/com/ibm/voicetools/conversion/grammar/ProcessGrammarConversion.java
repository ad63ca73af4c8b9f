package com.ibm.voicetools.conversion.grammar;

import com.ibm.voicetools.grammar.converter.GrammarABNF;
import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.grammar.converter.GrammarSRCL;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;
import com.ibm.voicetools.grammar.converter.SyntaxException;
import com.ibm.voicetools.ide.utilities.XSLProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Converts the grammar files chosen in the wizard, one at a time. The state fields below carry
 * over from file to file, so each step that depends on them relies on the resets at the end of the
 * loop body.
 */
public class ProcessGrammarConversion
{
    /**
     * Wizard containing information used for conversion.
     */
    GrammarConversionWizard wizard;

    /**
     * Grammar parsing/conversion classes for each source type.
     */
    GrammarSRCL srcSRCLGrammar;
    GrammarABNF srcABNFGrammar;
    GrammarJSGF srcJSGFGrammar;

    /**
     * Grammar parsing/conversion classes for each destination type.
     */
    GrammarABNF dstABNFGrammar;
    GrammarSRGXML dstXMLGrammar;

    /**
     * Path to the XSLT stylesheet for SRGS XML to SRGS ABNF conversion.
     */
    String XSLT_FILE = "platform:/plugin/com.ibm.voicetools.conversion.grammar/XSLT/grammar-transformer.xsl";

    /**
     * Indicates response to repeated overwrite prompts.
     * Compared against "YES", "ALL" and "NOALL".
     */
    String response = "";

    /**
     * Source File encoding.
     */
    String encoding = "";

    /**
     * Input source stream, output writer stream and IFile object used to manipulate
     * workspace resources.
     */
    InputStreamReader is;
    /**
     * Opened by readSourceGrammar and then written and closed by process. They are not cleared
     * between files.
     */
    OutputStreamWriter ow;
    IFile file = null;

    /**
     * Indicates if there were errors during source grammar conversion.
     */
    boolean errors = false;

    /**
     * Indicates that the file was skipped by the user.
     */
    boolean skipped = false;

    /**
     * Constructor.  Initializes the wizard.
     * @param _wizard
     */
    public ProcessGrammarConversion(GrammarConversionWizard _wizard)
    {
        wizard = _wizard;
    }

    /**
     * Converts each grammar file in the given Vector to the selected target
     * format, writing the results into the target directory of its project.
     * @param files Files to convert.
     * @param monitor Monitor used for status updates.
     */
    public void process(Vector files, IProgressMonitor monitor)
    {
	// Each file has its own try below, so this catch only sees failures that happen before the
	// loop starts.
	try
    	{
	    /**
	     * Get desired target directory and destination file extension.
	     */
	    String targetDirectory = Messages.
	    	getString("GrammarConversionWizardPage4.targetdirectory");
	    String destinationFileExtension = null;
	    boolean isANBFSelected = wizard.isANBFSelected;
	    boolean isXMLSelected = wizard.isXMLSelected;
	    
	    // If both flags are set, ABNF wins.
	    if (isANBFSelected)
	    {
		destinationFileExtension = Messages.getString("FileExtension.ABNF");
	    }
	    else if (isXMLSelected)
	    {
		destinationFileExtension = Messages.getString("FileExtension.XML");
	    }
	    
	    /**
    	 * Walk through each file in the Vector, converting it.
    	 */
	    for(int i = 0; i < files.size(); i++)
    	{
    		try {
	
		    file = (IFile)files.elementAt(i);
		    
		    /**
		     * Create an IPath object to store the current working path.
		     */
		    IPath targetPath = file.getProject().getFullPath().append(
			    	    	    	    	    	    	    targetDirectory);
		    // Mirrors the file's project-relative path under the target directory. For example,
		    // /P/grammars/a.jsgf becomes /P/<target>/grammars/a.<ext>. The location then drops the
		    // first segment, the project name, because the project location already ends in the
		    // project folder.
		    targetPath = targetPath.append(file.getProjectRelativePath().removeFileExtension().addFileExtension(destinationFileExtension));
		    
		    /**
		     * Create an IPath object containing the system location of the target file.
		     */
		    IPath targetLocation = file.getProject().getLocation().append(targetPath.removeFirstSegments(1));
	
		    /**
		     * Construct the source grammar parse class and read the source
		     * file encoding.
		     */
		    if (wizard.getSourceGrammarType() == wizard.SOURCE_SRCL)
		    {
			// A new parser is built for each file, so nothing parsed from the previous file is
			// reused. The encoding is taken from the file's own declaration.
			srcSRCLGrammar = new GrammarSRCL();
			encoding = srcSRCLGrammar.getEncoding(file.getLocation().toOSString());
		    }
		    else if (wizard.getSourceGrammarType() == wizard.SOURCE_JSPEECH)
		    {
			srcJSGFGrammar = new GrammarJSGF();
			encoding = srcJSGFGrammar.getEncoding(file.getLocation().toOSString());
		    }
		    else if (wizard.getSourceGrammarType() == wizard.SOURCE_ABNF)
		    {
			srcABNFGrammar = new GrammarABNF();
			encoding = srcABNFGrammar.getEncoding(file.getLocation().toOSString());
		    }
	
		    // No ABNF object is built for SRGS XML sources. That conversion runs through the XSLT
		    // stylesheet instead.
		    if (isANBFSelected && wizard.getSourceGrammarType() != wizard.SOURCE_SRGXML)
		    {
			dstABNFGrammar = new GrammarABNF();
		    }
		    else if (isXMLSelected)
		    {
			dstXMLGrammar = new GrammarSRGXML();
		    }
		    
		    if (wizard.getSourceGrammarType() != wizard.SOURCE_SRGXML)
	    	    {
			// Falls back to the preference encoding when the source declares none. SRGS XML
			// sources never reach readSourceGrammar, so they do not use this value.
			if (encoding == null || encoding.length() == 0)
			{
			    encoding = wizard.fourthPage.getEncodingFromPreferences();
			}
	    	    }
		    
		    /**
		     * Create the file object and read the source grammar.
		     */
		    File grammarFile = new File(file.getLocation().toOSString());
		    File tmpFile = new File(targetLocation.toOSString());
	
		    /**
		     * Conditionally read the source grammar if the target file already exists
		     * (chosen by the user).
		     */
		    if (tmpFile.exists())
		    {
			/**
			 * Set up a relevant queryOverwrite message if the user has not
			 * chosen to overwrite all of the files.
			 */
			if (response.compareTo("ALL") != 0 && response.compareTo("NOALL") != 0)
			{
			    // Asks only while no ALL or NOALL answer has been given. After that, the stored
			    // answer applies to every remaining file in this and later calls on this instance.
			    monitor.setTaskName(Messages.getString("Monitor.displayoverwrite"));
			    monitor.subTask(Messages.getString("Monitor.waitforuserinput"));
			    
			    /** 
			     * Get response from user on whether or not to overwrite the
			     * current file, then return the monitor to its previous
			     * messages.
			     */
			    response = wizard.fourthPage.
			    	queryOverwrite(targetPath.toString());
			    monitor.setTaskName(Messages.getString("Monitor.converting"));
			}
	
			/**
			 * If the user has chosen to overwrite the file (or overwrite all 
			 * of the files), delete the existing target and convert;
			 * otherwise skip the file.
			 */
	    if (response.compareTo("YES") == 0 || response.compareTo("ALL") == 0)
	    {
		monitor.subTask(targetPath.toString());
		// The old target is deleted and its parent folders are created before readSourceGrammar or
		// the XSLT step writes the new target.
		tmpFile.delete();
		tmpFile.getParentFile().mkdirs();
		if (wizard.getSourceGrammarType() != wizard.SOURCE_SRGXML)
		{
    	    readSourceGrammar(grammarFile, tmpFile);
		}
	    }
	    else 
	    {
		// Marks the file as skipped so the conversion and final status below are bypassed. The
		// flag is reset at the end of the loop body.
		skipped = true;
				wizard.fourthPage.fileConversionStatus(file.getFullPath().toString(), 
					false, true, null);
	    }
	}
		else
		{
		    monitor.subTask(targetPath.toString());
		    tmpFile.getParentFile().mkdirs();
		    if (wizard.getSourceGrammarType() != wizard.SOURCE_SRGXML)
		    {
			    readSourceGrammar(grammarFile, tmpFile);
	}
		}
		
		// errors is set in readSourceGrammar, which has already reported the failure for this
		// file.
		if (!errors && !skipped)
		{
			    /**
		     * Translate the source file into the desired format.
		     */
		    if (isANBFSelected)
		    {
			if (wizard.getSourceGrammarType() == wizard.SOURCE_SRCL)
			{
			    dstABNFGrammar.copyData(srcSRCLGrammar);
	}
			else if (wizard.getSourceGrammarType() == wizard.SOURCE_JSPEECH)
		    {
			    dstABNFGrammar.copyData(srcJSGFGrammar);
		    }
			else if (wizard.getSourceGrammarType() == wizard.SOURCE_SRGXML)
			{
			    /*
			     * convert XML to ABNF using XSLT translator
			     */
			    new XSLProcessor(grammarFile, tmpFile, XSLT_FILE, null, true);
			    // The stylesheet leaves trailing content after the last rule. This trims it, but
			    // only when the transform produced a file.
			    if (tmpFile.exists())
			    {
				removeSpacesFromFileEnd(tmpFile);
			    }
			}

			if (wizard.getSourceGrammarType() != wizard.SOURCE_SRGXML)
			{
		    // ow was opened in the source encoding, so the converted grammar is written in that
		    // same encoding.
		    dstABNFGrammar.write(ow);
			}
		    }
		    else if (isXMLSelected)
	    {
			if (wizard.getSourceGrammarType() == wizard.SOURCE_SRCL)
			{
				dstXMLGrammar.copyData(srcSRCLGrammar);
			}
			else if (wizard.getSourceGrammarType() == wizard.SOURCE_JSPEECH)
			{
	    	    dstXMLGrammar.copyData(srcJSGFGrammar);
			}
			else if (wizard.getSourceGrammarType() == wizard.SOURCE_ABNF)
			{
	    	    dstXMLGrammar.copyData(srcABNFGrammar);
			}
		dstXMLGrammar.write(ow);
		    }
		    
		    // Success is judged only by whether the target file exists. When it does not, the
		    // generic unknown-error text is passed.
		    wizard.fourthPage.
		    	fileConversionStatus(file.getFullPath().toString(), 
		    		tmpFile.exists(), false, 
		    		Messages.getString("GrammarConversionWizardPage4.unknownError"));
	
		    /*
		     * Close open objects for the current file.
		     */
		    if (is != null)
		    {
			is.close();
	    }    
		    if (ow != null)
		    {
			// Closing flushes the writer, so the refresh below sees the finished content.
			ow.close();
		    }
		    
			/**
		     * Refresh the workspace to ensure the user sees the updated resources.
		     */
			IPath tmpPath = new Path(targetLocation.toOSString());
			// getFileForLocation returns null when the location is outside the workspace. The
			// project refresh brings new or changed resources into the workspace so views pick them up.
			IFile tmpFileObject = file.getWorkspace().getRoot().getFileForLocation(tmpPath);
			try {
				if ( tmpFileObject != null ) {
					file.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			} catch ( Exception e ) {
			}
		}
		// Clears the per-file flags so the next file starts unmarked.
		skipped = false;
		errors = false;
    		} catch (Exception e) {
    		    // Reports any unexpected failure against the file being processed, using the
    		    // exception's message.
    		    wizard.fourthPage.fileConversionStatus(file.getFullPath().toString(), 
		    		false, false, e.getMessage());
    		    closeStreams();
		}
    	}
	}catch (Exception e)
    	{
    	    e.printStackTrace();
    	}
    }


    /**
     * Truncates the grammar file after its last ';', removing trailing
     * content left by the XSLT conversion.
     *
     * @param file Grammar file to clean up.
     */
    private void removeSpacesFromFileEnd(File file) throws IOException
    {
	// Reads through FileReader with the platform default charset. Every line ending becomes "\n".
	BufferedReader reader = new BufferedReader(new FileReader(file));
	StringBuilder sb = new StringBuilder(1000);
	String tmpStr;
	
	while ((tmpStr = reader.readLine()) != null)
	{
	    sb.append(tmpStr).append("\n");
	}

	String grammarSrc = sb.toString();
	// Keeps everything up to and including the last ';'. For example, "a;\n  \n" becomes "a;".
	// With no ';' at all, lastIndexOf gives -1 and the file is emptied.
	grammarSrc = grammarSrc.substring(0, (grammarSrc.lastIndexOf(";") + 1));
	
	// The whole text is held in memory, so the same file can be reopened for writing, which
	// truncates it.
	reader.close();
	
	BufferedWriter writer = new BufferedWriter(new FileWriter(file));
	writer.write(grammarSrc);
	writer.close();
    }

    /**
     * This method reads the file to be converted into the appropriate grammar parse
     * class that will be used during conversion.
     * 
     * @param grammarFile - File of type SRCL, JSGF, ABNF, etc.
     * @param targetFile - Target file for target of destination grammar conversion.
     */
    private void readSourceGrammar(File grammarFile, File targetFile)
    {
	try
	{
	    is = new InputStreamReader(new FileInputStream(grammarFile), encoding);
	    // Opening the writer creates or truncates the target. An unknown encoding name throws here
	    // and is handled by the outer catch.
	    ow = new OutputStreamWriter(new FileOutputStream(targetFile), encoding);			

	    /**
	     * Read the source grammar to be converted.
	     */
	    try
	    {
		if (wizard.getSourceGrammarType() == wizard.SOURCE_SRCL)
		{
		    srcSRCLGrammar.read(is, true, wizard.getTTSSelected());
		}
		else if (wizard.getSourceGrammarType() == wizard.SOURCE_JSPEECH)
		{
		    srcJSGFGrammar.read(is, true, wizard.getTTSSelected(), wizard.getDontConvertSelected());
	}
		else if (wizard.getSourceGrammarType() == wizard.SOURCE_ABNF)
		{
		    srcABNFGrammar.read(is, true, wizard.getTTSSelected());
		}
	    }

	    /**
	     * Reached when the grammar reader reports syntax problems; if they
	     * include errors, the file is reported as failed and skipped.
	     */
	    catch (SyntaxException e)
	    {
		// A SyntaxException that holds only non-error problems leaves errors false, so conversion
		// continues with the streams still open.
		errors = e.hasErrors();

		if (errors)
		{
		    String s = e.getMessage();

		    if (s == null)
		    {
			s = Messages.
		    		getString("GrammarConversionWizardPage4.unknownError");
		    }
		    wizard.fourthPage.
		    	fileConversionStatus(file.getFullPath().toString(), false, 
		    	    false, s);

		    /*
		     * Close open objects for the current file.
		     */
		    if (is != null)
		    {
			is.close();
    }
		    if (ow != null)
		    {
			ow.close();
		    } 
		}
	    }
	}
	catch (Exception e)
	{
	    // Setting errors here keeps process from converting or reporting this file a second time.
	    errors = true;
    	    e.printStackTrace();
	    wizard.fourthPage.
	    	fileConversionStatus(file.getFullPath().toString(), false, false, 
	    		e.getMessage());
	    closeStreams();
	}
    }

    /**
     * Closes the source reader and target writer, ignoring close failures.
     */
    private void closeStreams()
    {
	try { if (is != null) is.close(); } catch (IOException e) {}
	try { if (ow != null) ow.close(); } catch (IOException e) {}
    }
}
