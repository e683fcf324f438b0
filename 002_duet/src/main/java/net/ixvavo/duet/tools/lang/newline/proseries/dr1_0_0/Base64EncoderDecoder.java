/*
 * Converts between bytes and Base64 text that uses the standard 64-character alphabet and '='
 * padding. Encoding reads three bytes at a time and writes four characters. Decoding first passes
 * the text through StringUtil.RemoveStringAll with the pattern "\\s", then maps each character
 * back to 6 bits through a lookup table built once at class load. The decoded bytes are returned
 * in a ByteBuffer.
 */
package net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0;

import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.StringUtil;

/** A class for encoding and decoding base 64 data. */
public class Base64EncoderDecoder 
	{		
		private static final char[] BASE64_CHARS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	
		/**
		 * Reverse lookup indexed by character code 0 to 127; codes not in the alphabet hold -1.
		 */
		private static final int[]  BASE64_INTS  = new int[128];
	
		static 
		{
			for (int i = 0; i < BASE64_INTS.length; i++) 
			{
	    		BASE64_INTS[i] = -1;
			}
			for (int i = 0; i < BASE64_CHARS.length; i++) 
			{
	    		BASE64_INTS[BASE64_CHARS[i]] = i;
			}
			// Padding maps to 0, so it adds only zero bits, and the guards below drop those bits.
			BASE64_INTS['='] = 0;
		}
	
		/**
		 *  Encode bytes as a base64 string.
	 	 */
		public static String encode(byte[] data) 
		{
			StringBuffer result = new StringBuffer();
	
			// Missing trailing bytes count as 0 and their output characters become '='; e.g. the
			// single byte 0x4D gives 19 ('T'), then 16 ('Q'), then "==", so the output is "TQ==".
			for (int i = 0; i < data.length; i += 3) 
			{
				int b0 = data[i] & 0xff;
				int b1 = (i + 1 < data.length) ? data[i + 1] & 0xff : 0;
				int b2 = (i + 2 < data.length) ? data[i + 2] & 0xff : 0;
				result.append(BASE64_CHARS[b0 >> 2]);
				result.append(BASE64_CHARS[((b0 & 3) << 4) | (b1 >> 4)]);
				result.append( (i + 1 < data.length) ? BASE64_CHARS[((b1 & 0xf) << 2) | (b2 >> 6)] : '=');
				result.append( (i + 2 < data.length) ? BASE64_CHARS[b2 & 0x3f] : '=');
			}
			return result.toString();
		}
	
		/**
	 	* Decode a base64 string.
		 */
		public static ByteBuffer decode(String base64) 
		{
			base64 = StringUtil.RemoveStringAll(base64, "\\s");
			
			if (base64.length() % 4 != 0) 
			{
				throw new IllegalArgumentException("Invalid Base64 input length.");
			}
			int pad = 0;
			if (base64.length() > 0 && base64.charAt(base64.length() - 1) == '=') pad++;
			if (base64.length() > 1 && base64.charAt(base64.length() - 2) == '=') pad++;
	
			// Each 4 characters hold 3 bytes, less the padding; "TQ==" gives 4*3/4-2 = 1 byte.
			int length = (base64.length() * 3) / 4 - pad;
			byte[] result = new byte[length];
			int index = 0;
	
			for (int i = 0; i < base64.length(); i += 4) 
			{
				int b0 = BASE64_INTS[base64.charAt(i)];
				int b1 = BASE64_INTS[base64.charAt(i + 1)];
				int b2 = BASE64_INTS[base64.charAt(i + 2)];
				int b3 = BASE64_INTS[base64.charAt(i + 3)];
				result[index++] = (byte) ((b0 << 2) | (b1 >> 4));
				
				// These checks stop the last group from writing bytes that came only from padding.
				if (index < length) 
				{
					result[index++] = (byte) ((b1 << 4) | (b2 >> 2));
				}
				if (index < length) 
				{
					result[index++] = (byte) ((b2 << 6) | b3);
				}
			}
			
			ByteBuffer out = new ByteBuffer();
			out.append(result);
			return out;
		}
	}
