/*
 * Builds a tab that lists grammar texts in a two-column table, shows the selected grammar's text
 * in a side pane, and fills a recognition table below with the recognitions for that grammar. The
 * widgets are built only when setEditorData runs, so editorData and the sorter's data are set
 * before the providers and the recognition table are created. Two radio buttons choose the viewer
 * input: an empty string for all grammars, or the selected session's id for that session's
 * grammars. A selected row is shown as tidied XML, or, for an http URL, fetched by a stoppable
 * background job whose tidied result is posted back to the UI thread.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.utilities.xml.TidyXML;
import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.ui.tabItems.grammarsTab.GrammarContentProvider;
import com.ibm.voicetools.analysis.ui.tabItems.grammarsTab.GrammarLabelProvider;
import com.ibm.voicetools.analysis.ui.tables.RecognitionTable;
import com.ibm.voicetools.analysis.ui.tables.RecognitionViewerSorter;
import com.ibm.voicetools.ide.utilities.StoppableRunnable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GrammarsTabItem extends MyTabItem
{
	private Button allGrammarsButton = null;
	private Button selectedGrammarsButton = null;
	private WTAEditorData editorData;
	private RecognitionTable recognitionTable = null;

	private TableViewer tableViewer = null;

	Table grammarTable = null;

	private GrammarsTabItem me = null;

	/**
	 * Shared with the recognition table. It gets its editor data in setEditorData, before the
	 * content is built.
	 */
	private RecognitionViewerSorter sorter = new RecognitionViewerSorter();
	/**
	 * The newest URL fetch job. A new row selection stops it, and the job clears this field itself
	 * after showing its text, but only while it is still the current job.
	 */
	StoppableRunnable updateGrammarDetailJob = null;

	/**
	 * @param parent
	 * @param style
	 */
	public GrammarsTabItem(CTabFolder parent, int style)
	{
		super(parent, style);
		// The container comes from the MyTabItem constructor and stays empty until setEditorData
		// calls createContent.
		setControl(container);
	}

	/**
	 * @param parent
	 * @param style
	 * @param index
	 */
	public GrammarsTabItem(CTabFolder parent, int style, int index)
	{
		super(parent, style, index);
		setControl(container);
	}

	/**
	 * @param parent
	 */
	public void createContent(Composite parent)
	{

		setHelp("com.ibm.voicetools.mrcp.trace.doc.trace_analyzer_grammars");

		Composite myRoot = new Composite(parent, SWT.NONE);
		FormLayout myLayout = new FormLayout();

		myRoot.setLayout(myLayout);
		{
			Group group = new Group(myRoot, SWT.SHADOW_NONE);
			{
				RowLayout rowLayout = new RowLayout();
				group.setLayout(rowLayout);
			}
			// The two radio buttons share one group, so only one can be selected. Session mode is
			// the default, which matches sessionChanged loading the session id as input.
			allGrammarsButton = new Button(group, SWT.RADIO);
			{
				allGrammarsButton.setText(Wvs51Plugin.getString("GrammarsTabItem.0"));
			}
			selectedGrammarsButton = new Button(group, SWT.RADIO);
			{
				selectedGrammarsButton.setText(Wvs51Plugin.getString("GrammarsTabItem.1"));
				selectedGrammarsButton.setSelection(true);
			}

			SashForm sashVertical = new SashForm(myRoot, SWT.VERTICAL);

			// This call must come before the provider lines below, because it creates tableViewer.
			// The grammar group goes above the recognition table in the vertical sash.
			this.createGrammarGroup(sashVertical);
			
			recognitionTable = new RecognitionTable(sashVertical, SWT.NONE);
			recognitionTable.setEditorData(this.editorData);
			recognitionTable.setViewerSorter(sorter);

			tableViewer.setContentProvider(new GrammarContentProvider(this.editorData));
			tableViewer.setLabelProvider(new GrammarLabelProvider(this.editorData));
			
			FormData fData;

			fData = new FormData();
			{
				fData.left = new FormAttachment(0, 1);
				fData.top = new FormAttachment(0, 1);
				fData.right = new FormAttachment(100, -1);
			}
			group.setLayoutData(fData);

			fData = new FormData();
			{
				fData.left = new FormAttachment(0, 1);
				fData.top = new FormAttachment(group, +1);
				fData.right = new FormAttachment(100, -1);
				fData.bottom = new FormAttachment(100, -1);
			}
			sashVertical.setLayoutData(fData);

			// Only this button has a listener. SWT sends a selection event to a radio button both
			// when it is selected and when it is cleared, so switching in either direction runs
			// this code, and the runnable checks allGrammarsButton to pick the input.
			selectedGrammarsButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
				{
					Runnable runnable = new Runnable()
					{
						public void run()
						{
							if( allGrammarsButton.getSelection() == true )
							{
								tableViewer.setInput("");
							}
							else
							{
								// selectedSession is the one last stored by sessionChanged in
								// MyTabItem.
								tableViewer.setInput(selectedSession.getId());
							}
							}
					};
					// The runnable runs at once on the UI thread, and the busy cursor is shown
					// while the viewer reloads.
					BusyIndicator.showWhile(Display.getCurrent(), runnable);
				}
			});

		}
		
	
		parent.pack();

		parent.layout();

		
	}

	/**
	 * Method createGrammarGroup.
	 * @param parent
	 * @return Group
	 */
	private Group createGrammarGroup(Composite parent)
	{
	
		Group group = new Group(parent, SWT.NONE);
		{
			group.setText(Wvs51Plugin.getString("GrammarsTabItem.3"));
			group.setLayout(new FillLayout());

			SashForm sashForm = new SashForm(group, SWT.NONE);

			tableViewer = new TableViewer(
				sashForm,
				SWT.BORDER
					| SWT.FULL_SELECTION
					| SWT.V_SCROLL
					| SWT.H_SCROLL
					| SWT.SINGLE
					| SWT.VIRTUAL);
			grammarTable = tableViewer.getTable();
			{
				grammarTable.setLayoutData(new GridData());

				TableColumn column1 = new TableColumn(grammarTable, SWT.NONE);
				{
					column1.setText(Wvs51Plugin.getString("GrammarsTabItem.4"));
					column1.setWidth(400);

				}
				TableColumn column2 = new TableColumn(grammarTable, SWT.NONE);
				{
					column2.setText(Wvs51Plugin.getString("GrammarsTabItem.5"));
					column2.setWidth(100);
				}

				grammarTable.setLinesVisible(true);
				grammarTable.setHeaderVisible(true);
			}

			// A read-only text pane to the right of the table. It is final so the listener and the
			// fetch job can write to it.
			final StyledText grammarDetail = new StyledText(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
			{
				grammarTable.addSelectionListener(new SelectionAdapter()
				{

					public void widgetSelected(SelectionEvent event)
					{
						TableItem [] selection = grammarTable.getSelection();
						if( selection.length < 1 ) return;

						// Column 0 holds the grammar text. The table is single-select, so the
						// first selected item is the only one.
						String tempString = selection[0].getText(0);
						// The previous job is stopped before the new text is examined, so any new
						// selection cancels a fetch that is still running. A stopped job checks
						// isStopped and posts nothing.
						if( updateGrammarDetailJob != null )
						{
							updateGrammarDetailJob.stop();
						}
						if( tempString.startsWith("<?xml") )
						{
							tempString = TidyXML.tidy(tempString);
						}
						else if( tempString.startsWith("http://") )
						{
							final String s = tempString;

							grammarDetail.setText(s);

							StoppableRunnable runnable = new StoppableRunnable()
							{
								String newDetailText;

								public void run()
								{
									BufferedReader reader = null;
									try
									{
										// A URL containing ".pkg" anywhere is not fetched, so the
										// pane keeps showing the URL. The return happens inside
										// try, so the finally block runs and nothing is posted.
										if( s.indexOf(".pkg") >= 0 || isStopped() ) return;

										// get the connection
										URL url = new URL(s);
										URLConnection connection = url.openConnection();
										// should be xml
										reader =
											new BufferedReader(new InputStreamReader(connection.getInputStream()));

										// The stop flag is checked after connecting, on each line
										// read, and before tidying. A job that has been replaced
										// therefore quits at the next of these points.
										if( isStopped() )
										{
											return;
										}

										String detail = "";

										String line = reader.readLine();
										for(; line != null && !isStopped();)
										{
											// A newline is added after each line so the tidier
											// receives the original line breaks.
											detail += line + "\n";

											line = reader.readLine();
										}

										if( isStopped() )
										{

											return;
										}

										newDetailText = TidyXML.tidy(detail);
									}
									catch (Exception e)
									{
										// Any exception, such as a malformed URL, an I/O error or
										// a tidy failure, replaces the text with the URL followed
										// by a message.
										newDetailText = s + "\n\n" + Wvs51Plugin.getString("GrammarsTabItem.12");
									}
									finally
									{
										if( reader != null )
										{
											try
											{
												reader.close();
											}
											catch (IOException e)
											{
											}
										}
									}

									if( isStopped() )
									{

										return;
									}

									// The job is captured here because inside the nested Runnable,
									// this refers to that Runnable rather than the job.
									final StoppableRunnable thisJob = this;
									grammarDetail.getDisplay().asyncExec(new Runnable()
									{
										public void run()
										{
											// The flag is checked again on the UI thread, because
											// a newer selection can stop the job after this task
											// was queued.
											if( thisJob.isStopped() )
											{
												return;
											}

											grammarDetail.setText(newDetailText);

											// The field is cleared only if this job is still the
											// current one, so the reference to a newer job is
											// kept.
											if( thisJob == updateGrammarDetailJob )
											{
												updateGrammarDetailJob = null;
											}

										}
									});

								}
							};

							// The job is stored before the thread starts, so the next selection
							// can always stop it.
							updateGrammarDetailJob = runnable;
							Thread thread = new Thread(runnable);
							thread.start();

						}

						// For XML this shows the tidied text. For a URL it shows the raw URL until
						// the fetch result replaces it.
						grammarDetail.setText(tempString);

						updateRecognitionTable();

					}

				});

				grammarTable.pack();
			}
		}

		return group;

	}

	/**
	 * In all-grammars mode the recognition table receives the detail string. In session mode it
	 * receives a Grammar carrying the detail and the selected session's id. A row must be
	 * selected, as the caller ensures.
	 */
	final void updateRecognitionTable()
	{
		TableItem[] selection = null;
		selection = grammarTable.getSelection();

		final String grammarDetail = selection[0].getText(0);

		if( allGrammarsButton.getSelection() == true )
		{
			recognitionTable.addToRecognitionTable(grammarDetail);
		}
		else
		{
			Grammar grammar = new Grammar();
			grammar.setDetail(grammarDetail);
			grammar.setSession(selectedSession.getId());
			recognitionTable.addToRecognitionTable(grammar);
		}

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

		// The superclass returns true only for a session object it does not already hold. The
		// viewer is reloaded only in session mode; in all-grammars mode the input stays the same.
		if( super.sessionChanged(session) )
		{

			if( this.selectedGrammarsButton.getSelection() == true )
			{
				tableViewer.setInput(session.getId());
			}
			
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

		recognitionTable.sessionUpdated(session);
	}

	public void update()
	{
		recognitionTable.refresh();
	}
	
	/**
	 * Each call to createContent builds a new set of widgets in the container. editorData and the
	 * sorter are therefore set first, because createContent hands editorData to the recognition
	 * table and the providers.
	 */
	public void setEditorData(WTAEditorData editorData)
	{
		this.editorData = editorData;
		this.sorter.setEditorData(editorData);
		this.createContent(this.container);
		
	}
	
	

}
