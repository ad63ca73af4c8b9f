/*
 * Looks up localized strings by key in a resource bundle that is loaded once, when the class
 * initializes; a missing key comes back wrapped in exclamation marks, e.g. "!title!".
 */
package com.ibm.voicetools.grammar.synchronizer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.voicetools.grammar.synchronizer.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
