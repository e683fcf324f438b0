package net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0;

/**
 * Hex text helpers.
 */
public class HexUtil
{
    /**
     * Reads the hex digits at the start of the text, after any blanks, up to the first other
     * character: "1A" gives 26 and "FF" gives 255. Returns 0 when there is no hex digit.
     */
    public static int hextoi(String text)
    {
        String s = text.trim();
        int value = 0;
        for (int i = 0; i < s.length() && Character.digit(s.charAt(i), 16) >= 0; i++)
            value = (value << 4) | Character.digit(s.charAt(i), 16);
        return value;
    }
}
