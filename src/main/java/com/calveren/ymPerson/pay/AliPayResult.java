/*
 * Splits an Alipay answer string into resultStatus, memo and result. A field stays null when it is
 * absent or the input is null, and toString writes the fields back in the same form.
 */
package com.calveren.ymPerson.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay SDK's answer "resultStatus={…};memo={…};result={…}", split into its three fields.
 */
public class AliPayResult {

	/**
	 * The lazy (.*?) together with the lookahead lets a value hold braces, because a value ends
	 * only at a "}" followed by ";name={" or by the end. For example, memo={a}b};result={} gives
	 * memo "a}b".
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String memo;
	private String result;

	public AliPayResult(String rawResult) {
		if (rawResult == null) return;
		Matcher m = FIELD.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
