package net.ixvavo.duet.tools.json.newline.proseries.dr1_0_0;

/**
 * The <code>JSONString</code> interface allows a
 * <code>toJSONString()</code> method so that a class can change the behavior of
 * <code>JSONObject.toString()</code>, <code>JSONArray.toString()</code>, and
 * <code>JSONWriter.value(Object)</code>. The <code>toJSONString</code> method
 * will be used instead of the default behavior of using the standard object's
 * <code>toString()</code> method and the results of the method will be output
 * as raw JSON text.
 * <p>
 * The interface is therefore a way for an object to provide its own custom
 * JSON serialization.
 */
public interface JSONString {
    /**
     * The <code>toJSONString</code> method allows a class to produce its own
     * JSON serialization.
     * <p>
     * The <code>toJSONString</code> method will be used instead of the default
     * behavior of using the java class object's <code>toString()</code> method and the result will
     * be output as raw JSON text.
     *
     * @return A string of raw JSON formatted text.
     */
    public String toJSONString();
}
