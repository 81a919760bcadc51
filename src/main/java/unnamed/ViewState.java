/*
 * Holds a floating panel's position, scale and size, using -1e10 and -1 as not-yet-placed markers.
 */
package unnamed;

public final class ViewState
{
    // data fields
    public float x = -1e10f;
    public float y = -1e10f;
    public float scale = 1.0f;
    public float savedX = -1e10f;
    public float savedY = -1e10f;
    public int width = -1;

    public int height = -1;
    public boolean visible   = false; 

    final void reset() { this.x = this.y = -1e10f; this.scale = 1.f; this.width = -1; this.height = -1; }
}
