/*
 * Holds the text codes of the device's serial commands as string constants, with no behaviour of
 * its own. Most come in set and get pairs whose codes differ only by a leading S or G, and several
 * end with an equals sign.
 */
package net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0;

public class DeviceCommand {
	
    /**
     * A carriage return, the byte 0x0D that also opens DeviceResponse.DELIM.
     */
    public static final String DELIM			= "\r";
    public static final String SEPERATOR          = " ";
    public static final String SET_PHANTOM      	 		   = "PP";
    public static final String QUERY              		   = "QUERY";
    public static final String SET_CH32           		   = "SCH32";
    public static final String GET_CH32           		   = "GCH32";
    /**
     * SCH32 is a prefix of SCH32B, as GCH32 is of GCH32B, so matching by prefix alone cannot tell
     * each pair apart.
     */
    public static final String SET_CH32_B           		   = "SCH32B";
    public static final String GET_CH32_B         		   = "GCH32B";
    public static final String SET_ARM_C        		       = "SARMC";
    public static final String GET_ARM_C        		       = "GARMC";
    public static final String VERSION            		   = "VERSION";
    public static final String ASYNC              		   = "SASIP";
    /**
     * Unlike the other codes, this one already holds a space.
     */
    public static final String INPUT_STATUS              = "BSTATUS B";
	
	public static final String LED_RED      		           = "R=";
    public static final String LED_GREEN      		       = "G=";
    public static final String LED_BLUE      			   = "B=";
    
    public static final String INPUT_CH32        		   = "SC=";
    public static final String INPUT_TS_1      			   = "SC1=";
    public static final String INPUT_TS_2        		   = "SC2=";
    public static final String INPUT_TS_3         		   = "SC3=";
    
    public static final String ID       			       = "ID=";
    public static final String ADDRESS       			   = "GAS";
    
    public static final String PRESET_SAVE       		   = "SAVE";
    public static final String PRESET_LOAD       		   = "LOAD";
    
    public static final String SET_MODE       	           = "SMKMD";
    public static final String GET_MODE       			   = "GMKMD";
    
    public static final String SET_TS       	           = "STS";
    public static final String GET_TS       			   = "GTS";
    
    public static final String SET_RGB       	           = "SRGB";
    public static final String GET_RGB       			   = "GRGB";
    
    /**
     * STS and GTS are likewise prefixes of STSB and GTSB.
     */
    public static final String SET_TSB       	           = "STSB";
    public static final String GET_TSB       			   = "GTSB";
    
}
