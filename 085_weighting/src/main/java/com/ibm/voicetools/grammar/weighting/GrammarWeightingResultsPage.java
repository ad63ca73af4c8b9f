package com.ibm.voicetools.grammar.weighting;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

public class GrammarWeightingResultsPage extends WizardPage{
    private GrammarWeightingWizard WeightingWizard = null;
    
	public GrammarWeightingResultsPage(String name, String title,
			ImageDescriptor image, GrammarWeightingWizard wizard) {
		super(name, title, image);
        WeightingWizard = wizard;
		this.setPageComplete(true);
	}	
    
    public void createControl(Composite parent)
    {         
        GridLayout gridLayout = new GridLayout(1,true);
        
        Group group = WeightingWizard.createGroup(parent, 
                                                  Messages.getString("GrammarWeightingResultsPage.grouplabel"));
        group.setLayout(gridLayout);        
        // Empty label used as vertical spacing.
        WeightingWizard.createLabel(group, "");
                
        String text = "";
        
        // The outcome recorded by performGrammarWeighting decides the text. On failure the
        // wizard's error message is appended when there is one, so a null message leaves only the
        // generic failure text.
        if( WeightingWizard.getErrors() ){
            text = Messages.getString("GrammarWeightingResultsPage.descriptionFail");
            String errorMessage = WeightingWizard.getErrorMessage();
            if( errorMessage != null)
                text +=  errorMessage;
        }
        else
            text = Messages.getString("GrammarWeightingResultsPage.descriptionPass");

        WeightingWizard.createLabel(group, text);                
                
        setControl(group);
        
    }
    
    public void performHelp() {
        IContext cntxt = HelpSystem.getContext("com.ibm.voicetools.grammar.weighting.doc.gram_weight_complete");
        if (cntxt != null) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(cntxt);                                    
        } else {
            Logger.log(this, "Error: Help file missing. getContext help returned null.");
        }
    }
    
    /**
     * Always false, so Next stays disabled on this last page. Finish depends on the wizard's
     * finished flag instead.
     */
    public boolean isPageComplete(){
        return false;
    }
}
