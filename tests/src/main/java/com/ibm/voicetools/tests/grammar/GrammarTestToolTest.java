/*
 * Opens the grammar test tool view for a JSGF grammar through the delegate of the Test Grammar
 * action set, then drives the view's modal dialogs. A modal open() runs its own event loop and
 * returns only when the dialog closes, so whenDialogOpens schedules a polling timer before the
 * view button is pressed. The timer finds the shell by title and runs the driver inside that loop.
 * The driver records outcomes in a list that the test asserts once the press returns. tearDown
 * closes every shell except the workbench window, so a dialog left open by a failed driver does
 * not carry into later tests.
 */
package com.ibm.voicetools.tests.grammar;

import com.ibm.voicetools.tests.ide.Ui;

import static com.ibm.voicetools.tests.ide.Ui.press;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * Grammar > Test Grammar on a JSGF grammar: the test tool view lists its rule; Test with Text accepts a
 * sentence of the rule with its tags and rejects another; Enumerate lists the rule's sentences.
 */
public class GrammarTestToolTest {

	/**
	 * One public rule: an optional please, then one of three drinks, two of them with a tag.
	 */
	private static final String GRAMMAR = "#JSGF V1.0;\ngrammar drinks;\n"
			+ "public <order> = [please] (coffee {hot} | tea | orange juice {cold});\n";

	private IProject project;

	@After
	public void tearDown() throws Exception {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())
				shell.close();
		if (project != null)
			project.delete(true, true, null);
	}

	@Test
	public void testsAGrammarWithTextAndEnumeratesItsSentences() throws Exception {
		project = Fixtures.project("GrammarTests");
		IFile grammar = Fixtures.file(project, "drinks.jsgf", GRAMMAR);
		// The delegate gets the file selection before it runs, as the workbench would send it, and
		// both calls pass a null action.
		testGrammarAction().selectionChanged(null, new StructuredSelection(grammar));
		testGrammarAction().run(null);
		assertNotNull(Fixtures.page().findView("com.ibm.voicetools.grammar.testtool.GrammarToolView"));

		List<String> results = new ArrayList<>();
		// Registered before the press, because the press does not return until this dialog closes.
		whenDialogOpens("Test with Text", shell -> {
			for (String sentence : new String[] { "please orange juice", "coffee please" }) {
				Ui.all(shell, Text.class).get(0).setText(sentence);
				press(shell, 70); // Run Test
			}
			// Each sentence leaves one line in the dialog's list: the first matches please plus
			// orange juice and shows its cold tag, while the second puts please after the drink
			// and is rejected.
			results.addAll(Arrays.asList(Ui.all(shell, org.eclipse.swt.widgets.List.class).get(0).getItems()));
			Ui.all(shell, Text.class).get(0).setText(""); // no input: Run Test is off
			// A message is recorded only if the button stays enabled with empty input, which makes
			// the final equality fail.
			if (Ui.enabled(shell, 70))
				results.add("Run Test enabled without input");
			press(shell, IDialogConstants.CLOSE_ID);
		});
		pressViewButton("Test with Text...");
		assertEquals(Arrays.asList("Accepted: please orange juice {cold}", "Rejected: coffee please"), results);

		results.clear();
		whenDialogOpens("Enumerate", shell -> {
			List<Text> fields = Ui.all(shell, Text.class);
			// The Enumerate button's id is read from its data so that press and enabled can
			// address it.
			int enumerate = buttonId(shell, "Enumerate");
			fields.get(0).setText("x"); // no count: the error message, and the dialog idle again
			// Scheduled before the press, because the error box it opens is modal and waits until
			// this timer closes it.
			shell.getDisplay().timerExec(300, () -> {
				for (Shell error : shell.getDisplay().getShells())
					if (error != shell && error.isVisible() && "Enumerate".equals(error.getText()))
						error.close();
			});
			press(shell, enumerate);
			// Recorded if Stop is still enabled, which would mean the failed run never ended.
			if (Ui.all(shell, Button.class).stream().anyMatch(x -> "Stop".equals(x.getText()) && x.isEnabled()))
				results.add("Stop enabled after the error");
			fields.get(0).setText("4"); // sentences
			fields.get(1).setText("2"); // words a sentence
			org.eclipse.swt.widgets.List list = Ui.all(shell, org.eclipse.swt.widgets.List.class).get(0);
			press(shell, enumerate);
			// Enumeration runs in the background, and the Enumerate button being enabled again
			// marks its end.
			Ui.waitFor(() -> Ui.enabled(shell, enumerate));
			results.addAll(Arrays.asList(list.getItems()));
			shell.close();
		});
		pressViewButton("Enumerate...");
		// Four sentences of at most two words each, then the separator line; please orange juice
		// has three words and so cannot appear.
		assertEquals(Arrays.asList("coffee", "tea", "orange juice", "please coffee", "----------"), results);

		results.clear(); // the grammar chosen in the view, not a rule: the dialog opens with no rule chosen
		// The grammar node is the first item of a tree in the workbench window showing
		// drinks.jsgf, and selecting it chooses the grammar rather than a rule.
		for (org.eclipse.swt.widgets.Tree tree : Ui.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), org.eclipse.swt.widgets.Tree.class))
			if (tree.getItemCount() > 0 && "drinks.jsgf".equals(tree.getItem(0).getText()))
				tree.setSelection(tree.getItem(0));
		whenDialogOpens("Test with Text", shell -> {
			results.add(Ui.all(shell, org.eclipse.swt.widgets.Combo.class).get(0).getText());
			shell.close();
		});
		pressViewButton("Test with Text...");
		// With a grammar chosen, the rule combo's text is expected to be empty.
		assertEquals(Arrays.asList(""), results);
	}

	/** The action of Grammar > Test Grammar, made as the workbench makes it from the action set. */
	private static IWorkbenchWindowActionDelegate action;

	/**
	 * Built once and cached in the static field, so each call returns the same delegate
	 * initialized with the active window; it stays null if no action set matches.
	 */
	private static IWorkbenchWindowActionDelegate testGrammarAction() throws Exception {
		if (action == null)
			for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets"))
				if ("com.ibm.voicetools.grammar.testtool.TestGrammarActionSet".equals(set.getAttribute("id"))) {
					action = (IWorkbenchWindowActionDelegate) set.getChildren("action")[0].createExecutableExtension("class");
					action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				}
		return action;
	}

	/**
	 * Searches every button in the workbench window, the view's included, and presses the first
	 * one with this exact text.
	 */
	private static void pressViewButton(String text) {
		for (Button b : Ui.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Button.class))
			if (text.equals(b.getText())) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Lets a driver throw checked exceptions, which whenDialogOpens turns into an AssertionError
	 * after closing the dialog.
	 */
	private interface DialogDriver {
		void drive(Shell shell) throws Exception;
	}

	/** Drives the dialog of this title once it is open (the dialogs are modal: open() returns when it closes). */
	private static void whenDialogOpens(String title, DialogDriver driver) {
		// Must be called on the UI thread, since Display.getCurrent() returns null on any other
		// thread.
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						try {
							driver.drive(shell);
						} catch (Exception e) {
							shell.close();
							throw new AssertionError(e);
						}
						// Returning without rescheduling means each registration drives at most
						// one dialog.
						return;
					}
				// Checks again every 100 ms, with no limit, until a visible shell with this title
				// appears.
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * The Integer cast assumes the button carries a JFace button id in its data.
	 */
	private static int buttonId(Shell shell, String text) {
		for (Button b : Ui.all(shell, Button.class))
			if (text.equals(b.getText()))
				return (Integer) b.getData();
		throw new AssertionError("no button " + text);
	}
}
