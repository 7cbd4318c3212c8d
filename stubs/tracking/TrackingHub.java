// Stand-in for the tracking SDK's hub of log dispatchers (the SDK itself is not served): every
// event the SDK tracks is dispatched to each added dispatcher.
package tracking;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dispatch.LogDispatcher;

public class TrackingHub {
    private static final TrackingHub sInstance = new TrackingHub();
    public final List<LogDispatcher> dispatchers = new CopyOnWriteArrayList<LogDispatcher>();

    public static TrackingHub getInstance() {
        return sInstance;
    }

    public void addDispatcher(LogDispatcher dispatcher) {
        dispatchers.add(dispatcher);
    }

    void dispatch(String name, Bundle bundle) {
        for (LogDispatcher dispatcher : dispatchers) {
            dispatcher.dispatch(name, bundle);
        }
    }
}
