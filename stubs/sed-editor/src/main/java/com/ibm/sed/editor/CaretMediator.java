/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.view.events.CaretEvent;
import com.ibm.sed.view.events.ICaretListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;

/** Tells its listeners where the caret of a text widget moved. */
public class CaretMediator implements CaretListener {
	private StyledText textWidget;
	private final List listeners = new ArrayList();

	public CaretMediator(StyledText textWidget) {
		setTextWidget(textWidget);
	}

	public void setTextWidget(StyledText newTextWidget) {
		if (textWidget != null && !textWidget.isDisposed())
			textWidget.removeCaretListener(this);
		textWidget = newTextWidget;
		if (textWidget != null)
			textWidget.addCaretListener(this);
	}

	public void addCaretListener(ICaretListener listener) {
		listeners.add(listener);
	}

	public void removeCaretListener(ICaretListener listener) {
		listeners.remove(listener);
	}

	public void caretMoved(org.eclipse.swt.custom.CaretEvent event) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((ICaretListener) all[i]).caretMoved(new CaretEvent(this, event.caretOffset));
	}

	public void release() {
		setTextWidget(null);
		listeners.clear();
	}
}
