package net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.core.util.FormatUtil;
import com.amx.duet.core.util.NetLinxSystemUtil;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.da.SerialDevice;
import com.amx.duet.devicesdk.base.AdvancedEvent;
import com.amx.duet.devicesdk.base.Module;
import com.amx.duet.devicesdk.base.ModuleComponentEvent;
import com.amx.duet.util.Timeline;
import com.amx.duet.util.TimelineListener;
import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.io.File;
import java.util.Properties;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Logger;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ValidateUtil;
import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnection;
import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnectionListener;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.NumericUtil;

/**
 * Tracks the online and data-initialized state for a Module and drives four timelines (heartbeat,
 * dequeue, poll, reconnect) plus a one-shot response timer. Socket and timer callbacks reach the
 * module only when it implements IDeviceListener.
 */
public class DeviceUtil implements TimelineListener, TimerListener, SocketConnectionListener{

	//Minimum time in milliseconds between polling events
	public static final int POLL_TIME_MIN						= 10000;
	//Maximum time in milliseconds between polling events
	public static final int POLL_TIME_MAX						= 300000;
	//Minimum time in milliseconds between reconnect attempts
	public static final int RECONNECT_TIME_MIN					= (10000);
	//Maximum time in milliseconds between reconnect attempts
	public static final int RECONNECT_TIME_MAX					= (60000);
	//Default time in milliseconds between polling events
	public static final int DEFAULT_POLL_TIME					= (10000);
	//Default time in milliseconds between reconnect attempts
	public static final int DEFAULT_CONNECT_TIME				= (15000);
	//Default time in milliseconds between queued events
	public static final int DEFAULT_QUEUE_TIME					= (200);
	//Default time in milliseconds between heartbeat events
	public static final int DEFAULT_HEART_TIME					= (30000);
	//Default number of communication timeouts allowed before device goes offline
	public static final int DEFAULT_TIMEOUT_COUNT				= (3);
	//Property key for the baud rate property
	public static final String BAUD_RATE						= "Baud_Rate";
	//Property key for the ethernet port password property
	public static final String PASSWORD							= "Password";
	//Property key for the ethernet port username property
	public static final String USERNAME							= "User_Name";
	//Property key for the polling time property
	public static final String POLL_TIME						= "Poll_Time";
	//Property key for the device id property
	public static final String DEVICE_ID						= "Device_ID";
	//Property key for the ip port property
	public static final String IP_PORT							= "Port";
	//Property key for the ip address property
	public static final String IP_ADDRESS						= "IP_Address";
	//Property key for the number timeout's allowed before device is marked offline
	public static final String TIMEOUT_COUNT					= "Timeout_Count";
	//Property key for the time between reconnect attempts
	public static final String RECONNECT_TIME					= "Reconnect_Time";
	//Property key for the system diagnostic property
	public static final String SYSTEM_DIAGNOSTIC				= "System_Diagnostic";
	//Ip address only controlled device property code
	public static final int IP_ONLY								= (1);
	//Ip address and serial controlled device property code
	public static final int IP_SERIAL							= (2);
	//Serial only controlled device property code
	public static final int SERIAL_ONLY							= (3);
	//Minimum value allowed for a level event
	public static final int MIN_LVL								= (0);
	//Maximum value allowed for a level event
	public static final int MAX_LVL								= (255);
	//Minimum value allowed for a level event adjustment
	public static final int MIN_ADJUST							= (-255);
	//Maximum value allowed for a level event adjustment
	public static final int MAX_ADJUST							= (255);
	//Common device log level debug code
	public static final int DEBUG								= (4);
	//Common device log level info code
	public static final int INFO               					= (4);
	//Common device log level warning code
	public static final int WARNING            					= (4);
	//Common device log level error code
	public static final int ERROR              					= (4);	

	//The common device
	private Module m_mod = null; //The common device
	//Set when the common device communication device is online
	private boolean m_bOnline = false;
	//Set when the common device has successfully negotiated the initialization commands
	private boolean m_bInitialized = false;
	//The netlinx device that we use for serial communication when we aren't using ethernet pass through
	private NetLinxDevice m_dvDevice = null;
	//The socket connection that we use for ethernet communication
	private SocketConnection ipConnection = null; 
	//Set when ip address communication is enabled
	private boolean m_bIPControlled = false;
	//Set while attempting to establish an ip connection
	private boolean m_bConnecting = false; 
	//The time between automatic reconnect attempts
	private long[] lReConnect = new long[]{DEFAULT_CONNECT_TIME};
	
	//The timeline that we use for automatic reconnect attempts
	private Timeline tReConnectTimeline = null; 
	//Set to the minimum time between queued events
	private long[] lDeQueTime = new long[]{DEFAULT_QUEUE_TIME};
	//The timeline that triggers queue processing
	private Timeline tDeQueTimeline = null; 
	//Set to the minimum time between polling events
	private long[] lPollTime = new long[]{DEFAULT_POLL_TIME};
	//The timeline that triggers device polling
	private Timeline tPollTimeline = null;
	//Set to the minimum time between heartbeat events
	private long[] lHeartBeatTime = new long[]{DEFAULT_HEART_TIME};
	//The timeline that triggers heartbeats
	private Timeline tHeartBeatTimeline = null; 
	
	//The time that we will wait for responses
	private static final long TIME_OUT    						= (5000);
	//The timer that waits for events for TIME_OUT milliseconds
	private Timer tResponseTimer = null;

	/**
	 * Number of consecutive response timeouts counted while online before the device is marked
	 * offline. It is reloaded from Timeout_Count in reinitialize.
	 */
	private int nMAX_TIMEOUT = DEFAULT_TIMEOUT_COUNT;

	/**
	 * Consecutive timeouts so far. It is reset to 0 whenever it reaches nMAX_TIMEOUT.
	 */
	private int m_nTimeoutCount = 0;
	//True if the queue timeline is paused
	private boolean bQueueTimePaused = false;
	//True if the queue is locked
	private boolean bQueueLock = false;
	//Our synchronization object
	private Object sync = new Object();

	private String[] m_rates = null;

	/**
	 * Fallback rate that validateProperty uses when a configured baud rate is not in m_rates.
	 */
	private int m_baud = 9600;

	
	/**
	 * Fallback used when a configured address fails validation.
	 */
	private String m_ipAddress = "255.255.255.255";
	
	/**
	 * Secondary property store, consulted only when a Module property call throws.
	 */
	Properties	m_props = null;

	private boolean bDisposing = false;


	/**
	 * Proxy for the common device property.
	 */
	public class Property
	{
		/**
		 * validateProperty always assigns both fields.
		 */
		public String key = "";
		public String value = "";
	}
	
	/**
	 * Default constructor.
	 */
	public DeviceUtil()
	{
	}

	
	

	/**
	 * Default constructor.
	 * @param mod the common device.
	 */
	public DeviceUtil( Module mod )
	{
		// This constructor does not call initialize. No timelines exist and IP control stays off
		// until initialize is called.
		setCommonDevice(mod);
	}



	/**
	 * Constructor.
	 * @param mod the common device.
	 * @param dev the netlinx device
	 * @param props the property collection
	 */
	public DeviceUtil( Module mod, NetLinxDevice dev,
			Properties props	)
	{
		// The module must be set before initialize, because initialize reads every property
		// through it. m_props is assigned first so the fallback lookup is already available during
		// initialize.
		setCommonDevice(mod);
		m_props = props;
		initialize(dev);
	}

	
	/**
	 * Determines the control type and creates the timelines.
	 * @param dev the netlinx device
	 */
	protected void initialize(NetLinxDevice dev)
	{
		if(m_mod == null)
		{
			error("Common device not found");
			return;
		}

		m_mod.log(INFO, "DeviceUtil.initialize(nd) called");

		try
		{
			// isIPControlled throws when Device-Category is missing or empty. The catch below then
			// leaves every timeline null.
			int nDeviceType = isIPControlled();
			
			if(nDeviceType == IP_ONLY)
			{
				m_bIPControlled = true;
			}
			else if(nDeviceType == IP_SERIAL)
			{
				// For a mixed device the serial port is used only when a device with a valid DPS
				// is passed in; otherwise the socket is used.
				if( (dev == null) || (!ValidateUtil.isValidDPS(dev.getDPS()))  )
				{
					m_bIPControlled = true;
				}
				else
				{
					setNetLinxDevice(dev);
				}
			}
			else if(nDeviceType == SERIAL_ONLY)
			{
				// Stored even when null. handleOnlineEvent refuses to start until a device is set.
				// An unrecognised category (0) sets neither a device nor IP control.
				setNetLinxDevice(dev);
			}
			
			//create new timelines for dequeing, polling, and heartbeat events
			tHeartBeatTimeline = new Timeline(this, lHeartBeatTime, true, -1);
			// The timelines are created here but not started. Dequeue and heartbeat start in
			// handleOnlineEvent and polling starts in startPolling. The period arrays are kept so
			// reload can change element 0 later.
			tDeQueTimeline = new Timeline(this, lDeQueTime, true, -1);
			tPollTimeline = new Timeline(this,lPollTime,true,-1);
			
			/*If we are configured for automatic reconnect then we create
			* a new timeline for that as well. This time line is always running
			* and attempting to establish an ip connection. We write data only
			* when the ip connection is open. Ip address is stored in properties
			*/
			if(isIPControlEnabled() )
			{
				// Overwrites any configured Reconnect_Time with 15000 ms. reconnect() reads this
				// property back into lReConnect.
				setProperty(RECONNECT_TIME, NumericUtil.ltoa(DEFAULT_CONNECT_TIME));
				tReConnectTimeline = new Timeline(this, lReConnect,true,-1);
				// Runs from the start and calls ipConnect on each tick until handleOnlineEvent
				// kills it.
				tReConnectTimeline.start();
			}
			// Poll time and timeout count are reset to their defaults (10000 ms and 3) on every
			// initialize.
			setProperty(POLL_TIME, NumericUtil.ltoa(DEFAULT_POLL_TIME));
			setProperty(TIMEOUT_COUNT, NumericUtil.itoa(DEFAULT_TIMEOUT_COUNT));
		}
		catch(Exception e)
		{
			error("Exception in DeviceUtil initialize() - " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sets the common device port for this helper.
	 * @param mod the device port.
	 */
	public void setCommonDevice(Module mod)
	{
		m_mod = mod;
	}
	
	/**
	 * Gets the common device for this helper.
	 * @return the common device.
	 */
	public Module getCommonDevice()
	{
		return m_mod;
	}

	/**
	 * Returns true if the netlinx device is online.
	 * @return true or false.
	 */
	public boolean isDeviceOnLine()
	{
		return m_bOnline;
	}

	/**
	 * Returns true when the initialization handshake with the device is complete.
	 * It is possible for the com port to be online but for the device not to be
	 * completely initialized.
	 * @return true or false.
	 */
	public boolean isDataInitialized()
	{
		return m_bInitialized;
	}
	
	/**
	 * Sets the netlinx device port for this helper.
	 * @param dev the device port.
	 */
	public void setNetLinxDevice(NetLinxDevice dev)
	{
		m_dvDevice = dev;
	}

	/**
	 * Gets the netlinx device for this helper.
	 * @return the netlinx device.
	 */
	public NetLinxDevice getNetLinxDevice()
	{
		return m_dvDevice;
	}

	/**
	 * Sets the maximum communication timeouts allowed. 
	 * Number of communication timeouts allowed before device goes offline.
	 * The current count is stored in m_nTimeoutCount.
	 * @param count the maximum timeouts allowed.
	 */
	public void setMaxTimeout(int count){ nMAX_TIMEOUT = count;}
	
	/**
	 * Gets the maximum communication timeouts allowed. 
	 * Number of communication timeouts allowed before device goes offline.
	 * The current count is stored in m_nTimeoutCount.
	 * @return the maximum timeouts allowed.
	 */
	public int getMaxTimeout(){ return nMAX_TIMEOUT;}
	/**
	 * Sets the number of consecutive timeouts. 
	 *@param count the number of consecutive timeouts
	 * @see #setMaxTimeout(int)
	 */
	public void setTimeoutCount(int count){m_nTimeoutCount = count;}
	
	/**
	 * Set number of consecutive timeouts + 1
	 */
	public void incrementTimeout(){m_nTimeoutCount++;}

	/**
	 * Gets the number of consecutive timeouts.
	 * @see #setMaxTimeout(int)
	 * @return the current number of consecutive timeouts
	 */
	public int getTimeoutCount(){return m_nTimeoutCount;}
	
	
	/**
	 * Sets the array of baud rates that are valid for this device.
	 * These values will be used to validate user configurations. An
	 * invalid user configuration will default to the m_baud rate picked
	 * by setDefaultBaudRate().
	 * @param rates the array of valid baud rates.
	 */
	public void setValidBaudRates(String[] rates)
	{
		m_rates = rates;
	}
	
	/**
	 * Gets the array of baud rates that are valid for this device.
	 * @return the array of valid baud rates.
	 */
	public String[] getValidBaudRates()
	{
		return m_rates;
	}
	
	/**
	 * Sets the default baud rate.
	 * @param rate the baud rate
	 */
	public void setDefaultBaudRate(int rate)
	{
		m_baud = rate;
		
		setProperty(BAUD_RATE, NumericUtil.itoa(m_baud));
	}
	
	/**
	 * Sets the default IP Address
	 * @param ipAddress the IP Address
	 */
	public void setDefaultIPAddress(String ipAddress)
	{
		m_ipAddress = ipAddress;
		
		setProperty(IP_ADDRESS, ipAddress);
	}
	
	/**
	 * Sets the default IP Address and Port
	 * @param ipAddress the IP Address
	 * @param ipPort the IP Port
	 */
	public void setDefaultIPAddress(String ipAddress, int ipPort)
	{
		m_ipAddress = ipAddress;
		
		setProperty(IP_ADDRESS, ipAddress);
		setProperty(IP_PORT, String.valueOf(ipPort));
	}

	//************************************************************
	//
	//		
	//					IP Controlled Devices
	//
	//
	//************************************************************
	

	/**
	 * If the common device has an IP address/port then this method
	 * returns true.
	 * @return true if ip controlled
	 */
	public boolean isIPControlEnabled(){return m_bIPControlled;}


	/**
	 * Gets the value associated with key.
	 * @param key the key to retrieve.
	 * @return value the value associated with key.
	 */
	private String getProperty(String key)
	{
		try
		{
			// With no module this returns null. m_props is consulted only when the module lookup
			// throws.
			if(m_mod == null)
			{
				return null;
			}
			else
			{
				String value = m_mod.getProperty(key);
				
				m_mod.log(INFO, "getProperty(" + key + ") = " + value);
				
				return value;
			}
		}
		catch (Exception e) 
		{
			if(m_props != null)
			{
				String value = m_props.getProperty(key);
				m_mod.log(INFO, "getProperty(" + key + ") = " + value);
				
				return value; 
			}
			
			return null;
		}
	}


	/**
	 * Sets the property for key = value.
	 * @param key the key to set.
	 * @param value the value associated with key.
	 */
	private void setProperty(String key, String value)
	{
		// Without a module nothing is stored. m_props is written only when the module call throws.
		try
		{
			if(m_mod != null)
			{
				m_mod.setProperty(key, value);
				m_mod.log(INFO, "setProperty(" + key + "," + value + ")");
			}
		}
		catch(Exception e) 
		{
			if(m_props != null)
			{
				m_props.setProperty(key, value);
				
				m_mod.log(INFO, "setProperty(" + key + "," + value + ")");
			}
		}  
	}

	/**
	 * Configures the names of common device properties that are used internally.
	 * For example, often the name of the IP device is entered as 'IP-Address' but the DeviceUtil
	 * is expecting it to be 'IP_Address'. This method is called when a property change is received.
	 * @param key the original string passed in with the property event
	 * @return key a scrubbed key that maps the original property key to an internal property key.
	 */
	public String getPropertyKey(String key)
	{
		// Matching ignores case, and "IP-Address" maps to IP_Address. Any other key comes back
		// unchanged, so "baud_rate" becomes "Baud_Rate".
		if(key.compareToIgnoreCase(BAUD_RATE) == 0)
			key=BAUD_RATE;
		else if(key.compareToIgnoreCase(IP_ADDRESS) == 0)
			key=IP_ADDRESS;
		else if(key.compareToIgnoreCase("IP-Address") == 0)
			key=IP_ADDRESS;
		else if(key.compareToIgnoreCase(IP_PORT) == 0)
			key=IP_PORT;
		else if(key.compareToIgnoreCase(POLL_TIME) == 0)
			key=POLL_TIME;
		else if(key.compareToIgnoreCase(DEVICE_ID) == 0)
			key=DEVICE_ID;
		else if(key.compareToIgnoreCase(TIMEOUT_COUNT) == 0)
			key=TIMEOUT_COUNT;
		else if(key.compareToIgnoreCase(RECONNECT_TIME) == 0)
			key=RECONNECT_TIME;
		else if(key.compareToIgnoreCase(SYSTEM_DIAGNOSTIC) == 0)
			key=SYSTEM_DIAGNOSTIC;
		
		return key;
	}

	/**
	 * Validates common properties. If the value doesn't match the constraints then a default
	 * is returned.
	 * @param key the key to validate.
	 * @param value the value associated with key.
	 * @return value the property containing the new key, value.
	 */
	public Property validateProperty(String key, String value)
	{
		Property prop = new Property();
		
		//Check the baud rate
		if(key.compareToIgnoreCase(BAUD_RATE) == 0)
		{
			prop.value = ValidateUtil.validateBaudRate(value,getValidBaudRates(), NumericUtil.itoa(m_baud));
			prop.key = BAUD_RATE;
		}
		//Check the ip address
		else if(key.compareToIgnoreCase(IP_ADDRESS) == 0)
		{
			prop.value = value;
			
			// An address that fails validation is replaced by the last one given to
			// setDefaultIPAddress, which starts as 255.255.255.255.
			if(!ValidateUtil.isValidIP(value))
			{
				prop.value = m_ipAddress;
			}
			
			prop.key = IP_ADDRESS;
		}
		else if(key.compareToIgnoreCase("IP-Address") == 0)
		{
			prop.value = value;
			
			if(!ValidateUtil.isValidIP(value))
			{
				prop.value = m_ipAddress;
			}
			
			prop.key = IP_ADDRESS;
		}
		//Check the ip port
		else if(key.compareToIgnoreCase(IP_PORT) == 0)
		{
			// The port is passed through without any range check.
			prop.value = value;
			prop.key = IP_PORT;
		}


		//Check the poll time
		else if(key.compareToIgnoreCase(POLL_TIME) == 0)
		{
			prop.value = ValidateUtil.validatePollTime(value, POLL_TIME_MIN, POLL_TIME_MAX, DEFAULT_POLL_TIME);
			prop.key = POLL_TIME;
		}

		//Check the device id
		else if(key.compareToIgnoreCase(DEVICE_ID) == 0)
		{
			// Device ids outside 0..255 fall back to "00".
			prop.value = ValidateUtil.validateDeviceID(value, 0,255,"00");
			prop.key = DEVICE_ID;
		}
		//Check the timeout count
		else if(key.compareToIgnoreCase(TIMEOUT_COUNT) == 0)
		{
			prop.value = ValidateUtil.validateTimeoutCount(value,getMaxTimeout(), DEFAULT_TIMEOUT_COUNT);
			prop.key = TIMEOUT_COUNT;
		}
		//Check reconnect time
		else if(key.compareToIgnoreCase(RECONNECT_TIME) == 0)
		{
			// Reconnect time is kept within 10000..60000 ms, with 15000 as the default.
			prop.value = ValidateUtil.validateReconnnectTime(value,RECONNECT_TIME_MIN, RECONNECT_TIME_MAX, DEFAULT_CONNECT_TIME );
			prop.key = RECONNECT_TIME;
		}
		//Check system diagnostic
		else if(key.compareToIgnoreCase(SYSTEM_DIAGNOSTIC) == 0)
		{
			//Force common device valid flags
			if(NumericUtil.atoi(value) == 1)
			{
				// A diagnostic value of 1 forces both flags on and posts their events. Any other
				// value changes nothing here.
				m_bOnline = setOnlineState(true);
				m_bInitialized = setDataInitializedState(true);
			}
			prop.value = value;
			prop.key = SYSTEM_DIAGNOSTIC;
		}
		else
		{
			// Unknown keys are returned with their original spelling and value.
			prop.value = value;
			prop.key = key;
		}
		
		return prop;
	}

	/**
	 * Fires device online and data initialized events with the current states. This causes any panel
	 * communication status to be refreshed. This method is mainly expected to be called when
	 * the property changes in the developer environment or duet composer but this is not required.
	 */
	public void refresh()
	{
		if(m_mod != null)
		{
			m_mod.log(INFO, "DeviceUtil.refresh() called");
			// Posts the current flags even when they have not changed, unlike setOnlineState, so
			// panels can be refreshed on demand.
			m_mod.processDeviceOnLineEvent(new ModuleComponentEvent(m_mod,isDeviceOnLine(),1));
			m_mod.processDataInitializedEvent(new ModuleComponentEvent(m_mod,isDataInitialized(),1));

		}

	}

	/**
	 * Resets the DeviceUtil timelines and all of the variables associated with comm status.
	 * This is expected to be called whenever the properties are changed.
	 * @see #validateProperty(String, String)
	 */
	public void reinitialize()
	{
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.reinitialize() called");

		//Delete active timers
		killResponseTimer();

		//kill timelines
		if(tHeartBeatTimeline != null)
		{
			// Timelines are killed but not nulled, so handleOnlineEvent and startPolling can start
			// them again later.
			tHeartBeatTimeline.kill();
		}

		if(tDeQueTimeline != null)
		{
			tDeQueTimeline.kill();
		}

		if(tPollTimeline != null)
		{
			tPollTimeline.kill();
		}

		if(isIPControlEnabled() && tReConnectTimeline != null)
		{
			
			tReConnectTimeline.kill();
		}

		// The maximum timeout count is re-read here, so a changed Timeout_Count takes effect only
		// after reinitialize.
		setMaxTimeout(NumericUtil.atoi(getProperty(TIMEOUT_COUNT)));
		//close ip connection.
		//if the user has changed the ip address then a reconnect event
		//will dictate reconnect to with the new address information. if the
		//ip address is the same and the communication can no longer be
		//established then we mark the device offline and reconnect attempts
		//continue.
		if(isIPControlEnabled())
		{
			//close ip connection
			if(isConnected())
				ipClose();
		}


		// The online flag is left as it is; only data initialized is cleared here.
		if(isDataInitialized())
		{
			//Remove data initialized flag
			m_bInitialized = setDataInitializedState(false);
		}

		// The lock and pause flags are cleared to match the killed dequeue timeline. Otherwise
		// restartQueueTimeline would restart a timeline that was never paused.
		lockQueue(false);
		bQueueTimePaused = false;
	}

	public void dispose()
	{
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.dispose() called");

		// Set first and never cleared. From here on ipConnect, reconnect, handleOnlineEvent,
		// startPolling and startTimer do nothing, so callbacks still arriving during teardown
		// cannot start new work.
		bDisposing = true;
		
		try
		{
			if(isIPControlEnabled())
			{
				if(ipConnection != null)
				{
					ipClose();
					ipConnection.dispose();
					ipConnection = null;
				}
			}
		}
        catch (Exception e)		
        {
			System.out.println("Exception in dispose()" + e.toString());
			e.printStackTrace();
        }
        finally
        {
            //Delete active timers
    		killResponseTimer();

    		//kill timelines
    		if(tHeartBeatTimeline != null)
    		{
    			tHeartBeatTimeline.kill();
    			tHeartBeatTimeline = null;
    		}

    		if(tDeQueTimeline != null)
    		{
    			tDeQueTimeline.kill();
    			tDeQueTimeline = null;
    		}

    		if(tPollTimeline != null)
    		{
    			tPollTimeline.kill();
    			tPollTimeline = null;
    		}

    		if(isIPControlEnabled() && tReConnectTimeline != null)
    		{
    			tReConnectTimeline.kill();
    			tReConnectTimeline = null;
    		}
        }
	}

	/**
	 * Locks or unlocks the queue.
	 * @param bLock locks/unlocks the queue
	 */
	public void lockQueue(boolean bLock)
	{
		if(m_mod != null)
			m_mod.log(INFO, "lockQueue(" + bLock + ")");

		synchronized(sync)
		{
			bQueueLock = bLock;
		}
	}
	
	/**
	 * True if the queue is locked.
	 * @return the status of the queue lock
	 * @see #lockQueue
	 */
	public boolean isQueueLocked()
	{
		return bQueueLock;
	}
	
	/**
	 * Connects via IP Address/Port found in properties
	 * @return the result of the connect attempt, false if no attempt was made
	 */
	public boolean ipConnect()
	{
		if(bDisposing)
			return false;
		
		//The IP address is stored in the commons devices properties
		if(m_mod == null)
		{
			error("Common device not found");
			return false;
		}

		// m_bConnecting blocks overlapping attempts. It is cleared only in handleOnlineEvent and
		// handleOfflineEvent; until then every further call returns false.
		if(!isConnected() && !m_bConnecting)
		{
			m_mod.log(INFO, "connecting socket...");

			m_bConnecting = true;

			String ipAddress = getIPAddress(m_ipAddress);
			
			int nPort = NumericUtil.atoi(getProperty(IP_PORT));
			
			if(ipConnection == null)
			{
				// The socket object is created once and then reused. Later attempts only change
				// its address and port.
				ipConnection = new SocketConnection(ipAddress, nPort,1024, this);
			}
			else
			{
				ipConnection.setAddressAndPort(ipAddress, nPort);
			}

			return  ipConnection.connect();
		}

		return false;
	}
	
	/**
	 * Closes any open socket connections.
	 */
	public void ipClose()
	{
		if(m_mod != null)
			m_mod.log(INFO, "closing socket...");
		
		if(isConnected())
			ipConnection.disconnect();
	}

	/**
	 * Returns true if the common devices communication with the device is established.
	 * @return true if the socket is connected
	 * @see #isDeviceOnLine()
	 */
	public boolean isConnected()
	{
		boolean connected = false;
		
		if(ipConnection != null)
			connected = ipConnection.isConnected();
		
		return connected;
	}
	
	public void reconnect()
	{
		if(bDisposing)
			return;
		
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.reconnect() called");

		//restart the reconnect timeline with the configured time
		if(isIPControlEnabled() )
		{
			// Requires the reconnect timeline that initialize creates whenever IP control is on.
			// The shared array is updated and then reloaded.
			lReConnect[0] = NumericUtil.atol(getProperty(RECONNECT_TIME));
			tReConnectTimeline.reload(lReConnect);
			
			tReConnectTimeline.start();
		}
	}

	/**
	 * This method can be called by common device initalize methods. It starts
	 * the necessary timelines and timers.
	 */
	public void handleOnlineEvent()
	{
		if(bDisposing)
			return;
		
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.handleOnlineEvent() called");

		//A netlinx device should be set for devices that are serial interfaced and
		//for devices that use both ip and serial.
		if(isIPControlEnabled() == false)//the device is serial only
		{
			// On the serial path nothing starts without a NetLinx device. setCommPort is invoked
			// before the queue starts.
			if(m_dvDevice == null)
			{
				error("NetLinxDevice not found");
				return;
			}

			if(m_mod instanceof IDeviceListener)
			{
				((IDeviceListener) m_mod).setCommPort();
			}
		}

		if(isIPControlEnabled())
		{
			// The reconnect timeline is stopped once connected; reconnect() restarts it.
			if(tReConnectTimeline != null)
				tReConnectTimeline.kill();
			
			//Set this flag back to false because there is a connection at the point
			m_bConnecting = false;  
		}

		// Polling is not started here; that needs a separate call to startPolling.
		if(tDeQueTimeline != null)
			tDeQueTimeline.start();

		if(tHeartBeatTimeline != null)
			tHeartBeatTimeline.start();
	}

	/**
	 * Resets flags and reinitializes the common device.
	 */
	public void handleOfflineEvent()
	{
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.handleOfflineEvent() called");

		//No command response from device. Log timeout count
		if(isDeviceOnLine())
		{
			//No command response from device. Log timeout count
			incrementTimeout();
			// Example with a maximum of 3: the third consecutive offline event while online marks
			// the device offline and resets the count to 0. Earlier events only raise the count.
			if(getTimeoutCount() >=  getMaxTimeout())
			{

				if(m_mod != null)
					m_mod.log(INFO, "Setting device offline.");

				//Signal device offline
				setOnlineState(false);

				//Reset timeout count
				setTimeoutCount(0);
			}
		}


		// Data initialized is cleared on every offline event, whatever the timeout count.
		if(isDataInitialized())
		{
			//Remove data initialized flag
			setDataInitializedState(false);
		}

		if(isIPControlEnabled())
		{
			if(m_mod != null)
				m_mod.log(INFO, "Socket closed by peer");

			//Clear connecting flag
			m_bConnecting = false;
		}
		
		if(m_mod != null)
			m_mod.reinitialize();
	}

	/**
	 * Called when an error occurs on the socket. 
	 * @param error the socket error
	 */
	public void handleErrorEvent(int error)
	{
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.handleErrorEvent(" + error + ")");

		switch(error)
		{
			case SocketConnection.FAILED_CONNECT://socket connect failed
				if(m_mod != null)
					m_mod.log(INFO, "handleErrorEvent: socket failed to connect");	
				break;
			case SocketConnection.TIMEOUT://socket timed out
				if(m_mod != null)
					m_mod.log(INFO, "handleErrorEvent: socket timed out");
				break;
			default:
				if(m_mod != null)
					m_mod.log(INFO, "handleErrorEvent: unknown error - status [" + error + "]");
				break;
		}

		//Make sure socket is closed
		if(isIPControlEnabled() && isConnected())
			ipClose();
		//otherwise signal the common device that the device is offline
		else if(m_mod instanceof IDeviceListener)
			((IDeviceListener) m_mod).handleOfflineEvent();
	}
	
	public void handleTimelineEvent(Timeline timeline)
	{
		if(timeline == tDeQueTimeline)
		{
			if(m_mod instanceof IDeviceListener)
			{
				((IDeviceListener) m_mod).deQueue();
			}
		}
		else if(timeline == tPollTimeline)
		{
			if(m_mod instanceof IDeviceListener)
			{
				((IDeviceListener) m_mod).pollEvent();
			}
		}
		else if(timeline == tHeartBeatTimeline)
		{
			// After each heartbeat a 5000 ms response timer is started. Unless killResponseTimer
			// is called before it fires, handleTimerEvent counts a timeout.
			if(m_mod instanceof IDeviceListener)
			{
				((IDeviceListener) m_mod).heartbeatEvent();
			}

			/*
			 * Start the timer that is used to determine if communication
			 * was successful or not.
			 */
			startResponseTimer();

		}
		else if(timeline == tReConnectTimeline)
		{
			// Skipped while a connection is open or an attempt is still pending.
			if(isConnected() || m_bConnecting)
				return;

			ipConnect();
		}
	}
	

	public void handleTimerEvent(Timer timer)
	{
		if(timer == tResponseTimer)
		{
			if(m_mod != null)
				m_mod.log(INFO, "Response timer timed out.");
			
			// The field is cleared before anything else so startResponseTimer can create a fresh
			// timer on the next heartbeat. Otherwise the null check there would keep the expired
			// one forever.
			tResponseTimer = null;
			
			//release the lock on the queue
			lockQueue(false);

			if(isDeviceOnLine())
			{
				//Log timeout count
				incrementTimeout();
				// Same rule as handleOfflineEvent. Only the maximum-th consecutive timeout while
				// online posts the offline event, and the count is then reset to 0 for the next
				// cycle.
				if(getTimeoutCount() >=  getMaxTimeout())
				{
					if(m_mod != null)
						m_mod.log(INFO, "Setting device offline.");			

					//Signal device offline
					setOnlineState(false);

					//Reset timeout count
					setTimeoutCount(0);
				}
			}

			// The module is reinitialized on every timeout, even when the count is still below the
			// maximum.
			if(m_mod != null)
				m_mod.reinitialize();
		}
	}

	//*************************************************************
	//
	//								Socket events
	//
	//**************************************************************
	/**
	 * Passes data onto common device.
	 * @param bytesReceived the number of bytes received
	 * @param msg the data received
	 */
	public void handleReceive(int bytesReceived, byte[] msg)
	{
		//Pass any messages that were received onto the parent device
		if(m_mod != null)
		{
			// Only the first bytesReceived bytes are decoded, using the platform default charset.
			// The same buffer is then handed raw to the listener.
			m_mod.processPassBackEvent(new ModuleComponentEvent(m_mod,new String(msg,0,bytesReceived),1));

		}

		//Pass data onto common device
		if(m_mod instanceof IDeviceListener)
			((IDeviceListener)m_mod).handleIncomingData(bytesReceived, msg);
	}


	/**
	 * Signals the common device with online, offline or error events
	 * depending on the socket status.
	 * @param status the socket status
	 */
	public void handleSocketStatus(int status)
	{

		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.handleSocketStatus(" + status + ") called");		

		// 1 means connected and -2 means the peer went offline. Every other status is treated as
		// an error code.
		switch(status)
		{
			case SocketConnection.CONNECTED: //Tell device we were able to connect
				if(m_mod instanceof IDeviceListener)
				{
					((IDeviceListener) m_mod).handleOnlineEvent();
				}
				break;
			case SocketConnection.CLOSED: //peripheral offline
				if(m_mod instanceof IDeviceListener)
				{
					((IDeviceListener) m_mod).handleOfflineEvent();
				}
				break;

			default:
				if(m_mod instanceof IDeviceListener)
					((IDeviceListener) m_mod).handleErrorEvent(status);
				break;					
		}

	}


	
	//***********************************************************
	//
	//							Timers and Timelines
	//
	//***************************************************************/
	
	/**
	 * Kills the response timer.
	 */
	public void killResponseTimer()
	{
		if(tResponseTimer != null)
		{
			// stopTimer returns null, which clears the field.
			tResponseTimer = stopTimer(tResponseTimer,"tResponseTimer");
		}
	}

	/**
	 * Starts the response timer if it not already set. Triggers our response timer which
	 * allows us to determine how often a device is communicating with us. 
	 */
	public void startResponseTimer()
	{
		//Dont reset the response timer if it is already set
		if(tResponseTimer == null)
		{
			//Start response timer
			tResponseTimer = startTimer("tResponseTimer",TIME_OUT);
		}
	}
	
	/**
	 * Pauses the queue timeline.
	 */
	public void pauseQueueTimeline()
	{
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.pauseQueueTimeline() called");

		// The paused flag makes pause and restart idempotent; restart acts only after a pause.
		if(tDeQueTimeline != null && bQueueTimePaused == false)
		{
			tDeQueTimeline.pause();
			bQueueTimePaused = true;
		}
	}

	/**
	 * Restarts the queue timeline.
	 */
	public void restartQueueTimeline()
	{
		if(m_mod != null)
			m_mod.log(INFO, "DeviceUtil.restartQueueTimeline() called");


		if(tDeQueTimeline != null && bQueueTimePaused == true)
		{
			tDeQueTimeline.restart();
			bQueueTimePaused = false;
		}
	}

	/**
	 * Starts the polling timeline with the configured poll time.
	 */
	public void startPolling()
	{
		if(bDisposing)
			return;
		
		if(tPollTimeline != null && m_mod != null)
		{
			// The property is re-read on every start so a changed Poll_Time takes effect.
			lPollTime[0] = NumericUtil.atol(getProperty(POLL_TIME));
			tPollTimeline.reload(lPollTime);
			tPollTimeline.start();

			m_mod.log(INFO, "Polling started...");
		}
	}

	
	//***********************************************************
	//
	//					Feedback event handlers
	//
	//***********************************************************
	/**
	 * Posts string events from character arrays.
	 * @param msg the event message
	 * @param advEv the advanced event that gets passed back to the 'parent' device.
	 * @param zone the channel zone.
	 * @param device the netlinx device port.
	 */
	public void fnSendStringFeedback(String msg, AdvancedEvent advEv, int zone, Object device)
	{
		if(m_mod == null)
		{
			error("Common device not found");
			return;
		}

		String response = new String(msg);

		//Build string feedback event
		Event ev = new Event();

		// A non-null device must be a NetLinxDevice or the cast throws. With a null device, ev.dps
		// is left as Event creates it.
		if(device != null)
			ev.dps = ((NetLinxDevice)device).getDPS();

		ev.type = 64;//string event
		ev.dataType = 9;//DataTypeEnum.DTE_String
		// Encoded with the platform default charset.
		ev.dataValue = response.getBytes();

		ModuleComponentEvent e = new ModuleComponentEvent(m_mod, advEv, ev, zone);

		m_mod.processAdvancedEvent(e );
	}

	/**
	 * Posts level events. 
	 * @param levelID the id of the level to send.
	 * @param levelValue the level increment to send.
	 * @param advEv the advanced event that gets passed back to the 'parent' device.
	 * @param zone the channel zone.
	 * @param device the netlinx device port.
	 */
	public void fnSendLevelFeedback(int levelID, int levelValue,AdvancedEvent advEv, int zone, Object device)
	{
		if(m_mod == null)
		{
			error("Common device not found");
			return;
		}

		Event ev = new Event();//Build command response

		if(device != null)
			ev.dps = ((NetLinxDevice)device).getDPS();

		ev.idx = levelID;
		ev.type = 16;//level event
		ev.dataType = 1;//DataTypeEnum.DTE_Integer
		// The value is sent as given; it is not clamped to MIN_LVL..MAX_LVL.
		ev.dataValue = new Level(levelValue);

		ModuleComponentEvent e = new ModuleComponentEvent(m_mod, advEv, ev, zone);

		m_mod.processAdvancedEvent(e);
	}

	
	/**
	 * Posts channel events. 
	 * @param chanID the id of the channel to turn on or off.
	 * @param chanValue true = channelOn, false = channelOff
	 * @param advEv the advanced event that gets passed back to the 'parent' device.
	 * @param zone the channel zone.
	 * @param device the netlinx device port.
	 */
	public void fnSendChannelFeedback(int chanID, boolean chanValue,AdvancedEvent advEv, int zone, Object device)
	{
		if(m_mod == null)
		{
			error("Common device not found");
			return;
		}

		Event ev = new Event();//Build command response

		if(device != null)
			ev.dps = ((NetLinxDevice)device).getDPS();

		ev.idx = chanID;
		// Channel events carry only the index and the on or off type; no data value is set.
		ev.type = (chanValue ? 4 : 8);//channel on : channel off

		ModuleComponentEvent e = new ModuleComponentEvent(m_mod, advEv, ev, zone);

		m_mod.processAdvancedEvent(e);
	}
	
	//***********************************************************
	//
	//					NetLinx Serial Functionality
	//
	//***********************************************************
	/**
	 * Gets and validates the baud rate. If the stored rate is invalid the
	 * validated rate is written back to the properties.
	 * @param sDefaultRate the default baud rate
	 * @param sValidRates valid baud rates
	 * @return the new baud rate.
	 */
	public String fnGetBaudRate(String sDefaultRate, String[] sValidRates)
	{
		if(m_mod == null)
		{
			error("Common device not found");
			return null;
		}

		String rate;

		rate = getProperty(BAUD_RATE);

		String newrate = ValidateUtil.validateBaudRate(rate, sValidRates, sDefaultRate);

		// The property is written back only when validation changed the stored rate.
		if(rate.equals(newrate) == false)
		{
			m_mod.log(INFO, "Changing Baud rate to " + newrate);
			setProperty(BAUD_RATE, newrate);	
		}


		return newrate;
	}

	
	/**
	 * On multi device systems we often need to know the device ID.
	 * @param sDefaultID the default device id
	 * @param nMinID the min device id
	 * @param nMaxID the max device id
	 * @return byte id the decimal device id
	 */
	public byte fnGetDeviceID(String sDefaultID, int nMinID, int nMaxID)
	{
		if(m_mod == null)
		{
			error("Common device not found");
			return 0;
		}

		String id;

		id = getProperty(DEVICE_ID);

		String newID = ValidateUtil.validateDeviceID(id, nMinID, nMaxID, sDefaultID);

		if(id.equals(newID) == false)
		{
			m_mod.log(INFO, "Invalid value for the Device ID Property. Setting default.");
			setProperty(DEVICE_ID, newID);	
		}


		// The parsed id is narrowed to a byte, so ids from 128 to 255 come back negative: 200
		// becomes -56. Callers that need 0..255 must mask the result with 0xFF.
		return (byte)(NumericUtil.ATOI(newID));
	}
	
	/**
	 * Updates the common devices online state. When setting the state to the current
	 * state we don't take any action. If the state is different than we:
	 * <ul>
	 * <li>update the state flag</li>
	 * <li>Post an event</li>
	 * </ul>
	 * @param state the new online state
	 * @return state the boolean state flag
	 */
	public boolean setOnlineState(boolean state)
	{
		//Get a handle to the common device
		if(m_mod == null)
		{
			error("Common device not found");
			return false;
		}

		// Compares against the module's flag, not m_bOnline, and posts an event only on a change.
		// The requested state is returned either way, except that false is returned when there is
		// no module.
		if(m_mod.isDeviceOnLine() != state)
		{
			m_bOnline = state;
			
			m_mod.processDeviceOnLineEvent(new ModuleComponentEvent(m_mod,state,1));
		}

		return state;
	}

	/**
	 * Updates the common devices data initialized flag. When setting the state to the 
	 * current state we don't take any action. If the state is different than we:
	 * <ul>
	 * <li>update the state flag</li>
	 * <li>Post an event</li>
	 * </ul>
	 * @param state
	 * @return state the boolean state flag
	 */
	public boolean setDataInitializedState(boolean state)
	{
		//Get a handle to the common device
		if(m_mod == null)
		{
			error("Common device not found");
			return false;
		}

		// Same rule as setOnlineState: the event is posted only when the module's flag differs
		// from the requested state.
		if(m_mod.isDataInitialized() != state)
		{
			m_bInitialized = state;

			m_mod.processDataInitializedEvent(new ModuleComponentEvent(m_mod,state,1));
		}

		return state;
	}

	
	/**
	 * IP Address can be stored as IP_Address or IP-Address. We use the former but some
	 * modules may use the latter. This method checks both possibilities
	 * @param defaultIP
	 * @return addr the ip address
	 */
	public String getIPAddress(String defaultIP)
	{
		if(m_mod == null)
		{
			error("Common device not found");
			return null;
		}

		// IP_Address is checked before IP-Address. If neither is set, the default is stored under
		// IP_Address.
		String addr = getProperty(IP_ADDRESS);

		if(addr!= null && addr.length() > 0)
			return addr;

		addr = getProperty("IP-Address");

		if(addr!= null && addr.length() > 0)
			return addr;

		//Couldn't find the ip address
		if(m_mod != null) m_mod.log(INFO, "Invalid value for the IP Address Property. Setting default.");			

		setProperty(IP_ADDRESS, defaultIP);

		return defaultIP;
	}

	/**
	 * Determines if the the device will benefit from having an ip connection as well as
	 * determining if the device serial device is IP controlled or not.
	 * @throws IllegalArgumentException Device-Category not defined!
	 * @throws NullPointerException Module properties unavailable!
	 * @return 1 = IP only, 2 = Mixed, 3 = Serial only, 0 = null
	 */
	public int isIPControlled() throws IllegalArgumentException, NullPointerException
	{
		int nIPType = 0;
		
		if(m_mod != null)
		{
			// Device-Category is upper-cased and matched by substring. "IP" gives 1. "IP/RS-232"
			// gives 1 when a valid address is stored and 2 otherwise. "RS-232" or "SERIAL" gives
			// 3. "IP Controlled" gives 1 only with a valid address and otherwise falls through to
			// 0.
			String deviceType = getProperty("Device-Category");

			//Make sure the property exists
			if(deviceType != null)
			{
				if(deviceType.length() > 0)
				{
					deviceType = deviceType.toUpperCase();

					//This device has IP capabilities
					if(deviceType.equals("IP"))
						nIPType = 1;//IP ONLY
					else if((deviceType.indexOf("IP") > -1) && ((deviceType.indexOf("SERIAL") > -1) || (deviceType.indexOf("RS-") > -1)  ) )// IP & Serial
					{
						String ipAddress = getProperty(IP_ADDRESS);

						if(ipAddress == null || ipAddress.length() == 0)
							ipAddress = getProperty("IP-Address");

						//Validating the address allows module providers to use
						//a <default> parameter Value instead of just an empty string.
						if(ValidateUtil.isValidIP(ipAddress))
						{
							nIPType = 1;//IP ONLY
						}
						else
						{
							nIPType = 2;
						}
					}
					else if(deviceType.indexOf("SERIAL") > -1 || deviceType.indexOf("RS-") > -1)
					{
						nIPType = 3;//SERIAL ONLY
					}
					else //HACK: the device type could be miss entered as "IP Controlled" so we check for the
					{ //string 'IP' in the title.

						if(deviceType.indexOf("IP") >= 0)
						{
							String ipAddress = getProperty(IP_ADDRESS);

							if(ipAddress == null || ipAddress.length() == 0)
								ipAddress = getProperty("IP-Address");

							//Validating the address allows module providers to use
							//a <default> parameter Value instead of just an empty string.
							if(ValidateUtil.isValidIP(ipAddress))
							{
								nIPType = 1;//IP ONLY
							}
						}
					}
					
				}//property length check
				else
				{
					// An empty category throws IllegalArgumentException and a missing one throws
					// NullPointerException. initialize catches both and returns before any
					// timeline is created.
					throw new IllegalArgumentException("Device-Category not defined!");
				}
				
			}//property null check
			else
			{
				throw new NullPointerException("Device-Category not defined!");
			}
			
		}//module exists
		else
		{
			throw new NullPointerException("Module properties unavailable!");
		}
		
		return nIPType;
	}

	
	/**
	 * This method will return true for devices that are serial devices or that
	 * have a valid DPS.
	 * @throws NullPointerException
	 * @param dev
	 * @return true if is serial device
	 */
	public boolean isSerialControlled(NetLinxDevice dev) throws NullPointerException
	{
		boolean bSerial = false;
		
		//The device must be defined
		if(dev != null)
		{
			// The cast to Object keeps the instanceof test compiling whatever the relationship
			// between the two declared types. A SerialDevice counts as serial regardless of its
			// DPS.
			if((Object) dev instanceof SerialDevice)
			{
				bSerial = true;
			}
			else //Check the device address
			{
				bSerial = ValidateUtil.isValidDPS(dev.getDPS());
			}

		}
		else
		{
			// A null device throws instead of returning false.
			throw new NullPointerException("Invalid NetLinx Device passed in!");
		}
		
		return bSerial;
	}
	
	/**
	 * Dynamic devices are defined by setting a non-empty 'Dynamic-Type' property.
	 * @throws NullPointerException
	 * @return true if module is a dynamic device
	 */
	public boolean isDynamicDevice()
	{
		boolean bDynamic = false;
		
		if(m_mod != null)
		{
			//Try to get the dynamic type
			String dynamicType = getProperty("Dynamic-Type");

			//Make sure the property is defined
			if(dynamicType != null)
			{
				if(dynamicType.length() > 0)
				{
					// Only a non-empty Dynamic-Type counts; a missing module throws.
					bDynamic = true;
				}
			}
		}
		else
		{
			throw new NullPointerException("Module properties unavailable!");	
		}
		
		return bDynamic;
	}

	/**
	 * Virtual devices do not always have a device id that is composed of <system: device: port>.
	 * To simulate this all virtual devices restore this value to a custom property
	 * @return DPS the object containing the device id
	 */
	public DPS  getVirtualDPS()
	{
		//Get the virtual device address 
		String vdStr;

		if(m_mod == null)
		{
			error("Common device not found");
			return null;
		}

		vdStr = getProperty("Duet-Device");

		// The Duet-Device property holds the address string that is parsed into a DPS.
		if(vdStr == null || vdStr.length() == 0)
		{
			error("Virtual device not found"); 
			return null;
		}
		DPS virtualDPS =  new DPS(vdStr);

		return virtualDPS;
	}

	/**
	 * When using Virtual devices it often required to map port numbers to advanced messages.
	 * This method attempts to detect whether we are dealing with a virtual (main | 0) or assigned device
	 *(main | nPort) 
	 * @param eventDPS
	 * @return index - main: 0, sub: nPort
	 */
	public int getAdvancedIndex(DPS eventDPS)
	{
		int index = 0;//Main index | 0 | 
		DPS virtualDPS = getVirtualDPS();

		if(eventDPS.getDevice() == virtualDPS.getDevice()  || 
				eventDPS.getSystem() == virtualDPS.getSystem())
		{	
			// The event's port is returned when either its device or its system matches the
			// virtual DPS; otherwise the index is 0.
			index = eventDPS.getPort(); 
		}

		return index;
	}

	//***********************************************************
	//
	//					File Methods and Attributes
	//
	//***********************************************************

	/**
	 * Determines if the file name is free of invalid characters and reserved device names.
	 * @param strFileName the name of the file to inspect
	 */
	public boolean IsFileNameValid(String strFileName)
	{
		String strReservedName = "";
		
		String strmsg = "";
		
		//check for invalid characters
		if(		(strFileName.indexOf("?") != -1) || (strFileName.indexOf("\"") != -1) ||
				(strFileName.indexOf(">") != -1) || (strFileName.indexOf("<") != -1) ||
				(strFileName.indexOf("|") != -1) || (strFileName.indexOf("/") != -1)	||
				(strFileName.indexOf("*") != -1) )
		{
			strmsg = "The " + strFileName + " has invalid characters.";
			System.out.println(strmsg);
			return false;
		}

		// Reserved names are checked only against the last path component and must match exactly,
		// so "COM1.txt" passes.
		File splitFile= new File(strFileName);
		
		String strName = splitFile.getName();
		
		String strMsgFormat = "%s is a reserved device name and cannot be used for a files.";

		//check for reserved names
		//COM1 - COM10
		for(int i=0; i<10; ++i)
		{
			// Covers COM1..COM10 and LPT1..LPT10.
			strReservedName = "COM" + (i+1); 

			if(strName.compareToIgnoreCase(strReservedName) == 0)
			{
				// The format has a single %s, so only the first element is used.
				Object msgList[] = new Object[3];

				msgList[0] = strReservedName;

				strmsg = FormatUtil.sprintf(strMsgFormat,  msgList);

				System.out.println(strmsg);

				return false;
			}

			//LPT1- LPT10
			strReservedName = "LPT"+ (i+1);
			
			if(strName.compareToIgnoreCase(strReservedName) == 0)
			{
				Object msgList[] = new Object[3];

				msgList[0] = strReservedName;

				strmsg = FormatUtil.sprintf(strMsgFormat,  msgList);

				System.out.println(strmsg);

				return false;
			}
		}

		//NUL
		if(strName.compareToIgnoreCase("NUL") == 0)
		{
			Object msgList[] = new Object[3];

			msgList[0] = "NUL";

			strmsg = FormatUtil.sprintf(strMsgFormat,  msgList);

			System.out.println(strmsg);

			return false;
		}

		//PRN
		if(strName.compareToIgnoreCase("PRN") == 0)
		{
			Object msgList[] = new Object[3];

			msgList[0] = "PRN";

			strmsg = FormatUtil.sprintf(strMsgFormat,  msgList);

			System.out.println(strmsg);

			return false;
		}

		//AUX
		if(strName.compareToIgnoreCase("AUX") == 0)
		{
			Object msgList[] = new Object[3];

			msgList[0] = "AUX";

			strmsg = FormatUtil.sprintf(strMsgFormat,  msgList);

			System.out.println(strmsg);

			return false;
		}

		//CON
		if(strName.compareToIgnoreCase("CON") == 0)
		{
			Object msgList[] = new Object[3];

			msgList[0] = "CON";

			strmsg = FormatUtil.sprintf(strMsgFormat,  msgList);

			System.out.println(strmsg);

			return false;
		}

		return true;
	}

	
	//**************************************************************
	//
	//								Timers and Timelines
	//
	//**************************************************************
	
	/**
	 * Creates and starts a timer. The name is only used for logging.
	 * @param name human readable name to associate with timer
	 * @param lTime timer duration in milliseconds
	 */
	public Timer startTimer(String name, long lTime)
	{
		if(bDisposing)
			return null;
		
		if(m_mod != null)
			m_mod.log(INFO,"startTimer(" + name + ", " + lTime + ")"); 
		
		// The timer reports back to handleTimerEvent on this object. After dispose this method
		// returns null, so startResponseTimer leaves the field empty.
		Timer timer = new Timer(this, lTime);
		
		timer.start();
		
		return timer;
	}
	
	/**
	 * Cancels the timer. Returns null when a timer was cancelled.
	 */
   	public Timer stopTimer(Timer timer, String name)
	{
		if(timer != null)
		{
   			if(m_mod != null)
   				m_mod.log(INFO,"stopTimer(" + name + ")");
   			
   			timer.cancel();
   			// The return value is always null, so callers can clear their field by assigning it.
   			timer = null;
		}
    	
    	return timer;
	}
   	
   	
    public void setCTSEnable(boolean on)
    {
    	// Passing false sends nothing.
    	if(on)
			 m_dvDevice.sendCommand("CTSPSH");
    }
    
    public void setBaud(String baud)
    {
    	 m_dvDevice.sendCommand("SET BAUD " + baud);
    }
    
    public void setBaud(String baud, boolean temporary)
    {
    	// TSET is sent only when temporary is requested and the device id is above 255; otherwise
    	// SET is sent.
    	if( (NetLinxSystemUtil.getDeviceID(m_dvDevice.getDPS()) > 255) && temporary )
    	{
    		m_dvDevice.sendCommand("TSET BAUD " + baud);
    	}
    	else
    	{
    		m_dvDevice.sendCommand("SET BAUD " + baud);
    	}
    	
    }

    public void setCharDelay(int time)
    {
    	 // Rounds up to the next multiple of 100 before dividing, so 250 becomes 3 and sends
    	 // "CHARD-3". Results of 256 or more are divided by 10 again and sent as CHARDM: 30000
    	 // gives 300, then 30, sending "CHARDM-30". 300000 gives 3000, then 300, which is clamped
    	 // to 255.
    	 time = (time + 99)/100;
 		
 		if(time < 256)
 		{
 			m_dvDevice.sendCommand("CHARD-" + time);
 		}
 		else
 		{
 			time = time/10;
 			
 			if(time > 255)
 			{
 				time = 255;
 			}
 			
 			m_dvDevice.sendCommand("CHARDM-" + time);
 		}
    	
    }
    
    public void set9BitMode(boolean on)
    {
    	if(on)
    		m_dvDevice.sendCommand("B9MON");
    	else
    		m_dvDevice.sendCommand("B9MOFF");
    }
    
    public void setReceiveEnable(boolean on)
    {
    	if(on)
    		m_dvDevice.sendCommand("RXON");
    	else
    		m_dvDevice.sendCommand("RXOFF");
    }
    
    public void setHardwareHandshake(boolean on)
    {
    	if(on)
    		m_dvDevice.sendCommand("HSON");
    	else
    		m_dvDevice.sendCommand("HSOFF");
    }
    
    public void setSoftwareHandshake(boolean on)
    {
    	if(on)
    		m_dvDevice.sendCommand("XON");
    	else
    		m_dvDevice.sendCommand("XOFF");
    }
	/**
	 * Common device sendString method proxy.
	 * @param msg the string to send out.
	 */
	public void sendString(byte[] msg)
	{
		System.out.println("DeviceUtil.sendString 1");
		
		// Socket write failures are logged, not thrown. The serial path requires m_dvDevice to be
		// set.
		if(isIPControlEnabled())
		{
			try
			{
				System.out.println("DeviceUtil.sendString 2");

				ipConnection.write(msg);
			}
			catch(Exception e)
			{
				if(m_mod != null)
					m_mod.log(INFO, "sendString: write failed " + new String(msg));
			}
		}
		else
		{
			System.out.println("DeviceUtil.sendString 3");

			m_dvDevice.sendString(msg);
		}
	}
	
	//**************************************************************
	//
	//								Message helpers
	//
	//**************************************************************
	/**
	 * Posts error messages.
	 * @param str the error message to log.
	 */
	private void error(String str)
	{
		Logger.error("DeviceUtil", str);
	}
	
	//************************************************************
	//
	//								Message Parsing
	//
	//************************************************************
	/**
	 * Strips off the filename,1,*0000*[[" and the trailing quote
	 * or filename,1,*0000*[[] and the trailing ']' to generate a
	 * nice clean data only message.
	 * @param msg the message to parse.
	 * @param attributeCode the 4 digit attribute code.
	 * @return msg the parsed message.
	 */
	public ByteBuffer getData(ByteBuffer msg, String attributeCode)
	{
		//Verify it is the right data type
		if(msg.indexof("*" + attributeCode + "*") > 0 )
		{
			//remove the attribute code
			msg = msg.delete(msg.indexof("[[") + 2);
			
			//Remove trailing parameter
			if(msg.indexof("]") < 0)
				return null;
					
			msg = msg.delete(msg.indexof("]") + 1);
			
			//Strip trailing ']'
			if(msg.indexof("[") >= 0)
			{
				msg = msg.substring(3, msg.length() - 1);
			}
			else if(msg.indexof('"') >= 0)
			{
				msg = msg.substring(2);
			}
			
			return msg; 
		}
		
		// Null when the "*code*" marker is missing or starts at index 0. A message without ']'
		// also yields null.
		return null;
	}
}
