/*
 * Adds an offset to a value while clamping it to a range, tests whether a value lies in a range,
 * and linearly maps a value from one range onto another in integer or float form. Both mapping
 * overloads return the output endpoints exactly when the input sits on an input endpoint, and
 * interpolate otherwise.
 */
package net.ixvavo.duet.tools.math.newline.proseries.dr1_0_0;

public class RangeUtil
{
  /**
   * Clamps value+offset to [min, max]; for example value 250, offset 10, max 255 gives 255.
   */
  public static int evaluateValue(int value, int offset, int min, int max)
  {
    int result = value;
    if(value+offset > max)
    {
      result = max;
    }
    else if(value+offset < min)
    {
      result = min;
    }
    else
    {
      result = value+offset;
    }

    return result;
  }

  public static boolean fnRangeCheck(int value, int min, int max)
  {
    boolean bInRange = true;

    if(value < min || value > max)
    {
      bInRange = false;
    }

    return bInRange;
  }

  public static int fnScaleRange(int numIn, int rangeMinIn, int rangeMaxIn, int rangeMinOut, int rangeMaxOut)
  {
    float numOut;

    // Endpoints short-circuit, so the ends of the range map exactly without rounding.
    if (numIn == rangeMinIn)
      numOut = rangeMinOut;
    else if (numIn == rangeMaxIn)
      numOut = rangeMaxOut;
    else
    {
      int rangeIn = rangeMaxIn - rangeMinIn;
      int rangeOut = rangeMaxOut - rangeMinOut;
      // For example 128 in 0..255 mapped to 0..100 gives 12800/255 = 50.196, which rounds to 50.
      numOut = (numIn - rangeMinIn) * rangeOut;
      numOut = numOut / (float)rangeIn;
      numOut = numOut + rangeMinOut;
      numOut = Math.round(numOut);
    }

    return (int)numOut;
  }

  /**
   * Same mapping as the int overload but without rounding, so the fractional part is kept.
   */
  public static float fnScaleRange(float numIn, float rangeMinIn, float rangeMaxIn, float rangeMinOut, float rangeMaxOut)
  {
    float numOut;
    float rangeIn;
    float rangeOut;

    if (numIn == rangeMinIn)
    {
       numOut = rangeMinOut;
    }
    else if (numIn == rangeMaxIn)
    {
       numOut = rangeMaxOut;
    }
    else
    {
       rangeIn = rangeMaxIn - rangeMinIn;
       rangeOut = rangeMaxOut - rangeMinOut;
       numOut = numIn - rangeMinIn;
       numOut = numOut * rangeOut;
       numOut = numOut / rangeIn;
       numOut = numOut + rangeMinOut;
    }

    return numOut;
  }
}
