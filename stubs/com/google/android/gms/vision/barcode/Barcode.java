/*
 * Stand-in for Google Play services' Mobile Vision Barcode: a detected barcode. The barcode reader
 * only names the type so far.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
}
