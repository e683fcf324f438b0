/*
 * Checks the parsing of numbers and hex from text and the extraction of text between markers. Hex
 * output is read back to confirm a round trip.
 */
package net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {
	@Test
	public void atoiReadsALeadingNumberAndATOIFindsTheFirstOne() {
		// atoi stops at the 'P', so it gives 0. ATOI skips every non-digit, including '-', and
		// reads 3.
		assertEquals(0, NumericUtil.atoi("PRESET_SAVE-3"));
		assertEquals(3, NumericUtil.ATOI("PRESET_SAVE-3"));
		// Blanks are trimmed, the sign is kept, and the digits stop at 'a'.
		assertEquals(-12, NumericUtil.atoi(" -12ab"));
		// ATOI reads the first run only, so 12 and not 34.
		assertEquals(12, NumericUtil.ATOI("ab12cd34"));
		assertEquals(0, NumericUtil.ATOI("none"));
		assertEquals(0, NumericUtil.atoi(null));
		assertEquals(60000L, NumericUtil.atol(NumericUtil.ltoa(60000L)));
	}

	@Test
	public void getBoundStringTakesTheTextBetweenTheMarkers() {
		assertEquals("5", StringUtil.getBoundString("BSTATUS B5=1", "BSTATUS B", "="));
		assertEquals("2", StringUtil.getBoundString("PP 2 1", " ", " "));
		assertEquals("", StringUtil.getBoundString("PP 2", " ", " "));
		assertEquals("", StringUtil.getBoundString("PP 2 1", "X", " "));
	}

	@Test
	public void hextoiReadsBackToAsciiHexString() {
		assertEquals("7F08CF", StringUtil.toAsciiHexString(new byte[] { 0x7F, 0x08, (byte) 0xCF }));
		// Each byte becomes two hex digits, which hextoi reads back. For example, 0xCF gives "CF"
		// and then 207.
		for (int value : new int[] { 0, 9, 0x1E, 100, 0xCF, 255 })
			assertEquals(value, HexUtil.hextoi(StringUtil.toAsciiHexString(new byte[] { (byte) value })));
	}
}
