/*
 * Shows the completion page: a pass or fail summary label above a read-only text that lists the
 * conversion results one per line, with failures in red and passes in dark green. The constructor
 * takes the results vector from the wizard and sets errorsExist once. createControl fills the text
 * later from that vector. Both the fail check and the line colouring match the localized status
 * strings from Messages as substrings.
 */
package com.ibm.voicetools.conversion.grammar;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.help.WorkbenchHelp;

public class GrammarConversionWizardPage5 extends WizardPage {

	private GrammarConversionWizard conversionWizard;
	protected Vector finalResults;
	/**
	 * Set once in the constructor, when any result line contains the fail status text.
	 */
	boolean errorsExist = false;

	public GrammarConversionWizardPage5(String pageName, String title,
			ImageDescriptor image, GrammarConversionWizard wizard) {
		super(pageName, title, image);
		conversionWizard = wizard;
		setPageComplete(true);
		finalResults = conversionWizard.getFinalResults();
		for (int i = 0; i < finalResults.size(); i++) {
			if (finalResults.elementAt(i).toString().indexOf(Messages.getString("Status.fail")) != -1) { //$NON-NLS-1$
				errorsExist = true;
			}
		}
	}

	public void createControl(Composite parent) {

		//Add F1 help
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.grammar.doc.conversiongrammar_completion");
					
		GridLayout layout = new GridLayout(1, true);
		Group grp = createGroup(parent, Messages.getString("GrammarConversionWizardPage5.grouplabel")); //$NON-NLS-1$
		grp.setLayout(layout);
		// The summary text depends only on errorsExist, which was computed when the page was
		// constructed.
		if (!(errorsExist)) {
			createLabel(grp, Messages.getString("GrammarConversionWizardPage5.descriptionPass")); //$NON-NLS-1$
		} else {
			createLabel(grp, Messages.getString("GrammarConversionWizardPage5.descriptionFail")); //$NON-NLS-1$
		}
	
		createStyledText(grp);
		setControl(grp);
	}

	
	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(text);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}


	private Label createLabel(Composite parent, String label) {
		Label ll = new Label(parent, SWT.WRAP);
		ll.setText(label);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 0;
		ll.setLayoutData(gd);
		return ll;
	}
	
	private StyledText createStyledText(Composite parent) {
		StyledText st = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.BORDER | SWT.V_SCROLL);			
		
		// Each entry gets a leading space, and a newline goes between entries but not after the
		// last one. Three results therefore give three lines with no empty line at the end.
		if (!(finalResults.isEmpty())) {
			for (int i = 0; i < finalResults.size(); i++) {
				st.append(" " + finalResults.elementAt(i).toString()); //$NON-NLS-1$
				if (i != finalResults.size() - 1) {
					st.append("\n"); //$NON-NLS-1$
				}
			}
		}
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 0;
		// Zero size hints stop the text from sizing itself to its content. It fills the space that
		// is left, and the scroll bars handle longer output.
		gd.heightHint = 0;
		st.setLayoutData(gd);
		
		
		
		st.addLineStyleListener(new LineStyleListener() {
			// Called for each line as it is drawn, and the whole line gets one colour. Fail is
			// tested first, so a line that contains both markers is red. A line with neither
			// marker gets an empty style array and keeps the default colour.
			public void lineGetStyle(LineStyleEvent e) {
				Vector styles = new Vector();
				 String badWord = e.lineText;
				if (badWord.indexOf(Messages.getString("Status.fail")) != -1) { //$NON-NLS-1$
					styles.add(new StyleRange(e.lineOffset, e.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_RED), null));
		
				} else if (badWord.indexOf(Messages.getString("Status.pass")) != -1) { //$NON-NLS-1$
					styles.add(new StyleRange(e.lineOffset, e.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN), null));					
				}

				// Convert the vector into an array and save on the event object
				e.styles = new StyleRange[styles.size()];
				styles.copyInto(e.styles);	
			}
		});

		return st;
	}


	/**
	 * Go to the previous wizard page
	 */
	public IWizardPage getPreviousPage() {
		return conversionWizard.getFourthPage();
	}
	

}
