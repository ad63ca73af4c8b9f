package com.ibm.voicetools.grammar.testtool;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

/**
 * Keeps the Rule State button's enabled state and its text in step with the table selection.
 */
class TableSelectionListener extends SelectionAdapter {

	private final TestWithSpeechDialog dialog;

	TableSelectionListener(TestWithSpeechDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * The button is enabled first and may be disabled again below when the selection mixes states.
	 */
	public void widgetSelected(SelectionEvent e) {

		// Enable the Rule State button
		dialog.ruleStateButton.setEnabled(true);

		// Grab the table the selection was made in
		Table t = (Table) e.widget;

		// If multiple selections are made, enable the Rule State button
		// only if the state of the selected rules is the same (that is,
		// all selected rules are Enabled or all selected rules are
		// Disabled.)
		if (t.getSelectionCount() > 1) { // More than one row is selected
			boolean sameState = true; // Indicates staus for each row
			int[] selections = t.getSelectionIndices();

			// Check the state of each row
			for (int i = 0; i < t.getSelectionIndices().length - 1; i++) {
				if (!t.getItem(selections[i]).getText(2).equalsIgnoreCase(
						t.getItem(selections[i + 1]).getText(2))) {

					// Since the rows are different, no need to keep checking,
					// so break out of the for statement
					sameState = false;
					break;
				}
			}

			// A mixed selection disables the button, so one press can never flip rows in opposite
			// directions.
			if (sameState == false) {

				// Since the selected rows are different states,
				// disable the Rule State button
				dialog.ruleStateButton.setEnabled(false);

			} else { // The same state was determined for each row

				// Determine the button text based on the first selection
				// in the
				// list.

				if (t.getItem(selections[0]).getText(2)
						.equalsIgnoreCase(
								GrammarTestToolPlugin
										.getResourceString("GrammarTesttool.ruleDisabled"))) {

					// This rule is disabled, so change the button to Enable
					dialog.ruleStateButton
							.setText(GrammarTestToolPlugin
									.getResourceString("GrammarTesttool.enable"));
				} else {

					// This rule is enabled, so change the button to Disable
					dialog.ruleStateButton
							.setText(GrammarTestToolPlugin
									.getResourceString("GrammarTesttool.disable"));
				}
			}
		} else if (t.getSelectionCount() == 0) { // No row is selected

			// Nothing to act on, so disable the Rule State button
			dialog.ruleStateButton.setEnabled(false);

		} else { // Only one row is selected

			// Set the name of the button based on whether this rule is
			// enabled or disabled.
			if (t.getItem(t.getSelectionIndex()).getText(2)
					.equalsIgnoreCase(
							GrammarTestToolPlugin
									.getResourceString("GrammarTesttool.ruleDisabled"))) {

				dialog.ruleStateButton.setText(GrammarTestToolPlugin
						.getResourceString("GrammarTesttool.enable"));
				
			} else {

				dialog.ruleStateButton.setText(GrammarTestToolPlugin
						.getResourceString("GrammarTesttool.disable"));
				
			}
		}

	}

}
