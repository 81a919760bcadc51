package unnamed;

/**
 * Settings of the wide-area lights overview, read by the renderer.
 */
public final class LightsOverlay {

	/** Lights are drawn in the overview. */
	public static volatile boolean lightsOn;

	/** The drawn radius varies with the light's range, scaled by lightsPercent. */
	public static volatile boolean varyRadius;

	/** 0 - 100. */
	public static volatile int lightsPercent;
}
