package com.ibm.voicetools.grammar.builder;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

/**
 * Lists the builders of a project on standard output.
 */
public class ListBuilders implements IActionDelegate {
    /**
     * Set by selectionChanged. run() needs it to be set first.
     */
    private StructuredSelection selection;

    /**
     * Prints the builder name of each build command of a project, one a line.
     */
    public void listBuildCommands(IProject project) throws CoreException {
        // Throws CoreException for a missing or closed project, and run() reports that.
        IProjectDescription description = project.getDescription();
        ICommand[] commands = description.getBuildSpec();
        for (int i = 0; i < commands.length; i++) {
            System.out.println(commands[i].getBuilderName());
        }
    }

    /*
     * (Non-javadoc) Method declared on IActionDelegate
     */
    public void run(IAction action) 
    {
        // Only the first selected element is used, and it must be an IProject or the cast fails.
        IProject project = (IProject) selection.iterator().next();
        try 
        {
            listBuildCommands(project);
        } 
        catch (CoreException cEx) 
        {
            cEx.printStackTrace();
            // The stack trace goes only to stderr. The dialog shows a fixed message and the status.
            ErrorDialog.openError((Shell) null, "Error", "Problem getting BuildSpec/Commands from Project.", cEx.getStatus());
        }
    }

    /*
     * (Non-javadoc) Method declared on IActionDelegate
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Any selection that is not a StructuredSelection fails this cast.
        this.selection = (StructuredSelection) selection;
    }
}
