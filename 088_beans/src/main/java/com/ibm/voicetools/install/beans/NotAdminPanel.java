package com.ibm.voicetools.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Panel telling the user that Administrator rights are required to install the product
 */

public class NotAdminPanel extends ExtendedWizardPanel implements ConsoleWizardBean
{

	// strings used for internationalization
	String resourceString = "com.ibm.voicetools.install.beans.MsgResources"; 

	/**
	 * These stay null until initialize runs. consoleInteraction and createUI dereference them, and
	 * any resulting exception is only logged.
	 */
	TextDisplayComponent NotAnAdminTitle = null;
    TextDisplayComponent NotAnAdminMsg = null;

	/**
	 * for console access
	 * @param evt InstallShield event for this bean
	 */
	public void consoleInitialize(WizardBeanEvent evt) {
		try { 
			initialize();
		} catch (Exception e) {
			logEvent(this, "err", e);
		}
	}

	/**
	 * for console access
	 * @param evt InstallShield event for this bean
	 */
	public void consoleInteraction(WizardBeanEvent evt) {
		try {
			NotAnAdminTitle.consoleInteraction();
			NotAnAdminMsg.consoleInteraction();
		} catch (Exception e) {
			logEvent(this, "err", e);
		}
	}

	/**
	 * Called just after the bean is instantiated, instead of the constructor
	 */
	protected void initialize() {
		super.initialize();
		String[] subString = null;
		try {

			WizardUI wui = getWizard().getUI();
			// In console mode the components are still built but never added to the content pane;
			// they reach the user only through consoleInteraction.
			if (wui instanceof AWTWizardUI) {
	   			getContentPane().setLayout(new BorderLayout());
			}

			Panel p = new Panel(new BorderLayout());
			// GridLayout(4,0) fixes four rows and derives the columns from the count: with two
			// components that is ceil(2/4) = 1 column. The lower two rows stay empty, so the text
			// sits in the top half.
			Panel p1 = new Panel(new GridLayout(4,0));
			
			// initialize the argument strings for the message formatting placeholders
			subString = new String[1];

            NotAnAdminTitle = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString, "NotAnAdminTitle"), true);

            // The product name fills {0} in NotAnAdminMsg.
            subString[0] = LocalizedStringResolver.resolve(resourceString, "ProductName");
            NotAnAdminMsg = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString, "NotAnAdminMsg", subString), true);

            p1.add( NotAnAdminTitle );
            p1.add( NotAnAdminMsg );

			p.add(p1, "Center");

			if (wui instanceof AWTWizardUI) {
				NotAnAdminTitle.setFont(new Font("Dialog",Font.BOLD,12));
				getContentPane().add(p, "Center");
			}

		} catch (Exception e) {
			// Failures are logged, not rethrown, so the wizard still shows the panel, possibly
			// without its text.
			logEvent(this, "err", e);
		}

	}

    /** 
     * creates the ui for this bean
     * @param evt InstallShield event for this bean
     */
    protected void createUI(WizardBeanEvent evt) {
		try{
			super.createUI(evt);

			NotAnAdminTitle.createComponentUI();
			NotAnAdminMsg.createComponentUI();

		} catch (Exception e) {
			logEvent(this, "err", e);
		}

    }


}
