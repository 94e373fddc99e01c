/*
 * Sorts resource references by their SequenceInParent integer, putting null references and
 * references without that value after every positioned one.
 */
package com.garnolin.android.data;

import java.util.Comparator;

/**
 * Orders references by their "SequenceInParent", the position the service keeps for them in their
 * parent. References without a position go last, in their current order.
 */
public class SmugSequenceComparator implements Comparator<SmugResourceReference> {
    @Override
    public int compare(SmugResourceReference lhs, SmugResourceReference rhs) {
        Integer left = lhs == null ? null : lhs.getInt("SequenceInParent");
        Integer right = rhs == null ? null : rhs.getInt("SequenceInParent");
        // When neither side has a position the result is 0, so a stable sort keeps them as they
        // were; positions 2, none, 1 sort to 1, 2, none.
        if (left == null) {
            return right == null ? 0 : 1;
        }
        if (right == null) {
            return -1;
        }
        return Integer.compare(left, right);
    }
}
