/*
 * A dialog that edits the text of one table item as a grammar reference. The text field starts
 * with the item's text, and the OK button is enabled only while that text starts with "builtin:"
 * or "file:". OK, or Return while OK is enabled, writes the trimmed text back into the item and
 * closes. Close closes and leaves the item as it was. The modify listener and the Return handler
 * both read the ok field, which only createButtonsForButtonBar fills, so both need the buttons to
 * exist by the time the user types.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class EditBuiltinGrammar extends ToolsBasicDialog {
	/**
	 * Prefixes that make the entered text acceptable. They are matched case-sensitively, so
	 * "Builtin:" is refused.
	 */
	private String BUILTIN = "builtin:";
	private String FILE = "file:";
	/**
	 * The item this dialog edits. Its column 0 text fills the field when the dialog area is built
	 * and is overwritten on OK.
	 */
	private TableItem ti;
  
	private Button close = null;
	private Button ok = null;
  
  
	private Text textArea = null;
  
  
	/**
	 * Custom ids passed to createButton. The shared button listener tells the two buttons apart by
	 * them.
	 */
	private static final int CLOSE_ID = 12;
	private static final int OK_ID = 25;
  
	/**
	 * Set only by Close. Once it is true, later button clicks are ignored.
	 */
	private boolean viewDisposed = false;
  
	/*
	 * valid builtin: or file: content -- enable the ok button
	 */
	private ModifyListener GrammarURIlistener = new ModifyListener() {

		/*
		 * valid builtin: or file: content -- enable the ok button
		 * 
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent event) {
			String text = textArea.getText();
			// Case-sensitive prefix check on the untrimmed text, so leading blanks keep OK
			// disabled. The button is enabled or disabled here on each edit.
			if( text.startsWith(BUILTIN) || text.startsWith(FILE)) {
				ok.setEnabled(true);
			} else {
				ok.setEnabled(false);
			}
		}
	};
  
	private SelectionAdapter buttonListener = new SelectionAdapter() {

		/*
		 * @see SelectionListener#widgetSelected(SelectionEvent)
		*/
		public void widgetSelected(SelectionEvent event) {
			
			if(!viewDisposed) {
				// The button's widget data holds its id as an Integer, which this cast and switch
				// rely on.
				switch (((Integer) event.widget.getData()).intValue()) {
					case CLOSE_ID:
						viewDisposed = true;
						close();
						break;
					case OK_ID:
						// Trimming only affects trailing blanks here, since leading blanks keep OK
						// disabled. For example, "builtin:digits  " is stored as "builtin:digits".
						ti.setText(textArea.getText().trim());
						close();
						break;
				}
			}
		}
	};

	public EditBuiltinGrammar(Shell parent, TableItem i) {
		super(parent);
		ImageDescriptor id = ImageDescriptor.createFromFile(EditBuiltinGrammar.class,"images/gttMRCP.gif");
		setImage(id.createImage());
		this.setTitle(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.EditBuiltinTitle"));
		ti = i;
	}


	/**
	 * Creates the dialog area
	 *
	 * @param parent the parent composite
	 * @return Control
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// A null background restores the composite's default color.
		composite.setBackground(null);

		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 5;
		layout.numColumns = 1;
		composite.setLayout(layout);
		GridData g = new GridData();
		g.widthHint = 400;
		g.horizontalAlignment = GridData.FILL;
		g.grabExcessHorizontalSpace = true;
		g.verticalAlignment = GridData.FILL;
		g.grabExcessVerticalSpace = true;
		composite.setLayoutData(g);
		
		Composite bodyComposite = createComposite(composite, 5, 1);
		Label defaultLabel = new Label(bodyComposite, SWT.NONE);
		defaultLabel.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.gram1"));
		
		//Composite for Text Area 
		Composite bodyComposite1 = createComposite(composite, 5, 1);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		bodyComposite1.setLayoutData(gd);

		//Text entry for Grammar
		textArea = new Text (bodyComposite1, SWT.BORDER);
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		textArea.setLayoutData(gd);
		
		textArea.setEditable(true);
		// The text is set before the modify listener is added, so this initial fill runs no check.
		// OK stays disabled until the first edit, even when the item text already has a valid
		// prefix.
		textArea.setText(ti.getText());
		textArea.addModifyListener(GrammarURIlistener);
	    textArea.addTraverseListener(new TraverseListener()
	        {
	        	public void keyTraversed(TraverseEvent event)
	        	{
	        		// Return is consumed: setting detail to TRAVERSE_NONE stops the traversal, so
	        		// no default button is pressed. The text is committed only when OK is enabled;
	        		// otherwise Return does nothing.
	        		if (event.detail == SWT.TRAVERSE_RETURN)   {
	        			event.doit = true;
	        			event.detail = SWT.TRAVERSE_NONE;
	        			if (ok.isEnabled()) {
	        				ti.setText(textArea.getText().trim());
	        				close();
	        			}
	        		}
	        	}
	        }
	       );
		
		return composite;
	}

	/**
	 * Creates the buttons for the button bar
	 *
	 * @param parent  the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// OK starts disabled and is switched on or off only by the modify listener.
		ok = createButton(parent, OK_ID, IDialogConstants.OK_LABEL, true);
		ok.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.ok"));
		ok.setEnabled(false);
		ok.addSelectionListener(buttonListener);

		close = createButton(parent, CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		close.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.close"));
		close.addSelectionListener(buttonListener);
	}

}
