/*
 * Runs the grammar build for a project: it logs the build kind, then walks resources with a
 * BNFVisitor under the supplied progress monitor. A full build visits the whole project. Any other
 * kind visits only the resource delta, and only when that delta is an addition or a change. Labels
 * come from a resource bundle loaded once in a static block. A clean build removes every marker in
 * the project at infinite depth.
 */
package com.ibm.voicetools.grammar.builder;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class BNFBuilder extends IncrementalProjectBuilder
implements IResourceChangeListener
{
	private static ResourceBundle fgResourceBundle = null;
	/**
	 * If the bundle cannot be found, the field stays null and getResourceString takes its
	 * NullPointerException path.
	 */
	static
	{
		try
		{
			fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.grammar.builder.BuilderResources");
		}
		catch (MissingResourceException mre)
		{
			fgResourceBundle = null;
		}
	}

public BNFBuilder()
{
}

/* (non-Javadoc)
 * @see org.eclipse.core.internal.events.InternalBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
 */
protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException, OperationCanceledException
{
	try
	{
		// The task label is the localized prefix followed by the project name, and UNKNOWN gives
		// an indeterminate progress bar.
		monitor.beginTask(getResourceString("monitor.information") + getProject().getName(), IProgressMonitor.UNKNOWN);
	
		// A full build passes true to the visitor and a delta build passes false.
		if (kind == FULL_BUILD)
		{
			String bTyp = "Full Build";
			String strBondLog = "Build Type: " + bTyp;
			com.ibm.voicetools.ide.Log.log(this, strBondLog);
		
			getProject().accept(new BNFVisitor(monitor, true));
		}
		else
		{
			IResourceDelta delta = getDelta(getProject());
			// With no delta there is nothing to visit, so this branch only logs.
			if (delta == null)
			{
				String bTyp = "Delta Build(delta ==null)";
				String strBondLog = "Build Type: " + bTyp;
				com.ibm.voicetools.ide.Log.log(this, strBondLog);
			}
			else
			{
				int detkind = delta.getKind();
				// A removed project-root delta matches neither kind, so nothing is visited for it.
				if ((detkind == IResourceDelta.ADDED) || (detkind == IResourceDelta.CHANGED))
				{
					String bTyp = "Delta Build project=" + this.getProject();
					String strBondLog = "Build Type: " + bTyp;
					com.ibm.voicetools.ide.Log.log(this, strBondLog);
	
					delta.accept(new BNFVisitor(monitor, false));
				}
			}
		}
		
		monitor.done();
		// Returning null asks the platform for no other projects' deltas on the next build.
		return null;
	}
	catch (OperationCanceledException oce)
	{
		// The cancellation is rethrown as a new exception that carries only the original's
		// localized message.
		throw new OperationCanceledException(oce.getLocalizedMessage());
	}
}

/**
 * A found key returns its text and a missing key returns the key itself. Without a bundle the key
 * comes back wrapped, for example "monitor.information" becomes "!monitor.information!".
 */
public static String getResourceString(String key)
{
	try
	{
		return fgResourceBundle.getString(key);
	}
	catch (MissingResourceException e)
	{
		return key;
	}
	catch (NullPointerException npe)
	{
		return "!" + key + "!";
	}
}

  public void resourceChanged(IResourceChangeEvent event)
  {
  	com.ibm.voicetools.ide.Log.log(this, "In BNF Builder - resource changed!");
  }

  protected void startupOnInitialize()
  {
  	com.ibm.voicetools.ide.Log.log(this, "In BNF Builder - Startup!"); 
  }
  
  /**
    * @see org.eclipse.core.internal.events.InternalBuilder#clean(IProgressMonitor)
    */
   protected void clean(IProgressMonitor monitor) throws CoreException
      {
       // Deletes all markers of the project
       getProject().deleteMarkers(null, true, IResource.DEPTH_INFINITE);
   }
}
