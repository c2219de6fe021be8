package rx.subscriptions;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Represents a {@link Subscription} that can be checked for status. 
 */
public final class BooleanSubscription implements Subscription {
    /** Tracks the unsubscribed state of this BooleanSubscription. */
    volatile int a;
    /**
     * The updater needs a to stay a volatile int with exactly this name. It holds 0 while active
     * and becomes 1 once, never back.
     */
    static final AtomicIntegerFieldUpdater<BooleanSubscription> unsubscribedUpdater = AtomicIntegerFieldUpdater.newUpdater(BooleanSubscription.class, "a");
    private final Action0 onUnsubscribe;
    /**
     * Creates a BooleanSubscription without an unsubscribe callback.
     */
    public BooleanSubscription() {
        this.onUnsubscribe = null;
    }
    /**
     * Creates a BooleanSubscription with an unsubscribe callback.
     * @param onUnsubscribe the action to call when this subscription is unsubscribed, called at most once
     */
    private BooleanSubscription(Action0 onUnsubscribe) {
        this.onUnsubscribe = onUnsubscribe;
    }
    /**
     * Creates and returns a BooleanSubscription instance without
     * an unsubscribe callback.
     * @return the new BooleanSubscription instance
     */
    public static BooleanSubscription create() {
        return new BooleanSubscription();
    }
    /**
     * Creates and returns a BooleanSubscription instance with the given
     * unsubscribe callback.
     * @param onUnsubscribe the action to call when this subscription is unsubscribed, called at most once
     * @return the new BooleanSubscription instance
     */
    public static BooleanSubscription create(Action0 onUnsubscribe) {
        return new BooleanSubscription(onUnsubscribe);
    }
    @Override
    public boolean isUnsubscribed() {
        return a != 0;
    }
    @Override
    public final void unsubscribe() {
        // Only the caller whose swap from 0 to 1 succeeds runs the callback, so repeated or
        // concurrent calls run it at most once. isUnsubscribed already reports true when the
        // callback starts.
        if (unsubscribedUpdater.compareAndSet(this, 0, 1)) {
            // A null callback, as from the no-argument constructor, only flips the flag.
            if (onUnsubscribe != null) {
                onUnsubscribe.call();
            }
        }
    }
}
