// Stand-in for the Duet SDK's serial port device.
package com.amx.duet.da;

import com.amx.duet.core.master.netlinx.DPS;

public class SerialDevice extends NetLinxDevice {
	public SerialDevice(DPS dps) { super(dps, false); }
}
