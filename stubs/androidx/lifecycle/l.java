package androidx.lifecycle;

/**
 * Stand-in for androidx's LifecycleOwner, under the obfuscated name l that the app's code uses.
 */
public interface l {
    Lifecycle getLifecycle();
}
