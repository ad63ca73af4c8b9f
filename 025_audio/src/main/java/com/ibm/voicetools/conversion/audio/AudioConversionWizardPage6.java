/*
 * Last step of the audio conversion wizard: shows the outcome of each file conversion, taken from
 * the wizard's result list. The constructor scans the list once for the localized failure prefix
 * and records whether any error exists. createControl uses that to choose a pass or failure
 * description, then shows every entry in a read-only styled text box. A line-style listener colors
 * each line by the prefix it contains.
 */
package com.ibm.voicetools.conversion.audio;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class AudioConversionWizardPage6 extends WizardPage {
    
    private AudioConversionWizard conversionWizard;
    protected Vector finalResults;
    /**
     * Set once, in the constructor. Entries added to the list after the page is constructed do not
     * change it.
     */
    boolean errorsExist = false;
    
    public AudioConversionWizardPage6(String pageName, String title,
            ImageDescriptor titleImage, AudioConversionWizard iWizard)
    {
        super (pageName, title, titleImage);
        this.conversionWizard = iWizard;
        this.setPageComplete(true);
        
        // The list is read from the wizard when this page is constructed.
        finalResults = conversionWizard.getFinalResults();
        for(int i = 0; i < finalResults.size(); i++)
        {
        	// Any entry that contains the failure prefix, anywhere in its text, counts as an
        	// error.
        	if(finalResults.elementAt(i).toString().indexOf(Messages.getString("Status.fail")) != -1)
            {
            	errorsExist = true;
            	
            }
        }
    }
    
    public void createControl(Composite parent) {
        //Set help
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(parent, "com.ibm.voicetools.audio.doc.audio_conversion");

        GridLayout gl = new GridLayout(1, true);
        Group g = createGroup (parent, Messages.getString("AudioConversionWizardPage6.grouplabel"));
        g.setLayout(gl);
        if(!errorsExist)
        {
        	createLabel (g, Messages.getString("AudioConversionWizardPage6.descriptionPass"));
        }
        else
        {
            createLabel (g, Messages.getString("AudioConversionWizardPage6.descriptionFail"));
        }
        createStyledText(g);
       
        setControl(g);
    }

    private Group createGroup (Composite parent, String groupName) {
        Group g = new Group (parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        g.setLayout(gl);
        g.setText(groupName);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        g.setLayoutData(gd);
        return g;
    }

    private Label createLabel (Composite parent, 
                               String message) {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(message);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 0; //force line-wrap
        l.setLayoutData(gd);
        return l;
    }
    
    private StyledText createStyledText (Composite parent)
    {
        StyledText statusText = new StyledText (parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY | SWT.BORDER);
        // Each entry gets one leading space. The newline is added only between entries, so three
        // results produce three lines and no empty fourth line.
        if (!finalResults.isEmpty())
        {
            for (int i=0; i < (finalResults.size()); i++)
            {
            	statusText.append(" "+finalResults.elementAt(i).toString());
            	if(i != finalResults.size()-1)
            	{
                    statusText.append("\n");
            	}
            }
        }
        // Zero hints make the text box fill the space the grid gives it and scroll, rather than
        // growing to fit every line.
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 0; // Make it narrow
        gd.heightHint = 0;
        statusText.setLayoutData (gd);
        // Color failed lines red and passed lines dark green
        statusText.addLineStyleListener(new LineStyleListener() {
            public void lineGetStyle(LineStyleEvent event)
            {
                Vector vStyles = new Vector();
                String lineText = event.lineText;
                // The failure prefix is checked first, so a line containing both prefixes is
                // colored red. Lines with neither prefix, such as skipped files, get no style.
                if(lineText.indexOf(Messages.getString("Status.fail"))!=-1)
                {
                    vStyles.add(new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_RED), null));
                }
                else if(lineText.indexOf(Messages.getString("Status.pass"))!=-1)
                {
                    vStyles.add(new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN), null));
                }
                // An empty array is assigned when no rule matched, which leaves the line in the
                // default style.
                event.styles = new StyleRange[vStyles.size()];
                vStyles.copyInto(event.styles);
            }
        });

        return statusText;    
    }

    
    public IWizardPage getPreviousPage() 
    {
       // Going back leads to the fifth page, where the file list and conversion live.
       return conversionWizard.getFifthPage();
    }
    
}
