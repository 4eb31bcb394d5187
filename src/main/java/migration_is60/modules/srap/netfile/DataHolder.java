/*
 * Classifies the DN of an LDIF service entry as an organization template, a role template or a
 * user. It keeps the DN that the output should target and carries the host blocks parsed for that
 * entry, and isNull tells the writer whether there is anything to emit.
 */
package migration_is60.modules.srap.netfile;

import java.util.List;

class DataHolder {
    public final int USER_DATA_TYPE = 0;
    public final int ROLE_DATA_TYPE = 1;
    public final int ORG_DATA_TYPE  = 2;
    public final int INVALID_DATA_TYPE = -1;
	
    int dataType = INVALID_DATA_TYPE;
    String dn = null;
    List data = null;
	
    // cn="cn=ContainerDefaultTemplateRole,o=example.com,ou=services", ""o=example.com,ou=services"
    private static final String ORG_DN_PREFIX = "cn=\"cn=ContainerDefaultTemplateRole,"; 
  
    // cn="cn=Role,o=example.com,ou=services","o=example.com,ou=services" 
    private static final String ROLE_DN_PREFIX = "cn=\"cn=";

    private static String orgDNStartPrefix = "\",cn=srapNetFileService,";
    private static final int ORG_DN_PREFIX_LEN = ORG_DN_PREFIX.length();
    private static final int ROLE_DN_PREFIX_LEN = ROLE_DN_PREFIX.length();
    private static final int orgDNStartPrefixLen = orgDNStartPrefix.length();
	
    DataHolder(String DN){
		
	// The organization prefix is tested first because the role prefix is its own start, so the
	// role test alone would catch both. Both tests ignore case.
	if(DN.regionMatches(true, 0, ORG_DN_PREFIX, 0, ORG_DN_PREFIX_LEN)){	    
	    dataType = ORG_DATA_TYPE;
	    // The organization DN follows the service name
	    int index = DN.indexOf(orgDNStartPrefix);
	    this.dn = DN.substring(index + orgDNStartPrefixLen);
	}  else if(DN.regionMatches(true, 0, ROLE_DN_PREFIX, 0, ROLE_DN_PREFIX_LEN)) {
	    dataType = ROLE_DATA_TYPE;
	    String tmpDn = DN.trim();
	    tmpDn = tmpDn.substring(4);
	    // After trimming, the first four characters are dropped and the rest is cut before the
	    // service marker, e.g. cn="cn=R,o=a",cn=srapNetFileService,o=a gives cn=R,o=a.
	    this.dn = tmpDn.substring(0, tmpDn.indexOf(orgDNStartPrefix));
	}
	else {
	    // User data type
	    dataType = USER_DATA_TYPE;
	    this.dn=DN;
	}
		
    }
	
    public void setData(List data) {
	this.data = data;
    }
	
    public List getData(List data) {
	return this.data;
    }
	
    public boolean isNull() {
	return (
		(data==null) ||
		(dn==null) ||
		(dataType==INVALID_DATA_TYPE) ||
		(data.size() <=0));
    }
	
}
