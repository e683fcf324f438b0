// Stand-in for the Duet SDK's NetLinx event; only the fields the project reads and writes.
package com.amx.duet.core.master.netlinx;

public class Event {
	public DPS dps;
	public int type;
	public int idx;
	public int dataType;
	public Object dataValue;
	public int dataNumber;

	public Event() {}

	public Event(DPS dps) { this.dps = dps; }

	public DPS getDPS() { return dps; }
}
