/*
 * Callback contract for receiving timer events with an opaque handle.
 */
package net.ixvavo.duet.interfaces.newline.proseries.dr1_0_0;

public interface ITimerListener
{
    public abstract void handleTimerEvent(Object eventHandle);
}
