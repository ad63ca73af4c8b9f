/*
 * Shows a modal details dialog for one grammar row of a table, reading everything from the row's
 * `TableItem`. The dialog area shows the item text as the grammar name and a read-only text box.
 * The box holds the compiled grammar's compiler messages, or the row's status message when there
 * are none, followed by lists of missing and auto-added words. A single Close button closes the
 * dialog. `unkownWords` separately turns a semicolon-separated "word=number" string into a list of
 * distinct words.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Show some details about Grammar generation
 *
 */
public class ShowDetails extends ToolsBasicDialog {
	/**
	 * Source row; `createDialogArea` reads its text and its data under the keys "package" and
	 * "StatusMessage", so it must be non-null.
	 */
	TableItem ti;
	/**
	 * Assigned in `createButtonsForButtonBar`.
	 */
	Button close = null;
	private Image image = null;
	/**
	 * Closes the dialog when the Close button is clicked.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent click) {
			close();
		}
	};

	public ShowDetails(Shell ashell, TableItem ti) {
		super(ashell);

		ImageDescriptor images =
			ImageDescriptor.createFromFile(com.ibm.voicetools.grammar.testtool.mrcp.ShowDetails.class, "images/gttMRCP.gif");
		image = images.createImage();

		setImage(image);
		setTitle(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ShowDetailsTitle"));
		this.ti = ti;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setBackground(null);
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData();
		// Preferred 400 by 200 size; FILL with grab lets the area stretch when the dialog is
		// resized.
		gridData.widthHint = 400;
		gridData.heightHint = 200;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;

		composite.setLayoutData(gridData);

		// Show Grammar Name
		Composite gram_composite = createComposite(composite, 5, 1);
		Label name_label = new Label(gram_composite, SWT.NONE);
		name_label.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.grammarName2") + "  " + ti.getText());

		// Show Grammar Details.
		Composite warnings_composite = createComposite(composite, 5, 1);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;

		warnings_composite.setLayoutData(gridData);
		// All output goes into this one box: `setText` sets the first content and later sections
		// are appended.
		final Text UnknownWords =
			new Text(warnings_composite,
				SWT.BORDER
					| SWT.V_SCROLL
					| SWT.H_SCROLL);

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		UnknownWords.setEditable(false);
		UnknownWords.setLayoutData(gridData);
		// A row without a compiled grammar under "package" shows only the bad-package message.
		ICompiledGrammar cg = (ICompiledGrammar) ti.getData("package");
		if (cg != null) {
			String Errors = cg.getCompilerMessages();

			// Whitespace-only compiler output counts as empty and falls back to the status
			// message.
			if ((Errors != null) && (Errors.trim().length() != 0)) {
				// When the messages contain "chksum", everything up to and including the first
				// CRLF is dropped, so "A chksum\r\nB" shows "B"; without a CRLF the text is kept
				// whole.
				if (Errors.indexOf("chksum") > -1) {
					int idx = Errors.indexOf("\r\n");
					if (idx > -1)
						Errors = Errors.substring(idx + 2);
				}
				UnknownWords.setText(Errors);
			}
			else {

				String statusMsg = (String) ti.getData("StatusMessage");
				// A missing status message leaves the box empty before the word lists are
				// appended.
				if (statusMsg != null)
					UnknownWords.setText(statusMsg + "\n");

			}
			String[] missingWords = cg.getMissingWords();
			Log.log(this, "Unkown Words = " + missingWords);

			// Each list gets a heading line, and each word sits on its own line indented three
			// spaces; empty or null arrays add nothing.
			if ((missingWords != null) && (missingWords.length > 0)) {
				UnknownWords.append("\n" + MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.unknown") + "\n");
				for (int i = 0; i < missingWords.length; i++)
					UnknownWords.append("   " + missingWords[i] + "\n");
			}
			// Problem words are the ones listed under the auto-added heading.
			String[] autoAdded = cg.getProblemWords();
			Log.log(this, "Auto-Added Words = " + autoAdded);

			if ((autoAdded != null) && (autoAdded.length > 0)) {
				UnknownWords.append("\n" + MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.autoAddedWords") + "\n");
				for (int i = 0; i < autoAdded.length; i++)
					UnknownWords.append("   " + autoAdded[i] + "\n");
			}
		}
		else {
			UnknownWords.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.badPackage"));
		}

		return composite;
	}
	protected void createButtonsForButtonBar(Composite parent) {

		// Close is made the default button, so Enter triggers it.
		close = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		close.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.close"));
		close.addSelectionListener(buttonListener);
	}

	/**
	 * Parses "a=1;b=2;a=3;x~y=4" into ["a","b"]: the part before "=" is kept, order of first
	 * appearance is preserved, duplicates are skipped and words containing "~" are skipped. Null
	 * input gives an empty array.
	 */
	protected String[] unkownWords(String results) {
		ArrayList unknownwords = new ArrayList();
		String ukw = null;
		try {
			if (results != null) {
				StringTokenizer st = new StringTokenizer(results, ";");
				// `StringTokenizer` skips empty tokens, so ";;a=1" counts one token and the loop
				// runs once.
				int wordCount = st.countTokens();
				for (int x = 0; x < wordCount; x++) {
					ukw = st.nextToken(); // token has the form word=number
					StringTokenizer st2 = new StringTokenizer(ukw, "=");
					// A token made only of "=" has no piece to return, and the exception reaches
					// the outer catch, so the whole method returns null.
					ukw = st2.nextToken();
					// skip duplicates and words containing ~
					try {
						if ((!unknownwords.contains(ukw)) && (ukw.indexOf("~") == -1)) {
							unknownwords.add(ukw);
							Log.log(this, "ukw = " + ukw);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			String[] gStrings = new String[unknownwords.size()];
			unknownwords.toArray(gStrings);
			return gStrings;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Callers get null rather than a partial list on any failure.
			return null;
		}

	}

}
