package eskit.sdk.core.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.l;

/**
 * Stand-in for the ES runtime's lifecycle observer (obfuscated d), told of each step of its
 * owner's lifecycle; onDestroy comes from Lifecycle.Observer.
 */
public interface d extends Lifecycle.Observer {
    void onCreate(l owner);

    void onStart(l owner);

    void onResume(l owner);

    void onPause(l owner);

    void onStop(l owner);
}
