/*
 * Top-level pinning model for one chip and board: identity strings, the ball grid, the pin list,
 * pin-sharing and Mmio options with their category trees, and three groupings of pin-sharing
 * options. The lists and category trees are filled through setters, and their getters fall back to
 * immutable empty lists when unset. The exclusion, disabled and fixed collections instead start as
 * empty mutable collections, so callers can add to them directly. Those sets hold
 * PinSharingOption, whose equality is by id alone.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Pinning {

    private String chipType;
    private String targetBoard;
    private String version;

    private BGA bga;
    private List<Pin> pins;

    private List<PinSharingOption> pinOptions;
    private List<PinSharingOptionCategory> pinOptionCategories;

    private List<MmioOption> mmioOptions;
    private List<MmioOptionCategory> mmioOptionCategories;

    /**
     * One set per group of options; the list starts empty and may hold any number of groups.
     */
    private List<Set<PinSharingOption>> mutuallyExclusiveOptions = new ArrayList<>();
    /**
     * Relies on PinSharingOption equals and hashCode: every option added needs a non-null id, and
     * a second option with an id already present is not added again.
     */
    private Set<PinSharingOption> disabledOptions = new HashSet<>();
    private Set<PinSharingOption> fixedOptions = new HashSet<>();

    public String getChipType() {
        return chipType;
    }
    
    public void setChipType(String chipType) {
        this.chipType = chipType;
    }
    
    public String getTargetBoard() {
        return targetBoard;
    }

    public void setTargetBoard(String targetBoard) {
        this.targetBoard = targetBoard;
    }
    
    public String getVersion() {
        return version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }

    public BGA getBGA() {
        return bga;
    }

    public void setBGA(BGA bga) {
        this.bga = bga;
    }

    /**
     * The fallback list is immutable, so adding to it throws UnsupportedOperationException;
     * setPins must be called first to get a list that can change.
     */
    public List<Pin> getPins() {
        if (pins == null) {
            return Collections.emptyList();
        }

        return pins;
    }

    public void setPins(List<Pin> pins) {
        this.pins = pins;
    }

    public List<PinSharingOption> getPinOptions() {
        if (pinOptions == null) {
            return Collections.emptyList();
        }

        return pinOptions;
    }

    public void setPinOptions(List<PinSharingOption> pinOptions) {
        this.pinOptions = pinOptions;
    }

    public List<PinSharingOptionCategory> getPinOptionCategories() {
        if (pinOptionCategories == null) {
            return Collections.emptyList();
        }

        return pinOptionCategories;
    }

    public void setPinOptionCategories(List<PinSharingOptionCategory> pinOptionCategories) {
        this.pinOptionCategories = pinOptionCategories;
    }

    public List<MmioOption> getMmioOptions() {
        if (mmioOptions == null) {
            return Collections.emptyList();
        }

        return mmioOptions;
    }

    public void setMmioOptions(List<MmioOption> mmioOptions) {
        this.mmioOptions = mmioOptions;
    }

    public List<MmioOptionCategory> getMmioOptionCategories() {
        if (mmioOptionCategories == null) {
            return Collections.emptyList();
        }

        return mmioOptionCategories;
    }

    public void setMmioOptionCategories(List<MmioOptionCategory> mmioOptionCategories) {
        this.mmioOptionCategories = mmioOptionCategories;
    }

    /**
     * Returned as stored with no empty fallback, so after a setter is given null this returns
     * null.
     */
    public List<Set<PinSharingOption>> getMutuallyExclusiveOptions() {
        return mutuallyExclusiveOptions;
    }

    public void setMutuallyExclusiveOptions(List<Set<PinSharingOption>> mutuallyExclusiveOptions) {
        this.mutuallyExclusiveOptions = mutuallyExclusiveOptions;
    }

    public Set<PinSharingOption> getDisabledOptions() {
        return disabledOptions;
    }

    public void setDisabledOptions(Set<PinSharingOption> disabledOptions) {
        this.disabledOptions = disabledOptions;
    }

    public Set<PinSharingOption> getFixedOptions() {
        return fixedOptions;
    }

    public void setFixedOptions(Set<PinSharingOption> fixedOptions) {
        this.fixedOptions = fixedOptions;
    }

}
