/*
 * Connects a CDT100 module to its device and tracks whether the link is up. The constructor picks
 * UDP or serial control from Device-Category. intitializeConnection then either raises the
 * module's online event at once or starts the reconnect timeline, whose ticks call ipConnect until
 * the socket reports CONNECTED. Socket status and serial data events are passed to the module
 * through its IDeviceListener methods. handleOnlineEvent starts the dequeue and heartbeat
 * timelines, and handleOfflineEvent stops them and schedules another connect. The response timer
 * counts unanswered requests, and after Timeout_Count of them the module is reinitialized.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.Module;
import com.amx.duet.devicesdk.base.ModuleComponentEvent;
import com.amx.duet.util.Timeline;
import com.amx.duet.util.TimelineListener;
import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0.IDeviceListener;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.Logger;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ValidateUtil;
import net.ixvavo.duet.tools.net.tcp.newline.proseries.dr1_0_0.SocketConnectionListener;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.NumericUtil;

/**
 * Device Utilities of the CDT100 module: property keys and validation, IP (UDP) or serial control
 * from Device-Category, the heartbeat, dequeue and reconnect timelines, the response timer and
 * timeout count, and the online and data-initialized state published through the module.
 */
public class DeviceUtil implements TimelineListener, TimerListener, SocketConnectionListener
{
    /**
     * Range in milliseconds that validateProperty accepts for Reconnect_Time; anything outside it
     * becomes DEFAULT_CONNECT_TIME.
     */
    public static final int RECONNECT_TIME_MIN = 1000;
    public static final int RECONNECT_TIME_MAX = 60000;
    /**
     * Upper bound for Timeout_Count; the lower bound of 1 comes from
     * ValidateUtil.validateTimeoutCount.
     */
    public static final int TIMEOUT_COUNT_MAX = 10;

    public static final int DEFAULT_CONNECT_TIME = 30000;
    public static final int DEFAULT_QUEUE_TIME = 200;
    public static final int DEFAULT_HEART_TIME = 15000;
    public static final int DEFAULT_TIMEOUT_COUNT = 3;
    /**
     * Milliseconds the response timer waits for a reply before handleTimerEvent counts a timeout.
     */
    public static final long TIME_OUT = 2000;

    // Module program property defines for property list
    public static final String IP_PORT = "Port";
    public static final String IP_ADDRESS = "IP_Address";
    public static final String TIMEOUT_COUNT = "Timeout_Count";
    public static final String RECONNECT_TIME = "Reconnect_Time";

    /**
     * Level passed to the module's log for every trace message in this class.
     */
    public static final int DEBUG = 4;

    private Module m_mod = null;
    private Properties m_props = null;
    private NetLinxDevice m_dvDevice = null;   // serial control only
    /**
     * Stays null until the first ipConnect. After that the same object is reused: reinitialize
     * only disconnects it, and dispose is the one place that drops it.
     */
    private UDPSocketConnection ipConnection = null;
    private boolean m_bIPControlled = false;
    /**
     * Keeps ipConnect from opening a second connection while one is pending. Online, offline,
     * error and reinitialize all clear it.
     */
    private boolean m_bConnecting = false;
    private boolean m_bOnline = false;
    private boolean m_bInitialized = false;
    /**
     * Set once by dispose and never cleared. Afterwards reconnecting, connecting, online and
     * offline handling, and new response timers all do nothing.
     */
    private boolean bDisposing = false;
    /**
     * Fallback that validateProperty returns for an invalid IP_Address; setDefaultIPAddress
     * replaces it.
     */
    private String m_ipAddress = "255.255.255.255";

    /**
     * Each interval sits in a one-element array because Timeline takes a long[]. reconnect
     * rewrites lReConnect[0] and reloads the timeline, so a changed Reconnect_Time takes effect.
     */
    private long lReConnect[] = new long[] { DEFAULT_CONNECT_TIME };
    private Timeline tReConnectTimeline = null;
    private long lDeQueTime[] = new long[] { DEFAULT_QUEUE_TIME };
    private Timeline tDeQueTimeline = null;
    private long lHeartBeatTime[] = new long[] { DEFAULT_HEART_TIME };
    private Timeline tHeartBeatTimeline = null;
    private Timer tResponseTimer = null;
    /**
     * Re-read from Timeout_Count only by reinitialize, so changing the property has no effect
     * until then.
     */
    private int nMAX_TIMEOUT = DEFAULT_TIMEOUT_COUNT;
    /**
     * Consecutive unanswered requests. It goes back to 0 on reaching nMAX_TIMEOUT, in
     * reinitialize, or through setTimeoutCount.
     */
    private int m_nTimeoutCount = 0;
    /**
     * True from the first handleOnlineEvent until offline or reinitialize. It stops a repeated
     * online event from restarting timelines that are already running.
     */
    private boolean bQueueing = false;
    private boolean bQueueTimePaused = false;
    /**
     * Exposed through isQueueLocked and lockQueue. Timeout, offline and reinitialize all unlock
     * it, so a lost reply cannot leave the queue blocked.
     */
    private boolean bQueueLock = false;

    /**
     * Normalized key and checked value, as returned by validateProperty.
     */
    public class Property { public String key = "", value = ""; }

    /**
     * Chooses IP control when Device-Category names IP, serial control through nd otherwise, and
     * sets the default Reconnect_Time and Timeout_Count. Connecting starts with
     * intitializeConnection.
     */
    public DeviceUtil(Module mod, NetLinxDevice nd, Properties props)
    {
        m_mod = mod;
        m_props = props;

        // Any category containing "IP" in any case selects UDP. For example "IP" gives IP control,
        // while "RS-232" gives serial control and keeps nd.
        String category = getProperty("Device-Category");
        m_bIPControlled = category != null && category.toUpperCase().indexOf("IP") >= 0;
        if (!m_bIPControlled)
            m_dvDevice = nd;

        // The timelines are created here but not started. handleOnlineEvent starts dequeue and
        // heartbeat, and reconnect starts the reconnect timeline.
        tHeartBeatTimeline = new Timeline(this, lHeartBeatTime, true, -1);
        tDeQueTimeline = new Timeline(this, lDeQueTime, true, -1);
        tReConnectTimeline = new Timeline(this, lReConnect, true, -1);

        // Writing the defaults now means reconnect and reinitialize always find a number to parse,
        // e.g. "30000" and "3".
        setProperty(RECONNECT_TIME, NumericUtil.ltoa(DEFAULT_CONNECT_TIME));
        setProperty(TIMEOUT_COUNT, NumericUtil.itoa(DEFAULT_TIMEOUT_COUNT));
    }

    public boolean isIPControlEnabled() { return m_bIPControlled; }
    public boolean isDeviceOnLine() { return m_bOnline; }
    public boolean isDataInitialized() { return m_bInitialized; }
    public boolean isQueueLocked() { return bQueueLock; }
    public void lockQueue(boolean bLock) { bQueueLock = bLock; }
    public void setTimeoutCount(int count) { m_nTimeoutCount = count; }

    /**
     * Besides setting the properties, this also becomes the fallback for invalid addresses in
     * validateProperty.
     */
    public void setDefaultIPAddress(String ipAddress, int port)
    {
        m_ipAddress = ipAddress;
        setProperty(IP_ADDRESS, ipAddress);
        setProperty(IP_PORT, NumericUtil.itoa(port));
    }

    /**
     * Reads through the module; while the module cannot answer yet (during its construction) the
     * properties it was given are read instead.
     */
    private String getProperty(String key)
    {
        try
        {
            return m_mod.getProperty(key);
        }
        catch (Exception e)
        {
            return m_props.getProperty(key);
        }
    }

    private void setProperty(String key, String value)
    {
        try
        {
            m_mod.setProperty(key, value);
        }
        catch (Exception e)
        {
            m_props.setProperty(key, value);
        }
    }

    /**
     * Normalizes a property key, ignoring case; "IP-Address" maps to IP_Address. Other keys come
     * back unchanged.
     */
    public String getPropertyKey(String key)
    {
        // Example: "ip-address" and "IP_ADDRESS" both become IP_Address. Port is only normalized
        // and never range-checked.
        if (key.equalsIgnoreCase(IP_ADDRESS) || key.equalsIgnoreCase("IP-Address"))
            return IP_ADDRESS;
        if (key.equalsIgnoreCase(IP_PORT))
            return IP_PORT;
        if (key.equalsIgnoreCase(TIMEOUT_COUNT))
            return TIMEOUT_COUNT;
        if (key.equalsIgnoreCase(RECONNECT_TIME))
            return RECONNECT_TIME;
        return key;
    }

    /**
     * The normalized key with its value, or with the default where the value is not valid.
     */
    public Property validateProperty(String key, String value)
    {
        Property prop = new Property();
        prop.key = getPropertyKey(key);
        prop.value = value;

        if (prop.key.equals(IP_ADDRESS) && !ValidateUtil.isValidIP(value))
            prop.value = m_ipAddress;
        else if (prop.key.equals(TIMEOUT_COUNT))
            prop.value = ValidateUtil.validateTimeoutCount(value, TIMEOUT_COUNT_MAX, DEFAULT_TIMEOUT_COUNT);
        else if (prop.key.equals(RECONNECT_TIME))
            prop.value = ValidateUtil.validateReconnnectTime(value, RECONNECT_TIME_MIN, RECONNECT_TIME_MAX, DEFAULT_CONNECT_TIME);

        return prop;
    }

    /**
     * Unlike setOnlineState and setDataInitializedState, this publishes both states even when they
     * have not changed.
     */
    public void refresh()
    {
        m_mod.processDeviceOnLineEvent(new ModuleComponentEvent(m_mod, Boolean.valueOf(m_bOnline), 1));
        m_mod.processDataInitializedEvent(new ModuleComponentEvent(m_mod, Boolean.valueOf(m_bInitialized), 1));
    }

    /**
     * Stops the timers and timelines, closes the socket and re-reads Timeout_Count; the queue is
     * left unlocked.
     */
    public void reinitialize()
    {
        log(DEBUG, "DeviceUtil.reinitialize() called");

        killResponseTimer();
        tHeartBeatTimeline.kill();
        tDeQueTimeline.kill();
        tReConnectTimeline.kill();
        // Cleared so the next handleOnlineEvent starts the dequeue and heartbeat timelines again.
        bQueueing = false;

        // Picks up any change to Timeout_Count since construction; a value set through
        // validateProperty is 1 to 10.
        nMAX_TIMEOUT = NumericUtil.atoi(getProperty(TIMEOUT_COUNT));
        m_nTimeoutCount = 0;

        // Only disconnects, so ipConnect can reuse the object with setAddressAndPort.
        if (ipConnection != null)
            ipConnection.disconnect();
        m_bConnecting = false;

        // Only the data-initialized flag is reset here; the online flag is left as it was.
        setDataInitializedState(false);
        lockQueue(false);
    }

    public void dispose()
    {
        // Set before anything is torn down, so callbacks that arrive during teardown are dropped.
        bDisposing = true;
        killResponseTimer();
        tHeartBeatTimeline.kill();
        tDeQueTimeline.kill();
        tReConnectTimeline.kill();

        if (ipConnection != null)
        {
            ipConnection.dispose();
            ipConnection = null;
        }
    }

    /**
     * Serial control is online at once; IP control connects on the reconnect timeline, after
     * Reconnect_Time.
     */
    public void intitializeConnection()
    {
        // With serial control there is no connect step, so the module's online handler runs
        // directly.
        if (!isIPControlEnabled())
            ((IDeviceListener)m_mod).handleOnlineEvent();
        else
            reconnect();
    }

    private void reconnect()
    {
        if (bDisposing || !isIPControlEnabled())
            return;

        // Re-read on every call. With Reconnect_Time 1000, the first ipConnect tick comes after 1
        // s. The timeline keeps ticking until handleOnlineEvent kills it, and ipConnect skips the
        // ticks that arrive while a connect is pending.
        lReConnect[0] = NumericUtil.atol(getProperty(RECONNECT_TIME));
        tReConnectTimeline.reload(lReConnect);
        tReConnectTimeline.start();
    }

    private void ipConnect()
    {
        if (bDisposing || isConnected() || m_bConnecting)
            return;

        String ipAddress = getProperty(IP_ADDRESS);
        int nPort = NumericUtil.atoi(getProperty(IP_PORT));
        log(DEBUG, "connecting to " + ipAddress + ":" + nPort);

        // Set before connect() so a reconnect tick that arrives mid-connect returns early.
        m_bConnecting = true;
        // The first connect creates the socket. Later connects point the existing one at the
        // current IP_Address and Port, so a changed address is used.
        if (ipConnection == null)
            ipConnection = new UDPSocketConnection(ipAddress, nPort, 1024, this);
        else
            ipConnection.setAddressAndPort(ipAddress, nPort);
        ipConnection.connect();
    }

    public boolean isConnected()
    {
        return ipConnection != null && ipConnection.isConnected();
    }

    /**
     * This host's address on the route to the device, e.g. 127.0.0.1 for a device on 127.0.0.1.
     * Finding it sends nothing.
     */
    public String getLocalAddress()
    {
        try
        {
            // connect on a DatagramSocket only selects the route and local address and sends no
            // packet. Any failure, such as an unresolvable address, logs the error and returns "".
            DatagramSocket probe = new DatagramSocket();
            try
            {
                probe.connect(InetAddress.getByName(getProperty(IP_ADDRESS)), NumericUtil.atoi(getProperty(IP_PORT)));
                return probe.getLocalAddress().getHostAddress();
            }
            finally
            {
                probe.close();
            }
        }
        catch (Exception e)
        {
            error("getLocalAddress: " + e.toString());
            return "";
        }
    }

    /** The local port of the UDP socket the device replies to, 0 while there is none. */
    public int getLocalPort()
    {
        return isConnected() ? ipConnection.getLocalPort() : 0;
    }

    public void sendString(byte[] msg)
    {
        if (isIPControlEnabled())
        {
            // An unconnected socket or a failed write is only logged; the message is not retried.
            if (!isConnected() || !ipConnection.write(msg))
                log(DEBUG, "sendString: write failed " + new String(msg));
        }
        else
        {
            // Serial output goes straight to the NetLinx device.
            m_dvDevice.sendString(msg);
        }
    }

    /** Data, online, offline and error events of the serial port. */
    public void handleDataEvent(Event evt)
    {
        // Events for another device are ignored. Under IP control m_dvDevice is null, so every
        // event is ignored.
        if (m_dvDevice == null || !m_dvDevice.getDPS().equals(evt.getDPS()))
            return;

        IDeviceListener listener = (IDeviceListener)m_mod;
        switch (evt.type)
        {
            case 32:
                // The whole dataValue array counts as received bytes.
                byte[] data = (byte[])evt.dataValue;
                handleReceive(data.length, data);
                break;
            case 512:
                listener.handleOnlineEvent();
                break;
            case 1024:
                listener.handleOfflineEvent();
                break;
            case 128:
                listener.handleErrorEvent(0);
                break;
        }
    }

    /** The link is up: the queue and heartbeat timelines start and a heartbeat goes out at once. */
    public void handleOnlineEvent()
    {
        if (bDisposing)
            return;

        if (isIPControlEnabled())
        {
            // The link is up, so the reconnect ticks stop and ipConnect is no longer reached.
            m_bConnecting = false;
            tReConnectTimeline.kill();
        }
        else
        {
            ((IDeviceListener)m_mod).setCommPort();
        }

        // Only the first online event after an offline or reinitialize starts the timelines; later
        // ones just send a heartbeat.
        if (!bQueueing)
        {
            tDeQueTimeline.start();
            tHeartBeatTimeline.start();
            bQueueing = true;
            bQueueTimePaused = false;
        }
        ((IDeviceListener)m_mod).heartbeatEvent();
    }

    /** The link is down: the device is offline, and IP control tries to connect again. */
    public void handleOfflineEvent()
    {
        if (bDisposing)
            return;

        log(DEBUG, "DeviceUtil.handleOfflineEvent() called");

        // Everything tied to the link stops and the queue is unlocked, so nothing waits on a reply
        // that cannot come.
        killResponseTimer();
        tHeartBeatTimeline.kill();
        tDeQueTimeline.kill();
        bQueueing = false;
        m_bConnecting = false;
        lockQueue(false);

        setOnlineState(false);
        setDataInitializedState(false);
        // Returns at once under serial control, so only IP control retries.
        reconnect();
    }

    public void handleErrorEvent(int error)
    {
        log(DEBUG, "DeviceUtil.handleErrorEvent(" + error + ")");
        // Clearing the flag lets the next reconnect tick try ipConnect again.
        m_bConnecting = false;
    }

    public void handleTimelineEvent(Timeline timeline)
    {
        // The timelines are told apart by identity, since all three share this listener.
        if (timeline == tDeQueTimeline)
            ((IDeviceListener)m_mod).deQueue();
        else if (timeline == tHeartBeatTimeline)
            ((IDeviceListener)m_mod).heartbeatEvent();
        else if (timeline == tReConnectTimeline)
            ipConnect();
    }

    /**
     * A request went unanswered: the queue is unlocked, and after Timeout_Count of them in a row
     * the module is reinitialized, which reports it offline.
     */
    public void handleTimerEvent(Timer timer)
    {
        // A timer that was replaced or cancelled is ignored.
        if (timer != tResponseTimer)
            return;

        log(DEBUG, "Response timer timed out.");
        // Cleared first so startResponseTimer can arm a new timer for the next request.
        tResponseTimer = null;
        lockQueue(false);

        // Counted only while online. Example: with Timeout_Count 3 the third consecutive timeout
        // resets the count and reinitializes; with 1 the first does.
        if (isDeviceOnLine() && ++m_nTimeoutCount >= nMAX_TIMEOUT)
        {
            m_nTimeoutCount = 0;
            m_mod.reinitialize();
        }
    }

    public void handleReceive(int bytesReceived, byte[] data)
    {
        ((IDeviceListener)m_mod).handleIncomingData(bytesReceived, data);
    }

    public void handleSocketStatus(int status)
    {
        log(DEBUG, "DeviceUtil.handleSocketStatus(" + status + ") called");

        IDeviceListener listener = (IDeviceListener)m_mod;
        // Any status other than CONNECTED or CLOSED is reported to the module as an error carrying
        // that status value.
        if (status == UDPSocketConnection.CONNECTED)
            listener.handleOnlineEvent();
        else if (status == UDPSocketConnection.CLOSED)
            listener.handleOfflineEvent();
        else
            listener.handleErrorEvent(status);
    }

    public void startResponseTimer()
    {
        // Only one timer runs at a time; calling again while it is armed does not extend the 2000
        // ms.
        if (tResponseTimer == null && !bDisposing)
        {
            tResponseTimer = new Timer(this, TIME_OUT);
            tResponseTimer.start();
        }
    }

    public void killResponseTimer()
    {
        if (tResponseTimer != null)
        {
            tResponseTimer.cancel();
            tResponseTimer = null;
        }
    }

    public void pauseQueueTimeline()
    {
        // The flag keeps a pause from repeating; both methods do nothing until the queue timeline
        // has been started.
        if (bQueueing && !bQueueTimePaused)
        {
            tDeQueTimeline.pause();
            bQueueTimePaused = true;
        }
    }

    public void restartQueueTimeline()
    {
        if (bQueueing && bQueueTimePaused)
        {
            tDeQueTimeline.restart();
            bQueueTimePaused = false;
        }
    }

    /** Publishes the online state through the module when it changes. */
    public boolean setOnlineState(boolean state)
    {
        // Nothing is published unless the state changes. The argument is returned, not the
        // previous state.
        if (m_bOnline != state)
        {
            m_bOnline = state;
            m_mod.processDeviceOnLineEvent(new ModuleComponentEvent(m_mod, Boolean.valueOf(state), 1));
        }
        return state;
    }

    public boolean setDataInitializedState(boolean state)
    {
        if (m_bInitialized != state)
        {
            m_bInitialized = state;
            m_mod.processDataInitializedEvent(new ModuleComponentEvent(m_mod, Boolean.valueOf(state), 1));
        }
        return state;
    }

    /**
     * Debug output goes through the module's log, while errors go through the shared Logger.
     */
    private void log(int level, String message)
    {
        m_mod.log(level, message);
    }

    private void error(String message)
    {
        Logger.error("DeviceUtil", message);
    }
}
