/*
 * Runs a UDP datagram socket on its own thread and reports to a SocketConnectionListener through
 * handleReceive and handleSocketStatus. initConnection stores the host, port, buffer size,
 * listener and timeout, then starts the thread. connect only raises a flag that run waits on; run
 * then resolves the host, creates the socket and loops on receive. Writes go out directly under
 * writeSync, or through writeQueued, which holds messages in a FIFO until setOKtoSendTrue lets run
 * send the next one after a receive pass. dispose ends the loop and joins the thread.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;

import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnectionListener;

/**
 * <p><strong>Title</strong>:UDPSocketConnection.java</p>
 *
 * <p><strong>Functional Summary</strong>: </p>
 * <p> The socket connection object implements a thread class.
 * The thread can connect/disconnect as many times as required - 
 * calling dispose will have the thread exit.
 * </p>
 */
public class UDPSocketConnection extends Thread
{
	// Connection Status
	public static final int CONNECTED = 1;
	/**
	 * Status codes passed to handleSocketStatus: CONNECTED is positive, failures and timeout are
	 * negative.
	 */
	public static final int TIMEOUT = -1;
	public static final int CLOSED = -2;
	public static final int INVALID_HOST = -3;
	public static final int FAILED_CONNECT = -4;
	/**
	 * Matches the m_timeout value for which createSocket sets no read timeout, so receive blocks
	 * until data arrives.
	 */
	public static final int INFINITE = 0;

	/**
	 * Created by createSocket and set to null by disconnect; write copies it to a local before
	 * use.
	 */
	private DatagramSocket m_socket = null;
	/**
	 * Set true only by createSocket and false by run when a read fails, so it can remain true
	 * briefly after disconnect from another thread.
	 */
	private boolean m_connected = false;

	/**
	 * Resolved lazily from m_addrStr, by run on connect or by write; null means it must be
	 * resolved again.
	 */
	private InetAddress m_addr = null;
	private String m_addrStr = null;
	private int m_port = 0;
	private SocketConnectionListener m_listener = null;


	private int	m_timeout 		= 0;
	private int m_bufferSize	= 10000;
	/**
	 * Allocated once in run and reused for every datagram.
	 */
	private byte[] m_readBuff;

	private boolean m_isRunning = false;

	/**
	 * A pending connect request, guarded by connectLock and cleared by resetDoConnect.
	 */
	private boolean m_doConnect = false;
	private Object connectLock = new Object();

	private boolean m_continueRunning = true;

	private Object writeSync = new Object();
	/**
	 * Gate for writeQueued: false while a sent message is waiting for its response.
	 */
	private boolean m_okToSend = true;

	private LinkedList m_queue;

	/**
	 * 1 prints errors only, above 2 also prints debug messages, and 4 also prints stack traces.
	 */
	private int nDebug = 1;

	/**
	 * <p>This method configures the socket object to connect to the given host
	 * and starts the thread
	*/

	public void initConnection(String addrStr, int port, int bufferSize, SocketConnectionListener listener, int timeout)
	{
		debug("initConnection(" + addrStr + ", " + port + ", " + timeout + ")");
		
		// On either early return no queue is created and the thread is not started.
		if(listener == null) 
		{
			error("Invalid Listener");
			return;
		}
		if(addrStr == null) 
		{
			error("Invalid Host address");
			return;
		}

		m_queue = new LinkedList();
		m_addr = null;
		m_addrStr = addrStr;
		m_port = port;
		m_listener = listener;
		m_timeout = timeout;
		m_bufferSize = bufferSize;

		// Must run only once per object, since Thread.start throws IllegalThreadStateException on
		// a second call.
		start();	// Start the thread
	}

	private UDPSocketConnection()
	{

	}

	public UDPSocketConnection(InetAddress addr, int port, int bufferSize, SocketConnectionListener listener)
	{
		debug("SocketConnection(" + addr + ", " + port + ")");
		// The address is stored as text, so it is resolved again through getByName; a literal IP
		// needs no name lookup.
		initConnection(addr.getHostAddress(), port, bufferSize, listener, 0);
	}

	public UDPSocketConnection(String host, int port, int bufferSize, SocketConnectionListener listener)
	{
		debug("SocketConnection(" + host + ", " + port + ")");
		initConnection(host, port, bufferSize, listener, 0);
	}

	public UDPSocketConnection(InetAddress addr, int port, int bufferSize, SocketConnectionListener listener, int timeout)
	{
		debug("SocketConnection(" + addr + ", " + port + ", " + timeout + ")");
		initConnection(addr.getHostAddress(), port, bufferSize, listener, timeout);
	}

	public UDPSocketConnection(String host, int port, int bufferSize, SocketConnectionListener listener, int timeout)
	{
		debug("SocketConnection(" + host + ", " + port + ", " + timeout + ")");
		initConnection(host, port, bufferSize, listener, timeout);
	}



	public boolean setAddressAndPort(String host, int port)
	{
		debug("setAddressAndPort(" + host + ", " + port + ")");
		// Clearing m_addr makes run resolve the host again on the next connect request, or the
		// next write resolve it when the socket is already up.
		m_addr = null;
		m_addrStr = host;
		m_port = port;
		return true;
	}

	public boolean setAddressAndPort(InetAddress addr, int port)
	{
		debug("setAddressAndPort(" + addr + ", " + port + ")");
		// Converts the address to its textual IP and delegates, so the result is always true.
		setAddressAndPort(addr.getHostAddress(), port);
		return true;
	}

	/**
	 * <p>This method sets the socket read timeout in milliseconds (0 = infinite)
	*/
	public void setTimeout(int timeout)
	{
		debug("setTimeout(" + timeout + ")");
		m_timeout = timeout;
	}

	/**
	 * Returns false only when no host is set; true means the request is pending or a socket
	 * exists, and the real outcome reaches the listener through handleSocketStatus.
	 */
	public boolean connect() 
	{
		debug("connect()");
		
		if (m_addrStr == null)	
			return false;		

		synchronized(connectLock) {
			// Checking under the lock stops a second request while one is pending or the socket is
			// already up.
			if (m_connected || m_doConnect) return true;
			m_doConnect = true;
			// Wakes run from its wait on connectLock so the request is handled at once.
			connectLock.notify(); 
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
				// Closing the socket from another thread makes a blocked receive throw, which run
				// handles as CLOSED.
				m_socket.close();
				m_socket = null;
			}
			catch(Exception e)
			{
				error("disconnect(): close failure");
				if(getDebugState() == 4)
					e.printStackTrace();
			}

		}
	}

	public boolean isConnected() 
	{
		debug("isConnected("+(m_socket != null && m_connected)+")");
		if (m_socket != null && m_connected)	return true;
		else									return false;
	}

	public void dispose()
	{
		debug("dispose()");
		// The loop ends only after its current pass; disconnecting first unblocks a pending
		// receive.
		m_continueRunning = false;

		if (m_connected)	disconnect();

		if (m_isRunning) 
		{
			interrupt();
			// Waits at most the read timeout plus 10 ms, e.g. 10 ms when the timeout is 0.
			try	 { join( m_timeout + 10 );  }
			catch (InterruptedException e) 	{
				error("dispose(): failed to terminate socket thread");
			}
		}
	}

	public void finalize()
	 {
	 	 debug("finalize()");
		 dispose();
	 }

	/**
	 * <p>This method creates the datagram socket
	 * and reports the result to the listener
	*/
	private void createSocket()
	{
		debug("createSocket: creating socket");
		// Clearing the request first consumes it whether creation succeeds or fails.
		resetDoConnect();
		try
		{
			debug("createSocket(): initializing...");
			// An unconnected socket on a system-chosen local port; each packet carries its own
			// destination.
			m_socket = new DatagramSocket();
			if (m_timeout != 0)
			{
				m_socket.setSoTimeout( m_timeout );
			}

			m_connected = true;
			debug("createSocket: socket created");

			if(m_listener != null)
				m_listener.handleSocketStatus(CONNECTED);
		}
		catch(Exception e)
		{
			error("createSocket: IO exception");
			try
			{
				if(m_socket != null)
					m_socket.close();

				m_socket = null;
			}
			catch(Exception e1)
			{
				if(getDebugState() == 4)
					e1.printStackTrace();
			}

			error("createSocket: socket create failed");
			if(m_listener != null)
				m_listener.handleSocketStatus(FAILED_CONNECT);
		}
	}

	 // Method for writing data to the socket
	public boolean write( byte [] data )
	{
		debug("write()");
		try
		{
			synchronized(writeSync)
			{
				// The local copy keeps the null check and send on the same object if disconnect
				// clears the field meanwhile.
				DatagramSocket socket = m_socket;
				if (socket == null)
					return false;
				if (m_addr == null)
					m_addr = InetAddress.getByName(m_addrStr);
				DatagramPacket pack = new DatagramPacket(data, data.length, m_addr, m_port);
				socket.send(pack);
			}
	   	}
		catch(IOException e)
		{
			error("write: IOException during socket write");
			if(getDebugState() == 4)
				e.printStackTrace();
				
			return false;
	   	}
		return true;
	  }
	  
	 // write to specific IP
	 public boolean write(byte[] data, String ipAddress)
	 {
		 debug("write()");
		 try
		 {
			 synchronized(writeSync)
			 {
				 
				 // Resolves the given address on every call and sends to m_port, leaving m_addr
				 // unchanged.
				 InetAddress tAddr = InetAddress.getByName(ipAddress);
				 DatagramPacket pack = new DatagramPacket(data, data.length, tAddr, m_port);
				 DatagramSocket socket = m_socket;
				 if (socket == null)
					 return false;
				 socket.send(pack);
			 }
		 }
		 catch(IOException e)
		 {
			 error("write: IOException during socket write");
			 if(getDebugState() == 4)
				 e.printStackTrace();
				
			 return false;
		 }
		 return true;
	 }
    

    // OPTIONAL - this adds a message to the write queue if there is already a message /
    // waiting for a response
    public boolean writeQueued(byte [] data)
    {
		debug("writeQueued()");
		synchronized(m_queue)
		{
			// Example: the first call sends and clears m_okToSend, a second call is queued, and it
			// goes out only after setOKtoSendTrue and the next pass of run.
			if(m_queue.size() > 0 || !m_okToSend) {
				diag("writeQueued(): queueing message");
				// The queued copy lets the caller reuse its buffer; the direct send path does not
				// copy.
				byte[] copy=new byte[data.length];
				System.arraycopy(data,0,copy,0,data.length);
				m_queue.add(copy);
				return true;
			} else {
				diag("writeQueued(): no queue, sending msg");
				m_okToSend = false;
				return write(data);
			}
		}
    }

      // Function to flush the message queue
      public void flushQueue(boolean send)
      {
		  debug("flushQueue()");
		  // Holding the queue lock while write takes writeSync matches the lock order used in run.
		  synchronized(m_queue)
		  {
			if(send) {
				// Sends every queued message in order regardless of m_okToSend, ignoring write
				// results.
				while(m_queue.size() > 0)
				{
					byte [] data = (byte[])m_queue.removeFirst();
					write(data);
				}
			} else {
				m_queue.clear();
			}
		}
      }
      
      public void setOKtoSendTrue()
      {
		  debug("setOKtoSendTrue()");
		  // Does not send by itself; run sends the next queued message after its current receive
		  // returns or times out.
		  m_okToSend = true; 
	  }

      private void resetDoConnect() 
      { 
		  debug("resetDoConnect()");
		synchronized(connectLock) { m_doConnect = false; }
	}
 
    public void run()
    {
		debug("run()");
		m_readBuff = new byte[m_bufferSize];
		m_isRunning = true;
	  
		while(m_continueRunning)
	  	{
			// Handles a connect request: resolve the host if needed, then create the socket.
			if (m_doConnect) {
				if (m_addrStr == null)	{
					error("no host for connection");
					m_addr = null;
					resetDoConnect();
				} else if (m_addr == null) {
					try 
					{
						debug("run(): Getting host address...");
						m_addr = InetAddress.getByName(m_addrStr);
					}
					catch (UnknownHostException e)
					{
						error("could not resolve host: " + m_addrStr);
						resetDoConnect();
						if(m_listener != null)
							m_listener.handleSocketStatus(INVALID_HOST);
					}
				}
		
				// If resolution failed, m_addr stays null, the request is cleared and the loop
				// falls through to the wait.
				if (m_addr != null)	{
					 debug("run(): Creating socket...");
					 createSocket();
				}				
			}
      
			if(m_connected)
			{
				try
				{
					int bytesRead = 0;
					// A datagram longer than m_bufferSize is truncated to the buffer length.
					DatagramPacket pack = new DatagramPacket(m_readBuff, m_bufferSize);
					m_socket.receive(pack);
					bytesRead = pack.getLength();
					// A zero-length datagram is a valid, empty message: it is handed on like any
					// other, and the listener ignores it. A closed socket ends in the catch below.
					if(bytesRead > 0)
						debug("Bytes received[" + bytesRead + "]: " + new String(m_readBuff, 0, bytesRead));
					else
						debug("Bytes received[" + bytesRead + "]:");
					if(bytesRead >= 0)
					{
						// The listener gets the shared buffer, which the next receive overwrites,
						// so it must use the data before returning.
						if(m_listener != null)
							m_listener.handleReceive(bytesRead, m_readBuff);
					}
					else
					{
						debug("run(): Closing socket...");
						m_connected = false;
						disconnect();
						flushQueue(false);
						if(m_listener != null)
							m_listener.handleSocketStatus(CLOSED);
					}
				}
				catch(InterruptedIOException e)
				{
					debug("run(): InterruptedIOException - " + e.toString());
					if (m_listener != null)
						m_listener.handleSocketStatus(TIMEOUT);
				}
				catch(Exception e)
				{
					debug("run(): Exception - " + e.toString());
					error("run: failed data read");
					if(getDebugState() == 4)
						e.printStackTrace();
					debug("run(): Closing socket...");
					// Any other failure closes the socket and drops queued messages; the thread
					// then waits until connect is called again.
					m_connected = false;
					disconnect();
					flushQueue(false);
					if(m_listener != null)
						m_listener.handleSocketStatus(CLOSED);
				}

				// check to send queued packets
				synchronized(m_queue)
				{
					// At most one queued message is sent per receive pass, and only after the
					// previous response re-enabled sending.
					if (m_queue.size() > 0 && m_okToSend)
					{
						debug("run() sending queued message");
						m_okToSend = false;
						byte [] data = (byte [])m_queue.removeFirst();
						write(data);
					}
				}
			}
			else
			{
				synchronized(connectLock)
				{
					try 
					{
						// Returns on connect's notify, on dispose's interrupt, or after 5 seconds,
						// after which the loop rechecks its flags.
						connectLock.wait(5000);
					} 
					catch (InterruptedException e)
					{
						debug("run(): InterruptedException - " + e.toString());
					}
                }
            }
		}
		m_isRunning = false;
    }
	
	public void setDebug( boolean bState )
	{
		// True selects level 4, printing debug messages and stack traces; false returns to errors
		// only.
		if( bState )
			nDebug =  4;
		else	
			nDebug = 1;
	}

	public void setDebugState( int nState )
	{
		nDebug = nState;
	}
	
	public int getDebugState( )
	{
		return nDebug;
	}
	
	private void diag( String message )
	{
		System.out.println( "SocketConnection: " + message );
	}
	
	private void error( String message )
	{
		diag( "ERROR - " + message );
	}

	private void debug( String message )
	{		
		// Level 3 prints debug messages but no stack traces, which need exactly 4.
		if(getDebugState() > 2 )
			diag( message );
	}
	
	public int getLocalPort()
	{
		// Valid only while the socket exists; the port is the one chosen in createSocket.
		return m_socket.getLocalPort();
	}
}
