/*
 * Holds a kind, an index, a target and a payload. run acts only for index 2, where the target must
 * be an AssetLoader, and passes kind and payload unchanged to its callback's onEvent.
 */
package tasks;

import app.asset.AssetLoader;

import java.io.Serializable;

/** A posted task; index 2 hands kind and payload to the AssetLoader's callback. */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final int index;
    public final Object target;
    public final Serializable payload;

    public IndexedRunnable(int kind, int index, Object target, Serializable payload) {
        this.kind = kind;
        this.index = index;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        // For any other index, run does nothing.
        if (index == 2) {
            ((AssetLoader) target).callback.onEvent(kind, payload);
        }
    }
}
