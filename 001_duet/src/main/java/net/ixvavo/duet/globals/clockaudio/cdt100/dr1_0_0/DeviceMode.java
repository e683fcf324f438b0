package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

/**
 * Defines modes which the devices may be set to. 
 * 
 */
public class DeviceMode {
	
	/**
	 * Modes start at 1, unlike DeviceType, where the MKI type is 0.
	 */
	public final static int MKI = 1; 
	public final static int MKII = 2; 
	
}
