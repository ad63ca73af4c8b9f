package com.ibm.voicetools.audiomanager;

import com.ibm.voicetools.ide.Log;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project builder that passes the resource delta of a build to CustomVisitor.
 * 
 */
public class PromptBuilder extends IncrementalProjectBuilder
{

	/**
	 * Called once the builder has been initialized; logs the startup.
	 */
	@Override
	protected void startupOnInitialize()
	{
		super.startupOnInitialize();
		Log.log(this, "In Prompt Builder - Startup!"); //$NON-NLS-1$
	}

	/**
	 * A build callback
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
	{
		// -1 is IProgressMonitor.UNKNOWN, since the amount of work is not known in advance.
		monitor.beginTask("BEGINNING " + getProject().getName(), IProgressMonitor.UNKNOWN);	 //$NON-NLS-1$
		// Full builds skip the visitor; the manifest is only updated from deltas.
		if(kind == FULL_BUILD) 
		{
			Log.log(this, "Build Type: Full Build");	 //$NON-NLS-1$
		}
		else
		{
			IResourceDelta delta = getDelta(getProject());
			// The delta is null when there is no earlier build state to compare with.
			if(delta == null)
			{
				Log.log(this, "Build Type: Delta Build(delta ==null)");	 //$NON-NLS-1$
			}
			else
			{
				Log.log(this, "Build Type: Delta Build project=" + getProject());	 //$NON-NLS-1$
				delta.accept(new CustomVisitor(monitor));
			}
				
		}
		monitor.done();
		// null means no other projects' deltas are requested for the next build.
		return null;
		
	}
	
}
