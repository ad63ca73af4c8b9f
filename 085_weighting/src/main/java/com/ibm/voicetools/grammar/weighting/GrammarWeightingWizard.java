package com.ibm.voicetools.grammar.weighting;

import com.ibm.voicetools.grammar.weighting.commands.GrammarWeightingProcess;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Holds the state shared by the three pages. Only the yields page is registered with addPage. The
 * dialog rebuilds the rules and results pages on each Next and attaches them with setWizard.
 */
public class GrammarWeightingWizard extends Wizard 
                                           implements INewWizard {
	
    protected IWorkbench         workbench = null;
    protected IStructuredSelection selection = null;
	
    protected GrammarWeightingYieldsPage yieldsPage = null;
	protected GrammarWeightingRulesPage  rulesPage = null;
	protected GrammarWeightingResultsPage resultsPage = null;
	
    protected String yieldsFilePath = null; // yields file selected by user
	protected String rulesFilePath = null;  // rules file selected by user
    protected String errorCode = null; // error reported from Grammar Weighting process
	protected boolean errors = false; // error reported from Grammar Weighting process
	protected boolean finished = false; // cause wizard to exit
    
    public GrammarWeightingWizard() {
        super();
        // Back and Next are forced to show because only one page is registered.
        setForcePreviousAndNextButtons(true);
        setNeedsProgressMonitor(true);      
    }
       
    public void addPages() {
    	super.addPages();
        // With no selection, no page is added. init keeps the selection only when both of its
        // arguments are non-null.
        if( selection != null ) {		
            yieldsPage = new GrammarWeightingYieldsPage("YieldsPage",Messages.getString("GrammarWeightingYieldsPage.title"), null,this);            
            addPage(yieldsPage);
        }
    }

    public boolean canFinish()
    {
        // Finish stays disabled until a weighting run has ended, whether it succeeded or failed.
        return finished;
    }
           
    public boolean performFinish() {
        return true;
    }
    
    public void initializeDefaultPageImageDescriptor() {
        try 
        {        
            ImageDescriptor desc = ImageDescriptor.createFromFile(GrammarWeightingWizard.class, "icons/Wizard.gif");
	        setDefaultPageImageDescriptor(desc);
        } catch (Exception e) {Logger.log(this, e);}
      }
	
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        if(workbench != null && selection != null) {
            this.workbench = workbench;
            this.selection = selection;
        }  
           
        initializeDefaultPageImageDescriptor();
        
        setWindowTitle(Messages.getString("GrammarWeightingWizard.titlebar"));
    }
    
    public IPath getGrammarFilePath(){
        IPath path  = null;

        // Null unless the first selected element is a workspace file. getLocation gives its local
        // file-system path.
        if(selection != null) {
            Object object = selection.getFirstElement();
            if(object instanceof IFile){
                IResource res = (IResource) object;
                path = res.getLocation();
            }
        }
        return path;
    }  

	protected IWizardPage getYieldsPage() {
		return yieldsPage;
	}
	
	public IWizardPage getRulesPage() {
		return rulesPage;
	}
	
	protected IWizardPage getResultsPage() {
		return resultsPage;
	}	

	protected void createRulesPage() {
        if( rulesPage != null){
            rulesPage = null;
        }

        rulesPage = new GrammarWeightingRulesPage("RulesPage",Messages.getString("GrammarWeightingRulesPage.title"),null,this);
        rulesPage.setWizard(this);	                   
    }
    
	protected void createResultsPage() {
        if( resultsPage != null){
            resultsPage = null;
        }

        resultsPage = new GrammarWeightingResultsPage("ResultsPage",Messages.getString("GrammarWeightingResultsPage.title"),null,this);
        resultsPage.setWizard(this);
	}
    
	public String getYieldsFilePath() {
		return yieldsFilePath;
	}
    
	public void setYieldsFilePath(String yieldsFilePath) {
		this.yieldsFilePath = yieldsFilePath;
	}

	public String getRulesFilePath() {
		return rulesFilePath;
	}

	public void setRulesFilePath(String rulesFilePath) {		
		this.rulesFilePath = rulesFilePath;
	}

	public void setErrors(boolean error) {
		this.errors = error;
	}
	public boolean getErrors() {
		return errors;
	}	
	
    public String getErrorMessage(){
        String errorMessage = null;
        if( errorCode != null ) {
            // The code "invalid_file" maps to a localized message. Any other code is shown as is.
            if( errorCode.equals("invalid_file") ){
                errorMessage = Messages.getString("GrammarWeightingError.invalidFile");
            }
            else {
                errorMessage = errorCode;
            }
        }

        return errorMessage;
    }
    
    
    public void performGrammarWeighting() 
    {
        try {
            // fork is true, so the runnable runs off the UI thread and must not touch widgets. The
            // run cannot be cancelled.
            getContainer().run(true, false, getRunnable());
        } 
        catch (Exception e) {
            Logger.log(this, "*** Errors encountered during Grammar Weighting ***");
            Logger.log(this, e);
            // getMessage may be null, which leaves the results page with only the generic failure
            // text.
            errorCode = e.getMessage();
            setErrors( true);
        }
        
        // refresh everything
        try{
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();
            // The refresh lets the workspace see files the process wrote to disk. A failed refresh
            // is ignored.
            root.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (Exception e) {}
        
        // now it is safe to advance to the next page and finish the wizard. 
        finished = true;
    }
	private IRunnableWithProgress getRunnable() throws Exception 
    {
	return new IRunnableWithProgress() {
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IProgressMonitor m = monitor;
		if (m == null)
			m = new NullProgressMonitor();
        if (m != null) {
            // The total work is unknown because no progress is reported.
            m.beginTask(Messages.getString("Monitor.converting"), IProgressMonitor.UNKNOWN);
            processSelections();
            m.done();
            m = null;
        }
	}
    };
    }    
    
    
    public void processSelections(){
        
        try {
            IPath grammarFilePath = getGrammarFilePath();
            String yieldsFilePath = getYieldsFilePath();
            String rulesFilePath = getRulesFilePath();
    
            // The rules path may be null. Errors are recorded rather than thrown, so the wizard
            // still reaches the results page.
            GrammarWeightingProcess.execute(grammarFilePath,yieldsFilePath,rulesFilePath);                                    
        }
        catch (Exception e) 
        {
            errorCode = e.getMessage();
            setErrors( true);
            Logger.log(this, e);
            Logger.log(this, "*** Errors encountered during Grammar Weighting ***");
        }
     }
    
    //------------------------------------------------------------------------------
    // Utility methods
    
    public Group createGroup(Composite parent, String name) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        group.setText(name);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return group;
    }

    public Label createLabel(Composite parent, String text) {
        Label label;       

        Shell shell = parent.getShell();
        // The shell's preferred width is taken before this label is added and sets the wrap width.
        Point originalSize =  shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
 
        label = new Label(parent, SWT.WRAP);    
        label.setText(text);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // A wrapping label reports its one-line size, so its height comes from the text wrapped at
        // the shell width less 20. For a 400-pixel shell it wraps at 380 pixels.
        data.widthHint = 0;
        Point newSize = label.computeSize(originalSize.x-20,  SWT.DEFAULT);
        data.heightHint = newSize.y;
        label.setLayoutData(data);
        
        return label;
    }
    public boolean fileExists(String name){
        try{
            // Directories also count as existing. A null name or an exception gives false.
            File file = new File(name);
            if( file.exists() ){
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            return false;
        }
    }
    
}
