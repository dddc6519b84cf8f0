package pseudo;

/**
 * A string with its frequency, such as a word or an n-gram with its count.
 */
public class StrElement
{
    private final String string;
    private final double frequency;

    /**
     * The frequency is a double, so fractional counts from a word list, such as 5.5, are kept as
     * they are.
     */
    public StrElement(String string, double frequency)
    {
        this.string = string;
        this.frequency = frequency;
    }

    public String getString()
    {
        return string;
    }

    public double getFrequency()
    {
        return frequency;
    }
}
