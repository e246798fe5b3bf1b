/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** A sequence whose steps are the @Execute methods named by getExecutionOrder, groups expanded. */
public abstract class ReflectionSequence extends Sequence {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Execute {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface RollBack {
        String value();
    }

    public static final String GROUP_TOP_LEVEL = "GROUP_TOP_LEVEL";

    public ReflectionSequence(DsfExecutor executor) {
        super(executor);
    }

    public ReflectionSequence(DsfExecutor executor, RequestMonitor rm) {
        super(executor, rm);
    }

    public ReflectionSequence(DsfExecutor executor, RequestMonitorWithProgress rm, String taskName,
            String rollbackTaskName) {
        super(executor, rm.getProgressMonitor(), taskName, rollbackTaskName, rm);
    }

    public ReflectionSequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName) {
        super(executor, pm, taskName, rollbackTaskName);
    }

    protected abstract String[] getExecutionOrder(String group);

    @Override
    public Step[] getSteps() {
        List<Step> steps = new ArrayList<>();
        collect(GROUP_TOP_LEVEL, steps);
        return steps.toArray(new Step[0]);
    }

    private void collect(String group, List<Step> steps) {
        String[] order = getExecutionOrder(group);
        if (order == null) {
            return;
        }
        for (String name : order) {
            String[] sub = getExecutionOrder(name);
            if (sub != null) {
                collect(name, steps);
                continue;
            }
            Method m = findMethod(name);
            if (m == null) {
                throw new IllegalArgumentException("No step " + name);
            }
            steps.add(new Step() {
                @Override
                public void execute(RequestMonitor rm) {
                    try {
                        m.setAccessible(true);
                        m.invoke(ReflectionSequence.this, rm);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                        rm.done(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf", "Step " + name + " failed", t));
                    }
                }
            });
        }
    }

    private Method findMethod(String name) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(Execute.class)) {
                    return m;
                }
            }
        }
        return null;
    }
}
