/*
 * Holds a single constant giving the total duration of continuous LAN searching.
 */
package com.talletro.requestUtils.lanlibrary;

public class LanConfigure {
	/** 搜索时连续请求总持续的时间 **/
	public static final int CONTINUE_TIME_OUT = 90;
}
