// Stand-in for the Duet SDK's Module base class: keeps the very Properties it is given, calls
// nothing overridable from its constructor, and prints one line for each piece of feedback.
package com.amx.duet.devicesdk.base;

import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.da.NetLinxDevice;

import java.util.Properties;

import org.osgi.framework.BundleContext;

public abstract class Module {
	private final NetLinxDevice device;
	private final Properties properties;
	private int debugState = 1;

	public Module(BundleContext context, NetLinxDevice device, Properties properties) {
		this.device = device;
		this.properties = properties;
	}

	public String getProperty(String key) { return properties.getProperty(key); }

	public void setProperty(String key, String value) { properties.setProperty(key, value); }

	public void log(int level, String text) {
		if (level <= debugState) System.out.println(getClass().getSimpleName() + ": " + text);
	}

	public void setDebugState(int state) { debugState = state; }

	public int getDebugState() { return debugState; }

	public NetLinxDevice getNetLinxDevice() { return device; }

	public void refresh() {}

	public void reinitialize() {}

	public void dispose() {}

	protected void doAddNetLinxDeviceListeners() {}

	protected boolean doNetLinxDeviceInitialization() { return false; }

	public boolean isDeviceOnLine() { return false; }

	public boolean isDataInitialized() { return false; }

	// NetLinx events the host hands to the module
	public void handleChannelEvent(Event event, int channel, boolean on) {}

	public void handleLevelEvent(Event event, int level, Level value) {}

	public void handleCommandEvent(Event event, String command) {}

	// Feedback to the NetLinx program
	protected void feedback(String line) {
		System.out.println("FEEDBACK " + line);
	}

	public void processDeviceOnLineEvent(ModuleComponentEvent e) { feedback("ONLINE " + e.getValue()); }

	public void processDataInitializedEvent(ModuleComponentEvent e) { feedback("DATA_INITIALIZED " + e.getValue()); }

	/** Received device data; bytes outside printable ASCII are shown as \xHH. */
	public void processPassBackEvent(ModuleComponentEvent e) {
		StringBuilder text = new StringBuilder();
		for (char c : e.getValue().toString().toCharArray())
			text.append(c >= ' ' && c < 127 ? String.valueOf(c) : String.format("\\x%02X", (int) c));
		feedback("PASSBACK " + text);
	}

	public void processAdvancedEvent(ModuleComponentEvent me) {
		Event e = me.getEvent();
		String port = "port " + me.getIndex() + " ";
		if (e.type == 4 || e.type == 8) feedback("CHANNEL " + port + "channel " + e.idx + (e.type == 4 ? " ON" : " OFF"));
		else if (e.type == 16) feedback("LEVEL " + port + "level " + e.idx + " " + e.dataValue);
		else if (e.type == 64) feedback("COMMAND " + port + new String((byte[]) e.dataValue));
		else feedback("EVENT " + port + me.getValue());
	}
}
