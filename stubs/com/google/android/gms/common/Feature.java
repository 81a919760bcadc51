// Stands in for Play services' Feature: a feature a call needs from the Play services on the
// device.
package com.google.android.gms.common;

public final class Feature {
}
