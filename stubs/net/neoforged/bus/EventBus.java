// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.neoforged.bus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

/**
 * Calls listeners in order of adding, with no priorities or cancellation, unlike NeoForge's bus; a
 * listener must be a serializable lambda, where NeoForge takes any Consumer.
 */
public class EventBus implements IEventBus {
    private final List<Map.Entry<Class<?>, Listener<?>>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Listener<T> listener) {
        listeners.add(Map.entry(eventType(listener), listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> T post(T event) {
        for (Map.Entry<Class<?>, Listener<?>> entry : listeners) {
            if (entry.getKey().isInstance(event)) ((Listener<Event>) entry.getValue()).accept(event);
        }
        return event;
    }

    /**
     * The parameter type of the lambda or method reference, from its serialized form.
     */
    private static Class<?> eventType(Listener<?> listener) {
        try {
            Method writeReplace = listener.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            String signature = ((SerializedLambda) writeReplace.invoke(listener)).getInstantiatedMethodType();
            String type = signature.substring(signature.indexOf('L') + 1, signature.indexOf(';')).replace('/', '.');
            return Class.forName(type, false, listener.getClass().getClassLoader());
        } catch (ReflectiveOperationException | ClassCastException | StringIndexOutOfBoundsException error) {
            throw new IllegalArgumentException("Unable to read the event type of " + listener, error);
        }
    }
}
