package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.da.NetLinxDevice;

import java.util.Random;

/**
 * NetLinxUtil
 *	<p>This class provides special operations that are useful when working with 
 * NetLinx systems programming.  For example, setting levels and channels, 
 * waiting and waking up when a time-out occurs, pulsing channels, and
 * so.</p>
 *	<p>All methods are static.</p>
 *
 */
public class NetLinxUtil
{
	/*	CONSTANTS  ************************************************************************/

	final static public int FIRST_VIRTUAL_DEVICE = 32768;
	final static public int FIRST_LOCAL_PORT = 2;

	final static public int TIMELINE_ONCE = 0;
	final static public int TIMELINE_REPEAT = 1;

	/**
	 * pulser
	 */
	private static Pulser pulser = new Pulser(5);

	/*	FUNCTIONS AND METHODS  ************************************************************/
	
	/**
	 * SendLevel
	 *	<p>Sends an integer value to a level on the specified device.</p>
	 *
	 *	@param nlDev - A {@link NetLinxDevice NetLinx Device}
	 *	@param nLevel  - an integer defining which level is triggered
	 *	@param nValue - an integer value to send a level
	 *	@return 1 if the level was sent, 0 if <code>nlDev</code> is null
	 */
	public static final int SendLevel(NetLinxDevice nlDev, int nLevel, int nValue)
	{
		// A null device returns 0 without logging. Every sender here reports 1/0 rather than
		// throwing.
		if (nlDev == null)
			return 0;
		
		// This is logged before sending. Output looks like "NetLinxUtil: SEND_LEVEL <dps> level =
		// 1 value = 128".
		diag("SEND_LEVEL " + nlDev.getDPS().toString() + 
					" level = " + nLevel +
					" value = " + nValue );
		
		Level	val = null;

		try
		{			
			val = new Level(nValue);
		}
		catch(Exception e)
		{
			error("Exception thrown! " + e.getMessage() );
		}
		
		nlDev.sendLevel(nLevel, val);
			
		return 1;
	}
	
	/**
	 * SendLevel
	 *	<p>Sends a floating point value to a level on the specified device.
	 * </p>
	 *
	 *	@param nlDev - a {@link NetLinxDevice NetLinx Device}
	 *	@param nLevel  - an integer defining which level is triggered
	 *	@param fValue - a float value to send to a level
	 *	@return 1 if the level was sent, 0 if <code>nlDev</code> is null
	 */
	public static final int SendLevel(NetLinxDevice nlDev, int nLevel, float fValue)
	{
		if (nlDev == null)
			return 0;		

		diag("SEND_LEVEL " + nlDev.getDPS().toString() + 
					" level = " + nLevel +
					" value = " + fValue );
		
		Level	val = null;

		try
		{
			// Java picks this overload only for a float argument; SendLevel(dev, 1, 5) resolves to
			// the int version at compile time.
			val = new Level(fValue);
		}
		catch(Exception e)
		{
			error("Exception thrown! " + e.getMessage() );
		}
		
		nlDev.sendLevel(nLevel, val);
			
		return 1;
	}

	/**
	 * SendString
	 *	<p>Sends a string to a device.</p>
	 *	@param nlDev - a {@link NetLinxDevice NetLinx Device}
	 *	@param str  - the string to send to the device.
	 *	@return 1 if the string was sent, 0 if <code>nlDev</code> is null
	 * @see NetLinxDevice
	 *	@see NetLinxDevice#sendString(String)
	 */
	public static final int SendString(NetLinxDevice nlDev, String str)
	{
		if (nlDev == null)
			return 0;
		
		diag("SEND_STRING " + nlDev.getDPS().toString() + " string = " + str);
		// With a LoopBackDevice the string is also echoed to its data listeners.
		nlDev.sendString(str);
				
		return 1;
	}

	/**
	 * SendCommand
	 *	<p>Sends a command to a device or Virtual Device.</p>
	 *	@param nlDev - a {@link NetLinxDevice NetLinx Device}
	 *	@param str  - the command to send to the device.
	 *	@return 1 if the command was sent, 0 if <code>nlDev</code> is null
	 * @see NetLinxDevice
	 * @see #SendString(NetLinxDevice, String)
	 */
	public static final int SendCommand(NetLinxDevice nlDev, String str)
	{
		if (nlDev == null)
			return 0;
		
		diag("SEND_COMMAND " + nlDev.getDPS().toString() + " command = " + str);
		nlDev.sendCommand(str);
		return 1;
	}

	/**
	 * Push
	 *	<p>Turns the specified input channel of the device on.</p>
	 *	<p>Note:  This is equivalent to a physical device pushing a button on the 
	 * device itself.</p>
	 *
	 *	@param nlDev - a {@link NetLinxDevice NetLinx Device}
	 *	@param nChan - specifies a channel on the device
	 *	@return 1 if the channel was set, 0 if <code>nlDev</code> is null
	 */
	public static final int Push(NetLinxDevice nlDev, int nChan)
	{
		if (nlDev == null)
			return 0;

		diag("PUSH " + nlDev.getDPS().toString() + " channel = " + nChan );
		// This drives an input channel, not an output channel; a LoopBackDevice echoes it to
		// channel listeners as an input-on event.
		nlDev.onInputChannel(nChan);
				
		return 1;
	}

	/**
	 * Release
	 *	<p>Turns the specified input channel of the device off.</p>
	 *	<p>Note:  This is equivalent to a physical device releasing a button on the 
	 * device itself.</p>
	 *
	 *	@param nlDev - a {@link NetLinxDevice NetLinx Device}
	 *	@param nChan - specifies a channel on the device
	 *	@return 1 if the channel was cleared, 0 if <code>nlDev</code> is null
	 */
	public static final int Release(NetLinxDevice nlDev, int nChan)
	{
		if (nlDev == null)
			return 0;
			
		diag("RELEASE " + nlDev.getDPS().toString() + " channel = " + nChan );	
		nlDev.offInputChannel(nChan);

		return 1;
	}

	/**
	 * On
	 *	<p>Turns the specified output channel of the device on.</p>
	 *
	 *	@param nlDev - a {@link NetLinxDevice NetLinx Device}
	 *	@param nChan - specifies a channel on the device
	 *	@return 1 if the channel was set, 0 if <code>nlDev</code> is null
	 * @see Pulser
	 */
	public static final int On(NetLinxDevice nlDev, int nChan)
	{
		if (nlDev == null)
			return 0;

		diag("CHANNEL_ON " + nlDev.getDPS().toString() + " channel = " + nChan );
		nlDev.on(nChan);
		
		return 1;
	}

	/**
	 * Off
	 *	<p>Turns the specified output channel of the device off.</p>
	 *
	 *	@param nlDev - a {@link NetLinxDevice NetLinx Device}
	 *	@param nChan - specifies a channel on the device
	 *	@return 1 if the channel was cleared, 0 if <code>nlDev</code> is null
	 * @see Pulser
	 */
	public static final int Off(NetLinxDevice nlDev, int nChan)
	{
		if (nlDev == null)
			return 0;

		diag("CHANNEL_OFF " + nlDev.getDPS().toString() + " channel = " + nChan );
		nlDev.off(nChan);

		return 1;
	}

	/**
	 * Pulse
	 *	<p>Turns an output channel of a {@link NetLinxDevice} on for the pulse
	 * time, then turns it off again.</p>
	 *	<p>The pulse time can be modified using the {@link #setPulseTime setPulseTime} 
	 * method.</p>
	 *	@return 1 if the pulse was started, 0 if <code>nlDev</code> is null
	 * @see Pulser
	 * @see #setPulseTime
	 */
	public static final int Pulse(NetLinxDevice nlDev, int nChan)
	{
		if (nlDev == null)
			return 0;

		diag("PULSE " + nlDev.getDPS().toString() + " channel = " + nChan );
		// All Pulse calls share one static Pulser created with a pulse time of 5. setPulseTime
		// therefore changes the length of every later pulse on every device, while pulses already
		// running keep their start-time length.
		pulser.pulse(nlDev, nChan);

		return 1;
	}

	/**
	 * setPulseTime
	 *	<p>Sets the amount of time a pulse will last.  Default is 5.</p>
	 *	@param nTime -	the new pulse time
     * @see #Pulse
	 */
	public static final void setPulseTime(int nTime)
	{
		pulser.setPulseTime(nTime);
	}

	/**
	 * getPulseTime
	 *	<p>Gets the amount of time a pulse will last.</p>
	 *
	 * @return -	the current pulse time
     * @see #Pulse
	 */
	public static final int getPulseTime()
	{
		return pulser.getPulseTime();	
	}	

	/**
	 * CancelWait
	 *	<p>Cancels a started {@link WaitTimer}.</p>
	 *	@param timer - the {@link WaitTimer WaitTimer} to cancel
     * @see WaitTimer
	 */
	public static final void CancelWait(WaitTimer timer)
	{
		// Cancelling a null timer, or one that was never started, does nothing.
		if (timer != null && timer.isStarted())
			timer.cancel();
	}

	/**
	 * Wait
	 *	<p>Sets the time-out of the wait timer and starts it.</p>
	 *	@param timer - the wait timer to start
	 *	@param nTimeOut - the time-out to set
	 * @return	the result of starting the timer; false if <code>timer</code> is null
     * @see WaitTimer
	 */
	public static final boolean Wait(WaitTimer timer, int nTimeOut)
	{
		boolean bStarted = false;	
		if (timer != null)
		{
			// The timeout is stored even if start() returns false, so a later Wait(timer) uses it.
			timer.setTimeout(nTimeOut);
			bStarted = timer.start();
		}
		
		return bStarted;
	}

	/**
	 * Wait
	 *	<p>Starts the wait timer with its current time-out.</p>
	 *	@param timer - the wait timer to start
	 * @return	the result of starting the timer; false if <code>timer</code> is null
     * @see WaitTimer
	 */
	public static final boolean Wait(WaitTimer timer)
	{
		boolean bStarted = false;	
		if (timer != null)
		{
			bStarted = timer.start();
		}
		
		return bStarted;
	}

	/**
	 * RandomNumber
	 *	<p>Returns a random number from 0 up to the specified value, exclusive.</p>
	 *	@param number - the upper bound (exclusive) of the random number.
	 * @return	A random number ranging from zero (i.e., if 3, the random 
	 * numbers could be 0, 1, or 2)
	 */
	public static final int RandomNumber(int number)
	{
		// number must be positive; Random.nextInt throws IllegalArgumentException for zero or
		// less. A new Random is created on every call.
		Random rand = new Random();
		int n = rand.nextInt(number);

		return n;
	}

	/**
	 * MinValue
	 *	<p>Returns the smaller of two values.</p>
	 *	@param first - the first number in the comparison
	 *	@param second - the second number in the comparison
	 * @return	the smaller number between first and second
	 *	@see Math#min(long, long)
	 */
	public static final long MinValue(long first, long second)
	{
		// int arguments widen to long, so int callers must cast the result back.
		return Math.min(first, second);
	}

	/**
	 * MaxValue
	 *	<p>Returns the larger of two values.</p>
	 *	@param first - the first number in the comparison
	 *	@param second - the second number in the comparison
	 * 
	 * @return	the larger number between first and second
	 *	@see Math#max(long, long)
	 */
	public static final long MaxValue(long first, long second)
	{
		return Math.max(first, second);
	}

	
	private static void diag( String str )
	{
		// Output goes to standard out with a fixed prefix; error("x") prints "NetLinxUtil: ERROR -
		// x".
		System.out.println( "NetLinxUtil: " + str );
	}

	private static void error( String str )
	{
		diag( "ERROR - " + str );
	}
}
