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
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Gives the RSATool of the app, built on java.security with Bouncy Castle's PEM and ASN.1 codecs.
 */
public class RSAToolFactory {

	private static final int KEY_SIZE = 1024;
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	public static RSATool getRSATool() {
		return new JcaRSATool();
	}

	static class PublicRSAKey implements RSAKey {
		final PublicKey key;

		PublicRSAKey(PublicKey key) {
			this.key = key;
		}
	}

	static class JcaRSATool implements RSATool {

		@Override
		public void generateKeyPair(File publicKeyFile, File privateKeyFile) throws Exception {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(KEY_SIZE);
			KeyPair pair = generator.generateKeyPair();
			writePem(publicKeyFile, "PUBLIC KEY", pair.getPublic().getEncoded());
			writePem(privateKeyFile, "PRIVATE KEY", pair.getPrivate().getEncoded());
		}

		@Override
		public RSAKey loadPublicKey(String key) throws Exception {
			boolean pkcs1 = key.contains("BEGIN RSA PUBLIC KEY");
			String base64 = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			byte[] der = Base64.decode(base64);
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey publicKey;
			if (pkcs1) {
				publicKey = factory.generatePublic(toSpec(der));
			} else {
				try {
					publicKey = factory.generatePublic(new X509EncodedKeySpec(der));
				} catch (Exception e) {
					publicKey = factory.generatePublic(toSpec(der));
				}
			}
			return new PublicRSAKey(publicKey);
		}

		@Override
		public byte[] encryptWithKey(byte[] data, RSAKey key) throws Exception {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, ((PublicRSAKey) key).key);
			return cipher.doFinal(data);
		}

		private static RSAPublicKeySpec toSpec(byte[] pkcs1Der) {
			RSAPublicKey rsa = RSAPublicKey.getInstance(pkcs1Der);
			return new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent());
		}

		private static void writePem(File file, String type, byte[] der) throws Exception {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			PemWriter writer = new PemWriter(new FileWriter(file));
			try {
				writer.writeObject(new PemObject(type, der));
			} finally {
				writer.close();
			}
		}
	}
}
