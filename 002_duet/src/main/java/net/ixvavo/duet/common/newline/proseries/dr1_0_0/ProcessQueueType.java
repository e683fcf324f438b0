/*
 * Type-safe enum naming three processing queues, each with a numeric id: command is 3, poll is 2
 * and RS232 is 1.
 */
package net.ixvavo.duet.common.newline.proseries.dr1_0_0;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class ProcessQueueType extends TypeSafeEnumBase {

	public static final ProcessQueueType CMD_QUEUE = new ProcessQueueType("CMD_QUEUE", 3);
	public static final ProcessQueueType POLL_QUEUE = new ProcessQueueType("POLL_QUEUE", 2);
	public static final ProcessQueueType RS232_QUEUE = new ProcessQueueType("RS232_QUEUE", 1);

	/**
	 * Package-private, so code in this package can read or change it without the getter.
	 */
	int queueId = 0;

	protected ProcessQueueType(String name, int id) {
		super(name);
		queueId = id;
	}

	public int getQueueId() {
		return queueId;
	}
}
