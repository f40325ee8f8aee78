/*
 * Pairs an integer module index with a boolean state flag; both can be changed through setters.
 */
package com.cloud.classroom.pad.bean;

import java.io.Serializable;

public class ModularBean implements Serializable {

    private static final long serialVersionUID = -1734581804818982984L;

    public ModularBean(int modularIndex, boolean modularState) {
        super();
        this.modularIndex = modularIndex;
        this.modularState = modularState;
    }

    /**
     * The -1 and false defaults are overwritten by the only constructor, so a constructed object
     * never shows them.
     */
    private int modularIndex = -1;

    public int getModularIndex() {
        return modularIndex;
    }

    public void setModularIndex(int modularIndex) {
        this.modularIndex = modularIndex;
    }

    public boolean isModularState() {
        return modularState;
    }

    public void setModularState(boolean modularState) {
        this.modularState = modularState;
    }

    private boolean modularState = false;
}
