/*
 * Marker type grouping the log analyzer's edit parts; it adds no members to IDynamicEditPart.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;

public interface ILogAnalyzerEditPart extends IDynamicEditPart {

}
