/*
 * Named advanced events whose names are prefixes for commands matched in handleCommandEvent, with
 * a leading "?" for queries, and for the feedback text that sendAdvancedEventFeedback builds.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class CustomAdvancedEvent extends TypeSafeEnumBase {
	//	Advanced Event statuses
    public static final CustomAdvancedEvent SWITCH_ADDRESS = new CustomAdvancedEvent("SWITCH_ADDRESS");
    public static final CustomAdvancedEvent IP_ADDRESS = new CustomAdvancedEvent("IP_ADDRESS");
    public static final CustomAdvancedEvent PRESET_SAVE = new CustomAdvancedEvent("PRESET_SAVE");
    public static final CustomAdvancedEvent PRESET_LOAD = new CustomAdvancedEvent("PRESET_LOAD");

    /**
     * Protected constructor.
     * 
     * @param value
     */
	protected CustomAdvancedEvent(String value) {
		super(value);
	}
}
