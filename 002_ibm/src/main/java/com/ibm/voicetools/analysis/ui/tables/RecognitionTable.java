/*
 * Shows the recognition records of a loaded analysis file in an SWT table with sortable, resizable
 * and hideable columns and a context menu, and carries out the row actions that menu offers. These
 * actions are details, playing, analyzing and exporting the three audio variants of a recognition,
 * CSV and grammar test exports, transcription import and export, and scoring transcriptions
 * against grammars. The data access object chosen by the editor data's DAO id supplies sessions,
 * results, grammars and packages, and receives saved accuracy and transcription updates.
 * setEditorData must run before the table is used, because it builds the columns, editors and
 * menus from the file's settings, and a sorter must be set before a header is clicked. Every audio
 * action works on the one cached selected recognition, while long exports and checks run off the
 * UI thread in a progress dialog and reach the table only through syncExec.
 */
package com.ibm.voicetools.analysis.ui.tables;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.Parameters;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.model.wtaFile.WTAFile;
import com.ibm.voicetools.analysis.ui.dialogs.RecoPropertiesDialog;
import com.ibm.voicetools.analysis.ui.tableColumn.MyTableColumn;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.audio.analysis.SNR;
import com.ibm.voicetools.engines.mrcp.jgramtest.JGramTestMRCP;
import com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage;
import com.ibm.voicetools.grammar.validator.sisr.SISyntaxChecker;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.utilities.DataTable;
import com.ibm.voicetools.ide.utilities.DataTableCSV;
import com.ibm.voicetools.ide.utilities.LogDataSource;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Composite that owns a single TableViewer; the viewer is made in the constructor, while its
 * columns, editors, menus and providers are made later in setEditorData.
 */
public class RecognitionTable extends Composite
{
	private Collator collator = Collator.getInstance();
	  /**
	   * Drop-down whose first three items are the two default actions and a separator, so the
	   * check item for column i sits at item i + 2.
	   */
	  protected Menu showHideMenu;
  protected Table table = null;
  protected TableViewer tableViewer = null;
  protected RecognitionViewerSorter sorter = null;
  protected RecognitionTable me = null;
  /**
   * One wrapper per column, indexed like columnNames, carrying the visibility state read back when
   * widths change and when the check items are built.
   */
  protected MyTableColumn[] tableColumns = null;
  /**
   * Shared editor for column 6; its items are replaced with the selected row's alternative results
   * on each selection.
   */
  protected ComboBoxCellEditor comboBoxCellEditor = null;
  protected MenuItem externalPlayerTableMenuItem = null;

	/**
	 * Listeners added through addSelectionListener; each is called, in insertion order, after this
	 * table has updated its own selection state.
	 */
	private Vector	selectionAdapters = new Vector();

  protected WTAEditorData editorData = null;
  protected int selectedRecoIndex = -1;
  protected MrcpSession selectedSession = null;
  /**
   * The row that all menu actions and double-click playback work on; it is null until a row has
   * been selected, and each action returns early while it is null.
   */
  protected RecognitionComplete selectedRecognitionResult = null;
	/**
	 * Session id whose rows highlight marks; compared with the text of column 1 of each row.
	 */
	protected String highlightSessionId = null;
	/**
	 * True only while the table selection handler runs, so that highlightSession called back from
	 * a notified listener recolors rows without moving the scroll position.
	 */
	protected boolean inEventHandler = false;

  /**
   * Sized by the file model's column count and filled once by the static block; also used as the
   * viewer's column properties.
   */
  protected static String [] columnNames = new String[WTAFile.recognitionTableColumnCount];

  static
  {
    // Header text for column i comes from resource key RecognitionTableColumn.i, so the bundle
    // needs one key per column from 0 up to the count minus one.
    for (int i = 0; i < columnNames.length; i++)
    {
      columnNames[i] = Wvs51Plugin.getResourceString("RecognitionTableColumn." + i);
    }
  }

	public RecognitionTable(Composite parent, int style)
	{
		super(parent, style);
    this.setLayout(new FillLayout());
    me = this;
    // Single full-row selection, so handlers read only getSelection()[0].
    tableViewer = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    // Hash lookup lets element-based refresh calls, such as those in recognitionUpdated, find
    // their rows without a linear scan.
    tableViewer.setUseHashlookup(true);
    tableViewer.setColumnProperties(columnNames);
	}

  /**
   * Builds everything that depends on editorData, so it runs only from setEditorData: the cell
   * editors, one column per name with stored width and visibility, the context menu and its
   * handlers, the selection and double-click listeners, and last the label and content providers.
   */
  private void createRecognitionTableContent()
  {
    table = tableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    CellEditor[] cellEditors = new CellEditor[columnNames.length];
    // Starts with one empty item; the selection handler swaps in the real alternatives for the
    // chosen row.
    comboBoxCellEditor = new ComboBoxCellEditor(table, new String[] { "" }, SWT.READ_ONLY);


    for (int i = 0; i < cellEditors.length; i++)
    {
      // Only columns 0, 6, 7, 27 and 28 get an editor; a null editor keeps the other columns
      // read-only. Column 0 is a checkbox, 6 the shared alternatives combo, 7 free text, and 27
      // and 28 fixed read-only choice lists.
      switch (i)
      {
        case 0 : cellEditors[i] = new CheckboxCellEditor(table); break;
        case 6 : cellEditors[i] = comboBoxCellEditor; break;
        case 7 : cellEditors[i] = new TextCellEditor(table); break;
        case 27 : cellEditors[i] = new ComboBoxCellEditor(table, new String[] { "", "Yes", "No" }, SWT.READ_ONLY); break;
        case 28 : cellEditors[i] = new ComboBoxCellEditor(table, new String[] { "", "FA-In", "Fa-Out", "FR", "CR", "CA" }, SWT.READ_ONLY); break;
        default : cellEditors[i] = null; break;
      }
    }
    tableViewer.setCellEditors(cellEditors);
    tableViewer.setCellModifier(new RecognitionTableCellModifier(editorData, this));

    tableColumns = new MyTableColumn[columnNames.length];

    for (int i = 0; i < columnNames.length; i++)
    {
      TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
      tableColumn.setText(columnNames[i]);
      // Width is first restored from the file's stored setting; column 0 then overrides it just
      // below.
      tableColumn.setWidth(editorData.getWtaFile().getColumnWidth(i));
      tableColumns[i] = new MyTableColumn(tableColumn);

      switch(i)
      {
        // Column 0 holds the marker written by highlight, so it is fixed at 30 pixels and cannot
        // be resized.
        case 0 : tableColumn.setWidth(30); tableColumn.setResizable(false); break;
        default : break;
      }
      
      // Copy of the loop index for the anonymous listeners, which need a final value.
      final int column = i;
      tableColumn.addListener(SWT.Selection, new Listener()
        {
          public void handleEvent(Event e)
          {
            Runnable runnable = new Runnable()
              {
                public void run()
                {
                  // Needs sorter to have been set through setViewerSorter. After re-sorting,
                  // highlight runs again because rows are reordered while the marker and
                  // background are set per item.
                  sorter.setSortColumn(column);
                  refresh();
                  highlight(SWT.COLOR_INFO_BACKGROUND);
                }
              };
            // Runs the re-sort synchronously on the UI thread under a busy cursor.
            BusyIndicator.showWhile(RecognitionTable.this.getShell().getDisplay(), runnable);
          }
        });

      tableColumn.addControlListener(new ControlListener()
        {
          public void controlResized(ControlEvent controlEvent) 
          {
            // Only a column that reports itself visible writes its new width back to the file
            // settings.
            if (tableColumns[column].isVisible())
            {
              editorData.getWtaFile().setColumnWidth(column, tableColumn.getWidth());
            }
          }
          public void controlMoved(ControlEvent controlEvent) { }
        });

        // Visibility is restored last, after the width, from the file's settings.
        boolean isVisible = editorData.getWtaFile().getColumnVisibility(column);
        tableColumns[column].setVisible(isVisible);
    }

    Menu popupMenu = new Menu(table);

    MenuItem detailsMenuItem = new MenuItem(popupMenu, SWT.NONE);
    detailsMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.0"));

		MenuItem showHideTableMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
    showHideTableMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.6"));
    // Drop-down menus are created on the shell and attached to the popup as cascades.
    showHideMenu = new Menu(getShell(), SWT.DROP_DOWN);
    showHideTableMenuItem.setMenu(showHideMenu);

    MenuItem showHideMenuItem = new MenuItem(showHideMenu, SWT.PUSH);
    showHideMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTable.ShowHideMenuItem.0"));
    showHideMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          // Defaults are applied through the file model; the property change listener added in
          // setEditorData then updates the columns and their check items.
          editorData.getWtaFile().applyColumnDefaults();
        }
      });

    showHideMenuItem = new MenuItem(showHideMenu, SWT.PUSH);
    showHideMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTable.ShowHideMenuItem.1"));
    showHideMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          editorData.getWtaFile().saveAsColumnDefaults();
        }
      });

    new MenuItem(showHideMenu, SWT.SEPARATOR);

		// One handler shared by all column check items; each item carries its column index as
		// ColumnIndex data, and the new visibility goes to the file model, whose property listener
		// then shows or hides the column.
		SelectionAdapter selectionAdapter = new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					MenuItem menuItem = (MenuItem) event.getSource();
					Integer columnIndex = (Integer) menuItem.getData("ColumnIndex");
					editorData.getWtaFile().setColumnVisibility(columnIndex, menuItem.getSelection());
				}
			};

    // Column 0 gets no show/hide entry, so count starts at 1
    for (int i = 1; i < columnNames.length; i++)
    {
			showHideMenuItem = new MenuItem(showHideMenu, SWT.CHECK);
      showHideMenuItem.setText(columnNames[i]);
			showHideMenuItem.setData("ColumnIndex", new Integer(i));
      showHideMenuItem.setSelection(tableColumns[i].isVisible());
			showHideMenuItem.addSelectionListener(selectionAdapter);
    }

    new MenuItem(popupMenu, SWT.SEPARATOR);

    detailsMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          // Details need a selected row; parameters and alternative results are fetched fresh from
          // the data access object for that session and turn.
          if (selectedRecognitionResult == null) return;
          Parameters parameters =
            MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(
              selectedRecognitionResult.getRecognition().getSession(),
              selectedRecognitionResult.getRecognition().getTurn());
          RecognitionResult[] recognitionResults =
            MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(
              selectedRecognitionResult.getRecognition().getSession(),
              selectedRecognitionResult.getRecognition().getTurn());
          Display display = Display.getCurrent();
          // Details open in a new top-level shell with its own event loop, so this handler returns
          // only once the shell is disposed while other events keep being dispatched.
          Shell shell = new Shell(display);
          shell.setLayout(new FillLayout());
          shell.setText("Recognition Details - " + selectedRecognitionResult.getRecognition().getSession()
            + " - " + selectedRecognitionResult.getRecognition().getTurn());
          new RecoPropertiesDialog(shell, SWT.BORDER, selectedRecognitionResult, parameters, recognitionResults);
          shell.pack();
          shell.open();
          while (!shell.isDisposed())
          {
            if (!display.readAndDispatch())
            {
              display.sleep();
            }
          }
        }
      });

		MenuItem listenMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
    listenMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.1"));
    Menu submenu = new Menu(getShell(), SWT.DROP_DOWN);
		listenMenuItem.setMenu(submenu);

    // The three items of each audio submenu stand for media center, endpointed and unendpointed
    // audio, in that order, using resource keys RecognitionTableMenu.3 to 5.
    MenuItem menuItemListenMC = new MenuItem(submenu, SWT.NONE);
    menuItemListenMC.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.3"));

    MenuItem menuItemListenEP = new MenuItem(submenu, SWT.NONE);
    menuItemListenEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.4"));

    MenuItem menuItemListenUEP = new MenuItem(submenu, SWT.NONE);
    menuItemListenUEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.5"));

		MenuItem analyzeMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
    analyzeMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.2"));
    submenu = new Menu(getShell(), SWT.DROP_DOWN);
		analyzeMenuItem.setMenu(submenu);

    MenuItem menuItemAnalyzeMC = new MenuItem(submenu, SWT.NONE);
    menuItemAnalyzeMC.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.3"));

    MenuItem menuItemAnalyzeEP = new MenuItem(submenu, SWT.NONE);
    menuItemAnalyzeEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.4"));

    MenuItem menuItemAnalyzeUEP = new MenuItem(submenu, SWT.NONE);
    menuItemAnalyzeUEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.5"));

    MenuItem externalPlayerMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
    externalPlayerMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.10"));
    submenu = new Menu(getShell(), SWT.DROP_DOWN);
    externalPlayerMenuItem.setMenu(submenu);

    MenuItem externalPlayerMenuMC = new MenuItem(submenu, SWT.NONE);
    externalPlayerMenuMC.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.3"));

    MenuItem externalPlayerMenuEP = new MenuItem(submenu, SWT.NONE);
    externalPlayerMenuEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.4"));

    MenuItem externalPlayerMenuUEP = new MenuItem(submenu, SWT.NONE);
    externalPlayerMenuUEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.5"));

    MenuItem exportMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
    exportMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.7"));
    submenu = new Menu(getShell(), SWT.DROP_DOWN);
    exportMenuItem.setMenu(submenu);

    MenuItem menuItemExportMC = new MenuItem(submenu, SWT.NONE);
    menuItemExportMC.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.3"));

    MenuItem menuItemExportEP = new MenuItem(submenu, SWT.NONE);
    menuItemExportEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.4"));

    MenuItem menuItemExportUEP = new MenuItem(submenu, SWT.NONE);
    menuItemExportUEP.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.5"));

    MenuItem exportCsvMenuItem = new MenuItem(popupMenu, SWT.NONE);
    exportCsvMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.8"));

    MenuItem exportGrammarTestMenuItem = new MenuItem(popupMenu, SWT.NONE);
    exportGrammarTestMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.13"));

		MenuItem transcriptionsMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
    transcriptionsMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.Transcriptions"));
    submenu = new Menu(getShell(), SWT.DROP_DOWN);
    transcriptionsMenuItem.setMenu(submenu);

    MenuItem importTranscriptionsMenuItem = new MenuItem(submenu, SWT.NONE);
    importTranscriptionsMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.Import"));

    MenuItem exportTranscriptionsMenuItem = new MenuItem(submenu, SWT.NONE);
    exportTranscriptionsMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.Export"));

    MenuItem checkTranscriptionMenuItem = new MenuItem(popupMenu, SWT.NONE);
    checkTranscriptionMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.11"));

    table.setMenu(popupMenu);

    table.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
					// Flag set first so highlightSession called from the notified listeners skips
					// scrolling; it is cleared only after all listeners return.
					inEventHandler = true;
          // Resolves the selected record from the row's session and turn text before its
          // alternatives are loaded.
          setSelectedRecognitionResult();
          RecognitionResult[] recognitionResults =
            MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(
              selectedRecognitionResult.getRecognition().getSession(),
              selectedRecognitionResult.getRecognition().getTurn());
          // Each alternative is shown as its input followed by its confidence in parentheses, such
          // as yes(85) for input yes with confidence 85, and the first one is preselected.
          String[] values = new String[recognitionResults.length];
          for (int i = 0; i < recognitionResults.length; i++)
          {
            values[i] = recognitionResults[i].getInput() + "(" + recognitionResults[i].getConfidence() + ")";
          }
          comboBoxCellEditor.setItems(values);
          comboBoxCellEditor.setValue(new Integer(0));
					notifySelectionAdapters(event);
					inEventHandler = false;
        }
      });
    table.addMouseListener(new MouseAdapter()
      {
        public void mouseDoubleClick(MouseEvent e)
        {
          // Double-click plays the audio kind set as the file's default: 0 media center, 1
          // endpointed, 2 unendpointed; any other value does nothing.
          switch (editorData.getWtaFile().getDefaultAudioFormat())
          {
            case 0 : playMediaCenterAudio(selectedRecognitionResult); break;
            case 1 : playEndpointedASRAudio(selectedRecognitionResult); break;
            case 2 : playUnEndpointedASRAudio(selectedRecognitionResult); break;
            default: break;
          }
        }
      });

      menuItemListenMC.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            playMediaCenterAudio(selectedRecognitionResult);
          }
        });	

      menuItemListenEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            playEndpointedASRAudio(selectedRecognitionResult);
          }
        });	

      menuItemListenUEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            playUnEndpointedASRAudio(selectedRecognitionResult);
          }
        });	

      menuItemAnalyzeMC.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            analyzeMediaCenterAudio(selectedRecognitionResult);
          }
        });	

      menuItemAnalyzeEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            analyzeEndpointedASRAudio(selectedRecognitionResult);
          }
        });	

      menuItemAnalyzeUEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            analyzeUnEndpointedASRAudio(selectedRecognitionResult);
          }
        });	

      menuItemExportMC.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            exportMediaCenterAudio(selectedRecognitionResult);
          }
        });	
      menuItemExportEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            exportEndpointedASRAudio(selectedRecognitionResult);
          }
        });	
      menuItemExportUEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            exportUnEndpointedASRAudio(selectedRecognitionResult);
          }
        });

      externalPlayerMenuMC.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            externalPlayMediaCenterAudio(selectedRecognitionResult);
          }
        });
      externalPlayerMenuEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            externalPlayEndpointedASRAudio(selectedRecognitionResult);
          }
        });
      externalPlayerMenuUEP.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            externalPlayUnEndpointedASRAudio(selectedRecognitionResult);
          }
        });

    exportCsvMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          export();
        }
      });

    exportGrammarTestMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          exportGrammarTest();
        }
      });

    checkTranscriptionMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          checkTranscription();
        }
      });

    importTranscriptionsMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          importTranscriptions();
        }
      });

    exportTranscriptionsMenuItem.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          exportTranscriptions();
        }
      });

    popupMenu.addMenuListener(new MenuAdapter()
      {
        public void menuShown(MenuEvent event)
        {
          // Recomputed each time the menu opens, so each audio item's enabled state matches the
          // files present for the current selection; with no data source or no selection all
          // twelve audio items are disabled.
          boolean mediaCenterAudioExists = false;
          boolean endpointedASRAudioExists = false;
          boolean unEndpointedASRAudioExists = false;
          String filename;
          LogDataSource dataSource = editorData.getDataSource();
          if (dataSource != null)
          {
            if (selectedRecognitionResult != null)
            {
              filename = selectedRecognitionResult.getFilename();
              String endpointedFilename = "";
              String unEndpointedFilename = "";
              if (filename.length() >= 0)
              {
                // Audio names derive from the media center name: replacing the first mc.asr. with
                // ep. gives the endpointed file and removing it gives the unendpointed one, so
                // s1_t2.mc.asr.pcm yields s1_t2.ep.pcm and s1_t2.pcm.
                endpointedFilename = filename.replaceFirst("mc.asr.", "ep.");
                unEndpointedFilename = filename.replaceFirst("mc.asr.", "");
                mediaCenterAudioExists = dataSource.exists(filename);
                endpointedASRAudioExists = dataSource.exists(endpointedFilename);

                // When the endpointed .pcm file is absent, a .wav file with the same stem is tried
                // instead, for example s1_t2.ep.wav.
                if (!endpointedASRAudioExists)
                {
                  int index = endpointedFilename.indexOf(".pcm");
                  if (index != -1)
                  {
                    endpointedFilename = endpointedFilename.substring(0, index) + ".wav";
                    endpointedASRAudioExists = dataSource.exists(endpointedFilename);
                  }
                }

                unEndpointedASRAudioExists = dataSource.exists(unEndpointedFilename);
              }
            }
          }
          menuItemListenMC.setEnabled(mediaCenterAudioExists);
          menuItemAnalyzeMC.setEnabled(mediaCenterAudioExists);
          menuItemExportMC.setEnabled(mediaCenterAudioExists);
          externalPlayerMenuMC.setEnabled(mediaCenterAudioExists);

          menuItemListenUEP.setEnabled(unEndpointedASRAudioExists);
          menuItemAnalyzeUEP.setEnabled(unEndpointedASRAudioExists);
          menuItemExportUEP.setEnabled(unEndpointedASRAudioExists);
          externalPlayerMenuUEP.setEnabled(unEndpointedASRAudioExists);

          menuItemListenEP.setEnabled(endpointedASRAudioExists);
          menuItemAnalyzeEP.setEnabled(endpointedASRAudioExists);
          menuItemExportEP.setEnabled(endpointedASRAudioExists);
          externalPlayerMenuEP.setEnabled(endpointedASRAudioExists);

          String playerText = editorData.getWtaFile().getExternalPlayerText();
          // Long player commands are shortened to 27 characters, the first 12, three dots and the
          // last 12; a 40-character command keeps characters 0 to 11 and 28 to 39, and one of 27
          // or fewer is shown whole.
          if (playerText.length() > 0)
          {
            if (playerText.length() > 27)
            {
              String stringA = playerText.substring(0, 12);
              String stringB = playerText.substring(playerText.length() - 12);
              playerText = stringA + "..." + stringB;
            }
            String menuItemText = MessageFormat.format(Wvs51Plugin.getResourceString("RecognitionTableMenu.9"), new String[] {playerText});
            externalPlayerMenuItem.setText(menuItemText);
          }
          else
          {
            // With no player configured the item keeps its plain label.
            externalPlayerMenuItem.setText(Wvs51Plugin.getResourceString("RecognitionTableMenu.10"));
          }
       }
    });

		// Providers are set after the columns exist, so the viewer produces labels for every
		// column.
		tableViewer.setLabelProvider(new RecognitionTableLabelProvider(editorData));
		tableViewer.setContentProvider(new RecognitionsTableContentProvider(editorData));
    table.pack();
  }

  /**
   * Finds the selected row's record by reading the session from column 1 and the turn from column
   * 5, then scanning every recognition complete of that session for the turn. If several share the
   * turn the last one wins; if none does, the earlier selection stays. It needs a selected row and
   * an integer in column 5.
   */
  private void setSelectedRecognitionResult()
  {
    String session = table.getSelection()[0].getText(1);
    int turn = new Integer(table.getSelection()[0].getText(5)).intValue();

    RecognitionComplete[] recognitionResults =
      MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletes(session);

    for (int i = 0; i < recognitionResults.length; i++)
    {
      if (recognitionResults[i].getRecognition().getTurn() == turn)
      {
        selectedRecognitionResult = recognitionResults[i];
      }
    }
  }

  /**
   * Re-reads the selection from the table before returning it, so the value matches the current
   * row even outside the selection handler.
   */
  public RecognitionComplete getSelectedRecognitionResult()
  {
    setSelectedRecognitionResult();
    return selectedRecognitionResult;
  }

	public void addSelectionListener(SelectionAdapter selectionAdapter)
	{
		selectionAdapters.add(selectionAdapter);
	}

	/**
	 * Hands the table's own selection event to each registered adapter.
	 */
	private void notifySelectionAdapters(SelectionEvent selectionEvent)
	{
		for (int i = 0; i < selectionAdapters.size(); i++)
		{
			((SelectionAdapter)selectionAdapters.get(i)).widgetSelected(selectionEvent);
		}
	}

	/**
	 * Sets the viewer input; the content provider turns this object into rows.
	 */
	public void addToRecognitionTable(Object recognitionTable)
	{
		tableViewer.setInput(recognitionTable);
	}

	/**
	 * Marks each row whose column 1 equals highlightSessionId with > in column 0 and the given
	 * system color, and resets the others to a blank marker and the list background. Returns the
	 * first marked index, or the current top index when nothing matches, so scrolling to it stays
	 * put; rows 0 to 9 with matches at 4 and 7 give 4.
	 */
	private int highlight(int colorName)
	{
  int firstHighlightIndex = 0;
	int highlightCount = 0;
  Color highlightColor = null;
	Color backgroundColor = null;
	firstHighlightIndex = table.getTopIndex();
  highlightColor = Display.getCurrent().getSystemColor(colorName);
	backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
  TableItem[] items = table.getItems();
  for (int i = 0; i < items.length; i++)
	{
		TableItem item = items[i];
		if (item.getText(1).equals(highlightSessionId))
		{
			highlightCount++;
			if (highlightCount == 1)
			{
				firstHighlightIndex = i;
			}
			item.setText(0, ">");
			item.setBackground(highlightColor);
		}
		else
		{
			item.setText(0, " ");
			item.setBackground(backgroundColor);
		}
	}				
	return firstHighlightIndex;
}

// Highlights the rows of the session and scrolls to the first of them.
public void highlightSession(MrcpSession mrcpSession, int colorName)
{
	// Stored so later re-sorts highlight the same session again.
	highlightSessionId = mrcpSession.getId();
  int firstHighlightIndex = 0;
	firstHighlightIndex = highlight(colorName);
	// Inside the selection handler, scrolling would move away from the row just clicked, so only
	// the colors change.
	if (inEventHandler == true)
	{
		return;
	}

  	table.setTopIndex(firstHighlightIndex);
}

  /**
   * Copies the data source file byte for byte, in 4 KB chunks under a busy cursor, to a path
   * chosen in a save dialog. A missing source ends the export silently, and an IOException shows
   * an error dialog.
   */
  private void exportAudio(String file, String fileExtension)
  {
    // Nothing selected ends before any dialog; a cancelled dialog returns null and also ends here.
    if (selectedRecognitionResult == null) return;
    final String fileName = file;

    FileDialog audioExportFileDialog = new FileDialog(getShell(), SWT.SAVE);
    audioExportFileDialog.setFilterExtensions(new String[] { fileExtension });
    final String exportFileName = audioExportFileDialog.open();
    if (exportFileName == null) return;

    Runnable runnable = new Runnable()
      {
        public void run()
        {
          try
          {
            if (!editorData.getDataSource().exists(fileName))
            {
              return;
            }

            File exportFile = new File(exportFileName);

            exportFile.createNewFile();

            BufferedOutputStream bufferedOutputStream =
              new BufferedOutputStream(new FileOutputStream(exportFile));

            BufferedInputStream bufferedInputStream =
              new BufferedInputStream(editorData.getDataSource().getFile(fileName));

            byte [] buffer = new byte[4096];
            int bytesRead = bufferedInputStream.read(buffer);
            // read gives -1 at end of stream; only the count actually read is written, so a short
            // last chunk adds no stale bytes.
            while (bytesRead >= 0)
            {
              bufferedOutputStream.write(buffer, 0, bytesRead);
              bytesRead = bufferedInputStream.read(buffer);
            }
            bufferedInputStream.close();
            bufferedOutputStream.close();
          }
          catch (IOException e)
          {
            MessageDialog.openError(RecognitionTable.this.getShell(), Wvs51Plugin.getString("RecognitionTable.1"), e.getMessage());
            return;
          }
        }
      };
    BusyIndicator.showWhile(Display.getCurrent(), runnable);
  }

  /**
   * Picks the save filter from the codec: a codec name ending in ulaw gives .ulw, any other codec
   * .alw.
   */
  private void exportMediaCenterAudio(RecognitionComplete recognitionResult)
  {
    final RecognitionComplete selection = selectedRecognitionResult;
    if (selection == null) return;

    String fileExtension;
    if (selection.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }

    exportAudio(selection.getFilename(), fileExtension);
  }

  /**
   * Exports the endpointed file, falling back from .pcm to .wav when the .pcm is missing; that
   * fallback also switches the save filter to .wav.
   */
  private void exportEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
  final RecognitionComplete selection = selectedRecognitionResult;
  if (selection == null) return;

  String fileExtension;
  if (selection.getCodec().endsWith("ulaw"))
  {
    fileExtension = ".ulw";
  }
  else
  {
    fileExtension = ".alw";
  }
    String sourceFileName =
      selection.getFilename().replaceFirst("mc.asr.", "ep.");

    if (!editorData.getDataSource().exists(sourceFileName))
    {
      int index = sourceFileName.indexOf(".pcm");
      if (index != -1)
      {
        sourceFileName = sourceFileName.substring(0, index) + ".wav";
        fileExtension = ".wav";
      }
    }

    exportAudio(sourceFileName, fileExtension);
  }

  /**
   * Exports the file named by dropping mc.asr. from the media center name, with the codec-based
   * filter.
   */
  private void exportUnEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
  final RecognitionComplete selection = selectedRecognitionResult;
  if (selection == null) return;

  String fileExtension;
  if (selection.getCodec().endsWith("ulaw"))
  {
    fileExtension = ".ulw";
  }
  else
  {
    fileExtension = ".alw";
  }
  String sourceFileName =
    selection.getFilename().replaceFirst("mc.asr.", "");
    exportAudio(sourceFileName, fileExtension);
  }

  /**
   * Copies the audio to a temporary file named mrcp plus the given extension in java.io.tmpdir,
   * marked for deletion when the JVM exits, and starts playback of that copy under a busy cursor.
   * A missing source shows an error dialog; an IOException ends without a message.
   */
  private void playAudio(String file, String fileExtension)
  {
    if (selectedRecognitionResult == null) return;
    final String fileName = file;
    final String myFileExtension = fileExtension;

    Runnable runnable = new Runnable()
      {
        public void run()
        {
          try
          {
            if (!editorData.getDataSource().exists(fileName))
            {
              MessageDialog.openError(
                RecognitionTable.this.getShell(),
                Wvs51Plugin.getString("RecognitionTable.0"),
                Wvs51Plugin.getString("RecognitionTable.49"));
              return;
            }

            File tempFile = File.createTempFile("mrcp", myFileExtension, new File(System.getProperty("java.io.tmpdir")));
            tempFile.deleteOnExit();

            BufferedOutputStream bufferedOutputStream =
              new BufferedOutputStream(new FileOutputStream(tempFile));

            BufferedInputStream bufferedInputStream =
              new BufferedInputStream(editorData.getDataSource().getFile(fileName));

            byte [] buffer = new byte[4096];
            int bytesRead = bufferedInputStream.read(buffer);
            while (bytesRead >= 0)
            {
              bufferedOutputStream.write(buffer, 0, bytesRead);
              bytesRead = bufferedInputStream.read(buffer);
            }
            bufferedInputStream.close();
            bufferedOutputStream.close();

            AudioEventListener audioEventListener = new AudioEventListener()
              {
                public void onComplete(int i) { }
                public void updateDuration(double d) { }
              };
            AudioPlayback audioPlayback = new AudioPlayback(audioEventListener);
            audioPlayback.setTargetFile(tempFile.getAbsolutePath());
            // The playback target format follows the MRCP preference: compression format 0 selects
            // one format code and any other value the other.
            if (MRCPPreferencePage.getCompressionFormat() == 0)
            {
              audioPlayback.setTargetFormat(3);
            }
            else
            {
              audioPlayback.setTargetFormat(7);
            }
            // Playback is started and not awaited; the listener ignores completion and duration.
            audioPlayback.start();
          }
          catch (IOException e)
          {
            return;
          }
        }
      };
    BusyIndicator.showWhile(Display.getCurrent(), runnable);
  }

  private void playMediaCenterAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      playAudio(selectedRecognitionResult.getFilename(), ".ulw");
    }
    else
    {
      playAudio(selectedRecognitionResult.getFilename(), ".alw");
    }
  }

  /**
   * An empty codec string is treated as ulaw here; otherwise the ulaw or alaw choice and the .pcm
   * to .wav fallback match the endpointed export.
   */
  private void playEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String myCodec = selectedRecognitionResult.getCodec();
    String fileExtension;
    if (myCodec.equals(""))
    {
      fileExtension = ".ulw";
    }
    else if (myCodec.endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }
    String fileName = selectedRecognitionResult.getFilename().replaceFirst("mc.asr.", "ep.");

    if (!editorData.getDataSource().exists(fileName))
    {
      int index = fileName.indexOf(".pcm");
      if (index != -1)
      {
        fileName = fileName.substring(0, index) + ".wav";
        fileExtension = ".wav";
      }
    }

    playAudio(fileName, fileExtension);
  }

  /**
   * Plays the file named by removing mc.asr. from the media center name, with the codec-based
   * extension.
   */
  private void playUnEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String fileExtension;
    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }
    String fileName = selectedRecognitionResult.getFilename().replaceFirst("mc.asr.", "");
    playAudio(fileName, fileExtension);
  }


/**
 * Makes the same temp copy as playAudio and hands it to SNR.LaunchFileAnalysis; a missing source
 * or an IOException ends silently. It checks for no selection itself and depends on its callers
 * for that.
 */
private void analyzeAudio(String file, final String fileExtension)
  {
    final String fileName = file;
    Runnable runnable = new Runnable()
      {
        public void run()
        {
          try
          {
            if (!editorData.getDataSource().exists(fileName))
            {
              return;
            }

            File tempFile = File.createTempFile("mrcp", fileExtension, new File(System.getProperty("java.io.tmpdir")));
            tempFile.deleteOnExit();

            BufferedOutputStream bufferedOutputStream =
              new BufferedOutputStream(new FileOutputStream(tempFile));

            BufferedInputStream bufferedInputStream =
              new BufferedInputStream(editorData.getDataSource().getFile(fileName));

            byte [] buffer = new byte[4096];
            int bytesRead = bufferedInputStream.read(buffer);
            while (bytesRead >= 0)
            {
              bufferedOutputStream.write(buffer, 0, bytesRead);
              bytesRead = bufferedInputStream.read(buffer);
            }
            bufferedInputStream.close();
            bufferedOutputStream.close();

            SNR.LaunchFileAnalysis(tempFile.getAbsolutePath(), null);
          }
          catch (IOException e)
          {
            return;
          }
        }
      };
    BusyIndicator.showWhile(Display.getCurrent(), runnable);
  }

  /**
   * Each analyze handler chooses file and extension the same way as its play counterpart.
   */
  private void analyzeMediaCenterAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String fileExtension;
    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }

    analyzeAudio(selectedRecognitionResult.getFilename(), fileExtension);
  }

  private void analyzeEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String fileExtension;
    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }
    String fileName = selectedRecognitionResult.getFilename().replaceFirst("mc.asr.", "ep.");

    if (!editorData.getDataSource().exists(fileName))
    {
      int index = fileName.indexOf(".pcm");
      if (index != -1)
      {
        fileName = fileName.substring(0, index) + ".wav";
        fileExtension = ".wav";
      }
    }

    analyzeAudio(fileName, fileExtension);
  }

  private void analyzeUnEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String fileExtension;
    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }
    String fileName = selectedRecognitionResult.getFilename().replaceFirst("mc.asr.", "");
    analyzeAudio(fileName, fileExtension);
  }


  /**
   * The external play handlers use the same file and extension rules as the export handlers.
   */
  private void externalPlayMediaCenterAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String fileExtension;
    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }

    externalPlay(selectedRecognitionResult.getFilename(), fileExtension);
  }

  private void externalPlayEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String fileExtension;
    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }
    String fileName = selectedRecognitionResult.getFilename().replaceFirst("mc.asr.", "ep.");

    if (!editorData.getDataSource().exists(fileName))
    {
      int index = fileName.indexOf(".pcm");
      if (index != -1)
      {
        fileName = fileName.substring(0, index) + ".wav";
        fileExtension = ".wav";
      }
    }

    externalPlay(fileName, fileExtension);
  }

  private void externalPlayUnEndpointedASRAudio(RecognitionComplete recognitionResult)
  {
    if (selectedRecognitionResult == null) return;

    String fileExtension;
    if (selectedRecognitionResult.getCodec().endsWith("ulaw"))
    {
      fileExtension = ".ulw";
    }
    else
    {
      fileExtension = ".alw";
    }
    String fileName = selectedRecognitionResult.getFilename().replaceFirst("mc.asr.", "");
    externalPlay(fileName, fileExtension);
  }

  /**
   * Copies the audio to a temp file as playAudio does, then runs the configured player command
   * with the temp path appended. Nothing is inserted between them, so the command text supplies
   * its own trailing space, as the default string does, and an empty setting selects that default.
   */
  public void externalPlay(String file, String fileExtension)
  {
    if (selectedRecognitionResult == null) return;
    final String fileName = file;
    final String myFileExtension = fileExtension;

    Runnable runnable = new Runnable()
        {
          public void run()
          {
            try
            {
              if (!editorData.getDataSource().exists(fileName))
              {
                MessageDialog.openError(
                  RecognitionTable.this.getShell(),
                  Wvs51Plugin.getString("RecognitionTable.64"),
                  Wvs51Plugin.getString("RecognitionTable.65"));
                return;
              }

              File tempFile = File.createTempFile("mrcp", myFileExtension, new File(System.getProperty("java.io.tmpdir")));
              tempFile.deleteOnExit();

              BufferedOutputStream bufferedOutputStream =
                new BufferedOutputStream(new FileOutputStream(tempFile));

              BufferedInputStream bufferedInputStream =
                new BufferedInputStream(editorData.getDataSource().getFile(fileName));

              byte [] buffer = new byte[4096];
              int bytesRead = bufferedInputStream.read(buffer);
              while (bytesRead >= 0)
              {
                bufferedOutputStream.write(buffer, 0, bytesRead);
                bytesRead = bufferedInputStream.read(buffer);
              }
              bufferedInputStream.close();
              bufferedOutputStream.close();
  
              String playerText = editorData.getWtaFile().getExternalPlayerText();
              if (playerText.length() == 0)
              {
                playerText = "rundll32 SHELL32.DLL,ShellExec_RunDLL ";
              }
              // Runtime.exec splits the joined string on whitespace into the program and its
              // arguments.
              Runtime.getRuntime().exec(playerText + tempFile.getAbsolutePath());
            }
            catch (IOException e)
            {
              return;
            }
          }
        };
      BusyIndicator.showWhile(Display.getCurrent(), runnable);
  }

/**
 * Writes every row, in current table order, to a CSV file picked by the user, asking before
 * overwriting an existing file, then asks the shell to open the result. Each row takes the text of
 * columns 1 onward.
 */
public void export()
{
  FileDialog audioExportFileDialog = new FileDialog(getShell(), SWT.SAVE);
  audioExportFileDialog.setFilterExtensions(new String[] { "*.csv" });
	audioExportFileDialog.setFilterNames(new String[] { Wvs51Plugin.getString("FileType.CSV")});
  String exportFileName = audioExportFileDialog.open();
  if (exportFileName == null) return;
	File file = new File(exportFileName);
	if (file.exists())
	{
		boolean answer = MessageDialog.openQuestion(getShell(),
		Wvs51Plugin.getString("RecognitionTable.69"),
		Wvs51Plugin.getString("RecognitionTable.70"));
		if (!answer)
		{
			return;
		}
	}

	try
  {
    Vector text = new Vector();
		DataTableCSV recoDataTableCSV = new DataTableCSV(exportFileName);
		recoDataTableCSV.setColumnTitles(columnNames);
    for (int i = 0; i < table.getItemCount(); i++)
    {
      TableItem tableItem = table.getItem(i);
	    for (int j = 1; j < table.getColumnCount(); j++)
      {
	      text.add(tableItem.getText(j));
			}
	    // The Vector is reused for each row and cleared after the row is written.
	    recoDataTableCSV.exportRow((String [])text.toArray(new String[0]));
      text.clear();
    }
    recoDataTableCSV.close();

		// Open the exported file with its associated application
    try
    {
      Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + file);
    }
    catch (IOException e)
    {
    }
  }
  catch (IOException e)
  {
		// A write failure is only printed; no dialog is shown.
		e.printStackTrace();
  }
}


/**
 * Builds a grammar test set next to the chosen .gsxml file: for each distinct combination of
 * grammars used by the rows it makes an audio folder with an audio.xcr listing and copied audio,
 * plus a grammar folder with a .gmf manifest, and then writes the .gsxml listing one Folders entry
 * per combination. The work runs forked and cancelable in a progress dialog.
 */
public void exportGrammarTest()
{
  FileDialog audioExportFileDialog = new FileDialog(getShell(), SWT.SAVE);
	audioExportFileDialog.setFilterExtensions(new String[] { "*.gsxml" });
  audioExportFileDialog.setFilterNames(new String[] { Wvs51Plugin.getString("FileType.GSXML")});
	final String fileName = audioExportFileDialog.open();
	if (fileName == null) return;

	final File file = new File(fileName);
	if (file.exists())
	{
		boolean answer = MessageDialog.openQuestion(getShell(),
		Wvs51Plugin.getString("RecognitionTable.69"),
		Wvs51Plugin.getString("RecognitionTable.70"));
		if (!answer)
		{
			return;
		}
	}

	// Captured on the UI thread because the runnable below runs on a worker thread and must reach
	// the table through this display.
	final Display display = getShell().getDisplay();
	IRunnableWithProgress operation = new IRunnableWithProgress()
  {
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException
    {
      try
      {
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				PrintStream printStream = new PrintStream(fileOutputStream);
				// Prefix for every generated folder: the chosen path without its last extension
				// plus an underscore, so run.gsxml gives run_, and later run_audio_0_2 and
				// run_grammar_0_2.
				String prefix = fileName;
				if (file.getName().indexOf('.') != -1)
				{
					prefix = fileName.substring(0, fileName.lastIndexOf('.'));
				}
				prefix += "_";
				// Parallel lists: grammarFileNames and grammarFileDetails share one index per
				// distinct grammar, while grammarPrefixes and dataTableCSVs share one index per
				// distinct combination id.
				ArrayList grammarFileNames = new ArrayList();
				ArrayList grammarFileDetails = new ArrayList();
				ArrayList grammarPrefixes = new ArrayList();
				ArrayList dataTableCSVs = new ArrayList();
        Vector text = new Vector();

				final Integer[] sTableItemCount = new Integer[1];
				// Row count read once on the UI thread; the loop does not see rows added or
				// removed later.
				display.syncExec(new Runnable()
          {
            public void run()
            {
							sTableItemCount[0] = new Integer(table.getItemCount());
            }
          });

				int tableItemCount = sTableItemCount[0].intValue();

				progressMonitor.beginTask(Wvs51Plugin.getString("RecognitionTableMenu.13"), tableItemCount);
				progressMonitor.subTask(Wvs51Plugin.getString("RecognitionTableMenu.12"));
				for (int i = 0; i < tableItemCount; i++)
				{
          // Cancel closes the listings opened so far and the .gsxml stream, which is still empty
          // because its content is written only after the loop.
          if (progressMonitor.isCanceled())
          {
            for (int j = 0; j < dataTableCSVs.size(); j++)
            {
              ((DataTableCSV)dataTableCSVs.get(j)).close();
            }
            printStream.close();
            return;
          }

					final int finali = i;

					final RecognitionComplete[] sRecognitionComplete = new RecognitionComplete[1];
					// Holds the text of columns 1 to 9; slot 0 stays unused.
					final String[] sTableItemText = new String[10];
					display.syncExec(new Runnable()
						{
							public void run()
							{
								TableItem tableItem = table.getItem(finali);
								// Rows whose column 10 reads dtmf yield null and are skipped
								// below.
								if (!tableItem.getText(10).equals("dtmf"))
								{
									sRecognitionComplete[0] = (RecognitionComplete)tableItem.getData();
									for (int j = 1; j < 10; j++)
									{
										sTableItemText[j] = tableItem.getText(j);
									}
								}
								else
								{
									sRecognitionComplete[0] = null;
								}
							}
						});

					RecognitionComplete recognitionComplete = sRecognitionComplete[0];

					if (recognitionComplete == null) { progressMonitor.worked(1); continue; }

					if (recognitionComplete.getFilename() == null) { progressMonitor.worked(1); continue; }
					if (recognitionComplete.getFilename().length() <= 0) { progressMonitor.worked(1); continue; }

					String audioFileName = recognitionComplete.getFilename();
					String fileExtension = null;

					if (recognitionComplete.getCodec().endsWith("ulaw"))
					{
						fileExtension = ".ulw";
					}
					else
					{
						fileExtension = ".alw";
					}

					// File and extension follow the default audio format: 1 is the endpointed file
					// with the .wav fallback, 2 the unendpointed file, anything else the media
					// center file.
					switch (editorData.getWtaFile().getDefaultAudioFormat())
					{
						case 1:
						{
							audioFileName = audioFileName.replaceFirst("mc.asr.", "ep.");

							if (!editorData.getDataSource().exists(audioFileName))
							{
								int index = audioFileName.indexOf(".pcm");
								if (index != -1)
								{
									audioFileName = audioFileName.substring(0, index) + ".wav";
									fileExtension = ".wav";
 								}
							}
							break;
						}
						case 2:
						{
							audioFileName = audioFileName.replaceFirst("mc.asr.", "");
							break;
						}
						default: break; // media center audio
					}

				  String sessionId = sTableItemText[1];
					// Session and turn come from the captured text of columns 1 and 5, so column 5
					// must hold an integer.
					int turn = (new Integer(sTableItemText[5])).intValue();
					Grammar[] grammars = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getGrammarsForRecognition(sessionId, turn);
					if (grammars == null || grammars.length == 0)
					{
						// Only recognitions with an associated grammar are exported
						continue;
					}
					String uniqueId = "";
				  for (int j = 0; j < grammars.length; j++)
				  {
					  // A grammar is keyed by its detail or, when the detail starts with * and
					  // spans lines, by its first line after the first two characters. Equal keys
					  // share one index, so rows using the same grammars share one folder.
					  String grammarDetail = grammars[j].getDetail().trim();
						String ds = null;

						if (grammarDetail.startsWith("*") && grammarDetail.indexOf('\n') != -1)
						{
							ds = grammarDetail.substring(2, grammarDetail.indexOf('\n')).trim();
						}
						else
						{
							ds = grammarDetail;
						}

						int index = grammarFileNames.indexOf(ds);
						if (index == -1)
						{
							index = grammarFileNames.size();
							grammarFileNames.add(index, ds);
							grammarFileDetails.add(index, grammarDetail);
						}
						// The combination id lists the grammar indexes in order, for example _0_2
						// for grammars 0 and 2.
						uniqueId += "_" + index;
					}

					String audioPrefix = prefix + "audio" + uniqueId + File.separatorChar;
					String grammarPrefix = prefix + "grammar" + uniqueId + File.separatorChar;

					int index = -1;
					DataTableCSV recoDataTableCSV = null;
					// The first row of a combination creates its folders, manifest and listing;
					// later rows reuse the listing stored at the same index.
					if ((index = grammarPrefixes.indexOf(uniqueId)) == -1)
					{
						if (uniqueId.length() > 0)
						{
							new File(grammarPrefix).mkdirs();
							String grammarModelFileName = grammarPrefix + "grammar" + uniqueId + ".gmf";
							File fileNamesFile = new File(grammarModelFileName);
							fileNamesFile.createNewFile();
							FileOutputStream fileNamesFileOutputStream = new FileOutputStream(fileNamesFile);
							PrintStream fileNamesPrintStream = new PrintStream(fileNamesFileOutputStream);

							// Walks the id between underscores: for _0_2, baseIndex 1 and the next
							// underscore at 2 give 0, then baseIndex 3 with no further underscore
							// gives 2 as the last id.
							int baseIndex = 1;
							int underbarIndex = uniqueId.indexOf('_', baseIndex);
							while (true)
							{
								boolean lastId = (underbarIndex == -1);
								String idString = "";
								if (lastId)
								{
									idString = uniqueId.substring(baseIndex);
								}
								else
								{
									idString = uniqueId.substring(baseIndex, underbarIndex);
									baseIndex = underbarIndex + 1;
									underbarIndex = uniqueId.indexOf('_', baseIndex);
								}

								int itemNumber = (new Integer(idString)).intValue();
								String grammarDetail = (String)grammarFileDetails.get(itemNumber);

								// A single-line detail with a colon at position 1 to 8 goes into
								// the manifest as is; any other detail is written to its own
								// grammarN.tmp file, and that file's name goes into the manifest.
								if (grammarDetail.indexOf('\n') == -1 &&
									(grammarDetail.indexOf(':') >= 1 &&
									grammarDetail.indexOf(':') <= 8))
								{
									fileNamesPrintStream.println(grammarDetail);
								}
								else  // inline grammar: write it to its own file
								{
									String tempFileName = grammarPrefix + "grammar" + itemNumber + ".tmp";
									// the grammar file is written in a separate thread
									{
										final String sGrammarDetail = grammarDetail;
										final String sTempFileName = tempFileName;

										Runnable runnable = new Runnable()
											{
												public void run()
												{
													try
													{
														File tempFile = new File(sTempFileName);
														tempFile.createNewFile();
														FileOutputStream tempFileOutputStream = new FileOutputStream(tempFile);
														PrintStream tempPrintStream = new PrintStream(tempFileOutputStream);
														tempPrintStream.print(sGrammarDetail);
														tempPrintStream.close();
														tempFileOutputStream.close();
													}
													catch (Exception e)
													{
													}
												}
											};
										// Each inline grammar file is written on its own thread,
										// started and not joined; errors there are dropped.
										new Thread(runnable).start();
									}
									fileNamesPrintStream.println(tempFileName);
								}

								if (lastId)
								{
									break;
								}
							}

							fileNamesPrintStream.close();
							fileNamesFileOutputStream.close();
						}

						new File(audioPrefix).mkdirs();
						// The listing is written without escaping, and its last title is the audio
						// folder path.
						recoDataTableCSV = new DataTableCSV(audioPrefix + "audio.xcr");
						recoDataTableCSV.setEscape(false);
						recoDataTableCSV.setColumnTitles(new String[] {Wvs51Plugin.getResourceString("RecognitionTableColumn.0"), 
							Wvs51Plugin.getResourceString("RecognitionTableColumn.100"), 
							Wvs51Plugin.getResourceString("RecognitionTableColumn.101"), 
							Wvs51Plugin.getResourceString("RecognitionTableColumn.6"), 
							Wvs51Plugin.getResourceString("RecognitionTableColumn.9"), 
							Wvs51Plugin.getResourceString("RecognitionTableColumn.8"), 
							Wvs51Plugin.getResourceString("RecognitionTableColumn.77"), 
							Wvs51Plugin.getResourceString("RecognitionTableColumn.7"), 
							audioPrefix});
						index = dataTableCSVs.size();
						grammarPrefixes.add(index, uniqueId);
						dataTableCSVs.add(index, recoDataTableCSV);
					}
					else
					{
						recoDataTableCSV = (DataTableCSV)dataTableCSVs.get(index);
					}

					String audioName = audioFileName;

					LogDataSource dataSource = editorData.getDataSource();
					// Audio is copied only when the data source has the file; otherwise the row is
					// still listed under the unchanged name.
					if (dataSource != null && dataSource.exists(audioFileName))
					{
						// Keeps the name after the last backslash, or else after the last slash,
						// then adds the extension if it is missing, so logs/s1_t2.ep.pcm with .ulw
						// becomes s1_t2.ep.pcm.ulw.
						if (audioFileName.indexOf('\\') != -1)
						{
							audioName = audioFileName.substring(audioFileName.lastIndexOf('\\') + 1);
						}
						else if (audioFileName.indexOf('/') != -1)
						{
							audioName = audioFileName.substring(audioFileName.lastIndexOf('/') + 1);
						}
						else
						{
							audioName = audioFileName;
						}

						if (!audioName.endsWith(fileExtension))
						{
							audioName += fileExtension;
						}

						String tempFileName = audioPrefix + audioName;

						final InputStream inputStream =
							dataSource.getFile(audioFileName);

						final File tempFile = new File(tempFileName);
						tempFile.createNewFile();
						final FileOutputStream tempOutputStream = new FileOutputStream(tempFile);

						// The copy runs on its own thread with a 32 KB buffer and is started and
						// not joined; copy errors are dropped.
						Runnable connect = new Runnable()
							{
								public void run()
								{
									try
									{
										byte[] bytes = new byte[32768];
										int len = 1;
										while ((len = inputStream.read(bytes)) != -1)
										{
											tempOutputStream.write(bytes, 0, len);
										}

										inputStream.close();
										tempOutputStream.close();
									}
									catch (IOException e)
									{
									}
								}
							};

						Thread thread = new Thread(connect);
						thread.start();
					}

					// Each listing row holds the audio name, the extension, the text of columns 6,
					// 9 and 8, an empty field, then column 7.
					text.add(audioName);
					text.add(fileExtension);
					text.add(sTableItemText[6]);
					text.add(sTableItemText[9]);
					text.add(sTableItemText[8]);
					text.add("");
					text.add(sTableItemText[7]);
					recoDataTableCSV.exportRow((String [])text.toArray(new String[0]));
					text.clear();

					progressMonitor.worked(1);
 				}

    		progressMonitor.subTask(Wvs51Plugin.getString("RecognitionTableMenu.13"));
				for (int i = 0; i < dataTableCSVs.size(); i++)
				{
					((DataTableCSV)dataTableCSVs.get(i)).close();
				}

				// The .gsxml body is written after all rows, with one Folders line per combination
				// pointing to its audio folder and its .gmf manifest.
				printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				printStream.println();
				printStream.println();
				printStream.println("<gsxml>");
				printStream.println("\t<TestData>");
				for (int i = 0; i < grammarPrefixes.size(); i++)
				{
				  String folderLine = "\t\t<Folders audio=\"" + prefix + "audio" + grammarPrefixes.get(i) +
			  		"\" audio_type=\"directory\" grammar=\"" + prefix + "grammar" + grammarPrefixes.get(i) + File.separatorChar + "grammar" + grammarPrefixes.get(i) + ".gmf\" grammar_type=\"manifest\"/>";
				  printStream.println(folderLine);
				}
				printStream.println("\t</TestData>");
				printStream.println("\t<properties/>");
				printStream.println("</gsxml>");
				printStream.close();
				fileOutputStream.close();
      }
      catch (Exception e)
      {
				// Any exception ends the export and its message is shown on the UI thread; done
				// still runs afterwards.
				String message = e.getMessage();
				display.syncExec(new Runnable()
        {
          public void run()
          {
            MessageDialog.openError(RecognitionTable.this.getShell(), Wvs51Plugin.getString("RecognitionTable.1"), message);
          }
        });
      }
      progressMonitor.done();
    }
  };

  ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
  try
  {
		// Forked and cancelable: the operation runs on a worker thread and the dialog's cancel
		// button sets isCanceled.
		progressMonitorDialog.run(true, true, operation);
  }
  catch (InvocationTargetException e)
  {
    e.printStackTrace();
  }
  catch (InterruptedException e)
  {
    e.printStackTrace();
  }
}

/**
 * Scores every row by comparing its transcription with the first recognition result and, where
 * needed, with the grammars of the recognition's packages, then stores the in-grammar flag and an
 * accuracy code through the data access object. Runs forked and cancelable, and each save runs on
 * the UI thread through syncExec.
 */
public void checkTranscription()
{
  final Display display = getShell().getDisplay();
  IRunnableWithProgress operation = new IRunnableWithProgress()
    {
      public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException
      {
        final Integer[] tableItemCounti = new Integer[1];

        display.syncExec(new Runnable()
          {
            public void run()
            {
              tableItemCounti[0] = new Integer(table.getItemCount());
            }
          });

        int tableItemCount = tableItemCounti[0].intValue();

        progressMonitor.beginTask(Wvs51Plugin.getString("RecognitionTableMenu.11"), tableItemCount);
        progressMonitor.subTask(Wvs51Plugin.getString("RecognitionTableMenu.12"));

        for (int i = 0; i < tableItemCount; i++)
        {
          if (progressMonitor.isCanceled())
          {
            return;
          }

          final int finali = i;
          final RecognitionComplete[] recognitionCompletes = new RecognitionComplete[1];
          display.syncExec(new Runnable()
          {
            public void run()
            {
              recognitionCompletes[0] = (RecognitionComplete)table.getItem(finali).getData();
            }
          });

          final RecognitionComplete recognitionComplete = recognitionCompletes[0];

					String sessionId = recognitionComplete.getRecognition().getSession();
					int turnNumber = recognitionComplete.getRecognition().getTurn();
					// The transcription is trimmed; an empty one skips all scoring, and the record
					// is saved with its values unchanged.
					String transcription = recognitionComplete.getRecognition().getTranscription().trim();
					String completionCode = recognitionComplete.getCompletionCode();
					String audioFileName = recognitionComplete.getFilename();
					// 1 = true, 2 = false, 0 = unknown
					int inGrammar = recognitionComplete.getRecognition().getInGrammar();

					RecognitionResult[] recognitionResults =
						MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(sessionId, turnNumber);

					String input = null;
					String si = null;
					if (recognitionResults != null && recognitionResults.length > 0)
					{
						// Only the first alternative is compared; its input is lowercased and its
						// interpretation trimmed.
						input = recognitionResults[0].getInput().trim().toLowerCase();
						si = recognitionResults[0].getInterpretation().trim();
					}

					Vector codePage = new Vector();

					if (!transcription.equals(""))
					{
						String[] packages = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getPackagesForRecognition(sessionId, turnNumber);

						try
						{
							// transcription starts with the recognized input as a whole word
							if (input != null && input.length() > 0 &&
									(transcription.toLowerCase().startsWith(input) ||
									transcription.toLowerCase().startsWith(input.replace('_', ' '))))
							{
								// A prefix counts only at a word boundary: with input pay bill,
								// transcription pay bill now leaves a rest of " now", which
								// differs from its trim and matches, while pay billing leaves ing
								// and falls through. Underscores in the input may appear as
								// spaces, and rest is cut at the input's length either way.
								String rest = transcription.substring(input.length());
								if (rest.length() == 0 || rest.length() != rest.trim().length())
								{
									recognitionComplete.getRecognition().setInGrammar(1);
									recognitionComplete.getRecognition().setAccuracy(5);
									display.syncExec(new Runnable()
									{
										public void run()
										{
											MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveAccuracy(recognitionComplete);
										}
									});	
									progressMonitor.worked(1);
									continue;
								}
							}
							// No recognized input together with the transcription (()) is stored
							// as in-grammar 0 with accuracy 4.
							if ((input == null || input.length() == 0)	&&
									transcription.equals("(())"))
							{
								recognitionComplete.getRecognition().setInGrammar(0);
								recognitionComplete.getRecognition().setAccuracy(4);
								display.syncExec(new Runnable()
								{
									public void run()
									{
										MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveAccuracy(recognitionComplete);
									}
								});	
								progressMonitor.worked(1);
								continue;
							}

							boolean matchesGT;
							// An in-grammar value of 0 is settled by running the transcription
							// against the packages' grammars; with no packages, accuracy 0 is
							// saved and the row ends. Values 1 and 2 are used as they are.
							if (inGrammar == 0)
							{
								if (packages == null || packages.length == 0)
								{
									recognitionComplete.getRecognition().setAccuracy(0);
									display.syncExec(new Runnable()
									{
									 public void run()
									 {
										 MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveAccuracy(recognitionComplete);
									 }
									});	
									progressMonitor.worked(1);
									continue;
								}
								matchesGT = compute(packages, transcription);
								if (matchesGT)
								{
									recognitionComplete.getRecognition().setInGrammar(1);
								}
								else
								{
									recognitionComplete.getRecognition().setInGrammar(2);
								}
							}
							else if (inGrammar == 1)
							{
								matchesGT = true;
							}
							else
							{
								matchesGT = false;
							}

							// Accuracy starts at 0. In grammar with success gives 5 when the
							// interpretation or input matches and 1 otherwise, and in grammar
							// without success gives 3. Out of grammar gives 4 for no-match and 2
							// for success, and any other code keeps 0.
							recognitionComplete.getRecognition().setAccuracy(0);
							if (matchesGT)
							{
								if (completionCode.equals("success"))
								{
									String siResult = null;
									// The interpretation comparison applies when the recognized
									// interpretation and packages both exist and a grammar yields
									// one; otherwise the transcription must start with the input,
									// with no word-boundary test.
									if (si != null && packages != null && packages.length > 0)
									{
										siResult = computeSI(packages, transcription);
									}
									if (siResult != null)
									{
										// transcription's interpretation has to match the recognized one
										if (siResult.trim().equalsIgnoreCase(si))
										{
											recognitionComplete.getRecognition().setAccuracy(5);
										}
										else
										{
											recognitionComplete.getRecognition().setAccuracy(1);
										}
									}
									else if (input != null)
									{
										// transcription has to match input
										if (transcription.toLowerCase().startsWith(input))
										{
											recognitionComplete.getRecognition().setAccuracy(5);
										}
										else
										{
											recognitionComplete.getRecognition().setAccuracy(1);
										}
									}
									else
									{
										recognitionComplete.getRecognition().setAccuracy(1);
									}
								}
								else
								{
									recognitionComplete.getRecognition().setAccuracy(3);
								}
							}
							else
							{
								if (completionCode.equals("no-match"))
								{
									recognitionComplete.getRecognition().setAccuracy(4);
								}
								else if (completionCode.equals("success"))
								{
									recognitionComplete.getRecognition().setAccuracy(2);
								}
							}
						}
						catch (IOException e)
						{
							// A grammar test failure leaves accuracy 0, which the save below then
							// stores.
							recognitionComplete.getRecognition().setAccuracy(0);
						}
					}

					// Single save point for rows that did not end early, including rows with an
					// empty transcription.
					display.syncExec(new Runnable()
						{
							public void run()
							{
								MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveAccuracy(recognitionComplete);
							}
						});	
          progressMonitor.worked(1);
        }
        progressMonitor.done();
      }
    };

  ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
  try
  {
    progressMonitorDialog.run(true, true, operation);
  }
  catch (InvocationTargetException e)
  {
    e.printStackTrace();
  }
  catch (InterruptedException e)
  {
    e.printStackTrace();
  }
}

/**
 * Reads a transcription file, .xcr or .csv, picked from the project, and stores each line's
 * transcription on the record with the matching media center audio name, then refreshes the table.
 * The file must already exist; reading runs in a cancelable progress dialog.
 */
private void importTranscriptions()
{
  String resourceFileName = null;
	String [] includeFileExtensions = new String[] { "*.xcr", "*.csv"};
	String title = Wvs51Plugin.getString("SelectResource.Transcription");
	ToolsGotoResourceDialog grammarFileDialog = new ToolsGotoResourceDialog(
	  getShell(),
		includeFileExtensions,
		title,
		editorData.getWtaFile().getFileResource().getProject());
	grammarFileDialog.allowFileCreation(false);
	grammarFileDialog.open();
	// Return code 0 is the dialog's OK code; any other code or no selection leaves
	// resourceFileName null and ends the import.
	if (grammarFileDialog.getReturnCode() == 0)
	{
		IResource resource = grammarFileDialog.getSelection();
		if (resource != null)
		{
			resourceFileName = resource.getLocation().toOSString();
		}
	}

	if (resourceFileName == null)
	{
		return;
	}

  final File file = new File(resourceFileName);
  if (!file.exists())
  {
		MessageDialog.openError(getShell(), Wvs51Plugin.getString("RecognitionTable.71"), Wvs51Plugin.getString("RecognitionTable.72"));
		return;
  }

	final Display display = getShell().getDisplay();
  IRunnableWithProgress operation = new IRunnableWithProgress()
    {
      public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException
      {
        progressMonitor.beginTask(Wvs51Plugin.getString("RecognitionTableMenu.12"), IProgressMonitor.UNKNOWN);

				try
				{
					FileInputStream fileInputStream = new FileInputStream(file);
					// The file is decoded as UTF-8.
					InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");

					if (inputStreamReader.ready() && !progressMonitor.isCanceled())
					{
						String text = null;
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						text = bufferedReader.readLine();  // header line is skipped
						if (text != null)
						{
							// Stops on cancel, at end of input, or once ready reports no more
							// buffered data.
							while (bufferedReader.ready())
							{
								text = bufferedReader.readLine();
								if (text == null || progressMonitor.isCanceled())
								{
									break;
								}

								String [] fields = DataTable.getStrings(text);
								// The first field is the audio name and the last the
								// transcription; a line with a single field is ignored.
								if (fields.length > 1)
								{
									String filename = fields[0];
									String transcription = fields[fields.length - 1];

									// Names are mapped back to the media center form the records
									// store: s1_t2.ep.wav becomes s1_t2.mc.asr.wav and then
									// s1_t2.mc.asr.pcm, and s1_t2.pcm becomes s1_t2.mc.asr.pcm.
									// Names already holding mc.asr. pass unchanged.
									if (filename.indexOf("mc.asr.") == -1)
									{

										if (filename.indexOf("ep.") != -1)
										{
											filename = replace(filename, "ep.", "mc.asr.", false);
											int index = filename.indexOf(".wav");
											if (index != -1)
											{
												filename = filename.substring(0, index) + ".pcm";
											}
										}
										else
										{
											filename = filename.replaceFirst(".pcm", ".mc.asr.pcm");
										}
									}

									MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).updateTranscription(filename, transcription);
								}
							}
						}
					}
					inputStreamReader.close();
					fileInputStream.close();
				}
				catch (IOException ioe)
				{
					// Read errors are shown on the UI thread; the table is still refreshed
					// afterwards.
					display.syncExec(new Runnable()
						{
							public void run()
							{
								MessageDialog.openError(RecognitionTable.this.getShell(), Wvs51Plugin.getString("RecognitionTable.71"), Wvs51Plugin.getString("RecognitionTable.72"));
							}
						});
				}

        progressMonitor.subTask(Wvs51Plugin.getString("RecognitionTable.80"));
				display.syncExec(new Runnable()
					{
						public void run()
						{
							refresh();
						}
					});
					
        progressMonitor.done();
      }
    };

  ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
  try
  {
    progressMonitorDialog.run(true, true, operation);
  }
  catch (InvocationTargetException e)
  {
    e.printStackTrace();
  }
  catch (InterruptedException e)
  {
    e.printStackTrace();
  }
}

/**
 * Writes the rows to a project file in the same listing layout as the grammar test's audio.xcr,
 * but with the full audio name and with the source data file as the last title. Runs on the UI
 * thread without a progress dialog.
 */
private void exportTranscriptions()
{
  String resourceFileName = null;
	String [] includeFileExtensions = new String[] { "*.xcr", "*.csv"};
	String title = Wvs51Plugin.getString("SelectResource.Transcription");
	ToolsGotoResourceDialog grammarFileDialog = new ToolsGotoResourceDialog(
	  getShell(),
		includeFileExtensions,
		title,
		editorData.getWtaFile().getFileResource().getProject());

	grammarFileDialog.allowFileCreation(true);
	grammarFileDialog.open();
	if (grammarFileDialog.getReturnCode() == 0)
	{
		IResource resource = grammarFileDialog.getSelection();
		if (resource != null)
		{
			resourceFileName = resource.getLocation().toOSString();
		}
	}

	if (resourceFileName == null)
	{
		return;
	}

	final File file = new File(resourceFileName);
	// An existing empty file is overwritten without asking.
	if (file.exists() && file.length() > 0)
	{
		boolean answer = MessageDialog.openQuestion(getShell(),
		Wvs51Plugin.getString("RecognitionTable.69"),
		Wvs51Plugin.getString("RecognitionTable.70"));
		if (!answer)
		{
			return;
		}
	}

	try
  {
    Vector text = new Vector();
		DataTableCSV recoDataTableCSV = new DataTableCSV(resourceFileName);
		recoDataTableCSV.setEscape(false);
		recoDataTableCSV.setColumnTitles(new String[] {Wvs51Plugin.getResourceString("RecognitionTableColumn.0"), 
			Wvs51Plugin.getResourceString("RecognitionTableColumn.100"), 
			Wvs51Plugin.getResourceString("RecognitionTableColumn.101"), 
			Wvs51Plugin.getResourceString("RecognitionTableColumn.6"), 
			Wvs51Plugin.getResourceString("RecognitionTableColumn.9"), 
			Wvs51Plugin.getResourceString("RecognitionTableColumn.8"), 
			Wvs51Plugin.getResourceString("RecognitionTableColumn.77"), 
			Wvs51Plugin.getResourceString("RecognitionTableColumn.7"), 
			editorData.getWtaFile().getSourceDataFile()});
    for (int i = 0; i < table.getItemCount(); i++)
    {
      TableItem tableItem = table.getItem(i);

			// Skips dtmf rows, rows with no record and rows with no audio name.
			if (tableItem.getText(10).equals("dtmf")) continue;

			RecognitionComplete rc = (RecognitionComplete)tableItem.getData();

			if (rc == null) continue;

			if (rc.getFilename() == null) continue;
			if (rc.getFilename().length() <= 0) continue;

			String audioFileName = rc.getFilename();
			String fileExtension = null;

			if (rc.getCodec().endsWith("ulaw"))
			{
				fileExtension = ".ulw";
			}
			else
			{
				fileExtension = ".alw";
			}

			switch (editorData.getWtaFile().getDefaultAudioFormat())
			{
				case 1:
				{
					audioFileName = audioFileName.replaceFirst("mc.asr.", "ep.");

					if (!editorData.getDataSource().exists(audioFileName))
					{
						int index = audioFileName.indexOf(".pcm");
						if (index != -1)
						{
							audioFileName = audioFileName.substring(0, index) + ".wav";
							fileExtension = ".wav";
 						}
					}
					break;
				}
				case 2:
				{
					audioFileName = audioFileName.replaceFirst("mc.asr.", "");
					break;
				}
				default: break; // media center audio
			}

			text.add(audioFileName);
			text.add(fileExtension);
			text.add(tableItem.getText(6));
			text.add(tableItem.getText(9));
			text.add(tableItem.getText(8));
			text.add("");
			text.add(tableItem.getText(7));
			recoDataTableCSV.exportRow((String [])text.toArray(new String[0]));
			text.clear();
    }
    recoDataTableCSV.close();

  }
  catch (IOException e)
  {
		e.printStackTrace();
  }
}

/**
 * Replaces the first occurrence of oldString, or every one when replaceAll is true, scanning left
 * to right without overlap; a null argument or empty oldString throws IllegalArgumentException.
 * For example replace("a.ep.ep.wav", "ep.", "mc.asr.", false) gives a.mc.asr.ep.wav, and with no
 * occurrence the source itself comes back.
 */
public static String replace(String source, String oldString, String newString, boolean replaceAll)
{
	if (source == null || oldString == null || oldString.length() == 0 || newString == null)
	{
		throw new IllegalArgumentException("");
	}

	StringBuffer newBuffer = null;
	int oldBufferIndex = 0;
	int newBufferIndex = 0;
	while ((newBufferIndex = source.indexOf(oldString, oldBufferIndex)) >= 0)
	{
		if (newBuffer == null)
		{
			newBuffer = new StringBuffer();
		}

		newBuffer.append(source.substring(oldBufferIndex, newBufferIndex));
		newBuffer.append(newString);
		oldBufferIndex = newBufferIndex + oldString.length();

		if (!replaceAll)
		{
			break;
		}
	}

	// oldBufferIndex stays 0 only when nothing matched, since each match moves it past the match's
	// end.
	if (oldBufferIndex == 0)
	{
		return source;
	}
	else
	{
		newBuffer.append(source.substring(oldBufferIndex));
	}

	return new String(newBuffer);
}

  /**
   * Returns true as soon as any package's grammar accepts the transcription, tried first as given
   * and then lowercased. Each package path is rewritten in place with // collapsed to /, which
   * changes the caller's array, then resolved to a file through the data source.
   */
  public boolean compute(String[] packages, String transcription) throws IOException
  {
		// An empty transcription never matches
		if (transcription.trim().equals("")) return false;

		int tries = 0;
 	  if (packages == null) return false;

 	  for (int i = 0; i < packages.length; i++)
 	  {
	    packages[i] = replace(packages[i], "//", "/", true);
	    File f = new File(editorData.getDataSource().getFileName(packages[i]));
			if (isValid(f, transcription))
			{
				return true;
			}
			if (isValid(f, transcription.toLowerCase()))
			{
				return true;
			}
 		}
    return false;
  }

  /**
   * Finds the first package whose grammar accepts the transcription as given, not lowercased, and
   * returns that grammar's interpretation from getSI, or null when none accepts it.
   */
  public String computeSI(String[] packages, String transcription) throws IOException
  {
		// An empty transcription has no interpretation
		if (transcription.trim().equals("")) return null;

    if (packages == null) return null;

		int tries = 0;
		for (int i = 0; i < packages.length; i++)
		{
	    packages[i] = replace(packages[i], "//", "/", true);
	    File f = new File(editorData.getDataSource().getFileName(packages[i]));
			if (isValid(f, transcription))
			{
				return getSI(f, transcription);
			}
		}

    return null;
  }

  /**
   * Stores the editor data, builds the table content from it and keeps the columns in step with
   * the file model. A visibility change shows or hides the column, updates its check item and
   * refreshes; any other column property is taken as a width. Column 0 and indexes out of range
   * are ignored.
   */
  public void setEditorData(WTAEditorData editorData)
  {
    this.editorData = editorData;
    createRecognitionTableContent();

    editorData.getWtaFile().addPropertyChangeListener(new IPropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent event)
        {
          String property = event.getProperty();
          int index = WTAFile.columnIndex(property);
          if (index >= 1 && index < columnNames.length)
          {
            if (WTAFile.isColumnVisibilityProperty(property))
            {
              Boolean boo = (Boolean)event.getNewValue();
              tableColumns[index].setVisible(boo.booleanValue());
              // The offset 2 skips the two default actions and the separator, so column 1 is item
              // 3.
              showHideMenu.getItem(index + 2).setSelection(boo.booleanValue());
              refresh();
            }
            else
            {
              Integer newValue = (Integer)event.getNewValue();
              tableColumns[index].setWidth(newValue.intValue());
            }
          }
        }
      });
  }

  /**
   * Keeps the sorter so header clicks can change its sort column, and installs it on the viewer.
   */
  public void setViewerSorter(RecognitionViewerSorter sorter)
  {
    this.sorter = sorter;
    this.tableViewer.setSorter(sorter);
  }

  public void refresh()
  {
    tableViewer.refresh();
  }

  public void refresh(boolean updateLabel)
  {
    tableViewer.refresh(updateLabel);
  }

  /**
   * Refreshes the whole viewer once if any row belongs to the session, and otherwise does nothing.
   */
  public void sessionUpdated(MrcpSession session)
  {
    for (int i = 0; i < table.getItemCount(); i++)
    {
      if (((RecognitionComplete)tableViewer.getElementAt(i)).
        getRecognition().getSession().
        equals(session.getId()))
      {
        this.refresh();
        break;
      }
    }
  }

  /**
   * Relabels every row, whatever recognition is passed.
   */
  public void recognitionUpdated(Recognition recognition)
  {
    for (int i = 0; i < table.getItemCount(); i++)
    {
      RecognitionComplete recognitionComplete = (RecognitionComplete)tableViewer.getElementAt(i);
      tableViewer.refresh(recognitionComplete, true);
    }
  }

  /**
   * Copies transcription, in-grammar flag and accuracy from the given record onto each row equal
   * to it, then relabels those rows.
   */
  public void recoCompleteUpdated(RecognitionComplete myRecognitionComplete)
  {
    for (int i = 0; i < table.getItemCount(); i++)
    {
      RecognitionComplete recognitionComplete = (RecognitionComplete)tableViewer.getElementAt(i);
      if (recognitionComplete.equals(myRecognitionComplete))
      {
        recognitionComplete.getRecognition().setTranscription(myRecognitionComplete.getRecognition().getTranscription());
        recognitionComplete.getRecognition().setInGrammar(myRecognitionComplete.getRecognition().getInGrammar());
        recognitionComplete.getRecognition().setAccuracy(myRecognitionComplete.getRecognition().getAccuracy());

        tableViewer.refresh(recognitionComplete, true);
      }
    }
  }

  /**
   * Records the session as selected and refreshes if any row belongs to it.
   */
  public void sessionChanged(MrcpSession session)
  {
    selectedSession = session;
    sessionUpdated(session);
  }

  /**
   * Loads the grammar tester, tests text against the grammar file with semantic interpretation on
   * and the current locale's code page, then unloads it. Returns the tester's result, or null when
   * the file is missing or the test throws.
   */
  public String testWithText(final File gram, String text)
  {
    if (!gram.exists())
    {
            return null;
    }

	int codepage = queryCodePage();

    JGramTestMRCP jgramTest = new JGramTestMRCP();
    jgramTest.load();
    jgramTest.setShowSematicInterpretation(true);
    String result = null;
    try
    {
	result = jgramTest.TestString(gram.getAbsolutePath(), text, queryCodePage());
    }
    catch (Exception e)
    {
	e.printStackTrace();
    }
    jgramTest.unload();
    return result;
  }

  /**
   * Like testWithText, but a non-null result goes through SISyntaxChecker and that checker's
   * output is returned trimmed; null when the file is missing, the test gives null, or an
   * exception occurs.
   */
  public String getSI(final File gram, String text)
  {
    if (!gram.exists())
    {
            return null;
    }

	String resultSI = null;
	int codepage = queryCodePage();

    JGramTestMRCP jgramTest = new JGramTestMRCP();
    jgramTest.load();
    jgramTest.setShowSematicInterpretation(true);
    String result = null;
    try
    {
	result = jgramTest.TestString(gram.getAbsolutePath(), text, queryCodePage());

	if (result != null)
		{
		SISyntaxChecker checker = new SISyntaxChecker();
		String error = checker.check(result);
		resultSI = error.trim();
		}
    }
    catch (Exception e)
    {
	e.printStackTrace();
    }
    jgramTest.unload();
    return resultSI;
  }

  /**
   * Only a result starting with invalid: counts as a rejection; a null result, as for a missing
   * grammar file, counts as accepted.
   */
  public boolean isValid(final File gram, final String text)
  {
    String result = testWithText(gram, text);
    if (result != null && result.startsWith("invalid:"))
    {
      return false;
    }
    return true;
  }



  /**
   * Looks up the code page string for the IDE's current locale and parses it as an int; a
   * non-numeric string throws NumberFormatException.
   */
  private int queryCodePage()
  {
	  int codePage=0;
	  VoiceToolkitPlugin pi = VoiceToolkitPlugin.getDefault();

	  String name = pi.getCurrentLocale();
	  VoiceToolkitLocale voiceToolkitLocale = new VoiceToolkitLocale();

	  if (voiceToolkitLocale != null)
	  {
	  codePage = Integer.parseInt(voiceToolkitLocale.getCodePageFromLocale(name));
	  }

	  return codePage;
  }

}
