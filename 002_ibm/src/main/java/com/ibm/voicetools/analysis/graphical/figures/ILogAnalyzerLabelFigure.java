/*
 * Adds access to the inner colour and the audio flag; LogAnalyzerLabelFigure implements all three
 * methods.
 */
package com.ibm.voicetools.analysis.graphical.figures;

import org.eclipse.swt.graphics.Color;

public interface ILogAnalyzerLabelFigure extends ILogAnalyzerFigure 
{
	public Color getInnerColor();
	public boolean hasAudio();
	public void setHasAudio(boolean val);
}
