package unnamed;

import com.welvanix.android.chart57app.main1_activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads files shipped in the app's assets.
 */
public final class ResourceLoader {

	/**
	 * Returns the whole asset at path (for example "shaders/texture1Frag.glsl"), or null when it
	 * is missing or cannot be read.
	 */
	public static byte[] readBytes(String path) {
		// try-with-resources closes the stream on every path, the failing one included.
		try (InputStream in = main1_activity.appContext.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (Exception e) {
			// Every exception gives null, including one from a null appContext. Callers must check
			// the result.
			return null;
		}
	}
}
