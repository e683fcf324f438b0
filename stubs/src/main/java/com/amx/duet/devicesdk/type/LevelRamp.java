// Stand-in for the Duet SDK's LevelRamp constants.
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class LevelRamp extends TypeSafeEnumBase {
	public static final LevelRamp UP = new LevelRamp("UP");
	public static final LevelRamp DOWN = new LevelRamp("DOWN");
	public static final LevelRamp STOP = new LevelRamp("STOP");

	protected LevelRamp(String name) { super(name); }
}
