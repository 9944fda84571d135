/*
 * Each registered object gets its own Guava EventBus and waiting list, keyed by identity. post
 * moves work onto the main looper when called off it. dispatch then hands the event to every
 * listening subscriber's bus, or queues it for a subscriber that is not listening, replacing any
 * equal queued event. startListening flushes the queue in order. Every static method goes through
 * sInstance, which the constructor sets, so an AppEventBus must be constructed before any of them
 * is called.
 */
package tv.alnovia.smarttv.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import tv.alnovia.smarttv.util.AppUtil;

/**
 * Application-wide event bus over Guava's EventBus. Events reach a subscriber on the main thread
 * and only while it is listening; meanwhile they wait, and of equal waiting events only the latest
 * is kept.
 */
public class AppEventBus {
    /**
     * The most recently constructed bus; the static methods use only this one.
     */
    private static AppEventBus sInstance;

    /**
     * Identity keys, so two subscribers whose equals says they match still get separate entries.
     */
    private final Map<Object, Subscriber> mSubscribers = new IdentityHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AppEventBus() {
        sInstance = this;
    }

    /**
     * Registering the same object again replaces its entry with a fresh bus and an empty queue,
     * dropping its waiting events.
     */
    public static void register(Object subscriber, boolean listening) {
        Subscriber entry = new Subscriber(subscriber);
        entry.listening = listening;
        sInstance.mSubscribers.put(subscriber, entry);
    }

    public static void unregister(Object subscriber) {
        sInstance.mSubscribers.remove(subscriber);
    }

    /**
     * Has no effect for unknown or already listening subscribers. The queue is copied and cleared
     * first, so events posted by a handler during the flush go through dispatch instead of into
     * the list being iterated.
     */
    public static void startListening(Object subscriber) {
        Subscriber entry = sInstance.mSubscribers.get(subscriber);
        if (entry != null && !entry.listening) {
            entry.listening = true;
            List<Object> waiting = new ArrayList<>(entry.waiting);
            entry.waiting.clear();
            for (Object event : waiting) {
                sInstance.deliver(entry, event);
            }
        }
    }

    public static void stopListening(Object subscriber) {
        Subscriber entry = sInstance.mSubscribers.get(subscriber);
        if (entry != null) {
            entry.listening = false;
        }
    }

    /**
     * Off the main thread the event is delivered later, on a main looper pass; on the main thread
     * it is delivered before post returns.
     */
    public static void post(final Object event) {
        if (AppUtil.isMainThread()) {
            sInstance.dispatch(event);
        } else {
            sInstance.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.dispatch(event);
                }
            });
        }
    }

    private void dispatch(Object event) {
        // Iterates a copy so handlers can register or unregister while events are being delivered.
        for (Subscriber entry : new ArrayList<>(mSubscribers.values())) {
            if (!entry.listening) {
                // Removing by equals first keeps one copy of equal events and moves it to the end:
                // posting UniqueEvents A, B, A leaves B then A waiting.
                entry.waiting.remove(event);
                entry.waiting.add(event);
            } else {
                deliver(entry, event);
            }
        }
    }

    private void deliver(Subscriber entry, Object event) {
        // A handler may have unregistered this subscriber while others were served.
        if (mSubscribers.get(entry.subscriber) == entry) {
            entry.bus.post(event);
        }
    }

    /**
     * Per-subscriber state: its own bus, the events waiting while it is not listening, and the
     * listening flag.
     */
    private static class Subscriber {
        final Object subscriber;
        final EventBus bus = new EventBus();
        final List<Object> waiting = new ArrayList<>();
        boolean listening;

        Subscriber(Object subscriber) {
            this.subscriber = subscriber;
            // Guava scans the object's @Subscribe methods here; an object with none still
            // registers but handles nothing.
            bus.register(subscriber);
        }
    }
}
