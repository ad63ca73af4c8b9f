/*
 * Models a confirmation node in a call-flow diagram, holding its prompt text, barge-in setting,
 * grammar, confidence score and a vector of catch handlers whose slot 9 doubles as the goto
 * target. Most settings are kept as a string paired with an index, and the setters keep both in
 * step and fire property-change events. Property-sheet edits arrive through setPropertyValue,
 * which unpacks a ConfirmationPropertySource or CatchPropertySource into those setters. Simulation
 * runs play, which opens a dialog and then getNext, which calls play on a wired target. parse and
 * persistentSave walk the same wires recursively to build a text report and a markup document.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.PromptEditPolicy;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class Confirmation extends Editable {

	static final long serialVersionUID = 1;
	public static String ID_GRAMMAR = "grammar";
	public static String ID_GOTO = "goto";

	/**
	 * Shown as the property sheet only when the runtime class is exactly Confirmation: size,
	 * location, the object itself and the catch handlers.
	 */
	protected static IPropertyDescriptor[] descriptors = null;
	static {
		descriptors = new IPropertyDescriptor[]{
							new PropertyDescriptor(
								ID_SIZE,
								CallFlowResourceHandler.getString("Properties.Size")
								),
							new PropertyDescriptor(
								ID_LOCATION,
								CallFlowResourceHandler.getString("Properties.Location")
								),
							new PropertyDescriptor(
								ID_OBJECT,
								CallFlowResourceHandler.getString("Properties.Object")
								),
							new PropertyDescriptor(
								CatchPropertySource.ID_CATCH,
								CallFlowResourceHandler.getString("Properties.Catch")
								)
							};
	}

	/**
	 * update pairs TERMINALS_IN[i] with TERMINALS_OUT[i], so input A feeds output 1 and B feeds 2;
	 * both arrays need at least two entries.
	 */
	public static String[] TERMINALS_OUT = {"1", "2"};
	public static String[] TERMINALS_IN = {"A", "B"};

	public int count = 0;
	/**
	 * bargeInt and barge are kept in step by the two barge setters, and grammarInt and grammar by
	 * the two grammar setters.
	 */
	protected Integer bargeInt = new Integer(1);
	protected Integer gotoInt = new Integer(0);
	protected Integer grammarInt = new Integer(0);
	protected String barge = new String("true");
	protected String grammar = new String("");
	protected String score = new String("");
	/**
	 * Starts with capacity only; init adds catcherSz empty strings, and slot 9 holds the goto
	 * name, so catcherSz must be at least 10.
	 */
	protected Vector catchers = new Vector(CatchPropertySource.catcherSz);
	/**
	 * Written as-is into the goto attribute of the link element in persistentSave.
	 */
	protected boolean GotoElementValue = true;
	/**
	 * Number of the last save pass this node wrote; being transient, it is back to 0 after
	 * deserialization.
	 */
	transient int runCount = 0;

	private static Image ICON = null;
	static Class logicDiagramClass;
	static Class confirmationClass;

	static {
		// Resolves LogicDiagram by name and loads the icon relative to that class's package; a
		// missing class surfaces as NoClassDefFoundError during class initialization.
		Class c = logicDiagramClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.voicetools.callflow.designer.model.LogicDiagram");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			logicDiagramClass = c;
		}
		ICON = new Image(null, c.getResourceAsStream("icons/Confirmation16.gif"));
	}

	/**
	 * init runs after super so the catch slots exist before any setter reads slot 9.
	 */
	public Confirmation() {
		super();
		init();
	}
	public Confirmation(String Id, String alias, String back, String text) {
		super(Id, alias, text);
		init();
		// Set after init so the caller's back value is not affected by init.
		this.back = back;
	}
	public void setBargeIn(String reset) {
		// Equal strings return early, so no event is fired for a repeated value.
		if (barge.equals(reset)) {
			return;
		}
		barge = reset;
		// Derives the matching index from the string, then fires under
		// ConfirmationPropertySource.ID_BARGE with a null old value.
		bargeInt = new Integer(PromptPropertySource.getBargeIndex(barge));
		firePropertyChange(ConfirmationPropertySource.ID_BARGE, null, barge);
	}

	public String getBargeIn() {
		return barge;
	}

	/**
	 * Method setBargeInt.
	 * @param integer
	 */
	public void setBargeInt(Integer integer) {
		// Updates the index, maps it back to its string and fires under
		// PromptPropertySource.ID_BARGE with the old and new index.
		if (!bargeInt.equals(integer)) {
			Integer tmp = bargeInt;
			bargeInt = integer;
			barge = PromptPropertySource.getBarge(bargeInt);
			firePropertyChange(PromptPropertySource.ID_BARGE, tmp, bargeInt);
		}
	}

	public Integer getBargeInt() {
		return bargeInt;
	}

	/**
	 * Method setCatchers.
	 * @param cstr
	 */
	public void setCatchers(Vector cstr) {
		// Copy the (new) catchers into myself
		for (int i = 0; i < CatchPropertySource.catcherSz; ++i) {
			// Compares slot by slot over catcherSz entries; cstr needs at least that many entries
			// or Vector.get throws, and each changed slot fires under that catcher's own property
			// id.
			if (!catchers.get(i).equals(cstr.get(i))) {
				catchers.set(i,new String((String) cstr.get(i)));
				firePropertyChange(CatchPropertySource.catchers[i],null, cstr.get(i));
			}
		}
	}

	/**
	 * Method getCatchers.
	 * @return Vector
	 */
	public Vector getCatchers() {
		// Returns the live vector, so changes made through it bypass the change events.
		return catchers;
	}

	/**
	 * Method setGoto
	 * @param s
	 */
	public void setGoto(String s) {
		if (getGotoVar().equals(s))
			return;
		// The goto name is turned into its popup index by the active id generator before the name
		// is stored in slot 9.
		gotoInt = LogicEditor.getActiveIdGenerator().getPopupInt(s);
		setGotoVar(s);
		firePropertyChange(ID_GOTO, null, s);
	}

	/**
	 * Method setGotoInt.
	 * @param integer
	 */
	public void setGotoInt(Integer integer) {
		// Unlike the other index setters this one does not compare first, so it fires even for the
		// same index.
		Integer tmp = gotoInt;
		gotoInt = integer;
		String s = CatchPropertySource.getGoto(gotoInt);
		// A leading "@" is stripped before storing, so "@X" is kept in slot 9 as "X".
		if (s.startsWith("@"))
			setGotoVar(s.substring(1));
		else
			setGotoVar(s);
		firePropertyChange(ID_GOTO, tmp, gotoInt);
	}

	public void setGrammar(String grmt) {
		if (grammar.equals(grmt))
			return;
		// A known grammar name stores its index and the canonical name; unknown text (index -1) is
		// stored raw and grammarInt keeps its previous value.
		int idx = PromptPropertySource.getGrammarIndex(grmt);
		if (idx > -1) {
			grammarInt = new Integer(idx);
			grammar = PromptPropertySource.getGrammar(grammarInt);
		} else
			grammar = grmt;
		setHeight();
		firePropertyChange(PromptPropertySource.ID_GRAMMAR, null, grammar);
	}

	/**
	 * Method getGrammar
	 * @return String
	 */
	public String getGrammar() {
		return grammar;
	}

	/**
	 * Method setGrammarInt.
	 * @param integer
	 */
	public void setGrammarInt(Integer integer) {
		if (!grammarInt.equals(integer)) {
			Integer tmp = grammarInt;
			grammarInt = integer;
			// Maps the index through ConfirmationPropertySource, fires the index change, then lets
			// setHeight react.
			grammar = ConfirmationPropertySource.getGrammar(grammarInt);
			firePropertyChange(ConfirmationPropertySource.ID_GRAMMAR, tmp, grammarInt);
			setHeight();
		}
	}

	/**
	 * Method getGrammarInt.
	 * @return Integer
	 */
	public Integer getGrammarInt() {
		return grammarInt;
	}

	/**
	 * Method setHeight.
	 * The Confirmation keeps a fixed size, so nothing is adjusted here.
	 */
	public void setHeight() {
	}
	public Image getIconImage() {
		return ICON;
	}
	public String getNewID() {
		// Ids come from the active editor's id generator.
		return LogicEditor.getActiveIdGenerator().getNewID(this);
	}
	/**
	 * Continues the simulation after this Confirmation was played: plays the
	 * target wired to the label matching the user's selection, or otherwise
	 * the first target wired to this Confirmation itself.
	 */
	public void getNext(Integer mode) {
		// Without a selection (dialog closed without one) the flow stops here.
		if (userSelection != null) {
			Object o;
			boolean digit_match = false;
			List l = getChildren();
			int DTMFOffset = 5;

			// A DTMF run against the number grammar, matched either by index or by grammar name,
			// skips the label search and goes straight to the node's own wires below.
			if ((mode == ID_MODE_DTMF) &&
				(grammarInt == PromptPropertySource.GRAMMAR_NUMBER ||
				 (null != PromptPropertySource.mGrammars && grammar.equalsIgnoreCase(PromptPropertySource.mGrammars[PromptPropertySource.GRAMMAR_NUMBER.intValue()]))))
				digit_match = true;
			for (int j = 0; j < l.size(); j++) {
				o = l.get(j);
				if (digit_match)
					// The digits grammar skips the label search
					break;

				if (!(o instanceof LogicLabel))
					continue;
				LogicLabel ll = (LogicLabel) o;
				String choice;

				if (mode == ID_MODE_DTMF) {
					// In DTMF mode the key is the label's item at index 5, falling back to the
					// label text when empty; a label "Yes" with an empty item 5 matches a
					// selection "yes", since the comparison ignores case.
					choice = (String) ll.getItems().get(DTMFOffset);
					if (choice == null || choice.length() == 0)
						choice = ll.getLabelContents();
				}
				else
					choice = ll.getLabelContents();
				if (choice == null)
					continue;
				if (!digit_match && !choice.equalsIgnoreCase(userSelection))
					continue;
				// Then we found a match.  Call the play() function of the target
				l = ll.getSourceConnections();
				if (l.size() > 0) {
					for (int k = 0; k < l.size(); k++) {
						Wire w = (Wire) l.get(k);
						LogicSubpart lsp = w.getTarget();
						// Skip wires that loop back to this object
						if (lsp!=this){
							if (lsp instanceof Editable) {
								Editable e = (Editable) w.getTarget();
								e.play(mode);
								break;
							}
						}
					}
					return;
				}
				break;
			}
			// Fallback: plays the first Editable target wired from this node itself, skipping
			// self-loops.
			List edit_outputs = getSourceConnections();
			for (int k = 0; k < edit_outputs.size(); k++) {
				Wire w = (Wire) edit_outputs.get(k);
				LogicSubpart lsp = w.getTarget();
				// Skip wires that loop back to this object
				if(lsp!=this){
					if (lsp instanceof Editable) {
						Editable e = (Editable) w.getTarget();
						e.play(mode);
						break;
					}
				}
			}
		}
	}

	/**
	 * Method getPropertyDescriptors.
	 * @return IPropertyDescriptor[]
	 * See com.ibm.voicetools.callflow.designer.model.Editable#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The Class lookup is cached in confirmationClass; subclasses get the inherited
		// descriptors instead of this node's list.
		Class c1 = this.getClass();
		Class c2 = confirmationClass;
		if (c2 == null) {
			try {
				c2 = Class.forName("com.ibm.voicetools.callflow.designer.model.Confirmation");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			confirmationClass = c2;
		}
		if (c1.equals(c2)) {
			return descriptors;
		} else
			return super.getPropertyDescriptors();
	}

	/**
	 * Method setPropertyValue.
	 * @param id
	 * @param value
	 * See com.ibm.voicetools.callflow.designer.model.Editable#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		if (LogicSubpart.ID_OBJECT.equals(id)) {
			// The value must be a ConfirmationPropertySource or the cast throws; text, alias,
			// back, barge index and score are copied, and the grammar is not applied in this
			// branch.
			ConfirmationPropertySource ps = (ConfirmationPropertySource) value;

			setText(new String(ps.getText()));
			vsetAlias(new String(ps.getAlias()));
			setBackInt(new Integer(ps.getBackInt().intValue()));
			setBargeInt(new Integer(ps.getBargeInt().intValue()));
			setScore(new String(ps.getScore()));
		} else if ( CatchPropertySource.ID_GOTO.equals( id ) ){
			CatchPropertySource ps = ( CatchPropertySource ) value;
			// The goto is applied by index, so setGotoInt maps it back to a name and strips any
			// "@".
			setGotoInt( new Integer( ps.getGotoInt().intValue() ) );
		} else if (CatchPropertySource.ID_CATCH.equals(id)) {
			setCatchers(((CatchPropertySource) value).getCatchers());
		} else
			super.setPropertyValue(id, value);
	}
	/**
	 * Method getPropertyValue.
	 * @param id
	 * @return Object
	 * See com.ibm.voicetools.callflow.designer.model.Editable#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		if (CatchPropertySource.ID_CATCH.equals(id)) {
			// Wraps the live catchers vector for the property sheet.
			return new CatchPropertySource(catchers);
		}
		return super.getPropertyValue(id);
	}

	/**
	 * Method setScore.
	 * @param scor
	 */
	public void setScore(String scor) {
		// Equal strings return early so no duplicate event fires.
		if (score.equals(scor))
			return;

		score = scor;
		firePropertyChange(ConfirmationPropertySource.ID_SCORE, null, score);
	}

	/**
	 * Method getScore.
	 * @return String
	 */
	public String getScore() {
		return score;
	}

	/**
	 * Method play.
	 * See com.ibm.voicetools.callflow.designer.model.Editable#play()
	 * Shows the prompt in a simulation dialog, offering the child labels as
	 * choices unless in DTMF mode, and continues with getNext() when the
	 * dialog is confirmed.
	 */
	public void play(Integer mode) {
		SimulationDialog sdlg;

		// Cleared first so a choice from an earlier run cannot drive getNext.
		userSelection = null;
		List l = getChildren();
		String prompt = getPromptsStrForPlayMode();

		/* Without labels, or in DTMF mode, no choices are offered */
		if (l.size() == 0 || mode == ID_MODE_DTMF)
			sdlg = new SimulationDialog(prompt, null);
		else {
			// The array has one slot per child; children that are not labels leave null entries.
			String items[] = new String[l.size()];
			for (int i = 0; i < l.size(); i++) {
				Object o = l.get(i);
				if (o instanceof LogicLabel) {
					String s = o.toString();
					if (s != null)
						items[i] = new String(s);
				}
			}
			sdlg = new SimulationDialog(prompt, items);
		}
		// Mark the playback as running while the dialog is open
		firePropertyChange(ID_PLAYON, null, null);
		int ok = sdlg.open();
		firePropertyChange(ID_PLAYOF, null, null);
		// A selection is kept even if the dialog was cancelled, but only OK continues the flow.
		if (sdlg.getSelection() != null) {
			userSelection = sdlg.getSelection();
		}
		if (ok == IDialogConstants.OK_ID)
			getNext(mode);
	}

	/**
	 * Method Validate.
	 * @return boolean
	 * See com.ibm.voicetools.callflow.designer.model.Editable#Validate()
	 */
	public boolean Validate() {
		String dbg = null;

		// The inherited checks run first and their failure ends validation without a dialog.
		if (!super.Validate())
			return false;
		List children = getChildren();
		// Fails when there are no labels and no grammar, meaning index 0 and empty grammar text.
		if ( children.size() == 0 && ( getGrammarInt().intValue() == 0 && getGrammar().length() == 0 ) )
			dbg = new String (CallFlowResourceHandler.getString("Confirmation.Error1") + getId() + CallFlowResourceHandler.getString("Confirmation.Error2"));
		// This check runs second and overwrites the first message, so when both fail only the goto
		// error is shown.
		if (!LogicEditor.getActiveIdGenerator().isValid(getGotoVar()))
			dbg = new String (CallFlowResourceHandler.getString("Confirmation.Error1") + getId() + CallFlowResourceHandler.getString("Confirmation.Error3"));
		if (null != dbg) {
			ValidationDialog vd;
			vd = new ValidationDialog(
					LogicEditor.getCurrentEditor().getEditorSite().getShell(),
					CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
			vd.showMessage(dbg);
			return false;
		}
		// Labels are validated in order and the first failing label ends validation.
		for (int i = 0; i < children.size(); i++) {
			Object o = children.get(i);
			if (o instanceof LogicLabel) {
				if (!((LogicLabel) o).Validate())
					return false;
			}
		}
		return true;
	}
	/**
	 * Method clone.
	 * @param l
	 */
	public void clone(Editable l) {
		// l must be a Confirmation; the width is copied while this node keeps its own height.
		Confirmation c = (Confirmation) l;
		Dimension dim = this.getSize();
		dim.width = l.getSize().width;
		setSize(dim);

		this.addPromptsFrom(l.prompts);
		this.addDTMFPromptsFrom(l.dtmfPrompts);

		// Barge-in is set through both the string and the index setter; grammar and catchers are
		// not copied here.
		this.setText(l.getText());
		(this).setBargeIn(c.getBargeIn());
		(this).setBargeInt(c.getBargeInt());
		(this).setScore(c.getScore());
		// Copy the child labels
		List failedList = l.getChildren();
		for (int i = 0; i < failedList.size(); i++) {
			LogicLabel failedLabel = (LogicLabel) failedList.get(i);
			// Each source child must be a LogicLabel; copies are added by running an
			// AddChildCommand directly with its contents and items.
			PromptEditPolicy.AddChildCommand acc = new PromptEditPolicy.AddChildCommand();
			acc.setContents(failedLabel.getLabelContents());
			acc.setItems(failedLabel.getItems());
			acc.setParent(this);
			acc.execute();
		}
	}

	/**
	 * Method createPropertySource.
	 * @return Object
	 * See com.ibm.voicetools.callflow.designer.model.Editable#createPropertySource()
	 */
	public Object createPropertySource() {
		// Snapshots the current fields into a new property source for the property sheet.
		ConfirmationPropertySource cps = new ConfirmationPropertySource(Id, getAlias(), text, back, grammar, grammarInt, barge, bargeInt, score);
		cps.setName(CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Confirmation.Label"));
		return cps;
	}

	/**
	 * Method idString.
	 * @return String
	 * See com.ibm.voicetools.callflow.designer.model.Editable#idString()
	 */
	public String idString() {
		// Left-pads the id into the "C00000" template by replacing its tail: id "42" becomes
		// "C00042"; ids of six or more characters are returned unchanged.
		String id = new String(this.getID());
		StringBuffer b = new StringBuffer("C00000");

		if (b.length() > id.length()) {
			b.replace(b.length()-id.length(), b.length(), id);
			id = b.toString();
		}
		return id;
	}

	/**
	 * Method list.
	 * @return String
	 * See com.ibm.voicetools.callflow.designer.model.Editable#list()
	 */
	public String list() {
		StringBuffer sb = new StringBuffer();

		sb.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + toString());
		sb.append("\n");

		// If there are any prompts, then print them
		if (null == prompts || prompts.size() <= 0) {
			// No prompts -> construct wavs based on the text
			String tmp = getText();
			sb.append(CallFlowResourceHandler.getString("ReportText.Speech") + tmp);
			sb.append("\n");
			// Make up a filename
			sb.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "s.wav");
			sb.append("\n");
		} else
			listPrompts(sb);

		// If there are any DTMF prompts, then print them
		if (null == dtmfPrompts || dtmfPrompts.size() <= 0) {
			// No prompts -> construct wavs based on the text
			String tmp = getText();
			sb.append(CallFlowResourceHandler.getString("ReportText.DTMF") + tmp);
			sb.append("\n");
			// Make up a filename
			sb.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "d.wav");
		} else
			listDTMFPrompts(sb);

		int incr = 0;
		String catchStr;
		for (Iterator it = catchers.iterator() ; it.hasNext() ; ) {
			catchStr = (String) it.next();
			// Only slots 0 to 8 are listed, which leaves out the goto name in slot 9; catchNames
			// is indexed by the slot number, so it needs at least nine entries.
			if (catchStr.length() > 0 && incr <= 8) {
				sb.append("\n");
				sb.append(CallFlowResourceHandler.getString("ReportText.Catch") + catchStr);
				sb.append("\n");
				String catchName = getId() + "_" + CatchPropertySource.catchNames[incr] + ".au";
				sb.append(CallFlowResourceHandler.getString("ReportText.FileName") + catchName);
			}
			++incr;
		}
		sb.append("\n\n");
		return sb.toString();
	}

	/**
	 * Method parse.
	 * @return String
	 * See com.ibm.voicetools.callflow.designer.model.Editable#parse()
	 */
	public String parse() throws Exception{
		// The counter is raised on entry, so reaching this node again while validateCntr is above
		// zero ends the parse with an exception.
		if (validateCntr > 0)
			throw( new Exception(CallFlowResourceHandler.getString("StackOverflowErr") + getId()));
		validateCntr++;

		String text = getText();
		StringBuffer sb = new StringBuffer();

		sb.append(getId());
		sb.append(": ");
		sb.append(text);
		sb.append("\n");
		// Only the first Editable target that is not this node is reported as the next step.
		List l = getSourceConnections();
		for (int i = 0; i < l.size(); i++) {
			Wire w = (Wire) l.get(i);
			LogicSubpart lsp = w.getTarget();
			if (lsp != this && lsp instanceof Editable) {
				String eid = ((Editable) w.getTarget()).getId();
				sb.append(
						new StringBuffer("\t  ").append(
							CallFlowResourceHandler.getString("ReportText.Next"))
								.toString());
				sb.append(eid);
				sb.append("\n");
				break;
			}
		}
		// Each label adds its own report text when it returns any.
		l = getChildren();
		for (int i = 0; i < l.size(); i++) {
			Object o = l.get(i);
			if (o instanceof LogicLabel) {
				String rtnVal = ((LogicLabel) o).parse();
				if (rtnVal != null)
					sb.append(rtnVal);
			}
		}

		/* Report on all editables this is connected to */
		l = getSourceConnections();
		for (int i = 0; i < l.size(); i++) {
			Wire w = (Wire) l.get(i);
			LogicSubpart lsp = w.getTarget();
			// Skip wires that loop back to this object
			if(lsp!=this){
				if (lsp instanceof Editable) {
					String rtnVal = ((Editable) w.getTarget()).parse();
					if (rtnVal != null)
						sb.append(rtnVal);
				}
			}
		}
		return sb.toString();
	}

	public String persistentSave(int showAllResults) {
		String tsrtStr = null;

		// showAllResults is the save pass number; a node already saved in this pass returns a
		// notice instead of markup, which stops recursion around cycles. Saving with 1 sets
		// runCount to 1, and a later visit with 1 gets the notice.
		if (showAllResults <= runCount) {
			return CallFlowResourceHandler.persistentSaveCalledBefore("Confirmation " + this.getId(), showAllResults, runCount);
		}
		runCount = showAllResults;
		StringBuffer promptBuffer = new StringBuffer("");
		// The <prompt> element.
		if (getAlias().length() != 0)
			tsrtStr = CallFlowResourceHandler.getString("AliasAttribute")
								+ "=\""
								+ ConversionStringReplacement.utteranceStringReplacement(getAlias())
								+ "\" ";
		else
			tsrtStr = "";
		String backStr = "";
		// The back value is resolved through the id generator and its result cast to Editable, so
		// it must name an existing Editable.
		if (getBack().length() != 0) {
			backStr = CallFlowResourceHandler.getString("BackIdAttribute")
								+ "=\"" + ((Editable) LogicEditor.getActiveIdGenerator().get(getBack())).Id + "\" ";
		}

		// Opens the prompt element; every element and attribute name comes from the resource
		// bundle.
		promptBuffer.append("<" + CallFlowResourceHandler.getString("PromptElement")
								+ " " + CallFlowResourceHandler.getString("IdAttribute")
								+ "=\"" + getId() + "\" "
								+ tsrtStr
								+ backStr
								+ " "
								+ CallFlowResourceHandler.getString("DescriptionAttribute")
								+ "=\""
								+ ConversionStringReplacement.utteranceStringReplacement(getText())
								+ "\" "
								+ CallFlowResourceHandler.getString("TypeAttribute")
								+ "=\"Confirmation\" "
								+ CallFlowResourceHandler.getString("LocationAttribute")
								+ "=\""
								+ getLocation().x + "," + getLocation().y
								+ "\" "
								+ CallFlowResourceHandler.getString("SizeAttribute")
								+ "=\""
								+ getSize().width + ","
								+ getSize().height
								+ "\" "
								+ CallFlowResourceHandler.getString("BargeAttribute")
								+ "=\""
								+ getBargeIn() + "\" "
								+ CallFlowResourceHandler.getString("ConfidenceScore")
								+ "=\""
								+ getScore() + "\""
								+ " >");

		/* Save the catch information */
		IPath audioFiles = getAudioPath(3);
		String basePath = audioFiles.removeLastSegments(1).toString();
		basePath = ConversionStringReplacement.convertSpaces(basePath);

		String catchString = CatchPersistentSave.generateCode(getId(), basePath, catchers);
		promptBuffer.append(catchString);
		if(null != prompts && prompts.size() > 0) {
			String promptString = persistentSavePrompts();
			promptBuffer.append(promptString);
		}
		if(null != dtmfPrompts && dtmfPrompts.size() > 0) {
			String promptString = persistentSaveDTMFPrompts();
			promptBuffer.append(promptString);
		}
		
		if (getGrammar().length() > 0) {
			String grammarString = new String("<" + CallFlowResourceHandler.getString("GrammarElement")
								+ " " + CallFlowResourceHandler.getString("ValueAttribute")
								+ "=\"" + getGrammar() + "\"/>\n");
			promptBuffer.append(grammarString);
		}
		// Runs the inherited save for the same pass; its returned text is not added to the buffer.
		super.persistentSave(runCount);

		/* Write the link for the first wired target; a Goto target is
		written with its label text and id. */
		List l = getSourceConnections();
		// Writes one link for the first wired target that is not this node; Goto is tested before
		// Editable and is written with its label text and its own id.
		for (int i = 0; i < l.size(); i++) {
			Wire w = (Wire) l.get(i);
			LogicSubpart lsp = w.getTarget();
			if (lsp != this) {
				if (lsp instanceof Goto) {
					Goto gt = (Goto) lsp;
					String rtnVal = new String("<" +
								CallFlowResourceHandler.getString("LinkElement")
								+ " " + CallFlowResourceHandler.getString("NextAttribute")
								+ "=\"" + ConversionStringReplacement.utteranceStringReplacement(gt.persistentSaveGetLabel())
								+ "\" " + CallFlowResourceHandler.getString("GotoElement")
								+ "=\"" + GotoElementValue + "\" "
								+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute")
								+ "=\"" + w.sourceTerminal + "\" "
								+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute")
								+ "=\"" + w.targetTerminal + "\" "
								+ CallFlowResourceHandler.getString("GotoAttribute")
								+ "=\"" + gt.getId() + "\" />"
								);
					promptBuffer.append(rtnVal);
					break;
				} else if (lsp instanceof Editable) {
					Editable edit = (Editable) w.getTarget();
					String rtnVal = new String("<" +
								CallFlowResourceHandler.getString("LinkElement")
								+ " " + CallFlowResourceHandler.getString("NextAttribute")
								+ "=\"" + edit.getId()
								+ "\" " + CallFlowResourceHandler.getString("GotoElement")
								+ "=\"" + GotoElementValue + "\" "
								+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute")
								+ "=\"" + w.sourceTerminal + "\" "
								+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute")
								+ "=\"" + w.targetTerminal + "\" />"
								);
					promptBuffer.append(rtnVal);
					break;
				}
			}
		}
		/* Dump out the labels */
		List children1 = getChildren();
		for (int i = 0; i < children1.size(); i++) {
			Object o = children1.get(i);
			if (o instanceof LogicLabel) {
				LogicLabel ll = (LogicLabel) o;
				String rtnVal = ll.persistentSaveGetLabel(null, null);
				promptBuffer.append(rtnVal);
			}
		}
		/* Close the prompt element */
		promptBuffer.append("</" + CallFlowResourceHandler.getString("PromptElement") + ">\n");

		// After the prompt is closed, every wired Editable target is saved with the same pass
		// number, so targets already written only return the notice.
		for (int i = 0; i < l.size(); i++) {
			Wire w = (Wire) l.get(i);
			LogicSubpart lsp = w.getTarget();
			if (lsp != this) {
				if (lsp instanceof Editable) {
					String rtnVal = ((Editable) w.getTarget()).persistentSave(runCount);
					promptBuffer.append(rtnVal);
				}
			}
		}
		List children = getChildren();
		// Each label then writes its own saved markup.
		for (int i = 0; i < children.size(); i++) {
			Object o = children.get(i);
			if (o instanceof LogicLabel) {
				LogicLabel ll = (LogicLabel) o;
				String rtnVal = ll.persistentSave(runCount);
				promptBuffer.append(rtnVal);
			}
		}
		return promptBuffer.toString();
	}

	public void playNext(Integer mode) {
		// Simulation continues exactly as after the dialog, using the last userSelection.
		getNext(mode);
	}

	public String toString() {
		// A localized label followed by the padded id, for example "... C00042".
		String name = new String(CallFlowResourceHandler.getString("Confirmation.LabelText"));
		return name + " " + idString();
	}
	public void update() {
		// Copies input A to output 1 and input B to output 2.
		for (int i = 0; i < 2; i++) {
			String term = TERMINALS_OUT[i];
			Object o = getInput(TERMINALS_IN[i]);
			setOutput(term, o);
		}
	}

	/**
	 * Method setGotoVar.
	 * @param s
	 * Catchers[9] gets the Goto field
	 */
	protected void setGotoVar(String s) {
		// Slot 9 must exist, which init guarantees.
		catchers.set(9, s);
	}
	/**
	 * Method getGotoVar.
	 * @return String
	 */
	protected String getGotoVar() {
		return (String) catchers.get(9);
	}

	protected void init() {
		// Minimum and maximum are equal, fixing the node at 175 by 104.
		MIN_SZ = new Dimension(175, 104);
		MAX_SZ = new Dimension(175, 104);
		size.height = MIN_SZ.height;
		size.width = MIN_SZ.width;
		// Catch slots are filled before setText so slot 9 exists for any later goto access.
		for (int i = 0; i < CatchPropertySource.catcherSz; ++i)
			catchers.add(new String(""));
		// The default text is built from three resource strings.
		setText(
			new String(
				CallFlowResourceHandler.getString("Confirmation.TextBegin")
					+ CallFlowResourceHandler.getString("Confirmation.PreviousResult")
					+ CallFlowResourceHandler.getString("Confirmation.TextEnd")));
		setHeight();
	}
}
