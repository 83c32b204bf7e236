/*
 * View model whose b() throws with the first stored item if any remain, and otherwise resets the
 * item count to zero.
 */
package app.state;

import util.Util;

import collection.ValueArray;

import androidx.fragment.app.k0_2;
import androidx.lifecycle.X_2;

public class QueueViewModel extends X_2 {
    public static final k0_2 EMPTY_MARKER = new k0_2(1);
    public final ValueArray items = new ValueArray();

    @Override
    public final void b() {
        int size = items.size;
        // Any remaining entry is rejected before the store is cleared.
        if (size > 0) {
            throw Util.fail(items.values[0]);
        }
        Object[] values = items.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        items.size = 0;
    }
}
