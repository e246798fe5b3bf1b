/*
 * Common base for items of the WFP model tree: an icon, a source location, a list of markers, and
 * a display name whose changes are announced as property changes. Subclasses register their
 * observable child lists with itemRemovedListener, whose callback calls delete on each object it
 * reports.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.model.wfp.events.AbstractDeletableItem;
import com.zalsania.netx.tools.flasher.model.wfp.listeners.WritableListItemRemovedListener;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public abstract class BaseWfpItem extends AbstractDeletableItem {

    public static final String DISPLAY_NAME_PROPERTY_NAME = "displayName";

    private final Image icon;
    private final List<WfpMarker> markers = new ArrayList<WfpMarker>();
    protected final WritableListItemRemovedListener<AbstractDeletableItem> itemRemovedListener = new WritableListItemRemovedListener<AbstractDeletableItem>((o -> ((AbstractDeletableItem) o).delete()));

    private String displayName;
    /**
     * Null for items built without a source position; setLocation does not fire a change event.
     */
    private Location location;

    protected BaseWfpItem(Location location, Image icon) {
        this.location = location;
        this.icon = icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        // The old name is captured before assignment so listeners receive both the old and the new
        // value.
        String displayName = this.displayName;
        this.displayName = name;
        firePropertyChange(DISPLAY_NAME_PROPERTY_NAME, displayName, name);
    }

    public Image getIcon() {
        return icon;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<WfpMarker> getMarkers() {
        // The live list is returned, so callers add and remove markers on it directly.
        return markers;
    }

    public static class Location {
        private final int line;
        private final int poss;

        public Location(int line, int poss) {
            this.line = line;
            this.poss = poss;
        }

        public int getLine() {
            return line;
        }

        public int getPoss() {
            return poss;
        }
    }

}
