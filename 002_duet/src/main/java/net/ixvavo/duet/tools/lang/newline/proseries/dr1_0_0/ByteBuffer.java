/*
 * Keeps a growable sequence of bytes in a ByteArrayOutputStream and adds string-like helpers on
 * top of it. Character lookup, search, delete, replace and substring first decode the whole
 * contents to a String with the platform default charset, so their indexes count characters. These
 * match byte positions only when each byte decodes to one character. Delete and replace then
 * re-encode the edited text into this buffer, while substring returns a new buffer.
 */
package net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteBuffer 
{
	private ByteArrayOutputStream stream;
	/**
	 * Uppercase hex digits used by toHex.
	 */
	private String digits  = "0123456789ABCDEF";
		 
	/** Creates an empty ByteBuffer */
	public ByteBuffer()
	{
		stream = new ByteArrayOutputStream();
	}
	 
	/** Creates a ByteBuffer with a byte
	 * @param b byte */
	public ByteBuffer(int b)
	{	
		stream = new ByteArrayOutputStream();
		append(b);
	}
	 
	/** Creates a ByteBuffer with a byte array */
	public ByteBuffer(byte[] original)
	{
		stream = new ByteArrayOutputStream();
		append(original);
	}
	 
	/** Creates a ByteBuffer with a substring byte array */
	public ByteBuffer(byte[] value, int offset, int size) 
	{
		stream = new ByteArrayOutputStream();
		append(value, offset, size);
	}
		 
	/** Creates a ByteBuffer from a String */
	public ByteBuffer(String value)
	{
		stream = new ByteArrayOutputStream();
		append(value);
	}
		 
	public ByteBuffer(char[] value)
	{
		stream = new ByteArrayOutputStream();
		append(value);
	}
		 
	public void append(int b)
	{
		// Only the low 8 bits are stored; 0x141 stores 0x41.
		stream.write(b);
	}
		 
	public void append(byte[] value)
	{
		try 
		{
			stream.write(value);
		} catch (IOException e)
		{
			// The IOException declared by OutputStream.write is logged and not rethrown.
			error("IOException thrown: " + e.getMessage());
		}
	}
		 
	public void append(byte[] value, int offset, int size)
	{
		stream.write(value, offset, size);
	}
	 
	public void  append (String value) 
	{
		// Encodes with the default charset, so one character may add more than one byte.
		append(value.getBytes());
	}
		 
	public void append(char[] value)
	{
		String str = new String(value);
		append(str.getBytes());
	}
		 
	public byte[] toByteArray()
	{
		return stream.toByteArray();
	}
		 
	public char[] toCharArray ( ) 
	{
		String str = stream.toString();
		return str.toCharArray();
	}
	 
	public byte byteAt(int index)
	{
		byte[] barray = stream.toByteArray();
		// Only the upper bound is checked; a negative index fails on the array access with
		// ArrayIndexOutOfBoundsException.
		if (index < barray.length)
		{
			return barray[index];
		}
		else
			throw new IndexOutOfBoundsException();
	}
	 
	public int UByteAt(int index)
	{
		byte[] barray = stream.toByteArray();
		if (index < barray.length)
		{
			// The mask turns a signed byte into the range 0 to 255; -1 becomes 255.
			return (barray[index] & 0xFF);
		}
		else
			throw new IndexOutOfBoundsException();
	}
	 
	public char charAt(int index) 
	{
		String str = stream.toString();
		if (index < str.length())
		{
			return str.charAt(index);
		}
		else
			throw new IndexOutOfBoundsException();
	}
		 
	public String toString() 
	{
		return stream.toString();
	}
		
	public String toHex()
	{
		byte[] bArr = stream.toByteArray();
		byte[] tempArr = new byte[bArr.length * 2];
		for (int i = 0; i < bArr.length; i++) 
		{		
			// The mask after the shift removes sign extension; byte 0xAB (-85) >> 4 is -6, & 0xF
			// gives 10 ('A'), the low nibble gives 11 ('B'), so the output is "AB".
			int dig1 = (bArr[i] >> 4) & 0xF;		    
			int dig2 = bArr[i] & 0xF;		    
			tempArr[(2 * i)] = (byte)digits.charAt(dig1);
			tempArr[(2 * i) + 1] = (byte)digits.charAt(dig2);
		}
		return new String(tempArr);
	}
	 
	public int  length () 
	{
		return stream.size();
	}
	 
	public void  clear () 
	{
		// Sets the size to 0 without freeing the backing array.
		stream.reset ();
	}
	 
	public int indexof(int value)
	{
		return indexof(value, 0);
	}
	 
	public int indexof(int value, int fromIndex)
	{
		if(stream.size() > 0)
		{
			String str = stream.toString();
			// Searches for a character code and returns a character index.
			return str.indexOf(value, fromIndex);
		}
		else
			return -1;
	}
	 
	public int indexof(byte[] value)
	{
		return indexof(value, 0);
	}
	 
	public int indexof(byte[] value, int fromIndex)
	{
		if(stream.size() > 0)
		{
			String str = stream.toString();
			String tempStr = new String(value);
			return str.indexOf(tempStr, fromIndex);
		}
		else
			return -1;
	 }
		 
	public int indexof(char[] value)
	{
		return indexof(value, 0);
	}
		 
	public int indexof(char[] value, int fromIndex)
	{
		if(stream.size() > 0)
		{
			String str = stream.toString();
			String tempStr = new String(value);
			return str.indexOf(tempStr, fromIndex);
		}
		else
			return -1;
	}
		 
	public int indexof(String value)
	{
		return indexof(value, 0);
	}
		 
	public int indexof(String value, int fromIndex)
	{
		if(stream.size() > 0)
		{
			String str = stream.toString();
			return str.indexOf(value, fromIndex);
		}
		else
			return -1;
	}
		 
	public synchronized boolean startsWith(String str)
	{
		return stream.toString().startsWith(str);
	}
		 
	public synchronized boolean endsWith(String str)
	{
		return stream.toString().endsWith(str);
	}
		 
	public synchronized ByteBuffer delete()
	{
		// This passes the byte count as the end; StringBuffer.delete caps the end at the character
		// length, so everything is removed.
		return delete(0, stream.size());
	}
		 
	public synchronized ByteBuffer delete(int len)
	{
		return delete(0, len );
	}
		 
	public synchronized ByteBuffer delete(int start, int end)
	{
		StringBuffer sb = new StringBuffer(stream.toString());
		// Deletes from start up to end, not including end; "hello" with (1,3) becomes "hlo". A
		// start below 0, above the length or above end throws StringIndexOutOfBoundsException.
		sb.delete(start,end);
		clear();
		// Appending is skipped when nothing is left, so the buffer stays empty after the clear.
		if(sb.length() > 0)
			append(sb.toString());
		return this;
	}
	 
	public synchronized ByteBuffer replace(int start, int end, byte[] value)
	{
		StringBuffer sb = new StringBuffer(stream.toString());
		// The new bytes are decoded with the default charset before they are spliced in.
		sb.replace(start, end, new String(value));
		clear();
		if(sb.length() > 0)
			append(sb.toString());
		return this;
	 }
		 
	public synchronized ByteBuffer substring(int start)
	{
		return substring(start, stream.toString().length());
	}
		 
	public synchronized ByteBuffer substring(int start, int end)
	{
		StringBuffer sb = new StringBuffer(stream.toString());
		// Returns a new buffer and leaves this one unchanged.
		return new ByteBuffer(sb.substring(start, end));
	}
	
	/**
	 * Prints "ERROR: ByteBuffer: " followed by the message through Logger.
	 */
	private void error(String str) { Logger.error(this, str); }
 }
