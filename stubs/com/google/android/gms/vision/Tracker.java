/*
 * Stand-in for Google Play services' Mobile Vision Tracker: what follows one detected item. The
 * barcode reader's tracker extends it; it holds nothing yet.
 */
package com.google.android.gms.vision;

public class Tracker<T> {
}
