/*
 * The fourth page of the RDC wizard holds a file name field preset to ".es" and a scrollable grid
 * with one row per field of the subdialog. Each row has a name label, a spacer and a text box
 * holding the default value. The rows come from RDCWizard when the page is constructed, and
 * createControl builds the widgets. getFileName and getCurrentFieldNamesAndDefaultValues read
 * those widgets, so they need createControl to have run. The page counts as complete from the
 * start, and Back always returns to the wizard's third page.
 */
package com.ibm.voicetools.voicexml.wizards.rdc;

import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Fourth page of the RDC wizard. The user enters the file name and sets the
 * field values there.
 */

public class RDCWizardFourthPage extends WizardPage {

	private RDCWizard rdcWizard;

	/**
	 * Each row is {field name, default value}, and the number of rows sets how many label, spacer
	 * and text triples createControl makes.
	 */
	private String[][] fieldNamesAndDefaultValues;

	private static final String defaultFileNameText = ".es";

	private Label fileNameLabel;

	private Text fileNameText;

	private Label [] label;
	
	private Label [] spaceLabel1;

	private Text [] text;
	
	private static final String helpPackageName = "com.ibm.voicetools.sed.editor.doc.rdcwizardfour";

	private static final String fileName =  VoiceXMLResourceHandler.getString("RDCWizardFileName");
	
	private static final int maxControls = 10;
	
	public RDCWizardFourthPage(String name, String desc, ImageDescriptor image,
			RDCWizard rdcWiz) {
		super(name, desc, image);
		rdcWizard = rdcWiz;
		fieldNamesAndDefaultValues = rdcWizard
				.getFieldNamesAndDefaultValuesForSubdialog();
		setPageComplete(true);
	}

	public String getFileName() {
		return fileNameText.getText();
	}

	protected String[][] getCurrentFieldNamesAndDefaultValues() {
		// The rows come back in array order, with the label text as the name and the text box
		// content as the value the user may have edited.
		String[][] currentValues = new String [fieldNamesAndDefaultValues.length][2];								
		for( int i = 0; i < fieldNamesAndDefaultValues.length; i++ ){
			currentValues[i][0] = label[i].getText();
			currentValues[i][1] = text[i].getText();
		}
		return( currentValues );
	}

	public IWizardPage getPreviousPage() {
		return rdcWizard.getThirdPage();
	}

	public void createControl(Composite parent) {

		Composite page = new Composite(parent, SWT.NONE);
		WorkbenchHelp.setHelp(page,
				helpPackageName);
		

		// The top level composite is divided into two fields composite &
		// file name composite
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		page.setLayout(layout);

		Composite fileNameComposite = new Composite(page, SWT.NONE);
		GridLayout fileLayout = new GridLayout();
		fileLayout.numColumns = 2;
		fileNameComposite.setLayout(fileLayout);

		//create label and text  
		fileNameLabel = new Label( fileNameComposite, SWT.NONE);
		fileNameLabel.setText(fileName);
		fileNameLabel.setVisible( true );
		GridData gData = new GridData();
		gData.widthHint = 60;
		fileNameLabel.setLayoutData(gData);
		
		fileNameText = new Text(fileNameComposite, SWT.BORDER);
		fileNameText.setText(defaultFileNameText);
		fileNameText.setVisible( true );
		gData = new GridData();
		gData.widthHint = 221;
		fileNameText.setLayoutData(gData);

		ScrolledComposite scrolledComposite = new ScrolledComposite(page,
				SWT.H_SCROLL | SWT.V_SCROLL);
		Composite fieldsComposite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(fieldsComposite);
		GridLayout fieldsLayout = new GridLayout();
		fieldsLayout.numColumns = 3;
		fieldsComposite.setLayout(fieldsLayout);
		
		label = new Label [ fieldNamesAndDefaultValues.length ];
		spaceLabel1 = new Label [ fieldNamesAndDefaultValues.length ];
		text = new Text [ fieldNamesAndDefaultValues.length ];

		// When a text box gains focus and its top lies above the origin or below the visible
		// client area, the view scrolls so that its top is at the origin; for example, with the
		// origin at y 0, a height of 130 and a box at y 160, the origin moves to 160.
		FocusListener fl = new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (!(e.getSource() instanceof Control))
					return;
				Control control = (Control) e.getSource();
				int controlTopY = control.getBounds().y;
				Point origin = scrolledComposite.getOrigin();
				// Check if we need to move the view
				if (controlTopY > (origin.y + scrolledComposite.getClientArea().height)
						|| controlTopY < origin.y) {
					scrolledComposite.setOrigin(scrolledComposite.getOrigin().x, controlTopY);
				}
			}

			public void focusLost(FocusEvent e) {
			}
		};

		for ( int i = 0; i < fieldNamesAndDefaultValues.length; i++ ) {
			// create label
			label[i] = new Label(fieldsComposite, SWT.NONE);
			label[i].setText(fieldNamesAndDefaultValues[i][0]);
			label[i].setToolTipText(fieldNamesAndDefaultValues[i][0]);
			label[i].setVisible( true );
			gData = new GridData();
			gData.widthHint = 150;
			label[i].setLayoutData(gData);	
			
			spaceLabel1[i] = new Label(fieldsComposite, SWT.NONE );
			gData = new GridData();
			gData.widthHint = 2;
			spaceLabel1[i].setLayoutData( gData );
			
			// create text
			text[i] = new Text( fieldsComposite, SWT.BORDER );
			gData = new GridData();
			gData.widthHint = 200;	
			text[i].setLayoutData(gData);
			text[i].setText(fieldNamesAndDefaultValues[i][1]);
			// The counter starts a new line after the first space once more than 50 characters
			// have passed since the last break; for example, in a 120-character value with a space
			// at index 54, the break comes after that space, and the count restarts there. Shorter
			// values are used as the tooltip unchanged.
			if ( fieldNamesAndDefaultValues[i][1] != null && fieldNamesAndDefaultValues[i][1].length() > 50) {
				// wrap long tooltips at the first space after 50 characters
				StringBuffer buff = new StringBuffer();
				String str = fieldNamesAndDefaultValues[i][1];
				int len = fieldNamesAndDefaultValues[i][1].length();
				int currentCharCount = 0; 
				for (int j = 0; j < len; j++) {
					buff.append(str.charAt(j));					
					currentCharCount += 1;
					if (currentCharCount > 50) {
						if (str.charAt(j) == ' ') {
							buff.append("\n");
							currentCharCount = 0;
						}
					}
				}				
				text[i].setToolTipText(buff.toString());	
				text[i].setVisible( true );	
				text[i].addFocusListener(fl);
			} else {
				text[i].setToolTipText(fieldNamesAndDefaultValues[i][1]);
				text[i].setVisible( true );	
				text[i].addFocusListener(fl);
			}
		}
		
		

		// The scrolled composite does not size its content here, so the fields composite gets its
		// preferred size; without this the fields would have no size and would not show.
		fieldsComposite
				.setSize(fieldsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		GridData gd = new GridData();
		// The viewport is fixed at 410 by 130 pixels, so rows beyond that height are reached by
		// scrolling.
		gd.heightHint = 130;
		gd.widthHint = 410;
		scrolledComposite.setLayoutData(gd);
				
		page.setBounds( new Rectangle(0, 0, 450, 197));
		
		setControl(page);
	}
	
	
	
	
}
