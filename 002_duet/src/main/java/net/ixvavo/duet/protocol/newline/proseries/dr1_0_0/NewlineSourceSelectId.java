/*
 * Enumerates the selectable input sources, tying each one to a source byte, a 1-based menu index
 * and the command that selects it. Constants self-register in a static list, and the lookups scan
 * it in declaration order. A caller resolves a source by byte or by index, then hands it to
 * ProtocolUtil.SetSourceSelect, which sends the linked NewlineCommandId.
 */
package net.ixvavo.duet.protocol.newline.proseries.dr1_0_0;

import java.util.Enumeration;
import java.util.Vector;

public class NewlineSourceSelectId
{
    private String  name;
    private byte    value;
    /**
     * 1-based position running from 1 to 9 in declaration order, so index 0 or 10 finds nothing.
     */
    private int		index;
    private NewlineCommandId commandId;
    
    private NewlineSourceSelectId(String _name, byte _value, int _index, NewlineCommandId _commandId)
    {
        name = _name;
        value = _value;
        index = _index;
        commandId = _commandId;
        enumList.add(this);
    }
    
    /**
     * Declared before the constants so it exists when their constructors add to it.
     */
    private static Vector     enumList = new Vector();
    
    /**
     * First match by source byte, or null. This byte differs from the command byte sent: HDMI1 is
     * 0x19 here but is sent as 0x0A.
     */
    public static NewlineSourceSelectId getByValue(byte value)
    {
        for (Enumeration e = enumList.elements(); e.hasMoreElements();)
        {
            NewlineSourceSelectId cmd = (NewlineSourceSelectId)e.nextElement();
            if (cmd.getValue() == value)
            {
                return cmd;
            }
        }
        return null;
    }
    
    /**
     * Linear search by index; for example getByIndex(4) returns USBC1, and an out-of-range index
     * returns null.
     */
    public static NewlineSourceSelectId getByIndex(int index)
    {
        for (Enumeration e = enumList.elements(); e.hasMoreElements();)
        {
            NewlineSourceSelectId cmd = (NewlineSourceSelectId)e.nextElement();
            if (cmd.getIndex() == index)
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
    
    public String getName()
    {
        return name;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public NewlineCommandId getNewlineCommandId()
    {
        return commandId;
    }

    /**
     * Referencing NewlineCommandId constants here forces that class to initialize first, so the
     * linked command ids are never null.
     */
    public final static NewlineSourceSelectId HDMI1 = new NewlineSourceSelectId("HDMI1",     (byte)0x19, 1, NewlineCommandId.SOURCE_HDMI1);
    public final static NewlineSourceSelectId HDMI2 = new NewlineSourceSelectId("HDMI2",     (byte)0x1F, 2, NewlineCommandId.SOURCE_HDMI2);
    public final static NewlineSourceSelectId HDMI3 = new NewlineSourceSelectId("HDMI3",     (byte)0x1E, 3, NewlineCommandId.SOURCE_HDMI3);
    public final static NewlineSourceSelectId USBC1 = new NewlineSourceSelectId("USBC1",     (byte)0x00, 4, NewlineCommandId.SOURCE_USBC1);
    public final static NewlineSourceSelectId USBC2 = new NewlineSourceSelectId("USBC2",     (byte)0x01, 5, NewlineCommandId.SOURCE_USBC2);
    public final static NewlineSourceSelectId PC = new NewlineSourceSelectId("PC",     		(byte)0x17, 6, NewlineCommandId.SOURCE_PC);
    public final static NewlineSourceSelectId SDM = new NewlineSourceSelectId("SDM",     	(byte)0x18, 7, NewlineCommandId.SOURCE_SDM);
    public final static NewlineSourceSelectId DP = new NewlineSourceSelectId("DP",     		(byte)0x20, 8, NewlineCommandId.SOURCE_DP);
    /**
     * The name string "SMARTSYSTEM" differs from the field name SS.
     */
    public final static NewlineSourceSelectId SS = new NewlineSourceSelectId("SMARTSYSTEM",  (byte)0x30, 9, NewlineCommandId.SOURCE_SMART);
    
}
