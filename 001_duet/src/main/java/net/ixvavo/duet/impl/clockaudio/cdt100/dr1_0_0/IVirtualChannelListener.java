package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

/**
 * <p><strong>Title</strong>:IVirtualChannelListener.java</p>
 *
 * <p><strong>Functional Summary</strong>: </p>
 * <p> Listener interface for a virtual channel (arm C, presets, switch and IP address). 
 * </p>
 */


public interface IVirtualChannelListener 
{
	/**
	 * These arm C and preset methods match IVirtualChannel, so one class can implement both
	 * interfaces with the same bodies.
	 */
	public void setArmCUp();
    public void setArmCDown();
	public void cycleArmC();
    public void processArmCState();	
	public void savePreset(int n);
	public void loadPreset(int n);
	public void processSwitchAddress();	
	public void processIPAddress();
	
}
