// Stand-in for the Duet SDK's pre-amp component type (surround modes).
package com.amx.duet.devicesdk.component;

import com.amx.duet.devicesdk.type.SurroundMode;

public interface IPreAmpComponent {
	IPreAmpComponent getPreAmpComponent(int index);

	SurroundMode[] getSurroundModeValues();

	void setSurroundMode(SurroundMode mode);
}
