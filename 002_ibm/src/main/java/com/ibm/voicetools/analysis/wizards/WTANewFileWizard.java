/*
 * Runs a two-page new-file wizard that creates a .wta file, imports trace logs from the chosen
 * source into a new HSQLDB-backed DAO stored in a sibling .dat folder, and opens the file in its
 * default editor. init stores the workbench and selection, and addPages places the file-name page
 * before the source page. performFinish reads both pages and runs the work as a workspace
 * operation inside the wizard container. The steps run in order: create the folder, register the
 * DAO under key nfw, parse each trace file, compact the database, record the source path on the
 * WTAFile, then open the editor on the UI thread. A cancel or failure at any step deletes the new
 * file, destroys the DAO and refreshes the workspace.
 */
package com.ibm.voicetools.analysis.wizards;

import com.ibm.utilities.file.JCopy;
import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.database.hsqldb.Hsqldb_MrcpDAO;
import com.ibm.voicetools.analysis.log.Parser;
import com.ibm.voicetools.analysis.model.wtaFile.WTAFile;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.utilities.LogDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.NewWizard;
import org.eclipse.ui.part.FileEditorInput;

/*
 * The New File Wizard is a multi-page Wizard which takes in a source of trace data, inserts the data 
 * into a DAO or Database, and opens the newly created file as a WTA in the WTA Editor.  The creation
 * of a WTA File is what creates the DAO backing the WTA persistence in the WVS format.
 */
public class WTANewFileWizard extends NewWizard implements INewWizard {
	private WTAFile wtaFile;
	private IWorkbench workbench;
	private IStructuredSelection selection;

	/**
	 * The root is kept so refreshFileSystem can resynchronise the whole workspace with disk.
	 */
	private IWorkspace workspace;
	private IWorkspaceRoot root;	
	private FileCreationWizardPage fileCreationPage;
	private DataImportSourceWizardPage dataImportSourcePage;
	
	/**
	 * Constructor for WTANewFileWizard.
	 */
	public WTANewFileWizard() {
		super();
		workspace = ResourcesPlugin.getWorkspace();
		root = workspace.getRoot();
		// Lets the container show the progress monitor that performFinish's operation reports
		// into.
		setNeedsProgressMonitor(true);
		setWindowTitle(Wvs51Plugin.getString("NewFileWizard.0")); //$NON-NLS-1$
	}
	
	/**
	 * Adding the pages to the wizard.
	 */
	public void addPages( ) {
		// The file page comes first, so the user names the file before picking the data source;
		// performFinish reads both pages.
		fileCreationPage = 
			new FileCreationWizardPage("Page Name", selection); //$NON-NLS-1$
		dataImportSourcePage = 
			new DataImportSourceWizardPage("Import"); //$NON-NLS-1$
		addPage(fileCreationPage);	
		addPage(dataImportSourcePage);
		
	}

	/**
	 * Stores the workbench and selection and refreshes the workspace before initializing the wizard.
	 */
	public void init( IWorkbench wb, IStructuredSelection selection )
	{
		this.workbench = wb;
		this.selection = selection;
		// Refreshes so that existence checks on the .wta and .dat paths see files changed on disk
		// outside the workspace.
		refreshFileSystem();

		super.init(wb, selection);
	}
	
	private void refreshFileSystem( )
	{
		try
		{
			// DEPTH_INFINITE rescans every project. A CoreException is only printed, so callers
			// continue with a possibly stale view.
			root.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		catch(CoreException ce)
		{
			ce.printStackTrace();
		}		
	}
	
	private LogDataSource getLogDataSource() {
		return this.dataImportSourcePage.getDataImportSource(); 
	}
    
	/**
	 * Parses each trace file named by the source using a parser tagged nfw, the same key under
	 * which performFinish registers the DAO. Returns false only after an IOException, which it
	 * reports in an error dialog. A cancel between files breaks out and returns true, leaving the
	 * caller to detect the cancelled monitor.
	 */
	private boolean importData(LogDataSource logDataSource, IProgressMonitor monitor) {
    
		Parser p = new Parser("nfw"); //$NON-NLS-1$

		String[] inputFiles = logDataSource.getTraceFileNames();
		
		for (int i = 0; i < inputFiles.length; i++) {

		    try {

		        	if (monitor.isCanceled()) break;
		        String importLogPath = 
		        Wvs51Plugin.getString("NewFileWizard.4") + " " + inputFiles[i]; //$NON-NLS-1$ //$NON-NLS-2$
		        monitor.subTask(importLogPath);
			    // Each attempt reopens the stream from the source because a failed parse may have
			    // consumed part of it. The order is UTF-8, then the toolkit's current encoding,
			    // then the platform default. A failure in the last attempt propagates.
			    InputStream is = logDataSource.getFile(inputFiles[i]);
			    try {
			        p.parse(is, monitor, "UTF-8"); //$NON-NLS-1$
			    }
			    catch (Exception e) {
			        try {
			            String enc = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
			            Log.log(this, "Failed to parse with UTF-8; switching to toolkit encoding: " + enc); //$NON-NLS-1$
			            is.close();
			            is = logDataSource.getFile(inputFiles[i]);
			            p.parse(is, monitor, enc);
			        }
			        catch (Exception e2) {
			            Log.log(this, "Failed to parse with toolkit encoding; switching to native system encoding"); //$NON-NLS-1$
			            is.close();
			            is = logDataSource.getFile(inputFiles[i]);
			            p.parse(is, monitor);
			        }
			    }
			    finally {
			        // Closes whichever stream is current after the fallbacks.
			        is.close();
			    }
		        	if (monitor.isCanceled()) break;
				// Each file adds an equal share of 100 units; with 3 files, each adds 100/3 = 33
				// by integer division. For zero files the loop body never runs, so this division
				// never sees zero.
				monitor.worked( 100/ inputFiles.length );
		    }
		    catch( final IOException ioe )
		    {
		        final String windowTitle = Wvs51Plugin.getString("NewFileWizard.5"); //$NON-NLS-1$
		        final String error = ioe.getMessage() + "\r\n" + inputFiles[i]; //$NON-NLS-1$

		        // The operation runs off the UI thread, so the dialog opens through syncExec.
		        // Waiting for it keeps the error on screen before the caller discards the file.
		        Display.getDefault().syncExec( new Runnable(){
		           public void run()
		           {
		               try
			        {
		                   MessageDialog.openError( getShell(), windowTitle, error );
		               }
		               catch( Exception e )
		               {
		                   e.printStackTrace();
		               }
		           }
		        } );

		        return false;
		    }
		}
    
		return true;
	}
    
	/**
	 * Each cleanup step has its own try, so a failed delete still lets the DAO be destroyed.
	 * mrcpDAO is null when the failure came before the DAO was built.
	 */
	private void discardNewFile(IFile file, Hsqldb_MrcpDAO mrcpDAO) {
		try {
			file.delete(false, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mrcpDAO != null) mrcpDAO.destroy();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		refreshFileSystem();
	}

	/**
	 * Copies the source into the .dat folder under its own name and returns the new OS path, e.g.
	 * C:\in\logs.jar becomes the folder's path plus \logs.jar. An IOException from the copy goes
	 * to the caller's fallback.
	 */
	private String importLogDataSourceFile(IFolder finalLocation, String filename) throws IOException {

		File logDataSourceFile = new File(filename);
		String dest = finalLocation.getLocation().toOSString() + File.separatorChar + logDataSourceFile.getName();
		JCopy.copyFile(logDataSourceFile, new File(dest));
		return dest;
	}
	
	public boolean performFinish()
	{
	    // Constrained to adding wta extension
	    String s = fileCreationPage.getFileName();
	    if ( !s.endsWith(WTAFile.EXTENSION) ) 
	    {
	        fileCreationPage.setFileName( s + WTAFile.EXTENSION);
	    }
	    
	    s = fileCreationPage.getFileName();
	    final String extension = ".wta"; //$NON-NLS-1$
	    		
	    if ( !s.endsWith(extension) ) fileCreationPage.setFileName(s + extension);
	    
	    // Returning false keeps the wizard open when no source mode is selected.
	    final LogDataSource logDataSource = getLogDataSource();
	    if (logDataSource == null) return false;
	    
		// The .wta file exists from here on, so every failure or cancel path below deletes it.
		final IFile file = fileCreationPage.createNewFile();
		final boolean fCopySourceData = this.dataImportSourcePage.getCopySourceData();
		final String importFileNameString = this.dataImportSourcePage.getImportFile();
		// The one-element array lets the anonymous operation pass an error message back, since
		// captured locals must be final.
		final String[] failed = new String[1];
		
		try
		{
			// creates the .dat data folder, imports the trace data and opens the new file in an editor
			WorkspaceModifyOperation operation =
				new WorkspaceModifyOperation()
				{
					protected void execute(IProgressMonitor monitor)
					{
						// Each step reports 10 units, and importData adds up to 100 more.
						monitor.beginTask("", 120); //$NON-NLS-1$
	
						Object obj = null;
						Hsqldb_MrcpDAO mrcpDAO = null;
						
						try
						{
							monitor.subTask( Wvs51Plugin.getString("NewFileWizard.10") ); //$NON-NLS-1$

							// the project that holds the new file
							IProject prj = file.getParent().getProject();
	
							String fileName = file.getName();
							
							// Builds the project-relative .dat folder path next to the file, e.g.
							// reports/run1.wta gives reports/run1.wta.dat.
							IPath logDataSourceLocation = 
								file.getProjectRelativePath().removeLastSegments(1).
								addTrailingSeparator().makeRelative().append(fileName + ".dat"); //$NON-NLS-1$
	
							monitor.subTask( Wvs51Plugin.getString("NewFileWizard.12") + " " + logDataSourceLocation); //$NON-NLS-1$ //$NON-NLS-2$
							IFolder logDataSourceFile = prj.getFolder(logDataSourceLocation);
							logDataSourceFile.create(true, true, null);

							monitor.subTask( Wvs51Plugin.getString("NewFileWizard.13") ); //$NON-NLS-1$
							String location = logDataSourceFile.getRawLocation().toOSString();
							mrcpDAO = new Hsqldb_MrcpDAO(location);
							// Registers the DAO under nfw, the same key importData passes to its
							// Parser, and does so before importData is called.
							MrcpDAOFactory.setMrcpDAO("nfw", mrcpDAO); //$NON-NLS-1$
	
							monitor.worked(10);
	
							if (monitor.isCanceled())
							{
								file.delete(false, null);
								mrcpDAO.destroy();
								refreshFileSystem();
								return;
							}
							
							monitor.subTask( Wvs51Plugin.getString("NewFileWizard.15") ); //$NON-NLS-1$
	
							if (importData(logDataSource, monitor))
								monitor.worked(10);
							else
								monitor.setCanceled(true);
	
							if (monitor.isCanceled())
							{
								file.delete(false, null);
								mrcpDAO.destroy();
								refreshFileSystem();
								return;
							}
	
							monitor.subTask( Wvs51Plugin.getString("NewFileWizard.16") ); //$NON-NLS-1$
							// The database is compacted before the source is copied and before the
							// WTAFile records its paths.
							mrcpDAO.shutdownCompact();
							monitor.worked(10);
	
							if (monitor.isCanceled())
							{
								file.delete(false, null);
								mrcpDAO.destroy();
								refreshFileSystem();
								return;
							}
							
							String logDataSourceFileName = "";	 //$NON-NLS-1$
							// When the copy fails, the file records the original source path
							// instead, so creation still succeeds.
							if (fCopySourceData)
							{
								monitor.subTask( Wvs51Plugin.getString("NewFileWizard.18") ); //$NON-NLS-1$
								
								try {
									logDataSourceFileName = importLogDataSourceFile(logDataSourceFile, importFileNameString);
								}
								catch (Exception e) {
									// fall back to the original location
									logDataSourceFileName = importFileNameString;
								}
							}
							else
							{	
								logDataSourceFileName = importFileNameString;
							}
	
							monitor.worked(10);
	
							if (monitor.isCanceled())
							{
								file.delete(false, null);
								mrcpDAO.destroy();
								refreshFileSystem();
								return;
							}
	
							// Create file to hold a ".wta"
							WTAFile wtaFile = new WTAFile( file );
							wtaFile.setSourceDataFile(logDataSourceFileName );
							wtaFile.setDataPath(logDataSourceLocation.toOSString() );
							// Stores the date-time pattern held in Parser's shared field, as left
							// by the parse runs in importData.
							wtaFile.setDTPattern(Parser.PARSE_LAST_FORMAT_USED);
							
							monitor.subTask( Wvs51Plugin.getString("NewFileWizard.19") ); //$NON-NLS-1$
							refreshFileSystem();
						
							monitor.worked(10);
	
							if (monitor.isCanceled())
							{
								file.delete(false, null);
								mrcpDAO.destroy();
								refreshFileSystem();
								return;
							}
							
	
							// Opens the editor on the UI thread after the operation ends; editor
							// errors are printed, not shown to the user.
							Display.getDefault().asyncExec(new Runnable(){
								public void run() {
									try {
										IWorkbenchPage page =
											PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
										IEditorDescriptor desc = IDE.getDefaultEditor(file);
										IDE.openEditor(page, new FileEditorInput(file), desc.getId());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
	
							refreshFileSystem();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Any exception triggers cleanup and leaves its text in failed, for
							// the UI thread to show after run returns.
							discardNewFile(file, mrcpDAO);
							failed[0] = e.toString();
						}
					}
				};					
							
			// run the operation in the wizard container
			getContainer().run(true, true, operation);
			// run returns once the operation ends; a recorded failure shows an error and keeps the
			// wizard open.
			if (failed[0] != null)
			{
				MessageDialog.openError(getShell(), Wvs51Plugin.getString("NewFileWizard.5"), failed[0]); //$NON-NLS-1$
				return false;
			}

		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
	    		return false;
		}
		catch ( InterruptedException e )
		{
			e.printStackTrace();
	    		return false;
		}

		return true;
	}	
	

	
}
