/*
 * The database is built once by running certutil as a child process, and every test drives
 * CertAdmin.main with redirected standard streams. Tests share the database and its .jsspass. A
 * test that changes .jsspass restores it, and a listing is compared with certutil's own output
 * read at that moment. Tests therefore don't depend on running in a given order.
 */
package com.sun.portal.cli.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * certadmin on an NSS database made with certutil: a CA, a server certificate signed by it, and
 * a client certificate whose key stays in the database while the certificate is exported and
 * deleted. JSS opens one database per JVM, so every test here uses this one.
 */
public class CertAdminTest {

    /**
     * One folder for the whole class, removed after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The passphrase holds a space, so it must be read back as a whole line.
     */
    static final String PASS = "s3cret pass";
    static File certdir;
    static File platform;

    @BeforeClass
    public static void makeDatabase() throws Exception {
        certdir = tmp.newFolder("db");
        File pw = write("pw.txt", PASS);
        // Seed data for certutil -z, which uses it when generating keys.
        File noise = write("noise", "" + System.nanoTime() + Math.random());
        // -N creates the database with the password from the file.
        certutil("-N", "-d", certdir.getPath(), "-f", pw.getPath());
        // -x makes the CA self-signed, and -t sets its SSL, email and object-signing trust.
        certutil("-S", "-n", "Test CA", "-s", "CN=Test CA,O=Example,C=US", "-x", "-t", "CT,C,C",
                 "-d", certdir.getPath(), "-f", pw.getPath(), "-z", noise.getPath());
        // -c has Test CA sign it; -m gives a serial number that differs from the client's, which
        // the same issuer also signs.
        certutil("-S", "-n", "server", "-s", "CN=server.example.com,O=Example,C=US", "-c", "Test CA",
                 "-t", "u,u,u", "-m", "2", "-d", certdir.getPath(), "-f", pw.getPath(), "-z", noise.getPath());
        certutil("-S", "-n", "client", "-s", "CN=client,O=Example,C=US", "-c", "Test CA",
                 "-t", "u,u,u", "-m", "3", "-d", certdir.getPath(), "-f", pw.getPath(), "-z", noise.getPath());
        // -a writes the client certificate as PEM for the later addCertificate call.
        certutil("-L", "-n", "client", "-a", "-o", new File(tmp.getRoot(), "client.pem").getPath(), "-d", certdir.getPath());
        certutil("-D", "-n", "client", "-d", certdir.getPath());
        File other = tmp.newFolder("other");
        // A second database with an empty password gives a CA that the main database doesn't hold.
        certutil("-N", "-d", other.getPath(), "--empty-password");
        certutil("-S", "-n", "Other CA", "-s", "CN=Other CA,O=Example,C=US", "-x", "-t", "C,,",
                 "-d", other.getPath(), "-z", noise.getPath());
        // -r exports that CA as raw DER, the second format fed to addCertificate.
        certutil("-L", "-n", "Other CA", "-r", "-o", new File(tmp.getRoot(), "other.der").getPath(), "-d", other.getPath());
        // With a plain passphrase in .jsspass, CertAdmin reads it without prompting.
        write("db/.jsspass", PASS);
        // The platform file sets only certdir, so passwordEncrypted stays false.
        platform = write("platform.properties", "certdir=" + certdir.getPath());
    }

    static File write(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // A newline is appended; CertAdminUtil.readLine returns the content without it.
        Files.write(f.toPath(), (content + "\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String certutil(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "certutil";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing the child's input gives any prompt end of input instead of a wait.
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test, and certutil's output is the failure message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Runs certadmin on the platform file with input as its standard input, and returns what it printed. */
    static String run(File platform, String input) {
        // CertAdminUtil.question reads System.in on each call, so swapping the streams is enough
        // to script a whole session.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        // Auto-flush, so all printed text is in buf when main returns.
        System.setOut(new PrintStream(buf, true));
        try {
            // A null platform gives main no arguments, for the usage check.
            CertAdmin.main(platform == null ? new String[0] : new String[] { platform.getPath() });
        } finally {
            // Restored in finally, so a failing run doesn't leave the other tests reading the fake
            // streams.
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString();
    }

    /** Asserts that certadmin's listing shows the certificate with the trust that certutil -L shows. */
    static void assertListedAsCertutil(String listing, String nickname) throws Exception {
        // certutil -L prints one certificate per line: the nickname, padding, then the trust
        // column.
        String[] lines = certutil("-L", "-d", certdir.getPath()).split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Two spaces after the nickname keep one name from matching a longer one that starts
            // with it.
            if (lines[i].startsWith(nickname + "  ")) {
                // The text from column 61 on is certutil's trust string. certadmin must print it
                // after the nickname and four tabs, on a line of its own.
                assertTrue(listing, listing.contains(nickname + "\t\t\t\t" + lines[i].substring(61).trim() + "\n"));
                return;
            }
        }
        // Reached only when certutil doesn't list the nickname at all.
        assertTrue(nickname + " is not in the database", false);
    }

    @Test
    public void firstStartAsksForThePassphraseAndTheNextReadsIt() throws Exception {
        // Deleting .jsspass forces the first-start prompts.
        File pass = new File(certdir, ".jsspass");
        pass.delete();
        // Input: a blank line, then a mismatched pair, then a matching pair, then 5 to exit.
        String out = run(platform, "\n" + PASS + "\nother\n" + PASS + "\n" + PASS + "\n5\n");
        assertTrue(out.contains("It is kept in the file .jsspass"));
        assertTrue(out.contains("Passphrase cannot be blank!"));
        assertTrue(out.contains("Passwords don't match!"));
        assertTrue(out.contains("Passphrase accepted"));
        assertTrue(out.contains("1. List certificates"));
        // The first start must have written the plain passphrase into .jsspass.
        assertEquals(PASS, CertAdminUtil.readLine(pass.getPath()));

        // The second start must read .jsspass and show the menu without asking.
        out = run(platform, "5\n");
        assertFalse(out.contains("Enter passphrase"));
        assertTrue(out.contains("1. List certificates"));
    }

    @Test
    public void startRefusesWhatItCannotUse() throws Exception {
        // No arguments gives usage; a platform path that doesn't exist gives its own message.
        assertTrue(run(null, "").contains("Usage"));
        assertTrue(run(new File(tmp.getRoot(), "missing"), "").contains("Cannot locate Platform file"));

        // a wrong answer shows the menu again, and the end of the input ends the program
        String out = run(platform, "9\n");
        assertTrue(out.contains("Option entered is not valid!"));
        // 9 is rejected and the menu shows again before input ends. Two menus split into three
        // parts around "5. Exit".
        assertEquals(3, out.split("5. Exit").length);

        // The wrong passphrase is restored right after the run, before any assert can fail and
        // leave it for other tests.
        write("db/.jsspass", "wrong pass");
        out = run(platform, "5\n");
        write("db/.jsspass", PASS);
        assertTrue(out, out.contains("Could not open the certificate database"));
        assertFalse(out.contains("1. List certificates"));
    }

    @Test
    public void listsCertificatesAndCACertificatesAsCertutil() throws Exception {
        // Input ends after choice 1, which also ends the program.
        String out = run(platform, "1\n");
        assertListedAsCertutil(out, "server");
        assertListedAsCertutil(out, "Test CA");

        out = run(platform, "2\n");
        // Only the CA appears in the CA listing; the server certificate it signed does not.
        assertTrue(out.contains("Test CA\t\t\t\t"));
        assertFalse(out.contains("server\t"));
    }

    @Test
    public void printsACertificate() {
        // Three prints: server, a blank name that is rejected, and a name the database doesn't
        // hold.
        String out = run(platform, "3\nserver\n3\n\n3\nnobody\n");
        assertTrue(out.contains("Subject: CN=server.example.com, O=Example, C=US"));
        assertTrue(out.contains("Issuer: CN=Test CA, O=Example, C=US"));
        assertTrue(out.contains("Certificate name entered is not valid!"));
        assertTrue(out.contains("Specified certificate does not exist!"));
    }

    @Test
    public void modifiesTrustAttributes() throws Exception {
        // P,C, is rejected and Pu,u,u is accepted, then 1 lists the result. The server's trust
        // stays changed for the tests that follow.
        String out = run(platform, "4\nserver\nP,C,\n4\nserver\nPu,u,u\n1\n");
        assertTrue(out.contains("SSL,email,object signing"));
        assertTrue(out.contains("Invalid trust attribute P,C, specified!"));
        assertTrue(out.contains("Certificate trust attributes modified successfully"));
        assertTrue(out.contains("server\t\t\t\tPu,u,u"));
        // certdir's database must report the same trust to certutil as certadmin shows.
        assertListedAsCertutil(out, "server");

        // An empty trust answer for Test CA, then a listing that must show CT,CT,c.
        out = run(platform, "4\nTest CA\n\n1\n");
        assertTrue(out.contains("Test CA\t\t\t\tCT,CT,c"));
    }

    @Test
    public void jssUtilServesCallers() throws Exception {
        JSSContext context = new JSSContext(certdir.getPath(), false);
        // init on the same cert dir reuses the database already opened by earlier runs in this
        // JVM.
        context.init(PASS);
        assertTrue(JSSUtil.certExist(context, "server"));

        // The client certificate comes back from its PEM file under its old nickname. It must show
        // u in all three parts, since its key stayed in the database.
        JSSUtil.addCertificate(context, new File(tmp.getRoot(), "client.pem"), "client", false);
        assertEquals("u,u,u", JSSUtil.getTrust(JSSUtil.getCertByNickname(context, "client")));

        // The DER CA is added with no nickname, so the name under which it was stored is found by
        // its subject.
        JSSUtil.addCertificate(context, new File(tmp.getRoot(), "other.der"), null, true);
        String name = JSSUtil.getCertWithSubject(context.getCryptoManager().getInternalKeyStorageToken(),
                                                 JSSUtil.getIssuer("CN=Other CA,O=Example,C=US"));
        assertNotNull(name);
        assertTrue(JSSUtil.certExist(context, name));
    }

    @Test
    public void trustStringsTurnIntoFlagsAndBack() {
        // The asserts below fix the bits: 0x01 reads as p and 0x08 as c. So "pcN?" gives 0x01 +
        // 0x08 = 0x09, and N and ? add nothing.
        assertEquals(0x98, JSSUtil.getTrust("CT"));
        assertEquals(0x42, JSSUtil.getTrust("Pu"));
        assertEquals(0x09, JSSUtil.getTrust("pcN?"));
        // An empty string has no flags.
        assertEquals(0, JSSUtil.getTrust(""));
        // P carries p, as certutil shows "Pu" for the flags 0x43
        assertEquals("Pu", JSSUtil.getTrustStr(0x43, true));
        // 0x43 is 0x42, which is Pu, plus p's 0x01, and P leaves that p out of the string.
        assertEquals("p", JSSUtil.getTrustStr(0x01));
        // C holds back c; T holds it back for SSL only
        assertEquals("CT", JSSUtil.getTrustStr(0x98, true));
        assertEquals("Tc", JSSUtil.getTrustStr(0x88));
        assertEquals("c", JSSUtil.getTrustStr(0x08));
        // Letter order on input doesn't matter: "uTC" comes back as "CTu".
        assertEquals("CTu", JSSUtil.getTrustStr(JSSUtil.getTrust("uTC"), true));
    }
}
