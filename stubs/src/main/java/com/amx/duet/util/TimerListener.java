// Stand-in for the Duet SDK's timer listener.
package com.amx.duet.util;

public interface TimerListener {
	void handleTimerEvent(Timer timer);
}
