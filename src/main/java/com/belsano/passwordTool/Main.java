/*
 * Parses command-line options into the three static fields, then runs either decrypt or encrypt,
 * chosen by a flag or by a numbered menu read from standard input. Each of the two prompts only
 * for fields still empty, builds a Decryptor or Encryptor from the paths, and checks the password
 * with validatePassword, which also stores it in that object. It then runs the file operation.
 * Options must be parsed before either one runs, since both read the shared fields.
 */
package com.belsano.passwordTool;

import java.io.InputStreamReader;
import java.util.Scanner;

public class Main {

	/**
	 * An empty string here means "not given yet", which makes decrypt and encrypt prompt for the
	 * value.
	 */
	private static String localFile = "";
	private static String encryptedFile = "";
	private static String password = "";

	private static void decrypt(Scanner scanIn) {
		int count = 0;
		boolean passwordOk = false;

		if ((encryptedFile == null) || "".equals(encryptedFile)) {
			System.out
					.println("\nEnter the location of the encrypted file you wish to decrypt. "
							+ "(Press enter for default location: passwords/passwords.encrypted)");
			// Pressing enter gives "", which the Decryptor constructor swaps for its default
			// encrypted path.
			encryptedFile = scanIn.nextLine();
		}

		if ((localFile == null) || "".equals(localFile)) {
			System.out
					.println("\nEnter where you want to store the decrypted file. "
							+ "(Press enter for default location: passwords/passwords.local)");
			localFile = scanIn.nextLine();
		}

		// The object is built before the password is read because validatePassword stores the
		// accepted password inside it.
		Decryptor dec = new Decryptor(encryptedFile, localFile);

		if ((password == null) || "".equals(password)) {
			System.out.println("Now please enter your password.");
			password = scanIn.nextLine();
		}

		passwordOk = dec.validatePassword(password);
		// One initial check plus up to ten retries, so at most eleven attempts in total.
		while (!passwordOk && (count < 10)) {
			System.out.println("\nYour password is invalid.\n");
			password = scanIn.nextLine();
			passwordOk = dec.validatePassword(password);
			count++;
		}

		try {
			// decryptFile runs validatePassword again itself, so a password that never passed ends
			// in "Decryption failed."
			if (dec.decryptFile(password))
				System.out.println("\n\nDecryption successful!");
			else
				System.out.println("\n\nDecryption failed.");
		} catch (Exception e) {
			System.err.println("\n\n" + e.getMessage() + "\n\n");
			e.printStackTrace();
		}
	}

	private static void encrypt(Scanner scanIn) {
		boolean passwordOk = false;
		int count = 0;

		if ((localFile == null) || "".equals(localFile)) {
			System.out
					.println("\nEnter the location of the plain text file you wish to encrypt. "
							+ "(Press enter for default location: passwords/passwords.local)");
			localFile = scanIn.nextLine();
		}

		if ((encryptedFile == null) || "".equals(encryptedFile)) {
			System.out
					.println("\nEnter where you want to store the encrypted file. "
							+ "(Press enter for default location: passwords/passwords.encrypted)");
			encryptedFile = scanIn.nextLine();
		}

		Encryptor crypt = new Encryptor(localFile, encryptedFile);

		// When the target already exists, encryptFile first decrypts it to a temporary copy with
		// the same password, which costs an extra key derivation.
		if (crypt.doesEncryptedFileExist()) {
			System.out
					.println("\nNOTE: You are overwriting an existing password file.\n"
							+ " You will need to use the same password as the existing file to continue.\n"
							+ "Please allow for additional encryption time to check provided password.\n");
		}

		if ((password == null) || "".equals(password)) {
			System.out
					.println("\nEnter a password, 8 characters, upper and lowercase.");
			password = scanIn.nextLine();
		}

		passwordOk = crypt.validatePassword(password);
		while (!passwordOk && (count < 10)) {
			System.out
					.println("\nPlease try again with a better password:\n");
			password = scanIn.nextLine();
			passwordOk = crypt.validatePassword(password);
			count++;
		}

		if (passwordOk) {
			try {
				// encryptFile takes no argument; it uses the password that validatePassword stored
				// in crypt.
				if (crypt.encryptFile())
					System.out.println("\n\nEncryption successful!");
				else
					System.err.println("\n\nEncryption FAILED!");
			} catch (Exception e) {
				System.err.println("\n\n" + e.getMessage() + "\n\n");
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
		boolean decrypt = false, encrypt = false;

		if ((args != null) && (args.length > 0)) {
			// Option mode is used when the first argument starts with "--" or there is only one
			// argument. Otherwise the first two arguments are taken as the plain and encrypted
			// paths, and any further ones are ignored.
			if (args[0].startsWith("--") || args.length <= 1) {
				for (int i = 0; i < args.length; i++) {
					String option = args[i];
					String param = "";

					// If this argument appears to be an option
					if (option.startsWith("--")) {
						option = option.substring(2, option.length());

						// Example: "--password Abcdefgh1 --encrypt" gives option "password" with
						// param "Abcdefgh1" and skips that value. "--encrypt" is last, so its
						// param stays "".
						if (i + 1 < args.length) {
							// See if next argument is parameter for this option
							param = args[i + 1];
							if (param.startsWith("--"))
								param = "";
							else
								i++;
						}
					}

					// A word that is neither an option nor a consumed value reaches the switch
					// unchanged and falls to default.
					switch (option) {
					case "help":
						String helpString = "\n\n//// Encryption tool \\\\\\\\\n"
								+ "/-- Allowed commands--\\\n"
								+ "\t--help: You're looking at it\n"
								+ "\t--decryptedFile: The path to the decrypted file (or where you want it to go)\n"
								+ "\t--encryptedFile: The path to the encrypted file (or where you want it to go)\n"
								+ "\t--encrypt: Tell the program you're using it to encrypt a file\n"
								+ "\t--decrypt: Tell the program you're using it to decrypt a file\n"
								+ "\t--password: pass in the password to decrypt this file. WARNING: never commit a password, this is only to be used by automated builds on Jenkins, and ONLY if numerous other security measures are in place!"
								+ "\n\nRe-run with the option of your choosing, or, run with no options to be prompted for each item.\n";
						System.out.println(helpString);
						return;
					case "decryptedFile":
						if (checkParam(param))
							localFile = param;
						else
							return;
						break;
					case "encryptedFile":
						if (checkParam(param))
							encryptedFile = param;
						else
							return;
						break;
					case "password":
						if (checkParam(param))
							password = param;
						else
							return;
						break;
					case "encrypt":
						encrypt = true;
						break;
					case "decrypt":
						decrypt = true;
						break;
					default:
						System.out
								.println("\nType \"java -jar encryptionTool.jar --help\" (without quotes) for options");
						break;

					}// End switch
				}
			} else {
				localFile = args[0];
				encryptedFile = args[1];
			}
		}

		// Exactly one of --encrypt or --decrypt skips the menu; both or neither show it.
		if ((decrypt || encrypt) && !(decrypt && encrypt)) {
			if (decrypt) {
				decrypt(new Scanner(new InputStreamReader(System.in)));
			} else if (encrypt) {
				encrypt(new Scanner(new InputStreamReader(System.in)));
			}
		} else {
			int choice = 0;

			String menu = "This tool is used to either encrypt or decrypt a text file, usefull for storing automation passwords.\n"
					+ "The passwords stored in these files should **only be low security files**, such as those used by automation dummy accounts.\n"
					+ "Also, all Github repositories should be private to the Acme org. *No passwords should be committed in plain text*.\n\n"
					+ "/*****  Menu *****\\\n"
					+ " 1: Decrypt a file.\n"
					+ "          This will create a plain text copy of the encrypted password file.\n"
					+ "          Note: This will overwrite existing files, so be sure to create backups.\n"
					+ " 2: Encrypt a plain text password file.\n"
					+ "          This will overwrite the encrypted file we wish to commit to \n"
					+ "          Github with an encrypted version of your local file.\n\n"
					+ "Please type 1 or 2 and press enter. (Anything else to quit)\n";

			System.out.println(menu);

			// Closing this Scanner also closes System.in, so it is opened only once and shared
			// with the chosen action.
			try (Scanner scanIn = new Scanner(new InputStreamReader(System.in));) {
				try {
					choice = Integer.parseInt(scanIn.nextLine().trim());
				} catch (Exception ex) {
					// Unparseable input leaves choice at 0, which quits
				}

				switch (choice) {
				case 1:
					decrypt(scanIn);
					break;
				case 2:
					encrypt(scanIn);
					break;
				default:
					System.err
							.println("\nQuitting. Re-run and enter 1 or 2 if this was a mistake.");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean checkParam(String p) {
		// The parser leaves "" when an option is last or is followed by another option. That stops
		// the program, with a message that mentions a file path even for --password.
		if ("".equals(p)) {
			System.err
					.println("\nYou must pass in a decrypted file path with this option.\n");
			return false;
		}
		return true;
	}

}
