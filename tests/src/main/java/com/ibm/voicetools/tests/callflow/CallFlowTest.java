/*
 * JUnit tests that work the call flow designer inside a running workbench as a user would, through
 * the new-file wizard, the editor's registered actions, its context menu and its dialogs. Most
 * tests first make a flow with newFlow, which fills in and finishes the wizard and waits for the
 * LogicEditor it opens. The tests then change the flow by sending GEF requests to edit parts or by
 * running actions, and check the model, the edit parts and the files written into the workspace. A
 * modal dialog blocks the call that opens it, so the helpers that answer dialogs schedule display
 * timer runnables before that call; the runnables then run inside the dialog's event loop. All
 * tests share the "CallFlows" project, and closeEditors discards every open editor after each
 * test.
 */
package com.ibm.voicetools.tests.callflow;

import static com.ibm.voicetools.tests.ide.Ui.waitFor;
import static com.ibm.voicetools.tests.ide.Ui.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.callflow.designer.ContextMenuListener;
import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.AudioEditDialog;
import com.ibm.voicetools.callflow.designer.LogicContextMenuProvider;
import com.ibm.voicetools.callflow.designer.PrintMultiPageOperation;
import com.ibm.voicetools.callflow.designer.PromptConfig;
import com.ibm.voicetools.callflow.designer.edit.EditableEditPart;
import com.ibm.voicetools.callflow.designer.figures.NodeFigure;
import com.ibm.voicetools.callflow.designer.figures.StatementFigure;
import com.ibm.voicetools.callflow.designer.SaveAsGraphicDialog;
import com.ibm.voicetools.callflow.designer.actions.ImportXML;
import com.ibm.voicetools.callflow.designer.model.BasicDialog;
import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.Confirmation;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Link;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.model.PromptPropertySource;
import com.ibm.voicetools.callflow.designer.model.SimulationDialog;
import com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyDialog;
import com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyPageListGenericCommand;
import com.ibm.voicetools.callflow.designer.model.Disconnect;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Prompt;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.model.Statement;
import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleAnchorProvider;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/** The call flow designer's jobs, reached as a user reaches them: the new call flow wizard, the editor and its actions. */
public class CallFlowTest {

	/**
	 * Returns the project shared by all tests, creating it on first use. The progress monitors are
	 * null. open is called on every call, so a project that exists but is closed is opened too.
	 */
	static IProject project() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("CallFlows");
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	/**
	 * Every workbench lookup in these tests goes through this page; getActiveWorkbenchWindow gives
	 * null off the UI thread, so these tests must run on it.
	 */
	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Closes with save=false, so a flow a test left dirty is dropped without a prompt, while files
	 * it already saved stay in the project for later tests.
	 */
	@After
	public void closeEditors() {
		page().closeAllEditors(false);
	}

	/** Runs the new call flow wizard (as File > New > Call Flow does) with the template button of this index. */
	static LogicEditor newFlow(String name, int template) throws Exception {
		// Puts the new flow's files at the top level of the shared project.
		return newFlow(name, template, project());
	}

	/**
	 * Drives the wizard the way a user does: it sets the selection the wizard starts from, picks
	 * the template radio, types the file name and finishes. It then returns the editor that
	 * finishing opened. The template index counts radios in the order all() lists them, from 0 to
	 * 3.
	 */
	static LogicEditor newFlow(String name, int template, IContainer container) throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("Call Flow Builder").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(container));
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		// Without this, open() would not return until the dialog closed, so the test could not
		// fill in the page widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<Button> radios = new ArrayList<>();
			for (Button b : all(dialog.getShell(), Button.class))
				if ((b.getStyle() & SWT.RADIO) != 0)
					radios.add(b);
			// The page offers four templates; this fails at once if that changes, before a wrong
			// index silently picks another flow.
			assertEquals(4, radios.size());
			// A programmatic setSelection does not clear the other radios of the group, so all are
			// cleared first, and it sends no event, so the Selection notification below is what
			// makes the page take the choice.
			for (Button b : radios)
				b.setSelection(false);
			radios.get(template).setSelection(true);
			radios.get(template).notifyListeners(SWT.Selection, new Event());
			// The name field is recognised by its default value ending in .cfb; the last such
			// field found is used.
			Text fileName = null;
			for (Text t : all(dialog.getShell(), Text.class))
				if (t.getText().endsWith(".cfb"))
					fileName = t;
			fileName.setText(name + ".cfb");
			// canFinish shows that the page accepts the name; performFinish does what the Finish
			// button does, writing the files and opening the editor.
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			// Closed in finally so that a failed assertion does not leave the wizard over the next
			// tests.
			dialog.close();
		}
		// The editor may open after performFinish returns, and the cast below relies on this
		// condition.
		waitFor(() -> page().getActiveEditor() instanceof LogicEditor);
		return (LogicEditor) page().getActiveEditor();
	}

	@Test
	public void newFlowWizardMakesTheTemplateFlowItsReportAndAudioFolder() throws Exception {
		// Template 1 is the voting flow: Start, then a prompt with three choices, the first
		// leading to a thanks statement and then a Disconnect.
		LogicEditor editor = newFlow("voting", 1);
		assertTrue(project().getFile("voting.cfb").exists());
		assertTrue(project().getFile("voting.txt").exists());
		assertTrue(project().getFolder("voting Audio").exists());
		LogicDiagram diagram = editor.getLogicDiagram();
		Start start = first(diagram, Start.class);
		Prompt ask = (Prompt) next(start);
		assertEquals("Welcome to the voting line. Which candidate do you vote for?", ask.getText());
		assertEquals(3, ask.getChildren().size());
		// A prompt's choices are its children, and each choice has its own outgoing wire, so next
		// follows the wire of the first choice.
		Statement thanks = (Statement) next((LogicSubpart) ask.getChildren().get(0));
		assertTrue(next(thanks) instanceof Disconnect);
		// every node and wire is shown, and the outline lists the nodes
		assertNotNull(part(editor, ask));
		assertNotNull(part(editor, ((Wire) thanks.getSourceConnections().get(0))));
		// The outline is a page book whose current page belongs to the active editor, which is
		// this flow's editor.
		PageBookView outline = (PageBookView) page().showView(IPageLayout.ID_OUTLINE);
		Tree tree = all((Composite) outline.getCurrentPage().getControl(), Tree.class).get(0);
		// One top-level tree item per top-level diagram node; choices are not counted here because
		// they are children of their prompt.
		assertEquals(diagram.getChildren().size(), tree.getItemCount());
		List<String> items = new ArrayList<>();
		for (TreeItem item : tree.getItems())
			items.add(item.getText());
		// The outline labels a prompt with its toString, and the list is the message, so a failure
		// shows what the outline held.
		assertTrue(items.toString(), items.contains("Start") && items.contains(ask.toString()));
	}

	@Test
	public void nodesAreAddedAndConnectedWithThePaletteTools() throws Exception {
		// Template 0 is used where a test needs a small flow to add to; below, the first Statement
		// found is the one this test creates.
		LogicEditor editor = newFlow("added", 0);
		LogicDiagram diagram = editor.getLogicDiagram();
		int before = diagram.getChildren().size();
		create(editor, Statement.class, 300, 250);
		assertEquals(before + 1, diagram.getChildren().size());
		Statement statement = first(diagram, Statement.class);
		// The edit part is made after the model change is handled; connect needs it to find the
		// node's figure.
		waitFor(() -> part(editor, statement) != null);
		connect(editor, first(diagram, Start.class), statement);
		assertEquals(statement, next(first(diagram, Start.class)));
		assertNotNull(part(editor, (Wire) statement.getTargetConnections().get(0)));
		// The wire went through the editor's command stack, so Undo removes it from the target's
		// connections and Redo puts it back.
		action(editor, ActionFactory.UNDO.getId()).run();
		assertEquals(0, statement.getTargetConnections().size());
		action(editor, ActionFactory.REDO.getId()).run();
		assertEquals(1, statement.getTargetConnections().size());
		// a second wire into the same input is refused
		Statement other = create(editor, Statement.class, 300, 400);
		waitFor(() -> part(editor, other) != null);
		// The tool's press step on the other node, asked for its command as the tool does before
		// the release step; its result is not needed.
		CreateConnectionRequest second = connectionStart(part(editor, other));
		part(editor, other).getCommand(second);
		// The same request becomes the release step on the statement, which already has its one
		// input wire, so the command it gives cannot execute.
		second.setType(RequestConstants.REQ_CONNECTION_END);
		second.setTargetEditPart(part(editor, statement));
		second.setLocation(center(part(editor, statement)));
		assertFalse(part(editor, statement).getCommand(second).canExecute());
		// a wire into a Go To is undone as well
		Goto jump = create(editor, Goto.class, 500, 250);
		connect(editor, statement, jump);
		action(editor, ActionFactory.UNDO.getId()).run();
		assertEquals(0, jump.getTargetConnections().size());
		// a new comment opens for editing, in the window that has the focus as after a click, and
		// over the comment on a zoomed canvas
		action(editor, GEFActionConstants.ZOOM_IN).run();
		Composite canvas = (Composite) viewer(editor).getControl();
		List<Event> focused = new ArrayList<>();
		// Activating a window is asynchronous, so focus is forced again until a FocusIn event has
		// really arrived, as after a click.
		canvas.addListener(SWT.FocusIn, focused::add);
		canvas.getShell().forceActive();
		waitFor(() -> canvas.forceFocus() && !focused.isEmpty());
		Comment comment = create(editor, Comment.class, 100, 400);
		// The cell editor for the new comment is taken to be the last Text on the canvas.
		List<Text> cells = all(canvas, Text.class);
		Text cell = cells.get(cells.size() - 1);
		// Copied because translateToAbsolute changes the rectangle in place; it then holds canvas
		// coordinates with the zoom applied, the same space as the cell's bounds.
		Rectangle figure = part(editor, comment).getFigure().getBounds().getCopy();
		part(editor, comment).getFigure().translateToAbsolute(figure);
		assertTrue(figure + " " + cell.getBounds(), figure.contains(cell.getBounds().x, cell.getBounds().y));
		cell.setText("Open nine to five.");
		// DefaultSelection is what Enter sends; it ends the edit and writes the text into the
		// comment.
		cell.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("Open nine to five.", comment.getLabelContents());
	}

	@Test
	public void theConnectionToolStepsThroughTheWireEndsOfANodeByKeyboard() throws Exception {
		LogicEditor editor = newFlow("keyboard", 1);
		// the points its keys offer on a Disconnect: its two inputs
		GraphicalEditPart end = part(editor, first(editor.getLogicDiagram(), Disconnect.class));
		// Lays out the figures now, so the anchors' reference points are the final ones and not
		// those from before layout.
		end.getFigure().getUpdateManager().performUpdate();
		List<Point> inputs = new ArrayList<>();
		for (Object anchor : ((NodeFigure) end.getFigure()).getTargetConnectionAnchors())
			inputs.add(((ConnectionAnchor) anchor).getReferencePoint());
		assertEquals(2, inputs.size());
		// The keyboard connection tool steps through the locations the adapter gives; they must be
		// the figure's target anchors' reference points in the same order.
		assertEquals(inputs, end.getAdapter(AccessibleAnchorProvider.class).getTargetAnchorLocations());
		// and on a choice, its one output
		GraphicalEditPart choice = part(editor, first(editor.getLogicDiagram(), Prompt.class).getChildren().get(0));
		assertEquals(1, choice.getAdapter(AccessibleAnchorProvider.class).getSourceAnchorLocations().size());
		// and on a comment, its one output
		GraphicalEditPart note = part(editor, create(editor, Comment.class, 600, 400));
		assertEquals(1, note.getAdapter(AccessibleAnchorProvider.class).getSourceAnchorLocations().size());
	}

	/** Adds a node of this class as the palette's tool does on a click at this point. */
	static <T> T create(LogicEditor editor, Class<T> type, int x, int y) {
		// Builds the request the creation tool builds on a click: a factory for the node's class
		// and a point in viewer coordinates. It asks the diagram's root edit part for the command
		// and runs it through the editor, so it can be undone.
		CreateRequest create = new CreateRequest();
		create.setFactory(new SimpleFactory(type));
		create.setLocation(new Point(x, y));
		execute(editor, ((GraphicalEditPart) viewer(editor).getContents()).getCommand(create));
		// The request keeps the object its factory made the first time it was asked, so this is
		// the node the command added.
		return type.cast(create.getNewObject());
	}

	@Test
	public void validateReportsAValidFlowAndTheNodeAtFault() throws Exception {
		// a flow with two Start nodes, in front of a valid flow opened after it
		LogicEditor twoStarts = newFlow("twostarts", 1);
		create(twoStarts, Start.class, 400, 300);
		LogicEditor editor = newFlow("valid", 2);
		page().activate(twoStarts);
		List<String> messages = new ArrayList<>();
		// Scheduled before the action, because Validate shows a modal message box and run()
		// returns only after it is answered.
		answerMessageBoxes(messages);
		selectDiagram(twoStarts);
		action(twoStarts, "Validate").run();
		// The box was shown from ValidateAction.run itself, not from any node's Validate.
		assertEquals("[ValidateAction.run]", messages.toString());
		page().activate(editor);
		messages.clear();
		answerMessageBoxes(messages);
		selectDiagram(editor);
		action(editor, "Validate").run();
		// the Start node reports the valid flow; no node reported a fault
		assertEquals("[Start.Validate]", messages.toString());
		// a choice with two wires is at fault
		Prompt question = first(editor.getLogicDiagram(), Prompt.class);
		LogicLabel paris = (LogicLabel) question.getChildren().get(0);
		// The extra wire is attached straight on the model, without the editor's command, which
		// would refuse a second wire from one choice; it targets terminal "A" of the Disconnect.
		Wire extra = new Wire();
		extra.setSource(paris);
		extra.setSourceTerminal(LogicLabel.TERMINAL_OUT);
		extra.setTarget(first(editor.getLogicDiagram(), Disconnect.class));
		extra.setTargetTerminal("A");
		extra.attachSource();
		extra.attachTarget();
		messages.clear();
		answerMessageBoxes(messages);
		action(editor, "Validate").run();
		assertEquals("[LogicLabel.Validate]", messages.toString());
		// Detached again so that the runs below see only the faults they set up.
		extra.detachSource();
		extra.detachTarget();
		// a catch that goes to a deleted node, and a go-back to a node that does not exist
		Statement gone = create(editor, Statement.class, 500, 500);
		// The prompt's catch now names the statement's id, and the statement is then deleted
		// through the editor, so the catch points at no node.
		question.setGoto(gone.getId());
		viewer(editor).select(part(editor, gone));
		action(editor, ActionFactory.DELETE.getId()).run();
		messages.clear();
		answerMessageBoxes(messages);
		selectDiagram(editor);
		action(editor, "Validate").run();
		// The catch is cleared before the second run, so that run reports only the bad go-back.
		question.setGoto("");
		first(editor.getLogicDiagram(), Statement.class).setBack("S00099");
		// messages is not cleared between the two runs, so the single list ends with one entry
		// from each run, in order.
		answerMessageBoxes(messages);
		action(editor, "Validate").run();
		assertEquals("[Prompt.Validate, Editable.Validate]", messages.toString());
	}

	@Test
	public void simulateStepsThroughTheFlowByTheCallersAnswers() throws Exception {
		LogicEditor editor = newFlow("simulated", 1);
		List<String> heard = new ArrayList<>();
		// The answers must be scheduled first, because the simulation opens one modal dialog after
		// another and the action returns only at its end.
		answerSimulation(heard, "green");
		selectDiagram(editor);
		action(editor, "SimulateSpeech").run();
		// the second choice goes through a Go To to the thanks, then the call ends
		assertEquals("[Welcome to the voting line. Which candidate do you vote for? (red green blue), "
				+ "Thank you, your vote has been counted., Goodbye.]", heard.toString());
		heard.clear();
		answerSimulation(heard, "blue");
		// By DTMF the same flow runs with "blue"; the expected steps show it reaches the same
		// thanks.
		action(editor, "SimulateDTMF").run();
		// by DTMF no choices are offered: the caller keys in the answer
		assertEquals("[Welcome to the voting line. Which candidate do you vote for?, "
				+ "Thank you, your vote has been counted., Goodbye.]", heard.toString());
	}

	/**
	 * Answers each simulation step of the next seconds: keeps what the node says (and the choices
	 * offered), gives the answer where one is asked for, and goes on.
	 */
	static void answerSimulation(List<String> heard, String answer) {
		// Runs on the UI thread inside each simulation dialog's event loop. Every 200 ms it
		// answers at most one visible SimulationDialog, then reschedules itself for up to 100
		// ticks, about twenty seconds, whether or not it answered. A single call therefore serves
		// all the steps of one simulation.
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof SimulationDialog) {
						// The first Text of the dialog holds what the node says.
						String said = all(shell, Text.class).get(0).getText();
						List<org.eclipse.swt.widgets.List> lists = all(shell, org.eclipse.swt.widgets.List.class);
						List<Text> answers = all(shell, Text.class);
						// A list means the node offers choices: they are appended, for example
						// "... (red green blue)", and the answer is selected. Failing that, a
						// second Text is where the caller's answer is typed. A plain statement has
						// neither and is only confirmed.
						if (!lists.isEmpty()) {
							said += " (" + String.join(" ", lists.get(0).getItems()) + ")";
							lists.get(0).setSelection(new String[] { answer });
						} else if (answers.size() > 1)
							answers.get(1).setText(answer);
						heard.add(said);
						// OK ends this step, and the simulation goes on to the next node's dialog.
						press(shell, IDialogConstants.OK_ID);
						break;
					}
				if (++tries < 100)
					display.timerExec(200, this);
			}
		});
	}

	@Test
	public void aSavedFlowReopensAsItWasWithItsReportAndIntermediateXML() throws Exception {
		// Template 3 has a statement with the opening-hours text, followed by a Disconnect.
		LogicEditor editor = newFlow("saved", 3);
		Statement hours = first(editor.getLogicDiagram(), Statement.class);
		create(editor, Statement.class, 60, 400);
		assertTrue(editor.isDirty());
		// A null progress monitor; besides the .cfb, the save writes the .txt report and the .xml
		// read below.
		editor.doSave(null);
		assertFalse(editor.isDirty());
		int nodes = editor.getLogicDiagram().getChildren().size();
		String report = read(project().getFile("saved.txt"));
		assertTrue(report, report.contains(hours.getId()) && report.contains("We are open from nine to five"));
		String xml = read(project().getFile("saved.xml"));
		assertTrue(xml, xml.contains("<callflow>") && xml.contains("<start ") && xml.contains("id=\"" + hours.getId() + "\""));
		// Closed without saving, so the editor opened next reads the flow back from the saved file
		// and not from the model in memory.
		page().closeAllEditors(false);
		LogicEditor reopened = (LogicEditor) IDE.openEditor(page(), project().getFile("saved.cfb"));
		assertEquals(nodes, reopened.getLogicDiagram().getChildren().size());
		Statement again = first(reopened.getLogicDiagram(), Statement.class);
		assertEquals(hours.getId(), again.getId());
		assertEquals("We are open from nine to five, Monday to Friday.", again.getText());
		assertTrue(next(again) instanceof Disconnect);
		// A wire edit part exists again, so the reopened editor rebuilt the wires as well as the
		// nodes.
		assertNotNull(part(reopened, again.getSourceConnections().get(0)));
		// an empty or damaged flow file is not opened as an empty flow that a save would write over it
		IFile damaged = project().getFile("damaged.cfb");
		// force=true; the file holds text that is no flow at all.
		damaged.create(new ByteArrayInputStream("not a flow".getBytes()), true, null);
		// The workbench may open the file in another kind of editor or fail; either way the result
		// must not be a LogicEditor.
		assertFalse(IDE.openEditor(page(), damaged) instanceof LogicEditor);
	}

	@Test
	public void aFlowThatStartsWithAGoToIsSavedAsWellFormedXML() throws Exception {
		LogicEditor editor = newFlow("startgoto", 0);
		Goto jump = create(editor, Goto.class, 300, 250);
		waitFor(() -> part(editor, jump) != null);
		connect(editor, first(editor.getLogicDiagram(), Start.class), jump);
		editor.doSave(null);
		String xml = read(project().getFile("startgoto.xml"));
		// parse throws on XML that is not well formed, which fails the test, so no assertion is
		// needed.
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
	}

	@Test
	public void saveAsWritesTheDiagramAsAPicture() throws Exception {
		LogicEditor editor = newFlow("picture", 2);
		Display display = Display.getCurrent();
		// Waits 500 ms, then looks every 200 ms with no limit for the Save As dialog. It puts
		// "/CallFlows" in each empty field and presses OK.
		display.timerExec(500, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof SaveAsGraphicDialog) {
						for (Text t : all(shell, Text.class))
							if (t.getText().isEmpty())
								t.setText("/CallFlows");
						press(shell, IDialogConstants.OK_ID);
						return;
					}
				display.timerExec(200, this);
			}
		});
		// Opens the modal dialog the runnable above answers; it returns after the picture is
		// written.
		editor.doSaveAs();
		IFile picture = project().getFile("picture.jpg");
		assertTrue(picture.exists());
		// ImageData reads the file from its file-system path, which is why the workspace file's
		// location is used.
		ImageData image = new ImageData(picture.getLocation().toOSString());
		assertTrue(image.width > 500 && image.height > 300);
		// saved again onto the picture, replacing it: a wider flow gives a wider picture
		first(editor.getLogicDiagram(), Disconnect.class).setLocation(new Point(1600, 100));
		List<String> asked = new ArrayList<>();
		// Reschedules itself on every tick until the replace question has been answered. The Save
		// As dialog is answered only while nothing has been recorded, then the "Question" box gets
		// button 0, its first button. The list therefore records the order: "save as", then
		// "replace".
		display.timerExec(500, new Runnable() {
			public void run() {
				if (!asked.contains("replace"))
					display.timerExec(200, this);
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof SaveAsGraphicDialog && asked.isEmpty()) {
						for (Text t : all(shell, Text.class))
							if (t.getText().isEmpty())
								t.setText("/CallFlows");
						asked.add("save as");
						press(shell, IDialogConstants.OK_ID);
						return;
					} else if (shell.isVisible() && "Question".equals(shell.getText())) {
						asked.add("replace");
						press(shell, 0);
						return;
					}
			}
		});
		editor.doSaveAs();
		assertEquals("[save as, replace]", asked.toString());
		assertTrue(new ImageData(picture.getLocation().toOSString()).width > 1600);
	}

	@Test
	public void generateVoiceXMLWritesAFileTheVoiceXMLEditorValidates() throws Exception {
		LogicEditor editor = newFlow("generated", 2);
		// a new confirmation asks about the caller's answer
		assertEquals("Did you say <previous answer>?", create(editor, Confirmation.class, 450, 480).getText());
		editor.doSave(null);
		run(generateMenu(editor), "VoiceXML");
		IFile vxml = project().getFile("generated.vxml");
		assertTrue(vxml.exists());
		String text = read(vxml);
		Prompt question = first(editor.getLogicDiagram(), Prompt.class);
		assertTrue(text, text.contains("<form id=\"" + question.getId() + "\">") && text.contains("<option value=\"Paris\">Paris</option>")
				&& text.contains("Which city is the capital of France?") && text.contains("<goto next=\"#"));
		// and speaks that answer once, in the question
		assertTrue(text, text.replaceAll("\\s+", " ").contains("Did you say <value expr=\"lastResult\" /> ?")
				&& text.indexOf("<value") == text.lastIndexOf("<value"));
		// the generated file is opened in the VoiceXML editor, whose Validate File finds no error
		waitFor(() -> page().getActiveEditor() != null && page().getActiveEditor().getEditorInput().getName().equals("generated.vxml"));
		// The workbench's VoiceXML menu runs Validate File on the active editor, which is the
		// generated file.
		validateMenuAction().run();
		// Only markers on the file itself (DEPTH_ZERO). A marker without a severity reads as -1
		// and passes; the marker's message is shown on failure.
		for (IMarker m : vxml.findMarkers("com.ibm.etools.validation.problemmarker", true, IResource.DEPTH_ZERO))
			assertTrue(m.getAttribute(IMarker.MESSAGE, ""), m.getAttribute(IMarker.SEVERITY, -1) != IMarker.SEVERITY_ERROR);
		// The VoiceXML editor is in front after generation, so the flow editor is brought back
		// before the JSV generation.
		page().activate(editor);
		run(generateMenu(editor), "JSV");
		String jsv = read(project().getFile("generated.jsv"));
		assertTrue(jsv, jsv.contains("<%@") && jsv.contains("<vxml"));
	}

	/** The Generate submenu of the editor's context menu, filled from the code generation extensions. */
	static MenuManager generateMenu(LogicEditor editor) {
		// Builds the editor's context menu into a fresh manager, as the provider does when the
		// menu is shown, and returns its submenu titled "Generate".
		MenuManager menu = new MenuManager();
		((LogicContextMenuProvider) viewer(editor).getContextMenu()).buildContextMenu(menu);
		for (IContributionItem item : menu.getItems())
			if (item instanceof MenuManager && "Generate".equals(((MenuManager) item).getMenuText()))
				return (MenuManager) item;
		throw new AssertionError("no Generate menu");
	}

	static void run(MenuManager menu, String label) {
		// Runs the first direct action item whose label matches; items nested in submenus are not
		// searched.
		for (IContributionItem item : menu.getItems())
			if (item instanceof ActionContributionItem && label.equals(((ActionContributionItem) item).getAction().getText())) {
				((ActionContributionItem) item).getAction().run();
				return;
			}
		throw new AssertionError("no " + label);
	}

	/**
	 * Finds the VoiceXML menu in the workbench window's menu bar and returns its Validate File
	 * action. Items contributed by plug-ins can be wrapped in a SubContributionItem, so both
	 * lookups go through inner.
	 */
	static IAction validateMenuAction() {
		IMenuManager menu = (IMenuManager) inner(((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow())
				.getMenuBarManager().find("com.ibm.voicetools.editor.vxml.menu"));
		return ((ActionContributionItem) inner(menu.find("ValidateFile"))).getAction();
	}

	/**
	 * Returns the wrapped item, or the item itself when it is not wrapped; null gives null.
	 */
	static IContributionItem inner(IContributionItem item) {
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	@Test
	public void importRebuildsAFlowFromItsXML() throws Exception {
		LogicEditor editor = newFlow("imported", 0);
		// Saving the voting flow writes exported.xml, the file that is imported below.
		LogicEditor source = newFlow("exported", 1);
		source.doSave(null);
		// An operating-system path, the kind ImportXML.read is given when a file is chosen in the
		// dialog.
		String xml = project().getFile("exported.xml").getLocation().toOSString();
		// into the flow in front, not the flow opened after it; a component dropped before moves nothing
		page().activate(editor);
		// An origin as an earlier right-click or drop leaves it; the Start location compared below
		// shows that the imported nodes are not shifted by it.
		ContextMenuListener.setOrigin(300, 200);
		// Every top-level node is deleted first, so everything found after the import came from
		// the XML.
		selectAll(editor);
		action(editor, ActionFactory.DELETE.getId()).run();
		assertEquals(0, editor.getLogicDiagram().getChildren().size());
		selectDiagram(editor);
		IAction importAction = action(editor, "Import XML");
		assertTrue(importAction.isEnabled());
		// what Import does with the file chosen in its file dialog
		((ImportXML) importAction).parse(((ImportXML) importAction).read(xml));
		Start start = first(editor.getLogicDiagram(), Start.class);
		// The imported Start keeps the location it has in the source flow.
		assertEquals(first(source.getLogicDiagram(), Start.class).getLocation(), start.getLocation());
		Prompt ask = (Prompt) next(start);
		assertEquals("Welcome to the voting line. Which candidate do you vote for?", ask.getText());
		assertEquals(3, ask.getChildren().size());
		assertEquals("red", ((LogicLabel) ask.getChildren().get(0)).getLabelContents());
		Statement thanks = (Statement) next((LogicSubpart) ask.getChildren().get(0));
		assertTrue(next(thanks) instanceof Disconnect);
		assertTrue(next((LogicSubpart) ask.getChildren().get(1)) instanceof Goto);
		// the title comment keeps its size
		assertEquals(first(source.getLogicDiagram(), Comment.class).getSize(), first(editor.getLogicDiagram(), Comment.class).getSize());
	}

	static void selectAll(LogicEditor editor) {
		// The viewer's contents are the diagram's edit part, so its children are the top-level
		// nodes' edit parts, without wires or choices.
		List<Object> parts = new ArrayList<>(viewer(editor).getContents().getChildren());
		viewer(editor).setSelection(new StructuredSelection(parts));
	}

	@Test
	public void aDroppedComponentIsSetUpOnItsPropertyPages() throws Exception {
		LogicEditor editor = newFlow("rdc", 0);
		IFile definition = project().getFile("date.rdc");
		// A component definition with two input parameters (one required, one with a default), one
		// output parameter, two input prompts, a help prompt and a confirmation prompt.
		String rdc = "<?xml version=\"1.0\"?>\n<component name=\"date\"><input-params><param name=\"id\" required=\"true\" description=\"id\"/>"
				+ "<param name=\"minDate\" defaultValue=\"20000101\" description=\"earliest date\"/></input-params>"
				+ "<output-params><param name=\"date\" description=\"the date said\"/></output-params>"
				+ "<input><prompt-list><prompt>Please say a date.</prompt><prompt>Which date?</prompt></prompt-list><help-list><prompt>Say a date like May fifth.</prompt></help-list></input>"
				+ "<confirm><prompt-list><prompt>Is that right?</prompt></prompt-list></confirm></component>\n";
		// Written only once, because the shared project keeps it for later tests, and creating a
		// file that already exists fails.
		if (!definition.exists())
			definition.create(new ByteArrayInputStream(rdc.getBytes("UTF-8")), true, null);
		// what dropping the file on the diagram does
		ImportXML.importRDC(definition.getLocation().toString(), definition.getProjectRelativePath().toString());
		// The imported component appears in this test's flow, the one in front.
		Processing component = first(editor.getLogicDiagram(), Processing.class);
		assertEquals("date", component.getRDCType());
		waitFor(() -> part(editor, component) != null);
		viewer(editor).setSelection(new StructuredSelection(part(editor, component)));
		List<String> pages = new ArrayList<>();
		Display display = Display.getCurrent();
		// Answers the modal property dialog opened below. It lists each top-level page and its
		// subpages as "Top/Sub", for example "Input/Prompts", then presses OK. The Expand event is
		// sent by hand so that subpages made on expansion exist before they are read.
		display.timerExec(500, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof RDCPropertyDialog) {
						Tree tree = all(shell, Tree.class).get(0);
						for (TreeItem top : tree.getItems()) {
							pages.add(top.getText());
							Event expand = new Event();
							expand.item = top;
							tree.notifyListeners(SWT.Expand, expand);
							for (TreeItem sub : top.getItems())
								pages.add(top.getText() + "/" + sub.getText());
						}
						press(shell, IDialogConstants.OK_ID);
						return;
					}
				display.timerExec(200, this);
			}
		});
		IAction properties = action(editor, "ShowPropertyPageAction");
		assertTrue(properties.isEnabled());
		properties.run();
		assertTrue(pages.toString(), pages.contains("Input/Prompts") && pages.contains("Confirmation/Help") && pages.contains("Input Variables"));
		// The config file for this component, named by its id, is in the project's rdcconfig
		// folder after the dialog closed with OK; it holds both input prompts.
		String config = read(project().getFolder("rdcconfig").getFile("rdc." + component.getId() + "_config.xml"));
		assertTrue(config, config.contains("Please say a date.") && config.contains("Which date?"));
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(config)));
		// what OK on the Input Prompts page does with a changed list; Undo brings the old list back
		List<Object> prompts = new ArrayList<>(component.getConfigVector("Prompts", "Input config"));
		RDCPropertyPageListGenericCommand change = new RDCPropertyPageListGenericCommand("Prompts", "Prompts", "Input config", component);
		change.addNewValue("Prompt 1", "Say a date.", "");
		// Run through the editor so the change is on the command stack, and Undo reverses it.
		editor.executeCommand(change);
		action(editor, ActionFactory.UNDO.getId()).run();
		assertEquals(prompts, new ArrayList<>(component.getConfigVector("Prompts", "Input config")));
		// the start leads to the component; the page made from the flow is a JSP with the component's tag
		connect(editor, first(editor.getLogicDiagram(), Start.class), component);
		editor.doSave(null);
		run(generateMenu(editor), "VoiceXML");
		String page = read(project().getFile("rdc.vxml"));
		assertTrue(page, page.contains("<%@ taglib prefix=\"rdc\"") && page.contains("<rdc:date") && page.contains("config=\"rdcconfig/rdc." + component.getId() + "_config.xml\""));
	}

	/** A component with no input prompts keeps the options the Options page stores in its options file, declared and written as UTF-8. */
	@Test
	public void theOptionsOfAComponentWithoutInputPromptsAreWritten() throws Exception {
		LogicEditor editor = newFlow("options", 0);
		IFile definition = project().getFile("choice.rdc");
		if (!definition.exists())
			definition.create(new ByteArrayInputStream("<?xml version=\"1.0\"?>\n<component name=\"selectOne\"/>\n".getBytes("UTF-8")), true, null);
		ImportXML.importRDC(definition.getLocation().toString(), definition.getProjectRelativePath().toString());
		Processing component = first(editor.getLogicDiagram(), Processing.class);
		// what OK on the Options page does
		RDCPropertyPageListGenericCommand change = new RDCPropertyPageListGenericCommand("Options", "Options", "Option config", component);
		// The label has a non-ASCII letter; read decodes as UTF-8, so the assertion finds it only
		// if the file was written as UTF-8.
		change.addNewValue("R\u00f8d", "1", "red");
		editor.executeCommand(change);
		// Called directly, so the options file is written from the options the command just set.
		component.getConfig().generateOptionsFile(component);
		String options = read(project().getFolder("rdcconfig").getFile("options." + component.getId() + "_options.xml"));
		assertTrue(options, options.contains("value=\"red\"") && options.contains("R\u00f8d"));
	}

	/** A component whose Options page holds no options names no options file in its tag, as none is written. */
	@Test
	public void aComponentWithoutOptionsNamesNoOptionsFile() throws Exception {
		LogicEditor editor = newFlow("nooptions", 0);
		IFile definition = project().getFile("choice.rdc");
		if (!definition.exists())
			definition.create(new ByteArrayInputStream("<?xml version=\"1.0\"?>\n<component name=\"selectOne\"/>\n".getBytes("UTF-8")), true, null);
		ImportXML.importRDC(definition.getLocation().toString(), definition.getProjectRelativePath().toString());
		Processing component = first(editor.getLogicDiagram(), Processing.class);
		// what OK on the Options page does with no options
		editor.executeCommand(new RDCPropertyPageListGenericCommand("Options", "Options", "Option config", component));
		// The tag is generated with a null second argument.
		String tag = component.getConfig().generateCode(component, null);
		assertFalse(tag, tag.contains("optionList"));
	}

	/** A dialog's slider takes a range that lies above the default maximum of 100. */
	@Test
	public void dialogSlidersTakeARangeAboveTheDefaultMaximum() {
		Shell shell = new Shell(Display.getCurrent());
		try {
			// SWT ignores a minimum that is not below the current maximum, and a new slider's
			// maximum is 100, so a minimum of 150 holds only if the range was set in an order that
			// allows it.
			assertEquals(150, new BasicDialog(shell).createSlider(shell, false, 150, 300, 1, 10, 10, 200, null, 0).getMinimum());
			// The same check on the shared tools dialog, through an anonymous subclass instance.
			assertEquals(150, new ToolsBasicDialog(shell, "") {}.createSlider(shell, false, 150, 300, 1, 10, 10, 200, null, 0).getMinimum());
		} finally {
			// The shell exists only for these sliders and is disposed even when an assertion
			// fails.
			shell.dispose();
		}
	}

	@Test
	public void theContextMenuOffersToSaveTheFlowAsAComponent() throws Exception {
		LogicEditor editor = newFlow("component", 1);
		MenuManager menu = new MenuManager();
		((LogicContextMenuProvider) viewer(editor).getContextMenu()).buildContextMenu(menu);
		List<String> opened = new ArrayList<>();
		// Scheduled before the menu item runs, because the component dialog is modal; one recorded
		// message shows the dialog opened once.
		closeDialog("Save as Reusable Dialog Component", opened);
		run(menu, "Save as Reusable Dialog Component...");
		assertEquals(1, opened.size());
	}

	/** Presses the dialog button made for this id (IDialogConstants). */
	static void press(Shell shell, int id) {
		// Dialog buttons carry their id (OK_ID is 0) as data. Buttons without text are skipped,
		// because the recorder's buttons carry small ids as data too. The button is pressed by
		// sending Selection as a click does.
		for (Button b : all(shell, Button.class))
			if (Integer.valueOf(id).equals(b.getData()) && b.getText().length() > 0) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + id);
	}

	@Test
	public void wizardRefusesAFileThatIsNoCallFlow() throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("Call Flow Builder").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project()));
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The field is found by its default name ending in .cfb; get() throws if there is
			// none.
			Text fileName = all(dialog.getShell(), Text.class).stream().filter(t -> t.getText().endsWith(".cfb")).findFirst().get();
			fileName.setText("flow.txt");
			assertFalse(wizard.canFinish());
			assertEquals("The file name must end in .cfb", wizard.getPages()[0].getErrorMessage());
			// An upper-case extension is accepted.
			fileName.setText("flow.CFB");
			assertTrue(wizard.canFinish());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void nodesAreCopiedRenamedAndDeletedWithUndo() throws Exception {
		LogicEditor editor = newFlow("edited", 1);
		LogicDiagram diagram = editor.getLogicDiagram();
		Start start = first(diagram, Start.class);
		Statement thanks = first(diagram, Statement.class);
		// a node has one wire out: the Start node's second wire and a wire to itself are refused
		assertNull(part(editor, start).getCommand(connectionStart(part(editor, start))));
		// copy and paste
		viewer(editor).select(part(editor, thanks));
		action(editor, "cfdCopy").run();
		// The diagram is selected, so the paste goes onto the diagram.
		selectDiagram(editor);
		IAction paste = action(editor, ActionFactory.PASTE.getId());
		assertTrue(paste.isEnabled());
		paste.run();
		List<Statement> statements = new ArrayList<>();
		for (Object o : diagram.getChildren())
			if (o instanceof Statement)
				statements.add((Statement) o);
		assertEquals(2, statements.size());
		// The pasted statement comes second among the diagram's children, after the original.
		Statement copy = statements.get(1);
		assertEquals(thanks.getText(), copy.getText());
		assertFalse(thanks.getId().equals(copy.getId()));
		// direct edit of the copy's text
		waitFor(() -> part(editor, copy) != null);
		viewer(editor).select(part(editor, copy));
		// Opens the cell editor on the selected copy; it is the first Text on the canvas.
		action(editor, "Direct Edit").run();
		Text cell = all((Composite) viewer(editor).getControl(), Text.class).get(0);
		cell.setText("Thank you again.");
		cell.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("Thank you again.", copy.getText());
		// deleting a node takes its wires and choices' wires with it; undo brings them back
		Prompt ask = first(diagram, Prompt.class);
		viewer(editor).select(part(editor, ask));
		action(editor, ActionFactory.DELETE.getId()).run();
		assertFalse(diagram.getChildren().contains(ask));
		// Deleting the prompt also removed the Start's wire into it and the wire from its first
		// choice to the thanks statement.
		assertEquals(0, start.getSourceConnections().size());
		assertEquals(0, thanks.getTargetConnections().size());
		action(editor, ActionFactory.UNDO.getId()).run();
		assertEquals(ask, next(start));
		// Undo restored the choice too, with its wire to the thanks statement.
		assertEquals(thanks, next((LogicSubpart) ask.getChildren().get(0)));
		assertNotNull(part(editor, start.getSourceConnections().get(0)));
		// a cut node is brought back by undo
		viewer(editor).select(part(editor, copy));
		// cfdCut removes the node through the command stack, so one Undo restores it.
		action(editor, "cfdCut").run();
		assertFalse(diagram.getChildren().contains(copy));
		action(editor, ActionFactory.UNDO.getId()).run();
		assertTrue(diagram.getChildren().contains(copy));
	}

	@Test
	public void selectAllCopyAndPasteKeysActOnTheFlowInFront() throws Exception {
		LogicEditor front = newFlow("keysfront", 1);
		LogicEditor other = newFlow("keysother", 2);
		page().activate(front);
		int nodes = front.getLogicDiagram().getChildren().size(), others = other.getLogicDiagram().getChildren().size();
		// what Ctrl+A, Ctrl+C and Ctrl+V run
		IHandlerService keys = page().getWorkbenchWindow().getService(IHandlerService.class);
		keys.executeCommand("org.eclipse.ui.edit.selectAll", null);
		// Select All selected one edit part per top-level node of the front flow.
		assertEquals(nodes, viewer(front).getSelectedEditParts().size());
		keys.executeCommand("org.eclipse.ui.edit.copy", null);
		selectDiagram(front);
		keys.executeCommand("org.eclipse.ui.edit.paste", null);
		assertTrue(front.getLogicDiagram().getChildren().size() > nodes);
		// The flow behind is untouched.
		assertEquals(others, other.getLogicDiagram().getChildren().size());
	}

	static CreateConnectionRequest connectionStart(GraphicalEditPart from) {
		// The press step of the connection tool: both source and target are the pressed node, and
		// the location is its center in viewer coordinates.
		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setSourceEditPart(from);
		request.setTargetEditPart(from);
		request.setLocation(center(from));
		return request;
	}

	@Test
	public void aPromptIsRecordedAndPlayedFromItsNode() throws Exception {
		LogicEditor editor = newFlow("recorded", 2);
		Statement welcome = first(editor.getLogicDiagram(), Statement.class);
		// editing the text gives the node its prompt and the prompt's audio file
		welcome.setText("Welcome to the show.");
		StatementFigure figure = (StatementFigure) part(editor, welcome).getFigure();
		waitFor(() -> figure.getAudioRect() != null);
		List<String> steps = new ArrayList<>();
		Display display = Display.getCurrent();
		// Reschedules itself until all three steps are recorded. The flags keep each dialog from
		// being handled twice: the prompts dialog is still open, under the recorder, on ticks that
		// run inside the recorder's event loop. In the prompts dialog it records the first
		// prompt's text from column 1, selects that row and sends MouseUp to the Record button,
		// which opens the recorder. In the recorder it presses record (id 1), and 1.5 seconds
		// later stop (id 3), then closes it.
		display.timerExec(300, new Runnable() {
			boolean prompts, recorder;

			public void run() {
				if (steps.size() < 3)
					display.timerExec(200, this);
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof PromptConfig && !prompts) {
						prompts = true;
						steps.add("prompts " + all(shell, Table.class).get(0).getItem(0).getText(1));
						all(shell, Table.class).get(0).select(0);
						for (Button b : all(shell, Button.class))
							if (b.getText().startsWith("Record"))
								b.notifyListeners(SWT.MouseUp, new Event());
						// the recorder ran in between; the prompts dialog is done
						press(shell, IDialogConstants.OK_ID);
					} else if (shell.isVisible() && shell.getData() instanceof AudioEditDialog && !recorder) {
						recorder = true;
						Button record = audioButton(shell, 1), stop = audioButton(shell, 3);
						record.notifyListeners(SWT.Selection, new Event());
						steps.add("recording");
						display.timerExec(1500, () -> {
							stop.notifyListeners(SWT.Selection, new Event());
							steps.add("stopped");
							shell.close();
						});
					}
			}
		});
		((EditableEditPart) part(editor, welcome)).launchAudio(figure.getAudioRect().getCenter());
		assertEquals("[prompts Welcome to the show., recording, stopped]", steps.toString());
		// The recording is kept in the flow's audio folder under the statement's id followed by
		// s1.au; more than 1000 bytes shows sound was written.
		IFile audio = project().getFolder("recorded Audio").getFile(welcome.getId() + "s1.au");
		assertTrue(waitFor(() -> audio.getLocation().toFile().length() > 1000));
	}

	/** The recorder's button with this id: 1 record, 2 play, 3 stop (buttons without text). */
	static Button audioButton(Shell shell, int id) {
		// Finds the button with this id as data and no text, unlike press, which skips textless
		// buttons.
		for (Button b : all(shell, Button.class))
			if (Integer.valueOf(id).equals(b.getData()) && b.getText().isEmpty())
				return b;
		throw new AssertionError("no audio button " + id);
	}

	@Test
	public void aVoicePortletPageIsGeneratedInAWebProjectsWebContent() throws Exception {
		// a web project made by the web project wizard
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("PortletProjectCreation").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			all(dialog.getShell(), Text.class).get(0).setText("Portal");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IProject web = ResourcesPlugin.getWorkspace().getRoot().getProject("Portal");
		IFolder content = web.getFolder("WebContent");
		assertTrue(content.exists());
		// its first build, which the prompt builder passes over (the automatic build may come later in a busy workspace)
		web.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		// a project whose name begins the web project's name is not taken for it
		IProject porta = ResourcesPlugin.getWorkspace().getRoot().getProject("Porta");
		// "Porta" begins "Portal"; it exists only while the page is generated and is deleted right
		// after.
		porta.create(null);
		// The flow is made in WebContent, the only place a portlet page is generated.
		LogicEditor editor = newFlow("portlet", 3, content);
		// the audio folder is made beside the flow in the subfolder
		assertTrue(content.getFolder("portlet Audio").exists());
		editor.doSave(null);
		run(generateMenu(editor), "Voice Portlet (JSV)");
		porta.delete(true, null);
		String page = read(content.getFile("portlet.jsv"));
		Prompt menu = first(editor.getLogicDiagram(), Prompt.class);
		// a page fragment: the page directive and the forms, without the document's own lines
		assertTrue(page, page.startsWith("<%@") && page.contains("<form id=\"" + menu.getId() + "\">"));
		assertFalse(page, page.contains("<vxml") || page.contains("<?xml"));
		// the prompt builder keeps the prompts of the project's VoiceXML pages
		content.getFile("hello.vxml").create(new ByteArrayInputStream(("<vxml version=\"2.0\"><form><block>\n"
				+ "<prompt><audio src=\"hello.wav\">Hello there</audio></prompt>\n</block></form></vxml>\n").getBytes("UTF-8")), true, null);
		web.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null); // Project > Build Project
		// The prompt builder writes the prompts it collected into AudioPrompt.vap at the project's
		// root.
		assertTrue(read(web.getFile("AudioPrompt.vap")).contains("Hello there"));
		// outside WebContent no page is made
		List<String> errors = new ArrayList<>();
		// Scheduled before generation; the refusal is shown in a modal Error dialog, and its
		// message is recorded.
		closeDialog("Error", errors);
		page().closeAllEditors(false);
		// Made at the web project's root, outside WebContent.
		LogicEditor outside = newFlow("outside", 0, web);
		outside.doSave(null);
		run(generateMenu(outside), "Voice Portlet (JSV)");
		assertEquals("[A voice portlet page is generated only from a call flow in the WebContent folder of a web project.]", errors.toString());
		assertFalse(web.getFile("outside.jsv").exists());
		// nor in a folder whose name only begins with WebContent
		errors.clear();
		closeDialog("Error", errors);
		IFolder old = web.getFolder("WebContentOld");
		old.create(true, true, null);
		LogicEditor copy = newFlow("old", 0, old);
		copy.doSave(null);
		run(generateMenu(copy), "Voice Portlet (JSV)");
		assertEquals("[A voice portlet page is generated only from a call flow in the WebContent folder of a web project.]", errors.toString());
		assertFalse(old.getFile("old.jsv").exists());
		// nor in a project that is no web project
		errors.clear();
		closeDialog("Error", errors);
		// In the shared project, which is not a web project; the flow is not saved first, and the
		// refusal comes anyway.
		LogicEditor plain = newFlow("plain", 0);
		run(generateMenu(plain), "Voice Portlet (JSV)");
		assertEquals("[A voice portlet page is generated only in a dynamic web project.]", errors.toString());
		assertFalse(project().getFile("plain.jsv").exists());
	}

	/** Closes the next dialog with this title, keeping its message. */
	static void closeDialog(String title, List<String> messages) {
		// Waits 300 ms, then looks every 200 ms with no limit for a visible shell with this title.
		// It keeps the longest Label text, the dialog's message rather than shorter labels, and
		// then closes the shell.
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						String message = "";
						for (Label label : all(shell, Label.class))
							if (label.getText().length() > message.length())
								message = label.getText();
						messages.add(message);
						shell.close();
						return;
					}
				display.timerExec(200, this);
			}
		});
	}

	@Test
	public void thePropertySheetSetsAPromptsGrammarAndBargeIn() throws Exception {
		LogicEditor editor = newFlow("properties", 1);
		Prompt ask = first(editor.getLogicDiagram(), Prompt.class);
		// what the property sheet shows for the selected node and writes back when a value changes
		IPropertySource node = part(editor, ask).getAdapter(IPropertySource.class);
		PromptPropertySource properties = (PromptPropertySource) node.getPropertyValue(LogicSubpart.ID_OBJECT);
		// Grammar is set as the index of "number" in the source's list of grammars, and barge-in
		// as index 0, which the model reads as "false".
		properties.setPropertyValue(PromptPropertySource.ID_GRAMMAR, Integer.valueOf(PromptPropertySource.getGrammarIndex("number")));
		properties.setPropertyValue(PromptPropertySource.ID_BARGE, Integer.valueOf(0));
		// Writing the nested source back to the node is what applies the new values to the prompt.
		node.setPropertyValue(LogicSubpart.ID_OBJECT, properties);
		assertEquals("number", ask.getGrammar());
		assertEquals("false", ask.getBargeIn());
		// the score's check says what it takes
		for (IPropertyDescriptor d : properties.getPropertyDescriptors())
			if (PromptPropertySource.ID_SCORE.equals(d.getId()))
				assertEquals("Enter a whole number from 0 to 100", d.createPropertyEditor(viewer(editor).getControl().getShell()).getValidator().isValid("0.5"));
		// the Global commands node is titled by its name
		Link commands = create(editor, Link.class, 600, 400);
		assertEquals("Global commands", part(editor, commands).getAdapter(IPropertySource.class).getPropertyValue(LogicSubpart.ID_OBJECT));
		editor.doSave(null);
		String xml = read(project().getFile("properties.xml"));
		assertTrue(xml, xml.contains("bargein=\"false\"") && xml.contains("builtin value=\"number\""));
		run(generateMenu(editor), "VoiceXML");
		String vxml = read(project().getFile("properties.vxml"));
		assertTrue(vxml, vxml.contains("<field name=\"" + ask.getId() + "\" type=\"number\">") && vxml.contains("<prompt bargein=\"false\">"));
	}

	@Test
	public void zoomAndAlignActOnTheDiagram() throws Exception {
		LogicEditor editor = newFlow("aligned", 3);
		ZoomManager zoom = (ZoomManager) editor.getAdapter(ZoomManager.class);
		action(editor, GEFActionConstants.ZOOM_IN).run();
		// One zoom-in step from the new editor's zoom comes to 1.5.
		assertEquals(1.5, zoom.getZoom(), 0.001);
		List<Statement> statements = new ArrayList<>();
		for (Object o : editor.getLogicDiagram().getChildren())
			if (o instanceof Statement)
				statements.add((Statement) o);
		statements.get(0).setLocation(new Point(470, 60));
		statements.get(1).setLocation(new Point(500, 220));
		// The last selected part is the primary selection that GEF aligns to, so both statements
		// take statement 0's x, 470.
		viewer(editor).setSelection(new StructuredSelection(new Object[] { part(editor, statements.get(1)), part(editor, statements.get(0)) }));
		action(editor, GEFActionConstants.ALIGN_LEFT).run();
		assertEquals(statements.get(0).getLocation().x, statements.get(1).getLocation().x);
	}

	@Test
	public void aWideFlowIsPrintedOverSeveralPages() throws Exception {
		LogicEditor editor = newFlow("printed", 1);
		// Placed far right and down, so the diagram spans more pages than one.
		first(editor.getLogicDiagram(), Disconnect.class).setLocation(new Point(2400, 1600));
		java.io.File pdf = new java.io.File(project().getLocation().toFile(), "printed.pdf");
		PrinterData printer = null;
		// The printer named "Print to File" is used, set to write a file into the project; if
		// several have that name, the last is used.
		for (PrinterData p : Printer.getPrinterList())
			if (p.name.equals("Print to File"))
				printer = p;
		printer.printToFile = true;
		printer.fileName = pdf.getPath();
		List<String> question = new ArrayList<>();
		Display display = Display.getCurrent();
		// Answers the modal "Print Call Flow" question with button 0, recording its title.
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && "Print Call Flow".equals(shell.getText())) {
						question.add(shell.getText());
						press(shell, 0);
						return;
					}
				display.timerExec(200, this);
			}
		});
		// what Print does with the printer chosen in its print dialog: asks, then prints every page
		new PrintMultiPageOperation(new Printer(printer), viewer(editor)).run("printed");
		assertEquals("[Print Call Flow]", question.toString());
		// the print system writes the file after the job, in its own time
		assertTrue(waitFor(() -> pdf(pdf).trim().endsWith("%%EOF")));
		String content = pdf(pdf);
		// Counts "/Type /Page" entries not followed by "s", which leaves out the /Pages tree node;
		// split with limit -1 keeps empty pieces, so the count is pieces minus one. For example,
		// two page entries give three pieces and two pages.
		int pages = content.split("/Type\\s*/Page[^s]", -1).length - 1;
		assertTrue(pages + " pages", pages > 4);
	}

	/**
	 * ISO-8859-1 maps each byte to one character, so binary PDF content keeps its text markers for
	 * searching.
	 */
	static String pdf(java.io.File file) {
		try {
			return new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
		} catch (java.io.IOException e) {
			// A file not written yet reads as empty, so the waitFor above keeps waiting.
			return "";
		}
	}

	/**
	 * Answers the next message box (a native dialog) opened in the next seconds with Enter, keeping
	 * the model class and method that showed it.
	 */
	public static void answerMessageBoxes(List<String> shownBy) {
		// Runs every 300 ms for up to 30 ticks, about nine seconds, and answers one box. A native
		// box runs its own event loop, so this runnable, run from inside it, finds MessageBox.open
		// on its own stack.
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			int tries = 0;

			public void run() {
				StackTraceElement[] stack = Thread.currentThread().getStackTrace();
				for (int i = 0; i < stack.length; i++)
					if (stack[i].getClassName().endsWith("MessageBox") && "open".equals(stack[i].getMethodName())) {
						// Frames after open are its callers. The first caller whose class does not
						// end in Dialog is recorded as class and method, with the package cut at
						// the last dot, for example "ValidateAction.run".
						for (int j = i + 1; j < stack.length; j++)
							if (!stack[j].getClassName().endsWith("Dialog")) {
								shownBy.add(stack[j].getClassName().replaceAll(".*\\.", "") + "." + stack[j].getMethodName());
								break;
							}
						// The native box has no SWT widgets to notify, so Enter is posted to the
						// operating system as a key-down and key-up pair.
						for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
							Event e = new Event();
							e.type = type;
							e.character = SWT.CR;
							e.keyCode = SWT.CR;
							display.post(e);
						}
						return;
					}
				if (++tries < 30)
					display.timerExec(300, this);
			}
		});
	}

	static void selectDiagram(LogicEditor editor) {
		// Selects the diagram's own edit part, the selection that Validate, Paste and Import act
		// on here.
		viewer(editor).setSelection(new StructuredSelection(viewer(editor).getContents()));
	}

	/** Draws a wire from the source to the target as the connection tool does: press on the source, release on the target. */
	static void connect(LogicEditor editor, LogicSubpart source, LogicSubpart target) {
		// One request serves both steps, as with the tool. The press on the source must give a
		// command, showing the source accepts a new wire; the release on the target gives the
		// command that makes the wire, and it is run through the editor.
		GraphicalEditPart from = part(editor, source), to = part(editor, target);
		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setSourceEditPart(from);
		request.setTargetEditPart(from);
		request.setLocation(center(from));
		Command start = from.getCommand(request);
		assertNotNull(start);
		request.setType(RequestConstants.REQ_CONNECTION_END);
		request.setTargetEditPart(to);
		request.setLocation(center(to));
		execute(editor, to.getCommand(request));
	}

	static Point center(GraphicalEditPart part) {
		// Copied because getBounds gives the figure's own rectangle, and translateToAbsolute would
		// move the figure.
		Rectangle r = part.getFigure().getBounds().getCopy();
		// Adds the parents' offsets and the zoom, so the center is in the coordinates a mouse
		// location in a request uses.
		part.getFigure().translateToAbsolute(r);
		return r.getCenter();
	}

	static void execute(LogicEditor editor, Command command) {
		// A missing or unexecutable command fails here instead of doing nothing; executed through
		// the editor, it can be undone and redone.
		assertNotNull(command);
		assertTrue(command.canExecute());
		editor.executeCommand(command);
	}

	/** The editor's action of this id (its menus and keys run the same). */
	static IAction action(LogicEditor editor, String id) {
		// Looked up by id in the editor's registry; null when no action has that id.
		return ((ActionRegistry) editor.getAdapter(ActionRegistry.class)).getAction(id);
	}

	static GraphicalViewer viewer(LogicEditor editor) {
		return (GraphicalViewer) editor.getAdapter(GraphicalViewer.class);
	}

	static GraphicalEditPart part(LogicEditor editor, Object model) {
		// The registry maps each model object to its edit part; the result is null until the
		// viewer has made that part, which is why tests wait for it.
		return (GraphicalEditPart) viewer(editor).getEditPartRegistry().get(model);
	}

	static <T> T first(LogicDiagram diagram, Class<T> type) {
		// Only top-level nodes, in diagram order; choices inside a prompt are not searched, and
		// null means none of that class.
		for (Object o : diagram.getChildren())
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	/** The part the first wire leaving this one goes to. */
	static LogicSubpart next(LogicSubpart part) {
		// Throws when the part has no outgoing wire.
		return ((Wire) part.getSourceConnections().get(0)).getTarget();
	}

	static String read(IFile file) throws Exception {
		// The \A delimiter makes the whole content one token; an empty file has none and gives "".
		// The scanner closes the stream.
		try (Scanner s = new Scanner(file.getContents(), "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
