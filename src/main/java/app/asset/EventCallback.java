/*
 * Receives kind-tagged events with payloads and a separate failure signal.
 */
package app.asset;

import java.io.Serializable;

public interface EventCallback {
    void onEvent(int kind, Serializable payload);

    void onFailure();
}
