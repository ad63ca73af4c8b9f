/*
 * Shows a results text in a read-only viewer and, when audio file lists are given, adds a combo
 * and a play button above it for replaying those files. The constructor merges the two file arrays
 * into allFiles, and createDialogArea, run later by the dialog framework, builds the play row only
 * when allFiles is set. createButtonsForButtonBar makes the OK and Save buttons, and
 * createContents wires Save once they exist. Saving goes from openSaveAsDialog to saveLogFile,
 * which asks before overwriting and reports write failures in an error box.
 */
package com.ibm.voicetools.vvt;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.help.WorkbenchHelp;

/*
* A dialog showing the CTTS results
*/
public class CTTSResultsDialog 
        extends ToolsBasicDialog
        implements Listener { 


    private Text phraseInputTextField;

    private InputDialog phraseTextDialog;

    TextViewer tv;

    private Button buttonOK;
    private Button buttonSave;

    /**
     * Read once, when the class loads, from the plugin's resources; it serves as the dialog title,
     * the heading label above the viewer and the title of the save error box.
     */
    static final String WINDOWTITLE = 
        VVTToolsPlugin.getResourceString("CTTSApp.resultsTitle");

    /**
     * Shown in the text viewer and, unchanged, written out when the user saves.
     */
    String cttsResults = "";

    // The name of the output audio file
    String outputAudio = "";
    String ulawAudioFile = "";

    /**
     * Holds the parent shell until configureShell swaps in the dialog's own shell; it parents the
     * overwrite question and the error box.
     */
    private Shell ourShell;
    private Display display;
    
    /**
     * Button id handed to createButton for the Save button; its clicks are handled by the listener
     * added in createContents.
     */
    private static int SAVE_ID = 111;

    // Audio files offered for playback:
    // the files of the first array followed by those of the second
    String[] allFiles = null;
    
    /**
     * Filled from allFiles in createDialogArea and read by the play button's handler when clicked.
     */
    Combo audioFileListCombo;

    /**
     * CTTSResultsDialog constructor.
     * @param parentShell org.eclipse.swt.widgets.Shell
     * @param cttsResults the results text to show
     */
    public CTTSResultsDialog(
        Shell parentShell,
        String cttsResults,
        String[] pcmAudioFiles,
        String[] ulawAudioFiles) {

        // The title and the parent's window image go to the superclass; every Shell is a
        // Decorations, so the cast always holds.
        super(parentShell,
            WINDOWTITLE,
            ((Decorations)parentShell).getImage());

        this.ourShell = parentShell;
        this.cttsResults = cttsResults;
        
        // If either array is null, allFiles stays null and the dialog shows only the results text,
        // with no play row.
        if ((pcmAudioFiles == null) || (ulawAudioFiles == null))
            return;

        // For example, 2 files in the first array and 3 in the second give 5 slots.
        int totalFiles = pcmAudioFiles.length + ulawAudioFiles.length;
        Log.log(this,"total file count: "+totalFiles);
        allFiles = new String[totalFiles];
        
        // Declared outside the loop so that afterwards it equals the first array's length, the
        // offset for the second copy; with 2 first files, the second array's entries land at 2, 3
        // and 4.
        int pcmI = 0;
        for (pcmI = 0; pcmI < pcmAudioFiles.length; pcmI++) {
            allFiles[pcmI] = pcmAudioFiles[pcmI];
            Log.log(this,"allFiles ["+pcmI+"]: "+allFiles[pcmI]);
        }

        for (int ulawI = 0; ulawI < ulawAudioFiles.length; ulawI++) {
            allFiles[pcmI + ulawI] = ulawAudioFiles[ulawI];
            Log.log(this,"allFiles ["+(pcmI + ulawI)+"]: "+allFiles[pcmI + ulawI]);
        }
    }

    /**
     * Configures the given shell in preparation for opening this window
     * in it.
     *
     * @param shell the shell
     */
    protected void configureShell(Shell shell) {
        // Runs when the dialog's own shell is created, before any contents are built.
        this.ourShell = shell;
        this.display = ourShell.getDisplay();
        super.configureShell(ourShell);
        
    }

    private Button createPushButton(Composite parent, String label) 
    {
		// Minimum size in dialog units, converted with the dialog's font: 14 units high and 61
		// wide.
		int buttonHeight = convertVerticalDLUsToPixels(14);
		int buttonWidth = convertHorizontalDLUsToPixels(61);
		
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, this);
		GridData gd = new GridData();
		gd.horizontalAlignment= GridData.FILL;
		button.setLayoutData(gd);
		gd.heightHint = buttonHeight;
		// The width is the larger of the minimum and the button's preferred width, which depends
		// on the label set just above.
		gd.widthHint = Math.max(buttonWidth, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        return button;
    }


    /**
     * Creates contents of the editor dialog above the button bar.
     *
     * @param parent the parent composite to contain the dialog area
     * @return the dialog area control
     */


    protected Control createDialogArea(Composite parent) {

        // Links context help to the dialog area under the given help id.
        WorkbenchHelp.setHelp(parent, 
                "com.ibm.voicetools.telephony.doc.cttsapp");    

        
        Button button = null;
        Composite composite = new Composite(parent, 1);
        GridLayout gd = new GridLayout();
        composite.setLayout(gd);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL |
            GridData.VERTICAL_ALIGN_FILL));

        Label label = null;
        GridData gda;

        // An empty label takes a cell before the file label.
        tabForward(composite);

        // The file label appears only when there are files to play.
        if (allFiles != null) {
            label = createLabel(composite, 
                                VVTToolsPlugin.getResourceString(
                                                           "CTTSApp.resultsOutputFile"));
        }

        tabForward(composite);

        // Two columns: the play button on the left, the file combo on the right.
        Composite comp = createComposite(composite, 2);
        if (allFiles != null) {
            Button outputAudioFilePlayButton = new Button(comp, SWT.PUSH);
            try {
                // The image is looked up relative to this class, whose Class object is cached in
                // cttsResultsDialogClass; if loading fails with an Exception, the catch below puts
                // a text label on the button instead.
                ImageDescriptor playDesc = 
                    ImageDescriptor.createFromFile(cttsResultsDialogClass == null ?
                                                   cttsResultsDialogClass = loadClass("com.ibm.voicetools.vvt.CTTSResultsDialog") :
                                                   cttsResultsDialogClass,
                                                   "images/play.gif");
                final Image playImage = playDesc.createImage();
                outputAudioFilePlayButton.setImage(playImage);
                // The image belongs to this dialog, so it is freed when the button is disposed;
                // otherwise its system resource would stay allocated.
                outputAudioFilePlayButton.addListener(SWT.Dispose, new Listener() {
                        public void handleEvent(Event event) {
                            playImage.dispose();
                        }
                    });
            } catch (Exception e) {
                Log.dbg("Can't find play.gif. Use text: " +e);
                outputAudioFilePlayButton.setText(
                                                  VVTToolsPlugin.getResourceString("CTTSApp.playItButton"));
            }

            // Read-only, so the user can pick only the listed files.
            audioFileListCombo = new Combo(comp, SWT.DROP_DOWN|SWT.READ_ONLY);
            for (int i = 0; i < allFiles.length; i++)
                audioFileListCombo.add(allFiles[i]);

            // The first file is preselected so that a click on play works without choosing one
            // first.
            audioFileListCombo.select(0);
                
            outputAudioFilePlayButton.addSelectionListener(new SelectionAdapter() { 
                    // handle button pressed
                    public void widgetSelected(SelectionEvent e) {
                        String theAudioFile = audioFileListCombo.getText().trim();
                        // Keeps only the base name between the last "/" and the last dot, e.g.
                        // "/out/hello.amr" becomes "hello"; this name is the lookup key below.
                        theAudioFile = theAudioFile.substring(theAudioFile.lastIndexOf("/")+1, theAudioFile.lastIndexOf("."));

                        String audioFileData = new String();
                        if ((theAudioFile != null) && (!theAudioFile.equals(""))) {
                            audioFileData = null;

                            // Data stored in the plugin's dialog settings under the base name
                            // comes first; only without such an entry is CTTSApp.recordedFiles
                            // asked, with the base name as both names.
                            if ((VVTToolsPlugin.getPlugin().getDialogSettings().
                                 get(theAudioFile)) == null)
                                audioFileData = CTTSApp.recordedFiles.get(Message.CTTS,
                                                                          theAudioFile,
                                                                          theAudioFile,
                                                                          Message.RECORDED_AUDIO);
                            else
                                audioFileData = 
                                    VVTToolsPlugin.getPlugin().getDialogSettings().
                                    get(theAudioFile);

                            // With no data, or empty data, the click does nothing.
                            if ((audioFileData != null) && (! audioFileData.equals(""))) {
                                AudioFileToPlay thePlayFile = new AudioFileToPlay();
                                thePlayFile.setInputSource(SourceType.AUDIO_FILE);
                                thePlayFile.setAudioData(audioFileData);
                                // The data is treated as AMR in its 3GPP form, and its talk bursts
                                // are worked out from the same data before playback.
                                thePlayFile.setEncodeFormat(EncodingFormat.AMR_3GPP);
                                thePlayFile.setAudioFileName(theAudioFile);
                                int talkBursts[][] = 
                                    VvtDspApp.returnAmrTalkBursts( audioFileData, EncodingFormat.AMR_3GPP);
                                thePlayFile.setTalkBursts(talkBursts);
    
                                // A playback failure is only logged; the user sees no message.
                                try {
                                    VvtDspApp.playSavedAmrAudio(thePlayFile);
                                } catch (Exception ex) {
                                    Log.log(this, "PlayAmr.PlayAmr(): " + ex);
                                }    
                            } 
                        }
                    }
                });
        }

        

        tabForward(comp);
        
        // A second, one-column composite holds the heading and the viewer beneath the play row.
        comp = createComposite(composite, 1);

        label = createLabel(comp,  WINDOWTITLE);
        label.setToolTipText(
                VVTToolsPlugin.getResourceString("CTTSApp.resultsInfo"));

        tv = new TextViewer(comp, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL );
        tv.getControl().setToolTipText(
                VVTToolsPlugin.getResourceString("CTTSApp.resultsInfo"));
        // The viewer shows cttsResults as it stood when the dialog area was built.
        tv.setDocument( new Document(cttsResults) );
        gda = new GridData(GridData.GRAB_HORIZONTAL|
             GridData.GRAB_VERTICAL|
             GridData.HORIZONTAL_ALIGN_FILL|
             GridData.VERTICAL_ALIGN_FILL);
        // Preferred size of the viewer in pixels; since getShellStyle removes resizing, the user
        // cannot enlarge the window beyond what this yields.
        gda.widthHint = 650;
        gda.heightHint = 400;
        tv.getControl().setLayoutData(gda); 
        // Read-only: the text can be selected and scrolled but not changed.
        tv.setEditable(false);

        return composite;
    }

    protected Control createContents(Composite aParent) {
        // The superclass builds the dialog area and the button bar here, so buttonSave is set only
        // after this call and the listeners must be added after it.
        Control rc = super.createContents(aParent);
        
        
        this.buttonSave.addListener(SWT.Selection, this);
        this.buttonSave.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // If the save dialog is cancelled, openSaveAsDialog returns null and
                        // saveLogFile returns at once.
                        saveLogFile(
                                openSaveAsDialog(
                                        VVTToolsPlugin.getResourceString(
                                                "VVTTools.saveAs")),
                                                cttsResults);
                    }
                });
        return rc;
    }
 
    /** 
     * Description: Save a results log file.
     * 
     * @param theFile - the name of the file to open/create and save
     * results in.
     * @param theText - The text to save in the results file.
     */
    public void saveLogFile(String theFile, String theText) {
        FileOutputStream logFileOutput = null;
        String theLogFile = "";
        // A null name means the user cancelled, so nothing is written.
        if (theFile == null)
            return;
        File logFile = new File(theFile);

        //
        // Determine if the file already exists.  If so,
        // ask the user if they want to overwrite it.
        //
        if ( logFile.exists() ) {
            // openQuestion returns true only when the user answers yes.
            boolean overwrite = 
                MessageDialog.openQuestion(this.ourShell, 
                                           VVTToolsPlugin.getResourceString(
                                                    "VVTTools.overwriteResultsTitle"),
                                           VVTToolsPlugin.getResourceString(
                                                    "VVTTools.overwriteWarningMessage"));

            //
            // If the answer was no, then just return and don't save the results.
            //
            if ( !overwrite )
                return;
        }

        //
        // Go ahead and save the file.
        //
        try {
            // Opening the stream truncates an existing file, which is why the overwrite question
            // comes first.
            logFileOutput = new FileOutputStream(theFile);
            PrintWriter logFilePrinter = new PrintWriter(logFileOutput);

            // Write the text line by line
            StringTokenizer lines = new StringTokenizer(theText, "\n");
            // Splitting on "\n" drops empty lines, so "a\n\nb" is written as two lines "a" and
            // "b", each ended by the platform line separator.
            while (lines.hasMoreTokens()) {
                logFilePrinter.println(lines.nextToken());
                logFilePrinter.flush();
            }

            logFilePrinter.flush();
            logFilePrinter.close();
            // The printer is closed before checkError is read, so the check also covers the final
            // flush.
            logFileOutput.close();
            // PrintWriter keeps its write errors (a full disk, say) to itself, so ask for them.
            if (logFilePrinter.checkError())
                throw new IOException(theFile);
        } catch (Exception e) {
            // Any failure while writing is logged and shown to the user.
            Log.log(this,e);
            // The error box shows the exception's class and message, e.g. the file name carried by
            // the IOException above.
            MessageDialog.openError(this.ourShell, WINDOWTITLE, e.toString());
        }

    }

    /**
     * Description: Open a save a file.
     *
     * @return String   A String with the filename to save
     *                  the results to.
     */
    final String openSaveAsDialog(String theTitle) {
        // A save-style dialog, so the user may type a name that does not exist yet.
        FileDialog fdialog =
            new FileDialog(this.getShell(), SWT.SAVE);

        fdialog.setText(theTitle);
        // Offers "results.txt" and lists only .txt files by default.
        fdialog.setFileName("results.txt");
        String [] filterExtensions = {"*.txt"};
        fdialog.setFilterExtensions(filterExtensions);

        String filevalue = fdialog.open();

        // A cancelled dialog or a blank entry gives null; otherwise the name is trimmed and made
        // absolute against the current working directory.
        if ((filevalue != null) && (filevalue.trim().length() > 0)) {
            filevalue = (new File(filevalue.trim())).getAbsolutePath();
        } else
            filevalue = null;

        return filevalue;
    }       

    /**
     * Description: Creates a label
     *
     * @param parent A org.eclipse.swt.widgets.Composite. 
     * @param option - the text to put in the label.
     */
    protected Label createLabel(Composite parent, String option) {
        // A null text leaves the label empty; the label keeps its natural width and does not
        // stretch.
        Label label = new Label(parent, SWT.NONE);

        if ( option != null )
            label.setText(option);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.grabExcessHorizontalSpace = false;
        
        label.setLayoutData(data);
        return label;  
    }

    /**
     * Adds one empty, non-stretching label to the given composite, which also takes up one cell of
     * its grid.
     */
    private void tabForward(Composite comp){
        //this control is only here to get tab focus just after the
        //previous button

           Label tbx;
           GridData gd;

           tbx = new Label( comp, SWT.LEFT);

           gd = new GridData();
           gd = new GridData();
           gd.horizontalAlignment = GridData.BEGINNING;
           gd.grabExcessHorizontalSpace = false;
           gd.verticalAlignment = GridData.CENTER;
           gd.grabExcessVerticalSpace = false;
           tbx.setLayoutData(gd);
    }

    /*
     * Creates the buttons of this dialog's button bar.
     *
     * @param parent the button bar composite
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Add the buttons to the button composite
        
        this.buttonOK = createButton( parent, IDialogConstants.OK_ID, 
                                      IDialogConstants.OK_LABEL, true);

        this.buttonSave = createButton( parent, SAVE_ID, VVTToolsPlugin.getResourceString(
                "VVTTools.saveResults"), true);
    }
    
    /**
     * The composite gets numColumns columns with 2 pixels between rows and fills its cell both
     * ways without taking extra space.
     */
    private Composite createComposite(Composite parentComp, int numColumns) {
        Composite comp = new Composite(parentComp, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = numColumns;
        layout.verticalSpacing = 2;
        comp.setLayout(layout);
        GridData gd = new GridData();
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalAlignment = GridData.FILL;
        comp.setLayoutData(gd);
        return comp; 
    }

    /**
     * Returns the shell style bits, without the maximize and resize styles.
     *
     * @return the shell style
     */
    protected int getShellStyle() {
        // Clears the maximize and resize bits from the superclass style, so the window keeps the
        // size its layout gives it.
        return super.getShellStyle()  &  (~ (SWT.MAX | SWT.RESIZE));
    }

    /**
     * Description: Open the dialog.
     * 
     * @return int   
     */
    public int open() {
        // Returns the superclass's return code, such as OK_ID when OK closed the dialog.
        int rc = super.open();

        return rc;
    }

    /**
     * Receives Selection events from the Save button, registered in createContents; the saving
     * itself is done by the SelectionAdapter added there.
     */
    public void handleEvent(Event anEvent) {
        
        Widget source = anEvent.widget;
    }
    
    /**
     * Filled on first use by createDialogArea and then reused for each later image lookup.
     */
    static Class cttsResultsDialogClass;
    
    /**
     * A class that cannot be found turns into a NoClassDefFoundError, an Error that carries the
     * original message.
     */
    static Class loadClass (String className) {
        try {
            return Class.forName (className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
