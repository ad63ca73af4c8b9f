/*
 * Shows every property of one recognition record, picked by the trace-table row handed to the
 * constructor, in a name/value table with an optional grammar panel below it. createDialogArea
 * reads the session and recognition id from that row, looks the record up with Utilities.getReco
 * and writes one row per entry of RecoObj.Columns_Name. A check box drives updateGrammarGroup,
 * which builds the grammar panel from Utilities.getGram or disposes it. Selecting a grammar in
 * that panel writes its details into the text viewer. The first updateGrammarGroup call, made
 * while the dialog area is still being built, skips resizing; each later toggle refits the shell.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import com.ibm.voicetools.analysis.mrcp.app.AnalysisPlugin;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class RecoProperties extends Dialog {
    Table grammarsTable;
    private Table propertiesTable;
    private Composite container;
    /**
     * Row of the trace table; its text columns 6 and 7 hold the session and recognition id used
     * for every lookup here.
     */
    private TableItem currentItem = null;
    /**
     * Passed unchanged to the Utilities lookups for both the record and the grammar list.
     */
    private HashMap sessionTable = null;
    private Group grammarsGroup;
    private Button showGrammarDetailsButton;
    /**
     * True until the first updateGrammarGroup call, so the shell is not resized before it has been
     * laid out once.
     */
    boolean first = true;
    /**
     * Recreated each time the grammar panel is rebuilt; the grammar-table listener writes into the
     * current instance.
     */
    TextViewer tv;

    public RecoProperties(HashMap sTable, TableItem ti, TraceView parentView){
    	super(parentView.getSite().getShell());
    	setShellStyle(SWT.MODELESS | SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
    	currentItem = ti;
    	sessionTable = sTable;
    }
    
    /**
     * Creates our customized dialog area and returns the resulting
     * control.
     */
    protected Control createDialogArea(Composite parent) {
    	
    	container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		container.setLayout(layout);

        propertiesTable = (new TableViewer(container, 2821)).getTable();
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL
						| GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		propertiesTable.setLayoutData(data);
		propertiesTable.setHeaderVisible(true);
		propertiesTable.setLinesVisible(true);
	    	propertiesTable.setLinesVisible(true);
	    	// This second layout data replaces the one set just above, so only the 400-pixel
	    	// height hint and the fill and grab settings take effect.
	    	data = new GridData(GridData.FILL_HORIZONTAL
					| GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL
					| GridData.FILL_BOTH);
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 4;
		data.heightHint = 400;
		propertiesTable.setLayoutData(data);

        TableColumn tableColumn = new TableColumn(propertiesTable, SWT.LEFT);
		tableColumn.setText(AnalysisPlugin.getResourceString("RecoProperties.0")); //$NON-NLS-1$
		tableColumn.pack();
		// The fixed width is set after pack, so it overrides the packed width.
		tableColumn.setWidth(225);
        TableColumn tableColumn2 = new TableColumn(propertiesTable, SWT.LEFT);
		tableColumn2.setText(AnalysisPlugin.getResourceString("RecoProperties.1")); //$NON-NLS-1$
		tableColumn2.pack();
		tableColumn2.setWidth(260);

		showGrammarDetailsButton = new Button(container, SWT.CHECK);
		showGrammarDetailsButton.setText(AnalysisPlugin.getResourceString("RecoProperties.9")); //$NON-NLS-1$
		// Starts unchecked, so the updateGrammarGroup call at the end of createDialogArea builds
		// no grammar panel.
		showGrammarDetailsButton.setSelection(false);
		showGrammarDetailsButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateGrammarGroup();
			}
		});
		
		container.pack();

		String session = currentItem.getText(6);
		String id = currentItem.getText(7);
		// Session and id come from the row's text columns 6 and 7.
		RecoObj reco = Utilities.getReco(sessionTable, session, id);
		// One row is added per entry of Columns_Name, in that order. Each case number must match
		// the position of its name in that array. A null field leaves the value cell empty.
		for(int i = 0; i < RecoObj.Columns_Name.length; i++) {
			TableItem item    = new TableItem(propertiesTable, SWT.NONE);
			item.setText(0, RecoObj.Columns_Name[i]);
			switch(i) {
				case 0:
					if (reco.session != null) item.setText(1, reco.session);
					break;
				case 1:
					if (reco.mid != null) item.setText(1, reco.mid);
					break;
				case 2:
					if (reco.content_type != null) item.setText(1, reco.content_type);
					break;
				case 3:
					if (reco.started != null) item.setText(1, reco.started);
					break;
				case 4:
					if (reco.ended != null) item.setText(1, reco.ended);
					break;
				case 5:
					// Completed is a boolean, so this row always gets one of two resource strings
					// rather than being left empty.
					item.setText(1, reco.completed ? AnalysisPlugin.getResourceString("RecoProperties.10") : AnalysisPlugin.getResourceString("RecoProperties.11")); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 6:
					if (reco.confidence != null) item.setText(1, reco.confidence);
					break;
				case 7:
					if (reco.mode != null) item.setText(1, reco.mode);
					break;
				case 8:
					if (reco.phrase != null) item.setText(1, reco.phrase);
					break;
				case 9:
					if (reco.confidence_threshold != null) item.setText(1, reco.confidence_threshold);
					break;
				case 10:
					if (reco.sensitivity_level != null) item.setText(1, reco.sensitivity_level);
					break;
				case 11:
					if (reco.speed_vs_accuracy != null) item.setText(1, reco.speed_vs_accuracy);
					break;
				case 12:
					if (reco.n_best_list_length != null) item.setText(1, reco.n_best_list_length);
					break;
				case 13:
					if (reco.no_input_timeout != null) item.setText(1, reco.no_input_timeout);
					break;
				case 14:
					if (reco.recognition_timeout != null) item.setText(1, reco.recognition_timeout);
					break;
				case 15:
					if (reco.waveform_url != null) item.setText(1, reco.waveform_url);
					break;
				case 16:
					if (reco.completion_cause != null) item.setText(1, reco.completion_cause);
					break;
				case 17:
					if (reco.recognizer_context_block != null) item.setText(1, reco.recognizer_context_block);
					break;
				case 18:
					if (reco.recognizer_start_timers != null) item.setText(1, reco.recognizer_start_timers);
					break;
				case 19:
					if (reco.vendor_specific != null) item.setText(1, reco.vendor_specific);
					break;
				case 20:
					if (reco.speech_complete_timeout != null) item.setText(1, reco.speech_complete_timeout);
					break;
				case 21:
					if (reco.speech_incomplete_timeout != null) item.setText(1, reco.speech_incomplete_timeout);
					break;
				case 22:
					if (reco.dtmf_interdigit_timeout != null) item.setText(1, reco.dtmf_interdigit_timeout);
					break;
				case 23:
					if (reco.dtmf_term_timeout != null) item.setText(1, reco.dtmf_term_timeout);
					break;
				case 24:
					if (reco.dtmf_term_char != null) item.setText(1, reco.dtmf_term_char);
					break;
				case 25:
					if (reco.fetch_timeout != null) item.setText(1, reco.fetch_timeout);
					break;
				case 26:
					if (reco.failed_uri != null) item.setText(1, reco.failed_uri);
					break;
				case 27:
					if (reco.failed_uri_cause != null) item.setText(1, reco.failed_uri_cause);
					break;
				case 28:
					if (reco.save_waveform != null) item.setText(1, reco.save_waveform);
					break;
				case 29:
					if (reco.new_audio_channel != null) item.setText(1, reco.new_audio_channel);
					break;
				case 30:
					if (reco.speech_language != null) item.setText(1, reco.speech_language);
					break;
				case 31:
					if (reco.logging_tag != null) item.setText(1, reco.logging_tag);
					break;
				// Any name past index 31 still gets a row, but its value cell stays empty.
				default:
					break;
			}
		}

		// With the box unchecked, this first call only clears the first flag.
		updateGrammarGroup();
    	return container;
    }
	
	/**
	 * Builds a new grammar group each time the box is checked and disposes it when unchecked, then
	 * resizes the shell on every call except the first.
	 */
	final void updateGrammarGroup(){
		String sessionId = currentItem.getText(6);
		if(showGrammarDetailsButton.getSelection()){
			grammarsGroup = new Group(container, SWT.NONE);
			grammarsGroup.setText(AnalysisPlugin.getResourceString("RecoProperties.2")); //$NON-NLS-1$
			GridLayout layout3 = new GridLayout();
			layout3.makeColumnsEqualWidth = false;
			layout3.numColumns = 2;
			grammarsGroup.setLayout(layout3);
			GridData d = new GridData(GridData.FILL_BOTH);
			d.heightHint = 300;
			grammarsGroup.setLayoutData(d);

			grammarsTable = new Table(grammarsGroup, SWT.BORDER);
			grammarsTable.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// Guards against a selection event that arrives with nothing selected.
					if(grammarsTable.getSelection() == null || grammarsTable.getSelection().length == 0) 
						return;
					
					// Each row's data holds its grammar's Content_Id, set when the rows are
					// filled; the table's own data holds the full grammar list.
					String content_Id = (String) grammarsTable.getSelection()[0].getData();
					ArrayList grams = (ArrayList) grammarsTable.getData();

					for(int i=0; i<grams.size(); i++) {
						GrObj gram = (GrObj) grams.get(i);
						// The match ignores case, and the loop stops at the first grammar that
						// matches.
						if(gram.Content_Id.equalsIgnoreCase(content_Id)) {
							StringBuffer sb = new StringBuffer();
							sb.append(AnalysisPlugin.getResourceString("RecoProperties.3") + gram.Completion_Cause + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
							sb.append(AnalysisPlugin.getResourceString("RecoProperties.4") + gram.Speech_Language + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
							sb.append(AnalysisPlugin.getResourceString("RecoProperties.5") + gram.Content_Base + "\n");//$NON-NLS-1$ //$NON-NLS-2$
							sb.append(AnalysisPlugin.getResourceString("RecoProperties.6") + gram.Content_Type + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
							// Info is appended trimmed after the four labelled lines; a null info
							// adds nothing.
							if(gram.info != null)  sb.append(gram.info.trim());
							Document doc = new Document(sb.toString());
							tv.setDocument(doc);
							break;
						}
					}
				}
			});
			grammarsTable.addMouseListener(new MouseAdapter(){
				public void mouseDown(MouseEvent e){
				}
			});
			
			GridData data2 = new GridData(GridData.FILL_BOTH);
			grammarsTable.setLayoutData(data2);
			grammarsTable.setLinesVisible(true);
			grammarsTable.setHeaderVisible(true);
			TableColumn tableColumn6 = new TableColumn(grammarsTable, SWT.NONE);
			tableColumn6.setWidth(228);
			tableColumn6.setText(AnalysisPlugin.getResourceString("RecoProperties.7")); //$NON-NLS-1$

			// The viewer is read-only and starts empty until a grammar is selected.
			tv = new TextViewer(grammarsGroup, SWT.V_SCROLL | SWT.H_SCROLL);
			Document doc = new Document(""); //$NON-NLS-1$
			tv.setDocument(doc);
			tv.setEditable(false);
			GridData data3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
			data3.widthHint = 230;
			tv.getControl().setLayoutData(data3);

			ArrayList gram = Utilities.getGram(sessionTable, sessionId);
			
			// An empty list adds no rows and leaves the table's data unset; with no rows nothing
			// can be selected, so the listener never reads it.
			if(gram.size() > 0) {
				grammarsTable.setData(gram);	// store all the grammars
				
				for(int i=0; i<gram.size(); i++) {
					GrObj grams = (GrObj) gram.get(i);
					TableItem itemg    = new TableItem(grammarsTable, SWT.NONE);
					if(grams.info != null){
						// Info that does not start with "<" after trimming becomes the row label;
						// for example, info "  <grammar>" falls back to the Content_Id.
						if(!grams.info.trim().startsWith("<")) itemg.setText(0, grams.info.trim());
						else itemg.setText(0, grams.Content_Id);
					}
					else itemg.setText(0, grams.Content_Id);
					itemg.setData(grams.Content_Id);
				}
			}
		}
		else{
			// Disposing and clearing the field means the next check builds a new group.
			if(grammarsGroup != null){
				grammarsGroup.dispose();
				grammarsGroup = null;
			}
		}
		
		if(first == false){
	    		// Refits the shell to its preferred size after the panel has been added or
	    		// removed.
	    		getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		}
		else{
			first = false;
		}
		
	}
    
    /**
     * Overriden to create the buttons which belong to the buttonbar but
     * not to the dialog area.
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
	// Only an OK button is created; the dialog collects no input.
	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
    
    /**
     * Configures the Dialogs shell.
     */
    protected void configureShell(Shell shell) 
    {
        super.configureShell(shell);
        shell.setText(AnalysisPlugin.getResourceString("RecoProperties.12")); //$NON-NLS-1$
    }

	
}
