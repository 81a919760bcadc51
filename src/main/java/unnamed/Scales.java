package unnamed;

public final class Scales
{
    /**
     * A cell's coordinate and sounding multiplication factors (COMF, SOMF), the factor from its
     * depth unit to the user's, and its depth unit (DUNI).
     */
    public double coordinateFactor,soundingFactor,depthFactor;
    public int depthUnit;
}
