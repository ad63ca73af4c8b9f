/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

/** The viewer of a structured editor: Eclipse's source viewer showing the model's flat model. */
public class StructuredTextViewer extends SourceViewer implements com.ibm.sed.view.events.INodeSelectionListener, org.eclipse.jface.viewers.IDoubleClickListener {
	private StructuredModel model;
	private Object editor;
	private ViewerSelectionManager viewerSelectionManager;

	public StructuredTextViewer(Composite parent, IVerticalRuler verticalRuler, int styles) {
		super(parent, verticalRuler, styles);
	}

	public StructuredTextViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles) {
		super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
	}

	public StructuredModel getModel() {
		return model;
	}

	public void setModel(StructuredModel model) {
		this.model = model;
		setDocument(model == null ? null : model.getFlatModel());
	}

	public void setModel(StructuredModel model, IAnnotationModel annotationModel) {
		this.model = model;
		setDocument(model == null ? null : model.getFlatModel(), annotationModel);
	}

	public void setEditor(Object editor) {
		this.editor = editor;
	}

	public ViewerSelectionManager getViewerSelectionManager() {
		if (viewerSelectionManager == null)
			viewerSelectionManager = createViewerSelectionManager();
		return viewerSelectionManager;
	}

	protected ViewerSelectionManager createViewerSelectionManager() {
		return new ViewerSelectionManagerImpl(this);
	}

	public void setTabWidth(int width) {
		getTextWidget().setTabs(width);
	}

	public void setFont(org.eclipse.swt.graphics.Font font) {
		getTextWidget().setFont(font);
	}

	/**
	 * Empty in this stub, so a node selected in another view does not move the text selection,
	 * unlike the host viewer, which selects that node's text.
	 */
	public void nodeSelectionChanged(com.ibm.sed.view.events.NodeSelectionChangedEvent event) {
	}

	public void doubleClick(org.eclipse.jface.viewers.DoubleClickEvent event) {
	}
}
