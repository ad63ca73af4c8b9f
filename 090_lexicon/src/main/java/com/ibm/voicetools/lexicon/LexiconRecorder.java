/*
 * A modal dialog that captures audio for one word, from the microphone or, if the worker supports
 * it, from a chosen .wav or .au file, and turns that audio into a pronunciation string. Callers
 * pass the word and a phonology code to open(), which builds the widgets through createDialogArea
 * and returns the pronunciation text when OK is pressed. The Record, Play and Stop buttons drive a
 * LexiconWorker, and the dialog registers itself as the worker's listener while an activity runs.
 * The recording and playing flags track that state, and stop() decodes a finished recording into
 * the pronunciation field. The worker's done callbacks switch to the UI thread before stopping,
 * and close() halts anything still running.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for recording a pronunciation.
 */
public class LexiconRecorder extends ToolsBasicDialog
{
    /**
     * Constructor.
     */
    protected LexiconRecorder(Shell parentShell, LexiconWorker worker, IProject project)
    {
        super(parentShell, TEXT_TITLE);
        
        //
        // Cache and create image.
        //

        this.worker = worker;
        // The project limits the audio file chooser in getAudioFile to resources in that project.
        this.project = project;

        // If the image cannot be loaded, the exception is swallowed and the dialog simply has no
        // image. A loaded image is disposed with the shell, as arranged in createDialogArea.
        try
        {
            setImage(ImageDescriptor.createFromFile(
                LexiconRecorder.class, "images/pronunciation.gif").createImage());
        }
        catch (Exception e)
        {
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.voicetools.ide.utilities.ToolsBasicDialog#buttonPressed(int)
     */
    protected void buttonPressed(int id)
    {
        switch (id)
        {
            case ID_HEAR:
            {
                String pronunciation = getPronunciation();

                // An empty field means nothing has been recorded or decoded yet, so Hear does
                // nothing.
                if (pronunciation.length() > 0)
                {
                    setWaitCursor(true);

                    //
                    // Speak SPR or play IPA as appropriate
                    // (phonology 32 = synthesizer, 1 = VXML).
                    //

                    if (phonology == 32)
                    {
                        worker.saySPR(pronunciation);
                    }
                    else
                    {
                        // For phonology 1 the text is in VXML form, and for any other value except
                        // 32 it is the raw PPL form. This matches what setPronunciation wrote into
                        // the field, so each case converts back to IPA before it is spoken.
                        String ipa;

                        if (phonology == 1)
                        {
                            ipa = worker.convertVXMLtoIPA(pronunciation);
                        }
                        else
                        {
                            ipa = worker.convertPPLtoIPA(pronunciation);
                        }

                        worker.sayIPA(ipa);
                    }
                    // The wait cursor is turned on just before the blocking speech call and turned
                    // off after it.
                    setWaitCursor(false);
                }
                
                break;
            }
            default:
            {
                super.buttonPressed(id);

                break;
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#close()
     */
    public boolean close()
    {
        // The listener is cleared first, as stop() also does, and the flags are reset after each
        // stop call so that nothing later treats an activity as still running.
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
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);

        Group groupWord = createGroup(composite,
            TEXT_WORDLABEL,
            1,
            4);

        // The word field is filled from the word stored by open(), so open() must run before the
        // dialog area is created.
        textWord = createTextField(groupWord,
            ID_WORDTEXT,
            word,
            100,
            null,
            220);
        textWord.setEditable(false);
        
        //
        // Increase font size.
        //

        FontData[] fontData = textWord.getFont().getFontData();

        // Only the first FontData entry is enlarged and used. For example, a 9-point font becomes
        // 13 points.
        fontData[0].setHeight(fontData[0].getHeight() + 4);
        // A Font created here belongs to this code, not to the widget. disposeWith frees it when
        // the text field is disposed, and frees the shell image when the shell is disposed.
        Font font = new Font(null, fontData[0]);
        textWord.setFont(font);
        disposeWith(textWord, font);
        if (getShell().getImage() != null)
        {
            disposeWith(getShell(), getShell().getImage());
        }
            
        checkUseSpelling = createCheckBox(groupWord,
            ID_USESPELLING,
            TEXT_USESPELLING,
            1);
        // Spelling-guided decoding is on by default. stop() reads this box through useSpelling().
        checkUseSpelling.setSelection(true);

        createSpacer(composite);

        Group groupAudio = createGroup(composite,
            TEXT_GETAUDIO,
            1,
            4);

        // Without audio-file support, no radio buttons are created and radioMicrophone stays null.
        // The microphone flag then keeps its default of true, so record() always uses the
        // microphone.
        if (worker.supportsPronunciationFromAudioFile())
        {
            radioMicrophone = createRadioButton(groupAudio,
                ID_MICROPHONE,
                TEXT_MICROPHONE,
                radioListener);

            radioAudioFile = createRadioButton(groupAudio,
                ID_AUDIOFILE,
                TEXT_AUDIOFILE,
                radioListener);

            labelPressRecord = createLabel(groupAudio,
                TEXT_PRESSRECORD);
        }

        //
        // Buttons.
        //

        Composite compositeButton = createComposite(groupAudio,
            1,
            5);

        // Play, Stop and Record are created the same way. Each tries an icon, falls back to the
        // resource text if the icon cannot be loaded, and frees the icon along with its button.
        buttonPlay = new Button(compositeButton, SWT.PUSH | SWT.LEFT);
        buttonPlay.setToolTipText(LexiconManager.getResourceString("LexiconRecorder.buttonPlay"));

        try
        {
            buttonPlay.setImage(ImageDescriptor.createFromFile(
                LexiconRecorder.class, "images/play.gif").createImage());
            disposeWith(buttonPlay, buttonPlay.getImage());
        }
        catch (Exception e)
        {
            Log.dbg("Can't find play.gif. Use text: " + e);

            buttonPlay.setText(LexiconManager.getResourceString("LexiconRecorder.buttonPlay"));
        }

        buttonPlay.addSelectionListener(new SelectionAdapter()
        {               
            public void widgetSelected(SelectionEvent event)
            {
                play();
            }
        });
        // Play stays disabled until stop() finishes a recording or playback, which is where it is
        // re-enabled.
        buttonPlay.setEnabled(false);

        createSpacer(compositeButton);

        buttonStop = new Button(compositeButton, SWT.PUSH | SWT.LEFT);
        buttonStop.setToolTipText(LexiconManager.getResourceString("LexiconRecorder.buttonStop"));

        try
        {
            buttonStop.setImage(ImageDescriptor.createFromFile(
                LexiconRecorder.class, "images/stop.gif").createImage());
            disposeWith(buttonStop, buttonStop.getImage());
        }
        catch (Exception e)
        {
            Log.dbg("Can't find stop.gif. Use text: " + e);

            buttonStop.setText(LexiconManager.getResourceString("LexiconRecorder.buttonStop"));
        }

        buttonStop.addSelectionListener(new SelectionAdapter()
        {               
            public void widgetSelected(SelectionEvent event)
            {
                stop();
            }
        });
        // Stop is enabled only after startRecording or playRecording returns 0, which the code
        // treats as success.
        buttonStop.setEnabled(false);

        createSpacer(compositeButton);

        buttonRecord = new Button(compositeButton, SWT.PUSH | SWT.LEFT);
        buttonRecord.setToolTipText(LexiconManager.getResourceString("LexiconRecorder.buttonRecord"));

        try
        {
            buttonRecord.setImage(ImageDescriptor.createFromFile(
                LexiconRecorder.class, "images/record.gif").createImage());
            disposeWith(buttonRecord, buttonRecord.getImage());
        }
        catch (Exception e)
        {
            Log.dbg("Can't find record.gif. Use text: " + e);

            buttonRecord.setText(LexiconManager.getResourceString("LexiconRecorder.buttonRecord"));
        }
            
        buttonRecord.addSelectionListener(new SelectionAdapter()
        {               
            public void widgetSelected(SelectionEvent event)
            {
                record();
            }
        });

        // The status label starts out with the blank text that setStatus also uses to mean idle.
        labelStatus = createLabel(groupAudio, TEXT_STATUSEMPTY);

        createSpacer(composite);

        //
        // Pronunciation group
        // (phonology 1 = VXML, 16 = recognition, 32 = synthesizer).
        //

        String label;
        
        if (phonology == 1)
        {
            label = TEXT_VXMLLABEL;
        }
        else if (phonology == 16)
        {
            label = TEXT_RECOLABEL;
        }
        else if (phonology == 32)
        {
            label = TEXT_SYNTHLABEL;
        }
        else
        {
            label = TEXT_PRONUNCIATIONLABEL;
        }
        
        Group groupPronunciation = createGroup(composite,
            label,
            2,
            4);

        // The pronunciation field is read-only. It is filled only by setPronunciation after a
        // recording is decoded, and its text becomes the dialog result.
        textPronunciation = createTextField(groupPronunciation,
            ID_PRONUNCIATIONTEXT,
            "",
            100,
            null,
            180);
        textPronunciation.setEditable(false);

        buttonHear = createPushButton(groupPronunciation,
            ID_HEAR,
            TEXT_HEAR, 
            buttonListener,
            3);
        // Hear is usable only when the worker reports that a synthesizer is available.
        buttonHear.setEnabled(worker.isSynthesizerAvailable());

        //
        // Default to the microphone.
        //
        if (radioMicrophone != null)
        {
            radioMicrophone.setSelection(true);
            // SWT sends no selection event when setSelection is called from code, so the handler
            // is called directly to set up the microphone state and the buttons.
            radioSelected(ID_MICROPHONE);
        }

        //
        // Help
        //

        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            parent,
            LexiconRecorder.PRONUNCIATION);

        return composite;
    }

    /**
     * Called when playback is done; stops if requested.
     */
    public boolean donePlaying(boolean stopping)
    {
        // When stopping is false nothing is done, and true is returned in both cases. syncExec
        // runs stop(false) on the display thread and waits for it, because stop() changes widgets.
        // Passing false skips sending a stop request back to the worker.
        if (stopping)
        {
            getShell().getDisplay().syncExec(new Runnable()
            {
                public void run()
                {
                    stop(false);
                }
            });
        }

        return true;
    }

    /**
     * Called when recording is done; stops if requested.
     */
    public boolean doneRecording(boolean stopping)
    {
        // This mirrors donePlaying. A finished recording still goes through stop(false), so it is
        // decoded into the pronunciation field exactly as a Stop click would do.
        if (stopping)
        {
            getShell().getDisplay().syncExec(new Runnable()
            {
                public void run()
                {
                    stop(false);
                }
            });
        }

        return true;
    }
    
    /**
     * Get name of audio file.
     */
    protected String getAudioFile()
    {
        String file = null;
        String extensions[] = {"*.wav", "*.au"};
        String title = LexiconManager.getResourceString("LexiconRecorder.titleSelectFile");
        ToolsGotoResourceDialog dialog;
        
        dialog = new ToolsGotoResourceDialog(getShell(), extensions, title, project);
        dialog.allowFileCreation(false);
        dialog.open();
        
        // A return code of 0 is the JFace OK code. Cancelling, or confirming with no selection,
        // leaves the file null, and record() then aborts without changing anything.
        if (dialog.getReturnCode() == 0)
        {
            IResource resource = dialog.getSelection();
            
            if (resource != null)
            {
                // The file is returned as an absolute file-system path built from the resource
                // location, not as a workspace path.
                file = resource.getLocation().toOSString();
            }
        }
        
        return file;
    }

    /**
     * Accessor to pronunciation.
     */
    private String getPronunciation()
    {
        // This is null only before createDialogArea has built the text field.
        String pronunciation = null;
    
        if (textPronunciation != null)
        {
            pronunciation = textPronunciation.getText();
        }
    
        return pronunciation;
    }

    /**
     * OK button clicked.
     */
    protected void okPressed()
    {
        // The result is the displayed text, already converted for the phonology in use. It is what
        // open() returns.
        setResult(getPronunciation());

        super.okPressed();
    }

    /**
     * Open dialog.
     */
    public String open(String word)
    {
        // Phonology 0 matches none of the special cases, so the generic label is shown and
        // pronunciations stay in PPL form.
        return open(word, 0);
    }
    
    /**
     * Open dialog.
     */
    public String open(String word, int phonology)
    {
        String pronunciation = null;

        this.word = word;
        // Both values must be stored before super.open(), because createDialogArea reads them
        // while the dialog is built.
        this.phonology = phonology;

        // With no worker, the dialog is never shown and the result is null.
        if (worker != null)
        {
            setWaitCursor(false);

            // The result is whatever okPressed stored through setResult, cast back to a String.
            pronunciation = (String)super.open(null);
        }

        return pronunciation;
    }

    /**
     * Play retrieved pronunciation.
     */
    private void play()
    {
        buttonRecord.setEnabled(false);
        buttonStop.setEnabled(false);
        buttonPlay.setEnabled(false);

        // Stopping an active recording here also decodes it into the pronunciation field, because
        // stop() means stop(true).
        if (recording)
        {
            stop();
        }

        worker.setListener(this);

        // The flag is set before the worker starts, so a donePlaying callback that arrives early
        // still finds playback marked as active in stop(false).
        playing = true;
        if (worker.playRecording() == 0)
        {
            buttonStop.setEnabled(true);
            buttonStop.setFocus();

            setStatus(TEXT_STATUSPLAYING);
        }
        else
        {
            // On failure, everything set up above is undone and Play is offered again.
            playing = false;

            worker.setListener(null);

            buttonPlay.setEnabled(true);

            setStatus(TEXT_STATUSEMPTY);
        }

        // Record is re-enabled in both branches. Pressing it during playback makes record() stop
        // the playback first.
        buttonRecord.setEnabled(true);
    }

    /**
     * Handle radio selections.
     */
    protected void radioSelected(int radio)
    {
        // SWT fires a selection event on both radio buttons when the choice changes, so this runs
        // twice. The microphone flag makes the second call skip the stop logic.
        switch (radio)
        {
            case ID_MICROPHONE:
            case ID_AUDIOFILE:
            {
                if (radioMicrophone.getSelection())
                {
                    labelPressRecord.setVisible(false);

                    // An active recording or playback is stopped only when the source really
                    // changes. Each flag is cleared before its worker call, and no decoding
                    // happens here.
                    if (!microphone)
                    {
                        if (recording)
                        {
                            recording = false;
                            worker.stopRecording();
                        }
                        
                        if (playing)
                        {
                            playing = false;
                            worker.stopPlaying();
                        }
                        
                        microphone = true;
                    }
                }
                else if (radioAudioFile.getSelection())
                {
                    labelPressRecord.setVisible(true);

                    if (microphone)
                    {
                        if (recording)
                        {
                            recording = false;
                            worker.stopRecording();
                        }
                        
                        if (playing)
                        {
                            playing = false;
                            worker.stopPlaying();
                        }
                        
                        microphone = false;
                    }
                }

                // When nothing is running, the controls are reset to the idle state with Record
                // focused.
                if (!recording && !playing)
                {
                    worker.setListener(null);
                    setOKButtonEnabled(true);

                    buttonStop.setEnabled(false);
        
                    setStatus(TEXT_STATUSEMPTY);
        
                    buttonRecord.setEnabled(true);
                    buttonRecord.setFocus();
                }
                
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Start recording to retrieve pronunciation.
     */
    private void record()
    {
        String audio = null;

        // In file mode the file is chosen before any state changes. A cancelled chooser returns
        // without stopping playback or touching any button.
        if (!microphone)
        {
            audio = getAudioFile();
            
            if (audio == null)
            {
                return;
            }
        }

        if (playing)
        {
            stop();
        }

        buttonRecord.setEnabled(false);
        buttonPlay.setEnabled(false);
        // OK is disabled while recording, so a result cannot be taken in the middle of a capture.
        // stop() or a failed start enables it again.
        setOKButtonEnabled(false);

        setStatus(microphone ? TEXT_STATUSPREPARING : TEXT_STATUSLOADING);

        worker.setListener(this);

        recording = true;
        // For the microphone, audio is null, so the worker receives null in place of a file path.
        if (worker.startRecording(audio) == 0)
        {
            buttonStop.setEnabled(true);
            buttonStop.setFocus();

            setStatus(microphone ? TEXT_STATUSRECORDING : TEXT_STATUSREADING);
        }
        else
        {
            recording = false;

            worker.setListener(null);

            setOKButtonEnabled(true);
            buttonRecord.setEnabled(true);

            setStatus(TEXT_STATUSEMPTY);
        }
    }

    /**
     * Set pronunciation.
     */
    private void setPronunciation(String pronunciation)
    {
        if (textPronunciation != null)
        {
            if (phonology == 1)
            {
                // The worker's decoded pronunciation is in PPL form. It is converted to VXML for
                // phonology 1 and to the ECI form for phonology 32, and shown unchanged for any
                // other value, such as 16 or 0.
                pronunciation = worker.convertPPLtoVXML(pronunciation);
            }
            else if (phonology == 32)
            {
                pronunciation = worker.convertPPLtoECI(pronunciation);
            }

            textPronunciation.setText(pronunciation);
        }
    }

    /**
     * Set status feedback.
     */
    private void setStatus(String status)
    {
        if (labelStatus != null)
        {
            labelStatus.setText(status);
        }
    }
    
    /**
     * Dispose a resource together with its control.
     */
    private static void disposeWith(Control control, final Resource resource)
    {
        // The resource is released only when the control is disposed, so it must remain unused by
        // anything that outlives that control.
        control.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent event)
            {
                resource.dispose();
            }
        });
    }

    /**
     * Set wait cursor.
     */
    private void setWaitCursor(boolean on)
    {
        LexiconManager.setWaitCursor(getShell(), on);
    }

    /**
     * Stop recording or playing.
     */
    private void stop()
    {
        stop(true);
    }
    
    /**
     * Stop recording or playing.
     */
    private void stop(boolean signal)
    {
        // The listener is dropped first, so callbacks that arrive later no longer reach this
        // dialog.
        worker.setListener(null);

        buttonStop.setEnabled(false);

        if (recording || playing)
        {
            setStatus(TEXT_STATUSSTOPPING);

            if (recording)
            {
                recording = false;

                // When signal is false, the worker has already finished by itself through a done
                // callback, so no stop request is sent back.
                if (signal)
                {
                    worker.stopRecording(); 
                }

                setStatus(TEXT_STATUSSTOPPED);

                String pronunciation = null;

                // With spelling enabled, decoding is first tried with the flag set to true. If
                // that yields null, decoding is retried with the flag set to false. A null or
                // empty final result shows an error and leaves the field unchanged.
                if (useSpelling())
                {
                    pronunciation = worker.getPronunciationFromRecording(word, true);
                }

                if (pronunciation == null)
                {
                    pronunciation = worker.getPronunciationFromRecording(word, false);
                }
                
                if (pronunciation != null && pronunciation.length() > 0)
                {
                    setPronunciation(pronunciation);
                }
                else
                {
                    showMessage(LexiconManager.getResourceString("LexiconRecorder.badPronunciation"),
                        SWT.ICON_ERROR);
                }
            }
    
            if (playing)
            {
                playing = false;

                if (signal)
                {
                    worker.stopPlaying();
                }

                setStatus(TEXT_STATUSSTOPPED);
            }

            // Play becomes available only after something has actually been recorded or played.
            buttonPlay.setEnabled(true);
        }

        setOKButtonEnabled(true);

        buttonRecord.setEnabled(true);
        buttonRecord.setFocus();

        // The Stopping and Stopped texts set above are replaced by the blank idle text before this
        // method returns.
        setStatus(TEXT_STATUSEMPTY);
    }

    /**
     * Return whether to decode by spelling.
     */
    private boolean useSpelling()
    {
        boolean	selection;
        
        // If the checkbox has not been created, spelling is assumed to be on.
        if (checkUseSpelling != null)
        {
            selection = checkUseSpelling.getSelection();
        }
        else
        {
            selection = true;
        }
        
        return selection;
    }

    private Label labelWord = null;
    private Text textWord = null;
    private Text textPronunciation;
    private Button checkUseSpelling = null;
    private Button buttonHear;
    private Button buttonPlay;
    private Button buttonStop;
    private Button buttonRecord;
    private Label labelStatus = null;
    private Button radioMicrophone = null;
    private Button radioAudioFile = null;
    
    /**
     * These flags are set just before the worker starts an activity and cleared by stop(),
     * close(), radioSelected() or a failed start.
     */
    private boolean recording = false;
    private boolean playing = false;
    
    private Label labelPressRecord;

    private LexiconWorker worker;
    private IProject project;
    private String word;
    /**
     * Phonology is stored by open(). It chooses the pronunciation label, the conversion applied
     * when the field is filled, and the conversion used by Hear.
     */
    private int phonology;
    /**
     * When this is true, record() captures live audio. When it is false, record() asks for a file
     * first. radioSelected() changes it only when the source changes.
     */
    private boolean microphone = true;
    
    /**
     * Button listener.
     */
    private SelectionAdapter buttonListener = new SelectionAdapter() 
    {
        public void widgetSelected(SelectionEvent event)
        {
            // The control's id is read from the Integer stored as the widget's data and passed to
            // buttonPressed.
            buttonPressed(((Integer)event.widget.getData()).intValue());
        }
    };
    
    /**
     * Radio button listener.
     */
    private SelectionAdapter radioListener = new SelectionAdapter() 
    {
        public void widgetSelected(SelectionEvent event)
        {
            radioSelected(((Integer)event.widget.getData()).intValue());
        }
    };

    //
    // Identifiers.
    //

    private static final int ID_WORDTEXT			= 30;
    private static final int ID_USESPELLING			= 32;
    private static final int ID_PRONUNCIATIONTEXT	= 40;
    private static final int ID_HEAR				= 42;
    private static final int ID_MICROPHONE			= 50;
    private static final int ID_AUDIOFILE			= 52;
    private static final int ID_SELECTFILE			= 54;

    //
    // Text constants.
    //

    private static final String TEXT_TITLE = LexiconManager.getResourceString("LexiconRecorder.title");
    private static final String TEXT_WORDLABEL = LexiconManager.getResourceString("LexiconRecorder.labelWord");
    private static final String TEXT_USESPELLING = LexiconManager.getResourceString("LexiconRecorder.labelUseSpelling");
    private static final String TEXT_GETAUDIO = LexiconManager.getResourceString("LexiconRecorder.labelGetAudio");
    private static final String TEXT_MICROPHONE = LexiconManager.getResourceString("LexiconRecorder.choiceMicrophone");
    private static final String TEXT_AUDIOFILE = LexiconManager.getResourceString("LexiconRecorder.choiceAudioFile");
    private static final String TEXT_SELECTFILE = LexiconManager.getResourceString("LexiconRecorder.buttonSelectFile");
    private static final String TEXT_HEAR = LexiconManager.getResourceString("LexiconRecorder.buttonHear");
    private static final String TEXT_IPALABEL = LexiconManager.getResourceString("LexiconDialog.labelIPA");
    private static final String TEXT_VXMLLABEL = LexiconManager.getResourceString("LexiconDialog.labelVXML");
    private static final String TEXT_RECOLABEL = LexiconManager.getResourceString("LexiconDialog.labelRecognition");
    private static final String TEXT_SYNTHLABEL = LexiconManager.getResourceString("LexiconDialog.labelSynthesizer");
    private static final String TEXT_PRONUNCIATIONLABEL = LexiconManager.getResourceString("LexiconRecorder.labelPronunciation");
    private static final String TEXT_SELECTFILETITLE = LexiconManager.getResourceString("LexiconRecorder.titleSelectFile");
    private static final String TEXT_PRESSRECORD = LexiconManager.getResourceString("LexiconRecorder.labelPressRecordToSelectFile");
    private static final String TEXT_STATUSIDLE = LexiconManager.getResourceString("LexiconRecorder.statusIdle");
    private static final String TEXT_STATUSPREPARING = LexiconManager.getResourceString("LexiconRecorder.statusPreparing");
    private static final String TEXT_STATUSLOADING = LexiconManager.getResourceString("LexiconRecorder.statusLoading");
    private static final String TEXT_STATUSRECORDING = LexiconManager.getResourceString("LexiconRecorder.statusRecording");
    private static final String TEXT_STATUSREADING = LexiconManager.getResourceString("LexiconRecorder.statusReading");
    private static final String TEXT_STATUSPLAYING = LexiconManager.getResourceString("LexiconRecorder.statusPlaying");
    private static final String TEXT_STATUSSTOPPING = LexiconManager.getResourceString("LexiconRecorder.statusStopping");
    private static final String TEXT_STATUSSTOPPED = LexiconManager.getResourceString("LexiconRecorder.statusStopped");
    private static final String TEXT_STATUSEMPTY = "                                        ";

    //
    // Plugin IDs
    //

    private static final String PLUGIN_ID         = "com.ibm.voicetools.lexicon.doc";
    private static final String PREFIX            = PLUGIN_ID + '.';
    /**
     * The help id is the plugin id, a dot, and "Pronunciation", giving
     * "com.ibm.voicetools.lexicon.doc.Pronunciation".
     */
    private static final String PRONUNCIATION     = PREFIX + "Pronunciation";

}
