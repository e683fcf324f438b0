/*
 * Pairs a raw message byte array with a target IP address string.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

public class MessageItem 
{
    public byte [] msg; 
    public String ipAddress;
}
