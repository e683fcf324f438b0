/*
 * Runs ClockAudioCDT100 over UDP against a CDT100Device on the loopback address. create builds the
 * module with Device-Category IP and points IP_Address and Port at the device. start reinitializes
 * the module and waits for data initialization and the SASIP registration. Each test then raises
 * channel, level and command events and waits for the command the device receives and the feedback
 * line the module writes. feedback is overridden to record lines in a list, and stop disposes both
 * ends after each test.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.da.NetLinxDevice;

import devices.CDT100Device;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnectionListener;

import org.junit.After;
import org.junit.Test;

/**
 * The CDT100 jobs against the device stand-in, through ClockAudioCDT100 as the activator builds
 * it (Device-Category IP), with IP_Address 127.0.0.1, the stand-in's Port and a reinitialize.
 */
public class ClockAudioCDT100Test {
	CDT100Device device;
	ClockAudioCDT100 module;
	/**
	 * The list is thread-safe because callbacks add lines while the test thread polls it.
	 */
	final List<String> feedback = new CopyOnWriteArrayList<String>();

	ClockAudioCDT100 create(String deviceType) throws Exception {
		device = new CDT100Device(0, "3");
		Properties props = new Properties();
		props.setProperty("Device-Category", "IP");
		// Under IP control DeviceUtil never keeps this NetLinx device.
		module = new ClockAudioCDT100(null, new NetLinxDevice(new DPS("5001:1:0"), false), props) {
			protected void feedback(String line) {
				feedback.add(line);
			}
		};
		// Device_Type is set only when a type is given; null keeps the default "1" that
		// propertiesAreMappedAndValidated checks.
		if (deviceType != null) module.setProperty("Device_Type", deviceType);
		module.setProperty("IP_Address", "127.0.0.1");
		module.setProperty("Port", "" + device.getPort());
		// 1000 is the lowest accepted Reconnect_Time, so the first connect comes after 1 s instead
		// of 30 s.
		module.setProperty("Reconnect_Time", "1000");
		return module;
	}

	ClockAudioCDT100 start(String deviceType) throws Exception {
		create(deviceType).reinitialize();
		await("data initialized", () -> feedback.contains("DATA_INITIALIZED true"));
		await("SASIP", () -> device.received.stream().anyMatch(c -> c.matches("SASIP 127\\.0\\.0\\.1:\\d+")));
		return module;
	}

	@After
	public void stop() {
		if (module != null) module.dispose();
		if (device != null) device.close();
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times with 50 ms between checks, about 10 s, then asserts once more so a
		// timeout fails with the given label.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(what, condition.getAsBoolean());
	}

	void awaitFeedback(String line) throws InterruptedException {
		await(line, () -> feedback.contains(line));
	}

	void awaitReceived(String command) throws InterruptedException {
		await(command, () -> device.received.contains(command));
	}

	static Event on(int port) {
		// The port of this DPS picks the component the event goes to; port 5 has none, as
		// eventsOnAPortWithoutComponentAreIgnored shows.
		return new Event(new DPS(41001, port, 0));
	}

	@Test
	public void startInitializesThenReportsAndRegistersForButtons() throws Exception {
		start(null);
		assertTrue(device.received.contains("VERSION"));
		assertTrue(device.received.contains("QUERY"));
		assertTrue(feedback.contains("ONLINE true"));
		// feedback is held back until the data is initialized, then the whole state is reported
		int initialized = feedback.indexOf("DATA_INITIALIZED true");
		// The channel line must come after DATA_INITIALIZED, which proves feedback was held back
		// until then.
		assertTrue(feedback.indexOf("CHANNEL port 4 channel 304 OFF") > initialized);
	}

	@Test
	public void phantomPowerIsHeldAndCycled() throws Exception {
		start(null);
		feedback.clear();
		module.handleChannelEvent(on(2), 304, true);
		awaitReceived("PP 2 1");
		awaitFeedback("CHANNEL port 2 channel 304 ON");
		module.handleChannelEvent(on(2), 304, false);
		awaitReceived("PP 2 0");
		awaitFeedback("CHANNEL port 2 channel 304 OFF");
		feedback.clear();
		// Channel 303 toggles phantom power. It was OFF after PP 2 0, so 304 reports ON again.
		module.handleChannelEvent(on(2), 303, true);
		awaitFeedback("CHANNEL port 2 channel 304 ON");
	}

	@Test
	public void armCIsCycledAndHeld() throws Exception {
		start(null);
		feedback.clear();
		// Channel 301 toggles ARM C and 302 holds it; the feedback appears on 302 either way.
		module.handleChannelEvent(on(1), 301, true);
		awaitReceived("SARMC 1");
		awaitFeedback("CHANNEL port 1 channel 302 ON");
		module.handleChannelEvent(on(1), 302, false);
		awaitReceived("SARMC 0");
		awaitFeedback("CHANNEL port 1 channel 302 OFF");
	}

	@Test
	public void ledsAreSwitchedAndCycled() throws Exception {
		start(null);
		feedback.clear();
		module.handleChannelEvent(on(3), 306, true);
		awaitReceived("STS 3 R=1");
		awaitFeedback("CHANNEL port 3 channel 306 ON");
		// Channel 309 toggles blue, and the result is reported on 310.
		module.handleChannelEvent(on(3), 309, true);
		awaitReceived("STS 3 B=1");
		awaitFeedback("CHANNEL port 3 channel 310 ON");
		module.handleChannelEvent(on(3), 308, false);
		awaitReceived("STS 3 G=0");
		awaitFeedback("CHANNEL port 3 channel 308 OFF");
	}

	@Test
	public void ledBrightnessFollowsTheLevel() throws Exception {
		start(null);
		feedback.clear();
		module.handleLevelEvent(on(1), 51, new Level(80));
		// The two 50 values are the other colours as the device reported them;
		// brightnessSetBeforeTheOtherLevelsAreKnownSendsThemAsZero shows 0 0 before that report.
		awaitReceived("SRGB 1 80 50 50");
		awaitFeedback("LEVEL port 1 level 51 80");
	}

	@Test
	public void presetRestoresTheSavedState() throws Exception {
		start(null);
		module.handleCommandEvent(on(1), "PRESET_SAVE-3");
		awaitReceived("SAVE 3");
		// After a save the reported preset is 0.
		awaitFeedback("COMMAND port 1 PRESET_SAVE-0");
		module.handleChannelEvent(on(4), 304, true);
		awaitFeedback("CHANNEL port 4 channel 304 ON");
		feedback.clear();
		// A lowercase command is accepted the same way.
		module.handleCommandEvent(on(1), "preset_load-3");
		awaitReceived("LOAD 3");
		awaitFeedback("CHANNEL port 4 channel 304 OFF");
	}

	@Test
	public void queriesReportTheAddresses() throws Exception {
		start(null);
		feedback.clear();
		module.handleCommandEvent(on(1), "?SWITCH_ADDRESS");
		module.handleCommandEvent(on(1), "?IP_ADDRESS");
		// Asserted without await because these queries are answered during the call.
		assertTrue(feedback.contains("COMMAND port 1 SWITCH_ADDRESS-3"));
		assertTrue(feedback.contains("COMMAND port 1 IP_ADDRESS-127.0.0.1"));
	}

	@Test
	public void buttonStatusFromTheDeviceReachesItsChannel() throws Exception {
		start(null);
		feedback.clear();
		// Button 5 on the device is reported as channel 312 on port 2.
		device.button(5, true);
		awaitFeedback("CHANNEL port 2 channel 312 ON");
		device.button(5, false);
		awaitFeedback("CHANNEL port 2 channel 312 OFF");
	}

	@Test
	public void unansweredRequestsReinitializeAndReportOffline() throws Exception {
		// Timeout_Count 1 means the first unanswered request reinitializes the module.
		create(null).setProperty("Timeout_Count", "1");
		module.reinitialize();
		await("data initialized", () -> feedback.contains("DATA_INITIALIZED true"));
		assertSame(module, module.getUtilityComponent(5));
		assertTrue(module.getUtilityComponent(2) instanceof VirtualChannel);
		// The device is closed so the PP request never gets a reply and the 2000 ms response timer
		// fires.
		device.close();
		feedback.clear();
		module.handleChannelEvent(on(1), 304, true);
		awaitFeedback("ONLINE false");
		assertTrue(feedback.contains("DATA_INITIALIZED false"));
		assertFalse(module.isDeviceOnLine());
	}

	@Test
	public void propertiesAreMappedAndValidated() throws Exception {
		create(null);
		assertEquals("1", module.getProperty("Device_Type"));
		module.setProperty("ip-address", "300.1.1.1");
		// "ip-address" maps to IP_Address, and 300 fails the 0 to 255 check, so the earlier
		// address is kept.
		assertEquals("192.168.1.100", module.getProperty("IP_ADDRESS"));
		module.setProperty("timeout_count", "99");
		assertEquals("3", module.getProperty("Timeout_Count"));
		module.setProperty("Reconnect_Time", "500");
		// 500 is below the 1000 minimum, so the default replaces it.
		assertEquals("30000", module.getProperty("Reconnect_Time"));
		module.setProperty("Reconnect_Time", "2000");
		assertEquals("2000", module.getProperty("RECONNECT_TIME"));
	}

	@Test
	public void brightnessSetBeforeTheOtherLevelsAreKnownSendsThemAsZero() throws Exception {
		// The level is sent without waiting for initialization, so the unknown colours go out as
		// 0.
		create(null).reinitialize();
		module.handleLevelEvent(on(1), 51, new Level(80));
		awaitReceived("SRGB 1 80 0 0");
	}

	@Test
	public void aNewAddressIsUsedWhileTheSocketIsUp() throws Exception {
		final List<Integer> status = new CopyOnWriteArrayList<Integer>();
		// Both sockets bind to free loopback ports; the connection starts on first and is moved to
		// second.
		DatagramSocket first = new DatagramSocket(0, InetAddress.getLoopbackAddress()), second = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		UDPSocketConnection connection = new UDPSocketConnection("127.0.0.1", first.getLocalPort(), 64, new SocketConnectionListener() {
			public void handleSocketStatus(int s) {
				status.add(s);
			}

			public void handleReceive(int n, byte[] data) {
			}
		});
		try {
			connection.connect();
			await("connected", () -> status.contains(UDPSocketConnection.CONNECTED));
			connection.setAddressAndPort("127.0.0.1", second.getLocalPort());
			// The write must reach second, proving the new address is used without reconnecting.
			assertTrue(connection.write("VERSION\r".getBytes("ISO-8859-1")));
			second.setSoTimeout(5000);
			DatagramPacket got = new DatagramPacket(new byte[64], 64);
			second.receive(got);
			assertEquals("VERSION\r", new String(got.getData(), 0, got.getLength(), "ISO-8859-1"));
		} finally {
			connection.dispose();
			first.close();
			second.close();
		}
	}

	@Test
	public void mkOneUsesTheTwoColourCommands() throws Exception {
		start("0");
		// Device_Type "0" sends SMKMD 1 and queries with GCH32B.
		assertTrue(device.received.contains("SMKMD 1"));
		assertTrue(device.received.contains("GCH32B 1"));
		feedback.clear();
		module.handleChannelEvent(on(1), 306, true);
		awaitReceived("SCH32 1 R=1");
		awaitFeedback("CHANNEL port 1 channel 306 ON");
		module.handleLevelEvent(on(1), 52, new Level(7));
		// Level 7 is sent as 70, ten times the level.
		awaitReceived("SCH32B 1 G=70");
		awaitFeedback("LEVEL port 1 level 52 7");
	}

	@Test
	public void c303dUsesTheScaledBrightnessCommands() throws Exception {
		start("2");
		feedback.clear();
		module.handleLevelEvent(on(2), 53, new Level(9));
		awaitReceived("STSB 2 B=90");
		awaitFeedback("LEVEL port 2 level 53 9");
		byte[] reply = "ACK GTSB 3 CH3 40 60 80\r\0".getBytes("ISO-8859-1");
		module.handleIncomingData(reply.length, reply);
		// Reported values are divided by ten: 40 becomes level 51 at 4, and 80 becomes level 53 at
		// 8.
		assertTrue(feedback.contains("LEVEL port 3 level 51 4"));
		assertTrue(feedback.contains("LEVEL port 3 level 53 8"));
	}

	@Test
	public void eventsOnAPortWithoutComponentAreIgnored() throws Exception {
		start(null);
		int sent = device.received.size();
		module.handleChannelEvent(on(5), 304, true);
		module.handleLevelEvent(on(5), 51, new Level(10));
		module.handleChannelEvent(on(1), 304, true);
		awaitReceived("PP 1 1");
		// Only PP 1 1 is added, so the events on port 5 sent nothing.
		assertEquals(sent + 1, device.received.size());
	}

	@Test
	public void aReplySplitOverTwoReadsIsParsedWhenComplete() throws Exception {
		start(null);
		feedback.clear();
		byte[] first = "ACK PP 2 ".getBytes("ISO-8859-1"), rest = "1\r\0".getBytes("ISO-8859-1");
		module.handleIncomingData(first.length, first);
		// The first part has no "\r\0" terminator, so it is held until the rest arrives.
		assertFalse(feedback.contains("CHANNEL port 2 channel 304 ON"));
		module.handleIncomingData(rest.length, rest);
		assertTrue(feedback.contains("CHANNEL port 2 channel 304 ON"));
	}

	@Test
	public void aNonNumericArmCReplyLeavesTheState() throws Exception {
		start(null);
		module.handleChannelEvent(on(1), 302, true);
		awaitFeedback("CHANNEL port 1 channel 302 ON");
		feedback.clear();
		// A non-numeric value produces no feedback. The next toggle sends SARMC 0, showing ARM C
		// stayed on.
		byte[] reply = "ACK GARMC ?\r\0".getBytes("ISO-8859-1");
		module.handleIncomingData(reply.length, reply);
		assertTrue(feedback.isEmpty());
		module.handleChannelEvent(on(1), 301, true);
		awaitReceived("SARMC 0");
	}

	@Test
	public void serialControlGoesThroughTheNetLinxDevice() throws Exception {
		final List<String> sent = new CopyOnWriteArrayList<String>();
		NetLinxDevice port = new NetLinxDevice(new DPS("5001:1:0"), false) {
			// Overriding sendString captures serial output instead of sending it.
			public void sendString(byte[] s) {
				sent.add(new String(s));
			}
		};
		Properties props = new Properties();
		// "RS-232" contains no "IP", so the module uses serial control through port.
		props.setProperty("Device-Category", "RS-232");
		module = new ClockAudioCDT100(null, port, props) {
			protected void feedback(String line) {
				feedback.add(line);
			}
		};
		module.reinitialize();
		await("heartbeat", () -> sent.contains("VERSION\r\0"));
		Event reply = new Event(port.getDPS());
		// Type 32 is the data event that handleDataEvent passes on as received bytes.
		reply.type = 32;
		reply.dataValue = "ACK VERSION 1.0\r\0".getBytes("ISO-8859-1");
		module.handleDataEvent(reply);
		// ONLINE true appears only after the device answers the heartbeat.
		assertTrue(feedback.contains("ONLINE true"));
		await("status queries", () -> sent.contains("QUERY\r\0"));
	}
}
