// Stand-in for the Duet SDK's PriorityQueue: levels 1..n, the highest non-empty level dequeues
// first, first in first out within a level.
package com.amx.duet.devicesdk.utilities;

import java.util.LinkedList;

public class PriorityQueue {
	public static class Que {
		private final LinkedList<Object> items = new LinkedList<Object>();
		private int maxSize = Integer.MAX_VALUE;

		public void setMaxQueSize(int size) { maxSize = size; }
	}

	private final Que[] levels;

	public PriorityQueue(int levelCount) {
		levels = new Que[levelCount];
		for (int i = 0; i < levelCount; i++) levels[i] = new Que();
	}

	public Que getQue(int level) { return levels[level - 1]; }

	/** Adds the item at the level; false when that level is full. */
	public synchronized boolean doEnq(Object item, int level) {
		Que q = getQue(level);
		if (q.items.size() >= q.maxSize) return false;
		return q.items.add(item);
	}

	public synchronized Object doDeq() {
		for (int i = levels.length - 1; i >= 0; i--)
			if (!levels[i].items.isEmpty()) return levels[i].items.removeFirst();
		return null;
	}

	public synchronized int getQueSize() {
		int n = 0;
		for (Que q : levels) n += q.items.size();
		return n;
	}

	public synchronized int getQueSize(int level) { return getQue(level).items.size(); }

	public synchronized void clearQue() {
		for (Que q : levels) q.items.clear();
	}
}
