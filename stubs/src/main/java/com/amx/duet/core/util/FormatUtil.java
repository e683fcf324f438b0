// Stand-in for the Duet SDK's FormatUtil: C-style formatting.
package com.amx.duet.core.util;

public class FormatUtil {
	public static String sprintf(String format, Object[] args) {
		return String.format(format, args);
	}
}
