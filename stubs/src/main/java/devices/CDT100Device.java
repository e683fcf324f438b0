// Stand-in for a CDT100 device: answers its UDP protocol on 127.0.0.1 from the state it keeps
// (phantom power, LED on/off and brightness per channel, Arm C, switch address, presets) and
// prints each command it receives. Commands end in CR (maybe NUL); replies end in CR NUL.
package devices;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CDT100Device implements Runnable {
	private static final String COLOURS = "RGB";

	/** What a preset saves and restores: the state of the four channels. */
	private static class Channels {
		int[] phantom = new int[5];
		int[][] led = new int[5][3];
		int[][] bright = new int[5][3];

		Channels copy() {
			Channels c = new Channels();
			c.phantom = phantom.clone();
			for (int n = 0; n < 5; n++) {
				c.led[n] = led[n].clone();
				c.bright[n] = bright[n].clone();
			}
			return c;
		}
	}

	/** Every command received, in order. */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final DatagramSocket socket;
	private final String switchAddress;
	private Channels state = new Channels();
	private final Map<String, Channels> presets = new HashMap<String, Channels>();
	private int armC, mode;
	private SocketAddress async;

	public CDT100Device(int port, String switchAddress) throws IOException {
		this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		this.switchAddress = switchAddress;
		for (int n = 1; n <= 4; n++)
			state.bright[n] = new int[] { 50, 50, 50 };
		Thread t = new Thread(this, "cdt100-device");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() { return socket.getLocalPort(); }

	public void close() { socket.close(); }

	public void run() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buffer, buffer.length);
				socket.receive(in);
				String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1);
				for (String command : text.split("[\r\0]+"))
					if (command.trim().length() > 0) send(answer(command.trim()), in.getSocketAddress());
			} catch (IOException e) {
				if (!socket.isClosed()) System.out.println("CDT100 device: " + e);
			}
		}
	}

	/** A button of the panel changes: "BSTATUS B<k>=<0|1>" goes to the address given by SASIP. */
	public void button(int k, boolean down) throws IOException {
		if (async != null) send("BSTATUS B" + k + "=" + (down ? 1 : 0), async);
	}

	private void send(String reply, SocketAddress to) throws IOException {
		byte[] data = (reply + "\r\0").getBytes(StandardCharsets.ISO_8859_1);
		socket.send(new DatagramPacket(data, data.length, to));
	}

	synchronized String answer(String command) {
		System.out.println("CDT100 received: " + command);
		received.add(command);
		String[] w = command.split(" ");
		int n = w.length > 1 && w[1].matches("[1-4]") ? Integer.parseInt(w[1]) : 0;
		String ack = "ACK " + command;
		switch (w[0]) {
			case "VERSION": return "ACK VERSION 1.0";
			case "GAS": return "ACK GAS " + switchAddress;
			case "GARMC": return "ACK GARMC " + armC;
			case "QUERY":
				StringBuilder q = new StringBuilder("QUERY");
				for (int c = 1; c <= 4; c++) q.append(" PP").append(c).append(state.phantom[c] == 1 ? "=ON" : "=OFF");
				return q.append(" ID=").append(switchAddress).toString();
			case "SARMC": armC = Integer.parseInt(w[1]); return ack;
			case "SMKMD": mode = Integer.parseInt(w[1]); return ack;
			case "SASIP":
				String[] target = w[1].split(":");
				async = new InetSocketAddress(target[0], Integer.parseInt(target[1]));
				return ack;
			case "SAVE": presets.put(w[1], state.copy()); return ack;
			case "LOAD":
				if (!presets.containsKey(w[1])) return "NACK " + command;
				state = presets.get(w[1]).copy();
				return ack;
		}
		if (n == 0) return "NACK " + command;
		switch (w[0]) {
			case "PP": state.phantom[n] = Integer.parseInt(w[2]); return ack;
			case "STS": case "SCH32": set(state.led[n], w[2]); return ack;
			case "STSB": case "SCH32B": set(state.bright[n], w[2]); return ack;
			case "SRGB":
				for (int c = 0; c < 3; c++) state.bright[n][c] = Integer.parseInt(w[2 + c]);
				return ack;
			case "GTS": return ack + keys(state.led[n], 3);
			case "GCH32": return ack + keys(state.led[n], 2);
			case "GCH32B": return ack + keys(state.bright[n], 2);
			case "GRGB": case "GTSB":
				int[] b = state.bright[n];
				return ack + " CH" + n + " " + b[0] + " " + b[1] + " " + b[2];
		}
		return "NACK " + command;
	}

	/** "R=70" sets the red value. */
	private static void set(int[] values, String keyValue) {
		values[COLOURS.indexOf(keyValue.charAt(0))] = Integer.parseInt(keyValue.substring(2));
	}

	/** " R=x G=y" (and " B=z" for three colours). */
	private static String keys(int[] values, int count) {
		StringBuilder s = new StringBuilder();
		for (int c = 0; c < count; c++) s.append(' ').append(COLOURS.charAt(c)).append('=').append(values[c]);
		return s.toString();
	}
}
