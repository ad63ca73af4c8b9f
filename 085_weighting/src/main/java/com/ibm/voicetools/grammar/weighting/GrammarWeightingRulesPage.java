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
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Second page. The rules file is optional, so an empty field still lets the wizard go on.
 */
public class GrammarWeightingRulesPage 
                                extends  WizardPage 
                                implements IOverwriteQuery 
{
	private GrammarWeightingWizard WeightingWizard = null;
    
	public GrammarWeightingRulesPage(String name, String title,
			ImageDescriptor image, 
            GrammarWeightingWizard wizard) {
		super(name, title, image);
        WeightingWizard = wizard;
		this.setPageComplete(false);
	}	
    
    public void createControl(Composite parent)
    {    
        Group group = WeightingWizard.createGroup(parent, 
                                                  Messages.getString(
                                                  "GrammarWeightingRulesPage.grouplabel"));
      
        WeightingWizard.createLabel(group, 
                             Messages.getString("GrammarWeightingRulesPage.instructions"));
        WeightingWizard.createLabel(group, "");

        final Text browseField = new Text(group, SWT.BORDER);
        GridData g = new GridData(GridData.FILL_HORIZONTAL);
        // A zero width hint keeps a long path from widening the dialog. The field takes its width
        // from the fill layout instead.
        g.widthHint=0;
        browseField.setLayoutData(g);
        
        browseField.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                String newPath = browseField.getText();
                // If string is empty, set to null so isPageComplete will return true
                // since the rules field isn't required.
                if(newPath != null && newPath.length() == 0)
                    newPath = null;

                WeightingWizard.setRulesFilePath(newPath); 
                // Editing the path clears any earlier failure, so the new choice is judged fresh.
                WeightingWizard.setErrors(false);
                setErrorMessage(null);
            }
        });
                     
        WeightingWizard.createLabel(group, "");
        
        final Composite theParent = parent;
         
        Button browse = new Button(group, SWT.NONE);
       
        browse.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                FileDialog dlg = new FileDialog(theParent.getShell(),  SWT.OPEN);
                
                String[] filterExtensions = new String[] {"*.rls","*.*"};
                String[] filterNames = {"*.rls","*.*"};

                dlg.setFilterExtensions(filterExtensions);
                dlg.setFilterNames(filterNames);
                dlg.setText(Messages.getString("openRulesDialogText"));

                String fileName = dlg.open();                
                                 
                // User selected a file.
                if(fileName != null){
                    // Setting the text fires the modify listener, which stores the path in the
                    // wizard.
                    browseField.setText(fileName); 
                }
            }
        });
        
        browse.setText(Messages.getString("browseButtonText"));                          
        setControl(group);
    }

    
    public void performHelp() {
        IContext cntxt = HelpSystem.getContext("com.ibm.voicetools.grammar.weighting.doc.gram_weight_rules");
        if (cntxt != null) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(cntxt);                                    
        } else {
            Logger.log(this, "Error: Help file missing. getContext help returned null.");
        }
    }

  	public String queryOverwrite(String pathString) { 
        return null;
    }    

    /**
     * Pressing Next starts the weighting run, because nextPressed calls getNextPage.
     * canFlipToNextPage is overridden to true since the default implementation calls getNextPage,
     * which would start a run on every button update.
     */
    public IWizardPage getNextPage()
    {
        IWizardPage next = null;
        
        if( isPageComplete() ) {
            
            WeightingWizard.performGrammarWeighting();
                        
            next = WeightingWizard.getResultsPage();
        }
        else
        {      
            // Returning this page with an error message is how an invalid rules path keeps Next
            // from advancing.
            GrammarWeightingRulesPage thisPage = this;         
            next = thisPage;          
            thisPage.setErrorMessage( Messages.getString("GrammarWeightingRulesPage.error") );
        }
                
        return next;
    }    
    
    public IWizardPage getPreviousPage()
    {
        IWizardPage previous = null;        
        previous = WeightingWizard.getYieldsPage();        
        // Going back forgets the rules path. The dialog builds a new rules page on the next Next,
        // so the field starts empty again.
        WeightingWizard.setRulesFilePath(null);
        return previous;
    }  
    
    public boolean canFlipToNextPage()
    { 
      return true;
     }
    
    /**
     * Complete when no rules path is given. A non-empty path must name something that exists on
     * disk.
     */
    public boolean isPageComplete(){
        boolean isComplete = true;
        
        String filePath = WeightingWizard.getRulesFilePath();
                
        // This field not required.
        if( filePath != null && filePath.length() > 0 ){
            // Make sure the file exists.
            if( WeightingWizard.fileExists(filePath) )
                isComplete = true;
            else
                isComplete = false;
        }

        return isComplete;
    }
}
