// Stand-in for the Duet runtime's ModuleActivator: builds the module the bundle's manifest names
// ("Duet-Module") from the manifest headers, on its physical device ("Duet-Physical-Device",
// D:P:S), and registers it as a Module service.
package com.amx.duet.devicesdk.base;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.da.NetLinxDevice;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ModuleActivator implements BundleActivator {
	private Module module;

	public void start(BundleContext context) throws Exception {
		Properties props = new Properties();
		Dictionary<String, String> headers = context.getBundle().getHeaders();
		for (Enumeration<String> keys = headers.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			props.setProperty(key, headers.get(key));
		}
		NetLinxDevice device = new NetLinxDevice(new DPS(props.getProperty("Duet-Physical-Device", "5001:1:0")), false);
		Class<?> moduleClass = context.getBundle().loadClass(props.getProperty("Duet-Module"));
		module = (Module) moduleClass.getConstructor(BundleContext.class, NetLinxDevice.class, Properties.class)
				.newInstance(context, device, props);
		module.doAddNetLinxDeviceListeners();
		context.registerService(Module.class.getName(), module, null);
	}

	public void stop(BundleContext context) {
		module.dispose();
	}
}
