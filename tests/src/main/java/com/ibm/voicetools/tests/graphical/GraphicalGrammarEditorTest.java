/*
 * UI tests that open grammar files in the workbench's multi-page editor, turn to the graphics page
 * and drive it as a user would: palette tools clicked through the edit domain, in-place text
 * editors, context menu actions, a repeat dialog and the SISR tag editor view. openGraphics writes
 * each grammar into the "Graphical" project from GRAMMAR, the test's rules and a closing tag. It
 * then waits with Ui.waitFor, which runs the event loop for at most 20 seconds, until the model
 * and the viewer are filled. Each test then checks the drawn model and the source text, which
 * source reads with its whitespace collapsed. Setup clears the chosen engine and activates the
 * window; teardown closes the editors unsaved and restores the engine.
 */
package com.ibm.voicetools.tests.graphical;

import static com.ibm.voicetools.tests.ide.Ui.waitFor;

import static org.junit.Assert.*;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.editor.multipage.srgxml.ui.internal.tabletree.SRGXMLMultiPageEditorPart;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.model.*;
import com.ibm.voicetools.grammar.graphical.outline.OverviewOutlinePage;
import com.ibm.voicetools.grammar.graphical.tageditor.SISREditorView;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.part.PageBookView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The graphics page of the SRGS grammar editor: the grammar drawn, rule and token added from the
 * palette, a tag edited in the SISR tag editor; the source page follows.
 */
public class GraphicalGrammarEditorTest {
	/**
	 * The header names "answer" as root, so every test calls its first rule answer and expects it
	 * drawn as a RootRule.
	 */
	static final String GRAMMAR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" xml:lang=\"en-US\" root=\"answer\">\n";

	/**
	 * Saved in setup and written back in closeEditors, so the tests leave the engine preference as
	 * they found it.
	 */
	private String previousEngine;

	/**
	 * No speech engine is chosen (with one, opening a grammar may check its words under a progress dialog)
	 * and the workbench window has the keyboard focus, as a click in it gives: with no window manager, a
	 * dialog that closes (an earlier test's) leaves the focus on no window while SWT may still take the
	 * workbench window for the active one, so another shell is activated first.
	 */
	@Before
	public void activateWindowWithNoEngine() {
		previousEngine = EnginesPlugin.getDefault().getPreferenceStore().getString(EnginesPlugin.PREF_SELECTED_ENGINE);
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, "");
		Shell window = page().getWorkbenchWindow().getShell();
		// A 1×1 shell with no trim exists only to take the activation, so that activating the
		// window afterwards is a real change of the active shell.
		Shell other = new Shell(window.getDisplay(), SWT.NO_TRIM);
		other.setBounds(0, 0, 1, 1);
		// Index 0 records the small shell's Activate event and index 1 the window's; an array lets
		// the lambdas set them.
		boolean[] active = new boolean[2];
		other.addListener(SWT.Activate, e -> active[0] = true);
		Listener windowActive = e -> active[1] = true;
		window.addListener(SWT.Activate, windowActive);
		other.open();
		other.forceActive();
		waitFor(() -> active[0]);
		window.forceActive();
		// Each force is waited for in turn, so the window is known to be active when the test
		// starts.
		waitFor(() -> active[1]);
		// The listener is taken off so it stays with this setup only.
		window.removeListener(SWT.Activate, windowActive);
		other.dispose();
	}

	@After
	public void closeEditors() {
		// Editors close without saving. Each test creates its own file name, because IFile.create
		// fails on a file that already exists.
		page().closeAllEditors(false);
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, previousEngine);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Opens the grammar in its editor and turns to the graphics page. */
	static GrammarBuilderEditor openGraphics(String name, String rules) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Graphical");
		// The project is created on first use and opened on each call.
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream((GRAMMAR + rules + "</grammar>\n").getBytes("UTF-8")), true, null);
		SRGXMLMultiPageEditorPart editor = (SRGXMLMultiPageEditorPart) IDE.openEditor(page(), file, true);
		GrammarBuilderEditor graphics = null;
		// When more than one page is a GrammarBuilderEditor, the last one found is used.
		for (Object page : editor.getEditorSynchronizer().getEditors())
			if (page instanceof GrammarBuilderEditor)
				graphics = (GrammarBuilderEditor) page;
		assertNotNull("graphics page", graphics);
		editor.setActiveEditorPage(editor.getEditorIndex(graphics));
		GrammarBuilderEditor shown = graphics;
		// The test needs drawn rules and a canvas with height before it reads figure bounds or
		// clicks at points on them.
		assertTrue(waitFor(() -> !shown.getParentModel().getChildren().isEmpty()
				&& shown.getGraphicalViewer().getControl().getSize().y > 0));
		return graphics;
	}

	static String source(GrammarBuilderEditor graphics) {
		ITextEditor text = graphics.getMultiPageEditor().getAdapter(ITextEditor.class);
		IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
		// Collapsing whitespace runs to one space lets assertions match text such as "<item
		// repeat=\"0-1\"> yes </item>".
		return document.get().replaceAll("\\s+", " ");
	}

	static List rule(GrammarBuilderEditor graphics, int index) {
		// Returns the drawn sequence of the rule in the stack at this index: head at 0, then
		// connections and elements.
		return ((StackContainer) graphics.getParentModel().getChildren().get(index)).getRule().getParent().getChildren();
	}

	static GraphicalEditPart part(GrammarBuilderEditor graphics, Object model) {
		// Returns null for a model element that has no edit part in the viewer.
		return (GraphicalEditPart) graphics.getGraphicalViewer().getEditPartRegistry().get(model);
	}

	static PaletteEntry entry(PaletteContainer container, String label) {
		// Depth-first by label: an entry matching at this level is returned before any nested
		// container is searched.
		for (Object child : container.getChildren()) {
			if (child instanceof PaletteEntry && label.equals(((PaletteEntry) child).getLabel()))
				return (PaletteEntry) child;
			if (child instanceof PaletteContainer && entry((PaletteContainer) child, label) != null)
				return entry((PaletteContainer) child, label);
		}
		return null;
	}

	/** Picks the palette tool of this label and clicks with it at the point of the canvas. */
	static void paletteClick(GrammarBuilderEditor graphics, String label, int x, int y) {
		GraphicalViewer viewer = graphics.getGraphicalViewer();
		EditDomain domain = viewer.getEditDomain();
		ToolEntry tool = (ToolEntry) entry(domain.getPaletteViewer().getPaletteRoot(), label);
		assertNotNull(label, tool);
		// The tool is made active on the palette viewer, and the mouse events are then given to
		// the edit domain directly, not through SWT.
		domain.getPaletteViewer().setActiveTool(tool);
		Event event = new Event();
		event.widget = viewer.getControl();
		event.button = 1;
		event.x = x;
		event.y = y;
		// Move, press and release all happen at the same point, a left-button click with the
		// active tool, with the move first as a real pointer would.
		domain.mouseMove(new MouseEvent(event), viewer);
		domain.mouseDown(new MouseEvent(event), viewer);
		domain.mouseUp(new MouseEvent(event), viewer);
	}

	/** Types the text in the in-place editor that opened and presses Enter. */
	static void typeInPlace(String text) {
		Text[] editor = new Text[1];
		// The lambda keeps the focused Text in an array so it can be used after waitFor returns.
		assertTrue(waitFor(() -> Display.getCurrent().getFocusControl() instanceof Text
				&& (editor[0] = (Text) Display.getCurrent().getFocusControl()) != null));
		editor[0].setText(text);
		// DefaultSelection is the event Enter sends from a single-line Text, so the in-place edit
		// is committed.
		editor[0].notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	public void grammarIsDrawnOnTheGraphicsPage() throws Exception {
		GrammarBuilderEditor graphics = openGraphics("drawn.grxml",
				"<rule id=\"answer\" scope=\"public\">yes <one-of><item>please</item><item><ruleref uri=\"#no\"/></item></one-of></rule>\n"
						+ "<rule id=\"no\">no thanks</rule>\n");
		// answer and the private rule no make two stacks.
		assertTrue(waitFor(() -> graphics.getParentModel().getChildren().size() == 2));
		List answer = rule(graphics, 0);
		assertTrue(answer.get(0) instanceof RootRule);
		assertEquals("yes", ((RuleItem) answer.get(2)).getText());
		RuleAlternative alternative = (RuleAlternative) answer.get(4);
		// The rule reference is drawn as a RuleReference with the referenced id as its text, in
		// the alternative's second place.
		assertEquals("no", ((RuleReference) alternative.getChildren().get(1)).getText());
		assertNotNull(part(graphics, alternative.getChildren().get(1)));
		assertEquals("no", ((IRule) rule(graphics, 1).get(0)).getText());
		assertTrue(rule(graphics, 1).get(0) instanceof PrivateRule);

		// an edit of the source is drawn when the graphics page is shown again
		SRGXMLMultiPageEditorPart editor = (SRGXMLMultiPageEditorPart) graphics.getMultiPageEditor();
		ITextEditor text = (ITextEditor) editor.getAdapter(ITextEditor.class);
		editor.setActiveEditorPage(editor.getEditorIndex(text));
		IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
		// "thanks" is six characters; it is replaced by "sure" while the source page is active.
		document.replace(document.get().indexOf("thanks"), 6, "sure");
		editor.setActiveEditorPage(editor.getEditorIndex(graphics));
		// In rule no, "no" is at index 2 and the second token at 4. The wait allows for the new
		// text being drawn only when the graphics page is shown again.
		assertTrue(waitFor(() -> graphics.getParentModel().getChildren().size() == 2
				&& "sure".equals(((RuleItem) rule(graphics, 1).get(4)).getText())));

		// the outline of the graphics page is its overview
		if (page().findView(IPageLayout.ID_OUTLINE) != null)
			page().hideView(page().findView(IPageLayout.ID_OUTLINE));
		PageBookView outline = (PageBookView) page().showView(IPageLayout.ID_OUTLINE);
		assertTrue(waitFor(() -> outline.getCurrentPage() instanceof OverviewOutlinePage));
	}

	@Test
	public void switchingPagesLeavesOneSetOfStatusLineItems() throws Exception {
		GrammarBuilderEditor graphics = openGraphics("status.grxml", "<rule id=\"answer\">yes</rule>\n");
		SRGXMLMultiPageEditorPart editor = (SRGXMLMultiPageEditorPart) graphics.getMultiPageEditor();
		int source = editor.getEditorIndex((ITextEditor) editor.getAdapter(ITextEditor.class));
		SubContributionManager line = (SubContributionManager) editor.getEditorSite().getActionBars().getStatusLineManager();
		editor.setActiveEditorPage(source);
		// The status line items are counted with the source page active. After a visit to the
		// graphics page and back, the same count means no item was left behind by the switch.
		int items = line.getParent().getItems().length;
		editor.setActiveEditorPage(editor.getEditorIndex(graphics));
		editor.setActiveEditorPage(source);
		assertEquals(items, line.getParent().getItems().length);
	}

	@Test
	public void ruleAndTokenFromThePaletteReachTheSource() throws Exception {
		GrammarBuilderEditor graphics = openGraphics("palette.grxml", "<rule id=\"answer\">yes</rule>\n");
		// The click goes 60 pixels below answer's sequence figure, at x 20, onto empty canvas.
		Rectangle answer = part(graphics, ((IRule) rule(graphics, 0).get(0)).getParent()).getFigure().getBounds();
		paletteClick(graphics, "Rule", 20, answer.bottom() + 60);
		typeInPlace("greeting");
		assertTrue(waitFor(() -> graphics.getParentModel().getChildren().size() == 2));
		// The source is the failure message, so a failing run shows what was written.
		assertTrue(source(graphics), source(graphics).contains("<rule id=\"greeting\">"));

		IRule greeting = ((StackContainer) graphics.getParentModel().getChildren().get(1)).getRule();
		// flush brings the viewer's edit parts and figures up to date with the new rule before its
		// bounds are read.
		graphics.getGraphicalViewer().flush();
		IFigure figure = part(graphics, greeting.getParent()).getFigure();
		Rectangle sequence = figure.getBounds().getCopy();
		// Figure bounds are relative to their parent; translateToAbsolute gives viewer
		// coordinates, the ones the mouse events use.
		figure.translateToAbsolute(sequence);
		// The token tool clicks 10 pixels inside the right end of greeting's sequence, at half its
		// height.
		paletteClick(graphics, "Token", sequence.right() - 10, sequence.y + sequence.height / 2);
		typeInPlace("hello");
		assertTrue(source(graphics) + greeting.getParent().getChildren(), waitFor(() -> source(graphics).matches(".*<rule id=\"greeting\">\\s*hello\\s*</rule>.*")));
		// The new token follows the head and its connection at index 2.
		assertEquals("hello", ((RuleItem) greeting.getParent().getChildren().get(2)).getText());

		// a tag from the palette on the token, its text applied in the tag editor; undo takes it away
		graphics.getGraphicalViewer().flush();
		IFigure token = part(graphics, greeting.getParent().getChildren().get(2)).getFigure();
		Rectangle at = token.getBounds().getCopy();
		token.translateToAbsolute(at);
		paletteClick(graphics, "Tag", at.x + at.width / 2, at.y + at.height / 2);
		// A tag dropped on the token makes it a RuleItemWithTag.
		assertTrue(waitFor(() -> greeting.getParent().getChildren().get(2) instanceof RuleItemWithTag));
		applyInTagEditor(graphics, ((RuleItemWithTag) greeting.getParent().getChildren().get(2)).getTag(), "out.kind='pie';");
		assertTrue(source(graphics), source(graphics).matches(".*<rule id=\"greeting\">\\s*<item>\\s*hello\\s*<tag>out.kind='pie';</tag>\\s*</item>\\s*</rule>.*"));
		// Undo runs until the token is no longer tagged, however many commands the tag and its
		// text took.
		while (greeting.getParent().getChildren().get(2) instanceof RuleItemWithTag)
			((CommandStack) graphics.getAdapter(CommandStack.class)).undo();
		// After undo the item wrapper may or may not remain around hello, so both forms are
		// accepted.
		assertTrue(source(graphics), source(graphics).matches(".*<rule id=\"greeting\">\\s*(<item>)?\\s*hello\\s*(</item>)?\\s*</rule>.*"));
	}

	static List<Control> all(Composite parent, Class type) {
		List<Control> found = new java.util.ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(c);
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}

	static Control find(Composite parent, Class type, String text) {
		// Only Buttons can match, whatever type is passed.
		for (Control c : all(parent, type))
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return c;
		return null;
	}

	/** Selects the model's part and runs the context menu's action of this id. */
	static void contextAction(GrammarBuilderEditor graphics, Object model, String id) {
		graphics.getGraphicalViewer().select(part(graphics, model));
		// The action's enabled state follows the selection. The result of the wait is not
		// asserted; a missing menu item fails below.
		waitFor(() -> graphics.getAction("com.ibm.voicetools.grammar.graphical." + id).isEnabled());
		MenuManager menu = new MenuManager();
		((ContextMenuProvider) graphics.getGraphicalViewer().getContextMenu()).buildContextMenu(menu);
		IContributionItem item = menu.find("com.ibm.voicetools.grammar.graphical." + id);
		assertNotNull(id, item);
		((ActionContributionItem) item).getAction().run();
	}

	@Test
	public void contextMenuActionsReachTheSource() throws Exception {
		GrammarBuilderEditor graphics = openGraphics("actions.grxml",
				"<rule id=\"answer\">yes <item>no<tag>out=1;</tag></item></rule>\n<rule id=\"other\">maybe</rule>\n");
		List answer = rule(graphics, 0);
		// Rule other, with no scope attribute, is made public; the source gains scope="public".
		contextAction(graphics, rule(graphics, 1).get(0), "makepublic");
		assertTrue(source(graphics), source(graphics).contains("<rule id=\"other\" scope=\"public\">"));
		contextAction(graphics, answer.get(2), "makeoptional");
		assertTrue(answer.get(2) instanceof OptionalItem);
		// Making yes optional wraps it in an item with repeat 0-1.
		assertTrue(source(graphics), source(graphics).contains("<item repeat=\"0-1\"> yes </item>"));
		// repeat "maybe" exactly twice in the repeat dialog
		Display display = Display.getCurrent();
		// The action opens a modal dialog and its run does not return until the dialog closes. The
		// timer, set before the action runs, fires inside that dialog's event loop and fills in
		// the dialog.
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells())
				if ("Add Repeat".equals(shell.getText())) {
					Button repeat = (Button) find(shell, Button.class, "Repeat");
					repeat.setSelection(true);
					// Sending the Selection event after setting the Repeat button lets the dialog
					// enable its count field; every enabled Text gets "2".
					repeat.notifyListeners(SWT.Selection, new Event());
					for (Control text : all(shell, Text.class))
						if (text.isEnabled())
							((Text) text).setText("2");
					for (Control button : all(shell, Button.class))
						if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
							button.notifyListeners(SWT.Selection, new Event());
				}
		});
		// maybe is at index 2 of rule other.
		contextAction(graphics, rule(graphics, 1).get(2), "AddRepeatAction");
		assertTrue(source(graphics), source(graphics).contains("<item repeat=\"2\"> maybe </item>"));
		// an element with a tag made optional is drawn
		contextAction(graphics, answer.get(4), "makeoptional");
		// The item no, which has a tag, becomes an OptionalItemWithTag.
		assertTrue(answer.get(4) instanceof OptionalItemWithTag);
		graphics.getGraphicalViewer().flush();
		IFigure optional = part(graphics, answer.get(4)).getFigure();
		Image image = new Image(Display.getCurrent(), 300, 100);
		GC gc = new GC(image);
		try {
			// Painting on a 300×100 image checks that the figure draws without throwing; the image
			// and GC are disposed in finally.
			optional.paint(new SWTGraphics(gc));
		} finally {
			gc.dispose();
			image.dispose();
		}
		contextAction(graphics, answer.get(4), "RemoveTagAction");
		// Removing the tag leaves a plain OptionalItem, and the source keeps no tag.
		assertTrue(answer.get(4) instanceof OptionalItem);
		assertFalse(source(graphics), source(graphics).contains("<tag>"));
	}

	@Test
	public void taggedRuleReferenceShowsItsRepeatInTheProperties() throws Exception {
		GrammarBuilderEditor graphics = openGraphics("tagged.grxml",
				"<rule id=\"answer\"><item repeat=\"2\"><ruleref uri=\"#no\"/><tag>out=1;</tag></item></rule>\n<rule id=\"no\">no</rule>\n");
		Object reference = rule(graphics, 0).get(2);
		assertTrue(reference instanceof RuleReferenceWithTag);
		// A reference with a repeat and a tag is drawn as a RuleReferenceWithTag, and its edit
		// part's property source still gives the repeat, "2".
		assertEquals("2", part(graphics, reference).getAdapter(IPropertySource.class).getPropertyValue("repeat"));
	}

	@Test
	public void tagEditedInTheTagEditorReachesTheSource() throws Exception {
		GrammarBuilderEditor graphics = openGraphics("tag.grxml",
				"<rule id=\"answer\"><item>yes<tag>out=\"yes\";</tag></item></rule>\n");
		Tag tag = ((RuleItemWithTag) rule(graphics, 0).get(2)).getTag();
		assertEquals("out=\"yes\";", applyInTagEditor(graphics, tag, "out=2;"));
		assertEquals("out=2;", tag.getText());
		// The source had no whitespace inside this item, so the text matches without collapsed
		// spaces.
		assertTrue(source(graphics), source(graphics).contains("<item>yes<tag>out=2;</tag></item>"));
	}

	/** Selects the tag, which opens the SISR tag editor, types the text there and presses Apply; answers the text it showed. */
	static String applyInTagEditor(GrammarBuilderEditor graphics, Tag tag, String text) {
		graphics.getGraphicalViewer().select(part(graphics, tag));
		SISREditorView[] view = new SISREditorView[1];
		// The view is looked up by id until the selection has opened it.
		assertTrue(waitFor(() -> (view[0] = (SISREditorView) page()
				.findView("com.ibm.voicetools.grammar.graphical.tageditor.SISREditorView")) != null));
		String shown = view[0].getSourceViewer().getDocument().get();
		view[0].getSourceViewer().getDocument().set(text);
		// Each toolbar item is cast to ActionContributionItem, and the one whose action text is
		// Apply is run.
		for (IContributionItem item : view[0].getViewSite().getActionBars().getToolBarManager().getItems())
			if ("Apply".equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
		return shown;
	}
}
