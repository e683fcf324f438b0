package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

/**
 * Defines the priority of interactions with the device.
 * 
 */
public class PriorityLevel {
	
	/**
	 * POLL (1) sorts below CMD (2), and renumbering either one changes their order.
	 */
	public final static int POLL   = 1; 
	public final static int CMD    = 2; 
	
}
