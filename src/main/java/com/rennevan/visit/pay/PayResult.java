/*
 * Parses Alipay's semicolon-separated answer once, in the constructor; the getters then return ""
 * for a null answer, a missing key, or a value not written as key={...}, and the memo part is
 * ignored.
 */
package com.rennevan.visit.pay;

/**
 * Alipay's answer "resultStatus={9000};memo={...};result={...}" split into its parts.
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private static String getValue(String part, String key) {
		String prefix = key + "={";
		if (!part.startsWith(prefix) || !part.endsWith("}")) {
			return "";
		}
		// For "resultStatus={9000}" the prefix is 14 characters and the part 19, so substring(14,
		// 18) gives "9000".
		return part.substring(prefix.length(), part.length() - 1);
	}

	/** "9000" paid, "8000" being confirmed, anything else not paid. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
