// Stand-in for the Duet SDK's button listener (registered by the project, never called by it).
package com.amx.duet.core.master.netlinx;

public interface IButtonListener {
}
