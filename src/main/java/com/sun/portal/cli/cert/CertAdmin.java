/*
 * Setup runs in a fixed order before any command can run. The platform file loads into
 * SystemProperties, and its certdir and passwordEncrypted values build a JSSContext. The
 * passphrase is then obtained and the context logs in with it. Any failure on that path returns
 * from main, so the menu only works on a logged-in context. The loop hands that one shared context
 * to the chosen Command until Exit or the end of standard input.
 */
package com.sun.portal.cli.cert;

/**
 * The certadmin start: reads the platform file, opens the certificate database and runs the
 * commands chosen from a menu.
 */
public class CertAdmin {

    public static void main(String[] args) {
        if (args.length < 1) {
            CertAdminUtil.println(CertAdminLocale.getPFString("m1", "Usage : certadmin <platform file>"));
            return;
        }
        try {
            SystemProperties.init(args[0]);
        } catch (CertAdminException e) {
            // A platform file that can't be loaded ends the program; this catch prints nothing
            // itself.
            return;
        }
        String certdir = SystemProperties.get("certdir");
        // Only "true", in any letter case, turns encryption on; a missing key reads as false.
        boolean encrypted = Boolean.valueOf(SystemProperties.get("passwordEncrypted", "false")).booleanValue();
        JSSContext context = new JSSContext(certdir, encrypted);
        try {
            if (encrypted) JSSUtil.setDefaultDecoder(certdir);
            String passphrase = new PasswordContextImpl().generatePassphrase(context);
            // A null passphrase ends the program without opening the database.
            if (passphrase == null) return;
            context.init(passphrase);
        } catch (Exception e) {
            CertAdminUtil.println(e.getMessage());
            return;
        }

        Command[] commands = { new ListCertificates(), new ListCACertificates(), 
                               new PrintCertificate(), new ModifyTrustAttributes() };
        String menu = CertAdminConstants.newline 
            + "1. " + CertAdminLocale.getPFString("m3", "List certificates") + CertAdminConstants.newline
            + "2. " + CertAdminLocale.getPFString("m4", "List CA certificates") + CertAdminConstants.newline
            + "3. " + CertAdminLocale.getPFString("m5", "Print a certificate") + CertAdminConstants.newline
            + "4. " + CertAdminLocale.getPFString("m6", "Modify trust attributes of a certificate") + CertAdminConstants.newline
            + "5. " + CertAdminLocale.getPFString("m7", "Exit");
        while (true) {
            CertAdminUtil.println(menu);
            String choice = CertAdminUtil.question(CertAdminLocale.getPFString("q2", "Choose an option [1-5] ?"));
            // The end of standard input ends the loop, so piped input needs no trailing 5.
            if (choice == null) return;
            int option = 0;
            try {
                option = Integer.parseInt(choice.trim());
            } catch (NumberFormatException e) {
            }
            // Input that is not a number leaves option at 0, which is reported as not valid. With
            // four commands, 5 exits and 1 to 4 run commands[0] to commands[3].
            if (option == commands.length + 1) return;
            if (option >= 1 && option <= commands.length)
                commands[option - 1].execute(context);
            else
                CertAdminUtil.println(CertAdminLocale.getPFString("m8", "Option entered is not valid!"));
        }
    }
}
