/*
 * Deletes each occurrence of a string from a byte buffer, searching again from the start after
 * every removal.
 */
package net.ixvavo.duet.common.newline.proseries.dr1_0_0;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

public class ByteBufferUtil {

	public static ByteBuffer removeALL(ByteBuffer buff, String find) {
		ByteBuffer response = buff;
		int loc = -1;
		while ((loc = response.indexof(find)) >= 0) {
			response = response.delete(loc, loc + find.length());
		}
		return response;
	}
}
