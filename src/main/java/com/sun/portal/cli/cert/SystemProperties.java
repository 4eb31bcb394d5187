/*
 * Loads a properties file into one static table and answers key lookups from it. get returns null,
 * or the given default, for keys that were never loaded.
 */
package com.sun.portal.cli.cert;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class SystemProperties {
    
    private static Properties platformProp = new Properties();
    
    /**
     * Repeated calls add to and overwrite the same table rather than replacing it. Any failure,
     * not only a missing file, prints the localized message and throws CertAdminException with it.
     */
    public static void init(String filePath) throws CertAdminException {
        FileInputStream fis = null;
        try {
            File bootFile = new File(filePath);
            fis = new FileInputStream(bootFile);
            platformProp.load(fis);
            fis.close();
        } catch(Exception e) {
            CertAdminUtil.println(CertAdminLocale.getPFString("m2", "Error!, Cannot locate Platform file"));
            throw new CertAdminException(CertAdminLocale.getPFString("m2", "Error!, Cannot locate Platform file"));
        } finally {
            if(fis != null) {
                try { fis.close(); } catch(Exception e) {}
            }
        }
    }    
           

    public static String get(String key) {        
        return platformProp.getProperty(key, null);
    }
    
    public static String get(String key, String defaultVale) {        
        return platformProp.getProperty(key, defaultVale);
    }
}
