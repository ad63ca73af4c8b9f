/*
 * Extends the JFace vertical ruler contract, declaring getWidth and adding updateWidth.
 */
package com.ibm.voicetools.ide.utilities;

import org.eclipse.jface.text.source.IVerticalRuler;

public interface ToolsLineNumberRuler extends IVerticalRuler {

	public int getWidth();

	public void updateWidth();

}
