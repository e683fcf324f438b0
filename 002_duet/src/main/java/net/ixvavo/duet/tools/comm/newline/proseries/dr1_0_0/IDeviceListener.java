package net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0;

/**
 * What a DeviceUtil calls on its module: link events, received data and the timeline ticks.
 */
public interface IDeviceListener
{
    void setCommPort();

    void heartbeatEvent();

    void deQueue();

    void pollEvent();

    void handleIncomingData(int bytesReceived, byte[] data);

    void handleOnlineEvent();

    void handleOfflineEvent();

    void handleErrorEvent(int error);
}
