/*
 * Writes LDIF input to a temp folder, runs NetfileMigrate or NetfileDynamicMigration on it, and
 * checks the amAdmin XML they write. The checks cover the header, the closing tag, request types,
 * exact indentation and which values are kept. Further tests reach printHeader through a fresh
 * class loader. They also check how DataHolder sorts entry DNs and how parseHost and
 * parseCommonHostsData read host data.
 */
package migration_is60.modules.srap.netfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import netscape.ldap.util.LDIF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetfileMigrationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The end of the header that both migrations are expected to write in these tests.
     */
    static final String HEADER_END = "\"file:/opt/SUNWam/dtd/amAdmin.dtd\">\n<Requests>";

    File write(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Unlike CertAdminTest.write, no newline is added.
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static String hosts(String data) {
        // In LDIF, ":: " after an attribute name marks a base64 value; hosts("a") gives ":: YQ==".
        return ":: " + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    static int count(String text, String part) {
        // part is a regex, and the -1 limit keeps trailing empty strings. count("a<V>b<V>", "<V>")
        // splits into "a", "b" and "", giving 2.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void netfileMigrateWritesOneRequestPerSetting() throws Exception {
        // example.com holds two NetFile settings and one unrelated key. other.com holds one
        // setting, with spaces around "=", on a child entry. none.com holds only an unrelated key.
        File in = write("in.ldif",
            "dn: ou=sunPortalNetFileService,ou=services,o=example.com\n"
            + "sunkeyvalue: sunPortalNetFileTempDir=/var/tmp/nf\n"
            + "sunkeyvalue: sunPortalNetFileOSCharSet=UTF8\n"
            + "sunkeyvalue: other=1\n\n"
            + "dn: cn=x,ou=sunPortalNetFileService,ou=services,o=other.com\n"
            + "iplanetkeyvalue: sunPortalNetFileMimetypesConfigFileLocation = /etc/mime.types\n\n"
            + "dn: ou=sunPortalNetFileService,ou=services,o=none.com\n"
            + "sunkeyvalue: other=2\n");
        File out = new File(tmp.getRoot(), "out.xml");
        new NetfileMigrate(in.getPath(), out.getPath()).migrate();
        String xml = read(out);
        assertTrue(xml.startsWith("<?xml"));
        assertTrue(xml.contains(HEADER_END));
        assertTrue(xml.endsWith("\n</Requests>"));
        // One request per setting: two for example.com and one for other.com.
        assertEquals(3, count(xml, "<OrganizationRequests "));
        // Indentation is compared exactly, so any change to the output spacing fails here.
        assertTrue(xml.contains("<OrganizationRequests DN=\"o=example.com\">\n"
            + "    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">\n"
            + "       <AttributeValuePair>\n"
            + "           <Attribute name=\"sunPortalNetFileTempDir\"/>\n"
            + "        <Value>/var/tmp/nf</Value>"));
        assertTrue(xml.contains("\"sunPortalNetFileOSCharSet\"/>\n        <Value>UTF8</Value>"));
        assertTrue(xml.contains("<OrganizationRequests DN=\"o=other.com\">"));
        // The spaces around "=" are dropped from both name and value.
        assertTrue(xml.contains("\"sunPortalNetFileMimetypesConfigFileLocation\"/>\n        <Value>/etc/mime.types</Value>"));
        // An entry with no NetFile setting must produce no request.
        assertFalse(xml.contains("o=none.com"));
    }

    @Test
    public void netfileDynamicMigrationWritesTheValidHostsOfEachEntry() throws Exception {
        // A complete host with a share. Its password holds & and <, which must come out escaped.
        String good = "machine_name=host1\nmachine_type=NT\nmachine_encoding=Western European (ISO8859_1)\n"
            + "share_name=docs\nshare_password=p&w<\n";
        // Four entries: the org template role with host1 and host2, the Staff role with host3, and
        // u1 with host4 and host5. The last, u2, has host6, which lacks machine_encoding.
        File in = write("in.ldif",
            "dn: cn=\"cn=ContainerDefaultTemplateRole,o=example.com\",cn=srapNetFileService,o=example.com\n"
            + "objectclass: top\n"
            + "sunPortalNetFileCommonHostData" + hosts(good + "machine_name=host2\nmachine_type=VMS\nmachine_encoding=Unicode (UTF8)\n") + "\n\n"
            + "dn: cn=\"cn=Staff,o=example.com\",cn=srapNetFileService,o=example.com\n"
            + "sunPortalNetFileCommonHostData" + hosts("machine_name=host3\nmachine_type=NFS\nmachine_encoding=Unicode (UTF8)\n") + "\n\n"
            + "dn: uid=u1,ou=People,o=example.com\n"
            + "sunPortalNetFileCommonHostData" + hosts("machine_name=host4\nmachine_type=WIN\nmachine_encoding=Japanese (SJIS)\n") + "\n"
            + "sunPortalNetFileCommonHostData" + hosts("machine_name=host5\nmachine_type=NT\nmachine_encoding=Klingon (KLI)\n") + "\n\n"
            + "dn: uid=u2,ou=People,o=example.com\n"
            + "sunPortalNetFileCommonHostData" + hosts("machine_name=host6\nmachine_type=NT\n") + "\n");
        File out = new File(tmp.getRoot(), "out.xml");
        new NetfileDynamicMigration(in.getPath(), out.getPath()).migrate();
        String xml = read(out);
        assertTrue(xml.contains(HEADER_END));
        assertTrue(xml.endsWith("\n</Requests>"));
        assertTrue(xml.contains("<OrganizationRequests DN=\"o=example.com\">\n"
            + "    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">\n"
            + "       <AttributeValuePair>\n"
            + "           <Attribute name=\"sunPortalNetFileCommonHostData\"/>\n"
            + "        \n"
            + "        <Value>" + good.replace("p&w<", "p&amp;w&lt;") + "\n        </Value>\n"
            + "       </AttributeValuePair>"));
        assertTrue(xml.contains("<RoleRequests DN=\"cn=Staff,o=example.com\">\n"
            + "    <ModifyServiceTemplate serviceName=\"srapNetFileService\" schemaType=\"Dynamic\">"));
        assertTrue(xml.contains("<Value>machine_name=host3\n"));
        assertTrue(xml.contains("<PeopleContainerRequests DN=\"ou=People,o=example.com\">\n"
            + "    <ModifyUser modifyDN=\"uid=u1,ou=People,o=example.com\" >"));
        assertTrue(xml.contains("<Value>machine_name=host4\n"));
        // Three values survive: host1, host3 and host4.
        assertEquals(3, count(xml, "<Value>"));
        // u2, with no host kept, must get no PeopleContainerRequests of its own.
        assertEquals(1, count(xml, "<PeopleContainerRequests "));
        assertFalse(xml.contains("host2") || xml.contains("host5") || xml.contains("host6"));
    }

    @Test
    public void headerTakesAnInstallDirWithoutSUNWam() throws Exception {
        // AMConfig.properties sits in the folder root, which comes first on the new loader's path.
        write("AMConfig.properties", "com.iplanet.am.installdir=/usr/local/am\ncom.iplanet.am.rootsuffix=o=x\n");
        URL[] path = { tmp.getRoot().toURI().toURL(),
            NetfileMigrate.class.getProtectionDomain().getCodeSource().getLocation(),
            LDIF.class.getProtectionDomain().getCodeSource().getLocation() };
        // With the platform loader as parent, NetfileMigrate can't be delegated to the test's own
        // loader. It is loaded anew from these URLs and finds resources through them. The LDIF
        // jar's location is on the path because NetfileMigrate needs that library.
        Class c = new URLClassLoader(path, ClassLoader.getPlatformClassLoader()).loadClass(NetfileMigrate.class.getName());
        Method printHeader = c.getDeclaredMethod("printHeader", FileWriter.class);
        printHeader.setAccessible(true);
        File out = new File(tmp.getRoot(), "out.xml");
        FileWriter fw = new FileWriter(out);
        // printHeader is a private static method, hence setAccessible and a null target.
        printHeader.invoke(null, fw);
        // Closing flushes the writer before the file is read.
        fw.close();
        // With the install dir /usr/local/am, the DTD path is "file:SUNWam/dtd/amAdmin.dtd".
        assertTrue(read(out).endsWith("\"file:SUNWam/dtd/amAdmin.dtd\">\n<Requests>"));
    }

    @Test
    public void dataHolderSortsOrgRoleAndUserEntries() {
        // A ContainerDefaultTemplateRole DN is an org entry; its dn is what follows
        // cn=srapNetFileService.
        DataHolder org = new DataHolder("cn=\"cn=ContainerDefaultTemplateRole,o=a.com\",cn=srapNetFileService,o=a.com,o=root");
        assertEquals(org.ORG_DATA_TYPE, org.dataType);
        assertEquals("o=a.com,o=root", org.dn);
        // Another quoted cn, even with an upper-case CN, is a role; its dn is the text inside the
        // quotes.
        DataHolder role = new DataHolder("CN=\"cn=Staff,o=a.com\",cn=srapNetFileService,o=a.com");
        assertEquals(role.ROLE_DATA_TYPE, role.dataType);
        assertEquals("cn=Staff,o=a.com", role.dn);
        // Any other DN is a user entry, kept whole.
        DataHolder user = new DataHolder("uid=u,ou=People,o=a.com");
        assertEquals(user.USER_DATA_TYPE, user.dataType);
        assertEquals("uid=u,ou=People,o=a.com", user.dn);
        assertTrue(user.isNull());
        // An empty list still counts as no data.
        user.setData(new java.util.ArrayList());
        assertTrue(user.isNull());
    }

    @Test
    public void parseHostReadsHostDataAndRefusesBadLines() throws Exception {
        NetfileDynamicMigration m = new NetfileDynamicMigration("in", "out");
        // The \r is dropped and each kept value ends with the given separator, so "h" becomes
        // "h\n". An unknown key is skipped, and share names and passwords collect into lists.
        Map host = m.parseHost("machine_name=h\r\nmachine_type=NT\nunknown=1\nshare_name=s1\nshare_password=p1\n", "\n");
        assertEquals("h\n", host.get("machine_name"));
        assertEquals("NT\n", host.get("machine_type"));
        assertEquals("[s1\n]", host.get("shares").toString());
        assertEquals("[p1\n]", host.get("share_passwords").toString());
        assertFalse(host.containsKey("unknown"));

        // a share name takes the next line as its share password
        String[] bad = { "share_name=s1\nmachine_type=NT\n", "share_name=s1\n" };
        for (int i = 0; i < bad.length; i++) {
            try {
                m.parseHost(bad[i], "\n");
                fail(bad[i]);
            } catch (Exception e) {
                assertEquals("Illegal data format for common host ", e.getMessage());
            }
        }
        // Host b has an encoding without brackets and host c has the type "nt" in lower case; only
        // host a is expected back.
        List hosts = m.parseCommonHostsData("machine_name=a\nmachine_type=NT\nmachine_encoding=x (UTF8)\n"
            + "machine_name=b\nmachine_type=NT\nmachine_encoding=no brackets\n"
            + "machine_name=c\nmachine_type=nt\nmachine_encoding=x (UTF8)\n");
        assertEquals(1, hosts.size());
        assertTrue(hosts.get(0).toString().startsWith("machine_name=a\n"));
    }
}
