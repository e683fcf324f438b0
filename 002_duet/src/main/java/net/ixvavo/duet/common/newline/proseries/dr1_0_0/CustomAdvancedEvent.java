/*
 * Type-safe enum of advanced event ids used in feedback calls, with a single RS232 constant.
 */
package net.ixvavo.duet.common.newline.proseries.dr1_0_0;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class CustomAdvancedEvent extends TypeSafeEnumBase {

	public static final CustomAdvancedEvent RS232 = new CustomAdvancedEvent("RS232");


	protected CustomAdvancedEvent(String name) {
		super(name);
	}

}
