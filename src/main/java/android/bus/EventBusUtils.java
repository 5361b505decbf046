/*
 * Buses live in one static map from tag to a copy-on-write list of subscriptions, one per
 * annotated method, kept in priority order. register and unregister change the map under its lock.
 * post takes the lock only to fetch the list and then walks it unlocked, so delivery never blocks
 * registration. Each matching subscription is routed by deliver to the caller's thread, the main
 * looper, one background thread or the shared pool. A flag on each subscription stops queued
 * deliveries after it is unregistered.
 */
package android.bus;

import android.assist.ThreadPoolManager;
import android.bus.annotation.EventSubscribe;
import android.log.Log;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件总线. A subscriber is any object; its public or private one-parameter methods annotated with
 * {@link EventSubscribe} (in its class and superclasses) receive every posted event their parameter
 * type accepts, on the thread their {@link ThreadMode} names. Besides the default bus there is one
 * bus per tag. Subscribers of higher priority are called first.
 */
public final class EventBusUtils {

    private static final String TAG = "EventBusUtils";

    /** 默认总线 */
    private static final String DEFAULT_BUS = "__default_event_bus";

    private static final int DEFAULT_PRIORITY = 0;

    /**
     * Guarded by synchronizing on itself; a bus list is replaced rather than edited on register,
     * and removed once it is empty.
     */
    private static final Map<String, CopyOnWriteArrayList<Subscription>> sBuses =
            new HashMap<String, CopyOnWriteArrayList<Subscription>>();

    private static Handler sMainHandler;

    /** ThreadMode.BackgroundThread: one thread delivers these events in order */
    private static ExecutorService sBackgroundExecutor;

    private EventBusUtils() {
    }

    /****************************************************************************************************
     * register / unregister
     ****************************************************************************************************/
    public static void register(Object subscriber) {
        register(DEFAULT_BUS, subscriber, DEFAULT_PRIORITY);
    }

    public static void register(Object subscriber, int priority) {
        register(DEFAULT_BUS, subscriber, priority);
    }

    public static void register(String tag, Object subscriber) {
        register(tag, subscriber, DEFAULT_PRIORITY);
    }

    /**
     * A subscriber already on the bus stays as it is.
     */
    private static void register(String tag, Object subscriber, int priority) {
        // A null tag or subscriber is ignored, and an object with no annotated method only logs a
        // warning and is not added.
        if (subscriber == null || tag == null) {
            return;
        }
        List<Method> methods = findSubscriberMethods(subscriber.getClass());
        if (methods.isEmpty()) {
            Log.w(TAG, "no @EventSubscribe method in " + subscriber.getClass().getName());
            return;
        }
        synchronized (sBuses) {
            CopyOnWriteArrayList<Subscription> bus = sBuses.get(tag);
            if (bus == null) {
                bus = new CopyOnWriteArrayList<Subscription>();
                sBuses.put(tag, bus);
            }
            // Identity comparison: the same object registered again on this tag, even with another
            // priority, is left unchanged.
            for (Subscription subscription : bus) {
                if (subscription.subscriber == subscriber) {
                    return;
                }
            }
            // keep the bus ordered by priority, higher first, equal ones in order of registration
            ArrayList<Subscription> ordered = new ArrayList<Subscription>(bus);
            for (Method method : methods) {
                Subscription subscription = new Subscription(subscriber, method, priority);
                int index = 0;
                // The new entry goes after every existing one of equal or higher priority.
                // Example: with priorities 5,0,0, a new 3 is inserted at index 1 and a new 0 at
                // index 3.
                while (index < ordered.size() && ordered.get(index).priority >= priority) {
                    index++;
                }
                ordered.add(index, subscription);
            }
            // The bus is swapped for a new list instead of edited, so a post already iterating
            // keeps its old snapshot.
            sBuses.put(tag, new CopyOnWriteArrayList<Subscription>(ordered));
        }
    }

    public static void unregister(Object subscriber) {
        unregister(DEFAULT_BUS, subscriber);
    }

    /**
     * Events already on their way to another thread are no longer delivered to the subscriber.
     */
    public static void unregister(String tag, Object subscriber) {
        if (subscriber == null || tag == null) {
            return;
        }
        synchronized (sBuses) {
            CopyOnWriteArrayList<Subscription> bus = sBuses.get(tag);
            if (bus != null) {
                // Removing while iterating works because the copy-on-write iterator walks a
                // snapshot. Clearing active first makes runnables already queued for other threads
                // skip the call.
                for (Subscription subscription : bus) {
                    if (subscription.subscriber == subscriber) {
                        subscription.active = false;
                        bus.remove(subscription);
                    }
                }
                // An empty bus is dropped, so the map keeps no entry for a tag nobody listens on.
                if (bus.isEmpty()) {
                    sBuses.remove(tag);
                }
            }
        }
    }

    /****************************************************************************************************
     * post
     ****************************************************************************************************/
    public static void post(Object event) {
        post(DEFAULT_BUS, event);
    }

    public static void post(String tag, Object event) {
        if (event == null || tag == null) {
            return;
        }
        CopyOnWriteArrayList<Subscription> bus;
        // The lock covers only the lookup. Subscribers added or removed while this loop runs do
        // not change the list it walks.
        synchronized (sBuses) {
            bus = sBuses.get(tag);
        }
        if (bus == null) {
            return;
        }
        for (Subscription subscription : bus) {
            // isInstance lets a method that takes a supertype, such as Object, receive events of
            // every subclass.
            if (subscription.eventType.isInstance(event)) {
                deliver(subscription, event);
            }
        }
    }

    private static void deliver(final Subscription subscription, final Object event) {
        switch (subscription.threadMode) {
            case MainThread:
                // MainThread runs inline when already on the main looper; otherwise it is queued
                // to run later on the main thread.
                if (isMainThread()) {
                    subscription.invoke(event);
                } else {
                    obtainMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            subscription.invoke(event);
                        }
                    });
                }
                break;
            case BackgroundThread:
                // BackgroundThread runs inline on any non-main thread. Only events posted from the
                // main thread go to the single background thread, which runs them one at a time in
                // posting order.
                if (!isMainThread()) {
                    subscription.invoke(event);
                } else {
                    obtainBackgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            subscription.invoke(event);
                        }
                    });
                }
                break;
            case Async:
                // Async always hands off to the shared pool, even off the main thread, so several
                // deliveries may run at once.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        subscription.invoke(event);
                    }
                });
                break;
            case PostThread:
            default:
                subscription.invoke(event);
                break;
        }
    }

    /****************************************************************************************************
     * helpers
     ****************************************************************************************************/
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static synchronized Handler obtainMainHandler() {
        // Synchronized on the class, so concurrent first calls create a single handler; it is
        // rebuilt when missing or bound to another looper.
        if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static synchronized ExecutorService obtainBackgroundExecutor() {
        if (sBackgroundExecutor == null) {
            sBackgroundExecutor = Executors.newSingleThreadExecutor(
                    new ThreadPoolManager.PoolThreadFactory("__EVENT_BUS_BACKGROUND"));
        }
        return sBackgroundExecutor;
    }

    /**
     * The one-parameter methods annotated with {@link EventSubscribe}, of the class and its
     * superclasses; a method overridden in a subclass is taken once.
     */
    private static List<Method> findSubscriberMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<Method>();
        Set<String> signatures = new HashSet<String>();
        Class<?> thisClazz = clazz;
        // Walks from the concrete class up to, but not including, Object, so subclass declarations
        // are seen before inherited ones.
        while (thisClazz != null && thisClazz != Object.class) {
            for (Method method : thisClazz.getDeclaredMethods()) {
                // names with '$' are generated (by compilers or instrumenting tools), never subscribers
                if (method.isBridge() || method.isSynthetic() || method.getName().indexOf('$') >= 0
                        || Modifier.isStatic(method.getModifiers())
                        || method.getParameterTypes().length != 1
                        || !method.isAnnotationPresent(EventSubscribe.class)) {
                    continue;
                }
                // Name plus parameter type identifies an override: when a subclass redeclares
                // onEvent(String), the superclass copy is skipped and the event is delivered once.
                String signature = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                if (signatures.add(signature)) {
                    // Lets private subscriber methods be called through reflection.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
            thisClazz = thisClazz.getSuperclass();
        }
        return methods;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final ThreadMode threadMode;
        final int priority;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, int priority) {
            this.subscriber = subscriber;
            this.method = method;
            // The single parameter's type decides which events match, and the annotation's tmode
            // decides the delivery thread.
            this.eventType = method.getParameterTypes()[0];
            this.threadMode = method.getAnnotation(EventSubscribe.class).tmode();
            this.priority = priority;
        }

        void invoke(Object event) {
            // Checked at call time, so a delivery queued before unregister is dropped when it
            // runs, while a call already in progress finishes.
            if (!active) {
                return;
            }
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                // The subscriber's own exception is unwrapped and logged and never reaches post,
                // so later subscribers still run.
                Log.e(TAG, "subscriber " + method + " failed", e.getCause());
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    }

}
