/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.osgi.framework.Filter;

/** A debug session: an id, its executor, model adapters and the service event listeners. */
public class DsfSession {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();

    private final String id;
    private final String ownerId;
    private final DsfExecutor executor;
    private final Map<Class<?>, Object> adapters = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean active = true;

    private DsfSession(DsfExecutor executor, String ownerId) {
        this.id = Integer.toString(NEXT_ID.getAndIncrement());
        this.executor = executor;
        this.ownerId = ownerId;
    }

    public static DsfSession startSession(DsfExecutor executor, String ownerId) {
        DsfSession s = new DsfSession(executor, ownerId);
        SESSIONS.put(s.id, s);
        return s;
    }

    public static void endSession(DsfSession session) {
        session.active = false;
        SESSIONS.remove(session.id);
    }

    public static DsfSession getSession(String sessionId) {
        return sessionId == null ? null : SESSIONS.get(sessionId);
    }
    public boolean isActive() {
        return active;
    }

    public String getId() {
        return id;
    }
    public DsfExecutor getExecutor() {
        return executor;
    }

    public void registerModelAdapter(Class<?> adapterType, Object adapter) {
        adapters.put(adapterType, adapter);
    }
    public Object getModelAdapter(Class<?> adapterType) {
        return adapters.get(adapterType);
    }

    /**
     * The filter is ignored here, and dispatchEvent ignores the service properties, so each
     * listener receives events from every service; CDT delivers an event only when the filter
     * matches the sending service's properties.
     */
    public void addServiceEventListener(Object listener, Filter filter) {
        listeners.addIfAbsent(listener);
    }

    public void removeServiceEventListener(Object listener) {
        listeners.remove(listener);
    }

    /** Calls each listener's @DsfServiceEventHandler methods whose parameter takes the event, on the executor. */
    public void dispatchEvent(Object event, java.util.Dictionary<String, ?> serviceProperties) {
        executor.execute(() -> {
            for (Object l : listeners) {
                for (Method m : l.getClass().getMethods()) {
                    if (m.isAnnotationPresent(DsfServiceEventHandler.class) && m.getParameterCount() == 1
                            && m.getParameterTypes()[0].isInstance(event)) {
                        try {
                            m.invoke(l, event);
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
