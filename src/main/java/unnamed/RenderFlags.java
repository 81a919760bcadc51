/*
 * Mutable pair of boolean flags, visible and selected, without any logic.
 */
package unnamed;

public final class RenderFlags {
    public boolean visible;
    public boolean selected;
}
