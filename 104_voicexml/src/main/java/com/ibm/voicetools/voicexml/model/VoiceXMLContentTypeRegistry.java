/*
 * Holds VOICEXML_ID, the key the formatter factory uses to fetch preferences.
 */
package com.ibm.voicetools.voicexml.model;

public interface VoiceXMLContentTypeRegistry {

	String VOICEXML_ID = "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
}
