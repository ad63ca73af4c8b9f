package com.ibm.voicetools.tests.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.voicetools.analysis.mrcp.app.editors.TraceView;

/** The MRCP trace view: trace logs parsed into recognitions, filtered, summed up, detailed and shown in the log. */
public class TraceViewTest {

	static final String VIEW = "com.ibm.voicetools.analysis.mrcp.app.editors.TraceView";

	private TraceView view;

	@Before
	public void setUp() throws Exception {
		view = (TraceView) Ui.page().showView(VIEW);
		File dir = Files.createTempDirectory("logs").toFile();
		Files.copy(new File("002_ibm/src/test/resources/traces/trace.log").toPath(), new File(dir, "server.log").toPath());
		// what Settings... hands the view once the user has picked the logs in the file dialog
		view.setTraceFiles(new String[] { "server.log" }, dir.getPath());
		view.setStartAnalysis(true);
		Ui.press(view.analysisTable.getParent(), "Start Analysis");
	}

	@After
	public void tearDown() {
		Ui.page().hideView(view);
	}

	/** The rows as "session request: phrase, confidence, mode, cause, started - ended". */
	static List<String> rows(Table table) {
		List<String> rows = new ArrayList<>();
		for (TableItem i : table.getItems())
			rows.add(i.getText(6) + " " + i.getText(7) + ": " + i.getText(2) + ", " + i.getText(4) + ", " + i.getText(5) + ", "
					+ i.getText(8) + ", " + i.getText(0) + " - " + i.getText(1));
		return rows;
	}

	static String label(Shell shell, String caption) {
		Label label = Ui.find(shell, Label.class, l -> caption.equals(l.getText()));
		List<org.eclipse.swt.widgets.Control> siblings = Arrays.asList(label.getParent().getChildren());
		return ((Label) siblings.get(siblings.indexOf(label) + 1)).getText();
	}

	@Test
	public void recognitionsOfTheLogsAreListedFilteredAndSummedUp() throws Exception {
		Table table = view.analysisTable;
		table.getColumn(6).notifyListeners(SWT.Selection, new Event()); // sorted by session
		List<String> bySession = Arrays.asList(
				"1.1001 2: yes, 87, speech, success, 10/12/05 14:03:21:010 EDT - 10/12/05 14:03:23:510 EDT",
				"2.1002 1: , 0, , no-match, 10/12/05 14:10:05:010 EDT - 10/12/05 14:10:09:260 EDT",
				"3.1003 1: no, 64, speech, success, 10/12/05 14:20:40:010 EDT - 10/12/05 14:20:42:010 EDT");
		assertEquals(bySession, rows(table));
		// a new analysis is sorted by the same header again, not reversed
		Ui.press(table.getParent(), "Start Analysis");
		table.getColumn(6).notifyListeners(SWT.Selection, new Event());
		assertEquals(bySession, rows(table));

		List<String> cut = new ArrayList<>();
		Ui.when("Filter Recognitions", shell -> {
			cut.addAll(cutOff(shell));
			Button successful = Ui.find(shell, Button.class, b -> "Successful recognitions".equals(b.getText()));
			successful.setSelection(false);
			Ui.press(shell, "OK");
		});
		Ui.press(table.getParent(), "Filter...");
		assertEquals(1, table.getItemCount());
		assertEquals("no-match", table.getItem(0).getText(8));
		Ui.when("Filter Recognitions", shell -> {
			for (String text : new String[] { "Successful recognitions", "Unsuccessful recognitions" })
				Ui.find(shell, Button.class, b -> text.equals(b.getText())).setSelection(false);
			Ui.press(shell, "OK");
		});
		Ui.press(table.getParent(), "Filter...");
		// an empty table sorts too (what the header's listener throws comes here, not to the workbench's log)
		Consumer<RuntimeException> handler = table.getDisplay().getRuntimeExceptionHandler();
		table.getDisplay().setRuntimeExceptionHandler(e -> { throw e; });
		try {
			table.getColumn(8).notifyListeners(SWT.Selection, new Event());
		} finally {
			table.getDisplay().setRuntimeExceptionHandler(handler);
		}
		assertEquals(0, table.getItemCount());

		String[] summary = new String[3];
		Ui.when("Trace Summary", shell -> {
			cut.addAll(cutOff(shell));
			summary[0] = label(shell, "Sessions:");
			summary[1] = label(shell, "Recognitions:");
			summary[2] = label(shell, "Successful:");
			Ui.press(shell, "OK");
		});
		Ui.press(table.getParent(), "Summary...");
		assertEquals(Arrays.asList("3", "3", "2 (66.7%)"), Arrays.asList(summary));
		assertEquals("the dialogs show all their contents", Arrays.asList(), cut);
	}

	@Test
	public void aResultWithoutAnInputModeIsListed() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		String trace = new String(Files.readAllBytes(new File("002_ibm/src/test/resources/traces/trace.log").toPath()), "UTF-8");
		Files.write(new File(dir, "server.log").toPath(), trace.replace("mode=\"speech\"", "mode=\"\"").getBytes("UTF-8"));
		Ui.page().hideView(view); // a new view, as an analysis keeps the recognitions already listed
		view = (TraceView) Ui.page().showView(VIEW);
		view.setTraceFiles(new String[] { "server.log" }, dir.getPath());
		view.setStartAnalysis(true);
		Ui.press(view.analysisTable.getParent(), "Start Analysis");
		view.analysisTable.getColumn(6).notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList(
				"1.1001 2: yes, 87, , success, 10/12/05 14:03:21:010 EDT - 10/12/05 14:03:23:510 EDT",
				"2.1002 1: , 0, , no-match, 10/12/05 14:10:05:010 EDT - 10/12/05 14:10:09:260 EDT",
				"3.1003 1: no, 64, , success, 10/12/05 14:20:40:010 EDT - 10/12/05 14:20:42:010 EDT"), rows(view.analysisTable));
	}

	/** The texts of the labels and buttons of the shell that its window or their groups do not show whole. */
	static List<String> cutOff(Composite parent) {
		List<String> cut = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (c instanceof Composite)
				cut.addAll(cutOff((Composite) c));
			if (!(c instanceof Label || c instanceof Button))
				continue;
			Rectangle r = c.getDisplay().map(c, null, new Rectangle(0, 0, c.getSize().x, c.getSize().y));
			boolean whole = r.height >= c.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			for (Composite p = c.getParent(); p != null; p = p instanceof Shell ? null : p.getParent())
				whole &= c.getDisplay().map(p, null, p.getClientArea()).intersection(r).equals(r);
			if (!whole)
				cut.add(c instanceof Label ? ((Label) c).getText() : ((Button) c).getText());
		}
		return cut;
	}

	/** Runs the table's context menu item with this text on the row. */
	static void menu(Table table, int row, String text) {
		table.setSelection(row);
		com.ibm.voicetools.tests.ide.Ui.menu(table.getMenu(), text);
	}

	@Test
	public void aRecognitionShowsItsPropertiesGrammarsAndLogLines() throws Exception {
		Table table = view.analysisTable;
		int row = Arrays.asList(table.getItems()).indexOf(Arrays.stream(table.getItems()).filter(i -> "1.1001".equals(i.getText(6))).findFirst().get());
		List<String> properties = new ArrayList<>();
		String[] grammar = new String[1];
		Ui.when("Recognition Properties", shell -> {
			for (TableItem i : Ui.find(shell, Table.class, t -> true).getItems())
				properties.add(i.getText(0) + "=" + i.getText(1));
			Button details = Ui.find(shell, Button.class, b -> "Show grammar details".equals(b.getText()));
			details.setSelection(true);
			Ui.press(details);
			Table grammars = Ui.find(shell, Table.class, t -> t.getColumnCount() == 1 && t.getItemCount() > 0);
			grammar[0] = grammars.getItem(0).getText();
			Ui.press(shell, "OK");
		});
		menu(table, row, "Properties");
		assertTrue(properties.toString(), properties.containsAll(Arrays.asList("Phrase=yes", "Confidence_threshold=50", "Logging_tag=order-app", "Completed=Yes")));
		assertEquals("yesno", grammar[0]);

		List<String> lines = new ArrayList<>();
		int[] selected = new int[1];
		Ui.when("", shell -> {
			org.eclipse.swt.widgets.List list = Ui.find(shell, org.eclipse.swt.widgets.List.class, l -> true);
			lines.addAll(Arrays.asList(list.getItems()));
			selected[0] = list.getSelectionIndex();
			Ui.press(shell, "OK");
		});
		menu(table, row, "Show in Log");
		assertTrue("the log's MRCP lines", lines.contains("RECOGNIZE 2 MRCP/1.0"));
		assertEquals("the selection follows the recognition's message", "###End of MRCP line - 2", lines.get(selected[0] - 1));
	}
}
