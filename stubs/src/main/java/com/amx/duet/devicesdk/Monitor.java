// Stand-in for the Duet SDK's Monitor module: keeps power, volume, mute and freeze, prints a line
// when one changes or an input is reported, and declares the calls a display module answers.
package com.amx.duet.devicesdk;

import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.Module;
import com.amx.duet.devicesdk.component.SourceSelectComponentEvent;
import com.amx.duet.devicesdk.type.Button;
import com.amx.duet.devicesdk.type.LevelRamp;
import com.amx.duet.devicesdk.type.Navigation;
import com.amx.duet.devicesdk.type.PowerState;

import java.util.Properties;

import org.osgi.framework.BundleContext;

public abstract class Monitor extends Module {
	private PowerState power = PowerState.INVALID;
	private int volume;
	private boolean mute, freeze;

	public Monitor(BundleContext context, NetLinxDevice device, Properties properties) {
		super(context, device, properties);
	}

	public PowerState getPower() { return power; }

	public int getVolume() { return volume; }

	protected void updatePowerState(PowerState state) {
		if (state != power) feedback("POWER " + state);
		power = state;
	}

	protected void updateVolume(int level) {
		if (level != volume) feedback("VOLUME " + level);
		volume = level;
	}

	protected void updateVolumeMute(boolean state) {
		if (state != mute) feedback("MUTE " + state);
		mute = state;
	}

	protected void updateFreeze(boolean state) {
		if (state != freeze) feedback("FREEZE " + state);
		freeze = state;
	}

	public void processInputSelectEvent(SourceSelectComponentEvent e) { feedback("INPUT " + e.getValue()); }

	// The component calls the host makes
	public abstract void setPowerInternal(PowerState state);
	public abstract void cyclePowerInternal();
	public abstract void setVolume(int level);
	public abstract void setVolumeRamp(LevelRamp ramp);
	public abstract void setVolumeMuteOn(boolean state);
	public abstract void cycleVolumeMute();
	public abstract void setFreezeOn(boolean state);
	public abstract void cycleFreeze();
	public abstract int getInputCount();
	public abstract String[] getInputProperties();
	public abstract void setInputSelect(int index);
	public abstract void cycleInputSource();
	public abstract void pressMenuButton(Button button);
	public abstract void moveMenuCursor(Navigation direction);
	public abstract void selectMenuItem();
}
