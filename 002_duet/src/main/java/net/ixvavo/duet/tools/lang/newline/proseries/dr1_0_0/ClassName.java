package net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers for class and method names.
 */
public class ClassName
{	
	/**
	 * Get the name of the class without a package
	 * @param obj Object to test
	 */
	public static final String getClassName(Object obj)
	{
		String className = "";
		if (obj != null)
		{
			className = getClassName(obj.getClass().getName());
		}
		else
		{
			// Null input throws NullPointerException with this message.
			throw new NullPointerException("Class must be initialized");
		}
		return className;
	}

	/**
	 * Get the name of the class without a package
	 * @param cls Class to test
	 */
	public static final String getClassName(Class cls)
	{
		String className = "";
		if (cls != null)
		{
			className = getClassName(cls.getName());
		}
		else
		{
			throw new NullPointerException("Class must be initialized");
		}
		return className;
	}

	/**
	 * Get the name of the class without a package
	 * @param name Fully qualified class name
	 */
	public static final String getClassName(String name)
	{
		String className = "";
		if ((name) != null && (name.length() > 0))
		{
			// The name splits on '.', and the last token is kept. "java.util.Vector" gives
			// "Vector", and a nested "a.B$C" gives "B$C".
			String[] values = parse(name, ".");
			className = values[values.length - 1];
		}
		else
		{
			// Both null and empty names throw NullPointerException.
			throw new NullPointerException("Class must be initialized");
		}
		return className;
	}

	public static final String getCurrentMethodName()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		new Throwable().printStackTrace(pw);
		pw.flush();
		String stackTrace = baos.toString();
		pw.close();
		// This depends on the printStackTrace text layout: a header line, then one "at" line per
		// frame, innermost first.
		StringTokenizer tok = new StringTokenizer( stackTrace, 
												   "\n");
        String l = tok.nextToken(); // 'java.lang.Throwable'
        l = tok.nextToken(); // 'at ...getCurrentMethodName'
        l = tok.nextToken(); // 'at <real caller>' 
        // Splitting on space, '<' and '(' leaves the qualified method as the second token. "at
        // a.B.run(B.java:10)" gives "a.B.run".
        tok = new StringTokenizer( l.trim(), " <(" );
        String t = tok.nextToken(); // 'at'
        t = tok.nextToken(); // '<real caller>'
        return t;
	}
	
    public static final Method[] getCurrentMethod(Object obj)
    {
    	Vector meths = new Vector(); 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		new Throwable().printStackTrace(pw);
		pw.flush();
		pw.close();
 		// trace() returns the simple name of the method that called getCurrentMethod.
 		String name = trace();
 		Method[] methods = obj.getClass().getDeclaredMethods();
		for (int x = 0; x < methods.length; x++)
		{
			// Only names are compared, so every overload is returned. Only methods declared by the
			// runtime class of obj are searched, not inherited ones.
			if (name.equals(methods[x].getName()))
			{
				meths.add(methods[x]);
			}
		}
		return (Method[])meths.toArray(new Method[0]);
    }

	/** Returns the name of the method that called getCurrentMethod. */
	private static String trace()
	{
		boolean doNext = false;
		StackTraceElement[] e = (new Throwable()).getStackTrace();
		for (int i=0; i < e.length; i++)
		{
			if (doNext)
			{
				return e[i].getMethodName();
			}
			// Once the getCurrentMethod frame is seen, the next frame is returned. The result is
			// "" if that frame never appears.
			doNext = e[i].getMethodName().equals("getCurrentMethod");
		}
		return "";
	}  
		
	private static final String[] parse(String data, String delim)
	{
		StringTokenizer tokenizer = new StringTokenizer(data, delim);
		String[] value = new String[tokenizer.countTokens()];
		int count = 0;
		while (tokenizer.hasMoreTokens())
		{
			value[count++] = tokenizer.nextToken();
		}
		return value;
	}	 
}
