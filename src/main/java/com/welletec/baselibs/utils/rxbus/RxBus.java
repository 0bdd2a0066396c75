/*
 * Keeps one shared list of subscriptions, each holding the subscriber, tag, listener and the event
 * class read from the listener's generic type. subscribe adds to the list under the instance lock,
 * and unregister removes entries by subscriber identity. post runs delivery directly when called
 * on the main thread, or queues it there from other threads. Delivery walks a copy of the list, so
 * listeners may subscribe or unregister while an event is being delivered.
 */
package com.welletec.baselibs.utils.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers posted events on the main thread to subscribers registered under the same tag, or,
 * for untagged posts, to untagged subscribers whose listener type accepts the event.
 * unregister(subscriber) drops every listener that subscriber registered.
 */
public final class RxBus {

    public interface EventListener<T> {
        void onEvent(T t);
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    /**
     * getDefault, getInstance and get all return this one instance.
     */
    private static final RxBus INSTANCE = new RxBus();

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RxBus() {
    }

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public static RxBus get() {
        return INSTANCE;
    }

    public <T> void subscribe(Object subscriber, String tag, EventListener<T> listener) {
        // The event class is read once, here. A lambda listener carries no type argument, so it
        // gets Object and receives every event posted with its tag.
        add(subscriber, tag, listener, typeArgument(listener, EventListener.class));
    }

    public <T> void subscribe(Object subscriber, EventListener<T> listener) {
        // A null tag matches only untagged posts.
        subscribe(subscriber, null, listener);
    }

    public <T> void subscribe(Object subscriber, String tag, Callback<T> callback) {
        add(subscriber, tag, callback, typeArgument(callback, Callback.class));
    }

    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        subscribe(subscriber, null, callback);
    }

    public <T> void register(Object subscriber, String tag, EventListener<T> listener) {
        subscribe(subscriber, tag, listener);
    }

    /**
     * On the main thread, listeners have run by the time post returns. From another thread they
     * run later, so the caller cannot rely on their effects.
     */
    public void post(Object event, String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            mainHandler.post(() -> deliver(event, tag));
        }
    }

    public void post(Object event) {
        post(event, null);
    }

    public void postTag(Object event) {
        // postTag and postEvent both send with no tag, exactly like post(event).
        post(event);
    }

    public void postEvent(Object event) {
        post(event);
    }

    public synchronized void unregister(Object subscriber) {
        // Subscribers are matched by identity, so an equal but distinct subscriber object keeps
        // its listeners.
        subscriptions.removeIf(s -> s.subscriber == subscriber);
    }

    private synchronized void add(Object subscriber, String tag, Object listener, Class<?> type) {
        subscriptions.add(new Subscription(subscriber, tag, listener, type));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(Object event, String tag) {
        List<Subscription> targets;
        synchronized (this) {
            // Copying under the lock lets listeners change subscriptions mid-delivery. A listener
            // unregistered during a delivery still receives that event.
            targets = new ArrayList<>(subscriptions);
        }
        for (Subscription s : targets) {
            // A null tag reaches only untagged subscriptions. A null event skips the type check
            // and reaches every subscription with that tag. Listeners run in registration order,
            // and one listener registered twice runs twice.
            boolean sameTag = tag == null ? s.tag == null : tag.equals(s.tag);
            if (!sameTag || (event != null && !s.type.isInstance(event))) continue;
            if (s.listener instanceof EventListener) {
                ((EventListener) s.listener).onEvent(event);
            } else {
                ((Callback) s.listener).onEvent(event);
            }
        }
    }

    /**
     * The event class a listener declares, e.g. String for EventListener&lt;String&gt;; Object
     * when it cannot be told.
     */
    private static Class<?> typeArgument(Object listener, Class<?> base) {
        // Only the listener class's direct superclass and interfaces are checked. A subclass of a
        // class that extends Callback<String> therefore gets Object.
        List<Type> supertypes = new ArrayList<>();
        supertypes.add(listener.getClass().getGenericSuperclass());
        for (Type t : listener.getClass().getGenericInterfaces()) supertypes.add(t);
        for (Type t : supertypes) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                // A parameterized argument is reduced to its raw class:
                // EventListener<List<String>> yields List, which matches any List event.
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                // A type variable or wildcard is not a Class, so the search moves on and may end
                // at Object.
                if (arg instanceof Class) return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    private static final class Subscription {
        final Object subscriber;
        final String tag;
        final Object listener;
        /**
         * Compared with isInstance, so events of any subclass of this type also match.
         */
        final Class<?> type;

        Subscription(Object subscriber, String tag, Object listener, Class<?> type) {
            this.subscriber = subscriber;
            this.tag = tag;
            this.listener = listener;
            this.type = type;
        }
    }
}
