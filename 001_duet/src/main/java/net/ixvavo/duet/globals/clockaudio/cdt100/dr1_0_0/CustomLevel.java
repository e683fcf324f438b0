/*
 * Level indexes offset from 50, giving RED 51, GREEN 52, BLUE 53.
 */
package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

/**
 * Property-level callback level indexes.
 */
public class CustomLevel {

	public static final int RED    = 50 + 1;
	public static final int GREEN  = 50 + 2;
	public static final int BLUE   = 50 + 3;
	
}
