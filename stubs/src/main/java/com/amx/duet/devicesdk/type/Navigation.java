// Stand-in for the Duet SDK's Navigation constants.
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class Navigation extends TypeSafeEnumBase {
	public static final Navigation UP = new Navigation("UP");
	public static final Navigation DOWN = new Navigation("DOWN");
	public static final Navigation LEFT = new Navigation("LEFT");
	public static final Navigation RIGHT = new Navigation("RIGHT");

	protected Navigation(String name) { super(name); }
}
