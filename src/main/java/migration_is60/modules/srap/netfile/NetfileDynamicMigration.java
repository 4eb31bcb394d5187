/*
 * Converts an LDIF export of NetFile common-host data into an XML request file whose DOCTYPE names
 * an Admin CLI DTD. migrate reads the records one by one, and ConvertRecord classifies each DN
 * through DataHolder and splits every attribute value into host blocks with parseCommonHostsData.
 * That method checks each block with parseHost and verifyHostData and drops the blocks that fail.
 * OutputRecord writes an organization, role or people-container request holding the remaining
 * blocks as Value elements, between the printHeader header and a closing Requests tag.
 */
package migration_is60.modules.srap.netfile;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.util.LDIF;
import netscape.ldap.util.LDIFAttributeContent;
import netscape.ldap.util.LDIFContent;
import netscape.ldap.util.LDIFRecord;

public class NetfileDynamicMigration {
    private static final char c_eol = '\n';
    private static final char DOT = '.';
   

    /**
     * Fills the domain, password and user-name slots that a host block leaves out.
     */
    private String s_empty_string = "";

    /**
     * Used for the output writer so the bytes match the encoding named in the XML declaration
     * written by printHeader.
     */
    private String S_DEFAULT_ENCODING = "ISO-8859-1";

    // Global variables
    private ResourceBundle nfRes = null;

    private String inputFile;
    private String outputFile;

    /**
     * Takes exactly two arguments, the input LDIF path and the output XML path; any other count
     * prints usage and exits with status zero before anything is read.
     */
    public static void main(String[]args) {
	if (args.length !=2) {
	    System.out.println("Usage : <input ldiff file> , <output xml file>");
	    System.exit(0);
	}
	NetfileDynamicMigration ec = new NetfileDynamicMigration(args[0], args[1]);
	ec.migrate();
	System.exit(0);
    }

    public NetfileDynamicMigration(String inputFile, String outputFile) {
	this.inputFile = inputFile;
	this.outputFile = outputFile;
	try {
	    // If this bundle cannot be loaded the process ends at once, since verifyCharacterEncoding
	    // looks up every encoding name in it.
	    nfRes = ResourceBundle.getBundle("srapNetfileDynamicMigration");
	}
	catch (MissingResourceException  mre) {
	    System.out.println("Unable to lead resource bundle : srapNetfileDynamicMigration");
	    mre.printStackTrace();
	    System.exit(0);
	}
    }


    void migrate() {
	int counter = 0;
	try {
	    LDIF ldif = new LDIF(inputFile);
	    // The output file is created before the first record is read, and the header is written
	    // only after that read succeeds.
	    FileWriter fw =  new FileWriter(outputFile, Charset.forName(S_DEFAULT_ENCODING));

	    LDIFRecord record =  ldif.nextRecord();
	    printHeader(fw);
	    while (record != null) {
		System.out.println("\n # Entry id:"+counter);
		counter++;
		DataHolder data = ConvertRecord(record);
		// A failure while writing one record is reported and the loop goes on to the next; an
		// IOException from reading the LDIF or writing the header ends the whole run instead.
		try {
		    OutputRecord(fw, data);
		} catch (Exception e) {
		    System.out.println("Error writing to output file:"+outputFile);
		    e.printStackTrace();
		}
		record =  ldif.nextRecord();
	    }
	    // Closes the Requests element opened by printHeader, so it must come after every record.
	    fw.write("\n</Requests>");
	    fw.close();
	    System.out.println("Processed "+counter+ " entries");
	    System.out.println("Output available in file "+ outputFile);
	} catch (IOException ioe) {
	    System.out.println("Error:"+ioe.toString());
	    ioe.printStackTrace();
	}
    }


    /**
     * The record content is cast to attribute content, so the input must hold plain entries rather
     * than change records. Every value of every attribute is split into host blocks, and values
     * with no machine_name line, such as object classes, add nothing.
     */
    DataHolder ConvertRecord(LDIFRecord entry) {
	List result = new ArrayList();
	DataHolder dataHolder = new DataHolder(entry.getDN());
	LDIFContent content = entry.getContent();
	LDIFAttributeContent atrContent = (LDIFAttributeContent)content;
	LDAPAttribute[] ldapAttributes = atrContent.getAttributes();// Get all the attributes.
	LDAPAttributeSet ldapAttrs = new LDAPAttributeSet(ldapAttributes);
		
	// Get all the specific attributes.
	for(int i=0; i<ldapAttributes.length; i++) {
	    LDAPAttribute specificAttribute = ldapAttrs.getAttribute(ldapAttributes[i].getName());
	    String[] specificAttrValues = specificAttribute.getStringValueArray();
			
	    for(int j=0; j<specificAttrValues.length; j++) {
		// Parsing it and returning as a LIST
		result.addAll(parseCommonHostsData(specificAttrValues[j]));
	    }
	}
		
	// An empty list is stored as well; OutputRecord relies on DataHolder.isNull to skip such
	// entries.
	dataHolder.setData(result);
	return dataHolder;
    }// ConvertRecord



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
    
    void writeData(FileWriter fw, DataHolder dataHolder) throws IOException {
	// Write each common host entry as a Value element
	Iterator it = dataHolder.data.iterator();
	while(it.hasNext()){
	    fw.write("\n        <Value>");
	    fw.write(escape(it.next().toString()));
	    fw.write("\n        </Value>");
	}
    }
	
	
    void OutputRecord(FileWriter fw, DataHolder dataHolder)  throws IOException {
	
	// Entries with no surviving host data, or with no DN, produce no request at all.
	if (dataHolder.isNull()) return;
	
	if (dataHolder.dataType == dataHolder.ORG_DATA_TYPE) {
	    // Write the common host data  to Organizations
	    fw.write("\n<OrganizationRequests DN=\""+escape(dataHolder.dn)+"\">");
	    fw.write("\n    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">");
	    fw.write("\n       <AttributeValuePair>");
	    fw.write("\n           <Attribute name=\"sunPortalNetFileCommonHostData\"/>");
	    fw.write("\n        ");
	    writeData(fw, dataHolder);
	    fw.write("\n       </AttributeValuePair>");
	    fw.write("\n    </ModifyServiceTemplate>");
	    fw.write("\n</OrganizationRequests>");
	}
	else if (dataHolder.dataType == dataHolder.ROLE_DATA_TYPE) {
	    // Write the common host data  to roles
	    fw.write("\n<RoleRequests DN=\""+escape(dataHolder.dn)+"\">");
	    fw.write("\n    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">");
	    fw.write("\n       <AttributeValuePair>");
	    fw.write("\n           <Attribute name=\"sunPortalNetFileCommonHostData\"/>");
	    writeData(fw, dataHolder);
	    fw.write("\n       </AttributeValuePair>");
	    fw.write("\n    </ModifyServiceTemplate>");
	    fw.write("\n</RoleRequests>");
	    
	}
	else {
	    // Write the Common HOst data  to Users
	    fw.write("\n<PeopleContainerRequests DN=\"" + escape(dataHolder.dn.substring(dataHolder.dn.indexOf(',')+1))+"\">");
	    fw.write("\n    <ModifyUser modifyDN=\"" + escape(dataHolder.dn) + "\" >");
	    fw.write("\n       <AttributeValuePair>");
	    fw.write("\n           <Attribute name=\"sunPortalNetFileCommonHostData\"/>");
	    writeData(fw, dataHolder);
	    fw.write("\n       </AttributeValuePair>");
	    fw.write("\n    </ModifyUser>");
	    fw.write("\n</PeopleContainerRequests>");
	}
    }	

    /**
     * Escapes text for an XML value or attribute. Characters outside ISO-8859-1, the output's
     * encoding, are written as character references.
     */
    static String escape(String text) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < text.length(); i++) {
	    // Code points rather than chars are read, so a surrogate pair becomes one reference, e.g.
	    // U+1F600 becomes &#128512;.
	    int c = text.codePointAt(i);
	    if (c == '&') sb.append("&amp;");
	    else if (c == '<') sb.append("&lt;");
	    else if (c == '>') sb.append("&gt;");
	    else if (c == '"') sb.append("&quot;");
	    else if (c > 0xFF) sb.append("&#").append(c).append(';');
	    else sb.append((char) c);
	    // Skips the low surrogate of a pair that codePointAt has already consumed.
	    i += Character.charCount(c) - 1;
	}
	return sb.toString();
    }

    
    /**
     * Splits one attribute value into host blocks. Each "machine_name=" line starts a new block,
     * and lines before the first one, such as an objectclass value, are skipped. Example:
     * "machine_name=a\nmachine_type=NT\nmachine_name=b" gives
     * ["machine_name=a\nmachine_type=NT\n", "machine_name=b\n"].
     */
    List parseCommonHostsData(String hostData) {
	
	// StringTokenizer drops empty lines, so blank lines inside a value vanish from the blocks.
	StringTokenizer st = new StringTokenizer(hostData, "\n");
	ArrayList result = new ArrayList();
	StringBuffer sb = null;
	
	while (st.hasMoreTokens()) {
	    String nextToken = st.nextToken();
	    if (nextToken.startsWith("machine_name=")) {
		if (sb != null) {
		    result.add(sb.toString());
		}
		sb = new StringBuffer();
		sb.append(nextToken).append(c_eol);
	    } else if (sb != null) {
		sb.append(nextToken).append(c_eol);
	    }
	}
	
	// The last block has no later machine_name line to flush it, so it is added here.
	if (sb != null) {
	    result.add(sb.toString());
	}

	
	// Verify the data
	
	for(int i=0; i < result.size(); i++) {
	    try {
		// Only the exceptions matter here: the parsed and verified map is discarded, and the raw
		// block text stays in the result.
		verifyHostData(parseHost((String)result.get(i), "\n"));
	    }
	    catch(Exception e) {
		e.printStackTrace();
		System.out.println("Unable to parse common host data " + e.getMessage());
		// Drop the bad host data and recheck the entry that moved into this slot
		result.remove(i);
		i--;
	    }
	}
	
	return result;
    }
    

    /**
     * Turns one host block into a map keyed by field name, with shares and share_passwords seeded
     * as parallel lists. Lines with unknown keys are ignored. Every stored value comes from
     * removePrefix and so ends with a newline.
     */
    HashMap parseHost(String data, String delimiter) throws Exception  {
	    
	StringTokenizer st = new StringTokenizer(data, delimiter);
	HashMap table = new HashMap(st.countTokens() + 2);
	try {
	    ArrayList shareList = new ArrayList();
	    ArrayList sharePassList = new ArrayList();
	    table.put("shares", shareList);
	    table.put("share_passwords", sharePassList);
	    String nextToken = null;

	    while (st.hasMoreTokens()) {
		nextToken = st.nextToken();
	       
		if (nextToken.startsWith("machine_name=")) {
		    String rawMachineName = removePrefix("machine_name=", nextToken);
		    if (rawMachineName == null || rawMachineName.equals("")) {
			throw new Exception("illegal_machine_name");
		    }
		    table.put("machine_name", rawMachineName);  
		} else if (nextToken.startsWith("machine_type=")) {
		    String rawMachineType = removePrefix("machine_type=", nextToken);
		    if (rawMachineType == null || rawMachineType.equals("")) {
			throw new Exception("illegal_machine_type"); 
		    }
		    table.put("machine_type", rawMachineType);
		} else if (nextToken.startsWith("machine_encoding=")) {
		    table.put("machine_encoding", removePrefix("machine_encoding=", nextToken));
		} else if (nextToken.startsWith("machine_domain=")) {
		    table.put("machine_domain", removePrefix("machine_domain=", nextToken));
		} else if (nextToken.startsWith("machine_password=")) {
		    table.put("machine_password", removePrefix("machine_password=", nextToken));
		} else if (nextToken.startsWith("machine_user_name=")) {
		    table.put("machine_user_name", removePrefix("machine_user_name=", nextToken));
		} else if (nextToken.startsWith("share_name=")) {
		    shareList.add(removePrefix("share_name=", nextToken));
		    // The share password line follows its share name
		    nextToken = st.nextToken();
		    sharePassList.add(removePrefix("share_password=", nextToken));
		}
	    } // end while(st.hasNext)
	} catch (Exception e) {
	    // Any failure, including the checks above, is reported and replaced by one generic
	    // exception, so callers only learn that the block was rejected.
	    System.out.println("Unable to parse host data " + e);
	    throw new Exception("Illegal data format for common host ");
	}
	return table;
    }

    
    /**
     * Strips the prefix and normalizes the line end, e.g. machine_type=NT followed by a carriage
     * return gives NT followed by a newline. A line without the prefix is rejected.
     */
    String removePrefix(String prefix, String data) throws Exception {
	String returnVal= null;
	if (!data.startsWith(prefix)) {
	    throw new Exception("illegal_machine_data_format");
	}
	else {
	    returnVal = data.substring(prefix.length(), data.length());
	    returnVal = removeCtrlMChar(returnVal);
	}
	return returnVal;
    }
	

    /**
     * Applies the same line-end rule as the one-argument form, but appends key, value and a
     * newline to writer, and prints both indexes when a carriage return is present.
     */
    void removeCtrlMChar(String key, String value, StringBuffer writer) {
	// The free form text may have a Ctrl-M char at the end [removing it]
	int i = value.lastIndexOf(c_eol);
	int j = value.lastIndexOf('\r');
			
	if ( (i<0) && (j<0)) {
	    writer.append(key).append(value).append(c_eol);
	} else if ((j<0) && (i>=0)) {
	    writer.append(key).append(
				      value.substring(0, i)
				      ).append(c_eol);
	} else {
	    System.out.println("i is "+i+" j is "+j+" value is "+value.substring(0, j));
	    writer.append(key).append(
				      value.substring(0, j)
				      ).append(c_eol);
	}
    }


    /**
     * Cuts the value at its last carriage return if it has one, otherwise at its last newline, and
     * always appends exactly one newline; abc with or without a trailing carriage return gives abc
     * plus a newline. Any text after the cut point is lost.
     */
    String removeCtrlMChar(String value) {
	// The free form text may have a Ctrl-M char at the end [removing it]
		
	int i = value.lastIndexOf(c_eol);
	int j = value.lastIndexOf('\r');
		
	if ( (i<0) && (j<0)) {
	    return new StringBuffer().append(value).append(c_eol).toString();
	} else if ((j<0) && (i>=0)) {
	    return new StringBuffer().append( value.substring(0, i)).append(c_eol).toString();
	} else {
	    return new StringBuffer().append( value.substring(0, j)).append(c_eol).toString();
	}
    }

    

    /**
     * Requires a machine name, then checks encoding and type, and fills the optional domain,
     * password and user-name fields with empty strings. The returned map is the same object that
     * was passed in, because verifyCharacterEncoding returns its argument.
     */
    HashMap verifyHostData(HashMap table) throws Exception {
		
	HashMap returnObj = null;

	// Verify machine name
	if (table.get("machine_name") == null) {
	    throw new Exception("illegal_machine_name");
	}
	returnObj = verifyCharacterEncoding(table);

	// Verfiy machine type
	verifyMachineType(returnObj);

	// Verfiy domain machine
	if ( returnObj.get("machine_domain") == null) {
	    // Verify domain attribute remains
	    returnObj.put("machine_domain", s_empty_string);
	}

	// Verfiy machine password   
	if ( returnObj.get("machine_password") == null)
	    returnObj.put("machine_password", s_empty_string);

	// Verfiy machine user name
	if ( returnObj.get("machine_user_name") == null)
	    returnObj.put("machine_user_name", s_empty_string);

	return returnObj;
	
    }// ends verifyHostData(_hostData)
	
    
    void verifyMachineType(HashMap table) throws Exception {
	Object tempObj = table.get("machine_type");
	if (tempObj == null)
	    throw new Exception("illegal_machine_type");
	// Values from removePrefix end with a newline, so trimming is needed before the exact,
	// case-sensitive comparison with the five accepted types.
	String type = ((String) tempObj).trim();
	if (!type.equals("FTP")
	    && !type.equals("NETWARE")
	    && !type.equals("NFS")
	    && !type.equals("NT")
	    && !type.equals("WIN"))
	    throw new Exception("illegal_machine_type");
	System.out.println("Machine Type verified is " + tempObj);
    }// verifyMachineType(HashMap _hostData)
		

    HashMap verifyCharacterEncoding(HashMap table) throws Exception {
	// The encoding entry is removed, so a verified map never carries it.
	Object tempObj = table.remove("machine_encoding");
	String encoding = s_empty_string;
	if (tempObj != null) {
	    encoding = ((String) tempObj).trim();
	}
	// The name is the text between the first '(' and the next ')', e.g. x (abc) yields abc and the
	// key encoding_abc. A value without both parentheses, or a missing value, is rejected.
	int begin = encoding.indexOf('(');
	if (begin == -1) {
	    throw new Exception("Bad encoding : "+encoding);
	}
	int end = encoding.indexOf(')', begin);
	if (end == -1) {
	    throw new Exception("Bad encoding : "+encoding);
	}
	String enc = encoding.substring(begin + 1, end);

	// ResourceBundle.getString throws MissingResourceException for an absent key, which rejects
	// the block just as a blank value or one that repeats the key does.
	encoding = nfRes.getString("encoding_"+enc);

	if ((encoding == null) || (encoding.trim().equals(s_empty_string))
	    || (encoding.trim().equals("encoding_"+enc))) {
	    throw new Exception("Unknown encoding : " +enc);
	}else {
	    System.out.println("Machine encoding being placed is "+encoding);
	}
	return table;
    }
}
