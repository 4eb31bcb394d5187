/*
 * Converts an LDIF export of NetFile organization settings into the same XML request format.
 * migrate reads each record, and ConvertRecord takes the organization DN from the entry DN and
 * hands every attribute name and its values to a NetfileOrgData. OutputRecord then writes one
 * organization request per setting that data holds. The header and the closing Requests tag frame
 * the records, and values are escaped with NetfileDynamicMigration.escape.
 */
package migration_is60.modules.srap.netfile;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.util.LDIF;
import netscape.ldap.util.LDIFAttributeContent;
import netscape.ldap.util.LDIFContent;
import netscape.ldap.util.LDIFRecord;

public class NetfileMigrate {
    
    private String inputFile;
    private String outputFile;
   
    
    /**
     * The organization DN is whatever follows this marker in an entry DN; the match is
     * case-sensitive.
     */
    static final String SERVICE_NAME_DELIM = "ou=sunPortalNetFileService,ou=services,";   
    static final int SERVICE_NAME_DELIM_LEN = SERVICE_NAME_DELIM.length();

   

    /**
     * Exactly two arguments, the input LDIF and the output XML; any other count prints usage and
     * exits with status zero.
     */
    public static void main(String[]args) {
	if (args.length !=2) {
	    System.out.println("Usage : <input ldiff file> , <output xml file>");
	    System.exit(0);
	}

	NetfileMigrate ec = new NetfileMigrate(args[0], args[1]);
	ec.migrate();
	System.exit(0);
    }


    public NetfileMigrate(String inputFile, String outputFile) {
	this.inputFile = inputFile;
	this.outputFile = outputFile;
    }

    void migrate() {
	int counter = 0;
	try {
	    LDIF ldif = new LDIF(inputFile);
	    // Written as ISO-8859-1 to match the XML declaration from printHeader; escape turns
	    // characters beyond that range into references.
	    FileWriter fw =  new FileWriter(outputFile, Charset.forName("ISO-8859-1"));

	    LDIFRecord record =  ldif.nextRecord();
	    printHeader(fw);
	    while (record != null) {
		System.out.println("\n # Entry id:"+counter);
		counter++;
		NetfileOrgData data = ConvertRecord(record);
		// A write failure for one record is reported and skipped. The RuntimeException from
		// getOrgName inside ConvertRecord is not caught here and ends the run.
		try {
		    OutputRecord(fw, data);
		} catch (Exception e) {
		    System.out.println("Error writing to output file:"+outputFile);
		    e.printStackTrace();
		}
		record =  ldif.nextRecord();
	    }
	    fw.write("\n</Requests>");
	    fw.close();
	    System.out.println("Processed "+counter+ " entries");
	    System.out.println("Output available in file "+ outputFile);
	} catch (IOException ioe) {
	    System.out.println("Error:"+ioe.toString());
	    ioe.printStackTrace();
	}
    }

    NetfileOrgData ConvertRecord(LDIFRecord entry) {
	// An entry DN without the service marker throws before any attribute is read.
	String orgName = getOrgName(entry.getDN());
	LDIFContent content = entry.getContent();
	LDIFAttributeContent atrContent = (LDIFAttributeContent)content;
	LDAPAttribute[] ldapAttributes = atrContent.getAttributes();
	LDAPAttributeSet ldapAttrs = new LDAPAttributeSet(ldapAttributes);
	NetfileOrgData data = new NetfileOrgData(orgName);

	// Get all the specific attributes.
	for (int i=0; i< ldapAttributes.length; i++) {
	    
	    LDAPAttribute specificAttribute = ldapAttrs.getAttribute(
								     ldapAttributes[i].getName());
	    String[] specificAttrValues = specificAttribute.getStringValueArray();
	    // Each attribute name is passed with all its values, and the holder decides what to keep.
	    data.handleAttribute(ldapAttributes[i].getName(), specificAttrValues);
	}
	
	return data;
    }


    static String getOrgName(String DN) {
	// Example: cn=x,ou=sunPortalNetFileService,ou=services,o=a gives o=a.
	int i = DN.indexOf(SERVICE_NAME_DELIM);
	if (i == -1) {
	    System.out.println("Inavlid org name : "+DN);
	    throw new RuntimeException("Inavlid org name : "+DN);
	}
		
	return DN.substring(i + SERVICE_NAME_DELIM_LEN);
    }


    /**
     * The DTD path is the install dir cut at "SUNWam" with that name added back. For example,
     * /opt/SUNWam gives file:/opt/SUNWam/dtd/amAdmin.dtd. An install dir without "SUNWam", like a
     * missing one, gives file:SUNWam/dtd/amAdmin.dtd.
     */
    static void printHeader(FileWriter fw) throws IOException{
	ResourceBundle rb = ResourceBundle.getBundle("AMConfig");
			
	// Get Install Directory name
	String install_dir = new String();
	String rootSuffix = "";
	if (rb.containsKey("com.iplanet.am.rootsuffix")) {
	    rootSuffix = (String) rb.getObject("com.iplanet.am.rootsuffix");
	}
		
	if (rb.containsKey("com.iplanet.am.installdir")) {
	    String svr_install_dir = (String) 
		rb.getObject("com.iplanet.am.installdir");
	    install_dir = svr_install_dir.substring(0, 
						    Math.max(0, svr_install_dir.indexOf("SUNWam")));
	}
		
		
	// Write the header to file(s)
	fw.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
	fw.write("\n<!--  PROPRIETARY/CONFIDENTIAL/ Use of this product is subject");
	fw.write("\n to license terms. Copyright 2001 Sun Microsystems Inc.");
	fw.write("Some preexisting portions Copyright 2001 Netscape");
	fw.write("Communications Corp. All rights reserved. -->"
	     );
	fw.write("\n<!DOCTYPE Requests PUBLIC \"-//iPlanet//iDSAME 5.0 Admin CLI DTD//EN \" ");
	fw.write("\"file:"+install_dir +"SUNWam/dtd/amAdmin.dtd\">");
	fw.write("\n<Requests>");
    }

    void OutputRecord(FileWriter fw, NetfileOrgData data)  throws IOException {

	// Records for which data reports nothing to write produce no output.
	if (data.isNull()) return;

	// Each non-null setting gets its own complete OrganizationRequests block for the same DN, so
	// one record can yield up to three requests.
	if (data.tempDir != null) {
	    // Set the temp directory for the organization
	    fw.write("\n<OrganizationRequests DN=\""+NetfileDynamicMigration.escape(data.org)+"\">");
	    fw.write("\n    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">");
	    fw.write("\n       <AttributeValuePair>");
	    fw.write("\n           <Attribute name=\"sunPortalNetFileTempDir\"/>");
	    // The value sits directly between its tags, so no surrounding whitespace becomes part of
	    // it.
	    fw.write("\n        <Value>"+NetfileDynamicMigration.escape(data.tempDir));
	    fw.write("</Value>");
	    fw.write("\n       </AttributeValuePair>");
	    fw.write("\n    </ModifyServiceTemplate>");
	    fw.write("\n</OrganizationRequests>");
	}

	if (data.osCharSet != null) {
	    // Set the OS character set for the organization
	    fw.write("\n<OrganizationRequests DN=\""+NetfileDynamicMigration.escape(data.org)+"\">");
	    fw.write("\n    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">");
	    fw.write("\n       <AttributeValuePair>");
	    fw.write("\n           <Attribute name=\"sunPortalNetFileOSCharSet\"/>");
	    fw.write("\n        <Value>"+NetfileDynamicMigration.escape(data.osCharSet));
	    fw.write("</Value>");
	    fw.write("\n       </AttributeValuePair>");
	    fw.write("\n    </ModifyServiceTemplate>");
	    fw.write("\n</OrganizationRequests>");
	}
	if (data.mimetypesConfigFileLocation != null) {
	    // Set the mimetypes config file location for the organization
	    fw.write("\n<OrganizationRequests DN=\""+NetfileDynamicMigration.escape(data.org)+"\">");
	    fw.write("\n    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">");
	    fw.write("\n       <AttributeValuePair>");
	    fw.write("\n           <Attribute name=\"sunPortalNetFileMimetypesConfigFileLocation\"/>");
	    fw.write("\n        <Value>"+NetfileDynamicMigration.escape(data.mimetypesConfigFileLocation));
	    fw.write("</Value>");
	    fw.write("\n       </AttributeValuePair>");
	    fw.write("\n    </ModifyServiceTemplate>");
	    fw.write("\n</OrganizationRequests>");
	}
    }
    
}
