package com.ibm.voicetools.voicexml.wizards.rdc;

import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/** 
 * This page allows the user to select a subset of parameters declared in
 * the sub-dialog. The user will supply a value for these parameters. 
 * 
 */
public class RDCWizardSecondPage extends WizardPage {

	private final static String helpPackageName = "com.ibm.voicetools.sed.editor.doc.rdcwizardtwo";

	private static final String noParameters = VoiceXMLResourceHandler.getString("RDCWizardNoParameters");
	private static final String checkToolTip = VoiceXMLResourceHandler.getString("RDCWizardSecondPageCheckToolTip");

	private RDCWizard rdcWizard;
	String[] parameterNames;
	private String[][] namesAndDefaultValues;
	private String[][] finalNamesAndValues;

	Button[] button;
	private Label[] label;
	Text[] text;

	/**
	 * The parameter names and their defaults are read once, here. Later changes in the wizard do
	 * not reach this page.
	 */
	public RDCWizardSecondPage(String name, String title, ImageDescriptor titleImage, RDCWizard rdcWizard) {
		super(name, title, titleImage);
		this.rdcWizard = rdcWizard;
		parameterNames = this.rdcWizard.getParameterNamesForSubdialog();
		namesAndDefaultValues = this.rdcWizard.getParamNamesAndDefaultValuesForSubdialog();

		// the wizard can always finish
		setPageComplete(true);
	}

	/**
	 * Moving on is always allowed, because checking no parameters is a valid choice.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}

	/**
	 * Return the names and the values of the parameters selected on this page
	 * @return value[n][0] is the name,
	 * 			value[n][1] is the value, n is the index number
	 * 			of the parameter 
	 */
	public String[][] getParameterNamesAndValues() {
		// make a list of the filtered parameter names the user wants to use
		Vector names = new Vector();
		Vector values = new Vector();
		String[][] value;

		// The button and text arrays exist only after createControl has built rows for declared
		// parameters. Index i is the same parameter in both arrays. With no parameters this
		// returns null. With parameters but none checked it returns a zero-length array.
		if (parameterNames.length > 0) {
			for (int i = 0; i < parameterNames.length; i++) {
				if (button[i].getSelection() == true) {
					names.add(button[i].getText());
					values.add(text[i].getText());
				}
			}

			// The array is sized to the checked rows only. For example, with three parameters
			// where the 1st and 3rd are checked, value[0] is the 1st and value[1] is the 3rd.
			value = new String[names.size()][2];

			for (int i = 0; i < names.size(); i++) {
				value[i][0] = (String) names.elementAt(i);
				value[i][1] = (String) values.elementAt(i);
			}

			return value;
		}

		// just return null if no parameters were declared
		return null;
	}

	public IWizardPage getNextPage() {
		return rdcWizard.getThirdPage();
	}

	public IWizardPage getPreviousPage() {
		return rdcWizard.getFirstPage();
	}

	public void createControl(Composite parent) {

		ScrolledComposite outerComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite container = new Composite(outerComposite, SWT.NONE);
		WorkbenchHelp.setHelp(container, helpPackageName);
		outerComposite.setContent(container);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);

		//  If this subdialog has declared parameters add check boxes and text fields.
		if (parameterNames.length > 0) {
			//add or change the parameter from the top of the sub-dialog accordingly
			finalNamesAndValues = new String[parameterNames.length][2];
			// With no default table, every parameter starts with an empty value.
			if (namesAndDefaultValues.length <= 0) {
				for (int i = 0; i < parameterNames.length; i++) {
					finalNamesAndValues[i][0] = parameterNames[i];
					finalNamesAndValues[i][1] = "";
				}
			} else {
				for (int i = 0; i < parameterNames.length; i++) {
					finalNamesAndValues[i][0] = parameterNames[i];
					finalNamesAndValues[i][1] = "";
					// Names are matched exactly and the first match wins. A parameter without a
					// default keeps "".
					for (int j = 0; j < namesAndDefaultValues.length; j++) {
						if (parameterNames[i].compareTo(namesAndDefaultValues[j][0]) == 0) {
							finalNamesAndValues[i][1] = namesAndDefaultValues[j][1];
							break;
						}
					}
				}
			}

			button = new Button[parameterNames.length];
			label = new Label[parameterNames.length];
			text = new Text[parameterNames.length];

			// Each row adds a checkbox and then a text field, so the two-column layout puts them
			// side by side.
			for (int i = 0; i < finalNamesAndValues.length; i++) {
				button[i] = new Button(container, SWT.CHECK);
				// Rows start unchecked with the text disabled. The listener below keeps the two in
				// step.
				button[i].setSelection(false);
				button[i].setToolTipText(checkToolTip);
				button[i].setVisible(true);
				button[i].setText(finalNamesAndValues[i][0]);
				button[i].setToolTipText(finalNamesAndValues[i][0]);

				text[i] = new Text(container, SWT.BORDER);
				text[i].setText(finalNamesAndValues[i][1]);
				text[i].setToolTipText(finalNamesAndValues[i][1]);
				text[i].setEnabled(false);
				text[i].setVisible(true);
			}

			// add a selection listener to each button: when unselected
			// the parameter value field will be grayed out
			for (int i = 0; i < parameterNames.length; i++) {
				button[i].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Button tempButton = ((Button) e.getSource());
						// The row is found by comparing buttons, so the index must match the text
						// array built above.
						int order = 0;
						for (int j = 0; j < parameterNames.length; j++) {
							if (tempButton.equals(button[j]) == true) {
								order = j;
							}
						}
						if (tempButton.getSelection() == true) {
							text[order].setEnabled(true);
						} else {
							text[order].setEnabled(false);
						}

					}

					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
			}
		} else // add an informational label that no parameters were declared
			{
			Label noParametersLabel = new Label(container, SWT.NONE);
			noParametersLabel.setText(noParameters);
			noParametersLabel.setVisible(true);
		}

		// ScrolledComposite does not size its content. The content gets its preferred size here,
		// and scrollbars appear when it exceeds 450x197.
		container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		outerComposite.setBounds(new Rectangle(0, 0, 450, 197));
		setControl(outerComposite);
	}

}
