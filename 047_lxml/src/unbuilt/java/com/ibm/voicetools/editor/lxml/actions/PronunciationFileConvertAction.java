/*
 * Turns pronunciation files with the extensions eci, pbs or pbsp into lxml lexicon files from a
 * workbench action. selectionChanged keeps the latest structured selection, and run passes each
 * selected file to convertFile. convertFile fixes the output file and fills the instance fields.
 * It then runs a progress runnable on the UI thread. That runnable asks to save dirty editors,
 * checks the input's error markers and settles merge or replace for an existing output. Next it
 * reads lexicons through LexiconsFromFile and writes them with an ASR or TTS writer, chosen by
 * extension. Last, it refreshes the workspace. checkForErrors and the prompts read the fields
 * convertFile sets, so those calls depend on that setup happening first.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.editor.lxml.writer.ASRLexiconWriter;
import com.ibm.voicetools.editor.lxml.writer.TTSLexiconWriter;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWriter;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Holds per-conversion state in fields rather than passing it along, so each convertFile call
 * overwrites what the previous one left.
 */
public class PronunciationFileConvertAction implements IActionDelegate {

    /**
     * Last structured selection given to selectionChanged; run reads it, and it stays null until a
     * structured selection arrives.
     */
    private IStructuredSelection selection = null;
    private IFile file = null;
    /**
     * Project-relative input path with the extension removed but the trailing dot kept, e.g.
     * "lex/names." for "lex/names.eci".
     */
    private String filePrefix = null;
    /**
     * Input extension, normalised by convertFile to "pbs" (for pbs and pbsp) or "eci";
     * checkForErrors and the runnable choose marker type and writer from it.
     */
    private String ext = null;
    private IFile outputFile = null;
    private String outputName = null;
    /**
     * Absolute file-system path of the output, which is what the lexicon writer receives.
     */
    private String outputFileName = null;
    private Shell shell = null;
    /**
     * Whether an existing valid output triggers the Merge/Replace/Cancel dialog; the single-file
     * overload always passes true.
     */
    private boolean fDisplayMergePrompt = true;

    public PronunciationFileConvertAction() {

    }

    /**
     * Reports true only if the file carries at least one marker of error severity. It reads the
     * ext field, so it relies on convertFile having already normalised ext to "pbs" or "eci".
     */
    public boolean checkForErrors(IFile file) {
        String eciType = null;
        if (ext.equalsIgnoreCase("pbs"))
            eciType = "com.ibm.voicetools.manager.pool.pbsmarker";
        else
            // eci
            eciType = "com.ibm.voicetools.manager.eci.ecimarker";
        IMarker[] res = null;
        IMarker[] allres = null;
        try {
            // Passing false and depth zero limits the search to markers of exactly this type on
            // the file itself. If the lookup fails, res stays null and the method answers false,
            // as if there were no errors.
            allres = file.findMarkers(eciType, false, 0);
            res = allres;
        } catch (CoreException e) {
        }
        if (res == null)
            return false;
        for (int i = 0; i < res.length; i++) {
            try {
                if (((Integer) res[i].getAttribute(IMarker.SEVERITY)).intValue() == IMarker.SEVERITY_ERROR) {
                    return true;
                }
            } catch (CoreException e1) {
            }
        }
        return false;
    }

    /*
     * If the file is open in a dirty editor, ask whether to save it.
     */
    private boolean promptForModifiedFile(IFile file) {

        // return true if OK to continue with conversion

        IWorkbenchWindow[] wins = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < wins.length; i++) {
            IWorkbenchPage[] pages = wins[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IEditorReference[] eds = pages[j].getEditorReferences();

                for (int z = 0; z < eds.length; z++) {
                    // Passing true restores the editor if needed, so every open editor can be
                    // compared against the file, not only those already instantiated.
                    IEditorPart ed = eds[z].getEditor(true);

                    IEditorInput ei = ed.getEditorInput();
                    if ((ei instanceof IFileEditorInput) && ((IFileEditorInput) ei).getFile().equals(file)) {
                        // Found editor for file
                        if (eds[z].isDirty()) {
                            // If 'no' to save file, return 'false' - do not continue
                            if (MessageDialog.openQuestion(shell, LXMLResourceHandler.getString("Conversion.DialogName"), file.getName() + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
                                    + LXMLResourceHandler.getString("Conversion.SaveFileMessage"))) { //$NON-NLS-1$
                                // The false flag saves without a second confirmation, since the
                                // user has just agreed in the question dialog.
                                pages[j].saveEditor(eds[z].getEditor(true), false);
                            } else {
                                return false;
                            }
                            // Stops at the first dirty editor found for the file. A matching
                            // editor that is not dirty lets the search go on.
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the output path by replacing the extension with "lxml" in the same project. For
     * example, "lex/names.eci" gives "lex/names.lxml". It then always asks about merging if that
     * file exists.
     */
    public void convertFile(IFile file) {
        this.file = file;
        if (this.file == null)
            return;
        ext = this.file.getFileExtension();
        if (ext == null)
            return;
        String rfn = this.file.getProjectRelativePath().toOSString();

        filePrefix = rfn.substring(0, rfn.length() - ext.length());
        outputName = filePrefix + "lxml";

        outputFile = this.file.getProject().getFile(outputName);
        convertFile(file, outputFile, true);
    }

    /**
     * Returns without a message if the file, its extension or the output is null, or if the
     * extension is not pbs, pbsp or eci. Every prompt and the conversion itself run inside the
     * progress runnable below.
     */
    public void convertFile(IFile file, IFile outputFile, boolean fDisplayMergePrompt) {
        this.file = file;
        if (this.file == null)
            return;
        ext = this.file.getFileExtension();
        if (ext == null)
            return;
        if (outputFile == null)
            return;
        this.fDisplayMergePrompt = fDisplayMergePrompt;
        String rfn = this.file.getProjectRelativePath().toOSString();
        filePrefix = rfn.substring(0, rfn.length() - ext.length());
        outputName = outputFile.getProjectRelativePath().toOSString();
        this.outputFile = outputFile;
        outputFileName = this.outputFile.getLocation().toOSString();

        // pbs and pbsp share one path through the rest of the code, so both collapse to "pbs"; any
        // other extension ends the call here.
        if (ext.equalsIgnoreCase("pbs") || ext.equalsIgnoreCase("pbsp"))
            ext = "pbs";
        else if (ext.equalsIgnoreCase("eci"))
            ext = "eci";
        else
            return;

        // getCurrent is null off the UI thread, so the default display is used instead;
        // getActiveShell can still be null when no shell has focus.
        Display disp = Display.getCurrent();
        if (disp == null)
            disp = Display.getDefault();
        shell = disp.getActiveShell();

        IRunnableWithProgress rwp = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                try {
                    String convertTask = LXMLResourceHandler.getString("ConversionProgress.Converting") + ": " + file.getName(); //$NON-NLS-1$ //$NON-NLS-2$
                    String errorTitle = LXMLResourceHandler.getString("ConversionProgress.CheckingForErrors"); // The status
                    // message
                    // for this
                    // step
                    if (monitor != null) {
                        if (monitor.isCanceled())
                            return;
                        // Declares five units of work, and each later updateMonitor call advances
                        // it by one.
                        monitor.beginTask(convertTask, 5);
                        monitor.subTask(errorTitle);
                    }

                    // Check is eci/pbs file is open for edit ==> save result
                    // Check is lxml file is open for edit ==> save result
                    // Conversion stops if the user declines to save either file.
                    if (!promptForModifiedFile(file) || !promptForModifiedFile(outputFile)) {
                        if (monitor != null)
                            monitor.done();
                        return;
                    }

                    // check for OK to continue if problems in eci/pbs
                    if (checkForErrors(file)) { // problems in input file
                        // ask to continue
                        if (!MessageDialog.openQuestion(shell, LXMLResourceHandler.getString("Conversion.DialogName"), file.getName() + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
                                + LXMLResourceHandler.getString("Conversion.ErrorMessage"))) { //$NON-NLS-1$
                            if (monitor != null) {
                                monitor.done();
                            }
                            return;
                        }
                    }

                    String title = LXMLResourceHandler.getString("ConversionProgress.CreatingOutputFile") + ": " //$NON-NLS-1$ //$NON-NLS-2$
                            + outputName;
                    updateMonitor(monitor, title, true);

                    LexiconManager manager = new LexiconManager(file.getProject());

                    LexiconWriter writer = null;

                    // pbs input goes to the ASR writer and eci input to the TTS writer; the
                    // writer's isValidFileSpec then decides how an existing output is treated.
                    if (ext.equalsIgnoreCase("pbs"))
                        writer = new ASRLexiconWriter(manager);
                    else
                        writer = new TTSLexiconWriter(manager);

                    // Stays 1 for a new output file, when Merge is chosen, or when the merge
                    // prompt is turned off; only the Replace choice or an accepted overwrite of a
                    // rejected file sets 800.
                    int fileHeaderType = 1;

                    if ((outputFile != null) && outputFile.exists()) {
                        if (writer.isValidFileSpec(outputFileName)) {

                            if (fDisplayMergePrompt) {
                                MessageDialog dialog = new MessageDialog(shell, LXMLResourceHandler.getString("Conversion.DialogName"), null, //$NON-NLS-1$
                                        outputName + "\n\n" + LXMLResourceHandler.getString("Conversion.OverwriteQuestion"), //$NON-NLS-1$ //$NON-NLS-2$
                                        MessageDialog.QUESTION, new String[] { LXMLResourceHandler.getString("Conversion.MergeFile"), //$NON-NLS-1$
                                                LXMLResourceHandler.getString("Conversion.ReplaceFile"), //$NON-NLS-1$
                                                IDialogConstants.CANCEL_LABEL }, 0);

                                dialog.open();
                                // Return codes index the button array: 0 is Merge, 1 is Replace, 2
                                // is Cancel. Closing the dialog any other way also cancels.
                                int returnValue = dialog.getReturnCode();
                                if (returnValue == 1)
                                    fileHeaderType = 800;
                                else if (returnValue != 0) {
                                    if (monitor != null)
                                        monitor.done();
                                    return;
                                }
                            }
                        } else {
                            // Output file exists but wrong type
                            //
                            String questionKey = "";
                            // The question names the other lexicon kind. A pbs input wants ASR
                            // output, so an existing file the ASR writer rejects gets the TTS
                            // overwrite question, and the reverse for eci.
                            if (ext.equalsIgnoreCase("pbs"))
                                questionKey = "Conversion.OverwriteTTSQuestion";
                            else
                                questionKey = "Conversion.OverwriteASRQuestion";

                            if (!MessageDialog.openQuestion(shell, LXMLResourceHandler.getString("Conversion.DialogName"), outputName + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
                                    + LXMLResourceHandler.getString(questionKey))) {
                                if (monitor != null) {
                                    monitor.done();
                                }
                                return;
                            } else
                                fileHeaderType = 800;
                        }
                    }

                    {
                        // Retrieve the lexicons from the specified file
                        title = LXMLResourceHandler.getString("ConversionProgress.ReadingInputFile"); // The status
                        // message for
                        // this step
                        updateMonitor(monitor, title, true);

                        // For pbs or pbsp input this also folds in a companion .wrd file when one
                        // exists.
                        Lexicon[] lexicons = LexiconsFromFile(file);

                        title = LXMLResourceHandler.getString("ConversionProgress.WritingOutputFile"); // The status message
                        // for this step
                        updateMonitor(monitor, title, true);
                        writer.writeToFile(manager.getLocale(), outputFileName, lexicons, fileHeaderType);
                    }

                    title = LXMLResourceHandler.getString("ConversionProgress.RefreshingProject"); // The status message for
                    // this step
                    updateMonitor(monitor, title, false);
                    // Force a refresh of the output file's parent to show the new file
                    outputFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (CoreException e) {
                    MessageDialog.openError(shell, LXMLResourceHandler.getString("Conversion.DialogName"), e.getMessage()); //$NON-NLS-1$
                } finally {
                    monitor.done();
                }
            }
        };

        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        try {
            // fork=false keeps the runnable on the UI thread, which lets it open MessageDialogs
            // directly; cancelable=true enables the Cancel button that updateMonitor polls.
            dialog.run(false, true, rwp);
        } catch (InvocationTargetException ex) {
            // Unwraps the exception thrown inside the runnable so the error dialog shows the real
            // cause; any other exception, such as an interruption, is ignored.
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            MessageDialog.openError(shell, LXMLResourceHandler.getString("Conversion.DialogName"), cause.toString()); //$NON-NLS-1$
        } catch (Exception ex) {
            // Do nothing.
        }
    }

    /**
     * Returns null for an unsupported suffix. Otherwise it returns the lexicons of the companion
     * .wrd file (pbs or pbsp input only) followed by those of the file itself. If neither reader
     * yields anything, it returns an empty array.
     */
    public Lexicon[] LexiconsFromFile(IFile file) {
        Lexicon[] lexicons = null;
        Locale locale = new LexiconManager(file.getProject()).getLocale();
        String fileSuffix = file.getFileExtension();
        // eci, pbs or pbsp files

        if ((fileSuffix == null) || !(fileSuffix.equalsIgnoreCase("eci") || fileSuffix.equalsIgnoreCase("pbs") || fileSuffix.equalsIgnoreCase("pbsp")))
            return null;

        if (fileSuffix.equalsIgnoreCase("pbs") || fileSuffix.equalsIgnoreCase("pbsp")) {
            // rfn is the project relative file name with the extension
            String rfn = file.getProjectRelativePath().toOSString();
            // Keeps the trailing dot so appending "wrd" gives the sibling name, e.g. "lex/a.pbsp"
            // becomes "lex/a." and then "lex/a.wrd".
            String rfnw = rfn.substring(0, rfn.length() - fileSuffix.length()); // get file name without extension
            rfnw = rfnw + "wrd"; // WITH the extension .wrd
            IFile wrdFile = file.getProject().getFile(rfnw);
            if ((wrdFile != null) && wrdFile.exists()) {
                PronunciationFileReader pfrwrd = new PronunciationFileReader(wrdFile, locale);
                lexicons = pfrwrd.readPronunciations();
            }
        }
        PronunciationFileReader pfr = new PronunciationFileReader(file, locale);
        Lexicon[] lexicons1 = pfr.readPronunciations();
        int lx = 0;
        int lx1 = 0;
        int lxrand1 = 0;
        if (lexicons != null) {
            lx = lexicons.length;
            lxrand1 = lx;
        }
        if (lexicons1 != null) {
            lx = lx + lexicons1.length;
            lx1 = lexicons1.length;
        }
        // Sized to hold both results. With 2 .wrd lexicons and 3 file lexicons, lx is 5, with
        // slots 0 to 1 taken from the .wrd file and slots 2 to 4 from the input.
        Lexicon[] lexicons2 = new Lexicon[lx];
        int k = 0;
        for (int i = 0; i < lxrand1; i++) {
            lexicons2[i] = lexicons[i];
            k++;
        }
        // k equals lxrand1 after the first loop, so i - k starts at 0 in lexicons1; with the
        // numbers above, i runs from 2 to 4 and reads lexicons1[0..2].
        for (int i = k; i < (lxrand1 + lx1); i++)
            lexicons2[i] = lexicons1[i - k];
        return lexicons2;
    }

    /**
     * Advances one unit and shows the step title. When canCancel is set and cancellation was
     * requested, it returns without changing the monitor; the caller does not look at the result.
     */
    private void updateMonitor(IProgressMonitor monitor, String title, boolean canCancel) {
        if (monitor != null) {
            if (canCancel && monitor.isCanceled()) {
                return;
            }
            monitor.worked(1);
            monitor.subTask(title);
        }
    }

    /**
     * Converts each IFile in the selection one after another, each with its own progress dialog
     * and prompts; items that are not files are skipped.
     */
    public void run(IAction action) {
        if ((selection == null) || (selection.size() <= 0))
            return;
        Object objs[] = selection.toArray();
        for (int j = 0; j < objs.length; j++) {
            Object obj = objs[j];
            if ((obj != null) && (obj instanceof IFile)) {
                IFile f = (IFile) obj;
                convertFile(f);
            }
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // A selection that is not structured leaves the earlier stored selection in place.
        if (selection instanceof IStructuredSelection)
            this.selection = (IStructuredSelection) selection;
    }

}
