// Stands in for Play services' Feature: a feature a call needs from the Play services on the
// device.
package unnamed;

public final class Feature2 {
}
