package com.ibm.voicetools.tests.lexicon;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Answers the modal dialogs the jobs open, as a user would, from the UI thread's nested event loop. */
class Dialogs {

	/** When a dialog with this title opens, presses its button with this label. */
	static void answer(String title, String label) {
		when(title, shell -> press(shell, label));
	}

	static void press(Composite parent, String label) {
		button(parent, label).notifyListeners(SWT.Selection, new Event());
	}

	/** When a shell with this title opens, runs the action on it. */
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
				else
					// never came: close what is open so the test that waits on it fails instead of hanging
					for (Shell shell : display.getShells())
						if (shell.isVisible() && shell.getParent() != null)
							shell.close();
			}
		});
	}

	/** Runs the action once the condition holds, checking from the UI thread's event loop. */
	static void once(java.util.function.BooleanSupplier ready, Runnable action) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				if (ready.getAsBoolean())
					action.run();
				else if (++tries < 300)
					display.timerExec(100, this);
			}
		});
	}

	/** The text fields of the shell, in the order they were made. */
	static java.util.List<Text> texts(Composite parent, java.util.List<Text> found) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text)
				found.add((Text) c);
			if (c instanceof Composite)
				texts((Composite) c, found);
		}
		return found;
	}

	/** The first button of the shell whose label is this text. */
	static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof Composite) {
				Button b = button((Composite) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
