/*
 * Holds the state of one grammar entry in the test tool: where its source comes from (a workspace
 * IFile or a plain string reference), whether it is enabled, a status text, and the results of
 * compiling it. A compile step stores an ICompileResult with setCompileResult. After that,
 * getStatusMessage and getCompiledGrammar read from that result instead of the item's own fields.
 * The reference predicates classify the source by the prefix of the stored path. The reset methods
 * return an item to the unknown status while keeping or replacing its source.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems.grammarTest;

import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;

public class GrammarItem {
    private boolean enabled = false;
    /**
     * For a workspace file this is its location in operating-system form; for a string reference
     * it is that string trimmed. The prefix predicates below call startsWith on it, so they need
     * it to be non-null.
     */
    private String absoluteSourceFilePath = null;
    private String status = null;
    private String statusMessage = null; // status message
    private IFile sourceFile = null;
    private File packageFile = null;
    private ICompiledGrammar compiledGrammar = null;
    private ICompileResult compileResult = null;

	public GrammarItem(IFile sourceFile) 
	{
	    this.sourceFile = sourceFile;
	    setAbsoluteSourceFilePath();
	    setStatus(MRCPTestToolPlugin.getResourceString(
	            "MRCPGrammarTesttool.unknownStatus"));
	}
	
	public GrammarItem(String fileRef) {
	    setAbsoluteSourceFilePath(fileRef);
	    setStatus(MRCPTestToolPlugin.getResourceString(
                "MRCPGrammarTesttool.unknownStatus"));
	}
	
	/**
	 * True only while a workspace IFile is held, whether it came from the constructor,
	 * setSourceFile or reset(IFile).
	 */
	public boolean isFileReference() {
	    if (sourceFile != null) {
	        return true;
	    }
	    return false;
	}
	
	public boolean isBuiltinReference() {
	    // The prefix test is case-sensitive, so "Builtin:x" does not count as a builtin reference.
	    if (absoluteSourceFilePath.startsWith("builtin:")) {
	        return true;
	    }
	    return false;
	}
	
	public boolean isFileURIReference() {
        if (absoluteSourceFilePath.startsWith("file:")) {
            return true;
        }
        return false;
    }
	
	public boolean isHTTPReference() {
        if (absoluteSourceFilePath.startsWith("http:")) {
            return true;
        }
        return false;
    }
	
	/**
	 * Clears the enabled flag, the compile output and the package file, and restores the unknown
	 * status, but leaves the source reference as it is.
	 */
	public void reset() {
	    setEnabled(false);
        setStatusMessage(null);
        setCompiledGrammar(null);
        setCompileResult(null);
        setLocalPackageFile(null);
        setStatus(MRCPTestToolPlugin.getResourceString(
                "MRCPGrammarTesttool.unknownStatus"));
	}
	
	public void reset(IFile sourceFile) {
        reset();
        setSourceFile(sourceFile);
    }
	
	public void reset(String fileReference) {
        reset();
        setAbsoluteSourceFilePath(fileReference);
    }
	
    public String getFileName() {
        // A workspace file gives only its short name, such as a.grxml, while a string reference
        // gives the whole stored reference.
        if (sourceFile != null) {
            return sourceFile.getName();
        } else {
            return getAbsoluteSourceFilePath();
        }
    }
    
    /**
     * @param status
     */
    public void setStatus(String status) {
        if (status == null) {
            this.status = null;
            return;
        }
        // Trims surrounding blanks, so " OK " is stored as "OK".
        this.status = status.trim();
    }
    
    /**
     * @return java.lang.String
     */
    public String getStatus() {
        return status;
    }
    
    /**
     * @param statusMessage
     */
    private void setStatusMessage(String statusMessage) {
        if (statusMessage == null) {
            this.statusMessage = null;
            return;
        }
        this.statusMessage = statusMessage.trim();
    }
    
    /**
     * @return String
     */
    public String getStatusMessage() {
	    // A stored compile result takes priority; the item's own message is reached only before a
	    // result is set or after reset.
	    if (compileResult != null) {
	        return compileResult.getStatus().getMessage();
	    }
	    
        return statusMessage;
    }
	
	public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
	}
	
	public boolean getEnabled() {
	    return enabled;
	}
	
	public void setSourceFile(IFile sourceFile) {
	    this.sourceFile = sourceFile;
	    setAbsoluteSourceFilePath();
	}
	
	public IFile getSourceFile() {
	    return sourceFile;
	}
	
	private void setAbsoluteSourceFilePath() {
        // Does nothing without a workspace file, so a previously stored path is kept.
        if (sourceFile != null) {
            this.absoluteSourceFilePath = 
                    sourceFile.getLocation().toOSString();
        }
    }
	
	public void setAbsoluteSourceFilePath(String absoluteSourceFilePath) {
        if (absoluteSourceFilePath == null) {
            this.absoluteSourceFilePath = null;
            return;
        }
        this.absoluteSourceFilePath = absoluteSourceFilePath.trim();
    }
	
	public String getAbsoluteSourceFilePath() {
	    return absoluteSourceFilePath;
	}

    private void setCompiledGrammar(ICompiledGrammar compiledGrammar) {
        this.compiledGrammar = compiledGrammar;
    }
    
    public ICompiledGrammar getCompiledGrammar() {
        if (compileResult != null) {
            return compileResult.getGrammar();
        }
	    return compiledGrammar;
	}
	
	public void setLocalPackageFile(File packageFile) {
	    this.packageFile = packageFile;
	}
	
	public File getLocalPackageFile() {
	    return packageFile;
	}

    public void setCompileResult(ICompileResult compileResult) {
        this.compileResult = compileResult;
    }

    public ICompileResult getCompileResult() {
        return compileResult;
    }
}
