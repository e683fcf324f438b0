package net.ixvavo.duet.tools.math.newline.proseries.dr1_0_0;

/**
 * Maps dimmer levels 0..255 onto a device's own level range so that each step moves by whole
 * device levels.
 */
public class LevelUtil
{
  /* Do not change these values! */
  /* Provided for readability only */
  public static final int MIN_LVL = 0;
  public static final int MAX_LVL = 255;
  public static final int MIN_ADJUST = -255;
  public static final int MAX_ADJUST = 255;
  
  /**
   * adjustLevel
   * @param nLevel - Current dimmer level [MIN_LVL..MAX_LVL]
   * @param nOffset - Adjustment requested [MIN_ADJUST..MAX_ADJUST]
   * @param deviceMin - Minimum level of target device (maps to MIN_LVL)
   * @param deviceMax - Maximum level of target device (maps to MAX_LVL)
   * @return adjusted dimmer level [MIN_LVL..MAX_LVL]
   *                or MIN_LVL if offset makes level negative
   *                or MAX_LVL if offset make level over 255
   */
  static public int adjustLevel(int nLevel, int nOffset, int deviceMin, int deviceMax)
  {
    // Integer division makes nStep zero unless nOffset is 255 or -255. For example, an offset of
    // 255 on a 0..99 device gives 255/255*100 = 100, which is more than the whole range, so the
    // coarse branch always lands on an end.
    int nNewLevel = MIN_LVL; // default new level
    /* Coarse step in device levels (non-zero only for a full-scale offset) */
    int nStep = nOffset/(MAX_LVL-MIN_LVL)*(deviceMax-deviceMin+1);
    int value;
    
    /* See if the dimmer is OFF */
    if (nLevel < 0)
    {
       nNewLevel = 128; // set to 50%
    }
    /* Check to see if adjustment is fine or coarse */
    else if((nOffset==1 || nOffset==-1) || nStep==0)
    {
      /* For fine, one level at a time */
      int nTempLevel = RangeUtil.fnScaleRange(nLevel, MIN_LVL, MAX_LVL, deviceMin, deviceMax);
      // Any offset smaller than full scale moves exactly one device level, whatever its size. An
      // offset of 0 returns the level as it comes back from the round trip through device scale.
      if (nOffset < 0)
      {
        // Stops at the device ends instead of stepping past them.
        if (nTempLevel > deviceMin) nTempLevel--;
      }
      else if (nOffset > 0)
      {
        if (nTempLevel < deviceMax) nTempLevel++;
        
      }
      nNewLevel = RangeUtil.fnScaleRange(nTempLevel, deviceMin, deviceMax, MIN_LVL, MAX_LVL);
    }
    else
    {
      /* For coarse, multiples of the resolution */
      // scale the current level
      value = RangeUtil.fnScaleRange(nLevel,MIN_LVL,MAX_LVL,deviceMin,deviceMax);
      // bring current value within range
      nStep = RangeUtil.evaluateValue(value,nStep,deviceMin,deviceMax);
      // scale adjusted value back to dimmer range
      nNewLevel = RangeUtil.fnScaleRange(nStep,deviceMin,deviceMax,MIN_LVL,MAX_LVL);
    }
    return nNewLevel;
  }
}
