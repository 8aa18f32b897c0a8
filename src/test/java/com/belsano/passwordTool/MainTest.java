/*
 * End-to-end tests that start the tool's entry point as a separate JVM in a per-test temporary
 * folder, feed it arguments and standard input, and check what it prints and the files it leaves.
 * setUp gives each test an empty passwords/ subfolder, and every child process goes through run().
 * encrypt() creates an encrypted file that later steps decrypt, overwrite or fail against, and
 * passwordRules also calls validatePassword directly.
 */
package com.belsano.passwordTool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.belsano.passwordTool.test.TestEncryptAndDecrypt;

/**
 * Runs each job of the tool as its own process, the way a user starts it, in a
 * fresh folder that holds a passwords/ folder.
 */
public class MainTest {

	/**
	 * Two key=value lines; Secret1 is the value encryptFromOptions expects never to appear in the
	 * encrypted output.
	 */
	private static final String TEXT = "SITE.USERNAME=user.one\nSITE.PASSWORD=Secret1\n";
	/**
	 * Passes every rule that passwordRules checks, so no prompt rejects it.
	 */
	private static final String PASSWORD = "GoodPass1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Working directory of every child process, so the relative paths the tests pass resolve
	 * inside the temporary folder.
	 */
	private File dir;

	@Before
	public void setUp() {
		dir = folder.getRoot();
		// The menu's default paths sit under passwords/, so the folder must exist before the tool
		// runs.
		new File(dir, "passwords").mkdir();
	}

	/**
	 * Starts the program in the test folder with the given standard input and
	 * returns everything it printed.
	 */
	private String run(Class<?> program, String input, String... args) throws Exception {
		// Runs the same JVM as the test, with the class path taken from wherever the program's
		// class was loaded.
		List<String> command = new ArrayList<>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				Path.of(program.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
				program.getName()));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output so failure messages also appear in the
		// returned text.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes());
		// Closing standard input gives the child end-of-input, so a prompt that gets no more lines
		// cannot wait forever.
		process.getOutputStream().close();
		// Output is read fully before waitFor, so a child that fills the pipe buffer is not left
		// blocked.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	private File file(String path) {
		return new File(dir, path);
	}

	private String read(String path) throws Exception {
		return Files.readString(file(path).toPath());
	}

	/**
	 * Writes TEXT to the local path and encrypts it with PASSWORD from the
	 * command line.
	 */
	private String encrypt(String local, String encrypted) throws Exception {
		Files.writeString(file(local).toPath(), TEXT);
		return run(Main.class, "", "--encrypt", "--decryptedFile", local, "--encryptedFile", encrypted,
				"--password", PASSWORD);
	}

	@Test
	public void helpListsTheOptions() throws Exception {
		String output = run(Main.class, "", "--help");
		for (String option : new String[] { "--help", "--decryptedFile", "--encryptedFile", "--encrypt",
				"--decrypt", "--password" })
			assertTrue(option, output.contains(option));
		// The menu appears only when no job is chosen, so help must print without it.
		assertFalse(output.contains("Menu"));
	}

	@Test
	public void encryptFromOptions() throws Exception {
		assertTrue(encrypt("plain.txt", "secret.enc").contains("Encryption successful!"));
		String encrypted = new String(Files.readAllBytes(file("secret.enc").toPath()));
		assertFalse(encrypted.isEmpty());
		assertFalse(encrypted.contains("Secret1"));
	}

	@Test
	public void decryptFromOptionsWithTypedPassword() throws Exception {
		encrypt("plain.txt", "secret.enc");
		String output = run(Main.class, PASSWORD + "\n", "--decrypt", "--decryptedFile", "back.txt",
				"--encryptedFile", "secret.enc");
		assertTrue(output.contains("Now please enter your password."));
		assertTrue(output.contains("Decryption successful!"));
		assertEquals(TEXT, read("back.txt"));
	}

	@Test
	public void menuUsesDefaultPathsAndQuitsOnAnythingElse() throws Exception {
		Files.writeString(file("passwords/passwords.local").toPath(), TEXT);
		// Choice 2 encrypts, the two empty lines accept the default local and encrypted paths, and
		// the last line is the password.
		assertTrue(run(Main.class, "2\n\n\n" + PASSWORD + "\n").contains("Encryption successful!"));
		assertTrue(file("passwords/passwords.encrypted").exists());

		file("passwords/passwords.local").delete();
		assertTrue(run(Main.class, "1\n\n\n" + PASSWORD + "\n").contains("Decryption successful!"));
		assertEquals(TEXT, read("passwords/passwords.local"));

		String output = run(Main.class, "x\n");
		assertTrue(output.contains("Quitting."));
		// Quitting must happen before any path prompt, and those prompts contain Enter.
		assertFalse(output.contains("Enter"));
	}

	@Test
	public void twoPlainArgumentsAreTheLocalAndEncryptedPaths() throws Exception {
		Files.writeString(file("mine.local").toPath(), TEXT);
		String output = run(Main.class, "2\n" + PASSWORD + "\n", "mine.local", "mine.enc");
		assertTrue(output.contains("Encryption successful!"));
		// With two plain arguments the tool must not ask for a file location.
		assertFalse(output.contains("location"));

		file("mine.local").delete();
		output = run(Main.class, "1\n" + PASSWORD + "\n", "mine.local", "mine.enc");
		assertTrue(output.contains("Decryption successful!"));
		assertFalse(output.contains("location"));
		assertEquals(TEXT, read("mine.local"));
	}

	@Test
	public void selfTestPasses() throws Exception {
		String output = run(TestEncryptAndDecrypt.class, "");
		assertTrue(output, output.contains("PASSED!"));
		assertFalse(output, output.contains("FAILED"));
	}

	@Test
	public void wrongPasswordOnDecryptLeavesPlainFileAlone() throws Exception {
		encrypt("plain.txt", "secret.enc");
		String output = run(Main.class, "", "--decrypt", "--decryptedFile", "plain.txt", "--encryptedFile",
				"secret.enc", "--password", "OtherPass1");
		// The file being decrypted into is the original plain file, so a wrong password must not
		// truncate it.
		assertTrue(output.contains("Decryption failed."));
		assertEquals(TEXT, read("plain.txt"));
	}

	@Test
	public void overwritingNeedsTheSamePassword() throws Exception {
		encrypt("plain.txt", "secret.enc");
		byte[] before = Files.readAllBytes(file("secret.enc").toPath());
		Files.writeString(file("plain.txt").toPath(), "changed\n");
		String output = run(Main.class, "", "--encrypt", "--decryptedFile", "plain.txt", "--encryptedFile",
				"secret.enc", "--password", "OtherPass1");
		assertTrue(output.contains("You cannot overwrite this encrypted file"));
		assertArrayEquals(before, Files.readAllBytes(file("secret.enc").toPath()));

		// The same password overwrites it and leaves no decrypted copy behind
		assertTrue(encrypt("plain.txt", "secret.enc").contains("Encryption successful!"));
		// The temporary copy would be named after the local path with temp appended.
		assertFalse(file("plain.txttemp").exists());
	}

	@Test
	public void passwordRules() throws Exception {
		Cryptor cryptor = new Encryptor();
		// Seven characters: too short even with mixed case and a digit.
		assertFalse(cryptor.validatePassword("Short12"));
		assertFalse(cryptor.validatePassword("alllowercase1"));
		assertFalse(cryptor.validatePassword("ALLUPPERCASE1"));
		// Eleven characters with upper case, lower case and a digit, yet still rejected.
		assertFalse(cryptor.validatePassword("MyPassWord1"));
		// Accepted without any digit, so a digit is not required.
		assertTrue(cryptor.validatePassword("GoodPass"));

		// An empty answer at the prompt is asked again
		Files.writeString(file("plain.txt").toPath(), TEXT);
		// The first line is empty, so the prompt must reject it and then read PASSWORD from the
		// second line.
		String output = run(Main.class, "\n" + PASSWORD + "\n", "--encrypt", "--decryptedFile", "plain.txt",
				"--encryptedFile", "secret.enc");
		assertTrue(output.contains("Password is too short"));
		assertTrue(output.contains("Please try again with a better password"));
		assertTrue(output.contains("Encryption successful!"));
	}
}
