/*
 * Builds and runs a dialog that edits the date filter settings held in a LogEditor. The
 * constructor only sets the shell, image and title. createDialogArea builds three radio choices
 * with their controls and copies the editor's stored criteria, period and range fields into them.
 * Each radio listener enables only the controls its choice uses. okPressed calls validate and,
 * only if it passes, copies every control back into the editor and calls its addDateFilter.
 * validate builds date text for both range ends in the current year, parses it strictly, moves the
 * range back a year when its start lies after now, and shows an error dialog on bad input.
 */
package com.ibm.voicetools.analysis.app.editors;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog for choosing how a LogEditor's log is filtered by date: everything, a recent period, or a
 * day-and-hour range that validate places in this year or the one before. The settings live in
 * fields of the editor. The dialog copies them in when it is built and writes them back on OK.
 */
public class FilterSettingsDialog extends ToolsBasicDialog {
	/**
	 * The editor whose date fields are read when the controls are built and written on OK; its
	 * site also supplies the shell for the error dialogs.
	 */
	LogEditor parent;
	Button downloadCopy;
	Text textDir;
	Button textBrowse;
	Button filterAll;
	Button filterLast;
	Button filterRange;
	Text rangeYear1, rangeYear2;
	Combo rangeMonth1, rangeMonth2;
	Combo rangeDay1, rangeDay2;
	/**
	 * Editable hour combos: the items are whole hours from 00:00 to 23:00, but any text can be
	 * typed, and validate parses whatever text they hold.
	 */
	Combo rangeHour1, rangeHour2;
	Combo ampm1, ampm2;
	
	
	public Combo saveAs = null;
	private String outfile;
	
	/**
	 * Holds the recent period choices. Its selection index is stored in the editor's dateLast, so
	 * the order in which items are added fixes what each stored index means.
	 */
	Combo filterLastCombo;
	
	/**
	 * Takes its shell from the editor's site. No widget is created here, so every control field
	 * stays null until createDialogArea runs.
	 */
	FilterSettingsDialog(LogEditor parent)
	{
		super((parent.getSite()).getShell());
		this.parent = parent;
		setImage(this.parent.getTitleImage());
		setTitle(LogEditor.getResourceString("ConfigurationWindow.title")); //$NON-NLS-1$
	}
	
	/**
	 * Lays out one framed column with a row per radio choice, fills every combo from resource
	 * strings, then applies the stored criteria. The radio listeners refer to combos created later
	 * in this method; this works because a listener runs only on a click, after every field has
	 * been assigned.
	 */
	protected Control createDialogArea(Composite parent)
	{
		// The composite returned by the base class holds the frame, carries the help context and
		// is returned at the end.
		Composite whole = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout(1, false);
		
		// An etched frame that holds all three choices in a single column.
		Group wholeGroup = new Group(whole, SWT.SHADOW_ETCHED_IN); //aka frame
		{
			GridLayout gl = new GridLayout();
			gl.numColumns = 1;
			gl.verticalSpacing = 3;
			wholeGroup.setLayout(gl);
			wholeGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			wholeGroup.setText(LogEditor.getResourceString("ConfigurationWindow.filterGroup")); //$NON-NLS-1$
			
			Label L1 = new Label(wholeGroup, SWT.NONE);
			{
				L1.setText(LogEditor.getResourceString("ConfigurationWindow.filterPrompt")); //$NON-NLS-1$
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 1;
				L1.setLayoutData(gd);
			}
			
			Composite buttons = new Composite(wholeGroup, SWT.NONE);
			{
				GridLayout buttonsLayout = new GridLayout();
				buttonsLayout.numColumns = 1;
				buttons.setLayout(buttonsLayout);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 1;
				gd.horizontalAlignment = GridData.BEGINNING;
				gd.horizontalIndent = 0;
				buttons.setLayoutData(gd);
				
				filterAll = new Button(buttons, SWT.RADIO);
				filterAll.setText(LogEditor.getResourceString("ConfigurationWindow.filterAll")); //$NON-NLS-1$
				filterAll.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterAll.tooltip")); //$NON-NLS-1$
				{
					GridData gdx = new GridData(GridData.FILL_HORIZONTAL);
					gdx.horizontalAlignment = GridData.BEGINNING;
					gdx.horizontalSpan = 1;
					gdx.horizontalIndent = 0;
					filterAll.setLayoutData(gdx);
				}
				// Choosing everything disables the period combo and all six range combos, so none
				// of them can be edited while that choice is active.
				filterAll.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						filterLastCombo.setEnabled(false);
						rangeMonth1.setEnabled(false);
						rangeMonth2.setEnabled(false);
						rangeDay1.setEnabled(false);
						rangeDay2.setEnabled(false);
						rangeHour1.setEnabled(false);
						rangeHour2.setEnabled(false);
					}
					public void widgetDefaultSelected(SelectionEvent e){}
				});
			} //end of composite
			
			Composite filterlastbuttons = new Composite(wholeGroup, SWT.NONE);
			{
				GridLayout lastLayout = new GridLayout();
				// Three columns: the radio spans two of them and the period combo takes the third.
				lastLayout.numColumns = 3;
				filterlastbuttons.setLayout(lastLayout);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 1;
				gd.horizontalAlignment = GridData.BEGINNING;
				gd.horizontalIndent = 0;
				filterlastbuttons.setLayoutData(gd);
				filterLast = new Button(filterlastbuttons, SWT.RADIO);
				filterLast.setText(LogEditor.getResourceString("ConfigurationWindow.filterLast.prompt")); //$NON-NLS-1$
				filterLast.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterLast.prompt.tooltip")); //$NON-NLS-1$
				{
					GridData gdx = new GridData();
					gdx.horizontalAlignment = GridData.BEGINNING;
					gdx.horizontalSpan = 2;
					filterLast.setLayoutData(gdx);
				}
				
				filterLast.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						filterLastCombo.setEnabled(true);
						rangeMonth1.setEnabled(false);
						rangeMonth2.setEnabled(false);
						rangeDay1.setEnabled(false);
						rangeDay2.setEnabled(false);
						rangeHour1.setEnabled(false);
						rangeHour2.setEnabled(false);
					}
					public void widgetDefaultSelected(SelectionEvent e){}
				});
				
				// Read-only, so its text is always one of the seven items, and getSelectionIndex
				// gives -1 when none is selected.
				filterLastCombo = new Combo(filterlastbuttons, SWT.DROP_DOWN | SWT.READ_ONLY );
				{
					GridData gdx = new GridData(GridData.FILL_HORIZONTAL);
					gdx.horizontalSpan = 1;
					gdx.horizontalAlignment = GridData.BEGINNING;
					filterLastCombo.setLayoutData(gdx);
					filterLastCombo.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterLast.prompt.tooltip")); //$NON-NLS-1$
					filterLastCombo.add(LogEditor.getResourceString("ConfigurationWindow.filterLast.month")); //$NON-NLS-1$
					filterLastCombo.add(LogEditor.getResourceString("ConfigurationWindow.filterLast.week")); //$NON-NLS-1$
					filterLastCombo.add(LogEditor.getResourceString("ConfigurationWindow.filterLast.24hours")); //$NON-NLS-1$
					filterLastCombo.add(LogEditor.getResourceString("ConfigurationWindow.filterLast.12hours")); //$NON-NLS-1$
					filterLastCombo.add(LogEditor.getResourceString("ConfigurationWindow.filterLast.3hours")); //$NON-NLS-1$
					filterLastCombo.add(LogEditor.getResourceString("ConfigurationWindow.filterLast.hour")); //$NON-NLS-1$
					filterLastCombo.add(LogEditor.getResourceString("ConfigurationWindow.filterLast.15min")); //$NON-NLS-1$
					// Combo.select ignores an index that is out of range, so a stored dateLast of
					// -1 or above 6 leaves the combo with nothing selected.
					filterLastCombo.select(this.parent.dateLast);
				}
			}//end of composite
			
			Composite rangebuttons = new Composite(wholeGroup, SWT.NONE);
			{
				{
					GridLayout gx = new GridLayout();
					// Eight columns hold a single row: the radio; the month, day and hour of the
					// start; a separator label; then the month, day and hour of the end. No year
					// control is created, because validate supplies the year.
					gx.numColumns = 8;
					rangebuttons.setLayout(gx);
					GridData gd = new GridData(GridData.FILL_HORIZONTAL);
					{
						gd.horizontalSpan = 1;
						rangebuttons.setLayoutData(gd);
					}
					

					filterRange = new Button(rangebuttons, SWT.RADIO);
					filterRange.setText(LogEditor.getResourceString("ConfigurationWindow.filterRange1")); //$NON-NLS-1$
					filterRange.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
					{
						GridData gdx = new GridData();
						gdx.horizontalSpan = 1;
						filterRange.setLayoutData(gdx);
					}
					
					// Choosing a range enables the six range combos and disables the period combo.
					filterRange.addSelectionListener(new SelectionListener()
					{
						public void widgetSelected(SelectionEvent e)
						{
							filterLastCombo.setEnabled(false);
							rangeMonth1.setEnabled(true);
							rangeMonth2.setEnabled(true);
							rangeDay1.setEnabled(true);
							rangeDay2.setEnabled(true);
							rangeHour1.setEnabled(true);
							rangeHour2.setEnabled(true);
						}
						public void widgetDefaultSelected(SelectionEvent e){}
					}); 

					// Month items are added in calendar order, so index 0 is the first month;
					// validate adds one to the index to get the month number.
					rangeMonth1 = new Combo(rangebuttons, SWT.DROP_DOWN | SWT.READ_ONLY );
					{
						GridData gdx = new GridData();
						gdx.horizontalSpan = 1;
						gdx.horizontalAlignment = GridData.BEGINNING;
						rangeMonth1.setLayoutData(gdx);
						rangeMonth1.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month1")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month2")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month3")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month4")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month5")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month6")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month7")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month8")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month9")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month10")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month11")); //$NON-NLS-1$
						rangeMonth1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month12")); //$NON-NLS-1$
						
						//select the stored month
						rangeMonth1.select(this.parent.dateRangeMonth1);
					}

					// Every month gets thirty-one day items. A day that the chosen month lacks is
					// caught only when validate parses strictly.
					rangeDay1 = new Combo(rangebuttons, SWT.DROP_DOWN | SWT.READ_ONLY );
					{
						GridData gdx = new GridData();
						gdx.horizontalSpan = 1;
						gdx.horizontalAlignment = GridData.BEGINNING;
						rangeDay1.setLayoutData(gdx);
						rangeDay1.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day1")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day2")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day3")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day4")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day5")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day6")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day7")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day8")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day9")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day10")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day11")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day12")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day13")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day14")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day15")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day16")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day17")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day18")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day19")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day20")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day21")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day22")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day23")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day24")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day25")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day26")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day27")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day28")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day29")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day30")); //$NON-NLS-1$
						rangeDay1.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day31")); //$NON-NLS-1$
						
						//select the stored day
						rangeDay1.select(this.parent.dateRangeDay1);
					}
				
					// Not read-only, so the user may type a time such as 9:30. The limit of five
					// characters fits the HH:mm form of the items. When the editor holds no start
					// hour, blanks are shown, so a range cannot be accepted until an hour is typed
					// or picked.
					rangeHour1 = new Combo(rangebuttons, SWT.DROP_DOWN);
					{
						GridData gdx = new GridData();
						gdx.horizontalSpan = 1;
						gdx.horizontalAlignment = GridData.BEGINNING;
						rangeHour1.setLayoutData(gdx);
						rangeHour1.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
						rangeHour1.setTextLimit(5);
						
						rangeHour1.add("00:00"); //$NON-NLS-1$
						rangeHour1.add("01:00"); //$NON-NLS-1$
						rangeHour1.add("02:00"); //$NON-NLS-1$
						rangeHour1.add("03:00"); //$NON-NLS-1$
						rangeHour1.add("04:00"); //$NON-NLS-1$
						rangeHour1.add("05:00"); //$NON-NLS-1$
						rangeHour1.add("06:00"); //$NON-NLS-1$
						rangeHour1.add("07:00"); //$NON-NLS-1$
						rangeHour1.add("08:00"); //$NON-NLS-1$
						rangeHour1.add("09:00"); //$NON-NLS-1$
						rangeHour1.add("10:00"); //$NON-NLS-1$
						rangeHour1.add("11:00"); //$NON-NLS-1$
						rangeHour1.add("12:00"); //$NON-NLS-1$
						rangeHour1.add("13:00"); //$NON-NLS-1$
						rangeHour1.add("14:00"); //$NON-NLS-1$
						rangeHour1.add("15:00"); //$NON-NLS-1$
						rangeHour1.add("16:00"); //$NON-NLS-1$
						rangeHour1.add("17:00"); //$NON-NLS-1$
						rangeHour1.add("18:00"); //$NON-NLS-1$
						rangeHour1.add("19:00"); //$NON-NLS-1$
						rangeHour1.add("20:00"); //$NON-NLS-1$
						rangeHour1.add("21:00"); //$NON-NLS-1$
						rangeHour1.add("22:00"); //$NON-NLS-1$
						rangeHour1.add("23:00"); //$NON-NLS-1$
						
						//set the default hour
						if(this.parent.dateRangeHour1 != null)
							rangeHour1.setText(this.parent.dateRangeHour1 + " "); //$NON-NLS-1$
						else rangeHour1.setText("      "); //$NON-NLS-1$
					}
					
					Label L = new Label(rangebuttons, SWT.NONE);
					// The separator text is padded with a space on each side to keep it apart from
					// the combos around it.
					L.setText(" " + LogEditor.getResourceString("ConfigurationWindow.filterRange2") + " ");  //$NON-NLS-1$#$-#$
					L.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
					{
						GridData gdx = new GridData();
						gdx.horizontalAlignment = GridData.BEGINNING;
						gdx.horizontalSpan = 1;
						L.setLayoutData(gdx);
					}
					rangeMonth2 = new Combo(rangebuttons, SWT.DROP_DOWN | SWT.READ_ONLY );
					{
						GridData gdx = new GridData();
						gdx.horizontalSpan = 1;
						gdx.horizontalAlignment = GridData.BEGINNING;
						rangeMonth2.setLayoutData(gdx);
						rangeMonth2.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month1")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month2")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month3")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month4")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month5")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month6")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month7")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month8")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month9")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month10")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month11")); //$NON-NLS-1$
						rangeMonth2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.month12")); //$NON-NLS-1$
						rangeMonth2.select(this.parent.dateRangeMonth2);
					}

					rangeDay2 = new Combo(rangebuttons, SWT.DROP_DOWN | SWT.READ_ONLY );
					{
						GridData gdx = new GridData();
						gdx.horizontalSpan = 1;
						gdx.horizontalAlignment = GridData.BEGINNING;
						rangeDay2.setLayoutData(gdx);
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day1")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day2")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day3")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day4")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day5")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day6")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day7")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day8")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day9")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day10")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day11")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day12")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day13")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day14")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day15")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day16")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day17")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day18")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day19")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day20")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day21")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day22")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day23")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day24")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day25")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day26")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day27")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day28")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day29")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day30")); //$NON-NLS-1$
						rangeDay2.add(LogEditor.getResourceString("ConfigurationWindow.filterRange.Day31")); //$NON-NLS-1$
						rangeDay2.select(this.parent.dateRangeDay2);
						rangeDay2.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
					}
					
					// Unlike the start hour, this one defaults to the current time when the editor
					// holds no end hour. For example, at seven minutes past nine the text is 9:07
					// followed by a space.
					rangeHour2 = new Combo(rangebuttons, SWT.DROP_DOWN);
					{
						GridData gdx = new GridData();
						gdx.horizontalSpan = 1;
						gdx.horizontalAlignment = GridData.BEGINNING;
						rangeHour2.setLayoutData(gdx);
						rangeHour2.setTextLimit(5);
						rangeHour2.setToolTipText(LogEditor.getResourceString("ConfigurationWindow.filterRange.tooltip")); //$NON-NLS-1$
						rangeHour2.add("00:00"); //$NON-NLS-1$
						rangeHour2.add("01:00"); //$NON-NLS-1$
						rangeHour2.add("02:00"); //$NON-NLS-1$
						rangeHour2.add("03:00"); //$NON-NLS-1$
						rangeHour2.add("04:00"); //$NON-NLS-1$
						rangeHour2.add("05:00"); //$NON-NLS-1$
						rangeHour2.add("06:00"); //$NON-NLS-1$
						rangeHour2.add("07:00"); //$NON-NLS-1$
						rangeHour2.add("08:00"); //$NON-NLS-1$
						rangeHour2.add("09:00"); //$NON-NLS-1$
						rangeHour2.add("10:00"); //$NON-NLS-1$
						rangeHour2.add("11:00"); //$NON-NLS-1$
						rangeHour2.add("12:00"); //$NON-NLS-1$
						rangeHour2.add("13:00"); //$NON-NLS-1$
						rangeHour2.add("14:00"); //$NON-NLS-1$
						rangeHour2.add("15:00"); //$NON-NLS-1$
						rangeHour2.add("16:00"); //$NON-NLS-1$
						rangeHour2.add("17:00"); //$NON-NLS-1$
						rangeHour2.add("18:00"); //$NON-NLS-1$
						rangeHour2.add("19:00"); //$NON-NLS-1$
						rangeHour2.add("20:00"); //$NON-NLS-1$
						rangeHour2.add("21:00"); //$NON-NLS-1$
						rangeHour2.add("22:00"); //$NON-NLS-1$
						rangeHour2.add("23:00"); //$NON-NLS-1$
						
						//set the default hour to the current hour
						if(this.parent.dateRangeHour2 != null)
							rangeHour2.setText(this.parent.dateRangeHour2 + " "); //$NON-NLS-1$
						else								
						{
							try
							{
								// The H pattern writes no leading zero, so before ten o'clock the
								// time is four characters plus the space.
								DateFormat simpleDate = new SimpleDateFormat("H:mm"); //$NON-NLS-1$
								rangeHour2.setText(simpleDate.format(new Date()) + " "); //$NON-NLS-1$
							}
							catch(Exception e)
							{
								// Falls back to blanks, which validate rejects until an end hour
								// is given.
								rangeHour2.setText("      "); //$NON-NLS-1$
							}
						}	
					}
					
				}//end Composite
			}
		}
		//select a filter criteria: 0 = all, 1 = last period, 2 = date range
		if(this.parent.dateCriteria == 0)
		{
			// Repeats what the filterAll listener does, because setSelection does not send a
			// selection event. A stored criteria other than 0, 1 or 2 matches no branch, leaving
			// no radio selected and every combo enabled.
			filterAll.setSelection(true);
			filterAll.setFocus();
			filterLastCombo.setEnabled(false);
			rangeMonth1.setEnabled(false);
			rangeMonth2.setEnabled(false);
			rangeDay1.setEnabled(false);
			rangeDay2.setEnabled(false);
			rangeHour1.setEnabled(false);
			rangeHour2.setEnabled(false);
		}
		else if(this.parent.dateCriteria == 1)
		{
			filterLast.setSelection(true);
			filterLast.setFocus();
			filterLastCombo.setEnabled(true);
			// Selects the stored period again, as was already done when the combo was filled.
			filterLastCombo.select(this.parent.dateLast);
			
			rangeMonth1.setEnabled(false);	
			rangeMonth2.setEnabled(false);	
			rangeDay1.setEnabled(false);	
			rangeDay2.setEnabled(false);
			rangeHour1.setEnabled(false);
			rangeHour2.setEnabled(false);
		}
		else if(this.parent.dateCriteria == 2)
		{
			filterLastCombo.setEnabled(false);
			
			filterRange.setSelection(true);
			filterRange.setFocus();
			rangeMonth1.setEnabled(true);
			rangeMonth2.setEnabled(true);
			rangeDay1.setEnabled(true);
			rangeDay2.setEnabled(true);
			rangeHour1.setEnabled(true);
			rangeHour2.setEnabled(true);
			
			//set the values
			rangeMonth1.select(this.parent.dateRangeMonth1);
			// The stored hours are set without the trailing space added when the combos were
			// filled, so this text replaces that earlier text.
			rangeMonth2.select(this.parent.dateRangeMonth2);
			rangeDay1.select(this.parent.dateRangeDay1);
			rangeDay2.select(this.parent.dateRangeDay2);
			rangeHour1.setText(this.parent.dateRangeHour1);
			rangeHour2.setText(this.parent.dateRangeHour2);								
		}

		// Attaches the help context to the whole dialog area.
		WorkbenchHelp.setHelp(whole, "com.ibm.voicetools.analysis.doc.analysis_filtersettings");
			
		return whole;
	}
	
	/**
	 * Calls validate first. If it fails, super.okPressed is never reached, so the dialog stays
	 * open and the editor keeps its old settings.
	 */
	protected void okPressed()
	{
		if (validate())
		{
			// If no radio is selected, dateCriteria keeps its previous value.
			if(this.filterAll.getSelection() == true)
			{
				this.parent.dateCriteria = 0;
			}
			else if(this.filterLast.getSelection() == true)
			{
				this.parent.dateCriteria = 1;
			}
			else if(this.filterRange.getSelection() == true)
			{
				this.parent.dateCriteria = 2;
			}
			//update the parent dates.
			this.parent.dateLast = this.filterLastCombo.getSelectionIndex();
			this.parent.dateRangeDay1 = this.rangeDay1.getSelectionIndex();
			this.parent.dateRangeDay2 = this.rangeDay2.getSelectionIndex();
			this.parent.dateRangeMonth1 = this.rangeMonth1.getSelectionIndex();
			this.parent.dateRangeMonth2 = this.rangeMonth2.getSelectionIndex();
			this.parent.dateRangeHour1 = this.rangeHour1.getText();
			this.parent.dateRangeHour2 = this.rangeHour2.getText();
			//update the date filter
			this.parent.addDateFilter(true);
			
			super.okPressed();
		}
	}
	
	/**
	 * Returns true at once unless the range choice is selected. Otherwise it parses both ends,
	 * shows an error dialog for a bad start or end and moves focus to the matching day combo, then
	 * checks that the start is not after the end.
	 */
	private boolean validate()
	{
		
			// Both start at zero. If the end fails to parse, end stays zero, and validRange being
			// false stops the order check from showing a second dialog.
			long begin = 0;
			long end = 0;
			boolean validRange = true;

			if(filterRange.getSelection() != true)
			{
				return true;
			}
			
			int year;
			StringBuffer parser = new StringBuffer();
			// Must match the text built below: the current year, a two-digit day, a two-digit month,
			// then the hour text as typed. Day index 4, month index 1 and "9:30" give the year
			// followed by "/05/02 9:30". The "H:mm" default set for the end hour fits this pattern.
			DateFormat sdf = new SimpleDateFormat("yyyy/dd/MM H:mm"); //$NON-NLS-1$
			// Read once, so both ends get the same year.
			Calendar cal1 = Calendar.getInstance();
			
			cal1.setTime(new Date());
			sdf.setCalendar(cal1);
			// The year comes from the current date; a start that turns out to lie in the future is
			// moved back a year further down.
			year = cal1.get(Calendar.YEAR);
			
			//strict parsing, so impossible dates like 30/02 are rejected
			sdf.setLenient(false);
			
			parser.append(year);
			parser.append('/');
			// getSelectionIndex gives -1 when nothing is selected; -1 + 1 is 0, written as 00,
			// which strict parsing rejects as a day.
			if(rangeDay1.getSelectionIndex() + 1 < 10)
				parser.append('0');
			parser.append(rangeDay1.getSelectionIndex() + 1);
			parser.append('/');
			
			// Months below ten also get a leading zero so they fill the two-digit MM field.
			if(rangeMonth1.getSelectionIndex() + 1 < 10)
				parser.append('0');
			parser.append(rangeMonth1.getSelectionIndex() + 1);
			parser.append(' ');
			// The hour text is appended exactly as the combo holds it, including a trailing space
			// or anything the user typed.
			parser.append(rangeHour1.getText());
				
			try
			{
				// The text carries the current year.
				// Text after the minutes, such as the trailing space added when a stored hour is
				// shown, is ignored by parse. An empty or blank hour makes it fail.
				begin = sdf.parse(parser.toString()).getTime();
			}
			catch(ParseException pe)
			{
				pe.printStackTrace();
				
				// A single close button; the last constructor argument makes it the default.
				String s[] = {LogEditor.getResourceString("Error.badDateRange.close")}; //$NON-NLS-1$
				MessageDialog md = new MessageDialog(parent.getSite().getShell(),
						 LogEditor.getResourceString("Error.badDateRange.title"),
						 null,
						 LogEditor.getResourceString("Error.badDateRange.message"),
						 MessageDialog.ERROR,
						 s, 0);
				
				// The error dialog is modal. After it closes, focus goes to the start day and OK
				// is refused.
				md.open();
				
				rangeDay1.setFocus();
				return false;
			}
			
			//////update the 2nd
			parser = new StringBuffer();
			parser.append(year);
			parser.append('/');
			if(rangeDay2.getSelectionIndex() + 1 < 10)
				parser.append('0');
			parser.append(rangeDay2.getSelectionIndex() + 1);
			parser.append('/');
			
			if(rangeMonth2.getSelectionIndex() + 1 < 10)
				parser.append('0');
			parser.append(rangeMonth2.getSelectionIndex() + 1);
			parser.append(' ');
			// As for the start, the end hour text is appended unchanged.
			parser.append(rangeHour2.getText());	
			
			try
			{
				end = sdf.parse(parser.toString()).getTime();
			}
			catch(ParseException pe)
			{
				// Unlike a bad start, a bad end does not return here. The year shift below still
				// runs, and validRange carries the failure into the result.
				validRange = false;
				String s[] = {LogEditor.getResourceString("Error.badDateRange.close")}; //$NON-NLS-1$
				MessageDialog md = new MessageDialog(parent.getSite().getShell(),
						 LogEditor.getResourceString("Error.badDateRange.title"),
						 null,
						 LogEditor.getResourceString("Error.badDateRange.message"),
						 MessageDialog.ERROR,
						 s, 0);
				
				md.open();
				
				rangeDay2.setFocus();
			}
			
			long current = System.currentTimeMillis();
			// Kept in a variable because begin is shifted next, and the end test below must use
			// the result for the unshifted start.
			boolean beginAfterNow = begin > current;
			
			// A begin date later than now is taken to be from the previous year, so a range can
			// cross New Year. With today in March, 15/12 to 10/01 becomes December of last year to
			// January of this year. Only dates after now shift; a date earlier today stays in this
			// year.
			if(beginAfterNow)
			{
				Calendar cal3 = Calendar.getInstance();
				cal3.setTime(new Date(begin));
				// Calendar.set keeps the month, day and time. The calendar is lenient by default,
				// so a leap day moved into a year without one rolls over to the following day.
				cal3.set(Calendar.YEAR, cal3.get(Calendar.YEAR) - 1);
				begin = cal3.getTime().getTime();
			}
			
			// An end date later than now shifts only with the begin date, so a range from earlier
			// today to later today stays in this year. The order check below compares the shifted
			// values.
			if(end > current && beginAfterNow)
			{
				Calendar cal3 = Calendar.getInstance();
				cal3.setTime(new Date(end));
				cal3.set(Calendar.YEAR, cal3.get(Calendar.YEAR) - 1);
				end = cal3.getTime().getTime();
			}
			
			// Compares the shifted times. With now at 12:00, a start at 10:00 today and an end at
			// 08:00 today: neither end shifts, the start is greater, and the order error is shown.
			if(validRange == true && begin > end)
			{
				String s[] = {LogEditor.getResourceString("Error.invalidBeginDateFilter.close")}; //$NON-NLS-1$
				MessageDialog md = new MessageDialog(parent.getSite().getShell(),
						 LogEditor.getResourceString("Error.invalidBeginDateFilter.title"),
						 null,
						 LogEditor.getResourceString("Error.invalidBeginDateFilter.message"),
						 MessageDialog.ERROR,
						 s, 0);
				
				md.open();
				rangeDay1.setFocus();
				return false;
			}
	
			// True only when both ends parsed and the start is not after the end; a start equal to
			// the end passes.
			return validRange;
	}

}
