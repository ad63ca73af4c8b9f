/*
 * Keeps a static point shared by all code in the process, set through setOrigin and read through
 * getOrigin; the menu callbacks themselves do nothing.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;

public class ContextMenuListener implements MenuListener 
{
	public static Point p = new Point(0,0);
	ContextMenuListener()
	{
	}
	static public void setOrigin(int x, int y)
	{
		p = new Point(x,y);
	}
	static public Point getOrigin()
	{
		return p;
	}
	public void menuHidden(MenuEvent e) 
	{	
	}

	public void menuShown(MenuEvent e) 
	{
	}
}
