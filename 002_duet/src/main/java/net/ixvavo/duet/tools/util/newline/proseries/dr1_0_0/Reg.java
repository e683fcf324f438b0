package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import com.amx.duet.core.registry.Registry;

/**
 * The Reg class is a simple windows registry application key/value pairs
 * 
 * POSSIABLE IMPROVEMENTS: Allow selection of /HKEY_CURRENT_USER or
 * /HKEY_LOCAL_MACHINE
 * 
 */
public class Reg
{
    /**
     * the <code>registry</code> class is used to access the system registry
     */
    private Registry registry = new Registry();

    /**
     * the <code>sAppKey</code> string hold the name of the root key for the
     * applications registry items
     */
    private String sAppKey = "";

    /**
     * the <code>sCurrentKey</code> string is the name of the currently active
     * registry key. Delimiter for subkeys is '/' Note: write & read operation
     * on the current key. To work in other keys the current key needs to be
     * changed
     */
    private String sCurrentKey = "";

    /**
     * the <code>nDebug</code> int holds the debug messaging state debug states
     * are set to: 1 - No Debugging (Default) 2 - Warnings 3 - State Information
     * 4 - Full Debugging
     */
    private int nDebug = 1;

    /**
     * <code>sync</code> this object is used to synchronize the read/write
     * operation to prevent collisions
     */
    private Object sync = new Object();

    /**
     * This constructor creates the object without an application key
     */
    public Reg()
    {
    }

    /**
     * This constructor sets the application key
     * 
     * @param appkey
     *            the name of the key that will be used to hold the
     *            registration keys
     */
    public Reg(String appkey)
    {
        // set the current key
        setAppKey(appkey);
    }

    /**
     * This method sets the key that will be the parent to the registration
     * values.
     * 
     * @param key
     *            the name of the key that will be used to hold the registration
     *            keys
     */
    public void setAppKey(String key)
    {
        // A null key throws here and is caught, so both keys keep their old values. The same
        // happens if createKey throws; its return code is not checked.
        try
        {
            // clean up string and store application name
            key = key.replace('\\', '/');
            // Only one trailing slash is removed. For example, "Soft\App\" becomes "Soft/App", but
            // "App//" becomes "App/".
            if (key.endsWith("/"))
                key = key.substring(0, key.length() - 1);

            // create the key if it does not exist
            registry.createKey(key, false);

            // store the appkey
            sAppKey = key;
            // The current key resets to the app key, so later reads and writes go to the app root
            // until setCurrentKey is called.
            sCurrentKey = key;
        }
        catch (Exception e)
        {
            // Exception details appear only at debug state 4, not at any other state.
            if (getDebugState() == 4)
                debug("Exception in setAppKey() " + e.getMessage());
            if (getDebugState() == 4)
                e.printStackTrace();
        }
    }

    /**
     * The method returns the currently selected registry parent key.
     * 
     * @return a string containing the name of the key
     */
    public String getAppKey()
    {
        return sAppKey;
    }

    /**
     * This method sets the currently used parent key that will be the parent to
     * the registration values.
     * 
     * @param key
     *            the name of the key that will be used to hold the registration
     *            keys
     */
    public int setCurrentKey(String key)
    {
        try
        {
            int nError;

            // clean up string and store application name
            key = key.replace('\\', '/');
            // The input is normalised the same way as in setAppKey, so it can be compared with the
            // stored keys.
            if (key.endsWith("/"))
                key = key.substring(0, key.length() - 1);

            // see if we are dealing with a sub child or new main key
            if (key.startsWith(sCurrentKey))
                sCurrentKey = key;
            else if (sCurrentKey.startsWith(key))
            {
                // the current key is longer then the new key.
                // check to make sure that we are still the same spot as the app
                // key
                if (!key.startsWith(sAppKey))
                    return (-5);
                // A shorter key is accepted only while it still starts with the app key. Otherwise
                // -5 is returned and the current key is left as it was.
                sCurrentKey = key;
            }
            else if (key.startsWith(sAppKey))
                sCurrentKey = key;
            else
            {
                // append a slash if needed
                if (!key.startsWith("/"))
                    key = "/" + key;

                // this key must be appended to the end of the app key
                sCurrentKey = sAppKey + key;
            }

            // create key if it does not already exist
            nError = registry.createKey(sCurrentKey, false);
            // The current key has already changed, even if createKey returns an error here.
            return (nError);
        }
        catch (Exception e)
        {
            if (getDebugState() == 4)
                debug("Exception in setCurrentKey() " + e.getMessage());
            if (getDebugState() == 4)
                e.printStackTrace();
            // -5 is the failure code used throughout this class.
            return (-5);
        }
    }

    /**
     * The method returns the currently selected registry parent key.
     * 
     * @return a string containing the name of the key
     */
    public String getCurrentKey()
    {
        return sCurrentKey;
    }

    /**
     * The method attempts to write a registration value. The method will return
     * true if it successfully write the value
     * 
     * @param regKey
     *            the name of the registration key
     * @param value
     *            the value of the registration key
     * @return boolean true if write is success false on failure
     */
    public boolean writeKey(String regKey, String value)
    {
        // At state 3 and above, the value being written is printed too.
        debug("writeRegKey(" + regKey + "," + value + ")");
        boolean bSuccess = false;

        try
        {
            // The key is selected and written under one lock, so another call cannot select a
            // different key in between.
            synchronized (sync)
            {
                // -5 stays as the result unless the registry accepts the current key, so nothing
                // is written to a different key.
                int nRtn = -5;
                if (registry != null)
                    // set current key
                    nRtn = registry.setCurrentKey(sCurrentKey, false);

                if (nRtn == 0)
                {
                    // write registry value to key
                    nRtn = registry.setValue(regKey, value);

                    // check for error or call back value
                    if (nRtn == 0)
                        bSuccess = true;
                }
            }
        }
        catch (Exception e)
        {
            if (getDebugState() == 4)
                debug("Exception in writeRegKey() " + e.getMessage());
        }
        return bSuccess;
    }

    /**
     * The method attempts to read a registration value.
     * 
     * @param regKey
     *            the name of the registration key
     * @return String the value of the registration key as a string
     */
    public String readKey(String regKey)
    {
        debug("readRegKey(" + regKey + ")");
        // An empty string is returned on any failure. A caller cannot tell this apart from a
        // stored empty value.
        String value = "";

        try
        {
            synchronized (sync)
            {
                int nRtn = -5;
                if (registry != null)
                    nRtn = registry.setCurrentKey(sCurrentKey, false);

                if (nRtn == 0)
                {
                    // read value to key and convert to string
                    value = new String(registry.getValue(regKey));
                }
            }
        }
        catch (Exception e)
        {
            if (getDebugState() == 4)
                debug("Exception in readRegKey() " + e.getMessage());
        }
        return value;
    }

    /**
     * The method attempts to remove a registration key and its value is return
     * true if the key is successfully deleted
     * 
     * @param regKey
     *            the name of the registration key
     * @return boolean true if the key is successfully deleted false on failure
     */
    public boolean removeKey(String regKey)
    {
        debug("removeRegKey(" + regKey + ")");
        boolean bSuccess = false;

        try
        {
            synchronized (sync)
            {
                int nError = -5;
                if (registry != null)
                    nError = registry.setCurrentKey(sCurrentKey, false);
                if (nError == 0)
                {
                    nError = registry.deleteKey(regKey, true);

                    // check for error or call back value
                    if (nError == 0)
                        bSuccess = true;
                }
            }
        }
        catch (Exception e)
        {
            if (getDebugState() == 4)
                debug("Exception in removeRegKey() " + e.getMessage());
        }
        return bSuccess;
    }

    /**
     * This methods turns full debugging on or off.
     * 
     * @param bState
     *            the boolean state of the debug state
     */
    public void setDebug(boolean bState)
    {
        if (bState)
            nDebug = 4;
        else
            nDebug = 1;
    }

    /**
     * This methods sets the debug state.
     * 
     * @param nState
     *            the int value of the debug state
     */
    public void setDebugState(int nState)
    {
        // No range check is done. Any value above 2 prints trace messages, but exception details
        // need exactly 4.
        nDebug = nState;
    }

    /**
     * This methods returns the int value of the debug state
     * 
     * @return int the current debug state
     */
    public int getDebugState()
    {
        return nDebug;
    }

    /**
     * This methods prints a string + "\n" to the current debug outstream when
     * the debug state is above 2
     * 
     * @param str
     *            this object prints + "\n" to the outstream
     */
    private void debug(String str)
    {
        // States 3 and 4 print messages; states 1 and 2 print nothing.
        if (nDebug > 2)
            System.out.println("Reg: " + str);
    }
}
