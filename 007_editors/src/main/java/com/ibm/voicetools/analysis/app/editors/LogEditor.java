package com.ibm.voicetools.analysis.app.editors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The recognition log editor whose date filter the filter settings dialog edits and whose events
 * the recognition information dialog shows. The filter keeps all events (criteria 0), those of the
 * last period (criteria 1; dateLast 0 to 6: month, week, 24, 12 and 3 hours, hour, 15 minutes) or
 * those of a day and hour range of this year or the one before (criteria 2).
 */
public class LogEditor extends EditorPart {

	private static ResourceBundle resources;

	static {
		try {
			resources = ResourceBundle.getBundle("com.ibm.voicetools.analysis.app.editors.LogEditorResources"); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			resources = null;
		}
	}

	private static final long[] LAST_PERIODS = { 31L * 24 * 3600000, 7L * 24 * 3600000, 24L * 3600000, 12L * 3600000,
			3L * 3600000, 3600000L, 15L * 60000 };

	public int dateCriteria = 0;
	public int dateLast = 0;
	public int dateRangeMonth1 = Calendar.getInstance().get(Calendar.MONTH);
	public int dateRangeMonth2 = dateRangeMonth1;
	public int dateRangeDay1 = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
	public int dateRangeDay2 = dateRangeDay1;
	public String dateRangeHour1 = "0:00"; //$NON-NLS-1$
	public String dateRangeHour2 = null;

	/** The events shown start within these times (milliseconds since the epoch). */
	long filterBegin = Long.MIN_VALUE;
	long filterEnd = Long.MAX_VALUE;

	/** The string of the editor's resources, or the key when there is none. */
	public static String getResourceString(String key) {
		try {
			return resources != null ? resources.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Sets the date filter from the settings; a range's days are of this year, a begin later than
	 * now being of the year before, and an end later than now too when its begin is.
	 */
	public void addDateFilter(boolean enabled) {
		long now = System.currentTimeMillis();
		filterBegin = Long.MIN_VALUE;
		filterEnd = Long.MAX_VALUE;
		if (!enabled || dateCriteria == 0)
			return;
		if (dateCriteria == 1) {
			filterBegin = now - LAST_PERIODS[dateLast];
			filterEnd = now;
			return;
		}
		filterBegin = rangeTime(dateRangeDay1, dateRangeMonth1, dateRangeHour1, now);
		boolean beginMoved = filterBegin < rangeTime(dateRangeDay1, dateRangeMonth1, dateRangeHour1, Long.MAX_VALUE);
		filterEnd = rangeTime(dateRangeDay2, dateRangeMonth2, dateRangeHour2, beginMoved ? now : Long.MAX_VALUE);
	}

	private static long rangeTime(int day, int month, String hour, long now) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/dd/MM H:mm"); //$NON-NLS-1$
		format.setLenient(false);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(calendar.get(Calendar.YEAR) + "/" + (day + 1) + "/" + (month + 1) + " " + hour.trim())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (ParseException e) {
			return now;
		}
		if (calendar.getTimeInMillis() > now)
			calendar.add(Calendar.YEAR, -1);
		return calendar.getTimeInMillis();
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public void createPartControl(Composite parent) {
	}

	public void setFocus() {
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
