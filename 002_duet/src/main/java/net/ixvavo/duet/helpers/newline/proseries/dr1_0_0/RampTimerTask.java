/*
 * Timer task that, each time it runs, hands its stored state object to the listener's
 * handleTimerEvent.
 */
package net.ixvavo.duet.helpers.newline.proseries.dr1_0_0;

import java.util.TimerTask;

import net.ixvavo.duet.interfaces.newline.proseries.dr1_0_0.ITimerListener;

public class RampTimerTask extends TimerTask {

	private ITimerListener timerListener = null;
	private Object state = null;

	public RampTimerTask(ITimerListener listener, Object state) {
		this.timerListener = listener;
		this.state = state;
	}

	@Override
	public void run() {
		// The instanceof test is false for null, so a task built without a listener does nothing
		// when run.
		if (timerListener instanceof ITimerListener) {
			timerListener.handleTimerEvent(state);
		}
	}
}
