/*
 * Registers the JSV compilation builder on the target project by adding its builder id to the
 * project's build spec. Nothing happens when the data model has no target project, and any failure
 * is logged rather than thrown, so execute always returns normally.
 */
package com.ibm.voicetools.model.jsv.validation;

import com.ibm.voicetools.model.jsv.Logger;
import com.ibm.wtp.common.operation.WTPOperation;
import org.eclipse.jem.util.emf.workbench.ProjectUtilities;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * JsvCompilationBuilderOperation class. 
 * <p>
 */

public class JsvCompilationBuilderOperation extends WTPOperation { 

   protected void execute(IProgressMonitor monitor)
           throws CoreException, InvocationTargetException, InterruptedException {
      IProject project = operationDataModel.getTargetProject();
      if (project != null) {
         try {
               ProjectUtilities.addToBuildSpec(
                  "com.ibm.voicetools.model.jsv.jsvcompilationbuilder",
                  project);
         } catch (Exception e) {
            Logger.logException(e);
         }

      }
   }

}
