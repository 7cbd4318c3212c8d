// Stand-in for the tracking SDK's event-reporter interface (the SDK itself is not served): the SDK
// reports each of its events (login, install referrer, online) through the configured reporter.
package listeners;

import android.os.Bundle;

public interface EventReporter {
    void onEvent(String name, Bundle bundle);
}
