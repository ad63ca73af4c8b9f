/*
 * Runs an Eclipse editor for a transcription log: a header row followed by one row per audio file,
 * each row holding a file name, an encoding extension, recognition text, confidence, two SI fields
 * and a transcription. setInput resolves the file and loadInputXCRFile parses it into seven
 * parallel Vectors, which fillList shows in listFiles through the displayList row-to-file map.
 * Selecting a row fills the text fields, Accept writes textNew back, and doSave writes header and
 * rows back to the same file. During a Start/Stop session each selected row plays after a 200 ms
 * delay, and unless the user interacts a 3-second timer then skips to the next row. Manifest
 * buttons add, remove and reorder rows, and the base location decides how relative names are read.
 */
package com.ibm.voicetools.transcription;

import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.DataTable;
import com.ibm.voicetools.ide.utilities.DataTableCSV;
import com.ibm.voicetools.ide.utilities.LogDataSource;
import com.ibm.voicetools.ide.utilities.LogDataSourceFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class TranscriptionEditor extends EditorPart
{
	/**
	 * Parent composite passed to createPartControl; fillList sets the wait cursor on it.
	 */
	private Composite		tool = null;
	/**
	 * Local file resolved from the editor input in setInput; loadInputFile reads it, doSave
	 * overwrites it, and relative base locations are resolved against its folder.
	 */
	private File			inputFile = null;
	/**
	 * Changed only through setDirty, which also notifies the workbench.
	 */
	private boolean			dirty = false;
	private IEditorInput	editorInput = null;

	/**
	 * The seven Vectors are parallel: entry i of each describes file i. Every add, remove or move
	 * must touch all seven, or the rows fall out of step.
	 */
	private Vector			filenameVector = null;
	private Vector			extensionVector = null;
	private Vector			recognitionVector = null;
	private Vector			confidenceVector = null;
	private Vector			recognitionSIVector = null;
	private Vector			transcriptionSIVector = null;
	private Vector			transcriptionVector = null;
	private int				numFiles = 0;
	/**
	 * Number of rows currently in listFiles; only displayList[0..numDisplayed-1] are row mappings.
	 */
	private int				numDisplayed = 0;
	
	/**
	 * After processItemSelected this is a file index into the Vectors, not a list row; -1 means no
	 * selection.
	 */
	private int				selected = -1;
	
	/**
	 * Maps list row to file index. It has numFiles + 1 slots so a -1 sentinel can follow the last
	 * shown row, which lets doAccept shift entries left by reading slot i + 1.
	 */
	private int[]			displayList = null; // contains file indices
	
	private Text				textReco = null;
	private Text				textCurrent = null;
	private Text				textNew = null;
	private Button			buttonAccept = null;
	private Button			buttonPlay = null;
	private Button			buttonSkip = null;
	private Button			buttonAdd, buttonRemove,buttonMoveUp,buttonMoveDown,buttonBaseLoc;
	private Label			labelAudioIcon = null;
	private Label			labelDuration = null;
	private Label			locationLabel = null;
	
	/**
	 * Item i of this combo corresponds to exts[i].
	 */
	private Combo			comboEncodings = null;
	
	private List			listFiles = null;

	private Button			buttonStartStop = null;

	private Composite       compositeManifestButtons  = null;

	private Button			buttonShowOnly = null;
	/**
	 * When true, only rows whose transcription is empty are listed.
	 */
	private boolean			showOnly = false;
	private Shell			shell = null;
	/**
	 * Taken at construction, then replaced in createPartControl by the shell's display.
	 */
	private Display			display = Display.getCurrent();
	
	private Color			colorGreen;
	private Color			colorRed;
	
	//
	// Transcription log header
	//
	private String			location = null;
	/**
	 * Nine slots: slot 0 starts empty, slots 1 to 7 hold column titles or values read from the
	 * file's header, and slot HEADER_LAST holds the base location. doSave writes them as the first
	 * row.
	 */
	private String[]		header = new String[HEADER_LAST + 1];
	/**
	 * Non-null when LogDataSourceFactory recognised the base location as a repository; relative
	 * file names are then read through it.
	 */
	private LogDataSource	dataSource = null;
	
	/**
	 * Playback started by the latest doPlay; stopPlayback stops it and sets it to null.
	 */
	private AudioPlayback		playback = null;
	/**
	 * True between Start and Stop; enables auto-play on selection and the auto-skip timer.
	 */
	private boolean				transcribing = false;
	/**
	 * Set by keys, clicks, Play and encoding choices; while true the 3-second auto-skip does not
	 * fire. Each new selection clears it.
	 */
	private boolean				interacting = false;
	/**
	 * Set while the combo selection is changed from code; setAudioEncoding returns at once while
	 * it is set.
	 */
	private boolean				updatingSelection = false;
	/**
	 * Pending 3-second auto-skip thread; interrupting it cancels the skip.
	 */
	private Thread				timerThread = null;
	/**
	 * Pending 200 ms play-delay thread; interrupting it cancels the play.
	 */
	private Thread				playTimerThread = null;
	/**
	 * Listener of the latest playback; callbacks compare themselves with it to ignore older
	 * playbacks.
	 */
	private AudioEventListener	currentListener = null;
	
	/**
	 * Index of the last header slot, the one holding the base location.
	 */
	private	final static		int		HEADER_LAST = 8;
	private	final static		String	EMPTY_STRING = "";       //$NON-NLS-1$
	
	//
	// Supported audio formats and indices
	//
	private static Image audioImage; 
	static {
		// Loaded once for all editors; if loading fails audioImage stays null and the audio label
		// has no image.
		try { 
		audioImage = ImageDescriptor.createFromFile(TranscriptionPlugin.class, "images/AudioFile.gif").createImage(); //$NON-NLS-1$
		}
		catch(Exception e) { /* ok */}
	}
	/**
	 * Order matters: index i matches combo item i, the playback format picked in doPlay, and the
	 * fallback where any unknown extension maps to the last index. processItemSelected also maps a
	 * file-name extension equal to exts[2] to exts[3].
	 */
	private String[] exts = // $NON-NLS-1$
	{	".ulw", //$NON-NLS-1$
		".alw", //$NON-NLS-1$
		".pcm", //$NON-NLS-1$
		".wav", //$NON-NLS-1$
	};
/**
 * Save the contents of the transcription file
 */
public void doSave(IProgressMonitor monitor)
{
	// The monitor gets numFiles + 1 units of work: one for the header and one per row.
	try
	{
		// Reused for each row and cleared after export.
		Vector	v = new Vector();
		monitor.beginTask(TranscriptionPlugin.getResourceString("TranscriptionEditor.SaveFile"), numFiles + 1);//$NON-NLS-1$
		// Cancellation is checked only here, before anything is written; the row loop never checks
		// it.
		if(monitor.isCanceled()) return;
		monitor.subTask(TranscriptionPlugin.getResourceString("TranscriptionEditor.StoreHeader"));//$NON-NLS-1$
		// Writes back to the same file the editor loaded.
		DataTableCSV table0 = new DataTableCSV(inputFile.toString());
		try
		{
		table0.setEscape(false);
		// The header goes out as the first row, with the base location last, where
		// loadInputXCRFile reads it back.
		table0.setColumnTitles(header);
		monitor.worked(1);

		monitor.subTask(TranscriptionPlugin.getResourceString("TranscriptionEditor.StoreTranscriptions"));//$NON-NLS-1$
		// Column order matches the loader's full-row layout: name, extension, recognition,
		// confidence, recognition SI, transcription SI, transcription. Seven fields pass the
		// loader's more-than-six test on reload.
		for(int i = 0; i < numFiles; i++)
		{
			v.add(filenameVector.get(i));
			v.add(extensionVector.get(i));
			v.add(recognitionVector.get(i));
			v.add(confidenceVector.get(i));
			v.add(recognitionSIVector.get(i));
			v.add(transcriptionSIVector.get(i));
			v.add(transcriptionVector.get(i));
			// The array cast holds because every Vector element stored by this editor is a String.
			table0.exportRow((String[])v.toArray(new String[]{}));
			v.clear();
			monitor.worked(1);
		}
		}
		finally
		{
			// Closed even when an export throws.
			table0.close();
		}

		monitor.done();
		// Reached only when every row was written; on IOException the editor stays dirty and the
		// monitor is marked cancelled instead.
		setDirty(false);
	}
	catch(IOException e)
	{
		e.printStackTrace();
		monitor.setCanceled(true);
	}
}
/**
 * "Save As" is not supported.
 */
public void doSaveAs()
{
}

/**
 * Accepts file or location provider editor inputs.
 */
public void init(IEditorSite site, IEditorInput input)
	throws PartInitException
{
	// setInput can resolve a local file only from these two input kinds, so others are refused.
	if(!((input instanceof IFileEditorInput) || (input instanceof ILocationProvider)))
		throw new PartInitException(TranscriptionPlugin.getResourceString("TranscriptionEditor.BadInputFile"));//$NON-NLS-1$
	setSite(site);
	setInput(input);
	// The tab shows the input's name.
	setPartName(input.getName());
}

public boolean isDirty()
{
	return dirty;
}
/**
 * "Save As" is not allowed.
 */
public boolean isSaveAsAllowed()
{
	return false;
}

/**
 * Builds the panel from top to bottom: transcription fields and playback controls, the base
 * location and Start/Stop row, the file list, and the manifest row. It runs after init, so the
 * data loaded by setInput is ready for the fillList at the end.
 */
public void createPartControl(Composite parent)
{
	tool = parent;
	shell = tool.getShell();
	display = shell.getDisplay();
	// Links this panel to its help context.
	PlatformUI.getWorkbench().getHelpSystem().setHelp(tool, "com.ibm.voicetools.transcription.doc.trans_tool_main");  //$NON-NLS-1$
	
	// System colours belong to the display and are not disposed here.
	colorGreen = display.getSystemColor(SWT.COLOR_GREEN);
	colorRed = display.getSystemColor(SWT.COLOR_RED);
	//
	// Create main panel
	//
	Composite scatter0 = new Composite(parent, SWT.NONE);
	scatter0.setLayout(new GridLayout());
	//
	// Build transcription input controls
	//
	Composite controls1 = new Composite(scatter0, SWT.NONE);
	GridLayout controls1layout = new GridLayout();
	controls1layout.numColumns = 2;
	controls1layout.marginHeight = 0;
	controls1layout.marginWidth = 0;
	controls1.setLayout(controls1layout);
	GridData controls1GridData = new GridData();
	controls1GridData.horizontalAlignment = GridData.FILL;
	controls1GridData.grabExcessHorizontalSpace = true;
	controls1.setLayoutData(controls1GridData);
	
	Composite controls2 = new Composite(controls1, SWT.NONE);
	GridLayout controls2layout = new GridLayout();
	controls2layout.marginHeight = 0;
	controls2layout.marginWidth = 0;
	controls2.setLayout(controls2layout);
	GridData controls2GridData = new GridData();
	controls2GridData.horizontalAlignment = GridData.FILL;
	controls2GridData.grabExcessHorizontalSpace = true;
	controls2.setLayoutData(controls2GridData);

	Label labelReco = new Label(controls2, SWT.NONE);
	labelReco.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.RecognizedPhrase"));//$NON-NLS-1$
	GridData labelRecoGridData = new GridData();
	labelRecoGridData.horizontalAlignment = GridData.FILL;
	labelReco.setLayoutData(labelRecoGridData);
	
	// Read-only; shows the recognised phrase, with its confidence in parentheses when one is
	// present.
	textReco = new Text(controls2, SWT.BORDER | SWT.READ_ONLY);
	GridData textRecoGridData = new GridData(GridData.FILL_HORIZONTAL);
	textRecoGridData.horizontalAlignment = GridData.FILL;
	textRecoGridData.grabExcessHorizontalSpace = true;
	textReco.setLayoutData(textRecoGridData);

	Label spacer = new Label(controls2, SWT.NONE); // spacer

	Label labelCurrent = new Label(controls2, SWT.NONE);
	labelCurrent.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.CurrentTranscription"));//$NON-NLS-1$
	GridData labelCurrentGridData = new GridData();
	labelCurrentGridData.horizontalAlignment = GridData.FILL;
	labelCurrent.setLayoutData(labelCurrentGridData);
	
	textCurrent = new Text(controls2, SWT.BORDER | SWT.READ_ONLY);
	GridData textCurrentGridData = new GridData(GridData.FILL_HORIZONTAL);
	textCurrentGridData.horizontalAlignment = GridData.FILL;
	textCurrentGridData.grabExcessHorizontalSpace = true;
	textCurrent.setLayoutData(textCurrentGridData);

	spacer = new Label(controls2, SWT.NONE); // spacer

	Label labelNew = new Label(controls2, SWT.NONE);
	labelNew.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.NewTranscription"));//$NON-NLS-1$
	GridData labelNewGridData = new GridData();
	labelNewGridData.horizontalAlignment = GridData.FILL;
	labelNew.setLayoutData(labelNewGridData);
	
	// The only editable field; its text is what Accept stores.
	textNew = new Text(controls2, SWT.BORDER);
	GridData textNewGridData = new GridData(GridData.FILL_HORIZONTAL);
	textNewGridData.horizontalAlignment = GridData.FILL;
	textNewGridData.grabExcessHorizontalSpace = true;
	textNew.setLayoutData(textNewGridData);
	// Key handling acts only with a row selected. Any key marks the user as interacting, which
	// cancels a pending auto-skip; doit = false keeps the handled keys from also acting on the
	// text field.
	textNew.addKeyListener(new KeyAdapter()
	{
		public void keyPressed(KeyEvent e)
		{
			if(selected < 0) return;
			setInteracting(true);
			if(e.keyCode == SWT.ESC)
			{
				// ESC only stops a running session.
				if(transcribing) doStartStop();
				e.doit = false;
				return;
			}
			else
			if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
			{
				// Enter or keypad Enter accepts the typed text.
				doAccept();
				e.doit = false;
				return;
			}
			else
			if(e.keyCode == SWT.ARROW_DOWN)
			{
				// Down and Up move one list row.
				doNext();
				e.doit = false;
				return;
			}
			else
			if(e.keyCode == SWT.ARROW_UP)
			{
				doBack();
				e.doit = false;
				return;
			}
			else
			if(e.keyCode == SWT.PAGE_DOWN)
			{
				try
				{
					// This local shadows the field and is a list row index, not a file index.
					int selected = listFiles.getSelectionIndex();
					// One page is the scroll bar's page increment. Example: row 5, page 10, 12
					// rows shown: 15 is not below 12, so row 11 is selected.
					int page = listFiles.getVerticalBar().getPageIncrement();
					if(selected < numDisplayed - 1)
					{
						if(selected + page < numDisplayed)
							setSelected(selected + page);
						else
							setSelected(numDisplayed - 1);							
					}
					e.doit = false;
				}
				catch(Exception ex) { /* ignore any nulls */ }
				return;
			}
			else
			if(e.keyCode == SWT.PAGE_UP)
			{
				try
				{
					// Example: row 3, page 10: 3 - 10 is not above 0, so row 0 is selected.
					int selected = listFiles.getSelectionIndex();
					int page = listFiles.getVerticalBar().getPageIncrement();
					if(selected > 0)
					{
						if(selected - page > 0)
							setSelected(selected - page);
						else
							setSelected(0);							
					}
					e.doit = false;
				}
				catch(Exception ex) { /* ignore any nulls */ }
				return;
			}
		}
	});
	// A click in the field also counts as interaction and cancels a pending auto-skip.
	textNew.addMouseListener(new MouseAdapter()
	{
		public void mouseDown(MouseEvent e)
		{
			setInteracting(true);
		}
	});

	Composite controls3 = new Composite(controls2, SWT.NONE);
	GridLayout controls3layout = new GridLayout();
	controls3layout.marginHeight = 0;
	controls3layout.marginWidth = 0;
	// Six cells in order: the button group, spacer, encoding combo, spacer, audio icon and
	// duration label.
	controls3layout.numColumns = 6;
	controls3.setLayout(controls3layout);
	GridData controls3GridData = new GridData();
	controls3GridData.horizontalAlignment = GridData.BEGINNING;
	controls3.setLayoutData(controls3GridData);
	
	Composite controls4 = new Composite(controls3, SWT.NONE);
	FillLayout controls4layout = new FillLayout();
	controls4layout.spacing = 10;
	controls4layout.marginHeight = 0;
	controls4layout.marginWidth = 0;
	controls4.setLayout(controls4layout);
	GridData controls4GridData = new GridData();
	controls4GridData.horizontalAlignment = GridData.BEGINNING;
	controls4.setLayoutData(controls4GridData);
	
	buttonAccept = new Button(controls4, SWT.PUSH);
	buttonAccept.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.Accept"));//$NON-NLS-1$
	buttonAccept.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			doAccept();
		}
	});
	
	buttonPlay = new Button(controls4, SWT.PUSH);
	buttonPlay.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.Play"));//$NON-NLS-1$
	buttonPlay.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			// Marks interaction so no auto-skip follows this playback, then plays after the 200 ms
			// delay.
			setInteracting(true);
			startPlayTimer();
		}
	});
	
	buttonSkip = new Button(controls4, SWT.PUSH);
	buttonSkip.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.Skip"));//$NON-NLS-1$
	buttonSkip.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			doSkip();
		}
	});
	
	Label labelSpacer1 = new Label(controls3, SWT.NONE); // spacer
	
	// A user choice passes change = true, so the selected row's extension is updated and the
	// editor is marked dirty.
	SelectionAdapter encodingSelectionListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			setInteracting(true);
			setAudioEncoding(comboEncodings.getSelectionIndex(), true);
		}
	};
	
	// Pull down list to select speech audio encoding format
	
	comboEncodings = new Combo(controls3, SWT.DROP_DOWN | SWT.READ_ONLY);
	// Item text comes from the resource key "TranscriptionEditor.Audio" plus i, keeping item i
	// paired with exts[i].
	for(int i = 0; i < exts.length; i++)
		comboEncodings.add(TranscriptionPlugin.getResourceString("TranscriptionEditor.Audio" + i));//$NON-NLS-1$
	comboEncodings.addSelectionListener(encodingSelectionListener);

	Label labelSpacer2 = new Label(controls3, SWT.NONE); // spacer
	
	// Audio icon and audio duration text
	
	labelAudioIcon = new Label(controls3, SWT.NONE);
	labelAudioIcon.setImage(audioImage);
	// Icon and duration stay hidden until a playback reports its duration.
	labelAudioIcon.setVisible(false);
	labelDuration = new Label(controls3, SWT.LEFT);
	labelDuration.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.MaxSecondsLabel"));//$NON-NLS-1$  // placeholder
	labelDuration.setVisible(false);
	
	// Starts at index 0 without touching any row, since change is false.
	setAudioEncoding(0, false);
	
	//
	// Build actions area
	//
	Composite actions = new Composite(scatter0, SWT.NONE);
	GridLayout actionsLayout = new GridLayout();
	actionsLayout.numColumns = 2;
	actionsLayout.marginHeight = 0;
	actionsLayout.marginWidth = 0;
	actionsLayout.makeColumnsEqualWidth = false;
	actions.setLayout(actionsLayout);
	GridData actionsGridData = new GridData(GridData.BEGINNING, GridData.END, true, false);
	actionsGridData.horizontalAlignment = GridData.FILL;
	actionsGridData.grabExcessHorizontalSpace = true;
	actions.setLayoutData(actionsGridData);
	
	// Audio file location sub panel with base location button
	
	Composite actions1 = new Composite(actions, SWT.NONE);
	GridLayout actions1layout = new GridLayout();
	actions1layout.numColumns = 3;
	actions1layout.marginHeight = 0;
	actions1layout.marginWidth = 0;
	actions1layout.makeColumnsEqualWidth = false;
	actions1.setLayout(actions1layout);
	
	locationLabel = new Label(actions1, SWT.NONE);
	{
		// The label is first sized with a twelve-character placeholder, and that width becomes its
		// widthHint, so later location names do not resize the row.
		Object[] args = {"XXXXXXXXXXXX"};//$NON-NLS-1$
		String s = MessageFormat.format(TranscriptionPlugin.getResourceString("TranscriptionEditor.AudioFiles"), args);//$NON-NLS-1$
		locationLabel.setText(s);
	}
	GridData locationLabelGridData = new GridData(GridData.END, GridData.END, false, false);
	locationLabelGridData.widthHint = locationLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
	locationLabel.setLayoutData(locationLabelGridData);
	// Replaces the placeholder text with the real location name.
	setLocationDisplay();

	Label spacer0 = new Label(actions1, SWT.NONE);
	spacer0.setLayoutData(new GridData(GridData.END, GridData.END, false, false));
	spacer0.setText("  ");

	buttonBaseLoc = new Button(actions1, SWT.PUSH);
	GridData gd = new GridData(GridData.BEGINNING, GridData.END, false, false);
	gd.heightHint = 20;
	buttonBaseLoc.setLayoutData(gd);
	buttonBaseLoc.setText("..."); //$NON-NLS-1$
	buttonBaseLoc.setToolTipText(TranscriptionPlugin.getResourceString("TranscriptionEditor.BaseLocation.tooltip")); //$NON-NLS-1$

	buttonBaseLoc.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// The dialog starts from the current base location.
			BaseLocationDialog dialog = new BaseLocationDialog(shell,location);
			
			dialog.setBlockOnOpen(true);
			if(dialog.open() == Window.OK)
			{
				location = dialog.getBaseLocation();
				// Keeps the header in step so the next save stores the new base location.
				header[HEADER_LAST] = location;
				// The same rule as loading: a repository becomes the data source; otherwise a
				// trailing slash is added so a relative name can be appended, giving dir/a.wav
				// rather than dira.wav.
				dataSource = LogDataSourceFactory.createInstance(location, true);
				if(dataSource == null)
				{
					//
					// If location is not a data source, make sure it has a trailing slash
					//
					if(!location.endsWith("/")) //$NON-NLS-1$
						location += "/";  //$NON-NLS-1$
				}
				setDirty(true);
				// May turn a relative location into a canonical path against the log file's
				// folder.
				setLocationDisplay();
			}
		}
	});

	// Start and stop transcription sessions
	
	buttonStartStop = new Button(actions, SWT.PUSH);
	buttonStartStop.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.Start"));//$NON-NLS-1$
	buttonStartStop.setBackground(colorGreen);
	GridData buttonStartStopGridData = new GridData(GridData.END, GridData.END, true, false);
	buttonStartStop.setLayoutData(buttonStartStopGridData);
	buttonStartStop.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			doStartStop();
		}
	});
	
	//
	// Build transcription selection list
	//
	listFiles = new List(scatter0, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
	GridData listFilesGridData = new GridData();
	listFilesGridData.horizontalAlignment = GridData.FILL;
	listFilesGridData.verticalAlignment = GridData.FILL;
	listFilesGridData.grabExcessVerticalSpace = true;
	listFilesGridData.grabExcessHorizontalSpace = true;
	listFiles.setLayoutData(listFilesGridData);
	listFiles.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			int item = listFiles.getSelectionIndex();
			// Manifest buttons depend on the new row position, so they are updated with each
			// selection.
			updateButtons();
			processItemSelected(item);
		}
		public void widgetDefaultSelected(SelectionEvent event)
		{	
			// Double-click or Enter in the list plays the row after the usual delay.
			startPlayTimer();
		}
	});
	
	//
	// Build selection list controls
	//
	Composite manifest = new Composite(scatter0, SWT.NONE);
	GridLayout manifestLayout = new GridLayout();
	manifestLayout.numColumns = 3;
	manifestLayout.marginHeight = 0;
	manifestLayout.marginWidth = 0;
	manifestLayout.verticalSpacing = 0;
	manifestLayout.horizontalSpacing = 0;
	manifestLayout.makeColumnsEqualWidth = false;
	manifest.setLayout(manifestLayout);
	GridData manifestGridData = new GridData(GridData.FILL_HORIZONTAL);
	manifestGridData.horizontalAlignment = GridData.FILL;
	manifestGridData.grabExcessHorizontalSpace = true;
	manifest.setLayoutData(manifestGridData);
	
	buttonShowOnly = new Button(manifest, SWT.CHECK);
	buttonShowOnly.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.ShowOnlyNontranscribed"));//$NON-NLS-1$
	GridData buttonShowOnlyGridData = new GridData();
	buttonShowOnlyGridData.horizontalAlignment = GridData.BEGINNING;
	buttonShowOnly.setLayoutData(buttonShowOnlyGridData);
	buttonShowOnly.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			// The list is rebuilt; fillList keeps the selected file selected if it is still shown.
			showOnly = buttonShowOnly.getSelection();
			fillList();
		}
	});
	buttonShowOnly.setSelection(showOnly);

	//
	// Build manifest buttons
	//
	compositeManifestButtons = new Composite(manifest, SWT.NONE);
	GridLayout manifestButtonsLayout = new GridLayout();
	manifestButtonsLayout.numColumns = 3;
	manifestButtonsLayout.marginHeight = 0;
	manifestButtonsLayout.marginWidth = 0;
	manifestButtonsLayout.verticalSpacing = 0;
	manifestButtonsLayout.horizontalSpacing = 0;
	manifestButtonsLayout.makeColumnsEqualWidth = false;
	compositeManifestButtons.setLayout(manifestButtonsLayout);
	GridData manifestButtonsGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
	manifestButtonsGridData.horizontalAlignment = GridData.CENTER;
	manifestButtonsGridData.verticalAlignment = GridData.FILL;
	compositeManifestButtons.setLayoutData(manifestButtonsGridData);

	//
	// Add and Remove buttons
	//
	Composite addOrRemove = new Composite(compositeManifestButtons, SWT.NONE);
	GridLayout addOrRemoveLayout = new GridLayout();
	addOrRemoveLayout.numColumns = 2;
	addOrRemoveLayout.marginHeight = 0;
	addOrRemoveLayout.marginWidth = 0;
	addOrRemoveLayout.verticalSpacing = 0;
	addOrRemoveLayout.horizontalSpacing = 0;
	addOrRemoveLayout.makeColumnsEqualWidth = true;
	addOrRemove.setLayout(addOrRemoveLayout);
	GridData addOrRemoveGridData = new GridData(GridData.END, GridData.FILL, true, true);
	addOrRemove.setLayoutData(addOrRemoveGridData);

	
	buttonAdd = new Button(addOrRemove, SWT.PUSH);
	buttonAdd.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.AddButton.Label")+"..."); //$NON-NLS-1$ //$NON-NLS-2$
	GridData buttonAddGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL |
			GridData.GRAB_HORIZONTAL| GridData.GRAB_VERTICAL);
	buttonAddGridData.horizontalAlignment = GridData.FILL;
	buttonAddGridData.verticalAlignment = GridData.FILL;
	buttonAdd.setLayoutData(buttonAddGridData);
	buttonAdd.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Each contributor the wizard collected is merged through addNewManifestItem.
				AddToManifestWizard w = openManifestWizard();
				java.util.List list = w.getNewManifestItems();
				for (int i=0;i<list.size();i++) {
					IManifestContributor c = (IManifestContributor)list.get(i);
					addNewManifestItem(c);
				}
				// Add, Remove and Move depend on the new row count.
				updateButtons();
			}
		}
	);	

	buttonRemove = new Button(addOrRemove, SWT.PUSH);
	buttonRemove.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.RemoveButton.Label")); //$NON-NLS-1$
	GridData buttonRemoveGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL |
			GridData.GRAB_HORIZONTAL| GridData.GRAB_VERTICAL);
	buttonRemoveGridData.horizontalAlignment = GridData.FILL;
	buttonRemoveGridData.verticalAlignment = GridData.FILL;
	buttonRemove.setLayoutData(buttonRemoveGridData);
	buttonRemove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// A list row index; deleteManifestItem maps it to a file index. updateButtons
				// disables Remove when no row is selected.
				int item = listFiles.getSelectionIndex();				
				deleteManifestItem(item);
			}
		}
	);	

	Label spacer1 = new Label(compositeManifestButtons, SWT.NONE);
	spacer1.setLayoutData(new GridData(GridData.END, GridData.FILL, false, false));
	spacer1.setText("  ");

	// Move up and down buttons

	Composite upOrDown = new Composite(compositeManifestButtons, SWT.NONE);
	GridLayout upOrDownLayout = new GridLayout();
	upOrDownLayout.numColumns = 2;
	upOrDownLayout.marginHeight = 0;
	upOrDownLayout.marginWidth = 0;
	upOrDownLayout.verticalSpacing = 0;
	upOrDownLayout.horizontalSpacing = 0;
	upOrDownLayout.makeColumnsEqualWidth = true;
	upOrDown.setLayout(upOrDownLayout);
	GridData upOrDownGridData = new GridData(GridData.END, GridData.FILL, true, true);
	upOrDown.setLayoutData(upOrDownGridData);

	
	buttonMoveUp = new Button(upOrDown, SWT.PUSH);
	buttonMoveUp.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.MoveUpButton.Label"));
	GridData buttonMoveUpGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL |
			GridData.GRAB_HORIZONTAL| GridData.GRAB_VERTICAL);
	buttonMoveUpGridData.horizontalAlignment = GridData.FILL;
	buttonMoveUpGridData.verticalAlignment = GridData.FILL;
	buttonMoveUp.setLayoutData(buttonMoveUpGridData);
	buttonMoveUp.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				int item = listFiles.getSelectionIndex();
				// nothing to do if nothing or the first item is selected
				if (item > 0) {
					// moveManifestItem takes list rows and maps them to file positions.
					moveManifestItem(item,item-1);
				}
			}
		}
	);	

	buttonMoveDown = new Button(upOrDown, SWT.PUSH);
	buttonMoveDown.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.MoveDownButton.Label"));
	GridData buttonMoveDownGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL |
			GridData.GRAB_HORIZONTAL| GridData.GRAB_VERTICAL);
	buttonMoveDownGridData.horizontalAlignment = GridData.FILL;
	buttonMoveDownGridData.verticalAlignment = GridData.FILL;
	buttonMoveDown.setLayoutData(buttonMoveDownGridData);
	buttonMoveDown.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				int numItems = listFiles.getItemCount();
				int item = listFiles.getSelectionIndex();
				// Skips the last row; updateButtons disables this button when no row is selected.
				if (item<(numItems-1)) {
					moveManifestItem(item,item+1);
				}
			}
		}
	);	

	// The first fill that takes effect: the fillList run during setInput found listFiles null and
	// did nothing.
	fillList();
}
/**
 * Returns the selected audio encoding index
 */
private int getAudioEncoding()
{
	// Returns -1 when the combo has no selection; doPlay then falls through to the last format.
	return comboEncodings.getSelectionIndex();
}
/**
 * Set the audio encoding
 */
private void setAudioEncoding(int value, boolean change)
{
	// Stops re-entry while the combo is being changed from code.
	if(updatingSelection) return;

	// Out-of-range values, including -1, select the last encoding.
	if(value < 0 || value >= exts.length) value = exts.length - 1;
	
	// Set combo selection

	if(comboEncodings.getSelectionIndex() != value)
	{
		updatingSelection = true;
		comboEncodings.select(value);
		updatingSelection = false;
	}

	// Only user choices (change true) write the row, and only when the extension differs ignoring
	// case, so viewing a row never marks the editor dirty.
	if(selected > -1)
	{
		if(change && !((String)extensionVector.get(selected)).equalsIgnoreCase(exts[value]))
		{
			extensionVector.set(selected, exts[value]);
			setDirty(true);
		}
	}
}

public void setFocus()
{
	// The field may not exist before createPartControl.
	if(textNew != null) textNew.setFocus();
}

private void setLocationDisplay()
{
	// Called by the loader during setInput, before the label exists; it then does nothing.
	if (locationLabel == null) {
		return;
	}
	String sLocDescription = null;
	File locFile  = new File(location);
	// An absolute path, or a colon past index 2 as in a scheme like "file:", is treated as
	// complete, and only its last name is shown.
	if (locFile.isAbsolute() || (location.indexOf(':') > 2)) {
		sLocDescription = locFile.getName();
	}
	else {
		//assume that location is relative to the file
		File filesParentFolder = inputFile.getParentFile();
		File relativeLocFile = new File(filesParentFolder,location);
		try {
			location  = relativeLocFile.getCanonicalPath();
			sLocDescription = relativeLocFile.getName();
		}
		catch(IOException e) {
			// On failure the label shows an empty name and location stays as it was.
			sLocDescription = "";//$NON-NLS-1$
		}
	}
	 
	Object[] args = {
			sLocDescription
			};
		String s =
			MessageFormat.format(
				TranscriptionPlugin.getResourceString("TranscriptionEditor.AudioFiles"),
				args);
	locationLabel.setText(s);

	// The tooltip shows the full location.
	locationLabel.setToolTipText(location);
	
}

protected void	setInput(IEditorInput input)
{
	// super runs first so the part's input is set before loading.
	super.setInput(input);
	// Reloading happens only for a new input object, so repeated calls with the same input keep
	// unsaved edits.
	if(editorInput != input)
	{
		editorInput = input;
		// Stays null unless one of the branches below resolves a file.
		inputFile = null;
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput)editorInput).getFile();
			if(file != null) {
				// The workspace file's location on disk, as an OS path.
				inputFile = new File(file.getLocation().toOSString());
			}
		
		}
		else if (editorInput instanceof ILocationProvider) {
			ILocationProvider ilp = (ILocationProvider)editorInput;
			IPath ipath = ilp.getPath(ilp);
			if (ipath != null) {
				inputFile = ipath.toFile();
			}
		}
		
		loadInputFile();
	}
}
/**
 * Parse the input file into a vector of Strings
 */
private void loadInputFile()
{
	// Resets to the state before any load: clean, header slots 0 and 8 empty, slots 1 to 7 filled
	// with the default titles.
	setDirty(false);

	header[0] = EMPTY_STRING;
	header[HEADER_LAST] = EMPTY_STRING;
	for(int i = 1; i < HEADER_LAST; i++)
		header[i] = TranscriptionPlugin.getResourceString("TranscriptionEditor.Header" + i);//$NON-NLS-1$

	// Fresh Vectors drop every row and edit, which is what doRevert relies on.
	filenameVector = new Vector();
	extensionVector = new Vector();
	recognitionVector = new Vector();
	confidenceVector = new Vector();
	recognitionSIVector = new Vector();
	transcriptionSIVector = new Vector();
	transcriptionVector = new Vector();
	numFiles = 0;
	// true lets the file's own header set the base location.
	loadInputXCRFile (inputFile,true);
	fillList();
}

/**
 * Appends rows to the Vectors at numFiles, so it serves both the first load and merging another
 * manifest; the flag decides whether this file's header and base location replace the current
 * ones.
 */
private void loadInputXCRFile (File file, boolean bManifestBaseLocationOverrides) {
	InputStream fis = null;
	InputStreamReader input= null;
	BufferedReader reader = null;
	
	//
	// Open input file
	//
	try
	{
		
		fis = new FileInputStream(file);
		// The file is read as UTF-8.
		input = new InputStreamReader(fis, "UTF-8");//$NON-NLS-1$
	
		//
		// Read header
		//
		if(!input.ready()) return;
		
		reader = new BufferedReader(input);
		// The first line is the header.
		String headerText = reader.readLine();
		headerText = headerText.trim();
		String[] headerStrings = DataTable.getStrings(headerText);
		// When the header splits into no fields, the whole trimmed line is used as the location.
		String locationForRelFiles = headerText;
		if(headerStrings.length > 0)
		{
			int i;
			int length = headerStrings.length;
			// At most eight fields are used. Example: three fields a, b, c put c in slot 8, b in
			// slot 7 and a in slot 1, leaving slots 2 to 6 at their defaults.
			if(length >= header.length)
				length = header.length - 1;
			// When merging into an editor that already has a location, the header is left alone
			// and only the location is taken.
			if(bManifestBaseLocationOverrides || location == null)
			{
				header[HEADER_LAST] = headerStrings[length - 1];
				if(length > 1)
					header[HEADER_LAST - 1] = headerStrings[length - 2];
				for(i = 0; i < length - 2; i++)
					header[i + 1] = headerStrings[i];
			}
			// The last used field is always the location for relative names.
			locationForRelFiles = headerStrings[length - 1].trim();
		}
		if (locationForRelFiles.length() < 1) {
			// An empty location means the folder holding the log file.
			locationForRelFiles = file.getParent();
		}
		else {
			// A relative plain path is resolved against the log file's folder; a URI is kept as
			// is.
			if (!isURI(locationForRelFiles)) {
				File val = new File(locationForRelFiles);
				if (!val.isAbsolute()) {
					File parent = file.getParentFile();
					File newVal = new File(parent,val.getPath());
					locationForRelFiles = newVal.getAbsolutePath();
				}
			}
		}

		// A repository location becomes the data source; otherwise a trailing slash is added so
		// names can be appended.
		dataSource = LogDataSourceFactory.createInstance(locationForRelFiles, true);
		if(dataSource == null)
		{
			//
			// If location is not a data source, make sure it has a trailing slash
			//
			if(!locationForRelFiles.endsWith("/")) //$NON-NLS-1$
				locationForRelFiles += "/";  //$NON-NLS-1$
		}
		// Rows need no rewriting when no location is set yet or the file's location equals the
		// current one.
		boolean bIsOnCurrentBaseLoc = (location == null) || locationForRelFiles.equals(location);

		// A jar or URI location that differs from the current one is refused with an error, and
		// none of its rows are loaded.
		if ((isJarFile(locationForRelFiles) || isURI(locationForRelFiles)) && !bIsOnCurrentBaseLoc) {
			MessageDialog.openError(shell, TranscriptionPlugin.getResourceString("TranscriptionEditor.EditorTitle"), TranscriptionPlugin.getResourceString("TranscriptionEditor.MultipleJarFileErr"));//$NON-NLS-1$
		}
		else {
			// On a first load or an override the file's location becomes the editor's, and
			// bIsOnCurrentBaseLoc is forced true so names stay relative.
			if (bManifestBaseLocationOverrides || (location==null)) {
				//base location is on file or jar
				bIsOnCurrentBaseLoc = true;
				location = locationForRelFiles;
				setLocationDisplay();
			}
 			//
			// Read transcriptions
			//
			String s = null;
			// Rows are read while the reader reports more data.
			while(reader.ready())
			{
				s = reader.readLine();
				if(s != null)
				{
					String[] theStrings = DataTable.getStrings(s);
					// A row with no fields gets an empty name, but such a row is skipped below.
					String theFileName = theStrings.length > 0 ? theStrings[0] : EMPTY_STRING;
					
					// Names from a manifest with a different base are joined to that base and made
					// absolute, so they still resolve under the editor's location.
					if (!bIsOnCurrentBaseLoc) {
						File f = new File(locationForRelFiles, theFileName);
						theFileName = f.getAbsolutePath();
					}						
			
					if(theStrings.length > 0)
					{
						// Fields 1 to 4 are positional; the two SI-and-transcription fields come
						// from the end. Example: with 9 fields, fields 7 and 8 are used and fields
						// 5 and 6 are ignored.
						if(theStrings.length > 6)	// all fields present
						{
							filenameVector.add(numFiles, theFileName);
							extensionVector.add(numFiles, theStrings[1]);
							recognitionVector.add(numFiles, theStrings[2]);
							confidenceVector.add(numFiles, theStrings[3]);
							recognitionSIVector.add(numFiles, theStrings[4]);
							transcriptionSIVector.add(numFiles, theStrings[theStrings.length - 2]);
							transcriptionVector.add(numFiles, theStrings[theStrings.length - 1]);
						}
						else	// short row
						{
							filenameVector.add(numFiles, theFileName);
							extensionVector.add(numFiles, EMPTY_STRING);
							recognitionVector.add(numFiles, EMPTY_STRING);
							confidenceVector.add(numFiles, EMPTY_STRING);
							recognitionSIVector.add(numFiles, EMPTY_STRING);
							transcriptionSIVector.add(numFiles, EMPTY_STRING);
							transcriptionVector.add(numFiles, EMPTY_STRING);
							
							// Fill in as many of the optional fields as the row provides;
							// the last entry is always the transcription
							
							if(theStrings.length > 1)
							{
								transcriptionVector.set(numFiles, theStrings[theStrings.length - 1]);
								if  (theStrings.length > 2) {
									extensionVector.set(numFiles, theStrings[1]);
									if  (theStrings.length > 3) {
										recognitionVector.set(numFiles, theStrings[2]);
										if  (theStrings.length > 4) {
											confidenceVector.set(numFiles, theStrings[3]);
											if  (theStrings.length > 5) {
												recognitionSIVector.set(numFiles, theStrings[4]);													
											}
										}
									}
								}
							}
						}
						// Counted only after all seven Vectors hold an entry for this row.
						numFiles++;
					}
				}			
			}
		}
	}
	catch (IOException e) {
		//empty list
	}
	finally {
		// After any load, location is never null; "." is the fallback.
		if(location == null)
			location = "."; //$NON-NLS-1$
		
			try {
				// Closes outermost first; closing the reader also closes what it wraps.
				if (reader != null) reader.close();			
				if (input != null) input.close();			
				if (fis != null) fis.close();			
			}
			catch (IOException e) {
				//could not close anything we opened
			}
		
	}
	
}

/**
 * Fill the listFiles widget from the vectors
 */
private void fillList()
{
	// Does nothing before the widgets exist.
	if(listFiles != null)
	{
		// The wait cursor is reset in the finally block even if filling throws.
		tool.setCursor(display.getSystemCursor(SWT.CURSOR_WAIT));
		try
		{
			listFiles.removeAll();
			// One extra slot for the -1 sentinel.
			displayList = new int[numFiles + 1];
			numDisplayed = 0;
			
			int	item = 0;
			
			if(numFiles > 0)
			{
				for(int i = 0; i < numFiles; i++)
				{
					if(!showOnly || ((String)transcriptionVector.get(i)).length() == 0)
					{
						listFiles.add((String)filenameVector.get(i));
						displayList[numDisplayed] = i;
						// Keeps the selected file across a rebuild. Example: files 0 to 5 with 1
						// and 3 hidden give rows 0, 2, 4; if file 4 was selected, row 2 is
						// selected again. A file that is no longer shown falls back to row 0.
						if(selected == i) item = numDisplayed;
						numDisplayed++;
					}
				}
			}
			
			// Takes a row index; -1 clears and disables the fields.
			if(numDisplayed > 0)
				setSelected(item);
			else
				setSelected(-1);
			
			displayList[numDisplayed] = -1;
		}
		finally
		{
			updateButtons();
			tool.setCursor(null);
		}
	}
}

private void setControlsEnabled(boolean enabled)
{
	// Manifest buttons are not touched here; updateButtons and doStartStop handle them.
	textReco.setEnabled(enabled);
	textCurrent.setEnabled(enabled);
	textNew.setEnabled(enabled);
	buttonAccept.setEnabled(enabled);
	buttonPlay.setEnabled(enabled);
	buttonSkip.setEnabled(enabled);
	comboEncodings.setEnabled(enabled);
	buttonStartStop.setEnabled(enabled);
	listFiles.setEnabled(enabled);
}

private void setDirty(boolean value)
{
	dirty = value;
	// The property change is fired on every call, even when the value is unchanged.
	firePropertyChange(PROP_DIRTY);
}

private void setInteracting(boolean value)
{
	interacting = value;
	// Every call, even with false, cancels a pending auto-skip.
	stopTimer();
}

public void setSelected(int selected)
{
	// Takes a list row; -1 skips the list but still clears the fields through processItemSelected.
	if(selected >= 0)
		listFiles.select(selected);
	processItemSelected(selected);
}

public void selectFile(String filename)
{
	// Matches the shown text exactly, so files hidden by showOnly are not found.
	int i = listFiles.indexOf(filename);
	if(i >= 0)
		setSelected(i);
}

private void processItemSelected(int item)
{
	// Briefly a row index, replaced by the file index once it is mapped.
	selected = item;
	// Any playback, pending play and pending skip for the previous row end here.
	stopPlayback();
	setInteracting(false);
	if(item >= 0)
	{
		setControlsEnabled(true);
		// Maps the list row to its file.
		item = displayList[item];
		selected = item;
		String s = (String)recognitionVector.get(item);
		String c = (String)confidenceVector.get(item);
		// Example: recognition "hello" with confidence "87" shows "hello (87)".
		if(c.length() > 0) s += " (" + c + ")";	//$NON-NLS-1$ //$NON-NLS-2$
		textReco.setText(s);
		s = (String)transcriptionVector.get(item);
		textCurrent.setText(s);
		// Prefilled with the existing transcription, otherwise the recognition, then fully
		// selected so typing replaces it.
		if(s.length() > 0)
			textNew.setText(s);
		else
			textNew.setText((String)recognitionVector.get(item));
		listFiles.showSelection();
		textNew.setFocus();
		textNew.selectAll();

		String filename = (String)filenameVector.get(item);
		String ext = (String)extensionVector.get(item);
		// Without a stored extension, the file name's extension is used, and exts[2] is read as
		// exts[3]. Example: "a.PCM" selects index 3.
		if(ext == null || ext.length() == 0)
		{
			int dot = filename.lastIndexOf('.');
			if(dot > 0)
			{
				ext = filename.substring(dot);
				if(ext.compareToIgnoreCase(exts[2]) == 0) ext = exts[3];
			}
		}
		// Picks the matching index, or the last when none matches. Example: "b.ulw" gives 0;
		// "c.mp3" or no extension gives 3.
		for(int j = 0; j < exts.length; j++)
		{
			if(j == exts.length - 1 || ext.compareToIgnoreCase(exts[j]) == 0)
			{
				// change is false, so showing a row never alters its stored extension.
				setAudioEncoding(j, false);
				break;
			}
		}
		
		// During a session each newly selected row plays after the usual delay.
		if(transcribing) startPlayTimer();
	}
	else
	{
		textReco.setText(EMPTY_STRING);
		textCurrent.setText(EMPTY_STRING);
		textNew.setText(EMPTY_STRING);
		// Scrolls the emptied list to the top.
		listFiles.setTopIndex(0);
		setControlsEnabled(false);
	}
}

private boolean exists(String filename)
{	
	// Uses the same colon-position rules as getFile, so a name that exists here opens there; a URL
	// counts as existing only if a stream can be opened and closed on it.
	// an absolute path (with or without a drive letter) is read as a local file
	int dot = new File(filename).isAbsolute() ? 0 : filename.indexOf(':');
	// No colon and a repository set: the name is looked up in the repository.
	if(dataSource != null && dot == -1)
	{
		return dataSource.exists(filename);
	}
	else
	if(dot <= 2 && (dot != -1 || dataSource != null))
	{
		// A colon at index 0 to 2 (an absolute path, or a drive letter such as "C:") means a local
		// file.
		File f = new File(filename);
		return f.exists();
	}
	else
	{
		// Otherwise a colon past index 2 is taken as a full URL, or, with no colon and no
		// repository, the name is appended to location to form one.
		if(dot == -1)
			filename = location + filename;
		try
		{
			URL url = new URL(filename); 
			// Opening and closing a stream is the existence test.
			DataInputStream dis = new DataInputStream(url.openStream());
			dis.close();
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}
}
/*
 * Read audio from either a local file, a remote file or a log repository
 */
private InputStream getFile(String filename) throws IOException
{	
	// Uses the same three-way choice as exists; the caller must close the returned stream.
	InputStream inputStream = null;
	// an absolute path (with or without a drive letter) is read as a local file
	int dot = new File(filename).isAbsolute() ? 0 : filename.indexOf(':');
	if(dataSource != null && dot == -1)
	{
		inputStream = dataSource.getFile(filename);
	}
	else
	if(dot <= 2 && (dot != -1 || dataSource != null))
	{
		inputStream = new FileInputStream(new File(filename));
	}
	else
	{
		if(dot == -1)
			filename = location + filename;
		URL url = new URL(filename); 
		inputStream = url.openStream();
	}
	return inputStream;
}

/**
 * Update transcriptions
 */
private void	doAccept()
{
	// Playback stops before the row changes.
	stopPlayback();
	if(selected == -1) return;

	String s = textNew.getText();
	// Only changed text is stored; it also clears the row's transcription SI field and marks the
	// editor dirty.
	if(s.compareTo((String)transcriptionVector.get(selected)) != 0)
	{
		transcriptionVector.set(selected, s);
		transcriptionSIVector.set(selected, EMPTY_STRING);
		setDirty(true);
	}

	// In filtered mode a transcribed row no longer qualifies, so it is removed directly.
	// displayList shifts left, carrying the -1 sentinel. Example: rows [4, 7, 9, -1], accepting
	// row 1 gives [4, 9, -1] with numDisplayed 2.
	if(showOnly && s.length() > 0)
	{
		int item = listFiles.getSelectionIndex();
		if(item >= 0)
		{
			listFiles.remove(item);
			for(int i = item; i < numDisplayed; i++) displayList[i] = displayList[i + 1];
			numDisplayed--;
			// The next row now occupies the same index.
			if(item < numDisplayed)
				setSelected(item);
			else
			{
				// When the last row was removed during a session, the session stops and selection
				// returns to the top.
				if(transcribing)
				{
					doStartStop();
					if(numDisplayed > 0)
						setSelected(0);	
					else
						setSelected(-1);	
				}
				else
				if(numDisplayed == 0) setSelected(-1);
			}
		}
		else
			setSelected(-1);					
	}
	else
		doSkip();
}
private boolean doBack() 
{
	// Returns whether the selection moved.
	int item = listFiles.getSelectionIndex();
	stopPlayback();
	if(item > 0)
	{
		setSelected(item - 1);
		updateButtons();
		return true;
	}
	else
	{
		return false;
	}
}
private boolean doNext() 
{
	// Returns false on the last row; doSkip uses that to detect the end of the list.
	int item = listFiles.getSelectionIndex();
	stopPlayback();
	if(item < numDisplayed - 1)
	{
		setSelected(item + 1);
		updateButtons();
		return true;
	}
	else
	{
		return false;
	}
}

private void	doPlay()
{
	// Any earlier playback stops first.
	stopPlayback();
	if(selected == -1) return;

	final String filename = (String)filenameVector.get(selected);
	// A missing file shows an error, and in an untouched session the 3-second timer still runs, so
	// the session moves on.
	if(!exists(filename))
	{
		MessageDialog.openError(shell, TranscriptionPlugin.getResourceString("TranscriptionEditor.EditorTitle"), TranscriptionPlugin.getResourceString("TranscriptionEditor.FileNotFound"));//$NON-NLS-1$
		if(transcribing && !interacting) startTimer();
		return;
	}
	
	// The stored extension, or else the file name's, becomes the temp file suffix; with neither,
	// it stays null and createTempFile uses its default suffix.
	String s = (String)extensionVector.get(selected);
	if(s == null || s.length() == 0)
	{
		int dot = filename.lastIndexOf('.');
		if(dot > 0)
		{
			s = filename.substring(dot);
		}
	}
	final String extension = s;

	// A new listener for each playback; replacing currentListener is how callbacks from earlier
	// playbacks are told apart.
	currentListener =
		new AudioEventListener()
		{
			public void onComplete(int status)
			{
				// Completion is ignored while a playback is still active.
				if(playback != null && playback.isAudioPlaybackActive()) return;
				if(currentListener == null || this == currentListener)
				{
					// syncExec runs the widget changes on the UI thread whatever thread calls
					// back; the disposal check covers an editor closed meanwhile.
					display.syncExec(new Runnable()
					{
						public void run()
						{
							if(!labelAudioIcon.isDisposed())
							{
								labelAudioIcon.setVisible(false);
								labelDuration.setVisible(false);
							}
						}
					});
				}
				// Only the current listener starts the auto-skip. A playback ended by stopPlayback
				// finds currentListener null, so it hides the icon but never skips.
				if(transcribing && !interacting && this == currentListener) startTimer();
			}
			public void updateDuration(final double seconds)
			{
				if(this == currentListener)
				{
					display.syncExec(new Runnable()
					{
						public void run()
						{
							if(!labelAudioIcon.isDisposed())
							{
								labelAudioIcon.setVisible(true);
								// Durations of 0.5 s or less show only the icon.
								if(seconds > .5)
								{
									labelDuration.setText(seconds + TranscriptionPlugin.getResourceString("TranscriptionEditor.SecondsAbbrevation"));//$NON-NLS-1$
									labelDuration.setVisible(true);
								}
							}
						}
					});
				}
			}
		};
		playback = new AudioPlayback(currentListener);

		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					// The audio, whether from a repository, a file or a URL, is copied to a temp
					// file so playback gets a local path; the file is removed when the JVM exits.
					File f = File.createTempFile("xcrt", extension, new File(System.getProperty("java.io.tmpdir")));  //$NON-NLS-1$//$NON-NLS-2$
					f.deleteOnExit();
					BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(f));
					try
					{
						BufferedInputStream inputStream = new BufferedInputStream(getFile(filename));
						try
						{
							// Copies in 4 KB blocks until read returns -1.
							byte[] buffer = new byte[4096];
							for(int i = inputStream.read(buffer); i >= 0 ; i = inputStream.read(buffer))
								outputStream.write(buffer, 0, i);
						}
						finally
						{
							inputStream.close();
						}
					}
					finally
					{
						outputStream.close();
					}
					
					playback.setTargetFile(f.getAbsolutePath());
					
					// Maps the combo index to a format code for AudioPlayback; every index beyond
					// 2 uses the last code.
					int audioEncodeIndex = getAudioEncoding();
					if (audioEncodeIndex == 0) {
						playback.setTargetFormat(3);
					}
					else if (audioEncodeIndex == 1) {
						playback.setTargetFormat(7);
					}
					else if (audioEncodeIndex == 2) {
						playback.setTargetFormat(5);
					}
					else {
						playback.setTargetFormat(2);
					}
					playback.start();
				}
				catch(Exception e)
				{
					// Failures are only logged, so playback simply does not start.
					Log.log(this, e);
				}
			}
		};
		// showWhile runs the copy on this UI thread under a busy cursor, so the UI waits until the
		// copy and start are done.
		BusyIndicator.showWhile(display, runnable);
		textNew.setFocus();
}

public void doRevert()
{
	// Discards all edits by reloading from disk, with the file's header setting the base location
	// again.
	loadInputFile();
}
private void	doSkip()
{
	// On the last row a session stops and returns to row 0; outside a session nothing happens.
	if(!doNext())
	{
		if(transcribing)
		{
			doStartStop();
			if(numDisplayed > 0)
				setSelected(0);	
			else
				setSelected(-1);	
		}
	}
}
private void	doStartStop()
{
	if(transcribing)
	{
		transcribing = false;
		buttonStartStop.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.Start"));	//$NON-NLS-1$
		buttonStartStop.setBackground(colorGreen);
		buttonShowOnly.setEnabled(true);
		// Runs after transcribing is cleared, because updateButtons returns early during a
		// session.
		updateButtons();
		buttonBaseLoc.setEnabled(true);
		stopPlayback();
		setInteracting(false);
	}
	else
	{
		// Starting disables filtering and every manifest control, so rows cannot change
		// mid-session.
		buttonStartStop.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.Stop"));	//$NON-NLS-1$
		buttonStartStop.setBackground(colorRed);
		buttonShowOnly.setEnabled(false);
		
		buttonAdd.setEnabled(false);
		buttonRemove.setEnabled(false);
		buttonMoveUp.setEnabled(false);
		buttonMoveDown.setEnabled(false);
		buttonBaseLoc.setEnabled(false);
		setInteracting(false);
		// Set before the play timer so the delayed doPlay runs as part of the session.
		transcribing = true;
		startPlayTimer();
	}
}
private void	stopPlayback()
{
	// Cancels a pending delayed play as well as the running playback.
	stopPlayTimer();
	if(playback != null)
	{
		playback.stop();
		playback = null;
	}
	// Makes any late callback from the stopped playback stale.
	currentListener = null;
}

private void	startPlayTimer()
{
	// Only one delayed play is pending at a time.
	if(playTimerThread != null) stopPlayTimer();
	
	playTimerThread = new Thread(
		new Runnable()
		{
			public void run()
			{		
				try
				{
					// The 200 ms wait means quick selection changes, each of which cancels the
					// previous timer, play only the last row.
					Thread.sleep(200);
					// doPlay touches widgets, so it is posted to the UI thread.
					display.asyncExec(new Runnable()
					{
						public void run()
						{
							doPlay();
						}
					});
				}
				catch(InterruptedException e)
				{ // interrupt thread if activity detected
				}
			}
		},
		TranscriptionPlugin.getResourceString("TranscriptionEditor.TranscriptionThread")//$NON-NLS-1$
	);
	playTimerThread.start();
}
private void	stopPlayTimer()
{
	if(playTimerThread != null)
	{
		playTimerThread.interrupt();
		playTimerThread = null;
	}
}

private void	startTimer()
{
	// Only one auto-skip is pending at a time.
	if(timerThread != null) stopTimer();
	
	timerThread = new Thread(
		new Runnable()
		{
			public void run()
			{		
				try
				{
					// After 3 s the flags are checked on this thread, and only then is the skip
					// posted to the UI thread.
					Thread.sleep(3000);
					if(transcribing && !interacting)
						display.asyncExec(new Runnable()
						{
							public void run()
							{
								doSkip();
							}
						});
				}
				catch(InterruptedException e)
				{ // interrupt thread if activity detected
				}
			}
		},
		TranscriptionPlugin.getResourceString("TranscriptionEditor.TranscriptionThread")//$NON-NLS-1$
	);
	timerThread.start();
}
private void	stopTimer()
{
	if(timerThread != null)
	{
		timerThread.interrupt();
		timerThread = null;
	}
}
public void dispose()
{
	// Ends the session and cancels the timers and playback before the widgets go away.
	transcribing = false;
	setInteracting(false);
	stopPlayback();
	super.dispose();
}

/**
 * Returns the base location
 */
public String	getBaseLocation()
{
	// Never null once an input has been loaded.
	return location;
}

private boolean isJarFile(String filename) {
	if (filename == null) {
		return false;
	}

	// The suffix test is case-sensitive.
	if (filename.endsWith(".jar")) {
		return true;
	}
	return false;
}	
	
private boolean isURI(String filename) {
	if (filename == null) {
		return false;
	}
	// A colon past index 2, so drive letters at index 1 do not count but "file:" does.
	if (filename.indexOf(':') > 2) {
		return true;
	}
	return false;
}
  
/**
 * A contributor supplies either a list of names or a manifest file to merge.
 */
private void addNewManifestItem(IManifestContributor c) {
	//need to see if any new items were added 

	int nOldNumFiles = numFiles;

	ArrayList listNewItems = c.getItems();
	if (listNewItems != null) {
		//add items to values

		String currentEntry;
		for (java.util.Iterator iter = listNewItems.iterator(); iter.hasNext();) {
			currentEntry = (String)iter.next();
			// Entries of two characters or fewer are skipped.
			if (currentEntry.length() > 2) {
				filenameVector.add(numFiles, currentEntry);
				extensionVector.add(numFiles, EMPTY_STRING);
				recognitionVector.add(numFiles, EMPTY_STRING);
				confidenceVector.add(numFiles, EMPTY_STRING);
				recognitionSIVector.add(numFiles, EMPTY_STRING);
				transcriptionSIVector.add(numFiles, EMPTY_STRING);
				transcriptionVector.add(numFiles, EMPTY_STRING);
				
				numFiles++;
			}
		}
	}
	else if (c.isManifestSource()) {
		String strSource = c.getSourcePath();
		// false keeps the current header and base location; the merged rows are rewritten against
		// their own base if it differs.
		loadInputXCRFile(new File(strSource),false);
	}

	
	// The list is refreshed and the editor marked dirty only when rows were added.
	if (numFiles > nOldNumFiles) {
		fillList();
		setDirty(true);
	}
}

private void deleteManifestItem(int item) {
	
	// Maps the list row to its file, then removes that file from all seven Vectors.
	int realItem=displayList[item];

	filenameVector.remove(realItem);
	extensionVector.remove(realItem);
	recognitionVector.remove(realItem);
	confidenceVector.remove(realItem);
	recognitionSIVector.remove(realItem);
	transcriptionSIVector.remove(realItem);
	transcriptionVector.remove(realItem);
	numFiles--;
			
	// Rebuilds the rows and displayList from the shortened Vectors.
	fillList();
	setDirty(true);
}

private void moveManifestItem(int oldItem2, int newItem2) {
	// Rows are mapped to file positions, so with a filter a move can jump several files. Example:
	// rows [2, 5]; moving row 1 up removes file 5 and inserts it at 2, shifting files 2 to 4 down
	// one place.
	int oldItem=displayList[oldItem2];
	int newItem=displayList[newItem2];

	String aFilename = (String)filenameVector.remove(oldItem);
	String aExtension= (String)extensionVector.remove(oldItem);
	String aRecognition= (String)recognitionVector.remove(oldItem);
	String aConfidence= (String)confidenceVector.remove(oldItem);
	String aRecognitionSI= (String)recognitionSIVector.remove(oldItem);
	String aTranscriptionSI= (String)transcriptionSIVector.remove(oldItem);
	String aTranscription= (String)transcriptionVector.remove(oldItem);
	
	filenameVector.add(newItem, aFilename);
	extensionVector.add(newItem, aExtension);
	recognitionVector.add(newItem, aRecognition);
	confidenceVector.add(newItem, aConfidence);
	recognitionSIVector.add(newItem, aRecognitionSI);
	transcriptionSIVector.add(newItem, aTranscriptionSI);
	transcriptionVector.add(newItem, aTranscription);

	fillList();
	// Reselects the moved row by its new list position.
	setSelected(newItem2);
	setDirty(true);
	
}

private void updateButtons() {
	// Play is always enabled here.
	buttonPlay.setEnabled(true);

	// During a session the manifest buttons stay as doStartStop left them.
	if (transcribing) {
		return; //ignore buttons
	}

	int curSelection = listFiles.getSelectionIndex();
	// Index of the last row; Move Down is enabled only when a row is selected and it is not the
	// last.
	int numElements =  listFiles.getItemCount()-1;
	String baseloc = this.getBaseLocation();
	// Add needs a non-empty base location.
	buttonAdd.setEnabled((baseloc!=null)&&(baseloc.length() > 0));
	buttonRemove.setEnabled(curSelection>=0);
	buttonMoveUp.setEnabled(curSelection>0);
	buttonMoveDown.setEnabled((curSelection<numElements)&&(curSelection>=0));
	buttonBaseLoc.setEnabled(true);
}


private AddToManifestWizard openManifestWizard()
{

	// The workbench comes from this editor's site.
	AddToManifestWizard wizard = new AddToManifestWizard(1);
	wizard.init(getSite().getWorkbenchWindow().getWorkbench(), null);
	WizardDialog wd = new AddToManifestWizardDialog(
			shell,
			wizard);
	wd.create();
	wd.open();
	// Returns the wizard itself so the caller can read its items after open returns.
	return wizard;
}




}
