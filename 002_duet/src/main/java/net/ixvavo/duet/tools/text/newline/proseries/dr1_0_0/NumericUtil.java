package net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0;

/**
 * Conversions between numbers and their text.
 */
public class NumericUtil
{
    public static String itoa(int value)
    {
        return Integer.toString(value);
    }

    public static String ltoa(long value)
    {
        return Long.toString(value);
    }

    /**
     * Reads a number at the start of the text, as C does: leading blanks, an optional sign, then
     * digits up to the first other character. Returns 0 when the text does not start with a number.
     */
    public static int atoi(String text)
    {
        return (int)atol(text);
    }

    public static long atol(String text)
    {
        if (text == null)
            return 0;

        String s = text.trim();
        int end = (s.startsWith("-") || s.startsWith("+")) ? 1 : 0;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
            end++;

        try
        {
            return Long.parseLong(s.substring(0, end));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * NetLinx style: the first run of digits anywhere in the text, so "PRESET_SAVE-3" gives 3.
     * Returns 0 when the text holds no digit.
     */
    public static int ATOI(String text)
    {
        if (text == null)
            return 0;

        int start = 0;
        while (start < text.length() && !Character.isDigit(text.charAt(start)))
            start++;

        return atoi(text.substring(start));
    }
}
