// Stand-in for the Duet SDK's SurroundMode constants.
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class SurroundMode extends TypeSafeEnumBase {
	protected SurroundMode(String name) { super(name); }
}
