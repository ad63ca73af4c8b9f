package com.ibm.voicetools.tests.analysis;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Projects, dialogs and controls of the trace and log analysis tests, driven as a user would. */
class Ui {

	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		return project;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** When a shell with this title opens, runs the action on it (from the UI thread's event loop). */
	static void when(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						action.accept(shell);
						return;
					}
				if (++tries < 300)
					display.timerExec(100, this);
			}
		});
	}

	/** Presses the button; it takes the focus first, as a click gives it. */
	static void press(Button button) {
		if (!button.isEnabled())
			throw new AssertionError("disabled: " + button);
		button.setFocus();
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void press(Composite parent, String label) {
		press(find(parent, Button.class, b -> label.equals(b.getText().replace("&", ""))));
	}

	/** Selects the radio button with this label, as a click does. */
	static Button choose(Composite parent, String label) {
		Button b = find(parent, Button.class, c -> label.equals(c.getText().replace("&", "")));
		for (Control c : b.getParent().getChildren())
			if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
				((Button) c).setSelection(c == b);
		press(b);
		return b;
	}

	/** The first control of this class under the parent that passes the test. */
	static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Composite) {
				T t = find((Composite) c, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The control that follows the label with this caption. */
	static Control after(Composite parent, String caption) {
		Label label = find(parent, Label.class, l -> caption.equals(l.getText()));
		Control[] siblings = label.getParent().getChildren();
		return siblings[java.util.Arrays.asList(siblings).indexOf(label) + 1];
	}

	/** The control of the tab with this text, in the first tab folder under the parent that has one. */
	static Composite tab(Composite parent, String text) {
		CTabFolder folder = find(parent, CTabFolder.class, f -> {
			for (CTabItem item : f.getItems())
				if (text.equals(item.getText()))
					return true;
			return false;
		});
		for (CTabItem item : folder.getItems())
			if (text.equals(item.getText())) {
				folder.setSelection(item);
				return (Composite) item.getControl();
			}
		return null;
	}

	/** Runs the UI events until the condition holds or the time is up; returns the condition. */
	static boolean spinUntil(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
		return condition.getAsBoolean();
	}
}
