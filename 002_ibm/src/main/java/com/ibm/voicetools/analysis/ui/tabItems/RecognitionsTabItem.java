/*
 * Shows recognition results in a table above a grammar pane, where the pane lists the grammars
 * used by the selected recognition and shows the text of one grammar. Selecting a recognition row
 * updates the editor outline, highlights its session and starts a background thread. That thread
 * loads grammars and results through the data access object, then fills the grammar table on the
 * display thread. Selecting a grammar row shows its text: tidied at once if it is XML, or fetched
 * in another thread if it is an http address. Each background job is kept in a field so that a
 * newer selection stops the older job, and jobs check isStopped before they touch widgets.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.utilities.xml.TidyXML;
import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.ui.selections.SessionSelection;
import com.ibm.voicetools.analysis.ui.tables.RecognitionTable;
import com.ibm.voicetools.analysis.ui.tables.RecognitionViewerSorter;
import com.ibm.voicetools.ide.utilities.StoppableRunnable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class RecognitionsTabItem extends MyTabItem {

	WTAEditorData editorData;

	private RecognitionComplete[] recognitionResults = new RecognitionComplete[0];

	/**
	 * Text of the selected grammar row, set by updateGrammarDetail and read by the detail
	 * background job when that job runs.
	 */
	String detail = "";
	private TableViewer tableViewer;

	private RecognitionsTabItem me = null;
	
	Table grammarTable = null;
	StyledText grammarDetail = null;

	RecognitionTable recognitionTable = null;

	private RecognitionViewerSorter sorter = new RecognitionViewerSorter();
	
	/**
	 * Job that is filling the grammar table. A newer recognition selection stops it, and the job
	 * sets this back to null when it finishes, if it is still the current job.
	 */
	StoppableRunnable updateGrammarJob = null;
	/**
	 * Job that is fetching grammar text for the detail pane, handled the same way as
	 * updateGrammarJob.
	 */
	StoppableRunnable updateGrammarDetailJob = null;
	
	public RecognitionsTabItem(CTabFolder tabFolder, int style) {
		super(tabFolder, style);

		setControl(container);
	}

	public RecognitionsTabItem(CTabFolder tabFolder, int startingIndex, int style) {
		super(tabFolder, startingIndex, style);

		setControl(container);
	}

	/**
	 * Runs from setEditorData, so editorData is already set when it is handed to the recognition
	 * table here. The recognition table sits over the grammar control in a vertical sash.
	 */
	protected void createContent(Composite container) {
		setHelp("com.ibm.voicetools.mrcp.trace.doc.trace_analyzer_recognitions");
		
		Composite parent = container;
		Layout layout = parent.getParent().getLayout();
		// When the container's parent has a layout that is not a FormLayout, the sash goes into a
		// new child composite with its own FormLayout, so the FormData set below has a FormLayout
		// to act on.
		if (layout != null && !(layout instanceof FormLayout)) {
			parent = new Composite(container, SWT.NONE);
			parent.setLayout(new FormLayout());
		}
		
		final SashForm gd = new SashForm(parent, SWT.VERTICAL);
		
		recognitionTable = new RecognitionTable(gd, SWT.BORDER);

		recognitionTable.setEditorData(editorData);

		recognitionTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Outline, session highlight, then grammar table, in that order. An exception in
				// any step is printed and skips the steps after it.
				try {
					updateOutline();
					highlightSession();
					updateGrammarTable();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		recognitionTable.setViewerSorter(sorter);

		createGrammarControl(gd);
		
		// The recognition table gets three quarters of the height and the grammar control one
		// quarter.
		gd.setWeights(new int[] { 75, 25 });
		
		// Fills the parent with a one-pixel inset on every side.
		FormData data = new FormData();
		data.left = new FormAttachment(0, 1);
		data.top = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.bottom = new FormAttachment(100, -1);

		gd.setLayoutData(data);
		
		container.pack();
		container.layout();
	}
	
	/**
	 * Builds a horizontal sash: the grammar table on the left gets 60 percent and the read-only
	 * detail text on the right gets 40 percent. Selecting a grammar row refreshes the detail text.
	 */
	private Control createGrammarControl(Composite c) {
		SashForm sf = new SashForm(c, SWT.NONE);
		
		grammarTable = WTAEditor.toolkit.createTable(sf, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		TableColumn col = new TableColumn(grammarTable, SWT.NONE);
		col.setText(Wvs51Plugin.getString("RecognitionsTabItem.1")); //$NON-NLS-1$
		// The single column holds each grammar's whole detail text, so it is made wide.
		col.setWidth(1000);
		grammarTable.setLinesVisible(true);
		grammarTable.setHeaderVisible(true);
		
		grammarDetail = new StyledText(sf, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER); 

		grammarTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateGrammarDetail();
			} 
		});
		
		grammarTable.pack();

		sf.setWeights(new int[]{60, 40});
		
		return sf;
	}

	private void updateGrammarTable() {
		final RecognitionComplete selectedRecognitionResult = recognitionTable
				.getSelectedRecognitionResult();
		// With no recognition selected, the grammar table keeps its current rows.
		if (selectedRecognitionResult == null) {
			return;
		}

		// Stops the previous job so its results cannot overwrite rows for the newer selection.
		if (updateGrammarJob != null && !updateGrammarJob.isStopped()) {
			updateGrammarJob.stop();
		}
		
		updateGrammarJob = new StoppableRunnable() {
			public void run() {
				if(this.isStopped()) return;

				final String session = selectedRecognitionResult.getRecognition()
						.getSession();
				final int turn = selectedRecognitionResult.getRecognition()
						.getTurn();

				final Grammar[] grammarsForRecognition = MrcpDAOFactory.getMrcpDAO(
						editorData.getDaoID())
						.getGrammarsForRecognition(session, turn);
				
				// With no grammars the table is emptied, so no rows from the previous selection
				// remain.
				if (grammarsForRecognition == null
						|| grammarsForRecognition.length == 0) {
					final StoppableRunnable emptyJob = this;
					grammarDetail.getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (emptyJob.isStopped()) return;
							grammarTable.removeAll();
						}
					});
					return;
				}

				if(this.isStopped()) return;
				
				// Highest confidence among the results for this session and turn. For example,
				// results with confidences 40, 85 and 60 give 85. It starts at 0, so with no
				// results it stays 0.
				int maxConfidence = 0;
				
				final RecognitionResult[] recognitionResults =
					MrcpDAOFactory.getMrcpDAO(
						editorData.getDaoID())
						.getRecognitionResults(session, turn);

			    for (int ii = 0; ii < recognitionResults.length; ii++)
			      {
			        if ( maxConfidence < recognitionResults[ii].getConfidence() )
			          {
			            maxConfidence = recognitionResults[ii].getConfidence();
			          }
			      }
			    
			    if(this.isStopped()) return;
			    
			    // Final copies so the display-thread runnable can check whether this job was
			    // stopped and can use the maximum.
			    final StoppableRunnable thisJob = this;
			    final int highestConfidence = maxConfidence;
			    
				// Widgets may only be changed on the display thread, so the table is filled
				// through asyncExec.
				grammarDetail.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if(thisJob.isStopped()) return;
						
						synchronized (grammarDetail) {
							int indexToSelect = -1;

							grammarTable.removeAll();

							for (int ii = 0; ii < grammarsForRecognition.length; ii++) {
								if(thisJob.isStopped()) return;
								TableItem item = new TableItem(
										grammarTable, SWT.NONE);

								item.setText(grammarsForRecognition[ii].getDetail());
								// highlight grammars that produced a result; preselect the most confident one
								for (int jj = 0; jj < recognitionResults.length; jj++)
								{
								  // A grammar is highlighted when any result came from it, matched
								  // by grammar id. It is chosen for selection when that result has
								  // the highest confidence. If several grammars tie, the last one
								  // in the list wins, because indexToSelect is overwritten.
								  if ( recognitionResults[jj].getGrammarId().
								         equals(grammarsForRecognition[ii].getId()) )
								  {
								    item.setBackground((recognitionTable.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND)));
									if ( recognitionResults[jj].getConfidence() == highestConfidence )
									  {
									    indexToSelect = ii;
									  }
								  }
								}
							}

							if(thisJob.isStopped()) return;
							
							// Selecting a row in code fires no selection event, so the detail pane
							// is refreshed directly.
							if (indexToSelect != -1) {
								grammarTable
								        .setSelection(indexToSelect);
								    
								updateGrammarDetail();
							}

							// Clears the field only if no newer job has replaced it.
							if (thisJob == updateGrammarJob) {
								updateGrammarJob = null;
							}
						} // sync
					}
				});
			}
		};
		new Thread(updateGrammarJob).start();
	}

	 /**
	  * Shows the first selected grammar row. XML text is tidied and shown at once with no thread.
	  * Any other text is shown raw first, then a background job may replace it.
	  */
	 public void updateGrammarDetail() {
	        final TableItem[] selection = grammarTable.getSelection();

	        if (selection.length < 1) {
	            return;
	        }

	        if (updateGrammarDetailJob != null && !updateGrammarDetailJob.isStopped()) {
	            updateGrammarDetailJob.stop();
	        }

	        detail = selection[0].getText(0);
	        String newDetailText = detail + "\n\n"; //$NON-NLS-1$
	        
	        if (detail.startsWith("<?xml")) { //$NON-NLS-1$
	            newDetailText = TidyXML.tidy(detail) + "\n\n"; //$NON-NLS-1$
	            grammarDetail.setText(newDetailText);
	            return;
	        }
			grammarDetail.setText(newDetailText);
	        
	        StoppableRunnable currentUpdateGrammarDetailJob = new StoppableRunnable() {
	            // Raw text captured when the job is created. It is what the job shows when it
	            // makes no download or when the download fails.
	            String newDetailText = detail + "\n\n"; //$NON-NLS-1$

	            public void run() {
	            	
	                // Only http addresses are fetched, and addresses containing ".pkg" are
	                // skipped. For other text the job ends without changing the pane.
	                if (detail.startsWith("http://")) { //$NON-NLS-1$
	                	
	                    String url = detail;

	                    try {
	                        if (url.indexOf(".pkg") >= 0) { //$NON-NLS-1$
	                            return;
	                        }

	                        if (isStopped()) {
	                        	return;
	                        }
	                        
	                        URL sql = new URL(url);
	                        URLConnection spc = sql.openConnection();

	                        // The reader is closed in the finally block even when the job is
	                        // stopped partway through the read.
	                        BufferedReader in = new BufferedReader(new InputStreamReader(spc
	                                .getInputStream()));
	                        try {
	                        
	                        if (isStopped()) {
	                        	return;
	                        }
	                        
	                        String detailText = ""; //$NON-NLS-1$
	                        String inputLine = in.readLine();

	                        // read at most about 50000 characters of the grammar
	                        while (inputLine != null && detailText.length() < 50000
	                        		&& !isStopped()) {
	                            detailText += inputLine + "\n"; //$NON-NLS-1$
	                            inputLine = in.readLine();
	                        }
	                        
	                        if (isStopped()) {
	                        	return;
	                        }
	                        
	                        // The downloaded text replaces the raw text only if it was read to the
	                        // end without the job being stopped.
	                        newDetailText = TidyXML.tidy(detailText);
	                        } finally {
	                            in.close();
	                        }
	                    } catch (Exception e) {
	                       
	                    }

	                    if (isStopped()) {
                        	return;
                        }
	                    
	    				final StoppableRunnable thisJob = this;

	                    // The text is set on the display thread, and the job's field is cleared
	                    // only if it is still the current detail job.
	                    grammarDetail.getDisplay().asyncExec(new Runnable() {
							public void run() {
			                    if (thisJob.isStopped()) {
		                        	return;
		                        }
								
								grammarDetail.setText(newDetailText);
								
								if (thisJob == updateGrammarDetailJob) {
									updateGrammarDetailJob = null;
								}
							}
	                    });
	                }
	            }
	        };
	        
			// Stored before the thread starts, so the next selection can stop this job.
			updateGrammarDetailJob = currentUpdateGrammarDetailJob;
			new Thread(updateGrammarDetailJob).start();
	    }
	
	public void initialize() {
		recognitionTable.addToRecognitionTable("all");
	}

	/**
	 * Null updates are ignored; otherwise the update is passed on to the recognition table.
	 */
	public void recoCompleteUpdated(RecognitionComplete rc) {
		if(rc == null) return;
		
		recognitionTable.recoCompleteUpdated(rc);
	}

	public void sessionUpdated(MrcpSession session) {
		if(session == null) return;
		
		recognitionTable.sessionUpdated(session);
	}

	/**
	 * Returns false for a null session or when the superclass reports no change. Otherwise the
	 * table takes the new session and highlights it.
	 */
	public boolean sessionChanged(MrcpSession session) {
		if(session == null) return false;
		
		if (super.sessionChanged(session)) {
			recognitionTable.sessionChanged(session);
			recognitionTable.highlightSession(session, SWT.COLOR_INFO_BACKGROUND);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks up the session of the selected recognition by its session value and highlights that
	 * session in the table. It expects a selected row and is called from the table's selection
	 * listener.
	 */
	protected void highlightSession() {
		MrcpSession session = MrcpDAOFactory.getMrcpDAO(
				editorData.getDaoID()).getSession(
				recognitionTable.getSelectedRecognitionResult()
						.getRecognition().getSession());

		recognitionTable.highlightSession(session, SWT.COLOR_INFO_BACKGROUND);
	}

	/**
	 * Makes the editor outline select the session of the selected recognition.
	 */
	protected void updateOutline() {
		MrcpSession session = MrcpDAOFactory.getMrcpDAO(
				editorData.getDaoID()).getSession(
				recognitionTable.getSelectedRecognitionResult()
						.getRecognition().getSession());

		SessionSelection sessionSelection = new SessionSelection(session);

		if (sessionSelection == null) {
			return;
		}

		editorData.getOutline().setSelection(sessionSelection);
	}

	public void update() {
		recognitionTable.refresh();
	}

	/**
	 * The order matters: the editor data is stored and given to the sorter before createContent
	 * builds the controls that use it.
	 */
	public void setEditorData(WTAEditorData editorData) {
		this.editorData = editorData;

		sorter.setEditorData(editorData);

		createContent(container);
	}
	
	
}
