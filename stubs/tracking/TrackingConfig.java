// Stand-in for the tracking SDK's configuration builder (the SDK itself is not served). It keeps
// every setting it is given (under the builder method's name) plus the callback and event reporter.
package tracking;

import java.util.LinkedHashMap;
import java.util.Map;

import listeners.EventReporter;
import listeners.TrackingCallback;

public class TrackingConfig {
    public final Map<String, Object> settings = new LinkedHashMap<String, Object>();
    public final Map<String, String> parameters = new LinkedHashMap<String, String>();
    public TrackingCallback callback;
    public EventReporter eventReporter;

    private TrackingConfig set(String name, Object value) {
        settings.put(name, value);
        return this;
    }

    public TrackingConfig withSetting1(String value) { return set("setting1", value); }
    public TrackingConfig withSetting2(String value) { return set("setting2", value); }
    public TrackingConfig withSetting3(String value) { return set("setting3", value); }
    public TrackingConfig withSetting4(String value) { return set("setting4", value); }
    public TrackingConfig withSetting5(String value) { return set("setting5", value); }
    public TrackingConfig withSetting6(String value) { return set("setting6", value); }
    public TrackingConfig withSetting7(String value) { return set("setting7", value); }
    public TrackingConfig withSetting9(String value) { return set("setting9", value); }
    public TrackingConfig withMaxCacheSize(long bytes) { return set("maxCacheSize", bytes); }

    public TrackingConfig withParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public TrackingConfig withPrimaryPair(String key, String secret) {
        return set("primaryPair", new String[]{key, secret});
    }

    public TrackingConfig withSecondaryPair(String key, String secret) {
        return set("secondaryPair", new String[]{key, secret});
    }

    public TrackingConfig withCallback(TrackingCallback callback) {
        this.callback = callback;
        return this;
    }

    public TrackingConfig withEventReporter(EventReporter reporter) {
        this.eventReporter = reporter;
        return this;
    }
}
