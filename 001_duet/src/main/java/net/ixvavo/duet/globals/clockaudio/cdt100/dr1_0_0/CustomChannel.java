/*
 * Integer channel indexes offset from 300, running 301 to 313. Arm C, phantom, red, green and blue
 * each take a cycle index followed by its feedback index.
 */
package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

/**
 * Property-level callback channel indexes.
 */
public class CustomChannel {
	
	public static final int ARM_C_CYCLE = 300 + 1;
	public static final int ARM_C_FB    = 300 + 2;
	
	public static final int PHANTOM_CYCLE = 300 + 3;
	public static final int PHANTOM_FB    = 300 + 4;
	
	public static final int RED_CYCLE     = 300 + 5;
	public static final int RED_FB        = 300 + 6;
	
	public static final int GREEN_CYCLE   = 300 + 7;
	public static final int GREEN_FB      = 300 + 8;
	
	public static final int BLUE_CYCLE    = 300 + 9;
	public static final int BLUE_FB       = 300 + 10;
	
	/**
	 * Button feedback indexes have no cycle partner.
	 */
	public static final int BTN_1_FB      = 300 + 11;
	public static final int BTN_2_FB      = 300 + 12;
	public static final int BTN_3_FB      = 300 + 13;
	
	
}
