/*
 * Builds an opaque tip label with a fixed background and black foreground, and setImage nests a
 * second such label that holds the image.
 */
package com.ibm.voicetools.callflow.designer.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class TipFigure extends Label
{

	private static Color innerColor = new Color(null, 255, 255, 204);
	private Color borderColor = ColorConstants.black;

	public TipFigure() {
		super();
		this.init();
	}

	public TipFigure(Image img) {
		super();
		this.setIcon(img);
		this.init();
	}


	public void init() {		
		this.setOpaque(true);
		this.setBackgroundColor(this.innerColor);
		this.setForegroundColor(this.borderColor);
	}

	public void setImage(Image img) {
		// A null image adds no child.
		if (img == null){
			return;
		}
		// The image goes on a new child label, not on this label's own icon.
		TipFigure iFigure = new TipFigure(img);
		add(iFigure);
	}

}
