/*
 * Accumulates human-readable warning messages in insertion order. Background setup returns it
 * instead of failing on the first problem.
 */
package ru.galtavan.mobapp.login;

import java.util.ArrayList;
import java.util.List;

public class Warnings {
    ArrayList<String> mWarnings = new ArrayList<String>();

    public void add(String msg) {
        mWarnings.add(msg);
    }

    /**
     * Appends all of another instance's messages, in their order, after the existing ones.
     */
    public void add(Warnings warnings) {
        mWarnings.addAll(warnings.getWarnings());
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it alter this
     * instance.
     */
    public List<String> getWarnings() {
        return mWarnings;
    }
}
