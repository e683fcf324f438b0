// Stand-in for the Duet SDK's DPS (device:port:system address); only what the project calls.
package com.amx.duet.core.master.netlinx;

public class DPS {
	private final int device, port, system;

	public DPS(int device, int port, int system) {
		this.device = device;
		this.port = port;
		this.system = system;
	}

	/** Reads "D:P:S", with an optional "dv" prefix on the device number. */
	public DPS(String dps) {
		String[] parts = dps.trim().replaceFirst("^(?i)dv", "").split(":");
		device = Integer.parseInt(parts[0].trim());
		port = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
		system = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
	}

	public int getDevice() { return device; }
	public int getPort() { return port; }
	public int getSystem() { return system; }

	public boolean equals(Object o) {
		return o instanceof DPS && ((DPS) o).device == device && ((DPS) o).port == port && ((DPS) o).system == system;
	}

	public int hashCode() { return (device * 31 + port) * 31 + system; }

	public String toString() { return device + ":" + port + ":" + system; }
}
