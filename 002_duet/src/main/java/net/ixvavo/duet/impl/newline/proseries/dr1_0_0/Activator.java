/*
 * Empty subclass of the SDK module activator that inherits all of its behavior.
 */
package net.ixvavo.duet.impl.newline.proseries.dr1_0_0;

import com.amx.duet.devicesdk.base.ModuleActivator;

public class Activator extends ModuleActivator {
}
