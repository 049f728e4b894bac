/*
 * Reads and writes a Properties set as an AES/CBC encrypted file whose first 32 bytes are a plain
 * random seed. store draws the seed, writes it unencrypted, then streams the properties through a
 * cipher; load reads the same 32 bytes back and rebuilds the identical cipher. init and key turn
 * the seed into the IV and key, so both calls must pass the same xorVal or decryption fails.
 */
package com.lanvebex.rdf.modifications.commons;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CredentialsManager {

	/**
	 * Used for both directions; changing it makes existing files unreadable.
	 */
	private static final String encryptionAlgorithm = "AES/CBC/PKCS5Padding";
	/**
	 * Length of the unencrypted file header; init reads seed indexes up to 30 and key down to
	 * index 17, so it must stay at least 32.
	 */
	private static final int saltSize = 32;

	/**
	 * Load credentials from the encrypted file to the Properties parameter.
	 * 
	 * @param path
	 * @param prop
	 * @throws IOException
	 */
	public static void load(String path, Properties prop) throws IOException {
		try (FileInputStream fis = new FileInputStream(path)) {
			byte[] seed = new byte[saltSize];
			int read = fis.read(seed);
			// A file shorter than the seed header is rejected before any decryption.
			if (read != seed.length) {
				throw new IOException("Invalid file");
			}
			Cipher cipher = init(Cipher.DECRYPT_MODE, seed, -17);
			try (CipherInputStream cis = new CipherInputStream(fis, cipher)) {
				prop.load(cis);
			}
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
				| InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			throw new IOException("Can't read encrypted data");
		} catch (FileNotFoundException e) {
			// we will just use defaults
		}
	}

	/**
	 * Save credentials to the encrypted file from the Properties parameter.
	 * 
	 * @param path
	 * @param prop
	 * @throws IOException
	 */
	public static void store(String path, Properties prop) throws IOException {
		byte[] seed = randomString(saltSize);
		// A relative path resolves against the working directory, and missing parent folders are
		// created before writing.
		Path absolutePath = Paths.get(path).toAbsolutePath().normalize();
		Path folder = absolutePath.getParent();
		Files.createDirectories(folder);
		Cipher cipher;
		try {
			cipher = init(Cipher.ENCRYPT_MODE, seed, -17);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
				| InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			throw new IOException("Can't write encrypted data");
		}
		try (FileOutputStream fos = new FileOutputStream(path);
				CipherOutputStream cos = new CipherOutputStream(fos, cipher)) {
			// The seed goes straight to the file stream, ahead of any cipher output, so load can
			// read it back in the clear.
			fos.write(seed);
			// Closing cos at the end of the try block flushes the final padded block.
			prop.store(cos, "");
		}
	}

	private static Cipher init(int mode, byte[] seed, int xorVal)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
		// The IV takes the even seed bytes 0, 2, … 30.
		byte[] vector = new byte[16];
		for (int i = 0; i < vector.length; i++) {
			vector[i] = seed[2*i];
		}
		IvParameterSpec ivSpec = new IvParameterSpec(vector);
		cipher.init(mode, key(seed, xorVal), ivSpec);
		return cipher;
	}

	/**
	 * Even slots come from alpha over a running value that starts at xorVal; the loop below then
	 * overwrites every odd slot with seed bytes 31, 29, … 17.
	 */
	private static Key key(byte[] seed, int xorVal) {
		// derived characters in the even slots, seed bytes interleaved in the odd slots
		byte[] pwd = new byte[16];
		int xor = xorVal - 60;
		pwd[0] = alpha(xor);
		pwd[1] = pwd[0];
		xor = 2 * (xor + 5);
		pwd[2] = alpha(xor);
		xor = xor + 44;
		pwd[3] = alpha(xor);
		xor = xor - 3;
		pwd[4] = alpha(xor);
		pwd[5] = pwd[4];
		xor = xor - 11;
		pwd[6] = alpha(xor);
		xor = xor + 1;
		pwd[7] = alpha(xor);
		xor = xor + 13;
		pwd[8] = alpha(xor);
		xor = xor + 3;
		pwd[9] = alpha(xor);
		xor = xor - 17;
		pwd[10] = alpha(xor);
		xor = xor + 19;
		pwd[11] = alpha(xor);
		xor = xor - 15;
		pwd[12] = alpha(xor);
		xor = xor - 65;
		pwd[13] = alpha(xor);
		pwd[14] = pwd[13];
		pwd[15] = alpha(xor);
		for (int i = 0; i < 8; i++) {
			pwd[2*i + 1] = seed[seed.length - 2*i - 1];
		}
		SecretKeySpec key = new SecretKeySpec(pwd, "AES");
		for (int i = 0; i < pwd.length; i++) {
			// SecretKeySpec keeps its own copy, so clearing pwd does not change the returned key.
			pwd[i] = (byte) i;
		}
		return key;
	}

	static SecureRandom rnd = new SecureRandom();

	// just return dumb ascii char as byte
	private static byte[] randomString(int len) {
		byte[] ret = new byte[len];
		for (int i = 0; i < len; i++) {
			ret[i] = (byte) alphanum.charAt(rnd.nextInt(alphanum.length()));
		}
		return ret;
	}

	static final String alphanum = "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz";

	// return an alpha char (digit, uc, lc) as bytes
	private static byte alpha(int val) {
		// Java's % can be negative, so the index is shifted into range: alpha(-1) gives -1, then
		// 61, which is 'z'.
		int i = val % alphanum.length();
		if (i < 0) {
			i += alphanum.length();
		}
		return (byte) alphanum.charAt(i);
	}

}
