package com.ibm.voicetools.tests.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.Test;

import com.ibm.voicetools.analysis.app.editors.LogEditor;

/** The recognition log editor's date filter, as its filter settings dialog sets it. */
public class LogFilterTest {

	@Test
	public void aRangeFromEarlierTodayToLaterTodayKeepsTheEventsOfNow() throws Exception {
		LogEditor editor = new LogEditor() {
			public IWorkbenchPartSite getSite() {
				return Ui.page().getActivePart().getSite(); // the editor is not opened itself: the dialog takes its shell
			}
		};
		editor.dateCriteria = 2; // a day and hour range: today from 0:00, the editor's default, to 23:59
		editor.dateRangeHour2 = "23:59";
		Constructor<?> constructor = Class.forName("com.ibm.voicetools.analysis.app.editors.FilterSettingsDialog")
				.getDeclaredConstructor(LogEditor.class);
		constructor.setAccessible(true);
		Dialog dialog = (Dialog) constructor.newInstance(editor);
		List<String> errors = new ArrayList<>();
		Ui.when("Filter Settings", shell -> Ui.press(shell, "OK"));
		Ui.when("Date Filter", shell -> {
			errors.add(Ui.find(shell, Label.class, l -> !l.getText().isEmpty()).getText());
			shell.getDisplay().asyncExec(dialog::close);
			Ui.press(shell, "Close");
		});
		dialog.open();
		assertEquals(Arrays.asList(), errors);

		Field begin = LogEditor.class.getDeclaredField("filterBegin");
		Field end = LogEditor.class.getDeclaredField("filterEnd");
		begin.setAccessible(true);
		end.setAccessible(true);
		long now = System.currentTimeMillis();
		assertTrue("the filter keeps the events of now", begin.getLong(editor) <= now && now <= end.getLong(editor));
	}
}
