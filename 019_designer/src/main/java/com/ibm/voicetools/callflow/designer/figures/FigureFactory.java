/*
 * Static factory that creates a new figure for each node kind and builds connection figures for
 * wires. createNewWire chooses a decoration for each end from the wire's source and target, while
 * createNewBendableWire always puts a triangle at the target only. Every call returns a new
 * object.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.SimpleOutput;
import com.ibm.voicetools.callflow.designer.model.Wire;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

public class FigureFactory {
	public FigureFactory() {
		super();
	}
	
	public static PolylineConnection createNewBendableWire(Wire wire) {
		PolygonDecoration arrowHead = new PolygonDecoration();
		arrowHead.setTemplate(PolygonDecoration.TRIANGLE_TIP);
		// Scales the unit template to 5 pixels along the line and 2.5 to each side.
		arrowHead.setScale(5,2.5);
		PolylineConnection conn = new PolylineConnection();
		conn.setSourceDecoration(null);
		conn.setTargetDecoration(arrowHead);
		return conn;
	}
	
	public static IFigure createNewConfirmation() {
		return new ConfirmationFigure();
	}
	
	public static IFigure createNewDecision() {
		return new DecisionFigure();
	}
	
	public static IFigure createNewDisconnect() {
		return new DisconnectFigure();
	}
	
	public static IFigure createNewGoto() {
		return new GotoFigure();
	}
		
	public static IFigure createNewLink(){
		return new LinkFigure();
	}	
	
	public static IFigure createNewProcessing() {
		return new ProcessingFigure();
	}
	
	public static IFigure createNewPrompt() {
		return new PromptFigure();
	}
	
	public static IFigure createNewStatement() {
		return new StatementFigure();
	}
	
	public static IFigure createNewTransfer() {
		return new TransferFigure();
	}
	
public static PolylineConnection createNewWire(Wire wire) {
		PolygonDecoration arrowHead = null;
		// An end gets an arrow unless its terminal is a SimpleOutput; a null wire yields a bare
		// line with no decoration at either end.
		if (wire != null && !(wire.getSource() instanceof SimpleOutput)) {
			arrowHead = new PolygonDecoration();
			arrowHead.setTemplate(PolygonDecoration.INVERTED_TRIANGLE_TIP);
			arrowHead.setScale(5,2.5);
		}
		PolylineConnection conn = new PolylineConnection();
		conn.setSourceDecoration(arrowHead);
		// Reset so the target never shares the source's decoration object, since a draw2d figure
		// can belong to only one parent.
		arrowHead = null;
		if (wire != null && !(wire.getTarget() instanceof SimpleOutput)) {
			arrowHead = new PolygonDecoration();
			arrowHead.setTemplate(PolygonDecoration.INVERTED_TRIANGLE_TIP);
			arrowHead.setScale(5,2.5);
		}
		conn.setTargetDecoration(arrowHead);
		return conn;
	}
}
