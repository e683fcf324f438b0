// Stand-in for the Duet SDK's Timeline: fires its listener at the given times (ms), relative to
// the previous event or to the start, repeating the given number of times (-1 = forever), on
// daemon threads.
package com.amx.duet.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timeline {
	static final ScheduledExecutorService clock = Executors.newScheduledThreadPool(4, r -> {
		Thread t = new Thread(r, "duet-clock");
		t.setDaemon(true);
		return t;
	});

	private final TimelineListener listener;
	private final boolean relative;
	private final int repeat;
	private long[] times;
	private int index, pass, generation;
	private ScheduledFuture<?> next;

	public Timeline(TimelineListener listener, long[] times, boolean relative, int repeat) {
		this.listener = listener;
		this.times = times.clone();
		this.relative = relative;
		this.repeat = repeat;
	}

	public synchronized void start() {
		kill();
		index = 0;
		pass = 0;
		schedule();
	}

	public synchronized void kill() {
		generation++;
		if (next != null) next.cancel(false);
		next = null;
	}

	public synchronized void pause() {
		kill();
	}

	/** Resumes a paused timeline at the event it was waiting for. */
	public synchronized void restart() {
		if (next == null) schedule();
	}

	public synchronized void reload(long[] newTimes) {
		times = newTimes.clone();
		index = 0;
	}

	private void schedule() {
		long delay = (relative || index == 0) ? times[index] : times[index] - times[index - 1];
		int g = generation;
		next = clock.schedule(() -> fire(g), Math.max(0, delay), TimeUnit.MILLISECONDS);
	}

	private void fire(int g) {
		synchronized (this) {
			if (g != generation) return;
			if (++index == times.length) {
				index = 0;
				pass++;
			}
			if (repeat >= 0 && pass > repeat) next = null;
			else schedule();
		}
		listener.handleTimelineEvent(this);
	}
}
