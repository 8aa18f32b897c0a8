/*
 * Runs a manual round-trip check of Encryptor and Decryptor. It writes a sample text ending in a
 * random number to a local file, encrypts it, and checks that encrypting again with a different
 * password is refused. It then deletes the plain file, decrypts it back and compares the text with
 * the original. Each step reports through out or fail and clears noIssues when it fails, so PASSED
 * is printed only when the text matches and no earlier step failed. The paths are relative to the
 * working directory, and the write fails unless the passwords folder already exists.
 */
package com.belsano.passwordTool.test;

import com.belsano.passwordTool.Decryptor;
import com.belsano.passwordTool.Encryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Random;

public class TestEncryptAndDecrypt {
    public static void main(String[] args) {
        boolean noIssues = true;
        Random rand = new Random();

        // The random number makes each run's plaintext unique, so decrypting a leftover encrypted
        // file from an earlier run gives a different number and fails the final comparison.
        int randNum = rand.nextInt(1000000);

        String testText = "This is a test of encryption!\n"
                        + "This is a cool file!\n"
                        + "Files that are encrypted can be anything!\n"
                        + "For example, this is but a humble text file.\n"
                        + "However, we can make it look like a password file, as I'll demonstrate below:\n\n"
                        + "##########\n"
                        + "# This is what a password file would look like\n"
                        + "# It can serve as an example for you\n"
                        + "# Remember, only ever commit the encrypted version to Github!\n"
                        + "FACEBOOK.USERNAME=user.one@mail.example\n"
                        + "FACEBOOK.PASSWORD=I like $ecurity1\n"
                        + "GMAIL.USERNAME=user.two@mail.example\n"
                        + "GMAIL.PASSWORD=passwordIsBob!\n"
                        + "IHEARTRADIOAPP.USERNAME=user.three@mail.example\n"
                        + "IHEARTRADIOAPP.PASSWORD=playMeSomeGoodMusic!\n\n"
                        + "##########\n"
                        + "Did you notice how the password file does not have spaces between equals signs?\n"
                        + "It uses '#' characters for comments, all caps for variable names,\n"
                        + "and dot notation to help differentiate between different usernames\n"
                        + "and passwords for different services? You should do the same.\n"
                        + "Remember, the plain text file is your 'local' file, it should never\n"
                        + "be shared to Github. Only share the encrypted file.\n"
                        + "And, for the love of god, use strong passwords! =P\n"
                        + randNum + "\n";

        String pathToTest = "passwords/testPasswords.local";
        String pathToEncTest = "passwords/testPasswords.encrypted";
        
        File textFile = new File(pathToTest);
        File textFileEnc = new File(pathToEncTest);
        String password = "P4s5Word1 is A s3cure pa$5word.";

        out("Creating a dummy file for testing...");
        // A failed write only marks the run as failed; the later steps still run and report their
        // own failures.
        try (FileOutputStream writer = new FileOutputStream(pathToTest)) {
            writer.write(testText.getBytes());
        } catch (Exception e) {
            noIssues = false;
            fail();
            e.printStackTrace();
        }
        if (textFile.exists()) {
            out("Test file exists.");
        }
        // The plain file is the source and the encrypted path the target, the reverse of the
        // Decryptor built below.
        Encryptor encryptor = new Encryptor(pathToTest, pathToEncTest);

        encryptor.validatePassword(password);

        try {
            if (!encryptor.encryptFile()) {
                fail("Encrypted file was not created");
                noIssues = false;
            }
        } catch (Exception ex) {
            fail("Encrypted file was not created");
            noIssues = false;
        }

        if (textFileEnc.exists()) {
            out("Encrypted file exists");
        } else {
            fail("Encrypted file was not created");
            noIssues = false;
        }

        // The existing encrypted file was made with a different password. A false return or an
        // exception both count as the expected refusal, and only a true return is a failure.
        encryptor.validatePassword("ABCdefGH");

        try {
            if (encryptor.encryptFile()) {
                fail("Encrypted file was overwritten with non-matching password.");
                noIssues = false;
            } else {
                out("Was not able to overwrite encrypted file with bad password.");    
            }
        } catch (Exception e) {
            out("Was not able to overwrite encrypted file with bad password.");
        }

        out("Deleting decrypted file to test decryption...");
        // The plain file is deleted so that its later existence shows decryption recreated it. If
        // the delete fails, the run continues and the old file can pass the existence check.
        if (textFile.exists()) {
            textFile.delete();
            if (!textFile.exists()) out("Decrypted file deleted, now attempting to re-create it by decrypting the encrypted file...");
            else out("\nFILE NOT DELETED.\n");
        }
        
        Decryptor decryptor = new Decryptor(pathToEncTest, pathToTest);

        decryptor.validatePassword(password);

        try {
            // The password goes to decryptFile as well as to validatePassword above.
            if (!decryptor.decryptFile(password)) {
                fail("Could not decrypt file");
                noIssues = false;
            }
        } catch (Exception ex) {
            fail("Could not decrypt file");
            noIssues = false;
        }

        // Because noIssues is also checked, any earlier failure is reported here as a missing
        // decrypted file, even when the file exists.
        if (textFile.exists() && noIssues) {
            out("Decrypted file was created.");
        } else {
            fail("Decrypted file was not created");
            noIssues = false;
        }

        // readFile returns whatever it read, possibly empty, instead of throwing, so an unreadable
        // file shows up as a text mismatch.
        String decryptedText = readFile(pathToTest);

        // Both sides are trimmed so that differences in leading or trailing whitespace, such as a
        // missing final newline, do not count as a mismatch.
        if (! decryptedText.trim().equals(testText.trim())) {
            fail("TEXT DID NOT MATCH");
        } else if (noIssues) {
            out("\n\nPASSED!\n\n");    
        } else {
            fail();    
        }
        
    }

    private static void fail() {
        System.err.println("FAILED!");
    }

    private static void fail(String s) {
        System.err.println("FAILED:");
        System.err.println(s);
    }

    private static void out(String s) {
        System.out.println(s);
    }

    /**
     * readLine drops each line ending, whether \n, \r\n or \r, and a \n is appended in its place.
     * For example, "a\r\nb" comes back as "a\nb\n". An error is printed, and the lines read before
     * it are still returned.
     */
    private static String readFile(String path) {
        StringBuilder plainText = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = br.readLine()) != null) {
                plainText.append(line + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plainText.toString();
    }
}
