/*
 * Gson target that maps the JSON keys t1 to t4 onto four public lists of CarparkAvailability, one
 * list per terminal. The public fields and the getter and setter pairs reach the same storage, so
 * code may use either.
 */
package com.belnevo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarparkTerminal {

    /**
     * A key missing from the JSON leaves its list null, not empty, so callers should check each
     * terminal's list before iterating it.
     */
    @SerializedName("t1")
    public List<CarparkAvailability> terminal1;

    @SerializedName("t2")
    public List<CarparkAvailability> terminal2;

    @SerializedName("t3")
    public List<CarparkAvailability> terminal3;

    @SerializedName("t4")
    public List<CarparkAvailability> terminal4;

    public List<CarparkAvailability> getTerminal1() {
        return terminal1;
    }

    public void setTerminal1(List<CarparkAvailability> terminal1) {
        this.terminal1 = terminal1;
    }

    public List<CarparkAvailability> getTerminal2() {
        return terminal2;
    }

    public void setTerminal2(List<CarparkAvailability> terminal2) {
        this.terminal2 = terminal2;
    }

    public List<CarparkAvailability> getTerminal3() {
        return terminal3;
    }

    public void setTerminal3(List<CarparkAvailability> terminal3) {
        this.terminal3 = terminal3;
    }

    public List<CarparkAvailability> getTerminal4() {
        return terminal4;
    }

    public void setTerminal4(List<CarparkAvailability> terminal4) {
        this.terminal4 = terminal4;
    }

}
