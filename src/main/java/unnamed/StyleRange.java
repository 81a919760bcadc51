package unnamed;

public final class StyleRange {
  public float minZoom;
  public float opacity;
  public float strokeWidth;
  public float offset;
  public int layerId;

}
