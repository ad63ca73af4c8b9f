/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.view.events.INodeSelectionListener;
import com.ibm.sed.view.events.ITextSelectionListener;

import java.util.List;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;

/** Follows the caret and selection of a viewer and tells listeners which nodes are selected. */
public interface ViewerSelectionManager extends ISelectionChangedListener, IDoubleClickListener, SelectionListener, com.ibm.sed.view.events.ICaretListener {
	void addNodeSelectionListener(INodeSelectionListener listener);

	void removeNodeSelectionListener(INodeSelectionListener listener);

	void addNodeDoubleClickListener(IDoubleClickListener listener);

	void removeNodeDoubleClickListener(IDoubleClickListener listener);

	void addTextSelectionListener(ITextSelectionListener listener);

	void removeTextSelectionListener(ITextSelectionListener listener);

	int getCaretPosition();

	List getSelectedNodes();

	void setModel(StructuredModel model);

	void release();
}
