/*
 * Declares one constant identifier string, JSV_ID, for JSV content.
 */
package com.ibm.voicetools.voicexml.model;

public interface JSVContentTypeRegistry {

		String JSV_ID = "com.ibm.sed.manage.JSV"; //$NON-NLS-1$
}
