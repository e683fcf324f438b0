package net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0;

import com.amx.duet.core.master.netlinx.DPS;

import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.NumericUtil;

/**
 * Checks for module property values. The validate methods return the value when it is good and
 * the default otherwise.
 */
public class ValidateUtil
{
    public static String validateBaudRate(String value, String[] validRates, String defaultRate)
    {
        if (value != null && validRates != null)
        {
            for (int i = 0; i < validRates.length; i++)
            {
                if (validRates[i].equals(value.trim()))
                    return validRates[i];
            }
        }
        return defaultRate;
    }

    /**
     * A dotted quad of four numbers from 0 to 255, such as "127.0.0.1".
     */
    public static boolean isValidIP(String address)
    {
        if (address == null || !address.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
            return false;

        String[] parts = address.split("\\.");
        for (int i = 0; i < parts.length; i++)
        {
            if (Integer.parseInt(parts[i]) > 255)
                return false;
        }
        return true;
    }

    public static String validatePollTime(String value, int min, int max, int defaultTime)
    {
        return validateRange(value, min, max, NumericUtil.itoa(defaultTime));
    }

    public static String validateDeviceID(String value, int min, int max, String defaultID)
    {
        return validateRange(value, min, max, defaultID);
    }

    /**
     * A count from 1 to max.
     */
    public static String validateTimeoutCount(String value, int max, int defaultCount)
    {
        return validateRange(value, 1, max, NumericUtil.itoa(defaultCount));
    }

    public static String validateReconnnectTime(String value, int min, int max, int defaultTime)
    {
        return validateRange(value, min, max, NumericUtil.itoa(defaultTime));
    }

    /**
     * A NetLinx device address: a device number above 0 on a port from 1 up.
     */
    public static boolean isValidDPS(DPS dps)
    {
        return dps != null && dps.getDevice() > 0 && dps.getPort() > 0 && dps.getSystem() >= 0;
    }

    /**
     * The value when it is a whole number within min..max, the default otherwise.
     */
    private static String validateRange(String value, int min, int max, String defaultValue)
    {
        if (value == null || !value.trim().matches("\\d+"))
            return defaultValue;

        long number = NumericUtil.atol(value);
        return (number >= min && number <= max) ? value.trim() : defaultValue;
    }
}
