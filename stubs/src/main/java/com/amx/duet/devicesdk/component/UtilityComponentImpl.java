// Stand-in for the Duet SDK's utility component base: one numbered component of a Utility module.
package com.amx.duet.devicesdk.component;

public class UtilityComponentImpl implements IUtilityComponent2 {
	private final int index;

	public UtilityComponentImpl(IUtilityComponent parent, int index) {
		this.index = index;
	}

	public int getUtilityComponentIndex() { return index; }

	public void refresh() {}

	public void reinitialize() {}
}
