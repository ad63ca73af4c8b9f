/*
 * Provides a tab that can build a composite with a flowing column layout holding a five-column
 * table whose headers come from the plugin string table. The setters keep the outline and editor
 * data for the tab, and the constructors only hand the tab's container to the base class as its
 * control.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.ui.outline.Outline;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ColumnLayoutData;

public class TuningTabItem extends MyTabItem {
	private WTAEditorData editorData;
	private Outline sessionList = null;
	/**
	 * Holds the composite made by createContent; it stays null until that method runs.
	 */
	private Composite myContainer = null;

    public TuningTabItem(CTabFolder parent, int style)
    {
        super(parent, style);
        setControl(container);    
    }
    /**
     * Same as the first constructor, but passes a tab position on to the base class.
     */
    public TuningTabItem(CTabFolder parent, int style, int tabPosition)
    {
        super(parent, style, tabPosition);
        setControl(container);
    }
    
	/**
	 * The layout lets the composite's children flow into one to three columns depending on the
	 * available width.
	 */
	private void createContent(Composite parent)
	{
		myContainer = WTAEditor.toolkit.createComposite(parent, SWT.NONE);
		ColumnLayout layout = new ColumnLayout();
		layout.minNumColumns = 1;
		layout.maxNumColumns = 3;
		myContainer.setLayout(layout);
		
		TableViewer table = new TableViewer(myContainer, SWT.H_SCROLL | SWT.V_SCROLL);
		table.getTable().setHeaderVisible(true);
		table.getTable().setLinesVisible(true);
		TableColumn tc = new TableColumn(table.getTable(), SWT.NONE);
		tc.setText(Wvs51Plugin.getString("TuningTabItem.0"));
		tc = new TableColumn(table.getTable(), SWT.NONE);
		tc.setText(Wvs51Plugin.getString("TuningTabItem.1"));
		tc = new TableColumn(table.getTable(), SWT.NONE);
		tc.setText(Wvs51Plugin.getString("TuningTabItem.2"));
		tc = new TableColumn(table.getTable(), SWT.NONE);
		tc.setText(Wvs51Plugin.getString("TuningTabItem.3"));
		tc = new TableColumn(table.getTable(), SWT.NONE);
		tc.setText(Wvs51Plugin.getString("TuningTabItem.4"));	
		
		// The table needs ColumnLayoutData because its parent uses ColumnLayout.
		table.getTable().setLayoutData(new ColumnLayoutData());
		myContainer.layout();			
	}
	public void setSessionList(Outline sessionList) {
		this.sessionList = sessionList;
	}

	public void setEditorData(WTAEditorData editorData) {
		this.editorData = editorData;
	}
}
