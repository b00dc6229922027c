/*
 * Stand-in for net.yslibrary.android:keyboardvisibilityevent (see KeyboardVisibilityEvent): removes
 * a listener that KeyboardVisibilityEvent.registerEventListener added.
 */
package net.yslibrary.android.keyboardvisibilityevent;

public interface Unregistrar {

    void unregister();
}
