package unnamed;

public final class ViewState
{
    // data fields
    public float x = -1e10f;
    public float y = -1e10f;
    public float scale = 1.0f;
    public float savedX = -1e10f;
    public float savedY = -1e10f;
    public int lastIndex = -1;

    public int selectedIndex = -1;
    public boolean visible   = false; 

    /**
     * savedX and savedY are not reset here.
     */
    final void reset() { this.x = this.y = -1e10f; this.scale = 1.f; this.lastIndex = -1; this.selectedIndex = -1; }
}
