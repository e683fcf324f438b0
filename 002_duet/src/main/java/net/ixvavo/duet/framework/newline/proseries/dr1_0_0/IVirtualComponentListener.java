/*
 * Callbacks into a component. They queue a command with its sender and queue type, and report
 * event, string and channel feedback or log text.
 */
package net.ixvavo.duet.framework.newline.proseries.dr1_0_0;

import net.ixvavo.duet.common.newline.proseries.dr1_0_0.CustomAdvancedEvent;
import net.ixvavo.duet.common.newline.proseries.dr1_0_0.ProcessQueueType;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

public interface IVirtualComponentListener {

	void processCommand(IMainProcessListener sender, ByteBuffer command, ProcessQueueType queueType);

	void sendAdvancedCommandEventFeedback(Object sender, CustomAdvancedEvent eventId, int value);

	/**
	 * The queue is passed here as a plain int, not as a ProcessQueueType.
	 */
	void sendAdvancedStringEventFeedback(ByteBuffer message, int queueType);
	
	void sendAdvancedChannelFeedback(int id, int queue, boolean state);

	void log(int queueType, String message);
}
