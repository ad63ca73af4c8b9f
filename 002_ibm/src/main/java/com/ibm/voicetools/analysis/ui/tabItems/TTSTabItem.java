/*
 * Shows synthesis records from the editor's MRCP data in a sortable single-selection table,
 * limited either to the sessions picked in the editor outline or to all sessions through a
 * two-item context menu. setEditorData must run first: it picks the date format, builds the table
 * on first use, sets the session filter and loads the rows. populateTable fills a start-time
 * ordered set that the content provider hands to the viewer and that selectNearestSynthSession
 * later walks. Selecting a row records its session id and tells the call-flow tab. Double-clicking
 * copies the row's audio to a temporary file and plays it.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAO;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;
import com.ibm.voicetools.analysis.ui.tables.TTSViewerSorter;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;

public class TTSTabItem extends MyTabItem 
{
	/**
	 * Session ids whose syntheses are loaded; when empty, populateTable loads the syntheses of
	 * every session.
	 */
	private Vector sessionFilter = new Vector();
	private WTAEditorData editorData;
	/**
	 * Set by setEditorData and used by getColumnLabel to format synthesis start and end times.
	 */
	private SimpleDateFormat dateFormat = null;
	private Shell shell;
	
	private IWorkbenchPart workbenchPart; 
	private TTSViewerSorter sorter;
	private TableViewer tableViewer;
	private TreeSet tableData;
	private ISelectionChangedListener selectionListener = null;
	
	/**
	 * Holds the session id of the chosen synthesis, not the synthesis itself.
	 */
	private String selectedSynth = null;
	protected Table ttsTable = null;

	protected static Image audioImage = null;
	
	/**
	 * Loads the audio icon once per class, on the display of the thread that loads the class, and
	 * every instance shares it.
	 */
	static
	{
		String pluginRoot = Wvs51Plugin.getDefault().getPluginInstallLocation();
		pluginRoot += "icons/";
		String iconFile = pluginRoot + "mediaconv_asr_aud.gif";
		ImageData src = new ImageData(iconFile);
		audioImage = new Image(Display.getCurrent(), src);
	}
	
	/**
	 * Only sets up the control and sorter; the table itself is built later by setEditorData.
	 */
	public TTSTabItem(CTabFolder parent, int style, IWorkbenchPart workbenchPart) 
	{
		super(parent, style);
		this.workbenchPart = workbenchPart;
		setControl(container);
		sorter = new TTSViewerSorter();
	}
	
	public void setEditorData(WTAEditorData editorData)
	{
		this.editorData = editorData;
		
		// Set Date Format
        String dtPattern = editorData.getWtaFile().getDTPattern();
        // An empty or missing pattern from the trace file falls back to month/day/year with
        // 24-hour time.
        if(dtPattern != null && !dtPattern.equals("")){
                dateFormat = new SimpleDateFormat(dtPattern);
        }else{
        	dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        }

		// Sort by Start Time Column
		sorter.setEditorData(editorData);
		// The sorter counts columns from 1 while the label provider counts from 0, so column 2
		// here is the start time that getColumnLabel returns for index 1.
		sorter.setSortColumn(2);		

		// Initialize the table
		if (ttsTable == null)
			createContent(container);
		
		// Initialize Sessions filter and populate the table
		showSelectedSessionsItem.setSelection(true);
		updateSessionFilter();
		populateTable();
	}
	
	private MenuItem showSelectedSessionsItem = null;
	private MenuItem showAllSessionsItem = null;
	
	/**
	 * Builds the viewer, its providers, five sortable columns and the context menu; it is called
	 * once, from setEditorData, and sets the shell later used by the column busy indicator.
	 */
	private void createContent(Composite parent)
	{
		setHelp("com.ibm.voicetools.mrcp.trace.doc.trace_analyzer_synthesis");
		shell = parent.getShell();
		
		tableViewer = new TableViewer(parent, SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION|SWT.BORDER);
		tableViewer.setUseHashlookup(true);
		
        ttsTable = tableViewer.getTable();
		ttsTable.setHeaderVisible(true);
		ttsTable.setLinesVisible(true);
		
		// Add listener for double click
		ttsTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e)
			{
				ISelection selection = tableViewer.getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection structuredSelection = (StructuredSelection) selection;
					if (structuredSelection.isEmpty()) return;			
					// The table allows a single selection, so this plays the first synthesis that
					// has a file name and then stops.
					for (Iterator i = structuredSelection.iterator(); i.hasNext(); ) {
						Object firstSelectedObject = i.next();
						if (firstSelectedObject instanceof Synthesis) {
							Synthesis selectedSynthesis = (Synthesis)firstSelectedObject;
							String filename = selectedSynthesis.getFilename();					
							if (filename != null && filename.length() > 0) {
								String ext = ".alw";								
								// A codec name ending in "ulaw" gets the .ulw extension and any
								// other codec gets .alw, so the temporary file is named for its
								// audio encoding.
								if (selectedSynthesis.getCodec().endsWith("ulaw")) {
									ext = ".ulw";
								}
								playTTSAudio(filename, ext);
								break;
							}
						}						
					}
				}
			}
		});
	
		tableViewer.setSorter(sorter);

		// Set the content provider for the table
		tableViewer.setContentProvider( new IStructuredContentProvider() {
			public Object[] getElements(Object input)
			{
				// Ignores the viewer input and always returns the set built by the latest
				// populateTable.
				return tableData.toArray();
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput){}
			public void dispose(){}
		});

		// Set the label provider for the table
		tableViewer.setLabelProvider(new ITableLabelProvider (){
			public Image getColumnImage(Object element, int columnIndex){
				// Column 3 shows the icon only when the synthesis names a file that the data
				// source reports as existing.
				if((element instanceof Synthesis) && (columnIndex == 3)){
					Synthesis synth = (Synthesis)element;
					String suffix = synth.getFilename();					
					if (suffix != null && suffix.length() > 0 && editorData.getDataSource() != null) {
						if (editorData.getDataSource().exists(suffix)) {
							return audioImage;
						}
					}
				}
				return null;	
			}		
			public String getColumnText(Object element, int columnIndex){
				return getColumnLabel(element, columnIndex);
			}
			public void addListener(ILabelProviderListener listener){}
			public void dispose(){}
			public boolean isLabelProperty(Object element, String property){
				return false;
			}			
			public void removeListener(ILabelProviderListener listener){}
		});
		
		// Make buttons for sorting
		for (int i = 1; i < 6; i++) {
			TableColumn column = new TableColumn(ttsTable, SWT.NONE);
			column.setText(Wvs51Plugin.getString("SynthesisTableColumn." + i));
			column.setWidth(Integer.valueOf(Wvs51Plugin.getString("SynthesisTableColumnWidth." + i)).intValue());
			// Copied into a final local so each listener keeps its own column number rather than
			// the loop variable.
			final int sortColumn=i;
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e)
				{
					Runnable selectColumn = new Runnable(){
						public void run(){
							sorter.setSortColumn(sortColumn);
							tableViewer.refresh();
						}
					};
					// Show a busy indicator while the table is refreshed					
					BusyIndicator.showWhile(shell.getDisplay(), selectColumn);			
				}
			});
		}
		Menu menu = new Menu(ttsTable);
		
		showSelectedSessionsItem = new MenuItem(menu, SWT.CHECK);
		showSelectedSessionsItem.setText(Wvs51Plugin.getString("SynthesisItem.1"));
		showSelectedSessionsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event)
			{
				// The two check items behave like radio buttons: unchecking the checked one sets
				// it again, so exactly one of them stays checked.
				if(showSelectedSessionsItem.getSelection()){
					showAllSessionsItem.setSelection(false);
					updateSessionFilter();
					populateTable();
				}else if(!showAllSessionsItem.getSelection()){
					showSelectedSessionsItem.setSelection(true);
				}								
			}
		});

		showAllSessionsItem = new MenuItem (menu, SWT.CHECK);
		showAllSessionsItem.setText(Wvs51Plugin.getString("SynthesisItem.2"));
		showAllSessionsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event)
			{
				if(showAllSessionsItem.getSelection()){
					showSelectedSessionsItem.setSelection(false);
					// An empty filter makes populateTable load the syntheses of all sessions.
					sessionFilter.clear();
					populateTable();
				}else if(!showSelectedSessionsItem.getSelection()){
					showAllSessionsItem.setSelection(true);
				}				
			}
		});
		
		ttsTable.setMenu(menu);			
	}
	
	/**
	 * Does nothing until a DAO is registered for the editor's id and the table has been built.
	 */
	public void populateTable()
	{
		// See if there is a DAO for the editor
		MrcpDAO dao = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID());
		if(dao == null || ttsTable == null) return;
		
		// Load the syntheses for the table
		tableData = new TreeSet(new Comparator() {
			public int compare(Object rc1, Object rc2)
			{
				Date d1 = getStartTime(rc1);
				Date d2 = getStartTime(rc2);
				int result = d1.compareTo(d2);
				// Records with equal start times are told apart by identity hash so the set keeps
				// both rather than dropping one as a duplicate.
				if (result == 0 && rc1 != rc2)
					result = System.identityHashCode(rc1) < System.identityHashCode(rc2) ? -1 : 1;
				return result;
			}
		});

		// Example: with the outline filter set to sessions "s1" and "s2", the else branch asks the
		// DAO twice and merges both results, and null entries are skipped in either branch.
		if(sessionFilter.size() == 0){
			Synthesis[] synths = dao.getSyntheses();
			for(int i = 0; synths != null && i < synths.length; i++){
				if(synths[i] != null)
					tableData.add(synths[i]);
			}
		}else{
			for(int i = 0; i < sessionFilter.size(); i++){
				Synthesis[] synths = dao.getSyntheses((String)sessionFilter.get(i));
				for(int j = 0; synths != null && j < synths.length; j++){
					if(synths[j] != null)
						tableData.add(synths[j]);
				}
			}
		}
		ttsTable.removeAll();

		// Attach the data to the table.
		tableViewer.setInput(tableData);	
		
		// Now add the selection listener
		if (selectionListener != null)
			tableViewer.removeSelectionChangedListener(selectionListener);
		selectionListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)
			{
				ISelection selection = event.getSelection();
				// Cleared first so an empty or non-synthesis selection leaves no session recorded.
				setSelectedSynth(null);
				if (selection instanceof StructuredSelection) {
					StructuredSelection ss = (StructuredSelection) selection;
					if (ss.isEmpty())
						return;
					for (Iterator i = ss.iterator(); i.hasNext();) {
						Object o = i.next();
						if (o instanceof Synthesis) {
							Synthesis ta = (Synthesis) o;
							setSelectedSynth(ta.getSession());
							if(workbenchPart instanceof WTAEditor){
								CallFlowTabItem callFlowTabItem = ((WTAEditor)workbenchPart).getCallFlowTabItem();
								// The call-flow tab is given a null session, so it is only told
								// that a change happened.
								if(callFlowTabItem != null) callFlowTabItem.sessionChanged(null);
							}
							break;
						}
					}
				}
			}
		};
		tableViewer.addSelectionChangedListener(selectionListener);
	}	
	
	/**
	 * A missing start time, or an object of another type, is replaced by the current time, so such
	 * records sort after those with earlier real times.
	 */
	private Date getStartTime(Object obj) {
		if (obj instanceof RecognitionComplete) {
			RecognitionComplete complete = (RecognitionComplete) obj;
			Recognition recognition = complete.getRecognition();
			Date startTime = recognition.getStart_time();
			if (startTime==null) startTime=new Date();
			return startTime;
		} else if (obj instanceof Synthesis) {
			Synthesis synthesis = (Synthesis) obj;
			Date startTime = synthesis.getStartTime();
			if (startTime==null) startTime=new Date();
			return startTime;
		}
		
		return new Date();
	}	

	/**
	 * Handles recognition results as well as syntheses; dates for recognitions use Date.toString
	 * while synthesis dates use the editor's format, and any index not matched returns the empty
	 * string.
	 */
	private String getColumnLabel(Object obj, int index) {
		MrcpDAO dao = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID());
		if (obj instanceof RecognitionComplete) {
			RecognitionComplete complete = (RecognitionComplete) obj;
			Recognition recognition = complete.getRecognition();
			if(recognition == null) return "";
			switch (index) {
				case 0:
					return recognition.getSession();
				case 1:
					Date startTime = recognition.getStart_time();
					if (startTime != null) {
						return startTime.toString();
					}
					break;
				case 2:
					Date endTime = complete.getEndTime();
					if (endTime != null) {
						return endTime.toString();
					}
					break;
				case 3:
					if (dao != null) {
						RecognitionResult[] results = dao.getRecognitionResults(recognition.getSession(), recognition.getTurn());
						if (results != null && results.length > 0) {
							// Shows the interpretation of the first recognition result when there
							// is one, otherwise just the label.
							return Wvs51Plugin.getString("SynthesisItem.10") + ":" + results[0].getInterpretation();
						} else {
							return Wvs51Plugin.getString("SynthesisItem.10");
						}
					}
			}
		} else if (obj instanceof Synthesis) {
			Synthesis synth = (Synthesis)obj;
			switch (index) {
				case 0:
					return synth.getSession();
				case 1:
					Date startTime = synth.getStartTime();
					if (startTime != null) {
						return dateFormat.format(startTime);
					}
					break;
				case 2:
					Date endTime = synth.getEndTime();
					if (endTime != null) {
						return dateFormat.format(endTime);
					}
					break;
				case 3:
					return synth.getText();
				case 4:
					String ssml = synth.getSSML();
					// Strips a leading XML declaration up to the first '>' (character 62).
					// Example: for "<?xml version='1.0'?><speak/>" the bracket is at index 20 and
					// the label becomes "<speak/>". If fewer than two characters follow the
					// bracket, the text is shown unchanged.
					if (ssml.startsWith("<?xml")) {
						int firstClosingBracket = ssml.indexOf(62);
						if (firstClosingBracket > 0 && firstClosingBracket + 2 < ssml.length()) {
							ssml = ssml.substring(firstClosingBracket + 1);
						}
					}
					return ssml;
			}			
		}
		return "";
	}

	public boolean sessionChanged(MrcpSession session)
	{
		// The table is searched before the base class handles the change, so the selected session
		// is already updated at that point.
		selectNearestSynthSession(session);
		return super.sessionChanged(session);
	}
	public void sessionUpdated(MrcpSession session)
	{
		// Currently just ignore update events and do nothing
	}

	/**
	 * Walks tableData in start-time order and treats each run of consecutive records from the same
	 * session as one group. That group's time is its earliest start time, or its end time when the
	 * start is missing. A record whose session id matches the given session wins at once.
	 * Otherwise the chosen session is the group whose time is the earliest one after the call
	 * start. Example: with a call start of 10:00 and records A 09:50, B 10:05, B 10:06 and C
	 * 10:20, B is chosen at 10:05. If nothing qualifies, the previous selection is kept.
	 */
	private void selectNearestSynthSession(MrcpSession session)
	{
		Date callStart = session.getStartTime();
		String sessionId = session.getId();
		String nearestSession = null;
		Date nearestTime = null;
		if (callStart != null && tableData != null)
		{
			String nextSession = null;
			Date nextTime = null;
			for (Iterator i = tableData.iterator(); i.hasNext(); ) {
				Object o = i.next();
				if (o instanceof  Synthesis)
				{
					Synthesis synth = (Synthesis) o;
					String newSession = synth.getSession();
					if (newSession.equals(sessionId))
					{
						nearestSession= newSession;
						break; // this is the best match - break
					}
					Date newTime = synth.getStartTime();
					if (newTime == null)
						newTime = synth.getEndTime();
					if (newTime != null)
					{
						if (nextTime == null)
						{
							nextTime = newTime;
							nextSession = newSession;
						}
						else if (nextSession.equals(newSession))
						{
							// Within one run, only the earliest time is kept as the run's time.
							if (newTime.before(nextTime))
								nextTime = newTime;
						}
						else
						{
							// the session id has changed
							boolean switchIds = (nextTime.after(callStart));
							if (switchIds && nearestTime != null)
							{
								switchIds = nextTime.before(nearestTime);
							}

							if (switchIds)
							{
								nearestSession = nextSession;
								nearestTime = nextTime;
							}
							nextTime = newTime;
							nextSession = newSession;
						}
					}
				}
				
				// Also checks the run still in progress after each record, so the last run is
				// considered even though no later session closes it.
				boolean switchIds = (nextTime != null && nextTime.after(callStart));
				if (switchIds && nearestTime != null)
				{
					switchIds = nextTime.before(nearestTime);
				}
				if (switchIds)
				{
					nearestSession = nextSession;
					nearestTime = nextTime;
				}				
			}			
		}
		if (nearestSession != null)
			setSelectedSynth(nearestSession);		
	}

	public String getSelectedSynth() {
		return selectedSynth;
	}
	public void setSelectedSynth(String selectedSynth) {
		this.selectedSynth = selectedSynth;
	}		
	
	/**
	 * Runs synchronously under a busy cursor on the current display; a missing file or an I/O
	 * error is reported in an error dialog instead of being thrown.
	 */
	private void playTTSAudio(final String fileName, final String extension) {		
		Runnable run = new Runnable() {
			public void run() {
				BufferedOutputStream fos = null;
				BufferedInputStream audioStream = null;
				String fileTmp = null;

				try {	
					if (!editorData.getDataSource().exists(fileName)) {
						MessageDialog.openError(container.getShell(), Wvs51Plugin.getString("RecognitionTable.0"), Wvs51Plugin.getString("RecognitionTable.49"));
						return;
					}

					// The copy goes to the system temporary directory and is deleted when the JVM
					// exits, so each playback leaves at most one file for this session.
					File tmp = File.createTempFile("mrcp", extension, new File(System.getProperty("java.io.tmpdir")));tmp.deleteOnExit();
					fileTmp = tmp.getAbsolutePath();
					fos = new BufferedOutputStream(new FileOutputStream(fileTmp));			
					audioStream = new BufferedInputStream(editorData.getDataSource().getFile(fileName));

					byte[] buffer = new byte[4096];
					int length = audioStream.read(buffer);	
					// Copies in 4096-byte chunks until read returns -1, so a zero-length read does
					// not end the loop.
					while (length >= 0) {
						fos.write(buffer, 0, length);
						length = audioStream.read(buffer);
					}
					// Both streams are closed before playback so the whole file is on disk when
					// the player opens it; the finally block closes them again and ignores errors.
					audioStream.close();					
					fos.close();
					
					AudioEventListener listener = new AudioEventListener() {
						public void onComplete(int errorCode) {}
						public void updateDuration(double d) {}
					};				
					AudioPlayback playback = new AudioPlayback(listener);
					playback.setTargetFile(fileTmp);				
					// The playback format is chosen from the MRCP compression preference: 0 gives
					// one format and any other value gives the other.
					if (MRCPPreferencePage.getCompressionFormat() == 0) {
						playback.setTargetFormat(3);
					} else {
						playback.setTargetFormat(7);
					}							
					playback.start();
				} catch(IOException e) {
					MessageDialog.openError(container.getShell(), Wvs51Plugin.getString("RecognitionTable.0"), e.toString());
				} finally {
					try { if (audioStream != null) audioStream.close(); } catch (IOException ex) {}
					try { if (fos != null) fos.close(); } catch (IOException ex) {}
				}
			}
		};		
		BusyIndicator.showWhile(Display.getCurrent(), run);			
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.analysis.ui.tabItems.MyTabItem#update()
	 */
	public void update() {
		super.update();
		// Only the selected-sessions mode depends on the outline, so the show-all mode is not
		// reloaded; the menu items must already exist, which setEditorData ensures.
		if (showSelectedSessionsItem.getSelection()==true) {
			updateSessionFilter();
			populateTable();
		}
	}

	/**
	 * Replaces the filter with the ids of the sessions the outline currently shows; an empty
	 * result makes populateTable show all syntheses.
	 */
	private void updateSessionFilter(){
		sessionFilter.clear();
		MrcpSession[] ss = editorData.getOutline().getFilteredSessions();
		for(int i=0; i < ss.length; i++){
			sessionFilter.add(ss[i].getId());
		}
	}

}
