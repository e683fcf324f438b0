/*
 * Hooks the module calls on each of its components during initialization, refresh,
 * reinitialization and reply handling.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

public interface IMainProcessListener {
	
	public void processResponse(ByteBuffer msg);
	
	public void poll();
	
	public void reinitialize();
	
	public void refresh();

	public void dispose();

	public void getInitialized();
	
	public boolean isInitialized();
	
}
