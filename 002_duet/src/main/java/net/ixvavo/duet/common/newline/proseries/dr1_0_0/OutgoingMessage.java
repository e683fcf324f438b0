/*
 * Pairs an outgoing byte message with the listener that sent it. It also records where the
 * message's command id byte sits, which is decided once at construction by reading byte 8.
 */
package net.ixvavo.duet.common.newline.proseries.dr1_0_0;

import net.ixvavo.duet.framework.newline.proseries.dr1_0_0.IMainProcessListener;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;

public class OutgoingMessage {

	private ByteBuffer msg = null;
	private IMainProcessListener sender = null;
	/**
	 * Stays -1 when built with the no-argument constructor, since no message is inspected then.
	 */
	private int commandIdPos = -1;

	public OutgoingMessage() {
		sender = null;
		msg = new ByteBuffer();
	}

	/**
	 * msg must not be null because byte 8 is read immediately.
	 */
	public OutgoingMessage(IMainProcessListener sender, ByteBuffer msg) {
		this.sender = sender;
		this.msg = msg;
		// the command id sits one byte later when byte 8 is 1
		if (msg.byteAt(8) == 1)
			commandIdPos = 9;
		else
			commandIdPos = 8;
	}

	public ByteBuffer getMsg() {
		return msg;
	}

	public int getCommandIdPos() {
		return commandIdPos;
	}

	public IMainProcessListener getSender() {
		return sender;
	}

	/**
	 * Resets the message and sender but leaves commandIdPos at whatever the constructor set.
	 */
	public void clear() {
		msg = new ByteBuffer();
		sender = null;
	}
}
