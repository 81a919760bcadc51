package unnamed;

public final class Scales
{
    /**
     * Per-axis scale factors and two int indices.
     */
    public double xScale,yScale,zScale;
    public int xIndex,yIndex;
}
