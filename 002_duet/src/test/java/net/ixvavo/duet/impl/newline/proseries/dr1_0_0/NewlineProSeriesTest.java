package net.ixvavo.duet.impl.newline.proseries.dr1_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.type.Button;
import com.amx.duet.devicesdk.type.LevelRamp;
import com.amx.duet.devicesdk.type.Navigation;
import com.amx.duet.devicesdk.type.PowerState;

import devices.ProSeriesDisplay;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.ixvavo.duet.common.newline.proseries.dr1_0_0.OutgoingMessage;
import net.ixvavo.duet.protocol.newline.proseries.dr1_0_0.ProtocolUtil;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

import org.junit.After;
import org.junit.Test;

/**
 * The display jobs against the display stand-in, through NewlineProSeries as the activator builds
 * it (Device-Category IP), then IP_Address 127.0.0.1, Port, MAC_Address and a reinitialize.
 */
public class NewlineProSeriesTest {
	/**
	 * The same MAC is given to the display and to the module, so a magic packet from the module
	 * matches the display.
	 */
	static final String MAC = "00:11:22:33:44:55";
	ProSeriesDisplay display;
	NewlineProSeries module;
	/**
	 * This list is polled by await while lines may be added from other threads, so it is a
	 * copy-on-write list.
	 */
	final List<String> feedback = new CopyOnWriteArrayList<String>();

	NewlineProSeries create(String category, NetLinxDevice device) {
		Properties props = new Properties();
		props.setProperty("Device-Category", category);
		// This anonymous subclass records each feedback line so that tests can assert on it.
		module = new NewlineProSeries(null, device, props) {
			protected void feedback(String line) {
				feedback.add(line);
			}
		};
		return module;
	}

	/** The display listens on its default port, where Wake-on-LAN is sent too. */
	NewlineProSeries start() throws Exception {
		display = new ProSeriesDisplay(6688, MAC);
		create("IP", new NetLinxDevice(new DPS("5001:1:0"), false));
		module.setProperty("IP_Address", "127.0.0.1");
		module.setProperty("Port", "6688");
		module.setProperty("MAC_Address", MAC);
		// A reconnect time of 1000 ms keeps reconnects within the tests' waiting limits.
		module.setProperty("Reconnect_Time", "1000");
		module.reinitialize();
		// Every test that uses start() begins only after this feedback line has been seen.
		awaitFeedback("DATA_INITIALIZED true");
		return module;
	}

	@After
	public void stop() throws Exception {
		if (module != null) module.dispose();
		if (display != null) display.close();
	}

	static void await(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
		// The loop polls every 50 ms, up to seconds × 20 times, so 10 seconds allows 200 tries.
		// The condition is checked once more after the loop so that the failure message can be
		// reported.
		for (long i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(what, condition.getAsBoolean());
	}

	void awaitFeedback(String line) throws InterruptedException {
		await(line, 10, () -> feedback.contains(line));
	}

	void awaitReceived(String request) throws InterruptedException {
		await(request, 10, () -> display.received.contains(request));
	}

	/** The display's reply to a request: its bytes 0-9, the value, 0xCF. */
	static byte[] reply(byte[] request, int value) {
		// copyOf keeps request bytes 0 to 9 and pads the array to 12 bytes. Bytes 10 and 11 are
		// then overwritten with the value and 0xCF.
		byte[] r = Arrays.copyOf(request, 12);
		r[10] = (byte) value;
		r[11] = (byte) 0xCF;
		return r;
	}

	/** The module as if it had just sent the request and waits for its reply. */
	void awaiting(byte[] request) {
		// These two steps put the module in the state of waiting for a reply to this request:
		// sbLastMsg holds the request and the queue is locked.
		module.sbLastMsg = new OutgoingMessage(module, new ByteBuffer(request));
		module.utilities.lockQueue(true);
	}

	void receive(byte[] data) {
		module.handleIncomingData(data.length, data);
	}

	@Test
	public void startReadsPowerVolumeMuteAndSource() throws Exception {
		start();
		assertTrue(feedback.contains("ONLINE true"));
		assertTrue(feedback.contains("POWER ON"));
		assertTrue(feedback.contains("VOLUME 20"));
		assertTrue(feedback.contains("INPUT 1"));
		// The display records each request by its hex command code. All four queries must have
		// been sent during start-up.
		assertTrue(display.received.containsAll(Arrays.asList("37", "82", "33", "50")));
	}

	@Test
	public void powerOffThenOnWakesTheDisplay() throws Exception {
		start();
		feedback.clear();
		module.setPowerInternal(PowerState.OFF);
		// POWER OFF is reported at once, before the display has received anything.
		assertTrue(feedback.contains("POWER OFF"));
		awaitReceived("01");
		await("display off", 5, () -> !display.isOn());
		module.setPowerInternal(PowerState.ON);
		// The display is off at this point, so only the magic packet can turn it on.
		await("magic packet", 5, () -> display.isOn());
		// The power state comes back through the heartbeat, which can take longer than the other
		// waits.
		await("heartbeat reports on", 20, () -> feedback.contains("POWER ON"));
	}

	@Test
	public void volumeIsSetAndRampedUntilStop() throws Exception {
		start();
		module.setVolume(30);
		awaitReceived("05 1E");
		awaitFeedback("VOLUME 30");
		display.received.clear();
		module.setVolumeRamp(LevelRamp.UP);
		// Ramping up from 30 must reach 32, which means at least two steps were taken.
		awaitFeedback("VOLUME 32");
		// each step is followed by a volume query
		assertEquals("33", display.received.get(display.received.indexOf("18") + 1));
		module.setVolumeRamp(LevelRamp.STOP);
		// The 500 ms pause lets any step already in flight arrive. The count taken after it must
		// not grow during the next 1.5 seconds.
		Thread.sleep(500);
		int steps = (int) display.received.stream().filter("18"::equals).count();
		Thread.sleep(1500);
		assertEquals(steps, display.received.stream().filter("18"::equals).count());
	}

	@Test
	public void muteIsSetAndCycled() throws Exception {
		start();
		module.setVolumeMuteOn(true);
		awaitReceived("0F 00");
		awaitFeedback("MUTE true");
		module.cycleVolumeMute();
		awaitReceived("02");
		awaitFeedback("MUTE false");
	}

	@Test
	public void freezeIsSetAndCycled() throws Exception {
		start();
		module.setFreezeOn(true);
		awaitReceived("0B 00");
		module.cycleFreeze();
		awaitReceived("3B");
	}

	@Test
	public void inputIsSelectedCycledListedAndQueried() throws Exception {
		start();
		module.setInputSelect(3);
		awaitReceived("53");
		awaitFeedback("INPUT 3");
		module.cycleInputSource();
		awaitReceived("06");
		awaitFeedback("INPUT 4");
		// The number of inputs and the length of the input name list must agree.
		assertEquals(module.getInputCount(), module.getInputProperties().length);
		assertEquals("HDMI3", module.getInputProperties()[2]);
		feedback.clear();
		// A query command reports only the current input, so the feedback holds exactly one line.
		module.handleCommandEvent(new Event(new DPS("41001:1:0")), "?inputselect");
		assertEquals(Arrays.asList("INPUT 4"), feedback);
	}

	@Test
	public void menuButtonsCursorAndSelectSendTheirCommands() throws Exception {
		start();
		display.received.clear();
		module.pressMenuButton(Button.MENU);
		module.pressMenuButton(Button.INFO);
		module.pressMenuButton(Button.RETURN);
		module.moveMenuCursor(Navigation.DOWN);
		module.moveMenuCursor(Navigation.RIGHT);
		module.selectMenuItem();
		// containsAll ignores order, because only the arrival of each command is checked.
		await("menu commands", 10, () -> display.received.containsAll(Arrays.asList("1B", "20", "1D", "2F", "2D", "2B")));
	}

	@Test
	public void serialControlGoesThroughTheNetLinxDevice() throws Exception {
		final List<String> commands = new CopyOnWriteArrayList<String>();
		final List<byte[]> strings = new CopyOnWriteArrayList<byte[]>();
		// The overrides record what the module sends over the serial port, in place of sending it.
		NetLinxDevice port = new NetLinxDevice(new DPS("5001:1:0"), false) {
			public void sendCommand(String s) {
				commands.add(s);
			}

			public void sendString(byte[] s) {
				strings.add(s);
			}
		};
		create("RS-232", port);
		Event online = new Event(port.getDPS());
		// Type 512 is the online event. On it the module sets up the port and starts sending
		// heartbeat frames.
		online.type = 512;
		module.handleDataEvent(online);
		assertEquals(Arrays.asList("SET BAUD 19200,N,8,1 485 DISABLE", "HSOFF", "XOFF"), commands);
		await("heartbeat frame", 5, () -> !strings.isEmpty());
		assertTrue(Arrays.equals(ProtocolUtil.GetHeartbeat(), strings.get(0)));
		Event data = new Event(port.getDPS());
		data.type = 32;
		// A heartbeat reply with the value 1 is expected to produce POWER ON.
		data.dataValue = reply(ProtocolUtil.GetHeartbeat(), 1);
		module.handleDataEvent(data);
		assertTrue(feedback.contains("POWER ON"));
	}

	@Test
	public void propertiesAreMappedAndValidated() {
		create("IP", new NetLinxDevice(new DPS("5001:1:0"), false));
		// Keys are matched without regard to case or to '-' versus '_'. The value is set as
		// ip-address and read back as IP_ADDRESS.
		module.setProperty("ip-address", "127.0.0.1");
		assertEquals("127.0.0.1", module.getProperty("IP_ADDRESS"));
		module.setProperty("IP_Address", "not an address");
		// An address that fails validation is replaced by the default.
		assertEquals("192.168.1.100", module.getProperty("IP_Address"));
		module.setProperty("baud_rate", "9600");
		// Baud_Rate stays 19200 even when 9600 is set.
		assertEquals("19200", module.getProperty("Baud_Rate"));
		module.setProperty("Poll_Time", "5000");
		assertEquals("5000", module.getProperty("poll_time"));
		module.setProperty("Poll_Time", "500");
		// 500 is below the accepted range, so the default 60000 is stored.
		assertEquals("60000", module.getProperty("Poll_Time"));
		// Port reads 6688 without ever being set.
		assertEquals("6688", module.getProperty("port"));
	}

	@Test
	public void commandsAreIgnoredBeforeInitialization() {
		create("IP", new NetLinxDevice(new DPS("5001:1:0"), false));
		module.setPowerInternal(PowerState.OFF);
		module.setVolume(10);
		module.setInputSelect(2);
		module.pressMenuButton(Button.ENTER);
		// Before reinitialize nothing is queued and no feedback is produced.
		assertEquals(0, module.queue.getQueSize());
		assertFalse(feedback.contains("POWER OFF"));
	}

	@Test
	public void aReplyToAnotherCommandLeavesTheQueueLocked() {
		create("IP", new NetLinxDevice(new DPS("5001:1:0"), false));
		awaiting(ProtocolUtil.GetSpeakerVolume());
		// A reply whose command does not match the awaited one is ignored, and the queue stays
		// locked.
		receive(reply(ProtocolUtil.GetSpeakerMute(), 1));
		assertTrue(module.utilities.isQueueLocked());
		assertFalse(feedback.contains("MUTE true"));
		// The matching reply unlocks the queue and reports its value, 42.
		receive(reply(ProtocolUtil.GetSpeakerVolume(), 42));
		assertFalse(module.utilities.isQueueLocked());
		assertTrue(feedback.contains("VOLUME 42"));
	}

	@Test
	public void aSourceByteOfNoKnownInputChangesNothing() {
		create("IP", new NetLinxDevice(new DPS("5001:1:0"), false));
		awaiting(ProtocolUtil.GetSourceSelect());
		// The unknown source byte 0x77 still ends the wait, but it reports no input. The byte 0x1F
		// is then read as input 2.
		receive(reply(ProtocolUtil.GetSourceSelect(), 0x77));
		assertFalse(module.utilities.isQueueLocked());
		assertTrue(feedback.stream().noneMatch(line -> line.startsWith("INPUT")));
		awaiting(ProtocolUtil.GetSourceSelect());
		receive(reply(ProtocolUtil.GetSourceSelect(), 0x1F));
		assertTrue(feedback.contains("INPUT 2"));
	}
}
