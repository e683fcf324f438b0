package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

/**
 * Defines an on/off state.
 * 
 */
public class DeviceState {
	/**
	 * OFF is 0 and ON is 1, and no other state value is defined.
	 */
	public static final int OFF = 0;
	public static final int ON = 1;
}
