package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * One step of a simulated call: shows what the node says to the caller and takes the caller's
 * answer: one of the node's choices, or, when the node asks without offering choices (choices
 * null), what the caller says or keys in. A node with no choices to offer only speaks. OK goes on
 * to the next node; Cancel ends the call.
 */
public class SimulationDialog extends BasicDialog {

	private final String prompt;
	private final String[] choices;
	private List choiceList;
	private Text answer;
	private String selection;

	/**
	 * @param prompt what the node says
	 * @param choices the answers offered (null entries are left out), or null for a free answer
	 */
	public SimulationDialog(String prompt, String[] choices) {
		super(activeShell(), CallFlowResourceHandler.getString("SimulationDialog.Title")); //$NON-NLS-1$
		this.prompt = prompt == null ? "" : prompt; //$NON-NLS-1$
		this.choices = choices;
	}

	private static Shell activeShell() {
		LogicEditor editor = LogicEditor.getCurrentEditor();
		if (editor != null && editor.getSite() != null)
			return editor.getSite().getShell();
		return Display.getDefault().getActiveShell();
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createLabel(composite, CallFlowResourceHandler.getString("SimulationDialog.Prompt")); //$NON-NLS-1$
		Text said = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		said.setText(prompt);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 300;
		said.setLayoutData(data);
		if (choices != null && !hasChoice())
			return composite;
		createLabel(composite, CallFlowResourceHandler.getString("SimulationDialog.Answer")); //$NON-NLS-1$
		if (choices != null) {
			choiceList = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
			for (int i = 0; i < choices.length; i++)
				if (choices[i] != null)
					choiceList.add(choices[i]);
			if (choiceList.getItemCount() > 0)
				choiceList.select(0);
			choiceList.setLayoutData(new GridData(GridData.FILL_BOTH));
		} else {
			answer = new Text(composite, SWT.BORDER);
			answer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return composite;
	}

	private boolean hasChoice() {
		for (int i = 0; i < choices.length; i++)
			if (choices[i] != null)
				return true;
		return false;
	}

	protected void okPressed() {
		if (choiceList != null && choiceList.getSelectionIndex() >= 0)
			selection = choiceList.getItem(choiceList.getSelectionIndex());
		else if (answer != null && answer.getText().length() > 0)
			selection = answer.getText();
		super.okPressed();
	}

	/** The caller's answer, or null when none was given. */
	public String getSelection() {
		return selection;
	}
}
