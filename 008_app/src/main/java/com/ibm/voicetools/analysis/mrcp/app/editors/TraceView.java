/*
 * An Eclipse view that runs an MRCP trace analysis and shows the results as rows in a sortable
 * table. The start button runs logAnalysis, which fills sessionTable through Utilities under a
 * progress dialog. It then renders the table with the current filter and enables the summary
 * button. Header clicks reorder rows in place by swapping item contents, and lastsort records the
 * last sorted column so a second click on it reverses the order. A right-click menu opens per-row
 * dialogs for the clicked or selected row, and doSummary counts sessions, recognitions and
 * successes over sessionTable.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import com.ibm.voicetools.analysis.mrcp.app.AnalysisPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

public class TraceView extends ViewPart {
   
	/**
	 * Filter applied on every render of the table; it is replaced only when the filter dialog
	 * closes with OK, and logAnalysis reuses it.
	 */
	Filter currentFilter = new Filter();
	/**
	 * Index of the column the table was last sorted on, or -1 when the current row order did not
	 * come from a sort; it is reset after each render so the next header click sorts rather than
	 * reverses.
	 */
	private int lastsort = -1;
    /**
     * Set in the constructor so the anonymous listeners and the progress runnable can reach this
     * view.
     */
    TraceView me = null;
    /**
     * Raw map whose values doSummary casts to MrcpSession; it is passed to Utilities and to the
     * per-row dialogs.
     */
    public HashMap sessionTable = new HashMap();
	public String[] trace_files = null;
    public String trace_path = null;
    private TableViewer tableViewer;
    public Table analysisTable = null;
    GridData gridData = null;
    /**
     * Row under the last mouse-down, or null for a click on empty space; the context menu reads it
     * and then clears it.
     */
    TableItem selectedAnalysisItem = null;
    private Button analysisStartButton = null;
    private Button exportDataButton = null;
    private Button summaryButton = null;
    private Label  analysisStatus = null;
    private Composite container = null;
       

	
	public TraceView() {
		me = this;
		
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
	    // Four columns hold the four buttons in the first row, and the table below spans all four.
	    container = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 4;
	    layout.horizontalSpacing = 17;  
	    container.setLayout(layout);    
		
        Button settingsButton = new Button(container,SWT.NONE);
        settingsButton.addSelectionListener( new SelectionAdapter() {
           	public void widgetSelected(SelectionEvent e) {
           	    new SettingsDlg(me).open();
           	
           	}
        });
        settingsButton.setText(AnalysisPlugin.getResourceString("TraceView.0")); //$NON-NLS-1$
        
        Button filterButton = new Button(container,SWT.NONE);
        filterButton.addSelectionListener( new SelectionAdapter() {
           	public void widgetSelected(SelectionEvent e) {
           	    FilterDialog dlg = new FilterDialog(getSite().getShell());
           	    // On cancel, the previous filter and table stay as they are.
           	    if ( dlg.open() == Window.OK) {
           	        currentFilter = dlg.getFilter();
    			    Utilities u = new Utilities();
      	    	    u.renderTable(me.analysisTable, me.sessionTable, currentFilter);                  	            
      	    	    // The rows were rebuilt, so a header click on the previously sorted column
      	    	    // must sort again instead of reversing.
      	    	    lastsort = -1;
           	    } 	    
           	}
        });
        filterButton.setText(AnalysisPlugin.getResourceString("TraceView.1")); //$NON-NLS-1$
  
        
        analysisStartButton = new Button(container,SWT.PUSH);
        analysisStartButton.setText(AnalysisPlugin.getResourceString("TraceView.2")); //$NON-NLS-1$
        analysisStartButton.setToolTipText(AnalysisPlugin.getResourceString("TraceView.3")); //$NON-NLS-1$
        // Stays disabled until setStartAnalysis(true) is called.
        analysisStartButton.setEnabled(false);
        analysisStartButton.addSelectionListener( new SelectionAdapter() {
           	public void widgetSelected(SelectionEvent e) {
           	    logAnalysis();
           	}
        });
        
        // This local shadows the field of the same name, so the field keeps its null value.
        final GridData gridData = new GridData(SWT.BEGINNING);
        
        analysisStartButton.setLayoutData(gridData);
        
        summaryButton = new Button(container,SWT.NONE);
        summaryButton.setText(AnalysisPlugin.getResourceString("TraceView.4")); //$NON-NLS-1$
        summaryButton.setToolTipText(AnalysisPlugin.getResourceString("TraceView.5")); //$NON-NLS-1$
        // Only a completed logAnalysis enables this button.
        summaryButton.setEnabled(false);
        summaryButton.addSelectionListener( new SelectionAdapter() {
           	public void widgetSelected(SelectionEvent e) {
           	    doSummary();
           	}
        });       

       // Single selection with full-row highlight, so getSelectionIndex in the menu listener names
       // at most one row.
       tableViewer =  new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
       analysisTable = tableViewer.getTable();
       analysisTable.setHeaderVisible(true);
       analysisTable.setLinesVisible(true); 
       
      
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 4;
        analysisTable.setLayoutData(gd);
       

      // A right-click fires mouseDown before the context menu is shown, so the menu acts on the
      // row that was clicked.
      analysisTable.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Point p = new Point(e.x, e.y);
                selectedAnalysisItem = analysisTable.getItem(p);
                
            }
        });
      
  
        // The columns are created in this order, and that order fixes the indexes 0 to 8 that the
        // header listeners pass to columnSort.
        TableColumn timeColumn = new TableColumn(analysisTable,
    			SWT.LEFT);
    	timeColumn.setText(AnalysisPlugin.getResourceString("TraceView.6")); //$NON-NLS-1$
    	
        TableColumn langColumn = new TableColumn(analysisTable,
        			SWT.LEFT);
        langColumn.setText(AnalysisPlugin.getResourceString("TraceView.7")); //$NON-NLS-1$
        
        TableColumn specColumn = new TableColumn(analysisTable,
    		SWT.LEFT);
        specColumn.setText(AnalysisPlugin.getResourceString("TraceView.8")); //$NON-NLS-1$
        
        TableColumn resultColumn = new TableColumn(analysisTable,
    		SWT.LEFT);
        resultColumn.setText(AnalysisPlugin.getResourceString("TraceView.9")); //$NON-NLS-1$
        

        
        TableColumn confidenceColumn = new TableColumn(analysisTable,
                SWT.LEFT);

        confidenceColumn.setText(AnalysisPlugin.getResourceString("TraceView.10")); //$NON-NLS-1$
        
        
        
        TableColumn recoServerColumn = new TableColumn(analysisTable,
        		    SWT.LEFT);
        recoServerColumn.setText(AnalysisPlugin.getResourceString("TraceView.11")); //$NON-NLS-1$
        
        TableColumn modeColumn = new TableColumn(analysisTable,
        		    SWT.LEFT);
        modeColumn.setText(AnalysisPlugin.getResourceString("TraceView.12")); //$NON-NLS-1$
        
        TableColumn causeColumn = new TableColumn(analysisTable,
    		    SWT.LEFT);
        causeColumn.setText(AnalysisPlugin.getResourceString("TraceView.13")); //$NON-NLS-1$
        
        TableColumn durationColumn = new TableColumn(analysisTable,
    		    SWT.LEFT);
        durationColumn.setText(AnalysisPlugin.getResourceString("TraceView.14")); //$NON-NLS-1$
     
        
        //Attach listeners
        
        timeColumn.addListener(SWT.Selection, new Listener() {
            // Each header listener passes its own column's creation index, so adding or reordering
            // columns means updating these numbers.
            public void handleEvent(Event e) {
               columnSort( analysisTable, 0 );
             }
        });  
         
        langColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 1 );
             }
        });
        
        specColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 2 );
             }
        });
        
        resultColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 3 );
             }
        });

        confidenceColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 4 );
             }
        });
 
        recoServerColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 5 );
             }
        });        
        
        modeColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 6 );
             }
        });   
        
        causeColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 7 );
             }
        });    
        
        durationColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               columnSort( analysisTable, 8 );
             }
        });             
        
        timeColumn.pack();
        langColumn.pack();
        specColumn.pack();
        resultColumn.pack();
        confidenceColumn.pack();
        recoServerColumn.pack();
        modeColumn.pack();
        causeColumn.pack();
        durationColumn.pack();

        // These fixed widths replace the packed widths for three columns; the other columns keep
        // their packed widths.
        timeColumn.setWidth(130);
        langColumn.setWidth(130);
        durationColumn.setWidth(130);
        
		createActions();
		initializeToolBar();
		initializeMenu();
		
		container.pack();
	
	}

	private void createActions() {
	
	}

	private void initializeToolBar() {
		// The toolbar manager is fetched, but nothing is added to it.
		getViewSite().getActionBars().getToolBarManager();
	}

	private void initializeMenu() {
	
	    // With remove-all-when-shown the menu is emptied before each showing, and the listener
	    // below rebuilds it for the current row.
	    MenuManager menuManager = new MenuManager("#foo");
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                TraceView.this.setFocus();

                // The instanceof test is false for null, which covers a click on empty space or a
                // menu opened from the keyboard; the code then falls back to the selected row and
                // leaves the menu empty when nothing is selected.
                if ( ! (selectedAnalysisItem instanceof TableItem)) {
                    //handle right-click analysisTable
                    int index = 0;
                    TableItem item = null;
                    index = analysisTable.getSelectionIndex();
                     
                    if ( index ==  -1) return;
                    else item = analysisTable.getItem(index);
                    
                    selectedAnalysisItem = item;
                }

                // The actions capture this final copy because the field is cleared before they
                // run.
                final TableItem item = selectedAnalysisItem;
              
                Action act1 = new Action(AnalysisPlugin.getResourceString("TraceView.16")) {  //$NON-NLS-1$
                    public void run() {
                        try {
                            OpenLogDlg dlg = new OpenLogDlg(me.getSite().getShell(),
                                    me.sessionTable,
                                    item );
                            dlg.open();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                };
                mgr.add(act1);
                mgr.add(new Separator());
              
             
                Action act2x = new Action(AnalysisPlugin.getResourceString("TraceView.17")) { //$NON-NLS-1$
                    public void run() {
                        RecoProperties dlg = new RecoProperties(me.sessionTable, item, me);
                        dlg.open();

                    }
                };
                mgr.add(act2x);

                // Clearing it means the next menu showing does not reuse a stale row and falls
                // back to the current selection.
                selectedAnalysisItem = null;

            }
        });

        Menu menu = menuManager.createContextMenu(analysisTable);
        analysisTable.setMenu(menu);
	
	}

	
	public void setFocus() {
	
	}
	
	/**
	 * Parsing runs with an unknown amount of work, so the progress dialog shows an indeterminate
	 * bar.
	 */
	final void logAnalysis() {
	    final Utilities utilities = new Utilities();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(AnalysisPlugin.getResourceString("TraceView.18"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				utilities.createTmpFile(me);
				utilities.parse_trace(me.sessionTable);
			}
		};
		
		try {
			// The first argument forks the runnable off the UI thread, and the second makes it
			// non-cancelable; run blocks until the runnable finishes.
			new ProgressMonitorDialog(getSite().getShell()).run(true, false, op);
		} catch (InvocationTargetException e1) {
		    // A failed parse is reported, and neither its partial sessions nor the summary are shown.
		    MessageDialog.openError(getSite().getShell(), AnalysisPlugin.getResourceString("TraceView.18"), e1.getTargetException().toString()); //$NON-NLS-1$
		    return;
		} catch (InterruptedException e2) {
		} catch (Exception e3) {
		    e3.printStackTrace();
		}
			    			    
	   
	        
	    
	        // The rows are rebuilt from the freshly parsed sessions, so any earlier sort order is
	        // lost and lastsort goes back to -1.
	        utilities.renderTable(me.analysisTable, me.sessionTable, currentFilter);
	        lastsort = -1;
	        summaryButton.setEnabled(true);
	        System.runFinalization();
			System.gc();		
	
	
	}

	/**
	 * Rows are reordered by swapping the contents of existing items, not by moving the items. When
	 * the same column is clicked again, mirrored pairs are swapped; for five rows that swaps 0↔4
	 * and 1↔3 and leaves row 2 alone. Otherwise a non-empty table is quicksorted ascending on the
	 * clicked column.
	 */
	private void columnSort(Table table, int column) {

        int numColumns = analysisTable.getColumnCount();
        // Get items
        TableItem[] items = table.getItems();
        // Same column as the last sort: just reverse the current order
        if (lastsort == column) {
            for (int i = 0, n = items.length; i < n / 2; i++) {
                swap(items, numColumns, i, n - 1 - i);
            }
        }
        else if (items.length > 0) {
            quicksort(items, numColumns, column, 0, items.length - 1);
        }
        lastsort = column;
    }

  
    /**
     * A Hoare-style partition around the middle row's text, compared with the default-locale
     * Collator. For rows "b","a","c" the pivot is "a": i stops at 0 and j at 1, they swap to
     * "a","b","c", and the pointers cross. The two sides are then sorted recursively, which here
     * means only the range from row 1 to row 2.
     */
    private void quicksort(TableItem[] items, int nc, int column, int p, int r) {
        int i = p, j = r;
        Collator collator = Collator.getInstance();
        // The pivot text is copied before any swap, so later swaps that move the pivot's row do
        // not change x.
        String x = items[(p + r) / 2].getText(column);

        while (true) {

            while (collator.compare(items[i].getText(column), x) < 0)
                i++;

            // The scans stop at values equal to the pivot, so neither index runs past the pivot
            // row's position.
            while (collator.compare(x, items[j].getText(column)) < 0)
                j--;

            if (i <= j) {
                swap(items, nc, i, j);
                i++;
                j--;
            }

            // Once the indexes cross, rows p..j are all ≤ x and rows i..r are all ≥ x.
            if (i > j)
                break;
        }

        if (p < j)
            quicksort(items, nc, column, p, j);
        if (i < r)
            quicksort(items, nc, column, i, r);
    }

    /**
     * Exchanges the text of all nc columns, the foreground color, the data object and the column-2
     * image of two rows. Images in other columns and the background are not moved.
     */
    private void swap(TableItem[] items, int nc, int i, int j) {
        String[] t1 = new String[nc];
        for (int k = 0; k < nc; k++) {
            t1[k] = items[i].getText(k);
        }
        Color c1 = items[i].getForeground();
        Image image = items[i].getImage(2);
        Object d1 = items[i].getData();
        
        String[] t2 = new String[nc];
        for (int k = 0; k < nc; k++) {
            t2[k] = items[j].getText(k);
        }
        items[i].setForeground(items[j].getForeground());
        items[i].setData(items[j].getData());
        items[i].setText(t2);
        items[i].setImage(2, items[j].getImage(2));

        items[j].setForeground(c1);
        items[j].setData(d1);
        items[j].setText(t1);
        items[j].setImage(2, image);
    }

	/**
	 * Only stores the values; it does not start or enable anything.
	 */
	public void setTraceFiles(String[] trace_files, String trace_path) {
	   
	    this.trace_files = trace_files;
	    this.trace_path = trace_path;
	    
	}

    /**
     * Whatever b is, the summary stays disabled until logAnalysis completes again.
     */
    public void setStartAnalysis(boolean b) {
        
        analysisStartButton.setEnabled(b);
        summaryButton.setEnabled(false);
    }
    
    /**
     * Counts every session in sessionTable, every recognition in each session's recoTable, and the
     * recognitions whose completion_cause is exactly "success" (a case-sensitive match, with null
     * skipped). Two sessions with three and one recognitions, two of them successful, give 2, 4
     * and 2.
     */
    final void doSummary() {

        int numSessions = 0;
        int numRecos = 0;

        int numSuccessfulRecos = 0;

        // Only the map's values are used; the keys play no part in the counts.
        Object[] objs = sessionTable.values().toArray();

        for (int k = 0; k < objs.length; k++) {
            numSessions++;
            MrcpSession session = (MrcpSession) objs[k];

            Object[] recos = session.recoTable.values().toArray();
            Object[] grs = session.grTable.values().toArray();

            for (int j = 0; j < recos.length; j++) {
                numRecos++;
                RecoObj recoObj = (RecoObj) recos[j];
                if (recoObj.completion_cause != null && recoObj.completion_cause.equals("success")) //$NON-NLS-1$
                    numSuccessfulRecos++;
            }
        }

        new SummaryDialog(getSite().getShell(), numSessions, numRecos,  numSuccessfulRecos).open();     

    }
}
