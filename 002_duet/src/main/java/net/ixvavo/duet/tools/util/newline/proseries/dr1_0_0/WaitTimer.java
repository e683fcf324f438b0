package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

public class WaitTimer extends Timer {

	/**
	 * Shared counter; IDs are handed out in construction order starting at 0.
	 */
	private static int id = 0;
	private int nTimerID = 0;
	private boolean bStarted = false;

	/**
	 * WaitTimer
	 * 
	 * Uses com.amx.duet.util.Timer class
	 * 
	 * @param  listener
	 * @param  timeout
	 */
	public WaitTimer(TimerListener listener, long timeout)
	{
		super(listener, timeout);
		nTimerID = id++;
	}
	
	/**
	 * WaitTimer
	 * 
	 * Uses com.amx.duet.util.Timer class
	 * 
	 * @param  listener
	 * @param  timeout
	 * @param  repeat
	 * @param  argument	(Optional)
	 */
	public WaitTimer(TimerListener listener, long timeout, int repeat, Object argument)
	{
		super(listener, timeout, repeat, argument);
		nTimerID = id++;
	}
	
	public int getTimerID()
	{
		return nTimerID;
	}
	
	public void cancel()
	{
		super.cancel();
		if ( bStarted )
			bStarted = false;
	}
	
	public boolean start()
	{
		// The flag mirrors start's return value, so a failed start leaves it false.
		bStarted = super.start();
		return bStarted;
	}
	
	/**
	 * Only start and cancel on this object change the flag; a timer finishing on its own does not
	 * clear it.
	 */
	public boolean isStarted()
	{
		return bStarted;
	}
}
