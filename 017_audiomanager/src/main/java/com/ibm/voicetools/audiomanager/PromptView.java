/*
 * Shows the audio prompts listed in an AudioPrompt.vap manifest as a checkable tree and lets the
 * user generate speech audio for the checked prompts or play their audio in sequence.
 * populateTheTable turns each quoted manifest line into a voice-file row with one child row per
 * prompt, and stores the resolved audio java.io.File as that child's data; markRecordedFiles,
 * getCheckedItems and handleStates all read that File. The tree, columns, actions, manifest file
 * and parse cursors are static so the static methods can reach them, which means createPartControl
 * must run before populateTheTable or any action. Playback is chained: buttonPressed starts the
 * first file, and each onComplete callback starts the next one until the list ends or playing is
 * cleared.
 */
package com.ibm.voicetools.audiomanager;

import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.ide.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View listing the voice files of an audio prompt manifest together with their
 * audio files and prompt texts. Checked prompts can be synthesized with TTS or
 * played back.
 */
public class PromptView extends ViewPart implements AudioEventListener {

  /**
   * Player for the current playback run; created fresh on each play request with this view as its
   * event listener, and reused by stop and onComplete.
   */
  AudioPlayback playback;

  /**
   * True while a playback run is active; action2 reads it to choose between play and stop, and
   * onComplete reads it to decide whether to go on to the next file.
   */
  boolean playing = false;

  public static Action action1;

  public static Action action2;

  public static Action action3;

  public static Action action4;

  /**
   * Same Tree object as table once createPartControl has run; both names are used interchangeably
   * below.
   */
  public static Tree tabletree;

  public static Tree table = null;

  /**
   * Voice-file row that the current manifest line's prompt is added under, either found again or
   * newly created.
   */
  static TreeItem tti = null;

  static TreeColumn c1;

  static TreeColumn c2;

  static TreeColumn c3 = null;

  TreeColumn c4 = null;

  /**
   * Command ids dispatched by buttonPressed; the actions pass them in rather than calling the
   * handlers directly.
   */
  private static final int ID_GENERATE_TTS = 40;

  private static final int ID_PLAY_AUDIO = 41;

  private static final int ID_STOP_AUDIO = 42;

  private static final String MANIFEST_FILE = "AudioPrompt.vap";

  private static final String DOUBLE_QUOTE = "\"";

  private static final String VXML_FILE = ".vxml";

  private static final String JSV_FILE = ".jsv";

  private static final String JSP_FILE = ".jsp";

  private static final String WAV_FILE = ".wav";

  private static final String AU_FILE = ".au";

  /**
   * Row position of the last match found by fileAlreadyListed; populateTheTable reads it straight
   * after that call to reuse the row.
   */
  private static int index = 0;

  static boolean alreadyListed = false;

  int selCount = 0;

  /**
   * Index of the closing quote found by the latest parseTheFile call; callers cut the line just
   * past it to reach the next quoted field.
   */
  static int endPlace = 0;

  /**
   * Manifest being shown; populateTheTable dereferences it, so it must be set before that call,
   * and dispose resets it to null.
   */
  public static IFile file = null;

  static String currProj;

  /**
   * Folder that relative audio paths are resolved against, recomputed for each manifest line from
   * that line's voice file.
   */
  static String currLocation = null;

  static String audioProjName = null;

  /**
   * Position in filesToPlay of the file now playing; reset to 0 when a run ends and on dispose.
   */
  int playCount = 0;

  /**
   * Absolute paths of the checked audio files that exist, built on each play request and walked by
   * onComplete.
   */
  ArrayList filesToPlay = null;

  private static final String PLUGIN_ID = "com.ibm.voicetools.promptmgr.doc";
  private static final String PREFIX = PLUGIN_ID + ".";
  private static final String MAINVIEW = PREFIX + "promptmanager";

  /**
   * The constructor.
   */
  public PromptView() {
  }

  /**
   * Resets the shared launch flags and the static manifest reference so that the next view
   * instance starts without a manifest.
   */
  public void dispose() {
    super.dispose();
    file = null;
    LaunchPromptManager.fromNavigator = false;
    LaunchPromptManager.toolStarted = false;
    playCount = 0;
    playing = false;
    // With x starting at 0 and rising by 5 up to 10, the loop runs twice, each time requesting
    // garbage collection and then sleeping 5 ms.
    int x = 0;
    int y = 10;
    int z = 5;
    while (x < y) {
      System.gc();
      x += z;
      try {
        Thread.sleep(z);
      } catch (InterruptedException e) {
        // do nothing special on this exception
      }
    }
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   */
  public void createPartControl(Composite parent) {
    Composite localShell = null;
    GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
        | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    parent.setLayoutData(gd);
    // SWT.CHECK gives each row a checkbox; the checked children, not the selected rows, decide
    // what the actions work on.
    tabletree = new Tree(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
    table = tabletree;
    table.setHeaderVisible(true);
    table.setLinesVisible(false);
    // Reacts only to checkbox clicks; plain row selection is handled by the listener that
    // populateTheTable adds.
    tabletree.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.CHECK) {
          TreeItem item = (TreeItem) e.item;
          processSelection(item);
        }
      }

    });
    // Columns are created in index order, so index 0 is the voice file, index 1 the narrow
    // recorded marker, index 2 the audio file and index 3 the prompt text; setText and setImage
    // calls elsewhere rely on these indices.
    c1 = new TreeColumn(table, SWT.NONE);
    c1.setText(PromptViewPlugin.getResourceString("PromptView.voiceFiles"));
    c1.setWidth(200);
    c4 = new TreeColumn(table, SWT.NONE);
    c4.setText("! ");
    c4.setWidth(20);
    c2 = new TreeColumn(table, SWT.NONE);
    c2.setText(PromptViewPlugin.getResourceString("PromptView.audioFile"));
    c2.setWidth(175);
    c3 = new TreeColumn(table, SWT.NONE);
    c3.setText(PromptViewPlugin.getResourceString("PromptView.promptText"));
    c3.setWidth(225);

    // The actions must exist before the menu and toolbar managers receive them, and before their
    // enabled states are set just below.
    makeActions();
    hookContextMenu();
    contributeToActionBars();
    // Nothing is checked yet, so generate and play start disabled until handleStates runs.
    action1.setEnabled(false);
    action2.setEnabled(false);
    action4.setEnabled(true); //deselect all should be enabled by default
    // When launched from the navigator the manifest field is expected to be set already; otherwise
    // the view uses the page selection only if its first element is a file named AudioPrompt.vap,
    // compared without case.
    if (LaunchPromptManager.fromNavigator) {
      populateTheTable();
      LaunchPromptManager.toolStarted = true;
    } else {
      LaunchPromptManager.toolStarted = true;
      ISelection selection = this.getSite().getPage().getSelection();
      if (selection instanceof IStructuredSelection) {
        Object temp = ((IStructuredSelection) selection).getFirstElement();
        if (temp instanceof IFile) {
          if (((IFile) temp).getName().equalsIgnoreCase(MANIFEST_FILE)) {
            file = (IFile) temp;
            populateTheTable();
          }
        }
      }
    }
    // Create the help context id for the viewer's control
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, MAINVIEW); 
  }

  /**
   * Keeps parent and child checks consistent: checking or unchecking any row clears its parent's
   * check, and toggling a voice-file row gives all its prompt rows the same state. Prompt rows
   * leave column 0 empty, so only voice-file rows pass the extension test.
   */
  private void processSelection(TreeItem item) {
    TreeItem parentItem = item.getParentItem();
    if (parentItem != null) {
      parentItem.setChecked(false);
    }
    String text = item.getText();
    if (text != null && (text.toLowerCase().endsWith(VXML_FILE) || text.toLowerCase().endsWith(JSP_FILE) || text.toLowerCase().endsWith(JSV_FILE))) {
      boolean checked = item.getChecked();
      if (checked == true) {
        TreeItem[] children = item.getItems();
        for (int j = 0; j < children.length; j++) {
          children[j].setChecked(true);
        }
      } else {
        TreeItem[] children = item.getItems();
        for (int j = 0; j < children.length; j++) {
          children[j].setChecked(false);
        }
      }
    }
  }

  /**
   * Reads the manifest and fills the tree. Each line holds three quoted fields: voice file path,
   * audio file path and prompt text. Lines whose voice file is not .vxml, .jsv or .jsp, or whose
   * audio file is not .wav or .au, are reported in a dialog and skipped. If the manifest cannot be
   * opened, the stack trace is printed and the tree is left unchanged.
   */
  public static void populateTheTable() {
    // Takes the project's string form from its third character on; its length is later used to
    // strip the project prefix and separator from each voice path.
    currProj = file.getProject().toString().substring(2);
    String projectPath = file.getProject().getLocation().addTrailingSeparator().toString();
    c1.setText(PromptViewPlugin.getResourceString("PromptView.voiceFiles") + " - " + currProj);
    String eachLine = null;
    BufferedReader br = null;
    String eachItem = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(file.getLocation().toString())));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    }
    String location = "";
    try {
      // Reading stops at end of file or at the first line that holds no double quote, so any lines
      // after such a line are not shown.
      while (((eachLine = br.readLine()) != null) && (eachLine.indexOf(DOUBLE_QUOTE) != -1)) {
        eachItem = parseTheFile(eachLine);
        // For the line "MyProj/a.vxml" "hello.wav" "Hi there", the first parse returns
        // MyProj/a.vxml and sets endPlace to 14, so key becomes the remainder starting at the
        // space before "hello.wav".
        String key = eachLine.substring(endPlace + 1);
        // Uses the project's location. For example, project "MyProj" at "C:/ws/MyProj" gives
        // "C:/ws/MyProj/", and "MyProj/dlg/a.vxml" gives the voice file "dlg/a.vxml".
        String subStringPath = projectPath;
        // Drops the project name plus one separator, so with project MyProj the path
        // MyProj/dlg/a.vxml becomes dlg/a.vxml.
        String voiceFile = eachItem.substring(currProj.length() + 1);
        Path newPath = new Path(subStringPath);
        newPath = (Path) newPath.append(voiceFile);
        IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IFile theFile = myWorkspaceRoot.getFile(newPath);
        String tempstring = theFile.getParent().toString();
        // Keeps only the location's device, such as "C:" (none on Unix-like systems), and prefixes
        // it to the parent folder's string form minus its first character.
        subStringPath = new Path(subStringPath).getDevice() != null ? subStringPath.substring(0, 2) : "";
        currLocation = subStringPath + tempstring.substring(1);
        // The voice extension is checked only after currLocation has been computed, so a skipped
        // line still updates currLocation.
        if (!eachItem.toLowerCase().endsWith(VXML_FILE) && !eachItem.toLowerCase().endsWith(JSV_FILE) && !eachItem.toLowerCase().endsWith(JSP_FILE)) {
          showMessage(PromptViewPlugin.getResourceString("PromptView.invalidVoiceFile") + eachItem);
          continue;
        }
        // A voice or audio field with fewer than two quotes throws StringIndexOutOfBoundsException out
        // of this method, because only IOException is caught.
        String eachItem1 = parseTheFile(key);
        // Continuing the example, the second parse returns hello.wav with endPlace 11, leaving key
        // as the text after it, the quoted "Hi there".
        key = key.substring(endPlace + 1);
        if (!eachItem1.toLowerCase().endsWith(WAV_FILE) && !eachItem1.toLowerCase().endsWith(AU_FILE)) {
          showMessage(PromptViewPlugin.getResourceString("PromptView.invalidAudioFile") + eachItem1);
          continue;
        }
        // A voice file named again on a later line, compared without case, reuses its existing
        // row, so all its prompts are grouped under one parent.
        if (true == fileAlreadyListed(voiceFile)) {
          TreeItem[] children = new TreeItem[table.getItemCount()];
          tti = tabletree.getItems()[index];
        } else {
          tti = new TreeItem(tabletree, SWT.NONE);
          tti.setText(voiceFile);
        }
        // Each accepted line adds exactly one prompt row; duplicate audio entries become separate
        // rows.
        TreeItem tempTTI_2 = new TreeItem(tti, SWT.NONE);
        tempTTI_2.setText(2, eachItem1);
        // An audio path containing a colon, such as C:/audio/a.wav, is used as given; any other
        // path is resolved under the voice file's folder.
        if (eachItem1.indexOf(":") != -1) {
          Path tempPath = new Path(eachItem1);
          tempTTI_2.setData(tempPath.toFile());
        } else {
          tempTTI_2.setData(new Path(currLocation).append(eachItem1).toFile());
        }
        // The prompt text runs from the first to the last quote of the remainder, so inner quotes
        // survive. For example, ' "Say "yes" now"' gives 'Say "yes" now'. With fewer than two
        // quotes the text is empty.
        int firstQuote = key.indexOf(DOUBLE_QUOTE);
        key = firstQuote < key.lastIndexOf(DOUBLE_QUOTE) ? key.substring(firstQuote + 1, key.lastIndexOf(DOUBLE_QUOTE)) : "";
        tempTTI_2.setText(3, key);
      }
      // Runs once after all rows exist, setting the recorded marker in column 1 for every prompt
      // row.
      markRecordedFiles();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        br.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Every selection, whether checkbox or row, recomputes which actions are enabled.
    tabletree.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        TreeItem item = (TreeItem) e.item;
        handleStates(item);
      }

    });
  }

  /**
   * Derives action states from the checked prompt rows only; voice-file rows are not counted. With
   * no prompt rows at all, totalCount equals both counts, so select-all and deselect-all are both
   * disabled.
   */
  protected static void handleStates(TreeItem currItem) {
    int checkedCount = 0;
    int uncheckedCount = 0;
    int totalCount = 0;
    action1.setEnabled(false);
    action2.setEnabled(false);
    action4.setEnabled(false);
    // Generate needs at least one checked prompt; play needs at least one checked prompt whose
    // audio file exists.
    ArrayList arr = getCheckedItems();
    if (arr.size() != 0) {
      action1.setEnabled(true);
    }
    for (int i = 0; i < arr.size(); i++) {
      if (((File) arr.get(i)).exists() == true) {
        action2.setEnabled(true);
        break;
      } else {
        action2.setEnabled(false);
      }
    }
    for (int i = 0; i < tabletree.getItemCount(); i++) {
      TreeItem[] children = tabletree.getItems()[i].getItems();
      for (int x = 0; x < children.length; x++) {
        totalCount++;
        if (children[x].getChecked() == true) {
          checkedCount++;
        } else {
          uncheckedCount++;
        }
      }
    }
    // Select-all is offered only while some prompt row is unchecked; for example, 3 of 5 checked
    // leaves it enabled.
    if (totalCount == checkedCount) {
      action3.setEnabled(false);
    } else {
      action3.setEnabled(true);
    }
    // Deselect-all is offered only while at least one prompt row is checked.
    if (uncheckedCount == totalCount) {
      action4.setEnabled(false);
    } else {
      action4.setEnabled(true);
    }
  }

  /**
   * Returns the text between the first two double quotes and records the second quote's index in
   * endPlace. For ab"cd"ef it returns cd and sets endPlace to 5. With no quote at all, start is -1
   * and the search begins at 0.
   */
  public static String parseTheFile(String tempString) {
    int start = tempString.indexOf(DOUBLE_QUOTE);
    int end = tempString.indexOf(DOUBLE_QUOTE, start + 1);
    endPlace = end;
    String resultString = tempString.substring(start + 1, end);
    return (resultString);
  }

  /**
   * Puts the audioAvail icon in column 1 of each prompt row whose audio file exists on disk and
   * clears it elsewhere; it is called again after each successful generation so the markers track
   * the file system.
   */
  public static void markRecordedFiles() {
    Image tempImage = getSharedImage("icons/audioAvail.gif");
    int itemCount = 0;
    TreeItem tempTTI_2 = null;
    itemCount = tabletree.getItemCount();
    for (int i = 0; i < itemCount; i++) {
      TreeItem[] children = tabletree.getItems()[i].getItems();
      for (int x = 0; x < children.length; x++) {
        // Assumes each prompt row's data is a File, as populateTheTable stores it.
        if (((File) children[x].getData()).exists() == true) {
          children[x].setImage(1, tempImage);
        } else {
          children[x].setImage(1, null);
        }
      }
    }
  }

  /**
   * Fetches an icon from the plug-in bundle through the shared JFace image registry, keyed by
   * class name and path, so each icon is created once and later calls get the same Image.
   */
  private static Image getSharedImage(String path) {
    ImageRegistry registry = JFaceResources.getImageRegistry();
    String key = PromptView.class.getName() + "/" + path;
    if (registry.get(key) == null) {
      registry.put(key, ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.voicetools.audiomanager").getEntry(path)));
    }
    return registry.get(key);
  }

  /**
   * Case-insensitive match against the top-level row texts; on a hit it records the row position
   * in index for the caller.
   */
  private static boolean fileAlreadyListed(String tempString) {
    for (int i = 0; i < table.getItemCount(); i++) {
      if (tempString.equalsIgnoreCase(table.getItem(i).getText())) {
        index = i;
        alreadyListed = true;
        return(true);
      }
    }
  return(false);
  }

  public void setFocus() {

  }

  private SelectionAdapter buttonListener = new SelectionAdapter() {

    public void widgetSelected(SelectionEvent event) {
      buttonPressed(((Integer) event.widget.getData()).intValue());
    }

  };

  /**
   * Handles the three commands: generate speech for checked prompts, start sequential playback of
   * checked audio, or stop playback.
   */
  private void buttonPressed(int i) {
    Image tempImage = null;
    int anyMissing = 0;
    switch (i) {
    case ID_GENERATE_TTS: {
      boolean doit = true;
      IResource to = null;
      TTSOut tts = null;
      IWorkspace myWorkspace = ResourcesPlugin.getWorkspace();
      // The list is only tested for emptiness here; the loop below walks the tree again so it can
      // reach each row's prompt text and audio name.
      ArrayList arr = getCheckedItems();
      if (arr.size() != 0) {
        for (int i0 = 0; i0 < tabletree.getItems().length; i0++) {
          TreeItem[] children = tabletree.getItems()[i0].getItems();
          for (int x = 0; x < children.length; x++) {
            if (children[x].getChecked() == true) {
              File toFile = (File) children[x].getData();
              try {
                doit = true;
                // An existing audio file is overwritten only after the user confirms; declining
                // skips that prompt and moves on to the next checked row.
                if (toFile.exists()) {
                  doit = MessageDialog
                      .openQuestion(null, children[x].getText(2), PromptViewPlugin.getResourceString("PromptView.fileExists"));
                }
                if (doit) {
                  action2.setEnabled(false);
                  String temp = toFile.toString();
                  // Cuts the path at the last separator. A path without one throws, and the catch
                  // below logs it and moves on to the next item.
                  String dirsForFile = temp.substring(0, temp.lastIndexOf(File.separator));
                  File testFile = new File(dirsForFile);
                  testFile.mkdirs();
                  // A prompt with empty text cannot be synthesized, so it is reported by audio
                  // file name and skipped.
                  if (!children[x].getText(3).equalsIgnoreCase("")) {
                    tts = new TTSOut(children[x].getText(3), toFile.toString(), to);
                    final TTSOut finalTTSOut = tts;
                    if (tts != null) {
                      // The runnable starts the synthesis and then keeps the progress dialog open
                      // for one second before returning.
                      IRunnableWithProgress op = new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                          monitor.beginTask(PromptViewPlugin.getResourceString("PromptView.processingMessage"), IProgressMonitor.UNKNOWN);
                          finalTTSOut.start();
                          try {
                            Thread.sleep(1000);
                          } catch (Exception e1) {
                          }
                        }
                      };
                      try {
                        // Runs the operation off the UI thread with cancel allowed; any failure
                        // from the dialog is logged and the result check below still runs.
                        new ProgressMonitorDialog(null).run(true, true, op);
                      } catch (Exception e) {
                        Log.log(this, e);
                      }
                      // The error message must be a number; a non-numeric value throws from
                      // parseInt and is logged by the outer catch, skipping the refresh.
                      String errorMessage = tts.getErrorMessage();
                      // Codes 8 and 1 lead to a workspace refresh and updated markers; any other
                      // code is shown to the user with its text from AudioConstants.
                      if (Integer.parseInt(errorMessage) == 8 || Integer.parseInt(errorMessage) == 1) {
                        myWorkspace.getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
                        markRecordedFiles();
                      } else {
                        showMessage(PromptViewPlugin.getResourceString("PromptView.TTSerror") + AudioConstants.getErrorMessage(Integer.parseInt(errorMessage)));
                      }
                      action2.setEnabled(true);
                    }
                  } else {
                    showMessage(PromptViewPlugin.getResourceString("PromptView.noPromptText") + children[x].getText(2));
                  }
                }
              } catch (Exception a) {
                Log.log(this, a);
              } // end catch
            } // end if checked
          } // end for children
        } // end for getItems
      } else {
        showMessage(PromptViewPlugin.getResourceString("PromptView.noneChecked"));
      }
      break;
    }
    // Collects the checked files that exist; if some checked files are missing the user may still
    // play the rest, and if none exist a message explains why nothing plays.
    case ID_PLAY_AUDIO: {
      boolean okToPlay = true;
      filesToPlay = new ArrayList();
      ArrayList arr = getCheckedItems();
      for (int j = 0; j < arr.size(); j++) {
        File tempFile = (File) arr.get(j);
        if (!tempFile.exists()) {
          anyMissing = 1;
        } else {
          filesToPlay.add(tempFile.toString());
        }
      }
      if (filesToPlay.size() != 0) {
        if (anyMissing == 1) {
          okToPlay = MessageDialog.openQuestion(null, PromptViewPlugin.getResourceString("ProcessVoiceFiles.title"), 
              PromptViewPlugin.getResourceString("PromptView.noRecordingExists"));
        }
        if (okToPlay) {
          action1.setEnabled(false);
          // A new player is created for each run, and playCount, 0 at the start of a run, selects
          // the first file; the button then switches to a stop icon and tooltip.
          playback = new AudioPlayback(this);
          playback.setTargetFile((String) filesToPlay.get(playCount));
          playback.stop();
          playback.start();
          ImageDescriptor imageD1 =  ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.voicetools.audiomanager").getEntry(
          "icons/stop.gif"));
          action2.setImageDescriptor(imageD1);
          action2.setToolTipText(PromptViewPlugin.getResourceString("PromptView.stopPlay"));
          playing = true;
        }
      } else {
        if (anyMissing == 1) {
          showMessage(PromptViewPlugin.getResourceString("PromptView.noRecordingExistsForEdit"));
        } else {
          showMessage(PromptViewPlugin.getResourceString("PromptView.noneChecked"));
        }
      }
      break;
    }
    // Clearing playing first makes the next onComplete end the run and restore the play button
    // instead of starting another file.
    case ID_STOP_AUDIO:
      playing = false;
      playback.stop();
      break;
    default:
      break;
    }
  }

  /**
   * Called when a file finishes; advances to the next file while the run is still active,
   * otherwise resets the counter and restores the play icon, tooltip and generate action. With
   * three files, calls one and two start files 2 and 3, and call three ends the run.
   */
  public void onComplete(int code) {
    playCount++;
    if ((playCount < filesToPlay.size()) && playing) {
      playback.setTargetFile((String) filesToPlay.get(playCount));
      playback.stop();
      playback.start();
    } else {
      playCount = 0;
      playing = false;
      ImageDescriptor imageD1 = ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.voicetools.audiomanager").getEntry(
          "icons/play.gif"));
      action2.setImageDescriptor(imageD1);
      action2.setToolTipText(PromptViewPlugin.getResourceString("PromptView.listen"));
      action1.setEnabled(true);
    }
  }

  public void updateDuration(double d) {
  }

  /**
   * Returns the audio Files of all checked prompt rows, in tree order; voice-file rows are not
   * included.
   */
  private static ArrayList getCheckedItems() {
    ArrayList arr = new ArrayList();
    for (int i0 = 0; i0 < tabletree.getItems().length; i0++) {
      TreeItem[] children = tabletree.getItems()[i0].getItems();
      for (int x = 0; x < children.length; x++) {
        if (children[x].getChecked() == true) {
          arr.add((File) children[x].getData());
        }
      }
    }
    return arr;
  }

  /**
   * The menu is emptied and refilled each time it is shown, so it always offers the current action
   * objects with their current enabled states.
   */
  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(table);
    table.setMenu(menu);
    // The rows are no viewer's elements, so the view offers contributions an empty selection.
    getSite().registerContextMenu(menuMgr, new ISelectionProvider() {
      public ISelection getSelection() {
        return StructuredSelection.EMPTY;
      }
      public void setSelection(ISelection selection) {
      }
      public void addSelectionChangedListener(ISelectionChangedListener listener) {
      }
      public void removeSelectionChangedListener(ISelectionChangedListener listener) {
      }
    });
  }

  /**
   * Only generate and play/stop are placed on the view toolbar; select-all and deselect-all appear
   * only in the context menu.
   */
  private void contributeToActionBars() {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getToolBarManager());
  }

  /**
   * The additions separator marks where other plug-ins can add their contributions to this menu.
   */
  private void fillContextMenu(IMenuManager manager) {
    manager.add(action1);
    manager.add(action2);
    manager.add(action3);
    manager.add(action4);
    manager.add(new Separator("additions"));
  }

  private void fillLocalPullDown(IToolBarManager manager) {
    manager.add(action1);
    manager.add(action2);
  }

  /**
   * Creates the four actions and their labels and icons; action2 is a single toggle whose
   * behaviour depends on the playing flag.
   */
  private void makeActions() {
    action1 = new Action() {
      public void run() {
        buttonPressed(ID_GENERATE_TTS);
      }
    };
    action1.setToolTipText(PromptViewPlugin.getResourceString("PromptView.generateTTS"));
    action1.setText(PromptViewPlugin.getResourceString("PromptView.contextMenuTTS"));
    ImageDescriptor imageD1 = ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.voicetools.audiomanager").getEntry(
        "icons/genTTS.GIF"));
    action1.setImageDescriptor(imageD1);
    ImageDescriptor imageD1dis = ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.voicetools.audiomanager").getEntry(
        "icons/genTTSdisabled.GIF"));
    action1.setDisabledImageDescriptor(imageD1dis);
    action2 = new Action() {
      public void run() {
        if (!playing) {
          buttonPressed(ID_PLAY_AUDIO);
        } else {
          buttonPressed(ID_STOP_AUDIO);
        }
      }
    };
    action2.setToolTipText(PromptViewPlugin.getResourceString("PromptView.listen"));
    action2.setText(PromptViewPlugin.getResourceString("PromptView.contextMenuPlay"));
    ImageDescriptor imageD2 = ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.voicetools.audiomanager").getEntry(
        "icons/play.gif"));
    action2.setImageDescriptor(imageD2);
    ImageDescriptor imageD2dis = ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.voicetools.audiomanager").getEntry(
        "icons/playDisabled.gif"));
    action2.setDisabledImageDescriptor(imageD2dis);
    // Checks every prompt row, then recomputes the enabled states.
    action3 = new Action() {
      public void run() {
        TreeItem[] children = null;
        for (int i0 = 0; i0 < tabletree.getItemCount(); i0++) {
          children = tabletree.getItems();
          TreeItem[] grandChildren = children[i0].getItems();
          for (int x = 0; x < grandChildren.length; x++) {
            grandChildren[x].setChecked(true);
          }
        }
        handleStates(children != null && children.length > 0 ? children[0] : null);
      }
    };
    action3.setText(PromptViewPlugin.getResourceString("PromptView.selectAll"));
    // Unchecks every voice-file row and every prompt row, then recomputes the enabled states.
    action4 = new Action() {
      public void run() {
        TreeItem[] children = null;
        for (int i0 = 0; i0 < tabletree.getItemCount(); i0++) {
          children = tabletree.getItems();
          for (int x = 0; x < children.length; x++) {
            children[x].setChecked(false);
          }
          TreeItem[] grandChildren = children[i0].getItems();
          for (int x = 0; x < grandChildren.length; x++) {
            grandChildren[x].setChecked(false);
          }
        }
        handleStates(children != null && children.length > 0 ? children[0] : null);
      }
    };
    action4.setText(PromptViewPlugin.getResourceString("PromptView.deSelectAll"));
  }

  private void hookDoubleClickAction() {
  }

  /**
   * Shows a modal information dialog with a single OK button and the view's icon, parented to the
   * active workbench window's shell.
   */
  private static void showMessage(String message) {
    String[] buttons = new String[] {
      IDialogConstants.OK_LABEL
    };
    Image tempImage3 = getSharedImage("icons/PMView.gif");
    MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getShell(), 
        PromptViewPlugin.getResourceString("ProcessVoiceFiles.title"), tempImage3, message, MessageDialog.INFORMATION, buttons, 0);
    dialog.open();
  }

  /**
   * Empties the tree; table and tabletree refer to the same Tree, so the second call finds no rows
   * left.
   */
  public static void clear() {
    tabletree.removeAll();
    table.removeAll();
  }
}
