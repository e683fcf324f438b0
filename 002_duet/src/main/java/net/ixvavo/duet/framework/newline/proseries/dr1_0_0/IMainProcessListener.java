/*
 * Callbacks a main process object implements: handling a response together with its request,
 * handling subscription messages, polling, and lifecycle steps such as configure, refresh and
 * dispose.
 */
package net.ixvavo.duet.framework.newline.proseries.dr1_0_0;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

public interface IMainProcessListener {

	void processResponse(ByteBuffer request, ByteBuffer response);

	void processSubscription(ByteBuffer message);

	void poll();

	void configure();

	void reinitialize();

	void refresh();

	void dispose();
	
	void getInitialized();
	
	boolean isInitialized();
}
