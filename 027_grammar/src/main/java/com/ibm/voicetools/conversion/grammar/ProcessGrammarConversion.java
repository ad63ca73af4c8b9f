/*
 * Converts each selected workspace grammar file into either an ABNF or an XML grammar, writing the
 * result under a target directory of the same project. process walks the file list. For SRCL, JSGF
 * and ABNF sources it creates a grammar object for the source type, picks an encoding, opens
 * streams and parses through readSourceGrammar, then writes through a destination grammar object.
 * An XML source going to ABNF is handed whole to XSLProcessor instead. The streams, the current
 * file, the overwrite answer and the errors and skipped flags are fields shared by process and
 * readSourceGrammar, so readSourceGrammar must run before anything is written to ow.
 */
package com.ibm.voicetools.conversion.grammar;

import com.ibm.voicetools.grammar.converter.GrammarABNF;
import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.grammar.converter.GrammarSRCL;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;
import com.ibm.voicetools.grammar.converter.SyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ProcessGrammarConversion {
    GrammarConversionWizard wizard;
    GrammarSRCL srcSRCLGrammar;
    GrammarABNF srcABNFGrammar;
    GrammarJSGF srcJSGFGrammar;
    GrammarABNF dstABNFGrammar;
    GrammarSRGXML dstXMLGrammar;
    String XSLT_FILE = "platform:/plugin/com.ibm.voicetools.conversion.grammar/XSLT/grammar-transformer.xsl";

    /**
     * Last answer from queryOverwrite. It is kept across files, and across calls on the same
     * instance, so once it is ALL or NOALL the user is not asked again.
     */
    String response = "";
    /**
     * Encoding used for both the source reader and the target writer. It is set per file from the
     * source's own declaration, or from the preferences when that comes back null or empty.
     */
    String encoding = "";
    InputStreamReader is;
    OutputStreamWriter ow;
    IFile file = null;
    /**
     * errors is set by readSourceGrammar and skipped by the overwrite branch. Either one stops the
     * write step for the current file.
     */
    boolean errors = false;
    boolean skipped = false;
    
    public ProcessGrammarConversion(GrammarConversionWizard wizard) {
        this.wizard = wizard;
    }
    
    public void process(Vector selectedFiles, IProgressMonitor monitor) {
        try {
            String targetDirectory = Messages.getString("GrammarConversionWizardPage4.targetdirectory");
            String targetExtension = null;
            // When both flags are set, the ABNF extension wins here, and later the ABNF write
            // branch wins too.
            boolean isANBFSelected = wizard.isANBFSelected;
            boolean isXMLSelected = wizard.isXMLSelected;
            if(isANBFSelected) {
                targetExtension = Messages.getString("FileExtension.ABNF");
            } else if(isXMLSelected) {
                targetExtension = Messages.getString("FileExtension.XML");
            }
            
            File srcFile = null;
            File dstFile = null;
            Path outputPath = null;
            int size = selectedFiles.size();
            for(int i=0; i<size; i++) {
                try {
                    file = (IFile)selectedFiles.elementAt(i);
                    // Keeps the project-relative folders under the target directory and swaps the
                    // extension. For example, src/a.jsgf in project P becomes
                    // /P/<targetDirectory>/src/a.<targetExtension>.
                    IPath targetPath = file.getProject().getFullPath().append(targetDirectory).append(file.getProjectRelativePath().removeFileExtension().addFileExtension(targetExtension));
                    // Drops the leading project segment of the workspace path and appends the rest
                    // to the project's file-system location, giving the path that java.io.File can
                    // open.
                    IPath targetAbsPath = file.getProject().getLocation().append(targetPath.removeFirstSegments(1));
                    // source grammar types: 0 = SRCL, 1 = JSGF, 2 = SRGXML, 3 = ABNF
                    if(wizard.getSourceGrammarType() == 0) {
                        srcSRCLGrammar = new GrammarSRCL();
                        encoding = srcSRCLGrammar.getEncoding(file.getLocation().toOSString());
                    } else if(wizard.getSourceGrammarType() == 1) {
                        srcJSGFGrammar = new GrammarJSGF();
                        encoding = srcJSGFGrammar.getEncoding(file.getLocation().toOSString());
                    } else if(wizard.getSourceGrammarType() == 3) {
                        srcABNFGrammar = new GrammarABNF();
                        encoding = srcABNFGrammar.getEncoding(file.getLocation().toOSString());
                    }
                    // An SRGXML source bound for ABNF gets no grammar object, because the
                    // stylesheet transform writes that target directly.
                    if(isANBFSelected && wizard.getSourceGrammarType() != 2) {
                        dstABNFGrammar = new GrammarABNF();
                    } else if(isXMLSelected) {
                        dstXMLGrammar = new GrammarSRGXML();
                    }
                    if (wizard.getSourceGrammarType() != 2) {
                        // Falls back to the preference encoding only for parsed sources. For an
                        // SRGXML source, XSLProcessor reads the encoding from the file itself.
                        if (encoding == null || encoding.length() == 0){
                            encoding = wizard.fourthPage.getEncodingFromPreferences();
                        }
                    }
                    
                    // Convert the file, asking before overwriting an existing target
                    srcFile = new File(file.getLocation().toOSString());
                    dstFile = new File(targetAbsPath.toOSString());
                    if (dstFile.exists()) {
                        // Prompts only while there is no blanket answer. A YES or NO from the
                        // previous file is replaced by asking again.
                        if(response.compareTo("ALL")!=0 && response.compareTo("NOALL")!=0) {
                            monitor.setTaskName(Messages.getString("Monitor.displayoverwrite"));
                            monitor.subTask(Messages.getString("Monitor.waitforuserinput"));
                            response = wizard.fourthPage.queryOverwrite(targetPath.toString());
                            monitor.setTaskName(Messages.getString("Monitor.converting")); 
                        } 
                        if (response.compareTo("YES")==0 || response.compareTo("ALL")==0) {
                            monitor.subTask(targetPath.toString()); 
                            // The old target is deleted first, and the parent folders are
                            // recreated in case they were removed.
                            dstFile.delete();
                            dstFile.getParentFile().mkdirs();
                            // XML sources are not parsed here. The transform below reads the
                            // source file itself.
                            if(wizard.getSourceGrammarType() != 2) {
                                readSourceGrammar(srcFile,dstFile);
                            }
                            
                        } else {
                            // Any answer other than YES or ALL skips this file and reports it as
                            // skipped rather than failed.
                            skipped = true;
                            wizard.fourthPage.fileConversionStatus(file.getFullPath().toString(),false,true,null);
                        }
                    } else {        
                        monitor.subTask(targetPath.toString());  
                        dstFile.getParentFile().mkdirs();
                        if(wizard.getSourceGrammarType() != 2) {
                            readSourceGrammar(srcFile, dstFile);
                        }
                    }
                    // Writes only when the parse succeeded and the file was not skipped.
                    // readSourceGrammar already reported the failure case.
                    if(!errors && !skipped) {
                        if(isANBFSelected) {
                            // write out using Native grammar writer from either SRCL or JSGF grammar
                            if(wizard.getSourceGrammarType() == 0) {
                                dstABNFGrammar.copyData(srcSRCLGrammar);
                            } else if(wizard.getSourceGrammarType() == 1) {
                                    dstABNFGrammar.copyData(srcJSGFGrammar);
                            } else if(wizard.getSourceGrammarType() == 2) {
                                // XSLT transform from XML to Native
                                XSLProcessor transformer = new XSLProcessor(srcFile,dstFile,XSLT_FILE,null,true);
                            }
                            // The transform has already written the target, and no streams were
                            // opened for an XML source, so only parsed grammars are written to ow.
                            if(wizard.getSourceGrammarType() != 2) {
                                dstABNFGrammar.write(ow);
                            }
                        } else if(isXMLSelected) {
                            // write out using XML writer from either SRCL,JSGF or ABNF grammar
                            if(wizard.getSourceGrammarType() == 0) {
                                dstXMLGrammar.copyData(srcSRCLGrammar);
                            } else if(wizard.getSourceGrammarType() == 1) {
                                dstXMLGrammar.copyData(srcJSGFGrammar);
                            } else if(wizard.getSourceGrammarType() == 3) {
                                dstXMLGrammar.copyData(srcABNFGrammar);
                            }
                            dstXMLGrammar.write(ow);
                        }
                        
                        // Success is reported before the streams are closed, so a failing close is
                        // then reported again as an error by the catch below.
                        wizard.fourthPage.fileConversionStatus(file.getFullPath().toString(),true,false,null);
                        
                        if(is != null)
                            is.close();
                        if(ow != null) {
                            ow.close();
                            // if the job was sucessful then refresh the resource
                            outputPath = new Path(targetAbsPath.toOSString());
                            // Maps the written location back to a workspace file and touches it.
                            // getFileForLocation gives null for locations outside the workspace,
                            // and failures of the touch are ignored.
                            IFile fileHandle = file.getWorkspace().getRoot().getFileForLocation(outputPath);
                            try {
                                if(fileHandle != null)
                                    fileHandle.touch(null);
                            } catch(Exception e1) {}
                        }
                    } 
                    // Clears both flags so the next file starts without them.
                    skipped = false;
                    errors = false;
                } catch(Exception e) {
                    // Any failure for one file closes whatever streams are open and reports the
                    // exception message. The loop then carries on with the next file.
                    closeStreams();
                    wizard.fourthPage.fileConversionStatus(file.getFullPath().toString(),false,false,e.getMessage());
                }
            }  
        } catch(Exception ex) {
            // Catches failures outside the per-file loop body, such as a failing message lookup.
            ex.printStackTrace();
        }
    }    
    
    /**
     * Opens is and ow on the source and target with the chosen encoding, then parses the source
     * into its grammar object. ow stays open for process to write to. Opening ow creates or
     * truncates the target before parsing begins, so a failed parse leaves an empty target file
     * behind.
     */
    private void readSourceGrammar(File srcFile, File dstFile) {
        try {
            is = new InputStreamReader(new FileInputStream(srcFile), encoding);
            ow = new OutputStreamWriter(new FileOutputStream(dstFile), encoding);
            try {
                if(wizard.getSourceGrammarType() == 0) {
                    srcSRCLGrammar.read(is,true,wizard.getTTSSelected());
                } else if(wizard.getSourceGrammarType() == 1) {
                    srcJSGFGrammar.read(is,true,wizard.getTTSSelected(),wizard.getDontConvertSelected());
                } else if(wizard.getSourceGrammarType() == 3) {
                    srcABNFGrammar.read(is,true,wizard.getTTSSelected());
                }
            } catch(SyntaxException e) {
                // A SyntaxException that reports no errors counts as warnings only. errors stays
                // false, and process goes on to write the target.
                errors = e.hasErrors();
                if(errors) {
                    String errmsg = e.getMessage();
                    if(errmsg == null)
                        errmsg = Messages.getString("GrammarConversionWizardPage4.unknownError");
                    wizard.fourthPage.fileConversionStatus(file.getFullPath().toString(),false,false,errmsg);
                    
                    if(is != null) {
                        is.close();
                    }
                    if(ow != null) {
                        ow.close();
                    }
                }
            }
        } catch(Exception e) {
            // I/O and other failures mark the file as failed, close both streams and report the
            // message.
            errors = true;
            closeStreams();
            e.printStackTrace();
            wizard.fourthPage.fileConversionStatus(file.getFullPath().toString(),false,false,e.getMessage());
        }
    }

    /**
     * Closes each stream in its own try block, so a failing close on one still lets the other
     * close. Any failure is ignored.
     */
    private void closeStreams() {
        try { if(is != null) is.close(); } catch(Exception e) {}
        try { if(ow != null) ow.close(); } catch(Exception e) {}
    }
}
