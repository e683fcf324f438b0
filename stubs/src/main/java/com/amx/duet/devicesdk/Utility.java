// Stand-in for the Duet SDK's Utility module: a module made of numbered utility components.
package com.amx.duet.devicesdk;

import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.Module;
import com.amx.duet.devicesdk.component.IUtilityComponent;
import com.amx.duet.devicesdk.component.IUtilityComponent2;

import java.util.Properties;

import org.osgi.framework.BundleContext;

public abstract class Utility extends Module implements IUtilityComponent {
	public Utility(BundleContext context, NetLinxDevice device, Properties properties) {
		super(context, device, properties);
	}

	public abstract IUtilityComponent2 getUtilityComponent(int index);

	public abstract int getUtilityComponentCount();
}
