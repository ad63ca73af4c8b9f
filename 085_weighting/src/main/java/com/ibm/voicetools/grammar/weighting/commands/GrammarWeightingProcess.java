/*
 * Runs a grammar-weighting pipeline on one ABNF file. It converts the file to a CFG in a
 * "Converted Files" folder beside it, may re-weight that CFG, and converts the result back to ABNF
 * in the same folder. The rules argument picks the weighting: without rules, yields alone drive
 * one update, and with rules, non-terminals are first written to an .nts file that a second update
 * reads. Intermediate files are deleted when the run succeeds; on failure the output and working
 * folder are removed too and the exception is rethrown.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class GrammarWeightingProcess {
	/**
	 * Message of the exception thrown when the converted file's header does not start with
	 * "#ABNF".
	 */
	public static final String invalid_fileErr = "invalid_file";
	
    /**
     * Only the static members are meant to be used, so no instances are created.
     */
    private GrammarWeightingProcess() {};
    
    /**
     * Null or empty paths are ignored, so cleanup can pass paths that were never assigned.
     */
    private static void deleteFile(IPath path) {
        if (path==null || path.isEmpty()) return;
        deleteFile(path.toFile());
    }
    
    /**
     * Missing files are skipped, and the result of File.delete is ignored; a directory is removed
     * only when it is empty.
     */
    private static void deleteFile(File file) {
        if (file==null || !file.exists()) return;
        file.delete();
    }

    public static IPath execute(IPath abnfPath, String yields, String rules) throws Exception
    {
    	//input:
        IPath cfg=null;
        IPath nts=null;
    	//working:
        IPath temp_directoryPw=null;
        IPath io1=null;
        IPath io2=null;
        //output:
        IPath output=null;
        IPath abnfWOutput=null;
        
        try
        {
            //set up and create new folder
            String fileType=abnfPath.getFileExtension();
            // Example: for /p/g.abnf the output is /p/Converted Files/g.abnf, the CFG is g.cfg,
            // the non-terminal file is g.cfg.nts and the re-weighted file is g.cfg.io; a source
            // with no extension gets ".gram" output.
            IPath abnfPw=abnfPath.removeLastSegments(1);
            temp_directoryPw=abnfPw.append("Converted Files");
            File newFolder = temp_directoryPw.toFile();
            
            if( !newFolder.exists()){
                boolean success = newFolder.mkdir();
            }
            
            //use temp_directory as working directory
            cfg = temp_directoryPw.append(abnfPath.lastSegment());
            cfg = cfg.removeFileExtension();
            
            output=cfg.addFileExtension(fileType!=null?fileType:"gram");
            
            cfg=cfg.addFileExtension("cfg");
            
            nts=cfg.addFileExtension("nts");
        	deleteFile(cfg.toFile());
            Logger.log(" ");
            Logger.log("abnf: "+abnfPath.toOSString());
            Logger.log("cfg: "+cfg.toOSString());
            Logger.log("yields: "+yields);
            Logger.log("rules: "+rules);
            Logger.log("nts: "+nts.toOSString());
            Logger.log("out: "+output.toOSString());
            

            abnfPreProcess preProc;
            preProc = new abnfPreProcess();
            
            //ABNF to CFG
            preProc.abnf2cfg(abnfPath.toOSString(), cfg.toOSString());
            	
            String abnfHeader = preProc.getHeader();
            
            // A null header passes this check; only a header without the "#ABNF" prefix is
            // rejected.
            if (abnfHeader!=null && !abnfHeader.startsWith("#ABNF")) {
            	deleteFile(cfg);
            	deleteFile(temp_directoryPw);
            	
            	throw new Exception(invalid_fileErr);
            }
            
            // When both rules and yields are null, no weighting runs and the plain CFG is
            // converted back.
            if (rules == null) {
                if (yields != null) {
                    io1=cfg.addFileExtension("io");
                    deleteFile(io1.toFile());
                    
                    Logger.log("io1: "+io1.toOSString());            
                    
                    testIO ioc=new testIO();

                    if(ioc!=null)
                        ioc.weightUpdate(cfg.toOSString(),"ROOT",	yields, io1.toOSString(), 0.01);
                    
                }
            }
            else {
                io2=cfg.addFileExtension("io");
                deleteFile(io2.toFile());
            	deleteFile(nts.toFile());
                
                Logger.log("io2: "+io2.toOSString());
                // Must come before sWeightUpdate, which reads the .nts file written here.
                introducedNonTerms.findNonTerms(cfg.toOSString(), rules, nts.toOSString());
                testIO2.sWeightUpdate(cfg.toOSString(), "ROOT",	yields,	nts.toOSString(), io2.toOSString(), 0.01);
            }

            //convert back
            if(io1!=null||io2!=null) {
            	deleteFile(output.toFile());
                testCFG2ABNF.cfg2abnf((io1!=null)?io1.toOSString():io2.toOSString(), output.toOSString());
            }
            else {
            	deleteFile(output.toFile());
                testCFG2ABNF.cfg2abnf(cfg.toOSString(), output.toOSString());
            }
            deleteFile(cfg);
            deleteFile(io1);
            deleteFile(io2);
            deleteFile(nts);
    		
            Logger.log("Resulting Weighted File: "+output.toString());
            Logger.log("*** Grammar Weighting is Done! ***");
            return output;
        }
        catch(Exception ex)
        {
            // The output is deleted as well, so a failed run leaves no partial result.
            deleteFile(cfg);
            deleteFile(io1);
            deleteFile(io2);
            deleteFile(nts);
        	deleteFile(output);
        	deleteFile(temp_directoryPw);
            
            Logger.log("Error in Weighted File: "+output.toString());
            throw ex;
        }
    }
}
