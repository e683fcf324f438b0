// Stand-in for the Duet SDK's named constant base class.
package com.amx.duet.devicesdk.base;

public class TypeSafeEnumBase {
	private final String name;

	protected TypeSafeEnumBase(String name) { this.name = name; }

	public String getName() { return name; }

	public String toString() { return name; }

	/** The value whose name matches the text, ignoring case, or null. */
	public static TypeSafeEnumBase fromString(String text, TypeSafeEnumBase[] values) {
		for (TypeSafeEnumBase v : values)
			if (v.name.equalsIgnoreCase(text.trim())) return v;
		return null;
	}
}
