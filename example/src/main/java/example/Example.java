/*
 * Runs one module, cdt100 or proseries, together with its device on 127.0.0.1. The constructor
 * starts the device, boots an Apache Felix framework that exports the SDK packages, installs and
 * starts the JSON library and the module's jar, takes the module from the service registry, and
 * sets its properties before reinitializing it. main then waits for initialization and hands each
 * typed line to execute. execute handles the generic commands itself and passes display commands
 * to Monitor methods. When input ends, it waits three seconds and stops the framework and the
 * device.
 */
package example;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.devicesdk.Monitor;
import com.amx.duet.devicesdk.base.Module;
import com.amx.duet.devicesdk.base.TypeSafeEnumBase;
import com.amx.duet.devicesdk.type.Button;
import com.amx.duet.devicesdk.type.LevelRamp;
import com.amx.duet.devicesdk.type.Navigation;
import com.amx.duet.devicesdk.type.PowerState;

import devices.CDT100Device;
import devices.ProSeriesDisplay;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The host's part for one module: its device stand-in on 127.0.0.1, an OSGi framework (Apache
 * Felix) exporting the SDK stand-in, the module bundle started in it, the module set up as a
 * NetLinx program's PROPERTY and REINIT would, then typed commands until the end of the input.
 */
public class Example {
	/**
	 * The framework's system bundle exports these packages, so the module bundle resolves the SDK
	 * classes from this program's class path.
	 */
	static final String SDK_PACKAGES = "com.amx.duet.core.master.netlinx,com.amx.duet.core.registry,"
			+ "com.amx.duet.core.util,com.amx.duet.da,com.amx.duet.devicesdk,com.amx.duet.devicesdk.base,"
			+ "com.amx.duet.devicesdk.component,com.amx.duet.devicesdk.type,com.amx.duet.devicesdk.utilities,"
			+ "com.amx.duet.util";
	static final String MAC = "00:11:22:33:44:55";
	static final String USAGE = "commands: PUSH port ch | RELEASE port ch | LEVEL port level value | SEND port text"
			+ " | PROPERTY key value | REINIT; display: POWER ON|OFF|CYCLE | VOLUME n | RAMP UP|DOWN|STOP"
			+ " | MUTE ON|OFF|CYCLE | FREEZE ON|OFF|CYCLE | INPUT n|CYCLE|LIST"
			+ " | MENU ENTER|RETURN|EXIT|INFO|MENU | CURSOR UP|DOWN|LEFT|RIGHT | SELECT";

	final CDT100Device cdt100;
	final ProSeriesDisplay display;
	final Framework framework;
	final Module module;

	/** Starts "cdt100" or "proseries" with its device stand-in on its default port. */
	Example(String which) throws Exception {
		boolean isDisplay = which.equals("proseries");
		// Only the chosen module's device is created. The other field stays null, and stop checks
		// for that.
		cdt100 = isDisplay ? null : new CDT100Device(49494, "1");
		display = isDisplay ? new ProSeriesDisplay(6688, MAC) : null;

		// The jar runs from example/target, so three parent steps lead from the jar through target
		// and example to the project root.
		File root = new File(Example.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getParentFile().getParentFile().getParentFile();
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SDK_PACKAGES);
		config.put(Constants.FRAMEWORK_STORAGE, new File(root, "example/target/felix-cache").getPath());
		// The bundle cache is wiped at the first init of each run, so the bundles installed below
		// are the current ones.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = new FrameworkFactory().newFramework(config);
		framework.start();

		BundleContext context = framework.getBundleContext();
		// The JSON library is installed as a bundle from its own jar, so the module can import
		// org.json.
		context.installBundle(JSONObject.class.getProtectionDomain().getCodeSource().getLocation().toString()).start();
		// The module jar is taken from the target folder of 002_duet for the display and of
		// 001_duet otherwise.
		File[] jars = new File(root, (isDisplay ? "002_duet" : "001_duet") + "/target").listFiles((d, n) -> n.endsWith(".jar"));
		context.installBundle(jars[0].toURI().toString()).start();
		// The module is found as the service registered under the Module class name.
		module = (Module) context.getService(context.getServiceReference(Module.class.getName()));

		// These setProperty calls and reinitialize do what a NetLinx program's PROPERTY and REINIT
		// commands would.
		module.setProperty("IP_Address", "127.0.0.1");
		module.setProperty("Port", isDisplay ? "6688" : "49494");
		module.setProperty("Reconnect_Time", "1000");
		if (isDisplay) module.setProperty("MAC_Address", MAC);
		module.reinitialize();
	}

	/** Waits up to the given seconds for the module to report its data initialized. */
	boolean awaitInitialized(int seconds) throws InterruptedException {
		// The loop polls every 100 ms, seconds × 10 times, and reports the final state.
		for (int i = 0; i < seconds * 10 && !module.isDataInitialized(); i++) Thread.sleep(100);
		return module.isDataInitialized();
	}

	void stop() throws Exception {
		framework.stop();
		// The framework is given up to 5 seconds to stop before the devices close.
		framework.waitForStop(5000);
		if (cdt100 != null) cdt100.close();
		if (display != null) display.close();
	}

	/** One typed command; an unknown or malformed one prints the usage line. */
	void execute(String line) {
		// Words are split on runs of whitespace. For example, "push 1 5" gives PUSH, 1, 5.
		String[] w = line.trim().split("\\s+");
		String command = w[0].toUpperCase();
		try {
			switch (command) {
				case "PUSH": case "RELEASE":
					// The same call serves both commands, with true for PUSH and false for
					// RELEASE.
					module.handleChannelEvent(event(w[1]), Integer.parseInt(w[2]), command.equals("PUSH"));
					return;
				case "LEVEL":
					module.handleLevelEvent(event(w[1]), Integer.parseInt(w[2]), new Level(Integer.parseInt(w[3])));
					return;
				case "SEND":
					// A limit of 3 keeps the text intact. "SEND 1 a b" passes "a b".
					module.handleCommandEvent(event(w[1]), line.trim().split("\\s+", 3)[2]);
					return;
				case "PROPERTY":
					module.setProperty(w[1], w[2]);
					return;
				case "REINIT":
					module.reinitialize();
					return;
			}
			// Display commands apply only when the module is a Monitor. A false return falls
			// through to the usage line.
			if (module instanceof Monitor && display((Monitor) module, command, w.length > 1 ? w[1].toUpperCase() : ""))
				return;
		} catch (RuntimeException e) {
			// malformed: the usage line below
		}
		System.out.println(USAGE);
	}

	private boolean display(Monitor m, String command, String arg) {
		switch (command) {
			case "POWER":
				if (arg.equals("CYCLE")) m.cyclePowerInternal();
				else m.setPowerInternal(pick(arg, PowerState.ON, PowerState.OFF));
				return true;
			case "VOLUME": m.setVolume(Integer.parseInt(arg)); return true;
			case "RAMP": m.setVolumeRamp(pick(arg, LevelRamp.UP, LevelRamp.DOWN, LevelRamp.STOP)); return true;
			case "MUTE":
				if (arg.equals("CYCLE")) m.cycleVolumeMute();
				else m.setVolumeMuteOn(pick(arg, PowerState.ON, PowerState.OFF) == PowerState.ON);
				return true;
			case "FREEZE":
				if (arg.equals("CYCLE")) m.cycleFreeze();
				else m.setFreezeOn(pick(arg, PowerState.ON, PowerState.OFF) == PowerState.ON);
				return true;
			case "INPUT":
				if (arg.equals("CYCLE")) m.cycleInputSource();
				else if (arg.equals("LIST")) System.out.println("INPUTS " + Arrays.toString(m.getInputProperties()));
				else m.setInputSelect(Integer.parseInt(arg));
				return true;
			case "MENU": m.pressMenuButton(pick(arg, Button.ENTER, Button.RETURN, Button.EXIT, Button.INFO, Button.MENU)); return true;
			case "CURSOR": m.moveMenuCursor(pick(arg, Navigation.UP, Navigation.DOWN, Navigation.LEFT, Navigation.RIGHT)); return true;
			case "SELECT": m.selectMenuItem(); return true;
		}
		return false;
	}

	@SafeVarargs
	@SuppressWarnings("unchecked")
	private static <T extends TypeSafeEnumBase> T pick(String name, T... values) {
		// The name must match one of the listed values. For example, "MENU SELECT" is refused
		// because SELECT is not among the values given.
		T value = (T) TypeSafeEnumBase.fromString(name, values);
		if (value == null) throw new IllegalArgumentException(name);
		return value;
	}

	/** A NetLinx event from the module's virtual device on the given port. */
	private static Event event(String port) {
		// The event comes from device 41001 on the typed port, with system 0.
		return new Event(new DPS(41001, Integer.parseInt(port), 0));
	}

	public static void main(String[] args) throws Exception {
		// Exactly one argument, cdt100 or proseries, is required.
		if (args.length != 1 || !(args[0].equals("cdt100") || args[0].equals("proseries"))) {
			System.out.println("usage: java -Dfile.encoding=ISO-8859-1 -jar example/target/example-1.0.0.jar cdt100|proseries");
			System.exit(2);
		}
		Example example = new Example(args[0]);
		System.out.println("EXAMPLE " + (example.awaitInitialized(30) ? "module initialized" : "module not initialized") + "; " + USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Blank lines are skipped, and the loop ends at the end of the input.
		for (String line; (line = in.readLine()) != null;)
			if (line.trim().length() > 0) example.execute(line);
		// Replies to the last commands get three seconds to print before everything stops.
		Thread.sleep(3000); // the last replies
		example.stop();
	}
}
