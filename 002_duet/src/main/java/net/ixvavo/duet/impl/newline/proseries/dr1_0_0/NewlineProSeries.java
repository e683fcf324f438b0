/*
 * Controls a display over a serial or IP link: framework calls are turned into ProtocolUtil
 * messages and placed on a two-level priority queue, and deQueue sends one message at a time, then
 * locks the queue until a matching reply unlocks it. Received bytes are buffered until a
 * terminator byte. Each 11-byte frame is matched to the last sent message by the command id at the
 * same offset, and a match updates power, volume, mute or source state. A heartbeat reply marks
 * the device online and drives initialization, and every control method returns early until the
 * isInitialized field is set.
 */
package net.ixvavo.duet.impl.newline.proseries.dr1_0_0;

import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.IDataListener;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.Monitor;
import com.amx.duet.devicesdk.component.SourceSelectComponentEvent;
import com.amx.duet.devicesdk.type.Button;
import com.amx.duet.devicesdk.type.LevelRamp;
import com.amx.duet.devicesdk.type.Navigation;
import com.amx.duet.devicesdk.type.PowerState;
import com.amx.duet.devicesdk.utilities.PriorityQueue;

import java.util.Properties;
import java.util.Timer;

import net.ixvavo.duet.common.newline.proseries.dr1_0_0.OutgoingMessage;
import net.ixvavo.duet.framework.newline.proseries.dr1_0_0.IMainProcessListener;
import net.ixvavo.duet.helpers.newline.proseries.dr1_0_0.RampTimerTask;
import net.ixvavo.duet.helpers.newline.proseries.dr1_0_0.TimerPayload;
import net.ixvavo.duet.helpers.newline.proseries.dr1_0_0.WakeOnLanUtil;
import net.ixvavo.duet.interfaces.newline.proseries.dr1_0_0.ITimerListener;
import net.ixvavo.duet.protocol.newline.proseries.dr1_0_0.NewlineCommandId;
import net.ixvavo.duet.protocol.newline.proseries.dr1_0_0.NewlineSourceSelectId;
import net.ixvavo.duet.protocol.newline.proseries.dr1_0_0.ProtocolUtil;
import net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0.IDeviceListener;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.HexUtil;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.NumericUtil;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.StringUtil;

import org.osgi.framework.BundleContext;

public class NewlineProSeries extends Monitor implements IMainProcessListener,IDeviceListener,IDataListener,ITimerListener {

	/**
	 * These defaults are handed to DeviceUtil in the constructor; DEFAULT_IP_PORT is also the port
	 * passed with every Wake-on-LAN packet sent here.
	 */
	private static final String DEFAULT_IP_ADDRESS     = "192.168.1.100";
    private static final int    DEFAULT_IP_PORT        = 6688;
    private static final String[] VALID_RATES = {"19200"};
	/**
	 * Appended to the Baud_Rate property in setCommPort, so a rate of 19200 becomes "19200,N,8,1
	 * 485 DISABLE".
	 */
	private static final String COMM_PORT_STRING ="," + "N,8,1 485 DISABLE"; 
	private static final String DEFAULT_RATE = "19200";
	
	// Device Utilities
	DeviceUtil utilities=null;
	/**
	 * The ramp timer and its task exist only while a ramp is running: stopRampTimer nulls both,
	 * and startRampTimer treats a non-null timer as a ramp already in progress.
	 */
	private RampTimerTask rampTimerTask=null;
	private Timer rampTimer=null;

	//Outgoing Queue
	protected PriorityQueue queue;	
	/**
	 * sbRxMsg collects received bytes across calls until a terminator arrives; sbLastMsg is the
	 * message awaiting a reply, and it is null when none is pending.
	 */
	protected ByteBuffer sbRxMsg;
	protected OutgoingMessage sbLastMsg;
	/**
	 * Both single-argument enQueue overloads queue at CMD_LEVEL.
	 */
	protected static final int PRIORITY_LEVELS = 2;
	protected static final int POLL_LEVEL = 1;
	protected static final int CMD_LEVEL = 2;
	
	//Response Handling
	private static final byte[] TERMINATOR  = {(byte) 0xCF};
	/**
	 * Describe only the frame being parsed: parseResponse resets them at its start and reads them
	 * in its finally block.
	 */
	boolean isResponseMessage=false;
	boolean isHeartbeat=false;
	/**
	 * Control methods read this field directly, so they see whatever the last call to
	 * isInitialized() stored; initializeAttempted becomes true once getInitialized has queued the
	 * power query.
	 */
	boolean isInitialized=false;
	boolean initializeAttempted=false;

	boolean allowQuickPoll = true;
	/**
	 * Last reported input index. 0 means no input is known yet, and isInitialized() requires a
	 * value above 0 when power is on.
	 */
	private int nCurrentSource=0;
	/**
	 * Once true, getInitialized stops sending the Wake-on-LAN packet.
	 */
	private boolean hasInitialized = false;
	/**
	 * Set when power-off is requested and cleared when power-on is requested; while set,
	 * heartbeats and quick polls are not queued.
	 */
	private boolean poweringDown=false;
	
    // Constructor
    public NewlineProSeries(BundleContext bctxt, NetLinxDevice nd, Properties props) {
        super(bctxt, nd, props);
            try {
				// If any step here throws, the exception is only logged, and later fields such as
				// queue or sbRxMsg stay null.
				utilities=new DeviceUtil(this,nd,props);
				utilities.setValidBaudRates(VALID_RATES);
				utilities.setDefaultBaudRate(NumericUtil.atoi(DEFAULT_RATE));
				utilities.setDefaultIPAddress(DEFAULT_IP_ADDRESS,DEFAULT_IP_PORT);
				queue = new PriorityQueue(PRIORITY_LEVELS);
				sbRxMsg = new ByteBuffer();
				// Routed through the overridden setProperty, so the key and value pass through
				// DeviceUtil.validateProperty first.
				setProperty ("IGNORE-UNKNOWN-NETLINX-COMMAND", "true");
	    	} catch (Exception e) {
	    		log(1,"NewlineProSeries Exception thrown in constructor: "+e.toString());
	    	}	
	    	
	       // turn debug on or off       
	       setDebugState(1);
    }

    //MARK: -Properties
    @Override
    public String getProperty(String key) {
    	// The key is normalized by DeviceUtil, the same helper setProperty uses, so reads and
    	// writes resolve to the same stored key.
    	key = utilities.getPropertyKey(key);
    	return super.getProperty(key);
    }

    @Override
    public void setProperty(String key, String value) {
    	DeviceUtil.Property prop = utilities.validateProperty(key, value);
    	super.setProperty(prop.key, prop.value);
    }

    //MARK: -Device Life Cycle
    protected void doAddNetLinxDeviceListeners() {
      getNetLinxDevice().addDataListener(this);
    }
    
    
    protected boolean doNetLinxDeviceInitialization() {
    	// NetLinx device initialization is requested only when IP control is disabled, meaning the
    	// serial path.
    	return (!utilities.isIPControlEnabled());
      }
    
	public boolean isDeviceOnLine(){
		log(4,"NewlineProSeries isDeviceOnLine");
		return utilities.isDeviceOnLine();
	}
	
	public boolean isDataInitialized() {
		log(4,"NewlineProSeries isDataInitialized");
		return utilities.isDataInitialized();
	}
	
	public void reinitialize(){
		try {
	    	log(4,"NewlineProSeries reinitialize");
	    	super.reinitialize();

	    	//Init Component States
	    	updatePowerState(PowerState.INVALID);
	    	// 0 is the same "no input" value that isInitialized() checks with nCurrentSource > 0.
	    	updateInputSelect(0);
	    	updateVolume(0);
	    	updateVolumeMute(false);
	    	updateFreeze(false);
	    	
	    	//Reset Utilities
	    	utilities.reinitialize();
	    	utilities.setOnlineState(false);
	    	
	    	//Clear Buffers and Queue
	    	sbRxMsg.clear();
	    	// Stale bytes and commands from the previous session are cleared before the connection
	    	// is reopened, so none of them is parsed or sent on the new link.
	    	queue.clearQue();
	    	utilities.intitializeConnection();
		}catch (Exception e) {
			log(1,"Exception thrown in reinitialize: "+e.toString());
    	}
	}
	
	public void refresh() {
		super.refresh();
		utilities.refresh();
	}
	
	public void dispose() {
		utilities.dispose();
		super.dispose();
	}
	
	public void setCommPort() {
		String sBaud=getProperty("Baud_Rate");
		utilities.setBaud(sBaud+COMM_PORT_STRING);
		utilities.setHardwareHandshake(false);
		utilities.setSoftwareHandshake(false);		
	}
	
	//MARK: -Queue Interface
	public void enQueue(String msg) {
		// The string and byte-array overloads each wrap the message in an OutgoingMessage at
		// command priority.
		OutgoingMessage out = new OutgoingMessage(this,new ByteBuffer(msg));
		enQueue(out,CMD_LEVEL);	
	}
	
	public void enQueue(byte msg[]) {
		OutgoingMessage out = new OutgoingMessage(this,new ByteBuffer(msg));
		enQueue(out,CMD_LEVEL);	
	}
	
	public void enQueue(OutgoingMessage out, int nPriorityLevel){
		// Enqueue calls are serialized on the queue monitor. The queue timeline restarts on every
		// enqueue, and deQueue pauses it once the queue is empty.
		synchronized (queue) {
			utilities.restartQueueTimeline();	
			queue.doEnq(out, nPriorityLevel);
		}
	}
	
	public void deQueue() {
	try {
		// Only one message is in flight at a time. While the lock is held this returns at once,
		// and parseResponse releases the lock when a matching reply arrives.
		if (utilities.isQueueLocked() || queue.getQueSize() == 0) {
		    return;
		}
		utilities.lockQueue(true);

		// If sbLastMsg is still set here, the previous message never got a matching reply; it is
		// dropped rather than resent.
		if (sbLastMsg != null) {
			log(4,"NewlineProSeries Failed Response, Force DeQueue");
		    sbLastMsg = null;
		}
		sbLastMsg= (OutgoingMessage) queue.doDeq();
		
		if (sbLastMsg != null) {
		    // Polling stops around the send and resumes only after data is initialized, so before
		    // initialization polling stays off once a message has been sent.
		    utilities.stopPolling();
		    utilities.sendString(sbLastMsg.getMsg().toByteArray());
		    utilities.startResponseTimer();
		    if(utilities.isDataInitialized()) utilities.startPolling();
		    log(4,"NewlineProSeries Sent Message: "+StringUtil.toAsciiHexString(sbLastMsg.getMsg().toByteArray()));
		}
	    if (queue.getQueSize() == 0) {
		utilities.pauseQueueTimeline();
	    }
	    } catch (Exception e) {
		if (getDebugState() == 4) e.printStackTrace();
		log(1,"NewlineProSeries Exception in deQueue: "+e.toString());
	    }	
	}
	
	public void pollEvent(){
		queue.getQueSize(POLL_LEVEL);
	}
	
	public void heartbeatEvent(){
		if((queue.getQueSize() == 0)&&(!poweringDown)) 
		enQueue(ProtocolUtil.GetHeartbeat());
	}
	
	//MARK: -IO Interface	
	public void handleIncomingData(int bytesReceived, byte[] data) {
	    if (data == null || data.length <= 0 || bytesReceived <= 0) {
		return;
	    }
	
	    // Bytes accumulate so that frames split across reads are joined. Each complete frame is
	    // parsed and then deleted along with its terminator, and a trailing partial frame waits
	    // for the next call. For example, receiving A B CF C parses A B and leaves C buffered.
	    sbRxMsg.append(new String(data,0,bytesReceived));
	    int location=-1;
	    while ((location = sbRxMsg.indexof(TERMINATOR)) >= 0) {
		ByteBuffer msg = sbRxMsg.substring(0, location);
		log(4,"NewlineProSeries Msg Received: ["+StringUtil.toAsciiHexString(msg.toByteArray())+"]");
		parseResponse(msg);
		sbRxMsg.delete(0, location + TERMINATOR.length);
	    }
	}
	
	public void handleOnlineEvent() {
		utilities.handleOnlineEvent();
	}	
	public void handleOfflineEvent() {
		utilities.handleOfflineEvent();
	}	
	public void handleErrorEvent(int error) {
		utilities.handleErrorEvent(error);
	}	
	public void responseTimeout(){
	}
	
	//Handle NetLinx Listeners
	public void handleDataEvent(Event evt) {
		utilities.handleDataEvent(evt);
	}
	
	public void handleCommandEvent(Event event, String cmd) {		
		 String upperCmd = cmd.toUpperCase();
		 // Only ?INPUTSELECT is handled. It republishes the cached nCurrentSource as an event
		 // without querying the display.
		 if (upperCmd.startsWith("?INPUTSELECT")) {
				processInputSelectEvent(new SourceSelectComponentEvent(this,nCurrentSource,1));
		  } 		
	}

	public void handleChannelEvent(Event event, String cmd) {}	
	public void handleStringEvent(Event evt, String text){}

	//MARK: -Response Parser	
	protected void parseResponse(ByteBuffer response){
		//Flags describe the current response only
		isResponseMessage=false;
		isHeartbeat=false;
		try{
			int commandIdPosition=-1;
			OutgoingMessage last = sbLastMsg; //Incase we get swapped faster than the response
			// A frame counts as a reply only when it is 11 bytes long and its byte at the sent
			// message's command id position equals the sent byte. The value is the last byte, at
			// offset 10.
			if(last!=null && response.length()==11) {
				commandIdPosition=last.getCommandIdPos();
				byte lastCommandId = last.getMsg().byteAt(commandIdPosition);
				byte responseCommandId=response.byteAt(commandIdPosition); 
            
				//Did we get the same CommandId back
				isResponseMessage=(responseCommandId==lastCommandId);
				
				if(isResponseMessage){
				//the value comes back at the end of the string
				byte data = response.byteAt(10);
            
	            if (NewlineCommandId.HEARTBEAT.equals(responseCommandId)) {
	            	isHeartbeat=true;
	            	updatePowerState(data == (byte)0x01 ? PowerState.ON  : PowerState.OFF); 
	            	quickPoll();
	            } else if (NewlineCommandId.SPEAKER_MUTE_STATUS.equals(responseCommandId)) {
	                updateVolumeMute(data == (byte)0x01);
	            } else if (NewlineCommandId.SPEAKER_VOLUME_STATUS.equals(responseCommandId)||NewlineCommandId.SPEAKER_VOLUME_SET.equals(responseCommandId)) {
	                // The value byte is converted to an int through its hex text rather than by a
	                // plain cast.
	                String sHexValue = StringUtil.toAsciiHexString( new byte[] { data });
	                int iValue = HexUtil.hextoi(sHexValue);
	                log(4,"NewlineProSeries.parseResponse: SPEAKER_VOLUME_STATUS "+iValue);
	                updateVolume(iValue);
	            }else if (NewlineCommandId.SPEAKER_VOLUME_UP.equals(responseCommandId)||NewlineCommandId.SPEAKER_VOLUME_DOWN.equals(responseCommandId)) {
	            		// Step replies carry no level, so the new volume is queried. This return
	            		// still runs the finally block, which releases the queue lock.
	            		enQueue(ProtocolUtil.GetSpeakerVolume()); //ask to get new value
	            		return;
	            }  else if (NewlineCommandId.AUDIO_MUTE_CYCLE.equals(responseCommandId)||NewlineCommandId.AUDIO_MUTE_SET.equals(responseCommandId)) {
	            		// A mute change is followed by queries for both mute and volume.
	            		enQueue(ProtocolUtil.GetSpeakerMute());
	            		enQueue(ProtocolUtil.GetSpeakerVolume());
	            }else if (NewlineCommandId.SOURCE_STATUS.equals(responseCommandId)) {
	            	// An unrecognized source byte gives null and leaves the current input
	            	// unchanged.
	            	NewlineSourceSelectId sourceId=NewlineSourceSelectId.getByValue(data);
	            	if(sourceId!=null){
	            		System.out.println("SOURCE STATUS Name: "+sourceId.getName());
	            		if(sourceId!=null)updateInputSelect(sourceId.getIndex());
	            	}else{ System.out.println("SOURCE STATUS NULL byte "+ StringUtil.toAsciiHexString( new byte[] { data }));	
	            	}
	            } 
				} 
			} 
		} catch (Exception e) {	
            if (getDebugState() == 4) e.printStackTrace();
    		log(1,"NewlineProSeries.parseResponse.Exception: "+e.getMessage());
        } finally {
    		// Runs even if parsing threw. Only a matching reply clears sbLastMsg, stops the
    		// response timer, resets the timeout count and unlocks the queue, so a non-matching
    		// frame leaves the command pending.
    		if(isResponseMessage){
    			sbLastMsg = null;
    			utilities.killResponseTimer();
    			utilities.setTimeoutCount(0);
    			utilities.lockQueue(false);
                testInitialized();
                
                if(isHeartbeat){
                	log(4,"NewlineProSeries Heartbeat Received!!!");
                	utilities.setOnlineState(true);
                	// Every heartbeat reply sets the online state and, until initialization
                	// succeeds, calls getInitialized again. Calling isInitialized() here also
                	// recomputes the flags and may fire a source event.
                	if(!isInitialized())getInitialized();
                }
                log(4,"NewlineProSeries Good Response!!!");
            }    
        }  
	}	
	
	public void testInitialized() {	
		// Runs once: the first time isInitialized() is true, the data-initialized flag is set,
		// then refresh and polling start. Afterwards the short circuit skips isInitialized() and
		// its side effects.
		if(!isDataInitialized()&&isInitialized()){
			utilities.setDataInitializedState(true);      
			refresh();
			utilities.startPolling(); 
		}
	}

	// MARK: -Public Interface
	//MARK: -Poll Override
	public void poll(){ } 
			
	
	public void quickPoll() {
		 //Only poll while the display is on
		if(poweringDown||getPower()!=PowerState.ON) return;
		
		enQueue(ProtocolUtil.GetSpeakerMute());
		enQueue(ProtocolUtil.GetSpeakerVolume());
		enQueue(ProtocolUtil.GetSourceSelect());
	}

	
	//MARK: -Initialization Override
	public void configure(){
	}
	
	/**
	 * Queues a power query, and if power is already known to be on, also mute, volume and source
	 * queries. The Wake-on-LAN packet goes only over IP and only until the first successful
	 * initialization.
	 */
	public void getInitialized() {
		// Detect Power
		if(!hasInitialized&&(utilities.isIPControlEnabled()))WakeOnLanUtil.sendMagicPacket(DeviceUtil.getDeviceMacAddress(),DEFAULT_IP_PORT); 
		enQueue(ProtocolUtil.GetPowerStatus());	
		if (getPower() == PowerState.ON){
			enQueue(ProtocolUtil.GetSpeakerMute());
			enQueue(ProtocolUtil.GetSpeakerVolume());
			enQueue(ProtocolUtil	.GetSourceSelect());
		}
    	initializeAttempted=true;
	}
	
	/**
	 * Has side effects: it recomputes and stores isInitialized and hasInitialized. Power OFF after
	 * an attempt counts as initialized, while ON also needs a volume of at least 0 and a known
	 * source. Example: attempted, ON, volume 0 and source 0 gives false until a SOURCE_STATUS
	 * reply sets the source.
	 */
	public boolean isInitialized() {	
		PowerState  power=getPower( );
	
		if(initializeAttempted&&power==PowerState.OFF){
		hasInitialized=true;
		isInitialized=true;
		}else if(initializeAttempted&&power==PowerState.ON){
		//Check if we have the rest of our data
		 	if(getVolume()>= 0 && nCurrentSource >0 ) {
		 		processInputSelectEvent(new SourceSelectComponentEvent(this,nCurrentSource,1));
		 		hasInitialized=true;
		 	isInitialized=true;
		 	} else isInitialized=false;
		} else isInitialized=false;
	
		log(4,"NewlineProSereis.IsInitialized: "+isInitialized);
		return isInitialized;
	}
	
	
	//MARK: -Protocol Handler Overrides
	public void processResponse(ByteBuffer responseMsg, ByteBuffer response){}	
	public void processSubscription(ByteBuffer msg) {}
	
	//MARK: -Ramp  Volume Timer
	public void startRampTimer(Object payload) {
		try{
			// A second start while a ramp runs is ignored, so the first ramp's direction holds
			// until STOP.
			if (rampTimer instanceof Timer)
				return;
			rampTimer=new Timer();
			rampTimerTask = new RampTimerTask(this,payload);
	    	// Fires every second after a one-second delay; setVolumeRamp sends the first step
	    	// itself.
	    	rampTimer.scheduleAtFixedRate(rampTimerTask, 1000, 1000);
		} catch (Exception ex) { 
		   log(1,"NewlineProSeries.startRampTimer.exception: "+ex.getMessage() );
		}
	 }
	
	public void stopRampTimer() {
		try{
			if (rampTimer instanceof Timer){
				rampTimerTask.cancel();
		    	rampTimer.cancel();  
		    	rampTimerTask=null;
		    	rampTimer=null;
			}  
		} catch (Exception ex) { 
			   log(1,"NewlineProSeries.stopRampTimer.exception: "+ex.getMessage() );
			}	
	 }

	public void handleTimerEvent(Object state){
		try{
			if(state instanceof TimerPayload){
				TimerPayload payload = (TimerPayload)state; 
				// Each RAMP tick queues one more step in the payload's direction; any other
				// payload is ignored.
				if(payload.timerID.equals("RAMP")) {
					 if(payload.state==LevelRamp.UP)enQueue(ProtocolUtil.SetSpeakerVolumeUp());
					 else if(payload.state==LevelRamp.DOWN)enQueue(ProtocolUtil.SetSpeakerVolumeDown());
				}
			} 
		} catch (Exception ex) { 
		   log(1,"NewlineProSeries.handleTimerEvent.exception: "+ex.getMessage() );
		}	
	}
	
	//MARK: -PowerState Interface
	public void setPowerInternal(PowerState ps) {
		if(!isInitialized)return;
		
		if(ps.equals(PowerState.ON)){ 
			poweringDown=false;
		 	// Over IP, power-on is a Wake-on-LAN packet plus a reconnect and no command is sent;
		 	// over serial, a PowerOn command is queued.
		 	if(utilities.isIPControlEnabled()) {
		 		WakeOnLanUtil.sendMagicPacket(DeviceUtil.getDeviceMacAddress(),DEFAULT_IP_PORT); 
		 		utilities.ipConnect();
				}else enQueue(ProtocolUtil.PowerOn()); 
			}else if(ps.equals(PowerState.OFF)) {
				poweringDown=true;
				// The power-off command is queued twice, and the state is set to OFF at once
				// instead of waiting for a reply.
				enQueue(ProtocolUtil.PowerOff());
				enQueue(ProtocolUtil.PowerOff());
				updatePowerState(PowerState.OFF); //Simulate Immediate Response
			}								
	}
	
	public void cyclePowerInternal() {
		if(!isInitialized)return;
		
		// Mirrors setPowerInternal based on the current power state; any state other than ON or
		// OFF, such as INVALID, does nothing.
		PowerState ps = getPower();
		if(ps.equals(PowerState.ON)){
			poweringDown=true;
			enQueue(ProtocolUtil.PowerOff());	
			enQueue(ProtocolUtil.PowerOff());
			updatePowerState(PowerState.OFF); //Simulate Immediate Response
		}else if (ps.equals(PowerState.OFF)){
			poweringDown=false;
			if(utilities.isIPControlEnabled()) {
		 		WakeOnLanUtil.sendMagicPacket(DeviceUtil.getDeviceMacAddress(),DEFAULT_IP_PORT); 
		 		utilities.ipConnect();
				}else enQueue(ProtocolUtil.PowerOn());
		}
	}
	
	//MARK: -Volume Interface
	public void setVolume(int level) {
		if(!isInitialized)return;
		
		enQueue(ProtocolUtil.SetSpeakerVolume(level));
	}
	
	public void setVolumeRamp(LevelRamp ramp) {
		if(!isInitialized)return;
		
		// UP and DOWN send one step immediately, then the timer repeats it; STOP only cancels the
		// timer.
		if(ramp==LevelRamp.UP) {
			enQueue(ProtocolUtil.SetSpeakerVolumeUp());
			startRampTimer(new TimerPayload("RAMP",ramp));
		}else if(ramp==LevelRamp.DOWN) {
			enQueue(ProtocolUtil.SetSpeakerVolumeDown());
			startRampTimer(new TimerPayload("RAMP",ramp));
		}else if(ramp==LevelRamp.STOP) {
			stopRampTimer();
		}
	}
	
	//MARK: -Mute Interface	
	public void setVolumeMuteOn(boolean state) {
		if(isInitialized){
		// After the mute command, volume is queried as well.
		enQueue(ProtocolUtil.SetSpeakerMute(state));
		enQueue(ProtocolUtil.GetSpeakerVolume());	
		}
	}

	public void cycleVolumeMute() {
		if(isInitialized)enQueue(ProtocolUtil.SetSpeakerMuteCycle());
	}

	//MARK: -Freeze Interface	
	public void setFreezeOn(boolean state) {
		if(isInitialized)enQueue(ProtocolUtil.SetVideoFreeze(state));	
	}
	
	public void cycleFreeze() {
		if(isInitialized)enQueue(ProtocolUtil.SetVideoFreezeCycle());	
	}

	//MARK: -Source Select Interface
	public int getInputCount() {
		// Matches the nine names returned by getInputProperties.
		return 9;
	}
	
    public String[] getInputProperties() {     
        String[] inputList = { 
        		NewlineSourceSelectId.HDMI1.getName(), 
        		NewlineSourceSelectId.HDMI2.getName(), 
        		NewlineSourceSelectId.HDMI3.getName(),
        		NewlineSourceSelectId.USBC1.getName(), 
        		NewlineSourceSelectId.USBC2.getName(),  
        		NewlineSourceSelectId.PC.getName(),
        		NewlineSourceSelectId.SDM.getName(),
        		NewlineSourceSelectId.DP.getName(),
        		NewlineSourceSelectId.SS.getName()
              };
        return inputList;
    }
	
	public void setInputSelect(int index) {
		if(!isInitialized)return;
		
		// The index is mapped through NewlineSourceSelectId, then a source query follows so that
		// the reported input comes from the display's reply.
		enQueue(ProtocolUtil.SetSourceSelect(NewlineSourceSelectId.getByIndex(index)));
		enQueue(ProtocolUtil.GetSourceSelect());	
    }

	public void cycleInputSource() {
		if(!isInitialized)return;
		enQueue(ProtocolUtil.SetSignalSource());
		enQueue(ProtocolUtil.GetSourceSelect());	
    }
	
	protected void updateInputSelect(int index) {
		// An event fires only on change, so repeated SOURCE_STATUS replies for the same input do
		// not raise events again.
		if(nCurrentSource!=index){
				nCurrentSource=index;
				processInputSelectEvent(new SourceSelectComponentEvent(this,nCurrentSource,1));
		}
	 }
	
	//MARK: -Menu Navigation Interface
	public void pressMenuButton(Button button) {
		if(!isInitialized)return;
		
			// ENTER, RETURN and EXIT map to OK, return and home; INFO and MENU are matched by the
			// button's name, and any other button is ignored.
			if(button==Button.ENTER) enQueue(ProtocolUtil.SetNavigationOk());
			else if (button==Button.RETURN)enQueue(ProtocolUtil.SetNavigationReturn());
		    else if (button==Button.EXIT)enQueue(ProtocolUtil.SetNavigationHome());
		    else if(button.toString()=="INFO") enQueue(ProtocolUtil.SetNavigationSettings());
		    else if(button.toString()=="MENU") enQueue(ProtocolUtil.SetNavigationMenu());
	}
	
    public void moveMenuCursor(Navigation direction) {
    		if(!isInitialized)return;
    		
    		if(direction==Navigation.UP) enQueue(ProtocolUtil.SetNavigationUp());
			else if(direction==Navigation.DOWN) enQueue(ProtocolUtil.SetNavigationDown());
			else if(direction==Navigation.LEFT) enQueue(ProtocolUtil.SetNavigationLeft());
			else if(direction==Navigation.RIGHT) enQueue(ProtocolUtil.SetNavigationRight());
	}
   
	public void selectMenuItem() {
		if(isInitialized)enQueue(ProtocolUtil.SetNavigationOk());
	}
}
