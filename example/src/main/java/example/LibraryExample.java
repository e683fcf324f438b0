/*
 * Runs one main method that calls the library's helpers in turn: byte buffers, Base64, JSON
 * lookups, logging, level adjustment, registry keys, date arithmetic, a loopback panel, a TCP
 * socket to a local ProSeriesDisplay port, device configuration and a wait timer. Each step builds
 * its own input inline and prints one line, so the console shows the results in the same order as
 * the code. The loopback, socket and timer steps report through callbacks. Short sleeps after them
 * let that output print before the next step starts or main returns.
 */
package example;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.Module;
import com.amx.duet.util.TimerListener;

import devices.ProSeriesDisplay;

import java.util.Calendar;
import java.util.Properties;

import net.ixvavo.duet.protocol.newline.proseries.dr1_0_0.ProtocolUtil;
import net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0.DeviceUtil;
import net.ixvavo.duet.tools.json.newline.proseries.dr1_0_0.JSONUtil;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Base64EncoderDecoder;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ClassName;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Logger;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ObjectRef;
import net.ixvavo.duet.tools.math.newline.proseries.dr1_0_0.LevelUtil;
import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnection;
import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnectionListener;
import net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0.DuetUtil;
import net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0.LoopBackDevice;
import net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0.NetLinxUtil;
import net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0.Reg;
import net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0.TimeDateUtil;
import net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0.WaitTimer;

import org.json.JSONObject;

/** Calls each purpose of the tools library once on fixed input and prints the results. */
public class LibraryExample {
	public static void main(String[] args) throws Exception {
		// The reply text ends in a carriage return and a NUL, and indexof looks for the carriage
		// return that ends the reply.
		ByteBuffer buffer = new ByteBuffer("ACK PP 2 1\r\0");
		System.out.println("ByteBuffer: " + buffer.toHex() + ", reply ends at " + buffer.indexof("\r"));

		String encoded = Base64EncoderDecoder.encode("Duet".getBytes());
		System.out.println("Base64: Duet -> " + encoded + " -> " + Base64EncoderDecoder.decode(encoded));

		JSONObject json = new JSONObject("{\"room\":\"Board\",\"volume\":30}");
		// The absent "mute" key is requested so that the output shows what getInteger gives for a
		// missing key.
		System.out.println("JSONUtil: room " + JSONUtil.getString(json, "room") + ", volume " + JSONUtil.getInteger(json, "volume")
				+ ", absent " + JSONUtil.getInteger(json, "mute"));

		Logger.diag(new LibraryExample(), "called from " + ClassName.getCurrentMethodName());

		System.out.println("LevelUtil: 128 one step up on a 0..99 device -> " + LevelUtil.adjustLevel(128, 1, 0, 99));

		Reg reg = new Reg("Software/Example");
		reg.writeKey("Volume", "30");
		System.out.println("Reg: Software/Example Volume = " + reg.readKey("Volume"));

		// The date and time helpers hand back their parts through ObjectRef holders instead of
		// return values, and each holder is read with longValue after the call.
		ObjectRef day = new ObjectRef(), month = new ObjectRef(), year = new ObjectRef(), later = new ObjectRef();
		// The later date is passed first, and the printed line reads the span from the earlier
		// date to the later one.
		TimeDateUtil.DateDiff("03/10/2025", "01/20/2025", day, month, year);
		System.out.println("TimeDateUtil: 01/20/2025 to 03/10/2025 is " + day.longValue() + " days, " + month.longValue() + " month; "
				+ "10:00:00 to 11:30:00 is " + TimeDateUtil.TimeDateDiff("10:00:00", "11:30:00", Calendar.MINUTE, later) + " minutes");

		LoopBackDevice panel = DuetUtil.createLoopBackDevice("dv32769:2:0", true);
		// Type 4 counts as a channel going on, the same way Module.processAdvancedEvent reads type
		// 4; any other type prints as off.
		panel.addChannelListener(e -> System.out.println("LoopBackDevice listener: channel " + e.idx + (e.type == 4 ? " on" : " off")));
		NetLinxUtil.Pulse(panel, 7);
		// Waits so that the listener's line from the pulse can print before the socket section.
		Thread.sleep(100);

		ProSeriesDisplay display = new ProSeriesDisplay(0, Example.MAC);
		// The listener prints each status change and each received chunk, and it converts only the
		// first n bytes of data to hex.
		SocketConnection socket = new SocketConnection("127.0.0.1", display.getPort(), 64, new SocketConnectionListener() {
			public void handleSocketStatus(int status) {
				System.out.println("SocketConnection: status " + status);
			}

			public void handleReceive(int n, byte[] data) {
				System.out.println("SocketConnection: received " + new ByteBuffer(data, 0, n).toHex());
			}
		});
		socket.connect();
		// Gives connect time to finish before the heartbeat is written; the second sleep leaves
		// time for a reply before the socket is disposed and the display closed.
		Thread.sleep(200);
		socket.write(ProtocolUtil.GetHeartbeat());
		Thread.sleep(200);
		socket.dispose();
		display.close();

		Properties props = new Properties();
		props.setProperty("Device-Category", "RS-232");
		NetLinxDevice port = new NetLinxDevice(new DPS("5001:1:0"), false);
		// Module is abstract, so an empty anonymous subclass is built, and the module and
		// DeviceUtil share the one Properties object that holds Device-Category.
		DeviceUtil util = new DeviceUtil(new Module(null, port, props) {}, port, props);
		System.out.println("DeviceUtil: RS-232 is " + (util.isIPControlEnabled() ? "IP" : "serial") + " control on " + util.getNetLinxDevice().getDPS());
		util.dispose();

		// The listener receives the timer as its argument and casts it back to WaitTimer to print
		// which timer expired.
		TimerListener listener = timer -> System.out.println("WaitTimer " + ((WaitTimer) timer).getTimerID() + " expired");
		NetLinxUtil.Wait(new WaitTimer(listener, 1000), 50);
		// Keeps main running briefly so the wait can expire and its listener can print.
		Thread.sleep(200);
	}
}
