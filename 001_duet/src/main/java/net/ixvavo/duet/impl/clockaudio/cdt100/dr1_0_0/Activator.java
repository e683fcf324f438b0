package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import com.amx.duet.devicesdk.base.ModuleActivator;

/**
 * The activator of the cdt100 module. 
 *
 */
public class Activator extends ModuleActivator {
	
}
