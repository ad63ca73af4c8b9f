/*
 * Builds a comment-editing panel: a ListHandlerComposite on the left and, beside it, a bordered
 * composite holding a multi-line StyledText with both scroll bars. The constructor runs
 * preInitGUI, creates the children, then sets layout data and layouts from the innermost container
 * outward, ending with this composite's FillLayout, and finally calls the empty postInitGUI hook.
 * A grey background Color belongs to this composite and is released when it is disposed. No event
 * handling is wired here; callers reach the child controls through the getters.
 */
package com.ibm.voicetools.grammar.graphical.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CommentEditorComposite extends Composite
{
	private Composite mainComposite;
	private Composite rightComposite;
	private ListHandlerComposite listHandler;
	private StyledText txtComment;

	public CommentEditorComposite(Composite parent, int style)
	{
		super(parent, style);
		// The whole widget tree is built inside the constructor; initGUI catches and prints any
		// exception, so a failure leaves later fields null instead of reaching the caller.
		initGUI();
	}

	public void initGUI()
	{
		try
		{
			preInitGUI();

			mainComposite = new Composite(this, SWT.NONE);
			// Creation order fixes grid placement: the list handler takes the first column of
			// mainComposite and rightComposite the second.
			listHandler = new ListHandlerComposite(mainComposite, SWT.BORDER);
			rightComposite = new Composite(mainComposite, SWT.BORDER);
			txtComment = new StyledText(rightComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

			{
				// A Color is an operating-system resource that the widget does not free. It is
				// declared final so the dispose listener below can capture and release it.
				final Color __designBackground = new Color(Display.getDefault(), 212, 208, 200);
				this.setBackground(__designBackground);
				this.setSize(new Point(543, 290));
				{
					GridData listHandlerLData = new GridData();
					listHandlerLData.verticalAlignment = GridData.FILL;
					listHandlerLData.horizontalAlignment = GridData.BEGINNING;
					listHandlerLData.widthHint = 200;
					listHandlerLData.heightHint = SWT.DEFAULT;
					listHandlerLData.horizontalIndent = 0;
					listHandlerLData.horizontalSpan = 1;
					listHandlerLData.verticalSpan = 1;
					listHandlerLData.grabExcessHorizontalSpace = false;
					listHandlerLData.grabExcessVerticalSpace = true;
					// This GridData replaces the one ListHandlerComposite set on itself in its own
					// preInitGUI, so the 200-pixel width hint and vertical fill here are what the
					// grid uses.
					listHandler.setLayoutData(listHandlerLData);
					listHandler.layout();
				}
				{
					GridData rightCompositeLData = new GridData();
					rightCompositeLData.verticalAlignment = GridData.FILL;
					rightCompositeLData.horizontalAlignment = GridData.FILL;
					rightCompositeLData.widthHint = SWT.DEFAULT;
					rightCompositeLData.heightHint = SWT.DEFAULT;
					rightCompositeLData.horizontalIndent = 0;
					rightCompositeLData.horizontalSpan = 1;
					rightCompositeLData.verticalSpan = 1;
					// Only this column grabs horizontal space. At the 543-pixel design width, the
					// FillLayout's 2-pixel margins leave 539 for mainComposite, and whatever the
					// list handler column does not take, less 2 pixels of spacing, goes to the
					// comment text.
					rightCompositeLData.grabExcessHorizontalSpace = true;
					rightCompositeLData.grabExcessVerticalSpace = true;
					rightComposite.setLayoutData(rightCompositeLData);
				}
				{
					GridData txtCommentLData = new GridData();
					txtCommentLData.verticalAlignment = GridData.FILL;
					txtCommentLData.horizontalAlignment = GridData.FILL;
					txtCommentLData.widthHint = SWT.DEFAULT;
					txtCommentLData.heightHint = SWT.DEFAULT;
					txtCommentLData.horizontalIndent = 0;
					txtCommentLData.horizontalSpan = 1;
					txtCommentLData.verticalSpan = 1;
					txtCommentLData.grabExcessHorizontalSpace = true;
					txtCommentLData.grabExcessVerticalSpace = true;
					txtComment.setLayoutData(txtCommentLData);
					// Without word wrap, long comment lines run sideways and are reached through
					// the horizontal scroll bar.
					txtComment.setWordWrap(false);
				}
				{
					GridLayout rightCompositeLayout = new GridLayout(1, true);
					rightComposite.setLayout(rightCompositeLayout);
					rightCompositeLayout.marginWidth = 0;
					rightCompositeLayout.marginHeight = 0;
					rightCompositeLayout.numColumns = 1;
					rightCompositeLayout.makeColumnsEqualWidth = true;
					rightCompositeLayout.horizontalSpacing = 2;
					rightCompositeLayout.verticalSpacing = 2;
					rightComposite.layout();
				}
				{
					GridLayout mainCompositeLayout = new GridLayout(2, true);
					mainComposite.setLayout(mainCompositeLayout);
					mainCompositeLayout.marginWidth = 0;
					mainCompositeLayout.marginHeight = 0;
					mainCompositeLayout.numColumns = 2;
					// The constructor argument asked for equal columns; this assignment turns that
					// off before mainComposite.layout() reads it, so the fixed list column and the
					// grabbing text column can differ in width.
					mainCompositeLayout.makeColumnsEqualWidth = false;
					mainCompositeLayout.horizontalSpacing = 2;
					mainCompositeLayout.verticalSpacing = 2;
					mainComposite.layout();
				}
				{
					FillLayout thisLayout = new FillLayout(SWT.HORIZONTAL);
					this.setLayout(thisLayout);
					thisLayout.type = SWT.HORIZONTAL;
					thisLayout.marginWidth = 2;
					thisLayout.marginHeight = 2;
					thisLayout.spacing = 0;
					this.layout();
				}
				this.addDisposeListener(new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent evt)
					{
						__designBackground.dispose();
					}
				});
			}
			postInitGUI();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	* Main method to display this 
	* org.eclipse.swt.widgets.Composite inside a new Shell.
	*/
	public static void main(String[] args)
	{
		showGUI();
	}
	
	/**
	 * Empty hook called at the end of initGUI, after every control exists and has been laid out; a
	 * subclass can override it.
	 */
	public void postInitGUI(){}
	/**
	* Sets this composite's layout data before the GUI is built.
	 */
	public void preInitGUI() {
		GridData mainCompositeLData = new GridData();
			mainCompositeLData.verticalAlignment = GridData.FILL;
			mainCompositeLData.horizontalAlignment = GridData.FILL;
			// These hints and grab flags are read only by a GridLayout parent; showGUI puts this
			// composite in a FillLayout shell, where the 543 by 290 client size governs instead.
			mainCompositeLData.widthHint = 550;
			mainCompositeLData.heightHint = 250;
			mainCompositeLData.horizontalIndent = 0;
			mainCompositeLData.horizontalSpan = 1;
			mainCompositeLData.verticalSpan = 1;
			mainCompositeLData.grabExcessHorizontalSpace = true;
			mainCompositeLData.grabExcessVerticalSpace = true;
			setLayoutData(mainCompositeLData);
	
	}
	/**
	* Displays this 
	* org.eclipse.swt.widgets.Composite inside a new Shell.
	*/
	public static void showGUI()
	{
		try
		{
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			new CommentEditorComposite(shell, SWT.NONE);
			shell.setLayout(new FillLayout());
			Rectangle rect = shell.computeTrim(0, 0, 543, 290);
			shell.setSize(rect.width, rect.height);
			shell.open();

			// Standard SWT event loop: showGUI blocks here until the shell is closed, sleeping
			// while no event is pending.
			while (!shell.isDisposed()) 
			{
				if (!display.readAndDispatch()) display.sleep();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ListHandlerComposite getListHandler()
	{
		return listHandler;
	}


	public Composite getMainComposite()
	{
		return mainComposite;
	}


	public Composite getRightComposite()
	{
		return rightComposite;
	}


	public StyledText getTxtComment()
	{
		return txtComment;
	}

}
