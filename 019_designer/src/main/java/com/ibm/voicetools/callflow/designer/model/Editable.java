/*
 * Base model for call-flow nodes that hold a text, an alias, a go-back target and two ordered
 * prompt lists, one for speech and one for DTMF. Alias and id changes are first registered with
 * LogicEditor's active id generator, and the field changes only if that succeeds. setText,
 * setAlias, setId and setBack fire a property change keyed by one of the ID_ constants. Validate,
 * parse and playNext walk getSourceConnections to each Wire's target and skip self references.
 * Validate guards cycles with a transient flag, while parse uses a counter that
 * resetValidateCounter must clear before the next parse.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.PromptConfig;
import com.ibm.voicetools.callflow.designer.PromptItem;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Base class for Editables like node and statement.
 */
public abstract class Editable extends com.ibm.voicetools.callflow.designer.model.LogicDiagram {
	// Properties Ids
	public static String ID_TEXT = "text"; //$NON-NLS-1$

	public static String ID_ALIAS = "name"; //$NON-NLS-1$

	public static String ID = "id"; //$NON-NLS-1$

	public static String ID_BACK = "back"; //$NON-NLS-1$

	public static String ID_PLAYON = "startplay"; //$NON-NLS-1$

	public static String ID_PLAYOF = "stopplay"; //$NON-NLS-1$

	/**
	 * Play modes compared against playMode; any value other than ID_MODE_SPEECH selects the DTMF
	 * prompts, but only when some exist.
	 */
	public static int ID_MODE_SPEECH = 0;

	public static int ID_MODE_DTMF = 1;

	/**
	 * Static, so it is shared by every instance; when false, setAlias and setId change their
	 * fields without calling the id generator. setGenIds and clrGenIds toggle it.
	 */
	protected static boolean genIds = true;

	static final long serialVersionUID = 1L;

	/**
	 * Null size bounds make getMaxWidth and getMinWidth return 0.
	 */
	protected Dimension MAX_SZ = null;

	protected Dimension MIN_SZ = null;

	/**
	 * Index into the id generator's go-back popup list; setBack, setBackAfterImport and setBackInt
	 * keep it in step with back.
	 */
	protected Integer backInt = new Integer(0);

	protected Integer playMode = new Integer(0); //0 = Speech; 1 = DTMF

	protected String Id = new String(""); 	//$NON-NLS-1$

	/**
	 * Stored with a leading "@" when set through setAlias; getAlias strips it and getAliasKey
	 * returns it as stored.
	 */
	protected String alias = new String(""); //$NON-NLS-1$

	/**
	 * Keeps the last non-null selection made in the SimulationDialog opened by playAudio.
	 */
	public String userSelection = null;

	protected String back = new String(""); //$NON-NLS-1$

	protected String text = new String(""); //$NON-NLS-1$

	// Vectors of Prompt Items
	protected Vector prompts = new Vector();
	
	protected Vector dtmfPrompts = new Vector();


	protected boolean playing = false;

	protected int playIndex = 0;

	/**
	 * Incremented on each parse entry; any value above 0 makes parse throw, and only
	 * resetValidateCounter clears it.
	 */
	protected int validateCntr = 0;

	/**
	 * True while Validate descends into target nodes, so a cycle back to this node returns true
	 * instead of recursing forever.
	 */
	private transient boolean validating = false;

	
	public Editable() {
		super();
		// Id is assigned before init because setText names the default prompt file from getId and
		// setAlias registers an empty alias under Id.
		Id = idString(); // Initialize the ID	
	}

	public Editable(String theText, String theAlias,
			String theBack) {
		super();
		Id = idString(); 					// Initialize the ID
		
		init(theText, theAlias, theBack); 	// Initialize the basic values
	}

	/**
	 * Runs from the constructor, before subclass field initialisers have executed.
	 */
	abstract public String idString();
	
	/**
	 * Replaces the alias in the id generator and updates it.
	 * 
	 * @param newAlias the new alias of this node
	 */
	public void setAlias(String newAlias) {
		if (alias.equals(newAlias)) {
			return;
		}
		String oldAlias = alias;
		String theNewAlias = newAlias;
		// A non-empty alias gets an "@" prefix, so "Main" is stored as "@Main"; an empty alias
		// stays empty.
		if (newAlias.length() > 0) {
			if (!newAlias.startsWith("@")) {
				StringBuffer sb = new StringBuffer("@");
				sb.append(newAlias);
				theNewAlias = sb.toString();
			}
		}
		// The old key is the previous alias, or Id if none. For example, going from "" to "Main"
		// calls replace(Id, "@Main"). If replace returns false, the alias is unchanged and no
		// event fires.
		if (genIds) {
			if (oldAlias.length() <= 0) {
				oldAlias = Id;
			}
			// An empty alias is registered under the id
			String newKey = theNewAlias;
			if (newKey.length() <= 0) {
				newKey = Id;
			}
			if (!LogicEditor.getActiveIdGenerator().replace(oldAlias,
					newKey)) {
				return;
			}
		}
		alias = theNewAlias;
		// Hook for subclasses whose height depends on the alias; empty here.
		setHeight();
		firePropertyChange(ID_ALIAS, null, alias);
	}

	public String getAlias() {
		// Remove the @ before we return
		if (alias.startsWith("@")) { //$NON-NLS-1$
			return alias.substring(1);
		}
		return alias;
	}

	/**
	 * Get the alias string with @.
	 */
	public String getAliasKey() {
		return alias;
	}

	/**
	 * Create the correct URL for the audio file			
	 */
	public String getAudioFilePath(String fileFullPath) {
		String projectNameOfVCurrFolder = ((IFileEditorInput) LogicEditor
				.getCurrentEditor().getEditorInput()).getFile().getFullPath()
				.segment(0);
		StringBuffer audioPath = new StringBuffer("");
		if (fileFullPath.indexOf(projectNameOfVCurrFolder) > -1) {
			audioPath.append("..");
		} else if (fileFullPath.indexOf("audio") > -1) {
			audioPath.append("./");
		}
		// Find all spaces and replace them with "%20"
		while (fileFullPath.indexOf(" ") != -1) {
			int spaceIndex = fileFullPath.indexOf(" ");
			StringBuffer s = new StringBuffer(fileFullPath);
			s.replace(spaceIndex, spaceIndex + 1, "%20");
			fileFullPath = s.toString();
		}

		audioPath.append(fileFullPath);
		return audioPath.toString();
	}

	public IPath getAudioPath(int size) {
		// The file name is the id plus "s.wav", e.g. "N5s.wav".
		return (LogicEditor.getCurrentEditor().getAudioPath(size)).append(
				new String(getId() + "s.wav")); //$NON-NLS-1$
	}

	public void setBack(String aBack) {
		if (back.equals(aBack)) {
			return;
		}
		// The index is looked up from the generator so that backInt matches the new target name.
		backInt = LogicEditor.getActiveIdGenerator().getPopupInt(aBack);
		back = aBack;
		firePropertyChange(ID_BACK, null, back);
	}

	public String getBack() {
		// A target the generator no longer knows is cleared through setBack, which also fires
		// ID_BACK.
		if (LogicEditor.getActiveIdGenerator().get(back) == null) {
			setBack(""); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		return back;
	}

	/**
	 * Only for import
	 * 
	 */
	public void setBackAfterImport() {
		// Recomputes backInt from an imported back name without firing an event; a leading "@" is
		// removed first.
		if (back == null || back.length() <= 0) {
			return;
		}
		if (back.startsWith("@")) { //$NON-NLS-1$
			back = back.substring(1);
		}
		backInt = LogicEditor.getActiveIdGenerator().getPopupInt(back);
	}

	public void setBackInt(Integer anIntBack) {
		Integer oldBackInt = backInt;
		backInt = anIntBack;
		// The name comes from EditablePropertySource's static mBacks table, so a property source
		// built with a go-back target must have filled it. An index outside the table throws.
		String theBack = EditablePropertySource.getBack(backInt);
		if (theBack.startsWith("@")) { //$NON-NLS-1$
			back = theBack.substring(1);
		} else {
			back = theBack;
		}
		firePropertyChange(ID_BACK, oldBackInt, backInt);
	}

	public Integer getBackInt() {
		return backInt;
	}

	public static void setGenIds() {
		genIds = true;
	}

	public void setHeight() {
	}

	/**
	 * Set the id and replace the id in the id generator.
	 * 
	 * @param newID
	 *            the new id
	 */
	public void setId(String newID) {
		if (Id.equals(newID)) {
			return;
		}
		String oldID = Id;
		if (genIds) {
			// When an alias exists, the node is registered under the alias, so the generator call
			// is replace(alias, alias). Otherwise the old id is replaced by the new one. If
			// replace fails, Id is unchanged.
			String theOldID = (alias.length() > 0 ? alias : oldID);
			String theNewID = (alias.length() > 0 ? alias : newID);
			if (!LogicEditor.getActiveIdGenerator().replace(theOldID, theNewID)) {
				return;
			}
		}
		Id = newID;
		firePropertyChange(ID, null, Id);
	}

	public String getId() {
		return Id;
	}

	public int getMaxWidth() {
		return MAX_SZ == null ? 0 : MAX_SZ.width;
	}

	public int getMinWidth() {
		return MIN_SZ == null ? 0 : MIN_SZ.width;
	}

	public void getNext(Integer mode) { 	// Use for traversal
		playNext(mode);
	}

	/** Populates the property sheet for this block */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// to be overridden in subclass if needed
		if (getClass().equals(Editable.class)) {
			return descriptors;
		}
		return super.getPropertyDescriptors();
	}

	/** Returns the appropriate value for the given propery */
	public Object getPropertyValue(Object propName) {
		// Each request for ID_OBJECT builds a new property source through createPropertySource.
		if (ID_OBJECT.equals(propName)) {
			return createPropertySource();
		}
		return super.getPropertyValue(propName);
	}

	public void setText(String newText) {
		if (text.equals(newText)) {
			return;
		}
		// Keep a single default prompt in sync with the text
		if (prompts != null) {
			if (prompts.size() < 2) {
				if (LogicEditor.getCurrentEditor() != null) {
					String descString = new StringBuffer(String.valueOf(getId()))
							.append("s1").append(".au").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					IPath filePath = LogicEditor.getCurrentEditor()
							.getAudioPath(2).append(descString);
					IFile nextFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
					
					String workspaceRelativeFile = LogicEditor
							.getCurrentEditor().getPathRelativeToProjectFile(nextFile);
					
					PromptItem newPrompt = new PromptItem("0", newText,
							workspaceRelativeFile, ""); //$NON-NLS-1$
					if (prompts.size() == 0) {
						addPrompt(newPrompt);
					} else if (prompts.size() == 1) {
						prompts.set(0, newPrompt);
					}
				}
			}
		}
		text = newText;
		firePropertyChange(ID_TEXT, null, text);
	}

	/**
	 * Try to validate a single node.
	 * 
	 * @return false if something is wrong otherwise true
	 */
	public boolean Validate() {
		if (validating) {
			return true;
		}
		String errMsg = null;
		// Only one message is kept; the go-back check runs last, so its message replaces a
		// connection-count message.
		if (getSourceConnections().size() > 1) {
			StringBuffer sb = new StringBuffer(String.valueOf(CallFlowResourceHandler
					.getString("Editable.Error1")));
			sb.append(getId()).append(
					CallFlowResourceHandler.getString("Editable.Error2"));
			errMsg = new String(sb.toString());
		} else if (getTargetConnections().size() > 1) {
			StringBuffer sb = new StringBuffer(String.valueOf(CallFlowResourceHandler
					.getString("Editable.Error1")));
			sb.append(getId()).append(
					CallFlowResourceHandler.getString("Editable.Error3"));
			errMsg = new String(sb.toString());
		}
		if (back != null) {
			if (!LogicEditor.getActiveIdGenerator().isValid(back)) {
				StringBuffer sb = new StringBuffer(String.valueOf(CallFlowResourceHandler
						.getString("Editable.Error1")));
				sb.append(getId()).append(
						CallFlowResourceHandler.getString("Editable.Error4"));
				errMsg = new String(sb.toString());
			}
		}
		// Post an error message
		if (errMsg != null) {
			// On error the message dialog is shown and traversal stops without visiting targets.
			new ValidationDialog(LogicEditor.getCurrentEditor().getEditorSite()
					.getShell(), CallFlowResourceHandler
					.getString("ValidateAction.ValidateResultsTitle"))
					.showMessage(errMsg);
			return false;
		} else {
			// Now go to the next node
			List list = getSourceConnections();
			// Traversal is depth-first into each target. Nodes already on the current path are skipped.
			validating = true;
			try {
			for (int i = 0; i < list.size(); i++) {
				Wire wire = (Wire) list.get(i);
				LogicSubpart next = wire.getTarget();
				if (next != this) {    // In case of self reference 
					if (next instanceof Editable
							&& !((Editable) wire.getTarget()).Validate()) {
						return false;
					}
				}
			}
			} finally {
				validating = false;
			}
		}
		return true;
	}

	/**
	 * Clear the Prompts
	 */
	public void clrPrompts() {
		if (prompts.size() > 0) {
			prompts.removeAllElements();
		}
	}

	public void addPrompt(PromptItem aPrompt) {
		if (prompts == null) {
			prompts = new Vector();
		}
		// Data is set to the prompt's position, so the third prompt added gets "2".
		aPrompt.setData(new Integer(prompts.size()).toString());
		prompts.add(aPrompt);
	}

	public void addDTMFPrompt(PromptItem aDTMFPrompt) {
		if (dtmfPrompts == null) {
			dtmfPrompts = new Vector();
		}
		aDTMFPrompt.setData(new Integer(dtmfPrompts.size()).toString());
		dtmfPrompts.add(aDTMFPrompt);
	}
	
	/*
	 * Add copies of the prompts to the given vector
	 */
	public void addPromptsTo(Vector toc) { 
		if (prompts == null) {
			return;
		}
		for (Iterator itr = prompts.iterator(); itr.hasNext();) {
			PromptItem pi = (PromptItem) itr.next();
			toc.add(new PromptItem(pi));
		}
	}
	
	/*
	 * Replace the prompts with copies of the given prompts
	 */
	public void addPromptsFrom(Vector toc) { 
		if (prompts == null) {
			return;
		}
		prompts.removeAllElements(); // Clear the array
		for (Iterator itr = toc.iterator(); itr.hasNext();) {
			PromptItem pi = new PromptItem((PromptItem) itr.next());
			int size = prompts.size();
			pi.setDescription(getId() + "s" + Integer.toString(size + 1) + ".au");
			prompts.add(pi);
		}
	}

	/*
	 * Returns the prompt values for the current play mode, or the text if there are none
	 */
	public String getPromptsStrForPlayMode() { 
		// DTMF mode falls back to the speech prompts when there are no DTMF prompts. Prompt values
		// are joined with single spaces, and an empty list yields the text instead.
		Vector playPrompts = this.prompts; // 0 = speech
		if (playMode.intValue() != ID_MODE_SPEECH) {
			if (dtmfPrompts.size() != 0) {
				playPrompts = this.dtmfPrompts;
			}
		}
		StringBuffer buffer = new StringBuffer("");
		if (playPrompts != null && playPrompts.size() != 0) {
			for (Iterator itr = playPrompts.iterator(); itr.hasNext();) {
				PromptItem pi = (PromptItem) itr.next();
				if (buffer.length() > 0 ) {
					buffer.append(" ");
				}
				buffer.append(pi.getValue());
			}
			return buffer.toString();
		} else {
			buffer.append(getText());
			return buffer.toString();
		}
	}

	/*
	 * Add copies of the DTMF prompts to the given vector
	 */
	public void addDTMFPromptsTo(Vector toc) {
		if (dtmfPrompts == null) {
			return;
		}
		for (Iterator itr = dtmfPrompts.iterator(); itr.hasNext();) {
			PromptItem pi = (PromptItem) itr.next();
			toc.add(new PromptItem(pi));
		}
	}

	/*
	 * Replace the DTMF prompts with copies of the given prompts
	 */
	public void addDTMFPromptsFrom(Vector toc) {
		if (dtmfPrompts == null) {
			return;
		}
		dtmfPrompts.removeAllElements(); // Clear the array
		for (Iterator itr = toc.iterator(); itr.hasNext();) {
			PromptItem pi = new PromptItem((PromptItem) itr.next());
			int size = dtmfPrompts.size();
			pi.setDescription(getId() + "d" + Integer.toString(size + 1)
					+ ".au");
			dtmfPrompts.add(pi);
		}
	}

	/**
	 * setText runs after the prompts are copied, so if the texts differ and at most one prompt was
	 * copied, that prompt is replaced by a default built from the text.
	 */
	public void clone(Editable node) {
		addPromptsFrom(node.prompts);
		addDTMFPromptsFrom(node.dtmfPrompts);
		setText(node.getText());
		getSize().width = node.getSize().width;
	}

	/**
	 * Unlike setAlias, this leaves the id generator untouched.
	 */
	public void clrAlias() {
		alias = new String("");
		setHeight();
		firePropertyChange(ID_ALIAS, null, alias);
	}

	public abstract Object createPropertySource() ;

	public String getText() {
		return text;
	}

	public static void clrGenIds() {
		genIds = false;
	}

	/**
	 * @return null by default
	 */
	public String list() {
		return null;
	}

	public void listPrompts(StringBuffer sb) {
		String item = "Speech";
		listPrompts(sb, prompts, item);
	}

	public void listDTMFPrompts(StringBuffer sb) {
		String item = "DTMF";
		listPrompts(sb, dtmfPrompts, item);
	}

	/**
	 * Each prompt adds two lines, counting from 1, e.g. "Speech1:\tHello\nFileName:\tN5s1.au\n".
	 */
	public void listPrompts(StringBuffer sb, Vector thePrompts, String itemStr) {
		if (thePrompts != null) {
			int counter = 1;
			for (Iterator itr = thePrompts.iterator(); itr.hasNext();) {
				PromptItem pi = (PromptItem) itr.next();
				sb.append(itemStr + Integer.toString(counter) + ":\t"
						+ pi.getValue());
				sb.append("\n"); //$NON-NLS-1$
				sb.append("FileName:\t" + pi.getDescription());
				sb.append("\n"); //$NON-NLS-1$
				counter++;
			}
		}
	}

	/**
	 * Recursively Parse the data and return a truncated node/action report. 
	 * Okay unless an exception occurs for a loop.
	 * @throws Exception
	 *             report the loop
	 */
	public String parse() throws Exception {
		if (validateCntr > 0) {
			StringBuffer sb = new StringBuffer(String.valueOf(CallFlowResourceHandler
					.getString("StackOverflowErr")));
			sb.append(getId());
			throw new Exception(sb.toString());
		}
		validateCntr++;						// Add one to counter
		
		String str = getText();		
					
		StringBuffer sb = new StringBuffer();
		sb.append(getId());
		sb.append(": ");
		sb.append(str);
		sb.append("\n"); //$NON-NLS-1$
		List list = getSourceConnections();
		for (int i = 0; i < list.size(); i++) {
			Wire wire = (Wire) list.get(i);
			LogicSubpart next = wire.getTarget();
			if (next == this) {   					// In case of self reference
				continue;
			}
			if (next instanceof Editable) {
				Editable childEd = (Editable) wire.getTarget();
				String childId = childEd.getId();
				StringBuffer nextStr = new StringBuffer("\t  " + 
						CallFlowResourceHandler.getString("ReportText.Next")); //$NON-NLS-1$
				nextStr.append(childId);
				nextStr.append("\n");
				sb.append(nextStr.toString());
				String childStr = null;
				if ((childStr = childEd.parse()) != null) {
					sb.append(childStr);
				}
			}
		}
		return sb.toString();
	}

	public String persistentSave(int back) {
		return super.persistentSave(back);
	}

	public String persistentSavePrompts() {
		String item = "SpeechPrompt";
		return persistentSavePrompts(prompts, item);
	}

	public String persistentSaveDTMFPrompts() {
		String item = "DTMFSpeechPrompt";
		return persistentSavePrompts(dtmfPrompts, item);
	}

	/**
	 * Writes a wrapper element named by the resource string for item, holding one empty element
	 * per prompt. markup comes from PromptConfig.mSayAsCode indexed by the prompt's variable,
	 * value passes through utteranceStringReplacement, and src is the description with spaces
	 * converted.
	 */
	public String persistentSavePrompts(Vector thePrompts, String item) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("<" + CallFlowResourceHandler.getString(item) + "s>");
		for (Iterator itr = thePrompts.iterator(); itr.hasNext();) {
			PromptItem pi = (PromptItem) itr.next();
			buffer.append("<");
			Integer intObj = new Integer(pi.getVariable());
			
			buffer.append(CallFlowResourceHandler.getString(item) + " ");
			
			// the cache file name
			String src = pi.getDescription().length() > 0 ? pi
					.getDescription() : "";
			if (src.length() > 0) {
				src = com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement
						.convertSpaces(src);
			}
			buffer.append("markup=\"" + PromptConfig.mSayAsCode[intObj.intValue()]+ "\" " 
							+"value=\"" + com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement
							.utteranceStringReplacement(pi.getValue())+ "\" " + "src=\"" + src + "\"/>");
		}
		buffer.append("</" + CallFlowResourceHandler.getString(item) + "s>\n"); //$NON-NLS-1$

		return buffer.toString();
	}

	public void play(Integer mode) {
		playMode = mode;
		playAudio();
	}

	/**
	 * Fires ID_PLAYOF only while playing is true, and clears the flag so it fires once.
	 */
	public void playCompleted() {
		if (playing) {
			playing = false;
			firePropertyChange(ID_PLAYOF, null, playMode);
		}
	}

	/**
	 * Each Editable target is played in turn. play leads back here through playAudio and getNext
	 * whenever the dialog returns OK, so playback runs depth-first through the flow.
	 */
	public void playNext(Integer mode) {
		List list = getSourceConnections();
		for (int i = 0; i < list.size(); i++) {
			Wire wire = (Wire) list.get(i);
			LogicSubpart next = wire.getTarget();
			if (next == this) {  // In case of self reference
				continue;
			}
			if (next instanceof Editable) {
				((Editable) wire.getTarget()).play(mode);
			}
		}
	}

	public void resetPrompts() {
		if (prompts != null) {
			prompts.removeAllElements();
		}
	}

	public void resetDTMFPrompts() {
		if (dtmfPrompts != null) {
			dtmfPrompts.removeAllElements();
		}
	}

	/**
	 * Must be called on every node that was parsed before parse can run again without throwing.
	 */
	public void resetValidateCounter() {
		validateCntr = 0;
	}

	// Sets the alias keeping only letters, digits and spaces
	public void vsetAlias(String newAlias) {
		if (alias.equals(newAlias)) {
			return;
		}
		int i = 0;
		StringBuffer str = new StringBuffer(newAlias);
		while (i < str.length()) {
			char t = str.charAt(i);
			if ((t >= 'a' && t <= 'z') || (t >= 'A' && t <= 'Z')
					|| (t >= '0' && t <= '9') || t == ' ') {
				i++;
			} else {
				str = str.deleteCharAt(i);
			}
		}
		setAlias(str.toString());
	}

	/** ************************* PROTECTED ************************* */
	protected void init(String theText, String theAlias, String theBack) {
		// Text is set first, then alias and back; setBack looks the target up in the id generator.
		setText(theText);
		setAlias(theAlias);
		setBack(theBack);
	}

	/**
	 * The label array has one slot per child, and slots for non-LogicLabel children stay null.
	 * ID_PLAYON and ID_PLAYOF bracket the dialog. Only an OK result continues to the next nodes,
	 * using the mode captured at the start.
	 */
	protected void playAudio() {
		Integer mode = playMode;
		List children = getChildren();
		
		String orgPromptText = getPromptsStrForPlayMode();
		
		orgPromptText = orgPromptText != null ? orgPromptText : getText();
				
		String s[] = new String[children.size()];
		for (int i = 0; i < children.size(); i++) {
			Object ob = children.get(i);
			if (ob instanceof LogicLabel) {
				String label = ob.toString();
				if (label != null) {
					s[i] = new String(label);
				}
			}
		}
		firePropertyChange(ID_PLAYON, null, null);
		SimulationDialog dialog = new SimulationDialog(orgPromptText, s);
		int returnCode = dialog.open();
		firePropertyChange(ID_PLAYOF, null, null);
		if (dialog.getSelection() != null) {
			userSelection = dialog.getSelection();
		}
		if (returnCode == IDialogConstants.OK_ID)
			getNext(mode);
	}
}
