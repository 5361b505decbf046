/*
 * Callback that TrackAgent tells the event id after each proxied listener call.
 */
package android.analytics.track;

public interface OnTrackInvokedListener {

    void onPostTouched(String eventId);
}
