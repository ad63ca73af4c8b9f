/*
 * Helpers for tests that drive a conversion wizard as a user would. project and file set up the
 * workspace, and run finds the action among the workbench's action-set extensions and runs its
 * delegate. press, tickFiles, find and all reach the dialog's controls and fire the events clicks
 * would. run reads the summary only after the delegate's run returns, so it schedules a display
 * timer beforehand that polls for the dialog, hands it to the caller's page steps, stores the
 * summary text and presses Finish. Controls are found depth-first, keeping only visible ones.
 */
package com.ibm.voicetools.tests.conversion;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/** Drives a conversion wizard as a user does: its action-set action, its pages' controls, its summary. */
class Wizard {

	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A project left by an earlier run is deleted with its contents, so create does not fail
		// on an existing project.
		if (project.exists())
			project.delete(true, true, null);
		// A newly created project is closed, so it is opened before files are added to it.
		project.create(null);
		project.open(null);
		return project;
	}

	static IFile file(IProject project, String name, String text) throws CoreException {
		IFile file = project.getFile(name);
		// The text is stored as UTF-8 bytes; force=true creates the file even if the workspace is
		// out of sync with the disk.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	static String text(IFile file) throws CoreException {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token decoded with the file's charset; an empty file makes next() throw.
		return new Scanner(file.getContents(), file.getCharset()).useDelimiter("\\A").next();
	}

	/**
	 * Runs the action of the action set, whose dialog the pages drive once it shows (titled title); returns the
	 * summary the last page shows.
	 */
	static String run(String actionId, String title, Consumer<Shell> pages) throws CoreException {
		// A one-element array lets the timer's inner class write the summary this method returns.
		String[] summary = new String[1];
		Display display = Display.getCurrent();
		// Scheduled before the delegate runs, because the delegate's run does not return while the
		// wizard is open; the timer fires from the event loop the dialog keeps running.
		display.timerExec(100, new Runnable() {
			int tries = 0;

			// Each tick scans all shells for a visible one with the title; 300 ticks of 100 ms
			// give the dialog about 30 seconds to appear, after which polling stops and the
			// summary stays null.
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						pages.accept(shell);
						// The first visible StyledText anywhere in the shell is taken as the
						// summary; with none, the summary is null.
						summary[0] = find(shell, StyledText.class) != null ? find(shell, StyledText.class).getText() : null;
						// Finish closes the dialog, letting the delegate's run and then this
						// method return.
						press(shell, "Finish");
						return;
					}
				if (++tries < 300)
					display.timerExec(100, this);
			}
		});
		// Searches every action set for an action element with this id and instantiates its class
		// as the workbench would, initialising it with the active window.
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets"))
			for (IConfigurationElement action : set.getChildren("action"))
				if (actionId.equals(action.getAttribute("id"))) {
					IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) action.createExecutableExtension("class");
					delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					// An anonymous empty Action is passed as the delegate's IAction argument.
					delegate.run(new Action() {
					});
					return summary[0];
				}
		// Reached when no action set declares the id.
		throw new AssertionError("no action " + actionId);
	}

	/** Presses the button with this label, as a click does. */
	static void press(Composite parent, String label) {
		// Labels are compared with mnemonic ampersands removed, so "&Next >" matches "Next >"; the
		// first visible match is used.
		for (Button button : all(parent, Button.class))
			if (label.equals(button.getText().replace("&", ""))) {
				// A disabled button fails the test instead of firing, since a user could not click
				// it.
				if (!button.isEnabled())
					throw new AssertionError("disabled: " + label);
				// A check box flips its selection; a radio button is always set to true because
				// the RADIO test makes the expression true. For example, a selected check box
				// gives !true || false = false. Push buttons keep their state.
				if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
					button.setSelection(!button.getSelection() || (button.getStyle() & SWT.RADIO) != 0);
				// Notifying Selection runs the listeners a real click would, without posting
				// operating-system events.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + label);
	}

	/** Ticks the files of the tree's project of this name (earlier tests may leave others), as clicks on their check boxes do. */
	static void tickFiles(Shell shell, String projectName, String... names) {
		// The first visible tree in the shell is taken as the file tree.
		Tree tree = find(shell, Tree.class);
		// get() throws if no top-level item has the project's name.
		TreeItem project = java.util.Arrays.stream(tree.getItems()).filter(i -> projectName.equals(i.getText())).findFirst().get();
		Event expand = new Event();
		expand.item = project;
		// The Expand event goes to the tree's listeners before setExpanded, so any listener that
		// fills in children on expansion runs before the items are read.
		tree.notifyListeners(SWT.Expand, expand);
		project.setExpanded(true);
		for (TreeItem item : project.getItems())
			if (java.util.Arrays.asList(names).contains(item.getText())) {
				// Only direct children of the project item are matched, so the names must be files
				// at the project's root. Each item is checked and then reported with a Selection
				// event whose detail is CHECK, the way SWT reports a check-box click.
				item.setChecked(true);
				Event e = new Event();
				e.item = item;
				e.detail = SWT.CHECK;
				tree.notifyListeners(SWT.Selection, e);
			}
	}

	static <T extends Control> T find(Composite parent, Class<T> type) {
		java.util.List<T> found = all(parent, type);
		// null when no visible control of the type exists.
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Collects matching controls depth-first in child order. Every composite is searched, but
	 * isVisible is false under a hidden ancestor, so controls on hidden pages are not kept.
	 */
	static <T extends Control> java.util.List<T> all(Composite parent, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && c.isVisible())
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}
}
