/*
 * Checks that a Wake-on-LAN magic packet reaches a UDP socket on the loopback address and that an
 * empty MAC sends nothing. The IP address is set through DeviceUtil before the send, and the
 * socket's own port is passed as the destination port.
 */
package net.ixvavo.duet.helpers.newline.proseries.dr1_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import net.ixvavo.duet.impl.newline.proseries.dr1_0_0.DeviceUtil;

import org.junit.Test;

public class WakeOnLanUtilTest {
	@Test
	public void theMagicPacketGoesToTheDisplayAddressAndNoneWithoutMac() throws Exception {
		new DeviceUtil().validateProperty("IP_Address", "127.0.0.1");
		DatagramSocket display = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			display.setSoTimeout(2000);
			WakeOnLanUtil.sendMagicPacket("00-11-22-AA-BB-CC", display.getLocalPort());
			DatagramPacket p = new DatagramPacket(new byte[200], 200);
			display.receive(p);
			// A magic packet is six 0xFF bytes and then the six MAC bytes sixteen times: 6 + 16 ×
			// 6 = 102.
			assertEquals(102, p.getLength());
			byte[] mac = { 0x00, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC };
			for (int i = 0; i < 102; i++)
				assertEquals(i < 6 ? (byte) 0xFF : mac[(i - 6) % 6], p.getData()[i]);

			// This is a shorter timeout, because the receive below must time out for the test to
			// pass.
			display.setSoTimeout(300);
			WakeOnLanUtil.sendMagicPacket("", display.getLocalPort());
			try {
				display.receive(p);
				fail("sent without a MAC");
			} catch (SocketTimeoutException expected) {
			}
		} finally {
			display.close();
		}
	}
}
