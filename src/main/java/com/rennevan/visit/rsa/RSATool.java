package com.rennevan.visit.rsa;

import java.io.File;

/**
 * RSA operations of the login and sign-up steps; get one from RSAToolFactory.
 */
public interface RSATool {

	/** Makes a new key pair and writes it as PEM files (X.509 public key, PKCS#8 private key). */
	void generateKeyPair(File publicKeyFile, File privateKeyFile) throws Exception;

	/** Reads a public key given as PEM (X.509 or PKCS#1) or as the bare Base64 of its DER. */
	RSAKey loadPublicKey(String key) throws Exception;

	/** RSA/ECB/PKCS1Padding encryption of data (one block) with a key from loadPublicKey. */
	byte[] encryptWithKey(byte[] data, RSAKey key) throws Exception;
}
