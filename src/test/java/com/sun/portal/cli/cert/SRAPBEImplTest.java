/*
 * Sets JSSUtil's default decoder on a fresh cert dir once, then checks it from three sides. An
 * encrypted passphrase must round-trip, while plain text passes through unchanged. A decoder made
 * for another folder must not claim the text. A folder path that is a file must fail init. A last
 * test runs CertAdmin in encrypted mode twice: the first start stores the passphrase, and the
 * second reads it back.
 */
package com.sun.portal.cli.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The passphrase kept encrypted in .jsspass, through the spd library. JSS opens one database per
 * JVM, and JSSUtil keeps one default decoder: both use the cert dir made here.
 */
public class SRAPBEImplTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static File certdir;

    @BeforeClass
    public static void makeCertdir() throws Exception {
        certdir = tmp.newFolder("db");
        // The default decoder is static state shared by every test in this JVM, so it is set
        // before any test runs.
        JSSUtil.setDefaultDecoder(certdir.getPath());
    }

    @Test
    public void encryptedPassphraseDecryptsBackOnlyForItsCertdir() throws Exception {
        String enc = JSSUtil.encryptPassword("my passphrase");
        assertNotEquals("my passphrase", enc);
        // The encrypted form is two fields separated by one space.
        assertEquals(2, enc.split(" ").length);
        assertEquals("my passphrase", JSSUtil.decryptPassword(enc).getPassword());
        assertTrue(JSSUtil.isPasswordEncrypted(enc));

        assertFalse(JSSUtil.isPasswordEncrypted("plain"));
        // Text not recognised as encrypted comes back as it is.
        assertEquals("plain", JSSUtil.decryptPassword("plain").getPassword());

        SRAPBEImpl other = new SRAPBEImpl(tmp.newFolder("other").getPath());
        other.init();
        // A decoder initialised for another folder doesn't recognise text encrypted for this cert
        // dir.
        assertFalse(JSSUtil.isPasswordEncrypted(other, enc));
    }

    @Test(expected = SRADecoderException.class)
    public void certdirThatIsNotAFolderFails() throws Exception {
        // A plain file in place of a cert dir makes init throw SRADecoderException.
        new SRAPBEImpl(tmp.newFile("file").getPath()).init();
    }

    @Test
    public void encryptedStartReadsBackTheFileItWrote() throws Exception {
        File platform = new File(tmp.getRoot(), "platform.properties");
        // The embedded newline gives two properties, certdir and passwordEncrypted=true.
        CertAdminUtil.writeLine("certdir=" + certdir.getPath() + "\npasswordEncrypted=true", platform.getPath());
        // First start: the passphrase typed twice, then 5 to exit.
        String out = CertAdminTest.run(platform, "pass phrase\npass phrase\n5\n");
        assertTrue(out, out.contains("1. List certificates"));
        String stored = CertAdminUtil.readLine(new File(certdir, ".jsspass").getPath());
        // .jsspass must not hold the passphrase in clear, and its single line must read as
        // encrypted.
        assertFalse(stored.contains("pass phrase"));
        assertTrue(JSSUtil.isPasswordEncrypted(stored));

        // The second start must decrypt .jsspass and not prompt.
        out = CertAdminTest.run(platform, "5\n");
        assertFalse(out.contains("Enter passphrase"));
        assertTrue(out, out.contains("1. List certificates"));
    }
}
