/*
 * Stand-in for Google Play services' Mobile Vision Barcode: a detected barcode and the value it
 * encodes.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    /**
     * This stub keeps only rawValue, while the real class has more fields.
     */
    public String rawValue;
}
