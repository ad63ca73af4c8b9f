/*
 * Shows a dialog that lists the distinct pronunciation strings gathered through addChoice and
 * returns the one the user picks. Callers add choices and then call open, which records the word
 * and phonology and shows the dialog only when at least one choice exists. createDialogArea then
 * builds one radio button per choice. A positive phonology shows each choice as a label converted
 * by the worker; otherwise the raw IPA appears in an embedded Swing text field. Hear and OK both
 * map the selected radio's index back into choices, so the result is the stored string, not the
 * converted label.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JTextField;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog for choosing among a list of pronunciations.
 */
public class LexiconChooser extends ToolsBasicDialog {
    /**
     * Utilities.
     */
    private LexiconWorker worker;

    /**
     * Information about the active entry.
     */
    private String word;
    /**
     * Set by open before the dialog is built; zero or below selects the embedded IPA text-field
     * layout, and a positive value selects converted labels.
     */
    private int phonology;

    /**
     * List of choices.
     */
    private ArrayList choices;
    /**
     * Snapshot of choices.size() taken in open; it bounds every loop over radioChoices, so choices
     * added after open are not shown.
     */
    private int numChoices;
    /**
     * Parallel to choices: radioChoices[i] represents choices.get(i), which lets getChoice turn a
     * selected button back into its string.
     */
    private Button[] radioChoices;

    /**
     * Controls.
     */
    private Button buttonHear;

    /**
     * Listeners.
     */
    private SelectionAdapter buttonListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            // Expects the pressed widget's data to be an Integer id and routes it through
            // buttonPressed, so the Hear button goes through the same switch as the base dialog's
            // buttons.
            buttonPressed(((Integer)event.widget.getData()).intValue());
        }
    };

    /**
     * Identifiers.
     */
    private static final int ID_HEAR = 20;
    /**
     * Radio ids are offset from this base, so the third choice gets id 102; radios are created
     * with no listener, so these ids never reach buttonPressed.
     */
    private static final int RADIO_BASE = 100;

    /**
     * Externalized strings.
     */
    private static final String TEXT_TITLE = LexiconManager.getResourceString("LexiconChooser.title"); //$NON-NLS-1$
    private static final String TEXT_WORDLABEL = LexiconManager.getResourceString("LexiconChooser.labelWord"); //$NON-NLS-1$
    private static final String TEXT_HEAR = LexiconManager.getResourceString("LexiconChooser.buttonHear"); //$NON-NLS-1$

    /**
     * Help constants
     */
    private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc"; //$NON-NLS-1$
    private static final String PREFIX = PLUGIN_ID + '.';  //$NON-NLS-1$
    private static final String PRONUNCIATION = PREFIX + "Pronunciation"; //$NON-NLS-1$

    /**
     * LexiconChooser constructor.
     */
    protected LexiconChooser(Shell shell, LexiconWorker worker) {
        super(shell, TEXT_TITLE);

        /*
         * Initialize variables.
         */
        this.worker = worker;
        this.choices = new ArrayList();

        /*
         * Customize the Dialog.
         */
        try {
            // A missing or unreadable icon is ignored so the dialog still opens without an image.
            setImage(ImageDescriptor.createFromFile(LexiconChooser.class, "images/pronunciation.gif").createImage()); //$NON-NLS-1$
        }
        catch (Exception e) {
            // ignore
        }
    }

    /**
     * Add a choice (prevents duplicates).
     */
    public void addChoice(String choice) {
        // Comparison is exact and case-sensitive: adding "abc" twice keeps one entry, but "ABC" is
        // kept as a second entry.
        for (int index = 0; index < choices.size(); ++index) {
            if (choice.compareTo((String)choices.get(index)) == 0) {
                return;
            }
        }
        choices.add(choice);
    }

    /**
     * Handle a button press.
     *
     * @param id Indicates which button.
     */
    protected void buttonPressed(int id) {
        switch (id) {
            case ID_HEAR:
              // Speaks the stored IPA of the selected radio, not the converted label shown for
              // positive phonologies; an empty or absent selection speaks nothing.
              String choice = getChoice();
              if ((choice != null) && (choice.length() > 0)) {
                setWaitCursor(true);
                worker.sayIPA(choice);
                setWaitCursor(false);
              }
              break;

            default:
              super.buttonPressed(id);
              break;
        }
    }

    /**
     * Convert an IPA pronunciation to an engine-specific string.
     */
    private String convertIPA(String ipa) {
        // Any phonology other than 1, 16 or 32, including 0, falls through and returns the IPA
        // unchanged.
        if (phonology == 1) {
            return worker.convertIPAtoVXML(ipa);
        }

        if (phonology == 16) {
            return worker.convertIPAtoPPL(ipa);
        }

        if (phonology == 32) {
            return worker.convertIPAtoECI(ipa);
        }

        return ipa;
    }

    /**
     * Create dialog area.
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        Composite nestedComposite = null;

        nestedComposite = createComposite(composite, 1, 2);
        createLabel(nestedComposite, TEXT_WORDLABEL);
        // word must already be set, which open does before calling super.open.
        createLabel(nestedComposite, word);
        createSpacer(composite);

        buttonHear = createPushButton(composite, ID_HEAR, TEXT_HEAR, buttonListener, 1);
        // Hear stays disabled when no synthesizer is available, so buttonPressed never reaches
        // sayIPA in that case.
        buttonHear.setEnabled(worker.isSynthesizerAvailable());

        createRadioChoices(composite);

        WorkbenchHelp.setHelp(parent, PRONUNCIATION);

        return composite;
    }

    /**
     * Create radio buttons for choices.
     */
    private void createRadioChoices(Composite parent) {
        radioChoices = new Button[numChoices];
        if (phonology > 0) {
            // engine-specific pronunciations
            for (int index = 0; index < numChoices; ++index) {
                // Only the label is converted; the stored choice stays IPA, which is what
                // getChoice returns.
                radioChoices[index] = createRadioButton(parent, RADIO_BASE + index, convertIPA((String)choices.get(index)), null);
            }
        }
        else {
            // IPA pronunciations
            Composite composite = null;
            GridLayout layout = null;
            GridData data = null;

            /*
             * Each choice is a radio button followed by an embedded IPA text field.
             */

            Composite nestedComposite = createComposite(parent, 1, 2);
            for (int index = 0; index < numChoices; ++index) {
                radioChoices[index] = createRadioButton(nestedComposite, RADIO_BASE + index, "", null);  //$NON-NLS-1$
                // Adds an empty composite beside each radio button before the embedded one is
                // created.
                createComposite(nestedComposite, 1, 1);
                // SWT.EMBEDDED is required for SWT_AWT.new_Frame to host an AWT frame inside this
                // SWT composite.
                composite = new Composite(nestedComposite, SWT.EMBEDDED);
                layout = new GridLayout();
                layout.marginWidth = 0;
                layout.marginHeight = 0;
                layout.verticalSpacing = 1;
                layout.numColumns = 1;
                composite.setLayout(layout);
                data = new GridData();
                data.horizontalAlignment = GridData.FILL;
                data.grabExcessHorizontalSpace = true;
                // A fixed height of 30 pixels keeps each embedded text-field row visible, since
                // AWT content does not report a preferred size to the SWT grid.
                data.heightHint = 30;
                composite.setLayoutData(data);

                /*
                 * Display the IPA pronunciation as text.
                 */

                java.awt.Frame frame;
                frame = SWT_AWT.new_Frame(composite);
                frame.setLayout(new java.awt.GridLayout(1, 1, 0, 0));
                JTextField jtext = new JTextField((String)choices.get(index));
                // Replacing the document drops the text given to the constructor, which is why
                // setText is called again afterwards.
                jtext.setDocument(new LexiconDocument());
                // Style 0 is Font.PLAIN; the font is set explicitly so IPA symbols render in the
                // embedded Swing field.
                jtext.setFont(new Font("Lucida Sans Unicode", 0, 14));  //$NON-NLS-1$
                jtext.setText((String)choices.get(index));
                jtext.setEditable(false);
                frame.add(jtext);
            }
        }
        // Preselecting the first radio makes getChoice return a value even if the user never
        // clicks; this relies on open having guaranteed numChoices is at least 1.
        radioChoices[0].setSelection(true);
    }

    /**
     * Determine the currently selected radio button.
     * 
     * @return the text for the first selected button found, null if none.
     */
    private String getChoice() {
        for (int index = 0; index < numChoices; ++index) {
            if (radioChoices[index].getSelection()) {
                return (String)choices.get(index);
            }
        }

        return null;
    }

    /**
     * Handle an OK press.
     */
    protected void okPressed() {
        // Stores the selected choice before the base class closes the dialog, so open can return
        // it.
        setResult(getChoice());
        super.okPressed();
    }

    /**
     * Open the LexiconChooser.
     *
     * @param word   String word.
     * @return the automatic pronunciation selected
     */
    public String open(String word) {
        // A phonology of 0 means the choices are shown as IPA in text fields.
        return open(word, 0);
    }

    /**
     * Open the LexiconChooser.
     */
    public String open(String word, int phonology) {
        this.word = word;
        this.phonology = phonology;

        /*
         * Determine the number of choices
         */
        numChoices = choices.size();

        /*
         * Open dialog only if there is something to choose
         */
        if (numChoices > 0) {
            // Passes null to the base open and casts its return to String; the value comes from
            // the base dialog, which okPressed fed through setResult.
            return (String)super.open(null);
        }
        else {
            // With no choices the dialog is never shown, and callers must handle null.
            return null;
        }
    }

    /**
     * Set wait cursor.
     */
    private void setWaitCursor(boolean state) {
        LexiconManager.setWaitCursor(getShell(), state);
    }
}
