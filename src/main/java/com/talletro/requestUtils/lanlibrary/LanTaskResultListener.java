/*
 * Callback pair that reports a LAN request's result string or its failure, tagged by operation
 * type.
 */
package com.talletro.requestUtils.lanlibrary;

public interface LanTaskResultListener {
	public void OnSuccess(LanApiType type, String string);

	public void OnFail(LanApiType type, Exception e);
}
