package com.rennevan.visit.rsa;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA operations of the login and sign-up steps (java.security, Bouncy Castle's PEM and ASN.1 codecs).
 */
public class RSATool {

	/** Makes a new 1024-bit key pair and writes it as PEM files (X.509 public key, PKCS#8 private key). */
	public void generateKeyPair(File publicKeyFile, File privateKeyFile) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		writePem(publicKeyFile, "PUBLIC KEY", pair.getPublic().getEncoded());
		writePem(privateKeyFile, "PRIVATE KEY", pair.getPrivate().getEncoded());
	}

	/** Reads a public key given as PEM (X.509 or PKCS#1) or as the bare Base64 of its DER. */
	public RSAKey loadPublicKey(String key) throws Exception {
		byte[] der = Base64.decode(key.replaceAll("-----[A-Z ]+-----", ""));
		KeyFactory factory = KeyFactory.getInstance("RSA");
		try {
			return new PublicRSAKey(factory.generatePublic(new X509EncodedKeySpec(der)));
		} catch (InvalidKeySpecException e) {
			RSAPublicKey pkcs1 = RSAPublicKey.getInstance(der);
			return new PublicRSAKey(factory.generatePublic(new RSAPublicKeySpec(pkcs1.getModulus(), pkcs1.getPublicExponent())));
		}
	}

	/** RSA/ECB/PKCS1Padding encryption of data (one block) with a key from loadPublicKey. */
	public byte[] encryptWithKey(byte[] data, RSAKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, ((PublicRSAKey) key).key);
		return cipher.doFinal(data);
	}

	private static void writePem(File file, String type, byte[] der) throws Exception {
		PemWriter writer = new PemWriter(new FileWriter(file));
		try {
			writer.writeObject(new PemObject(type, der));
		} finally {
			writer.close();
		}
	}

	private static class PublicRSAKey implements RSAKey {
		final PublicKey key;

		PublicRSAKey(PublicKey key) {
			this.key = key;
		}
	}
}
