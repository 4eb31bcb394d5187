package com.sun.portal.cli.cert;

import java.util.ResourceBundle;

public class CertAdminLocale {

    /**
     * Returns the localized text for key, or text where no bundle holds one.
     */
    public static String getPFString(String key, String text) {
        try {
            return ResourceBundle.getBundle("certadmin").getString(key);
        } catch (Exception e) {
            return text;
        }
    }
}
