// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The bus: a listener receives every posted event that is an instance of its event type (so supertypes too),
 * in priority order, then registration order; a cancelled event skips listeners that do not receive cancelled ones.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action, long order) {
    }

    private static final Comparator<Listener> ORDER =
            Comparator.comparing(Listener::priority).thenComparingLong(Listener::order);

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Listener>> byEventType = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();

    public EventBus(String name) {
        this.name = name;
    }

    /** Registers an @EventBusSubscriber class found by the host's scan on the bus its annotation names. */
    public static boolean registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
        if (annotation == null) {
            throw new IllegalArgumentException(subscriber.getName() + " has no @EventBusSubscriber");
        }
        if (!Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) {
            return false;
        }
        (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        return true;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> owner = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers()) != isClass) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must be "
                            + (isClass ? "static: register() was given a class" : "an instance method: register() was given an object"));
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take one Event parameter");
                }
                method.setAccessible(true);
                Object receiver = isClass ? null : target;
                add(params[0], annotation.priority(), annotation.receiveCanceled(), event -> invoke(method, receiver, event));
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(owner.getName() + " has no @SubscribeEvent methods, but register was called anyway");
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, eventTypeOf(listener), listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        addListener(priority, false, eventTypeOf(listener), listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, eventType, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        add(eventType, priority, receiveCanceled, event -> listener.accept((T) event));
    }

    /**
     * Any event type is taken here, unlike NeoForge, whose mod bus rejects a listener for an event
     * type that does not implement IModBusEvent.
     */
    private void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
        listeners.add(new Listener(type, priority, receiveCanceled, action, counter.getAndIncrement()));
        byEventType.clear();
    }

    // Reads T of a Consumer<T> from a method reference or lambda (as NeoForge does, with typetools).
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Cannot find the event type of listener " + listener
                    + " (resolved " + type.getName() + "); use addListener(Class, Consumer)");
        }
        return (Class<T>) type;
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> targets = byEventType.computeIfAbsent(event.getClass(), type -> {
            List<Listener> matching = new ArrayList<>();
            for (Listener listener : listeners) {
                if (listener.type().isAssignableFrom(type)) {
                    matching.add(listener);
                }
            }
            matching.sort(ORDER);
            return matching;
        });
        for (Listener listener : targets) {
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            listener.action().accept(event);
        }
        return event;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}
