/*
 * Base class for writers that store pronunciation lexicon entries in a file, chosen either through
 * a resource dialog or by name. The main path runs writePronunciation to writePronunciationToFile,
 * which strips quotes and validates the path, records it in fileNames, then calls checkEditors and
 * the subclass's writeToFile. checkEditors looks through open editors: it hands the pronunciations
 * to an editor already showing the target file, or saves matching editors and collects them for
 * initializeEditors to re-run after the write. The static cancelOnReplace flag carries the editor
 * outcome back to writePronunciation. A static block loads the registered writer extensions once,
 * and getWriter picks one of them by type.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;
import com.ibm.voicetools.lexicon.util.PronunciationListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public abstract class LexiconWriter
{
    private String resourceDialogTitle, errorMessageTitle;
    /**
     * Entries are expected in "*.ext" form, because callers strip one or two leading characters
     * before comparing. Null means any file spec is accepted unchanged.
     */
    private String[] validExtensions = null;
    private LexiconManager lexmgr = null;
    
    /**
     * These duplicate-handling codes are passed through to writeToFile and to an editor's
     * applyLexicon.
     */
    public static final int PROMPT_DUPLICATE = 0;
    public static final int ADD_DUPLICATE = 1;
    public static final int REPLACE_DUPLICATE = 2;
    public static final int CANCEL_DUPLICATE = 3;
    private int defaultDuplicateAction = PROMPT_DUPLICATE;

    /**
     * Static, so it is shared by every writer. writePronunciation clears it before writing, and
     * checkEditors sets it to true when an open editor applied none of the pronunciations.
     */
    private static boolean cancelOnReplace = false;
    /**
     * Editors that checkEditors saved; initializeEditors re-runs init on them after a successful
     * write.
     */
    private ArrayList editorsToInit;
    /**
     * Index 0 is the target file, which is the only entry that can be routed to a LexiconListener
     * editor; any further entries are only saved.
     */
    protected String[] fileNames;
    
    /**
     * This is a field rather than a local because the anonymous Runnable in applyPronunciations
     * must assign it.
     */
    protected boolean retval;

    /**
    * LexiconWriter provides the base functionality to all
    * LexiconWriters. However, a method to writeToFile must be
    * implemented for each Writer.
    */
    public LexiconWriter()
    {
        this("", "");
    }
    
    /**
     * Goes through this(), so both titles start as empty strings before the manager is set.
     */
    public LexiconWriter(LexiconManager l) {
        this();
        setLexiconManager(l);
    }
    
    public LexiconWriter(String resourceDialogTitle, String errorMessageTitle)
    {
        super();
        setResourceDialogTitle(resourceDialogTitle);
        setErrorMessageTitle(errorMessageTitle);
    }
        
    public String addDelimiters(String word) {
        return word;
    }

    
    /**
     * Applies the pronunciations to the listener on the display thread.
     * @param listener Listener that receives the pronunciations.
     * @param lexicons Pronunciations to apply.
     * @param duplicateAction How duplicate entries are handled.
     * @return True if any pronunciation was applied.
     */
    protected boolean applyPronunciations(LexiconListener listener, final Lexicon[] lexicons, final int duplicateAction) {
        // Reset first so a result left by an earlier call is not returned.
        retval = false;
        final LexiconListener listenerToUse = listener;
        final int duplicateActionToUse = duplicateAction;
        // On the UI thread the current display runs syncExec inline; from other threads the
        // default display is used.
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        for(int i=0;i < lexicons.length;i++){
            final Lexicon pronunciation = lexicons[i];
            if(pronunciation!=null){
                // syncExec blocks until run finishes, so retval is final at the return. Null
                // entries are skipped. The listener must also be a PronunciationListener for the
                // cast inside.
                display.syncExec(new Runnable(){
                    public void run(){
                        if (((PronunciationListener)listenerToUse).applyLexicon(pronunciation, duplicateActionToUse))
                            retval = true;
                    }
                });
            }
        }
        return retval;
    }
    
    
    /**
     * Checks to see if any of the open editors has one of the files as the input file
     * and saves those editors.
     *
     * @param lexFiles pronunciations to add to lexicon file; only needed to
     * support LexiconListener applyPronunciations
     * @return true if files were saved or otherwise handled correctly;
     * false if one of more editor could not be saved or the files were applied.
     */
    protected boolean checkEditors(Lexicon[] lexFiles, int defaultDuplicateAction) {
        // Recreated on every call so editors from an earlier write are not initialized again.
        editorsToInit = new ArrayList();
        if (fileNames == null)
            return true;
        
        // Make sure the workbench is available.
        try{
            // getWorkbench throws when no workbench is running; both cases count as no open
            // editors, so the file write goes ahead.
            if(PlatformUI.getWorkbench() == null)
                return true;
        }catch(Exception e){
            return true;
        }
        
        boolean success = true;
        int size = fileNames.length;
        try{
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            for (int i = 0; i < windows.length; i++) {
                IWorkbenchPage[] pages = windows[i].getPages();
                for (int j = 0; j < pages.length; j++) {
                    IEditorReference[] editorReferences = pages[j].getEditorReferences();
                    for (int k = 0; k < editorReferences.length; k++) {
                        // Passing false means editors that have not been restored yet return null
                        // and are skipped.
                        IEditorPart editor = editorReferences[k].getEditor(false);
                        if (editor != null) {
                            IEditorInput input = editor.getEditorInput();
                            if (input instanceof IFileEditorInput) {
                                if (((IFileEditorInput)input).getFile().getLocation() == null)
                                    continue;
                                String fName = ((IFileEditorInput)input).getFile().getLocation().toOSString();
                                // If the target file is open in a LexiconListener editor, the
                                // entries go into that editor instead of the file. Returning false
                                // makes writePronunciationToFile skip writeToFile and return 0.
                                // Otherwise the editor is saved with a prompt, and a failed save
                                // also returns false.
                                if (fileNames[0].equals(fName)) {
                                    if (editor instanceof LexiconListener) {
                                        setCancelOnReplace(!applyPronunciations((LexiconListener)editor, lexFiles, defaultDuplicateAction));
                                        return false;
                                    } else {
                                        if (pages[j].saveEditor(editor,true))
                                            editorsToInit.add(editor);
                                        else
                                            success = false;
                                    }
                                } else if (size > 1) {
                                    // setFileName always stores a single entry, so this loop runs
                                    // only when a subclass fills fileNames itself.
                                    for (int l=1; l<size; l++) {
                                        if (fileNames[l].equals(fName)) {
                                            if (pages[j].saveEditor(editor,true))
                                                editorsToInit.add(editor);
                                            else
                                                success = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e) {}
        return success;
    }
    
    /**
     * By default the word list is returned unchanged.
     */
    public ArrayList checkVocabulary(IProject project, ArrayList words) {
        return words;
    }
    
    public int getDefaultDuplicateAction() {
        return defaultDuplicateAction;
    }

    /**
     * Returns error message defined by error code
     * @param errorCode Code returned by check and pronunciation methods
     */
    public abstract String getErrorMessage(int errorCode);

    public String getErrorMessageTitle() {
        return errorMessageTitle;
    }

    public LexiconManager getLexiconManager() {
        return lexmgr;
    }

    /**
     * Falls back to en_US when no manager is set.
     */
    public Locale getLocale() {
        if (getLexiconManager() != null) {
            return getLexiconManager().getLocale();
        } else
            return new Locale("en","US","");
    }

    public Lexicon[] getPronunciations(IProject project, String word) {
        return null;
    }
    
    public String getResourceDialogTitle() {
        return resourceDialogTitle;
    }

    public String[] getValidExtensions() {
        return validExtensions;
    }
    
    /**
     * Holds only the first configuration element of each extension, filled once when the class
     * loads.
     */
    private static Vector extensionPoints = new Vector();

    static {
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.voicetools.lexicon.lexiconwriter");
        if (point != null) {
            IExtension [] extensions = point.getExtensions();
            IConfigurationElement[] configElements;
            for (int i=0; i<extensions.length;i++) {
                configElements = extensions[i].getConfigurationElements();
                if (configElements.length>0)
                    extensionPoints.add(configElements[0]);
            }
        }
    }
    
    /**
     * A case-insensitive match on the "type" attribute wins, and the first element without a type
     * is the fallback. For example, with elements [untyped A, typed "eci" B] and type "ECI", A is
     * created first and then replaced by B. With a null type the first untyped element is used.
     * Failed instantiations are ignored, and any result that is not a LexiconWriter gives null.
     */
    public static LexiconWriter getWriter(LexiconManager lm, String type) {
        Object writer = null;
        for (int i=0;i<extensionPoints.size();i++) {
            IConfigurationElement configElement = (IConfigurationElement) extensionPoints.get(i);
            String typeLookup = configElement.getAttributeAsIs("type");
            try {
                if (typeLookup == null) {
                    if (writer == null) {
                        writer = configElement.createExecutableExtension("class");
                        if (type == null)
                            break;
                    }
                } else if (type != null && typeLookup.compareToIgnoreCase(type) == 0) {
                    writer = configElement.createExecutableExtension("class");
                    break;
                }
            } catch (Exception e) {}
        }
        if (writer != null && writer instanceof LexiconWriter) {
            if (lm!=null)
                ((LexiconWriter)writer).setLexiconManager(lm);
            return (LexiconWriter)writer;
        }
        return null;
    }
    
    public boolean hasDelimiters(String word) {
        return false;
    }
    
    /**
     * A null spec or a spec with no dot is rejected whenever extensions are set. Unlike
     * validateFileSpec, no default extension is added.
     */
    public boolean isValidFileSpec(String fileSpec) {
        if (fileSpec != null) {
             String extensions[] = getValidExtensions();
            if (extensions == null)
                return true;
            
            // The extension compared here has no dot, so it is matched against the entries
            // without their leading "*.": "names.eci" matches "*.eci".
            int dot = fileSpec.lastIndexOf(".");
            if (dot != -1) {
                String ext = fileSpec.substring(dot+1);
                if (ext != null) {
                    for (int i=0;i<extensions.length;i++)
                        if (ext.equalsIgnoreCase(extensions[i].substring(2)))
                            return true;
                    return false;
                }
            }
        }
        return false;
    }
    
    /**
     * Depends on checkEditors having filled editorsToInit. An exception from any editor ends the
     * loop, so editors after it are left as they are.
     */
    protected void initializeEditors() {
        try{
            for(int i=0; i<editorsToInit.size(); i++){
                IEditorPart editor = (IEditorPart)editorsToInit.get(i);
                editor.init(editor.getEditorSite(), editor.getEditorInput());
            }        
        }catch(Exception e){}
    }
    
    public String removeDelimiters(String word) {
        return word;
    }
    
    /**
     * Static, so it changes the flag seen by every writer instance.
     */
    public static void setCancelOnReplace(boolean replaceValue) {
        cancelOnReplace = replaceValue;
    }

    public void setDefaultDuplicateAction(int action) {
        defaultDuplicateAction = action;
    }

    public void setErrorMessageTitle(String newValue) {
        errorMessageTitle = newValue;
    }

    /**
     * Replaces any earlier list with this one entry.
     */
    protected void setFileName(String str) {
        fileNames = new String[1];
        fileNames[0]=str;
    }
    
    public void setLexiconManager(LexiconManager l) {
        lexmgr = l;
    }

    public void setResourceDialogTitle(String newValue) {
        resourceDialogTitle = newValue;
    }

    public void setValidExtensions(String[] newValue) {
        validExtensions = newValue;
    }
    
    /**
     * Returns the spec, with the first extension appended when it has none, or null when it is
     * rejected. Only backslashes are treated as path separators. An empty or null spec gives null.
     */
    public String validateFileSpec(String fileSpec) {
        if (fileSpec != null && fileSpec.length()>0) {
             String extensions[] = getValidExtensions();
            if (extensions == null)
                return fileSpec;
            
            int dot = fileSpec.lastIndexOf('.');
            int backSl = fileSpec.lastIndexOf('\\');
            if (dot == -1) {
                // For example, "C:\lex\names" with {"*.eci"} becomes "C:\lex\names.eci", while
                // "C:\lex\" ends in a separator and gives null.
                if (backSl == -1 || backSl < fileSpec.length()-1)
                    return fileSpec + extensions[0].substring(1);
            } else if (dot > 0 && (backSl == -1 || backSl < dot-1)){
                String ext = fileSpec.substring(dot);
                if (ext != null) {
                    for (int i=0;i<extensions.length;i++)
                        if (ext.equalsIgnoreCase(extensions[i].substring(1)))
                            return fileSpec;
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when the write returns 0 and cancelOnReplace stays false. Dialog failures
     * and a cancelled dialog leave fName null and return false. A nonzero code is shown in a
     * message box.
     */
    public boolean writePronunciation(Shell shell, Locale locale, IProject root, Lexicon lexicon) {
        String fName = null;
        Object object = null;
        Shell ownShell = null;
        // A temporary shell is created when none is given, and the finally block disposes of it.
        if (shell == null)
            shell = ownShell = new Shell(Display.getDefault());
        try {
        try {
            ToolsGotoResourceDialog dialog = new ToolsGotoResourceDialog(shell,getValidExtensions(),getResourceDialogTitle(), root);
            dialog.open();
            if (dialog.getReturnCode() == Window.OK) {
                object = dialog.getSelection();
                if (object != null)
                    fName = ((IResource)object).getLocation().toOSString();
            }
        } catch (Exception e) {
        }
        
        if (fName != null) {
            // Cleared before the write because checkEditors may set it during this call.
            setCancelOnReplace(false);
            int returnCode = writePronunciationToFile(locale, fName, lexicon);
            if (returnCode == 0) {
                // When an open editor received the entries, the write returns 0, and
                // cancelOnReplace then tells whether any pronunciation was actually applied.
                return (!cancelOnReplace);
            } else {
                String title = getErrorMessageTitle();
                MessageBox error = new MessageBox(shell, SWT.OK);
                if (title != null)
                    error.setText(title);
                error.setMessage(getErrorMessage(returnCode));
                error.open();
            }
        }
        return false;
        } finally {
            if (ownShell != null)
                ownShell.dispose();
        }
    }
    
    /**
     * Uses the instance's default duplicate action.
     */
    public int writePronunciationToFile(Locale locale, String fileName, Lexicon[] lexFiles) {
        return writePronunciationToFile(locale, fileName, lexFiles,getDefaultDuplicateAction());
    }
    
    public int writePronunciationToFile(Locale locale, String fileName, Lexicon[] lexFiles, int defaultDuplicateAction) {

        // without a workspace, prompting falls back to replacing
        if(ResourcesPlugin.getWorkspace() == null)
            if(defaultDuplicateAction == PROMPT_DUPLICATE)
                defaultDuplicateAction = REPLACE_DUPLICATE;
        
        // Code 64 is returned both for a null name and for one that validateFileSpec rejects.
        if (fileName == null)
            return 64; // The file name is not valid.

        String filePath = fileName;
        // Strips surrounding quotes, so "\"C:\a b.eci\"" becomes C:\a b.eci. Text after the last
        // quote is dropped, and a lone leading quote gives "", which is then rejected with 64.
        if (filePath.startsWith("\"")) {
            int lastQuote = filePath.lastIndexOf("\"");
            filePath = lastQuote > 0 ? filePath.substring(1,lastQuote) : "";
        }

        String newPathName = validateFileSpec(filePath);
        if (newPathName == null)
            return 64; // The file name is not valid.

        // Must come before checkEditors, which matches open editors against fileNames.
        setFileName(newPathName);
        // A false result means an editor took the pronunciations or a save failed. In both cases
        // nothing is written and 0 is returned.
        if (checkEditors(lexFiles, defaultDuplicateAction)) {
            int result = writeToFile(locale, newPathName, lexFiles, defaultDuplicateAction);
            if (result == 0) {
                // Editors are initialized and the workspace refreshed only after a successful
                // write.
                initializeEditors();
                try{
                    // refresh the workspace
                    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                    // A full-depth refresh from the root makes the workspace see the file written
                    // outside its APIs. Failures here are ignored and do not change the result.
                    root.refreshLocal(IResource.DEPTH_INFINITE, null);
                }catch(Exception e){}
            }
            return result;
        }
        return 0;
    }

    /**
     * Writes a single Lexicon file.
     * @param fileName A String containing the fileName of the file to write.
     * @param lexFile A Lexicon object.
     * @return 0 if successful, otherwise an error code.
     */
    public int writePronunciationToFile(Locale locale, String fileName, Lexicon lexFile) {
        return writePronunciationToFile(locale, fileName, lexFile, getDefaultDuplicateAction());
    }

    /**
     * A null lexFile becomes a one-element array holding null, which applyPronunciations skips.
     */
    public int writePronunciationToFile(Locale locale, String fileName, Lexicon lexFile, int defaultDuplicateAction) {
        Lexicon [] lexFiles = new Lexicon[1];
        lexFiles[0] = lexFile;
        return writePronunciationToFile(locale, fileName, lexFiles, defaultDuplicateAction);
    }

    /**
     * @param locale locale of the lexicon.
     * @param fileName name of the lexicon file to write.
     * @param lexFiles pronunciations to write to the file.
     * @param defaultDuplicateAction how duplicate entries are handled.
     *
     * @return 0 if successful, otherwise an error code.
     */
    public abstract int writeToFile(Locale locale, String fileName, Lexicon[] lexFiles, int defaultDuplicateAction);
}
