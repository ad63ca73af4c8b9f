/*
 * Modal dialog that loads a configuration file into an editable text viewer and, after a yes/no
 * confirmation, writes the edited text back to the same path. createDialogArea reads the file when
 * the dialog area is built, and okPressed saves it. configureShell records the shell and display
 * the dialog works with. Read and write failures are logged, and a failed save also brings up an
 * error box after the dialog closes.
 */
package com.ibm.voicetools.vvt;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import javax.swing.JOptionPane;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * ConfigurationFileModifyDialog
 *
 */

public class ConfigurationFileModifyDialog  extends ToolsBasicDialog implements Listener
{
    private Composite composite;
    private Composite buttonComposite;
    private TextViewer tv;
    private String configFileName;
    private File configFile;
    
    /**
     * Resolved once, when the class loads, from the plugin's resource strings.
     */
    final static String WINDOWTITLE = VVTToolsPlugin.getResourceString("VVTTools.configFile");
    
    private Shell ourShell;
    private Display display;
       
    public ConfigurationFileModifyDialog(Shell aShell, String sConfigFileName) 
    {
        super(aShell, WINDOWTITLE);
        this.ourShell = aShell;
        configFileName = sConfigFileName;
    }

  	protected void configureShell(Shell newShell) 
  	{
  	    // Replaces the shell passed to the constructor with the one the dialog framework creates.
  	    ourShell = newShell;
        display = ourShell.getDisplay();
        super.configureShell(ourShell);   
  	}
    
    private Composite createComposite(Composite parent, int numColumns) {
        Composite composite  = new Composite(parent, SWT.NONE);
        
        GridLayout layout = new GridLayout();
        layout.numColumns = numColumns;
        layout.verticalSpacing = 2;
        composite.setLayout(layout);
        
        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(data);
        
        return composite;
    }
	
	//tab to next item (a control actually)
    private void tabForward(Composite composite) {
        // An empty label that takes one grid cell; in these one-column composites it adds a blank
        // row above the next control.
        Control text = new Label(composite, SWT.LEFT);
        GridData data = new GridData();
        data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.grabExcessHorizontalSpace = false;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        text.setLayoutData(data);
    }
    
  	protected Control createDialogArea(Composite parent) 
  	{
        //That's the composite used for all of the layout
        Composite aComposite = createComposite(parent, 1);
        tabForward(aComposite);
        
        String line;
        String newLine = "\n";
        String totalText = "";
    
        BufferedReader bufferedReader = null;
        try
        {
        	FileReader fileReader = new FileReader(configFileName);
        	bufferedReader = new BufferedReader(fileReader);
        	while ((line = bufferedReader.readLine()) != null)
        	{
        		// Each line is preceded by a newline, so lines "a" and "b" become "\na\nb": the
        		// text starts with an empty line and has no trailing newline. A missing or
        		// unreadable file is logged, and the viewer shows whatever was read, possibly
        		// nothing.
        		totalText = totalText + newLine + line;
        	}
        }
        catch (Exception e)
        {
        	Log.log(this,e);
        }
        finally
        {
        	// Closing in finally releases the file even when reading fails partway.
        	if (bufferedReader != null)
        	{
        		try
        		{
        			bufferedReader.close();
        		}
        		catch (Exception e)
        		{
        			Log.log(this,e);
        		}
        	}
        }
        
        Composite classComposite = createComposite(aComposite, 1);
        tabForward(classComposite);

    	Label requestLabel =  createLabel(classComposite,VVTToolsPlugin.getResourceString("VVTTools.configFileLabel"));
		requestLabel.setToolTipText(VVTToolsPlugin.getResourceString("VVTTools.configFileDescription"));

		tv = new TextViewer(classComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        tv.getControl().setToolTipText(VVTToolsPlugin.getResourceString("VVTTools.configFileDescription"));
        Document doc = new Document(totalText);
        tv.setDocument(doc);
        GridData data = new GridData(GridData.FILL_BOTH | GridData.FILL_HORIZONTAL);
        // Fixed preferred size of 600 by 400 pixels; the shell style below removes resizing, so
        // the editor keeps this size.
        data.widthHint=600;
        data.heightHint=400;
        tv.getControl().setLayoutData(data);
        tv.setEditable(true);
        
        return aComposite;
	}

    public void handleEvent(Event event)
    {
    	Widget source = event.widget;

    }
      
    protected int getShellStyle()
    {                
        // Clears the maximize and resize bits from the inherited style and leaves the rest
        // unchanged.
        return ((super.getShellStyle() & ~(SWT.MAX | SWT.RESIZE ))); 
    }    
    
  	protected void createButtonsForButtonBar(Composite parent) 
  	{    	     
	    //Create the buttons.

	    boolean defaultButton = true;
	    boolean cancelButton = false;

	    Button b;
	    // The OK button carries the save label and is the default button, so Enter leads to
	    // okPressed.
	    b = createButton(parent, IDialogConstants.OK_ID, VVTToolsPlugin.getResourceString("VVTTools.saveButton"), defaultButton);
	    
	    b = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, cancelButton);
	} 
  	  	
  	/*
	* @see Window#open()
	*/
  	public int open() 
  	{
	    return super.open();

  	}

	protected void okPressed()
	{
        int rc;
        String tempCommand;
        boolean errFlag = false;
        
        // Swing confirmation with a null parent, so it is not tied to the SWT shell; rc 0 is
        // JOptionPane.YES_OPTION.
        rc = JOptionPane.showConfirmDialog(null, VVTToolsPlugin.getResourceString("VVTTools.overwriteWarning"),
                VVTToolsPlugin.getResourceString("VVTTools.warningTitle"),
                JOptionPane.YES_NO_OPTION);
        if (rc == 0) 
        {
            PrintStream configOutputStream = null;
    		try 
   			{
               	// Trimming drops the leading newline added when the file was loaded; if the
               	// trimmed text is empty, nothing is written and the file on disk stays as it was.
               	tempCommand = tv.getDocument().get().trim();
               	if (tempCommand != null && tempCommand.length() > 0)
               	{
            		configOutputStream = 
            			new PrintStream(new BufferedOutputStream(new FileOutputStream(configFileName)));
            		// println adds one line separator after the text, so the saved file ends with
            		// a newline.
            		configOutputStream.println(tempCommand);
            		configOutputStream.flush();
            		configOutputStream.close();
            		// PrintStream keeps its write errors (a full disk, say) to itself, so ask for them.
            		errFlag = configOutputStream.checkError();
               	}
            }
            catch (Exception e) 
            {
            	errFlag = true;
               	Log.log(this,"problems saving config file: " + e);
            }
            finally
            {
            	// Has no effect after the close above, but it still closes the stream when an
            	// exception was thrown before that close.
            	if (configOutputStream != null)
            	{
            		configOutputStream.close();
            	}
            }
        }
        
        // The dialog closes with OK whether the user answered yes or no and whether the save
        // worked.
        super.okPressed();
	    
		// The error box appears only after the dialog has closed, driven by the flag set by
		// checkError or by the exception handler.
		if (errFlag)
		{
   		    JOptionPane.showMessageDialog(null,
                       VVTToolsPlugin.getResourceString("VVTTools.saveFailedMessage"),
                      VVTToolsPlugin.getResourceString("VVTTools.saveFailed"),
                      JOptionPane.ERROR_MESSAGE);        

		}
	}
  	
  	
}
