package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;
import com.ibm.voicetools.lexicon.util.PronunciationListener;

import javax.swing.JTextField;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.help.WorkbenchHelp;

public class LexiconDialog extends ToolsBasicDialog {

	private IProject currentProject = null;
	private LexiconManager manager = null;
	private LexiconWorker worker = null;
	private PronunciationListener listener = null;
	private boolean ENABLE_RECORD = true;
	private static final boolean ENABLE_LISTPRONUNCIATIONS	= true;
	private static final boolean ENABLE_PINYIN				= true;
	private static final boolean ENABLE_SOUNDSLIKE			= true;
	private Lexicon initialLexicon = null;
	private int reqPhonology = 0xff00;
	private String pronunciationIPA = null;	//used as cache
	private int currentPhonology = 1;
	private boolean bHasIPA;		// does the engine support IPA?
	private boolean bUseIPA;		// use IPA as main form?
	private boolean bEnableSynth = true;
	private boolean bEnableReco = true;
	private boolean bEnableApply = false;
	private boolean bSingleWord = 	 true;	// only one word if phone string
	private boolean bHasPronunciation = true;
	private boolean bWordDirty = false;
	private boolean bAlreadyAppliedIPA = false;
	private boolean bAlreadyAppliedW3C = false;
	private boolean bAlreadyAppliedPPL = false;
	private boolean bAlreadyAppliedECI = false;
	private boolean bMoveCombo = false;
	private boolean bStartedRecorder = false;
	private static boolean bNeedReopenAfterApply = false;

	//controls;
	private Text				textWord;
	private Text				textPronunciation 		= null;
	private Combo				comboPronunciation 		= null;
	private JTextField			jfieldIPA 				= null;
	private Button				generateButton 			= null;
	private Button				recordButton			= null;
	private Button				hearButton;
	private Button				composeButton			= null;
	private Button				soundsLikeButton 		= null;
	private Button				radioIPA				= null;
	private Button				radioW3C				= null;
	private Button				radioPPL				= null;
	private Button				radioECI 				= null;
	private Button				buttonApply 			= null;
	private Button				buttonOK = null;
	private Button				buttonCancel = null;
	private Combo				comboPartOfSpeech 		= null;

	private SelectionAdapter	buttonListener 			= new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Each widget carries its Integer id as data; a widget without one fails this cast.
			int id = ((Integer) event.widget.getData()).intValue();
			buttonPressed(id);
		}};
	private SelectionAdapter	radioListener 			= new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			int id = ((Integer) event.widget.getData()).intValue();
			radioSelected(id);
		}};
		private ModifyListener 		textListener			= new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				int id = ((Integer) ((TypedEvent)event).widget.getData()).intValue();
				textChanged(id);
			}};
			private static final int 	ID_RECORD				= 40;
			private static final int 	ID_GENERATE				= 41;
			private static final int	ID_HEAR					= 42;
			private static final int 	ID_IPALIST				= 43;
			private static final int	ID_PPLLIST				= 44;
			private static final int	ID_SOUNDSLIKE			= 46;
			private static final int	ID_PRONCOMBO			= 48;
			private static final int	ID_EXPIPA				= 50;
			private static final int	ID_EXPPPL				= 55;
			private static final int	ID_EXPECI				= 56;
			private static final int 	ID_APPLY				= 60;
			private static final int 	ID_HELP					= 61;
			private static final int	ID_WORDTEXT				= 70;
			private static final int	ID_IPATEXT				= 71;
			private static final int	ID_PPLTEXT				= 72;

			//constants;
			private static final String  TEXT_TITLE 			= LexiconManager.getResourceString("LexiconDialog.title");
			private static final String  TEXT_DESCRIPTION		= LexiconManager.getResourceString("LexiconDialog.labelDescription");
			private static final String  TEXT_WORD				= LexiconManager.getResourceString("LexiconDialog.labelWord");
			private static final String  TEXT_GENERATE			= LexiconManager.getResourceString("LexiconDialog.labelGenerate");
			private static final String  TEXT_RECORD			= LexiconManager.getResourceString("LexiconDialog.buttonRecord");
			private static final String  TEXT_GENERATETTS		= LexiconManager.getResourceString("LexiconDialog.buttonGenerate");
			private static final String  TEXT_HEAR 				= LexiconManager.getResourceString("LexiconDialog.buttonHear");
			private static final String  TEXT_IPALABEL			= LexiconManager.getResourceString("LexiconDialog.labelIPA");
			private static final String  TEXT_VXMLLABEL			= LexiconManager.getResourceString("LexiconDialog.labelVXML");
			private static final String  TEXT_RECOLABEL			= LexiconManager.getResourceString("LexiconDialog.labelRecognition");
			private static final String  TEXT_SYNTHLABEL		= LexiconManager.getResourceString("LexiconDialog.labelSynthesizer");
			private static final String  TEXT_PRONUNCIATIONLABEL= LexiconManager.getResourceString("LexiconDialog.labelPronunciation");
			private static final String  TEXT_SOUNDSLIKELABEL	= LexiconManager.getResourceString("LexiconDialog.labelSoundsLike");
			private static final String  TEXT_IPALIST			= LexiconManager.getResourceString("LexiconDialog.buttonIPA");
			private static final String  TEXT_PPLLABEL			= LexiconManager.getResourceString("LexiconDialog.labelPPL");
			private static final String  TEXT_PPLLIST			= LexiconManager.getResourceString("LexiconDialog.buttonPPL");
			private static final String  TEXT_PINYIN			= LexiconManager.getResourceString("LexiconDialog.buttonPinYin");
			private static final String  TEXT_YUEPIN = LexiconManager.getResourceString("LexiconDialog.buttonYuePin");
			private static final String  TEXT_SOUNDSLIKE = LexiconManager.getResourceString("LexiconDialog.buttonSoundsLike");
			private static final String  TEXT_EXPORT 			= LexiconManager.getResourceString("LexiconDialog.labelPhonology");
			private static final String  TEXT_EXPIPA			= LexiconManager.getResourceString("LexiconDialog.choiceIPA");
			private static final String  TEXT_EXPW3C			= LexiconManager.getResourceString("LexiconDialog.choiceW3C");
			private static final String  TEXT_EXPPPL			= LexiconManager.getResourceString("LexiconDialog.choicePPL");
			private static final String  TEXT_EXPECI			= LexiconManager.getResourceString("LexiconDialog.choiceECI");
			private static final String  TEXT_PARTOFSPEECH		= LexiconManager.getResourceString("LexiconDialog.labelPartOfSpeech");
			private static final String  TEXT_FUTSUU_MEISHI		= LexiconManager.getResourceString("LexiconDialog.POSFutsuuMeishi");
			private static final String  TEXT_KOYUU_MEISHI		= LexiconManager.getResourceString("LexiconDialog.POSKoyuuMeishi");
			private static final String  TEXT_SAHEN_MEISHI		= LexiconManager.getResourceString("LexiconDialog.POSSahenMeishi");
			private static final String  TEXT_MING_CI			= LexiconManager.getResourceString("LexiconDialog.POSMingCi");
			private static final String  TEXT_APPLY = LexiconManager.getResourceString("LexiconDialog.buttonApply");
			private static final String  TEXT_HELP = LexiconManager.getResourceString("LexiconDialog.buttonHelp");
			private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";
			private static final String PREFIX = PLUGIN_ID + ".";  //$NON-NLS-1$
			private static final String PRONUNCIATION = PREFIX + "Pronunciation";	 //$NON-NLS-1$

			/**
			 * Gets icon and creates a blank dialog.
			 * @param shell The shell that owns this dialog.
			 * @param manager The manager that contains file info.
			 * @param worker The worker that talks to the engines.
			 * @param listener To notify of pronunciation changes.
			 */
			public LexiconDialog(Shell shell, LexiconManager manager, LexiconWorker worker,
					PronunciationListener listener) {
				super(shell, TEXT_TITLE);
				try {
					// A missing icon is ignored, and the dialog opens without one.
					setImage(ImageDescriptor.createFromFile(LexiconDialog.class, "images/pronunciation.gif").createImage());//$NON-NLS-1$
				} catch (Exception e) { }
				this.manager = manager;
				this.worker = worker;
				this.listener = listener;
				// bUseIPA starts from the engine's preference; open() may still change it from the
				// entry's phonology type.
				bHasIPA = this.worker.supportsIPA();
				bUseIPA = bHasIPA && this.worker.wantsIPA();
				// Recording needs both pronunciation-from-audio and adding words.
				ENABLE_RECORD = this.worker.supportsPronunciationFromAudio() && this.worker.canAddWord();
				// The reopen flag is static and shared by all dialogs, so each new dialog clears
				// it.
				setReopenDialog(false);
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
			 */
			protected void buttonPressed(int buttonId) {
				switch (buttonId) {
				case ID_RECORD:
					// checkCombo(true) runs first so that a hand-typed pronunciation is kept as a
					// combo item.
					checkCombo(true); //get text from textPronunciation, not old combo list
					recordPronunciation();
					break;
				case ID_GENERATE:
					//forget all old pronunciations
					if (comboPronunciation != null) {
						showCombo(false);
						comboPronunciation.removeAll();
					}
					if (!generatePronunciation()) {
						showMessage (
								LexiconManager.getResourceString("LexiconDialog.generateEmpty"), 1); //$NON-NLS-1$
					}
					checkCombo(false); //don't get text from old textPronunciation
					if (comboPronunciation != null) {
						comboPronunciation.select(0);
					}
					break;
				case ID_HEAR:
					checkCombo(true); //get text from textPronunciation, not old combo list
					hearPronunciation();
					break;
				case ID_IPALIST:
					checkCombo(true); //get text from textPronunciation, not old combo list
					composePronunciation();
					break;
				case ID_PPLLIST:
					Log.log(this,"Display PPL pick list");//$NON-NLS-1$
					checkCombo(true); //get text from textPronunciation, not old combo list
					break;
				case ID_SOUNDSLIKE:
					checkCombo(true); //get text from textPronunciation, not old combo list
					getSoundsLikePronunciation();
					break;
				case ID_APPLY:
					checkCombo(true); //save text; don't take new entry
					doApply(false);
					break;
				default:
					super.buttonPressed(buttonId);
					break;
				}
			}

			//END OF buttonPressed()

			/**
			 * Checks the combo box for alternate pronunciations,
			 * and displays the box if necessary.
			 * @param takeText if true, take text from textPronunciation;
			 * otherwise, don't.
			 */
			private void checkCombo(boolean takeText) {
				if (comboPronunciation != null
						&& !comboPronunciation.isVisible()) {
					boolean comboVisible = false;
					int itemCount = comboPronunciation.getItemCount();
					// The combo appears when there are alternates or no text field. With exactly
					// one item, it appears only to take a typed pronunciation not yet in the list.
					if (itemCount > 1 || textPronunciation == null) {
						comboVisible = true;
					}
					else if (itemCount > 0 && takeText && textPronunciation != null) {
						//add unknown manually-entered word
						String text = textPronunciation.getText();
						if (text != null && text.length() > 0
								&& comboPronunciation.indexOf(text) == -1) {
							comboPronunciation.setText(text);
							comboVisible = true;
						}
					}
					showCombo(comboVisible);
				}
			}
			//END OF checkCombo()

			/**
			 * Calls the Lexicon Composer to allow user to type in IPA symbols.
			 * @return true if an IPA string was returned from the composer;
			 * false if the user cancelled the composer or exception occurred.
			 */
			private boolean composePronunciation() {
				// Cancelling, or any exception, returns false and leaves the field unchanged.
				try {
					setWaitCursor(true);
					String composed = LexiconComposer.compose(getShell(),
							worker, getIPAPronunciation());
					setWaitCursor(false);
					if (composed != null) {
						setIPAPronunciation(composed);
						return true;
					}
				}
				catch (Exception e){}
				return false;
			}
			//END OF composePronunciation()

			/* (non-Javadoc)
			 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
			 */
			protected void createButtonsForButtonBar(Composite parent) {
				// Apply is created before the base buttons, so it comes before OK and Close.
				// enableFunctions runs last because it needs those buttons to exist.
				buttonApply = createButton(parent, ID_APPLY, TEXT_APPLY, false);
				super.createButtonsForButtonBar(parent);
				buttonOK = getButton(IDialogConstants.OK_ID);
				buttonCancel = getButton(IDialogConstants.CANCEL_ID);
				if (buttonCancel != null) {
					// Cancel is relabelled Close; closing does not undo anything Apply has already
					// saved.
					buttonCancel.setText(IDialogConstants.CLOSE_LABEL);
				}
				enableFunctions(); //set default button
			}
			//END OF createButtonsForButtonBar()

			/* (non-Javadoc)
			 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
			 */
			protected Control createDialogArea(Composite parent) {
				Composite lexiconWindow = (Composite) super.createDialogArea(parent);
				int lexiconPartOfSpeech = 0;

				//put up description text
				createLabel(lexiconWindow,TEXT_DESCRIPTION);
				new Label(lexiconWindow,SWT.NONE);

				//word label, word field, and generate button (if applicable)
				Composite wordRow = createComposite(lexiconWindow, 1, 2);
				createLabel(wordRow,TEXT_WORD,2);
				// initialLexicon is set in open(), so the area can be built only after open() has
				// run.
				String spelledWord = initialLexicon.getSpelledWord();
				if (spelledWord == null) {
					spelledWord = "";
				}

				//try to get pronunciation from initial lexicon
				String pronunciation = ""; //$NON-NLS-1$
				lexiconPartOfSpeech = initialLexicon.getPartOfSpeech();
				// In sounds-like mode, the starting text is an existing sounds-like entry, else
				// the engine's first SNLK pronunciation, else the word itself.
				if (!bUseIPA) {
					//8: sounds-like phonology
					if (initialLexicon.getPhonologyType() == 8) {
						pronunciation = initialLexicon.getPronunciationString();
					}
					else if (worker.prefersSNLK()) {
						String[] pronunciations = worker.getSNLKPronunciations(spelledWord);
						if (pronunciations != null && pronunciations.length > 0) {
							pronunciation = pronunciations[0];
						}
					}
					else {
						//use the word as the sounds-like pronunciation
						pronunciation = spelledWord;
					}
				}
				else {
					try {
						//see if lexicon with pronunciation for current phonology is found
						Lexicon[] existing = manager.getPronunciation(currentProject,
								false, initialLexicon, currentPhonology);
						if (existing != null) {
							//always use the first pronunciation
							pronunciation = existing[0].getPronunciationString();
							// An existing sounds-like entry switches the dialog to sounds-like
							// mode here, before the label and buttons below are chosen.
							if (existing[0].getPhonologyType() == 8) {
								bUseIPA = false;
							}
							lexiconPartOfSpeech = existing[0].getPartOfSpeech();
						}
						else {
							//convert the original pronunciation to the current phonology
							pronunciation = worker.convertPhonology(initialLexicon, currentPhonology);
						}
					} catch (EngineNotFoundException e) { }
				}
				textWord = createTextField(wordRow, ID_WORDTEXT, spelledWord, 100, textListener, 200);
				// The combo and Generate button exist only in IPA mode or for SNLK engines.
				// Elsewhere both stay null, and every use checks for that.
				if (bUseIPA || worker.prefersSNLK()) {
					comboPronunciation = createComboBox(wordRow, ID_PRONCOMBO, pronunciation,
							100, textListener, 5, 5);
					comboPronunciation.setVisible(false); //may be set visible later
					bMoveCombo = true; //combo needs a move to front before first use
					generateButton = createWidePushButton(wordRow, ID_GENERATE, TEXT_GENERATETTS,
							buttonListener, 1, 206);
				}
				new Label(lexiconWindow,SWT.NONE);

				//label depends on the phonology finally in use
				String pronunciationLabel;
				if (!bUseIPA) {
					pronunciationLabel = TEXT_SOUNDSLIKELABEL;
				}
				else if (exportingVXML()) {
					pronunciationLabel = TEXT_VXMLLABEL;
				}
				else if (exportingPPL()) {
					pronunciationLabel = TEXT_RECOLABEL;
				}
				else if (exportingECI()) {
					pronunciationLabel = TEXT_SYNTHLABEL;
				}
				else {
					pronunciationLabel = TEXT_PRONUNCIATIONLABEL;
				}

				//pronunciation label, pronunciation field and control buttons
				Group pronunciationGroup = createGroup(lexiconWindow,
						pronunciationLabel, 1, 4);
				//pronunciation field and hear button
				Composite pronunciationRow = createComposite(pronunciationGroup, 1, 2);
				textPronunciation = createTextField(pronunciationRow, ID_IPATEXT, pronunciation,
						100, textListener, 200);
				hearButton = createPushButton(pronunciationRow, ID_HEAR,
						TEXT_HEAR, buttonListener, 3);
				if (bUseIPA) {
					//IPA from audio button
					if (ENABLE_RECORD) {
						recordButton = createPushButton(pronunciationGroup, ID_RECORD,
								TEXT_RECORD, buttonListener, 4);
					}

					//sounds like button
					if (worker.isLocaleChinese()) {
						if (ENABLE_PINYIN) {
							soundsLikeButton = createPushButton(pronunciationGroup, ID_SOUNDSLIKE,
									TEXT_PINYIN, buttonListener, 4);
						}
					}
					else if(worker.isLocaleCantonese()) {
						if (ENABLE_SOUNDSLIKE) {
							soundsLikeButton = createPushButton(pronunciationGroup, ID_SOUNDSLIKE,
									TEXT_YUEPIN, buttonListener, 4);
						}
					}
					else {
						if (ENABLE_SOUNDSLIKE) {
							soundsLikeButton = createPushButton(pronunciationGroup, ID_SOUNDSLIKE,
									TEXT_SOUNDSLIKE, buttonListener, 4);
						}
					}

					//IPA compose button
					composeButton = createPushButton(pronunciationGroup, ID_IPALIST,
							TEXT_IPALIST, buttonListener, 4);
				}
				// The part-of-speech combo is built only for Japanese. For other AP locales
				// setPartOfSpeech does nothing.
				if (exportingECI() && worker.isLocaleAP()) {
					if (worker.isLocaleJapanese()) {
						// Part of Speech
						new Label(lexiconWindow, SWT.NONE);
						createLabel(lexiconWindow, TEXT_PARTOFSPEECH);
						comboPartOfSpeech = new Combo(lexiconWindow, SWT.READ_ONLY);
						comboPartOfSpeech.add(TEXT_FUTSUU_MEISHI);
						comboPartOfSpeech.add(TEXT_KOYUU_MEISHI);
						comboPartOfSpeech.add(TEXT_SAHEN_MEISHI);
					}
					setPartOfSpeech(lexiconPartOfSpeech);
				}
				// Apply is enabled only if a high-byte bit survived the masking in open().
				// Example: 0x101 & 0xff00 = 0x100, so Apply is on. A mask of 0x001 gives 0, so
				// only OK can apply.
				bEnableApply = ((reqPhonology & 0xff00) > 0);
				bEnableSynth = worker.isSynthesizerAvailable();
				bEnableReco = worker.areEnginesAvailable();
				enableEngineFunctions();
				enableFunctions();
				textWord.setFocus();
				WorkbenchHelp.setHelp(parent, PRONUNCIATION);
				return lexiconWindow;
			}

			/* 
			 * Applies the current lexicon.
			 * @param fromOK if true, that method was called from okPressed(),
			 * so apply and close window; if false, 
			 * apply but don't close window.
			 */
			private void doApply(boolean fromOK) {
				boolean successful = false;
				boolean closeDialog = false;
				// Multi-word entries are refused only for VXML and ECI exports. bSingleWord is
				// recomputed by enableFunctions on every edit.
				if (!bSingleWord) {
					if (exportingVXML() || exportingECI()) {
						showMessage (
								LexiconManager.getResourceString("LexiconDialog.multipleWords"), 1); //$NON-NLS-1$
						return;
					}
				}
				Lexicon currentLexicon;
				String pronunciationString = getFieldPronunciation();
				// Entries made in sounds-like mode are labelled 8; otherwise they take the
				// phonology chosen in open().
				int phonologyType = (bUseIPA ? currentPhonology : 8);
				currentLexicon = new Lexicon(getSpelledWord(), pronunciationString,
						phonologyType, getPartOfSpeech());

				// A sounds-like entry is converted to the current phonology only when the engine
				// has IPA and the mask has none of the 0x808 bits. Conversion exceptions are
				// swallowed, so the entry can still be applied as type 8.
				if (bHasIPA && !bUseIPA && (reqPhonology & 0x808) == 0) {
					if (worker.prefersSNLK()) {
						//convert only when not already PPL, SPR or IPA
						if (currentPhonology != 16
								&& currentPhonology != 32
								&& currentPhonology != 1) {
							try {
								//convert sounds-like to BSF, then to the current phonology
								String[] bsfStrings =
									worker.convertSNLKtoBSF(pronunciationString);
								if (bsfStrings != null && bsfStrings.length > 0) {
									// The BSF string is stored with type 16 before
									// convertPhonology, so the entry passed in is labelled with
									// that type. The final type is set only after conversion.
									currentLexicon.setPronunciationString(bsfStrings[0]);
									currentLexicon.setPhonologyType(16);
									currentLexicon.setPronunciationString(
											worker.convertPhonology(currentLexicon, currentPhonology));
									currentLexicon.setPhonologyType(currentPhonology);
								}
								else {
									//BSF conversion failed, so convert directly
									currentLexicon.setPronunciationString(
											worker.convertPhonology(currentLexicon, currentPhonology));
									currentLexicon.setPhonologyType(currentPhonology);
								}
							}
							catch (Exception e) {}
						}
					}
					else {
						//no conversion needed for SPR
						if (currentPhonology != 32) {
							try {
								currentLexicon.setPronunciationString(
										worker.convertPhonology(currentLexicon, currentPhonology));
								currentLexicon.setPhonologyType(currentPhonology);
							}
							catch (Exception e) {}
						}
					}
				}
				// Without a listener, and with the group's low-byte bit set (0x10, 0x20 or 1),
				// nothing is written. The entry becomes the dialog result and the dialog closes,
				// even when Apply was pressed.
				if (exportingPPL()) {
					if (listener == null && (reqPhonology & 0x10) != 0) {
						closeDialog = true;
					}
					else if (exportPPL(currentLexicon)) {
						successful = bAlreadyAppliedPPL = true;
					}
				}
				else if (exportingECI()) {
					if (listener == null && (reqPhonology & 0x20) != 0) {
						closeDialog = true;
					}
					else if (exportECI(currentLexicon)) {
						successful = bAlreadyAppliedECI = true;
					}
				}
				else {
					if (listener == null && (reqPhonology & 1) != 0) {
						closeDialog = true;
					}
					else if (exportVXML(currentLexicon)) {
						successful = bAlreadyAppliedIPA = true;
					}
				}
				// From Apply, the reopen flag tells the caller the dialog may need to be shown
				// again after it takes the result.
				if (closeDialog) {
					setResult(currentLexicon);
					if (!fromOK) {
						setReopenDialog(true);
					}
					super.okPressed();
				}
				else if (successful) {
					if (fromOK) {
						//super.okPressed() closes the dialog
						super.okPressed();
					}
					else {
						showMessage (
							LexiconManager.getResourceString("LexiconDialog.applySuccessful")); //$NON-NLS-1$
					}
				}
			}
			//END OF doApply()

			/**
			 * Enables/disables buttons according to whether there is
			 * an active engine.
			 * Should be called when text or an engine's status changes.
			 */
			private void enableEngineFunctions() {
				if (generateButton != null) {
					// Generate also works without a synthesizer in sounds-like mode on an SNLK
					// engine. Sounds-like for Chinese and Cantonese needs no synthesizer either.
					generateButton.setEnabled(bEnableSynth ||
								(!bUseIPA && worker.prefersSNLK())
							);
				}
				if (recordButton != null) {
					recordButton.setEnabled(bEnableReco);
				}
				if (hearButton != null) {
					hearButton.setEnabled(bEnableSynth);
				}
				if (soundsLikeButton != null) {
					soundsLikeButton.setEnabled(bEnableSynth ||
								worker.isLocaleChinese() || worker.isLocaleCantonese()
							);
				}
				if (bEnableSynth) {
					worker.initializeSynthesizer();
					/* preload engine for fast startup */
					worker.sayText("");//$NON-NLS-1$
				}
			}
			//END OF enableEngineFunctions()

			/**
			 * Enables/disables buttons according to whether word and pronunciation
			 * are there; OK/Apply enabled normally.
			 * Should be called when text is modified.
			 */
			private void enableFunctions() {
				//word
				boolean bValidWord = true;
				String word = null;
				// textWord is null until the dialog area is built; until then the word counts as
				// valid.
				if (textWord != null) {
					bValidWord = false;
					word = getSpelledWord(); 
					for (int i=0; i<word.length(); i++) {
						if (word.charAt(i) != ' ') {
							bValidWord = true;
							break;
						}
					}
				}
				//if single-word is req, prw must be single word (no spaces)
				bSingleWord = true;
				if (exportingVXML() || exportingECI()) {
					//get spelled word
					if (word != null) {
						// An empty word does not count as single: "" and "new york" give false,
						// "york" gives true.
						bSingleWord = (word.length() > 0) && (word.indexOf(' ') == -1);
					}
				}

				//pronunciation
				bHasPronunciation = false;
				// getFieldPronunciation never returns null. With no field, the pronunciation is
				// empty and OK stays disabled.
				String pronunciation = getFieldPronunciation();
				for (int i=0; i<pronunciation.length(); i++) {
					if (pronunciation.charAt(i) != ' ') {
						bHasPronunciation = true;
						break;
					}
				}

				//OK button depends on valid word and pronunciation
				setOKButtonEnabled(bValidWord && bHasPronunciation);

				//Apply button also depends on one required phonology type selected
				if (buttonApply != null) {
					buttonApply.setEnabled(bEnableApply && bValidWord && bHasPronunciation);
				}

				//hear button enabled if pronunciation is there
				if (hearButton != null) {
					hearButton.setEnabled(bHasPronunciation && bEnableSynth);
				}

				//record button enabled if word is there and recorder was initated
				if (recordButton != null) {
					// Record also needs the recognizer started in open().
					recordButton.setEnabled(bValidWord && bStartedRecorder && bEnableReco);
				}
			}
			//END OF enableFunctions()

			/**
			 * Exports in ECI format.
			 * @param currentLexicon The lexicon entry to be used.
			 */
			private boolean exportECI(Lexicon currentLexicon) {
				// Without a listener, the entry goes to the manager's writer. With one, the
				// listener's answer is the result.
				if (listener == null) {
					//write lexicon to ECI file
					LexiconWriter writer = manager.getECIWriter();
					if (writer != null) {
						return writer.writePronunciation(this.getShell(),
								worker.getLocale(), currentProject,
								currentLexicon);
					}
					else {
						showMessage(
								LexiconManager.getResourceString("LexiconDialog.applyFailed")); //$NON-NLS-1$
						return false;
					}
				}
				else {
					//notify listener of new lexicon
					return listener.applyLexicon(currentLexicon, 0);
				}
			}

			/**
			 * Returns true if user wants ECI format.
			 * @return boolean true if user wants ECI format; false if not
			 */
			private boolean exportingECI() {
				return (reqPhonology & 0x2020) != 0;
			}

			/**
			 * Returns true if user wants PPL format.
			 * @return boolean true if user wants PPL format; false if not
			 */
			private boolean exportingPPL() {
				return (reqPhonology & 0x1010) != 0;
			}

			/**
			 * Return true if user asks for VXML format.
			 * @return boolean true if user wants VXML format; false if not
			 */
			private boolean exportingVXML() {
				return (reqPhonology & 0xf0f) != 0;
			}

			/**
			 * Exports in PPL format.
			 * @param currentLexicon The lexicon entry to be used.
			 */
			private boolean exportPPL(Lexicon currentLexicon) {
				if (listener == null) {
					//write lexicon to pool file
					LexiconWriter writer = manager.getPoolWriter();
					if (writer != null) {
						return writer.writePronunciation(this.getShell(),
								worker.getLocale(), currentProject,
								currentLexicon);
					}
					else {
						showMessage(
								LexiconManager.getResourceString("LexiconDialog.applyFailed")); //$NON-NLS-1$
						return false;
					}
				}
				else {
					//notify listener of new lexicon
					return listener.applyLexicon(currentLexicon, 0);
				}
			}
			//END OF exportPPL()

			/**
			 * Exports in VXML format (currentLexicon must be in IPA).
			 * @param lexicon The lexicon entry to be used.
			 */
			private boolean exportVXML(Lexicon lexicon) {
				// VXML has no writer, so it can be applied only through a listener.
				if (listener == null) {
					showMessage(
							LexiconManager.getResourceString("LexiconDialog.applyFailed")); //$NON-NLS-1$
					return false;
				}
				else {
					return listener.applyLexicon(lexicon, 0);
				}
			}
			//END OF exportVXML()

			/**
			 * Synthesizes the word to learn the pronunciation.
			 * Sets the IPA, PPL, and VXML pronunciations.
			 * @return boolean true if a pronunciation was generated; 
			 * false if not
			 */
			private boolean generatePronunciation() {
				setWaitCursor(true);
				String spelledWord = getSpelledWord();
				String newPronunciation = null;
				if (!bUseIPA) {
					/* snlk pronunciations */
					if (worker.prefersSNLK()) {
						String[] pronunciations = worker.getSNLKPronunciations(spelledWord);
						setWaitCursor(false);
						if (pronunciations != null && pronunciations.length > 0) {
							for (int i=0; i<pronunciations.length; i++) {
								// Each call appends one new pronunciation to the combo. The last
								// call re-selects the first so that it is shown.
								setFieldPronunciation(pronunciations[i]);
							}
							//last word is the first one
							setFieldPronunciation(pronunciations[0]);
							return true;
						}
					}
					setWaitCursor(false);
					return false;
				}
				else {
					String ipaPron = worker.getPhoneme(spelledWord);
					String bsfPron = null;

					if (currentPhonology == 32) {
						bsfPron = worker.getSPRPhoneme(spelledWord);
						// An empty SPR string counts as no result, so the IPA form is used
						// instead.
						if (bsfPron != null && bsfPron.length() == 0) {
							bsfPron = null;
						}
					}
					//clear the cached IPA
					setIPAPronunciation(null);

					//generate pronunciation from audio data
					if (worker.supportsRecoPronunciations() && bStartedRecorder) {
						String[] pronunciations = worker.getRecoPronunciations(spelledWord, true);
						setWaitCursor(false);
						if (pronunciations == null || pronunciations.length == 0) {
							//fall back to the SPR or IPA pronunciation
							if (bsfPron != null) {
								setFieldPronunciation(bsfPron);
							}
							else if (ipaPron != null && ipaPron.length() > 0) {
								setIPAPronunciation(ipaPron);
							}
							else {
								return false;
							}
							return true;
						}
						else {
							//down-convert | to space
							int len = pronunciations.length;
							for (int i=0; i<len; i++) {
								pronunciations[i] = 
									pronunciations[i].replace('|',' ');
							}

							String currentPronunciation = pronunciations[0];
							//convert ipa to ppl
							if (ipaPron != null && ipaPron.length() > 0) {
								currentPronunciation = worker.convertIPAtoPPL(ipaPron);
							}
							//convert ppl to IPA (for bsf)
							else {
								ipaPron  = worker.convertPPLtoIPA(currentPronunciation);
							}

							//if only one pronunciation, use it
							if (len == 1 && currentPronunciation.compareTo(pronunciations[0]) == 0) {
								//prefer the SPR pronunciation
								if (bsfPron != null) {
									setFieldPronunciation(bsfPron);
								}
								else if (ipaPron != null && ipaPron.length() > 0) {
									setIPAPronunciation(ipaPron);
								}
								else {
									return false;
								}
								return true;
							}
							else {
								//without a combo, let the user pick from a chooser
								LexiconChooser lc = null;
								// With no combo, alternatives go to a LexiconChooser as IPA,
								// starting with ipaPron. With a combo, the current form is set
								// first and each differing result is appended: as-is when
								// currentPhonology is 16, otherwise through IPA.
								if (comboPronunciation == null) {
									lc = new LexiconChooser(getShell(),worker);
									lc.addChoice(ipaPron);
								}
								else if (bsfPron != null) {
									setFieldPronunciation(bsfPron);
								}
								else {
									setIPAPronunciation(ipaPron);
								}

								//first choice was already just set 
								for (int i=0; i<len; i++) {
									if (currentPronunciation.compareTo(pronunciations[i]) != 0) {
										if (comboPronunciation != null) {
											if (currentPhonology == 16) {
												setFieldPronunciation(pronunciations[i]);
											}
											else {
												setIPAPronunciation(worker.convertPPLtoIPA(pronunciations[i]));
											}
										}
										else if (lc != null) {
											lc.addChoice(worker.convertPPLtoIPA(pronunciations[i]));
										}
									}
								}
								if (lc != null) {
									newPronunciation = lc.open(spelledWord,currentPhonology);
								}
							}
						}
					}
					else {
						setWaitCursor(false);
					}

					//show the chosen or generated pronunciation
					if (newPronunciation == null) {
						if (bsfPron != null) {
							setFieldPronunciation(bsfPron);
						}
						else if (ipaPron != null) {
							setIPAPronunciation(ipaPron);
						}
						else return false;
					}
					else {
						setIPAPronunciation(newPronunciation);
					}
				}
				return true;
			}
			//END OF generatePronunciation() method

			/**
			 * Returns the pronunication.
			 * @return String
			 */
			protected String getFieldPronunciation() {
				String pronunciation = null;
				// Once the combo has been swapped in for the hidden text field, the combo holds
				// the current pronunciation. The result is never null.
				if (textPronunciation == null ||
						(comboPronunciation != null && !textPronunciation.isVisible())) {
					if (comboPronunciation != null) {
						pronunciation = comboPronunciation.getText();
					}
					if (pronunciation == null) pronunciation = ""; //$NON-NLS-1$
				}
				else {
					pronunciation = textPronunciation.getText();
				}
				return pronunciation;
			}
			//END OF getFieldPronunciation()

			/**
			 * Gets saved IPA, or convert other phonology to IPA.
			 * @return the IPA pronunciation
			 */
			private String getIPAPronunciation() {
				// Cached IPA is reused until setIPAPronunciation(null) clears it. Otherwise the
				// field text is converted from the single export format chosen in open().
				if (pronunciationIPA == null) {
					pronunciationIPA = getFieldPronunciation();
					if (exportingVXML()) {
						pronunciationIPA = worker.convertVXMLtoIPA(pronunciationIPA);
					}
					else if (exportingPPL()) {
						pronunciationIPA = worker.convertPPLtoIPA(pronunciationIPA);
					}
					else if (exportingECI()) {
						pronunciationIPA = worker.convertECItoIPA(pronunciationIPA);
					}
				}
				return pronunciationIPA;
			}
			//END OF getIPAPronunciation()

			/**
			 * Gets the part-of-speech.
			 * @return the part-of-speech.
			 */
			private int getPartOfSpeech() {
				// Chinese always gives 4, whatever the combo shows. Combo indexes 0, 1 and 2 map
				// to 1, 2 and 3; with no combo the result is 0.
				if (worker.isLocaleChinese())
					return 4; // Ming Ci

				if (comboPartOfSpeech != null) {
					switch (comboPartOfSpeech.getSelectionIndex()) {
					case 1: // Koyuu Meishi
						return 2;

					case 2: // Sahen Meishi
						return 3;

					default: // (include 0) Futsuu Meishi
						return 1;
					}
				}
				else {
					return 0; // unknown
				}
			}
			//END OF getPartOfSpeech()

			/**
			 * Gets sounds-like pronunciation.
			 * Sets the IPA, PPL, and VXML pronunciations.
			 * @return boolean true if a pronunciation was generated; 
			 * false if not
			 */
			private boolean getSoundsLikePronunciation() {
				LexiconConverter converter = null;
				setWaitCursor(true);
				try {
					converter = new LexiconConverter(getShell(),worker);
				}
				catch (Exception e) { }
				setWaitCursor(false);
				if (converter != null) {
					try {
						String pronunciation = getSpelledWord();
						if (worker.isLocaleChinese() ||
								worker.isLocaleCantonese()) {
							//use ECI-format pronunciation as  template
							if (exportingECI()) {
								pronunciation = getFieldPronunciation();
							}
							else {
								//convert ipa to eci to order tones
								pronunciation = worker.convertIPAtoECI(getIPAPronunciation());
							}
							//remove period in ECI string
							int periodIndex = pronunciation.indexOf('.');
							while (periodIndex != -1) {
								pronunciation = pronunciation.substring(0,periodIndex)
								+ pronunciation.substring(periodIndex+1);
								periodIndex = pronunciation.indexOf('.',periodIndex);
							}
							//replace "u:" with "uu"
							int d_index = pronunciation.indexOf("u:");
							while (d_index != -1) {
								pronunciation = pronunciation.substring(0, d_index) +
									"uu" +
									pronunciation.substring(d_index+2);
								d_index = pronunciation.indexOf("u:", d_index+2);
							}
						}
						pronunciation = converter.open(getSpelledWord(),pronunciation);
						if (pronunciation != null && pronunciation.length() > 0) {
							if (worker.isLocaleChinese() ||
									worker.isLocaleCantonese()) {
								if (exportingECI()) {
									setFieldPronunciation(pronunciation);
								}
								else {
									setIPAPronunciation(worker.convertECItoIPA(pronunciation));
								}
							}
							else {
								String IPApronunciation = worker.getPhoneme(pronunciation);
								String BSFpronunciation = null;
								// For SPR, a non-empty SPR result wins, and the IPA cache is
								// cleared so it is rebuilt from the field.
								if (currentPhonology == 32) {
								BSFpronunciation = worker.getSPRPhoneme(pronunciation);
								if (BSFpronunciation != null && BSFpronunciation.length() == 0) {
								BSFpronunciation = null;
								}
								}
								if (BSFpronunciation != null) {
								setIPAPronunciation(null);
								setFieldPronunciation(BSFpronunciation);
								}
								else if (IPApronunciation != null) {
								setIPAPronunciation(IPApronunciation);
								}
								else return false;
							}
							return true;
						}
					}
					catch (Exception e) { }
				}
				return false;
			}
			//END OF getSoundsLikePronunciation() method

			/**
			 * @return String
			 */
			private String getSpelledWord() {
				return textWord.getText();
			}
			//END OF getSpelledWord()

			/**
			 * Synthesizes the pronunciation so user can hear it.
			 * @return always true
			 */
			private boolean hearPronunciation() {
				setWaitCursor(true);
				if (bUseIPA) {
					if (exportingECI()) {
						// With an ECI export, the field is spoken directly as SPR with no IPA
						// conversion.
						worker.saySPR(getFieldPronunciation());
					}
					else {
						worker.sayIPA(getIPAPronunciation());
					}
				}
				else {
					//say the snlk pron
					String spelling = getFieldPronunciation();
					worker.saySNLK(spelling);
				}
				setWaitCursor(false);
				return true;
			}
			//END OF hearPronunciation() method

			/**
			 * Handle apply/OK.
			 */
			protected void okPressed() {
				doApply(true);
			}

			/**
			 * Asks the user for a word and its pronunciation in IPA,
			 * VXML format, and recognition format and returns its.
			 * @param currentProject The project owning current tables.
			 * @param aLexicon The original lexicon to be modified.
			 * @param reqPhonology The mask of requested phonologies.
			 * @return Lexicon A lexicon containing the word
			 * with pronunciation, or null.
			 */
			public Lexicon open (IProject currentProject, Lexicon aLexicon, int reqPhonology) {
				this.currentProject = currentProject;

				setWaitCursor(true);
				// bStartedRecorder records whether the recognizer was started here. Only in that
				// case is it reset again after the dialog closes.
				worker.resetRecognizer();
				if (ENABLE_RECORD || worker.supportsRecoPronunciations()) {
					if (worker.initializeRecognizer()) {
						bStartedRecorder = true;
					}
				}
				if (aLexicon == null) {
					initialLexicon = new Lexicon();
				}
				else {
					initialLexicon = aLexicon;

					//8: sounds-like; 0: unknown
					if (initialLexicon.getPhonologyType() == 8) {
						bUseIPA = false;
					}
					else if (bHasIPA && initialLexicon.getPhonologyType() != 0) {
						bUseIPA = true;
					}
				}
				//pick the phonology mask requirement: VXML, then PPL, then SPR
				if ((reqPhonology & 0xf0f) > 0) {
					this.reqPhonology = reqPhonology & 0xf0f;
					currentPhonology = 1;
				}
				else if ((reqPhonology & 0x1010) > 0) {
					this.reqPhonology = reqPhonology & 0x1010;
					currentPhonology = 16;
				}
				else if ((reqPhonology & 0x2020) > 0) {
					this.reqPhonology = reqPhonology & 0x2020;
					currentPhonology = 32;
				}
				else {
					//don't call open() if there are no engines of any kind
					return null;
				}

				//do a final enable
				enableFunctions();
				setWaitCursor(false);

				Lexicon resultLexicon = (Lexicon) super.open (null);
				if (bStartedRecorder) {
					worker.resetRecognizer();
					bStartedRecorder = false;
				}

				return resultLexicon;
			}
			/**
			 * Responses to the radio buttons.
			 * @param buttonId int The SWT id of the button in the enabled list.
			 */
			protected void radioSelected (int buttonId) {
				switch (buttonId) {
				case ID_EXPIPA:
					if (radioIPA.getSelection()) {
						bEnableApply = ((reqPhonology & 0x100) > 0);
					}
					break;
				case ID_EXPPPL:
					if (radioPPL.getSelection()) {
						bEnableApply = ((reqPhonology & 0x1000) > 0);
					}
					break;
				case ID_EXPECI:
					if (radioECI.getSelection()) {
						bEnableApply = ((reqPhonology & 0x2000) > 0);
					}
					break;
				}
				enableFunctions();
			}
			//END OF radioSelected()

			/**
			 * Records the word to learn the pronunciation.
			 * Sets the field pronunciation.
			 * @return true if a pronunciation was generated; false if not
			 */
			private boolean recordPronunciation() {
				//get IPA or ECI pron
				LexiconRecorder recorder = null;
				String pronunciationECI = null;
				setWaitCursor(true);
				try {
					recorder = new LexiconRecorder(getShell(),worker,currentProject);
				}
				catch (Exception e) { }
				setWaitCursor(false);
				if (recorder != null) {
					try {
						pronunciationECI = recorder.open(getSpelledWord(), currentPhonology);
						if (pronunciationECI != null && pronunciationECI.length() > 0) {
							// Clearing the cache first makes later IPA reads convert from the
							// recorded text.
							setIPAPronunciation(null);
							setFieldPronunciation(pronunciationECI);
							return true;
						}
					}
					catch (Exception e) { }
				}
				return false;
			}
			//END OF recordPronunciation() method

			/**
			 * Selects default pronunciation type based on dialog input.
			 */
			private void setDefaultPhonologyType() {
				Button defaultButton = radioIPA;
				//select default
				if ((reqPhonology & 0xff) > 0) {
					if ((reqPhonology & 1) > 0) {
						defaultButton = radioIPA;
					}
					else if ((reqPhonology & 0x10) > 0) {
						defaultButton = radioPPL;
					}
					else if ((reqPhonology & 0x20) > 0) {
						defaultButton = radioECI;
					}
				}
				//if VXML/IPA is not req, then it must be either ppl or eci
				if ((reqPhonology & 0x101) == 0) {
					if (defaultButton == radioIPA) {
						defaultButton = radioPPL;
					}
					radioIPA.setEnabled(false);
				}
				//if MDL/vector is not req, then it must be either vxml or eci
				if ((reqPhonology & 0x1010) == 0) {
					if (defaultButton == radioPPL) {
						defaultButton = radioECI;
					}
					radioPPL.setEnabled(false);
				}
				//if ECI/SPR is not req, then it must be either vxml or vector
				if ((reqPhonology & 0x2020) == 0) {
					if (defaultButton == radioECI) {
						//use IPA, if present; PPL, if present; or IPA. in this order
						if (radioIPA.getEnabled()) {
							defaultButton = radioIPA;
						}
						else if (radioPPL.getEnabled()) {
							defaultButton = radioPPL;
						}
						else {
							defaultButton = radioIPA;
							radioIPA.setEnabled(true); //don't allow both to be disabled
							reqPhonology = (reqPhonology | 1);
						}
					}
					radioECI.setEnabled(false);
				}

				//select the default and update the Apply state
				defaultButton.setSelection(true);
				radioSelected(((Integer) ((Widget) defaultButton).getData()).intValue());
			}
			//END OF setDefaultPhonologyType()

			/**
			 * Sets the text field to the pronunciation.
			 * @param pronunciation The string to be used.
			 */
			protected void setFieldPronunciation(String pronunciation) {
				if (textPronunciation != null) {
					textPronunciation.setText(pronunciation);
				}

				//set active combo selection
				if (comboPronunciation != null) {
					// An existing entry is only selected, so a repeated pronunciation never adds a
					// duplicate item.
					int index = comboPronunciation.indexOf(pronunciation);
					if (index == -1) {
						//pron not found in combo; add pronunciation
						int itemCount = comboPronunciation.getItemCount();
						// The text field holds the first pronunciation; a second distinct one
						// swaps in the combo at the text field's place. Example: with an empty
						// combo, A is added at index 0 and the text field stays. Then B arrives
						// with itemCount 1: the field hides, the combo takes its parent and
						// bounds, and B is added at index 1 and selected.
						if (itemCount > 0) {
							//switch from the text field to the combo on the next addition
							if (textPronunciation != null &&
									textPronunciation.isVisible()) {
								textPronunciation.setVisible(false);
								comboPronunciation.setParent
								(textPronunciation.getParent());
								comboPronunciation.setSize
								(textPronunciation.getSize());
								comboPronunciation.setLocation
								(textPronunciation.getLocation());
								comboPronunciation.setVisible(true);
							}
						}
						comboPronunciation.add(pronunciation,itemCount);
						comboPronunciation.select(itemCount);
					}
					else {
						comboPronunciation.select(index);
					}
				}
			}
			//END OF setFieldPronunciation

			/**
			 * Sets or converts the IPA pronunciation.
			 * @param pron the IPA pronunciation, or null to clear the cache
			 */
			private void setIPAPronunciation(String pron) {
				// The cache holds IPA, while the field shows it in the export format chosen in
				// open(). Passing null clears only the cache and leaves the field unchanged.
				pronunciationIPA = pron;
				if (pron != null) {
					String temp = pron;
					if (exportingVXML()) {
						temp = worker.convertIPAtoVXML(pron);
					}
					else if (exportingPPL()) {
						temp = worker.convertIPAtoPPL(pron);
					}
					else if (exportingECI()) {
						temp = worker.convertIPAtoECI(pron);
					}
					setFieldPronunciation(temp);
				}
			}
			//END OF setIPAPronunciation()

			/**
			 * Selects the part-of-speech type.
			 * @param partOfSpeech part-of-speech type
			 */
			private void setPartOfSpeech(int partOfSpeech) {
				if (comboPartOfSpeech == null)
					return;

				// This is the inverse of getPartOfSpeech for 2 and 3. Any other value, 0 included,
				// selects index 0, which getPartOfSpeech then returns as 1.
				switch (partOfSpeech) {
				case 2: // Koyuu Meishi
					comboPartOfSpeech.select(1);
					break;

				case 3: // Sahen Meishi
					comboPartOfSpeech.select(2);
					break;

				default: // (include 0 and 1) Futsuu Meishi
					comboPartOfSpeech.select(0);
					break;
				}
			}
			//END OF setPartOfSpeech()

			/**
			 * Stores whether the dialog may need reopening
			 * @param b boolean true if dialog may need to reopen
			 */
			public static void setReopenDialog(boolean b) {
				bNeedReopenAfterApply = b;
			}
			//END OF setReopenDialog() method

			/**
			 * Shows the wait cursor.
			 * @param on if true, then show wait cursor; if false, show normally.
			 */
			private void setWaitCursor(boolean on) {
				LexiconManager.setWaitCursor(getShell(),on);
			}
			//END OF setWaitCursor()

			/**
			 * Returns true if user may need to reopen dialog.
			 * @return boolean true if dialog may need to reopen
			 */
			public static boolean shouldReopenDialog() {
				return bNeedReopenAfterApply;
			}
			//END OF shouldReopenDialog() method

			/**
			 * Shows or hides the combo pronunciations box.
			 * @param show if true then show; false, then hide
			 */
			private void showCombo(boolean show) {
				//nothing to do if visibility is the same
				if (comboPronunciation != null
						&& comboPronunciation.isVisible() != show) {
					if (textPronunciation != null) {
						// The combo is created in the word row. On first show it takes the text
						// field's parent, size and location; after that only visibility is
						// toggled.
						if (bMoveCombo) {
							comboPronunciation.setParent
							(textPronunciation.getParent());
							comboPronunciation.setSize
							(textPronunciation.getSize());
							comboPronunciation.setLocation
							(textPronunciation.getLocation());
							//move only once
							bMoveCombo = false;
						}
						textPronunciation.setVisible(!show);
					}
					comboPronunciation.setVisible(show);
				}
			}
			//END OF showCombo() method

			/**
			 * Called back when text is modified.
			 * Useful in resetting generated pronunciations.
			 * @param id The text ID of the changed field.
			 */
			protected void textChanged(int id){
				bAlreadyAppliedECI = false;
				bAlreadyAppliedPPL = false;
				bAlreadyAppliedW3C = false;
				bAlreadyAppliedIPA = false;
				switch (id) {
				// Any edit makes earlier applies stale. Pronunciation edits also drop the cached
				// IPA, so it is reconverted from the field.
				case ID_PRONCOMBO: //fall through
				case ID_IPATEXT:
					bWordDirty = false;
					setIPAPronunciation(null); //force conversion
					enableFunctions();
					break;
				case ID_WORDTEXT:
					bWordDirty = true;
					enableFunctions();
					break;
				}
			}
			//END OF textChanged()
		}
//END OF LexiconDialog class
