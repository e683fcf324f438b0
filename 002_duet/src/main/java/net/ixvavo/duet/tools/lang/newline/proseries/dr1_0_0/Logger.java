package net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0;

/**
 * Simple console logger.
 */
public class Logger
{
    public static final int LOG_DEBUG        = 4;
	public static final int LOG_INFO         = 3;
	public static final int LOG_WARNING      = 2;
	public static final int LOG_ERROR        = 1;
	
	
    private boolean bDebug    = false;
	private String  className = "";

	public Logger()
	{
		// getClassName uses the runtime class, so a subclass prefixes messages with its own simple
		// name.
		className = ClassName.getClassName(this);
	}
	
	/**
	 * Print a diagnostic message 
	 * @param obj the object whose class name prefixes the message
	 * @param sMsg the message to print.
	 */
	public final static void diag(Object obj, String sMsg)
	{
		// A null obj prints the "Diag:" prefix instead of reaching getClassName, which would
		// throw.
		if (obj != null)
		{
   			System.out.println(ClassName.getClassName(obj) + ": " + sMsg);
   		} 
		else
		{
   			System.out.println("Diag: " + sMsg);
		}
	}

	/**
	 * Print a diagnostic message 
	 * @param cls the class whose name prefixes the message
	 * @param sMsg the message to print.
	 */
	public final static void diag(Class cls, String sMsg)
	{
   		// A null cls makes getClassName throw NullPointerException.
   		System.out.println(ClassName.getClassName(cls) + ": " + sMsg);
	}

	/**
	 * Print a diagnostic message 
	 * @param sClassName the class name that prefixes the message
	 * @param sMsg the message to print.
	 */
	public final static void diag(String sClassName, String sMsg)
	{
   		System.out.println(sClassName + ": " + sMsg);
	}

	/**
	 * Print an error message 
	 * @param obj the object whose class name prefixes the message
	 * @param sMsg the message to print.
	 */
	public final static void error(Object obj, String sMsg)
	{
		if (obj != null)
		{
   			// Errors go to System.out like diagnostics, not to System.err.
   			System.out.println( "ERROR: " + ClassName.getClassName(obj) + ": " + sMsg);
   		} 
		else
		{
   			System.out.println( "ERROR: Diag: " + sMsg);
		}
	}

	public final static void error(Class cls, String sMsg)
	{
   		System.out.println( "ERROR: " + ClassName.getClassName(cls) + ": " + sMsg);
	}

	public final static void error(String sClassName, String sMsg)
	{
   		System.out.println( "ERROR: " + sClassName + ": " + sMsg);
	}
	
	public void diag(String sMsg)
	{
		Logger.diag(className, sMsg);
	}

	public void error(String sMsg)
	{
		Logger.error(className, sMsg);
	}
	
    /**
     * Print a message only if debug is enabled
     * @param str Info to log
     */
    public void debug(String str)
    {
        // Messages are dropped unless enableDebug(true) was called, since debug output starts
        // disabled.
        if (bDebug)
        {
            diag(str);
        } 
    }
    
    /**
     * Enable the Debug writes
     * @param bState True enabled.  False disabled.
     */
    public final void enableDebug(boolean bState)
    {
        bDebug = bState;
    }
    
    /**
     * Check if Debug writes, return true if enabled, false otherwise
     */
    public final boolean isDebugEnabled()
    {
        return bDebug;
    }
}
