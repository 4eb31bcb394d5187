package migration_is60.modules.srap.netfile;

class NetfileOrgData {

    /**
     * Stays null until handleAttribute sees a matching key.
     */
    String tempDir = null;

    String osCharSet = null;

    String mimetypesConfigFileLocation = null;

    String org;

    
    // Constants which refer to the keys
    private static final String TEMP_DIR_ATTR =
        "sunPortalNetFileTempDir";

    private static final String OS_CHARSET_ATTR =
        "sunPortalNetFileOSCharSet";

    private static final String MIME_TYPE_CONFIG_FILE_LOC_ATTR =
        "sunPortalNetFileMimetypesConfigFileLocation";


    // Constants which refer to the length of the above keys
    private static final int TEMP_DIR_ATTR_LEN =
        TEMP_DIR_ATTR.length();

    private static final int OS_CHARSET_ATTR_LEN =
        OS_CHARSET_ATTR.length();
    
    private static final int MIME_TYPE_CONFIG_FILE_LOC_ATTR_LEN =
        MIME_TYPE_CONFIG_FILE_LOC_ATTR.length();


    NetfileOrgData(String org) {
        this.org = org;
    }
    
    
    // Handle the attribute
    public void handleAttribute(String name, String values[]) {

        // Check for the "name" is "iplanetkeyvalue" or "sunkeyvalue"
        if ((name.equalsIgnoreCase("iplanetkeyvalue")) || (name.equalsIgnoreCase("sunkeyvalue"))) {

            // Each line is trimmed and matched by a case-insensitive prefix, so
            // "sunportalnetfiletempdir = /tmp" sets tempDir to "/tmp". A line without '=' keeps
            // the whole trimmed line as the value, since indexOf returns -1. A later matching line
            // overwrites an earlier one, and lines that match no key are skipped.
            String value;

            // For the "iplanetkeyvalue" attribute whose value may have many lines,
            // retrieve the values 
            for (int i = 0; i < values.length; i++) {

                // Get the key-value from the line
                value = values[i].trim();

                // Check if the value starts with
                // "sunPortalNetFileTempDir"
                if (value.regionMatches(true, 0, TEMP_DIR_ATTR, 0, TEMP_DIR_ATTR_LEN)) {
                    // remove the key
                    tempDir = value.substring(value.indexOf('=')+1).trim();

                } else if (value.regionMatches(true, 0, OS_CHARSET_ATTR, 0, OS_CHARSET_ATTR_LEN)) {
                    // remove the key
                    osCharSet = value.substring(value.indexOf('=')+1).trim();

                } else if (value.regionMatches(true, 0, MIME_TYPE_CONFIG_FILE_LOC_ATTR, 0, MIME_TYPE_CONFIG_FILE_LOC_ATTR_LEN)) {
                    // remove the key
                    mimetypesConfigFileLocation = value.substring(value.indexOf('=')+1).trim();
                }
            }
        }
    }

    // Method to check if the data is empty
    public boolean isNull() {
        // A key with an empty value yields "", not null, so it still counts as data.
        return ((tempDir == null) &&
                (osCharSet == null) &&
                (mimetypesConfigFileLocation == null));
    }
}
