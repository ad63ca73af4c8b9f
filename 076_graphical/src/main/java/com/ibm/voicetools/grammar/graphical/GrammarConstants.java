/*
 * Holds shared constants for the graphical grammar editor. These are request type strings that
 * actions pass to edit parts, default pixel sizes for each kind of diagram figure in plain and
 * tagged forms, extra room for tags, spacing offsets for connection lines and a starting tag
 * location.
 */
package com.ibm.voicetools.grammar.graphical;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class GrammarConstants 
{

	//command request defaults
	public static final String REQ_MAKE_PUBLIC = "req_make_public";
	public static final String REQ_MAKE_PRIVATE = "req_make_private";	
	public static final String REQ_MAKE_OPTIONAL = "req_make_optional";	

	//initial sizes of objects
	public static final Dimension INITIAL_CONNECTION_WITHTAG_SIZE  = new Dimension(74, 37);
	public static final Dimension INITIAL_CONNECTION_SIZE  = new Dimension(38, 20);
	public static final Dimension INITIAL_EMBEDDED_REFERENCE_WITHTAG_SIZE  = new Dimension(74, 51);
	public static final Dimension INITIAL_EMBEDDED_REFERENCE_SIZE  = new Dimension(75, 35);
	public static final Dimension INITIAL_RULE_SIZE  = new Dimension(76, 49);
	public static final Dimension INITIAL_RULE_REFERENCE_SIZE  = 
		new Dimension(75, 35);
	public static final Dimension INITIAL_ALTERNATIVE_SIZE  = new Dimension(80, 40);
	public static final Dimension RULE_END_SIZE  = new Dimension(30, 15); 
	public static final Dimension RULE_END_WITHTAG_SIZE  = new Dimension(74, 37);
	public static final Dimension INITIAL_ITEM_SIZE  = new Dimension(75, 35);
	public static final Dimension INITIAL_ITEM_WITHTAG_SIZE  = new Dimension(74, 40);
	
	//initial sizes of objects with a tag
	public static final Dimension INITIAL_RULE_REFERENCE_WITHTAG_SIZE  = 
		new Dimension(74, 40);
	

	
	//overhead
	public static final Dimension INITIAL_TAG_SIZE = new Dimension(75, 17);
	/**
	 * Each tag space has zero width, so adding it to a size only grows the height; a 75 by 35
	 * figure becomes 75 by 46.
	 */
	public static final Dimension CONNECTOR_ADDITIONAL_TAG_SPACE = new Dimension(0, 11);
	public static final Dimension EMBEDDED_REFERENCE_ADDITIONAL_TAG_SPACE = new Dimension(0, 11);
	public static final Dimension ITEM_ADDITIONAL_TAG_SPACE = new Dimension(0, 11);
	public static final Dimension RULE_END_ADDITIONAL_TAG_SPACE = new Dimension(0, 11);
	public static final Dimension RULE_REFERENCE_ADDITIONAL_TAG_SPACE = new Dimension(0, 11);
	
	//spacer distance for connection lines
	public static final Dimension CONNECTION_FIGURE_OFFSET = new Dimension(0, 15);
	public static final Dimension EDITABLE_FIGURE_OFFSET = new Dimension(0, 5);
	
	//desired location
	public static final Point INITIAL_TAG_LOCATION = new Point(10, 30);	
	
}
