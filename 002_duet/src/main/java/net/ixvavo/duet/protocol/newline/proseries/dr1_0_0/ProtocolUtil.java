/*
 * Builds the raw byte requests sent to the display. Every framed request is a new 11-byte array:
 * an 8-byte fixed header, two payload bytes, and a trailing 0xCF. The payload is either 0x01
 * followed by a command byte, or a command byte followed by a state byte. The command bytes come
 * from NewlineCommandId, and source selection reaches them through NewlineSourceSelectId. Two
 * methods instead return plain text bytes with no framing.
 */
package net.ixvavo.duet.protocol.newline.proseries.dr1_0_0;

public class ProtocolUtil
{
    /**
     * Command-only form: index 8 holds the constant 0x01 and index 9 holds the command. PowerOff
     * therefore ends ...0xFF, 0x01, 0x01, 0xCF.
     */
    private static byte[] makeRequest(NewlineCommandId id)
    {
        byte[] request = {0x7F, 0x08, (byte)0x99, (byte)0xA2, (byte)0xB3, (byte)0xC4, 0x02, (byte)0xFF, 0x01, id.getValue(), (byte)0xCF};
        return request;
    }
    /**
     * Parameterized form: the command moves to index 8 and the state to index 9. For example, a
     * volume set of 20 ends ...0xFF, 0x05, 0x14, 0xCF.
     */
    private static byte[] makeRequest(NewlineCommandId id, byte state)
    {
        byte[] request = {0x7F, 0x08, (byte)0x99, (byte)0xA2, (byte)0xB3, (byte)0xC4, 0x02, (byte)0xFF, id.getValue(), state, (byte)0xCF};
        return request;
    }
    
    public static byte[] GetHeartbeat()
    {
        return makeRequest(NewlineCommandId.HEARTBEAT);
    }
    public static byte[] GetPowerStatus()
    {
        return makeRequest(NewlineCommandId.POWER_STATUS);
    }
    public static byte[] PowerOn()
    {
        return makeRequest(NewlineCommandId.POWER_ON);
    }
    public static byte[] PowerOff()
    {
        return makeRequest(NewlineCommandId.POWER_OFF);
    }
    
    public static byte[] GetSpeakerVolume()
    {
        return makeRequest(NewlineCommandId.SPEAKER_VOLUME_STATUS);
    }
    /**
     * The cast keeps only the low 8 bits, so 300 becomes 44 and -1 becomes 0xFF; no range check is
     * applied.
     */
    public static byte[] SetSpeakerVolume(int level)
    {
        return makeRequest(NewlineCommandId.SPEAKER_VOLUME_SET, (byte)level);
    }
    public static byte[]SetSpeakerVolumeUp()
    {
        return makeRequest(NewlineCommandId.SPEAKER_VOLUME_UP);
    }
    public static byte[] SetSpeakerVolumeDown()
    {
        return makeRequest(NewlineCommandId.SPEAKER_VOLUME_DOWN);
    }
    
    public static byte[] GetSpeakerMute()
    {
        return makeRequest(NewlineCommandId.SPEAKER_MUTE_STATUS);
    }
    /**
     * The state byte is inverted relative to the flag: true sends 0 and false sends 1.
     */
    public static byte[] SetSpeakerMute(boolean mute)
    {
        byte bMute = 1;
        if (mute) bMute = 0;
        return makeRequest(NewlineCommandId.AUDIO_MUTE_SET, bMute);
    }
    public static byte[] SetSpeakerMuteCycle()
    {
        return makeRequest(NewlineCommandId.AUDIO_MUTE_CYCLE);
    }
    
    /**
     * Uses the same inverted encoding as mute, where freeze=true sends 0.
     */
    public static byte[] SetVideoFreeze(boolean freeze)
    {
        byte bFreeze = 1;
        if (freeze) bFreeze = 0;
        return makeRequest(NewlineCommandId.VIDEO_FREEZE_SET, bFreeze);
    }
    public static byte[] SetVideoFreezeCycle()
    {
        return makeRequest(NewlineCommandId.VIDEO_FREEZE_CYCLE);
    }
    
    public static byte[] GetSourceSelect()
    {
        return makeRequest(NewlineCommandId.SOURCE_STATUS);
    }
    /**
     * Returns null for a null source, so callers must check before writing. Otherwise it sends the
     * source's linked command in command-only form, not its source byte.
     */
    public static byte[] SetSourceSelect(NewlineSourceSelectId sourceId)
    {
    	if (sourceId == null) return null;
        return makeRequest(sourceId.getNewlineCommandId());
    }
    
    public static byte[] SetSignalSource()
    {
        return makeRequest(NewlineCommandId.SIGNAL_SOURCE);
    }
    
    /**
     * Not framed: the result is the ASCII text of a shell command, encoded with the platform
     * default charset.
     */
    public static byte[] SetSdLocation()
    {
    	String cmd = "ifconfig";
        return cmd.getBytes();
    }

    /**
     * Also raw text rather than a frame, encoded with the default charset.
     */
    public static byte[] SaveLogs()
    {
    	String cmd = "logcat>/sdcard/logcat.log &";
        return cmd.getBytes();
    }
  
    
    /**
     * Navigation keys all use the command-only frame. NAV_HOME shares its byte with SOURCE_SMART.
     */
    public static byte[] SetNavigationUp()
    {
        return makeRequest(NewlineCommandId.NAV_UP);
    }
    public static byte[] SetNavigationDown()
    {
        return makeRequest(NewlineCommandId.NAV_DOWN);
    }
    public static byte[] SetNavigationLeft()
    {
        return makeRequest(NewlineCommandId.NAV_LEFT);
    }
    public static byte[] SetNavigationRight()
    {
        return makeRequest(NewlineCommandId.NAV_RIGHT);
    }
    public static byte[] SetNavigationOk()
    {
        return makeRequest(NewlineCommandId.NAV_OK);
    }
    public static byte[] SetNavigationMenu()
    {
        return makeRequest(NewlineCommandId.NAV_MENU);
    }
    public static byte[] SetNavigationSettings()
    {
        return makeRequest(NewlineCommandId.NAV_SETTINGS);
    }
    public static byte[] SetNavigationHome()
    {
        return makeRequest(NewlineCommandId.NAV_HOME);
    }
    public static byte[] SetNavigationReturn()
    {
        return makeRequest(NewlineCommandId.NAV_RETURN);
    }

}
