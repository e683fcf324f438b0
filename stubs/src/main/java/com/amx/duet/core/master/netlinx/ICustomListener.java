// Stand-in for the Duet SDK's custom listener.
package com.amx.duet.core.master.netlinx;

public interface ICustomListener {
	void handleCustomEvent(Event event);
}
