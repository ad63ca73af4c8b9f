/*
 * Shows a recognition table of "problems" entries above a grammar list and a detail pane.
 * Selecting a recognition looks up its session to update the outline and highlight the session,
 * then queues updateGrammarTable. That method loads the recognition's grammars on a background
 * thread and fills the list on the UI thread. grammarRequest numbers each load so that only the
 * latest one fills the table. Selecting a grammar shows tidied XML, or fetches a URL in a thread,
 * where setDetailLater applies the result.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.utilities.xml.TidyXML;
import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.ui.selections.SessionSelection;
import com.ibm.voicetools.analysis.ui.tables.RecognitionTable;
import com.ibm.voicetools.analysis.ui.tables.RecognitionViewerSorter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ProblemsTabItem extends MyTabItem
{

	private WTAEditorData editorData;
	private RecognitionComplete[] recognitionResults = new RecognitionComplete[0];
	private StyledText grammarDetail;
	private Table grammarTable = null;
	private RecognitionTable recognitionTable = null;
	private RecognitionViewerSorter sorter = new RecognitionViewerSorter();
	/**
	 * Incremented on the UI thread for each grammar load. Example: selecting recognition A gives
	 * request 1, and then selecting B gives request 2. If A's rows arrive late, they see 2 ≠ 1 and
	 * are dropped.
	 */
	private int grammarRequest = 0;


	/**
	 * @param parent
	 * @param style
	 */
	public ProblemsTabItem(CTabFolder parent, int style)
	{
		super(parent, style);
		setControl(container);

	}

	/**
	 * @param parent
	 * @param style
	 * @param index
	 */
	public ProblemsTabItem(CTabFolder parent, int style, int index)
	{
		super(parent, style, index);
		setControl(container);
	}


	/**
	 * @param parent
	 */
	private void createContent(Composite parent)
	{

		setHelp("com.ibm.voicetools.mrcp.trace.doc.trace_analyzer_problems");
		
		SashForm mainSash = new SashForm(parent, SWT.VERTICAL);
		
		this.recognitionTable = new RecognitionTable(mainSash, SWT.NONE);
		
		
		// The outline and highlight are updated right away. The grammar reload is queued to run
		// after the current event has finished.
		this.recognitionTable.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				updateOutline();
				highlightSession();
				Display.getCurrent().asyncExec(new Runnable() {
					public void run()
					{
						updateGrammarTable();
					}
				});
			}
		});
		this.recognitionTable.setViewerSorter(this.sorter);
		
		this.createGrammarControl(mainSash);
		
		// The recognition table gets three quarters of the height and the grammar area gets the
		// rest.
		mainSash.setWeights(new int[] {75, 25});
		
		
		this.pack();
		this.layout();

		
	}
	
	private Control createGrammarControl(Composite parent)
	{
		SashForm sashForm = new SashForm(parent, SWT.NONE);
		this.grammarTable = WTAEditor.toolkit.createTable(sashForm, SWT.BORDER
				| SWT.FULL_SELECTION
				| SWT.V_SCROLL
				| SWT.H_SCROLL
				| SWT.SINGLE
				| SWT.VIRTUAL);
		TableColumn column = new TableColumn(grammarTable, SWT.NONE);
		{
			column.setText(Wvs51Plugin.getString("ProblemsTabItem.0"));
			column.setWidth(1000);

		}

		grammarTable.setLinesVisible(true);
		grammarTable.setHeaderVisible(true);

		final StyledText grammarDetail = new StyledText(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		{
			grammarTable.addSelectionListener(new SelectionAdapter()
			{

				public void widgetSelected(SelectionEvent event)
				{
					TableItem[] selection = grammarTable.getSelection();
					if (selection.length < 1)
						return;
					// Redraw is turned off until the new text is set, so the pane repaints once.
					grammarDetail.setRedraw(false);
					String tempString = selection[0].getText(0);
					if (tempString.startsWith("<?xml"))
					{
						tempString = TidyXML.tidy(tempString);
					}
					else if (tempString.startsWith("http://"))
					{
						final String s = tempString;
						// Fetched on a background thread; the result is queued to the UI thread and
						// then overwrites the URL text set below while it is still shown.
						new Thread(new Runnable()
						{
							public void run()
							{
								try
								{									
									// A URL containing ".pkg" is not fetched, and the pane keeps
									// showing the URL.
									if( s.indexOf(".pkg") >= 0 ) return;
									// get the connection
									URL url = new URL(s);
									URLConnection urlConn = url.openConnection();
									// should be xml
									BufferedReader in =
											new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
									String detail = "";
									try
									{
										String dataRead = in.readLine();
										while (dataRead != null)
										{
											detail += dataRead + "\n";
											dataRead = in.readLine();
										}
									}
									finally
									{
										in.close();
									}
									// The return skips the fallback below, so a successful fetch
									// posts exactly one result.
									setDetailLater(grammarDetail, s, TidyXML.tidy(detail));
									return;
								}
								catch (Exception e)
								{
									// do nothing
								}
								// This is reached only after an exception, and it posts the URL
								// followed by a message.
								String s1 = s + "\n\n" + Wvs51Plugin.getString("ProblemsTabItem.7");
								setDetailLater(grammarDetail, s, s1);
							}
						}).start();
					}
					grammarDetail.setText(tempString);
					grammarDetail.setRedraw(true);
				}

			});

			grammarTable.pack();

		}

		sashForm.setWeights(new int[] { 60, 40 });
		return sashForm;
	}

	/**
	 * Posts the text to the UI thread. The posted task first checks isDisposed, because the pane
	 * can be disposed before the fetch thread finishes.
	 */
	private void setDetailLater(final StyledText text, final String url, final String detail)
	{
		text.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// Only while the pane still shows this URL, not a grammar selected meanwhile.
				if (!text.isDisposed() && text.getText().equals(url))
					text.setText(detail);
			}
		});
	}
	
	private void updateGrammarTable()
	{
		// The list is cleared and the counter incremented before the null check. A deselection
		// therefore empties the list and also invalidates any load still pending.
		grammarTable.removeAll();
		final int request = ++grammarRequest;
		final RecognitionComplete result = this.recognitionTable.getSelectedRecognitionResult(); 

		if(result == null)
		{
			return; 
		}
		
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				// The DAO query runs off the UI thread and is keyed by the recognition's session
				// and turn.
				final Grammar[] grammars = MrcpDAOFactory.getMrcpDAO(
				 editorData.getDaoID()).getGrammarsForRecognition(result.getRecognition().getSession(), result.getRecognition().getTurn()); 

				// When there are no grammars, nothing is posted and the list stays empty.
				if(grammars == null || grammars.length == 0)
				{
					return; 
				}

				 grammarTable.getDisplay().asyncExec(new Runnable()
				 {
					 public void run()
					 {
						 synchronized(grammarTable)
						 {
							// A newer selection has started another load, so this result is
							// discarded.
							if (request != grammarRequest)
								return;
							grammarTable.setRedraw(false);
							for (int i = 0; i < grammars.length; i++)
							{
								TableItem item = new TableItem(grammarTable, SWT.NONE);
							    item.setText(grammars[i].getDetail());
							}
							grammarTable.setRedraw(true);
						 }
					 }
				});

			}
		};
		Thread t = new Thread(runnable);
		t.start();
	}

	/**
	 * recognitionTable exists only after setEditorData, so that call must come first.
	 */
	public void initialize()
	{
		recognitionTable.addToRecognitionTable("problems");
	}	
	
	/**
	 * @param reco
	 */
	public void recoCompleteUpdated(RecognitionComplete reco)
	{
		if( reco == null )
			return;
			
		 
		 recognitionTable.recoCompleteUpdated(reco);
	}


	/**
	 * @param session
	 */
	public boolean sessionChanged(MrcpSession session)
	{
		if( session == null )
			return false;
		
		if( super.sessionChanged(session) )
		{
			
			// A new session is highlighted in the recognition table. The same session leaves the
			// table unchanged.
			this.recognitionTable.highlightSession(session, 29 );
			return true; 
		}	
		else return false; 
		
	}


	/**
	 * @param session
	 */
	public void sessionUpdated(MrcpSession session)
	{
		if( session == null )
			return;
		
		this.recognitionTable.sessionUpdated(session);
	}



	private void highlightSession()
	{
		// Fetches the full session for the selected recognition's session id from the DAO for this
		// editor, then highlights it.
		final MrcpSession session = MrcpDAOFactory.getMrcpDAO(this.editorData.getDaoID()).getSession(this.recognitionTable.getSelectedRecognitionResult().getRecognition().getSession() ); 
		recognitionTable.highlightSession(session, 29 );
		
	}

	private void updateOutline()
	{
		// Fetches the same session and makes it the outline's selection.
		final MrcpSession session = MrcpDAOFactory.getMrcpDAO(this.editorData.getDaoID()).getSession(this.recognitionTable.getSelectedRecognitionResult().getRecognition().getSession() ); 
		SessionSelection selection = new SessionSelection(session); 
		this.editorData.getOutline().setSelection(selection); 
		
	}

	public void update()
	{
		recognitionTable.refresh();
	}

	

	public void setEditorData(WTAEditorData editorData)
	{
		this.editorData = editorData; 
		// createContent creates recognitionTable, so it must run before the table is given
		// editorData.
		createContent(container);
		sorter.setEditorData(editorData);
		this.recognitionTable.setEditorData(editorData);
		
	}
}
