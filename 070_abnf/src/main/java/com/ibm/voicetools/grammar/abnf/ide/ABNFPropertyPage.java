/*
 * Shows a property page that lets the user switch grammar compilation on or off for a grammar
 * file. The choice is stored as a persistent property on the resource, under the same key the
 * new-file wizard initializes. createContents builds the radio buttons only for files ending in
 * ".gram" or ".gra". Other files get a not-available label, and non-file resources get an empty
 * composite. initializeValues selects a button from the stored value, and performOk writes the
 * resource-text TRUE or FALSE string back.
 */
package com.ibm.voicetools.grammar.abnf.ide;

import com.ibm.voicetools.grammar.abnf.srceditor.ABNFSEFPlugin;
import com.ibm.voicetools.ide.Log;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * The PropertyPage that says whether the given grammar should be compiled
 * or not.
 * 
 */
public class ABNFPropertyPage 
  extends PropertyPage 
  implements IWorkbenchPropertyPage
{
	/**
	 * Created only for ".gram"/".gra" files, and null for any other resource.
	 */
	private Button enableButton;
	private Button disableButton;
	/**
	 * Built in createContents before anything reads or writes the property.
	 */
	private QualifiedName grammarCompiledKey;
	private IResource resource;
	
	private String ENABLE = ABNFSEFPlugin.getResourceString("ABNFPropertyPage.enable");
	private String DISABLE = ABNFSEFPlugin.getResourceString("ABNFPropertyPage.disable");
	private String COMPILED_GRAMMAR_TITLE = ABNFSEFPlugin.getResourceString("ABNFPropertyPage.compiledGrammarLabel");
	private String NOTAVAILABLE = ABNFSEFPlugin.getResourceString("ABNFPropertyPage.notAvailable");
	/**
	 * TRUE and FALSE are the strings actually stored in the property, so the stored text follows
	 * the plugin's resource strings.
	 */
	private String TRUE = ABNFSEFPlugin.getResourceString("ABNFPropertyPage.true");
	private String FALSE = ABNFSEFPlugin.getResourceString("ABNFPropertyPage.false");
	
	/**
	 * Context help id attached to the page's parent for F1 help.
	 */
	private String GRAMMAR_F1_HELP = "com.ibm.voicetools.grammar.doc.abnf_compiler_property";
		
	/**
	 * Returns a composite with the given number of grid columns that fills its cell in both
	 * directions.
	 */
	protected Composite createComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}
	
    public Control createContents(Composite parent){
		String error = "";
		grammarCompiledKey = new QualifiedName( ABNFSEFPlugin.getInstance().getBundle().getSymbolicName(), "compiledGrammarProperty");
		
		// Assumes the page is shown only for elements that are IResources; anything else fails
		// this cast.
		resource = (IResource) getElement();
		
		//Context help F1
		WorkbenchHelp.setHelp(parent, GRAMMAR_F1_HELP);
		
		// With no Default or Apply button, only OK reaches performOk.
		noDefaultAndApplyButton();
		Composite myComposite = new Composite(parent, SWT.NULL);
		myComposite.setLayout(new GridLayout());
		
		// The suffix check is case-sensitive: "menu.gram" gets the buttons, while "MENU.GRAM" and
		// "menu.txt" get the not-available label.
		if(resource.getType()==IResource.FILE){
			String extension = resource.getName();
			if( !extension.endsWith( ".gram" ) && !extension.endsWith( ".gra" ) ){
				createLabel( myComposite, NOTAVAILABLE );
			} else {
				Composite group = createGroup( myComposite, COMPILED_GRAMMAR_TITLE );
				enableButton = createRadioButton( group, ENABLE );
				disableButton = createRadioButton( group, DISABLE );
				initializeValues();
			}	
		}		
		return myComposite;
	}
	
	private Label createLabel(Composite myComposite, String labelText) {
		Label errorLabel = new Label(myComposite, SWT.LEFT | SWT.NULL);
		errorLabel.setText(labelText);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		errorLabel.setLayoutData(gridData);
		return errorLabel;
	}	
	 
	private Composite createGroup(Composite myComposite, String label) {
		Group group = null;
		group = new Group(myComposite,SWT.SHADOW_NONE );
		group.setText(label);
		group.setLayout(new GridLayout( ));
		GridData gd = new GridData();

		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);

		return group;
	}
	
	
	private Button createRadioButton( Composite myComposite, String label ){
		Button radioButton = new Button( myComposite, SWT.RADIO | SWT.LEFT );
		radioButton.setText( label );
		radioButton.setLayoutData(new GridData());		
		return radioButton;
	}
	
	/**
	 * Any stored value other than TRUE or the wizard's literal "true" selects disable. That
	 * includes no property at all (null) and the wizard's literal "false".
	 */
	private void initializeValues(){
		// Stays FALSE only when reading the property throws; a successful read replaces it,
		// possibly with null.
		String value = FALSE;
		try { 	
			value = resource.getPersistentProperty( grammarCompiledKey );
		} catch ( Exception e ){
			Log.log(this, e);
		}
		
		if ( value != null && ( value.equals( TRUE ) || value.equals( "true" ) ) ) {
			enableButton.setSelection( true );
		} else {
			disableButton.setSelection( true );
		}
	}	
	/**
	 * Stores TRUE when enable is selected and FALSE otherwise. It returns true even when the write
	 * fails, so the dialog still closes.
	 */
	public boolean performOk(){
		
		try {
			if ( enableButton.getSelection() )
				resource.setPersistentProperty( grammarCompiledKey, TRUE );
			else 
	 			resource.setPersistentProperty( grammarCompiledKey, FALSE );
		} catch ( Exception e ){
			Log.log(this, e);
		}
		
		return true;
	}	
}
