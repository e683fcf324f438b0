/*
 * Callbacks a component uses to reach its owning module: queue a device request at a priority,
 * read the device type, and send channel or level feedback.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

public interface IComponentListener extends IVirtualChannelListener{
	
	
	public void enQueue(IMainProcessListener sender, ByteBuffer request, int priority);

	public int getDeviceType();

	public void sendAdvancedChannelFeedback(int channel, int port, boolean state);

	public void sendAdvancedLevelFeedback(int level, int port, int value);
	
}
