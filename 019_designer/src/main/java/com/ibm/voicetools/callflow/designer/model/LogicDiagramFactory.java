package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * Creates the initial models for a new call flow diagram or group.
 */
public class LogicDiagramFactory {
	
	LogicDiagram root;
	
	/**
	 * A new diagram holds a Start node and a title comment; a group holds only a comment.
	 */
	public static Object createEmptyModel(String name) {
		LogicDiagram root = new LogicDiagram();
		Start start = new Start();
		start.setLocation(new Point(60,130));
		root.addChild(start);
		Comment comment = new Comment();
		comment.setLocation(new Point(300, 23));
		comment.setSize(new Dimension(200, 66));
		StringBuffer buffer = new StringBuffer(name);
		// The space is added only for a non-empty name, so an empty name leaves just the comment
		// text.
		if(name.length() > 0) {
			buffer.append(" ");
		}
		buffer.append(CallFlowResourceHandler.getString("Comment.Text"));
		comment.setLabelContents(buffer.toString());
		root.addChild(comment);
		return root;
	}
	
	public static Object createGroupModel() {
		LogicDiagram nodes = new LogicDiagram();
		
		Comment comment = new Comment();
		comment.setLocation(new Point(348, 23));
		comment.setSize(new Dimension(149,66));
		comment.setLabelContents(CallFlowResourceHandler.getString("Group.Text"));
		nodes.addChild(comment);
		return nodes;

	}
}
