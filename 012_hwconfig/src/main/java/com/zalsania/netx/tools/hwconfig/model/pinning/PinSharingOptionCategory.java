/*
 * A node in a tree of pin-sharing option categories, each with a name, child categories and the
 * options directly under it. Unset lists come back as immutable empty lists; set lists are
 * returned as stored, so changes through them reach the category.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Collections;
import java.util.List;

public class PinSharingOptionCategory {

    private String name;
    private List<PinSharingOptionCategory> categories;
    private List<PinSharingOption> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PinSharingOptionCategory> getCategories() {
        if (categories == null) {
            return Collections.emptyList();
        }

        return categories;
    }

    public void setCategories(List<PinSharingOptionCategory> categories) {
        this.categories = categories;
    }

    public List<PinSharingOption> getOptions() {
        if (options == null) {
            return Collections.emptyList();
        }

        return options;
    }

    public void setOptions(List<PinSharingOption> options) {
        this.options = options;
    }

    @Override
    public String toString() {
        // Returns the name, which is null until setName is called.
        return name;
    }
}
