/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): resolves a key of a
 * resource bundle of the running installer (the thread's context class loader), with {0}, {1}...
 * filled from the arguments. A key the bundle lacks resolves to itself.
 */
package com.installshield.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedStringResolver {

    public static String resolve(String bundle, String key) {
        return resolve(bundle, key, null);
    }

    public static String resolve(String bundle, String key, String[] args) {
        String text;
        try {
            text = ResourceBundle.getBundle(bundle, java.util.Locale.getDefault(), Thread.currentThread().getContextClassLoader()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null ? text : MessageFormat.format(text, (Object[]) args);
    }
}
