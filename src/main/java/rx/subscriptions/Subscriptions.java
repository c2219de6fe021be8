package rx.subscriptions;

import rx.Subscription;
import rx.annotations.Experimental;
import rx.functions.Action0;

/**
 * Subscription functionality.
 */
public final class Subscriptions {

    /**
     * One shared instance. unsubscribed() returns it every time.
     */
    private static final Unsubscribed EMPTY = new Unsubscribed();

    /**
     * A {@link Subscription} that can be checked for status such as in a loop inside an Observable to exit the loop if unsubscribed.
     *
     * @param unsubscribe
     *            {@link Action0} to execute when {@link Subscription#unsubscribe} is called
     * @return {@link Subscription}
     */
    public static Subscription create(Action0 unsubscribe) {
        // A null action is allowed. unsubscribe then only marks the result.
        return BooleanSubscription.create(unsubscribe);
    }

    /**
     * A {@link Subscription} without an unsubscribe action.
     */
    public static Subscription create() {
        return BooleanSubscription.create();
    }

    /**
     * A {@link Subscription} that is immediately unsubscribed.
     */
    @Experimental
    public static Subscription unsubscribed() {
        return EMPTY;
    }

    /**
     * Stateless: unsubscribe does nothing and isUnsubscribed is always true, so one instance
     * serves all callers.
     */
    private static final class Unsubscribed implements Subscription {

        @Override
        public void unsubscribe() {
        }

        @Override
        public boolean isUnsubscribed() {
            return true;
        }
    }
}
