/*
 * Represents a sync event that carries only an action string, built by ManualSyncContext.
 * getAction is the only method that returns a value. Every other accessor throws
 * UnsupportedOperationException, including isPeriodic, the connectivity flags, the URI and type
 * getters, each typed extra getter, categories and flags.
 */
package com.amazon.firelauncher.reccardproducer.csf;

import android.net.Uri;

import com.amazon.sync.api.SyncEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public final class ManualSyncEvent implements SyncEvent {
    /**
     * Stored as given, with no null or format check; getAction returns this same reference.
     */
    private final String action;

    public ManualSyncEvent(String action) {
        this.action = action;
    }

    @Override
    public boolean isPeriodic() {
        // Throws rather than returning false, so code that branches on periodic versus one-off
        // syncs cannot be handed this event.
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    /**
     * Connectivity is not tracked, and both connectivity checks throw, so a provider that decides
     * by network state must not query this event.
     */
    public boolean isConnectedToWan() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public boolean isConnectivityRestored() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    @Override
    public String getAction() {
        return action;
    }

    /**
     * No data URI exists; getData, getDataString, getScheme and getType all throw rather than
     * returning null.
     */
    public Uri getData() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public String getDataString() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public String getScheme() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public String getType() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    /**
     * Even the presence check throws, so code cannot probe for an extra before reading it and must
     * avoid extras on this event entirely.
     */
    public boolean hasExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    /**
     * The default passed in is never returned: this getter and each typed or array extra getter
     * below throws instead of falling back to it.
     */
    public boolean getBooleanExtra(String s, boolean b) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public byte getByteExtra(String s, byte b) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public short getShortExtra(String s, short i) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public char getCharExtra(String s, char c) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public int getIntExtra(String s, int i) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public long getLongExtra(String s, long l) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public float getFloatExtra(String s, float v) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public double getDoubleExtra(String s, double v) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    /**
     * Object-valued extra getters throw too, instead of returning null for a missing key.
     */
    public String getStringExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public CharSequence getCharSequenceExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public Serializable getSerializableExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public ArrayList<Integer> getIntegerArrayListExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public ArrayList<String> getStringArrayListExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public ArrayList<CharSequence> getCharSequenceArrayListExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public boolean[] getBooleanArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public byte[] getByteArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public short[] getShortArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public char[] getCharArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public int[] getIntArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public long[] getLongArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public float[] getFloatArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public double[] getDoubleArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public String[] getStringArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    public CharSequence[] getCharSequenceArrayExtra(String s) {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    /**
     * Throws rather than returning an empty set, so code that iterates categories must not receive
     * this event.
     */
    public Set<String> getCategories() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }

    /**
     * Throws as well, rather than reporting zero flags.
     */
    public int getFlags() {
        throw new UnsupportedOperationException("Not supported for ManualSyncEvent");
    }
}
