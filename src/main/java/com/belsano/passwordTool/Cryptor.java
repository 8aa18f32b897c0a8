package com.belsano.passwordTool;

import java.io.File;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The <b>Cryptor</b> class abstracts the common functionality between encrypting
 * and decrypting files. <br>
 * 
 * The <b>Cryptor</b> provides methods for storing the locations for files and
 * creates the cipher needed by the Decryptor and Encryptor classes.
 * 
 * @see Encryptor Encryptor
 * @see Decryptor Decryptor
 */
public abstract class Cryptor {

	/**
	 * Cipher algorithm used for encryption and decryption
	 */
	protected final String ALGORITHM = "AES";

	protected String pathToLocalFile;
	protected String pathToEncryptedFile;
	protected String password;

	/**
	 * Create a salty salt.
	 * 
	 */
	protected byte[] salt = "salty".getBytes();

	public Cryptor() {

		pathToLocalFile = "passwords/passwords.local";
		pathToEncryptedFile = "passwords/passwords.encrypted";

	}

	/**
	 * Simple method to see if a filename exists
	 * 
	 * @param path
	 *            Path to file we're checking for
	 * 
	 * @return True if file exists, false if not
	 */
	private boolean doesFileExist(String path) {
		File f = new File(path);
		if ((f != null) && f.exists())
			return true;
		return false;
	}

	/**
	 * Sets the path of the local (unencrypted) file back to default
	 * 
	 * @return The default local file path
	 */
	protected String setDefaultLocalPath() {
		pathToLocalFile = "passwords/passwords.local";
		return pathToLocalFile;
	}

	/**
	 * Sets the path of the encrypted file(s) back to default
	 * 
	 * @return The default path to encrypted file
	 */
	protected String setDefaultEncryptedPath() {
		pathToEncryptedFile = "passwords/passwords.encrypted";
		return pathToEncryptedFile;
	}

	/**
	 * Checks if the given path is a valid directory. If the path is an actual
	 * file, the directory portion is parsed out and created
	 * 
	 * @return True if directory exists or was created, false otherwise
	 */
	protected boolean isDirectory(String path) {
		if (!"".equals(path)) {
			if (path.contains("/")) {
				String truncated = path.substring(0, path.lastIndexOf("/"));
				File passDir = new File(truncated);
				if (!passDir.isDirectory()) {
					return passDir.mkdirs();
				}
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds an AES cipher keyed from the password via PBKDF2.
	 * 
	 * @param encrypt
	 *            True for encryption mode, false for decryption mode
	 * @return The initialized cipher
	 */
	protected Cipher getCipher(boolean encrypt) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA256");
		KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1 << 21,
				128);
		SecretKey tmp = factory.generateSecret(spec);
		SecretKey secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		cipher.init(mode, secretKey);

		return cipher;
	}

	/**
	 * Validates the provided password (8-32 characters, upper and lower case,
	 * and must not contain "password").
	 * 
	 * @param p
	 *            Password to be validated
	 * @return True if password is acceptable, false otherwise
	 */
	public boolean validatePassword(String p) {
		boolean passwordOk = false;

		if ((p != null) && ((p.length() >= 8) && p.length() <= 32)) {
			if (p.equals(p.toLowerCase()) || p.equals(p.toUpperCase())) {
				System.err
						.println("Password must be between 8 and 32 characters long and also feature an uppercase & lowercase character. Your password was long enough, but did not have upper and lower case characters.");
			} else if (p.toLowerCase().contains("password")) {
				System.err
						.println("No, your password cannot contain \"password\".\n"
								+ "Or PassWord1\nOr PaSsWoRd!23r4\nOr PasswordIsTaco");
			} else {
				passwordOk = true;
				password = p;
			}

		} else
			System.err
					.println("Password must be 8-32 characters long and also feature an uppercase & lowercase character. Password is too short or too long.");

		return passwordOk;
	}

	public boolean doesLocalFileExist() {
		return doesFileExist(pathToLocalFile);
	}

	public boolean doesEncryptedFileExist() {
		return doesFileExist(pathToEncryptedFile);
	}
}
