/*
 * Orders StrElement values by frequency, highest first, and treats equal frequencies as equal.
 */
package pseudo;

import java.util.Comparator;

public class MyStrElementComparator implements Comparator<StrElement>
{            
    @Override
    public int compare(StrElement e1, StrElement e2)
    {
        return ((e1.getFrequency() > e2.getFrequency()) ? -1: ((e1.getFrequency() == e2.getFrequency()) ? 0: 1));
    }
}
