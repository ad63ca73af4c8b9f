/*
 * Content type identifier strings for JSV and VoiceXML, added to those inherited from
 * ContentTypeIds.
 */
package com.ibm.voicetools.editor.voicexml.preferences;

import com.ibm.sed.preferences.ContentTypeIds;

public interface VoiceXMLContentTypeIds extends ContentTypeIds {
	public static final String JSV_ID = "com.ibm.sed.manage.JSV";
	public static final String VOICEXML_ID = "com.ibm.sed.manage.VOICEXML";
}
