package net.ixvavo.duet.helpers.newline.proseries.dr1_0_0;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.ixvavo.duet.impl.newline.proseries.dr1_0_0.DeviceUtil;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Logger;

/**
 * Wake-on-LAN: sends the magic packet for a MAC address to the display's configured address.
 */
public class WakeOnLanUtil
{
    /**
     * One UDP datagram of 6 bytes 0xFF followed by the MAC 16 times, to
     * DeviceUtil.getDeviceIpAddress() at the given port. Nothing is sent without a MAC or an
     * address. The MAC is 12 hex digits, with or without ':' or '-' between the bytes.
     */
    public static void sendMagicPacket(String macAddress, int port)
    {
        String address = DeviceUtil.getDeviceIpAddress();
        if (macAddress == null || macAddress.length() == 0 || address == null || address.length() == 0)
            return;

        try
        {
            String hex = macAddress.replaceAll("[:\\-]", "");
            byte[] packet = new byte[6 + 16 * 6];
            for (int i = 0; i < 6; i++)
            {
                packet[i] = (byte)0xFF;
                byte b = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                for (int n = 0; n < 16; n++)
                    packet[6 + n * 6 + i] = b;
            }

            DatagramSocket socket = new DatagramSocket();
            try
            {
                socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(address), port));
            }
            finally
            {
                socket.close();
            }
        }
        catch (Exception e)
        {
            Logger.error("WakeOnLanUtil", "magic packet not sent: " + e.toString());
        }
    }
}
