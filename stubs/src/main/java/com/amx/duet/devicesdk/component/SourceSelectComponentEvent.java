// Stand-in for the Duet SDK's source select event: the selected input of a component.
package com.amx.duet.devicesdk.component;

import com.amx.duet.devicesdk.base.ModuleComponentEvent;

public class SourceSelectComponentEvent extends ModuleComponentEvent {
	public SourceSelectComponentEvent(Object source, int input, int index) {
		super(source, Integer.valueOf(input), index);
	}
}
