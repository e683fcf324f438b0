package net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0;

/**
 * A value passed by reference: the callee fills it with valueOf, the caller reads it back.
 */
public class ObjectRef
{
    private Object value = null;

    public void valueOf(boolean value)
    {
        this.value = Boolean.valueOf(value);
    }

    public void valueOf(long value)
    {
        this.value = Long.valueOf(value);
    }

    public boolean booleanValue()
    {
        return ((Boolean)value).booleanValue();
    }

    public long longValue()
    {
        return ((Number)value).longValue();
    }
}
