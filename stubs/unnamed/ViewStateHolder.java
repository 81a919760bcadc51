// Stands in for a support-library saved-state holder class; the bundled copies use none of its
// members.
package unnamed;

public class ViewStateHolder {
}
