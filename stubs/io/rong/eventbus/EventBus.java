package io.rong.eventbus;

/**
 * Stand-in for the RongCloud IM kit's bundled event bus (not served by any registry): the app uses it as a
 * general event bus, so every call is handed on to greenrobot's EventBus 2.4.0 default instance.
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
