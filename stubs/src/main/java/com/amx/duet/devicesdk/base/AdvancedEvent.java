// Stand-in for the Duet SDK's advanced event: a value and the event id it belongs to.
package com.amx.duet.devicesdk.base;

public class AdvancedEvent {
	private final Object value;
	private final TypeSafeEnumBase id;

	public AdvancedEvent(Object value, TypeSafeEnumBase id) {
		this.value = value;
		this.id = id;
	}

	public String toString() { return (id == null ? "" : id + " ") + value; }
}
