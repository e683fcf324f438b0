package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import com.amx.duet.core.master.netlinx.Custom;
import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.Level;

/**
 * Static factories for Event objects that mirror outgoing NetLinx calls; LoopBackDevice uses them
 * to feed its own listeners. Each call builds a fresh Event. Byte arrays passed in are stored by
 * reference, so later changes by the caller show up in the event.
 */
public class EventPacker
{
	
	/**
	 * <code>packError</code>
	 *	<p>Creates and returns an error {@link Event} object.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * @param error - the error number of the event.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packError( DPS dps, int error )
	{
		Event e = new Event(dps);
		e.dps = dps;
		// Only type and dataNumber are set here; idx and the data fields keep the values the Event
		// constructor gives them.
		e.type = 128;
		e.dataNumber = error;
		return e;
	}	
		
	/**
	 * <code>packOnline</code>
	 *	<p>Creates and returns an Event object indicating the connection to the device
	 *  represented by the input DPS has been established.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packOnline( DPS dps )
	{
		Event e = new Event(dps);
		e.dps = dps;
		// Online and offline events carry no payload; only the type (512 here, 1024 for offline)
		// tells them apart.
		e.type = 512;
		
		return e;
	}	
		
	/**
	 * <code>packOffline</code>
	 *	<p>Creates and returns an Event object indicating the connection to the device
	 *  represented by the input DPS has been lost.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packOffline( DPS dps )
	{
		Event e = new Event(dps);
		e.dps = dps;
		e.type = 1024;
		
		return e;
	}	
		
	/**
	 * <code>packOff</code>
	 *	<p>Creates and returns an Event object representing an Off message to the specified
	 *  channel for the device referred to by the input DPS.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packOff( DPS dps, int channelId)
	{
		Event e = new Event(dps);
		e.dps = dps;
		// The four channel factories differ only in type: 8 and 4 for output off/on, 2 and 1 for
		// input off/on. idx always carries the channel number.
		e.type = 8;
		e.idx = channelId;
		
		return e;
	}	
		
	/**
	 * <code>packOffInputChannel</code>
	 *	<p>Creates and returns an Event object representing an Off message 
	 * from the specified input channel for the device referred to by the input DPS.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packOffInputChannel( DPS dps, int channelId)
	{
		Event e = new Event(dps);
		e.dps = dps;
		e.type = 2;
		e.idx = channelId;
		
		return e;
	}	
		
	/**
	 * <code>packOn</code>
	 *	<p>Creates and returns an Event object representing an On message to the specified
	 *  channel for the device referred to by the input DPS.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packOn( DPS dps, int channelId )
	{
		Event e = new Event(dps);
		e.dps = dps;
		e.type = 4;
		e.idx = channelId;
		
		return e;
	}	
	
	/**
	 * <code>packOnInputChannel</code>
	 *	<p>Creates and returns an Event object indicating an On message from the specified
	 *  input channel for the device referred to by the input DPS.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packOnInputChannel( DPS dps,  int channelId)
	{
		Event e = new Event(dps);
		e.dps = dps;
		e.type = 1;
		e.idx = channelId;
		
		return e;
	}	
	
	/**
	 * <code>packSendCommand</code>
	 *	<p>Creates and returns an Event object representing a Send Command message
	 *  for the device referred to by the input DPS.  Event data is defined as an array
	 *  of bytes.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCommand( DPS dps,  byte[] str)
	{
		Event e = new Event(dps);
		e.dps = dps;
		e.type = 64;
		// 9 marks byte data, the same coding DuetUtil.eventValToStr decodes.
		e.dataType = 9;
		e.dataValue = str;
		
		return e;
	}	
	
	/**
	 * <code>packSendCommand</code>
	 *	<p>Creates and returns an Event object representing a Send Command message
	 *  for the device referred to by the input DPS.  Event data is defined as a array of
	 *  characters.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCommand( DPS dps,  char[] str)
	{
		// Goes through String, so the event ends up as byte data (dataType 9), not char data.
		// Characters the default charset cannot encode are replaced.
		return packSendCommand(dps, new String(str));
	}	
	
	/**
	 * <code>packSendCommand</code>
	 *	<p>Creates and returns an Event object representing a Send Command message
	 *  for the device referred to by the input DPS.  Event data is defined as a String.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCommand( DPS dps,  String str)
	{
		// str must not be null. getBytes uses the platform default charset; for example "PWR=1"
		// becomes five bytes.
		return packSendCommand(dps, str.getBytes());
	}	
	
	/**
	 * <code>packSendCommandWide</code>
	 *	<p>Creates and returns an Event object representing a Send Command Wide message
	 *  for the device referred to by the input DPS.  Event data is defined as a String.</p>
	 * 
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCommandWide (DPS dps, String str)
	{
		Event e = new Event(dps);
		e.dps = dps;
		e.type = 64;
		// The wide variant keeps the text as chars (dataType 10), so no charset conversion
		// happens. The type is the same 64 as the narrow send command.
		e.dataType = 10;
		e.dataValue = str.toCharArray();
		
		return e;
	}	
	
	/**
	 * <code>packSendCustom</code>
	 *	<p>Creates and returns an Event object representing a custom data event
	 *  and fills it with the specified values.  Event data is defined as an array
	 *  of bytes.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * @param id - the custom ID
	 * @param eventType - the custom event type 
	 * @param flag - custom data flag.
	 * @param value1 - custom data value 1.
	 * @param value2 - custom data value 2.
	 * @param value3 - custom data value 3.
	 * @param eventData - custom event data.
	 * @param encode - custom encode data.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCustom( DPS dps,  
											int id,
											int eventType,
											int flag,
											int value1,
											int value2,
											int value3,
											byte[] eventData,
											byte[] encode)
	{
		// The payload lives inside the Custom object; the outer Event carries that object as its
		// dataValue.
		Custom cEvt = new Custom();
		cEvt.id = id;
		cEvt.eventType = eventType;
		cEvt.flag = flag;
		cEvt.value1 = value1;
		cEvt.value2 = value2;
		cEvt.value3 = value3;
		// The inner data type uses the same coding as top-level events: 9 for bytes.
		cEvt.dataType = 9;
		cEvt.dataValue = eventData;
		cEvt.encode = encode;

		Event e = new Event(dps);
		e.dps = dps;
		e.dataType = 11;
		// Narrow and wide custom events share type 32768 and outer dataType 11; only the inner
		// dataType differs.
		e.type = 32768;
		e.dataValue = cEvt;
		
		return e;
	}	
	
	/**
	 * <code>packSendCustom</code>
	 *	<p>Creates and returns an Event object representing a custom data event
	 *  and fills it with the specified values.  Event data is defined as an array
	 *  of characters.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * @param id - the custom ID
	 * @param eventType - the custom event type 
	 * @param flag - custom data flag.
	 * @param value1 - custom data value 1.
	 * @param value2 - custom data value 2.
	 * @param value3 - custom data value 3.
	 * @param eventData - custom event data.
	 * @param encode - custom encode data.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCustom( DPS dps,  
											int id,
											int eventType,
											int flag,
											int value1,
											int value2,
											int value3,
											char[] eventData,
											byte[] encode)
	{
		// Like packSendCommand(char[]), this converts through String to bytes, so the inner data
		// type is 9, not 10.
		return packSendCustom(dps, id, eventType, flag, 
								value1, value2, value3, 
								(new String(eventData)), encode);
	}	
	
	/**
	 * <code>packSendCustom</code>
	 *	<p>Creates and returns an Event object representing a custom data event
	 *  and fills it with the specified values.  Event data is defined as a String.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * @param id - the custom ID
	 * @param eventType - the custom event type 
	 * @param flag - custom data flag.
	 * @param value1 - custom data value 1.
	 * @param value2 - custom data value 2.
	 * @param value3 - custom data value 3.
	 * @param eventData - custom event data.
	 * @param encode - custom encode data.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCustom( DPS dps,  
											int id,
											int eventType,
											int flag,
											int value1,
											int value2,
											int value3,
											String eventData,
											byte[] encode)
	{
		// eventData must not be null; it is converted with the default charset.
		return packSendCustom(dps, id, eventType, flag, 
								value1, value2, value3, 
								eventData.getBytes(), encode);
	}	
	
	/**
	 * <code>packSendCustomWide</code>
	 *	<p>Creates and returns an Event object representing a wide custom data event
	 *  and fills it with the specified values.  Event data is defined as a String
	 *  and stored as an array of characters.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * @param id - the custom ID
	 * @param eventType - the custom event type 
	 * @param flag - custom data flag.
	 * @param value1 - custom data value 1.
	 * @param value2 - custom data value 2.
	 * @param value3 - custom data value 3.
	 * @param eventData - custom event data.
	 * @param encode - custom encode data.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendCustomWide( DPS dps,  
												int id,
												int eventType,
												int flag,
												int value1,
												int value2,
												int value3,
												String eventData,
												byte[] encode)
	{
		Custom cEvt = new Custom();
		cEvt.id = id;
		cEvt.eventType = eventType;
		cEvt.flag = flag;
		cEvt.value1 = value1;
		cEvt.value2 = value2;
		cEvt.value3 = value3;
		// The wide custom event stores chars (10) instead of bytes, so no charset conversion
		// happens.
		cEvt.dataType = 10;
		cEvt.dataValue = eventData.toCharArray();
		cEvt.encode = encode;

		Event e = new Event(dps);
		e.dps = dps;
		e.dataType = 11;
		e.type = 32768;
		e.dataValue = cEvt;
		
		return e;		
	}	
	
	/**
	 * <code>packSendLevel</code>
	 *	<p>Creates and returns an Event object representing an event which sets
	 *  the specified level to the value of the input Level object.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * @param levelId - the level to set.
	 * @param value - the level value; a copy is stored in the event.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendLevel( DPS dps, int levelId, Level value )
	{
		Event e = new Event(dps);
		e.dps = dps;
		// The level number goes in idx, just as the channel number does in channel events.
		e.type = 16;
		e.idx = levelId;
		e.dataType = 1;
		e.dataValue = new Level(value);
		
		return e;		
	}	
	
	/**
	 * <code>packSendString</code>
	 *	<p>Creates and returns an Event object representing an Send String message
	 *  for the device referred to by the input DPS.  Event data is defined as an array
	 *  of bytes.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendString( DPS dps,  byte[] str)
	{
		Event e = new Event(dps);
		e.dps = dps;
		// Send string uses type 32 for both byte and char payloads; only dataType tells them apart
		// (9 bytes, 10 chars).
		e.type = 32;
		e.dataType = 9;
		e.dataValue = str;
		
		return e;
	}	
	
	/**
	 * <code>packSendString</code>
	 *	<p>Creates and returns an Event object representing an Send String message
	 *  for the device referred to by the input DPS.  Event data is defined as an array
	 *  of characters.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendString( DPS dps,  char[] str)
	{
		// The payload ends up as bytes, as with the char[] send command.
		return packSendString(dps, new String(str));
	}	
	
	/**
	 * <code>packSendString</code>
	 *	<p>Creates and returns an Event object representing an Send String message
	 *  for the device referred to by the input DPS.  Event data is defined as a String.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendString( DPS dps,  String str)
	{
		return packSendString(dps, str.getBytes());
	}	
	
	/**
	 * <code>packSendStringWide</code>
	 *	<p>Creates and returns an Event object representing an Send String Wide message
	 *  for the device referred to by the input DPS.  Event data is defined as a String.</p>
	 *  
	 * @param dps - the DPs of the originating device.
	 * 
	 * @return a reference to the created {@link Event} object.
	 */
	public static final Event packSendStringWide( DPS dps,
													String str)
	{
		Event e = new Event(dps);
		e.dps = dps;
		e.type = 32;
		e.dataType = 10;
		e.dataValue = str.toCharArray();
		
		return e;
	}
}
