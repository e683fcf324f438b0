// Stand-in for the Duet SDK's Timer: calls its listener once the timeout (ms) has passed, as many
// times as asked (at least once), on the Timeline's daemon threads.
package com.amx.duet.util;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timer {
	private final TimerListener listener;
	private final int repeat;
	private long timeout;
	private int generation;
	private ScheduledFuture<?> pending;

	public Timer(TimerListener listener, long timeout) {
		this(listener, timeout, 1, null);
	}

	public Timer(TimerListener listener, long timeout, int repeat, Object argument) {
		this.listener = listener;
		this.timeout = timeout;
		this.repeat = Math.max(1, repeat);
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public synchronized boolean start() {
		stop();
		schedule(generation, repeat);
		return true;
	}

	public synchronized void cancel() {
		stop();
	}

	private void stop() {
		generation++;
		if (pending != null) pending.cancel(false);
		pending = null;
	}

	private void schedule(int g, int left) {
		pending = Timeline.clock.schedule(() -> fire(g, left), timeout, TimeUnit.MILLISECONDS);
	}

	private void fire(int g, int left) {
		synchronized (this) {
			if (g != generation) return;
			if (left > 1) schedule(g, left - 1);
			else pending = null;
		}
		listener.handleTimerEvent(this);
	}
}
