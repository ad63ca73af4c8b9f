/*
 * Base for tab items whose content lives in a Composite created on the same folder with a
 * FillLayout. Subclasses fill container, and pack and layout act on that composite, while update
 * and initialize do nothing here.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractTabItem extends CTabItem
{
			
	protected Composite container = null;
					
	public AbstractTabItem(CTabFolder parent, int style)
	{
		super(parent, style);
		container = new Composite(parent, 16);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);
	}
	
	public AbstractTabItem(CTabFolder folder, int style, int index) {
		super(folder, style, index);
		// Unlike the two-argument constructor, this one keeps FillLayout's default margins and
		// spacing.
		container = new Composite(folder, SWT.NONE);
		container.setLayout(new FillLayout());
	}
	
	protected void pack()
	{
		container.pack();
	}
	
	protected void layout()
	{
		container.layout();
	}	
	
	public void update()
	{
		
	}
	
	public void initialize()
	{
		
	}

}
