/*
 * Holds a timer id string together with an arbitrary state object, both public.
 */
package net.ixvavo.duet.helpers.newline.proseries.dr1_0_0;

public class TimerPayload {

	public String timerID = "";
	public Object state = null;

	public TimerPayload(String timerID, Object state) {
		this.timerID = timerID;
		this.state = state;
	}
}
