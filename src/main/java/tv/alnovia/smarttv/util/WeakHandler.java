package tv.alnovia.smarttv.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep the owner alive.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
