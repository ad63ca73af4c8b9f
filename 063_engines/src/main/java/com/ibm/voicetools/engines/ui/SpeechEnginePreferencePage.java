/*
 * Builds a preference page with one radio button for each registered engine that has a UI. Each
 * button's listener records its engine descriptor, and performOk switches the current engine only
 * when that recorded descriptor is not the one EnginesPlugin reports as selected. performDefaults
 * restores the first UI engine's button.
 */
package com.ibm.voicetools.engines.ui;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.nls.EngineResourceHandler;
import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.registry.EngineRegistryReader;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * This class provides global preference page for selecting speech engines.
 * 
 *  
 */
public class SpeechEnginePreferencePage 
	extends PreferencePage
	implements IWorkbenchPreferencePage {
	/**
	 * Stays null until a selection event arrives. Setting a button checked in code fires no event,
	 * so pressing OK without clicking anything changes nothing.
	 */
	protected EngineDescriptor engineSelection;
	/**
	 * Stays null when no engine has a UI, and then performDefaults returns at once.
	 */
	private Button defaultButton;

	public SpeechEnginePreferencePage() {
		super();
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite c = new Composite( parent, SWT.NONE );
		c.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		c.setLayout( new GridLayout() );
		Label l = new Label( c, SWT.NONE );
		l.setLayoutData( new GridData() );
		l.setText( EngineResourceHandler.getString("SpeechEnginePreferencePage.MESSAGE") ); //$NON-NLS-1$
		// The registry order sets the button order, and with it which engine counts as the
		// default.
		EngineDescriptor[] engines = EngineRegistryReader.getEngines();
		for ( int i = 0; i < engines.length; ++i ) {
			if ( engines[i].hasUI() ) {
				Button b = addRadioButton( c, engines[i] );
				// defaultButton is the first button added, i.e. the first engine that has a UI.
				if ( defaultButton == null ) { // make first the default button
					defaultButton = b;
				}
			}
		}
		return c;
	}
	
	private Button addRadioButton( Composite parent, EngineDescriptor eng ) {
		Button b = new Button( parent, SWT.RADIO );
		b.setText( eng.getLabel() );
		b.setToolTipText( eng.getTooltip() );
		// The pre-check compares the engine label with the stored preference string. Its
		// setSelection call does not set engineSelection.
		if ( eng.getLabel().equals(EnginesPlugin.getSelectedEnginePreference()) ) {
			b.setSelection(true);
		}
		String plugin = eng.getHelpPlugin();
		String contextId = eng.getHelpContext();
		// Help is attached only when both parts exist; a plugin "a" and a context "b" give the
		// help id "a.b".
		if ( plugin != null && contextId != null ) {
			WorkbenchHelp.setHelp( b, plugin + "." + contextId ); //$NON-NLS-1$
		}
		b.addSelectionListener( new EngineSelectionListener( this, eng ) );
		return b;
	}
	
	/**
	 * @see PreferencePage#performDefaults
	 */
	protected void performDefaults() {
		// Only the default engine's radio button stays checked, and OK then chooses that engine.
		if ( defaultButton == null ) {
			return;
		}
		// These are the page composite's children, which include the message Label, hence the
		// instanceof filter. SWT does not clear other radio buttons when one is checked in code,
		// so each must be set explicitly.
		Control[] children = defaultButton.getParent().getChildren();
		for ( int i = 0; i < children.length; ++i ) {
			if ( children[i] instanceof Button ) {
				( (Button) children[i] ).setSelection( children[i] == defaultButton );
			}
		}
		// Because setSelection fires no event, the listener is notified by hand so that
		// engineSelection becomes the default engine's descriptor.
		defaultButton.notifyListeners( SWT.Selection, new Event() );
	}


	
	/**
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// The descriptors are compared by reference. The method always returns true, so the page
		// never keeps the dialog from closing.
		if ( engineSelection != null && engineSelection != EnginesPlugin.getSelectedEngine() ) {
			setToolkitEngine( engineSelection );
		}
		return true;
	}

	protected void setToolkitEngine( EngineDescriptor descriptor ) {
		EnginesPlugin.setCurrentEngine(descriptor);
	}

	static class EngineSelectionListener extends SelectionAdapter {
		private final EngineDescriptor descriptor;
		private final SpeechEnginePreferencePage page;

		EngineSelectionListener(SpeechEnginePreferencePage page, EngineDescriptor descriptor) {
			this.page = page;
			this.descriptor = descriptor ;
		}

		/**
		 * Only the choice is recorded here; the engine is changed later, in performOk.
		 */
		public void widgetSelected( SelectionEvent event ) {
			page.engineSelection = descriptor;
		}
	}
}
