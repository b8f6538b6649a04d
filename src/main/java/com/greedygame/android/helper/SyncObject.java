/*
 * An immutable row of the local event table: id, event text, two timestamps and a count, fixed at
 * construction and only read through getters.
 */
package com.greedygame.android.helper;

/**
 * One row of the local event table.
 */
public class SyncObject {
    private final int id;
    private final String event;
    private final long created;
    private final long synced;
    private final int count;

    /**
     * No field is checked, so the row holds whatever the caller read from the table.
     */
    public SyncObject(int id, String event, long created, long synced, int count) {
        this.id = id;
        this.event = event;
        this.created = created;
        this.synced = synced;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public long getCreated() {
        return created;
    }

    public long getSynced() {
        return synced;
    }

    public int getCount() {
        return count;
    }
}
