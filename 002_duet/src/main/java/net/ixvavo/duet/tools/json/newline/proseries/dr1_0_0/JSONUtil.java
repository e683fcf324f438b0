package net.ixvavo.duet.tools.json.newline.proseries.dr1_0_0;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility functions for manipulating JSON objects
 */
public class JSONUtil
{
    /**
     * Replace all occurrences of a character in a string with a replacement character
     * @param source
     * @param find
     * @param replace
     */
    private static String replaceALL(String source, char find, char replace)
    {
        // String.replace swaps every occurrence in one pass, so the loop ends once no find
        // character is left.
        String response = source;
        
        while (response.indexOf(find) >= 0)
        {
            response = response.replace(find, replace);
        }
        
        return response;
    }
    
    /**
     * Gets a String from the json object with given name. If a null was stored,
     * and was stripped after transmission, this will return "" in order to
     * prevent NullPointerExceptions in widgets further down the program call
     * stack. Double quotes in the result are replaced with single quotes.
     *
     * @param name
     *            field name
     */
    public static String getString(JSONObject json, String name)
    {
        String response = "";
        try
        {
            // An absent name gives "" without calling getString. Any exception from the lookup
            // also ends in "", including a null json, whose has() call throws a caught
            // NullPointerException.
            response = (json.has(name)) ? json.getString(name) : "";
        }
        catch (Exception e)
        {
            response = "";
        }
        
        // The result never holds double quotes. For example, say "hi" becomes say 'hi'.
        return replaceALL(response, '"', '\'');
    }
    
    /**
     * Gets a (JSON value) from the json object with given name. If a true
     * null was stored, and was stripped after transmission, this will return a
     * plain placeholder object in order to prevent NullPointerExceptions in widgets further
     * down the program call stack
     *
     * @param name
     *            field name
     */
    public static Object get(JSONObject json, String name)
    {
        Object response = null;
        try
        {
            // An absent name or a thrown exception yields a new plain Object rather than null.
            // Callers can test for it only by type, not against a shared constant.
            response = (json.has(name)) ? json.get(name) : new Object();
        }
        catch (Exception e)
        {
            response = new Object();
        }
        
        return response;
    }
    
    /**
     * Gets a boolean from the json object with given name
     *
     * @param name
     *            field name
     */
    public static boolean getBoolean(JSONObject json, String name)
    {
        boolean response;
        try
        {
            response = (json.has(name)) ? json.getBoolean(name) : false;
        }
        catch (Exception e)
        {
            response = false;
        }
        
        return response;
    }
    
    /**
     * Gets an int from the json object with given name. Returns 0 if the name
     * is absent and -1 on failure
     *
     * @param name
     *            field name
     */
    public static int getInteger(JSONObject json, String name)
    {
        int response;
        try
        {
            // An absent name gives 0 and a failed conversion gives -1. A stored 0 or -1 cannot be
            // told apart from these.
            response = (json.has(name)) ? json.getInt(name) : 0;
        }
        catch (Exception e)
        {
            response = -1;
        }
        
        return response;
    }
    
    /**
     * Gets an int from the json object with given name. Returns failValue if
     * the name is absent or on failure
     *
     * @param name
     *            field name
     */
    public static int getInteger(JSONObject json, String name, int failValue)
    {
        int response;
        try
        {
            // Unlike the two-argument form, absence and failure both return failValue, so they
            // cannot be told apart.
            response = (json.has(name)) ? json.getInt(name) : failValue;
        }
        catch (Exception e)
        {
            response = failValue;
        }
        
        return response;
    }
    
    /**
     * Gets an array from a json object with given name
     *
     * @param name
     *            field name
     */
    public static JSONArray getArray(JSONObject json, String name)
    {
        JSONArray response;
        try
        {
            // On absence or failure a new empty array is returned, and changes to it never reach
            // json.
            response = (json.has(name)) ? json.getJSONArray(name) : new JSONArray();
        }
        catch (Exception e)
        {
            response = new JSONArray();
        }
        
        return response;
    }
    
    /**
     * Gets an object from a json object with given name
     *
     * @param name
     *            field name
     */
    public static JSONObject getObject(JSONObject json, String name)
    {
        JSONObject response;
        try
        {
            // On absence or failure a new empty object is returned, and changes to it never reach
            // json.
            response = (json.has(name)) ? json.getJSONObject(name) : new JSONObject();
        }
        catch (Exception e)
        {
            response = new JSONObject();
        }
        
        return response;
    }
}
