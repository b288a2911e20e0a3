package androidx.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.l;

/**
 * Stand-in for androidx's ComponentActivity: an Activity that is a lifecycle owner (l) and tells
 * its observers when it is destroyed.
 */
public class ComponentActivity extends Activity implements l {
    private final Lifecycle lifecycle = new Lifecycle();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onDestroy() {
        lifecycle.dispatchDestroy(this);
        super.onDestroy();
    }
}
