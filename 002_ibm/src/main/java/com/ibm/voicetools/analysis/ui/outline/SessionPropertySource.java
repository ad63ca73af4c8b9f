package com.ibm.voicetools.analysis.ui.outline;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;

import java.text.DecimalFormat;
import java.util.Vector;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property source for a MRCP session object.
 */

public class SessionPropertySource implements IPropertySource {

	private static final String SESSION_ID = "SESSION_ID";						//$NON-NLS-1$
	private static final String END_TIME_ID = "END_TIME_ID";					//$NON-NLS-1$
	private static final String START_TIME_ID = "START_TIME_ID";				//$NON-NLS-1$
	private static final String DURATION_ID = "DURATION_ID";					//$NON-NLS-1$
	private static final String COMPLETED_ID = "COMPLETED_ID";					//$NON-NLS-1$
	private static final String GENDER_ID = "GENDER_ID";						//$NON-NLS-1$
	private static final String LAST_UTTERANCE_ID = "LAST_UTTERANCE_ID";		//$NON-NLS-1$

	private static final String TURN_COUNT_ID = "TURN_COUNT_ID";							//$NON-NLS-1$
	private static final String LONGEST_TURN_ID = "LONGEST_TURN_ID";						//$NON-NLS-1$
	private static final String AVERAGE_TURN_DURATION_ID = "AVERAGE_TURN_DURATION_ID";		//$NON-NLS-1$
	
	

	/**
	 * This is null until set through the one-argument constructor or setSession.
	 */
	private MrcpSession session = null;

	/**
	 * Constructor 
	 */
	public SessionPropertySource() {
		super();
	}

	/*
	 * Constructor 
	 */
	public SessionPropertySource(MrcpSession vr) {
		super();
		session = vr;
	}

	public Object getEditableValue() {
		return session;
	}

	/**
	 * Only the last utterance, completion code and gender get cell editors. The plain
	 * PropertyDescriptor entries are read-only in the property sheet.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Create the vector for holding all descriptors.
		Vector descriptors = new Vector();
		// Add the general category for General stuff
		String category = Wvs51Plugin.getResourceString("SessionPropertiesPage.0"); //$NON-NLS-1$
		// Add the properties but read only
		PropertyDescriptor descriptor;
		
		// Add all the fields from the session model
		descriptor = new PropertyDescriptor(SESSION_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.1")); //$NON-NLS-1$
		descriptor.setCategory(category);
		descriptors.add(descriptor);
		
		descriptor = new PropertyDescriptor(START_TIME_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.2")); //$NON-NLS-1$
		descriptor.setCategory(category);
		descriptors.add(descriptor);
		
		descriptor = new PropertyDescriptor(END_TIME_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.3")); //$NON-NLS-1$
		descriptor.setCategory(category);
		descriptors.add(descriptor);
		
		descriptor = new PropertyDescriptor(DURATION_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.4")); //$NON-NLS-1$
		descriptor.setCategory(category);
		descriptors.add(descriptor);
		

		TextPropertyDescriptor text = new TextPropertyDescriptor(LAST_UTTERANCE_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.5")); //$NON-NLS-1$
		text.setCategory(category);
		descriptors.add(text);
		

		// Load the combo box for completion codes
		ComboBoxPropertyDescriptor cboText = new ComboBoxPropertyDescriptor(COMPLETED_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.6"), MrcpSession.completion_codes); //$NON-NLS-1$
		cboText.setCategory(category);
		descriptors.add(cboText);

		// Load the combo box for gender
		ComboBoxPropertyDescriptor cboTextGender = new ComboBoxPropertyDescriptor(GENDER_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.7"), MrcpSession.genders); //$NON-NLS-1$
		cboTextGender.setCategory(category);
		descriptors.add(cboTextGender);
		
		// Turn statistics
		descriptor = new PropertyDescriptor(TURN_COUNT_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.8")); //$NON-NLS-1$
		descriptor.setCategory(category);
		descriptors.add(descriptor);
		
		descriptor = new PropertyDescriptor(LONGEST_TURN_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.9")); //$NON-NLS-1$
		descriptor.setCategory(category);
		descriptors.add(descriptor);
		
		descriptor = new PropertyDescriptor(AVERAGE_TURN_DURATION_ID, Wvs51Plugin.getResourceString("SessionPropertiesPage.10")); //$NON-NLS-1$
		descriptor.setCategory(category);
		descriptors.add(descriptor);

		return (IPropertyDescriptor[]) descriptors.toArray(new IPropertyDescriptor[0]);
	}

	/**
	 * Ids are compared with equals against the constants above. An unknown id yields an empty
	 * string, and a missing session yields null.
	 */
	public Object getPropertyValue(Object id) {
		// No session, no values
		if (session == null)
			return null;
		if (id.equals(SESSION_ID))
			return new String(session.getId());
		if (id.equals(START_TIME_ID))
			return session.getStartTime().toString();
		if (id.equals(END_TIME_ID))
			return session.getEndTime().toString();
		if (id.equals(DURATION_ID)) {
			// Integer division truncates to whole seconds before formatting, so a start of
			// 10:00:00.000 and an end of 10:00:02.500 give 2500 / 1000 = 2, shown as "2s". Both
			// times must be non-null.
			long duration=((session.getEndTime().getTime() - session.getStartTime().getTime())/1000);
			return new StringBuilder(String.valueOf(new DecimalFormat("#.##").format(duration))).append("s").toString(); //$NON-NLS-1$
		}
		// Combo box descriptors take the selected entry as an Integer index into the label array
		// passed to them.
		if (id.equals(COMPLETED_ID))
			return new Integer(session.getcompleteCode());
		if (id.equals(GENDER_ID))
			return new Integer(session.getGender());
		if (id.equals(LAST_UTTERANCE_ID)) {
			String utterance = ""; //$NON-NLS-1$
			// A non-empty utterance set through setPropertyValue is stored with the session and shown
			if ((session.getLastUtterance() != null) && (session.getLastUtterance().length() > 0))
				return session.getLastUtterance();
			
			// Look for the utterance in the recognitionComplete
			RecognitionComplete[] rec = MrcpDAOFactory.getMrcpDAO(session.getDaoId()).getRecognitionCompletes(session.getId());
			// Otherwise the last completion's transcription is used when it is non-empty, else the
			// first interpretation of the results is used, with the session's recognition count
			// passed as the turn. With no completions the value is an empty string.
			if (rec.length > 0) {
				String possibleText = rec[rec.length-1].getRecognition().getTranscription();
				if ((possibleText != null) && (possibleText.length() > 0)) {
					utterance = possibleText;
				}
				else {
					// Look for the utterance in the recognition result
					int turn = MrcpDAOFactory.getMrcpDAO(session.getDaoId()).getRecognitionCountForSession(session.getId());
					RecognitionResult[] res = MrcpDAOFactory.getMrcpDAO(session.getDaoId()).getRecognitionResults(session.getId(), turn);
					if (res.length > 0) {
						utterance =  res[0].getInterpretation();
					}
				}
			}			
			return utterance;
		}
		if (id.equals(TURN_COUNT_ID))
		{
			return String.valueOf(MrcpDAOFactory.getMrcpDAO(session.getDaoId()).getRecognitionCountForSession(session.getId()));
		}
		if (id.equals(LONGEST_TURN_ID))
		{
			int longestTurn = 0;
			float longest = 0;
			RecognitionComplete[] rec = MrcpDAOFactory.getMrcpDAO(session.getDaoId()).getRecognitionCompletes(session.getId());
			// Only a strictly greater duration replaces the current one, so on a tie the earlier
			// turn wins. Durations 1.2, 3.4, 3.4 give "2 (3.4s)". With no completions the result
			// is "1 (0s)".
			for (int i = 0; i < rec.length; i++)
			{
				if ( rec[i].getDuration() > longest )
				{
					longest = rec[i].getDuration();
					longestTurn = i;
				}
			}
			return new StringBuilder(String.valueOf(String.valueOf(longestTurn+1))).append(" (").append(new DecimalFormat("#.##").format(longest)).append("s)").toString(); //$NON-NLS-1$
		}
		if (id.equals(AVERAGE_TURN_DURATION_ID))
		{
			float average = 0;
			RecognitionComplete[] rec = MrcpDAOFactory.getMrcpDAO(session.getDaoId()).getRecognitionCompletes(session.getId());
			for (int i = 0; i < rec.length; i++)
			{
				average += rec[i].getDuration();
			}
			MrcpDAOFactory.getMrcpDAO(session.getDaoId()).getRecognitionCountForSession(session.getId());
			// This guard keeps an empty list from dividing by zero. Durations 1.5 and 2.0 average
			// to 1.75, shown as "1.75s".
			if (rec.length == 0)
				return "0s";
			average /= rec.length;
			return new StringBuilder(String.valueOf(new DecimalFormat("#.##").format(average))).append("s").toString(); //$NON-NLS-1$
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Every property reports itself as set, and reset does nothing.
	 */
	public boolean isPropertySet(Object id) {
		return true;
	}

	public void resetPropertyValue(Object id) {
	}

	/**
	 * The value is cast to String or Integer to match the editor that produced it, and any other
	 * type throws ClassCastException. The session is written back through the DAO for every call,
	 * whatever the id, so the session must be non-null here.
	 */
	public void setPropertyValue(Object id, Object value) {
		if (id instanceof String) {
			if (id.equals(LAST_UTTERANCE_ID)) {
				String str = (String) value;
				session.setLastUtterance(str);
			} else if (id.equals(GENDER_ID)) {
				Integer gender = (Integer) value;
				session.setGender(gender);
			} else if (id.equals(COMPLETED_ID)) {
				Integer completeCode = (Integer) value;
				session.setcompleteCode(completeCode);
			}
		}
		MrcpDAOFactory.getMrcpDAO(session.getDaoId()).updateSession(session);
	}

	/**
	 * Return the session from this object
	 */
	public MrcpSession getSession() {
		return session;
	}

	/**
	 * @param session - new session for this object
	 */
	public void setSession(MrcpSession session) {
		this.session = session;
	}

}
