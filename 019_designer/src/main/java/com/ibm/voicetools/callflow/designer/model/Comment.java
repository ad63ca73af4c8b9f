package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * This class used to represent the Comment label object.
 * @see LogicSubpart
 */
public class Comment extends LogicSubpart {

	// Last save run, used to detect repeated saves
	transient int runCount = 0;

	/**
	 * Comment box on the canvas. Its text is written out as an XML element by persistentSave.
	 */
	public static String TERMINAL_OUT = "OUT";

	static final long serialVersionUID = 1L;
	/**
	 * Created once and shared by every Comment.
	 */
	private static Image LOGIC_LABEL_ICON;
	/**
	 * Shared by all Comments. IDs count up from "0" for the life of the class.
	 */
	private static int count = 0; // Unique number for new IDs
	public static Dimension COMMENT_MIN_SZ;
	public static Dimension COMMENT_MAX_SZ;

	/**
	 * Holds the comment text that getLabelContents returns.
	 */
	private String filename=""; // filename associated with this label
	private String labelname=CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Comment"); // comment

	static {
		LOGIC_LABEL_ICON =
			ImageDescriptor
				.createFromFile(Comment.class, "icons/label16.gif")
				.createImage();
		// Both sizes are 66 high, so only the width differs: 132 to 300.
		COMMENT_MIN_SZ = new Dimension(132, 66);
		COMMENT_MAX_SZ = new Dimension(300, 66);
	}

	/**
	 * Creates the Comment with its minimum size.
	 */
	public Comment() {
		size.height = COMMENT_MIN_SZ.height;
		size.width = COMMENT_MIN_SZ.width;
	}

	public Image getIconImage() {
		return LOGIC_LABEL_ICON;
	}
	
	public void setLabelContents(String c) {
		String old = getLabelContents();
		filename = c;
		// Passes the old and new text so listeners can refresh the view.
		firePropertyChange(ID_LABEL_CONTENTS, old, filename);
	}
	public String getLabelContents() {
		return filename;
	}
	public void setLabelName(String c) {
		labelname = c;
	}
	public String getLabelName() {
		return labelname;
	}
	public String getNewID() {
		return Integer.toString(count++);
	}
	/**
	 * Returns a new property source for ID_OBJECT, otherwise
	 * defers to the superclass.
	 */
	public Object getPropertyValue(Object key) {
		if (ID_OBJECT.equals(key)) {
			return createPropertySource();
		}
		return super.getPropertyValue(key);
	}

	/**
	 * Copies only the text and size. Location and label name are left as they are.
	 */
	public void clone(Comment copy) {
		setLabelContents(copy.getLabelContents());
		setSize(copy.getSize());
	}
	
	public Object createPropertySource() {
		return new ObjectPropertySource(CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Comment"));
	}


	/**
	 * This method will return the xml text that represents the
	 * current label's contents, type, location and size.
	 * @return  The xml element for this comment.
	 */
	public String persistentSave(int csid) {
		String type = "Comment";
		// Already saved in this run
		if (csid <= this.runCount) {
			return CallFlowResourceHandler.persistentSaveCalledBefore(type, csid, this.runCount);
		}
		this.runCount = csid;  // update run count
		// Location
		String coordinates;
		// Example: location "10,20" and size "132,66".
		coordinates = getLocation().x + "," + getLocation().y;
		// Size
		String xysize;
		xysize = getSize().width + "," + getSize().height;
 
		// Only the comment text passes through utteranceStringReplacement. The other values are
		// numbers or fixed strings.
		StringBuffer buffer = new StringBuffer("<"
				+ CallFlowResourceHandler.getString("CommentElement")
				+ " "
				+ CallFlowResourceHandler.getString("ValueAttribute")
				+ "=\""
				+ ConversionStringReplacement.utteranceStringReplacement(getLabelContents())
				+ "\""
				+ " "
				+ CallFlowResourceHandler.getString("TypeAttribute")
				+ "=\""
				+ type
				+ "\" "
				+ CallFlowResourceHandler.getString("LocationAttribute")
				+ "=\""
				+ coordinates
				+ "\" "
				+ CallFlowResourceHandler.getString("SizeAttribute")
				+ "=\""
				+ xysize
				+ "\""
				+ " />");
		return buffer.toString();
	}
	public String toString() {
		return getLabelContents();
	}

}
