package rx.subscriptions;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import rx.Subscription;

/**
 * Represents a Subscription that, when assigned to another Subscription, will result in the previous one being unsubscribed.
 */
public final class MultipleAssignmentSubscription implements Subscription {

    /**
     * Immutable snapshot swapped with compare-and-set, so the flag and the subscription never
     * change separately.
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
     * Starts with an empty placeholder, which the first set() unsubscribes as the previous one.
     */
    volatile State a = new State(false, Subscriptions.create());

    static final AtomicReferenceFieldUpdater<MultipleAssignmentSubscription, State> stateUpdater
            = AtomicReferenceFieldUpdater.newUpdater(MultipleAssignmentSubscription.class, State.class, "a");

    /**
     * Returns whether this {@code MultipleAssignmentSubscription} has been unsubscribed.
     */
    @Override
    public boolean isUnsubscribed() {
        return a.unsubscribed;
    }

    /**
     * Marks this {@code MultipleAssignmentSubscription} as unsubscribed and unsubscribes the current underlying subscription.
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

        // Only the thread whose swap set the flag gets here, so the child is unsubscribed once.
        oldState.subscription.unsubscribe();
    }

    /**
     * Replaces the current underlying subscription with {@code s} and unsubscribes the previous one.
     * If this MultipleAssignmentSubscription has already been unsubscribed, {@code s} is unsubscribed immediately.
     * @param s
     *      	the subscription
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
                // After unsubscribe the incoming subscription is never stored.
                s.unsubscribe();
                return;
            }
            newState = oldState.set(s);
        } while (!stateUpdater.compareAndSet(this, oldState, newState));

        // Runs only after the swap succeeded, outside the loop, so a retried attempt unsubscribes
        // nothing. Concurrent setters each unsubscribe exactly the one they displaced.
        oldState.subscription.unsubscribe();
    }
}
