package com.ibm.voicetools.tests.editors2;

import static com.ibm.voicetools.tests.ide.Ui.waitFor;
import static com.ibm.voicetools.tests.ide.Ui.all;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

/** What the editor tests do as a user would: files, wizards, menus, dialogs and content assist. */
class Workbench {

	static IProject project() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Editors2");
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	static IFile file(String name, String content) throws Exception {
		IFile file = project().getFile(name);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content.getBytes("UTF-8")), true, false, null);
		else
			file.create(new ByteArrayInputStream(content.getBytes("UTF-8")), true, null);
		return file;
	}

	static String text(IFile file) throws Exception {
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return new Scanner(file.getContents(), file.getCharset()).useDelimiter("\\A").next();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Presses the button with this text or made for this dialog button id. */
	static void press(Shell shell, Object textOrId) {
		for (Button b : all(shell, Button.class))
			if (textOrId.equals(b.getText()) || textOrId.equals(b.getData())) {
				b.setSelection(true);
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + textOrId);
	}

	/** When a modal dialog with this title opens, lets the handler work in it. */
	static void whenOpen(String title, Consumer<Shell> handler) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						handler.accept(shell);
						return;
					}
				if (++tries < 200)
					display.timerExec(100, this);
			}
		});
	}

	/** Opens the new wizard of this id on the project, non-blocking. */
	static WizardDialog openWizard(String id) throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project()));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The action of this id in the menu of this id on the workbench window's menu bar. */
	static IAction menuAction(String menuId, String id) {
		IMenuManager menu = (IMenuManager) inner(((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getMenuBarManager().find(menuId));
		return ((ActionContributionItem) inner(menu.find(id))).getAction();
	}

	static IContributionItem inner(IContributionItem item) {
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	/** Runs content assist at the offset and answers the proposals shown. */
	static String proposals(ITextEditor editor, int offset) {
		editor.getSelectionProvider().setSelection(new org.eclipse.jface.text.TextSelection(offset, 0));
		editor.getAction("ContentAssistProposals").run();
		Table[] table = new Table[1];
		waitFor(() -> (table[0] = proposalTable()) != null && table[0].getItemCount() > 0);
		String shown = "";
		for (TableItem item : table[0].getItems())
			shown += item.getText() + " ";
		table[0].getShell().close();
		return shown;
	}

	static Table proposalTable() {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible())
				for (Table table : all(shell, Table.class))
					if (table.getItemCount() > 0 && table.getParent() == shell)
						return table;
		return null;
	}

	/** The problems of the file the Problems view shows (markers of a type declared a problem), as "line: message". */
	static List<String> problems(IFile file) throws Exception {
		List<String> found = new ArrayList<>();
		for (IMarker m : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
			found.add(m.getAttribute(IMarker.LINE_NUMBER, -1) + ": " + m.getAttribute(IMarker.MESSAGE, ""));
		return found;
	}
}
