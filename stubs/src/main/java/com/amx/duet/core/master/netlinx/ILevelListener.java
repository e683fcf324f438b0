// Stand-in for the Duet SDK's level listener.
package com.amx.duet.core.master.netlinx;

public interface ILevelListener {
	void handleLevelEvent(Event event);
}
