/*
 * Shows a modal dialog that lists candidate pronunciations for a word as radio buttons and returns
 * the one the user picks. Callers add IPA strings with addChoice and then call open, which records
 * the count and shows the dialog only when at least one choice exists. With a positive phonology,
 * each button's label is the IPA converted by the worker. Otherwise each button sits beside a
 * read-only Swing text field, embedded through SWT_AWT, that shows the raw IPA. Hear and OK both
 * read the selection through getChoice, which returns the stored IPA rather than the displayed
 * label.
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

public class LexiconChooser extends ToolsBasicDialog {
    private LexiconWorker worker;
    private String word;
    private int phonology;
    /**
     * Distinct IPA strings in insertion order; the radio button at index i stands for
     * choices.get(i).
     */
    private ArrayList choices;
    /**
     * Copied from choices.size() in open, so choices added after open are neither shown nor
     * selectable.
     */
    private int numChoices;
    private Button[] radioChoices;

    private Button buttonHear;
    private SelectionAdapter buttonListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            // The cast requires every widget using this listener to carry an Integer button id as
            // its data.
            int id = ((Integer) event.widget.getData()).intValue();
            buttonPressed(id);
        }
    };

    // button ids
    private static final int ID_HEAR = 20;
    /**
     * Radio button i gets id RADIO_BASE + i, so the first is 100 and the third is 102.
     */
    private static final int RADIO_BASE = 100;

    // messages
    private static final String TEXT_TITLE = LexiconManager.getResourceString("LexiconChooser.title");
    private static final String TEXT_WORDLABEL	= LexiconManager.getResourceString("LexiconChooser.labelWord");
    private static final String TEXT_HEAR = LexiconManager.getResourceString("LexiconChooser.buttonHear");
    
	// help constants
    private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";
    private static final String PREFIX = PLUGIN_ID + ".";
    private static final String PRONUNCIATION = PREFIX + "Pronunciation";

    /**
     * Shared by every instance, so after the first lookup later dialogs reuse the class to find
     * the icon.
     */
    static Class cachedClass;

    protected LexiconChooser(Shell parent, LexiconWorker worker) {
		super(parent, TEXT_TITLE);

		// save the worker
		this.worker = worker;

		// variable initialization
		choices = new ArrayList();

		// set the default image
		Class clazz = cachedClass;
		try {
			if (clazz == null) {
				try {
					String className = "com.ibm.voicetools.lexicon.LexiconChooser";
				   clazz = Class.forName(className);
				} catch (ClassNotFoundException e){
					// NoClassDefFoundError is an Error, not an Exception, so the outer catch does
					// not swallow it.
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = clazz;              
			}
			ImageDescriptor id = ImageDescriptor.createFromFile(clazz, "images/pronunciation.gif"); //$NON-NLS-1$
			// Any exception while loading the icon is ignored, and the dialog opens without that
			// image.
			setImage(id.createImage());
		} catch (Exception e) {
		    // ignore
		}
    }

    public void addChoice(String choice) {
		for (int index = 0; index < choices.size(); index++) {
			// compareTo returning 0 means an exact, case-sensitive match, so a repeated choice is
			// dropped.
			if (choice.compareTo((String) choices.get(index)) == 0) {
			    return;
			}
		}
		choices.add(choice);
    }

    protected void buttonPressed(int buttonId) {
	    switch (buttonId) {
		case ID_HEAR: {
	        String ipa = getChoice();
		    // Speaks the raw IPA of the selected choice, and does nothing when no choice is
		    // selected or it is empty.
		    if (ipa != null && ipa.length() > 0) {
                setWaitCursor(true);
				worker.sayIPA(ipa);
				setWaitCursor(false);
			}
		} break;
	    default:
		    super.buttonPressed(buttonId);
		    break;
	    }
    }

    // convert IPA into other symbols
    private String convertIPA(String ipa) {
        // Only phonology values 1, 16 and 32 pick a converter; any other value returns the IPA
        // unchanged.
        if (phonology == 1) {
			return worker.convertIPAtoVXML(ipa);
        } else if (phonology == 16) {
			return worker.convertIPAtoPPL(ipa);
        } else if (phonology == 32) {
			return worker.convertIPAtoECI(ipa);
        } else {
			return ipa;
		}
    }

    protected Control createDialogArea(Composite container) {
		// create a composite with standard margins and spacing
		Composite composite = (Composite) super.createDialogArea(container);

		// display word (for now as label)
		Composite composite2 = createComposite(composite, 1, 2);
		createLabel(composite2, TEXT_WORDLABEL);
		// word is assigned in open, so open must run before this area is built.
		createLabel(composite2, word);
		createSpacer(composite);

		// pronunciation options
		createRadioChoices(composite);
		buttonHear = createPushButton(composite, ID_HEAR, TEXT_HEAR, buttonListener, 1);
	    // Hear stays disabled when the worker reports no synthesizer.
	    buttonHear.setEnabled(worker.isSynthesizerAvailable());
	    WorkbenchHelp.setHelp(container, PRONUNCIATION);
	    
		return composite;
    }

	private void createRadioChoices(Composite container) {
		radioChoices = new Button[numChoices];

		// just 1 composite for radio buttons, no text fields
		if (phonology > 0) {
			for (int index = 0; index < numChoices; index++) {
				// The converted text is only the label; getChoice still returns the unconverted
				// IPA.
				radioChoices[index] = createRadioButton(container, RADIO_BASE + index, convertIPA((String) choices.get(index)), null);			
			}
		} else { // embed a Swing text field to display IPA in a custom font
			Composite composite = createComposite(container, 1,2);
			for (int index = 0; index < numChoices; index++) {
				// The radio label is left empty because the embedded Swing field beside it shows
				// the text.
				radioChoices[index] = createRadioButton(composite, RADIO_BASE + index, "", null);
				createComposite(composite, 1, 1);
				
				// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host AWT components inside
				// this composite.
				Composite comp = new Composite(composite,SWT.EMBEDDED);
				
				GridLayout g = new GridLayout();
				g.marginWidth = 0;
				g.marginHeight = 0;
				g.verticalSpacing = 1;
				g.numColumns=1;
				comp.setLayout( g );
				GridData gd = new GridData();
				gd.horizontalAlignment=SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				// The embedded row fills the available width and is given a fixed height hint of
				// 30 pixels.
				gd.heightHint=30;
				comp.setLayoutData(gd);

				Frame frame = SWT_AWT.new_Frame(comp);
				frame.setLayout(new java.awt.GridLayout (1,1, 0,0));
				JTextField field = new JTextField ((String) choices.get(index));
				// setDocument replaces the text model, so the text given to the constructor stays
				// in the old model; setText below places it into the LexiconDocument.
				field.setDocument (new LexiconDocument());
				field.setFont (new Font("Lucida Sans Unicode", Font.PLAIN, 14));
				field.setText ((String) choices.get(index));
				field.setEditable(false);
				frame.add (field);
			}
		}
		// Index 0 always exists here because open shows the dialog only when numChoices > 0.
		radioChoices[0].setSelection(true);
    }

    private String getChoice() {
		// pull the choice from the selected radio button
		for (int index = 0; index < numChoices; index++) {
			if (radioChoices[index].getSelection()) {
			    // Returns the stored IPA for the first selected button; with choices [a, b] and
			    // the second button selected, it returns b.
			    return (String) choices.get(index);
			}
		}
		return null;
    }

    protected void okPressed() {
        // set return values
		setResult(getChoice());

		// close the dialog
		super.okPressed();
    }

    public String open(String newWord) {
        // Phonology 0 selects the embedded-field display with unconverted IPA.
        return open(newWord, 0);
    }

	public String open(String newWord, int newPhonology) {
		// save values
		word = newWord;
		phonology = newPhonology;
		// createDialogArea reads word, phonology and numChoices, so all three are set before the
		// dialog is built.
		numChoices = choices.size();
		
		// open dialog and wait for response
		if (numChoices > 0) {
			return (String) super.open(null);		
		}
		// With no choices the dialog is never shown and null is returned.
		return null;
	}

	// set wait cursor
	private void setWaitCursor(boolean turnOn) {
	    LexiconManager.setWaitCursor(this.getShell(), turnOn);
	}
}
