package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.da.NetLinxDevice;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Logger;

/**
 * <code>DuetUtil</code>
 *	<p>Provides utility methods not defined by the Duet API.</p>
 * <p>Methods are provided in addition to, and independent from the 
 * NetLinx {@link NetLinxUtil utilities}.</p>
 *	<p>All methods are static.</p>
 *	@see NetLinxUtil
 *	@see LoopBackDevice
 *  @see com.amx.duet.core.master.netlinx.DPS
 *
 */
public class DuetUtil
{
	/*	FUNCTIONS AND METHODS  ************************************************************/	
	
	/**
	 * <code>eventValToStr</code>
	 *	<p>Unpacks the value of the incoming event to a message string and returns it.</p>
	 *	@return 	a String representation of the event value, or an empty String
	 *	if the event carries neither byte nor char data.
	 */
	public static final String eventValToStr(Object caller, Event evt)
	{
		// Stays empty when the data type is neither 9 nor 10 or when unpacking fails, so callers
		// always get a String and never null.
		String str = "";
		
		// A null event, or a data value whose array type does not match dataType, throws inside
		// this block; the exception is logged against caller and the empty string is returned.
		try
		{
			// 9 = byte data, 10 = char data
			if (evt.dataType == 9)
			{
				// Bytes are decoded with the platform default charset.
				str = new String((byte[])evt.dataValue);
			}
			else if (evt.dataType == 10)
			{
				str = new String((char[])evt.dataValue);
			}
		}
		catch (Exception e)
		{
			Logger.error(caller, "Exception thrown! " + e.getMessage() );
		}
		
		return str;
	}	
	
	/**
	 * <code>createVirtualDevice</code>
	 *	<p>Creates and returns a {@link NetLinxDevice} object with a DPS address 
	 * defined by the input DPS string and with the virtual device flag set.</p>
	 *	@param vdStr -	a string representing the virtual device DPS address defined as "dvX:Y:0" e.g., dv32769:2:0
	 *
	 * @return a reference to a {@link NetLinxDevice} object.
	 */	
	public static final NetLinxDevice createVirtualDevice(String vdStr)
	{
		// The DPS string is parsed by DPS; the device is always flagged virtual, whatever device
		// number the string holds.
		DPS dps = new DPS(vdStr);
		
		return new NetLinxDevice(dps, true);
	}
	
	/**
	 * <code>createLoopBackDevice</code>
	 *	<p>Creates and returns a {@link LoopBackDevice} object with a DPS address 
	 * defined by the input DPS string.</p>
	 *	@param vdStr -	a string representing the device DPS address defined as "dvX:Y:0" e.g., dv32769:2:0
	 *	@param bVirtual - if <code>true</code>, the device is created as a virtual device.
	 *
	 * @return a reference to a {@link LoopBackDevice} object.
	 */	
	public static final LoopBackDevice createLoopBackDevice(String vdStr,
														boolean bVirtual)
	{
		DPS dps = new DPS(vdStr);
		
		return new LoopBackDevice(dps, bVirtual);
	}	
}
