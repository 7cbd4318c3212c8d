// Stand-in for the tracking SDK's log dispatcher (the SDK itself is not served): it hands every
// event the hub dispatches to each of its loggers. `level` is the log level it was made with.
package dispatch;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import loggers.EventLogger;

public class LogDispatcher {
    public final List<EventLogger> loggers = new CopyOnWriteArrayList<EventLogger>();
    public final int level;

    public LogDispatcher(Context context, int level) {
        this.level = level;
    }

    public void addLogger(EventLogger logger) {
        loggers.add(logger);
    }

    public void dispatch(String name, Bundle bundle) {
        for (EventLogger logger : loggers) {
            logger.log(name, bundle);
        }
    }
}
