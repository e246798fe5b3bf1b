/*
 * A node in a tree of Mmio option categories: each has a name, child categories and the options
 * directly under it. Unset lists come back as immutable empty lists, while set lists are returned
 * as stored, so edits through them change the category.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Collections;
import java.util.List;

public class MmioOptionCategory {

    private String name;
    private List<MmioOptionCategory> categories;
    private List<MmioOption> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MmioOptionCategory> getCategories() {
        if (categories == null) {
            return Collections.emptyList();
        }

        return categories;
    }

    public void setCategories(List<MmioOptionCategory> categories) {
        this.categories = categories;
    }

    public List<MmioOption> getOptions() {
        if (options == null) {
            return Collections.emptyList();
        }

        return options;
    }

    public void setOptions(List<MmioOption> options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return name;
    }
}
