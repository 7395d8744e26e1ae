// Stand-in for AndroidEventBus (org.simple.eventbus): events go by tag to the @Subscriber methods whose
// parameter type accepts them; a sticky event is kept per tag, delivered at once and again to later registrants.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus defaultBus = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private final Map<String, Object> stickyEvents = new HashMap<String, Object>();

    public static EventBus getDefault() {
        return defaultBus;
    }

    /**
     * This stub delivers any sticky event already kept for a newly added method's tag on a plain
     * register, while AndroidEventBus delivers sticky events only through its separate
     * registerSticky.
     */
    public void register(Object subscriber) {
        List<Subscription> added = new ArrayList<Subscription>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.subscriber == subscriber) {
                    return;
                }
            }
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber a = m.getAnnotation(Subscriber.class);
                    if (a == null || m.getParameterTypes().length != 1
                            || !seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                        continue;
                    }
                    m.setAccessible(true);
                    added.add(new Subscription(subscriber, m, a.tag(), a.mode()));
                }
            }
            subscriptions.addAll(added);
        }
        for (Subscription s : added) {
            Object sticky;
            boolean kept;
            synchronized (this) {
                kept = stickyEvents.containsKey(s.tag);
                sticky = stickyEvents.get(s.tag);
            }
            if (kept && s.accepts(sticky)) {
                deliver(s, sticky);
            }
        }
    }

    public void unregister(Object subscriber) {
        List<Subscription> gone = new ArrayList<Subscription>();
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                gone.add(s);
            }
        }
        subscriptions.removeAll(gone);
    }

    public void post(Object event, String tag) {
        for (Subscription s : subscriptions) {
            if (s.tag.equals(tag) && s.accepts(event)) {
                deliver(s, event);
            }
        }
    }

    public void postSticky(Object event, String tag) {
        postSticky(event, tag, true);
    }

    /** Keeps the event as the tag's latest; deliverNow also posts it to the current subscribers. */
    public void postSticky(Object event, String tag, boolean deliverNow) {
        synchronized (this) {
            stickyEvents.put(tag, event);
        }
        if (deliverNow) {
            post(event, tag);
        }
    }

    public synchronized Object getLastEvent(String tag) {
        return stickyEvents.get(tag);
    }

    private void deliver(final Subscription s, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (subscriptions.contains(s)) {
                    s.invoke(event);
                }
            }
        };
        if (s.mode == ThreadMode.POST) {
            call.run();
        } else if (s.mode == ThreadMode.ASYNC) {
            new Thread(call, "EventBus-async").start();
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final String tag;
        final ThreadMode mode;
        final Class<?> type;

        Subscription(Object subscriber, Method method, String tag, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            this.mode = mode;
            this.type = boxed(method.getParameterTypes()[0]);
        }

        boolean accepts(Object event) {
            return event == null ? !method.getParameterTypes()[0].isPrimitive() : type.isInstance(event);
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }

        private static Class<?> boxed(Class<?> c) {
            if (!c.isPrimitive()) {
                return c;
            }
            if (c == int.class) return Integer.class;
            if (c == long.class) return Long.class;
            if (c == boolean.class) return Boolean.class;
            if (c == double.class) return Double.class;
            if (c == float.class) return Float.class;
            if (c == short.class) return Short.class;
            if (c == byte.class) return Byte.class;
            return Character.class;
        }
    }
}
