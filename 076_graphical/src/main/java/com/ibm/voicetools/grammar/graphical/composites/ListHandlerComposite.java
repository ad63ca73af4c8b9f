/*
 * Builds a list-management panel: a List of comments with Up and Down buttons in a narrow column
 * to its right, and New and Delete buttons in a row beneath it. Controls are created first, in an
 * order that fixes their grid cells, then given layout data and layouts from the innermost
 * containers outward, ending with a single-column GridLayout and a final layout pass. Empty filler
 * composites on both sides of each button group grab and split the spare space, keeping the
 * buttons centered. Labels come from Messages; no listeners are attached, so callers reach
 * controls through the fields or getters.
 */
package com.ibm.voicetools.grammar.graphical.composites;

import com.ibm.voicetools.grammar.graphical.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ListHandlerComposite extends Composite
{
	/**
	 * The four blank composites hold no controls; they exist only as space-absorbing grid cells
	 * around the button groups.
	 */
	protected Composite bottomButtonsComposite;
	protected Composite leftComposite;
	protected List listComments;
	protected Composite centerButtonsComposite;
	protected Composite blankTopCenterButtonsComposite;
	protected Button btnMoveUp;
	protected Button btnMoveDown;
	protected Composite blankBottomCenterButtonsComposite;
	protected Composite blankLeftBottomButtonsComposite;
	protected Button btnNew;
	protected Button btnDelete;
	protected Composite blankRightBottomButtonsComposite;

	public ListHandlerComposite(Composite parent, int style)
	{
		super(parent, style);
		// As in CommentEditorComposite, any exception during construction is printed and
		// swallowed, leaving the remaining fields null.
		initGUI();
	}
	
	

	public Composite getBlankTopCenterButtonsComposite()
	{
		return blankTopCenterButtonsComposite;
	}



	public Composite getBottomButtonsComposite()
	{
		return bottomButtonsComposite;
	}



	public Button getBtnDelete()
	{
		return btnDelete;
	}



	public Button getBtnMoveDown()
	{
		return btnMoveDown;
	}



	public Button getBtnMoveUp()
	{
		return btnMoveUp;
	}



	public Button getBtnNew()
	{
		return btnNew;
	}



	public Composite getCenterButtonsComposite()
	{
		return centerButtonsComposite;
	}



	public void initGUI()
	{
		try
		{
			// Runs before the children exist. When this panel is embedded in
			// CommentEditorComposite, that composite later replaces the layout data set here with
			// its own.
			preInitGUI();

			leftComposite = new Composite(this, SWT.NONE);
			// leftComposite has two columns and GridLayout fills cells in creation order: the list
			// takes row 0 column 0, centerButtonsComposite row 0 column 1, and
			// bottomButtonsComposite row 1 column 0, leaving row 1 column 1 empty. Reordering
			// these constructors moves the controls.
			listComments = new List(leftComposite, SWT.NONE);
			centerButtonsComposite = new Composite(leftComposite, SWT.NONE);
			// The single column of centerButtonsComposite stacks top filler, Up, Down and bottom
			// filler in this order.
			blankTopCenterButtonsComposite = new Composite(centerButtonsComposite, SWT.NONE);
			btnMoveUp = new Button(centerButtonsComposite, SWT.PUSH | SWT.CENTER);
			btnMoveDown = new Button(centerButtonsComposite, SWT.PUSH | SWT.CENTER);
			blankBottomCenterButtonsComposite = new Composite(centerButtonsComposite, SWT.NONE);
			bottomButtonsComposite = new Composite(leftComposite, SWT.NONE);
			// bottomButtonsComposite has four columns, filled left to right as left filler, New,
			// Delete, right filler.
			blankLeftBottomButtonsComposite = new Composite(bottomButtonsComposite, SWT.NONE);
			btnNew = new Button(bottomButtonsComposite, SWT.PUSH | SWT.CENTER);
			btnDelete = new Button(bottomButtonsComposite, SWT.PUSH | SWT.CENTER);
			blankRightBottomButtonsComposite = new Composite(bottomButtonsComposite, SWT.NONE);

			{
				final Color __designBackground = new Color(Display.getDefault(), 212, 208, 200);
				this.setBackground(__designBackground);
				// 167 by 223 is leftComposite's preset 163 by 219 plus this composite's 2-pixel
				// margins on each side, and it matches the client size showGUI requests.
				this.setSize(new Point(167, 223));
				{
					GridData leftCompositeLData = new GridData();
					leftCompositeLData.verticalAlignment = GridData.FILL;
					leftCompositeLData.horizontalAlignment = GridData.FILL;
					leftCompositeLData.widthHint = SWT.DEFAULT;
					leftCompositeLData.heightHint = SWT.DEFAULT;
					leftCompositeLData.horizontalIndent = 0;
					leftCompositeLData.horizontalSpan = 1;
					leftCompositeLData.verticalSpan = 1;
					leftCompositeLData.grabExcessHorizontalSpace = true;
					leftCompositeLData.grabExcessVerticalSpace = true;
					leftComposite.setLayoutData(leftCompositeLData);
					// A preset starting size that the layout passes replace. Its height agrees
					// with the grid below: a 177-pixel list row, 2 pixels of vertical spacing and
					// the 40-pixel button row add up to 219.
					leftComposite.setSize(new Point(163, 219));
				}
				{
					GridData listCommentsLData = new GridData();
					listCommentsLData.verticalAlignment = GridData.FILL;
					listCommentsLData.horizontalAlignment = GridData.FILL;
					listCommentsLData.widthHint = SWT.DEFAULT;
					listCommentsLData.heightHint = SWT.DEFAULT;
					listCommentsLData.horizontalIndent = 0;
					listCommentsLData.horizontalSpan = 1;
					listCommentsLData.verticalSpan = 1;
					listCommentsLData.grabExcessHorizontalSpace = true;
					listCommentsLData.grabExcessVerticalSpace = true;
					listComments.setLayoutData(listCommentsLData);
					listComments.setSize(new Point(118, 177));
				}
				{
					GridData centerButtonsCompositeLData = new GridData();
					centerButtonsCompositeLData.verticalAlignment = GridData.FILL;
					centerButtonsCompositeLData.horizontalAlignment = GridData.BEGINNING;
					// A fixed 40-pixel width without horizontal grab, so extra width goes to the
					// list column, which does grab; vertical fill lets the fillers inside use the
					// full height of the list row.
					centerButtonsCompositeLData.widthHint = 40;
					centerButtonsCompositeLData.heightHint = SWT.DEFAULT;
					centerButtonsCompositeLData.horizontalIndent = 0;
					centerButtonsCompositeLData.horizontalSpan = 1;
					centerButtonsCompositeLData.verticalSpan = 1;
					centerButtonsCompositeLData.grabExcessHorizontalSpace = false;
					centerButtonsCompositeLData.grabExcessVerticalSpace = true;
					centerButtonsComposite.setLayoutData(centerButtonsCompositeLData);
				}
				{
					GridData blankTopCenterButtonsCompositeLData = new GridData();
					blankTopCenterButtonsCompositeLData.verticalAlignment = GridData.FILL;
					blankTopCenterButtonsCompositeLData.horizontalAlignment = GridData.FILL;
					blankTopCenterButtonsCompositeLData.widthHint = SWT.DEFAULT;
					blankTopCenterButtonsCompositeLData.heightHint = SWT.DEFAULT;
					blankTopCenterButtonsCompositeLData.horizontalIndent = 0;
					blankTopCenterButtonsCompositeLData.horizontalSpan = 1;
					blankTopCenterButtonsCompositeLData.verticalSpan = 1;
					// This filler and the bottom one both grab vertical space, so the height left
					// over after the two buttons is split between them and the buttons sit in the
					// middle of the column.
					blankTopCenterButtonsCompositeLData.grabExcessHorizontalSpace = true;
					blankTopCenterButtonsCompositeLData.grabExcessVerticalSpace = true;
					blankTopCenterButtonsComposite.setLayoutData(blankTopCenterButtonsCompositeLData);
					{
						// Gives the childless filler a layout with no margins or spacing.
						FormLayout blankTopCenterButtonsCompositeLayout = new FormLayout();
						blankTopCenterButtonsComposite.setLayout(blankTopCenterButtonsCompositeLayout);
						blankTopCenterButtonsCompositeLayout.marginWidth = 0;
						blankTopCenterButtonsCompositeLayout.marginHeight = 0;
						blankTopCenterButtonsCompositeLayout.spacing = 0;
						blankTopCenterButtonsComposite.layout();
					}
				}
				{
					GridData btnMoveUpLData = new GridData();
					btnMoveUpLData.verticalAlignment = GridData.END;
					btnMoveUpLData.horizontalAlignment = GridData.FILL;
					btnMoveUpLData.widthHint = SWT.DEFAULT;
					// A fixed 30-pixel height and no vertical grab keep the button from
					// stretching; horizontal fill makes it as wide as the 40-pixel column allows.
					btnMoveUpLData.heightHint = 30;
					btnMoveUpLData.horizontalIndent = 0;
					btnMoveUpLData.horizontalSpan = 1;
					btnMoveUpLData.verticalSpan = 1;
					btnMoveUpLData.grabExcessHorizontalSpace = false;
					btnMoveUpLData.grabExcessVerticalSpace = false;
					btnMoveUp.setLayoutData(btnMoveUpLData);
					// The label text is looked up by key in Messages; if that lookup throws,
					// initGUI's catch skips every later step, including postInitGUI.
					btnMoveUp.setText(Messages.getString("ListHandlerComposite.Up")); //$NON-NLS-1$
				}
				{
					GridData btnMoveDownLData = new GridData();
					btnMoveDownLData.verticalAlignment = GridData.END;
					btnMoveDownLData.horizontalAlignment = GridData.FILL;
					btnMoveDownLData.widthHint = SWT.DEFAULT;
					btnMoveDownLData.heightHint = 30;
					btnMoveDownLData.horizontalIndent = 0;
					btnMoveDownLData.horizontalSpan = 1;
					btnMoveDownLData.verticalSpan = 1;
					btnMoveDownLData.grabExcessHorizontalSpace = false;
					btnMoveDownLData.grabExcessVerticalSpace = false;
					btnMoveDown.setLayoutData(btnMoveDownLData);
					btnMoveDown.setText(Messages.getString("ListHandlerComposite.Down")); //$NON-NLS-1$
				}
				{
					GridData blankBottomCenterButtonsCompositeLData = new GridData();
					blankBottomCenterButtonsCompositeLData.verticalAlignment = GridData.FILL;
					blankBottomCenterButtonsCompositeLData.horizontalAlignment = GridData.FILL;
					blankBottomCenterButtonsCompositeLData.widthHint = SWT.DEFAULT;
					blankBottomCenterButtonsCompositeLData.heightHint = SWT.DEFAULT;
					blankBottomCenterButtonsCompositeLData.horizontalIndent = 0;
					blankBottomCenterButtonsCompositeLData.horizontalSpan = 1;
					blankBottomCenterButtonsCompositeLData.verticalSpan = 1;
					blankBottomCenterButtonsCompositeLData.grabExcessHorizontalSpace = true;
					blankBottomCenterButtonsCompositeLData.grabExcessVerticalSpace = true;
					blankBottomCenterButtonsComposite.setLayoutData(blankBottomCenterButtonsCompositeLData);
					// Worked split at the preset height: in the 177-pixel row, the 2-pixel top and
					// bottom margins, two 30-pixel buttons and three 2-pixel gaps use 70 pixels,
					// leaving 107 for the two grabbing fillers, about 53 each, which is the height
					// preset here.
					blankBottomCenterButtonsComposite.setSize(new Point(40, 53));
					{
						FormLayout blankBottomCenterButtonsCompositeLayout = new FormLayout();
						blankBottomCenterButtonsComposite.setLayout(blankBottomCenterButtonsCompositeLayout);
						blankBottomCenterButtonsCompositeLayout.marginWidth = 0;
						blankBottomCenterButtonsCompositeLayout.marginHeight = 0;
						blankBottomCenterButtonsCompositeLayout.spacing = 0;
						blankBottomCenterButtonsComposite.layout();
					}
				}
				{
					GridLayout centerButtonsCompositeLayout = new GridLayout(1, true);
					centerButtonsComposite.setLayout(centerButtonsCompositeLayout);
					centerButtonsCompositeLayout.marginWidth = 0;
					centerButtonsCompositeLayout.marginHeight = 2;
					centerButtonsCompositeLayout.numColumns = 1;
					centerButtonsCompositeLayout.makeColumnsEqualWidth = true;
					centerButtonsCompositeLayout.horizontalSpacing = 2;
					centerButtonsCompositeLayout.verticalSpacing = 2;
					centerButtonsComposite.layout();
				}
				{
					GridData bottomButtonsCompositeLData = new GridData();
					// No vertical grab and a 40-pixel height hint keep the button row fixed while
					// the list above takes all extra height; BEGINNING puts the row at the top of
					// its cell.
					bottomButtonsCompositeLData.verticalAlignment = GridData.BEGINNING;
					bottomButtonsCompositeLData.horizontalAlignment = GridData.FILL;
					bottomButtonsCompositeLData.widthHint = SWT.DEFAULT;
					bottomButtonsCompositeLData.heightHint = 40;
					bottomButtonsCompositeLData.horizontalIndent = 0;
					bottomButtonsCompositeLData.horizontalSpan = 1;
					bottomButtonsCompositeLData.verticalSpan = 1;
					bottomButtonsCompositeLData.grabExcessHorizontalSpace = true;
					bottomButtonsCompositeLData.grabExcessVerticalSpace = false;
					bottomButtonsComposite.setLayoutData(bottomButtonsCompositeLData);
					bottomButtonsComposite.setSize(new Point(121, 40));
				}
				{
					GridData blankLeftBottomButtonsCompositeLData = new GridData();
					blankLeftBottomButtonsCompositeLData.verticalAlignment = GridData.FILL;
					blankLeftBottomButtonsCompositeLData.horizontalAlignment = GridData.FILL;
					blankLeftBottomButtonsCompositeLData.widthHint = SWT.DEFAULT;
					blankLeftBottomButtonsCompositeLData.heightHint = SWT.DEFAULT;
					blankLeftBottomButtonsCompositeLData.horizontalIndent = 0;
					blankLeftBottomButtonsCompositeLData.horizontalSpan = 1;
					blankLeftBottomButtonsCompositeLData.verticalSpan = 1;
					// The left and right fillers both grab horizontally and split the spare width
					// equally, so New and Delete stay side by side in the middle of the row.
					blankLeftBottomButtonsCompositeLData.grabExcessHorizontalSpace = true;
					blankLeftBottomButtonsCompositeLData.grabExcessVerticalSpace = true;
					blankLeftBottomButtonsComposite.setLayoutData(blankLeftBottomButtonsCompositeLData);
					{
						FormLayout blankLeftBottomButtonsCompositeLayout = new FormLayout();
						blankLeftBottomButtonsComposite.setLayout(blankLeftBottomButtonsCompositeLayout);
						blankLeftBottomButtonsCompositeLayout.marginWidth = 0;
						blankLeftBottomButtonsCompositeLayout.marginHeight = 0;
						blankLeftBottomButtonsCompositeLayout.spacing = 0;
						blankLeftBottomButtonsComposite.layout();
					}
				}
				{
					GridData btnNewLData = new GridData();
					btnNewLData.verticalAlignment = GridData.CENTER;
					// New hugs the right edge of its cell and Delete, below, the left edge of its
					// cell, so the two buttons meet at the center of the row instead of drifting
					// apart.
					btnNewLData.horizontalAlignment = GridData.END;
					btnNewLData.widthHint = SWT.DEFAULT;
					btnNewLData.heightHint = SWT.DEFAULT;
					btnNewLData.horizontalIndent = 0;
					btnNewLData.horizontalSpan = 1;
					btnNewLData.verticalSpan = 1;
					btnNewLData.grabExcessHorizontalSpace = false;
					btnNewLData.grabExcessVerticalSpace = false;
					btnNew.setLayoutData(btnNewLData);
					btnNew.setText(Messages.getString("ListHandlerComposite.New")); //$NON-NLS-1$
				}
				{
					GridData btnDeleteLData = new GridData();
					btnDeleteLData.verticalAlignment = GridData.CENTER;
					btnDeleteLData.horizontalAlignment = GridData.BEGINNING;
					btnDeleteLData.widthHint = SWT.DEFAULT;
					btnDeleteLData.heightHint = SWT.DEFAULT;
					btnDeleteLData.horizontalIndent = 0;
					btnDeleteLData.horizontalSpan = 1;
					btnDeleteLData.verticalSpan = 1;
					btnDeleteLData.grabExcessHorizontalSpace = false;
					btnDeleteLData.grabExcessVerticalSpace = false;
					btnDelete.setLayoutData(btnDeleteLData);
					btnDelete.setText(Messages.getString("ListHandlerComposite.Delete")); //$NON-NLS-1$
				}
				{
					GridData blankRightBottomButtonsCompositeLData = new GridData();
					blankRightBottomButtonsCompositeLData.verticalAlignment = GridData.FILL;
					blankRightBottomButtonsCompositeLData.horizontalAlignment = GridData.FILL;
					blankRightBottomButtonsCompositeLData.widthHint = SWT.DEFAULT;
					blankRightBottomButtonsCompositeLData.heightHint = SWT.DEFAULT;
					blankRightBottomButtonsCompositeLData.horizontalIndent = 0;
					blankRightBottomButtonsCompositeLData.horizontalSpan = 1;
					blankRightBottomButtonsCompositeLData.verticalSpan = 1;
					blankRightBottomButtonsCompositeLData.grabExcessHorizontalSpace = true;
					blankRightBottomButtonsCompositeLData.grabExcessVerticalSpace = true;
					blankRightBottomButtonsComposite.setLayoutData(blankRightBottomButtonsCompositeLData);
					{
						FormLayout blankRightBottomButtonsCompositeLayout = new FormLayout();
						blankRightBottomButtonsComposite.setLayout(blankRightBottomButtonsCompositeLayout);
						blankRightBottomButtonsCompositeLayout.marginWidth = 0;
						blankRightBottomButtonsCompositeLayout.marginHeight = 0;
						blankRightBottomButtonsCompositeLayout.spacing = 0;
						blankRightBottomButtonsComposite.layout();
					}
				}
				{
					// The constructor requests equal-width columns, and the assignment below
					// switches that off before layout() runs, so the buttons keep their natural
					// widths while only the fillers stretch.
					GridLayout bottomButtonsCompositeLayout = new GridLayout(4, true);
					bottomButtonsComposite.setLayout(bottomButtonsCompositeLayout);
					bottomButtonsCompositeLayout.marginWidth = 0;
					bottomButtonsCompositeLayout.marginHeight = 0;
					bottomButtonsCompositeLayout.numColumns = 4;
					bottomButtonsCompositeLayout.makeColumnsEqualWidth = false;
					bottomButtonsCompositeLayout.horizontalSpacing = 2;
					bottomButtonsCompositeLayout.verticalSpacing = 2;
					bottomButtonsComposite.layout();
				}
				{
					// Two unequal columns: the list and the bottom button row on the left, the
					// 40-pixel button column on the right.
					GridLayout leftCompositeLayout = new GridLayout(2, true);
					leftComposite.setLayout(leftCompositeLayout);
					leftCompositeLayout.marginWidth = 0;
					leftCompositeLayout.marginHeight = 0;
					leftCompositeLayout.numColumns = 2;
					leftCompositeLayout.makeColumnsEqualWidth = false;
					leftCompositeLayout.horizontalSpacing = 2;
					leftCompositeLayout.verticalSpacing = 2;
					leftComposite.layout();
				}
				{
					// A single column whose only child is leftComposite; its 2-pixel margins form
					// the border around the whole panel.
					GridLayout thisLayout = new GridLayout(1, true);
					this.setLayout(thisLayout);
					thisLayout.marginWidth = 2;
					thisLayout.marginHeight = 2;
					thisLayout.numColumns = 1;
					thisLayout.makeColumnsEqualWidth = true;
					thisLayout.horizontalSpacing = 2;
					thisLayout.verticalSpacing = 2;
					// This last pass resizes leftComposite to its grid cell, which in turn lays
					// out the nested composites at their real sizes and supersedes the preset
					// setSize values.
					this.layout();
				}
				// The widget does not free the Color itself, so it is disposed together with this
				// composite; the local is final so the listener can capture it.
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
	 * Empty hook called only after construction and layout succeed; a subclass can override it to
	 * extend the setup.
	 */
	public void postInitGUI(){}

	public void preInitGUI()
	{
		// Requests fill and grab in both directions with no size hints, which a GridLayout parent
		// reads; CommentEditorComposite overwrites this with its own data.
		GridData mainCompositeLData = new GridData();
		mainCompositeLData.verticalAlignment = GridData.FILL;
		mainCompositeLData.horizontalAlignment = GridData.FILL;
		mainCompositeLData.widthHint = SWT.DEFAULT;
		mainCompositeLData.heightHint = SWT.DEFAULT;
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
			// Hosts the bare panel in a new shell. The 167 by 223 client size matches the design
			// size set in initGUI, and the loop below blocks until the shell closes.
			new ListHandlerComposite(shell, SWT.NONE);
			shell.setLayout(new FillLayout());
			Rectangle rect = shell.computeTrim(0, 0, 167, 223);
			shell.setSize(rect.width, rect.height);
			shell.open();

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



	public Composite getLeftComposite()
	{
		return leftComposite;
	}



	/**
	 * The list is created without items, and this class adds no items or selection handling.
	 */
	public List getListComments()
	{
		return listComments;
	}
}
