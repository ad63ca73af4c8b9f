/*
 * Edits and emits the prompt text for 17 fixed catch slots of a reusable dialog component. preInit
 * fills parallel static tables in which index i describes slot i: display name, file-safe name,
 * event name and count, list type and resource key. Each instance keeps one utterance per slot in
 * mCatchers. The properties view reads and writes those utterances by display name through the
 * descriptors. generateCode rebuilds the tables itself and writes markup with one event element
 * for each non-empty utterance. The static arrays hold a single placeholder entry until preInit
 * runs, so it must come before any table lookup.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class CatchRDCPropertySource implements IPropertySource {

	public CatchRDCPropertySource() {
		super();
	}

	/**
	 * @param catchers2
	 */
	public CatchRDCPropertySource(Vector catchers2) {
		// Runs before anything else here, because initDescriptors sizes and keys the descriptors
		// from the static tables.
		preInit();
		// Always 17 entries: slots that catchers2 lacks become empty, and extra entries are
		// ignored. A catchers2 of size 3 fills slots 0-2 and leaves 3-16 as "".
		mCatchers = new Vector(catcherSz);
		for (int i = 0; i < catcherSz; i++)
			if (catchers2 != null && i < catchers2.size())
				mCatchers.add(new String((String) catchers2.get(i)));
			else
				mCatchers.add(new String(""));
		// Builds the descriptors, which are shared by all instances.
		init();
	}

	/**
	 * Valid indices are 0-16 only after preInit; before it only index 0 exists.
	 */
	public static String getCatcher(int i) {
		return catchers[i];
	}

	public static String getCatchEventName(int i) {
		return catchersCode[i][0];
	}

	/**
	 * Column 1 holds the occurrence count as text, so slot 6 gives event "help" with count "2".
	 */
	public static String getCatchEventCount(int i) {
		return catchersCode[i][1];
	}

	public static String getCatchEventType(int i) {
		return catchersType[i];
	}

	public static int getSize() {
		return catcherSz;
	}

	public static String ID_CATCH = "catch";

	public static String catchers[] = { "Test" };

	public static String catchNames[] = { "Test" };

	public static String resourceNames[] = { "Test" };

	public static String catchersCode[][] = { { "Test", "Test" }};

	public static String catchersType[] = { "Test" };

	/**
	 * Sets the length of every table and of mCatchers.
	 */
	public static final int catcherSz =
		17;

	/**
	 * Static, so each init call replaces the descriptors seen by every instance.
	 */
	static protected IPropertyDescriptor descriptors[];

	/**
	 * Allocates new arrays on each call, so repeated calls are harmless. Entries at the same index
	 * belong together. The three help, no-input and no-match slots share one event name and differ
	 * only by count 1-3. catchNames uses underscores because it becomes part of an audio file
	 * name.
	 */
	static public void preInit() {
		catchers = new String[catcherSz];
		catchers[0] = "main";
		catchers[1] = "invalid";
		catchers[2] = "confirm";
		catchers[3] = "reject";
		catchers[4] = "echo";
		catchers[5] = "help 1";
		catchers[6] = "help 2";
		catchers[7] = "help 3";
		catchers[8] = "help confirm 1";
		catchers[9] = "no input 1";
		catchers[10] = "no input 2";
		catchers[11] = "no input 3";
		catchers[12] = "no input confirm 1";
		catchers[13] = "no match 1";
		catchers[14] = "no match 2";
		catchers[15] = "no match 3";
		catchers[16] = "no match confirm 1";
		catchNames = new String[catcherSz];
		catchNames[0] = "main";
		catchNames[1] = "invalid";
		catchNames[2] = "confirm";
		catchNames[3] = "reject";
		catchNames[4] = "echo";
		catchNames[5] = "help_1";
		catchNames[6] = "help_2";
		catchNames[7] = "help_3";
		catchNames[8] = "help_confirm_1";
		catchNames[9] = "no_input_1";
		catchNames[10] = "no_input_2";
		catchNames[11] = "no_input_3";
		catchNames[12] = "no_input_confirm_1";
		catchNames[13] = "no_match_1";
		catchNames[14] = "no_match_2";
		catchNames[15] = "no_match_3";
		catchNames[16] = "no_match_confirm_1";
		catchersCode = new String[catcherSz][2];
		catchersCode[0][0] = "main";
		catchersCode[1][0] = "invalid";
		catchersCode[2][0] = "confirm";
		catchersCode[3][0] = "reject";
		catchersCode[4][0] = "echo";
		catchersCode[5][0] = "help";
		catchersCode[6][0] = "help";
		catchersCode[7][0] = "help";
		catchersCode[8][0] = "help-confirm";
		catchersCode[9][0] = "noinput";
		catchersCode[10][0] = "noinput";
		catchersCode[11][0] = "noinput";
		catchersCode[12][0] = "noinput-confirm";
		catchersCode[13][0] = "nomatch";
		catchersCode[14][0] = "nomatch";
		catchersCode[15][0] = "nomatch";
		catchersCode[16][0] = "nomatch-confirm";
		catchersCode[0][1] = "1";
		catchersCode[1][1] = "1";
		catchersCode[2][1] = "1";
		catchersCode[3][1] = "1";
		catchersCode[4][1] = "1";
		catchersCode[5][1] = "1";
		catchersCode[6][1] = "2";
		catchersCode[7][1] = "3";
		catchersCode[8][1] = "1";
		catchersCode[9][1] = "1";
		catchersCode[10][1] = "2";
		catchersCode[11][1] = "3";
		catchersCode[12][1] = "1";
		catchersCode[13][1] = "1";
		catchersCode[14][1] = "2";
		catchersCode[15][1] = "3";
		catchersCode[16][1] = "1";
		catchersType = new String[catcherSz];
		catchersType[0] = "prompt-list";
		catchersType[1] = "prompt-list";
		catchersType[2] = "prompt-list";
		catchersType[3] = "prompt-list";
		catchersType[4] = "prompt-list";
		catchersType[5] = "help-list";
		catchersType[6] = "help-list";
		catchersType[7] = "help-list";
		catchersType[8] = "help-list";
		catchersType[9] = "noinput-list";
		catchersType[10] = "noinput-list";
		catchersType[11] = "noinput-list";
		catchersType[12] = "noinput-list";
		catchersType[13] = "nomatch-list";
		catchersType[14] = "nomatch-list";
		catchersType[15] = "nomatch-list";
		catchersType[16] = "nomatch-list";
		resourceNames = new String[catcherSz];
		resourceNames[0] = "Properties.RCatchMain";
		resourceNames[1] = "Properties.RCatchInvalid";
		resourceNames[2] = "Properties.RCatchConfirm";
		resourceNames[3] = "Properties.RCatchReject";
		resourceNames[4] = "Properties.RCatchEcho";
		resourceNames[5] =
			"Properties.RCatchHelp1";
		resourceNames[6] =
			"Properties.RCatchHelp2";
		resourceNames[7] =
			"Properties.RCatchHelp3";
		resourceNames[8] =
			"Properties.RCatchHelpConfirm1";
		resourceNames[9] =
			"Properties.RCatchNoInput1";
		resourceNames[10] =
			"Properties.RCatchNoInput2";
		resourceNames[11] =
			"Properties.RCatchNoInput3";
		resourceNames[12] =
			"Properties.RCatchNoInputConfirm1";
		resourceNames[13] =
			"Properties.RCatchNoMatch1";
		resourceNames[14] =
			"Properties.RCatchNoMatch2";
		resourceNames[15] =
			"Properties.RCatchNoMatch3";
		resourceNames[16] =
			"Properties.RCatchNoMatchConfirm1";
	}

	/**
	 * Catch utterances
	 */
	protected Vector mCatchers = null;

	/**
	 * Throws if index is outside 0-16, since mCatchers always holds exactly 17 entries.
	 */
	public void setCatcher(String catcher, int index) {
		mCatchers.set(index, new String(catcher));
	}

	public Vector getCatchers() {
		return mCatchers;
	}

	public Object getEditableValue() {
		return this;
	}

	/**
	 * Return property descriptors
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	/**
	 * This method should initialize all the instance variables
	 */
	public void initVars() {
	}

	/** 
	 * This method should initialize indexes of all the 
	 * instance variables
	 */
	public void initVarsIndexes() {
	}

	public void init() {
		initVars();
		initDescriptors();
		initVarsIndexes();
	}

	/**
	 * Counts an id as set whenever it matches a slot name, even if that slot's utterance is empty.
	 */
	public boolean isPropertySet(Object id) {
		for (int i = 0; i < catcherSz; i++)
			if (catchers[i].equals(id))
				return true;
		return false;
	}

	/**
	 * Ids that match no slot are ignored, and value must be a String.
	 */
	public void setPropertyValue(Object id, Object value) {
		for (int i = 0; i < catcherSz; i++)
			if (catchers[i].equals(id))
				mCatchers.set(i, new String((String) value));
	}

	/**
	 * Returns a copy of the slot text, or null when no slot name matches id.
	 */
	public Object getPropertyValue(Object id) {
		for (int i = 0; i < catcherSz; i++)
			if (catchers[i].equals(id))
				return new String((String) mCatchers.get(i));
		return null;
	}

	public void resetPropertyValue(Object id) {
	}
	/**
	 * Each descriptor uses the slot's display name as its id, which is how the property methods
	 * above find the slot. Its label comes from the resource key at the same index.
	 */
	public void initDescriptors() {
		descriptors = new IPropertyDescriptor[resourceNames.length];
		for (int i = 0; i < resourceNames.length; i++)
			descriptors[i] =
				new TextPropertyDescriptor(
					catchers[i],
					CallFlowResourceHandler.getString(resourceNames[i]));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Gives the localized label shown for this property group.
		return CallFlowResourceHandler.getString("Properties.Catch");
	}

	public static String generateCode(
		Processing processing,
		String audFile) {
		// Fills the tables, so code generation works without any instance having been built.
		preInit();
		StringBuffer buff = new StringBuffer();

		String audDir;
		audDir = processing.getId();

		// Starts with a space so the first attribute is separated from the namespace text. With
		// inVars {a} and inVals {x} the result is ` a="x" `.
		StringBuffer vbuff = new StringBuffer(" ");
		for (int i = 0; i < processing.getInVarCount(); i++) {
			vbuff.append(processing.inVars[i]);
			vbuff.append("=\"");
			vbuff.append(processing.inVals[i]);
			vbuff.append("\" ");
		}
		buff.append(
			"<rdc:"
				+ processing.getRDCType()
				+ CallFlowResourceHandler.getString("RDCNameSpace")
				+ vbuff.toString()
				+ ">");
		// Position i in the processing node's catcher list selects table slot i. Null or empty
		// utterances produce no event element.
		for (int i = 0; i < processing.getCatchers().size(); i++) {
			String catcher = (String) processing.getCatchers().get(i);
			if (catcher != null && catcher.compareTo("") != 0) {
				// For i = 10 this gives name "noinput", count "2", type "noinput-list".
				String event = getCatchEventName(i);
				String count = getCatchEventCount(i);
				String type = getCatchEventType(i);
				//<event name="main" count="1" type="prompt-list">
				buff.append(
					"<"
						+ CallFlowResourceHandler.getString("EventElement")
						+ " "
						+ CallFlowResourceHandler.getString("NameAttribute")
						+ "=\""
						+ event
						+ "\" "
						+ CallFlowResourceHandler.getString("CountAttribute")
						+ "=\""
						+ count
						+ "\" "
						+ CallFlowResourceHandler.getString("TypeAttribute")
						+ "=\""
						+ type
						+ "\""
						+ ">");
				// <speech tts="Welcome" audio="dir/id_main.au"/>
				buff.append(
					"<"
						+ CallFlowResourceHandler.getString("SpeechElement")
						+ " "
						+ CallFlowResourceHandler.getString("TTSAttribute")
						+ "=\"" + ConversionStringReplacement.utteranceStringReplacement(catcher) 
						+ "\" ");
				// Holds for every slot index 0-16, because catchNames has 17 entries. An id of P1
				// and audFile "aud" at slot 10 give "aud/P1_no_input_2.au".
				if (i < catchNames.length) {
					String audio = audFile + "/" + audDir + "_" + catchNames[i] + ".au";
					buff.append(CallFlowResourceHandler.getString("AudioAttribute") + " =\"" + audio + "\"");
				}
				buff.append("/>\n");
				buff.append("</" + CallFlowResourceHandler.getString("EventElement") + ">");
			}
		}
		// Lists each output variable name as a param element inside return, after all the events.
		buff.append("<return>");
		for (int i = 0; i < processing.getOutVarCount(); i++) {
			buff.append("<param name =\"");
			buff.append(processing.outVars[i]);
			buff.append("\"/>");
		}
		buff.append("</return>");
		buff.append("</rdc:" + processing.getRDCType() + ">");

		return buff.toString();
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
	}
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
	}
}
