/*
 * Marker type for log analyzer figures, declaring nothing beyond IFigure.
 */
package com.ibm.voicetools.analysis.graphical.figures;

import org.eclipse.draw2d.IFigure;

public interface ILogAnalyzerFigure extends IFigure 
{
}
