/*
 * Declares the operations a virtual channel offers, grouped as presets, phantom power, arm C and
 * red, green and blue LEDs. Each switchable feature has an explicit on and off (or up and down)
 * setter, a cycle method and a process method for its state. The LEDs also have a brightness
 * setter and a process method for brightness.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

/**
 * <p><strong>Title</strong>:IVirtualChannel.java</p>
 *
 * <p><strong>Functional Summary</strong>: </p>
 * <p> Interface for UI device (presets, phantom power, arm C, red/green/blue LEDs). 
 * </p>
 */

public interface IVirtualChannel 
{
	/**
	 * Presets are addressed by the integer index n.
	 */
	public void savePreset(int n);
	public void loadPreset(int n);

	public void setPhantomOn();
    public void setPhantomOff();
    public void cyclePhantom();
    public void processPhantomState();

    public void setArmCUp();
    public void setArmCDown();
	public void cycleArmC();
    public void processArmCState();

    public void setRedLedOn();
    public void setRedLedOff();
    public void cycleRedLed();
    public void setRedLedBright(int nBright);
    public void processRedState();
    public void processRedBright();   

    public void setGreenLedOn();
    public void setGreenLedOff();
    public void cycleGreenLed();
    public void setGreenLedBright(int nBright);
    public void processGreenState();
    public void processGreenBright();

    public void setBlueLedOn();
    public void setBlueLedOff();
    public void cycleBlueLed();
    public void setBlueLedBright(int nBright);  
    public void processBlueState();
    public void processBlueBright();
}
