// Stand-in for the Duet SDK's level value.
package com.amx.duet.core.master.netlinx;

public class Level {
	private final Number value;

	public Level(int value) { this.value = Integer.valueOf(value); }
	public Level(float value) { this.value = Float.valueOf(value); }
	public Level(Level level) { this.value = level.value; }

	public int intValue() { return value.intValue(); }

	public String toString() { return value.toString(); }
}
