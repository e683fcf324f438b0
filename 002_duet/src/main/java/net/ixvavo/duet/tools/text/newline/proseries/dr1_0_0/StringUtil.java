package net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

/**
 * String helpers.
 */
public class StringUtil
{
    /**
     * The text between the first occurrence of start and the next occurrence of end after it, or
     * "" when either is missing. getBoundString("ACK PP 2 1", " ", " ") gives "PP".
     */
    public static String getBoundString(String text, String start, String end)
    {
        int from = text.indexOf(start);
        if (from < 0)
            return "";

        from += start.length();
        int to = text.indexOf(end, from);
        if (to < 0)
            return "";

        return text.substring(from, to);
    }

    /**
     * Two upper-case hex digits per byte, with no separator: {0x7F, 0x08} gives "7F08".
     */
    public static String toAsciiHexString(byte[] data)
    {
        return new ByteBuffer(data).toHex();
    }

    /**
     * Removes every match of the regular expression.
     */
    public static String RemoveStringAll(String text, String regex)
    {
        return text.replaceAll(regex, "");
    }
}
