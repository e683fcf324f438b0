/*
 * Both tests follow one pattern: build an Example for a bundle name, wait for it to initialize,
 * check that the module reports online and that the matching device recorded an expected reply,
 * then stop the Example in finally so a failed assertion does not leave it running.
 */
package example;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each module bundle starts in the framework, and after reinitialize its device hears a heartbeat. */
public class ExampleTest {
	@Test
	public void cdt100StartsInTheFramework() throws Exception {
		Example example = new Example("cdt100");
		try {
			assertTrue(example.awaitInitialized(20));
			assertTrue(example.module.isDeviceOnLine());
			assertTrue(example.cdt100.received.contains("VERSION"));
		} finally {
			example.stop();
		}
	}

	@Test
	public void proseriesStartsInTheFramework() throws Exception {
		Example example = new Example("proseries");
		try {
			assertTrue(example.awaitInitialized(20));
			assertTrue(example.module.isDeviceOnLine());
			assertTrue(example.display.received.contains("37"));
		} finally {
			example.stop();
		}
	}
}
