/*
 * Drives a CDT100 device over a queued text protocol and spreads its state across four virtual
 * channel components. NetLinx channel, level and command events are routed by port to a
 * VirtualChannel, which calls back through enQueue. deQueue sends one request, then locks the
 * queue until parseResponse handles a delimited reply. The first reply marks the device online and
 * triggers getInitialized. Once every component reports initialized, refresh pushes feedback and
 * startAsync sends SASIP with the local address. DeviceUtil holds the connection, timers, queue
 * lock and online state that these paths share.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.IDataListener;
import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.Utility;
import com.amx.duet.devicesdk.base.AdvancedEvent;
import com.amx.duet.devicesdk.base.ModuleComponentEvent;
import com.amx.duet.devicesdk.component.IUtilityComponent2;
import com.amx.duet.devicesdk.utilities.PriorityQueue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.CustomChannel;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.CustomLevel;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.DeviceResponse;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.DeviceType;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.PriorityLevel;
import net.ixvavo.duet.tools.comm.newline.proseries.dr1_0_0.IDeviceListener;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.NumericUtil;

import org.osgi.framework.BundleContext;

/**
 * NetLinx Module for CDT100
 */
public class ClockAudioCDT100 extends Utility implements IDataListener, IDeviceListener, IComponentListener, IUtilityComponent2{
	
	/**
	 * Virtual channel components keyed by Integer port 1..MAX_CHANNELS; handlers look components
	 * up by the event's port, so events on any other port are ignored.
	 */
	private Hashtable mappedComponents;
	/**
	 * Holds connection, timers, queue lock, online and data-initialized state; it must exist
	 * before setProperty or getProperty run, since both delegate key handling to it.
	 */
	private DeviceUtil utilities;
	/**
	 * Outgoing request queue with POLL and CMD priority levels, each capped at 255 entries in the
	 * constructor.
	 */
	protected PriorityQueue queue;
	/**
	 * Accumulates received text until a delimiter completes a reply; handleIncomingData consumes
	 * complete replies from its front.
	 */
	protected ByteBuffer sbRxMsg;
	/**
	 * Request most recently sent; replaced by a fresh empty buffer once a reply is parsed or on
	 * reinitialize.
	 */
	protected ByteBuffer sbSentMsg;
	/**
	 * Last ARM C state from a GARMC or SARMC reply, stored as 0 or 1; cycleArmC reads it to choose
	 * the opposite command.
	 */
	private int armC;
	/**
	 * Text after "ACK GAS " in the last GAS reply; null until then, so switch address feedback
	 * carries the event name alone.
	 */
	private String switchAddress;
	/**
	 * Local address set by startAsync; null before that, which gives name-only IP_ADDRESS
	 * feedback.
	 */
	private String ipAddress;
	/**
	 * Number of virtual channel components built here and reported by getUtilityComponentCount.
	 */
	public final static int MAX_CHANNELS=4;
	private final static String DEFAULT_IP_ADDRESS = "192.168.1.100";
	private final static int DEFAULT_IP_PORT = 49494;

	/**
	 * Creates the module and its virtual channel components.
	 * 
	 * @param bctxt
	 * @param nd
	 * @param props
	 */
	public ClockAudioCDT100(BundleContext bctxt, NetLinxDevice nd,
			Properties props) {
		super(bctxt, nd, props);
		
		try{
			setDebugState(1);
			

			// Created before any setProperty call below, because the overridden setProperty
			// validates through this object.
			utilities = new DeviceUtil(this, nd, props);
			utilities.setDefaultIPAddress(DEFAULT_IP_ADDRESS, DEFAULT_IP_PORT);

			sbRxMsg = new ByteBuffer();
			sbSentMsg = new ByteBuffer();
			// Two priority levels; the POLL and CMD sub-queues each hold at most 255 requests.
			queue = new PriorityQueue(2);
			queue.getQue(PriorityLevel.POLL).setMaxQueSize(255);
			queue.getQue(PriorityLevel.CMD).setMaxQueSize(255);

			//	create component channels
			this.mappedComponents = new Hashtable();
			for(int x=1;x<=this.MAX_CHANNELS;x++){
				// Ports 1 through 4 each get their own component, which receives this module in
				// both of its owner arguments.
				VirtualChannel comp = new VirtualChannel(this,this, x);
				this.mappedComponents.put(new Integer(x), comp);
			}

			//	Ignore NetLinx commands the module does not know
			setProperty("IGNORE-UNKNOWN-NETLINX-COMMAND", "true");

			//	Set the device type
			setProperty("Device_Type", NumericUtil.itoa(DeviceType.CDT100MKII));
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.Constructor.Exception["+e.toString()+"]");		
		}
	}

	//********************  Event Handlers ********************	
	protected void doAddNetLinxDeviceListeners() {
		getNetLinxDevice().addDataListener(this);
	}

	protected boolean doNetLinxDeviceInitialization() {
		// NetLinx device initialization runs only when control is not over IP.
		return !this.utilities.isIPControlEnabled();
	}

    public void handleChannelEvent(Event event, int channel, boolean on) {
    	int port = event.getDPS().getPort();
    	this.log(4,"ClockAudioCDT100.handleChannelEvent["
				+"channel:"+channel
				+"|port:"+port
				+"|state:"+on+"]");
        // An on state handles both CYCLE and FB channels, while an off state handles only the FB
        // channels, so releasing a CYCLE channel does nothing.
        if(on == true) {
			Object c = this.mappedComponents.get(new Integer(port));
			if(c instanceof IVirtualChannel){
				IVirtualChannel comp = (IVirtualChannel) c;
		        //	Process Channel event
		        switch(channel) {
		        	case CustomChannel.ARM_C_CYCLE:{
		        		comp.cycleArmC();
		        	}
		        	break;
		        	case CustomChannel.ARM_C_FB:{
		        		comp.setArmCUp();
		        	}
		        	break;
		        	case CustomChannel.PHANTOM_CYCLE:{
		        		comp.cyclePhantom();
		        	}
		        	break;
		        	case CustomChannel.PHANTOM_FB:{
		        		comp.setPhantomOn();
		        	}
		        	break;
		        	case CustomChannel.RED_CYCLE:{
		        		comp.cycleRedLed();
		        	}
		        	break;
		        	case CustomChannel.RED_FB:{
		        		comp.setRedLedOn();
		        	}
		        	break;
		        	case CustomChannel.GREEN_CYCLE:{
		        		comp.cycleGreenLed();
		        	}
		        	break;
		        	case CustomChannel.GREEN_FB:{
		        		comp.setGreenLedOn();
		        	}
		        	break;
		        	case CustomChannel.BLUE_CYCLE:{
		        		comp.cycleBlueLed();
		        	}
		        	break;
		        	case CustomChannel.BLUE_FB:{
		        		comp.setBlueLedOn();
		        	}
		        	break;
		        }
			}
		}else{
			Object c = this.mappedComponents.get(new Integer(port));
			if(c instanceof IVirtualChannel){
				IVirtualChannel comp = (IVirtualChannel) c;
				//	Process Channel events
		        switch(channel) {
		        	case CustomChannel.ARM_C_FB:{
		        		comp.setArmCDown();
		        	}
		        	break;
		        	case CustomChannel.PHANTOM_FB:{
		        		comp.setPhantomOff();
		        	}
		        	break;
		        	case CustomChannel.RED_FB:{
		        		comp.setRedLedOff();
		        	}
		        	break;
		        	case CustomChannel.GREEN_FB:{
		        		comp.setGreenLedOff();
		        	}
		        	break;
		        	case CustomChannel.BLUE_FB:{
		        		comp.setBlueLedOff();
		        	}
		        	break;
		        }
			}
        }
    }
	
	public void handleLevelEvent(Event event, int level, Level value) {
		int port = event.getDPS().getPort();
		this.log(4,"ClockAudioCDT100.handleLevelEvent["
				+"level:"+level
				+"|port:"+port
				+"|value:"+value+"]");
		Object c = this.mappedComponents.get(new Integer(port));
		if(c instanceof IVirtualChannel){
			IVirtualChannel comp = (IVirtualChannel) c;
			//	Process Level events
			switch(level) {
				case CustomLevel.RED:{
					comp.setRedLedBright(value.intValue());
				}
				break;
				case CustomLevel.GREEN:{
					comp.setGreenLedBright(value.intValue());
				}
				break;
				case CustomLevel.BLUE:{
					comp.setBlueLedBright(value.intValue());
				}
				break;
			}
		}
	}

    public void handleCommandEvent(Event event, String cmd) {
    	int port = event.getDPS().getPort();
    	String upperCmd = cmd.toUpperCase();
    	this.log(4,"ClockAudioCDT100.handleCommandEvent["
				+"port:"+port
				+"|command:"+upperCmd+"]");
		//	Process Command events
		if(upperCmd.startsWith(CustomAdvancedEvent.PRESET_SAVE.getName())){
			cmd = cmd.substring(cmd.indexOf("-")+1);
			Object c = this.mappedComponents.get(new Integer(port));
			if(c instanceof IVirtualChannel){
				IVirtualChannel comp = (IVirtualChannel) c;
				comp.savePreset(NumericUtil.ATOI(cmd));
			}
		}else if(upperCmd.startsWith(CustomAdvancedEvent.PRESET_LOAD.getName())){
			cmd = cmd.substring(cmd.indexOf("-")+1);
			Object c = this.mappedComponents.get(new Integer(port));
			if(c instanceof IVirtualChannel){
				IVirtualChannel comp = (IVirtualChannel) c;
				comp.loadPreset(NumericUtil.ATOI(cmd));
			}
		}else if(upperCmd.startsWith("?"+CustomAdvancedEvent.SWITCH_ADDRESS.getName())){
			this.processSwitchAddress();
		}else if(upperCmd.startsWith("?"+CustomAdvancedEvent.IP_ADDRESS.getName())){
			this.processIPAddress();
		}
	}
	
	public IUtilityComponent2 getUtilityComponent(int index) {
		Object o = this.mappedComponents.get(new Integer(index));
		if(o instanceof IUtilityComponent2){
			return (IUtilityComponent2) o;
		}else{
			// Ports without a component fall back to this module itself.
			return this;
		}
	}

	public int getUtilityComponentCount() {
		return this.MAX_CHANNELS;
	}

	public boolean isDeviceOnLine() {
		return this.utilities.isDeviceOnLine();
	}

	public boolean isDataInitialized() {
		return this.utilities.isDataInitialized();
	}
	
	//********************  Main Process ********************	
	public void refresh() {
		try{
			this.log(4,"ClockAudioCDT100.refresh[]");
			super.refresh();
			this.utilities.refresh();
			
			// These sends go out only once data is initialized, because each feedback method
			// returns early before that.
			this.processIPAddress();
			
			this.processSwitchAddress();
			//	Send All status
			Enumeration e = this.mappedComponents.keys();
			while(e.hasMoreElements()){
				Object c = this.mappedComponents.get(e.nextElement());
				if(c instanceof IMainProcessListener){
					IMainProcessListener comp = (IMainProcessListener) c;
					comp.refresh();
				}
			}
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.refresh.Exception["+e.toString()+"]");		
		}
	}
		
	public void reinitialize() {
		try{
			this.log(4,"ClockAudioCDT100.reinitialize[]");
			super.reinitialize();
			this.utilities.reinitialize();
			//	Reinitialize all components
			Enumeration e = this.mappedComponents.keys();
			while(e.hasMoreElements()){
				Object c = this.mappedComponents.get(e.nextElement());
				if(c instanceof IMainProcessListener){
					IMainProcessListener comp = (IMainProcessListener) c;
					comp.reinitialize();
				}
			}
			// Marking the device offline makes the next parsed reply run getInitialized again.
			this.utilities.setOnlineState(false);
			// Pending input, queued requests and the last sent request are dropped before the
			// connection is reopened, so nothing from before the reset is parsed or sent
			// afterwards.
			this.sbRxMsg.clear();
			this.queue.clearQue();
			this.sbSentMsg = new ByteBuffer();
			this.utilities.intitializeConnection();
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.reinitialize.Exception["+e.toString()+"]");		
		}
	}

	public void dispose() {
		try{
			this.utilities.dispose();
			this.sbRxMsg = null;
			this.utilities = null;
			super.dispose();
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.dispose.Exception["+e.toString()+"]");		
		}
	}
	
	//************************** RxTx Handlers ********************
	public void handleDataEvent(Event evt) {
		this.utilities.handleDataEvent(evt);
	}

	public void setCommPort() {
		//	unsupported function
	}
	
	public void enQueue(byte[] msg) {
		try{
			// Raw requests get the delimiter appended if missing and are queued at CMD priority.
			ByteBuffer data = new ByteBuffer(msg);
			if(!data.endsWith(DeviceResponse.DELIM.toString())){
				data.append(DeviceResponse.DELIM);
			}
			this.enQueue(data,PriorityLevel.CMD);
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.enQueue.Exception["+e.toString()+"]");
		}
	}

	public void enQueue(ByteBuffer out, int priority) {		
		try{
			synchronized(this.queue){
				if(!out.endsWith(DeviceResponse.DELIM.toString())){
					out.append(DeviceResponse.DELIM);
				}
				// The timeline restarts before the enqueue, under the queue's lock, so dequeue
				// ticks resume for this request even if deQueue had just paused them.
				this.utilities.restartQueueTimeline();
				this.queue.doEnq(out,priority);
			}
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.enQueue.Exception["+e.toString()+"]");
		}
	}
	
	public void deQueue() {
		try{
			// A locked queue means a sent request still awaits its reply; parseResponse unlocks
			// it, so requests go out one per parsed reply.
			if(this.utilities.isQueueLocked()){
				return;
			}
			if(this.queue.getQueSize() ==0){
				// no items in queue so return silently
				return;
			}
			this.utilities.lockQueue(true);
			this.sbSentMsg = (ByteBuffer)this.queue.doDeq();
			if(this.sbSentMsg != null){
				this.log(4,"ClockAudioCDT100.deQueue["+sbSentMsg.toString()+"]");
				this.utilities.sendString(this.sbSentMsg.toByteArray());
				this.utilities.startResponseTimer();
			}

			// Pausing on an empty queue stops idle dequeue ticks; enQueue restarts the timeline
			// when work arrives. The check and the pause hold the queue's lock, as enQueue does.
			synchronized(this.queue){
				if(this.queue.getQueSize() ==0){
					this.utilities.pauseQueueTimeline();
				}
			}
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.deQueue.Exception["+e.toString()+"]");		
		}
	}

	public void pollEvent() {
		//	Unsupported function
	}
	
	public void heartbeatEvent() {
		// A VERSION poll is added only when no poll is pending, so heartbeats do not pile up polls
		// behind slow replies.
		if(this.queue.getQueSize(PriorityLevel.POLL) == 0){
			this.enQueue(new ByteBuffer("VERSION"), PriorityLevel.POLL);
		}
	}

	public void handleIncomingData(int bytesReceived, byte[] data) {
		if(data == null){
			return;
		}else if(data.length <= 0 || bytesReceived <= 0 ){
			return;
		}
		
		// Only the first bytesReceived bytes are decoded, using the platform default charset.
		String s = new String(data,0,bytesReceived);
		sbRxMsg.append(s);
		this.log(4,"ClockAudioCDT100.handleIncomingData["+s+"]");
		
		try{
			int location = -1;
			// Each reply is the text before the delimiter; it is parsed and then deleted through
			// location + 2. A partial reply stays buffered for the next call.
			while((location = sbRxMsg.indexof(DeviceResponse.DELIM)) >= 0){
				this.parseResponse(sbRxMsg.substring(0,location));
				sbRxMsg.delete(0,location + 2);
			}
		}catch(Exception e){	
			this.log(1,"ClockAudioCDT100.handleIncomingData.Exception["+e.toString()+"]");
		}
	}

	public void handleOnlineEvent() {
		this.utilities.handleOnlineEvent();
	}

	public void handleOfflineEvent() {
		this.utilities.handleOfflineEvent();
	}

	public void handleErrorEvent(int error) {
		this.utilities.handleErrorEvent(error);
	}

	public void responseTimeout() {
		//	Unsupported function
	}

	public void enQueue(IMainProcessListener sender, ByteBuffer request, int priority) {
		this.enQueue(request,priority);
	}

	public int getDeviceType() {
		return NumericUtil.atoi(this.getProperty("Device_Type"));
	}
	
	//	Advanced Event feedback handlers
	public void sendAdvancedChannelFeedback(int channel, int port, boolean state){
		// Feedback is suppressed until data is initialized; the refresh done at initialization
		// then sends the current state.
		if(!this.utilities.isDataInitialized()){
			return;
		}
		Event e = new Event();
		e.type = (state?4:8);
		e.idx = channel;
		AdvancedEvent advEv = new AdvancedEvent(new Boolean(state),null);
		this.processAdvancedEvent(new ModuleComponentEvent(this,advEv, e, port));
	}

	public void sendAdvancedLevelFeedback(int level, int port, int value){
		if(!this.utilities.isDataInitialized()){
			return;
		}
		Event e = new Event();
		e.type = 16;
		e.idx = level;
		e.dataType = 1;
		e.dataValue = new Level(value);
		AdvancedEvent advEv = new AdvancedEvent(e.dataValue,null);
		this.processAdvancedEvent(new ModuleComponentEvent(this,advEv, e, port));
	}

	public void sendAdvancedEventFeedback(Object data, CustomAdvancedEvent tse, int port){
		if(!this.utilities.isDataInitialized()){
			return;
		}
		// The message is the event name, plus "-" and the value for String, Boolean, Integer,
		// Long, Float or Double data. For example, PRESET_SAVE with "0" gets "-0" and Boolean true
		// gets "-TRUE", while null data sends the name alone.
		String sAdvancedMessage = "";
		if(data == null){
			sAdvancedMessage = tse.getName();
		}else if(data instanceof String){
			sAdvancedMessage = tse.getName()+"-"+data;
		}else if(data instanceof Boolean){
			sAdvancedMessage = tse.getName()+"-"+(((Boolean)data).booleanValue()?"TRUE":"FALSE");
		}else if(data instanceof Integer){
			sAdvancedMessage = tse.getName()+"-"+((Integer)data).intValue();
		}else if(data instanceof Long){
			sAdvancedMessage = tse.getName()+"-"+((Long)data).longValue();
		}else if(data instanceof Float){
			sAdvancedMessage = tse.getName()+"-"+((Float)data).floatValue();
		}else if(data instanceof Double){
			sAdvancedMessage = tse.getName()+"-"+((Double)data).doubleValue();
		}
		Event e = new Event();
		e.type = 64;
		e.dataType = 9;
		e.dataValue = sAdvancedMessage.getBytes();
		AdvancedEvent advEv = new AdvancedEvent(data,tse);
		this.processAdvancedEvent(new ModuleComponentEvent(this,advEv, e, port));
	}

	public void setArmCUp(){
		int type = this.getDeviceType();
		// ARM C commands are queued only for the MKI and MKII device types; any other Device_Type
		// drops them.
		if(type == DeviceType.CDT100MKI || type == DeviceType.CDT100MKII){
			this.enQueue(new ByteBuffer("SARMC 1"), PriorityLevel.CMD);
		}
	}
	
	public void setArmCDown(){
		int type = this.getDeviceType();
		if(type == DeviceType.CDT100MKI || type == DeviceType.CDT100MKII){
			this.enQueue(new ByteBuffer("SARMC 0"), PriorityLevel.CMD);
		}
	}
	
	public void cycleArmC(){
		// armC holds only 0 or 1, so state 1 sends the down command and state 0 sends the up
		// command.
		if(this.armC == 0){
			this.setArmCUp();
		}else{
			this.setArmCDown();
		}
	}
	
	public void processArmCState(){
		// 0 is down, 65535 is an unknown state
		boolean state = (this.armC!=0 && this.armC!=65535);
		sendAdvancedChannelFeedback(CustomChannel.ARM_C_FB,1,state);
	}


	public void loadPreset(int value){
		int type = this.getDeviceType();
		if(type == DeviceType.CDT100MKI || type == DeviceType.CDT100MKII){
			this.enQueue(new ByteBuffer("LOAD "+value), PriorityLevel.CMD);
		}
	}
	
	public void savePreset(int value){
		int type = this.getDeviceType();
		if(type == DeviceType.CDT100MKI || type == DeviceType.CDT100MKII){
			this.enQueue(new ByteBuffer("SAVE "+value), PriorityLevel.CMD);
		}
	}

	public void processIPAddress(){
		sendAdvancedEventFeedback(ipAddress,CustomAdvancedEvent.IP_ADDRESS,1);
	}

	public void processSwitchAddress(){
		sendAdvancedEventFeedback(switchAddress,CustomAdvancedEvent.SWITCH_ADDRESS,1);
	}

	public void getInitialized(){
		this.log(4,"ClockAudioCDT100.getInitialized[]");
		
		// The mode command is queued first in CMD, ahead of the GAS, QUERY and GARMC requests and
		// each component's own initial requests.
		this.setMode();

		this.enQueue(new ByteBuffer("GAS"), PriorityLevel.CMD);
		this.enQueue(new ByteBuffer("QUERY"), PriorityLevel.CMD);

		this.enQueue(new ByteBuffer("GARMC"), PriorityLevel.CMD);
		
		//	Get All status
		Enumeration e = this.mappedComponents.keys();
		while(e.hasMoreElements()){
			Object c = this.mappedComponents.get(e.nextElement());
			if(c instanceof IMainProcessListener){
				IMainProcessListener comp = (IMainProcessListener) c;
				comp.getInitialized();
			}
		}
	}

	public boolean isInitialized(){
		// Over IP, nothing counts as initialized until connected; beyond that, every component
		// must report initialized.
		if(this.utilities.isIPControlEnabled() && !this.utilities.isConnected()){
			return false;
		}
		//	Get the initialized state of all components
		Enumeration e = this.mappedComponents.keys();
		while(e.hasMoreElements()){
			Object c = this.mappedComponents.get(e.nextElement());
			if(c instanceof IMainProcessListener){
				IMainProcessListener comp = (IMainProcessListener) c;
				if(!comp.isInitialized()){
					return false;
				}
			}
		}
		return true;
	}
	
	public String getProperty(String key){
		// Keys are mapped through DeviceUtil, so reads use the same key form that setProperty
		// stored under.
		key = this.utilities.getPropertyKey(key);
		return super.getProperty(key);
	}
	
	public void setProperty(String key, String value){
		DeviceUtil.Property prop = this.utilities.validateProperty(key,value);
		super.setProperty(prop.key,prop.value);
	}
	
	//********************  Protocol Handlers ********************	
	
	private void parseResponse(ByteBuffer msg){
		try{
			this.processReponse(msg);
			
			// Any parsed reply shows the device is online; the first one after going offline
			// queues the initial status requests.
			if(!this.utilities.isDeviceOnLine()){
				this.utilities.setOnlineState(true);
				this.getInitialized();
			}
			
			// Clearing the sent request, stopping the response timer, zeroing the timeout count
			// and unlocking the queue let deQueue send the next request.
			this.sbSentMsg = new ByteBuffer();
			this.utilities.killResponseTimer();
			this.utilities.setTimeoutCount(0);
			this.utilities.lockQueue(false);
		
			// This block runs once per initialization. The flag is set before refresh so that
			// refresh's feedback is not suppressed, and then startAsync sends SASIP.
			if(this.isInitialized() && !this.utilities.isDataInitialized()){
				this.utilities.setDataInitializedState(true);
				this.refresh();
				this.startAsync();				
			}
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.parseResponse.Exception["+e.toString()+"]");		
		}
	}

	private void processReponse(ByteBuffer data){
		try{
			this.log(4,"ClockAudioCDT100.processReponse["+data.toString()+"]");
			ByteBuffer msg = new ByteBuffer(data.toByteArray());
			// Matching is by substring in this order, so a reply containing several keywords takes
			// the first branch; VERSION, SMKMD and SASIP replies need no handling.
			if(msg.indexof("VERSION") >= 0){
				return;
			}else if(msg.indexof("SMKMD") >= 0){
				return;
			}else if(msg.indexof("SASIP") >= 0){
				return;
			}else if(msg.indexof("GAS") >= 0){
				// For example, "ACK GAS 5" loses its 8-character prefix, leaving "5" as the switch
				// address.
				int length = "ACK GAS ".length();
				msg.delete(0,length);
				this.switchAddress = msg.toString();
				this.processSwitchAddress();
			}else if(msg.indexof("SAVE") >= 0){
				sendAdvancedEventFeedback("0",CustomAdvancedEvent.PRESET_SAVE,1);
			}else if(msg.indexof("LOAD") >= 0){
				// A loaded preset changes device state, so all status is requested again.
				this.getInitialized();
			}else if(msg.indexof("GARMC") >= 0){
				// For example, "ACK GARMC 1" leaves "1" and sets armC to 1; any other number gives
				// 0, and non-numeric text throws and is only logged.
				int length = "ACK GARMC ".length();
				msg.delete(0,length);
				int state = Integer.parseInt(msg.toString());
				this.armC = (state==1?1:0);
				this.processArmCState();
			}else if(msg.indexof("SARMC") >= 0){
				int length = "ACK SARMC ".length();
				msg.delete(0,length);
				int state = Integer.parseInt(msg.toString());
				this.armC = (state==1?1:0);
				this.processArmCState();
			}else{
				//	Pass the response on to all components
				Enumeration e = this.mappedComponents.keys();
				while(e.hasMoreElements()){
					Object c = this.mappedComponents.get(e.nextElement());
					if(c instanceof IMainProcessListener){
						IMainProcessListener comp = (IMainProcessListener) c;
						comp.processResponse(msg);
					}
				}
			}
		}catch(Exception e){
			this.log(1,"ClockAudioCDT100.processReponse.Exception["+e.toString()+"]");		
		}
	}
	
	
	public void setMode(){
		int type = this.getDeviceType();
		// MKI selects mode 1 and MKII selects mode 2; other types send no mode command.
		if(type == DeviceType.CDT100MKI){
			this.enQueue(new ByteBuffer("SMKMD 1"), PriorityLevel.CMD);
		}else if(type == DeviceType.CDT100MKII){
			this.enQueue(new ByteBuffer("SMKMD 2"), PriorityLevel.CMD);
		}
	}
	
	public void startAsync(){
		//	Start asynchronous communications
		this.ipAddress = this.utilities.getLocalAddress();
		this.processIPAddress();
		
		int ipPort = this.utilities.getLocalPort();
		
		this.enQueue(new ByteBuffer("SASIP "+this.ipAddress+":"+ipPort), PriorityLevel.CMD);
	}
	
}
