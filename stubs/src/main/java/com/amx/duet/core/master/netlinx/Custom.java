// Stand-in for the Duet SDK's custom event payload.
package com.amx.duet.core.master.netlinx;

public class Custom {
	public int id, eventType, flag, value1, value2, value3, dataType;
	public Object dataValue;
	public byte[] encode;
}
