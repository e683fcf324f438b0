/*
 * Exercises each tools-library class on its own: byte buffers, Base64, JSON getters, class names,
 * level steps, TCP connections, device selection, NetLinx helpers, the registry, and date and time
 * arithmetic. Asynchronous results such as socket events and timers are polled with await, which
 * gives about two seconds.
 */
package net.ixvavo.duet.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.IChannelListener;
import com.amx.duet.core.master.netlinx.ICustomListener;
import com.amx.duet.core.master.netlinx.IDataListener;
import com.amx.duet.core.master.netlinx.ILevelListener;
import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.Module;
import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixvavo.duet.common.newline.proseries.dr1_0_0.ByteBufferUtil;
import net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0.DeviceUtil;
import net.ixvavo.duet.tools.json.newline.proseries.dr1_0_0.JSONUtil;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Base64EncoderDecoder;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ClassName;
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
import org.junit.Test;

/** The tools library, one purpose at a time, on the SDK stand-in. */
public class ToolsLibraryTest {
	static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The loop makes up to 100 tries 20 ms apart, about two seconds in all.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(what, condition.getAsBoolean());
	}

	@Test
	public void byteBufferEditsBytesAsText() {
		ByteBuffer b = new ByteBuffer(new byte[] { 'A', ',', (byte) 0xFF, ',', ',', 'B' });
		// UByteAt reads 0xFF as 255, not as -1.
		assertEquals(255, b.UByteAt(2));
		assertEquals("412CFF2C2C42", b.toHex());
		// The next assertion shows that removeALL edits b itself: six bytes minus three commas
		// leaves 3.
		assertEquals("A\u00FFB", ByteBufferUtil.removeALL(b, ",").toString());
		assertEquals(3, b.length());
		// substring(1) drops the 'A' of the edited buffer.
		assertEquals("\u00FFB", b.substring(1).toString());
	}

	@Test
	public void base64RoundTripsAndRefusesABadLength() {
		// Four bytes encode to eight characters, ending with two padding characters.
		assertEquals("RHVldA==", Base64EncoderDecoder.encode("Duet".getBytes()));
		// The line break inside the input is skipped while decoding.
		assertEquals("Duet!", Base64EncoderDecoder.decode("RHVl\ndCE=").toString());
		try {
			// Seven characters is not a multiple of four, so decode throws.
			Base64EncoderDecoder.decode("RHVldA=");
			fail("accepted a bad length");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void jsonGettersTellAbsentFromFailed() {
		JSONObject json = new JSONObject("{\"name\":\"say \\\"hi\\\"\",\"n\":7,\"s\":\"x\",\"on\":true,\"list\":[1,2],\"o\":{\"k\":1}}");
		// getString turns the embedded double quotes into single quotes.
		assertEquals("say 'hi'", JSONUtil.getString(json, "name"));
		assertEquals("", JSONUtil.getString(json, "missing"));
		assertEquals(7, JSONUtil.getInteger(json, "n"));
		assertEquals(0, JSONUtil.getInteger(json, "missing"));
		// A missing key gives 0, while a value of the wrong type gives -1, or the given default,
		// which is 9 on the next line.
		assertEquals(-1, JSONUtil.getInteger(json, "s"));
		assertEquals(9, JSONUtil.getInteger(json, "s", 9));
		assertTrue(JSONUtil.getBoolean(json, "on"));
		assertEquals(2, JSONUtil.getArray(json, "list").length());
		assertEquals(0, JSONUtil.getArray(json, "missing").length());
		assertEquals(1, JSONUtil.getObject(json, "o").getInt("k"));
		// A missing key gives a plain Object instead of null.
		assertEquals(Object.class, JSONUtil.get(json, "missing").getClass());
	}

	@Test
	public void classNameNamesClassesAndTheCallingMethod() {
		assertEquals("Vector", ClassName.getClassName("java.util.Vector"));
		assertEquals("ToolsLibraryTest", ClassName.getClassName(this));
		// getCurrentMethodName gives the class's full name, a dot, and the calling method's name.
		assertEquals(getClass().getName() + ".classNameNamesClassesAndTheCallingMethod", ClassName.getCurrentMethodName());
		assertEquals("classNameNamesClassesAndTheCallingMethod", ClassName.getCurrentMethod(this)[0].getName());
	}

	@Test
	public void levelUtilStepsFineByOneDeviceLevelAndCoarseToTheEnd() {
		// 128 of 255 is level 50 of 0..99; one level up is 51, which is 131 of 255
		assertEquals(131, LevelUtil.adjustLevel(128, 1, 0, 99));
		// A step of 10 still moves by a single device level, the same as a step of 1.
		assertEquals(131, LevelUtil.adjustLevel(128, 10, 0, 99));
		// One level down from 50 is 49, which is 126 of 255.
		assertEquals(126, LevelUtil.adjustLevel(128, -1, 0, 99));
		// Steps of ±255 go straight to the ends of the range, 255 and 0.
		assertEquals(255, LevelUtil.adjustLevel(128, 255, 0, 99));
		assertEquals(0, LevelUtil.adjustLevel(128, -255, 0, 99));
		// a dimmer that is off (negative level) comes on at 50%
		assertEquals(128, LevelUtil.adjustLevel(-1, 1, 0, 99));
	}

	@Test
	public void socketConnectionConnectsWritesReceivesAndReportsClose() throws Exception {
		final List<String> events = new CopyOnWriteArrayList<String>();
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SocketConnection connection = new SocketConnection("127.0.0.1", server.getLocalPort(), 64, new SocketConnectionListener() {
			public void handleSocketStatus(int status) {
				events.add("status " + status);
			}

			public void handleReceive(int n, byte[] data) {
				events.add(new String(data, 0, n));
			}
		});
		try {
			connection.connect();
			Socket peer = server.accept();
			// The CONNECTED status is reported once the server has accepted the connection.
			await("connected", () -> events.contains("status " + SocketConnection.CONNECTED));
			connection.write("ping".getBytes());
			InputStream in = peer.getInputStream();
			byte[] got = new byte[4];
			// read can return fewer bytes than asked for, so the loop reads until all four bytes
			// have arrived.
			for (int n = 0; n < 4;) n += in.read(got, n, 4 - n);
			assertEquals("ping", new String(got));
			peer.getOutputStream().write("pong".getBytes());
			await("received", () -> events.contains("pong"));
			peer.close();
			// Closing the peer is reported as CLOSED, and isConnected turns false.
			await("closed", () -> events.contains("status " + SocketConnection.CLOSED));
			assertFalse(connection.isConnected());
		} finally {
			connection.dispose();
			server.close();
		}
	}

	@Test
	public void socketConnectionReportsAHostItCannotResolve() throws Exception {
		final List<Integer> status = new CopyOnWriteArrayList<Integer>();
		// The .invalid domain never resolves, so connect must report INVALID_HOST.
		SocketConnection connection = new SocketConnection("no-such-host.invalid", 6688, 64, new SocketConnectionListener() {
			public void handleSocketStatus(int s) {
				status.add(s);
			}

			public void handleReceive(int n, byte[] data) {
			}
		});
		try {
			connection.connect();
			await("invalid host", () -> status.contains(SocketConnection.INVALID_HOST));
		} finally {
			connection.dispose();
		}
	}

	@Test
	public void deviceUtilChoosesIPOrSerialFromTheDeviceCategory() {
		NetLinxDevice port = new NetLinxDevice(new DPS("5001:1:0"), false);
		// The mixed category "IP/RS-232" behaves like serial: IP control is off and the given
		// device is used.
		DeviceUtil ip = deviceUtil("IP", port), serial = deviceUtil("RS-232", port), mixed = deviceUtil("IP/RS-232", port);
		try {
			assertTrue(ip.isIPControlEnabled());
			assertFalse(serial.isIPControlEnabled());
			assertSame(port, serial.getNetLinxDevice());
			assertFalse(mixed.isIPControlEnabled());
			assertSame(port, mixed.getNetLinxDevice());
			// A timeout count of 7 falls back to 3.
			assertEquals("3", ip.validateProperty("timeout_count", "7").value);
		} finally {
			ip.dispose();
			serial.dispose();
			mixed.dispose();
		}
	}

	static DeviceUtil deviceUtil(String category, NetLinxDevice port) {
		Properties props = new Properties();
		props.setProperty("Device-Category", category);
		// The anonymous subclass allows Module to be instantiated as the owner of the DeviceUtil.
		return new DeviceUtil(new Module(null, port, props) {}, port, props);
	}

	@Test
	public void netLinxUtilPulsesAndWaits() throws Exception {
		LoopBackDevice panel = DuetUtil.createLoopBackDevice("dv32769:2:0", true);
		final List<String> events = new CopyOnWriteArrayList<String>();
		panel.addChannelListener(e -> events.add(e.type + ":" + e.idx));
		assertEquals(1, NetLinxUtil.Pulse(panel, 7));
		await("pulse", () -> events.size() == 2);
		// One pulse produces two channel events for channel 7, of type 4 and then type 8.
		assertEquals("[4:7, 8:7]", events.toString());
		// With no device, Pulse returns 0.
		assertEquals(0, NetLinxUtil.Pulse(null, 7));

		final List<Timer> fired = new CopyOnWriteArrayList<Timer>();
		TimerListener listener = t -> fired.add(t);
		WaitTimer wait = new WaitTimer(listener, 1000), cancelled = new WaitTimer(listener, 1000);
		assertTrue(NetLinxUtil.Wait(wait, 20));
		assertTrue(NetLinxUtil.Wait(cancelled, 50));
		// This timer is cancelled before its 50 ms pass.
		NetLinxUtil.CancelWait(cancelled);
		await("wait", () -> fired.contains(wait));
		// The extra 100 ms lets the cancelled timer's time pass, so it could fire if the cancel
		// had failed.
		Thread.sleep(100);
		assertEquals(1, fired.size());
	}

	@Test
	public void loopBackEchoesEachOutputOnlyToListenersOfItsKind() {
		LoopBackDevice device = new LoopBackDevice(new DPS(5001, 1, 0), false);
		final List<String> heard = new CopyOnWriteArrayList<String>();
		device.addChannelListener((IChannelListener) e -> heard.add("channel " + e.type));
		device.addDataListener((IDataListener) e -> heard.add("data " + e.type + " " + DuetUtil.eventValToStr(this, e)));
		device.addLevelListener((ILevelListener) e -> heard.add("level " + e.idx + " " + e.dataValue));
		device.addCustomListener((ICustomListener) e -> heard.add("custom " + e.type));
		NetLinxUtil.Push(device, 1);
		NetLinxUtil.SendString(device, "text");
		NetLinxUtil.SendCommand(device, "CMD");
		NetLinxUtil.SendLevel(device, 3, 200);
		device.sendCustom(1, 2, 0, 0, 0, 0, "c", null);
		device.notifyOnline();
		// Each output reaches only the listener of its kind. Strings are type 32, commands 64,
		// custom events 32768, and going online is data type 512 with an empty value.
		assertEquals("[channel 1, data 32 text, data 64 CMD, level 3 200, custom 32768, data 512 ]", heard.toString());
		assertEquals(new DPS(32769, 2, 0), DuetUtil.createVirtualDevice("32769:2:0").getDPS());
	}

	@Test
	public void regWritesReadsAndRemovesUnderItsAppKey() {
		Reg reg = new Reg("Software\\Duet\\");
		// Backslashes become slashes and the trailing separator is dropped.
		assertEquals("Software/Duet", reg.getAppKey());
		assertTrue(reg.writeKey("Level", "42"));
		// A second Reg instance reads the value, so what was written persists beyond one object.
		assertEquals("42", new Reg("Software/Duet").readKey("Level"));
		// A relative name is appended to the app key, and 0 means success.
		assertEquals(0, reg.setCurrentKey("Panel"));
		assertEquals("Software/Duet/Panel", reg.getCurrentKey());
		// Level was written under the app key, so it is not found under Panel.
		assertEquals("", reg.readKey("Level"));
		// a shorter key outside the app key is refused and the current key stays
		assertEquals(-5, reg.setCurrentKey("Software"));
		assertEquals("Software/Duet/Panel", reg.getCurrentKey());
		reg.setCurrentKey("Software/Duet");
		assertTrue(reg.removeKey("Level"));
		assertEquals("", reg.readKey("Level"));
		// Removing a key that is already gone returns false.
		assertFalse(reg.removeKey("Level"));
	}

	@Test
	public void timeDateUtilDiffsDatesAndTimesAndRejectsInvalidDates() throws Exception {
		ObjectRef day = new ObjectRef(), month = new ObjectRef(), year = new ObjectRef();
		// From 01/20/2025 to 03/10/2025 is 11 + 28 + 10 = 49 days. That is one whole month, since
		// Jan 20 to Feb 20 is one month and Feb 20 to Mar 10 is less than another.
		assertEquals(0, TimeDateUtil.DateDiff("03/10/2025", "01/20/2025", day, month, year));
		assertEquals(49, day.longValue());
		assertEquals(1, month.longValue());
		assertEquals(0, year.longValue());
		// A bad first date returns -1 and a bad second date returns -2.
		assertEquals(-1, TimeDateUtil.DateDiff("no date", "01/20/2025", day, month, year));
		assertEquals(-2, TimeDateUtil.DateDiff("01/20/2025", "no date", day, month, year));

		ObjectRef sec = new ObjectRef(), min = new ObjectRef(), hour = new ObjectRef(), earlier = new ObjectRef();
		// 10:00:00 to 11:30:00 is 5400 seconds, 90 minutes, and 1 whole hour. earlier is true
		// because the first time comes before the second.
		TimeDateUtil.TimeDiff("10:00:00", "11:30:00", sec, min, hour, earlier);
		assertEquals(5400, sec.longValue());
		assertEquals(90, min.longValue());
		assertEquals(1, hour.longValue());
		assertTrue(earlier.booleanValue());
		assertEquals(TimeDateUtil.TimeSerial(1, 30, 0), TimeDateUtil.TimeDiff("10:00:00", "11:30:00", sec, min, hour, earlier));
		// With the times swapped, the returned difference is the same 1:30:00.
		assertEquals(TimeDateUtil.TimeSerial(1, 30, 0), TimeDateUtil.TimeDiff("11:30:00", "10:00:00", sec, min, hour, earlier));
		// From 11/01/2003 to 02/01/2004 is three calendar months.
		assertEquals(3, TimeDateUtil.TimeDateDiff("02/01/2004", "11/01/2003", Calendar.MONTH, earlier));
		assertTrue(TimeDateUtil.LocalizedTime("03:30:00", true).startsWith("03:30:00"));
		assertTrue(TimeDateUtil.ShortLocalizedTime("03:30:00", true).startsWith("03:30"));
		// the last Sunday of January 2004, whose first Sunday is the 4th
		assertEquals("01/25/2004", TimeDateUtil.CalcFloatingDate(5, TimeDateUtil.TDL_SUNDAY, 0, 2004));
		// The day gets its ordinal suffix, so 3 becomes "3rd".
		assertEquals("February 3rd, 2004", TimeDateUtil.GetFormalDate("02/03/2004", false));
	}
}
