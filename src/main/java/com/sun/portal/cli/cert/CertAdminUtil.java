package com.sun.portal.cli.cert;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.FileReader;
import java.io.FileWriter;

public class CertAdminUtil {

    public static void print(String text) {
        System.out.print(text);
        System.out.flush();
    }

    public static void println(String text) {
        System.out.println(text);
    }

    public static void println() {
        System.out.println();
    }

    /**
     * Prints the prompt and returns the line typed, or null at the end of the input.
     * Reads byte by byte, so that no input is buffered past the line.
     */
    public static String question(String text) {
        print(text + " ");
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c = System.in.read();
            if (c == -1) return null;
            while (c != -1 && c != '\n') {
                if (c != '\r') line.write(c);
                c = System.in.read();
            }
        } catch (Exception e) {
            return null;
        }
        return line.toString();
    }

    /**
     * As question, without echo where there is a console.
     */
    public static String questionMasked(String text) {
        Console console = System.console();
        if (console == null) return question(text);
        char[] chars = console.readPassword("%s ", text);
        return (chars == null) ? null : new String(chars);
    }

    /**
     * Makes line the content of file.
     * @return false when the file can't be written.
     */
    public static boolean writeLine(String line, String file) {
        try {
            FileWriter fw = new FileWriter(file);
            fw.write(line + CertAdminConstants.newline);
            fw.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first line of file, or null when it can't be read.
     */
    public static String readLine(String file) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            return br.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (br != null) {
                try { br.close(); } catch (Exception e) {}
            }
        }
    }
}
