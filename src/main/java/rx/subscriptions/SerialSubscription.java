package rx.subscriptions;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import rx.Subscription;

/**
 * Represents a Subscription whose underlying Subscription can be replaced; the previous one is not unsubscribed on replacement.
 */
public final class SerialSubscription implements Subscription {

    /**
     * An immutable snapshot. Every change builds a new State and installs it with one
     * compare-and-set, so the flag and the subscription always change together.
     */
    private static final class State {
        final boolean unsubscribed;
        final Subscription subscription;

        State(boolean u, Subscription s) {
            this.unsubscribed = u;
            this.subscription = s;
        }

        State unsubscribe() {
            return new State(true, subscription);
        }

        State set(Subscription s) {
            return new State(unsubscribed, s);
        }
    }

    /**
     * Starts with an empty placeholder, and set() rejects null, so the current subscription is
     * never null.
     */
    volatile State a = new State(false, Subscriptions.create());

    static final AtomicReferenceFieldUpdater<SerialSubscription, State> stateUpdater
            = AtomicReferenceFieldUpdater.newUpdater(SerialSubscription.class, State.class, "a");

    /**
     * Returns whether this {@code SerialSubscription} has been unsubscribed.
     */
    @Override
    public boolean isUnsubscribed() {
        return a.unsubscribed;
    }

    /**
     * Marks this {@code SerialSubscription} as unsubscribed and unsubscribes the current underlying subscription.
     * Does nothing if it has already been unsubscribed.
     */
    @Override
    public void unsubscribe() {
        State oldState;
        State newState;
        // Retries when another thread replaced a between the read and the swap.
        do {
            oldState = a;
            if (oldState.unsubscribed) {
                return;
            }
            newState = oldState.unsubscribe();
        } while (!stateUpdater.compareAndSet(this, oldState, newState));

        // Runs outside the loop, only in the thread whose swap set the flag, so the child is
        // unsubscribed once.
        oldState.subscription.unsubscribe();
    }

    /**
     * Replaces the current underlying subscription with {@code s}.
     * If this SerialSubscription has already been unsubscribed, {@code s} is unsubscribed immediately.
     *
     * @param s
     *      	the subscription to replace current subscription
     *
     * @throws IllegalArgumentException
     * 		if a null Subscription is passed for {@code s}
     */
    public void set(Subscription s) {
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }

        State oldState;
        State newState;
        do {
            oldState = a;
            if (oldState.unsubscribed) {
                // A subscription passed after unsubscribe is never stored.
                s.unsubscribe();
                return;
            }
            // The replaced subscription is not unsubscribed here. Only unsubscribe() reaches the
            // one held at that moment.
            newState = oldState.set(s);
        } while (!stateUpdater.compareAndSet(this, oldState, newState));
    }
}
