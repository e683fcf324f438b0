// Stand-in for the master's registry: keys ("a/b/c") holding named string values, kept in memory.
package com.amx.duet.core.registry;

import java.util.HashMap;
import java.util.Map;

public class Registry {
	private static final Map<String, Map<String, String>> keys = new HashMap<String, Map<String, String>>();
	private String current;

	public int createKey(String key, boolean volatileKey) {
		synchronized (keys) {
			if (!keys.containsKey(key)) keys.put(key, new HashMap<String, String>());
		}
		return 0;
	}

	public int setCurrentKey(String key, boolean create) {
		synchronized (keys) {
			if (!keys.containsKey(key)) {
				if (!create) return -1;
				createKey(key, false);
			}
		}
		current = key;
		return 0;
	}

	public int setValue(String name, String value) {
		synchronized (keys) {
			if (current == null) return -1;
			keys.get(current).put(name, value);
		}
		return 0;
	}

	/** The value under the current key, or null when there is none. */
	public String getValue(String name) {
		synchronized (keys) {
			return current == null ? null : keys.get(current).get(name);
		}
	}

	public int deleteKey(String name, boolean recursive) {
		synchronized (keys) {
			if (current != null && keys.get(current).remove(name) != null) return 0;
			return keys.remove(current + "/" + name) != null ? 0 : -1;
		}
	}
}
