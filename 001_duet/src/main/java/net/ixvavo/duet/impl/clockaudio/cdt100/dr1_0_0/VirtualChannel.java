/*
 * Models one channel of a multi-channel device. It turns channel-level requests (phantom power,
 * red/green/blue LED on/off and brightness) into text commands that differ by device model, and
 * queues them through the listener at command priority. Replies come back through processResponse,
 * which parses them into the state fields and pushes channel or level feedback through the
 * listener. Every state field starts at 65535, meaning "not yet reported". getInitialized sends
 * the queries that fill these fields, and isInitialized reports when the fields its model needs
 * are filled. Preset and Arm C calls are handed straight to the listener, so they act on the
 * device rather than on this channel.
 */
package net.ixvavo.duet.impl.clockaudio.cdt100.dr1_0_0;

import com.amx.duet.devicesdk.component.IUtilityComponent;
import com.amx.duet.devicesdk.component.UtilityComponentImpl;

import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.CustomChannel;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.CustomLevel;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.DeviceState;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.DeviceType;
import net.ixvavo.duet.globals.clockaudio.cdt100.dr1_0_0.PriorityLevel;
import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ByteBuffer;
import net.ixvavo.duet.tools.text.newline.proseries.dr1_0_0.StringUtil;

public class VirtualChannel extends UtilityComponentImpl implements IVirtualChannel, IMainProcessListener{

    /**
     * Receives queued commands, preset and Arm C calls, and the device type used to pick each
     * command format; enQueue drops the message when it is null.
     */
    private IComponentListener listener;
    /**
     * Read back from the superclass after construction. It is written into every outgoing command
     * and compared with the channel parsed from each reply, so replies for other channels are
     * ignored.
     */
    private int index;

    /**
     * 65535 until a reply is parsed, then 0 for off or 1 for on.
     */
    private int phantom;

    /**
     * On/off fields follow the same 65535/0/1 scheme. Brightness fields hold 1..10 when parsed
     * from tenths-scaled replies (SCH32B, GCH32B, STSB, GTSB), or a raw 0..255 value when parsed
     * from SRGB or GRGB replies.
     */
    private int red, redBright;
    private int green, greenBright;
    private int blue, blueBright;

    /**
     * Buttons start at 0 rather than 65535, so isInitialized never waits on them, and feedback
     * reads off until a BSTATUS reply arrives.
     */
    private int button1;
    private int button2;
    private int button3;

    public VirtualChannel(IUtilityComponent caller, IComponentListener listener, int index) {
        super(caller, index);
        this.listener = listener;
        this.index = getUtilityComponentIndex();

        // Puts every field in its unreported state so isInitialized returns false until the first
        // replies are parsed.
        resetAllStates();
    }

    /**
     * Every command from this class passes through here with the listener as the single outbound
     * path, tagged with this channel so the listener can route replies back.
     */
    private void enQueue(ByteBuffer msg, int priority) {
        if (listener != null) {
            listener.enQueue(this, msg, priority);
        }
    }

    private void resetAllStates() {
        this.phantom = 65535;
        this.red = 65535;
        this.redBright = 65535;
        this.green = 65535;
        this.greenBright = 65535;
        this.blue = 65535;
        this.blueBright = 65535;

        this.button1 = 0;
        this.button2 = 0;
        this.button3 = 0;
    }

    /*******************************************************
     * Preset Commands                                     *
     *******************************************************/
    public void savePreset(int index) {
        // The index here is the preset number, not the channel; the preset applies to the whole
        // device.
        this.listener.savePreset(index);
    }

    public void loadPreset(int index) {
        this.listener.loadPreset(index);
    }

    /*******************************************************
     * Phantom Commands                                    *
     *******************************************************/
    public void setPhantomOn() {
        // Both CDT100 models use the same "PP <channel> <state>" form; any other model sends
        // nothing. For channel 2 the command is "PP 2 " followed by DeviceState.ON. The phantom
        // field is not changed here; it updates only when the reply is parsed.
        int modelNumber = this.listener.getDeviceType();

        if (modelNumber == DeviceType.CDT100MKI) {
            // PP channel[1-4] state[0-1]
            enQueue(new ByteBuffer("PP "+index+" "+DeviceState.ON), PriorityLevel.CMD);
        } else if (modelNumber == DeviceType.CDT100MKII) {
            enQueue(new ByteBuffer("PP "+index+" "+DeviceState.ON), PriorityLevel.CMD);
        }
    }

    public void setPhantomOff() {
        int modelNumber = this.listener.getDeviceType();

        if (modelNumber == DeviceType.CDT100MKI) {
            // PP channel[1-4] state[0-1]
            enQueue(new ByteBuffer("PP "+index+" "+DeviceState.OFF), PriorityLevel.CMD);
        } else if (modelNumber == DeviceType.CDT100MKII) {
            enQueue(new ByteBuffer("PP "+index+" "+DeviceState.OFF), PriorityLevel.CMD);
        }
    }

    /**
     * Only a known off state (0) turns phantom on. On (1) and unreported (65535) both send off, so
     * the first cycle on a fresh channel always switches phantom off.
     */
    public void cyclePhantom() {
        if(this.phantom == 0) {
            this.setPhantomOn();
        } else {
            this.setPhantomOff();
        }
    }

    public void processPhantomState() {
        // Feedback is true only for a reported, nonzero state, so an unreported channel shows as
        // off rather than on.
        boolean val = !((this.phantom == 0) || (this.phantom == 65535));

        this.listener.sendAdvancedChannelFeedback(CustomChannel.PHANTOM_FB, this.index, val);
    }

    /*******************************************************
     * Arm C Commands                                      *
     *******************************************************/

    public void setArmCUp() {
        // Arm C is handled by the listener for the whole device, so every channel's Arm C call
        // acts on the same state.
        this.listener.setArmCUp();
    }

    public void setArmCDown() {
        this.listener.setArmCDown();
    }

    public void cycleArmC() {
        this.listener.cycleArmC();
    }

    public void processArmCState() {
        this.listener.processArmCState();
    }

    /*******************************************************
     * Red LED Commands                                    *
     *******************************************************/
    public void setRedLedOn() {
        // CDT100MKI takes SCH32. Every other model, including unrecognised ones, takes STS.
        // Channel 3 on MKI gives "SCH32 3 R=" followed by DeviceState.ON.
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            enQueue(new ByteBuffer("SCH32 " + this.index + " " + "R=" + DeviceState.ON), PriorityLevel.CMD);
        } else {
            enQueue(new ByteBuffer("STS " + this.index + " " + "R=" + DeviceState.ON), PriorityLevel.CMD);
        }
    }

    public void setRedLedOff() {
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            enQueue(new ByteBuffer("SCH32 " + this.index + " " + "R=" + DeviceState.OFF), PriorityLevel.CMD);
        } else {
            enQueue(new ByteBuffer("STS " + this.index + " " + "R=" + DeviceState.OFF), PriorityLevel.CMD);
        }
    }

    /**
     * Same rule as cyclePhantom: only a reported off (0) switches on; anything else switches off.
     */
    public void cycleRedLed() {
        if(this.red == 0) {
            this.setRedLedOn();
        } else {
            this.setRedLedOff();
        }
    }

    public void setRedLedBright(int level) {
        // MKI and C303D take the level in tenths, so level 7 goes out as R=70. CDT100MKII takes
        // the raw level in an SRGB command that also carries the other two colours.
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            // SCH32B ch R=[0-100] G=[0-100]
            enQueue(new ByteBuffer("SCH32B " + this.index + " " + "R=" + (level * 10)), PriorityLevel.CMD);
        } else if (this.listener.getDeviceType() == DeviceType.C303D) {
            enQueue(new ByteBuffer("STSB " + this.index + " " + "R=" + (level * 10)), PriorityLevel.CMD);
        } else if (this.listener.getDeviceType() == DeviceType.CDT100MKII){
            // SRGB sets all three colours at once, so green and blue are resent from their stored
            // levels; a level never reported goes out as 0, as it is reported.
            enQueue(new ByteBuffer("SRGB " + this.index + " " + level + " " + (this.greenBright == 65535 ? 0 : this.greenBright) + " " + (this.blueBright == 65535 ? 0 : this.blueBright)), PriorityLevel.CMD);
        }
    }

    public void processRedState() {
        boolean val = !((this.red == 0) || (this.red == 65535));

        this.listener.sendAdvancedChannelFeedback(CustomChannel.RED_FB, this.index, val);
    }

    public void processRedBright() {
        // An unreported level is sent as 0 so the level feedback never shows the sentinel.
        int val = this.redBright == 65535 ? 0 : this.redBright;

        this.listener.sendAdvancedLevelFeedback(CustomLevel.RED, this.index, val);
    }

    /*******************************************************
     * Green LED Commands                                  *
     *******************************************************/
    public void setGreenLedOn() {
        // Same model split as setRedLedOn, with the G= field.
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            enQueue(new ByteBuffer("SCH32 " + this.index + " " + "G=" + DeviceState.ON), PriorityLevel.CMD);
        } else {
            enQueue(new ByteBuffer("STS " + this.index + " " + "G=" + DeviceState.ON), PriorityLevel.CMD);
        }
    }

    public void setGreenLedOff() {
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            enQueue(new ByteBuffer("SCH32 " + this.index + " " + "G=" + DeviceState.OFF), PriorityLevel.CMD);
        } else {
            enQueue(new ByteBuffer("STS " + this.index + " " + "G=" + DeviceState.OFF), PriorityLevel.CMD);
        }
    }

    /**
     * Only a reported off (0) switches on; anything else sends off.
     */
    public void cycleGreenLed() {
        if(this.green == 0) {
            this.setGreenLedOn();
        } else {
            this.setGreenLedOff();
        }
    }

    /**
     * Mirrors setRedLedBright. On MKII, red and blue are resent from their stored levels, with
     * unreported levels sent as 0. For example, redBright 5 and blueBright 65535 with level 9 give
     * "SRGB <ch> 5 9 0".
     */
    public void setGreenLedBright(int level) {
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            // SCH32B ch R=[0-100] G=[0-100]
            enQueue(new ByteBuffer("SCH32B " + this.index + " " + "G=" + (level * 10)), PriorityLevel.CMD);
        } else if (this.listener.getDeviceType() == DeviceType.C303D) {
            enQueue(new ByteBuffer("STSB " + this.index + " " + "G=" + (level * 10)), PriorityLevel.CMD);
        } else if (this.listener.getDeviceType() == DeviceType.CDT100MKII){
            enQueue(new ByteBuffer("SRGB " + this.index + " " + (this.redBright == 65535 ? 0 : this.redBright) + " " + level + " " + (this.blueBright == 65535 ? 0 : this.blueBright)), PriorityLevel.CMD);
        }
    }

    public void processGreenState() {
        boolean val = !((this.green == 0) || (this.green == 65535));

        this.listener.sendAdvancedChannelFeedback(CustomChannel.GREEN_FB, this.index, val);
    }

    public void processGreenBright() {
        int val = this.greenBright == 65535 ? 0 : this.greenBright;

        this.listener.sendAdvancedLevelFeedback(CustomLevel.GREEN, this.index, val);
    }

    /*******************************************************
     * Blue LED Commands                                   *
     *******************************************************/
    public void setBlueLedOn() {
        // Same model split as the red and green LED commands, with the B= field.
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            enQueue(new ByteBuffer("SCH32 " + this.index + " " + "B=" + DeviceState.ON), PriorityLevel.CMD);
        } else {
            enQueue(new ByteBuffer("STS " + this.index + " " + "B=" + DeviceState.ON), PriorityLevel.CMD);
        }
    }

    public void setBlueLedOff() {
        if (this.listener.getDeviceType() == DeviceType.CDT100MKI) {
            enQueue(new ByteBuffer("SCH32 " + this.index + " " + "B=" + DeviceState.OFF), PriorityLevel.CMD);
        } else {
            enQueue(new ByteBuffer("STS " + this.index + " " + "B=" + DeviceState.OFF), PriorityLevel.CMD);
        }
    }

    /**
     * Only a reported off (0) switches on; anything else sends off.
     */
    public void cycleBlueLed() {
        if(this.blue == 0) {
            this.setBlueLedOn();
        } else {
            this.setBlueLedOff();
        }
    }

    /**
     * Only C303D and CDT100MKII have a branch here; for any other model the call sends nothing.
     */
    public void setBlueLedBright(int level) {
        if (this.listener.getDeviceType() == DeviceType.C303D) {
            enQueue(new ByteBuffer("STSB " + this.index + " " + "B=" + (level * 10)), PriorityLevel.CMD);
        } else if (this.listener.getDeviceType() == DeviceType.CDT100MKII){
            enQueue(new ByteBuffer("SRGB " + this.index + " " + (this.redBright == 65535 ? 0 : this.redBright) + " " + (this.greenBright == 65535 ? 0 : this.greenBright) + " " + level), PriorityLevel.CMD);
        }
    }

    public void processBlueState() {
        boolean val = !((this.blue == 0) || (this.blue == 65535));

        this.listener.sendAdvancedChannelFeedback(CustomChannel.BLUE_FB, this.index, val);
    }

    public void processBlueBright() {
        int val = this.blueBright == 65535 ? 0 : this.blueBright;

        this.listener.sendAdvancedLevelFeedback(CustomLevel.BLUE, this.index, val);
    }

    /*******************************************************
     * Button Commands                                     *
     *******************************************************/

    public void processButton1State() {
        // The button feedback methods share one rule: true only for a reported, nonzero state. The
        // button fields are only ever set to 0 or 1.
        boolean val = !((this.button1 == 0) || (this.button1 == 65535));

        this.listener.sendAdvancedChannelFeedback(CustomChannel.BTN_1_FB, this.index, val);
    }

    public void processButton2State() {
        boolean val = !((this.button2 == 0) || (this.button2 == 65535));

        this.listener.sendAdvancedChannelFeedback(CustomChannel.BTN_2_FB, this.index, val);
    }

    public void processButton3State() {
        boolean val = !((this.button3 == 0) || (this.button3 == 65535));

        this.listener.sendAdvancedChannelFeedback(CustomChannel.BTN_3_FB, this.index, val);
    }

    /**
     * The listener does the polling, so there is nothing to send per channel.
     */
    public void poll() {

        //Do Nothing Method
    }

    public void processResponse(ByteBuffer msg) {
        // Create a copy so we don't harm the original.
        msg = new ByteBuffer(msg.toByteArray());

        // Three reply families are told apart. QUERY replies carry phantom state for all channels,
        // BSTATUS B replies carry button state, and everything else is treated as an "ACK
        // "-prefixed echo of a command.
        if(msg.indexof("QUERY") >= 0) {
            // This channel's segment runs from "PP<index>" to just before the next channel's "PP".
            // For index 2 that is from "PP2" up to the character before "PP3". The part after "="
            // counts as on if it contains "ON".
            int start = msg.indexof("PP"+index);

            int stop;
            // Channel 4 has no following "PP" entry, so "ID" marks the end of its segment.
            if(index < 4) {
                stop = msg.indexof("PP"+(index+1))-1;
            } else {
                stop = msg.indexof("ID")-1;
            }

            ByteBuffer tempString = msg.substring(start, stop);
            int index0 = tempString.indexof("=");

            tempString.delete(0, index0+1);

            String intermediate = tempString.substring(0, tempString.length()).toString();

            this.phantom = (intermediate.indexOf("ON") >= 0) ? 1 : 0;

            this.processPhantomState();

        } else if(msg.indexof("BSTATUS B") >= 0) {

            int modelNumber = this.listener.getDeviceType();

            // MKI replies look like "BSTATUS B2=1". After the prefix is removed, the first
            // character is the channel and the digit after "=" is the state. Only single-digit
            // channels parse, and MKI reports only button 1.
            if (modelNumber == DeviceType.CDT100MKI) {
                int length = "BSTATUS B".length();
                int index0 = 0;

                // Get rid of the "BSTATUS B"
                msg.delete(index0, length);

                // Get gate channel
                int chan = Integer.parseInt(msg.substring(0, 1).toString());
                if (chan == this.index) {
                    // Grab the state of the BUTTON from the response
                    index0 = msg.indexof("=");
                    msg.delete(0, index0 + 1);
                    int state = Integer.parseInt(msg.substring(0, 1).toString());

                    this.button1 = (state == 1) ? 1 : 0;

                    this.processButton1State();
                }
            } else if (modelNumber == DeviceType.CDT100MKII) {
                int index0;

                // Button number between "BSTATUS B" and "="
                int location = Integer.parseInt(StringUtil.getBoundString(msg.toString(), "BSTATUS B", "="));

                index0 = msg.indexof("=");
                msg.delete(0, index0 + 1);

                int state = Integer.parseInt(msg.substring(0, 1).toString());

                // Three buttons per channel
                int chan = ((location - 1) / 3) + 1;

                int button = (location - 1) % 3 + 1;

                if (chan == this.index) {
                    // For any location of 1 or more, button is 1, 2 or 3. A location of 0 gives
                    // button 0 and falls to the default, which ignores it.
                    switch(button) {
                        case 1:
                            this.button1 = (state == 1) ? 1 : 0;

                            this.processButton1State();
                            break;

                        case 2:
                            this.button2 = (state == 1) ? 1 : 0;

                            this.processButton2State();
                            break;

                        case 3:
                            this.button3 = (state == 1) ? 1 : 0;

                            this.processButton3State();
                            break;

                        default:

                            break;
                    }
                }
            }

        } else {
            int index0 = 0;
            // Assumes the reply starts with exactly four characters of "ACK " and removes them
            // unchecked.
            int length = "ACK ".length();

            // Get rid of the "ACK "
            msg.delete(index0, length);

            // Takes the text StringUtil.getBoundString returns between the bounding spaces as the
            // channel number. A non-numeric result throws NumberFormatException out of
            // processResponse.
            int chan = Integer.parseInt(StringUtil.getBoundString(msg.toString(), " ", " "));

            if (chan == this.index) {
                // The longer command names must be tested first because "SCH32" is contained in
                // "SCH32B", so an SCH32 check would also catch brightness replies. The same holds
                // for GCH32B/GCH32 here and STSB/STS and GTSB/GTS below.
                if (msg.indexof("SCH32B") >= 0) {
                    // SCH32B ch R G
                    // R = (%d) G = (%d)
                    index0 = msg.indexof("SCH32B")+9;
                    msg.delete(0, index0);

                    int indexR = msg.indexof("R=");
                    int indexG = msg.indexof("G=");

                    if (indexR >= 0) {
                        length = "R=".length();
                        msg.delete(0, length);

                        int r = Integer.parseInt(msg.toString());

                        // Levels under 10 or over 109 fall outside 1..10 and leave the stored
                        // level and feedback unchanged.
                        int results = r / 10;

                        if ((results >= 1) && (results <= 10)) {
                            this.redBright = results;

                            this.processRedBright();
                        }
                    }

                    if (indexG >= 0) {
                        length = "G=".length();
                        msg.delete(0, length);

                        int g = Integer.parseInt(msg.toString());

                        int results = g / 10;

                        if ((results >= 1) && (results <= 10)) {
                            this.greenBright = results;

                            this.processGreenBright();
                        }
                    }

                } else if (msg.indexof("GCH32B") >= 0) {
                    // GCH32B ch R=x G=y
                    int indexR = msg.indexof("R=") + "R=".length();

                    int indexG = msg.indexof("G=") + "G=".length();

                    int endR = msg.indexof(" ", indexR);
                    int endG = msg.length();

                    int rResults = Integer.parseInt(msg.substring(indexR, endR).toString());
                    int r = rResults / 10;

                    int gResults = Integer.parseInt(msg.substring(indexG, endG).toString());
                    int g = gResults / 10;

                    if ((r >= 1) && (r <= 10)) {
                        this.redBright = r;

                        this.processRedBright();
                    }

                    if ((g >= 1) && (g <= 10)) {
                        this.greenBright = g;

                        this.processGreenBright();
                    }
                } else if (msg.indexof("SCH32") >= 0) {
                    // SCH32 ch R G
                    index0 = msg.indexof("SCH32")+8;
                    msg.delete(0, index0);

                    int indexR = msg.indexof("R=");
                    int indexG = msg.indexof("G=");

                    if (indexR >= 0) {
                        index0 = indexR + "R=".length();
                        int r = Integer.parseInt(msg.substring(index0, index0+1).toString());

                        this.red = (r == 1) ? 1 : 0;

                        this.processRedState();
                    }

                    if (indexG >= 0) {
                        index0 = indexG + "G=".length();
                        int g = Integer.parseInt(msg.substring(index0, index0+1).toString());

                        this.green = (g == 1) ? 1 : 0;

                        this.processGreenState();
                    }

                } else if (msg.indexof("GCH32") >= 0) {
                    // GCH32 ch R=x G=y
                    int indexR = msg.indexof("R=") + "R=".length();

                    int indexG = msg.indexof("G=") + "G=".length();

                    // Reads one digit after each of R= and G=. This branch answers the MKI state
                    // query sent by getInitialized.
                    int rResults = Integer.parseInt(msg.substring(indexR, indexR + 1).toString());
                    int gResults = Integer.parseInt(msg.substring(indexG, indexG + 1).toString());

                    this.red = (rResults == 1) ? 1 : 0;
                    this.green = (gResults == 1) ? 1 : 0;

                    this.processRedState();
                    this.processGreenState();
                }

                // A second chain, checked after the SCH32/GCH32 chain above, for the STS and RGB
                // families and for phantom echoes.
                if (msg.indexof("STSB") >= 0) {
                    // STSB CH# R=x G=x B=x
                    // R = (%d) G = (%d) B = (%d)
                    index0 = msg.indexof("STSB")+7;
                    msg.delete(0, index0);

                    int indexR = msg.indexof("R=");
                    int indexG = msg.indexof("G=");
                    int indexB = msg.indexof("B=");

                    if (indexR >= 0) {
                        msg.delete(0, "R=".length());
                        int r = Integer.parseInt(msg.toString());

                        int results = r / 10;

                        if ((results >= 1) && (results <= 10)) {
                            this.redBright = results;

                            this.processRedBright();
                        }
                    }

                    if (indexG >= 0) {
                        msg.delete(0, "G=".length());
                        int g = Integer.parseInt(msg.toString());

                        int results = g / 10;

                        if ((results >= 1) && (results <= 10)) {
                            this.greenBright = results;

                            this.processGreenBright();
                        }
                    }

                    if (indexB >= 0) {
                        msg.delete(0, "B=".length());
                        int b = Integer.parseInt(msg.toString());

                        int results = b / 10;

                        if ((results >= 1) && (results <= 10)) {
                            this.blueBright = results;

                            this.processBlueBright();
                        }
                    }

                } else if (msg.indexof("GTSB") >= 0) {
                    // GTSB CH# R=x G=x B=x
                    int r, g, b;

                    // Skips past "CH" and two more characters, then reads three space-separated
                    // numbers, each divided by 10. A value outside 1..10 keeps the stored level,
                    // but feedback for all three colours is sent regardless.
                    index0 = msg.indexof("CH")+4;
                    msg.delete(0, index0);

                    index0 = msg.indexof(" ");
                    r = Integer.parseInt(msg.substring(0, index0).toString());
                    r = r / 10;
                    msg.delete(0, index0+1);

                    index0 = msg.indexof(" ");
                    g = Integer.parseInt(msg.substring(0, index0).toString());
                    g = g / 10;
                    msg.delete(0, index0+1);

                    b = Integer.parseInt(msg.toString());
                    b = b / 10;

                    this.redBright = ((r >= 1) && (r <= 10)) ? r : this.redBright;
                    this.greenBright = ((g >= 1) && (g <= 10)) ? g : this.greenBright;
                    this.blueBright = ((b >= 1) && (b <= 10)) ? b : this.blueBright;

                    this.processRedBright();
                    this.processGreenBright();
                    this.processBlueBright();
                } else if (msg.indexof("STS") >= 0) {
                    // STS CH# R x G x B x
                    index0 = msg.indexof("STS")+6;
                    msg.delete(0, index0);

                    int indexR = msg.indexof("R=");
                    int indexG = msg.indexof("G=");
                    int indexB = msg.indexof("B=");

                    if (indexR >= 0) {
                        index0 = indexR + "R=".length();
                        int r = Integer.parseInt(msg.substring(index0, index0+1).toString());

                        this.red = (r == 1) ? 1 : 0;

                        this.processRedState();
                    }

                    if (indexG >= 0) {
                        index0 = indexG + "G=".length();
                        int g = Integer.parseInt(msg.substring(index0, index0+1).toString());

                        this.green = (g == 1) ? 1 : 0;

                        this.processGreenState();
                    }

                    if (indexB >= 0) {
                        index0 = indexB + "B=".length();
                        int b = Integer.parseInt(msg.substring(index0, index0+1).toString());

                        this.blue = (b == 1) ? 1 : 0;

                        this.processBlueState();
                    }

                } else if(msg.indexof("GTS") >= 0) {
                    // GTS R=x G=y B=z
                    int indexR = msg.indexof("R=") + "R=".length();

                    int indexG = msg.indexof("G=") + "G=".length();

                    int indexB = msg.indexof("B=") +  "B=".length();

                    int rResults = Integer.parseInt(msg.substring(indexR, indexR + 1).toString());
                    int gResults = Integer.parseInt(msg.substring(indexG, indexG + 1).toString());
                    int bResults = Integer.parseInt(msg.substring(indexB, indexB + 1).toString());

                    this.red = (rResults == 1) ? 1 : 0;
                    this.green = (gResults == 1) ? 1 : 0;
                    this.blue = (bResults == 1) ? 1 : 0;

                    this.processRedState();
                    this.processGreenState();
                    this.processBlueState();
                } else if (msg.indexof("SRGB") >= 0) {
                    // SRGB r g b
                    // R = (%d) G = (%d) B = (%d)
                    int r, g, b;
                    // 7 skips "SRGB " plus a one-digit channel and its space. The three values are
                    // stored raw, not divided by 10: "SRGB 1 255 0 128" stores 255, 0 and 128.
                    // Out-of-range values keep the old level.
                    index0 = msg.indexof("SRGB")+7;
                    msg.delete(0, index0);
                    index0 = msg.indexof(" ");

                    r = Integer.parseInt(msg.substring(0, index0).toString());

                    msg.delete(0, index0+1);
                    index0 = msg.indexof(" ");

                    g = Integer.parseInt(msg.substring(0, index0).toString());

                    msg.delete(0, index0+1);

                    b = Integer.parseInt(msg.toString());

                    this.redBright = ((r >= 0) && (r <= 255)) ? r : this.redBright;
                    this.greenBright = ((g >= 0) && (g <= 255)) ? g : this.greenBright;
                    this.blueBright = ((b >= 0) && (b <= 255)) ? b : this.blueBright;

                    this.processRedBright();
                    this.processGreenBright();
                    this.processBlueBright();
                } else if (msg.indexof("GRGB") >= 0) {
                    // GRGB r g b
                    // R = (%d) G = (%d) B = (%d)
                    int r, g, b;
                    // Parses the same three raw 0..255 values as SRGB, with the start found from
                    // "CH" as in GTSB. This branch answers the GRGB query sent by getInitialized.
                    index0 = msg.indexof("CH")+4;
                    msg.delete(0, index0);
                    index0 = msg.indexof(" ");

                    r = Integer.parseInt(msg.substring(0, index0).toString());

                    msg.delete(0, index0+1);
                    index0 = msg.indexof(" ");

                    g = Integer.parseInt(msg.substring(0, index0).toString());

                    msg.delete(0, index0+1);

                    b = Integer.parseInt(msg.toString());

                    this.redBright = ((r >= 0) && (r <= 255)) ? r : this.redBright;
                    this.greenBright = ((g >= 0) && (g <= 255)) ? g : this.greenBright;
                    this.blueBright = ((b >= 0) && (b <= 255)) ? b : this.blueBright;

                    this.processRedBright();
                    this.processGreenBright();
                    this.processBlueBright();
                } else if (msg.indexof("PP") >= 0) {
                    // Skips "PP" plus three more characters to reach the state digit; only 1
                    // counts as on.
                    msg.delete(0, msg.indexof("PP")+5);

                    int tempLevel = Integer.parseInt(msg.substring(0, 1).toString());

                    this.phantom = (tempLevel == 1) ? 1 : 0;

                    this.processPhantomState();
                }
            }
        }
    }

    /**
     * No channel-owned resources to release.
     */
    public void dispose() {

        //Do Nothing Method
    }

    /**
     * Re-sends every feedback value from stored state without querying the device. Unreported
     * values go out as off or 0, and the Arm C refresh is handled by the listener.
     */
    public void refresh() {
        super.refresh();
        this.processPhantomState();
        this.processArmCState();

        this.processRedState();
        this.processRedBright();

        this.processGreenState();
        this.processGreenBright();

        this.processBlueState();
        this.processBlueBright();

        this.processButton1State();
        this.processButton2State();
        this.processButton3State();
    }

    public void reinitialize() {
        super.reinitialize();
        // Returns every field to unreported, so isInitialized stays false until getInitialized's
        // replies are parsed again.
        this.resetAllStates();
    }

    public void getInitialized() {
        // MKI is queried with GCH32 and GCH32B for red/green state and brightness. Every other
        // model gets GTS and GRGB. Phantom is not queried here, so it is filled only by a QUERY or
        // PP reply.
        int modelNumber = this.listener.getDeviceType();

        if (modelNumber == DeviceType.CDT100MKI) {
            // GCH32 ch
            // GCH32B ch
            enQueue(new ByteBuffer("GCH32 " + this.index), PriorityLevel.CMD);
            enQueue(new ByteBuffer("GCH32B " + this.index), PriorityLevel.CMD);
        } else {
            // GTS CH#
            // GRGB CH#
            enQueue(new ByteBuffer("GTS " + this.index), PriorityLevel.CMD);
            enQueue(new ByteBuffer("GRGB " + this.index), PriorityLevel.CMD);
        }
    }

    public boolean isInitialized() {
        // Each model checks only the fields it reports: MKI skips blue, and C303D skips phantom.
        // Buttons are never checked, and an unrecognised model always returns true.
        int modelNumber = this.listener.getDeviceType();

        if (modelNumber == DeviceType.CDT100MKI) {
            if((this.red == 65535) || (this.redBright == 65535) || (this.green == 65535) || (this.greenBright == 65535) || (this.phantom == 65535)){
                return false;
            }
        } else if (modelNumber == DeviceType.CDT100MKII) {
            if((this.red == 65535) || (this.redBright == 65535) || (this.green == 65535) || (this.greenBright == 65535) || (this.blue == 65535) || (this.blueBright == 65535) || (this.phantom == 65535)) {
                return false;
            }
        } else if (modelNumber == DeviceType.C303D){
            if((this.red == 65535) || (this.redBright == 65535) || (this.green == 65535) || (this.greenBright == 65535) || (this.blue == 65535) || (this.blueBright == 65535)) {
                return false;
            }
        }

        return true;
    }

}
