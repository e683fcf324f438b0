// Stand-in for the Duet SDK's PowerState constants.
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class PowerState extends TypeSafeEnumBase {
	public static final PowerState ON = new PowerState("ON");
	public static final PowerState OFF = new PowerState("OFF");
	public static final PowerState INVALID = new PowerState("INVALID");

	protected PowerState(String name) { super(name); }
}
