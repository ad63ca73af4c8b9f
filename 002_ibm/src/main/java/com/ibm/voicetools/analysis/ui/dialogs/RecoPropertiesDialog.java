package com.ibm.voicetools.analysis.ui.dialogs;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.model.recognition.Parameters;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This is the details properties dialog for a recognition turn. The details
 * include the recognition parameters and the recognition results
 * 
 *  
 */
public class RecoPropertiesDialog extends Composite {

	private Parameters parameters;

	private RecognitionResult[] recoResults;
	
	private RecognitionComplete recognitionComplete;

	// DateTime format for formatting the start and end times for the request
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss:SSS z");
	
	/**
	 * Field initialisers run after super(parent, style), so getDisplay() already returns the
	 * parent's display here.
	 */
	private FormToolkit toolkit = new FormToolkit(getDisplay());

	/**
	 * @param parent
	 * @param style
	 * @param recognitionComplete
	 * @param parameters
	 * @param recoResults
	 */
	public RecoPropertiesDialog(Composite parent, int style, RecognitionComplete recognitionComplete, Parameters parameters,
			RecognitionResult[] recoResults) {
		super(parent, style);

		this.parameters = parameters;
		this.recoResults = recoResults;
		// All three fields must be assigned before createContent runs, because the populate
		// methods read them.
		this.recognitionComplete = recognitionComplete;

		
		
		this.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		createContent();
	}

	public void createContent() {
		GridLayout gridLayout = new GridLayout(1, true);
		this.setLayout(gridLayout);

		/*
		 * Show the date in the users preferred format
		 */
		IEditorPart part = Wvs51Plugin.getDefault().getActiveEditor();

		// The user's pattern is used only when the active editor is a WTAEditor. A null or blank
		// pattern keeps the default format, and an invalid pattern makes SimpleDateFormat throw
		// IllegalArgumentException.
		if (part instanceof WTAEditor) {
			String datePattern = ((WTAEditor) part).getEditorData().getWtaFile().getDTPattern();
			if(datePattern != null && !datePattern.trim().equals("")) { //NO ICJ
				dateFormat = new SimpleDateFormat(datePattern); 
			}
		}
		
		/*
		 * Parameters section
		 */
		Section parametersSection = toolkit.createSection(this, Section.EXPANDED);
		parametersSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		parametersSection.setText(Wvs51Plugin.getString("RecoPropertiesDialog.1")); //NO ICJ

		// The sections come from this dialog's toolkit, while their client composites come from
		// the shared WTAEditor.toolkit.
		Composite parametersClient = WTAEditor.toolkit.createComposite(parametersSection);
		FillLayout fillLayout = new FillLayout();
		parametersClient.setLayout(fillLayout);
		// A section shows and expands only the composite given to it as its client.
		parametersSection.setClient(parametersClient);
		populateParametersSection(parametersClient);
		
		/*
		 * RecognitionResults section
		 */
		Section resultsSection = toolkit.createSection(this, Section.EXPANDED);
		resultsSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		resultsSection.setText(Wvs51Plugin.getString("RecoPropertiesDialog.2")); // NO ICJ

		Composite resultsClient = WTAEditor.toolkit.createComposite(resultsSection);// NO ICJ
		fillLayout = new FillLayout(); // NO ICJ
		resultsClient.setLayout(fillLayout);
		resultsSection.setClient(resultsClient);
		populateRecoResultsSection(resultsClient);
		
		
		// Sizing happens after both sections are filled, so pack sees every row.
		resultsClient.pack();
		resultsClient.layout();
		
	}
	
	
	/**
	 * Populate an area with details relating to the Parameters that were set in
	 * the recognition result
	 * 
	 * @param container
	 */
	public void populateParametersSection(Composite container) {
		GridLayout gridLayout = new GridLayout(1, true);
		container.setLayout(gridLayout);

		// Create a table to hold the results
		Table paramTable = WTAEditor.toolkit.createTable(container, 2821);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		paramTable.setLayoutData(gridData);

		TableColumn tc1 = new TableColumn(paramTable, SWT.LEFT);
		// pack() sizes a column to its header text, so the fixed widths of 225 and 260 are applied
		// after it to take effect.
		tc1.setWidth(600);
		tc1.setAlignment(SWT.RIGHT);
		TableColumn tc2 = new TableColumn(paramTable, SWT.LEFT);

		paramTable.setHeaderVisible(true);
		paramTable.setLinesVisible(true);

		tc1.setText(Wvs51Plugin.getResourceString("RecoPropertiesDialogHeader.0"));// NO ICJ
		tc1.pack();
		tc1.setWidth(225);

		tc2.setText(Wvs51Plugin.getResourceString("RecoPropertiesDialogHeader.1"));// NO ICJ
		tc2.pack();
		tc2.setWidth(260);

		// Rows appear in this fixed order: session, turn, start, end, duration, language, content
		// id and completion code.
		TableItem ti = new TableItem(paramTable, SWT.NONE);
		ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.0"));// NO ICJ
		ti.setText(1, recognitionComplete.getRecognition().getSession());// NO ICJ

		ti = new TableItem(paramTable, SWT.NONE);
		ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.1"));// NO ICJ
		ti.setText(1, String.valueOf(recognitionComplete.getRecognition().getTurn()));// NO ICJ

		ti = new TableItem(paramTable, SWT.NONE);
		ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.2"));// NO ICJ
		// Formatting needs a non-null start time here and a non-null end time below.
		ti.setText(1, dateFormat.format(recognitionComplete.getRecognition().getStart_time()));

		ti = new TableItem(paramTable, SWT.NONE);
		ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.3"));// NO ICJ
		ti.setText(1, dateFormat.format(recognitionComplete.getEndTime()));

		ti = new TableItem(paramTable, SWT.NONE);
		ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.4"));// NO ICJ
		// Shows at most two decimals and drops trailing zeros: 2.456 shows as "2.46" and 1.0 as
		// "1".
		ti.setText(1, new DecimalFormat("#.##").format(recognitionComplete.getDuration())); // NO ICJ
        
        String strLanguage = recognitionComplete.getRecognition().getLanguage();
        // SWT's TableItem.setText throws on a null string, so a missing language becomes empty.
        // The other cells have no such guard, so their getters must not return null.
        strLanguage = (strLanguage==null)?"":strLanguage;
        ti = new TableItem(paramTable, SWT.NONE);
        ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.5"));// NO ICJ
        ti.setText(1, strLanguage);// NO ICJ

		ti = new TableItem(paramTable, SWT.NONE);
		ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.6"));// NO ICJ
		ti.setText(1, recognitionComplete.getRecognition().getContentId());// NO ICJ
		
		ti = new TableItem(paramTable, SWT.NONE);
		ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.7"));// NO ICJ
		ti.setText(1, recognitionComplete.getCompletionCode());// NO ICJ
		
		
		
		
		// The parameter rows are added only when a recognition is present, and parameters must
		// then be non-null.
		if(recognitionComplete.getRecognition() != null) {
			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.13"));// NO ICJ
			ti.setText(1, parameters.getSensitivityLevel());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.14"));// NO ICJ
			ti.setText(1, parameters.getSpeedVsAccuracy());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.15"));// NO ICJ
			ti.setText(1, parameters.getSpeechCompleteTimeout());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.16"));// NO ICJ
			ti.setText(1, parameters.getSpeechIncompleteTimeout());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.17"));// NO ICJ
			ti.setText(1, parameters.getRecognitionTimeout());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.18"));// NO ICJ
			ti.setText(1, parameters.getDtmfTermTimeout());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.19"));// NO ICJ
			ti.setText(1, parameters.getNBestListLength());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.20"));// NO ICJ
			ti.setText(1, parameters.getConfidenceThreshold());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.21"));// NO ICJ
			ti.setText(1, parameters.getNoInputTimeout());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.22"));// NO ICJ
			ti.setText(1, parameters.getDtmfInterdigitTimeout());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.23"));// NO ICJ
			ti.setText(1, parameters.getDtmfTermChar());// NO ICJ

			ti = new TableItem(paramTable, SWT.NONE);
			ti.setText(0, Wvs51Plugin.getResourceString("RecoPropertiesDialog.24"));// NO ICJ
			ti.setText(1, parameters.getLoggingTag());// NO ICJ
		}
		paramTable.layout();
	}

	
	
	
	/**
	 * Populate an area with details relating to the RecognitionResults that
	 * were set 
	 * 
	 * @param container
	 */
	public void populateRecoResultsSection(Composite container) {
		// Scrolled composite to allow for many results
		final ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL); // NO ICJ
		// The container is the scrolled content and is sized by hand rather than by a layout.
		final Composite resultsContainer = toolkit.createComposite(scrolledComposite, 0);
		scrolledComposite.setContent(resultsContainer);

		// This fill layout is for the scrolled composite
		FillLayout fillLayout = new FillLayout(); // NO ICJ
		scrolledComposite.setLayout(fillLayout);
		scrolledComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		

		/*
		 * This table wrap layout is for the results container for the list of
		 * recognition results
		 */
		TableWrapLayout gridLayout2 = new TableWrapLayout(); // NO ICJ
		// One column, so the result sections stack vertically.
		gridLayout2.numColumns = 1;
		resultsContainer.setLayout(gridLayout2);

		
		// Iterate the list of RecognitionResults to produce them as expandables
		for(int i = 0; i<recoResults.length; i++) {
			// recoResults must be non-null; an empty array gives an empty section.
			int style = ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT ; // NO ICJ
			// Three results or fewer start expanded; longer lists start collapsed.
			if(recoResults.length<=3) {
				style |= ExpandableComposite.EXPANDED;
			}
			final Section resultSection = WTAEditor.toolkit.createSection(resultsContainer, style);
			resultSection.setLayoutData(new TableWrapData(256));
			
			// The title is the input followed by its confidence in parentheses.
			resultSection.setText(recoResults[i].getInput() + " (" + recoResults[i].getConfidence() + ")"); // NO ICJ 
	        resultSection.addExpansionListener(new ExpansionAdapter() {
	            public void expansionStateChanged(ExpansionEvent e) {
	            	// ScrolledComposite does not resize its content by itself, so the size is
	            	// recomputed whenever a section opens or closes.
	            	resultsContainer.setSize(resultsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	            }
	        });
	        
	        WTAEditor.toolkit.createCompositeSeparator(resultSection);
			Composite resultComposite = WTAEditor.toolkit.createComposite(resultSection);// NO ICJ
			TableWrapLayout tableWrapLayout = new TableWrapLayout(); // NO ICJ
			tableWrapLayout.numColumns = 2;
			// Two columns, so each label and the text after it form one row.
			resultComposite.setLayout(tableWrapLayout);
			resultSection.setClient(resultComposite);
			
			// Label and value rows for input, interpretation, confidence, grammar id and mode
			Label inputLabel = WTAEditor.toolkit.createLabel(resultComposite, Wvs51Plugin.getResourceString("RecoPropertiesDialog.10"));// NO ICJ
			inputLabel.setLayoutData(new TableWrapData(8, 4, 1, 1));
			// The same variable is reused for each value field below.
			Text toolitp = WTAEditor.toolkit.createText(resultComposite, recoResults[i].getInput());
			toolitp.setLayoutData(new TableWrapData(128, 4, 1, 1));
			
			Label interpretationLabel = toolkit.createLabel(resultComposite, Wvs51Plugin.getResourceString("RecoPropertiesDialog.11"));// NO ICJ
			interpretationLabel.setLayoutData(new TableWrapData(8, 4, 1, 1));
			toolitp = toolkit.createText(resultComposite, recoResults[i].getInterpretation());
			toolitp.setLayoutData(new TableWrapData(128, 4, 1, 1));

			Label confidenceLabel = WTAEditor.toolkit.createLabel(resultComposite, Wvs51Plugin.getResourceString("RecoPropertiesDialog.8"));// NO ICJ
			confidenceLabel.setLayoutData(new TableWrapData(8, 4, 1, 1));
			toolitp = WTAEditor.toolkit.createText(resultComposite, String.valueOf(recoResults[i].getConfidence()));
			toolitp.setLayoutData(new TableWrapData(128, 4, 1, 1));

			Label grammarLabel = toolkit.createLabel(resultComposite, Wvs51Plugin.getResourceString("RecoPropertiesDialog.9"));// NO ICJ
			grammarLabel.setLayoutData(new TableWrapData(8, 4, 1, 1));
			toolitp = toolkit.createText(resultComposite, recoResults[i].getGrammarId());
			toolitp.setLayoutData(new TableWrapData(128, 4, 1, 1));

			Label modeLabel = toolkit.createLabel(resultComposite, Wvs51Plugin.getResourceString("RecoPropertiesDialog.12"));// NO ICJ
			modeLabel.setLayoutData(new TableWrapData(8, 4, 1, 1));
			toolitp = toolkit.createText(resultComposite, recoResults[i].getMode());
			toolitp.setLayoutData(new TableWrapData(128, 4, 1, 1));
		}
		// Required for the scrolled composite to detect its size 
		resultsContainer.setSize(resultsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
