/*
 * Builds an Eclipse forms tab that shows statistics for MRCP trace data, and fills its value
 * labels from the DAO picked by the editor data's DAO id. The constructors build four labelled
 * sections and a refresh button. setEditorData then runs setGlobalStats, which counts sessions,
 * durations, completion codes and input modes over all recognition completes and finishes by
 * calling updateConfidenceStats. It next runs updateStatistics, which counts accuracy over the
 * sessions the outline's filter keeps and gender and completion shares over every session. The
 * threshold combo is state that both confidence and accuracy counts read, and the HTML helpers
 * write whatever text the labels last received.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.ui.outline.Outline;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Tab item whose value labels are created once by createContent and then overwritten in place on
 * every refresh; the label fields stay null until the constructor has run createContent, and every
 * update method assumes they exist.
 */
public class StatisticsTabItem extends MyTabItem
{
	// content creation utilities
	private boolean contentCreated = false;
	
	/**
	 * Source of the DAO id and of the outline filter; null until setEditorData is called, and
	 * updateStatistics returns at once while it is null.
	 */
	private WTAEditorData editorData;
	
	/**
	 * Outline handed in through setSessionList; updateStatistics reads its session filter through
	 * editorData's outline rather than this field.
	 */
	private Outline sessionList = null;
	
	/**
	 * Scrolled form that holds every section; the refresh button calls layout(true) on it after
	 * recomputing so labels whose text changed length are measured again.
	 */
	private ScrolledForm form = null;
	/**
	 * Body of the form with a two-column TableWrapLayout; the sections are its children and take
	 * cells in the order they are created.
	 */
	private Composite myContainer = null;
	
	// General stats
	private Label sessionCountValueLabel = null;
	/**
	 * Value labels of the general section, each placed right of its caption and empty until
	 * setGlobalStats writes a count or a count with a percentage.
	 */
	private Label recognitionCountValueLabel = null;
	private Label averageSessionLengthValueLabel = null;
	private Label longestDurationCountValueLabel = null;
	private Label shortestDurationCountValueLabel = null;
	private Label numberDTMFSessionsValueLabel = null;
	private Label numberSpeechSessionsValueLabel = null;
	private Label numberMixedSessionsValueLabel = null;
	private Label averageTurnCountValueLabel = null;
	private Label percentSuccessfulValueLabel = null;
	private Label percentNoMatchValueLabel = null;
	private Label percentTimeoutValueLabel = null;
	private Label percentFailureValueLabel = null;
	
	// Context based statistics
	private Label percentCompleteValueLabel = null;
	
	// accuracy stats
	private Label transcribedUtterancesValueLabel = null;
	/**
	 * Accuracy labels written by updateStatistics as a count and a share of transcribed utterances
	 * through the resource pattern StatisticsTabItem.200.
	 */
	private Label falseAcceptsValueLabel = null;
	private Label falseAcceptsOutValueLabel = null;
	private Label falseAcceptsRejectsValueLabel = null;
	private Label falseAcceptsInBelowThresholdValueLabel = null;
	private Label falseAcceptsOutBelowThresholdValueLabel = null;
	
	/**
	 * Correct-accept labels; the above-threshold one counts only correct accepts whose first
	 * result reaches the combo threshold.
	 */
	private Label correctAcceptValueLabel = null;
	private Label correctAcceptsRejectsValueLabel = null;
	private Label correctAcceptsAboveThresholdValueLabel = null;
	
	// Gender Statistics
	private Label maleCountValueLabel = null;
	/**
	 * Gender labels filled from session gender codes: index 0 goes to the male label, 1 to female,
	 * 2 to silence and 3 to unknown.
	 */
	private Label femaleCountValueLabel = null;
	private Label silenceCountValueLabel = null;
	private Label genderUnknownCountValueLabel = null;
	
	// confidence stats
	private Label averageConfidenceValueLabel = null;
	/**
	 * Counts with shares of completes whose first result's confidence is at or above, or below,
	 * the combo threshold.
	 */
	private Label confidenceCountAboveValueLabel = null;
	private Label confidenceCountBelowValueLabel = null;
	/**
	 * Threshold picker listing 1 to 100; its selection index plus one is the threshold that
	 * updateConfidenceStats and updateStatistics compare against.
	 */
	private CCombo confidenceThresholdValueCombo = null;
	
	/**
	 * Accuracy labels declared without initializers; like the others they are assigned in
	 * createAccuracySection before any update runs.
	 */
	private Label falseAcceptsInValueLabel;
	private Label falseRejectsValueLabel;
	private Label correctRejectsValueLabel;
	/**
	 * Totals of the error group and the correct group; the sums behind them are built near the end
	 * of updateStatistics.
	 */
	private Label totalFAFRValueLabel;
	private Label totalCACRValueLabel;
	
	/**
	 * Builds every widget into the superclass's container before passing it to setControl, so the
	 * tab shows finished content; nothing is computed until setEditorData supplies data.
	 */
	public StatisticsTabItem(CTabFolder parent, int style)
	{
	    super(parent, style);
	    createContent(container);
	    setControl(container);
	}
	
	/**
	 * Same construction as the other constructor, with the extra index passed on to the
	 * superclass.
	 */
	public StatisticsTabItem(CTabFolder parent, int style, int i)
	{
	    super(parent, style, i);
	    createContent(container);
	    setControl(container);
	}
	
	/**
	 * Creates the form, the four stat sections and the refresh button section, and sets
	 * contentCreated only at the very end so updateStatistics ignores calls made before every
	 * label exists.
	 */
	private void createContent(final Composite parent)
	{
		// Links the tab to its help context so the help key shows the statistics page.
		this.setHelp("com.ibm.voicetools.mrcp.trace.doc.trace_analyzer_statistics"); //$NON-NLS-1$

		// FillLayout on the body lets myContainer take the whole scrollable area of the form.
		form = WTAEditor.toolkit.createScrolledForm(parent);
		form.getBody().setLayout(new FillLayout());

		myContainer = WTAEditor.toolkit.createComposite(form.getBody(), SWT.NONE);
		TableWrapLayout wrapLayout = new TableWrapLayout();
		// With two columns the sections fill cells left to right in creation order, so the general
		// and accuracy sections share the first row.
		wrapLayout.numColumns = 2;
		myContainer.setLayout(wrapLayout);
		
		Section generalStatsSection = createGeneralStatsSection(myContainer); 
		TableWrapData generalStatsSectionData = new TableWrapData();
		generalStatsSectionData.grabHorizontal = true;
		generalStatsSectionData.align = TableWrapData.FILL;
		generalStatsSection.setLayoutData(generalStatsSectionData);
		
		Section accuracySection = createAccuracySection(myContainer); 
		TableWrapData accuracySectionData = new TableWrapData();
		accuracySectionData.grabHorizontal = true;
		accuracySectionData.align = TableWrapData.FILL;
		accuracySection.setLayoutData(accuracySectionData);
		
		Section genderSection = createGenderSection(myContainer); 
		TableWrapData genderSectionData = new TableWrapData();
		// A rowspan of 2 lets the gender section fill its column across two rows while the
		// confidence section and the button section stack in the other column.
		genderSectionData.rowspan=2;
		genderSectionData.grabHorizontal = true;
		genderSectionData.align = TableWrapData.FILL;
		genderSection.setLayoutData(genderSectionData);
		
		
		
		Section confidenceSection = createConfidenceSection(myContainer); 
		TableWrapData confidenceSectionData = new TableWrapData();
		confidenceSectionData.grabHorizontal= true;
		confidenceSectionData.align = TableWrapData.FILL;
		confidenceSection.setLayoutData(confidenceSectionData);
		
	    // Untitled section that holds only the refresh button; it is centered instead of filled so
	    // the button keeps its natural width.
	    Section section2 = WTAEditor.toolkit.createSection(myContainer, Section.EXPANDED);
	    Composite composite2 = WTAEditor.toolkit.createComposite(section2);
	    RowLayout layout = new RowLayout();
	    composite2.setLayout(layout);
	    section2.setClient(composite2);
	    
	    TableWrapData sectionData = new TableWrapData();
	    sectionData.grabHorizontal = true;
	    sectionData.align = TableWrapData.CENTER;
	    section2.setLayoutData(sectionData);
	    
	    Button downloadHistoryFileButton = WTAEditor.toolkit.createButton(composite2,
	    		Wvs51Plugin.getString("StatisticsTabItem.3"), SWT.PUSH); //$NON-NLS-1$
	    // Pressing the button reruns updateStatistics, so a changed outline filter shows up in the
	    // accuracy, gender and completion labels; the general counts are not recomputed here.
	    downloadHistoryFileButton.addSelectionListener( new SelectionAdapter()
	    {
	    	public void widgetSelected( SelectionEvent e )
	    	{
	    		updateStatistics();
	    		// layout(true) recomputes cached sizes, which is needed because label texts may
	    		// have grown or shrunk.
	    		form.layout(true);
	    	}
		} );
	    
		// The parent is laid out first and then the body, so the body is sized within the parent's
		// final bounds.
		parent.layout();
		myContainer.layout();
		// Set only after every label and the combo exist; updateStatistics checks it before
		// touching any widget.
		contentCreated = true;
		
	}
	
	/**
	 * Builds the general section as a two-column grid of caption and value label pairs, one pair
	 * per row, with captions right-aligned and values left-aligned; pairs of empty labels make
	 * blank spacer rows between groups.
	 */
	private Section createGeneralStatsSection(Composite parent)
	{
	    Section statsSection = WTAEditor.toolkit.createSection(parent, Section.EXPANDED);
	    statsSection.setText(Wvs51Plugin.getString("StatisticsTabItem.4")); //$NON-NLS-1$
	    // Adds the forms toolkit separator under the section title.
	    WTAEditor.toolkit.createCompositeSeparator(statsSection);
	    
	    Composite inputComposite = WTAEditor.toolkit.createComposite(statsSection);
	    statsSection.setClient(inputComposite);
	    // Two columns of unequal width, caption then value, so labels must be added in pairs or
	    // every later row shifts by one cell.
	    GridLayout layout = new GridLayout(2, false);
	    inputComposite.setLayout(layout);
	    
	    Label label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.5")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // Starts empty; setGlobalStats writes the session count read from the DAO.
	    sessionCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    sessionCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.7")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    recognitionCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    recognitionCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    // blanks on the right hand
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.9")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // Receives the session id followed by its summed complete durations in parentheses with an
	    // "s" suffix.
	    longestDurationCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    longestDurationCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.10")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    shortestDurationCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    shortestDurationCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.11")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // Receives the summed duration of all completes divided by the sessions found in the
	    // grouped walk, rounded to three decimals.
	    averageSessionLengthValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    averageSessionLengthValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.50")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // The DTMF, speech and mixed labels each receive a count and a share of the DAO's session
	    // total.
	    numberDTMFSessionsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    numberDTMFSessionsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.52")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    numberSpeechSessionsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    numberSpeechSessionsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.54")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    numberMixedSessionsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    numberMixedSessionsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.13")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // Receives the average number of completes per session, formatted with at most two
	    // decimals.
	    averageTurnCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    averageTurnCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    // blanks on the right hand
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.40")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // The four completion labels below receive a count and a share of all recognition
	    // completes.
	    percentSuccessfulValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    percentSuccessfulValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.42")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    percentNoMatchValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    percentNoMatchValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.44")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    percentTimeoutValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    percentTimeoutValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.46")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    percentFailureValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    percentFailureValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    return statsSection;
		
	    
	}
	
	/**
	 * Builds the gender section with the same caption and value grid, followed by a spacer row and
	 * the completion-share row.
	 */
	private Section createGenderSection(Composite parent)
	{
	    Section statsSection = WTAEditor.toolkit.createSection(parent, Section.EXPANDED);
	    statsSection.setText(Wvs51Plugin.getString("StatisticsTabItem.15")); //$NON-NLS-1$
	    WTAEditor.toolkit.createCompositeSeparator(statsSection);
	    
	    Composite inputComposite = WTAEditor.toolkit.createComposite(statsSection);
	    statsSection.setClient(inputComposite);
	    GridLayout layout = new GridLayout(2, false);
	    inputComposite.setLayout(layout);
	    
	    // The female caption comes first on screen, while the male label receives gender index 0.
	    Label label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.16")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    femaleCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    femaleCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.18")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    maleCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    maleCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.20")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    silenceCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    silenceCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.22")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    genderUnknownCountValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    genderUnknownCountValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    // blanks on the right hand
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,
	    		Wvs51Plugin.getString("StatisticsTabItem.29")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // Sits in this section, but updateStatistics fills it from session completion codes, not
	    // from gender.
	    percentCompleteValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    percentCompleteValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    return statsSection;
	    
	}
	
	/**
	 * Builds the accuracy section: transcribed count, the false group, the correct group, then
	 * threshold-based counts and the two totals, with spacer rows between groups.
	 */
	private Section createAccuracySection(Composite parent)
	{
	    Section statsSection = WTAEditor.toolkit.createSection(parent, Section.EXPANDED);
	    statsSection.setText(Wvs51Plugin.getString("StatisticsTabItem.24")); //$NON-NLS-1$
	    WTAEditor.toolkit.createCompositeSeparator(statsSection);
	    
	    Composite inputComposite = WTAEditor.toolkit.createComposite(statsSection);
	    statsSection.setClient(inputComposite);
	    GridLayout layout = new GridLayout(2, false);
	    inputComposite.setLayout(layout);
	    
	    Label label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.70")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    transcribedUtterancesValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    transcribedUtterancesValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    // blanks on the right hand
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.97")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    falseAcceptsInValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    falseAcceptsInValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.98")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    falseAcceptsOutValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    falseAcceptsOutValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.84")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    falseAcceptsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    falseAcceptsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.100")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    falseRejectsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    falseRejectsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.107")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    falseAcceptsRejectsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    falseAcceptsRejectsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    // blanks on the right hand
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.99")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    correctAcceptValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    correctAcceptValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.101")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    correctRejectsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    correctRejectsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.108")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    correctAcceptsRejectsValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    correctAcceptsRejectsValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    // blanks on the right hand
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    WTAEditor.toolkit.createLabel(inputComposite,""); //$NON-NLS-1$
	    
	    // The rows below depend on the combo threshold, so they change only when updateStatistics
	    // runs again.
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.104")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    falseAcceptsInBelowThresholdValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    falseAcceptsInBelowThresholdValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.103")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    falseAcceptsOutBelowThresholdValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    falseAcceptsOutBelowThresholdValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.105")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    correctAcceptsAboveThresholdValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    correctAcceptsAboveThresholdValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    // The two totals take rows after the threshold counts, using the mix of counts computed in
	    // updateStatistics.
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.102")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    totalFAFRValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    totalFAFRValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.106")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    totalCACRValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    totalCACRValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    return statsSection;
	}
	
	
	/**
	 * Builds the confidence section with average confidence, the above and below counts, and the
	 * threshold combo that drives them.
	 */
	private Section createConfidenceSection(Composite parent)
	{
	    Section statsSection = WTAEditor.toolkit.createSection(parent, Section.EXPANDED);
	    statsSection.setText(Wvs51Plugin.getString("StatisticsTabItem.31")); //$NON-NLS-1$
	    WTAEditor.toolkit.createCompositeSeparator(statsSection);
	    
	    Composite inputComposite = WTAEditor.toolkit.createComposite(statsSection);
	    statsSection.setClient(inputComposite);
	    GridLayout layout = new GridLayout(2, false);
	    inputComposite.setLayout(layout);
	    
	    Label label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.32")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    averageConfidenceValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    averageConfidenceValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.34")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    confidenceCountAboveValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    confidenceCountAboveValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.36")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    confidenceCountBelowValueLabel = WTAEditor.toolkit.createLabel(inputComposite, ""); //$NON-NLS-1$
	    confidenceCountBelowValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    label = WTAEditor.toolkit.createLabel(inputComposite,Wvs51Plugin.getString("StatisticsTabItem.38")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
	    // The combo is created directly with a border instead of through the toolkit.
	    confidenceThresholdValueCombo = new CCombo(inputComposite, SWT.BORDER);
	    confidenceThresholdValueCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
	    
	    // Items are "1" to "100" in order, so the item at index i holds the number i + 1.
	    for(int i=1;i<=100;i++)
	    {
	    	confidenceThresholdValueCombo.add(String.valueOf(i));
	    }
	    
	    // Choosing a value reruns only the confidence counts; the threshold rows in the accuracy
	    // section wait for the next updateStatistics.
	    confidenceThresholdValueCombo.addSelectionListener( new SelectionAdapter()
	    {
	    	public void widgetSelected( SelectionEvent e )
	    	{
	    		updateConfidenceStats();
	    	}
	    });
	    // Shows 50 as the starting threshold before any selection is made.
	    confidenceThresholdValueCombo.setText("50"); //$NON-NLS-1$
	    // Not editable, so the user can only pick one of the listed values.
	    confidenceThresholdValueCombo.setEditable(false);
	    
	    return statsSection;
	}
	
	/**
	 * Splits every recognition complete into above or below the threshold by its first result's
	 * confidence and writes both counts with shares. Completes whose result lookup throws, or
	 * returns an empty array, are left out of both counts. Returns without touching the labels
	 * when the DAO has no completes.
	 */
	private void updateConfidenceStats()
	{
		// Reads all completes from the DAO, not the subset kept by the outline filter.
		RecognitionComplete[] recucognitionCompletes = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletes();
		
		if (recucognitionCompletes.length == 0)
		{
			return;
		}
		
		int numberConfidenceCountBelow = 0;
		int numberConfidenceCountAbove = 0;
		// Index 0 maps to threshold 1 and index 49 to 50; with no selection the index is -1 and
		// the threshold 0.
		int confidenceThreshold = confidenceThresholdValueCombo.getSelectionIndex() + 1;
		
		for (int i = 0; i < recucognitionCompletes.length; i++)
		{
			try
			{
				// Results are looked up by the session and turn of the complete's recognition,
				// with a fresh DAO lookup on each pass.
				RecognitionResult[] results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recucognitionCompletes[i].getRecognition().getSession(), recucognitionCompletes[i].getRecognition().getTurn());
				
				// apparently there can be recognitions with no results. Ignore them.
				if (results.length > 0)
				{
					// Only the first result is compared, and a value equal to the threshold counts
					// as above, for example confidence 50 with threshold 50.
					if (results[0].getConfidence() >= confidenceThreshold)
					{
						++numberConfidenceCountAbove;
					}
					else
					{
						++numberConfidenceCountBelow;
					}
				}
			}
			catch (Exception e)
			{
				// hmm, if we don't have a recognition result then we should
				// ignore the recognition complete... or should we create a new category?
				
			}
		}
		
		// Both shares are taken over completes that returned at least one result, so together they
		// make 100. For example, 3 above and 1 below give 75 and 25.
		// With no such completes both shares are 0.
		int numberConfidenceCounted = numberConfidenceCountAbove + numberConfidenceCountBelow;
		float aboveRatio = numberConfidenceCounted == 0 ? 0f : 100f * numberConfidenceCountAbove / numberConfidenceCounted;
		float belowRatio = numberConfidenceCounted == 0 ? 0f : 100f * numberConfidenceCountBelow / numberConfidenceCounted;
		
		// set view labels
		confidenceCountAboveValueLabel.setText(String.valueOf(numberConfidenceCountAbove) + " (" + new DecimalFormat("#.##").format(aboveRatio) + "%)");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		confidenceCountBelowValueLabel.setText(String.valueOf(numberConfidenceCountBelow) + " (" + new DecimalFormat("#.##").format(belowRatio) + "%)");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		
		
		// Lays out from the labels' own grid up to the outer containers, because the new texts can
		// change the needed width.
		Composite composite = confidenceCountBelowValueLabel.getParent();
		composite.layout();
		container.layout();
		myContainer.layout();
	}
	
	/**
	 * Walks all recognition completes once, treating each change of session id as the end of one
	 * session, to gather longest and shortest session times, completion-code counts, average
	 * confidence and per-session input mode. It then reads the sessions to compute turn and
	 * duration averages and mode shares, and ends by refreshing the confidence counts.
	 */
	private void setGlobalStats()
	{
		// Both counts come straight from the DAO and are written before the early return, so they
		// show even when there are no completes.
		sessionCountValueLabel.setText(String.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getSessionCount()));
		recognitionCountValueLabel.setText(String.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCount()));

		// Session time here is the sum of complete durations, shown with an "s" suffix.
		float longestSessionSoFar = 0;
		// Starts at Integer.MAX_VALUE so the first finished session with positive time always
		// becomes the shortest.
		float shortestSessionSoFar = Integer.MAX_VALUE;
		float totalSessionTime = 0;
		String longestSession = ""; //$NON-NLS-1$
		String shortestSession = ""; //$NON-NLS-1$
		int averageConfidenceTotal = 0;
		int numberSuccessful = 0;
		int numberNoMatch = 0;
		int numberTimeout = 0;
		int numberFailure = 0;
		int confidenceResultsCount = 0;
		int numberDTMFSessions = 0;
		int numberSpeechSessions = 0;
		int numberMixedSessions = 0;
		
		RecognitionComplete[] recucognitionCompletes = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletes();
		// With no completes only the two counts are written; every other general and confidence
		// label keeps its earlier text.
		if (recucognitionCompletes.length == 0)
		{
			return;
		}
		// Starting with no current session makes the first complete open a new session, and at
		// that point time is 0 and both mode flags are false, so nothing is recorded for it.
		String currentSessionID = ""; //$NON-NLS-1$
		float currentSessionTime = 0;
		int sessionCount = 0;
		boolean currentSessionDTMF = false;
		boolean currentSessionSpeech = false;
		
		// Completes must arrive grouped by session: an id that reappears after a different one is
		// counted and measured again as a new session.
		for (int i = 0; i < recucognitionCompletes.length; i++)
		{
			String rcSessionID = recucognitionCompletes[i].getRecognition().getSession();
			if (!rcSessionID.equals(currentSessionID))
			{
				++sessionCount;
				
				// finished previous session
				if (currentSessionTime > 0)
				{
					// Strict comparisons mean that on a tie the earlier session keeps the title.
					if (currentSessionTime > longestSessionSoFar)
					{
						longestSessionSoFar = currentSessionTime;
						longestSession = currentSessionID;
					}
					
					if (currentSessionTime < shortestSessionSoFar)
					{
						shortestSessionSoFar = currentSessionTime;
						shortestSession = currentSessionID;
					}
				}
				
				currentSessionID = rcSessionID;
				currentSessionTime = 0;
				// consider the session format now, since we're ending the last one
				if (currentSessionDTMF)
				{
					if (currentSessionSpeech)
					{
						++numberMixedSessions;
					}
					else
					{
						++numberDTMFSessions;
					}
				}
				else if (currentSessionSpeech)
				{
					++numberSpeechSessions;
				}
				
				// reset current session flags
				currentSessionDTMF = false;
				currentSessionSpeech = false;
			}
				
			// increase this session's total time
			currentSessionTime += recucognitionCompletes[i].getDuration();
			totalSessionTime += recucognitionCompletes[i].getDuration();
			
			String completionCode = recucognitionCompletes[i].getCompletionCode();
			// Checked in order: exact "success", any code containing "timeout", exact "no-match",
			// then any code containing "error" or "failure"; a code that matches none is in no
			// bucket, and one containing both "timeout" and "error" counts only as a timeout.
			if (completionCode.equals("success")) //$NON-NLS-1$
			{
				++numberSuccessful;
			}
			else if (completionCode.indexOf("timeout") >= 0) //$NON-NLS-1$
			{
				++numberTimeout;
			}
			else if (completionCode.equals("no-match")) //$NON-NLS-1$
			{
				++numberNoMatch;
			}
			else if (completionCode.indexOf("error") >= 0 || completionCode.indexOf("failure") >= 0) //$NON-NLS-1$ //$NON-NLS-2$
			{
				++numberFailure;
			}
			
			// calculate average confidence
			try
			{
				// A lookup that throws skips the confidence and mode for this complete, but its
				// duration and completion code are already counted.
				RecognitionResult[] results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recucognitionCompletes[i].getRecognition().getSession(), recucognitionCompletes[i].getRecognition().getTurn());
				
				// apparently there can be recognitions with no results. Ignore them.
				if (results.length > 0)
				{
					// Only the first result's confidence is summed, into an int total.
					averageConfidenceTotal += results[0].getConfidence();
					++confidenceResultsCount;
					
					// check if this turn contained dtmf, speech, or both
					String mode = results[0].getMode();
					// Modes other than "speech" and "dtmf" set neither flag.
					if (mode.equals("speech")) //$NON-NLS-1$
					{
						currentSessionSpeech = true;
					}
					else if (mode.equals("dtmf")) //$NON-NLS-1$
					{
						currentSessionDTMF = true;
					}
				}
			}
			catch (Exception e)
			{
				// hmm, if we don't have a recognition result then we should
				// ignore the recognition complete... or should we create a new category?
				
			}
		}
		
		// The last session meets no following id change, so it is closed here with the same
		// longest and shortest rules.
		if (currentSessionTime > 0)
		{
			if (currentSessionTime > longestSessionSoFar)
			{
				longestSessionSoFar = currentSessionTime;
				longestSession = currentSessionID;
			}
			
			if (currentSessionTime < shortestSessionSoFar)
			{
				shortestSessionSoFar = currentSessionTime;
				shortestSession = currentSessionID;
			}
		}
		// The last session's mode is classified here with the same rules as in the loop.
		if (currentSessionDTMF)
		{
			if (currentSessionSpeech)
			{
				++numberMixedSessions;
			}
			else
			{
				++numberDTMFSessions;
			}
		}
		else if (currentSessionSpeech)
		{
			++numberSpeechSessions;
		}
		
		// Rounds to three decimals: 12.34567 becomes round(12345.67) = 12346, shown as 12.346.
		String logestSessionString = longestSession + " (" + String.valueOf(Math.round(longestSessionSoFar * 1000) / 1000f) + "s)";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		longestDurationCountValueLabel.setText(logestSessionString);
		
		String shortestSessionString = shortestSession + " (" + String.valueOf(Math.round(shortestSessionSoFar * 1000) / 1000f) + "s)";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		shortestDurationCountValueLabel.setText(shortestSessionString);
		
		// set global average confidence
		String confidenceString = "0"; //$NON-NLS-1$
		if (confidenceResultsCount > 0)
		{
			// Integer division truncates, so a total of 250 over 3 results shows 83.
			confidenceString = String.valueOf(averageConfidenceTotal / confidenceResultsCount);
		}
		averageConfidenceValueLabel.setText(confidenceString);
		
		// calculate percentages
		float successRatio = (100f * numberSuccessful) / recucognitionCompletes.length;
		String successPercentageString = numberSuccessful + " (" + new DecimalFormat("#.##").format(successRatio) + "%)";   //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		percentSuccessfulValueLabel.setText(successPercentageString);
		
		float noMatchRatio = (100f * numberNoMatch) / recucognitionCompletes.length;
		String noMatchPercentageString = numberNoMatch + " (" + new DecimalFormat("#.##").format(noMatchRatio) + "%)";   //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		percentNoMatchValueLabel.setText(noMatchPercentageString);
		
		float timeoutRatio = (100f * numberTimeout) / recucognitionCompletes.length;
		String timeoutPercentageString = numberTimeout + " (" + new DecimalFormat("#.##").format(timeoutRatio) + "%)";   //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		percentTimeoutValueLabel.setText(timeoutPercentageString);
		
		float failureRatio = (100f * numberFailure) / recucognitionCompletes.length;
		String failurePercentageString = numberFailure + " (" + new DecimalFormat("#.##").format(failureRatio) + "%)";   //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		percentFailureValueLabel.setText(failurePercentageString);
		
		// set average number turns per session
		int totalNumberTurns = 0;
		float totalSessionDuration = 0;
		// Sessions for the averages and mode shares come from the DAO, not from the grouped walk
		// above.
		MrcpSession[] sessions = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getSessions();
		
		// With no sessions the method returns before the averages, the mode counts and the
		// confidence refresh.
		if (sessions.length == 0)
		{
			return;
		}
		
		for (int i = 0; i < sessions.length; i++)
		{
			// Turns are counted as the number of completes that belong to each session id.
			totalNumberTurns += MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletes(sessions[i].getId()).length;
			totalSessionDuration += sessions[i].getEndTime().getTime() - sessions[i].getStartTime().getTime();
		}
		
		DecimalFormat format = new DecimalFormat("#.##"); //$NON-NLS-1$
		// For example, 7 turns over 3 sessions shows 2.33.
		String averageNumberTurnsString = format.format((float)totalNumberTurns / sessions.length).toString();
		averageTurnCountValueLabel.setText(averageNumberTurnsString);
		
		// sessionCount is at least 1 here because the walk ran over a non-empty array, so the
		// division always has a divisor; the result is rounded to three decimals.
		String averageDurationString = String.valueOf(Math.round((totalSessionTime / sessionCount) * 1000) / 1000f) + "s";  //$NON-NLS-1$//$NON-NLS-2$
		averageSessionLengthValueLabel.setText(averageDurationString);
		
		// set dtmf/speech/both session counts
		String dtmfSessionCountString = numberDTMFSessions + " (" + new DecimalFormat("#.##").format(100f*numberDTMFSessions / sessions.length) + "%)";  //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		numberDTMFSessionsValueLabel.setText(dtmfSessionCountString);
		
		String speechSessionCountString = numberSpeechSessions + " (" + new DecimalFormat("#.##").format(100f*numberSpeechSessions / sessions.length) + "%)";  //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		numberSpeechSessionsValueLabel.setText(speechSessionCountString);
		
		String mixedSessionCountString = numberMixedSessions + " (" + new DecimalFormat("#.##").format(100f*numberMixedSessions / sessions.length) + "%)";  //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		numberMixedSessionsValueLabel.setText(mixedSessionCountString);
		
		
		// update confidence calculations
		updateConfidenceStats();
	}
	
	
	/**
	 * Update statistics. Stats that are affected by context/selected sessions
	 * are handled here.
	 */
	private void updateStatistics()
	{
	    // Guards calls made before setEditorData has supplied data or before createContent has
	    // finished building the labels.
	    if (editorData == null || !contentCreated)
	    {
	    	return;
	    }
		
		int transcribedUtterances = 0;
		int falseAcceptsIn = 0;
		int falseAcceptsOut = 0;
		int falseRejects = 0;
		int correctAccepts = 0;
		int correctRejects = 0;
		int falseAcceptsInBelowThreshold = 0;
		int falseAcceptsOutBelowThreshold = 0;
		int correctAcceptsAboveThreshold = 0;
		// Read once, so every threshold comparison in this pass uses the same value.
		int confidenceThreshold = confidenceThresholdValueCombo.getSelectionIndex() + 1;
		RecognitionComplete[] recucognitionCompletes = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletes();
		
		// With no completes the accuracy, gender and completion labels all keep their earlier
		// text.
		if (recucognitionCompletes.length == 0)
		{
			return;
		}
		
		RecognitionComplete[] filteredRecognitionCompletes = null;
		
		try
		{
			// Keeps only completes whose session id matches a filtered session; an empty filter
			// keeps none, so every accuracy count shows 0, and any Throwable while reading the
			// filter falls back to all completes.
			MrcpSession[] filteredSessions = this.editorData.getOutline().getFilteredSessions();
			if (filteredSessions.length == 0)
			{
				filteredRecognitionCompletes = new RecognitionComplete[0];
			}
			else
			{
				Vector tempVector = new Vector();
				// The nested scan costs completes times filtered sessions, and a session id listed
				// twice in the filter adds its completes twice.
				for (int i = 0; i < recucognitionCompletes.length; ++i)
				{
					for (int j = 0; j < filteredSessions.length; ++j)
					{
						if (recucognitionCompletes[i].getRecognition().getSession().equals(filteredSessions[j].getId()))
						{
							tempVector.add(recucognitionCompletes[i]);
						}
					}
				}
				filteredRecognitionCompletes = (RecognitionComplete[])(tempVector.toArray(new RecognitionComplete[0]));
			}
		}
		catch (Throwable t)
		{
			// default to everything...
			filteredRecognitionCompletes = recucognitionCompletes;
		}
		
		// count transcribed utterances
		for (int i = 0; i < filteredRecognitionCompletes.length; i++)
		{
			boolean isTranscribed = filteredRecognitionCompletes[i].getRecognition().getTranscription() != null && !filteredRecognitionCompletes[i].getRecognition().getTranscription().equals(""); //$NON-NLS-1$
			boolean inGrammar = filteredRecognitionCompletes[i].getRecognition().getInGrammar() == 1;
			int accuracy = filteredRecognitionCompletes[i].getRecognition().getAccuracy();
			
			// accuracy codes: 0 not transcribed, 1 false accept (in grammar), 2 false accept (out of grammar),
			// 3 false reject, 4 correct reject, 5 correct accept
			if (accuracy != 0)
			{
				// Every nonzero code counts as transcribed, including codes outside 1 to 5, which
				// then land in no bucket.
				++transcribedUtterances;
				if (accuracy == 1)
				{
					// get results
					RecognitionResult[] results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(filteredRecognitionCompletes[i].getRecognition().getSession(), filteredRecognitionCompletes[i].getRecognition().getTurn());
					
					// Strictly below the threshold; a complete with no results still counts as a
					// false accept but not as below threshold.
					if (results.length > 0 && results[0].getConfidence() < confidenceThreshold)
					{
						++falseAcceptsInBelowThreshold;
					}
					
					++falseAcceptsIn;
				}
				else if (accuracy == 2)
				{
					// get results
					RecognitionResult[] results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(filteredRecognitionCompletes[i].getRecognition().getSession(), filteredRecognitionCompletes[i].getRecognition().getTurn());
					
					if (results.length > 0 && results[0].getConfidence() < confidenceThreshold)
					{
						++falseAcceptsOutBelowThreshold;
					}
					
					++falseAcceptsOut;
				}
				else if (accuracy == 3)
				{
					++falseRejects;
				}
				else if (accuracy == 4)
				{
					++correctRejects;
				}
				else if (accuracy == 5)
				{
					// get results
					RecognitionResult[] results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(filteredRecognitionCompletes[i].getRecognition().getSession(), filteredRecognitionCompletes[i].getRecognition().getTurn());
					
					// At or above the threshold, matching the split used in updateConfidenceStats.
					if (results.length > 0 && results[0].getConfidence() >= confidenceThreshold)
					{
						++correctAcceptsAboveThreshold;
					}
					
					++correctAccepts;
				}
			}
		}
		
		// set transcribedUtterances value
		String percentageStringFormat = Wvs51Plugin.getString("StatisticsTabItem.200"); //$NON-NLS-1$
		transcribedUtterancesValueLabel.setText(String.valueOf(transcribedUtterances));
		
		// The label already shows the true count; the divisor becomes 1 only to avoid dividing by
		// zero, and since every count is then 0 each share shows 0.
		if (transcribedUtterances == 0)
		{
			transcribedUtterances = 1;
		}
		
		// set accuracy values
		String formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(falseAcceptsIn + falseAcceptsOut), String.valueOf(new DecimalFormat("#.##").format(100f * (falseAcceptsIn+falseAcceptsOut) / transcribedUtterances))});  //$NON-NLS-1$
		falseAcceptsValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(falseAcceptsIn), String.valueOf(new DecimalFormat("#.##").format(100f * (falseAcceptsIn) / transcribedUtterances))});  //$NON-NLS-1$
		falseAcceptsInValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(falseAcceptsOut), String.valueOf(new DecimalFormat("#.##").format(100f * (falseAcceptsOut) / transcribedUtterances))});  //$NON-NLS-1$
		falseAcceptsOutValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(falseAcceptsInBelowThreshold), String.valueOf(new DecimalFormat("#.##").format(100f * (falseAcceptsInBelowThreshold) / transcribedUtterances))});  //$NON-NLS-1$
		falseAcceptsInBelowThresholdValueLabel.setText(formatedValue);
		 
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(falseAcceptsOutBelowThreshold), String.valueOf(new DecimalFormat("#.##").format(100f * (falseAcceptsOutBelowThreshold) / transcribedUtterances))});  //$NON-NLS-1$
		falseAcceptsOutBelowThresholdValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(falseRejects), String.valueOf(new DecimalFormat("#.##").format(100f * (falseRejects) / transcribedUtterances))});  //$NON-NLS-1$
		falseRejectsValueLabel.setText(formatedValue);
		
		// Combined false accepts and false rejects over the same divisor; with the numbers above
		// and 1 false reject it shows 6 and 30.
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(falseAcceptsIn + falseAcceptsOut + falseRejects), String.valueOf(new DecimalFormat("#.##").format(100f * (falseAcceptsIn+falseAcceptsOut+falseRejects) / transcribedUtterances))});  //$NON-NLS-1$
		falseAcceptsRejectsValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(correctRejects), String.valueOf(new DecimalFormat("#.##").format(100f * (correctRejects) / transcribedUtterances))});  //$NON-NLS-1$
		correctRejectsValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(correctAccepts), String.valueOf(new DecimalFormat("#.##").format(100f * (correctAccepts) / transcribedUtterances))});  //$NON-NLS-1$
		correctAcceptValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(correctAcceptsAboveThreshold), String.valueOf(new DecimalFormat("#.##").format(100f * (correctAcceptsAboveThreshold) / transcribedUtterances))});  //$NON-NLS-1$
		correctAcceptsAboveThresholdValueLabel.setText(formatedValue);
		
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf((correctAccepts + correctRejects)), String.valueOf(new DecimalFormat("#.##").format(100f * (correctAccepts+correctRejects) / transcribedUtterances))});  //$NON-NLS-1$
		correctAcceptsRejectsValueLabel.setText(formatedValue);
		
		// Counts every false accept in grammar, out-of-grammar false accepts at or above the
		// threshold, false rejects and correct accepts below it. With 2 in, 3 out (1 below), 1
		// reject, 10 correct (8 above): 2 + 2 + 1 + 2 = 7.
		int totalFAFR = falseAcceptsIn + (falseAcceptsOut - falseAcceptsOutBelowThreshold) + falseRejects + (correctAccepts - correctAcceptsAboveThreshold);
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(totalFAFR), String.valueOf(new DecimalFormat("#.##").format(100f * (totalFAFR) / transcribedUtterances))});  //$NON-NLS-1$
		totalFAFRValueLabel.setText(formatedValue);
		
		// Adds correct accepts at or above the threshold, correct rejects and out-of-grammar false
		// accepts below it; with the same numbers and 4 correct rejects, 8 + 4 + 1 = 13, and 7 +
		// 13 = 20 covers every transcribed code from 1 to 5.
		int totalCACR = correctAcceptsAboveThreshold + correctRejects + falseAcceptsOutBelowThreshold;
		formatedValue = MessageFormat.format(percentageStringFormat, new Object[]{String.valueOf(totalCACR), String.valueOf(new DecimalFormat("#.##").format(100f * (totalCACR) / transcribedUtterances))});  //$NON-NLS-1$
		totalCACRValueLabel.setText(formatedValue);

		// Relays out the accuracy grid because the new texts can change its width.
		Composite bParent = correctAcceptValueLabel.getParent();
		bParent.layout();
		
		// male/female/silence counts
		int[] genderCounts = new int[4];
		int[] completeCodeCounts = new int[3];
		// Gender and completion use every session from the DAO, not only the filtered ones.
		MrcpSession[] sessions = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getSessions();
		
		if (sessions.length == 0)
		{
			return;
		}
		
		for (int k = 0; k < sessions.length; ++k)
		{
			genderCounts[sessions[k].getGender()]++;
			completeCodeCounts[sessions[k].getcompleteCode()]++;
		}
		// Share over all sessions, so 3 male sessions out of 8 shows "3 (37.5%)".
		maleCountValueLabel.setText(""+genderCounts[0]+" ("+new DecimalFormat("#.##").format(100*genderCounts[0]/(float)sessions.length)+"%)"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		femaleCountValueLabel.setText(""+genderCounts[1]+" ("+new DecimalFormat("#.##").format(100*genderCounts[1]/(float)sessions.length)+"%)"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		silenceCountValueLabel.setText(""+genderCounts[2]+" ("+new DecimalFormat("#.##").format(100*genderCounts[2]/(float)sessions.length)+"%)"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		genderUnknownCountValueLabel.setText(""+genderCounts[3]+" ("+new DecimalFormat("#.##").format(100*genderCounts[3]/(float)sessions.length)+"%)"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		// Relays out the gender grid, which also holds the completion row.
		bParent = maleCountValueLabel.getParent();
		bParent.layout();

		// complete code percentage counts; only codes 0 and 1 take part, code 0 counts as complete
		int totalNonAbort = completeCodeCounts[0] + completeCodeCounts[1];
		// Only codes 0 and 1 form the divisor, so 6 with code 0, 2 with code 1 and 1 with code 2
		// shows "6 (75%)".
		if (totalNonAbort > 0)
		{
			percentCompleteValueLabel.setText(""+completeCodeCounts[0]+" ("+new DecimalFormat("#.##").format(100*completeCodeCounts[0]/(float)totalNonAbort)+"%)"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}
		else
		{
			// Fixed text for when no session has code 0 or 1.
			percentCompleteValueLabel.setText("0 (0%)"); //$NON-NLS-1$
		}
		bParent = percentCompleteValueLabel.getParent();
		bParent.layout();
	}
	
	/**
	 * Writes the current label texts as an HTML page of four tables, so it reports whatever the
	 * last refresh left on screen. An IOException is caught and its stack trace printed, not
	 * passed to the caller.
	 */
	private void exportToHtml(String filePath)
	{
		try
		{
			File outputFile = new File(filePath);
			// Creates or truncates the file at filePath; if opening fails there is no writer to
			// close and the outer catch reports the error.
			FileWriter fileWriter = new FileWriter(outputFile);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			// The inner finally closes the writer even when a write fails, before the outer catch
			// prints the error.
			try
			{
			
			// No line breaks are written anywhere, so the whole page ends up on one line.
			writer.write("<html>");
			writer.write("  <head>");
			writer.write("  </head>");
			writer.write("  <body>");
			
			
			// General Stats:
			createHtmlSection(writer, Wvs51Plugin.getString("StatisticsTabItem.77"));  //$NON-NLS-1$
			
			// create first row for global stats
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.78"), sessionCountValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.79"), recognitionCountValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.80"), longestDurationCountValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.81"), averageSessionLengthValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.82"), averageTurnCountValueLabel.getText());  //$NON-NLS-1$

			// Each createHtmlSection must be matched by endHtmlSection, which closes the two
			// nested tables the first one opened.
			endHtmlSection(writer);
			
			// Accuracy Stats:
			createHtmlSection(writer, Wvs51Plugin.getString("StatisticsTabItem.83"));  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.97"), falseAcceptsInValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.98"), falseAcceptsOutValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.99"), correctAcceptValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.100"), falseRejectsValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.101"), correctRejectsValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.102"), totalFAFRValueLabel.getText());  //$NON-NLS-1$
			
			// The completion share is written inside the accuracy table.
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.86"), percentCompleteValueLabel.getText()); //$NON-NLS-1$
			
			endHtmlSection(writer);
			
			// Gender Stats
			createHtmlSection(writer, Wvs51Plugin.getString("StatisticsTabItem.87"));  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.88"), femaleCountValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.89"), maleCountValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.90"), silenceCountValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.91"), genderUnknownCountValueLabel.getText());  //$NON-NLS-1$
			endHtmlSection(writer);
			
			// Confidence Stats:
			createHtmlSection(writer, Wvs51Plugin.getString("StatisticsTabItem.92"));  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.93"), averageConfidenceValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.94"), confidenceCountAboveValueLabel.getText());  //$NON-NLS-1$
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.95"), confidenceCountBelowValueLabel.getText());  //$NON-NLS-1$
			// The combo's text, which is the threshold currently chosen.
			addHtmlRow(writer, Wvs51Plugin.getString("StatisticsTabItem.96"), confidenceThresholdValueCombo.getText());  //$NON-NLS-1$
			endHtmlSection(writer);
			
			writer.write("  </body>");
			writer.write("</html>");
			
			// Flushes the buffer so every tag reaches the file before the finally block closes it.
			writer.flush();
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			// The error is only printed; the file may hold a partial page.
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens an outer borderless table with a centered bold header row, then a cell holding an
	 * inner bordered table; rows must follow through addHtmlRow and the section must end with
	 * endHtmlSection.
	 */
	private void createHtmlSection (BufferedWriter writer, String header) throws IOException
	{
		writer.write("<table border=0 cellspacing=0 cellpadding=1 width=\"100%\" >");  //$NON-NLS-1$
		writer.write("  <TBODY>");  //$NON-NLS-1$
		writer.write("    <tr>");  //$NON-NLS-1$
		writer.write("      <td align=\"center\"><b>"+header+"</b></td>");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		writer.write("    </tr>");  //$NON-NLS-1$
		writer.write("    <tr>");  //$NON-NLS-1$
		writer.write("      <td>");  //$NON-NLS-1$
		
		// Inner table with borders that holds the caption and value rows of this section.
		writer.write("        <table border=1 cellspacing=0 cellpadding=1 width=\"100%\" >");  //$NON-NLS-1$
		writer.write("          <TBODY>");  //$NON-NLS-1$
	}
	
	/**
	 * Writes one row of two half-width cells, caption right-aligned and value left-aligned, like
	 * the on-screen grid; it belongs between createHtmlSection and endHtmlSection.
	 */
	private void addHtmlRow (BufferedWriter writer, String label, String value) throws IOException
	{
		writer.write("           <tr>");  //$NON-NLS-1$
		writer.write("              <td width=\"50%\" valign=\"middle\" align=\"right\">"+label+"</td>");  //$NON-NLS-1$//$NON-NLS-2$
		writer.write("              <td width=\"50%\" valign=\"middle\" align=\"left\">"+value+"</td>");  //$NON-NLS-1$//$NON-NLS-2$
		writer.write("           </tr>");  //$NON-NLS-1$
	}
	
	/**
	 * Closes the inner table, its cell and row, then the outer table, in reverse order of opening,
	 * and adds a line break before the next section.
	 */
	private void endHtmlSection (BufferedWriter writer) throws IOException
	{
		writer.write("          </TBODY>");  //$NON-NLS-1$
		writer.write("        </table>");  //$NON-NLS-1$
		
		writer.write("      </td>");  //$NON-NLS-1$
		writer.write("    </tr>");  //$NON-NLS-1$
		writer.write("  </TBODY>");  //$NON-NLS-1$
		writer.write("</table>");  //$NON-NLS-1$
		writer.write("<br />");  //$NON-NLS-1$
	}
	
	/**
	 * Only stores the outline; no statistics are recomputed.
	 */
	public void setSessionList(Outline sessionList)
	{
		this.sessionList = sessionList;
	}

	/** Sets the editor data and refreshes all statistics. */
	public void setEditorData(WTAEditorData editorData)
	{
		// setGlobalStats reads editorData without a null check, so a null argument throws
		// NullPointerException there; it runs before updateStatistics, and on its full path it
		// also refreshes the confidence counts.
		this.editorData = editorData;
		this.setGlobalStats();
		this.updateStatistics();
	}
}
