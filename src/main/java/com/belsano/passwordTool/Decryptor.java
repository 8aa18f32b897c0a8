package com.belsano.passwordTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

/**
 * The <b>Decryptor</b> class is used to decrypt a file. Make sure that the
 * encrypted file has been encrypted with the <b>same password</b> or else
 * decryption will fail.
 * 
 */
public class Decryptor extends Cryptor {

	public Decryptor() {
	}

	/**
	 * Constructor taking only the encrypted path. If no encrypted path is
	 * provided, it will attempt to open the default path. The decrypted file
	 * will be put at the same path as the encrypted file except that the
	 * .encrypted extension is replaced with ".local"
	 * 
	 * @param encrypted
	 *            Path to encrypted file
	 */
	public Decryptor(String encrypted) {
		// If no encrypted path was passed, set to default
		if ((encrypted == null) || (encrypted.length() <= 0)) {
			encrypted = setDefaultEncryptedPath();
		}
		// Store provided encrypted path
		pathToEncryptedFile = encrypted;

		// Store the plain text path by replacing the encrypted extension
		pathToLocalFile = pathToEncryptedFile.replace(".encrypted", ".local");
	}

	/**
	 * Constructor requiring both encrypted and plain text file paths to be
	 * passed in.
	 * 
	 * @param encrypted
	 *            Path to the encrypted file
	 * @param local
	 *            Path to the plain text file
	 */
	public Decryptor(String encrypted, String local) {

		if ((encrypted == null) || (encrypted.length() <= 0))
			encrypted = setDefaultEncryptedPath();

		if ((local == null) || (local.length() <= 0))
			local = setDefaultLocalPath();

		pathToEncryptedFile = encrypted;
		pathToLocalFile = local;
	}

	/**
	 * Decrypts the file at the encrypted path given in the constructor.<br>
	 * 
	 * You <b>MUST</b> have provided a correct password in order to decrypt a
	 * file.
	 * 
	 * @param pwd
	 *            Password to use
	 * 
	 * @return True if decryption was successful, false otherwise.
	 * @throws Exception If there is IO or File errors
	 */
	public boolean decryptFile(String pwd) throws Exception {

		/*
		 * If the password isn't valid, return false
		 */

		if (!validatePassword(pwd)) {
			System.out.println("Bad password.");
			return false;
		}

		boolean openedFile = false;
		if ((password == null) || (password.length() <= 0)) {
			System.out.println("Please enter a password!");
		} else if (((pathToLocalFile == null) || (pathToLocalFile.length() <= 0))
				|| ((pathToEncryptedFile == null) || (pathToLocalFile.length() <= 0))) {
			System.err
					.println("Paths were not defined. No encryption done.");
		}
		else
		{
			File encryptedFile = new File(pathToEncryptedFile);
			if (encryptedFile.exists()) {
				byte[] encryptedText;
				try (FileInputStream encrypted = new FileInputStream(
						pathToEncryptedFile)) {
					encryptedText = new byte[encrypted.available()];
					encrypted.read(encryptedText);
				}
				if (encryptedText.length > 0) {

					Cipher cipher = getCipher(false);

					try {
						byte[] decryptedText = cipher.doFinal(encryptedText);

						File plainTextFile = new File(pathToLocalFile);
						if ((plainTextFile != null) && plainTextFile.exists())
							plainTextFile.delete();

						FileOutputStream writeDecrypt = new FileOutputStream(
								pathToLocalFile);
						writeDecrypt.write(decryptedText);
						writeDecrypt.close();

						openedFile = plainTextFile.exists();
					}
					catch(BadPaddingException bpe)
					{
						System.out.println("Incorrect passcode!");
						return false;
					}
					catch (Exception e) {
						throw e;
					}
				}
			}
		}

		return openedFile;
	}
}
