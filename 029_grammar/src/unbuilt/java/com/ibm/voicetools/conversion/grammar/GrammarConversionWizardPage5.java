/*
 * Builds the last page of the grammar conversion wizard, which summarises each conversion result
 * and colours it by outcome. The constructor reads the wizard's result vector once and sets
 * errorsExist if any entry's text contains the localized fail status. The wizard must therefore
 * have its results ready when this page is built. createControl then uses that flag to pick the
 * pass or fail description, and lists the results in a read-only styled text whose line style
 * listener paints fail lines red and pass lines dark green.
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
	 * Chooses between the pass and fail description in createControl; it is set once in the
	 * constructor and never cleared.
	 */
	boolean errorsExist = false;

	public GrammarConversionWizardPage5(String pageName, String title,
			ImageDescriptor titleImage,
			GrammarConversionWizard conversionWizard) {
		super(pageName, title, titleImage);
		this.conversionWizard = conversionWizard;
		// The page is complete from the start because it only displays results and asks for no
		// input.
		this.setPageComplete(true);

		finalResults = conversionWizard.getFinalResults();

		for (int i = 0; i < finalResults.size(); i++) {
			// This is a substring test on each entry's text. The loop does not stop at the first
			// match, so the flag ends true if any entry matches.
			if (finalResults.elementAt(i).toString().indexOf(
					Messages.getString("Status.fail")) != -1)
				errorsExist = true;
		}
	}

	public void createControl(Composite parent) {
		WorkbenchHelp.setHelp(parent,
				"com.ibm.voicetools.grammar.doc.conversiongrammar_completion");
		GridLayout gl = new GridLayout(1, true);

		Composite main = createGroup(parent,
				Messages.getString("GrammarConversionWizardPage5.grouplabel"));
		main.setLayout(gl);

		if (!errorsExist)
			createLabel(main,
					Messages
							.getString("GrammarConversionWizardPage5.descriptionPass"));
		else
			createLabel(main,
					Messages
							.getString("GrammarConversionWizardPage5.descriptionFail"));

		createStyledText(main);
		setControl(main);
	}

	private Group createGroup(Composite parent, String name) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(name);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);

		return group;
	}

	private Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		GridData gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_FILL);
		// With a zero width hint, the wrapping label does not widen the group to its full text
		// length. It takes the width the fill gives it and wraps.
		gd.widthHint = 0;
		label.setLayoutData(gd);

		return label;
	}

	private StyledText createStyledText(Composite parent) {
		StyledText styledText = new StyledText(parent, SWT.MULTI
				| SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);

		if (!finalResults.isEmpty()) {
			for (int i = 0; i < finalResults.size(); i++) {
				// Each result gets a leading space, and newlines go only between entries. For
				// example, results "a" and "b" give " a\n b", with no empty last line.
				styledText.append(" " + finalResults.elementAt(i).toString());
				if (i != finalResults.size() - 1)
					styledText.append("\n");
			}

		}

		GridData gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_FILL);
		gd.widthHint = 0;
		gd.heightHint = 0;
		styledText.setLayoutData(gd);
		styledText.addLineStyleListener(new LineStyleListener() {
			// Colours a whole line according to whether it reports a fail or
			// a pass.
			public void lineGetStyle(LineStyleEvent event) {

				Vector styles = new Vector();
				String str = event.lineText;

				// Check if a fail or pass entry.
				if (str.indexOf(Messages.getString("Status.fail")) != -1) {
					// The range starts at lineOffset and spans the whole line. Fail is tested
					// first, so a line containing both status strings turns red.
					styles.add(new StyleRange(event.lineOffset,
							event.lineText.length(),
							Display.getCurrent().getSystemColor(
									SWT.COLOR_RED), null));
				} else if (str.indexOf(Messages.getString("Status.pass")) != -1) {
					styles.add(new StyleRange(event.lineOffset,
							event.lineText.length(),
							Display.getCurrent().getSystemColor(
									SWT.COLOR_DARK_GREEN), null));
				}

				// Copy and return the ranges.
				event.styles = new StyleRange[styles.size()];
				// A line with neither status string gets an empty style array and keeps the
				// default colour.
				styles.copyInto(event.styles);
			}

		});

		return styledText;

	}

	public IWizardPage getPreviousPage() {
		// Back always returns to the fourth page.
		return conversionWizard.getFourthPage();
	}

	

}
