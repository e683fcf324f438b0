/*
 * Runs one TCP client connection on its own thread and reports events to a
 * SocketConnectionListener through integer status codes. Each constructor stores the address,
 * port, buffer size and timeout and starts the thread. connect() then only raises a flag under
 * connectLock, and the run loop resolves the host, opens the socket, and alternates blocking reads
 * passed to handleReceive with sending at most one queued message per pass. Messages go out
 * directly through write(), or through writeQueued(), which sends one and then holds later ones in
 * m_queue until setOKtoSendTrue() is called. dispose() stops the loop, closes the socket and waits
 * briefly for the thread to end.
 */
package net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;

public class SocketConnection extends Thread
{
  private Socket                  m_socket            = null;
  /**
   * Set true only by createSocket and cleared by the run loop when a read ends or fails.
   */
  private boolean                 m_connected         = false;
  /**
   * Resolved lazily in run from m_addrStr and cached; setAddressAndPort nulls it so the next
   * connection resolves the new address.
   */
  private InetAddress             m_addr              = null;
  private String                  m_addrStr           = null;
  private int                     m_port              = 0;
  private SocketConnectionListener m_listener         = null;
  private int                     m_timeout           = 0;
  private int                     m_bufferSize        = 10000;
  /**
   * Allocated once in run and reused for every read, so a listener sees the same array each time
   * and only its first nLen bytes are new.
   */
  private byte[]                  m_readBuff;
  private BufferedInputStream     m_inStream;
  private BufferedOutputStream    m_outStream;
  private boolean                 m_isRunning = false;
  /**
   * Pending connect request, set by connect() and cleared by resetDoConnect, both under
   * connectLock.
   */
  private boolean                 m_doConnect = false;
  private Object                  connectLock = new Object();
  private boolean                 m_continueRunning = true;
  private Object                  writeSync = new Object();
  /**
   * Cleared each time a message is sent through the queue path and set again only by
   * setOKtoSendTrue, pacing queued sends to one per permission.
   */
  private boolean                 m_okToSend = true;
  /**
   * Holds private copies of queued messages and also serves as the lock for every queue operation.
   */
  private LinkedList              m_queue;

  /* Debug level: above 2 prints debug output, 4 also prints stack traces */
  private int nDebug = 1;

  /**
   * Status codes passed to handleSocketStatus; INFINITE as a timeout means no SO_TIMEOUT is set on
   * the socket.
   */
  public static final int CONNECTED = 1;
  public static final int TIMEOUT = -1;
  public static final int CLOSED = -2;
  public static final int INVALID_HOST = -3;
  public static final int FAILED_CONNECT = -4;
  public static final int INFINITE = 0;

  /**
   * Returns early without starting the thread if the listener or address is null, leaving
   * m_addrStr null so connect() returns false. Because it calls Thread.start, it can only succeed
   * once per object.
   */
  public void initConnection(String address, int port, int bufferSize, SocketConnectionListener listener, int timeout)
  {
    debug("initConnection("+address+", "+port+", "+timeout+")");

    if(listener == null)
    {
      error("Invalid Listener");
      return;
    }
    if(address == null)
    {
      error("Invalid Host address");
      return;
    }

    m_queue = new LinkedList();

    m_addr = null;
    m_addrStr = address;
    m_port = port;
    m_listener = listener;
    m_timeout = timeout;
    m_bufferSize = bufferSize;

    start();
  }

  private SocketConnection()
  {}

  public SocketConnection(InetAddress address, int port, int bufferSize, SocketConnectionListener listener)
  {
    debug("SocketConnection("+address+", "+port+")");
    // getHostAddress turns the address into its numeric text form, so the later getByName in run
    // needs no name lookup.
    initConnection(address.getHostAddress(), port, bufferSize, listener, INFINITE);
  }

  public SocketConnection(String address, int port, int bufferSize, SocketConnectionListener listener)
  {
    debug("SocketConnection("+address+", "+port+")");
    initConnection(address, port, bufferSize, listener, INFINITE);
  }

  public SocketConnection(InetAddress address, int port, int bufferSize, SocketConnectionListener listener, int timeout)
  {
    debug("SocketConnection("+address+", "+port+", "+timeout+")");
    initConnection(address.getHostAddress(), port, bufferSize, listener, timeout);
  }

  public SocketConnection(String address, int port, int bufferSize, SocketConnectionListener listener, int timeout)
  {
    debug("SocketConnection("+address+", "+port+", "+timeout+")");
    initConnection(address, port, bufferSize, listener, timeout);
  }

  /**
   * Affects only the next connection, not an open socket; always returns true.
   */
  public boolean setAddressAndPort(String address, int port)
  {
    debug("setAddressAndPort("+address+", "+port+")");
    m_addr = null;
    m_addrStr = address;
    m_port = port;
    return true;
  }

  public boolean setAddressAndPort(InetAddress address, int port)
  {
    debug("setAddressAndPort("+address+", "+port+")");
    setAddressAndPort(address.getHostAddress(), port);
    return true;
  }

  /**
   * Takes effect when the next socket is created, and also sets how long dispose waits for the
   * thread.
   */
  public void setTimeout(int iMilliseconds)
  {
    debug("setTimeout("+iMilliseconds+")");
    m_timeout = iMilliseconds;
  }

  /**
   * Returns false only when no address is set; otherwise the connection happens asynchronously on
   * the run thread and its outcome arrives through handleSocketStatus. A repeat call while
   * connected or pending does nothing.
   */
  public boolean connect()
  {
    debug("connect()");
    if(m_addrStr == null)
    {
      return false;
    }
    
    synchronized(connectLock)
    {
      if(m_connected || m_doConnect)
      {
        return true;
      }
      else
      {
        m_doConnect = true;
        // Wakes the run loop from its wait so the request is handled at once.
        connectLock.notify();
      }
    }

    return true;
  }

  public void disconnect()
  {
    debug("disconnect()");
    if(m_socket != null)
    {
      try
      {
        // Streams are nulled before closing so write() sees null and refuses instead of writing to
        // a closed socket. Closing also makes a read blocked in run throw, which sends the loop
        // down its CLOSED path.
        m_inStream = null;
        m_outStream = null;
        m_socket.close();
        m_socket = null;
      }
      catch (IOException e)
      {
        error("disconnect(): close failure");
        if(getDebugState() == 4)
        {
          e.printStackTrace();
        }
      }
    }
  }

  public boolean isConnected()
  {
    debug("isConnected("+(m_socket != null && m_connected)+")");
    if(m_socket != null && m_connected == true)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public void dispose()
  {
    debug("dispose()");
    // Ends the run loop after its current pass.
    m_continueRunning = false;

    if(m_connected == true)
    {
      disconnect();
    }

    if(m_isRunning == true)
    {
      // Interrupt wakes the thread if it is waiting on connectLock.
      interrupt();

      try
      {
        // With an INFINITE (0) timeout this waits 10 ms, rather than the unbounded wait join(0)
        // would mean.
        join(m_timeout+10);
      }
      catch (InterruptedException e)
      {
        error("dispose(): failed to terminate socket thread");
      }
    }
  }

  public void finalize()
  {
    debug("finalize()");
    dispose();
  }

  private void createSocket()
  {
    debug("createSocket: creating socket");
    // Clearing the request first means a failed attempt is not retried; another connect() is
    // needed.
    resetDoConnect();

    try
    {
      debug("createSocket(): initializing...");
      // Blocks until the TCP connection is established or fails.
      m_socket = new Socket(m_addr, m_port);
      if(m_timeout != INFINITE)
      {
        m_socket.setSoTimeout(m_timeout);
      }
      m_inStream = new BufferedInputStream(m_socket.getInputStream());
      m_outStream = new BufferedOutputStream(m_socket.getOutputStream());
      m_connected = true;
      debug("createSocket: socket created");
      if(m_listener != null)
      {
        m_listener.handleSocketStatus(CONNECTED);
      }
    }
    catch(Exception e1)
    {
      error("createSocket: IO exception");
      try
      {
        // On any failure all stream and socket references are dropped so isConnected and write
        // treat the connection as absent.
        m_outStream = null;
        m_inStream = null;

        if(m_socket != null)
        {
          m_socket.close();
        }
        m_socket = null;
      }
      catch (IOException e2)
      {
        if(getDebugState() == 4)
        {
          e2.printStackTrace();
        }
      }
      error("createSocket: socket create failed");
      if(m_listener != null)
      {
        m_listener.handleSocketStatus(FAILED_CONNECT);
      }
    }
  }

  public boolean write(byte[] msg)
  {
    debug("write()");
    try
    {
      // Reading the field once into a local keeps a concurrent disconnect from nulling it between
      // the check and the write.
      BufferedOutputStream out = m_outStream;
      if(out == null)
      {
        error("write: Invalid output stream");
        return false;
      }

      // writeSync keeps messages from different threads from interleaving on the stream.
      synchronized(writeSync)
      {
        out.write(msg);
        out.flush();
      }
    }
    catch(IOException e)
    {
      error("write: IOException during socket write");
      if(getDebugState() == 4)
      {
        e.printStackTrace();
      }
      return false;
    }

    return true;
  }

  public boolean writeQueued(byte[] msg)
  {
    debug("writeQueued()");

    synchronized(m_queue)
    {
      // Sends at once only with an empty queue, permission to send and an open stream; clearing
      // m_okToSend makes later messages queue until setOKtoSendTrue.
      if(m_queue.size() == 0 && m_okToSend == true && m_outStream != null)
      {
        diag("writeQueued(): no queue, sending msg");
        m_okToSend = false;
        return write(msg);
      }
      else
      {
        diag("writeQueued(): queueing message");
        // A copy is queued so the caller may reuse its array after this returns.
        byte[] copy = new byte[msg.length];
        System.arraycopy(msg, 0, copy, 0, msg.length);
        m_queue.add(copy);
      }
    }

    return true;
  }

  public void flushQueue(boolean send)
  {
    debug("flushQueue()");
    synchronized(m_queue)
    {
      // Sending drains the whole queue in order regardless of m_okToSend; otherwise queued
      // messages are discarded, as the run loop does on close.
      if (send)
      {
        while(m_queue.size() > 0)
        {
          byte[] buff = (byte[])m_queue.removeFirst();
          write(buff);
        }
      }
      else
      {
        m_queue.clear();
      }
    }
  }

  public void setOKtoSendTrue()
  {
    debug("setOKtoSendTrue()");
    // Lets the next queued message go out, either on the run loop's next pass or directly from the
    // next writeQueued call when the queue is empty.
    m_okToSend = true;
  }

  private void resetDoConnect()
  {
    debug("resetDoConnect()");
    synchronized (connectLock)
    {
      m_doConnect = false;
    }
  }

  public void run()
  {
    debug("run()");
    // The buffer size in force when the thread starts is the one used for all reads.
    m_readBuff = new byte[m_bufferSize];
    m_isRunning = true;

    while(m_continueRunning == true)
    {
      if(m_doConnect == true)
      {
        if(m_addrStr != null)
        {
          if(m_addr == null)
          {
            try
            {
              debug("run(): Getting host address...");
              // On failure m_addr stays null, so createSocket is skipped and INVALID_HOST is
              // reported.
              m_addr = InetAddress.getByName(m_addrStr);
            }
            catch (UnknownHostException e)
            {
              error("could not resolve host: "+m_addrStr);
              resetDoConnect();
              if(m_listener != null)
              {
                m_listener.handleSocketStatus(INVALID_HOST);
              }
            }
          }
        }
        else
        {
          error("no host for connection");
          m_addr = null;
          resetDoConnect();
        }
        if(m_addr != null)
        {
          debug("run(): Creating socket...");
          createSocket();
        }
      }

      if(m_connected == true)
      {
        try
        {
          int iLen = 0;
          if(m_inStream != null)
          {
            // Blocks until data arrives, the peer closes (returns -1) or SO_TIMEOUT expires; a
            // null stream leaves iLen at 0, which is treated as closed.
            iLen = m_inStream.read(m_readBuff);
          }
          if(iLen > 0)
          {
            debug("Bytes received["+iLen+"]: "+new String(m_readBuff, 0, iLen));
          }
          else
          {
            debug("Bytes received["+iLen+"]:");
          }

          if(iLen > 0 && m_listener != null)
          {
            m_listener.handleReceive(iLen, m_readBuff);
          }
          else
          {
            if(iLen <= 0)
            {
              debug("run(): Closing socket...");
              m_connected = false;

              disconnect();
              flushQueue(false);
              if(m_listener != null)
              {
                m_listener.handleSocketStatus(CLOSED);
              }
            }
          }
        }
        catch (InterruptedIOException e)
        {
          debug("run(): InterruptedIOException - "+e.toString());
          if(m_listener != null)
          {
            m_listener.handleSocketStatus(TIMEOUT);
          }
        }
        catch(Exception e)
        {
          debug("run(): Exception - "+e.toString());
          // failed data read
          error("run: failed data read");
          if(getDebugState() == 4)
          {
            e.printStackTrace();
          }
          debug("run(): Closing socket...");
          m_connected = false;

          disconnect();
          flushQueue(false);
          if(m_listener != null)
          {
            m_listener.handleSocketStatus(CLOSED);
          }
        }

        synchronized(m_queue)
        {
          // Queued messages are sent only between reads, so with no timeout set a queued message
          // waits until some data arrives.
          if(m_queue.size() > 0 && m_okToSend == true)
          {
            debug("run() sending queued message");
            m_okToSend = false;
            byte[] msg = (byte[])m_queue.removeFirst();
            write(msg);
          }
        }
      }
      else
      {
        synchronized(connectLock)
        {
          try
          {
            // The 5000 ms bound means a connect request is still noticed within five seconds if
            // its notify came before this wait began.
            connectLock.wait(5000);
          }
          catch (InterruptedException e1)
          {
            debug("run(): InterruptedException - "+e1.toString());
          }
        }
      }
    }

    m_isRunning = false;
  }

/*
 * Diagnostic methods
 */
  public void setDebug(boolean bState)
  {
    // True selects level 4, which prints debug messages and stack traces; false selects level 1,
    // which leaves only error and diag output.
    if(bState == true)
    {
      nDebug = 4;
    }
    else
    {
      nDebug = 1;
    }
  }

  public void setDebugState(int nState)
  {
    nDebug = nState;
  }

  public int getDebugState()
  {
    return nDebug;
  }

  private void diag(String szMessage)
  {
    // Prints to standard output at every debug level; only debug() is filtered, printing above
    // level 2.
    System.out.println("SocketConnection: "+szMessage);
  }

  private void error(String szMessage)
  {
    diag("ERROR - "+szMessage);
  }

  private void debug(String szMessage)
  {
    if(getDebugState() > 2)
    {
      diag(szMessage);
    }
  }
}
