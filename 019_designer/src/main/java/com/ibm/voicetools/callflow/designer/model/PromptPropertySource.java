package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property source of a prompt: besides the go-back target, text and name it has the grammar the
 * caller answers with, whether the caller may barge in, and the confidence score to accept.
 * Grammars and barge-in choices are lists shared by every prompt; a prompt keeps its choice as an
 * index into them.
 */
public class PromptPropertySource extends EditablePropertySource {

	public static String ID_GRAMMAR = "grammar"; //$NON-NLS-1$
	public static String ID_BARGE = "barge"; //$NON-NLS-1$
	public static String ID_SCORE = "score"; //$NON-NLS-1$

	/** The VoiceXML built-in grammars, after the empty choice (no grammar). */
	protected static final String[] BUILT_IN = { "boolean", "date", "digits", "currency", "number", "phone", "time" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/** Grammar choices: none, the built-in grammars, then the grammar files added. */
	public static String[] mGrammars = { "", BUILT_IN[0], BUILT_IN[1], BUILT_IN[2], BUILT_IN[3], BUILT_IN[4], BUILT_IN[5], BUILT_IN[6] }; //$NON-NLS-1$
	public static final Integer GRAMMAR_NUMBER = new Integer(5);
	public static String[] mBarges = { "false", "true" }; //$NON-NLS-1$ //$NON-NLS-2$

	protected static IPropertyDescriptor[] descriptors;

	protected Integer mGrammarInt = new Integer(0);
	protected Integer mBargeInt = new Integer(1);
	protected String mScore = ""; //$NON-NLS-1$

	public PromptPropertySource() {
		super();
	}

	public PromptPropertySource(String id, String alias, String text, String back, String grammar,
			Integer grammarInt, String barge, Integer bargeInt, String score) {
		super(id, alias, text, back);
		int g = getGrammarIndex(grammar);
		mGrammarInt = new Integer(g >= 0 ? g : grammarInt.intValue());
		mBargeInt = new Integer(bargeInt.intValue());
		mScore = score;
	}

	public static int getGrammarIndex(String grammar) {
		for (int i = 0; i < mGrammars.length; i++)
			if (mGrammars[i].equals(grammar))
				return i;
		return -1;
	}

	/** The grammar at the index, or no grammar for an index outside the list. */
	public static String getGrammar(Integer index) {
		int i = index.intValue();
		return i >= 0 && i < mGrammars.length ? mGrammars[i] : ""; //$NON-NLS-1$
	}

	/** Adds a grammar file to the choices and returns its index. */
	public static int addGrammar(String grammar) {
		String[] g = new String[mGrammars.length + 1];
		System.arraycopy(mGrammars, 0, g, 0, mGrammars.length);
		g[mGrammars.length] = grammar;
		mGrammars = g;
		return mGrammars.length - 1;
	}

	public static boolean isBuiltInGrammar(String grammar) {
		return getBuiltInGrammar(grammar) != null;
	}

	/** The built-in grammar type the name stands for, or null for a grammar file. */
	public static String getBuiltInGrammar(String grammar) {
		for (int i = 0; i < BUILT_IN.length; i++)
			if (BUILT_IN[i].equalsIgnoreCase(grammar))
				return BUILT_IN[i];
		return null;
	}

	public static int getBargeIndex(String barge) {
		for (int i = 0; i < mBarges.length; i++)
			if (mBarges[i].equalsIgnoreCase(barge))
				return i;
		return 1;
	}

	public static String getBarge(Integer index) {
		return mBarges[index.intValue()];
	}

	public Integer getGrammarInt() {
		return mGrammarInt;
	}

	public Integer getBargeInt() {
		return mBargeInt;
	}

	public String getScore() {
		return mScore;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public void initDescriptors() {
		TextPropertyDescriptor descID = new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")); //$NON-NLS-1$
		descID.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				return CallFlowResourceHandler.getString("Properties.CannotModify"); //$NON-NLS-1$
			}
		});
		TextPropertyDescriptor descScore = new TextPropertyDescriptor(ID_SCORE, CallFlowResourceHandler.getString("Properties.Score")); //$NON-NLS-1$
		descScore.setValidator(new NumberValidator());
		// The combo boxes stay at 0 to 2, where initVarsIndexes gives them their label providers.
		descriptors = new IPropertyDescriptor[] {
			new ComboBoxPropertyDescriptor(ID_BACK, CallFlowResourceHandler.getString("Properties.TargetIDGoBack"), mBacks), //$NON-NLS-1$
			new ComboBoxPropertyDescriptor(ID_BARGE, CallFlowResourceHandler.getString("Properties.Barge"), mBarges), //$NON-NLS-1$
			new ComboBoxPropertyDescriptor(ID_GRAMMAR, CallFlowResourceHandler.getString("Properties.Grammar"), mGrammars), //$NON-NLS-1$
			descID,
			new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.PromptDefault")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")), //$NON-NLS-1$
			descScore };
	}

	public void initVars() {
		mBacks = LogicEditor.getActiveIdGenerator().getPopup();
		mBackInt = LogicEditor.getActiveIdGenerator().getPopupInt(mBack == null ? "" : mBack); //$NON-NLS-1$
	}

	public void initVarsIndexes() {
		((ComboBoxPropertyDescriptor) descriptors[0]).setLabelProvider(new GotoLabelProvider());
		((ComboBoxPropertyDescriptor) descriptors[1]).setLabelProvider(new BargeLabelProvider(this));
		((ComboBoxPropertyDescriptor) descriptors[2]).setLabelProvider(new GrammarLabelProvider());
	}

	public Object getPropertyValue(Object id) {
		if (ID_GRAMMAR.equals(id))
			return getGrammarInt();
		if (ID_BARGE.equals(id))
			return getBargeInt();
		if (ID_SCORE.equals(id))
			return getScore();
		return super.getPropertyValue(id);
	}

	public boolean isPropertySet(Object id) {
		return ID_GRAMMAR.equals(id) || ID_BARGE.equals(id) || ID_SCORE.equals(id) || super.isPropertySet(id);
	}

	public void setPropertyValue(Object id, Object value) {
		if (ID_GRAMMAR.equals(id))
			mGrammarInt = (Integer) value;
		else if (ID_BARGE.equals(id))
			mBargeInt = (Integer) value;
		else if (ID_SCORE.equals(id))
			mScore = (String) value;
		else
			super.setPropertyValue(id, value);
	}

	/** Shows a barge-in choice by its name. */
	public static class BargeLabelProvider extends LabelProvider {
		private final PromptPropertySource source;

		public BargeLabelProvider(PromptPropertySource source) {
			this.source = source;
		}

		public String getText(Object o) {
			if (o instanceof Integer)
				return getBarge((Integer) o);
			return o == null ? getBarge(source.getBargeInt()) : super.getText(o);
		}
	}

	/** Shows a grammar choice by its name. */
	public static class GrammarLabelProvider extends LabelProvider {
		public String getText(Object o) {
			return o instanceof Integer ? getGrammar((Integer) o) : super.getText(o);
		}
	}
}
