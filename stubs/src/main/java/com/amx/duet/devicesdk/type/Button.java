// Stand-in for the Duet SDK's Button constants.
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class Button extends TypeSafeEnumBase {
	public static final Button ENTER = new Button("ENTER");
	public static final Button RETURN = new Button("RETURN");
	public static final Button EXIT = new Button("EXIT");
	public static final Button INFO = new Button("INFO");
	public static final Button MENU = new Button("MENU");

	protected Button(String name) { super(name); }
}
