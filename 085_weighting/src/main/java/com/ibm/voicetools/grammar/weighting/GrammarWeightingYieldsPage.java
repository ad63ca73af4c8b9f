package com.ibm.voicetools.grammar.weighting;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * First page. The yields file is required, unlike the rules file.
 */
public class GrammarWeightingYieldsPage extends WizardPage 
{
	private GrammarWeightingWizard WeightingWizard = null;
  	
    Text  browseField = null;	
    Group optGroup = null;	
	
	public GrammarWeightingYieldsPage(String name, String title,
			ImageDescriptor image,GrammarWeightingWizard wizard) { 
		super(name, title, image);
        WeightingWizard = wizard;
		this.setPageComplete(false);
	}
    
    public void createControl(Composite parent)
    {         
        optGroup = WeightingWizard.createGroup(parent, 
                                               Messages.getString("GrammarWeightingYieldsPage.grouplabel"));

        
        WeightingWizard.createLabel(optGroup, 
                             Messages.getString("GrammarWeightingYieldsPage.instructions"));
        WeightingWizard.createLabel(optGroup, "");

        final Text browseField = new Text(optGroup, SWT.BORDER);
        GridData g = new GridData(GridData.FILL_HORIZONTAL);
        // A zero width hint keeps a long path from widening the dialog.
        g.widthHint=0;
        browseField.setLayoutData(g);
        
        browseField.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                
                String newPath = browseField.getText();
                // The raw text is stored, so an empty field leaves an empty path, which
                // isPageComplete treats as incomplete. Any earlier failure is cleared.
                WeightingWizard.setYieldsFilePath(newPath); 
                WeightingWizard.setErrors(false);
                setErrorMessage(null);
            }
        });
                     
        WeightingWizard.createLabel(optGroup, "");
        
        final Composite theParent = parent;
        
        Button browse = new Button(optGroup, SWT.NONE);
       
        browse.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                FileDialog dlg = new FileDialog(theParent.getShell(),  SWT.OPEN);
                
                String[] filterExtensions = new String[] {"*.yields","*.*"};
                String[] filterNames = {"*.yields","*.*"};

                dlg.setFilterExtensions(filterExtensions);
                dlg.setFilterNames(filterNames);
                dlg.setText(Messages.getString("openYieldsDialogText"));

                String fileName = dlg.open();                
                                 
                // User selected a file.
                if(fileName != null){
                    // Setting the text fires the modify listener, which stores the path.
                    browseField.setText(fileName); 
                }
            }
        });
        
        browse.setText(Messages.getString("browseButtonText"));                          
        
        setControl(optGroup);
    }    
      
    
    public void performHelp() {
        IContext cntxt = HelpSystem.getContext("com.ibm.voicetools.grammar.weighting.doc.gram_weight_yield");
        if (cntxt != null) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(cntxt);                                    
        } else {
            Logger.log(this, "Error: Help file missing. getContext help returned null.");            
        }
    }    
      
    
    /**
     * Complete only for a non-empty path that exists on disk.
     */
    public boolean isPageComplete(){
        boolean isComplete = true;
 
        String name = WeightingWizard.getYieldsFilePath();

        if( name != null && name.length() > 0 ){
            if( WeightingWizard.fileExists(name) )
                isComplete = true;
            else
                isComplete = false;
        }
        else
            isComplete = false;
        
        return isComplete;
    }

    public IWizardPage getNextPage()
    {
        IWizardPage next = null;
               
        // The dialog's nextPressed builds the rules page just before this call.
        if( isPageComplete() )
            next = WeightingWizard.getRulesPage();
        else
        {          
            // Returning this page with an error message keeps Next from advancing on a missing or
            // bad file.
            next = this;          
            setErrorMessage( Messages.getString("GrammarWeightingYieldsPage.error") );
        }
                
        return next;
    }       

      
    /**
     * Next stays enabled, so validation happens on the press and the error message can be shown.
     */
    public boolean canFlipToNextPage()
    { 
      return true;
    }
}
