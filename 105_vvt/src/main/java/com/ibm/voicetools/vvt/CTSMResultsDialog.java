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
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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
* A dialog showing the CTSM results
*/
public class CTSMResultsDialog 
        extends ToolsBasicDialog
        implements Listener { 


    /**
     * Never read or assigned in this class.
     */
    private Text phraseInputTextField;

    private InputDialog phraseTextDialog;

    TextViewer tv;

    private Button buttonOK;
    private Button buttonSave;

    static final String WINDOWTITLE = 
        VVTToolsPlugin.getResourceString("CTSMApp.resultsTitle");

    String resultsFile = "";

    private Shell ourShell;
    private Display display;

    private String results;
    
    /**
     * A custom button id distinct from OK_ID, so Save is told apart from OK. What Save does comes
     * from the listener added in createContents.
     */
    private static int SAVE_ID = 111;

    /**
     * CTSMResultsDialog constructor.
     * @param parentShell org.eclipse.swt.widgets.Shell
     * @param results the results text to show
     */
    public CTSMResultsDialog(
        Shell parentShell,
        String results) {

        // Shell extends Decorations, so the cast always holds, and the dialog reuses the parent
        // window's icon.
        super(parentShell,
            WINDOWTITLE,
            ((Decorations)parentShell).getImage());

        // Held only until configureShell replaces it with the dialog's own shell.
        this.ourShell = parentShell;
        this.results = results;
    }

    /**
     * Configures the given shell in preparation for opening this window
     * in it.
     *
     * @param shell the shell
     */
    protected void configureShell(Shell shell) {
        // From here on, the overwrite prompt in saveLogFile is parented on this dialog rather than
        // on the window that opened it.
        this.ourShell = shell;
        this.display = ourShell.getDisplay();
        super.configureShell(ourShell);
        
    }

    /**
     * Creates a composite intended to hold a group of buttons.
     *
     * @param parent the parent composite
     */
    private Composite createButtonGroup(Composite parent) {

        Composite result = new Composite(parent, SWT.LEFT);

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        result.setLayout(layout);

        parent.setData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL));

        return result;
    }

    /**
     * Creates the buttons of this dialog's button bar.
     *
     * @param parent the button bar composite
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Add the buttons to the button composite
        
        this.buttonOK = createButton( parent, IDialogConstants.OK_ID, 
                                      IDialogConstants.OK_LABEL, true);

        // Both buttons ask to be the default. JFace makes the last one created the default, so
        // Enter triggers Save.
        this.buttonSave = createButton( parent, SAVE_ID, VVTToolsPlugin.getResourceString(
                "VVTTools.saveResults"), true);
    }
    
    /**
     * Creates contents of the editor dialog above the button bar.
     *
     * @param parent the parent composite to contain the dialog area
     * @return the dialog area control
     */


    protected Control createDialogArea(Composite parent) {

        WorkbenchHelp.setHelp(parent, 
                "com.ibm.voicetools.telephony.doc.ctsmapp");    

        
        Composite composite = new Composite(parent, 1);
        GridLayout gd = new GridLayout();
        composite.setLayout(gd);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL |
            GridData.VERTICAL_ALIGN_FILL));
                
         // One-column holder for the title label and the viewer, with the empty tabForward label
         // as its first row.
         Composite comp = createComposite(composite, 1);
         tabForward(comp);
        

        Label label = createLabel(comp,  WINDOWTITLE);
        label.setToolTipText(
                VVTToolsPlugin.getResourceString("CTSMApp.resultsInfo"));

        tv = new TextViewer(comp, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL );
        tv.getControl().setToolTipText(
                VVTToolsPlugin.getResourceString("CTSMApp.resultsInfo"));
        tv.setDocument( new Document(results) );
        GridData gda = new GridData(GridData.GRAB_HORIZONTAL|
             GridData.GRAB_VERTICAL|
             GridData.HORIZONTAL_ALIGN_FILL|
             GridData.VERTICAL_ALIGN_FILL);
        // These are pixel hints. Because getShellStyle removes RESIZE, they fix the size the
        // dialog keeps.
        gda.widthHint = 650;
        gda.heightHint = 400;
        tv.getControl().setLayoutData(gda); 
        // The text is shown and saved as given and is never changed here.
        tv.setEditable(false);

        return composite;


    }

    protected Control createContents(Composite aParent) {
        // The button bar, and with it buttonSave, exists only after the base class has built the
        // contents, so listeners must be attached after this call.
        Control rc = super.createContents(aParent);
        
        
        // handleEvent does nothing with the event. Save's work is done by the SelectionAdapter
        // below.
        this.buttonSave.addListener(SWT.Selection, this);
        this.buttonSave.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        saveLogFile(
                                openSaveAsDialog(
                                        VVTToolsPlugin.getResourceString(
                                                "VVTTools.saveAs")),
                                                results);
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
        if (theFile == null)
            return;
        File logFile = new File(theFile);

        //
        // Determine if the file already exists.  If so,
        // ask the user if they want to overwrite it.
        //
        if ( logFile.exists() ) {
            // An existing file is replaced only if the user agrees. Declining leaves it untouched
            // and writes nothing.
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
            logFileOutput = new FileOutputStream(theFile);
            // Closing the printer below also closes the stream, so the later close of
            // logFileOutput has no further effect.
            PrintWriter logFilePrinter = new PrintWriter(logFileOutput);

            // Write the text line by line
            StringTokenizer lines = new StringTokenizer(theText, "\n");
            // StringTokenizer returns no empty tokens, so blank lines are dropped, and println
            // ends each line with the platform separator. For example, "a\n\nb" is written as two
            // lines, a and b.
            while (lines.hasMoreTokens()) {
                logFilePrinter.println(lines.nextToken());
                logFilePrinter.flush();
            }

            logFilePrinter.flush();
            logFilePrinter.close();
            logFileOutput.close();
            // PrintWriter keeps its write errors (a full disk, say) to itself, so ask for them.
            if (logFilePrinter.checkError())
                throw new IOException(theFile);
        } catch (Exception e) {
            // Any failure while writing is logged and shown to the user.
            Log.log(this,e);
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
        FileDialog fdialog =
            new FileDialog(this.getShell(), SWT.SAVE);

        fdialog.setText(theTitle);
        // Offers results.txt and shows only .txt files by default.
        fdialog.setFileName("results.txt");
        String [] filterExtensions = {"*.txt"};
        fdialog.setFilterExtensions(filterExtensions);

        String filevalue = fdialog.open();

        // A cancel or a blank name gives null. Otherwise the name is trimmed and made absolute: "
        // out.txt " becomes out.txt under the current working directory.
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
        Label label = new Label(parent, SWT.NONE);

        // A null text leaves the label empty.
        if ( option != null )
            label.setText(option);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.grabExcessHorizontalSpace = false;
        
        label.setLayoutData(data);
        return label;  
    }

    private void tabForward(Composite comp){
        //this control is only here to get tab focus just after the
        //previous button

           Label tbx;
           GridData gd;

           // An empty label that fills one grid cell. In a one-column composite it becomes a blank
           // row ahead of the next widget.
           tbx = new Label( comp, SWT.LEFT);
           gd = new GridData();
           gd = new GridData();
           gd.horizontalAlignment = GridData.BEGINNING;
           gd.grabExcessHorizontalSpace = false;
           gd.verticalAlignment = GridData.CENTER;
           gd.grabExcessVerticalSpace = false;
           tbx.setLayoutData(gd);
    }

    private Composite createComposite(Composite parentComp, int numColumns) {
        Composite comp = new Composite(parentComp, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = numColumns;
        // Two pixels between rows keep the stacked label and viewer close together.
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
        // Masks MAX and RESIZE out of whatever style the base class returns, so the window can be
        // neither maximised nor resized.
        return super.getShellStyle()  &  (~ (SWT.MAX | SWT.RESIZE));
    }

    /**
     * Description: Open the dialog.
     * 
     * @return int   
     */
    public int open() {
        int rc = super.open();

        return rc;
    }

    public void handleEvent(Event anEvent) {
        
        Widget source = anEvent.widget;
    }
}
