/*
 * Stand-in for Google Play services' Mobile Vision Tracker: what follows one detected item. The
 * barcode reader's tracker extends it and is told of each new item.
 */
package com.google.android.gms.vision;

public class Tracker<T> {
    /**
     * The real tracker also has onUpdate, onMissing and onDone.
     */
    public void onNewItem(int id, T item) {
    }
}
