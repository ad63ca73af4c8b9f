package com.ibm.voicetools.customcomponents.newtableviewer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

/**
 * The table viewer that GenericTableViewer and its content provider work on.
 */
public class ImprovedTableViewer extends TableViewer
{
	public ImprovedTableViewer(Table table)
	{
		super(table);
	}
}
