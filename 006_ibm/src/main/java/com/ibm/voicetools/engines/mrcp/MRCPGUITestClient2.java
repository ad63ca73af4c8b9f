/*
 * Builds an SWT test window for driving a speech engine through MRCPInterface. One panel sends
 * grammars and an audio file for recognition, another turns text files or typed text into audio
 * files, and a results box shows engine status lines and log contents. All widgets and the engine
 * interface live in static fields, so the button handlers and the static run methods share one set
 * of state. Each run method creates the engine interface on first use from the server and log
 * fields, and registers one shared instance of this class as its listener. Engine status callbacks
 * arrive through status, which hands the text to the UI thread before it is appended to the
 * results box.
 */
package com.ibm.voicetools.engines.mrcp;

import com.ibm.voice.server.pt.MRCPObjInterface;
import com.ibm.voicetools.engines.EngineGrammarTestListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MRCPGUITestClient2 implements EngineGrammarTestListener {
	/**
	 * Created on the first init call and handed to every later interface. Because main never
	 * constructs this class, this object is the one instance whose callback methods run.
	 */
	static EngineGrammarTestListener listener = null;
	static MRCPObjInterface iFace = null;
	/**
	 * These three fields are read only when init builds the engine settings. The run methods call
	 * init only while mrcpIFace is null, so edits made after the interface exists are not seen by
	 * them.
	 */
	public static Text recoServer;
	public static Text synthServer;
	public static 	Text txtLogFile;
	/**
	 * Receives status lines, log file contents and the N-Best error message. Only the Clear
	 * results button empties it.
	 */
	static Text results = null;
	static Text cmd= null;
	
	/**
	 * Holds full grammar paths. Its whole item array goes to setGrammars from both Recognize and
	 * Define Grammar.
	 */
	static List lstGrammarList = null;
	static Text AudioFile = null;
	static Text txtNBest; 
	static Text txtOutputAudioFile;
	/**
	 * When this list is empty, Synthesize uses the typed text in txtTTSText instead of files.
	 */
	static List lstTextFiles;
	static Text txtTTSText;
	static Button btnAbort; 
	
	/**
	 * Stays null until the first engine action. Each handler that needs it checks for null and
	 * calls init first.
	 */
	static MRCPInterface mrcpIFace = null;
	/**
	 * Produces a digits-only timestamp, down to milliseconds, which runSynthesize uses as the base
	 * name for the file that holds typed text.
	 */
	final static 
		SimpleDateFormat dateFormat      = new SimpleDateFormat("yyyyMMdHHmmssSSS");
	
	public static String now() {
		return dateFormat.format(new Date());
	}

	/**
	 * Builds every widget into the given shell and assigns the static fields. It must run before
	 * any handler, run method or init, since they all read those fields. Each FormAttachment(0, n)
	 * puts an edge n pixels from the parent's top or left, so the layout uses fixed pixel
	 * positions and does not stretch with the window.
	 */
	public static void createGUI(Shell shell){
		Shell parentShell = shell;
		parentShell.setSize(595, 559);
		parentShell.setLayout(new FormLayout());
		parentShell.setText("MRCP Toolkit Test Client");

		Group grpSynthesizeGroup = new Group(parentShell, SWT.NONE);
		grpSynthesizeGroup.setText("Synthesize");
		FormData fd_group = new FormData();
		fd_group.bottom = new FormAttachment(0, 515);
		fd_group.right = new FormAttachment(0, 575);
		fd_group.top = new FormAttachment(0, 280);
		fd_group.left = new FormAttachment(0, 335);
		grpSynthesizeGroup.setLayoutData(fd_group);
		grpSynthesizeGroup.setLayout(new FormLayout());

		Button btnBrowseButton_1 = new Button(grpSynthesizeGroup, SWT.NONE);
		// This handler reads lstTextFiles, which is assigned further down. That works because
		// handlers only fire after createGUI returns and the event loop is running.
		btnBrowseButton_1.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
	            FileDialog dlg = new FileDialog (shell, SWT.OPEN | SWT.MULTI);
	            dlg.setFilterNames(new String[] {"Text File", "All Files (*.*)"});
	            dlg.setFilterExtensions(new String[] {"*.txt", "*.*"});
	            dlg.setFilterPath ("c:\\");
	            dlg.setFileName("C:/audio/Test.txt");
	            dlg.open();
	            // getFileNames gives bare names without a folder, so each name is joined to the
	            // dialog's filter path, which holds the chosen folder after open. For example,
	            // picking a.txt and b.txt in one folder adds two full paths.
	            String fileNames[] = dlg.getFileNames();
	            if (fileNames != null) {
		            for ( int i = 0; i < fileNames.length; i++ ) {
		            	lstTextFiles.add(dlg.getFilterPath() + File.separator + fileNames[i]);
		            }
	            }

	            
			}
		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(0, 40);
		fd_button.right = new FormAttachment(0, 230);
		fd_button.top = new FormAttachment(0, 15);
		fd_button.left = new FormAttachment(0, 205);
		btnBrowseButton_1.setLayoutData(fd_button);
		btnBrowseButton_1.setText("...");
		
		Button btnDeleteButton_1 = new Button(grpSynthesizeGroup, SWT.NONE);
		btnDeleteButton_1.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
		          // getSelectionIndex returns -1 when nothing is selected, so pressing del with no
		          // selection leaves the list unchanged.
		          int idx = lstTextFiles.getSelectionIndex();
		          if ( idx != -1 )  lstTextFiles.remove(idx);
			}
		});
		FormData fd_button_1 = new FormData();
		fd_button_1.bottom = new FormAttachment(0, 70);
		fd_button_1.right = new FormAttachment(0, 230);
		fd_button_1.top = new FormAttachment(0, 45);
		fd_button_1.left = new FormAttachment(0, 205);
		btnDeleteButton_1.setLayoutData(fd_button_1);
		btnDeleteButton_1.setText("del");
		
		Label lblOutputDir = new Label(grpSynthesizeGroup, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(0, 190);
		fd_label.right = new FormAttachment(0, 100);
		fd_label.top = new FormAttachment(0, 170);
		fd_label.left = new FormAttachment(0, 0);
		lblOutputDir.setLayoutData(fd_label);
		lblOutputDir.setText("Output directory:");
		
		Button btnGoButtoButton_1 = new Button(grpSynthesizeGroup, SWT.NONE);
		FormData fd_button_2 = new FormData();
		fd_button_2.bottom = new FormAttachment(0, 215);
		fd_button_2.right = new FormAttachment(0, 230);
		fd_button_2.top = new FormAttachment(0, 190);
		fd_button_2.left = new FormAttachment(0, 145);
		btnGoButtoButton_1.setLayoutData(fd_button_2);
		btnGoButtoButton_1.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

				// An empty file list sends null, which makes runSynthesize use the typed text.
				// Otherwise every listed file is synthesized and the typed text is ignored.
				if (lstTextFiles.getItemCount() == 0) {
					MRCPGUITestClient2.runSynthesize(null);
				}
				else
					MRCPGUITestClient2.runSynthesize(lstTextFiles.getItems());
			}
		});
		btnGoButtoButton_1.setText("Synthesize");
		
		txtOutputAudioFile = new Text(grpSynthesizeGroup, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.bottom = new FormAttachment(0, 215);
		fd_text.right = new FormAttachment(0, 135);
		fd_text.top = new FormAttachment(0, 190);
		fd_text.left = new FormAttachment(0, 0);
		txtOutputAudioFile.setLayoutData(fd_text);
		// runSynthesize joins this text directly to a file name, so the directory must end with a
		// separator, as the default does.
		txtOutputAudioFile.setText("c:/audio/");
		
		Label lblTextFile = new Label(grpSynthesizeGroup, SWT.NONE);
		FormData fd_label_8 = new FormData();
		fd_label_8.bottom = new FormAttachment(0, 15);
		fd_label_8.right = new FormAttachment(0, 165);
		fd_label_8.top = new FormAttachment(0, 0);
		fd_label_8.left = new FormAttachment(0, 0);
		lblTextFile.setLayoutData(fd_label_8);
		lblTextFile.setText("Text File:");
		
		lstTextFiles = new List(grpSynthesizeGroup, SWT.BORDER);
		FormData fd_list = new FormData();
		fd_list.bottom = new FormAttachment(0, 105);
		fd_list.right = new FormAttachment(0, 195);
		fd_list.top = new FormAttachment(0, 15);
		fd_list.left = new FormAttachment(0, 0);
		lstTextFiles.setLayoutData(fd_list);
		
		// Used only when the file list is empty. Its full contents, including this placeholder if
		// left as is, are what get written and spoken.
		txtTTSText = new Text(grpSynthesizeGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		txtTTSText.setText("Type text here..");
		FormData fd_text_7 = new FormData();
		fd_text_7.bottom = new FormAttachment(0, 165);
		fd_text_7.right = new FormAttachment(0, 215);
		fd_text_7.top = new FormAttachment(0, 115);
		fd_text_7.left = new FormAttachment(0, 0);
		txtTTSText.setLayoutData(fd_text_7);
		
		Label lblOO = new Label(grpSynthesizeGroup, SWT.NONE);
		FormData fd_label_9 = new FormData();
		fd_label_9.bottom = new FormAttachment(0, 110);
		fd_label_9.right = new FormAttachment(0, 220);
		fd_label_9.top = new FormAttachment(0, 90);
		fd_label_9.left = new FormAttachment(0, 200);
		lblOO.setLayoutData(fd_label_9);
		lblOO.setText("OR");
		
		Group grpGrammarTest_1 = new Group(parentShell, SWT.NONE);
		grpGrammarTest_1.setText("Grammar Test");
		FormData fd_group_1 = new FormData();
		fd_group_1.bottom = new FormAttachment(0, 275);
		fd_group_1.right = new FormAttachment(0, 570);
		fd_group_1.top = new FormAttachment(0, 15);
		fd_group_1.left = new FormAttachment(0, 335);
		grpGrammarTest_1.setLayoutData(fd_group_1);
		grpGrammarTest_1.setLayout(new FormLayout());
		
		Button btnRecognizeButton_1 = new Button(grpGrammarTest_1, SWT.NONE);
		FormData fd_button_10 = new FormData();
		fd_button_10.bottom = new FormAttachment(0, 240);
		fd_button_10.right = new FormAttachment(0, 130);
		fd_button_10.top = new FormAttachment(0, 215);
		fd_button_10.left = new FormAttachment(0, 70);
		btnRecognizeButton_1.setLayoutData(fd_button_10);
		// Grammars, N-Best and audio path are all read from the widgets at click time, not when
		// they were edited.
		btnRecognizeButton_1.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				MRCPGUITestClient2.runRecognize();
			}
		});
		btnRecognizeButton_1.setText("Recognize");
		
		Label lblNbest = new Label(grpGrammarTest_1, SWT.NONE);
		FormData fd_label_13 = new FormData();
		fd_label_13.bottom = new FormAttachment(0, 240);
		fd_label_13.right = new FormAttachment(0, 30);
		fd_label_13.top = new FormAttachment(0, 220);
		fd_label_13.left = new FormAttachment(0, 0);
		lblNbest.setLayoutData(fd_label_13);
		lblNbest.setText("N-Best");
		
		// Parsed as an int by runRecognize. Non-numeric text stops the recognize test before any
		// audio is sent.
		txtNBest = new Text(grpGrammarTest_1, SWT.BORDER);
		FormData fd_text_8 = new FormData();
		fd_text_8.bottom = new FormAttachment(0, 235);
		fd_text_8.right = new FormAttachment(0, 60);
		fd_text_8.top = new FormAttachment(0, 215);
		fd_text_8.left = new FormAttachment(0, 35);
		txtNBest.setLayoutData(fd_text_8);
		txtNBest.setText("1");
		
		Button btnBrowseButton = new Button(grpGrammarTest_1, SWT.NONE);
		FormData fd_button_5 = new FormData();
		fd_button_5.bottom = new FormAttachment(0, 210);
		fd_button_5.right = new FormAttachment(0, 220);
		fd_button_5.top = new FormAttachment(0, 185);
		fd_button_5.left = new FormAttachment(0, 185);
		btnBrowseButton.setLayoutData(fd_button_5);
		btnBrowseButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
	            // A save dialog lets a path be typed even if no such file exists yet. open returns
	            // null on cancel, so the audio field keeps its old value.
	            FileDialog dlg = new FileDialog (shell, SWT.SAVE);
	            dlg.setFilterNames(new String[] {"Audio File", "All Files (*.*)"});
	            dlg.setFilterExtensions(new String[] {"*.ulw", "*.*"});
	            dlg.setFilterPath ("c:\\");
	            dlg.setFileName("C:/del/x.ulw");
	            String fileName = dlg.open() == null ? null : dlg.getFileName();
	            if (fileName != null) {
	            	AudioFile.setText(dlg.getFilterPath() + File.separator +  fileName);
	            }
	            
			}
		});
		btnBrowseButton.setText("...");
		
		AudioFile = new Text(grpGrammarTest_1, SWT.BORDER);
		FormData fd_text_5 = new FormData();
		fd_text_5.bottom = new FormAttachment(0, 210);
		fd_text_5.right = new FormAttachment(0, 180);
		fd_text_5.top = new FormAttachment(0, 185);
		fd_text_5.left = new FormAttachment(0, 0);
		AudioFile.setLayoutData(fd_text_5);
		AudioFile.setText("c:/del/x.ulw");
		
		Label lblGrammarFiles = new Label(grpGrammarTest_1, SWT.NONE);
		FormData fd_label_5 = new FormData();
		fd_label_5.bottom = new FormAttachment(0, 15);
		// A numerator of 2 attaches to 2 percent of the group's width, plus 145 pixels for the
		// right edge.
		fd_label_5.right = new FormAttachment(2, 145);
		fd_label_5.top = new FormAttachment(0, 0);
		fd_label_5.left = new FormAttachment(2, 0);
		lblGrammarFiles.setLayoutData(fd_label_5);
		lblGrammarFiles.setText("Grammar Files:");
		
		Button btnBrowseButton_2 = new Button(grpGrammarTest_1, SWT.NONE);
		FormData fd_button_6 = new FormData();
		fd_button_6.bottom = new FormAttachment(0, 35);
		fd_button_6.right = new FormAttachment(0, 225);
		fd_button_6.top = new FormAttachment(0, 15);
		fd_button_6.left = new FormAttachment(0, 195);
		btnBrowseButton_2.setLayoutData(fd_button_6);
		btnBrowseButton_2.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
	            FileDialog dlg = new FileDialog (shell, SWT.OPEN | SWT.MULTI);
	            dlg.setFilterNames(new String[] {"Grammar Files", "All Files (*.*)"});
	            dlg.setFilterExtensions(new String[] {"*.grxml", "*.*"});
	            dlg.setFilterPath ("c:\\");
	            dlg.setFileName("icecream.grxml");
	            dlg.open();
	            String fileNames[] = dlg.getFileNames();
	            if (fileNames != null) {
		            for ( int i = 0; i < fileNames.length; i++ ) {
		            	lstGrammarList.add(dlg.getFilterPath() + File.separator + fileNames[i]);
		            }
	            }

	            
			}
		});
		btnBrowseButton_2.setText("...");
		
		// Starts with one default entry. That entry is sent as is unless removed with del.
		lstGrammarList = new List(grpGrammarTest_1, SWT.BORDER);
		FormData fd_list_1 = new FormData();
		fd_list_1.bottom = new FormAttachment(0, 160);
		fd_list_1.right = new FormAttachment(0, 190);
		fd_list_1.top = new FormAttachment(0, 15);
		fd_list_1.left = new FormAttachment(2, 0);
		lstGrammarList.setLayoutData(fd_list_1);
		lstGrammarList.add("c:/test.grxml");
		
		Label lblAudioFile = new Label(grpGrammarTest_1, SWT.NONE);
		FormData fd_label_6 = new FormData();
		fd_label_6.bottom = new FormAttachment(0, 180);
		fd_label_6.right = new FormAttachment(0, 60);
		fd_label_6.top = new FormAttachment(0, 165);
		fd_label_6.left = new FormAttachment(0, 0);
		lblAudioFile.setLayoutData(fd_label_6);
		lblAudioFile.setText("Audio File:");
		
		Button btnDeleteButton = new Button(grpGrammarTest_1, SWT.NONE);
		btnDeleteButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
		          int idx = lstGrammarList.getSelectionIndex();
		          if ( idx != -1 )  lstGrammarList.remove(idx);
			}
		});
		FormData fd_button_7 = new FormData();
		fd_button_7.bottom = new FormAttachment(0, 65);
		fd_button_7.right = new FormAttachment(0, 225);
		fd_button_7.top = new FormAttachment(0, 40);
		fd_button_7.left = new FormAttachment(0, 195);
		btnDeleteButton.setLayoutData(fd_button_7);
		btnDeleteButton.setText("del");
		
		Button btnDefineGrammarButton = new Button(grpGrammarTest_1, SWT.NONE);
		btnDefineGrammarButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The list is passed as is, even when empty. Unlike Recognize, no audio file or
				// N-Best value is involved.
				MRCPGUITestClient2.runDefineGrammar(lstGrammarList.getItems());
			}
		});
		FormData fd_button_13 = new FormData();
		fd_button_13.bottom = new FormAttachment(0, 240);
		fd_button_13.right = new FormAttachment(0, 220);
		fd_button_13.top = new FormAttachment(0, 215);
		fd_button_13.left = new FormAttachment(0, 135);
		btnDefineGrammarButton.setLayoutData(fd_button_13);
		btnDefineGrammarButton.setText("Define Grammar");
		
		Group grpServerSettings = new Group(parentShell, SWT.NONE);
		grpServerSettings.setText("Server Settings");
		FormData fd_group_3 = new FormData();
		fd_group_3.bottom = new FormAttachment(0, 120);
		fd_group_3.right = new FormAttachment(0, 315);
		fd_group_3.top = new FormAttachment(0, 15);
		fd_group_3.left = new FormAttachment(0, 5);
		grpServerSettings.setLayoutData(fd_group_3);
		grpServerSettings.setLayout(new FormLayout());
		
		 txtLogFile = new Text(grpServerSettings, SWT.BORDER);
		FormData fd_text_6 = new FormData();
		fd_text_6.bottom = new FormAttachment(0, 80);
		fd_text_6.right = new FormAttachment(0, 280);
		fd_text_6.top = new FormAttachment(0, 60);
		fd_text_6.left = new FormAttachment(0, 80);
		txtLogFile.setLayoutData(fd_text_6);
		// init passes this path into the engine settings, and View Log opens whatever path the box
		// holds at click time. If the box is edited after init, the two can point to different
		// files.
		txtLogFile.setText("c:/mrcp.log");
		
		 synthServer = new Text(grpServerSettings, SWT.BORDER);
		FormData fd_text_1 = new FormData();
		fd_text_1.bottom = new FormAttachment(0, 55);
		fd_text_1.right = new FormAttachment(0, 280);
		fd_text_1.top = new FormAttachment(0, 30);
		fd_text_1.left = new FormAttachment(0, 80);
		synthServer.setLayoutData(fd_text_1);
		synthServer.setText("rtsp://203.0.113.22/media/synthesizer");
		
		 recoServer = new Text(grpServerSettings, SWT.BORDER);
		FormData fd_text_2 = new FormData();
		fd_text_2.bottom = new FormAttachment(0, 25);
		fd_text_2.right = new FormAttachment(0, 280);
		fd_text_2.top = new FormAttachment(0, 0);
		fd_text_2.left = new FormAttachment(0, 80);
		recoServer.setLayoutData(fd_text_2);
		recoServer.setText("rtsp://203.0.113.22/media/recognizer");
		
		Label lblSynthServer = new Label(grpServerSettings, SWT.NONE);
		FormData fd_label_1 = new FormData();
		fd_label_1.bottom = new FormAttachment(0, 55);
		fd_label_1.right = new FormAttachment(0, 70);
		fd_label_1.top = new FormAttachment(0, 30);
		fd_label_1.left = new FormAttachment(0, 0);
		lblSynthServer.setLayoutData(fd_label_1);
		lblSynthServer.setText("Synth Server");
		
		Label lblLogFile = new Label(grpServerSettings, SWT.NONE);
		FormData fd_label_6_1 = new FormData();
		fd_label_6_1.bottom = new FormAttachment(0, 75);
		fd_label_6_1.right = new FormAttachment(0, 60);
		fd_label_6_1.top = new FormAttachment(0, 60);
		fd_label_6_1.left = new FormAttachment(0, 0);
		lblLogFile.setLayoutData(fd_label_6_1);
		lblLogFile.setText("Log File:");
		
		Label lblRecoServer = new Label(grpServerSettings, SWT.NONE);
		FormData fd_label_2 = new FormData();
		fd_label_2.bottom = new FormAttachment(0, 25);
		fd_label_2.right = new FormAttachment(0, 65);
		fd_label_2.top = new FormAttachment(0, 0);
		fd_label_2.left = new FormAttachment(0, 0);
		lblRecoServer.setLayoutData(fd_label_2);
		lblRecoServer.setText("Reco Server");
		
		Group grpCommandMode = new Group(parentShell, SWT.NONE);
		grpCommandMode.setText("Command Mode");
		FormData fd_group_2 = new FormData();
		fd_group_2.bottom = new FormAttachment(0, 260);
		fd_group_2.right = new FormAttachment(0, 320);
		fd_group_2.top = new FormAttachment(0, 125);
		fd_group_2.left = new FormAttachment(0, 0);
		grpCommandMode.setLayoutData(fd_group_2);
		grpCommandMode.setLayout(new FormLayout());
		
		 // Pre-filled with option and value tokens, one per line, each ended with "\n\r".
		 cmd = new Text(grpCommandMode, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_text_3 = new FormData();
		fd_text_3.bottom = new FormAttachment(0, 90);
		fd_text_3.right = new FormAttachment(0, 305);
		fd_text_3.top = new FormAttachment(0, 5);
		fd_text_3.left = new FormAttachment(1, 0);
		cmd.setLayoutData(fd_text_3);
		cmd.append("-asrUrl\n\r");
		cmd.append("rtsp://203.0.113.22/media/recognizer\n\r");
		cmd.append("-ttsUrl\n\r");
		cmd.append("rtsp://203.0.113.22/media/synthesizer\n\r");
		cmd.append("define\n\r");
		cmd.append("-grammar\n\r");
		cmd.append("c:/icecream.grxml\n\r");
		Button btnRunCommandButton = new Button(grpCommandMode, SWT.NONE);
		FormData fd_btnRunCommandButton = new FormData();
		fd_btnRunCommandButton.bottom = new FormAttachment(0, 115);
		fd_btnRunCommandButton.right = new FormAttachment(0, 90);
		fd_btnRunCommandButton.top = new FormAttachment(0, 90);
		fd_btnRunCommandButton.left = new FormAttachment(0, 0);
		btnRunCommandButton.setLayoutData(fd_btnRunCommandButton);
		btnRunCommandButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

			}
		});
		btnRunCommandButton.setText("Run Command");
		
		 btnAbort = new Button(grpCommandMode, SWT.NONE);
		btnAbort.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				 // Creates the engine interface first if none exists, then asks it to stop the
				 // running test.
				 abortCommand();
			}
		});
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.bottom = new FormAttachment(0, 115);
		fd_btnNewButton.right = new FormAttachment(0, 185);
		fd_btnNewButton.top = new FormAttachment(0, 90);
		fd_btnNewButton.left = new FormAttachment(0, 95);
		btnAbort.setLayoutData(fd_btnNewButton);
		btnAbort.setText("Abort Command");
		
		Button btnVerifyButton = new Button(grpCommandMode, SWT.NONE);
		FormData fd_button_9 = new FormData();
		fd_button_9.bottom = new FormAttachment(0, 115);
		fd_button_9.right = new FormAttachment(0, 305);
		fd_button_9.top = new FormAttachment(0, 90);
		fd_button_9.left = new FormAttachment(0, 190);
		btnVerifyButton.setLayoutData(fd_button_9);
		btnVerifyButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

			}
		});
		btnVerifyButton.setText("Verify Connection");
		
		Group grpReults = new Group(parentShell, SWT.NONE);
		grpReults.setText("Results");
		FormData fd_group_4 = new FormData();
		fd_group_4.bottom = new FormAttachment(0, 515);
		fd_group_4.right = new FormAttachment(0, 320);
		fd_group_4.top = new FormAttachment(0, 265);
		fd_group_4.left = new FormAttachment(0, 5);
		grpReults.setLayoutData(fd_group_4);
		grpReults.setLayout(new FormLayout());
		
		 // The scroll bars matter because status lines and whole log files are appended here
		 // without any trimming.
		 results = new Text(grpReults, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_text_4 = new FormData();
		fd_text_4.bottom = new FormAttachment(0, 190);
		fd_text_4.right = new FormAttachment(0, 305);
		fd_text_4.top = new FormAttachment(0, 5);
		fd_text_4.left = new FormAttachment(0, 5);
		results.setLayoutData(fd_text_4);
		// Text.LIMIT raises the character limit to the widget maximum, so long logs and status
		// streams are not cut off.
		results.setTextLimit(Text.LIMIT);
		
		Button btnTerminateServerConBtn = new Button(grpReults, SWT.NONE);
		FormData fd_button_3 = new FormData();
		fd_button_3.bottom = new FormAttachment(0, 225);
		fd_button_3.right = new FormAttachment(0, 130);
		fd_button_3.top = new FormAttachment(0, 200);
		fd_button_3.left = new FormAttachment(0, 0);
		btnTerminateServerConBtn.setLayoutData(fd_button_3);
		btnTerminateServerConBtn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Releases the engine connection through releaseRMI. mrcpIFace is left set, so
				// later actions reuse the same object rather than calling init again.
				TerminateServer();
			}
		});
		btnTerminateServerConBtn.setText("Terminate Server Conn");
		
		Button btnClearResultsBtn = new Button(grpReults, SWT.NONE);
		btnClearResultsBtn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Clears only the on-screen text. The log file and the engine are not touched.
				results.setText("");
			}
		});
		FormData fd_button_4 = new FormData();
		fd_button_4.bottom = new FormAttachment(0, 225);
		fd_button_4.right = new FormAttachment(0, 205);
		fd_button_4.top = new FormAttachment(0, 200);
		fd_button_4.left = new FormAttachment(0, 135);
		btnClearResultsBtn.setLayoutData(fd_button_4);
		btnClearResultsBtn.setText("Clear results");
		
		Button btnViewLog = new Button(grpReults, SWT.NONE);
		btnViewLog.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Try-with-resources closes the reader on both success and failure. Lines are
				// added after the existing results rather than replacing them. A missing or
				// unreadable file prints a stack trace, and only lines read before the failure are
				// shown.
				try (BufferedReader br = new BufferedReader(new FileReader( txtLogFile.getText()))) {
					String line = null;
					while ((line = br.readLine()) != null){
						results.append(line + "\n");
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		FormData fd_button_8 = new FormData();
		fd_button_8.bottom = new FormAttachment(0, 225);
		fd_button_8.right = new FormAttachment(0, 280);
		fd_button_8.top = new FormAttachment(0, 200);
		fd_button_8.left = new FormAttachment(0, 210);
		btnViewLog.setLayoutData(fd_button_8);
		btnViewLog.setText("View Log");
	}
	
	/**
	 * Starts the SWT application: createGUI fills the shell, then the loop dispatches events until
	 * the window is closed.
	 */
	public static void main(String [] argv) {
		final Display display = new Display();
		final Shell shell = new Shell();

		createGUI(shell);
		shell.open();
		// readAndDispatch returns false when no event is waiting, so the thread sleeps until the
		// next event instead of spinning.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
			}

	}

	/**
	 * Both branches end in stopTest. The null branch first builds the interface, so Abort works
	 * even before any other action.
	 */
	static protected void abortCommand(){
		if ( mrcpIFace == null ) {
			init();
  		    mrcpIFace.stopTest();
		} else
			mrcpIFace.stopTest();
	}
	
	/**
	 * Sets grammars, then N-Best, then runs the test on the audio file. Because grammars go first,
	 * an invalid N-Best value still leaves the new grammars on the interface even though no audio
	 * test starts.
	 */
	static protected void runRecognize() {
		if ( mrcpIFace == null ) init();
		
		mrcpIFace.setGrammars( lstGrammarList.getItems(), false);
		// A non-integer N-Best entry is reported in the results and the test is not started.
		try {
			mrcpIFace.setMaxNBest(Integer.parseInt(txtNBest.getText()));
		} catch (NumberFormatException e) {
			results.append("Invalid N-Best value: " + txtNBest.getText() + "\n");
			return;
		}
		mrcpIFace.testAudioFile(AudioFile.getText());
	}
	
  /**
   * Takes either full text file paths, one output file per path, or null, which means speak the
   * typed text. Each output is named after its source and placed in the directory from
   * txtOutputAudioFile.
   */
  static protected void runSynthesize( String [] lines) {
	  if ( mrcpIFace == null ) init();
	  if ( lines != null ) {
		  String fileName = "";
		  for(int i=0; i< lines.length;++i) {
			  // The try sits inside the loop, so a failure on one file is printed and the loop
			  // moves on to the next file.
			  try {
			  fileName = lines[i];
		      // Strip everything up to the last backslash, then the extension. For example,
		      // "C:\audio\Test.txt" becomes "Test", and with the default output box the result is
		      // "c:/audio/Test.au". With no backslash, lastIndexOf gives -1 and +1 makes it 0, so
		      // the whole name is kept. With no dot, the name is likewise kept without change.
		      fileName = fileName.substring(fileName.lastIndexOf("\\") + "\\".length() );
		      int dot = fileName.lastIndexOf(".");
		      if (dot != -1) fileName = fileName.substring(0, dot);
			  // The original full path is handed over as the text source. Only the output name is
			  // shortened.
			  mrcpIFace.speakToFile(lines[i],txtOutputAudioFile.getText() + fileName + ".au" );

			  } catch (IOException e) {
				e.printStackTrace();
			}
		  }
	  } else {
		  // No text files selected: save the typed text to a timestamped file and synthesize that
		  String str = now();
		  String fileName = str;
		  
		  try {
			  
			  // The path is relative, so the file lands in the process's working directory.
			  // Opening with append set to true adds to the end of any existing file with the same
			  // timestamp name, and autoflush pushes the print through before close.
			  PrintStream fw = new PrintStream(new FileOutputStream(str + ".txt" , true), true);
			  fw.print(txtTTSText.getText());
			  fw.close();
		
		  } catch (IOException e) {
			e.printStackTrace();
			return;
		}
		 
		  try {
			  // The same timestamp names both files. For a timestamp str and the default
			  // directory, str.txt is spoken into c:/audio/ + str + ".au".
			  mrcpIFace.speakToFile(str + ".txt",txtOutputAudioFile.getText() + fileName + ".au" );
		
		  } catch (IOException e) {
			e.printStackTrace();
		}
		 
	  }
	  // This line is printed whether or not speakToFile succeeded; a failed text file write returns above.
	  System.out.println("Successully connected to the engine");
	}
  
  /**
   * Sends the grammar list with the flag set to true, while runRecognize sends the same kind of
   * list with false. No audio is tested here.
   */
  private static void runDefineGrammar(String[] grammars) {
	  if ( mrcpIFace == null ) init();
	  mrcpIFace.setGrammars(grammars, true);
	  System.out.println("Successully connected to the engine");
  }
  
  protected static void TerminateServer() {
	  if ( mrcpIFace == null ) init();
	  // releaseRMI is called even on an interface that init has just created.
	  mrcpIFace.releaseRMI();
	}

/**
 * Each call builds a fresh interface from the current server, synthesizer and log fields with a
 * fixed UTF-8 encoding, and overwrites mrcpIFace. The listener is created only on the first call
 * and reused after that.
 */
public static void init(){
	mrcpIFace = new MRCPInterface(new MRCPTestSettings(
			recoServer.getText(),
			synthServer.getText(),
			txtLogFile.getText(),
			"UTF-8"));

	if ( listener == null ) listener = new MRCPGUITestClient2();
	mrcpIFace.setListener(listener);
}

@Override
public void status(final int statusValue, String engine, String[] parms) {
	// Built before asyncExec so the Runnable captures a fixed string, and only the first element
	// of parms is used. For example, statusValue 3, engine "ASR" and parms {"ok"} give "3 : ASR :
	// ok".
	final String message = statusValue + " : " + engine + " : " + parms[0];
    try {
        // SWT widgets may be touched only from the UI thread, so the append is queued there.
        // asyncExec returns without waiting, which lets the engine's calling thread carry on.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                try {
                	results.append(message + "\n");
                	// The same status line also goes to standard output with a ">>" prefix, so it
                	// can be followed without the window.
                	System.out.println(">>" + message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    } catch (Exception e) {
        e.printStackTrace();
    }

}

/**
 * This and the three callbacks below have empty bodies, so engine state, audio level and word
 * results do not reach the window. Only status produces output.
 */
@Override
public void engineState(float state) {
	
}

@Override
public void setAudioLevel(float level) {
	
}

@Override
public void wordRecognized(Hashtable hash) {
	
}

@Override
public void wordRejected(Hashtable hash) {
	
}

}
