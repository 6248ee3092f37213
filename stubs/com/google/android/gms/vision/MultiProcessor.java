/*
 * Stand-in for Google Play services' Mobile Vision MultiProcessor: only its Factory, which the
 * barcode reader implements to make one Tracker per detected barcode.
 */
package com.google.android.gms.vision;

public final class MultiProcessor<T> {

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    /**
     * Unlike the real class, this stub has no Builder, so none can be made.
     */
    private MultiProcessor() {
    }
}
