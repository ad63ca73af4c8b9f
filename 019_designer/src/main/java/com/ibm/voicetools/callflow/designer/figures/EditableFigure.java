/*
 * Base figure for editable call-flow nodes, holding the alias, speech and text strings that
 * subclasses fill in, plus a TipFigure used as the tooltip. setTip picks the tooltip text,
 * preferring speech and falling back to text. The class also attaches mouse listeners bound to an
 * EditableEditPart.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.EditableEditPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class EditableFigure
	extends NodeFigure
	{
		protected String alias = new String("");
		protected String speech = new String("");
		protected String text = new String("");
		/**
		 * One TipFigure per figure, reused; setTip only changes its text.
		 */
		protected TipFigure tip = new TipFigure();
	
		public EditableFigure() {
			
		}
	
		/**
		 * Subclasses override this to return their border's inner color.
		 */
		public Color getInnerColor(){
			return ColorConstants.green;	
		}
		
		public void setSpeech(String inputStr) {
			speech = inputStr;
		}
		
		public String getSpeech() {
			return speech;
		}
	
		public void setText(String inputStr) {
			text = inputStr;
		}
	
		public String getText() {
			return text;
		}
	
		/**
		 * Example: bounds at (100,50) sized 200 by 80 give a text box at (115,84) sized 165 by 15.
		 */
		public Rectangle getTextBounds() {
			Rectangle smallerRect = getBounds();
			Point origin = new Point(15,34);
			Dimension size = new Dimension(smallerRect.width-35,15);
			return new Rectangle(smallerRect.getLocation().translate(origin),size);
		}
	
		public void addCFBMouseListener(EditableEditPart inputX){
			this.addMouseListener(new CFBMouseListener(inputX));
		}

		/** A press on the figure's audio area opens the part's prompt and audio settings. */
		public void addAudioListener(EditableEditPart part){
			this.addMouseListener(new AudioListener(part));
		}
		
		protected void setTip() {
			// With both strings empty the method returns early, leaving any tooltip already set
			// unchanged.
			if (speech.length() == 0 && text.length() == 0) {
				return;
			}
			if (speech.length() > 0) {
				tip.setText(speech);
			} else {
				tip.setText(text);
			}
			this.setToolTip(tip);
		}
	}
