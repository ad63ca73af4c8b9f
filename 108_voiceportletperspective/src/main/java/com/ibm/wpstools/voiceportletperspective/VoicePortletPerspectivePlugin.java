/*
 * Keeps two builders in the build spec of each open project that has the web nature. At start the
 * plug-in checks every workspace project, then registers itself as a pre-build resource listener.
 * On each event a Visitor walks the delta from the workspace root down to project level. Added or
 * changed projects get both builders, and removed ones that still pass the check get only the
 * audio builder. Builders go at the front of the build spec, and the project description is saved
 * once for each builder added.
 */
package com.ibm.wpstools.voiceportletperspective;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Adds the grammar and audio builders to every project with the web nature. This happens at
 * startup for existing projects, and before builds for projects that are added or changed.
 * The org.eclipse.ui.startup extension names this class, so the workbench starts the plug-in.
 */
public class VoicePortletPerspectivePlugin extends AbstractUIPlugin implements IResourceChangeListener, IStartup {

    /**
     * Does nothing; the startup extension only serves to load the plug-in, and the scan and
     * listener setup happen in start.
     */
    public void earlyStartup() {
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Unregistering before the superclass stops keeps later build events from reaching a
        // stopping plug-in.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.stop(context);
    }

    /** 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // Closed projects are skipped by isPortletProject, since it needs an open project to read
        // natures.
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < projects.length; i++) {
            if (isPortletProject(projects[i]))
                addBuilders(projects[i]);
        }
        // Registered after the initial scan, so projects seen at startup are handled by the loop
        // and later additions or changes by the listener before each build.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_BUILD);
    }

    /**
     * The web nature alone marks a portlet project here; a null, closed or missing project gives false.
     */
    private boolean isPortletProject(IProject p) throws CoreException {
        if ((p != null) && p.isOpen() && p.hasNature("com.ibm.etools.j2ee.WebNature"))
            return true;
        else
            return false;
    }

    /**
     * For each builder id, scans the build spec for a command with that name and, if none exists,
     * prepends one. Example: spec [X] gives [bnf, X] after the first id and [APM, bnf, X] after
     * the second, so the audio builder ends up first. A builder already present leaves the spec
     * and description untouched.
     */
    private void addBuilders(IProject project) throws CoreException {
        String[] builderNames = new String[] { "com.ibm.voicetools.grammar.builder.bnf", "com.ibm.voicetools.audiomanager.APM" };
        IProjectDescription description = project.getDescription();

        ICommand[] commands = description.getBuildSpec();
        int k;
        for (int j = 0; j < builderNames.length; j++) {
            boolean found = false;
            int i = 0;
            while (i < commands.length) {
                if (commands[i].getBuilderName().equals(builderNames[j])) {
                    found = true;
                    // Setting i to the length, followed by the increment, ends the scan at the
                    // first match.
                    i = commands.length;
                }
                i++;
            }
            if (found == false) {
                // get the command again since we might of updated it in the previous loop
                commands = description.getBuildSpec();
                ICommand command = description.newCommand();
                command.setBuilderName(builderNames[j]);
                ICommand[] newCommands = new ICommand[commands.length + 1];
                // Existing commands shift one slot right so the new builder takes index 0 and runs
                // before them.
                System.arraycopy(commands, 0, newCommands, 1, commands.length);
                newCommands[0] = command;
                description.setBuildSpec(newCommands);
                // Saved right away with no progress monitor; a CoreException here goes to the
                // caller.
                project.setDescription(description, null);
            }
        }
    }

    /**
     * Same steps as addBuilders, but for the audio builder id only.
     */
    private void addBuilder(IProject project) throws CoreException {
        String[] builderNames = new String[] { "com.ibm.voicetools.audiomanager.APM" };
        IProjectDescription description = project.getDescription();

        ICommand[] commands = description.getBuildSpec();
        int k;
        for (int j = 0; j < builderNames.length; j++) {
            boolean found = false;
            int i = 0;
            while (i < commands.length) {
                if (commands[i].getBuilderName().equals(builderNames[j])) {
                    found = true;
                    i = commands.length;
                }
                i++;
            }
            if (found == false) {
                // get the command again since we might of updated it in the previous loop
                commands = description.getBuildSpec();
                ICommand command = description.newCommand();
                command.setBuilderName(builderNames[j]);
                ICommand[] newCommands = new ICommand[commands.length + 1];
                System.arraycopy(commands, 0, newCommands, 1, commands.length);
                newCommands[0] = command;
                description.setBuildSpec(newCommands);
                project.setDescription(description, null);
            }
        }
    }

    class Visitor implements IResourceDeltaVisitor {
        public boolean visit(IResourceDelta delta) {
            // Returning true, which happens only for the workspace root, makes the walk descend
            // into its children; returning false at project level keeps files and folders from
            // being visited.
            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
            case IResourceDelta.CHANGED:
                try {
                    IResource resource = delta.getResource();
                    if (resource == null)
                        return false;
                    // only interested in projects
                    else if (resource.getType() == IResource.PROJECT) {
                        IProject project = resource.getProject();
                        if (isPortletProject(project))
                            addBuilders(project);
                        return false;
                    } else if (resource.getType() == IResource.ROOT) {
                        return true;
                    }
                    return false;
                } catch (CoreException e) {
                    // The error is printed and the walk goes on, with this delta treated as not
                    // needing descent.
                    e.printStackTrace();
                }
                break;
            case IResourceDelta.REMOVED:
                try {
                    IResource resource = delta.getResource();
                    if (resource != null) {
                        if (resource.getType() == IResource.PROJECT) {
                            IProject project = resource.getProject();
                            if (isPortletProject(project))
                                addBuilder(project);
                        }
                    }
                } catch (CoreException e) {
                    e.printStackTrace();
                }
                break;
            }
            return false;
        }
    }

	public void resourceChanged(IResourceChangeEvent event) {

        try {
            // A new Visitor is made for each event and walks the delta from its root resource.
            event.getDelta().accept(new Visitor());
        } catch (CoreException e) {
            e.printStackTrace();
        }
	}
}
