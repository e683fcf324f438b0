// Stand-in for the Duet SDK's channel listener.
package com.amx.duet.core.master.netlinx;

public interface IChannelListener {
	void handleChannelEvent(Event event);
}
