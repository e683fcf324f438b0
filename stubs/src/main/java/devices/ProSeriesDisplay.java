// Stand-in for a ProSeries display: answers each 11-byte request on TCP 127.0.0.1 with the 12-byte
// reply (the request's bytes 0-9, the resulting value, 0xCF), keeps power, volume, mute, freeze
// and source, prints each request it acts on, and powers on when a Wake-on-LAN magic packet for
// its MAC reaches its UDP port (the same number, on 127.0.0.1).
package devices;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProSeriesDisplay {
	/** Inputs in the display's order: the command that selects each, and its status byte. */
	private static final int[] SELECT = { 0x0A, 0x52, 0x53, 0x54, 0x55, 0x38, 0x39, 0x56, 0x1C };
	private static final int[] STATUS = { 0x19, 0x1F, 0x1E, 0x00, 0x01, 0x17, 0x18, 0x20, 0x30 };

	/** Every request received, in order: its command byte in hex, then its argument, e.g. "0B 00". */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final ServerSocket server;
	private final Thread acceptor, waker;
	private final DatagramSocket wake;
	private final byte[] mac;
	private int power, volume = 20, mute, freeze, source;

	/** The display starts on, on HDMI1, unmuted; mac is 12 hex digits, separators allowed. */
	public ProSeriesDisplay(int port, String macAddress) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		try {
			wake = new DatagramSocket(server.getLocalPort(), InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			server.close();
			throw e;
		}
		String hex = macAddress.replaceAll("[:\\-]", "");
		mac = new byte[6];
		for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		power = 1;
		acceptor = daemon(this::accept, "display-tcp");
		waker = daemon(this::listenForWake, "display-wol");
	}

	public int getPort() { return server.getLocalPort(); }

	public synchronized boolean isOn() { return power == 1; }

	/** Closes the port, and returns once it is free again. */
	public void close() throws IOException, InterruptedException {
		server.close();
		wake.close();
		acceptor.join();
		waker.join();
		for (Socket client : clients) client.close();
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				clients.add(client);
				daemon(() -> serve(client), "display-client");
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			byte[] request = new byte[11];
			while (true) {
				in.readFully(request);
				byte[] reply = Arrays.copyOf(request, 12);
				reply[10] = (byte) answer(request);
				reply[11] = (byte) 0xCF;
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// the module closed the connection
		}
	}

	synchronized int answer(byte[] request) {
		boolean plain = request[8] == 0x01;
		int command = (plain ? request[9] : request[8]) & 0xFF;
		int arg = plain ? -1 : request[9] & 0xFF;
		int value = 0;
		String text = String.format("%02X", command) + (plain ? "" : String.format(" %02X", arg));
		received.add(text);
		switch (command) {
			case 0x37: value = power; break;
			case 0x00: value = power = 1; break;
			case 0x01: value = power = 0; break;
			case 0x33: value = volume; break;
			case 0x05: value = volume = arg; break;
			case 0x18: value = volume = Math.min(100, volume + 1); break;
			case 0x17: value = volume = Math.max(0, volume - 1); break;
			case 0x82: value = mute; break;
			case 0x0F: value = mute = arg == 0 ? 1 : 0; break;
			case 0x02: value = mute = 1 - mute; break;
			case 0x0B: value = freeze = arg == 0 ? 1 : 0; break;
			case 0x3B: value = freeze = 1 - freeze; break;
			case 0x06: source = (source + 1) % SELECT.length; value = STATUS[source]; break;
			case 0x50: value = STATUS[source]; break;
			default:
				for (int i = 0; i < SELECT.length; i++)
					if (SELECT[i] == command) value = STATUS[source = i];
		}
		System.out.printf("DISPLAY received: %s -> %02X%n", text, value);
		return value;
	}

	private void listenForWake() {
		byte[] buffer = new byte[256];
		while (!wake.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				wake.receive(p);
				if (isMagicPacket(Arrays.copyOf(p.getData(), p.getLength()))) {
					synchronized (this) { power = 1; }
					System.out.println("DISPLAY received: magic packet, power on");
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	private boolean isMagicPacket(byte[] p) {
		if (p.length != 102) return false;
		for (int i = 0; i < 6; i++)
			if (p[i] != (byte) 0xFF) return false;
		for (int i = 6; i < 102; i++)
			if (p[i] != mac[(i - 6) % 6]) return false;
		return true;
	}
}
