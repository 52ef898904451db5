/*
 * Looks up localized text in a bundle loaded once at class load. A missing key returns a marked
 * copy of the key instead of throwing.
 */
package com.selberix.pojo.tools.objects.gui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.selberix.pojo.tools.objects.gui.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Example: a missing key X returns the string !X!, so a bad key shows up in the UI
            // rather than breaking it.
            return '!' + key + '!';
        }
    }
}
