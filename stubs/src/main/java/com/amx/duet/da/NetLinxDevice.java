// Stand-in for the Duet SDK's NetLinx device: keeps its listeners and prints each output call.
package com.amx.duet.da;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.IButtonListener;
import com.amx.duet.core.master.netlinx.IChannelListener;
import com.amx.duet.core.master.netlinx.ICustomListener;
import com.amx.duet.core.master.netlinx.IDataListener;
import com.amx.duet.core.master.netlinx.ILevelListener;
import com.amx.duet.core.master.netlinx.Level;

import java.util.List;
import java.util.Vector;

public class NetLinxDevice {
	private DPS dps;
	protected final List<Object> listeners = new Vector<Object>();

	public NetLinxDevice() {}

	public NetLinxDevice(DPS dps, boolean isVirtual) {
		this.dps = dps;
	}

	public DPS getDPS() { return dps; }

	public void addButtonListener(IButtonListener l) { listeners.add(l); }
	/**
	 * Listeners are only stored and nothing here ever calls them, whereas the SDK delivers the
	 * device's events to its listeners.
	 */
	public void addChannelListener(IChannelListener l) { listeners.add(l); }
	public void addCustomListener(ICustomListener l) { listeners.add(l); }
	public void addDataListener(IDataListener l) { listeners.add(l); }
	public void addLevelListener(ILevelListener l) { listeners.add(l); }

	/**
	 * Each output call only prints a line to standard output, unlike the SDK device, which sends
	 * it to the NetLinx master.
	 */
	protected void output(String what) {
		System.out.println("NETLINX " + dps + " " + what);
	}

	public void on(int channel) { output("ON " + channel); }
	public void off(int channel) { output("OFF " + channel); }
	public void onInputChannel(int channel) { output("PUSH " + channel); }
	public void offInputChannel(int channel) { output("RELEASE " + channel); }

	public void sendCommand(String s) { output("SEND_COMMAND " + s); }
	public void sendCommand(byte[] s) { sendCommand(new String(s)); }
	public void sendCommand(char[] s) { sendCommand(new String(s)); }
	public void sendCommandWide(String s) { sendCommand(s); }

	public void sendString(String s) { output("SEND_STRING " + s); }
	public void sendString(byte[] s) { sendString(new String(s)); }
	public void sendString(char[] s) { sendString(new String(s)); }
	public void sendStringWide(String s) { sendString(s); }

	public void sendLevel(int level, Level value) { output("SEND_LEVEL " + level + " " + value); }

	public void sendCustom(int id, int type, int flag, int v1, int v2, int v3, String data, byte[] encode) {
		output("SEND_CUSTOM " + id + " " + type + " " + data);
	}
	public void sendCustom(int id, int type, int flag, int v1, int v2, int v3, byte[] data, byte[] encode) {
		sendCustom(id, type, flag, v1, v2, v3, new String(data), encode);
	}
	public void sendCustom(int id, int type, int flag, int v1, int v2, int v3, char[] data, byte[] encode) {
		sendCustom(id, type, flag, v1, v2, v3, new String(data), encode);
	}
	public void sendCustomWide(int id, int type, int flag, int v1, int v2, int v3, String data, byte[] encode) {
		sendCustom(id, type, flag, v1, v2, v3, data, encode);
	}

	public void notifyOnline() { output("ONLINE"); }
	public void notifyOffline() { output("OFFLINE"); }

	public void handleLevelEvent(Event e) { output("LEVEL " + e.idx + " " + e.dataValue); }
}
