package com.ibm.voicetools.manager.eci;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The exception dictionary builder (com.ibm.voicetools.manager.eci.eci): checks the .eci files
 * of the project and builds them, or the .eci of a new .dct, through ECIVisitor.
 */
public class ECIBuilder extends IncrementalProjectBuilder
{
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
	{
		ECIVisitor visitor = new ECIVisitor(monitor);
		IResourceDelta delta = getDelta(getProject());
		if (kind == FULL_BUILD || delta == null)
			getProject().accept(visitor);
		else
			delta.accept(visitor);
		return null;
	}
}
