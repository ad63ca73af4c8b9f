/*
 * Contract for log analyzer edit parts whose label text is edited in place through a
 * LabelEditManager.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

public interface ILogAnalyzerEditableEditPart extends ILogAnalyzerEditPart {

    public void performDirectEdit();
    
    public LabelEditManager getManager();

    public void setManager(LabelEditManager manager);

}
