/*
 * Byte and string constants for device replies; NACK ends in ACK, so a contains check matches
 * both.
 */
package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

/**
 * Device Serial Responses.
 */
public class DeviceResponse {

    public static final byte DELIM[] = new byte[] { 0x0D, 0x00 };
    public static final String ACK                = "ACK";
    public static final String NACK               = "NACK";

}
