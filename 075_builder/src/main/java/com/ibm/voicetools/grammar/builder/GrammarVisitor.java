/*
 * Builds speech grammar files and VoiceXML files of a workspace project as resources are visited,
 * either in a full walk or from a change delta. Each grammar goes to the selected engine's
 * recognizer, and the calling thread waits in sendGrammars on the static queue sq. It is released
 * when compileCompleted, registered as the recognizer's listener, has turned the engine's messages
 * into problem markers, written a .pkg file under the project's grammar_packages folder if nothing
 * failed, and posted a result string. A result is matched to its request through the static table
 * ht, keyed by the hash code of the grammar path, with pendingGrammar as a fallback. After a
 * compile that leaves no error markers, the semantic interpretation tags are validated; for
 * VoiceXML files, each inline grammar is extracted to a temporary folder, compiled and validated
 * in turn, and removed grammar files have their .pkg deleted.
 */
package com.ibm.voicetools.grammar.builder;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.grammar.validator.InlineGramExtractor;
import com.ibm.voicetools.grammar.validator.sisr.ABNFExtractor;
import com.ibm.voicetools.grammar.validator.sisr.GRXMLExtractor;
import com.ibm.voicetools.grammar.validator.sisr.SIValidationException;
import com.ibm.voicetools.grammar.validator.sisr.SIValidator;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Visits the files in the project and builds the grammar (.gram, .gra, .grxml,
 * .grx) and VoiceXML (.vxml, .vxm) files.
 */
public class GrammarVisitor implements IResourceDeltaVisitor, IResourceVisitor, IRecognitionListener {

    Properties config = null;

    /**
     * Marker type used for every marker this visitor creates and for clearing markers before a
     * build; processVXML resets it to defaultType before validating.
     */
    private String type = "com.ibm.voicetools.grammar.builder.grammarmarker";
    String outputpath = "";

    /**
     * Folder directly under the project's location that holds one .pkg file per successfully
     * compiled grammar file; compileCompleted creates it on demand, while cleanAllTargetDirs and
     * removePkg delete entries from it.
     */
    String pkgDirectory = "grammar_packages";

    String nluNature = "com.ibm.nlutools.NLUNature";

    private String defaultType = "com.ibm.voicetools.grammar.builder.grammarmarker";

    /**
     * Supplied by the builder; its cancel flag is checked at the start of each visit, and its
     * subtask label is set for each processed resource.
     */
    private IProgressMonitor monitor;

    /**
     * When set, each value is a Vector whose element 0 is cast to IEditorPart and element 1 to
     * IWorkbenchPage in visit.
     */
    private Hashtable fileEditorTable = null; //This hastable contains the
											  // resource with its corresponding
											  // open editor and page.

    private final String ERROR = "error";
    /**
     * Severity words: compiler message lines are compared to them ignoring case, while
     * SIValidationException severities and the errType argument of the public addToTaskLists are
     * compared exactly.
     */
    private final String FATAL_ERROR = "fatal error";
    private final String WARNING = "warning";

    /**
     * Shared by all instances and created only once: maps the Integer hash code of a grammar path
     * to its GrammarStructure until compileCompleted removes it. Two paths with equal hash codes
     * share one key, so the later put replaces the earlier entry.
     */
    static Hashtable ht = null;

    /**
     * Initial capacity for ht, used only when the table is first created.
     */
    private int htcap = 100;

    /**
     * The structure for the grammar most recently sent; compileGrammar and syntaxCheckGrammar
     * replace it on every call.
     */
    private GrammarStructure gs = new GrammarStructure();

    boolean grammar_flag = false;

    /**
     * Hand-off between sendGrammars, which takes the result, and compileCompleted, which puts it.
     * It is static so that the listener registered by an earlier instance still posts to the queue
     * the current instance waits on.
     */
    static SynchQueue sq = null;

    /**
     * Obtained lazily from the selected engine in process and kept for all later instances; the
     * instance that first creates it is the one registered as its recognition listener.
     */
    static IRecognizer mrcpRecognizer = null;

    /**
     * The grammar of the compile in flight, set just before each compile request; compileCompleted
     * falls back to it when the completion-cause branch has no ht match. Volatile makes the write
     * visible to the callback if it runs on another thread.
     */
    static volatile GrammarStructure pendingGrammar = null;

    String rtMsg = "";

    /**
     * ht is created only when absent, so its entries survive across visitors. sq is static and
     * replaced here, so a new visitor must not be constructed while another is still waiting in
     * sendGrammars, because the result would be posted to the new queue.
     */
    public GrammarVisitor(IProgressMonitor m, boolean isClean) {
        config = new Properties();
        if (ht == null) {
            ht = new Hashtable(htcap);
        }
        sq = new SynchQueue();
        monitor = m;
    }

    /**
     * Adds one marker per problem carried by an SISR validation exception, reading line, message
     * and severity from the exception on each pass while hasMore() is true. Any exception while
     * creating markers is logged and not rethrown, and markers created before it remain.
     */
    private void addToTaskLists(IResource resource, SIValidationException error) {
        IMarker vp;
        Map attrMap;
        int severity;
        try {
            trace("In addToTaskLists(IResource resource, SIValidationException error)");
            if (!error.equals(null)) {
                while (error.hasMore()) {
                    
                    vp = resource.createMarker(type);
                    
                    vp.exists();
                    
                    attrMap = new HashMap();
                    int line;
                    String message;
                    line = error.getLine();
                    message = error.getMessage();

                    trace("##$$$addToTaskLists - Error Message and line info: ");
                    
                    // Only the exact severity string "error" produces an error marker; every other
                    // value, including "fatal error", becomes a warning.
                    if (error.getSeverity().equals(ERROR)) {
                        severity = IMarker.SEVERITY_ERROR;
                    } else {
                        severity = IMarker.SEVERITY_WARNING;
                    }
    
                    
                    attrMap.put(IMarker.SEVERITY, new Integer(severity));
                    attrMap.put(IMarker.MESSAGE, message);
                    attrMap.put(IMarker.LINE_NUMBER, new Integer(line));
                    attrMap.put(IMarker.LOCATION, new String(""));
                    vp.setAttributes(attrMap);
                }
            }

        } catch (CoreException e) {
            Log.log(this, e);
        } catch (Exception e) {
            Log.log(this, e);
        }
    }

    /**
     * Adds one error marker from a message that may end with an "in line:" suffix; the suffix
     * becomes the marker's line number and is cut from the message text. Any exception is logged
     * and not rethrown.
     */
    private void addToTaskLists(IResource resource, String error) {
        try {
            trace("In: addToTaskLists(IResource resource, String error)");
            if (!error.equals(null)) {
                
                
                IMarker vp = resource.createMarker(type);
                vp.exists();
                
                
                Map attrMap = new HashMap();
                int severity = IMarker.SEVERITY_ERROR;
                // The line is parsed before the message is shortened, because both helpers search
                // the original text for "in line:".
                int line = getLineNumber(error);
                error = getMessage(error);
                attrMap.put(IMarker.SEVERITY, new Integer(severity));
                attrMap.put(IMarker.MESSAGE, error);
                attrMap.put(IMarker.LINE_NUMBER, new Integer(line));
                attrMap.put(IMarker.LOCATION, new String(""));
                vp.setAttributes(attrMap);
            }
        } catch (CoreException e) {
            Log.log(this, e);
        } catch (Exception e) {
            Log.log(this, e);
        }
    }

    /**
     * Returns the number after the first "in line:", or -1 when the phrase is missing or starts
     * the text. Example: "Unknown rule in line: 12" gives 12. If the text after the phrase is not
     * a plain integer, Integer.valueOf throws NumberFormatException to the caller.
     */
    private int getLineNumber(String error) {
        String line = "-1";
        if (error.indexOf("in line:") > 0) {
            line = error.substring(error.indexOf("in line:") + "in line:".length());
        }
        line = line.trim();
        return Integer.valueOf(line);
    }

    /**
     * Cuts the text at the first "in line:" when the phrase occurs past the start; "Unknown rule
     * in line: 12" gives "Unknown rule " with its trailing space. Text without the phrase is
     * returned unchanged.
     */
    private String getMessage(String error) {
        String msg = error;
        if (error.indexOf("in line:") > 0) {
            msg = error.substring(0, error.indexOf("in line:"));
        }
        return msg;
    }

    /**
     * Adds one marker of this visitor's marker type; the last parameter shadows the field and only
     * selects severity. A null message adds nothing.
     */
    public void addToTaskLists(IResource resource, String error, int line,
            String type) {
        IMarker vp;
        Map attrMap;
        int severity;
        try {
            trace("addToTaskLists(IResource resource, String message, int line, String errType)");
            trace("Error message is: " + error);
            trace("Line is: " + line);
            if (!(error == null)) {
                trace("Compile type = " + this.type);
                vp = resource.createMarker(this.type);
                
                vp.exists();
                
                
                attrMap = new HashMap();
                // Only "warning" gives a warning marker; "error", "fatal error" or any other value
                // gives an error marker.
                if (type.equals(WARNING)) {
                    severity = IMarker.SEVERITY_WARNING;
                } else {
                    severity = IMarker.SEVERITY_ERROR;
                }
                attrMap.put(IMarker.SEVERITY, new Integer(severity));
                attrMap.put(IMarker.MESSAGE, error);
                attrMap.put(IMarker.LINE_NUMBER, new Integer(line));
                attrMap.put(IMarker.LOCATION, new String(""));

                vp.setAttributes(attrMap);
            }

        } catch (CoreException e) {
            Log.log(this, e);
        } catch (Exception e) {
            Log.log(this, e);
        }
    }

    /**
     * Deletes the entries directly inside the resource's target directory as given by
     * BuilderPlugin. Deletion results are not checked, and a non-empty subdirectory stays, since
     * File.delete does not remove one.
     */
    private void cleanTargetDir(IResource resource) {
        File f = new File(getWinTargetDirectory(resource));

        if (f.exists()) {
            try {
                File[] flist = f.listFiles();

                for (int i = 0; i < flist.length; i++)
                    flist[i].delete();
            } catch (Exception e) {
                Log.log(this, e);
            }
        }
    }

    /**
     * Deletes the .pkg file built from a grammar file, so a compile that fails leaves no package
     * from an earlier build. Files with other extensions are left alone, and errors such as a
     * location outside the workspace are logged by message only.
     */
    private void cleanAllTargetDirs(IResource resource) {
        File f;
        String path = resource.getLocation().toOSString();
        String ext = resource.getFileExtension();
        if (ext.equals("grxml") || ext.equals("grx") || ext.equals("gram")
                || ext.equals("gra")) {
            {
                try {
                    f = null;
                    
                    // Clean the pkg files associated w/ this resource
                    String currentPath = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
                            new org.eclipse.core.runtime.Path(path)).getProject().getLocation().toOSString();                    
                    // fileName keeps its leading separator. Example: for a project at C:\ws\p and
                    // a grammar at C:\ws\p\g\menu.gram this gives \menu.gram, and pkgFilePath
                    // becomes C:\ws\p\grammar_packages\\menu.gram; File normalizes the doubled
                    // separator.
                    String fileName = path.substring(path.lastIndexOf(File.separator), path.length());
                    String pkgFilePath = currentPath + File.separator + pkgDirectory + File.separator + fileName;
                    
                    // Strips the extension at the last dot of the whole path, giving ...\menu and
                    // then ...\menu.pkg. compileCompleted builds the package path the same way, so
                    // the two must stay in step.
                    int index = pkgFilePath.lastIndexOf(".");
                    
                    if(index > 0)
                        pkgFilePath = pkgFilePath.substring(0,index);
                    
                    f = new File(pkgFilePath + ".pkg");
                    // Only an existing, writable file is deleted; a failed delete is not reported.
                    if (f.exists() && (f.canWrite() == true)) {
                        f.delete();
                    }
                                       
                } catch (Exception e) {
                    Log.log(this, e.getMessage());
                }
            }
        }
    }

    /**
     * Returns true when the resource has no marker of error severity, looking only at its own
     * markers (no subtypes, depth zero). Each fallback type is consulted only while nothing has
     * been found yet, so if the first type that has any markers holds only warnings, the later
     * types are never examined.
     */
    private boolean taskListEmpty(IResource resource, String markerType)
            throws CoreException {
        IMarker[] markers = resource.findMarkers(markerType, false, 0);
        if (markers.length == 0) {
            markers = resource.findMarkers(
                    "com.ibm.etools.validation.projectmarker", false, 0);
        }
        if (markers.length == 0) {
            markers = resource.findMarkers(
                    "org.eclipse.core.resources.problemmarker", false, 0);
        }
        if (markers.length == 0) {
            markers = resource
                    .findMarkers(
                            "com.ibm.etools.validation.preferencemarker",
                            false, 0);
        }
        if (markers.length == 0) {
            return true;
        } else {
            //loop through and determine if any of the errors are of
			// error severity
            for (int i = 0; i < markers.length; i++) {
                Integer severity = (Integer) markers[i]
                        .getAttribute(IMarker.SEVERITY);
                int sevAsInt = severity.intValue();
                if (sevAsInt == IMarker.SEVERITY_ERROR) {
                    return false;
                }
            }
            return true;
        }
    }

    private void compileGrammar(IResource resource, String filename) {

        compileGrammar(resource, filename, null);
    }

    /**
     * Directs the compilation of gram, gra, grxml and grx files.
     * Also handles deleting the task lists and cleaning up the targets
     * directory.
     */
    private void compileGrammar(IResource resource, String filename,
            String grammarType) {
        try {
            
            // A fresh structure is needed for each compile, because the previous one is still
            // referenced by pendingGrammar and, if its result never arrived, by ht.
            this.gs = new GrammarStructure();
            
            String file = resource.getLocation().toOSString();           
            this.gs.grammarName = file;
            this.gs.grammarType = grammarType;
            this.gs.resource = resource;

            // Old packages and markers are cleared before the compile request, because
            // compileCompleted adds the new markers while sendGrammars is waiting; clearing
            // afterwards would erase them.
            cleanAllTargetDirs(resource);
            VoiceToolkit.cleanTaskLists(resource, this.type);
            
            // Keyed by the hash of the OS path string. compileCompleted looks up the hash of the
            // trimmed grammar source reported by the engine, so the engine must echo this exact
            // path for the lookup to succeed.
            ht.put(new Integer(file.hashCode()),this.gs);

            // Returns only after compileCompleted has posted a result for this grammar.
            sendGrammars(filename, this.gs);

            // refresh the resource being built
             resource.refreshLocal(3, null);            
                        
        } catch (CoreException e) {
            Log.log(this, "Core Exception: " + e);
            Log.log(this, e);
        }
    }

    /**
     * Sends one inline grammar extracted from a VoiceXML file to the engine. The offsets let
     * compileCompleted move compiler line numbers onto the VoiceXML file, and the type "VXML"
     * stops it from writing a package; the gramType argument is not stored.
     */
    private void syntaxCheckGrammar(String filename, IResource res, int offset,
            int tagOffest, int gramType) {
        
        this.gs = new GrammarStructure();
        
        this.gs.grammarName = filename;
        this.gs.ruleOffset = offset;
        this.gs.gramTagOffset = tagOffest;
        this.gs.grammarType = "VXML";
        this.gs.resource = res;

        trace("####Syntax Checking Grammar");
        
        // Keyed by the hash of the temporary file name, which the engine must report back
        // unchanged.
        ht.put(new Integer(filename.hashCode()),this.gs);

        sendGrammars(filename, this.gs);
    }

    /**
     * Returns the first path of the form tmpdir + prefix + n, with n counting from 1, that does
     * not exist yet; the directory is not created here. For example, with tmpdir "/tmp/" it tries
     * "/tmp/com.ibm.voicetools.grammar.inline1", then "...inline2", and so on. The prefix is
     * joined as a child name of tmpdir, whether or not tmpdir ends with a separator.
     */
    protected static File getTempDir(String dirPrefix) {
        String systemTmpDir = (System.getProperty("java.io.tmpdir")).toString();
        int i = 1;
        while (new File(systemTmpDir, dirPrefix + i).exists())
            i++;
        return new File(systemTmpDir, dirPrefix + i);
    }

    private String getWinTargetDirectory(IResource resource) {
        return BuilderPlugin.getTargetDirectory(resource);
    }

    /**
     * Determines what file types need to be compiled and dispatches them to
     * the matching processing method.
     * 
     * @param resource
     *            the resource being built
     * @param container
     *            the project corresponding to the resource
     *  
     */
    public void process(IResource resource, IContainer container) {

        // Shows the project and resource name in the progress monitor, using localized text from
        // BNFBuilder.
        monitor.subTask(BNFBuilder.getResourceString("monitor.information")
                + resource.getProject().getName()
                + " "
                + BNFBuilder.getResourceString("monitor.moreinformation")
                + resource.getName());

        if (resource instanceof IFile) {
            {
                InputStream content = null;
                try {
                    content = ((IFile) resource).getContents();
                    // A zero from available() is treated as an empty file: its markers are cleared
                    // and nothing is built. If reading the contents fails, the error is logged or
                    // ignored and the build goes on.
                    if (content.available() == 0) {
                        Log.log(this, "resource is empty;not build");
                        VoiceToolkit.cleanTaskLists(resource, type);
                        return;
                    }
                } catch (CoreException e) {
                    Log.log(this, e);
                } catch (IOException e) {
                    // do nothing
                } finally {
                    try {
                        if (content != null)
                            content.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        }

        // The visit methods call this only for files whose extension is one of the six built
        // types, so ext is not null on those paths.
        String path = resource.getLocation().toOSString();

        String ext = resource.getFileExtension();
        if (ext.equals("grxml") || ext.equals("grx") || ext.equals("gram")
                || ext.equals("gra") || ext.equals("vxml") || ext.equals("vxm")) {
            try {
                // The recognizer is requested once and kept in the static field. This instance
                // becomes its listener, so every later compile result arrives at this first
                // visitor's compileCompleted.
                if (mrcpRecognizer == null) {
                    mrcpRecognizer = EnginesPlugin.getSelectedEngine()
                            .getEngineImplementation().getRecognizer();
                    mrcpRecognizer.addRecognitionListener(this);
                }
               
                 try {
                    VoiceToolkit.cleanTaskLists(resource, type);
                } catch (CoreException e) {
                    Log.log(this, e.getLocalizedMessage());
                }
                
                
                if (mrcpRecognizer != null) {                    
                              
                    if (ext.equals("grxml") || ext.equals("grx")) {
                        processGRXML(resource, path);
                    } else if (ext.equals("gram") || ext.equals("gra")) {
                        processABNF(resource, path);
                    } else if (ext.equals("vxml") || ext.equals("vxm")) {
                        trace("Building file type VXML");
                        processVXML(resource, path);
                    }
                }
            
            } catch (Exception e) {
                // A missing engine is reported as a warning at line 0; other exceptions are
                // logged and reported as errors.
                if (e instanceof EngineNotFoundException) {
                    
                     try {
                        VoiceToolkit.cleanTaskLists(resource, type);
                    } catch (CoreException e2) {
                        Log.log(this, e2.getLocalizedMessage());
                    }
                    
                    Log
                            .log(this, BNFBuilder
                                    .getResourceString("MRCPConnectFailure"));
                    // The warning is added after clearing, so it is the only marker left on the
                    // file.
                    addToTaskLists(resource, BNFBuilder
                            .getResourceString("MRCPConnectFailure"), 0,
                            WARNING);
                    
                                        
                    
                } else {
                    Log.log(this, e);
                    addToTaskLists(resource, e.toString(), 0, ERROR);
                }
            }
        }
        
       
       
       // Refreshes the whole project so that .pkg files written to grammar_packages during the
       // compile appear in the workspace; this runs for every resource passed in, not only the
       // built types.
       try {
           resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);        
        } catch (CoreException e) {
            Log.log(this, e);
        }
    }

    /**
     * validates the VXML file, including extracting and validating the inline
     * grammars. Also validates the inline SISR.
     * 
     * @param resource
     *            the resource being compiled
     * @param path
     *            the absolute path of resource
     */
    private void processVXML(IResource resource, String path) {
        trace("****************Processing VXML");
        // Validate with the plug-in class loader as context class loader.
        Thread thread = Thread.currentThread();
        ClassLoader cl = thread.getContextClassLoader();
        // The validators are loaded through the plug-in's class loader while they run; the finally
        // block restores the original loader whatever happens.
        thread.setContextClassLoader(BuilderPlugin.class.getClassLoader());
        InputStreamReader r = null;
        InputStreamReader sir_in = null;
        InlineGramExtractor vg = null;
        boolean isSISRErrorPresent = false;
        File vxmlGrammarDir = null;
        try {
            // Each build uses a new numbered folder under the system temp directory for the
            // extracted grammars; the finally block deletes it with its contents.
            vxmlGrammarDir = getTempDir("com.ibm.voicetools.grammar.inline");
            vxmlGrammarDir.mkdirs();
            String encoding;
            // Inline grammars are checked only when the file has no error-severity markers of the
            // validation problem type, or, if it has none of those, of the fallback types
            // taskListEmpty consults.
            if (this.taskListEmpty(
                    resource,
                    "com.ibm.etools.validation.problemmarker")) {
                type = defaultType;
                VoiceToolkit.cleanTaskLists(resource, type);
                // The encoding declared in the VoiceXML file is also used to read each extracted
                // grammar file.
                encoding = getXMLFileEncoding(path);
                r = new InputStreamReader(new FileInputStream(path), encoding);
                vg = new InlineGramExtractor(r, vxmlGrammarDir);
                // walk the inline grammars until an SISR error is found
                while (!vg.finish() && !isSISRErrorPresent) {
                    // The loop ends when the extractor is finished or after the first grammar
                    // whose SISR validation fails; grammars before that one are still compiled and
                    // checked.
                    if (vg.extractNextAsFile()){
                        try{
                           
                        vg.getFileName();
                        // Sends the extracted grammar to the engine and waits until its compile
                        // markers are added, before the SISR check runs.
                        syntaxCheckGrammar(vg.getFileName(), resource, vg
                                .getLineOffset(), vg.getTagOffset(), vg
                                .getGramType());

                        if (vg.getGramType() == 1) { // XML-form grammar
                            sir_in = new InputStreamReader(new FileInputStream(
                                    vg.getFileName()), encoding);
                            GRXMLExtractor ge = new GRXMLExtractor(sir_in, vg
                                    .getFileName());
                            SIValidator sv = new SIValidator(ge);

                            try {
                                sv.validate();
                            } catch (SIValidationException siex) {
                                isSISRErrorPresent = true;
                                // The exception's lines are mapped back to the VoiceXML file with
                                // the line offset minus three for XML-form grammars and with the
                                // plain offset for ABNF ones.
                                siex.setVXMLOffset(vg.getLineOffset() - 3);
                                addToTaskLists(resource, siex);
                                while (siex.hasMore()) {
                                    System.out.println(siex.getMessage());
                                    System.out.println("Line: "
                                            + siex.getLine());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else { // ABNF grammar
                            sir_in = new InputStreamReader(new FileInputStream(
                                    vg.getFileName()), encoding);
                            ABNFExtractor be = new ABNFExtractor(sir_in);
                            SIValidator sv = new SIValidator(be);

                            try {
                                sv.validate();
                            } catch (SIValidationException siex) {
                                isSISRErrorPresent = true;
                                siex.setVXMLOffset(vg.getLineOffset());
                                addToTaskLists(resource, siex);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        } finally{
                            // The per-grammar reader is closed after each grammar, whether or not
                            // validation threw.
                            if(sir_in != null)
                                sir_in.close();
                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.log(this, e);
            e.printStackTrace();
        } finally {
            try {
                if ( r != null)
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            thread.setContextClassLoader(cl);
            // Temporary grammar files are removed after the class loader is restored, even if
            // extraction failed partway.
            if (vxmlGrammarDir != null)
                deleteDir(vxmlGrammarDir);
        }
    }

    /**
     * Recursively deletes a directory tree, children first, because File.delete cannot remove a
     * non-empty directory. A null listing (not a directory, or an I/O error) skips straight to
     * deleting dir itself; failed deletes are ignored.
     */
    static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deleteDir(files[i]);
                else
                    files[i].delete();
            }
        }
        dir.delete();
    }

    /**
     * Determines the encoding type of an XML file.
     * 
     * @param path
     *            the absolute path of the XML file
     * @return the encoding type - UTF-8 by default
     */
    private String getXMLFileEncoding(String path) {
        // Finds the encoding pseudo-attribute in the XML declaration. Example: for <?xml
        // version="1.0" encoding="ISO-8859-1"?> the text between encoding= and ?> is "ISO-8859-1"
        // with its quotes; the quotes are stripped and ISO-8859-1 is returned, because the JVM
        // supports it. A name the JVM does not support leaves UTF-8.
        String ftxt = this.readFile(path);
        String encoding = "UTF-8";
        String xmlTag = null;
        int posENC = ftxt.indexOf("encoding");
        int posEND = ftxt.indexOf("?>");
        // posENC + 9 skips "encoding" and the character after it; the declaration is used only if
        // ?> is found at or past that point. Both searches take the first match in the whole file.
        if (posENC != -1 && posEND >= posENC + 9)
            xmlTag = ftxt.substring(posENC+9, posEND);


        if (xmlTag != null) {
            xmlTag = xmlTag.trim();
            int begPosEnc = xmlTag.indexOf('\"');
            int endPosEnc = xmlTag.lastIndexOf('\"');
            if (begPosEnc != -1)
                xmlTag = xmlTag.substring(begPosEnc + 1, endPosEnc);
            try {
                // Encoding a string with the candidate name serves as a support check: an
                // unsupported name throws, and the default stays.
                xmlTag.getBytes(xmlTag);
                encoding = xmlTag;

            } catch (UnsupportedEncodingException e) { // Leave encoding set
														// to default "UTF-8"
			}
        }
        return (encoding);
    }

    /**
     * Returns the contents of the file to a string
     * 
     * @param path
     *            absolute path of the file
     * @return the contents of the file
     */
    private String readFile(String path) {
        // Reads the whole file and decodes it as UTF-8, which is enough to locate the ASCII header
        // text the encoding helpers look for. Returns null for a path that is not a readable
        // regular file.
        String result = null;
        File fr = new File(path);
        String fileURI = fr.getAbsolutePath();
        if (!fr.canRead() || !fr.isFile())
            return null;
        byte[] data = (byte[]) null;
        try {
            FileInputStream fin = new FileInputStream(fileURI);
            // The buffer is sized from available() and filled by a single read call.
            int length = fin.available();
            data = new byte[length];
            fin.read(data);
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.log(this,
                    "Cannot read file: " + fileURI + "\n" + e);
        }
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Sends the file to the engine for compilation and then adds SISR
     * validation errors to the task list, if any.
     * 
     * @param resource
     *            the resource being compiled
     * @param path
     *            the absolute path of the resource
     */
    private void processABNF(IResource resource, String path) {

        trace("Processing ABNF");
        try {
            VoiceToolkit.cleanTaskLists(resource, type);
        } catch (CoreException e) {
            Log.log(this, e);
        }

        // Compiles first and waits for the result, so the SISR check below runs only when the
        // compile left no error markers.
        compileGrammar(resource, path, "ABNF");

        InputStreamReader in = null;

        // Validate with the plug-in class loader as context class loader.
        Thread thread = Thread.currentThread();
        ClassLoader cl = thread.getContextClassLoader();
        thread.setContextClassLoader(BuilderPlugin.class.getClassLoader());

        try {
            trace("***************GrammarVisitor processABNF");
            trace("File Name is: " + path);
            in = new InputStreamReader(new FileInputStream(path),
                    getABNFFileEncoding(path));
            // taskListEmpty sees the markers compileCompleted has just added, because sendGrammars
            // has already waited for the result.
            if (this.taskListEmpty(resource, type)) {
                ABNFExtractor be = new ABNFExtractor(in);
                SIValidator sv = new SIValidator(be);
                try {
                    sv.validate();
                } catch (SIValidationException siex) {
                    this.addToTaskLists(resource, siex);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (CoreException e) {
            Log.log(this, e);
        } catch (UnsupportedEncodingException e) {
            Log.log(this, e);
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            thread.setContextClassLoader(cl);
        }
    }

    /**
     * Determines the encoding type of an ABNF file.
     * 
     * @param path
     *            the absolute path of the ABNF file
     * @return the encoding type - UTF-8 by default
     */
    private String getABNFFileEncoding(String path) {
        // Reads the encoding from an ABNF self-identifying header. Example: "#ABNF 1.0
        // ISO-8859-1;" gives the tokens #ABNF, 1.0 and ISO-8859-1, and ISO-8859-1 is returned.
        // "#ABNF 1.0;" has no third token and "#ABNF 1.0 ISO-8859-1 x;" has a fourth, so both
        // return UTF-8, as does an unsupported name.
        String ftxt = this.readFile(path);
        String encoding = "UTF-8";
        String abnfHeader = null;
        // The header is everything before the first semicolon anywhere in the file.
        int pos = ftxt.indexOf(';');
        if (pos != -1)
            abnfHeader = ftxt.substring(0, pos);
        if (abnfHeader != null) {
            StringTokenizer st = new StringTokenizer(abnfHeader);
            if (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token.equals("#ABNF") && st.hasMoreTokens()) {
                    // ignore the grammar version
					st.nextToken();
                    if (st.hasMoreTokens())
                        token = st.nextToken();
                    else
                        return (encoding);
                    if (!st.hasMoreTokens()) { // The encoding field is present
												// in the header
						try {
                            token.getBytes(token);
                            encoding = token;
                        } catch (UnsupportedEncodingException e) { // Leave
																  // encoding
																  // set to
																  // default
																  // "UTF-8"
						}
                    }
                }
            }
        }
        return (encoding);
    }

    /**
     * Sends the file to the engine for compilation and then validates the
     * SISR, adding errors to the task list, if any.
     * 
     * @param resource
     *            the resource being compiled
     * @param path
     *            the absolute path of the resource
     */
    public void processGRXML(IResource resource, String path) {
        {
            try {
                VoiceToolkit.cleanTaskLists(resource, type);
            } catch (CoreException e) {
                Log.log(this, e);
            }

            // Compiles first; the SISR check below runs only if the compile left no error markers.
            compileGrammar(resource, path, "GRXML");

        }

        // The reader decodes the file with the encoding from its XML declaration.
        InputStreamReader in = null;
        Thread thread = Thread.currentThread();
        ClassLoader cl = thread.getContextClassLoader();
        thread.setContextClassLoader(BuilderPlugin.class.getClassLoader());
        try {
            trace("***************processGRXML - Validating SISR");
            trace("File Name is: " + path);
            in = new InputStreamReader(new FileInputStream(path),
                    getXMLFileEncoding(path));
            if (this.taskListEmpty(resource, type)){
                GRXMLExtractor ge = new GRXMLExtractor(in, path);
                SIValidator sv = new SIValidator(ge);
                try {
                    sv.validate();
                } catch (SIValidationException siex) {
                    this.addToTaskLists(resource, siex);
                    while (siex.hasMore()) {
                        trace(siex.getMessage());
                    }
                    // The return still runs the finally block, which closes the reader and
                    // restores the class loader.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (CoreException e) {
            Log.log(this, e);
        } catch (UnsupportedEncodingException e) {
            Log.log(this, e);
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            thread.setContextClassLoader(cl);
        }
    }

    /**
     * Handles a removed grammar file by deleting its .pkg in grammar_packages, using the same path
     * rule as cleanAllTargetDirs and compileCompleted.
     */
    public void removePkg(IResource resource, IContainer container) {
        monitor.subTask(BNFBuilder.getResourceString("monitor.information")
                + resource.getProject().getName()
                + " "
                + BNFBuilder.getResourceString("monitor.moreinformation")
                + resource.getName());
       
        if (resource instanceof IFile) {
            {
                InputStream content = null;
                try {
                    // For a file that no longer exists, getContents throws CoreException; it is
                    // logged, and the package deletion below still runs.
                    content = ((IFile) resource).getContents();
                    if (content.available() == 0) {
                        Log.log(this, "resource is empty;no delete");
                        VoiceToolkit.cleanTaskLists(resource, type);
                        return;
                    }
                } catch (CoreException e) {
                    Log.log(this, e);
                } catch (IOException e) {
                    // do nothing
                } finally {
                    try {
                        if (content != null)
                            content.close();
                    } catch (IOException e) {
                        // do nothing
					}
                }
            }
            
        try {
            // The project refresh happens only for IFile resources, and before the package is
            // deleted.
            resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            Log.log(this, e);
        }
       
        }
        
        
         String path = resource.getLocation().toOSString();

        String ext = resource.getFileExtension();
        if (ext.equals("grxml") || ext.equals("grx") || ext.equals("gram")
                || ext.equals("gra")) {
            {
                try {
                    File f = null;
                    
                    // Clean the pkg files associated w/ this resource
                    String currentPath = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
                            new org.eclipse.core.runtime.Path(path)).getProject().getLocation().toOSString();                    
                    String fileName = path.substring(path.lastIndexOf(File.separator), path.length());
                    String pkgFilePath = currentPath + File.separator + pkgDirectory + File.separator + fileName;
                    
                    int index = pkgFilePath.lastIndexOf(".");
                    
                    if(index > 0)
                        pkgFilePath = pkgFilePath.substring(0,index);
                    
                    f = new File(pkgFilePath + ".pkg");
                    if (f.exists() && (f.canWrite() == true)) {
                        f.delete();
                    }
                    
                    
                } catch (Exception e) {
                    Log.log(this, e.getMessage());
                }
            }
        }
    }

    /**
     * Processes grammar and VoiceXML files found while visiting the
     * workspace, saving their dirty editors first.
     */
    public boolean visit(IResource resource) throws CoreException,
            OperationCanceledException {
        // Resources without an extension, such as most folders and projects, are skipped, but
        // their children are still visited.
        if (resource.getFileExtension() == null)
            return true;

        int file_type = resource.getType();

        try {

            // Cancellation is thrown inside the try, caught by the generic handler and rethrown
            // there as a new OperationCanceledException; every other exception is logged and the
            // walk continues.
            if (monitor.isCanceled()) {
                throw new OperationCanceledException(BNFBuilder
                        .getResourceString("BuilderCanceled"));
            }
            if ((file_type == org.eclipse.core.resources.IResource.FILE)
                    && (resource.getFileExtension().equals("gram")
                            || resource.getFileExtension().equals("gra")
                            || resource.getFileExtension().equals("grxml")
                            || resource.getFileExtension().equals("grx")
                            || resource.getFileExtension().equals("vxml")
                            || resource.getFileExtension().equals("vxm"))) {

                Vector v;
                // A dirty open editor for the file is saved first, asking the user to confirm, so
                // that the build reads the editor's text.
                if (fileEditorTable != null) {
                    v = (Vector) fileEditorTable.get(resource);

                    if (v != null){
                    if (((IEditorPart) v.get(0)).isDirty()) {
                        ((IWorkbenchPage) v.get(1)).saveEditor(
                                (IEditorPart) v.get(0), true);
                    }
                    }
                }

                process(resource, resource.getParent());
            }

        } catch (Exception e) {
            Log.log(this, e.toString());
            Log.log(this, e.toString());
            if (e instanceof OperationCanceledException) {
                throw new OperationCanceledException(BNFBuilder
                        .getResourceString("BuilderCanceled"));
            }
        }
        // Always true, so the walk continues into members.
        return true;
    }

    /**
     * Reacts to one entry of a resource delta: added or changed grammar and VoiceXML files are
     * built, removed grammar files lose their package, and other kinds of change are ignored.
     */
    public boolean visit(IResourceDelta delta) throws CoreException,
            OperationCanceledException {

        IResource resource = delta.getResource();

        int file_type = resource.getType();

        if (resource.getFileExtension() == null)
            return true;

        try {
            if (monitor.isCanceled()) {
                throw new OperationCanceledException(BNFBuilder
                        .getResourceString("BuilderCanceled"));
            }

            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                if (file_type == org.eclipse.core.resources.IResource.FILE) {
                    if (resource.getFileExtension().equals("gram")
                            || resource.getFileExtension().equals("gra")
                            || resource.getFileExtension().equals("grxml")
                            || resource.getFileExtension().equals("grx")
                            || resource.getFileExtension().equals("vxml")
                            || resource.getFileExtension().equals("vxm")) {
                        process(resource, resource.getParent());
                    }
                }
                break;
            // Removed VoiceXML files are not handled here, since they have no package.
            case IResourceDelta.REMOVED:

                if (file_type == org.eclipse.core.resources.IResource.FILE) {
                    if (resource.getFileExtension().equals("gram")
                            || resource.getFileExtension().equals("gra")
                            || resource.getFileExtension().equals("grxml")
                            || resource.getFileExtension().equals("grx")) {
                        removePkg(resource, resource.getParent());
                    }
                }
                break;
            case IResourceDelta.CHANGED:
                if (file_type == org.eclipse.core.resources.IResource.FILE) {

                    if (resource.getFileExtension().equals("gram")
                            || resource.getFileExtension().equals("gra")
                            || resource.getFileExtension().equals("grxml")
                            || resource.getFileExtension().equals("grx")
                            || resource.getFileExtension().equals("vxml")
                            || resource.getFileExtension().equals("vxm")) {
                        process(resource, resource.getParent());
                    } //if
                } //if

            } //switch
        } catch (Exception e) {
            Log.log(this, e.toString());
            if (e instanceof OperationCanceledException) {
                throw new OperationCanceledException(BNFBuilder
                        .getResourceString("BuilderCanceled"));
            }
        }
        // Returning true continues into child deltas; exceptions other than cancellation are
        // logged and swallowed.
        return true;
    }

    // Returns true if the text of any element has a character above U+0080.
    public boolean hasDBChars(Object[] field) {
        // Example: "café" returns true because é is U+00E9 (233), while U+0080 itself does not
        // count. Each element's toString() is scanned.
        String test = null;
        for (int i = 0; i < field.length; i++) {
            test = field[i].toString();
            for (int j = 0; j < test.length(); j++) {
                if (test.charAt(j) > 128) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDBLang() {
        return BuilderPlugin.isDBLang();
    }

    private void trace(String msg) {

        // Every trace message goes straight to Log; nothing here filters them.
        Log.log(this, msg);
    }

    /**
     * Performs one synchronous compile: the structure is published as pendingGrammar, a session is
     * opened, the compile is requested, and sq.get() waits for compileCompleted to post its result
     * before the session is closed.
     */
    private void sendGrammars(String grammarPath,
            GrammarStructure grammarStruct) {
        Log.log(this, "Sending  " + grammarPath);

        if (mrcpRecognizer != null) {
            pendingGrammar = grammarStruct;
            mrcpRecognizer.startSession();
            mrcpRecognizer.compileGrammar(grammarPath);
            // wait for compileCompleted to post the result

            String rt = sq.get();

            mrcpRecognizer.stopSession();

            // Only the result "ERROR", posted for an exception sending the compile request,
            // becomes a connection warning; for any other result the markers are left to
            // compileCompleted.
            if (rt.trim().equals("ERROR"))
                addToTaskLists(grammarStruct.resource, BNFBuilder
                        .getResourceString("MRCPConnectFailure"), 0,
                        WARNING);
        } else {
            // Without a recognizer no compile is attempted, and only a connection warning is
            // added.
            addToTaskLists(grammarStruct.resource, BNFBuilder
                    .getResourceString("MRCPConnectFailure"), 0, WARNING);
        }

    }

    /**
     * Returns the result of File.delete: false if the file is missing or could not be removed.
     */
    public boolean deleteFile(String file) {
        File f = new File(file);
        boolean b = f.delete();
        return b;

    }

    /**
     * Per-compile request data that links the engine's asynchronous result to the file that
     * receives the markers.
     */
    private class GrammarStructure {
        /**
         * Absolute OS path of a grammar file, or the temporary file name of an extracted inline
         * grammar; its hash is the ht key.
         */
        public String grammarName = null;

        /**
         * Set to ABNF, GRXML or VXML by processABNF, processGRXML and syntaxCheckGrammar;
         * compileCompleted writes a package only when it is not VXML.
         */
        public String grammarType = null;

        public int ruleOffset = 0;

        /**
         * Added to compiler line numbers in compileCompleted so that markers land on the VoiceXML
         * line; stays 0 for standalone grammar files.
         */
        public int gramTagOffset = 0;

        public IResource resource;

    }

    /**
     * Listener callback for a finished compile: turns the engine's status and compiler messages
     * into markers and, when nothing failed, writes the .pkg file. Its finally block posts exactly
     * one value to sq per callback, which releases sendGrammars.
     */
    public void compileCompleted(ICompileResult result) {

        Log.log(this, "In Compiled Grammar");

        String grammarFilename = "";
        String status = null; 
        GrammarStructure gst = null;
        boolean recordErrors = false;
        IStatus s = result.getStatus();
        String ccString = "completion-cause:";

        String rt = s.getMessage();
        Log.log(this, "Status Messages: " + rt);
        try {
            // retrieve result of the compile
            ICompiledGrammar cg = result.getGrammar();
            
            if (cg != null) {                    
                    Log.log(this, "Received: " + cg.getGrammarSource().trim());
                    // Matches the result to its request by the hash of the trimmed grammar source.
                    // If no entry matches, gst is null, reading its name throws, and the catch
                    // posts "Exception".
                    gst = (GrammarStructure) ht.get(new Integer(cg.getGrammarSource().trim().hashCode()));
                    grammarFilename = gst.grammarName;
            }

            // Severity 4 equals IStatus.ERROR; combined with the exact message "Exception sending
            // compile request", it is handled as a connection failure, and returning posts "ERROR"
            // through the finally block.
            int err = s.getSeverity();
            String msg = s.getMessage();
            // if exception processing the request
			if (err == 4
                    && msg.trim().compareToIgnoreCase(
                            "Exception sending compile request") == 0) {
                Log.log(this, BNFBuilder
                        .getResourceString("MRCPConnectFailure"));
                grammarFilename = "ERROR";
                return;
            }

            // Get the associated error for the status (failure)
			if (cg != null ){ 
               // Compiler messages take precedence; the status message is parsed only when they
               // are empty and the status is not OK (0).
               status = cg.getCompilerMessages();
            }

            if ((status == null || status.trim().length() < 1)
                    && (err != 0)) {
                // Reads the four characters after the last "completion-cause:", searched
                // case-insensitively, as a number. Example: a message ending "Completion-Cause:
                // 002" gives " 002", trimmed to 2, so errors are recorded, while 000 gives 0 and
                // nothing is added. Fewer than four characters or non-digits make this throw, and
                // the catch posts "Exception".
                int pos = msg.trim().toLowerCase().lastIndexOf(ccString);
                if (pos > -1) {
                    String errorLine = msg.substring(pos + ccString.length(),
                            pos + ccString.length() + 4);

                    int cause = Integer.parseInt(errorLine.trim());
                    switch (cause) {
                    case 0:
                        break;
                    default:
                        recordErrors = true;
                        // Without an ht match the in-flight grammar is used, so the markers still
                        // go on the file being compiled.
                        if (gst == null)
                            gst = pendingGrammar;
                        String cMsg = "";
                        String sessionError = "session:grammar";
                        String lines[] = msg.split("\\n");
                        for (int i = 0; i < lines.length; i++) {
                            if (lines[i].indexOf(sessionError) > -1) {

                                cMsg = lines[i].substring(lines[i]
                                        .indexOf(sessionError)
                                        + sessionError.length(),
                                        lines[i].length());

                                if (cMsg.trim().indexOf(":") > -1) {

                                    addToTaskLists(gst.resource, cMsg
                                            .substring(cMsg.trim().indexOf(
                                                    ":") + 1, cMsg.length())
                                            .trim(), 0, this.ERROR);
                                }
                            }
                        }

                        break;
                    }
                }
            }

            //see if there are any errors or warnings

           
            if (cg != null) {
                status = cg.getCompilerMessages();
                Log
                        .log(this, "Resource: "
                                        + gst.resource.getName());
                if (status != null) {
                    status = status.trim();
                    if (status.length() > 0) {
                        Log.log(this,
                                "Compiler Messages: " + status);
                        String[] lines = status.split("\\n");

                        // With more than one line, the first line is skipped and each later line
                        // is parsed on its own; a single line becomes one marker through the "in
                        // line:" parser.
                        if (lines.length > 1) {
                            int lineError = 0;
                            for (int i = 1; i < lines.length; i++) {
                                if (lines[i].indexOf(":") > -1) {  //find the tokens in the error
                                    String[] tokens = lines[i].split(":");
                                    String severity = tokens[0].trim();
                                    
                                    //determine the type of error based on the severity: warning, error, fatal error
                                    if (severity.compareToIgnoreCase(WARNING) == 0) {
                                        // Warnings are marked but do not set recordErrors, so they
                                        // do not stop the package from being written.
                                        String[] line_col = tokens[1]
                                                .split(",");
                                        try {
                                            lineError = new Integer(line_col[0]
                                                    .trim()).intValue();
                                            this.addToTaskLists(
                                                    gst.resource,
                                                    tokens[2].trim(),
                                                    gst.gramTagOffset
                                                            + lineError,
                                                    WARNING);
                                        } catch (NumberFormatException nfe) {
                                            this.addToTaskLists(
                                                    gst.resource,
                                                    lines[i].substring(
                                                            lines[i]
                                                                    .indexOf(":") + 1,
                                                            lines[i].length())
                                                            .trim(),
                                                    0, WARNING);
                                        }

                                    } else if (severity
                                            .compareToIgnoreCase(ERROR) == 0) {
                                        recordErrors = true;
                                        String[] line_col = tokens[1]
                                                .split(",");
                                        try {
                                            lineError = new Integer(line_col[0]
                                                    .trim()).intValue();
                                            this.addToTaskLists(
                                                    gst.resource,
                                                    tokens[2].trim(),
                                                    gst.gramTagOffset
                                                            + lineError, ERROR);

                                        } catch (NumberFormatException nfe) {
                                            this.addToTaskLists(
                                                    gst.resource,
                                                    lines[i].substring(
                                                            lines[i]
                                                                    .indexOf(":") + 1,
                                                            lines[i].length())
                                                            .trim(),
                                                    0, ERROR);
                                        }
                                    } else if (severity
                                            .compareToIgnoreCase(FATAL_ERROR) == 0) {
                                        // A fatal error gets an error-severity marker, like an
                                        // error, and also blocks the package.
                                        recordErrors = true;
                                        //add the error marker for this fatal
										// error
										String[] line_col = tokens[1]
                                                .split(",");
                                        try {
                                            lineError = new Integer(line_col[0]
                                                    .trim()).intValue();
                                            this.addToTaskLists(
                                                    gst.resource,
                                                    tokens[2].trim(),
                                                    gst.gramTagOffset
                                                            + lineError, ERROR);
                                        } catch (NumberFormatException nfe) {
                                            this.addToTaskLists(
                                                    gst.resource,
                                                    lines[i].substring(
                                                            lines[i]
                                                                    .indexOf(":") + 1,
                                                            lines[i].length())
                                                            .trim(),
                                                    0, ERROR);
                                        }
                                    } else {
                                        // A line with an unknown severity word is passed whole to
                                        // the "in line:" parser.
                                        if (lines[i].trim().length() > 0)
                                            this.addToTaskLists(gst.resource,
                                                    lines[i].trim());
                                    }
                                } else
                                // add the line to the task list as is
								{
                                    // Lines without a colon become error markers as they are,
                                    // through the same parser; blank lines are dropped.
                                    if (lines[i].trim().length() > 0)
                                        this.addToTaskLists(gst.resource,
                                                lines[i].trim());
                                }

                            }
                        } else {
                            this.addToTaskLists(gst.resource, status);
                        }
                    }
                }
            }

            
           
           // A package is written only when the grammar was matched, no error was recorded from
           // the messages or the completion cause, the grammar is not an inline VoiceXML one, and
           // the status severity is not ERROR.
           if ((gst != null) && (recordErrors == false) &&
                    (gst.grammarType.compareToIgnoreCase("vxml") != 0)
                   && (err != IStatus.ERROR)) { //no errors -
					 // generate the target file
					 
                String currentPath = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
                        new org.eclipse.core.runtime.Path(gst.grammarName)).getProject().getLocation().toOSString();                    
                // Same path rule as cleanAllTargetDirs: project location, grammar_packages, then
                // the file name with its extension replaced by .pkg; for menu.gram this gives
                // grammar_packages\menu.pkg.
                String fileName = gst.grammarName.substring(gst.grammarName.lastIndexOf(File.separator), gst.grammarName.length());
                String pkgFilePath = currentPath + File.separator + pkgDirectory + File.separator + fileName;
                File pkgDir = new File(currentPath + File.separator + pkgDirectory);
                
                // The package folder is created on first use.
                if(!pkgDir.exists())
                    pkgDir.mkdirs();
                
                int index = pkgFilePath.lastIndexOf(".");
                
                if(index > 0)
                    pkgFilePath = pkgFilePath.substring(0,index);
                            
               
                
                File pkgFile;
                
                try{
                    
                    pkgFile = new File(pkgFilePath + ".pkg");
                    pkgFile.createNewFile();
                    // createNewFile leaves an existing file in place; savePkgTo writes the
                    // compiled package into it, and when it returns false an error marker is added
                    // and the file is removed.
                    if (pkgFile.canWrite() == true && !cg.savePkgTo(pkgFile)) {
                        this.addToTaskLists(gst.resource, BNFBuilder
                                .getResourceString("pkgfailure").trim(), 0, this.ERROR);
                        if(pkgFile.exists())
                            pkgFile.delete();                                        
                    }
                }catch(IOException e){
                    // An I/O failure while creating the file is reported as the same package
                    // failure, and nothing is deleted.
                    this.addToTaskLists(gst.resource, BNFBuilder
                            .getResourceString("pkgfailure").trim(), 0, this.ERROR);
                }                
                
                                
            }
           
           // The request entry is removed once its result has been handled, so a handled request
           // does not stay in ht.
           if(cg != null)
               ht.remove(new Integer(cg.getGrammarSource().trim().hashCode()));
            
        } catch (Exception e) {
            Log.log(this, e.toString());
            // Any exception posts "Exception", which sendGrammars does not act on. Otherwise the
            // finally block posts the grammar's name, "" when no compiled grammar came back, or
            // "ERROR".
            grammarFilename = "Exception";
        } finally {
            // release the sendGrammars call waiting for the result
			sq.put(grammarFilename);
        }

    }

    /**
     * Recognition results are ignored; only compile results are used.
     */
    public void recognitionCompleted(IRecognitionResult result) {

    }
}
