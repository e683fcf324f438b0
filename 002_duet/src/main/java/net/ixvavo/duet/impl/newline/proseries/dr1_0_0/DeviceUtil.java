/*
 * Wraps the routine work of one device driver module: connecting by TCP socket or serial port,
 * timing, properties and the state events the module reports. The owning Module is set first and
 * then initialize() reads the module's "Device-Category" property to pick IP, IP-or-serial or
 * serial control, builds the heartbeat, dequeue and poll timelines, and for IP also starts a
 * reconnect timeline. Socket status, data events and timeline and timer ticks arrive here and are
 * mostly forwarded to the module when it implements IDeviceListener. Those handlers share flags
 * such as initialConnection, blockFalseState, m_bConnecting and bDisposing. After dispose() sets
 * bDisposing, later connect, poll, timer and online calls return without acting.
 */
package net.ixvavo.duet.impl.newline.proseries.dr1_0_0;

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
import com.amx.duet.devicesdk.base.TypeSafeEnumBase;
import com.amx.duet.devicesdk.component.IPreAmpComponent;
import com.amx.duet.devicesdk.type.SurroundMode;
import com.amx.duet.util.Timeline;
import com.amx.duet.util.TimelineListener;
import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.io.File;
import java.util.Properties;

import net.ixvavo.duet.helpers.newline.proseries.dr1_0_0.WakeOnLanUtil;
import net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0.IDeviceListener;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Logger;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ValidateUtil;
import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnection;
import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnectionListener;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.NumericUtil;

/**
 * Device Utilities: this class just wraps up some common tasks for devices
 * it is not required to be implemented
 */
public class DeviceUtil implements TimelineListener, TimerListener, SocketConnectionListener
{
    /**
     * Lower and upper bounds that validateProperty hands to ValidateUtil when a Poll_Time or
     * Reconnect_Time value is checked.
     */
    public static final int POLL_TIME_MIN = 1000;
    public static final int POLL_TIME_MAX = 300000;
    public static final int RECONNECT_TIME_MIN = 1000;
    public static final int RECONNECT_TIME_MAX = 60000;
    
    /**
     * Starting values: DEFAULT_CONNECT_TIME seeds the reconnect interval and the Reconnect_Time
     * property, DEFAULT_QUEUE_TIME the dequeue interval, DEFAULT_HEART_TIME the heartbeat
     * interval, and DEFAULT_TIMEOUT_COUNT both nMAX_TIMEOUT and the Timeout_Count property.
     */
    public static final int DEFAULT_POLL_TIME = 60000;
    public static final int DEFAULT_CONNECT_TIME = 30000;
    public static final int DEFAULT_QUEUE_TIME = 200;
    public static final int DEFAULT_HEART_TIME = 15000;
    public static final int DEFAULT_TIMEOUT_COUNT = 3;   
    /**
     * Response timeout used by the no-argument startResponseTimer; startTimer treats it as
     * milliseconds.
     */
    public static final long TIME_OUT = 10000;

    // Module program property defines for property list
    public static final String BAUD_RATE                  			= "Baud_Rate";
    /**
     * Canonical property key spellings; getPropertyKey and validateProperty map any case variant
     * of a key onto one of these strings before it is stored.
     */
    public static final String PASSWORD                 			= "Password";
    public static final String USERNAME                 			= "User_Name";
    public static final String POLL_TIME                  			= "Poll_Time";
    public static final String DEVICE_ID                  			= "Device_ID";
    public static final String IP_PORT                    			= "Port";
    public static final String IP_ADDRESS                 			= "IP_Address";
    public static final String MAC_ADDRESS                 			= "MAC_Address";
    public static final String TIMEOUT_COUNT              			= "Timeout_Count";
    public static final String RECONNECT_TIME             			= "Reconnect_Time";
    public static final String SYSTEM_DIAGNOSTIC        			= "System_Diagnostic";
    /**
     * Return codes of isIPControlled; it returns 0 when the category matches none of its cases.
     */
    public static final int IP_ONLY       							= 1;
    public static final int IP_SERIAL     							= 2;
    public static final int SERIAL_ONLY   							= 3;
    /**
     * MAX_LVL is the upper bound validateProperty passes when checking a Device_ID value.
     */
    public static final int MIN_LVL          						= 0;
    public static final int MAX_LVL       							= 255;
    public static final int MIN_ADJUST       						= -255;
    public static final int MAX_ADJUST    							= 255;
 
    // Log levels
    public static final int DEBUG               = 4;
    public static final int INFO                = 4;
    public static final int WARNING             = 4;
    public static final int ERROR               = 4;
    
    // class members
    private Module m_mod = null;
    /**
     * Cached online flag, set from setOnlineState's return value; isDeviceOnLine reads it, and the
     * timeout counting in handleOfflineEvent and handleTimerEvent only runs while it is true.
     */
    private boolean m_bOnline = false;         // Initialize variables
    private boolean m_bInitialized = false;
    /**
     * Used for serial commands and sendString when IP control is off, and handleDataEvent drops
     * any event whose DPS differs from this device's.
     */
    private NetLinxDevice m_dvDevice = null;   // serial at port level or IP at port 0
    /**
     * Created by the first ipConnect that has a usable address and reused by later attempts;
     * dispose closes and releases it.
     */
    private SocketConnection ipConnection = null;
    private boolean m_bIPControlled = false;
    /**
     * Set when a socket attempt begins and cleared by handleOnlineEvent, handleOfflineEvent or an
     * unusable address, so overlapping attempts and reconnect ticks are skipped while one is
     * pending.
     */
    private boolean m_bConnecting = false;  
    /**
     * One-element arrays because Timeline takes an array of times; writing element 0 and calling
     * reload changes the interval of the running timeline.
     */
    private long lReConnect[] = new long[] { DEFAULT_CONNECT_TIME };   // Reconnect timeline
    private Timeline tReConnectTimeline = null;
    private long lDeQueTime[] = new long[] { DEFAULT_QUEUE_TIME };     // Dequeue timeline
    private Timeline tDeQueTimeline = null;
    private long lPollTime[] = new long[] { DEFAULT_POLL_TIME };       // Poll timeline
    private Timeline tPollTimeline = null;
    private long lHeartBeatTime[] = new long[] { DEFAULT_HEART_TIME }; // Set Heart Beat timeline
    private Timeline tHeartBeatTimeline = null;
    /**
     * At most one response timer exists; null means none is running, which is what
     * startResponseTimer checks.
     */
    private Timer tResponseTimer = null;
    private int nMAX_TIMEOUT = DEFAULT_TIMEOUT_COUNT;
    /**
     * Counts misses (response timeouts or offline events while online); it resets to 0 once it
     * reaches nMAX_TIMEOUT.
     */
    private int  m_nTimeoutCount = 0;
    /**
     * While true, setOnlineState and setDataInitializedState refuse any change to false.
     */
    private boolean m_bSystemDiag = false;
    /**
     * Together with bQueueing, stops pauseQueueTimeline and restartQueueTimeline from acting twice
     * in a row.
     */
    private boolean bQueueTimePaused = false;
    private boolean bQueueLock = false;
    /**
     * Lock object guarding writes to bQueueLock.
     */
    private Object sync = new Object();
    /**
     * Allowed baud rates handed to ValidateUtil.validateBaudRate; m_baud is the fallback value for
     * an invalid rate.
     */
    private String[] m_rates = null;
    private int m_baud = 9600;
    /**
     * Fallback address that validateProperty substitutes when an IP_Address value fails
     * validation.
     */
    private String m_ipAddress = "255.255.255.255";
    /**
     * Static, so every instance sees the last address and MAC accepted by any instance's
     * validateProperty; ipConnect reads the MAC for its wake-on-LAN packet.
     */
    private static String deviceIpAddress = "";
    private static String deviceMacAddress = "";
    /**
     * Secondary property store, read or written only when the module's own property access throws.
     */
    Properties m_props = null;
    /**
     * Set once in dispose and not cleared in this class, so connect, reconnect, polling, timers
     * and online handling stay disabled afterwards.
     */
    private boolean bDisposing = false;
    private boolean bPolling = false;
    private boolean bHeartbeating = false;
    private boolean bQueueing = false;
    /**
     * Set true when an online event arrives and cleared by ipConnect and reinitialize; while true,
     * reconnect and intitializeConnection schedule nothing, handleOfflineEvent does nothing, and
     * handleErrorEvent neither closes the socket nor forwards an offline event.
     */
    private boolean initialConnection = false;  // used to block spurious ipConnect's
    /**
     * Set true with every online event and not cleared in this class; once true, setOnlineState
     * and setDataInitializedState treat every requested state as true.
     */
    private boolean blockFalseState = false;  // used to block spurious onlines
    /**
     * Key and value pair returned by validateProperty; both default to empty strings.
     */
    public class Property { public String key = "", value = ""; }


    // Constructors
    public DeviceUtil() {}
    /**
     * Sets the module only; initialize is not run, so the timelines stay null and the start and
     * kill helpers do nothing until initialize is called.
     */
    public DeviceUtil(Module mod) 
    {
	    setCommonDevice(mod); 
    }
     
    public DeviceUtil(Module mod, NetLinxDevice nd, Properties props) 
	{
		// The module must be set before initialize, which reads Device-Category and other
		// properties through it; m_props is assigned first so that the fallback store is already
		// there if module property access throws.
		setCommonDevice(mod); 
        m_props = props;
        
        initialize(nd);
	}
	
	protected void initialize(NetLinxDevice nd) 
    {
    	// Without a module no properties can be read, so no control mode is chosen and no
    	// timelines are built.
    	if(m_mod == null)
    	{
            error("Common device not found");
    		return;
    	}
        
        log(DEBUG, "DeviceUtil.initialize(nd) called");
	    
    	try 
        {
            // Throws when Device-Category is empty or missing; the catch below logs it, and then
            // none of the timelines are created.
            int nDeviceType = isIPControlled(); 
            
            if (nDeviceType == IP_ONLY) 
            { 
                // IP_ONLY uses the socket alone, so no NetLinx device is stored even if one was
                // passed in.
                enableIPControl(true); 
                
                initialConnection = false;  
            }
            else if (nDeviceType == IP_SERIAL) 
            { 
                // With both modes possible, a missing device or one whose DPS is not valid falls
                // back to socket control; otherwise the serial device is kept and IP control stays
                // off.
                if (nd == null || !ValidateUtil.isValidDPS(nd.getDPS()))
                { 
                    enableIPControl(true); 
                } 
                else
                { 
                    setNetLinxDevice(nd);
                }
            }
            else if(nDeviceType == SERIAL_ONLY) 
            { 
                setNetLinxDevice(nd); 
            }
            
            // The heartbeat, queue and poll timelines are only built here; startHeartbeatTimeline,
            // startQueueTimeline and startPolling start them later, normally from
            // handleOnlineEvent or the module.
            tHeartBeatTimeline = new Timeline(this, lHeartBeatTime, true, -1); // Heart Beat timeline
            tDeQueTimeline = new Timeline(this, lDeQueTime, true, -1); // Queue/Send timeline
            tPollTimeline = new Timeline(this, lPollTime, true, -1); // Polling timeline
            // Only IP-controlled instances get a reconnect timeline, started at once so its first
            // tick calls ipConnect; the Reconnect_Time property is overwritten with the default
            // here.
            if (isIPControlEnabled()) 
            {
                setProperty(RECONNECT_TIME, NumericUtil.ltoa(DEFAULT_CONNECT_TIME));
                tReConnectTimeline = new Timeline(this, lReConnect, true, -1); // IP timeline
                tReConnectTimeline.start();
            }
            // Initialization writes the default poll time and timeout count into the properties,
            // replacing any values held before.
            setProperty(POLL_TIME, NumericUtil.ltoa(DEFAULT_POLL_TIME));    
            setProperty(TIMEOUT_COUNT, NumericUtil.itoa(DEFAULT_TIMEOUT_COUNT));
        } 
        catch (Exception e) 
        { 
            error("Exception in DeviceUtil initialize() - " + e.toString());
            // The stack trace is printed only when the module's debug state equals DEBUG.
            if ((m_mod != null) && (DEBUG == m_mod.getDebugState()))
                e.printStackTrace();
        }
    }                               
           
    public void setCommonDevice(Module mod)	{ m_mod = mod; }
    public Module getCommonDevice() { return m_mod; }
    
   
    public boolean isDeviceOnLine() { return m_bOnline; }      
    public boolean isDataInitialized() { return m_bInitialized; }
    
     
	public void setNetLinxDevice(NetLinxDevice nd) { m_dvDevice = nd; }
	public NetLinxDevice getNetLinxDevice() { return m_dvDevice; }
	
	
	/**
	 * Number of misses that handleOfflineEvent and handleTimerEvent allow before acting;
	 * reinitialize reloads it from the Timeout_Count property.
	 */
	public void setMaxTimeout(int count) { nMAX_TIMEOUT = count; }
	public int getMaxTimeout() { return nMAX_TIMEOUT; }
    
	
	public void setTimeoutCount(int count) { m_nTimeoutCount = count; }
    /**
     * Only counts up; the caller resets the count through setTimeoutCount once it reaches the
     * maximum.
     */
    public void incrementTimeout() { m_nTimeoutCount++; }
    public int getTimeoutCount() { return m_nTimeoutCount; }
	
    
    public void setValidBaudRates(String[] rates) { m_rates = rates; }
    public String[] getValidBaudRates() { return m_rates; }
	
    
    public void setDefaultBaudRate(int rate) 
    {
        // m_baud becomes the fallback used by validateProperty and the property is overwritten
        // with it.
        m_baud = rate;   
        setProperty(BAUD_RATE, NumericUtil.itoa(m_baud));
    }
	
    
    public void setDefaultIPAddress(String ipAddress) 
    {
        // Stores the fallback used when a later IP_Address value fails validation, and also writes
        // it as the current property.
        m_ipAddress = ipAddress;
        setProperty(IP_ADDRESS, ipAddress); 
    }
    
    
    public void setDefaultIPAddress(String ipAddress, int port) 
    {
        // Sets the address first, then writes the port as a decimal string, e.g. 23 becomes "23".
        setDefaultIPAddress(ipAddress);
        setProperty(IP_PORT, NumericUtil.itoa(port)); 
    }

    
    public boolean isIPControlEnabled() { return m_bIPControlled; }
    
   
    protected void enableIPControl(boolean enable) { m_bIPControlled = enable; }
    
    
    public boolean isDisposing() { return bDisposing; }

    
    public boolean isPolling() { return bPolling; }
    
    
    public boolean isHeartbeating() { return bHeartbeating; }
    
    
    public boolean isQueing() { return bQueueing; }
    
    
    /**
     * getProperty
     * @param key
     * @return  String property value
     * 
     * Reads the property from m_mod; if that throws, m_props is used instead.
     */
    private String getProperty(String key) 
    {
        // A missing module gives null at once; m_props is consulted only when the module call
        // throws, and a missing key in either store also yields null.
        try
        {
            if (m_mod == null) return null;
            
            String value = m_mod.getProperty(key);
            log(DEBUG, "getProperty(" + key + ") = " + value);
            
            return value;
        } catch (Exception e)
        {
            if (m_props != null)
            {
               String value = m_props.getProperty(key);
               log(DEBUG, "getProperty(" + key + ") = " + value);
               
               return value;
            }
        }
        
        return null;
    } 
    
    
    private void setProperty(String key, String value) 
    {
        try
        {
            // With no module nothing is stored at all; m_props only receives the value when the
            // module's setProperty throws.
            if (m_mod != null)
            {
                m_mod.setProperty(key, value);
                log(DEBUG, "setProperty(" + key + "," + value + ")" );
            }
        } catch (Exception e)
        {
            if (m_props != null)
            {
                m_props.setProperty(key, value);
                log(DEBUG, "setProperty(" + key + "," + value + ")" );
            }
        }
    } 
    
    
    /**
     * Normalize the given property key to the match the one defined above
     * @param key
     * @return
     */
    public String getPropertyKey(String key)
    {
        // Maps any case variant onto the canonical key, e.g. "poll_time" becomes "Poll_Time" and
        // "ip-address" becomes "IP_Address"; an unknown key, including System_Diagnostic, is
        // returned as it was passed.
        if (key.compareToIgnoreCase(BAUD_RATE) == 0)
            key = BAUD_RATE;
        else if (key.compareToIgnoreCase(IP_ADDRESS) == 0)
            key = IP_ADDRESS;
        else if (key.compareToIgnoreCase("IP-Address") == 0)
            key = IP_ADDRESS;
        else if (key.compareToIgnoreCase(MAC_ADDRESS) == 0)
            key = MAC_ADDRESS;
        else if (key.compareToIgnoreCase(IP_PORT) == 0)
            key = IP_PORT;
        else if (key.compareToIgnoreCase(POLL_TIME) == 0)
            key = POLL_TIME;
        else if (key.compareToIgnoreCase(DEVICE_ID) == 0)
            key = DEVICE_ID ;
        else if (key.compareToIgnoreCase(TIMEOUT_COUNT) == 0)
            key = TIMEOUT_COUNT;
        else if (key.compareToIgnoreCase(RECONNECT_TIME) == 0)
            key = RECONNECT_TIME;
        else if (key.compareToIgnoreCase(PASSWORD) == 0)
            key = PASSWORD;
        else if (key.compareToIgnoreCase(USERNAME) == 0)
            key = USERNAME;
       
        return key;            
    }
    
    public Property validateProperty(String key, String value) 
    {
        // The returned pair holds the canonical key and the accepted value; it is not stored here,
        // but some keys have side effects on shared state below.
        Property prop = new Property();
        
        // Verify property changes - don't allow invalid values
        if (key.compareToIgnoreCase(BAUD_RATE) == 0)
        { 
            // An invalid rate is replaced by the current default held in m_baud.
            prop.value = ValidateUtil.validateBaudRate(value, getValidBaudRates(), NumericUtil.itoa(m_baud));
            prop.key = BAUD_RATE;
        } 
        else if (key.compareToIgnoreCase(USERNAME) == 0)
        {
            prop.value = value;
            prop.key = USERNAME;
        } 
        else if (key.compareToIgnoreCase(PASSWORD) == 0)
        {
            prop.value = value;
            prop.key = PASSWORD;
        } 
        else if (key.compareToIgnoreCase(IP_ADDRESS) == 0)
        {
            prop.value = value;
            
            // An invalid address is replaced by m_ipAddress, and the accepted value also updates
            // the static address seen by all instances.
            if (!ValidateUtil.isValidIP(value))
                prop.value = m_ipAddress;
            
            deviceIpAddress = prop.value;
            
            prop.key = IP_ADDRESS;
        }
        else if (key.compareToIgnoreCase("IP-Address") == 0)
        {
            prop.value = value;
            
            // The "IP-Address" spelling gets the same check and fallback as IP_Address, and is
            // reported back under the canonical key.
            if (!ValidateUtil.isValidIP(value))
                prop.value = m_ipAddress;
            
            deviceIpAddress = prop.value;
            
            prop.key = IP_ADDRESS;  // normalize to the standard key
        }
        else if (key.compareToIgnoreCase(MAC_ADDRESS) == 0)
        {
            prop.value = value;
            // The MAC value is taken without validation and stored in the static field that
            // ipConnect reads for wake-on-LAN.
            deviceMacAddress = prop.value;
            prop.key = MAC_ADDRESS;
        }
        else if (key.compareToIgnoreCase(IP_PORT) == 0)
        {
            prop.value = value;
            prop.key = IP_PORT;
        }
        
        
        else if (key.compareToIgnoreCase(POLL_TIME) == 0)
        { 
            // Checked against POLL_TIME_MIN to POLL_TIME_MAX, with DEFAULT_POLL_TIME as the
            // fallback value.
            prop.value = ValidateUtil.validatePollTime(value, POLL_TIME_MIN, POLL_TIME_MAX, DEFAULT_POLL_TIME);
            prop.key = POLL_TIME;
        } 
        else if (key.compareToIgnoreCase(DEVICE_ID) == 0)
        { 
            // Device IDs are checked against 0 to MAX_LVL, with "00" as the fallback.
            prop.value = ValidateUtil.validateDeviceID(value, 0, MAX_LVL, "00");
            prop.key = DEVICE_ID;
        } 
        else if (key.compareToIgnoreCase(TIMEOUT_COUNT) == 0)
        { 
            // The upper bound here is the current maximum timeout count, not a fixed constant.
            prop.value = ValidateUtil.validateTimeoutCount(value, getMaxTimeout(), DEFAULT_TIMEOUT_COUNT);
            prop.key = TIMEOUT_COUNT;
        } 
        else if (key.compareToIgnoreCase(RECONNECT_TIME) == 0)
        { 
            prop.value = ValidateUtil.validateReconnnectTime(value, RECONNECT_TIME_MIN, RECONNECT_TIME_MAX, DEFAULT_CONNECT_TIME);
            prop.key = RECONNECT_TIME;
        } 
        else if (key.compareToIgnoreCase(SYSTEM_DIAGNOSTIC) == 0)
        { 
            // Only a value parsing to 1 turns diagnostic mode on, which also forces online and
            // data-initialized true; any other value turns it off and clears data-initialized but
            // leaves the online state unchanged.
            if (NumericUtil.atoi(value) == 1)
            {
                m_bSystemDiag = true;
                m_bOnline = setOnlineState(true);
                m_bInitialized = setDataInitializedState(true);
            }
            else
            {
                m_bSystemDiag = false;
                // m_bSystemDiag is already false at this point, so setDataInitializedState does
                // not block the change to false.
                m_bInitialized = setDataInitializedState(false);
            }
               
            prop.value = value;
            prop.key = SYSTEM_DIAGNOSTIC;
        }  
        else
        {
           // Keys not listed above pass through unchanged and unvalidated.
           prop.value = value;
           prop.key = key;
        }
        
        return prop;
    }
    
   
    public boolean isInDiagnosticMode() { return m_bSystemDiag; }  
	
    
	public void refresh()
	{
         // Reports the cached online and initialized flags to the module again without changing
         // them.
         if (m_mod != null)
        {
            log(DEBUG, "DeviceUtil.refresh() called");
            
            m_mod.processDeviceOnLineEvent(new ModuleComponentEvent( this.m_mod, isDeviceOnLine(), 1));
            m_mod.processDataInitializedEvent(new ModuleComponentEvent( this.m_mod, isDataInitialized(), 1));
        }
	}  
    
    
    public void reinitialize()
    {
        // Stops every timer and timeline before closing the socket, so no tick fires against a
        // half-torn-down connection.
        log(DEBUG, "DeviceUtil.reinitialize() called");
        
        killResponseTimer();
        killHeartbeatTimeline();
        killQueueTimeline();
        stopPolling();
        
        if (isIPControlEnabled() && tReConnectTimeline != null)
        {
            tReConnectTimeline.kill();
        }
        
        // The maximum timeout is reloaded from the Timeout_Count property, so a changed property
        // takes effect here.
        setMaxTimeout(NumericUtil.atoi(getProperty(TIMEOUT_COUNT)));

        if (isIPControlEnabled() && isConnected())
        {
        	// Cleared before closing so that handleOfflineEvent, if reached for this close, does
        	// not skip its work.
        	initialConnection = false;
            ipClose();
        }
        
        if (isDataInitialized())
        {
        	// setDataInitializedState keeps the value true while in diagnostic mode
            m_bInitialized = setDataInitializedState(false);            
        }
        
        // Unlocks the queue and clears the pause flag so the next startQueueTimeline begins in a
        // running, unlocked state.
        lockQueue(false);
        bQueueTimePaused = false;
    }
    
    
    public void dispose() 
    {
         log(DEBUG, "DeviceUtil.dispose() called");
         
         // Set before anything is torn down so that callbacks arriving during disposal, such as
         // ipConnect from a reconnect tick, return early.
         bDisposing = true;
         
         try
         {
	        // Only an IP-controlled instance owns a socket; it is closed and then released.
	        if (isIPControlEnabled() && ipConnection != null) 
	        {
	            ipClose();
	            ipConnection.dispose();
	            ipConnection = null;
	        }
         }
         catch (Exception e)
         {
             System.out.println("Exception in dispose()" +  e.toString());
             e.printStackTrace();
         }
         finally
         {
             // Runs even if closing the socket throws, so all timers and timelines are killed;
             // nulling them makes later start and kill helpers do nothing.
             killResponseTimer();
   
             if (tHeartBeatTimeline != null)
             {
                 tHeartBeatTimeline.kill();
                 tHeartBeatTimeline = null;
             }
             
             if (tDeQueTimeline != null)
             {
                 tDeQueTimeline.kill();
                 tDeQueTimeline = null;
             }
             
             if (tPollTimeline != null)
             {
                 tPollTimeline.kill();
                 tPollTimeline = null;
             }
             
             if (isIPControlEnabled() && tReConnectTimeline != null)
             {
                 tReConnectTimeline.kill();
                 tReConnectTimeline = null;
             }
         }
         
         
         // Cleared by hand because the timelines were nulled above instead of going through the
         // kill helpers.
         bPolling = false;
         bHeartbeating = false;
         bQueueing = false;
    }  
    
    
    public void lockQueue(boolean bLock) 
    {
        log(DEBUG, "lockQueue(" + bLock + ")");
		// The write is done under the sync lock.
		synchronized(sync)
		{
            bQueueLock = bLock; 
        }
    }
    
    
    public boolean isQueueLocked() { return bQueueLock; }  
      
    
    // For IP Controlled devices
    public boolean ipConnect() 
    {
    	initialConnection = false;  // This connect call could be from immediate online as well as a reconnect
    	
        // After dispose no new connection is attempted.
        if (bDisposing)
            return false;
        
        if (m_mod == null)
        {
            error("Common device not found");
            return false;
        }

        // Does nothing when a socket is already open or an attempt is pending.
        if(!isConnected() && !m_bConnecting)
        {
            log(DEBUG, "connecting socket...");
            m_bConnecting = true;
            
            String ipAddress = getProperty(IP_ADDRESS);
            // The same port is used for the socket and for the wake-on-LAN packet sent just below,
            // before every attempt.
            int nPort = NumericUtil.atoi(getProperty(IP_PORT));

            // Send Wake On Lan magic packet
            WakeOnLanUtil.sendMagicPacket(getDeviceMacAddress(), nPort);
            
            // A missing address or a port that does not parse to a positive number skips the
            // connection and reports error -3 to the module.
            if (ipAddress != null && ipAddress.length() > 0 && nPort > 0)
            {
                log(DEBUG, "connecting to " + ipAddress +
                ":" + nPort);
                // Reuse the existing connection object
                if (ipConnection == null)
                	ipConnection = new SocketConnection(ipAddress, nPort,
                                                        1024, this);
                else
                	ipConnection.setAddressAndPort(ipAddress, nPort);

                // The result of connect() is returned, and m_bConnecting stays true until a status
                // callback clears it.
                return ipConnection.connect();
            }
            else
            {
                // Cleared here so a later reconnect tick can try again once the properties are
                // fixed.
                m_bConnecting = false;
                
                if (m_mod instanceof IDeviceListener)
                {
                   ((IDeviceListener)m_mod).handleErrorEvent(-3); 
                }
            }
        }
            
        // Also returned when a connection already exists or an attempt is in progress.
        return false;
    }
    
    
    public void ipClose() 
    {
        log(DEBUG, "closing socket...");
        // Disconnects only an open socket; with no connection object isConnected is false and
        // nothing happens.
        if (isConnected())
            ipConnection.disconnect();       
    }
    
    
    public boolean isConnected() 
    {
    	// False whenever no connection object has been created yet.
    	boolean connected = false;
        if (ipConnection != null)
        	connected = ipConnection.isConnected();
        return connected;
    }
    
    
    public void reconnect() 
    {
    	if (initialConnection)
    		return;  // no need to schedule a reconnect immediately after calling ipConnect
    	
        if (bDisposing)
            return;
        
        log(DEBUG, "DeviceUtil.reconnect() called");
       
        // The interval is re-read from Reconnect_Time on every call, e.g. a property of "5000"
        // reloads the timeline with {5000} and restarts it; each tick then calls ipConnect through
        // handleTimelineEvent.
        if (isIPControlEnabled())
        {
            lReConnect[0] = NumericUtil.atol(getProperty(RECONNECT_TIME));
            tReConnectTimeline.reload(lReConnect);
            tReConnectTimeline.start();   
        }
    }
    
    
    public void intitializeConnection() 
    {
        // A serial device needs no socket, so the module's online handler is called at once; an IP
        // device gets a reconnect scheduled unless an online event has already been seen.
        if (!isIPControlEnabled())
        {
            
            if (m_mod != null && m_mod instanceof IDeviceListener)
            {
               ((IDeviceListener)m_mod).handleOnlineEvent();
            }
            
        }
        else if (!initialConnection)
        {
            reconnect();
        }
    }
    
    
    public void handleAdvancedEvent(Event advancedEvent)
    {
        // Only events handled by the switch reach the surround handler; everything else is logged
        // as unhandled.
        log(DEBUG, "handleAdvancedEvent(" + advancedEvent + ")");
        
        if (m_mod == null)
        {
            error("Common device not found");
            return;
        }
        
        DPS dps = null;
        int zone = 0;
        
        try 
        {
            if (m_mod instanceof IDeviceListener)
            {
                 switch (advancedEvent.type)
                 {
                     case 64: 
                     {
                         // Type 64 with dataType 9 is the same pair that sendCommandFeedback
                         // builds; the byte payload is read as a command string.
                         if (advancedEvent.dataType == 9)
                         {
                              dps = advancedEvent.dps;
                              // The port of the event's DPS selects the zone passed to
                              // handleSurroundCommand.
                              zone = dps.getPort();
                              
                              String commandMessage = new String((byte[])advancedEvent.dataValue);
                              log(DEBUG, "Comm received from UI: " + commandMessage);
                              
                              handleSurroundCommand(commandMessage, zone);
                              
                              return;
                         } // end if String
                          
                         break;
                     }
                 } // end of switch
                
                 // Reached for any other event type, or for type 64 with a different data type.
                 log(DEBUG, "UNHANDLED ADVANCED EVENT: event.type: " + advancedEvent.type); 
            } // end of if IDeviceListener
         }  
         catch (Exception e)
         {
             log(DEBUG, "Exception in handleAdvancedEvent: " + e.getLocalizedMessage());
             // m_mod was checked for null above, so reading its debug state here is guarded.
             if (DEBUG == m_mod.getDebugState())   
                 e.printStackTrace();
         }
    }
   
    
    private void handleSurroundCommand(String commandString, int zone)
    {
        String command = "";
        
        // Splits at the first dash, keeping the dash in the command, e.g. "surround- xyz" gives
        // command "SURROUND-" and parameter "xyz"; without a dash, e.g. "POWER", nIndex becomes 4
        // so the whole string is the command and the parameter is empty.
        int nIndex = commandString.indexOf("-");
        if (nIndex == -1)
            nIndex = commandString.length() -1;
        
        command = commandString.substring(0, nIndex + 1).trim().toUpperCase();

        commandString = commandString.substring(nIndex + 1).trim();
                
        // Only SURROUND- commands are acted on, and only when the module is a pre-amp component;
        // the component for the given zone receives the mode.
        if (command.startsWith("SURROUND-") && m_mod instanceof IPreAmpComponent)
        {
             IPreAmpComponent preAmp = (IPreAmpComponent)m_mod;
             preAmp = preAmp.getPreAmpComponent(zone);  
             
             log(DEBUG, "Handling: " + command);
             log(DEBUG, "commandString: " + commandString);
          
             if (commandString.length() > 0)
             {
                // Parses the parameter against the zone's own list of surround modes; a result
                // that is not a SurroundMode is only logged.
                TypeSafeEnumBase surroundModeResult = TypeSafeEnumBase.fromString(commandString, preAmp.getSurroundModeValues());
                
                if(surroundModeResult instanceof SurroundMode)
                {
                    preAmp.setSurroundMode((SurroundMode)surroundModeResult);    
                }
                else
                {
                    log(DEBUG, "Warning: " + commandString + " is not a valid SurroundMode.");
                }
             }
             else
             {
                 log(DEBUG, "Warning: SURROUND- command missing parameter");
             }
             
        } 
    }
       
    
    public void handleDataEvent(Event evt) 
    {
    	if (m_mod == null)
    	{
            error("Common device not found");
    		return;
    	}
        
    	// With no NetLinx device set, dvDevice.getDPS throws; the catch below logs that and the
    	// event is dropped.
    	try
        {
            NetLinxDevice dvDevice = getNetLinxDevice();

            // Check to see if event applies to this driver
            if (!evt.getDPS().equals(dvDevice.getDPS())) 
            {
                log(DEBUG, "Invalid event - device = " + evt.dps);
        
                return;
            }
        
        
            if (m_mod instanceof IDeviceListener)
            {                
                switch (evt.type) 
                {
                    // Incoming bytes go through handleReceive, which also forwards a pass-back
                    // string to the module.
                    case 32: 
                    {
                        // handle incoming device data
                        byte[] data = (byte[]) evt.dataValue;
                        handleReceive(data.length, data);
                        
                        break;
                    }
                    
                    case 512: 
                    {
                        // Both flags are set before the module's online handler runs, so offline
                        // and error events arriving during start-up are ignored and later false
                        // states are blocked.
                        initialConnection = true;   
                        blockFalseState = true;
                        ((IDeviceListener)m_mod).handleOnlineEvent();
                        break;
                    }
                    
                    // Offline and error events are forwarded to the module; the error event
                    // carries code 0.
                    case 1024: 
                    {
                        ((IDeviceListener)m_mod).handleOfflineEvent();
                        break;
                    }
                    
                    case 128: 
                    {
                        ((IDeviceListener)m_mod).handleErrorEvent(0);
                        break;
                    }
                }   
         
            }
        }  
    	catch (Exception e)
    	{
            log(DEBUG, "Exception in handleDataEvent: " + e.getLocalizedMessage());
            if (DEBUG == m_mod.getDebugState())   
                e.printStackTrace();
    	}
    } 
    
    
    public void handleOnlineEvent()
    {
        // No online processing after dispose has started.
        if (bDisposing)
            return;
        
        log(DEBUG, "DeviceUtil.handleOnlineEvent() called");
        
        if (!isIPControlEnabled())
        {
    	    // Serial control needs the NetLinx device; without it the online event is abandoned
    	    // before any timeline starts.
    	    if (m_dvDevice == null)
            {
                error("NetLinxDevice not found");
    		    return;
    	    }
    
            // Lets the module configure the serial port before queuing begins.
            if (m_mod instanceof IDeviceListener){

    			((IDeviceListener)m_mod).setCommPort();
            }
            
        } 
        
        // Marks the socket as up: the flags block reconnect scheduling and offline handling, and
        // the reconnect timeline is killed since the connection exists.
        if (isIPControlEnabled())
        {
            initialConnection = true;	
            blockFalseState = true;
            
            if (tReConnectTimeline != null)
                tReConnectTimeline.kill();
            
            m_bConnecting = false;
        }
        
        // Starting queue and heartbeat is guarded by their flags, so a repeated online event does
        // not start them twice.
        startQueueTimeline();
        startHeartbeatTimeline();
        
        ((IDeviceListener)m_mod).heartbeatEvent(); // Send a heartbeat immediately rather than waiting for the timeline
        
    }
    	
    
    public void handleOfflineEvent()
    {
    	// The whole handler is skipped while initialConnection is true.
    	if (!initialConnection)
    	{
        log(DEBUG, "DeviceUtil.handleOfflineEvent() called");
        
    	// Each offline event while online counts as a miss; with the default maximum of 3, the
    	// third event sets the device offline and resets the count, and earlier ones leave the
    	// online state unchanged.
    	if (isDeviceOnLine())
        {    
            incrementTimeout();
            
            if(getTimeoutCount() >= getMaxTimeout())
            {
                log(DEBUG, "Setting device offline.");
                setOnlineState(false);
                setTimeoutCount(0);   
            }
        }
    	
        // The data-initialized flag is cleared on every handled offline event, regardless of the
        // miss count.
        if (isDataInitialized())
    	{
        	setDataInitializedState(false);
        }
    	
        if (isIPControlEnabled()) 
        {
            log(DEBUG, "Socket closed by peer");
            m_bConnecting = false;   
        }       
        
        // Hands control back to the module, which may call reinitialize here and a new connect
        // later.
        if (m_mod != null)
        	m_mod.reinitialize();		      
        
    	}
    }
    
    
    public void handleErrorEvent(int error)
    {
        log(DEBUG, "DeviceUtil.handleErrorEvent(" + error + ")");
        
        // Only logs the kind of error; the recovery below is the same for every code.
        switch (error)
        {
            case SocketConnection.TIMEOUT:
                log(DEBUG, "handleErrorEvent: socket timed out");
                break;
                
            case SocketConnection.FAILED_CONNECT:
                log(DEBUG, "handleErrorEvent: socket failed to connect");
                break;
                    
            default:
                log(DEBUG, "handleErrorEvent: unknown error - status ["+ error +"]"  );
                break;                   
        }
        
        // After an online event this does nothing; otherwise an open socket is closed, or else the
        // module's offline handler runs.
        if (!initialConnection)
        {
	        if (isIPControlEnabled() && isConnected())
	        {
	            ipClose();
            }
	        else if (m_mod instanceof IDeviceListener)
	        {
	    		((IDeviceListener)m_mod).handleOfflineEvent();
	        }
        }
    }
    
    
    public void handleTimelineEvent(Timeline timeline) 
    {
        // Extended timeline handling
        if (m_mod instanceof IDeviceListener)
        {
            // Each timeline is matched by identity and dispatched to the module's matching
            // handler.
            if(timeline == tDeQueTimeline)
            {
                ((IDeviceListener)m_mod).deQueue();
            }
            else if(timeline == tPollTimeline)
            {
                ((IDeviceListener)m_mod).pollEvent();
            }
            else if (timeline == tHeartBeatTimeline)
            {
                ((IDeviceListener)m_mod).heartbeatEvent();
            }
        }
        
        
        // Reconnect ticks are consumed here and try ipConnect unless connected or already
        // connecting; every other timeline, including the three above, is also passed on to a
        // module that implements TimelineListener.
        if(timeline == tReConnectTimeline)
        {
            if (isConnected() || m_bConnecting)
                return;
            
            ipConnect();
        }
        else if (m_mod instanceof TimelineListener)
        {
            ((TimelineListener)m_mod).handleTimelineEvent(timeline);
        }  
    }
    
    
    public void handleTimerEvent(Timer timer) 
    {
        // Only the response timer is handled; it is cancelled and nulled so that
        // startResponseTimer can create a fresh one.
        if(timer == tResponseTimer)
        {
            log(DEBUG, "Response timer timed out.");
            tResponseTimer.cancel();
            tResponseTimer = null;
            // A timed-out response unlocks the queue so the next command can go out.
            lockQueue(false);
            
            // Misses are counted only while online; at the maximum the count resets and the module
            // is reinitialized, e.g. with 3 the third consecutive timeout triggers it.
            if (isDeviceOnLine())
            {    
                incrementTimeout();
                
                if(getTimeoutCount() >= getMaxTimeout())
                {
                    setTimeoutCount(0);
                    
                    if (m_mod != null)
                    	m_mod.reinitialize();
                }
            }
        }
    }   
    
    
    public void handleReceive(int bytesReceived, byte[] data) 
    {
        if (m_mod != null)
        {
           // Only the first bytesReceived bytes are decoded, with the platform default charset,
           // e.g. 4 of a 1024-byte buffer, and sent to the module as a pass-back event.
           m_mod.processPassBackEvent(new ModuleComponentEvent( this.m_mod, new String(data,0, bytesReceived), 1));
        }
        
        // An IDeviceListener module takes priority over a SocketConnectionListener one; only one
        // of the two receives the data.
        if (m_mod instanceof IDeviceListener)
        {
            ((IDeviceListener)m_mod).handleIncomingData(bytesReceived, data);
        } 
        else if (m_mod instanceof SocketConnectionListener)
        {
            ((SocketConnectionListener)m_mod).handleReceive(bytesReceived, data);
        } 
    } 
    
    
    public void handleSocketStatus(int status) 
    {
    	log(DEBUG, "DeviceUtil.handleSocketStatus(" + status + ") called");
        
        // CONNECTED and CLOSED map to the online and offline handlers; any other status is passed
        // on as an error code.
        if (m_mod instanceof IDeviceListener)
        {
        	switch (status)
        	{
        		case SocketConnection.CONNECTED:
        			((IDeviceListener)m_mod).handleOnlineEvent();
        			break;
        		
    			case SocketConnection.CLOSED:
        			((IDeviceListener)m_mod).handleOfflineEvent();
    				break;
    				
    			default:
    				((IDeviceListener)m_mod).handleErrorEvent(status);
    				break;
    		}
        }
        else if (m_mod instanceof SocketConnectionListener)
        {
            ((SocketConnectionListener)m_mod).handleSocketStatus(status);
        }
    }
    
    
    public void killResponseTimer() 
    {
        // stopTimer returns null after cancelling, which clears the field.
        if (tResponseTimer != null) 
        {   
            tResponseTimer = (Timer) stopTimer(tResponseTimer, "tResponseTimer");
        }
    }
    
    
    public void startResponseTimer()
    {
        // A running timer is left alone, so repeated calls do not extend the deadline; startTimer
        // returns null during dispose, leaving no timer.
        if (tResponseTimer == null)
        	tResponseTimer = (Timer)startTimer("tResponseTimer", TIME_OUT);
    }
    
    
    public void startResponseTimer(long lTimeout)
    {
     	if (tResponseTimer == null)
         	tResponseTimer = (Timer)startTimer("tResponseTimer", lTimeout);
    }
   
    
    public void setDeQueueTime(long lTime)
    {
        // Only a changed interval reloads and starts the queue timeline; this also marks queuing
        // as running and not paused.
        if (lTime != lDeQueTime[0])
        {
            lDeQueTime[0] = lTime;
            restartTimeline(tDeQueTimeline, lDeQueTime);
            bQueueing = true;
            bQueueTimePaused = false;
        }
    }
    
    
    public long getDeQueueTime() { return lDeQueTime[0];    }
    
    
    public void pauseQueueTimeline() 
    {
        log(DEBUG, "DeviceUtil.pauseQueueTimeline() called");
        
        // Pauses only a running, unpaused queue; a second call does nothing.
        if (tDeQueTimeline != null && bQueueing && !bQueueTimePaused)
        {
        	tDeQueTimeline.pause();
            bQueueTimePaused = true;
        }
    }
    
    
    public void restartQueueTimeline() 
    {
        log(DEBUG, "DeviceUtil.restartQueueTimeline() called");
        
        // Restarts only a queue that this class paused.
        if (tDeQueTimeline != null && bQueueing && bQueueTimePaused)
        {
        	tDeQueTimeline.restart();
            bQueueTimePaused = false;
        }
    }
    
    
    public void killQueueTimeline() 
    {
        // Clears bQueueing so that startQueueTimeline can start it again.
        if (tDeQueTimeline != null)
        {
            tDeQueTimeline.kill();
            bQueueing = false;
        }
    }
    
    
    public void startQueueTimeline()
    {
        // Starts only once, until killQueueTimeline clears bQueueing.
        if (tDeQueTimeline != null && !bQueueing)
        {
            tDeQueTimeline.start();
            
            log(DEBUG, "Queue started...");
            
            bQueueTimePaused = false;
            bQueueing = true;
        }
    }
    
    
    public void killHeartbeatTimeline() 
    {
        if (tHeartBeatTimeline != null)
        {
            tHeartBeatTimeline.kill();
            bHeartbeating = false;
        }
    }
    
    
    public void startHeartbeatTimeline()
    {
        // Starts only once, until killHeartbeatTimeline clears bHeartbeating.
        if (tHeartBeatTimeline != null && !bHeartbeating)
        {
            tHeartBeatTimeline.start();
            
            log(DEBUG, "Heartbeat started...");
           
            bHeartbeating = true;
        }
    }
    
    
    public void startPolling()
    {
        if (bDisposing)
            return;
        
        if (tPollTimeline != null && !bPolling)
        {
            // The interval is read from the Poll_Time property on each start; a value that is not
            // positive leaves polling off and bPolling false.
            lPollTime[0]  = NumericUtil.atol(getProperty(POLL_TIME));
            
            if (lPollTime[0] > 0)
            {
                tPollTimeline.reload(lPollTime);
                tPollTimeline.start();
                
                log(DEBUG, "Polling started...");
                
                bPolling = true;
            }
        }  
    }
    
    
    public void stopPolling()
    {
        if (tPollTimeline != null)
        {
            // Clears bPolling so that startPolling reloads the current Poll_Time value next time.
            tPollTimeline.kill();
            bPolling = false;
        }
    }
    
    
    public void fnSendStringFeedback(String msg, AdvancedEvent advEv, int zone, Object device) 
    { 
        // The Object argument is cast to NetLinxDevice, so any other type throws
        // ClassCastException.
        sendCommandFeedback(msg, advEv, zone, (NetLinxDevice)device); 
    }
    
    
    public void sendCommandFeedback(String msg, AdvancedEvent advEv, int zone, NetLinxDevice device) 
    { 
        DPS dps = null; 
        
        try  
        {
            // Any failure reading the DPS is swallowed and the event is sent with a null DPS.
            if (device != null)
                dps = device.getDPS(); 
        } 
        catch (Exception e) {}
        
        sendCommandFeedback(msg, advEv, zone, dps); 
    }
    
   
    public void sendCommandFeedback(String msg, AdvancedEvent advEv, int zone, DPS dps)	
    {
    	if (m_mod == null)
    	{
            error("Common device not found");
            return;
    	}
        
        // Builds the type 64, dataType 9 event that handleAdvancedEvent treats as a string
        // command, with the message bytes as data.
        Event e = new Event(dps);
        e.dps = dps;
        e.type = 64;
        e.dataType = 9;
        e.dataValue = msg.getBytes();
                    
        m_mod.processAdvancedEvent(new ModuleComponentEvent (m_mod, advEv, e, zone));
    }
    
    
    public void fnSendLevelFeedback(int levelID, int levelValue, AdvancedEvent advEv, int zone, Object device) 
    {
        // Casts the Object argument to NetLinxDevice, as fnSendStringFeedback does.
        sendLevelFeedback(levelID, levelValue, advEv, zone, (NetLinxDevice)device);
    }
    
    
    public void sendLevelFeedback(int levelID, int levelValue, AdvancedEvent advEv, int zone, NetLinxDevice device) 
    {
        DPS dps = null; 
        
        try  
        {
            // As in the string variant, a failed DPS lookup leaves dps null.
            if (device != null)
                dps = device.getDPS(); 
        } 
        catch (Exception e) {}
        
        sendLevelFeedback(levelID, levelValue, advEv, zone, dps); 
    }
    
    
    public void sendLevelFeedback(int levelID, int levelValue, AdvancedEvent advEv, int zone, DPS dps) 
    {
        if (m_mod == null)
    	{
            error("Common device not found");
            return;
    	}
        
        Event e = new Event(dps);
        e.dps = dps;
        // The level value is wrapped in a Level object and the level ID goes into idx.
        e.type = 16;
        e.idx = levelID;
        e.dataType = 1;
        e.dataValue = new Level(levelValue);
                    
        m_mod.processAdvancedEvent(new ModuleComponentEvent (m_mod, advEv, e, zone));
    }
    
    
    public void fnSendChannelFeedback(int chanID, boolean chanValue, AdvancedEvent advEv, int zone, Object device)
    {
        // Casts the Object argument to NetLinxDevice like the other fn wrappers.
        sendChannelFeedback(chanID, chanValue, advEv, zone, (NetLinxDevice)device);
    }
    
    
    public void sendChannelFeedback(int chanID, boolean state, AdvancedEvent advEv, int zone, NetLinxDevice device)
    {
        DPS dps = null; 
        
        try  
        {
            // A failed DPS lookup leaves dps null here too.
            if (device != null)
                dps = device.getDPS(); 
        } 
        catch (Exception e) {}
        
        sendChannelFeedback(chanID, state, advEv, zone, dps); 
    }
    
    
    public void sendChannelFeedback(int chanID, boolean state, AdvancedEvent advEv, int zone, DPS dps)
    {
    	if (m_mod == null)
    	{
            error("Common device not found");
            return;
    	}
        
        Event e = new Event(dps);
        e.dps = dps;
        // The event type is chosen from the boolean: 4 when state is true, 8 when false; the
        // channel number goes into idx.
        e.type = state ? 4 : 8;
        e.idx = chanID;
                    
        m_mod.processAdvancedEvent(new ModuleComponentEvent (m_mod, advEv, e, zone));
    }
    
   
    public String fnGetBaudRate(String sDefaultRate, String[] sValidRates) 
    {     
    	if (m_mod == null)
    	{
            error("Common device not found");
            return null;
    	}
        
        // An invalid stored rate is replaced by sDefaultRate and the corrected rate is written
        // back, so the property afterwards holds the returned value.
        String rate = getProperty(BAUD_RATE);
        
        String newrate = ValidateUtil.validateBaudRate(rate, sValidRates, sDefaultRate);
        if(!rate.equals(newrate))
        {
            log(DEBUG, "Changing Baud rate to " + newrate);
            setProperty(BAUD_RATE, newrate);
        }
        
        return newrate;
    } 
   
    
    public byte fnGetDeviceID(String sDefaultID, int nMinID, int nMaxID) 
    {	
    	if (m_mod == null)
    	{
            error("Common device not found");
            return 0;
    	}
        
        String id = getProperty(DEVICE_ID);
        
        // An out-of-range or unparsable ID is replaced with sDefaultID and saved back to the
        // property.
        String newID = ValidateUtil.validateDeviceID(id, nMinID, nMaxID, sDefaultID);
        
        if (!id.equals(newID))
        {
            log(DEBUG, "Invalid value for the Device ID Property. Setting default.");
            setProperty(DEVICE_ID, newID);  
        } 
           
        // The ID is narrowed to a byte, so values above 127 wrap, e.g. 200 returns -56.
        return (byte)NumericUtil.ATOI(newID);
    } 
    
    
    /**
     *  Sets the online state of the device but does not change if system diagnostic mode is
     *  on. If state is equal to the current state the function does nothing.
     *  @param  state to set as online
     *  @return the online state: returns current state if system diagnostic mode is on
     */
    public boolean setOnlineState(boolean state) 
    {
    	// Once blockFalseState is set, every requested state becomes true.
    	if (blockFalseState)
    		state = true;
    	
    	if (m_mod == null)
    	{
            error("Common device not found");
            return false;
    	}
        
        // Compares with the module's own flag, not m_bOnline, so no event fires when the module
        // already agrees.
        if(m_mod.isDeviceOnLine() != state)
        {
	        // In diagnostic mode a change to false is refused and true is returned, which callers
	        // store into m_bOnline.
	        if (m_bSystemDiag && state == false)
	            return true;
	            
	        m_bOnline = state;
			m_mod.processDeviceOnLineEvent(new ModuleComponentEvent( this.m_mod, state, 1));
        }
        
        // Returns the requested state even when no change was needed, so callers can assign it
        // straight to m_bOnline.
        return state;
    }
    
    
    public boolean setDataInitializedState(boolean state) 
    {
    	// Same gating as setOnlineState: blockFalseState forces true and diagnostic mode refuses
    	// false.
    	if (blockFalseState)
    		state = true;
    	
    	if (m_mod == null)
    	{
            error("Common device not found");
            return false;
    	}
        
        if(m_mod.isDataInitialized() != state)
        {
            
            if (m_bSystemDiag && state == false)
                return true; 
                
            m_bInitialized = state;
            m_mod.processDataInitializedEvent(new ModuleComponentEvent( this.m_mod, state, 1));
            m_mod.processDataInitializedEvent(new ModuleComponentEvent( this.m_mod, state, 1));
        }
        
        return state;
    }
    
   
    public String getIPAddress(String defaultIP) 
    {	
    	if (m_mod == null)
    	{
            error("Common device not found");
            return null;
    	}
        
        // Tries IP_Address, then the "IP-Address" spelling; if both are empty, defaultIP is
        // written to IP_Address and returned.
        String addr = getProperty(IP_ADDRESS);
    
        if (addr != null && addr.length() > 0) 
        {	
            return addr;
        }
        
        // Fall back to the IP-Address key
        addr = getProperty("IP-Address");
        if (addr != null && addr.length() > 0) 
        {	
            return addr;
        }
        
        log(DEBUG, "Invalid value for the IP Address Property. Setting default.");
        setProperty(IP_ADDRESS, defaultIP);   
           
        return defaultIP;
    } 
    
    
    public int isIPControlled() throws IllegalArgumentException, NullPointerException 
    {   
        int nIPType = 0;
        
        if (m_mod != null)
        { 
            // The category is upper-cased and matched by substring, e.g. "IP/RS-232" holds both IP
            // and RS- and goes to the mixed case, while "RS-232" alone gives SERIAL_ONLY.
            String deviceType = getProperty("Device-Category");  
            
            if (deviceType != null)
            { 
                if (deviceType.length() > 0)
                {
                    deviceType = deviceType.toUpperCase();

                    if(deviceType.equals("IP")) 
                    {
                        nIPType = IP_ONLY; 
                    }
                    else if (deviceType.indexOf("IP") > -1  && (deviceType.indexOf("SERIAL") > -1 || deviceType.indexOf("RS-") > -1)) 
                    {
                        // A category naming both modes becomes IP_ONLY when either address
                        // property holds a valid IP, otherwise IP_SERIAL.
                        String ipAddress = getProperty(IP_ADDRESS);  

                        if (ipAddress == null || ipAddress.length() == 0)
                            ipAddress = getProperty("IP-Address"); 

                        if (ValidateUtil.isValidIP(ipAddress))
                            nIPType = IP_ONLY; 
                        else
                            nIPType = IP_SERIAL;
                    }
                    else if (deviceType.indexOf("SERIAL") > -1 || deviceType.indexOf("RS-") > -1) 
                    {
                        nIPType = SERIAL_ONLY;
                    }
                    else if (deviceType.indexOf("IP") >= 0)
                    {
                        // A category naming only IP gives IP_ONLY when a valid address is set,
                        // otherwise the method returns 0.
                        String ipAddress = getProperty(IP_ADDRESS);  
                       
                        if (ipAddress == null || ipAddress.length() == 0)
                            ipAddress = getProperty("IP-Address");
                                                   
                        if (ValidateUtil.isValidIP(ipAddress))
                            nIPType = IP_ONLY; 
                    }
                }
                else 
                {
                    // An empty category throws IllegalArgumentException and a missing one
                    // NullPointerException; initialize catches both and logs them.
                    throw new IllegalArgumentException("Device-Category not defined!");
                }
            }                
            else 
            {
                throw new NullPointerException("Device-Category not defined!");
            }
        }
        else
        {
            throw new NullPointerException("Module properties unavailable!");
        }
        
        return nIPType; 
    } 
    
    
    public boolean isSerialControlled(NetLinxDevice nd) throws NullPointerException 
    {
        boolean bSerial = false;
        
        if (nd != null)
        {
            // A SerialDevice counts as serial outright.
            if (nd instanceof SerialDevice) bSerial = true;
 
            // otherwise decide by a valid system:device:port coordinate
            if (!bSerial) bSerial = ValidateUtil.isValidDPS(nd.getDPS());
        }
        else
        {
            throw new NullPointerException("Invalid NetLinx Device passed in!");
        }
        
        return bSerial; 
    }
    
    
    public boolean isDynamicDevice()
    {
    	boolean bDynamic = false;
        
        if (m_mod != null)
        { 
            // Any non-empty Dynamic-Type property marks the device dynamic; a missing module
            // throws instead of returning false.
            String dynamicType = getProperty("Dynamic-Type");  

            if (dynamicType != null && dynamicType.length() > 0)
            {
                bDynamic = true;
            }   
        }
        else
        {
            throw new NullPointerException("Module properties unavailable!");
        }
        
        return bDynamic; 
    }
    
    
    //Duet
    public DPS getVirtualDPS() 
    {  	
    	if (m_mod == null)
    	{
            error("Common device not found");
            return null;
    	}
        
        String vdStr = getProperty("Duet-Device");
        
        // The Duet-Device property string is parsed by the DPS constructor; an empty or missing
        // value logs an error and returns null.
        if (vdStr == null || vdStr.length() == 0) 
        {
            error("Virtual device not found");
            return null;
        }

        DPS virtualDPS = new DPS(vdStr);
        
        return virtualDPS;
    }
   
    
    public int getAdvancedIndex(DPS eventDPS)
    {
        int index = 0;
        
        DPS virtualDPS = getVirtualDPS();
        
        // Either a device match or a system match is enough to return the event's port; otherwise
        // the index stays 0.
        if (eventDPS.getDevice() == virtualDPS.getDevice() ||
            eventDPS.getSystem() == virtualDPS.getSystem())
        {
                 index = eventDPS.getPort();
        }
        
        return index;
    }
    
    
    /**
     * This routine is used to check if the file name is a reserved device name.
     * Using this will prevent creation and deletion issues on file systems
     * which do not support reserved device names. The reserved device names in
     * fat32 are as follows: con, prn, aux, nul, com1-10, and lpt1-10. Users
     * may find other albeit similar names. (e.g. ZnetServer, CONFIG) This method
     * can be expanded to support any other reserved names deemed appropriate
     * but should only be used to block out reserved device's usage.
     *
     * @return A boolean
     */
    public boolean IsFileNameValid(String strFileName) 
    {
        String strMsgFormat;
        String strmsg;
        String strReservedName;

        strmsg = "";
        
        boolean bFileNameValid = true;

        // These characters are checked in the whole string, so any path containing "/" is rejected
        // before the name is examined.
        if (strFileName.indexOf("?") != -1 || strFileName.indexOf("\"") != -1
            || strFileName.indexOf(">") != -1 || strFileName.indexOf("<") != -1
            || strFileName.indexOf("|") != -1 || strFileName.indexOf("/") != -1
            || strFileName.indexOf("*") != -1) 
        {
                strmsg = "The " + strFileName + " has invalid characters.";
                System.out.println(strmsg);
                return false;
        }

        // Reserved names are compared against the final path component only, and as the whole
        // name, so "CON" is rejected while "CON.txt" passes.
        File splitFile = new File(strFileName);

        String strName = splitFile.getName();

        strMsgFormat = "%s is a reserved device name and cannot be used for a files.";

        // Covers COM1 to COM10 and LPT1 to LPT10, comparing without regard to case.
        for (int i = 0; i < 10; i++) 
        {

            strReservedName = "COM" + (i + 1);
            if (strName.compareToIgnoreCase(strReservedName) == 0) 
            {
                    Object msgList[] = new Object[3];
                    msgList[0] = strReservedName;
                    strmsg = FormatUtil.sprintf(strMsgFormat, msgList);
                    System.out.println(strmsg);
                    return false;
            }

            strReservedName = "LPT" + (i + 1);
            if (strName.compareToIgnoreCase(strReservedName) == 0) 
            {
                    Object msgList[] = new Object[3];
                    msgList[0] = strReservedName;
                    strmsg = FormatUtil.sprintf(strMsgFormat, msgList);
                    System.out.println(strmsg);
                    return false;
            }
        }

        // The remaining single reserved names are checked one by one with the same
        // case-insensitive whole-name match.
        if (strName.compareToIgnoreCase("NUL") == 0) 
        {
                Object msgList[] = new Object[3];
                msgList[0] = new String("NUL");
                strmsg = FormatUtil.sprintf(strMsgFormat, msgList);
                System.out.println(strmsg);
                return false;
        }

        if (strName.compareToIgnoreCase("PRN") == 0) 
        {
                Object msgList[] = new Object[3];
                msgList[0] = new String("PRN");
                strmsg = FormatUtil.sprintf(strMsgFormat, msgList);
                System.out.println(strmsg);
                return false;
        }

        if (strName.compareToIgnoreCase("AUX") == 0) 
        {
                Object msgList[] = new Object[3];
                msgList[0] = new String("AUX");
                strmsg = FormatUtil.sprintf(strMsgFormat, msgList);
                System.out.println(strmsg);
                return false;
        }

        if (strName.compareToIgnoreCase("CON") == 0) 
        {
                Object msgList[] = new Object[3];
                msgList[0] = new String("CON");
                strmsg = FormatUtil.sprintf(strMsgFormat, msgList);
                System.out.println(strmsg);
                return false;
        }

        return bFileNameValid;
    }
    
    
    /**
     * Start a timer with the given name in milliseconds
     */
    public Timer startTimer(String name, long lTime)
    {
        // No timer is created during or after dispose; callers then get null.
        if (bDisposing)
            return null;
        
        log(DEBUG, "startTimer(" + name + ", " + lTime + ")");
        
        // This instance is the listener, so expiry arrives in handleTimerEvent.
        Timer timer = new Timer(this, lTime);
        timer.start();
    
        return timer;
    }
    
    
    /**
     * Reload/Restart A Timeline
     */
    public void restartTimeline(Timeline timeline, long[] alTimes)
    {
        if (timeline != null)
        {
            // Reloading replaces the interval array before the timeline starts again; a null
            // timeline is ignored.
            timeline.reload(alTimes);
            timeline.start();
        }
    }
    
    
    /**
     * Stop/Cancel (kill) the given timer
     */
    public Timer stopTimer(Timer timer, String name)
    {
        if (timer != null)
        {       
            log(DEBUG, "stopTimer(" + name + ")");
        
            // Returns null after cancelling so callers can clear their field with the result.
            timer.cancel();
            timer = null;
        }
        
        return timer;
    }
    
    /**
     *  Duet Logging
     *  Logs through m_mod when it is set
     */
    protected void log(int logLevel, String message)
    {
        // Messages are dropped when no module is set; error() below logs through Logger whether or
        // not a module exists.
        if (m_mod != null)
            m_mod.log(logLevel, message);
    }
    
    
    // NetLinx device wrapper functions
    public void setCTSEnable(boolean on)
    {
        // Only switching on sends a command; passing false sends nothing.
        if (on) m_dvDevice.sendCommand("CTSPSH");
    }
    
    
    public void setBaud(String baud)
    {
        m_dvDevice.sendCommand("SET BAUD "+baud);
    }
    
    
    public void setBaud(String baud, boolean temporary)
    {
    	// The temporary form is sent only when the DPS's device ID is above 255; otherwise the SET
    	// BAUD form is sent.
    	if (NetLinxSystemUtil.getDeviceID(m_dvDevice.getDPS()) > 255 && temporary)
            m_dvDevice.sendCommand("TSET BAUD "+baud);
    	else
            m_dvDevice.sendCommand("SET BAUD "+baud);
    }
    
    
    public void setCharDelay(int time)
    {
        // Rounds the time up to a multiple of 100 before dividing, e.g. 250 becomes 3 and sends
        // "CHARD-3"; 30000 becomes 300, which is at least 256, so it is divided again to 30 and
        // sent as "CHARDM-30"; 300000 becomes 3000, then 300, then is clamped to 255.
        time += 99; time /= 100;
        if (time < 256) {
            m_dvDevice.sendCommand("CHARD-"+time);
        } else {
            time /= 10;
            if (time > 255) time = 255;
            m_dvDevice.sendCommand("CHARDM-"+time);
        }   
    }
    
    
    public void set9BitMode(boolean on)
    {
        if (on) m_dvDevice.sendCommand("B9MON");
        else    m_dvDevice.sendCommand("B9MOFF");
    }
    
    
    public void setReceiveEnable(boolean on)
    {
        if (on) m_dvDevice.sendCommand("RXON");
        else    m_dvDevice.sendCommand("RXOFF");
    }
    
    
    public void setHardwareHandshake(boolean on)
    {
        if (on) m_dvDevice.sendCommand("HSON");
        else    m_dvDevice.sendCommand("HSOFF");
    }
    
    
    public void setSoftwareHandshake(boolean on)
    {
        if (on) m_dvDevice.sendCommand("XON");
        else    m_dvDevice.sendCommand("XOFF");
    }
    
    
    public void sendString(String msg)
    {
        // The bytes come from the platform default charset.
        sendString(msg.getBytes());
    }
    
    
    public void sendString(byte[] msg)
    {
    	// An IP-controlled instance writes to the socket and only logs a failed write; otherwise
    	// the bytes go to the NetLinx device.
    	if (isIPControlEnabled())
    	{
    		// Prevent a crash when a write fires after the connection was closed by the peer
    		try { 
        		ipConnection.write(msg);
    		} catch (Exception e) {
                log(DEBUG, "sendString: write failed " + new String(msg));
            }
    		
    	} else {      
            m_dvDevice.sendString(msg);
        }
    }
    
    
    private void error(String str) {
        // Always tags the message with "DeviceUtil" as the source.
        Logger.error("DeviceUtil", str);
    } 
    
    
    /**
     * Static, so these return the values most recently set by any instance's validateProperty.
     */
    public static String getDeviceIpAddress() { return deviceIpAddress; }
    
    public static String getDeviceMacAddress() { return deviceMacAddress; }
}
