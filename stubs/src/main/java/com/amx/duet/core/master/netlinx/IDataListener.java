// Stand-in for the Duet SDK's data listener.
package com.amx.duet.core.master.netlinx;

public interface IDataListener {
	void handleDataEvent(Event event);
}
