/*
 * Stand-in for org.eclipse.ui.help.WorkbenchHelp, which Eclipse 4.26 no longer has. Only the members the
 * toolkit calls; each hands on to the workbench help system (IWorkbenchHelpSystem) of today's API.
 */
package org.eclipse.ui.help;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class WorkbenchHelp {

	private WorkbenchHelp() {
	}

	private static IWorkbenchHelpSystem help() {
		return PlatformUI.getWorkbench().getHelpSystem();
	}

	public static void displayHelp() {
		help().displayHelp();
	}

	public static void displayHelp(String contextId) {
		help().displayHelp(contextId);
	}

	public static void setHelp(Control control, String contextId) {
		help().setHelp(control, contextId);
	}

	public static void setHelp(IAction action, String contextId) {
		help().setHelp(action, contextId);
	}

	public static void setHelp(Menu menu, String contextId) {
		help().setHelp(menu, contextId);
	}

	public static void setHelp(MenuItem item, String contextId) {
		help().setHelp(item, contextId);
	}
}
