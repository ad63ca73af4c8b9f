/*
 * Builds a dialog that shows the active editor's nodes as a tree and lets the user copy entries
 * into two one-column tables. It also lets the user pick a target file and creates that file when
 * OK is pressed. The constructor fills the static mGotos, which createDialogArea then reads to
 * build the tree. The "<-" and "->" buttons add a tree entry to the left or right table, skipping
 * names that are already listed. The browse button stores an absolute location in the field path,
 * and okPressed uses it to create the file, refresh the workspace and close.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class RDCDialog extends ToolsBasicDialog
{
	/**
	 * Each constructor call replaces this static array, so every open instance sees the list
	 * fetched most recently.
	 */
	protected static String[] mGotos = null;
	/**
	 * Null until the browse dialog returns a result; while it is null, okPressed only closes the
	 * dialog.
	 */
	String path = null;
	/** 
	 * @param parentShell org.eclipse.swt.widgets.Shell
	 */
	public RDCDialog(Shell parentShell) 
	{
		super(parentShell); 
		// This must run before createDialogArea, because the tree loop reads mGotos and the
		// dialog's create step builds the area after construction.
		mGotos = LogicEditor.getActiveIdGenerator().getPopup();
	}

	protected Control createDialogArea(Composite parent) {

		// set the title of the dialog
		getShell().setText(CallFlowResourceHandler.getString("RDCDialog.Text"));
		Composite dialogGUIComposite = (Composite) super.createDialogArea(parent);

		//gridlayout for the dialog
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 10;
		gl.marginHeight = 12;
		gl.marginWidth = 12;
		gl.horizontalSpacing = 20;
		// The middle row fits in 25 columns: left table 8 + tree/button composite 8 + right table
		// 8 = 24, so the three share one row. Each composite that spans 25 columns takes a full
		// row.
		gl.numColumns = 25;
		dialogGUIComposite.setLayout(gl);

		GridLayout headerLayout = new GridLayout();
		headerLayout.marginWidth = 2;
		headerLayout.verticalSpacing = 1;
		headerLayout.makeColumnsEqualWidth = true;
		headerLayout.marginHeight = 2;

		Label tLabel;

		Composite statLabel = new Composite(dialogGUIComposite, SWT.NONE);
		statLabel.setLayout( headerLayout );
		GridData statLabelLayout = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END);
		statLabelLayout.horizontalIndent = 1;
		statLabelLayout.horizontalSpan = 25;
		statLabel.setLayoutData(statLabelLayout);

		tLabel = new Label(statLabel, SWT.NONE);
		tLabel.setText(CallFlowResourceHandler.getString("RDCDialog.Label"));

		final Table inVarsTable = new Table (dialogGUIComposite, SWT.BORDER);
		
		inVarsTable.addKeyListener(
		new KeyAdapter()
		{

			public void keyReleased(KeyEvent e)
			{
			}

		});
		final GridData inData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		inData.verticalSpan = 10;
		inData.horizontalSpan = 8;
		inVarsTable.setLayoutData(inData);
		inVarsTable.setHeaderVisible(true);

		TableColumn Column = new TableColumn(inVarsTable, SWT.NONE);
		Column.setResizable(false);
		Column.setWidth(120);
		Column.setText(CallFlowResourceHandler.getString("RDCDialog.Column1"));



		final Composite compositeButtons = new Composite(dialogGUIComposite, SWT.NONE);
		GridData  btnsData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		btnsData.horizontalSpan = 8;
		btnsData.verticalSpan = 10;
		compositeButtons.setLayoutData( btnsData );
		//gridlayout for the group
		GridLayout btnsLayout = new GridLayout();
		btnsLayout.marginWidth = 0;
		btnsLayout.marginHeight = 0;
		btnsLayout.verticalSpacing = 9;
		compositeButtons.setLayout( btnsLayout );

		final Tree varsTree = new Tree( compositeButtons, SWT.BORDER );
		GridData treeData  = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		treeData.horizontalSpan = 5;
		treeData.verticalSpan = 20;
		varsTree.setLayoutData( treeData );
		// one top-level item per node, with the node's in and out variables as children
		for( int i = 1; i < mGotos.length; i++ )
		{
			TreeItem titem = new TreeItem( varsTree,SWT.NONE );
			titem.setText( mGotos[i] );
			Object obj = LogicEditor.getActiveIdGenerator().get( mGotos[i] );
			if( obj instanceof Processing )
			{
				Processing p = (Processing) obj;
				// The loops are bounded by getInVarCount and getOutVarCount, not by the lengths of
				// the inVars and outVars arrays.
				for( int j = 0; j < p.getInVarCount(); j++ )
				{
					TreeItem item1 = new TreeItem( titem, SWT.NONE );
					item1.setText( p.inVars[j] );
				}
				for( int j = 0; j < p.getOutVarCount(); j++ )
				{
					TreeItem item1 = new TreeItem( titem, SWT.NONE );
					item1.setText( p.outVars[j] );
				}
			}
		}


		final Table inVarsTable1 = new Table (dialogGUIComposite, SWT.BORDER);

		
		inVarsTable1.addKeyListener(
		new KeyAdapter()
		{

			public void keyReleased(KeyEvent e)
			{
			}

		});
		final GridData inData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		inData1.verticalSpan = 10;
		inData1.horizontalSpan = 8;
		inVarsTable1.setLayoutData(inData1);
		inVarsTable1.setHeaderVisible(true);

		TableColumn Column1 = new TableColumn(inVarsTable1, SWT.NONE);
		Column1.setResizable(false);
		Column1.setWidth(120);
		Column1.setText(CallFlowResourceHandler.getString("RDCDialog.Column2"));


		Button btn = new Button( compositeButtons, SWT.NONE );
		// The copy runs on mouse release.
		btn.addMouseListener( new MouseAdapter()
		{
			// copy the selected tree entries into the left table, skipping ones already listed
			public void mouseUp(MouseEvent e)
			{
				// The tree is created without SWT.MULTI, so the selection holds at most one item.
				TreeItem titems[] = varsTree.getSelection();
				TableItem tabitems[] = inVarsTable.getItems();
				for( int i1 = 0; i1 < varsTree.getSelectionCount(); i1++ )
				{
					String name = "";
					String text = titems[i1].getText();
					String p = null;
					// A top-level node item has no parent and is added under its bare name. A
					// variable item is qualified by its node, so node "N1" and variable "x" give
					// "N1.x".
					if( titems[i1].getParentItem() != null )
					{
						p = titems[i1].getParentItem().getText();
					}
					if( p == null )
					{
						name = text;
					}
					else
					{
						name = p+"."+text;
					}

					// k reaches tabitems.length only when no row matches. With 3 rows and no
					// match, k is 3 and the name is added; with a match at row 1, k is 1 and it is
					// skipped. An empty table leaves k at 0, which equals the length, so the name
					// is added. The comparison ignores case, so "N1.X" counts as a duplicate of
					// "N1.x".
					int k = 0;
					if( tabitems.length > 0 )
					{
						for( k = 0; k < tabitems.length; k++ )
						{
							if( tabitems[k].getText().equalsIgnoreCase( name ) )
							{
								break;
							}
						}
					}
					if( k == tabitems.length )
					{
						TableItem titemtab = new TableItem( inVarsTable, SWT.NONE );
						titemtab.setText( name );
					}
				}
			}
		} );
		btn.addSelectionListener(
		new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
		btn.addKeyListener(
		new KeyAdapter()
		{
			public void keyReleased(KeyEvent event)
			{
			}

		});


		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		btn.setLayoutData(gridData);
		btn.setText("<-");


		btn = new Button( compositeButtons, SWT.NONE );
		// Same naming and duplicate check as the "<-" button, but it targets inVarsTable1.
		btn.addMouseListener( new MouseAdapter()
		{
			// copy the selected tree entries into the right table, skipping ones already listed
			public void mouseUp(MouseEvent e)
			{
				TreeItem titems[] = varsTree.getSelection();
				TableItem tabitems[] = inVarsTable1.getItems();
				for( int i1 = 0; i1 < varsTree.getSelectionCount(); i1++ )
				{
					String name = "";
					String text = titems[i1].getText();
					String p = null;
					if( titems[i1].getParentItem() != null )
					{
						p = titems[i1].getParentItem().getText();
					}
					if( p == null )
					{
						name = text;
					}
					else
					{
						name = p+"."+text;
					}

					int k = 0;
					if( tabitems.length > 0 )
					{
						for( k = 0; k < tabitems.length; k++ )
						{
							if( tabitems[k].getText().equalsIgnoreCase( name ) )
							{
								break;
							}
						}
					}
					if( k == tabitems.length )
					{
						TableItem titemtab = new TableItem( inVarsTable1, SWT.NONE );
						titemtab.setText( name );
					}
				}
			}
		} );
		btn.addSelectionListener(
		new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
		btn.addKeyListener(
		new KeyAdapter()
		{
			public void keyReleased(KeyEvent event)
			{

			}

		});


		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END);
		btn.setLayoutData(gridData);
		btn.setText("->");

		Composite nameComp = new Composite(dialogGUIComposite, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END);
		gridData.horizontalIndent = 1;
		gridData.horizontalSpan = 25;
		nameComp.setLayoutData(gridData);

		GridLayout nameLayout = new GridLayout();
		nameLayout.numColumns = 6;
		nameLayout.verticalSpacing = 1;
		nameLayout.makeColumnsEqualWidth = true;
		nameLayout.marginHeight = 8;

		nameComp.setLayout( nameLayout );
		

		Label nameLabel = new Label( nameComp, SWT.NONE );
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		nameLabel.setLayoutData( gridData );
		nameLabel.setText( CallFlowResourceHandler.getString("RDCDialog.FileName") );

		final Text nameText = new Text( nameComp, SWT.BORDER );
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 4;
		nameText.setLayoutData( gridData );

		btn = new Button( nameComp, SWT.NONE );
		btn.addMouseListener( new MouseAdapter()
		{
			// ask for the target file and remember its absolute location
			public void mouseUp(MouseEvent e)
			{
			// path1 is the edited file's path relative to its project. path2 is the file-system
			// location of the workspace root.
			IPath path1 = ((IFileEditorInput)(LogicEditor.getCurrentEditor()).getEditorInput()).getFile().getProjectRelativePath();
				IPath path2 = ((IFileEditorInput)(LogicEditor.getCurrentEditor()).getEditorInput()).getFile().getWorkspace().getRoot().getLocation();


				// Drops only the extension, so "flows/main.cfl" is suggested as "flows/main".
				String oName = path1.removeFileExtension().toString();


				 SaveAsRDCDialog iDlg = new SaveAsRDCDialog( LogicEditor.getCurrentEditor().getSite().getShell() );
				 iDlg.setOriginalName( oName );
				 iDlg.create();
				 int rc = iDlg.open();
				 IPath tName = iDlg.getResult();

				 // A cancel or a null result leaves nameText and path unchanged, so any earlier
				 // choice is kept.
				 if( rc == Dialog.CANCEL )
					 return;
				 if( tName == null )
					 return;
				 nameText.setText( tName.toString() );
				 // Joined by plain string concatenation with no separator added. A root of "/ws"
				 // and a result of "/proj/a.rdc" give "/ws/proj/a.rdc".
				 path = path2.toString() + tName.toString();
			}
		} );


		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		btn.setLayoutData(gridData);
		btn.setText( CallFlowResourceHandler.getString("RDCDialog.FileBrowse") );


		//add a note label
		Composite compositeNote = new Composite(dialogGUIComposite, SWT.NONE);
		gl = new GridLayout();
		gl.verticalSpacing = 1;
		gl.makeColumnsEqualWidth = true;
		gl.marginHeight = 8;
		compositeNote.setLayout(gl);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END);
		gridData.horizontalIndent = 1;
		gridData.horizontalSpan = 25;
		compositeNote.setLayoutData(gridData);
		Label noteLabel = new Label(compositeNote, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		noteLabel.setLayoutData(gridData);
		noteLabel.setText(CallFlowResourceHandler.getString("RDCDialog.Label2"));

		return dialogGUIComposite;
	}
	/**
	 * Creates the chosen file, refreshes the workspace and closes the dialog.
	 * If the file already exists the dialog stays open.
	 */
	protected void okPressed()
	{
		// With no file chosen, creation and refresh are skipped, but the dialog still closes
		// below.
		if( path != null )
		{
			File f = new File( path );
			try{
				if( f.createNewFile() == false )
				{
					return;
				}
			} catch( IOException e ){
				// On an I/O failure the trace is printed, the error is shown and the dialog stays open.
				e.printStackTrace();
				MessageDialog.openError( getShell(), getShell().getText(), e.getLocalizedMessage() );
				return;
			}
			// The file was created through java.io, outside the workspace API, so the resource
			// tree does not show it until it is refreshed.
			WorkspaceModifyOperation op = new WorkspaceModifyOperation()
			{
				public void execute(IProgressMonitor m) throws CoreException
				{
					try
					{
						IWorkspace w = ResourcesPlugin.getWorkspace();
						IWorkspaceRoot r = w.getRoot();
						// Refreshes the whole workspace to full depth, not only the new file's
						// folder. It passes a null monitor instead of m, so this step reports no
						// progress.
						r.refreshLocal( IResource.DEPTH_INFINITE, null );
					} catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			};
			try{
				ProgressMonitorDialog d
				= new ProgressMonitorDialog
				( LogicEditor.getCurrentEditor().getSite().getWorkbenchWindow().getShell() );
				// fork=false runs the operation on the UI thread, and cancelable=true shows a
				// cancel button. A failure here is only printed; the file already exists and the
				// dialog still closes.
				d.run( false, true, op );
			} catch( Exception e ){
				e.printStackTrace();
			}
		}

		// Reached after a successful create or when no path was set, but not after the early
		// returns for an existing file or an I/O error.
		this.close();
	}
}
