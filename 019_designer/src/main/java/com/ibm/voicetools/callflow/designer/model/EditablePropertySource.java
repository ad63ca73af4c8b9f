/*
 * Property-sheet source holding copies of a node's id, alias, text, optional go-back target and
 * file. The constructors copy the values, then init fills the static go-back list, builds
 * descriptors and attaches the combo label provider, in that order. The id is shown with a
 * validator that rejects every edit. When a back is given, a combo of targets from the active id
 * generator is added, and the choice is held as an index into the static mBacks. setPropertyValue
 * only updates this object's fields.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The property source for designer objects.
 */
public class EditablePropertySource implements IPropertySource {
	// Properties Ids
	public static String ID_TEXT = "text"; //$NON-NLS-1$

	public static String ID_ALIAS = "name"; //$NON-NLS-1$

	public static String ID = "id"; //$NON-NLS-1$

	public static String ID_BACK = "back"; //$NON-NLS-1$

	public static String ID_AUDIO = "audio"; //$NON-NLS-1$

	/**
	 * The descriptors belong to each instance. mBacks is static and shared: the last instance
	 * created with a go-back target defines it for every instance and for Editable.setBackInt.
	 */
	protected IPropertyDescriptor[] descriptors;

	/**
	 * Filled by initVars; getBack, the static getBack and GotoLabelProvider all index it.
	 */
	protected static String[] mBacks = null;

	// Indexes
	public static Integer GOTO_NONE = new Integer(0);

	protected Integer mBackInt = null;

	protected String mAlias = null;

	protected String mBack = null;

	protected String mID = null;

	protected String mText = null;

	/** The file the node works with (a processing node's program or page). */
	protected String mAudio = null;

	/**
	 * Display name returned by toString; setName replaces it.
	 */
	protected String name = CallFlowResourceHandler
			.getString("Statement.Text"); //$NON-NLS-1$

	public EditablePropertySource() {
		mID = new String(""); //$NON-NLS-1$
		mAlias = new String(""); //$NON-NLS-1$
		mText = new String(""); //$NON-NLS-1$
		// A null back means no combo descriptor and no lookup of mBacks.
		mBack = null;
		init();
	}

	public EditablePropertySource(String theId, String theAlias, String theText,
			String theBack) {
		mID = new String(theId);
		mAlias = new String(theAlias);
		mText = new String(theText);
		if (theBack != null) {
			mBack = new String(theBack);
		}
		init();
	}

	/**
	 * Also keeps the node's file, shown under ID_AUDIO; the speech text is not kept apart from
	 * the text.
	 */
	public EditablePropertySource(String theId, String theAlias, String theText,
			String theBack, String theAudio, String theSpeech) {
		this(theId, theAlias, theText, theBack);
		// A null file becomes "", so isPropertySet reports ID_AUDIO as set.
		mAudio = theAudio == null ? "" : theAudio; //$NON-NLS-1$
	}

	public String getProcessingFile() {
		return mAudio;
	}

	public void setAlias(String newVal) {
		mAlias = new String(newVal);
	}

	public String getAlias() {
		return new String(mAlias);
	}

	public String getBack() {
		return mBacks[mBackInt.intValue()];
	}

	public static String getBack(Integer anInt) {
		return new String(mBacks[anInt.intValue()]);
	}

	public void setBackInt(Integer anInt) {
		mBackInt = new Integer(anInt.intValue());
	}

	public Integer getBackInt() {
		// A missing index is replaced by GOTO_NONE and kept.
		if (mBackInt == null) {
			mBackInt = GOTO_NONE;
		}
		return mBackInt;
	}

	public Object getEditableValue() {
		return this;
	}

	public void setId(String newVal) {
		mID = new String(newVal);
	}

	public String getId() {
		return new String(mID);
	}

	public void setName(String newName) {
		name = new String(newName);
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	/**
	 * The four core ids always count as set; ID_AUDIO counts as set only when mAudio is non-null.
	 */
	public boolean isPropertySet(Object id) {
		if (ID.equals(id)) {
			return true;
		}
		if (ID_TEXT.equals(id)) {
			return true;
		}
		if (ID_ALIAS.equals(id)) {
			return true;
		}
		if (ID_BACK.equals(id)) {
			return true;
		}
		return ID_AUDIO.equals(id) && mAudio != null;
	}

	/**
	 * ID has no branch, so writes to it are ignored. An ID_BACK value is the combo's Integer
	 * index.
	 */
	public void setPropertyValue(Object id, Object val) {
		if (ID_TEXT.equals(id)) {
			setText((String) val);
		} else if (ID_ALIAS.equals(id)) {
			setAlias((String) val);
		} else if (ID_BACK.equals(id)) {
			setBackInt((Integer) val);
		} else if (ID_AUDIO.equals(id)) {
			mAudio = (String) val;
		}
	}

	public Object getPropertyValue(Object id) {
		if (ID.equals(id)) {
			return new String(mID);
		}
		if (ID_TEXT.equals(id)) {
			return new String(mText);
		}
		if (ID_ALIAS.equals(id)) {
			return new String(mAlias);
		}
		if (ID_BACK.equals(id)) {
			return getBackInt();
		}
		if (ID_AUDIO.equals(id)) {
			return mAudio;
		}
		return null;
	}

	public void setText(String newText) {
		mText = new String(newText);
	}

	public String getText() {
		return new String(mText);
	}

	/**
	 * initVars must run first because the combo descriptor takes mBacks, and initVarsIndexes must
	 * run last because it reads descriptors[1].
	 */
	public void init() {
		initVars();
		initDescriptors();
		initVarsIndexes();
	}

	public void initDescriptors() {
		TextPropertyDescriptor idNotModifiable = new TextPropertyDescriptor(ID,
				CallFlowResourceHandler.getString("Properties.ID")); //$NON-NLS-1$
		// The validator returns a message for every value, so the id cell never accepts an edit.
		idNotModifiable.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				return CallFlowResourceHandler
						.getString("Properties.CannotModify"); //$NON-NLS-1$
			}
		});
		if (mBack != null) { // With a go-back target
			descriptors = new IPropertyDescriptor[]
			{
					idNotModifiable, // ID
					new ComboBoxPropertyDescriptor(
							ID_BACK,
							CallFlowResourceHandler
									.getString("Properties.TargetIDGoBack"), mBacks),
					new TextPropertyDescriptor(
							ID_TEXT,
							CallFlowResourceHandler
									.getString("Properties.SpeechDefault")),
					new TextPropertyDescriptor(ID_ALIAS,
							CallFlowResourceHandler.getString("Properties.Name"))
			};
		} else {
			descriptors = new IPropertyDescriptor[] {
					idNotModifiable, // ID
					new TextPropertyDescriptor(
							ID_TEXT,
							CallFlowResourceHandler
									.getString("Properties.SpeechDefault")),
					new TextPropertyDescriptor(ID_ALIAS,
							CallFlowResourceHandler.getString("Properties.Name"))
			};
		}
	}

	public void initVars() {
		if (mBack != null) {
			// Fetches the generator's full target list and the index of mBack within it.
			mBacks = LogicEditor.getActiveIdGenerator().getPopup();
			mBackInt = LogicEditor.getActiveIdGenerator().getPopupInt(mBack);
		}
	}

	public void initVarsIndexes() {
		if (mBack != null) {
			((ComboBoxPropertyDescriptor) descriptors[1])
					.setLabelProvider(new GotoLabelProvider());
		}
	}

	public void resetPropertyValue(Object id) {
	}

	public static class GotoLabelProvider extends LabelProvider {
		public String getText(Object o) {
			// Maps a combo index to its target name, e.g. index 0 shows mBacks[0].
			if (o instanceof Integer) {
				return mBacks[((Integer) o).intValue()];
			}
			return super.getText(o);
		}
	}

	public String toString() {
		return new String(name);
	}
}
