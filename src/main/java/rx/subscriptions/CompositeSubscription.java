package rx.subscriptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * Subscription that represents a group of Subscriptions that are unsubscribed together.
 */
public final class CompositeSubscription implements Subscription {

  /**
   * Created on the first add and set to null for good on unsubscribe. Guarded by this.
   */
  private Set<Subscription> subscriptions;
  private volatile boolean unsubscribed;

  @Override
  public boolean isUnsubscribed() {
    return unsubscribed;
  }

  public void add(final Subscription s) {
    // An already-unsubscribed s is dropped. The unlocked flag read is only a fast path, and the
    // flag is checked again under the lock.
    if (!s.isUnsubscribed()) {
      if (!unsubscribed) {
        synchronized (this) {
          if (!unsubscribed) {
            if (subscriptions == null) {
              subscriptions = new HashSet<Subscription>(4);
            }
            // Being a set, the same subscription added twice is held once.
            subscriptions.add(s);
            return;
          }
        }
      }
      // already unsubscribed: unsubscribe the new one, outside the synchronized block
      s.unsubscribe();
    }
  }

  public void remove(final Subscription s) {
    if (!unsubscribed) {
      boolean unsubscribe;
      synchronized (this) {
        if (unsubscribed || subscriptions == null) {
          return;
        }
        // Only a subscription actually held here gets unsubscribed. An unknown one is left
        // untouched.
        unsubscribe = subscriptions.remove(s);
      }
      // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
      if (unsubscribe) {
        // if we remove the Subscription we also need to unsubscribe it
        s.unsubscribe();
      }
    }
  }

  @Override
  public void unsubscribe() {
    if (!unsubscribed) {
      Collection<Subscription> toUnsubscribe;
      synchronized (this) {
        if (unsubscribed) {
          return;
        }
        unsubscribed = true;
        // The set is taken out under the lock, so a later add sees the flag and unsubscribes its
        // argument instead.
        toUnsubscribe = subscriptions;
        subscriptions = null;
      }
      // we will only get here once
      unsubscribeFromAll(toUnsubscribe);
    }
  }

  private static void unsubscribeFromAll(Collection<Subscription> subscriptions) {
    if (subscriptions == null) {
      return;
    }
    List<Throwable> es = null;
    // Every child is unsubscribed even if earlier ones throw. The errors are collected and thrown
    // together afterwards.
    for (Subscription s : subscriptions) {
      try {
        s.unsubscribe();
      } catch (Throwable e) {
        if (es == null) {
          es = new ArrayList<Throwable>();
        }
        es.add(e);
      }
    }
    Exceptions.throwIfAny(es);
  }
}
