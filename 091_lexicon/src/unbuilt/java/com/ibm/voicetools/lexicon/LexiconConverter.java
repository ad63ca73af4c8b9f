/*
 * Shows a dialog where the user types a pronunciation for a word, optionally hears it, and gets
 * the typed text back. In a Chinese or Cantonese locale, the constructor and createDialogArea swap
 * in locale-specific title and group labels. The Hear path speaks the text through the worker:
 * rewritten and sent to saySPR for Chinese, sent unchanged to saySPR for Cantonese, and sent to
 * sayText otherwise. The caller calls open with the word and an initial pronunciation; these fill
 * the fields that createDialogArea reads, and the text field's content becomes the result when OK
 * is pressed.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog for converting orthographies to pronunciations.
 */
public class LexiconConverter extends ToolsBasicDialog {

    /**
     * Utilities.
     */
    private LexiconWorker worker;
    
    /**
     * Information about the active entry.
     */
    private String word;
    /**
     * Initial text for the pronunciation field, set by open; null leaves the field empty.
     */
    private String pronunciation;

    /**
     * Controls.
     */
    private Text textPronunciation;
    private Button buttonHear;

    /**
     * Listeners.
     */
    private SelectionAdapter buttonListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            // Relies on each widget carrying an Integer id as its data and forwards it to
            // buttonPressed, so Hear shares the switch with the base dialog's buttons.
            buttonPressed(((Integer)event.widget.getData()).intValue());
        }
    };

    /**
     * Identifiers.
     */
    private static final int ID_HEAR = 20;
    private static final int ID_PRONUNCIATIONTEXT = 40;

    /**
     * Externalized strings.
     */
    private static final String TEXT_TITLE = LexiconManager.getResourceString("LexiconConverter.title"); //$NON-NLS-1$
    private static final String TEXT_PINYINTITLE = LexiconManager.getResourceString("LexiconConverter.titlePinYin"); //$NON-NLS-1$
    private static final String TEXT_YUEPINTITLE = LexiconManager.getResourceString("LexiconConverter.titleYuePin"); //$NON-NLS-1$
    private static final String TEXT_WORDLABEL = LexiconManager.getResourceString("LexiconConverter.labelWord"); //$NON-NLS-1$
    private static final String TEXT_HEAR = LexiconManager.getResourceString("LexiconConverter.buttonHear"); //$NON-NLS-1$
    private static final String TEXT_PRONUNCIATION = LexiconManager.getResourceString("LexiconConverter.labelPronunciation"); //$NON-NLS-1$
    private static final String TEXT_PINYIN = LexiconManager.getResourceString("LexiconConverter.labelPinYin"); //$NON-NLS-1$
    private static final String TEXT_YUEPIN = LexiconManager.getResourceString("LexiconConverter.labelYuePin"); //$NON-NLS-1$

    /**
     * Help constants
     */
    private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc"; //$NON-NLS-1$
    private static final String PREFIX = PLUGIN_ID + '.';  //$NON-NLS-1$
    private static final String PRONUNCIATION = PREFIX + "Pronunciation"; //$NON-NLS-1$

    /**
     * LexiconConverter constructor.
     */
    public LexiconConverter(Shell shell, LexiconWorker worker) {
        super(shell, TEXT_TITLE);

        /*
         * Initialize variables.
         */
        this.worker = worker;

        /*
         * Customize the Dialog.
         */
        if (this.worker.isLocaleChinese()) {
            // Chinese is checked before Cantonese, so if both were reported the Chinese title
            // would win.
            setTitle(TEXT_PINYINTITLE);
        }
        else if (this.worker.isLocaleCantonese()) {
            setTitle(TEXT_YUEPINTITLE);
        }

        try {
        	// Any failure loading the icon is swallowed so the dialog still opens.
        	setImage(ImageDescriptor.createFromFile(LexiconConverter.class, "images/pronunciation.gif").createImage());
        }
        catch (Exception e) {
            // ignore
        }
    }

    /**
     * Handle a button press.
     *
     * @param id Indicates which button.
     */
    protected void buttonPressed(int id) {
        switch (id) {
            case ID_HEAR:
              // This local holds the live text-field content and shadows the field, so the initial
              // pronunciation passed to open is never altered here.
              String pronunciation = getPronunciation();
              if ((pronunciation != null) && (pronunciation.length() > 0)) {
                setWaitCursor(true);
                
                if (worker.isLocaleChinese()) {
                    // Each "uu" becomes "u:" before speaking; because both are two characters
                    // long, indices stay valid. For example, "nuu3" becomes "nu:3", and the search
                    // resumes two characters past each match.
                    int index = pronunciation.indexOf("uu"); //$NON-NLS-1$
                    while (index != -1) {
                        pronunciation = pronunciation.substring(0, index) + "u:" + pronunciation.substring(index + 2);
                        index = pronunciation.indexOf("uu", index + 2); //$NON-NLS-1$
                    }

                    worker.saySPR(pronunciation);
                }
                else if (worker.isLocaleCantonese()) {
                    worker.saySPR(pronunciation);
                }
                else {
                    worker.sayText(pronunciation);
                }
                
                // The wait cursor brackets the synchronous speech call, so it is restored only
                // after speaking returns.
                setWaitCursor(false);
              }
              break;

            default:
              super.buttonPressed(id);
              break;
        }
    }

    /**
     * Create dialog area.
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        Composite nestedComposite = null;

        nestedComposite = createComposite(composite, 1, 2);
        createLabel(nestedComposite, TEXT_WORDLABEL);
        createLabel(nestedComposite, word);
        createSpacer(composite);

        // Picks the group caption with the same locale order as the constructor: Chinese first,
        // then Cantonese, then the generic label.
        String text = null;
        if (worker.isLocaleChinese()) {
            text = TEXT_PINYIN;
        }
        else if (worker.isLocaleCantonese()) {
            text = TEXT_YUEPIN;
        }
        else {
            text = TEXT_PRONUNCIATION;
        }
        nestedComposite = createGroup(composite, text, 2, 4);
        // Reuses text to hold the field's initial content, substituting the empty string when open
        // received a null pronunciation.
        text = ""; //$NON-NLS-1$
        if (pronunciation != null) {
            text = pronunciation;
        }
        textPronunciation = createTextField(nestedComposite, ID_PRONUNCIATIONTEXT, text, 100, null, 180);
        buttonHear = createPushButton(nestedComposite, ID_HEAR, TEXT_HEAR, buttonListener, 3);
        // Hear is disabled without a synthesizer, so buttonPressed does not attempt speech in that
        // case.
        buttonHear.setEnabled(worker.isSynthesizerAvailable());
        // Focus starts in the pronunciation field so the user can type at once.
        textPronunciation.setFocus();

        WorkbenchHelp.setHelp(parent, PRONUNCIATION);

        return composite;
    }

    /**
     * Return pronunciation (manual).
     */
    private String getPronunciation() {
        return textPronunciation.getText();
    }

    /**
     * Handle an OK press.
     */
    protected void okPressed() {
        // The result is the raw field text, so it can be an empty string, and it is not rewritten
        // as the Hear path does for Chinese.
        setResult(getPronunciation());
        super.okPressed();
    }

    /**
     * Open the LexiconConverter.
     *
     * @param word   String word.
     * @param pronunciation String entered by user.
     * @return the pronunciation entered by user
     */
    public String open(String word, String pronunciation) {
        this.word = word;
        this.pronunciation = pronunciation;
        // The returned value comes from the base dialog, which okPressed fed with the field text.
        return (String)super.open(null);
    }

    /**
     * Set wait cursor.
     */
    private void setWaitCursor(boolean state) {
        LexiconManager.setWaitCursor(getShell(), state);
    }
}
