// Stand-in for the Duet SDK's timeline listener.
package com.amx.duet.util;

public interface TimelineListener {
	void handleTimelineEvent(Timeline timeline);
}
