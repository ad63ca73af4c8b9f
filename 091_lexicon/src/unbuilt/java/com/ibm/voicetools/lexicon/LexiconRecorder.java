package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog to accept a spelling, present a pronunciation and/or get one
 * recorded by the user.
 * <p>
 * The spelling is not editable.
 */
public class LexiconRecorder extends 
                                   ToolsBasicDialog
{
   private LexiconWorker worker;			// Worker to do actual work
   private IProject project;

   private String word;					// Spelling of word
   private int phonology;				// Phonology desired

   /**
    * At most one of recording and playing is meant to be true. play() and record() each stop the
    * other before starting.
    */
   private boolean recording = false;		// True iff recording
   private boolean playing = false;		// True iff playing
   /**
    * False once the audio-file radio is chosen. record() then asks for a file and passes its path
    * to the worker instead of null.
    */
   private boolean microphone = true;		// True iff microphone source

   private Label labelWord = null;			// Label for word
   private Text textWord = null;			// Input spelling
   private Text textPronunciation;			// Pronunciation composed
   private Button checkUseSpelling = null;		// Checkbox
   private Button buttonHear;				// Button for hear
   private Button buttonPlay;				// Button for play
   private Button buttonStop;				// Button for stop
   private Button buttonRecord;				// Button for record

   private Label labelStatus = null;			// Label for status
   private Button radioMicrophone = null;		// Radio Button for mic
   private Button radioAudioFile = null;		// Radio Button for file
   private Label labelPressRecord;                      // Label to press record button

   private SelectionAdapter buttonListener =
         new SelectionAdapter()
         {     
            public void widgetSelected(SelectionEvent event)
            {
               // Expects the widget's data to hold an Integer id; anything else fails the cast.
               buttonPressed(((Integer)event.widget.getData()).intValue());
            }
         };    
   private SelectionAdapter radioListener =
         new SelectionAdapter()
         {
            public void widgetSelected(SelectionEvent event)
            {
               radioSelected(((Integer)((Button)event.widget).getData()).intValue());
            }
         };


   /**
    * These ids come back through buttonPressed and radioSelected, so they must stay distinct. Only
    * ID_HEAR is handled here; the rest go to the base dialog.
    */
   private static final int ID_WORDTEXT = 30;
   private static final int ID_USESPELLING = 32;
   private static final int ID_PRONUNCIATIONTEXT = 40;
   private static final int ID_HEAR = 42;
   private static final int ID_MICROPHONE = 50;
   private static final int ID_AUDIOFILE = 52;
   private static final int ID_SELECTFILE = 54;

   private static final String TEXT_TITLE = LexiconManager.getResourceString(
         "LexiconRecorder.title");
   private static final String TEXT_WORDLABEL = LexiconManager.getResourceString(
         "LexiconRecorder.labelWord");
   private static final String TEXT_USESPELLING = LexiconManager.getResourceString(
         "LexiconRecorder.labelUseSpelling");
   private static final String TEXT_GETAUDIO = LexiconManager.getResourceString(
         "LexiconRecorder.labelGetAudio");
   private static final String TEXT_MICROPHONE = LexiconManager.getResourceString(
         "LexiconRecorder.choiceMicrophone");
   private static final String TEXT_AUDIOFILE = LexiconManager.getResourceString(
         "LexiconRecorder.choiceAudioFile");
   private static final String TEXT_SELECTFILE = LexiconManager.getResourceString(
         "LexiconRecorder.buttonSelectFile");
   private static final String TEXT_HEAR = LexiconManager.getResourceString(
         "LexiconRecorder.buttonHear");
   private static final String TEXT_IPALABEL = LexiconManager.getResourceString(
         "LexiconDialog.labelIPA");
   private static final String TEXT_VXMLLABEL = LexiconManager.getResourceString(
         "LexiconDialog.labelVXML");
   private static final String TEXT_RECOLABEL = LexiconManager.getResourceString(
         "LexiconDialog.labelRecognition");
   private static final String TEXT_SYNTHLABEL = LexiconManager.getResourceString(
         "LexiconDialog.labelSynthesizer");
   private static final String TEXT_PRONUNCIATIONLABEL = LexiconManager.getResourceString(
         "LexiconRecorder.labelPronunciation");
   private static final String TEXT_SELECTFILETITLE = LexiconManager.getResourceString(
         "LexiconRecorder.titleSelectFile");
   private static final String TEXT_PRESSRECORD = LexiconManager.getResourceString(
         "LexiconRecorder.labelPressRecordToSelectFile");
   private static final String TEXT_STATUSIDLE = LexiconManager.getResourceString(
         "LexiconRecorder.statusIdle");
   private static final String TEXT_STATUSPREPARING = LexiconManager.getResourceString(
         "LexiconRecorder.statusPreparing");
   private static final String TEXT_STATUSLOADING = LexiconManager.getResourceString(
         "LexiconRecorder.statusLoading");
   private static final String TEXT_STATUSRECORDING = LexiconManager.getResourceString(
         "LexiconRecorder.statusRecording");
   private static final String TEXT_STATUSREADING = LexiconManager.getResourceString(
         "LexiconRecorder.statusReading");
   private static final String TEXT_STATUSPLAYING = LexiconManager.getResourceString(
         "LexiconRecorder.statusPlaying");
   private static final String TEXT_STATUSSTOPPING = LexiconManager.getResourceString(
         "LexiconRecorder.statusStopping");
   private static final String TEXT_STATUSSTOPPED = LexiconManager.getResourceString(
         "LexiconRecorder.statusStopped");
   /**
    * The status label is created with this text, so its first size comes from these blanks. The
    * same blanks show the idle status.
    */
   private static final String TEXT_STATUSEMPTY = "                                        ";

   private final static String PLUGIN_ID="com.ibm.voicetools.lexicon.doc";
   private final static String PREFIX = PLUGIN_ID+".";
   /**
    * Help context id for the dialog, built as the plugin id plus "Pronunciation".
    */
   private final static String PRONUNCIATION = PREFIX+"Pronunciation";

   /**
    * Constructor
    *
    * @param shell Shell
    * @param worker LexiconWorker to do work
    * @param project IProject to select audio files from
    */

protected LexiconRecorder (Shell shell, LexiconWorker worker, IProject project)
{
   super(shell, TEXT_TITLE);
   this.worker = worker;
   this.project = project;
   try {
       // A missing image leaves the dialog without an icon; the exception is dropped.
       setImage(ImageDescriptor.createFromFile(
             LexiconRecorder.class,
             "images/pronunciation.gif").createImage());
   }
   catch (Exception e) {
      // ignore
   }
}


   /**
    * Handle button pressed
    *
    * @param id Button id
    */
protected void buttonPressed(int id)
{
   switch (id)
   {
      case ID_HEAR:
         String pronunciation = getPronunciation();
         // Nothing is spoken for an empty pronunciation.
         if (pronunciation.length() > 0)
         {
            setWaitCursor(true);
            // Phonology 32 text goes to the synthesizer as is. Phonology 1 is converted from VXML
            // and any other value from PPL, both to IPA, before speaking.
            if (phonology == 32)
               worker.saySPR(pronunciation);
            else
            {
               String ipa = (phonology == 1 ?
                  worker.convertVXMLtoIPA(pronunciation) :			// VXML
                  worker.convertPPLtoIPA(pronunciation));			// Recognize
               worker.sayIPA(ipa);
            }
            setWaitCursor(false);
         }
         break;

      default:
         super.buttonPressed(id);
   }
}


   /**
    * Handle dialog being closed.
    * If status is playing or recording, then stop.
    *
    * @return boolean Close success flag.
    */

public boolean close()
{
   // Detach first, so no done callback from the worker reaches a dialog that is closing.
   worker.setListener(null);
   if (playing)
   {
      worker.stopPlaying();
      playing = false;
   }
   if (recording)
   {
      worker.stopRecording();
      recording = false;
   }
   return super.close();
}


   /**
    * Create extra components for the dialog.
    * @param parent Parent composite.
    */

protected Control createDialogArea(Composite parent)
{
   Composite composite = (Composite) super.createDialogArea(parent);

   // Word

   Group group = createGroup (composite, TEXT_WORDLABEL, 1, 4);
   // word is set by open() before the base dialog builds this area, so the field shows the
   // spelling.
   textWord = createTextField (group, ID_WORDTEXT, word, 100, null, 220);
   textWord.setEditable(false);
   // Try making text bigger
   FontData[] fontData = textWord.getFont().getFontData();
   // Only the first FontData entry is enlarged, by 4 points; for example 9 pt becomes 13 pt.
   fontData[0].setHeight(fontData[0].getHeight() + 4);
   final Font wordFont = new Font(null, fontData[0]);
   textWord.setFont(wordFont);
   final Image titleImage = getShell().getImage();
   textWord.addDisposeListener(new DisposeListener()
         {
            public void widgetDisposed(DisposeEvent event)
            {
               wordFont.dispose();
               if (titleImage != null)
                  titleImage.dispose();
            }
         });

   checkUseSpelling = createCheckBox (group, ID_USESPELLING, TEXT_USESPELLING, 1);
   // Checked by default, so stop() first tries matching the recording against the spelling.
   checkUseSpelling.setSelection(true);

   // Audio

   createSpacer(composite);
   group = createGroup (composite, TEXT_GETAUDIO, 1, 4);

   // The radios and the press-record label exist only when the worker accepts audio files.
   // Otherwise they stay null and microphone stays true.
   if (worker.supportsPronunciationFromAudioFile())
   {
      radioMicrophone = createRadioButton (group, ID_MICROPHONE, TEXT_MICROPHONE, radioListener);
      radioAudioFile = createRadioButton (group, ID_AUDIOFILE, TEXT_AUDIOFILE, radioListener);
      labelPressRecord = createLabel(group, TEXT_PRESSRECORD);
   }

   Composite controls = createComposite (group, 1, 5);

   buttonPlay = new Button(controls, SWT.PUSH | SWT.LEFT);
   disposeImageOnDispose(buttonPlay);
   buttonPlay.setToolTipText(LexiconManager.getResourceString(
         "LexiconRecorder.buttonPlay"));
   try {
       buttonPlay.setImage(ImageDescriptor.createFromFile(
             LexiconRecorder.class,
             "images/play.gif").createImage());
   }
   catch (Exception e) {
      Log.dbg("Can't find play.gif. Use text: "+e);
      buttonPlay.setText(LexiconManager.getResourceString(
            "LexiconRecorder.buttonPlay"));
   }


   buttonPlay.addSelectionListener
         (new SelectionAdapter()
         {
            public void widgetSelected(SelectionEvent event)
            {
               play();
            }
         });
   // Nothing has been recorded yet. Play is enabled only by a stop() that ended a recording or
   // playback.
   buttonPlay.setEnabled(false);

   // Spacer
   createSpacer (controls);

   buttonStop = new Button(controls, SWT.PUSH | SWT.LEFT);
   disposeImageOnDispose(buttonStop);
   buttonStop.setToolTipText(LexiconManager.getResourceString(
         "LexiconRecorder.buttonStop"));
   try {
       buttonStop.setImage(ImageDescriptor.createFromFile(
             LexiconRecorder.class,
             "images/stop.gif").createImage());
   }
   catch (Exception e) {
      Log.dbg("Can't find stop.gif. Use text: "+e);
      buttonStop.setText(LexiconManager.getResourceString(
            "LexiconRecorder.buttonStop"));
   }
   buttonStop.addSelectionListener
         (new SelectionAdapter()
         {
            public void widgetSelected(SelectionEvent event)
            {
               stop();
            }
         });
   // Stop is enabled only after play() or record() has started successfully.
   buttonStop.setEnabled(false);

   // Spacer
   createSpacer (controls);

   buttonRecord = new Button(controls, SWT.PUSH | SWT.LEFT);
   disposeImageOnDispose(buttonRecord);
   buttonRecord.setToolTipText(LexiconManager.getResourceString(
         "LexiconRecorder.buttonRecord"));
   try {
       buttonRecord.setImage(ImageDescriptor.createFromFile(
             LexiconRecorder.class,
             "images/record.gif").createImage());
   }
   catch (Exception e) {
      Log.dbg("Can't find record.gif. Use text: "+e);
      buttonRecord.setText(LexiconManager.getResourceString(
           "LexiconRecorder.buttonRecord"));
   }

   buttonRecord.addSelectionListener
           (new SelectionAdapter()
           {
              public void widgetSelected(SelectionEvent event)
              {
                 record();
              }
           });

   labelStatus = createLabel (group, TEXT_STATUSEMPTY);

   // Pronunciation

   createSpacer(composite);
   String label = (phonology == 1 ?
      TEXT_VXMLLABEL :                                                 // VXML
      (phonology == 16 ?
         TEXT_RECOLABEL :
         (phonology == 32 ?
            TEXT_SYNTHLABEL :
            TEXT_PRONUNCIATIONLABEL)));
   group = createGroup (composite, label, 2, 4);
   textPronunciation = createTextField (group, ID_PRONUNCIATIONTEXT, "", 100, null, 180);
   // Read-only; only setPronunciation fills it, from a recording.
   textPronunciation.setEditable(false);
   buttonHear = createPushButton(group, ID_HEAR, TEXT_HEAR, buttonListener, 3);
   // Hear works only when a synthesizer is available.
   buttonHear.setEnabled(worker.isSynthesizerAvailable());


   // Done

   if (radioMicrophone != null)
   {
      // setSelection fires no selection event, so radioSelected is called directly to set the
      // label and buttons.
      radioMicrophone.setSelection(true);
      radioSelected (ID_MICROPHONE);
   }


   // Links the dialog area to its help context.
   WorkbenchHelp.setHelp(parent, PRONUNCIATION);

   return composite;
}

   /**
    ** Done playing the audio.
    ** @param realtime True iff real time processing -- not SWT thread.
    */

public boolean donePlaying(boolean realtime)
{
    // Called by the worker when playback ends. The realtime case runs stop(false) on the SWT
    // thread and waits for it. Otherwise nothing is done here. Always returns true.
    if (realtime)
    {
        Display display = getShell().getDisplay();
        display.syncExec(new Runnable()
            {
                public void run()
                {
                    stop(false);			// Play already done
                }
            });
    }

    return true;
}

   /**
    ** Done recording the audio.
    ** @param realtime True iff real time processing -- not SWT thread.
    */

public boolean doneRecording(boolean realtime)
{
    if (realtime)
    {
        Display display = getShell().getDisplay();
        display.syncExec(new Runnable()
            {
                public void run()
                {
                    stop(false);			// Record already done
                }
            });
    }

    return true;
}

   /**
    * Get an audio file from the user.
    */

protected String getAudioFile()
{
   // Returns null when the user cancels or selects nothing; record() then does nothing.
   String audioFile = null;

   // Only .wav and .au files are offered.
   String [] extensions = {"*.wav", "*.au"};
   String title = LexiconManager.getResourceString(
         "LexiconRecorder.titleSelectFile");

   ToolsGotoResourceDialog dialog = new ToolsGotoResourceDialog(getShell(),
                                                                        extensions, title, project);
   // Only existing files can be chosen.
   dialog.allowFileCreation(false);
   dialog.open();
   if (dialog.getReturnCode() == Window.OK)
   {
      IResource resource = dialog.getSelection();
      IFile file = null;
      if (resource != null)
         audioFile = resource.getLocation().toOSString();
   }

   return audioFile;
}


   /**
    * Get the pronunciation text.
    */

private String getPronunciation()
{
   // Null until the dialog area has been built.
   String pronunciation = null;
   if (textPronunciation != null)
      pronunciation = textPronunciation.getText();

   return pronunciation;
}


   /**
    * Handle OK pressed.
    */

protected void okPressed()
{
   // The result is the text as shown, already converted to the requested phonology by
   // setPronunciation.
   setResult(getPronunciation());

   super.okPressed();
}


   /**
    * Open the dialog to prompt for a mapping.
    *
    * @param spelling Spelling of word
    * @return String - Pronunciation in requested phonology, or null if cancelled.
    */

public String open(String spelling)
{
    // Phonology 0 gets the generic label and keeps the recognizer's PPL form.
    return open(spelling, 0);
}


   /**
    * Open the dialog to prompt for a mapping.
    *
    * @param spelling Spelling of word
    * @param pPhonology Phonology desired.
    * @return String - Pronunciation in requested phonology, or null if cancelled.
    */

public String open(String spelling, int pPhonology)
{
   String result = null;

   word = spelling;
   phonology = pPhonology;

   // Without a worker the dialog never opens and null is returned, the same as a cancel.
   if (worker != null)
   {
      setWaitCursor(false);
      result = (String)super.open(null);
   }

   return result;
}


   /**
    * Start playing recorded data.
    */

final void play()
{
   // All three buttons are disabled so no second press arrives during startup. Record is enabled
   // again at the end either way.
   buttonRecord.setEnabled(false);
   buttonStop.setEnabled(false);
   buttonPlay.setEnabled(false);
   if (recording)
      stop();
   // Tied before playback starts, so an early donePlaying still reaches this dialog.
   worker.setListener(this);			// Tie listener

   // Set before the call so that stop(false), run from donePlaying, sees playback as active.
   playing = true;
   int rc = worker.playRecording();
   // A nonzero rc means playback did not start. State is rolled back and Play enabled again.
   if (rc == 0)
   {
      buttonStop.setEnabled(true);
      buttonStop.setFocus();
      setStatus(TEXT_STATUSPLAYING);
   }
   else
   {
      playing = false;
      worker.setListener(null);		// Untie
      buttonPlay.setEnabled(true);
      setStatus(TEXT_STATUSEMPTY);
   }
   buttonRecord.setEnabled(true);
}


   /**
    * Handle a selection from group of choices.
    */

protected void radioSelected(int id)
{
   switch (id)
   {
      case ID_MICROPHONE:
      case ID_AUDIOFILE:
         // Changing the source ends any recording or playback without asking for a pronunciation,
         // unlike stop().
         if (radioMicrophone.getSelection())		// Microphone ?
         {
            labelPressRecord.setVisible(false);
            // Acts only on an actual change of source.
            if (!microphone)
            {
               if (recording)
               {
                  recording = false;
                  worker.stopRecording();
                  setOKButtonEnabled(true);
                  buttonPlay.setEnabled(true);
               }
               if (playing)
               {
                  playing = false;
                  worker.stopPlaying();
               }
               microphone = true;
            }
         }
         else if (radioAudioFile.getSelection())		// File ?
         {
            labelPressRecord.setVisible(true);
            if (microphone)
            {
               if (recording)
               {
                  recording = false;
                  worker.stopRecording();
                  setOKButtonEnabled(true);
                  buttonPlay.setEnabled(true);
               }
               if (playing)
               {
                  playing = false;
                  worker.stopPlaying();
               }
               microphone = false;
            }
         }
         // The controls are reset whenever nothing is running, even if the source did not change.
         if (!recording && !playing)
         {
            buttonStop.setEnabled(false);
            setStatus(TEXT_STATUSEMPTY);
            buttonRecord.setEnabled(true);
            buttonRecord.setFocus();
         }
         break;
   }
}


   /**
    * Start the recording process.
    * Status of recording is kept in variable.
    */

final void record()
{
   String audioFile = null;
   if (microphone)
   {
      // Record from microphone, continue
   }
   else
   {
      // Record from file, get file now
      audioFile = getAudioFile();
      // A cancelled file choice leaves every control untouched.
      if (audioFile == null)
         return;
   }

   // Whether by microphone or file, disable several items

   if (playing)
      stop();
   buttonRecord.setEnabled(false);
   buttonPlay.setEnabled(false);
   // OK stays disabled until stop(), so a pronunciation cannot be accepted mid-recording.
   setOKButtonEnabled(false);

   // Set status, then start recording

   setStatus(microphone ? TEXT_STATUSPREPARING : TEXT_STATUSLOADING);

   worker.setListener(this);			// Tie listener

   // Set before the call so that stop(false), run from doneRecording, sees recording as active.
   recording = true;
   // Null tells the worker to use the microphone.
   int rc = worker.startRecording(microphone ? null : audioFile);
   if (rc == 0)
   {
      buttonStop.setEnabled(true);
      buttonStop.setFocus();
      setStatus(microphone ? TEXT_STATUSRECORDING : TEXT_STATUSREADING);
   }
   else
   {
      recording = false;
      worker.setListener(null);		// Untie
      setOKButtonEnabled(true);
      buttonRecord.setEnabled(true);
      setStatus(TEXT_STATUSEMPTY);
   }
}


   /**
    * Store the pronunciation.
    * Set phonology of text box to be what LexiconDialog wants.
    *
    * @param pronunciation String
    */

private void setPronunciation(String pronunciation)
{
   if (textPronunciation != null)
   {
      // The recording yields PPL. It is converted to VXML for phonology 1 and ECI for 32; any
      // other value keeps PPL.
      if (phonology == 1)			// VXML?
         pronunciation = worker.convertPPLtoVXML(pronunciation);
      else if (phonology == 32)		// ECI?
         pronunciation = worker.convertPPLtoECI(pronunciation);
      textPronunciation.setText(pronunciation);
   }
}


   /**
    * Set the status in the status text field.
    *
    * @param status String
    */
private void setStatus(String status)
{
   if (labelStatus != null)
      labelStatus.setText(status);
}


   /**
    * Set the wait cursor (hourglass) for the dialog.
    *
    * @param wait Turn wait cursor on or off
    */
private void setWaitCursor(boolean wait)
{
   LexiconManager.setWaitCursor(getShell(), wait);
}


   /**
    * Stop processing of recording or the playing.
    */

final void stop()
{
   stop(true);
}


   /**
    * Stop processing of recording or the playing.
    *
    * @param realtime True iff recording or playing still has to be stopped at the worker.
    */

private void stop(boolean realtime)
{
   // Untie first, so the worker sends no further done callbacks.
   worker.setListener(null);		// Untie
   buttonStop.setEnabled(false);
   if (recording || playing)
   {
      setStatus(TEXT_STATUSSTOPPING);
      if (recording)
      {
         recording = false;
         if (realtime)
            worker.stopRecording();
         setStatus(TEXT_STATUSSTOPPED);

            // Use the recording to get the pronunciation
            // First try the word
         
            String pronunciation = null;
            // The first attempt uses the spelling. If it gives null, it is retried with false. An
            // empty result is not retried; it shows the bad-pronunciation message.
            if (useSpelling())
               pronunciation = worker.getPronunciationFromRecording(word, true);
            if (pronunciation == null)			// No pool ?
               pronunciation = worker.getPronunciationFromRecording(word, false);
            if (pronunciation != null && pronunciation.length() > 0)
               setPronunciation(pronunciation);
            else
               showMessage(LexiconManager.getResourceString(
                     "LexiconRecorder.badPronunciation"), 1);
      }
      if (playing)
      {
         playing = false;
         if (realtime)
            worker.stopPlaying();
         setStatus(TEXT_STATUSSTOPPED);
      }
      // Play is enabled only after something was actually stopped.
      buttonPlay.setEnabled(true);
   }
   setOKButtonEnabled(true);
   buttonRecord.setEnabled(true);
   buttonRecord.setFocus();
   // Whatever was shown above, stop() always ends with the idle status.
   setStatus(TEXT_STATUSEMPTY);
}


   /**
    * Get whether to use the spelling of the word.
    *
    * @return boolean True iff the checkbox is selected or absent.
    */

private boolean useSpelling()
{
   // An absent checkbox counts as selected.
   if (checkUseSpelling != null)
      return checkUseSpelling.getSelection();
   else
      return true;
}


   /**
    * Dispose the image of a button along with the button.
    *
    * @param button Button
    */

private static void disposeImageOnDispose(final Button button)
{
   button.addDisposeListener(new DisposeListener()
         {
            public void widgetDisposed(DisposeEvent event)
            {
               Image image = button.getImage();
               if (image != null)
                  image.dispose();
            }
         });
}

}
