/*
 * Looks up user-visible text by key in one resource bundle, loaded when the class is first used. A
 * key missing from the bundle comes back wrapped in exclamation marks, as !key!, instead of
 * throwing.
 */
package com.ibm.voicetools.migration.lexicon;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
    private static final String BUNDLE_NAME = "com.ibm.voicetools.migration.lexicon.LexiconMigrationWizardResources";                     //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
	    .getBundle(BUNDLE_NAME);

    private Messages() {
	}

    public static String getString(String key) 
    {
	try 
	    {
	return RESOURCE_BUNDLE.getString(key);
	    } 
	    catch (MissingResourceException e) 
	    {
	return '!' + key + '!';
	    }
    }

}
