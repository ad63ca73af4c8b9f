/*
 * Shows a modal dialog in which the user edits one word's pronunciation and returns the edited
 * text. open stores the word and the starting pronunciation, then opens the dialog.
 * createDialogArea builds a word label, a text field prefilled with that pronunciation and a Hear
 * button. The worker's locale checks choose the title, the group label and how Hear speaks:
 * Chinese and Cantonese text goes to saySPR, anything else to sayText. OK stores the field text as
 * the result.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class LexiconConverter extends ToolsBasicDialog {
    private LexiconWorker worker;
    private String word;
    private String pronunciation;
    private Text textPronunciation;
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
    private static final int ID_PRONUNCIATIONTEXT = 40;

    // messages
    private static final String TEXT_TITLE = LexiconManager.getResourceString("LexiconConverter.title");
    private static final String TEXT_PINYINTITLE = LexiconManager.getResourceString("LexiconConverter.titlePinYin");
    private static final String TEXT_YUEPINTITLE = LexiconManager.getResourceString("LexiconConverter.titleYuePin");
    private static final String TEXT_WORDLABEL	= LexiconManager.getResourceString("LexiconConverter.labelWord");
    private static final String TEXT_HEAR = LexiconManager.getResourceString("LexiconConverter.buttonHear");
    private static final String TEXT_PRONUNCIATION = LexiconManager.getResourceString("LexiconConverter.labelPronunciation");
    private static final String TEXT_PINYIN = LexiconManager.getResourceString("LexiconConverter.labelPinYin");
    private static final String TEXT_YUEPIN = LexiconManager.getResourceString("LexiconConverter.labelYuePin");
    
	// help constants
    private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";
    private static final String PREFIX = PLUGIN_ID + ".";
    private static final String PRONUNCIATION = PREFIX + "Pronunciation";

    /**
     * Shared by every instance, so after the first lookup later dialogs reuse the class to find
     * the icon.
     */
    static Class cachedClass;
//
// Constructor.
//
    public LexiconConverter(Shell parent, LexiconWorker worker) {
		super(parent, TEXT_TITLE);

		// save the worker
		this.worker = worker;

		// save the title string
		if (this.worker.isLocaleChinese()) {
		    // The generic title is replaced for Chinese or Cantonese; Chinese is checked first, so
		    // it wins if both checks report true.
		    setTitle(TEXT_PINYINTITLE);
		} else if (this.worker.isLocaleCantonese()) {
		    setTitle(TEXT_YUEPINTITLE);
		}

		// set the default image
		Class clazz = cachedClass;
		try {
			if (clazz == null) {
				try {
					String className = "com.ibm.voicetools.lexicon.LexiconConverter";
					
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

    protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case ID_HEAR: {
			    String text = getPronunciation();
				// An empty field speaks nothing and leaves the cursor unchanged.
				if (text != null && text.length() > 0) {
			            setWaitCursor(true);
						// replace every 'uu' by 'u:' before speaking Chinese
						if (worker.isLocaleChinese()) {
							// Each "uu" is replaced in turn; for example, "nuu3" finds index 1 and
							// becomes "nu:3".
							int index = text.indexOf("uu");
							while (index != -1 ) {
								text = new StringBuffer(String.valueOf(text.substring(0, index))).append("u:").append(text.substring(index + 2)).toString();
								// The search resumes past the inserted "u:", so "luuuu" becomes
								// "lu:u:" and "uuu" ends as "u:u".
								index = text.indexOf("uu", index + 2);
							}
							worker.saySPR(text);
						} else if (worker.isLocaleCantonese()) {
							// Cantonese text is spoken as typed, without the "uu" rewrite.
							worker.saySPR(text);
						}
		                else
			        				worker.sayText(text);
		    				setWaitCursor(false);
					}
			} break;
			default:
			    super.buttonPressed(buttonId);
			    break;
	    }
    }

    protected Control createDialogArea(Composite container) {
		// create a composite with standard margins and spacing
		Composite composite = (Composite) super.createDialogArea(container);

		// word display(for now as label)
		Composite composite2 = createComposite(composite, 1, 2);
		createLabel(composite2, TEXT_WORDLABEL);
		createLabel(composite2, word);
		createSpacer(composite);

		// pronunciation options
		String text;
		// The group label follows the same locale order as the title: Chinese first, then
		// Cantonese, then the generic label.
		if (worker.isLocaleChinese()) {
	    	text = TEXT_PINYIN;
		} else if (worker.isLocaleCantonese()) {
	    	text = TEXT_YUEPIN;
		} else {
		    text = TEXT_PRONUNCIATION;
		}
		int horizontalSpan = 2;
		int horizontalAlignment = 4;
		Group group = createGroup(composite, text, horizontalSpan, horizontalAlignment);
 	    String pronText = "";
	    // A null pronunciation shows as an empty field.
	    if(pronunciation != null)  {
            pronText = pronunciation;
	    }
		textPronunciation = createTextField(group, ID_PRONUNCIATIONTEXT, pronText, 100, null, 180);
		horizontalSpan  = 3;
		buttonHear = createPushButton(group, ID_HEAR, TEXT_HEAR, buttonListener, horizontalSpan);
	    // Hear stays disabled when the worker reports no synthesizer.
	    buttonHear.setEnabled(worker.isSynthesizerAvailable());
	    // The pronunciation field takes focus so the user can type at once.
	    textPronunciation.setFocus();
	   
	    WorkbenchHelp.setHelp(container, PRONUNCIATION);
		return composite;
    }

    private String getPronunciation() {
        // Returns the text as typed; the "uu" rewrite in buttonPressed changes only what is
        // spoken, never this result.
        return textPronunciation.getText();
    }

    protected void okPressed() {
        // set return values
		setResult(getPronunciation());

		// close the dialog
		super.okPressed();
    }

    /**
     * word and pronunciation are stored before the dialog opens because createDialogArea reads
     * them.
     */
    public String open(String newWord, String newPronunciation) {
		// save values
		word = newWord;
		pronunciation = newPronunciation;

		// open dialog and wait for response
		return (String) super.open(null);
	}

    // set wait cursor
    private void setWaitCursor(boolean turnOn) {
        LexiconManager.setWaitCursor(this.getShell(), turnOn);
    }
}
