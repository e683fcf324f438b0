package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

/**
 * Defines the types devices which an instance cdt100 module may represent. 
 * 
 */
public class DeviceType {
	
	/**
	 * Types count from 0, and UNKNOWN comes right after the last known type.
	 */
	public static final int CDT100MKI  = 0; 
	public static final int CDT100MKII = 1; 	
	public static final int C303D      = 2; 
	public static final int UNKNOWN    = 3;
	
}
