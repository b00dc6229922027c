/*
 * Stand-in for net.yslibrary.android:keyboardvisibilityevent, which no package registry here serves.
 * Written from its callers in this app: only the member they implement.
 */
package net.yslibrary.android.keyboardvisibilityevent;

public interface KeyboardVisibilityEventListener {

    void onVisibilityChanged(boolean isOpen);
}
