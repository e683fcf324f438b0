// Stand-in for the Duet SDK's component event: what a module hands back to the NetLinx program.
package com.amx.duet.devicesdk.base;

import com.amx.duet.core.master.netlinx.Event;

public class ModuleComponentEvent {
	private final Object value;
	private final Event event;
	private final int index;

	public ModuleComponentEvent(Object source, Object value, int index) {
		this(source, value, null, index);
	}

	public ModuleComponentEvent(Object source, AdvancedEvent advanced, Event event, int index) {
		this(source, (Object) advanced, event, index);
	}

	private ModuleComponentEvent(Object source, Object value, Event event, int index) {
		this.value = value;
		this.event = event;
		this.index = index;
	}

	public Object getValue() { return value; }
	public Event getEvent() { return event; }
	public int getIndex() { return index; }
}
