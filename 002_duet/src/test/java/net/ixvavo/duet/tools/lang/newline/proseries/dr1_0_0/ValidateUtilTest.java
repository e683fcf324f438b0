/*
 * Calls each ValidateUtil check once with a value it accepts and once or more with one it rejects,
 * where the fallback value is returned instead.
 */
package net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amx.duet.core.master.netlinx.DPS;

import org.junit.Test;

public class ValidateUtilTest {
	@Test
	public void eachCheckAcceptsAGoodValueAndFallsBackOtherwise() {
		String[] rates = { "9600", "19200" };
		assertEquals("9600", ValidateUtil.validateBaudRate("9600", rates, "19200"));
		// A rate that is not in the list gives the default.
		assertEquals("19200", ValidateUtil.validateBaudRate("4800", rates, "19200"));

		assertTrue(ValidateUtil.isValidIP("127.0.0.1"));
		// An octet above 255 or only three parts makes an invalid address.
		assertFalse(ValidateUtil.isValidIP("256.0.0.1"));
		assertFalse(ValidateUtil.isValidIP("1.2.3"));
		assertFalse(ValidateUtil.isValidIP(null));

		assertEquals("5000", ValidateUtil.validatePollTime("5000", 1000, 300000, 60000));
		// 999 is below the minimum of 1000, and "soon" is not a number, so both give the default.
		assertEquals("60000", ValidateUtil.validatePollTime("999", 1000, 300000, 60000));
		assertEquals("60000", ValidateUtil.validatePollTime("soon", 1000, 300000, 60000));

		assertEquals("12", ValidateUtil.validateDeviceID("12", 0, 255, "00"));
		// 256 is above the maximum of 255.
		assertEquals("00", ValidateUtil.validateDeviceID("256", 0, 255, "00"));

		assertEquals("2", ValidateUtil.validateTimeoutCount("2", 3, 3));
		// 0 and 4 both give the default 3, while 2 is kept.
		assertEquals("3", ValidateUtil.validateTimeoutCount("0", 3, 3));
		assertEquals("3", ValidateUtil.validateTimeoutCount("4", 3, 3));

		assertEquals("60000", ValidateUtil.validateReconnnectTime("60000", 1000, 60000, 30000));
		// The maximum 60000 itself is accepted, and one more is not.
		assertEquals("30000", ValidateUtil.validateReconnnectTime("60001", 1000, 60000, 30000));

		assertTrue(ValidateUtil.isValidDPS(new DPS("5001:1:0")));
		// A device number or port number of 0 makes the DPS invalid, as does null.
		assertFalse(ValidateUtil.isValidDPS(new DPS("0:1:0")));
		assertFalse(ValidateUtil.isValidDPS(new DPS("5001:0:0")));
		assertFalse(ValidateUtil.isValidDPS(null));
	}
}
