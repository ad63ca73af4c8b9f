package com.ibm.voicetools.engines.mrcp;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * MRCPStringFieldEditor overrides StringFieldEdit to allow for only RTSP URL's.
 */
public class MRCPStringFieldEditor extends StringFieldEditor {

	/** 
	 * Default Constructor
	 */
	public MRCPStringFieldEditor() {
		super();
	}
	/**
	 * Standard Constructor ( name, label text, width, style, parent)
	 * @param name
	 * @param labelText
	 * @param width
	 * @param style
	 * @param parent
	 */
	public MRCPStringFieldEditor(
		String name,
		String labelText,
		int width,
		int style,
		Composite parent) {
		super(name, labelText, width, style, parent);
	}

	/**
	 * Standard Constructor ( name, label text, width, parent)
	 * @param name
	 * @param labelText
	 * @param width
	 * @param parent
	 */
	public MRCPStringFieldEditor(
		String name,
		String labelText,
		int width,
		Composite parent) {
		super(name, labelText, width, parent);
	}

	/**
	 * Standard Constructor( name, label text, parent)
	 * @param name
	 * @param labelText
	 * @param parent
	 */
	public MRCPStringFieldEditor (String name, String labelText,
		Composite parent) {
		super (name, labelText, parent);
	}
	
	/**
	 * Intercept StringFieldEdit.  Enforces RTSP URL format.
	 * @see org.eclipse.jface.preference.FieldEditor#doCheckState()
	 * @return true if state is valid
	 *
	 */
	protected boolean doCheckState() {
		
		String newText = "";
		String synthText = "";
		
		boolean retVal = true;
		
		newText = MRCPPreferences.recURL.getStringValue();
		synthText = MRCPPreferences.synURL.getStringValue();
		
		boolean resultRTSP = isURLOK( newText );
		// The synthesizer URL is checked only if the recognizer URL passes, so the error message
		// shown belongs to the first field that fails.
		if( resultRTSP == true )
			resultRTSP = isURLOK( synthText );
			
		if( ( resultRTSP == true ) )
		{ 
			retVal = true;
		}
		else
		{
			retVal = false;
		}
		
		return retVal;
	}
	
	/**
	 * Checks if url is valid format
	 * @param typedURL text from the UI
	 * @return returns true if ok, false if url not in correct format
	 */
	private boolean isURLOK( String typedURL )
	{
		boolean isOK = true;
		
		// null or "" passes here; emptiness is refused separately through
		// setEmptyStringAllowed(false).
		if( ( (typedURL == null)  || typedURL.equalsIgnoreCase("") ) )
		{
			// OK
		}
		else if( typedURL.length() > 0 && (typedURL.startsWith( "rtsp://") || typedURL.startsWith("rtspu://"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// OK
			setErrorMessage(null);
		}
		else
		{
			// NOT OK
			setErrorMessage(MRCPEnginesPlugin.getResourceString("MRCPPreferencePage.URLError")); //$NON-NLS-1$
			isOK = false;
		}
		return isOK;
		
	}

}
