/*
 * Turns a hue into RGB channels between 0.25 and 0.75, sampling one curve at hue plus a third,
 * hue, and hue minus a third.
 */
package unnamed;

public final class HsvToRgb {
	public float red;
	public float green;
	public float blue;

	private static float hueToChannel(float hue) {
		//convert hue offset to an rgb channel
		hue = hue < 0.0f ? hue + 1.0f : hue;
		hue = hue > 1.0f ? hue - 1.0f : hue;

		if (hue < 0.1666666f)
			return 0.25f + (hue * 3);
		else if (hue < 0.5f)
			return 0.75f;
		else if (hue < 0.666666f)
			return 0.25f + (0.5f * (0.666666f - hue) * 6);
		else
			return 0.25f;
	}

	/**
	 * Example: hue 0 gives red 0.75, green 0.25 and blue 0.25.
	 */
	public final void setHue(float value) {
		//red
		this.red = hueToChannel(value + 0.333333f);

		//green
		this.green = hueToChannel(value);

		//blue
		this.blue = hueToChannel(value - 0.333333f);
	}
}
