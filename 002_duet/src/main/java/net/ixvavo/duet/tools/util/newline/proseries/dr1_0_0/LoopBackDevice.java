/*
 * Makes a NetLinxDevice echo its own output back to itself. Each overridden output or status
 * method first calls the base implementation. It then builds a matching Event with EventPacker and
 * delivers it synchronously to listeners registered through this object. Each add*Listener
 * override registers with the base class and also keeps its own copy in one of five Vectors, which
 * the private loopback methods walk. Channel changes go to channel listeners, strings, commands
 * and online/offline notices go to data listeners, custom sends go to custom listeners, and levels
 * go to level listeners, so a listener must be added before an output call to see its echo.
 */
package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.core.master.netlinx.IButtonListener;
import com.amx.duet.core.master.netlinx.IChannelListener;
import com.amx.duet.core.master.netlinx.ICustomListener;
import com.amx.duet.core.master.netlinx.IDataListener;
import com.amx.duet.core.master.netlinx.ILevelListener;
import com.amx.duet.core.master.netlinx.Level;
import com.amx.duet.da.NetLinxDevice;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * <code>LoopBackDevice</code>
 * <p>
 * The loopback device passes output calls on to the {@link NetLinxDevice}
 * implementation and additionally posts the matching events back to the
 * listeners registered on this same device.
 * </p>
 * <p>
 * This is used to make interfaces imitate actual physical interfaces. The rest
 * of the code will run as if it were dealing with a physical device.
 * </p>
 * 
 */
public class LoopBackDevice extends NetLinxDevice
{
	/**
	 * One Vector per listener kind, kept alongside the base class registration; delivery follows
	 * insertion order, and since Vector.add accepts duplicates, a listener added twice is called
	 * twice per echoed event.
	 */
	private Vector m_channelListeners = new Vector(1);
	private Vector m_buttonListeners = new Vector(1);
	private Vector m_levelListeners = new Vector(1);
	private Vector m_dataListeners = new Vector(1);
	private Vector m_customListeners = new Vector(1);

	/**
	 * <code>LoopBackDevice</code> - Construct a loopback device.
	 * 
	 * @param dps
	 *            - the DPS of the instantiated device.
	 * @param isVirtual
	 *            - if <code>true</code>, this device is to simulate a virtual device.
	 */
	public LoopBackDevice(DPS dps, boolean isVirtual)
	{
		super(dps, isVirtual);
	}

	/**
	 * Default constructor; no DPS is set. Prefer the DPS constructor.
	 */
	public LoopBackDevice()
	{
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#addButtonListener(IButtonListener)
	 */
	@Override
	public void addButtonListener(IButtonListener buttonListener)
	{
		// The listener is registered with the base device as well as recorded locally; the echo
		// paths read only the local Vectors.
		super.addButtonListener(buttonListener);
		m_buttonListeners.add(buttonListener);
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#addChannelListener(IChannelListener)
	 */
	@Override
	public void addChannelListener(IChannelListener channelListener)
	{
		super.addChannelListener(channelListener);
		m_channelListeners.add(channelListener);
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#addCustomListener(ICustomListener)
	 */
	@Override
	public void addCustomListener(ICustomListener customListener)
	{
		super.addCustomListener(customListener);
		m_customListeners.add(customListener);
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#addDataListener(IDataListener)
	 */
	@Override
	public void addDataListener(IDataListener dataListener)
	{
		super.addDataListener(dataListener);
		m_dataListeners.add(dataListener);
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#addLevelListener(ILevelListener)
	 */
	@Override
	public void addLevelListener(ILevelListener levelListener)
	{
		super.addLevelListener(levelListener);
		m_levelListeners.add(levelListener);
	}

	/**
	 * Calls each channel listener in turn on the caller's thread. Only NoSuchElementException is
	 * caught, and it is rethrown, so an exception from one listener skips the remaining listeners
	 * and reaches the caller of the output method after the base output has already run.
	 */
	private void loopbackChannelEvent(Event eObj)
	{
		Enumeration e = m_channelListeners.elements();
		while (e.hasMoreElements())
		{
			try
			{
				IChannelListener channelListener = (IChannelListener) e
						.nextElement();

				channelListener.handleChannelEvent(eObj);

			}
			catch (NoSuchElementException ex)
			{
				throw ex;
			}
		}
	}

	private void loopbackCustomEvent(Event eObj)
	{
		Enumeration e = m_customListeners.elements();
		while (e.hasMoreElements())
		{
			try
			{
				ICustomListener customListener = (ICustomListener) e
						.nextElement();

				customListener.handleCustomEvent(eObj);

			}
			catch (NoSuchElementException ex)
			{
				throw ex;
			}
		}
	}

	private void loopbackDataEvent(Event eObj)
	{
		Enumeration e = m_dataListeners.elements();
		while (e.hasMoreElements())
		{
			try
			{
				IDataListener dataListener = (IDataListener) e
						.nextElement();

				dataListener.handleDataEvent(eObj);

			}
			catch (NoSuchElementException ex)
			{
				throw ex;
			}
		}
	}

	private void loopbackLevelEvent(Event eObj)
	{
		// Unlike the other echo paths, the level event first goes to the base class's own level
		// handler and only then to the registered level listeners.
		super.handleLevelEvent(eObj);

		Enumeration e = m_levelListeners.elements();
		while (e.hasMoreElements())
		{
			try
			{
				ILevelListener levelListener = (ILevelListener) e
						.nextElement();

				levelListener.handleLevelEvent(eObj);
			}
			catch (NoSuchElementException ex)
			{
				throw ex;
			}
		}
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#notifyOffline()
	 */
	@Override
	public void notifyOffline()
	{
		super.notifyOffline();
		
		// Offline and online notices are echoed to data listeners, not channel listeners, as
		// events of type 1024 and 512 with no data.
		loopbackDataEvent(EventPacker.packOffline(getDPS()));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#notifyOnline()
	 */
	@Override
	public void notifyOnline()
	{
		super.notifyOnline();
		
		loopbackDataEvent(EventPacker.packOnline(getDPS()));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#off(int)
	 */
	@Override
	public void off(int channelId)
	{
		super.off(channelId);
		
		// Output channel changes echo as type 4 (on) or 8 (off) with the channel number in idx;
		// for example, off(3) gives listeners an event of type 8 with idx 3.
		loopbackChannelEvent(EventPacker.packOff(getDPS(), channelId));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#offInputChannel(int)
	 */
	@Override
	public void offInputChannel(int channelId)
	{
		super.offInputChannel(channelId);
		
		// Input channel changes use types 1 and 2 instead, so NetLinxUtil.Push on a LoopBackDevice
		// reaches channel listeners as a type 1 event.
		loopbackChannelEvent(EventPacker.packOffInputChannel(getDPS(), channelId));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#on(int)
	 */
	@Override
	public void on(int channelId)
	{
		super.on(channelId);
		
		loopbackChannelEvent(EventPacker.packOn(getDPS(), channelId));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#onInputChannel(int)
	 */
	@Override
	public void onInputChannel(int channelId)
	{
		super.onInputChannel(channelId);
		
		loopbackChannelEvent(EventPacker.packOnInputChannel(getDPS(), channelId));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCommand(byte[])
	 */
	@Override
	public void sendCommand(byte[] str)
	{
		super.sendCommand(str);
		
		// Command echoes have type 64; the byte, char and String forms all arrive as byte data
		// with dataType 9, while sendCommandWide keeps the text as a char array with dataType 10.
		loopbackDataEvent(EventPacker.packSendCommand(getDPS(), str));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCommand(char[])
	 */
	@Override
	public void sendCommand(char[] str)
	{
		super.sendCommand(str);
		
		// The chars become a String and then bytes in the default charset, so {'A','B'} arrives as
		// bytes 65 and 66, which DuetUtil.eventValToStr turns back into "AB".
		loopbackDataEvent(EventPacker.packSendCommand(getDPS(), str));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCommand(String)
	 */
	@Override
	public void sendCommand(String str)
	{
		super.sendCommand(str);
		
		loopbackDataEvent(EventPacker.packSendCommand(getDPS(), str));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCommandWide(String)
	 */
	@Override
	public void sendCommandWide(String str)
	{
		super.sendCommandWide(str);
		
		loopbackDataEvent(EventPacker.packSendCommandWide(getDPS(), str));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCustom(int, int, int, int, int, int, byte[], byte[])
	 */
	@Override
	public void sendCustom(int id, int eventType, int flag,
								int value1, int value2, int value3,
								byte[] eventData, byte[] encode)
	{
		super.sendCustom(id, eventType, flag, value1, value2, value3, eventData, encode);
		
		// Custom echoes have type 32768 and dataType 11, and their dataValue is a Custom object
		// that holds all eight arguments; the byte data inside it has dataType 9.
		loopbackCustomEvent(EventPacker.packSendCustom(getDPS(), 
														id, eventType, 
														flag, value1, value2, value3, 
														eventData, encode));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCustom(int, int, int, int, int, int, char[], byte[])
	 */
	@Override
	public void sendCustom(int id, int eventType, int flag,
								int value1, int value2, int value3,
								char[] eventData, byte[] encode)
	{
		super.sendCustom(id, eventType, flag, value1, value2, value3, eventData, encode);
		
		// The char data reaches the Custom payload as bytes, because it passes through the String
		// overload of packSendCustom.
		loopbackCustomEvent(EventPacker.packSendCustom(getDPS(), 
														id, 
														eventType,
														flag, value1, value2, value3, 
														eventData, encode));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCustom(int, int, int, int, int, int, String, byte[])
	 */
	@Override
	public void sendCustom(int id, int eventType, int flag,
								int value1, int value2, int value3,
								String eventData, byte[] encode)
	{
		super.sendCustom(id, eventType, flag, value1, value2, value3, eventData, encode);
		
		loopbackCustomEvent(EventPacker.packSendCustom(getDPS(), 
														id, 
														eventType,
														flag, value1, value2, value3, 
														eventData, encode));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendCustomWide(int, int, int, int, int, int, String, byte[])
	 */
	@Override
	public void sendCustomWide(int id, int eventType, int flag,
								int value1, int value2, int value3,
								String eventData, byte[] encode)
	{
		super.sendCustomWide(id, eventType, flag, value1, value2, value3, eventData, encode);
		
		// In the wide form the Custom payload keeps its data as chars, with dataType 10.
		loopbackCustomEvent(EventPacker.packSendCustomWide(getDPS(), 
															id, eventType, flag, 
															value1, value2, value3, 
															eventData, encode));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendLevel(int, Level)
	 */
	@Override
	public void sendLevel(int levelId, Level value)
	{
		super.sendLevel(levelId, value);
		
		// Level echoes have type 16, the level number in idx, and dataType 1 with a new Level
		// built from value as dataValue.
		loopbackLevelEvent(EventPacker.packSendLevel(getDPS(), levelId, value));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendString(byte[])
	 */
	@Override
	public void sendString(byte[] str)
	{
		super.sendString(str);
		
		// String echoes mirror the command echoes but use type 32; the byte, char and String forms
		// arrive as dataType 9.
		loopbackDataEvent(EventPacker.packSendString(getDPS(), str));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendString(char[])
	 */
	@Override
	public void sendString(char[] str)
	{
		super.sendString(str);
		
		loopbackDataEvent(EventPacker.packSendString(getDPS(), str));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendString(String)
	 */
	@Override
	public void sendString(String str)
	{
		super.sendString(str);
		
		loopbackDataEvent(EventPacker.packSendString(getDPS(), str));
	}

	/**
	 * @see com.amx.duet.da.NetLinxDevice#sendStringWide(String)
	 */
	@Override
	public void sendStringWide(String str)
	{
		super.sendStringWide(str);
		
		// As with commands, the wide string echo keeps its text as a char array with dataType 10.
		loopbackDataEvent(EventPacker.packSendStringWide(getDPS(), str));
	}
}
