package com.ibm.voicetools.tests.ide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/** What the IDE and editor tests do as a user would: find controls, press buttons, wait for the workbench. */
public class Ui {

	/** Runs the event loop until the condition holds or 20 seconds pass; answers the condition. */
	public static boolean waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	/** Every control of this type under the parent, in creation order. */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}

	/** Presses the dialog button made for this id (IDialogConstants). */
	public static void press(Shell shell, int id) {
		for (Button b : all(shell, Button.class))
			if (Integer.valueOf(id).equals(b.getData())) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + id);
	}

	/** Whether the dialog button made for this id (IDialogConstants) is enabled. */
	public static boolean enabled(Shell shell, int id) {
		for (Button b : all(shell, Button.class))
			if (Integer.valueOf(id).equals(b.getData()))
				return b.isEnabled();
		throw new AssertionError("no button " + id);
	}

	/** Runs the item of the menu (or of its cascades) with this path of texts (mnemonics left out). */
	public static void menu(Menu menu, String... path) {
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (path[0].equals(item.getText().replace("&", ""))) {
				if (path.length > 1)
					menu(item.getMenu(), Arrays.copyOfRange(path, 1, path.length));
				else
					item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no menu item " + path[0]);
	}

	/** When a shell with this title opens (a modal message box), closes it. */
	public static void closeWhenOpen(String title) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						shell.close();
						return;
					}
				if (++tries < 200)
					display.timerExec(100, this);
			}
		});
	}
}
