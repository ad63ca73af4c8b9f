/*
 * Splits its area with a bordered SashForm into two panes. The first pane is left empty with a
 * horizontal FillLayout, so a control later created in it fills the pane. The second pane holds an
 * ErrorDisplayComposite. initGUI, run by the constructor, first calls preInitGUI to give this
 * composite filling GridData, then builds the widget tree from the top down, and then assigns
 * layouts from the innermost pane outward, calling layout() after each. A background color is
 * created for this composite and disposed when the composite is disposed. main and showGUI open
 * the composite on its own with a 584 by 246 client area.
 */
package com.ibm.voicetools.editor.ecmascript.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * ViewEditorSplitComposite splits its area with a sash into a free area and
 * an error display.
 */
public class ViewEditorSplitComposite extends Composite {
	/**
	 * The only direct child of this composite; it holds the sash in a grid with no margins.
	 */
	private Composite internalMainComposite;

	/**
	 * First sash pane. No children are created in it here.
	 */
	private Composite sashComposite01;

	/**
	 * Second sash pane, the parent of the error display.
	 */
	private Composite sashComposite02;

	private ErrorDisplayComposite errorDisplayComposite;

	/**
	 * Created with SWT.BORDER and no orientation flag. Its child composites become the resizable
	 * panes in the order they are created.
	 */
	private SashForm dividerSash;

	/**
	 * construction of a new ViewEditorSplitComposite
	 * @param parent the parent of this composite
	 * @param style SWT style
	 */
	public ViewEditorSplitComposite(Composite parent, int style) {
		super(parent, style);
		initGUI();
	}

	/**
	 * Initializes the GUI.
	 */
	public void initGUI() {
		try {
			preInitGUI();
			internalMainComposite = new Composite(this, SWT.NONE);
			dividerSash = new SashForm(internalMainComposite, SWT.BORDER);
			sashComposite01 = new Composite(dividerSash, SWT.NONE);
			sashComposite02 = new Composite(dividerSash, SWT.NONE);
			// sashComposite02 has no layout yet at this point, so the error display's preInitGUI
			// finds no GridLayout and sets no layout data. The FillLayout assigned below sizes it
			// instead.
			errorDisplayComposite = new ErrorDisplayComposite(
					sashComposite02, SWT.NONE);

			// Declared final so the anonymous dispose listener can refer to it.
			final Color SISRTagEditorSplitCompositebackground;
			// A Color holds an operating-system resource that the code that created it must
			// dispose; the listener added below does this.
			SISRTagEditorSplitCompositebackground = new Color(Display
					.getDefault(), 74, 125, 221);
			this.setBackground(SISRTagEditorSplitCompositebackground);
			this.setSize(new org.eclipse.swt.graphics.Point(584, 246));
			GridData internalMainComposite1LData = new GridData();
			internalMainComposite1LData
					.verticalAlignment = GridData.FILL;
			internalMainComposite1LData
					.horizontalAlignment = GridData.FILL;
			internalMainComposite1LData.widthHint = SWT.DEFAULT;
			internalMainComposite1LData.heightHint = SWT.DEFAULT;
			internalMainComposite1LData.horizontalIndent = 0;
			internalMainComposite1LData.horizontalSpan = 1;
			internalMainComposite1LData.verticalSpan = 1;
			internalMainComposite1LData.grabExcessHorizontalSpace = true;
			internalMainComposite1LData.grabExcessVerticalSpace = true;
			internalMainComposite.setLayoutData(internalMainComposite1LData);
			GridData dividerSashLData = new GridData();
			dividerSashLData.verticalAlignment = GridData.FILL;
			dividerSashLData
					.horizontalAlignment = GridData.FILL;
			dividerSashLData.widthHint = SWT.DEFAULT;
			dividerSashLData.heightHint = SWT.DEFAULT;
			dividerSashLData.horizontalIndent = 0;
			dividerSashLData.horizontalSpan = 1;
			dividerSashLData.verticalSpan = 1;
			dividerSashLData.grabExcessHorizontalSpace = true;
			dividerSashLData.grabExcessVerticalSpace = true;
			dividerSash.setLayoutData(dividerSashLData);
			// These starting sizes are 2 pixels smaller than this composite's 584 by 246, which
			// matches the 1-pixel margin set on each side further down.
			dividerSash.setSize(new org.eclipse.swt.graphics.Point(582, 244));
			GridData sashComposite01LData = new GridData();
			sashComposite01LData.widthHint = 280;
			sashComposite01LData.heightHint = 240;
			sashComposite01.setLayoutData(sashComposite01LData);
			sashComposite01.setSize(new org.eclipse.swt.graphics.Point(280,
					240));
			// The layout is attached before its fields are set. FillLayout reads them at layout
			// time, so the later assignments, including the repeated type, still apply.
			FillLayout sashComposite01Layout = new FillLayout(SWT.HORIZONTAL);
			sashComposite01.setLayout(sashComposite01Layout);
			sashComposite01Layout.type = SWT.HORIZONTAL;
			sashComposite01Layout.marginWidth = 0;
			sashComposite01Layout.marginHeight = 0;
			sashComposite01Layout.spacing = 0;
			sashComposite01.layout();
			errorDisplayComposite.layout();
			FillLayout sashComposite02Layout = new FillLayout(SWT.HORIZONTAL);
			sashComposite02.setLayout(sashComposite02Layout);
			sashComposite02Layout.type = SWT.HORIZONTAL;
			sashComposite02Layout.marginWidth = 0;
			sashComposite02Layout.marginHeight = 0;
			sashComposite02Layout.spacing = 0;
			sashComposite02.layout();
			// Layouts are assigned from the innermost pane outward, and each composite is laid out
			// right after it gets its layout.
			GridLayout dividerSashLayout = new GridLayout(1, true);
			dividerSash.setLayout(dividerSashLayout);
			dividerSashLayout.marginWidth = 0;
			dividerSashLayout.marginHeight = 0;
			dividerSashLayout.numColumns = 1;
			dividerSashLayout.makeColumnsEqualWidth = true;
			dividerSashLayout.horizontalSpacing = 2;
			dividerSashLayout.verticalSpacing = 2;
			dividerSash.layout();
			GridLayout internalMainCompositeLayout = new GridLayout(1, true);
			internalMainComposite.setLayout(internalMainCompositeLayout);
			internalMainCompositeLayout.marginWidth = 0;
			internalMainCompositeLayout.marginHeight = 0;
			internalMainCompositeLayout.numColumns = 1;
			internalMainCompositeLayout.makeColumnsEqualWidth = true;
			internalMainCompositeLayout.horizontalSpacing = 2;
			internalMainCompositeLayout.verticalSpacing = 2;
			internalMainComposite.layout();
			// A 1-pixel margin on each side leaves 582 by 244 for the inner composite at the
			// initial 584 by 246 size.
			GridLayout myCompositeLayout = new GridLayout(1, true);
			this.setLayout(myCompositeLayout);
			myCompositeLayout.marginWidth = 1;
			myCompositeLayout.marginHeight = 1;
			myCompositeLayout.numColumns = 1;
			myCompositeLayout.makeColumnsEqualWidth = true;
			myCompositeLayout.horizontalSpacing = 2;
			myCompositeLayout.verticalSpacing = 2;
			this.layout();
			// Frees the background color together with this composite.
			this.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent evt) {
					SISRTagEditorSplitCompositebackground.dispose();
				}
			});

			// Runs after every widget and layout exists, so an override can rely on all fields
			// being set.
			postInitGUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto-generated main method to display this composite class inside a new
	 * Shell.
	 */
	public static void main(String[] args) {
		showGUI();
	}

	/**
	 * Override to add custom behavior to the initGUI method.
	 */
	public void postInitGUI() {
	}

	/**
	 * Override to add custom behavior to the initGUI method.
	 */
	public void preInitGUI() {
		// Set whatever layout the parent uses, unlike the GridLayout check in
		// ErrorDisplayComposite.preInitGUI.
		GridData layoutData = new GridData();
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.widthHint = SWT.DEFAULT;
		layoutData.heightHint = SWT.DEFAULT;
		layoutData.horizontalIndent = 0;
		layoutData.horizontalSpan = 1;
		layoutData.verticalSpan = 1;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		setLayoutData(layoutData);
	}

	/**
	 * Auto-generated method to display this composite class inside a new Shell.
	 */
	public static void showGUI() {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			shell.setLayout(new FillLayout());
			// SWT.NULL and SWT.NONE are both zero, so this builds the composite with no style
			// bits.
			new ViewEditorSplitComposite(shell, SWT.NULL);
			// Converts the 584 by 246 client area into the outer shell size, including the trim.
			org.eclipse.swt.graphics.Rectangle shellBounds = shell
					.computeTrim(0, 0, 584, 246);
			shell.setSize(shellBounds.width, shellBounds.height);
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return dividerSash
	 */
	public SashForm getDividerSash() {
		return dividerSash;
	}

	/**
	 * @return errorDisplayComposite
	 */
	public ErrorDisplayComposite getErrorDisplayComposite() {
		return errorDisplayComposite;
	}

	/**
	 * @return internalMainComposite
	 */
	public Composite getInternalMainComposite() {
		return internalMainComposite;
	}

	/**
	 * @return return sashComposite01
	 */
	public Composite getSashComposite01() {
		// Returns the empty first pane, which a caller can use as the parent for its own control.
		return sashComposite01;
	}

	/**
	 * @return return sashComposite02
	 */
	public Composite getSashComposite02() {
		// Returns the pane that holds the error display. Its FillLayout gives the error display
		// the whole pane.
		return sashComposite02;
	}

}
