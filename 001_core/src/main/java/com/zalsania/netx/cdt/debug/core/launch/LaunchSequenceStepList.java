/*
 * Holds an ordered, editable list of launch step names, built from an array and changed by
 * inserting, removing, replacing or truncating around named anchor steps. When an anchor is
 * missing, indexOf logs an error and uses the end of the list, so edits append or do nothing
 * instead of throwing. toArray returns a new array.
 */
package com.zalsania.netx.cdt.debug.core.launch;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * List of steps executed in the GDB JTAG launch. It allows to modify the sequence of steps by removing or adding new
 * steps.
 */
public class LaunchSequenceStepList
{

    private final List<String> fSteps = new ArrayList<>();

    public LaunchSequenceStepList(String[] steps)
    {
        fSteps.addAll(arrayToList(steps));
    }

    /**
     * A null array becomes an empty list, so adding null steps changes nothing and returns false.
     */
    private List<String> arrayToList(String[] array)
    {
        if (array != null)
        {
            return Arrays.asList(array);
        }
        return Collections.emptyList();
    }

    public boolean addFirst(String... newSteps)
    {
        return fSteps.addAll(0, arrayToList(newSteps));
    }

    public boolean addBefore(String existingStep, String... newSteps)
    {
        // A missing anchor makes the new steps go to the end; with duplicate names, the first
        // match is the anchor.
        return fSteps.addAll(indexOf(existingStep), arrayToList(newSteps));
    }

    public boolean addAfter(String existingStep, String... newSteps)
    {
        // The min clamp keeps the index valid when the anchor is missing: with 3 steps, indexOf
        // gives 3, plus one is 4, clamped to 3, so the steps are appended.
        return fSteps.addAll(Math.min(indexOf(existingStep) + 1, fSteps.size()), arrayToList(newSteps));
    }

    public boolean addLast(String... newSteps)
    {
        return fSteps.addAll(arrayToList(newSteps));
    }

    public boolean remove(String existingStep)
    {
        // Removes only the first occurrence of the name.
        return fSteps.remove(existingStep);
    }

    public boolean replace(String existingStep, String newStep)
    {
        // The new step is inserted after the first match, and then the first match is removed. If
        // the anchor is missing, the new step is appended and the result is false.
        if (addAfter(existingStep, newStep) && fSteps.remove(existingStep))
        {
            return true;
        }
        return false;
    }

    public void truncateAfter(String existingStep)
    {
        // A missing anchor gives index size, so the cleared range is empty and nothing is removed.
        fSteps.subList(Math.min(indexOf(existingStep) + 1, fSteps.size()), fSteps.size()).clear();
    }

    public String[] toArray()
    {
        return fSteps.toArray(new String[fSteps.size()]);
    }

    private int indexOf(String name)
    {
        int index = fSteps.indexOf(name);
        if (index < 0)
        {
            NetXDebugCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core",
                    "Unable to find " + name));
            index = fSteps.size();
        }
        return index;
    }
}
