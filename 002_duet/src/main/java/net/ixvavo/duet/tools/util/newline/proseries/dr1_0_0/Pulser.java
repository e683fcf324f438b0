package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.util.LinkedList;

/**
 * <code>Pulser</code>
 *	<p>Turns output channels of a {@link NetLinxDevice} on for
 * {@link #nPulseTime} and then off again.</p>
 *
 */
public class Pulser 
{
	//the list for the pulses
	LinkedList queue = new LinkedList();

	// the length of a pulse
    protected int nPulseTime = 5;
    	
	/**
	 * <code>devpulse</code>
	 *	<p>each instance of this class represents a device and channel that is
	 * going to be pulsed and contains the timer info needed.  each timer has
	 * a STOP PULSE callback that turn off the pulse, and cleans up the class.</p>
	 *
	 */
	private class devpulse implements TimerListener
	{
		public NetLinxDevice device = null;
		public int channel = 0;
		/**
		 * Set only when a device is given. It stays null for a null device, so handleTimerEvent
		 * never matches.
		 */
		private Timer timerPulse = null;
		
		/**
		 * <code>devpulse</code>
		 *	<p>Turns nChannel on dev on and starts a timer of
		 * {@link Pulser#nPulseTime} that turns it off again.</p>
		 *
		 *	@param dev - a {@link NetLinxDevice NetLinx Device}
		 *	@param nChannel - specifies a channel on the device
		 */	 	
		public devpulse(NetLinxDevice dev, int nChannel)
		{
			this.device = dev;
			this.channel = nChannel;
			
			if (device != null)
			{
				device.on(this.channel);
				// The channel is turned on before the timer starts. The timer length is read from
				// nPulseTime here, so later setPulseTime calls do not change this pulse.
				timerPulse = new Timer(this, nPulseTime);
				if (timerPulse != null)
					timerPulse.start();
			}
		}
	
	    /** 
	     * <code>handleTimerEvent</code>
	     *	<p>This is a callback method to handle timer events.
	     * </p>
	     * 
	     *	@param timer	Timer object expiring.
	     */ 
	    public void handleTimerEvent(Timer timer){
	    	// Expiry of any other timer is ignored. timerPulse is cleared after the off, so a
	    	// repeated callback for this timer does nothing.
	    	if (timerPulse == timer)
	    	{
	    		if (device != null)
	    		{
		    		device.off(channel);
		    		remove();
		    		timerPulse = null;
	    		}
	    		
	    	}
	    }	
	}
	
	/**
	 * <code>Pulser</code>
	 *	<p>Initialize a Pulser with the length of a pulse (i.e., how long
	 * the channel is on).</p>
	 *  @param nTime - the pulse time
	 */	 
	public Pulser(int nTime)
	{
		setPulseTime(nTime);
	}
	
	/**
	 * <code>setPulseTime</code>
	 *	<p>Sets the amount of time a pulse will last.</p>
	 *	@param nTime -	the new pulse time
     * @see #pulse
	 */
	public void setPulseTime(int nTime)
	{
		nPulseTime = nTime;
	}
	
	/**
	 * <code>getPulseTime</code>
	 *	<p>Gets the amount of time a pulse will last.</p>
	 *
	 * @return -	the current pulse time
     * @see #pulse
	 */
	public int getPulseTime()
	{
		return nPulseTime;
	}

	/**
	 * <code>pulse</code>
	 *	<p>Turns an output channel of a {@link NetLinxDevice} on for 
     * {@link #nPulseTime}, then turns it off again.</p>
	 *	<p>The pulse time can be modified using the {@link #setPulseTime setPulseTime} 
	 * method.</p>
	 * @see #setPulseTime
	 */
	public void pulse(NetLinxDevice dev, int nChannel)
	{
		if (dev != null)
		{
			// Constructing devpulse already turns the channel on and starts the timer; the queue
			// only holds a reference until the pulse ends. A null device queues nothing.
			devpulse p = new devpulse(dev, nChannel);
			// queue the new pulse request
			synchronized(this)
			{
				queue.addLast (p);
			}
		}
	}

	/**
	 * remove
	 *	<p>Removes the oldest pulse from <code>queue</code>.
	 * </p>
	 */
	protected synchronized void remove()
	{
		queue.removeFirst();
	}
}
