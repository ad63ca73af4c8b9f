package com.ibm.voicetools.callflow.designer;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;

/**
 * Listens to the editor's context menu and keeps the origin that a dropped component is placed at
 * (set where the file is dropped). The origin is shared by all editors.
 */
public class ContextMenuListener implements MenuListener {

	private static Point origin = new Point(0, 0);

	public static void setOrigin(int x, int y) {
		origin = new Point(x, y);
	}

	public static Point getOrigin() {
		return origin;
	}

	public void menuHidden(MenuEvent e) {
	}

	public void menuShown(MenuEvent e) {
	}
}
