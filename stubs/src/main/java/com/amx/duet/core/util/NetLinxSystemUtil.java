// Stand-in for the Duet SDK's NetLinxSystemUtil.
package com.amx.duet.core.util;

import com.amx.duet.core.master.netlinx.DPS;

public class NetLinxSystemUtil {
	public static int getDeviceID(DPS dps) {
		return dps.getDevice();
	}
}
