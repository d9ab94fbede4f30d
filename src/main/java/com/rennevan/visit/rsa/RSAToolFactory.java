package com.rennevan.visit.rsa;

/**
 * Gives the RSATool of the app.
 */
public class RSAToolFactory {

	public static RSATool getRSATool() {
		return new RSATool();
	}
}
