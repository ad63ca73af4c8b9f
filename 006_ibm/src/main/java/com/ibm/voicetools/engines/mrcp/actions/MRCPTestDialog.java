/*
 * Builds an SWT test panel for MRCP speech engines and sends each button press to a method that
 * drives one shared MRCPInterface. The panel has five groups: server settings, a grammar test, a
 * synthesize section, a command section and a results log. init creates the interface lazily from
 * the three server setting fields and registers this object as its listener. Engine callbacks
 * therefore arrive in status, which may fetch extra package or property data and then posts text
 * to the results box through the display's async queue. All widgets and the interface live in
 * static fields, so createGUI must run before any handler or init reads them.
 */
package com.ibm.voicetools.engines.mrcp.actions;

import com.ibm.voicetools.engines.EngineGrammarTestListener;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.engines.mrcp.MRCPInterface;
import com.ibm.voicetools.engines.mrcp.MRCPTestSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Serves both as a JFace dialog, whose area createGUI fills, and as the listener handed to the
 * engine interface; of the listener methods only status does any work.
 */
public class MRCPTestDialog extends Dialog implements
		EngineGrammarTestListener {

	/**
	 * Reco server URL; init passes its text as the first MRCPTestSettings argument, and
	 * verifyConnection checks it on first use.
	 */
	public static Text recoServer;
	/**
	 * Synth server URL; init passes it to the settings, and the first verifyConnection checks it
	 * after the reco URL.
	 */
	public static Text synthServer;
	/**
	 * Log file path given to the engine settings and read back line by line by the View Log
	 * button.
	 */
	public static Text txtLogFile;
	/**
	 * Counter for package files fetched in status; it is incremented before use, so the first file
	 * name ends in 1.
	 */
	public static int count=0;
	/**
	 * Results box; every handler and callback appends its output here. Because it is static, a
	 * second createGUI call rebinds it to the newest widget.
	 */
	static Text results=null;
	static Text cmd=null;
	/**
	 * Grammar paths or builtin URIs; both Recognize and Define Grammar read the whole list.
	 */
	static List lstGrammarList=null;
	/**
	 * Path of the audio file sent to testAudioFile.
	 */
	static Text AudioFile=null;
	static Text txtNBest;
	/**
	 * Output directory prefix; file names are concatenated to it with no separator added, so it
	 * must end with one.
	 */
	static Text txtOutputAudioFile;
	/**
	 * Text files to synthesize; while it holds any entry, the typed text is ignored.
	 */
	static List lstTextFiles;
	static Text txtTTSText;
	static Button btnAbort;
	/**
	 * Base name for package files: status appends the counter and ".pkg", and TerminateServer
	 * passes it as is to getCompilerMessages.
	 */
	static String pkgName="c:/test";

	/**
	 * Only init creates it, and only when a handler finds it null. After that every handler reuses
	 * it, so edits to the server fields after first use do not reach it.
	 */
	public static MRCPInterface mrcpIFace=null;
	static EngineGrammarTestListener listener=null;
	
	/**
	 * The single d gives the day of month without padding, so names from now() are not fixed
	 * width.
	 */
	final static SimpleDateFormat dateFormat 
	  = new SimpleDateFormat("yyyyMMdHHmmssSSS");

	/**
	 * Timestamp string used as the base name of both the temporary text file and the audio output
	 * in runSynthesize.
	 */
	public static String now() {
	  return dateFormat.format(new Date());
	}

	/**
	 * Runs the panel without the JFace dialog machinery: createGUI fills a plain shell, and the
	 * loop dispatches events until the shell is closed. No OK or Cancel buttons are created on
	 * this path.
	 */
	public static void main(String[] args) 
	{
		Display display = new Display();
	    Shell shell = new Shell();
	    MRCPTestDialog dlg=new MRCPTestDialog(shell);
	    dlg.createGUI(shell);
	    shell.open();
	    while (!shell.isDisposed()) {	      
	      if (!display.readAndDispatch())
	        display.sleep();
	    }
	}
	/**
	 * Protected, so outside this package only main or a subclass builds the dialog.
	 */
	protected MRCPTestDialog (Shell parentShell) {

		super(parentShell);
	}
	/**
	 * Lets the JFace Dialog build its standard area, then createGUI resizes that area and replaces
	 * its layout with a FormLayout.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container =(Composite) super.createDialogArea(parent);
		createGUI(container);		
		return container;
	}
	/**
	 * Creates only the standard OK and Cancel buttons; neither has extra handling here, so both
	 * just close the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
	 * Places every widget with absolute pixel offsets: FormAttachment(0, n) means 0% of the parent
	 * plus n pixels, so left 335 and right 575 give a group 240 pixels wide. The few
	 * FormAttachment(2, 0) and (1, 0) edges sit at 2% or 1% of the parent size instead. Handlers
	 * reach the widgets through static fields, and the shell parameter is final so the file-dialog
	 * handlers can use its shell.
	 */
	public void createGUI(final Composite shell)
	{
	    			    // Sets the fixed size the offsets below are laid out for; the synthesize
	    			    // and results groups end at y 515, inside the 559 height.
	    			    shell.setSize(595, 559);
	    			    FormLayout meForm=new FormLayout();
	    			    shell.setLayout(meForm);
	    		    	// Synthesize group: right column, below the grammar test group (y 280 to
	    		    	// 515).
	    		    	Group grpSynth=new Group(shell, SWT.NONE);
	    		    	grpSynth.setText("Synthesize");
	    		    	final FormData grpLayoutTest = new FormData();
	    		    	grpLayoutTest.bottom = new FormAttachment(0, 515);
	    		    	grpLayoutTest.right = new FormAttachment(0, 575);
	    		    	grpLayoutTest.top = new FormAttachment(0, 280);
	    		    	grpLayoutTest.left = new FormAttachment(0, 335);
	    		    	grpSynth.setLayoutData(grpLayoutTest);
	    		    	FormLayout grpTestForm=new FormLayout();
	    		    	grpSynth.setLayout(grpTestForm);
	    		    	
	    			    	// Adds the picked text files to the synthesize list.
	    			    	final Button btnBrowse = new Button(grpSynth, SWT.NONE);
	    			    	btnBrowse.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			                // SWT.MULTI lets the user pick several files at once;
	    			                // getFileNames then returns bare names relative to
	    			                // getFilterPath.
	    			                final FileDialog dialog = new FileDialog(shell.getShell(), SWT.OPEN|SWT.MULTI);
	    			                dialog.setFilterNames(new String[] {"Text File", "All Files (*.*)"});
	    			                dialog.setFilterExtensions(new String[] {"*.txt", "*.*"}); //Windows wild cards
	    			                dialog.setFilterPath("c:\\");
	    			                dialog.setFileName("C:/audio/Test.txt");
	    			                dialog.open();
	    			                // The result of open is not checked; only the names returned
	    			                // here decide what gets added.
	    			                String[] selectedFiles = dialog.getFileNames();
	    			                if(selectedFiles!=null)
	    			                {
	    			                	for(int i =0;i<selectedFiles.length;i++)
	    			                	{
	    			                		// Rebuilds full paths with File.separator.
	    			                		// runSynthesize later cuts the file name at the last
	    			                		// backslash, which matches the backslash separator on
	    			                		// Windows.
	    			                		lstTextFiles.add(dialog.getFilterPath()+ File.separator + selectedFiles[i]);
	    			                	}    			                	
	    			                }
	    			    		}
	    			    	});
	    			    	final FormData formData_9 = new FormData();
	    			    	formData_9.bottom = new FormAttachment(0, 40);
	    			    	formData_9.right = new FormAttachment(0, 230);
	    			    	formData_9.top = new FormAttachment(0, 15);
	    			    	formData_9.left = new FormAttachment(0, 205);
	    			    	btnBrowse.setLayoutData(formData_9);
	    			    	btnBrowse.setText("...");

	    			    	
	    			    	final Button btnDel = new Button(grpSynth, SWT.NONE);
	    			    	btnDel.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			// getSelectionIndex gives -1 when nothing is selected, so the
	    			    			// button then does nothing.
	    			    			int indexDel=lstTextFiles.getSelectionIndex();
	    			    			if(indexDel!=-1){
	    			    			lstTextFiles.remove(indexDel);
	    			    			}
	    			    		}
	    			    	});
	    			    	final FormData formData_4 = new FormData();
	    			    	formData_4.bottom = new FormAttachment(0, 70);
	    			    	formData_4.right = new FormAttachment(0, 230);
	    			    	formData_4.top = new FormAttachment(0, 45);
	    			    	formData_4.left = new FormAttachment(0, 205);
	    			    	btnDel.setLayoutData(formData_4);
	    			    	btnDel.setText("del");

	    			    	
	    			    	final Label lblOutputAudioFile = new Label(grpSynth, SWT.NONE);
	    			    	final FormData formData_3 = new FormData();
	    			    	formData_3.bottom = new FormAttachment(0, 190);
	    			    	formData_3.right = new FormAttachment(0, 100);
	    			    	formData_3.top = new FormAttachment(0, 170);
	    			    	formData_3.left = new FormAttachment(0, 0);
	    			    	lblOutputAudioFile.setLayoutData(formData_3);
	    			    	lblOutputAudioFile.setText("Output directory:");

	    			    	
	    			    	// Like every button in this panel, it acts on mouseDown, so activating
	    			    	// it from the keyboard does not run its handler.
	    			    	final Button btnSynthesize = new Button(grpSynth, SWT.NONE);
	    			    	final FormData formData_2 = new FormData();
	    			    	formData_2.bottom = new FormAttachment(0, 215);
	    			    	formData_2.right = new FormAttachment(0, 230);
	    			    	formData_2.top = new FormAttachment(0, 190);
	    			    	formData_2.left = new FormAttachment(0, 145);
	    			    	btnSynthesize.setLayoutData(formData_2);
	    			    	btnSynthesize.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			
	    			    			// An empty list means the typed text is synthesized through a
	    			    			// temporary file; with any entry, only the listed files are
	    			    			// synthesized.
	    			    			if(lstTextFiles.getItemCount()==0)
	    			    			{
	    			    				runSynthesize(null);
	    			    			}
	    			    			else
	    			    			{
	    			    				runSynthesize(lstTextFiles.getItems());
	    			    			}
	    			    		}
	    			    	});
	    			    	btnSynthesize.setText("Synthesize");

	    			    	
	    			    	txtOutputAudioFile = new Text(grpSynth,SWT.BORDER);
	    			    	final FormData formData_18 = new FormData();
	    			    	formData_18.bottom = new FormAttachment(0, 215);
	    			    	formData_18.right = new FormAttachment(0, 135);
	    			    	formData_18.top = new FormAttachment(0, 190);
	    			    	formData_18.left = new FormAttachment(0, 0);
	    			    	txtOutputAudioFile.setLayoutData(formData_18);
	    			    	// The default output prefix ends in a slash because runSynthesize
	    			    	// appends the bare file name directly.
	    			    	txtOutputAudioFile.setText("c:/audio/");

	    			    	
	    			    	final Label lblTextFile = new Label(grpSynth, SWT.NONE);
	    			    	final FormData formData_8 = new FormData();
	    			    	formData_8.bottom = new FormAttachment(0, 15);
	    			    	formData_8.right = new FormAttachment(0, 165);
	    			    	formData_8.top = new FormAttachment(0, 0);
	    			    	formData_8.left = new FormAttachment(0, 0);
	    			    	lblTextFile.setLayoutData(formData_8);
	    			    	lblTextFile.setText("Text File:");

	    			    	
	    			    	lstTextFiles = new List(grpSynth, SWT.BORDER);
	    			    	final FormData formData_10 = new FormData();
	    			    	formData_10.bottom = new FormAttachment(0, 105);
	    			    	formData_10.right = new FormAttachment(0, 195);
	    			    	formData_10.top = new FormAttachment(0, 15);
	    			    	formData_10.left = new FormAttachment(0, 0);
	    			    	lstTextFiles.setLayoutData(formData_10);

	    			    	
	    			    	// Multi-line text used only when the file list is empty; if left
	    			    	// unchanged, its placeholder text is spoken as is.
	    			    	txtTTSText = new Text(grpSynth,SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
	    			    	txtTTSText.setText("Type text here..");
	    			    	final FormData formData_12 = new FormData();
	    			    	formData_12.bottom = new FormAttachment(0, 165);
	    			    	formData_12.right = new FormAttachment(0, 215);
	    			    	formData_12.top = new FormAttachment(0, 115);
	    			    	formData_12.left = new FormAttachment(0, 0);
	    			    	txtTTSText.setLayoutData(formData_12);
	    			    	
	    			    	final Label lblOr_1 = new Label(grpSynth, SWT.NONE);
	    			    	final FormData formData_6 = new FormData();
	    			    	formData_6.bottom = new FormAttachment(0, 110);
	    			    	formData_6.right = new FormAttachment(0, 220);
	    			    	formData_6.top = new FormAttachment(0, 90);
	    			    	formData_6.left = new FormAttachment(0, 200);
	    			    	lblOr_1.setLayoutData(formData_6);
	    			    	lblOr_1.setText("OR");
	    			    	
	    		    	// Grammar test group: right column top, y 15 to 275.
	    		    	Group grpTest=new Group(shell, SWT.NONE);
	    		    	grpTest.setText("Grammar Test");
	    		    	final FormData grpLayout = new FormData();
	    		    	grpLayout.bottom = new FormAttachment(0, 275);
	    		    	grpLayout.right = new FormAttachment(0, 570);
	    		    	grpLayout.top = new FormAttachment(0, 15);
	    		    	grpLayout.left = new FormAttachment(0, 335);
	    		    	grpTest.setLayoutData(grpLayout);
	    		    	FormLayout grpTestForm_1=new FormLayout();
	    		    	grpTest.setLayout(grpTestForm_1);
	    			    	// Recognize sets the grammars, the N-best value and then the audio
	    			    	// file on the interface, in that order.
	    			    	final Button btnRecognize = new Button(grpTest, SWT.NONE);
	    			    	final FormData formData_5 = new FormData();
	    			    	formData_5.bottom = new FormAttachment(0, 240);
	    			    	formData_5.right = new FormAttachment(0, 130);
	    			    	formData_5.top = new FormAttachment(0, 215);
	    			    	formData_5.left = new FormAttachment(0, 70);
	    			    	btnRecognize.setLayoutData(formData_5);
	    			    	btnRecognize.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			runRecognize();
	    			    		}
	    			    	});
	    			    	btnRecognize.setText("Recognize");

	    			    	
	    			    	final Label lblNbest = new Label(grpTest, SWT.NONE);
	    			    	final FormData formData_14 = new FormData();
	    			    	formData_14.bottom = new FormAttachment(0, 240);
	    			    	formData_14.right = new FormAttachment(0, 30);
	    			    	formData_14.top = new FormAttachment(0, 220);
	    			    	formData_14.left = new FormAttachment(0, 0);
	    			    	lblNbest.setLayoutData(formData_14);
	    			    	lblNbest.setText("N-Best");

	    			    	
	    			    	txtNBest = new Text(grpTest, SWT.BORDER);
	    			    	final FormData formData_16 = new FormData();
	    			    	formData_16.bottom = new FormAttachment(0, 235);
	    			    	formData_16.right = new FormAttachment(0, 60);
	    			    	formData_16.top = new FormAttachment(0, 215);
	    			    	formData_16.left = new FormAttachment(0, 35);
	    			    	txtNBest.setLayoutData(formData_16);
	    			    	// Parsed with Integer.parseInt on Recognize. Text that is not a whole
	    			    	// number is reported in results, and testAudioFile is not reached.
	    			    	txtNBest.setText("1");

	    			    	
	    			    	// Picks the single audio file for recognition.
	    			    	final Button btnBrowseAudio = new Button(grpTest, SWT.NONE);
	    			    	final FormData formData_15 = new FormData();
	    			    	formData_15.bottom = new FormAttachment(0, 210);
	    			    	formData_15.right = new FormAttachment(0, 220);
	    			    	formData_15.top = new FormAttachment(0, 185);
	    			    	formData_15.left = new FormAttachment(0, 185);
	    			    	btnBrowseAudio.setLayoutData(formData_15);
	    			    	btnBrowseAudio.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			                // A SAVE dialog is used, so a file name that does not yet
	    			                // exist can also be chosen.
	    			                final FileDialog dialog = new FileDialog(shell.getShell(), SWT.SAVE);
	    			                dialog.setFilterNames(new String[] {"Audio File", "All Files (*.*)"});
	    			                dialog.setFilterExtensions(new String[] {"*.ulw", "*.*"}); //Windows wild cards
	    			                dialog.setFilterPath("c:\\");
	    			                dialog.setFileName("C:/del/x.ulw");
	    			                // open returns null on cancel, which leaves the current audio
	    			                // path unchanged.
	    			                if(dialog.open()==null)
	    			                	return;
	    			                String selectedFile = dialog.getFileName();
	    			                if(selectedFile!=null)
	    			                {
	    			                	AudioFile.setText(dialog.getFilterPath()+File.separator+selectedFile);
	    			                }
	    			    		}
	    			    	});
	    			    	btnBrowseAudio.setText("...");

	    			    	
	    			    	AudioFile = new Text(grpTest, SWT.BORDER);
	    			    	final FormData formData_17 = new FormData();
	    			    	formData_17.bottom = new FormAttachment(0, 210);
	    			    	formData_17.right = new FormAttachment(0, 180);
	    			    	formData_17.top = new FormAttachment(0, 185);
	    			    	formData_17.left = new FormAttachment(0, 0);
	    			    	AudioFile.setLayoutData(formData_17);
	    			    	AudioFile.setText("c:/del/x.ulw");

	    			    	
	    			    	final Label lblGrammarFiles = new Label(grpTest, SWT.NONE);
	    			    	final FormData formData_2FormAttachment = new FormData();
	    			    	formData_2FormAttachment.bottom = new FormAttachment(0, 15);
	    			    	formData_2FormAttachment.right = new FormAttachment(2, 145);
	    			    	formData_2FormAttachment.top = new FormAttachment(0, 0);
	    			    	formData_2FormAttachment.left = new FormAttachment(2, 0);
	    			    	lblGrammarFiles.setLayoutData(formData_2FormAttachment);
	    			    	lblGrammarFiles.setText("Grammar Files:");

	    			    	
	    			    	final Button btnBrowseGrammar = new Button(grpTest, SWT.NONE);
	    			    	final FormData formData_1 = new FormData();
	    			    	formData_1.bottom = new FormAttachment(0, 35);
	    			    	formData_1.right = new FormAttachment(0, 225);
	    			    	formData_1.top = new FormAttachment(0, 15);
	    			    	formData_1.left = new FormAttachment(0, 195);
	    			    	btnBrowseGrammar.setLayoutData(formData_1);
	    			    	btnBrowseGrammar.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			                final FileDialog dialog = new FileDialog(shell.getShell(), SWT.OPEN|SWT.MULTI);
	    			                dialog.setFilterNames(new String[] {"Grammar Files", "All Files (*.*)"});
	    			                dialog.setFilterExtensions(new String[] {"*.grxml", "*.*"}); //Windows wild cards
	    			                dialog.setFilterPath("c:\\");
	    			                dialog.setFileName("icecream.grxml");
	    			                dialog.open();
	    			                String[] selectedFiles = dialog.getFileNames();
	    			                if(selectedFiles!=null)
	    			                {
	    			                	for(int i =0;i<selectedFiles.length;i++)
	    			                	{
	    			                		lstGrammarList.add(dialog.getFilterPath()+File.separator+selectedFiles[i]);
	    			                	}
	    			                }
	    			    		}
	    			    	});
	    			    	btnBrowseGrammar.setText("...");

	    			    	
	    			    	// Grammar list shared by Recognize and Define Grammar; both send every
	    			    	// entry, whether selected or not.
	    			    	lstGrammarList = new List(grpTest, SWT.BORDER);
	    			    	final FormData formData = new FormData();
	    			    	formData.bottom = new FormAttachment(0, 160);
	    			    	formData.right = new FormAttachment(0, 190);
	    			    	formData.top = new FormAttachment(0, 15);
	    			    	formData.left = new FormAttachment(2, 0);
	    			    	lstGrammarList.setLayoutData(formData);
	    			    	// Preloaded builtin grammar URI, so Recognize has a grammar before any
	    			    	// file is added.
	    			    	lstGrammarList.add("builtin:/grammar/currency");

	    			    	
	    			    	final Label lblAudioFile = new Label(grpTest, SWT.NONE);
	    			    	final FormData formData_1FormAttachment = new FormData();
	    			    	formData_1FormAttachment.bottom = new FormAttachment(0, 180);
	    			    	formData_1FormAttachment.right = new FormAttachment(0, 60);
	    			    	formData_1FormAttachment.top = new FormAttachment(0, 165);
	    			    	formData_1FormAttachment.left = new FormAttachment(0, 0);
	    			    	lblAudioFile.setLayoutData(formData_1FormAttachment);
	    			    	lblAudioFile.setText("Audio File:");

	    			    	
	    			    	// Removes the selected grammar; -1 means no selection and is skipped.
	    			    	final Button btnDel_1 = new Button(grpTest, SWT.NONE);
	    			    	btnDel_1.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			int indexDel=lstGrammarList.getSelectionIndex();
	    			    			if(indexDel!=-1){
	    			    			lstGrammarList.remove(indexDel);
	    			    			}
	    			    		}
	    			    	});
	    			    	final FormData formData_3FormAttachment = new FormData();
	    			    	formData_3FormAttachment.bottom = new FormAttachment(0, 65);
	    			    	formData_3FormAttachment.right = new FormAttachment(0, 225);
	    			    	formData_3FormAttachment.top = new FormAttachment(0, 40);
	    			    	formData_3FormAttachment.left = new FormAttachment(0, 195);
	    			    	btnDel_1.setLayoutData(formData_3FormAttachment);
	    			    	btnDel_1.setText("del");

	    			    	
	    			    	// Sends all grammars with the flag set to true, while Recognize sends
	    			    	// them with false.
	    			    	final Button btnDefineGrammar = new Button(grpTest, SWT.NONE);
	    			    	btnDefineGrammar.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			runDefineGrammar(lstGrammarList.getItems());
	    			    		}
	    			    	});
	    			    	final FormData formData_2FormAttachment_1 = new FormData();
	    			    	formData_2FormAttachment_1.bottom = new FormAttachment(0, 240);
	    			    	formData_2FormAttachment_1.right = new FormAttachment(0, 220);
	    			    	formData_2FormAttachment_1.top = new FormAttachment(0, 215);
	    			    	formData_2FormAttachment_1.left = new FormAttachment(0, 135);
	    			    	btnDefineGrammar.setLayoutData(formData_2FormAttachment_1);
	    			    	btnDefineGrammar.setText("Define Grammar");

	    		    	// Server settings group: left column top, holding the three values init
	    		    	// reads.
	    		    	Group grpInitServer=new Group(shell, SWT.NONE);
	    		    	grpInitServer.setText("Server Settings");
	    		    	final FormData layoutGrpConsole = new FormData();
	    		    	layoutGrpConsole.bottom = new FormAttachment(0, 120);
	    		    	layoutGrpConsole.right = new FormAttachment(0, 315);
	    		    	layoutGrpConsole.top = new FormAttachment(0, 15);
	    		    	layoutGrpConsole.left = new FormAttachment(0, 5);
	    		    	grpInitServer.setLayoutData(layoutGrpConsole);
	    		    	final FormLayout gouForm=new FormLayout();
	    		    	grpInitServer.setLayout(gouForm);
	    		    	
	    			    	txtLogFile = new Text(grpInitServer, SWT.BORDER);
	    			    	final FormData txtFormLog = new FormData();
	    			    	txtFormLog.bottom = new FormAttachment(0, 80);
	    			    	txtFormLog.right = new FormAttachment(0, 280);
	    			    	txtFormLog.top = new FormAttachment(0, 60);
	    			    	txtFormLog.left = new FormAttachment(0, 80);
	    			    	txtLogFile.setLayoutData(txtFormLog);
	    			    	txtLogFile.setText("c:/mrcp.log");

	    			    	synthServer = new Text(grpInitServer, SWT.BORDER);
	    			    	final FormData recoFormAttachmentSynth = new FormData();
	    			    	recoFormAttachmentSynth.bottom = new FormAttachment(0, 55);
	    			    	recoFormAttachmentSynth.right = new FormAttachment(0, 280);
	    			    	recoFormAttachmentSynth.top = new FormAttachment(0, 30);
	    			    	recoFormAttachmentSynth.left = new FormAttachment(0, 80);
	    			    	synthServer.setLayoutData(recoFormAttachmentSynth);
	    			    	synthServer.setText("rtsp://203.0.113.22/media/synthesizer");

	    			    	recoServer = new Text(grpInitServer, SWT.BORDER);
	    			    	final FormData recoFormAttachment = new FormData();
	    			    	recoFormAttachment.bottom = new FormAttachment(0, 25);
	    			    	recoFormAttachment.right = new FormAttachment(0, 280);
	    			    	recoFormAttachment.top = new FormAttachment(0, 0);
	    			    	recoFormAttachment.left = new FormAttachment(0, 80);
	    			    	recoServer.setLayoutData(recoFormAttachment);
	    			    	recoServer.setText("rtsp://203.0.113.22/media/recognizer");

	    			    	
	    			    	
	    			    	final Label lblSynthserver = new Label(grpInitServer, SWT.NONE);
	    			    	final FormData labelFormDataSynth = new FormData();
	    			    	labelFormDataSynth.bottom = new FormAttachment(0, 55);
	    			    	labelFormDataSynth.right = new FormAttachment(0, 70);
	    			    	labelFormDataSynth.top = new FormAttachment(0, 30);
	    			    	labelFormDataSynth.left = new FormAttachment(0, 0);
	    			    	lblSynthserver.setLayoutData(labelFormDataSynth);
	    			    	lblSynthserver.setText("Synth Server");
	    			    	
	    			    	final Label lblLogFile = new Label(grpInitServer, SWT.NONE);
	    			    	final FormData labelFormDataLog = new FormData();
	    			    	labelFormDataLog.bottom = new FormAttachment(0, 75);
	    			    	labelFormDataLog.right = new FormAttachment(0, 60);
	    			    	labelFormDataLog.top = new FormAttachment(0, 60);
	    			    	labelFormDataLog.left = new FormAttachment(0, 0);
	    			    	lblLogFile.setLayoutData(labelFormDataLog);
	    			    	lblLogFile.setText("Log File:");

	    			    	final Label lblRecoserver = new Label(grpInitServer, SWT.NONE);
	    			    	final FormData formData_13FormAttachment = new FormData();
	    			    	formData_13FormAttachment.bottom = new FormAttachment(0, 25);
	    			    	formData_13FormAttachment.right = new FormAttachment(0, 65);
	    			    	formData_13FormAttachment.top = new FormAttachment(0, 0);
	    			    	formData_13FormAttachment.left = new FormAttachment(0, 0);
	    			    	lblRecoserver.setLayoutData(formData_13FormAttachment);
	    			    	lblRecoserver.setText("Reco Server");

	    		    	// Command mode group: its abort and verify buttons act on the shared
	    		    	// interface.
	    		    	Group grpCommand=new Group(shell, SWT.NONE);
	    		    	grpCommand.setText("Command Mode");
	    		    	final FormData formDataGroupCmd = new FormData();
	    		    	formDataGroupCmd.bottom = new FormAttachment(0, 260);
	    		    	formDataGroupCmd.right = new FormAttachment(0, 320);
	    		    	formDataGroupCmd.top = new FormAttachment(0, 125);
	    		    	formDataGroupCmd.left = new FormAttachment(0, 0);
	    		    	grpCommand.setLayoutData(formDataGroupCmd);
	    		    	final FormLayout grpFormCmd=new FormLayout();
	    		    	grpCommand.setLayout(grpFormCmd);
	    		    		
	    			    	
	    			    	cmd=new Text(grpCommand, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
	    			    	final FormData txtFormAttCmd = new FormData();
	    			    	txtFormAttCmd.bottom = new FormAttachment(0, 90);
	    			    	txtFormAttCmd.right = new FormAttachment(0, 305);
	    			    	txtFormAttCmd.top = new FormAttachment(0, 5);
	    			    	txtFormAttCmd.left = new FormAttachment(1, 0);
	    			    	cmd.setLayoutData(txtFormAttCmd);
	    			    	cmd.append("-asrUrl\n\r");
	    			    	cmd.append("rtsp://203.0.113.22/media/recognizer\n\r");
	    			    	cmd.append("-ttsUrl\n\r");
	    			    	cmd.append("rtsp://203.0.113.22/media/synthesizer\n\r");
	    			    	cmd.append("define\n\r");
	    			    	cmd.append("-grammar\n\r");
	    			    	cmd.append("c:/icecream.grxml\n\r");
	    			    	
	    			    	final Button btnRunCommand = new Button(grpCommand, SWT.NONE);
	    			    	btnRunCommand.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    		}
	    			    	});
	    			    	final FormData btnRunFormAtt = new FormData();
	    			    	btnRunFormAtt.bottom = new FormAttachment(0, 115);
	    			    	btnRunFormAtt.right = new FormAttachment(0, 90);
	    			    	btnRunFormAtt.top = new FormAttachment(0, 90);
	    			    	btnRunFormAtt.left = new FormAttachment(0, 0);
	    			    	btnRunCommand.setLayoutData(btnRunFormAtt);
	    			    	btnRunCommand.setText("Run Command");

	    			    	
	    			    	// Abort stops the current engine test, creating the interface first if
	    			    	// none exists.
	    			    	btnAbort = new Button(grpCommand, SWT.NONE);
	    			    	btnAbort.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			abortCommand();
	    			    		}
	    			    	});
	    			    	final FormData btnAbortFormAtt = new FormData();
	    			    	btnAbortFormAtt.bottom = new FormAttachment(0, 115);
	    			    	btnAbortFormAtt.right = new FormAttachment(0, 185);
	    			    	btnAbortFormAtt.top = new FormAttachment(0, 90);
	    			    	btnAbortFormAtt.left = new FormAttachment(0, 95);
	    			    	btnAbort.setLayoutData(btnAbortFormAtt);
	    			    	btnAbort.setText("Abort Command");

	    			    	final Button btnVerify = new Button(grpCommand, SWT.NONE);
	    			    	final FormData btnVerifyAtt = new FormData();
	    			    	btnVerifyAtt.bottom = new FormAttachment(0, 115);
	    			    	btnVerifyAtt.right = new FormAttachment(0, 305);
	    			    	btnVerifyAtt.top = new FormAttachment(0, 90);
	    			    	btnVerifyAtt.left = new FormAttachment(0, 190);
	    			    	btnVerify.setLayoutData(btnVerifyAtt);
	    			    	btnVerify.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			verifyConnection();
	    			    			
	    			    		}
	    			    	});
	    			    	btnVerify.setText("Verify Connection");
	    		    	// Results group: left column bottom, holding the shared results box and
	    		    	// its three buttons.
	    		    	Group grpRes=new Group(shell, SWT.NONE);
	    		    	grpRes.setText("Results");
	    		    	final FormData formDataGrpRes = new FormData();
	    		    	formDataGrpRes.bottom = new FormAttachment(0, 515);
	    		    	formDataGrpRes.right = new FormAttachment(0, 320);
	    		    	formDataGrpRes.top = new FormAttachment(0, 265);
	    		    	formDataGrpRes.left = new FormAttachment(0, 5);
	    		    	grpRes.setLayoutData(formDataGrpRes);
	    		    	final FormLayout grpFormRes=new FormLayout();
	    		    	grpRes.setLayout(grpFormRes);
	    		    	
	    			    	results = new Text(grpRes, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
	    			    	final FormData txtFormResults = new FormData();
	    			    	txtFormResults.bottom = new FormAttachment(0, 190);
	    			    	txtFormResults.right = new FormAttachment(0, 305);
	    			    	txtFormResults.top = new FormAttachment(0, 5);
	    			    	txtFormResults.left = new FormAttachment(0, 5);
	    			    	results.setLayoutData(txtFormResults);
	    			    	// Raises the limit to the maximum so long result logs keep appending
	    			    	// instead of stopping at a smaller limit.
	    			    	results.setTextLimit(Text.LIMIT);

	    			    	
	    			    	// Appends the compiler messages for pkgName to the results.
	    			    	final Button btnTermServer = new Button(grpRes, SWT.NONE);
	    			    	btnTermServer.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			TerminateServer();
	    			    		}
	    			    	});
	    			    	final FormData term = new FormData();
	    			    	term.bottom = new FormAttachment(0, 225);
	    			    	term.right = new FormAttachment(0, 130);
	    			    	term.top = new FormAttachment(0, 200);
	    			    	term.left = new FormAttachment(0, 0);
	    			    	btnTermServer.setLayoutData(term);
	    			    	btnTermServer.setText("Terminate Server Conn");
	    			    	// Clear only empties the box; it does not touch the log file or the
	    			    	// interface.
	    			    	Button btnClear = new Button(grpRes, SWT.NONE);
	    			    	btnClear.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			results.setText("");
	    			    		}
	    			    	});
	    			    	final FormData clear = new FormData();
	    			    	clear.bottom = new FormAttachment(0, 225);
	    			    	clear.right = new FormAttachment(0, 205);
	    			    	clear.top = new FormAttachment(0, 200);
	    			    	clear.left = new FormAttachment(0, 135);
	    			    	btnClear.setLayoutData(clear);
	    			    	btnClear.setText("Clear results");
	    			    	// Appends the log file to the results rather than replacing them.
	    			    	Button btnViewLog = new Button(grpRes, SWT.NONE);
	    			    	btnViewLog.addMouseListener(new MouseAdapter() {
	    			    		public void mouseDown(MouseEvent e) {
	    			    			try {
	    								// The path is read when the button is pressed, so edits to
	    								// the log field take effect here even after init.
	    								BufferedReader reader=new BufferedReader(new FileReader(txtLogFile.getText()));
	    								String strLine = null;
	    								try {
	    								while( (strLine = reader.readLine()) != null)
	    								{
	    									results.append(strLine+"\n");
	    								}
	    								} finally {
	    									reader.close();
	    								}
	    							} catch (IOException e1) 
	    							{
	    								// Read errors, including a missing log file, go only to
	    								// standard error; the results box shows nothing.
	    								e1.printStackTrace();
	    							}
	    			    		}
	    			    	});
	    			    	final FormData viewLog = new FormData();
	    			    	viewLog.bottom = new FormAttachment(0, 225);
	    			    	viewLog.right = new FormAttachment(0, 280);
	    			    	viewLog.top = new FormAttachment(0, 200);
	    			    	viewLog.left = new FormAttachment(0, 210);
	    			    	btnViewLog.setLayoutData(viewLog);
	    			    	btnViewLog.setText("View Log");
	    				}
		/**
		 * Both branches end in stopTest; the null branch builds the interface first so that
		 * stopTest has an object to act on.
		 */
		protected void abortCommand()
		{
			if(mrcpIFace==null)
			{
				init();
				mrcpIFace.stopTest();
			}
			else
			{
				mrcpIFace.stopTest();
			}	
		}
		/**
		 * On first use, builds the interface, checks each server URL separately and reports the
		 * outcome in a message box. Later uses call the no-argument verifyConnection, and this
		 * method opens no box.
		 */
		protected void verifyConnection()
		{
			if(mrcpIFace==null)
			{
				init();
				String strErrReco="";
				String strErrSynth="";
				if(mrcpIFace!=null)
				{
					// An empty string means success; any other text is the failure detail, added
					// after the label.
					strErrReco=mrcpIFace.verifyConnection(recoServer.getText());
				}
				if(mrcpIFace!=null)
				{
					strErrSynth=mrcpIFace.verifyConnection(synthServer.getText());
				}
				String strMessage="";
				// Worked case: reco returns "" and synth returns "timeout". The message gets a
				// reco success line and then the synth label followed directly by that text, and
				// an error box opens.
				if(strErrReco.compareTo("")!=0)
				{
					strMessage+="Reco ConnectionFailed"+strErrReco+"\n";
				}
				else
				{
					strMessage+="Reco Connection Success \n";
				}
				if(strErrSynth.compareTo("")!=0)
				{
					strMessage+="Synth Connection Failed"+strErrSynth;
				}
				else
				{
					strMessage+="Synth Connection Success";
				}
				// Either failure opens the error box with the full message; only full success
				// shows the short information text.
				if(strErrReco.compareTo("")!=0 || strErrSynth.compareTo("")!=0)
				{
					// The parent shell comes from the plugin's active workbench window, not from
					// this dialog.
					MessageDialog.openError(MRCPEnginesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), null,
							strMessage);	
				}
				else
				{
					MessageDialog.openInformation(MRCPEnginesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), null,
							"Connections successful");
					
				}				
			}
			else
			{
				mrcpIFace.verifyConnection();
			}
		}
		/**
		 * Grammars are set before N-best is parsed, so they reach the interface even when the
		 * N-best text is rejected.
		 */
		protected void runRecognize()
		{
			if(mrcpIFace==null)
				init();
			mrcpIFace.setGrammars(lstGrammarList.getItems(), false);
			try {
				// For example "3" sets three results; "3.5" or empty text throws and is reported
				// below.
				mrcpIFace.setMaxNBest(Integer.parseInt(txtNBest.getText()));
			} catch (NumberFormatException e) {
				results.append("Invalid N-Best value: "+txtNBest.getText()+"\n");
				return;
			}
			mrcpIFace.testAudioFile(AudioFile.getText());
		}
		/**
		 * A null uPaths means the typed text is spoken; otherwise each path is spoken to its own
		 * .au file under the output prefix.
		 */
		protected void runSynthesize(String []uPaths)
		{
			if(mrcpIFace==null)
			{
				init();
			}
			// Each file has its own try, so an IOException on one file is printed and the loop
			// moves on to the next.
			if(uPaths!=null)
			{
				for(int n=0;n<uPaths.length;n++)
				{					
					try {
						String strPath =uPaths[n];
						
						// Keeps the part after the last backslash; with none, lastIndexOf gives -1
						// and the +1 makes it 0, so the whole path is kept. For example
						// "C:\texts\hello.txt" becomes "hello.txt".
						String strFileName =strPath.substring(strPath.lastIndexOf("\\")+"\\".length());
						// Drops the last extension: "hello.txt" becomes "hello", and "a.b.txt"
						// becomes "a.b".
						if(strFileName.lastIndexOf(".")!=-1)
							strFileName=strFileName.substring(0,strFileName.lastIndexOf("."));
						
						// With the output prefix "c:/audio/", the example writes
						// "c:/audio/hello.au".
						mrcpIFace.speakToFile(uPaths[n],txtOutputAudioFile.getText()+strFileName+".au"); 
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
			}
			else
			{
				//Write the editor text to a file named timestamp and call speak to file
				String strFileName=now(); 
				
				try {
					// Opens in append mode with autoflush. The name is relative, so the file is
					// written to the process working directory.
					PrintStream ps=new PrintStream(new FileOutputStream(strFileName+".txt",true),true);
					ps.print(txtTTSText.getText());
					ps.close();					
				} catch (IOException e) {
					e.printStackTrace();
					// If the text cannot be written there is nothing to speak, so the method stops
					// before speakToFile.
					return;
				}
				try {
					// The same timestamp names both files: base T gives input T.txt and an output
					// of the prefix plus T.au.
					mrcpIFace.speakToFile(strFileName+".txt",txtOutputAudioFile.getText()+strFileName+".au"); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		/**
		 * Sends the whole grammar list with the define flag set; the console line is printed
		 * whenever setGrammars returns normally.
		 */
		private void runDefineGrammar(String[] uPaths)
		{
			if(mrcpIFace==null)
				init();
			mrcpIFace.setGrammars(uPaths,true);
			System.out.println("Successully connected to the engine");
		}
		/**
		 * Requests compiler messages for pkgName and appends them to the results, all inside a
		 * runnable on the UI thread.
		 */
		protected void TerminateServer()
		{
			
			// pkgName starts as "c:/test" and is not reassigned in this class, so this check
			// passes.
			if(pkgName.length()>0)
	        {
				final String file=pkgName;
				try
				{
					// The whole request runs inside the runnable, so getCompilerMessages itself is
					// called on the UI thread and its exceptions are caught there.
					Display.getDefault().asyncExec(new Runnable() 
					{
						public void run() 
						{
							try 
							{
								String p=mrcpIFace.getCompilerMessages(file);
								System.out.println("Package info"+p);
								results.append(p+"\n");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}											
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	        }
											
		}
		protected void createServer()
		{
			
		}
	/**
	 * Reads the three server setting fields, so the widgets must already exist. Each call replaces
	 * the interface and registers this dialog as its listener again; callers here call it only
	 * when mrcpIFace is null.
	 */
	public void init()
	{
		// "UTF-8" is passed as the fourth settings value, after the two URLs and the log path.
		mrcpIFace=new MRCPInterface(new MRCPTestSettings(recoServer.getText(),synthServer.getText(),txtLogFile.getText(),"UTF-8"));
		mrcpIFace.setListener(this);
		
	}
	
	/**
	 * Engine callback that builds one message from the number, the text and every work string. It
	 * adds package data for message 4 and a property lookup for a result in slot 4, then posts the
	 * message to the results box. The engine calls run on the calling thread; only the append runs
	 * on the UI thread.
	 */
	public void status(int jnMsgNumber, String jnMsg, String[] astrWork)
	{
		String p="";
		String words="";
		// status 4 reports missing words
		if(jnMsgNumber==4)
		{
			// The counter is shared static state, so each missing-word report gets its own file:
			// "c:/test1.pkg", then "c:/test2.pkg".
			count++;
			//Get PKG file for the missing words
			String file=pkgName+count+".pkg";
			// astrWork[0] is read as a URL and copied into the package file; if it cannot be
			// opened, getMessage returns early and the two reads below still run.
			getMessage(astrWork[0], file);
			p=mrcpIFace.getCompilerMessages(file);
			String w=mrcpIFace.getPKGWords(file);
			words=words+w+"\n";
		}
        //Just an extra level of getting the message
        try
        {
            // Slot 4 is examined only when the array has at least five entries and that entry is
            // non-empty; getSource errors are printed and do not stop the message.
            if(astrWork.length>4)
                if(astrWork[4]!=null && astrWork[4].compareTo("")!=0)
                    getSource(astrWork[4]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }   		
		// For example, number 2, text "done" and work strings "a" and "b" give "2 : done : a", a
		// line break, then "b" and another line break.
		String msg = jnMsgNumber + " : " + jnMsg + " : ";
		for (int j = 0; j < astrWork.length; j++) {
			msg = msg + astrWork[j] + "\n";
		}
		// words and p stay empty unless message 4 was handled, so these sections appear only then.
		if(words.compareTo("")!=0)
		{
			msg=msg+"Missing words:\n";
			msg=msg+words+"\n";
		}
		if(p.compareTo("")!=0)
		{
			msg=msg+"Package Info ="+p+"\n";
		}
		final String text=msg;
		try 
		{
			// asyncExec queues the append on the UI thread and returns at once, so status can be
			// called from an engine thread; text is final so the runnable can capture it.
			Display.getDefault().asyncExec(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						results.append(text+"\n");
						System.out.println(">>"+text);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}											
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	 /**
	  * Pulls the session ID out of a result string and appends the value that getPropertyVal
	  * returns for it.
	  */
	 private void getSource(String source)
	    {
	        
	        // The tag must appear after the first character; a string that starts with "<result
	        // grammar=" gives index 0 and is skipped.
	        if(source.indexOf("<result grammar=")>0)
	        {
	            // Keeps everything after the tag text; for example x<result grammar="session:abc">
	            // leaves "session:abc">.
	            String strID=source.substring(source.indexOf("<result grammar=")+"<result grammar=".length());
	            // Keeps what follows "session:", here abc">.
	            strID=strID.substring(strID.indexOf("session:")+"session:".length());
	            // Ends one character before the first >, which drops the closing quote and leaves
	            // abc. If no > follows, indexOf gives -1, substring throws, and the catch in
	            // status prints the exception.
	            strID=strID.substring(0,strID.indexOf(">")-1);
	            System.out.println(strID);
	            String p=mrcpIFace.getPropertyVal(strID);
	            final String value=p;
	    		try 
	    		{
	    			// The same UI-thread hand-off as in status; the value is captured as final for
	    			// the runnable.
	    			Display.getDefault().asyncExec(new Runnable() 
	    			{
	    				public void run() 
	    				{
	    					try 
	    					{
	    						results.append(value+"\n");
	    						System.out.println(">>"+value);
	    					}
	    					catch(Exception e)
	    					{
	    						e.printStackTrace();
	    					}											
	    				}
	    			});
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	            System.out.println("File is "+p);
	        }
	    }
	/**
	 * This and the next three listener callbacks have empty bodies, so engine state, audio level
	 * and word events produce no output.
	 */
	public void engineState(float stateTime) {
		
	}

	public void setAudioLevel(float level) {
		
	}

	public void wordRecognized(Hashtable phraseInfo) {
		
	}

	public void wordRejected(Hashtable phraseInfo) {
		
	}
	/**
	 * Copies the resource at uPath into the file fName; a malformed URL or a failed open returns
	 * early with nothing written. With fName null the stream is opened and closed without being
	 * read.
	 */
	private void getMessage(String uPath,String fName)
	{   
		InputStream is=null;
		try
		{
			URL url =new java.net.URL(uPath);
			URLConnection con = url.openConnection();
			is = con.getInputStream();

		}
		catch(MalformedURLException mfe)
		{
			mfe.printStackTrace();
			return;
		}
		catch(IOException  ioe)
		{
			ioe.printStackTrace();
			return;
		}
		if(fName!=null)
		{
			try
			{
				
				File f=new File(fName);
				
				// Creates the file, or truncates it if it exists, before copying.
				FileOutputStream fos=new FileOutputStream(f);
				try
				{
					// Copies in 4096-byte chunks until read returns -1; only the n bytes of each
					// chunk are written, so a short final read adds no stale bytes.
					byte[] b = new byte[4096];
					int n;
					while((n=is.read(b))!=-1)
					{
						fos.write(b,0,n);
					}
					b=null;
				}
				finally
				{
					// The output file is closed in finally even if a read or write fails, and the
					// input stream is closed after this block either way.
					fos.close();
				}
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		try
		{
			is.close();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		
	}

}
