package com.ibm.voicetools.audiomanager;

import com.ibm.voicetools.ide.Log;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * This class is used to visit an IResourceDelta object which is passed into the method from the builder. 
 * The custom visitor then determines what needs to happen in the Prompt Manager with the prompt 
 * manager manifest file if files are changed, modified, or deleted.
 * 
 */
public class CustomVisitor implements IResourceDeltaVisitor
{
	/**
	 * Name of the manifest file, always looked up at the root of the project that owns the changed
	 * resource.
	 */
	private static final String MANIFEST_FILE = "AudioPrompt.vap"; //$NON-NLS-1$
	
	private IProgressMonitor monitor;


	public CustomVisitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	/**
	* Visits each resource to determine if it is a *.vxml/*.jsv/*.jsp file.
	* If so, it will scan that resource if anything was added, deleted, modified.
	* It will then check that resource for places where wav files are used to
	* record prompts and it will update the manifest file of the project; each
	* line holds the voice file, the audio file and the prompt text.
	* For *.wav/*.au files the recorded files in the Prompt Manager view are marked again.
	*/
	public boolean visit(IResourceDelta delta) throws CoreException
	{
		IResource resource = delta.getResource();
		// A fresh instance per visited delta, because ProcessVoiceFiles keeps its reader, writer
		// and current line in fields.
		ProcessVoiceFiles myFile = new ProcessVoiceFiles();
		// Folders, projects and files without an extension are passed over here; returning true
		// below still lets the visitor descend into them.
		if((resource.getType() == IResource.FILE) && (resource.getFileExtension() != null))
		{
			// Check the resource for *.vxml/*.jsp/*.jsv extension
			if((resource.getFileExtension().equalsIgnoreCase("vxml")) || (resource.getFileExtension().equalsIgnoreCase("jsv")) || (resource.getFileExtension().equalsIgnoreCase("jsp")))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				Log.log(this, "Prompt Manager File Resource: " + resource.getLocation().toOSString()); //$NON-NLS-1$
				File manifestFile;
				// Resolved whether or not the manifest exists yet; the ADDED path creates it on
				// first use.
				IFile fil = resource.getProject().getFile(MANIFEST_FILE);
				java.io.File tempFile = fil.getLocation().toFile();
				manifestFile = tempFile;
				// Any other delta kind leaves the manifest alone, but the view refresh below still
				// runs.
				switch(delta.getKind())
				{
					// The resource has been added, check the resource for instances of wav files that could be recorded
					case IResourceDelta.ADDED:
						Log.log(this, "IResourceDelta Added: " + resource); //$NON-NLS-1$
						myFile.findAudioTags(resource, manifestFile);	
					break;
					// The resource was deleted, so the manifest file needs all instances relating to the resource deleted
					case IResourceDelta.REMOVED:
						Log.log(this, "IResourceDelta Deleted: " + resource); //$NON-NLS-1$
						myFile.deleteRelatedAudioFiles(resource, manifestFile);
					break;
					// The resource has been modified, we must decide what needs to change in the manifest file
					case IResourceDelta.CHANGED: 
						Log.log(this, "IResourceDelta Changed: " + resource); //$NON-NLS-1$
						myFile.updateRelatedAudioFiles(resource, manifestFile);
					break;
				}
				// The manifest is written through java.io, so the workspace is refreshed to see
				// the new content.
				if(manifestFile.exists())
				{
					try 
					{
						resource.getProject().getFile(MANIFEST_FILE).refreshLocal(IResource.DEPTH_ZERO, null);
					}
					catch (CoreException e) 
					{
						e.printStackTrace();
					}
				}				
				// If the Prompt Manager view is open, refresh the table with new data
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						try
						{
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			        		if(page instanceof IWorkbenchPage)
			        		{
			        			IViewPart part = page.findView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
			        			if(part != null)
			        			{
			        				try
			        				{
										// Cleared first so the reload does not append rows to the
										// old ones.
										PromptView.clear();
										PromptView.populateTheTable();
										page.showView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
			        				}
			        				catch(Exception exc)
			        				{
			        					Log.log(this, "No prompt manifest file loaded."); //$NON-NLS-1$
			        				}
			        			}
			        		}
						}
						catch(Exception e2)
						{
							e2.printStackTrace();
						}
					}
				});	
				// An empty manifest file is removed; retry the deletion for a short while if it is still in use
				if(manifestFile.length() == 0)
				{					
					Display.getDefault().asyncExec(new Runnable()
					{
						public void run()
						{
							try
							{
								IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				        		if(page instanceof IWorkbenchPage)
				        		{
				        			IViewPart part = page.findView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
				        			if(part != null)
				        			{
				        				try
				        				{
				        					page.hideView(part);
				        					page.showView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
				        				}
				        				catch(Exception exc)
				        				{
				        					Log.log(this, "No prompt manifest file loaded."); //$NON-NLS-1$
				        				}
				        			}
				        		}
							}
							catch(Exception e2)
							{
								e2.printStackTrace();
							}
						}
					});
					// start advances by INCREMENT per failed delete rather than by the clock: 0,
					// 5, ... 45 gives at most 10 retries with 5 ms sleeps, about 50 ms plus gc
					// time.
					long end = System.currentTimeMillis(); 
		            long start = end; 
		    		int MAX_WAIT = 50;
		    		int INCREMENT = 5;
		            while(!manifestFile.delete() && start - end < MAX_WAIT) 
		            { 
		            	System.gc(); 
		                start += INCREMENT; 
		                try {
		                    Thread.sleep(INCREMENT);
		                } catch (InterruptedException e) {}
		            }
					try 
					{
						// Refreshes the whole workspace so the removed manifest disappears from
						// it.
						ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
					}
					catch (CoreException e) 
					{			
						e.printStackTrace();
					}				
				}
			}  
			else if(resource.getType() == IResource.FILE && (("wav".equalsIgnoreCase(resource.getFileExtension())) || ("au".equalsIgnoreCase(resource.getFileExtension()))))  //$NON-NLS-1$ //$NON-NLS-2$
			{
				Log.log(this, "IResourceDelta Added/Deleted/Changed: " + resource); //$NON-NLS-1$
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						try
						{
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			        		if(page instanceof IWorkbenchPage)
			        		{
			        			IViewPart part = page.findView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
			        			if(part != null)
			        			{
			        				try
			        				{
			        					// The static table may outlive a closed view, so it is
			        					// checked before marking.
			        					if(!PromptView.table.isDisposed())
			        					{
			        						PromptView.markRecordedFiles();
			        					}
			        				}
			        				catch(Exception exc)
			        				{
			        					Log.log(this, "No prompt manifest file loaded."); //$NON-NLS-1$
			        				}
			        			}
			        		}
						}
						catch(Exception e2)
						{
							e2.printStackTrace();
						}
					}
				});	
				try 
				{
					ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
				}
				catch (CoreException e) 
				{			
					e.printStackTrace();
				}
			}
		}
		// Always true so children of every folder are visited.
		return true;	
	}
}
