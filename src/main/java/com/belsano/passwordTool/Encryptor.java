package com.belsano.passwordTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import javax.crypto.Cipher;

/**
 * The <b>Encryptor</b> class will encrypt a plain text file
 * 
 */
public class Encryptor extends Cryptor {

	public Encryptor() {
	}

	/**
	 * Constructor taking only the plain text path. Use this only if you want
	 * the plain text file to be located at the plain text path and the
	 * encrypted file to be located at the plain text path with ".local"
	 * replaced by ".encrypted"
	 * 
	 * @param local
	 *            Path to plain text file that wil be encrypted
	 */
	public Encryptor(String local) {
		// If path is not provided, default to passwords/passwords.local
		if ((local == null) || (local.length() <= 0)) {
			local = setDefaultLocalPath();
		}
		pathToLocalFile = local;
		pathToEncryptedFile = pathToLocalFile.replace(".local", ".encrypted");
	}

	/**
	 * Constructor that takes in both the path to the plain text file and the
	 * path to where you want to save the encrypted file. The path to the plain
	 * text is used to both know which file to encrypt and also where to decrypt
	 * the decrypted file.
	 * 
	 * @param local
	 *            Path to the plain text file to encrypt
	 * @param encrypted
	 *            Path to where you wish to store the encrypted file
	 */
	public Encryptor(String local, String encrypted) {

		/***
		 * If one or both of the paths are empty or 0-length, set them to
		 * default
		 */
		if ((local == null) || (local.length() <= 0))
			local = setDefaultLocalPath();

		if ((encrypted == null) || (encrypted.length() <= 0))
			encrypted = setDefaultEncryptedPath();

		pathToLocalFile = local;
		pathToEncryptedFile = encrypted;
	}

	/**
	 * Encrypts the plain text file located at the path provided in the
	 * constructor.<br>
	 * 
	 * If the encrypted file already exists, <b>the same password must be used
	 * to create the encrypted file.</b>
	 * 
	 * @return True if encryption was successful, false otherwise.
	 * @throws Exception If there is IO or File errors
	 */
	public boolean encryptFile() throws Exception {
		boolean encryptionSuccessful = false;

		/**
		 * If no paths were provided, return false (unsuccessful)
		 */
		if (((pathToLocalFile == null) || (pathToLocalFile.length() <= 0))
				|| ((pathToEncryptedFile == null) || (pathToLocalFile.length() <= 0))) {
			System.err
					.println("Paths were not defined. No encryption done.");
		} else if (isDirectory(pathToLocalFile)
				&& isDirectory(pathToEncryptedFile)) {

			String tempFileLocation = pathToLocalFile + "temp";

			// Attempt to decrypt old encrypted file if it exists
			if (doesEncryptedFileExist()) {
				Decryptor testDec = new Decryptor(pathToEncryptedFile,
						tempFileLocation);
				if (!testDec.validatePassword(password)) {
					return false;
				} else {
					if (!testDec.decryptFile(password)) {
						System.err
								.println("\n\nYou cannot overwrite this encrypted file, the password doesn't match.\n");
						return false;
					} else {
						// Delete the temporary decrypted copy
						File testDecrypt = new File(tempFileLocation);
						if (testDecrypt.exists())
							testDecrypt.delete();
					}
				}
			}

			// Read in the unencrypted text
			StringBuilder plainText = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new FileReader(
					pathToLocalFile));) {
				String line;
				while ((line = br.readLine()) != null) {
					plainText.append(line + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If we have read something in
			if (!"".equals(plainText.toString())) {

				// If there was an existing encrypted file, delete it.
				File encryptedFile = new File(pathToEncryptedFile);
				if ((encryptedFile != null) && encryptedFile.exists())
					encryptedFile.delete();

				// Get our cipher
				Cipher cipher = getCipher(true);

				// Encrypt the plan text
				byte[] encryptedText = cipher.doFinal(plainText.toString()
						.getBytes());

				// Save out the file
				FileOutputStream writeEncrypt = new FileOutputStream(
						pathToEncryptedFile);
				writeEncrypt.write(encryptedText);
				writeEncrypt.close();

				// Verify the file was created
				encryptionSuccessful = encryptedFile.exists();
			} else {
				System.err
						.println("Could not load plain text file for encryption!");
			}
		}

		return encryptionSuccessful;
	}
}
