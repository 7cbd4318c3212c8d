// Stand-in for the tracking SDK's callback interface (the SDK itself is not served). The app
// implements none of its methods, so it has none here.
package listeners;

public interface TrackingCallback {
}
