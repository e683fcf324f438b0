/*
 * Defines the protocol's command identifiers as a fixed set of named byte constants, a typesafe
 * enum. Each constant registers itself in a shared static list when it is built, and the static
 * lookups scan that list in registration order. ProtocolUtil reads getValue() to put the byte into
 * request frames. Some constants share a byte (0x37, 0x1C), so reverse lookup by value cannot tell
 * them apart.
 */
package net.ixvavo.duet.protocol.newline.proseries.dr1_0_0;

import java.util.Enumeration;
import java.util.Vector;

public class NewlineCommandId
{
    private String  name;
    private byte    value;
    
    /**
     * Private, so the only instances are the static constants below; each one appends itself to
     * enumList during class initialization.
     */
    private NewlineCommandId(String _name, byte _value)
    {
        name = _name;
        value = _value;
        enumList.add(this);
    }
    
    /**
     * Must stay textually above the constants: static fields initialize in source order, and if
     * this came later the constructors would call add on a null reference and class initialization
     * would fail.
     */
    private static Vector     enumList = new Vector();
    
    /**
     * Linear scan that returns the first constant whose name matches exactly and case-sensitively.
     * An unknown or null name matches nothing, so the result is null.
     */
    public static NewlineCommandId getByName(String name)
    {
        for (Enumeration e = enumList.elements(); e.hasMoreElements();)
        {
            NewlineCommandId cmd = (NewlineCommandId)e.nextElement();
            if (cmd.getName().equals(name))
            {
                return cmd;
            }
        }
        return null;
    }

    /**
     * Returns the first registered constant with this byte, or null if none matches. Shared bytes
     * resolve to the earlier declaration: 0x37 yields HEARTBEAT rather than POWER_STATUS, and 0x1C
     * yields SOURCE_SMART rather than NAV_HOME.
     */
    public static NewlineCommandId getByValue(byte value)
    {
        for (Enumeration e = enumList.elements(); e.hasMoreElements();)
        {
            NewlineCommandId cmd = (NewlineCommandId)e.nextElement();
            if (cmd.getValue() == value)
            {
                return cmd;
            }
        }
        return null;
    }
    
    public byte getValue()
    {
        return value;
    }
    
    /**
     * Overload that takes a raw byte. It does not override Object.equals, so collections comparing
     * two instances still use identity.
     */
    public boolean equals (byte id)
    {
        if ( value == id) return true;
        return false;
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * Bytes are signed, so the value prints in decimal and can be negative: NAV_OK shows as
     * "NAV_OK (43)", and SPEAKER_MUTE_STATUS (0x82) shows as "SPEAKER_MUTE_STATUS (-126)".
     */
    @Override
    public String toString()
    {
        return name + " (" + value + ")";
    }
    
    
    /* Status and Config CommandIDs */
    public final static NewlineCommandId HEARTBEAT = new NewlineCommandId("HEARTBEAT",     (byte)0x37);  
    /**
     * Same byte as HEARTBEAT, so both produce identical request frames, and getByValue never
     * returns this constant.
     */
    public final static NewlineCommandId POWER_STATUS = new NewlineCommandId("POWER_STATUS",     (byte)0x37);  
    
    public final static NewlineCommandId SPEAKER_MUTE_STATUS = new NewlineCommandId("SPEAKER_MUTE_STATUS",     (byte)0x82);  
    public final static NewlineCommandId SPEAKER_VOLUME_STATUS = new NewlineCommandId("SPEAKER_VOLUME_STATUS",     (byte)0x33);
    
    public final static NewlineCommandId SOURCE_STATUS = new NewlineCommandId("SOURCE_STATUS",     (byte)0x50);
    
    /*  Functional Requests  */
    public final static NewlineCommandId POWER_ON = new NewlineCommandId("POWER_ON",     (byte)0x00);
    /**
     * Power, volume, mute and freeze requests. The *_SET ids are sent with a state byte, and the
     * others are sent alone.
     */
    public final static NewlineCommandId POWER_OFF = new NewlineCommandId("POWER_OFF",     (byte)0x01);
     
    public final static NewlineCommandId SPEAKER_VOLUME_SET = new NewlineCommandId("SPEAKER_VOLUME_SET",     (byte)0x05);
    public final static NewlineCommandId SPEAKER_VOLUME_UP = new NewlineCommandId("SPEAKER_VOLUME_UP",     (byte)0x18);
    public final static NewlineCommandId SPEAKER_VOLUME_DOWN = new NewlineCommandId("SPEAKER_VOLUME_DOWN",     (byte)0x17);
    
    public final static NewlineCommandId AUDIO_MUTE_CYCLE = new NewlineCommandId("AUDIO_MUTE_CYCLE",     (byte)0x02);
    public final static NewlineCommandId AUDIO_MUTE_SET = new NewlineCommandId("AUDIO_MUTE_SET",     (byte)0x0F);
    
    public final static NewlineCommandId VIDEO_FREEZE_CYCLE = new NewlineCommandId("VIDEO_FREEZE_CYCLE",     (byte)0x3B);
    public final static NewlineCommandId VIDEO_FREEZE_SET = new NewlineCommandId("VIDEO_FREEZE_SET",     (byte)0x0B);
    
    public final static NewlineCommandId SIGNAL_SOURCE = new NewlineCommandId("SIGNAL_SOURCE",     (byte)0x06);
    
    /*  SOURCE SELECTION */
    public final static NewlineCommandId SOURCE_HDMI1 = new NewlineCommandId("SOURCE_HDMI1",     (byte)0x0A);
    /**
     * Each selectable source has its own command byte, referenced from NewlineSourceSelectId.
     */
    public final static NewlineCommandId SOURCE_HDMI2 = new NewlineCommandId("SOURCE_HDMI2",     (byte)0x52);
    public final static NewlineCommandId SOURCE_HDMI3 = new NewlineCommandId("SOURCE_HDMI3",     (byte)0x53);
    public final static NewlineCommandId SOURCE_USBC1 = new NewlineCommandId("SOURCE_USBC1",     (byte)0x54);
    public final static NewlineCommandId SOURCE_USBC2 = new NewlineCommandId("SOURCE_USBC2",     (byte)0x55);
    public final static NewlineCommandId SOURCE_PC = new NewlineCommandId("SOURCE_PC",     (byte)0x38);
    public final static NewlineCommandId SOURCE_SDM = new NewlineCommandId("SOURCE_SDM",     (byte)0x39);
    public final static NewlineCommandId SOURCE_DP = new NewlineCommandId("SOURCE_DP",     (byte)0x56);
    public final static NewlineCommandId SOURCE_SMART = new NewlineCommandId("SOURCE_SMART",     (byte)0x1C);
    
    /* Navigation */
    public final static NewlineCommandId NAV_UP = new NewlineCommandId("NAV_UP",     (byte)0x2E);
    public final static NewlineCommandId NAV_DOWN = new NewlineCommandId("NAV_DOWN",     (byte)0x2F);
    public final static NewlineCommandId NAV_LEFT = new NewlineCommandId("NAV_LEFT",     (byte)0x2C);
    public final static NewlineCommandId NAV_RIGHT = new NewlineCommandId("NAV_RIGHT",     (byte)0x2D);
    public final static NewlineCommandId NAV_OK = new NewlineCommandId("NAV_OK",     (byte)0x2B);
    
    public final static NewlineCommandId NAV_MENU = new NewlineCommandId("NAV_MENU",     (byte)0x1B);
    public final static NewlineCommandId NAV_SETTINGS = new NewlineCommandId("NAV_SETTINGS",     (byte)0x20);
    /**
     * Shares 0x1C with SOURCE_SMART, so sending NAV_HOME produces the same frame as selecting the
     * smart source.
     */
    public final static NewlineCommandId NAV_HOME = new NewlineCommandId("NAV_HOME",     (byte)0x1C);
    public final static NewlineCommandId NAV_RETURN = new NewlineCommandId("NAV_RETURN",     (byte)0x1D);
    
}
