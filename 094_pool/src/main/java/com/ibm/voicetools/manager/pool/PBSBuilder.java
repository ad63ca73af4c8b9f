package com.ibm.voicetools.manager.pool;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The pool builder (com.ibm.voicetools.manager.pool.pbs): checks the .pbs/.pbsp files of the
 * project against their .wrd files and builds the pools through PBSVisitor.
 */
public class PBSBuilder extends IncrementalProjectBuilder
{
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
	{
		PBSVisitor visitor = new PBSVisitor(monitor);
		IResourceDelta delta = getDelta(getProject());
		if (kind == FULL_BUILD || delta == null)
			getProject().accept(visitor);
		else
			delta.accept(visitor);
		return null;
	}
}
