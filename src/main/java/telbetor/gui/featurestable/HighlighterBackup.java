/*
 * Holds empty method bodies matching the highlighter's operations: each void method does nothing
 * and pairMatched returns 0 for any input, so no call changes the pairs or pairCounts fields.
 */
package telbetor.gui.featurestable;

import com.google.common.collect.ArrayListMultimap;

import java.util.HashMap;
import java.util.HashSet;

public class HighlighterBackup {
    public void highlightRulersAndAspectors() {}

    public void highlightActives() {}

    private void computeReceivers() {}

    public void computeReceivers(ArrayListMultimap<Integer,Integer> asps, boolean keyIsProg, boolean valIsProg) {}

    HashSet<String> pairs = new HashSet<String>();
    HashMap<String,Integer> pairCounts = new HashMap<String, Integer>();
    private int pairMatched(int p1, int p2, boolean trace) {
        return 0;
    }
}
