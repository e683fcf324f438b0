package net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0;

/**
 * Callback interface for socket status and received data
 **/
public interface SocketConnectionListener
{
  /**
   * Receives one of CONNECTED, TIMEOUT, CLOSED or FAILED_CONNECT.
   */
  void handleSocketStatus(int nSocketStatus);
  /**
   * byData is the connection's read buffer. Only nLen bytes are valid, and only until the next
   * read.
   */
  void handleReceive(int nLen, byte[] byData);
}
