/*
 * Builds the graphical viewer that shows analysis results as a chain of elements joined by arrows,
 * drawn in a root container model. The static factory methods build call, prompt, no-input and
 * no-match elements placed at the origin. addConnectedChildren then adds such elements to the root
 * container in list order and links each one to the one before it, while clear empties the
 * container again. configureGraphicalViewer installs a router that draws the links as horizontal
 * and vertical segments, and refresh makes the content figure tall enough for long chains.
 */
package com.ibm.voicetools.analysis.graphical;

import com.ibm.voicetools.analysis.graphical.editparts.LogAnalyzerRootContainerEditPart;
import com.ibm.voicetools.analysis.graphical.models.CallElement2;
import com.ibm.voicetools.analysis.graphical.models.LogAnalyzerRootContainer;
import com.ibm.voicetools.analysis.graphical.models.NoInput;
import com.ibm.voicetools.analysis.graphical.models.NoMatch;
import com.ibm.voicetools.analysis.graphical.models.TTSPrompt;
import com.ibm.voicetools.editor.graphical.model.DynamicArrowConnector;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.parts.WorkspacePartEmbeddedGraphicalEditor;

import java.util.Iterator;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.swt.widgets.Composite;

/**
 * This is the pure graphical editor portion of the embedded editor used
 * to add 1 or more wizard elements.
 * 
 */
public class WTAEmbeddedGraphicalEditor extends WorkspacePartEmbeddedGraphicalEditor {

public WTAEmbeddedGraphicalEditor(Composite parent, int style) {
	super(parent,style);
}
public void refresh() {
	GraphicalViewer graphicalViewer = getGraphicalViewer();
	// The size is copied so that the figure's own dimension is only changed through setSize below,
	// not edited in place.
	Dimension contentDimension = ((LogAnalyzerRootContainerEditPart)graphicalViewer.getContents()).
			getFigure().getSize().getCopy();
	// Only the height is forced; the width stays as it was, so a chain that grows downward keeps
	// its scroll room.
	contentDimension.height = 2000;
	((LogAnalyzerRootContainerEditPart)graphicalViewer.getContents()).getFigure().setSize(contentDimension);
	graphicalViewer.flush();
}
protected void initializeGraphicalViewer() {
	getGraphicalViewer().setContents(new LogAnalyzerRootContainer());
}
public void addConnectedChildren(java.util.List children, Point firstStartingPoint) {
	if (children == null) return;
	
	// Both guards make the method a no-op when the viewer holds some other model, so it never adds
	// children to an unexpected container.
	Object contents = getGraphicalViewer().getContents().getModel();
	if (!(contents instanceof LogAnalyzerRootContainer)) return;
	LogAnalyzerRootContainer rootContainer =  (LogAnalyzerRootContainer)contents;
	if (rootContainer == null) return;

	Iterator iterator = children.iterator();
	IDynamicDrawable prev = null;
	DynamicArrowConnector con = null;
	IDynamicDrawable first = null;
	Point startPoint = null;
	// With a null starting point the elements keep their own locations, for example the (0,0) set
	// by the factory methods below, and no offsets are computed.
	if (firstStartingPoint != null) {
		startPoint = firstStartingPoint.getCopy();
	}
	Point whereNext = null;
	// chain the drawables with arrows, placing each one below and to the right of the previous
	while (iterator.hasNext()) {
		Object next = iterator.next();
		if (next instanceof IDynamicDrawable) {
			IDynamicDrawable current = (IDynamicDrawable)next;
			if (startPoint != null) {
				current.setLocation(startPoint);
			}
			rootContainer.addChild(current);
			// The connector made for the previous element gets its target only now, so the first
			// element has no incoming link.
			if (prev != null) {
				con.setTarget(current);
				prev.addSourceConnection(con);
				current.addTargetConnection(con);
			}
			con = new DynamicArrowConnector();
			con.setSource(current);
			prev = current;
			if (startPoint != null) {
				// The offset uses the element's current size. For example, a start of (10,10) and
				// a height of 80 give the next element (80,110).
				Dimension defDim = current.getSize();
				// A fresh copy is taken so that the point already handed to setLocation is not
				// changed afterward.
				startPoint = startPoint.getCopy();
				startPoint.x = startPoint.x + 70;
				startPoint.y = startPoint.y + defDim.height + 20;
			}
		}
	}
}
public void clear() {
	Object contents = getGraphicalViewer().getContents().getModel();
	if (!(contents instanceof LogAnalyzerRootContainer)) return;
	LogAnalyzerRootContainer rootContainer =  (LogAnalyzerRootContainer)contents;
	if (rootContainer == null) return;
	rootContainer.removeAllChildren();
}
/**
 * The element's text holds the match string, and the top and middle texts hold the two project
 * strings; the location (0,0) can be replaced by addConnectedChildren.
 */
public static CallElement2 createCall2Element(String commProject,String proj,String match) {
	CallElement2 call2 = new CallElement2();
	call2.setText(match);
	call2.setTopText(commProject);
	call2.setMiddleText(proj);
	call2.setLocation(0,0);
	return call2;
}
/**
 * Unlike the other factories, a prompt gets no match text, only the top and middle texts.
 */
public static TTSPrompt createPromptElement(String commProject,String proj) {
	TTSPrompt prompt = new TTSPrompt();
	prompt.setTopText(commProject);
	prompt.setMiddleText(proj);
	prompt.setLocation(0,0);
	return prompt;
}
public static NoInput createNoInput(String commProject,String proj,String match) {
	NoInput input = new NoInput();
	input.setText(match);
	input.setTopText(commProject);
	input.setMiddleText(proj);
	input.setLocation(0,0);
	return input;
}
public static NoMatch createNoMatch(String commProject,String proj,String match) {
	NoMatch nomatch = new NoMatch();
	nomatch.setText(match);
	nomatch.setTopText(commProject);
	nomatch.setMiddleText(proj);
	nomatch.setLocation(0,0);
	return nomatch;
}
protected void configureGraphicalViewer() {

	super.configureGraphicalViewer();

	// Connection router management
	RootEditPart rootEditPart = getGraphicalViewer().getRootEditPart();
	// The router is only installed when the root edit part provides layers; otherwise the default
	// routing stays in place.
	if (rootEditPart instanceof LayerManager) {
		((ConnectionLayer)((LayerManager)rootEditPart).getLayer(LayerConstants.CONNECTION_LAYER)).setConnectionRouter(new ManhattanConnectionRouter());
	}

}
}
