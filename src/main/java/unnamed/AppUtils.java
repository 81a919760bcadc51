package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvanix.android.chart57app.main1_activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Shared static helpers: alerts and toasts, resources, menus and views, strings, dates, files,
 * XML feeds and the network.
 */
public final class AppUtils {

	/** Counters of a folder scan; set cancelled to stop a running scan. */
	public static final class ScanState {
		public volatile boolean cancelled;
		public long dirCount, dirSize, fileCount, fileSize;
		public int maxDepth;
	}

	/**
	 * Walks dir down to maxDepth levels. Each folder (dir itself too) counts 4096 bytes, each file
	 * its length; the deepest folder level reached goes to maxDepth.
	 */
	public static void scanDirectory(File dir, ScanState state, int maxDepth) {
		// dir itself is level 1. So maxDepth 1 counts only dir, and maxDepth 2 adds its direct
		// entries but not their contents.
		scanLevel(dir, state, maxDepth, 1);
	}

	private static void scanLevel(File file, ScanState state, int maxDepth, int level) {
		// Checked once per entry, so a cancel from another thread stops the walk at the next file
		// or folder. The counts gathered so far stay.
		if (state.cancelled)
			return;
		if (!file.isDirectory()) {
			state.fileCount++;
			state.fileSize += file.length();
			return;
		}
		state.dirCount++;
		// A flat 4096 bytes per folder, not a size reported by the file system.
		state.dirSize += 4096;
		if (level > state.maxDepth)
			state.maxDepth = level;
		File[] children = file.listFiles();
		// listFiles gives null on an I/O error or missing access. Such a folder is still counted,
		// just without its entries.
		if (children == null || level >= maxDepth)
			return;
		for (File child : children)
			scanLevel(child, state, maxDepth, level + 1);
	}

	// ----- alerts, toasts and resources -----

	public static String getStringById(int id) {
		return main1_activity.appContext.getString(id);
	}

	public static Drawable getDrawableById(int id) {
		return main1_activity.appContext.getDrawable(id);
	}

	public static void showAlertById(int id) {
		showMessageDialog(getStringById(id));
	}

	/** An alert with the text and an OK button. */
	public static void showMessageDialog(String text) {
		// AlertDialog needs a window token, so appContext must be an Activity here. The cast in
		// showToast relies on the same.
		new AlertDialog.Builder(main1_activity.appContext).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** A short toast, shown on the main thread: ChartDownloadTask calls this from its background thread. */
	public static void showToast(final String text) {
		((Activity) main1_activity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(main1_activity.appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Image getter for Html.fromHtml that finds a drawable by its resource name. */
	public static Html.ImageGetter createImageGetter(final Resources resources) {
		return new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				// getIdentifier gives 0 when no drawable has that name, and Html then gets null
				// for the image.
				int id = resources.getIdentifier(source, "drawable", main1_activity.appContext.getPackageName());
				if (id == 0)
					return null;
				Drawable drawable = resources.getDrawable(id, null);
				// Html places the image by its bounds; without them it is drawn at zero size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}

	/** Bytes of a res/raw resource, or null. */
	public static byte[] readRawResource(int resId) {
		try (InputStream in = main1_activity.appContext.getResources().openRawResource(resId)) {
			return readAll(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whether Play services are available; when they are not but the user can put that right,
	 * the error dialog is shown (its result comes back as request 1173900).
	 */
	public static boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int code = availability.isGooglePlayServicesAvailable(activity);
		if (code == 0)
			return true;
		if (availability.isUserResolvableError(code))
			availability.getErrorDialog(activity, code, 1173900).show();
		return false;
	}

	/** Developer payload of the upgrade purchase for the given product. */
	public static String derivePayload(String product) {
		return product;
	}

	// ----- menus and views -----

	/** Calls the menu's method(true) by reflection, e.g. setOptionalIconsVisible; failures are ignored. */
	public static void invokeMenuBooleanMethod(Menu menu, String method) {
		try {
			// getDeclaredMethod finds only methods declared in the menu's own class, not inherited
			// ones. setAccessible lets it call non-public ones.
			Method m = menu.getClass().getDeclaredMethod(method, boolean.class);
			m.setAccessible(true);
			m.invoke(menu, true);
		} catch (Exception e) {
		}
	}

	public static void setMenuIcon(Menu menu, int itemId, int drawableId) {
		menu.findItem(itemId).setIcon(drawableId);
	}

	public static void setMenuItemColor(Menu menu, int itemId, int colorRes) {
		MenuItem item = menu.findItem(itemId);
		SpannableString title = new SpannableString(item.getTitle().toString());
		title.setSpan(new ForegroundColorSpan(main1_activity.appContext.getColor(colorRes)), 0, title.length(), 0);
		item.setTitle(title);
	}

	/** A long press on the view shows the text as a toast. */
	public static void setLongPressToast(View view, final String text) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	public static void setLongPressToastById(View view, int id) {
		setLongPressToast(view, getStringById(id));
	}

	/** Enables the view, or disables and dims it. */
	public static void setViewEnabledAlpha(View view, boolean enabled) {
		if (view == null)
			return;
		view.setEnabled(enabled);
		view.setAlpha(enabled ? 1.0f : 0.3f);
	}

	public static void setGroupEnabled(ViewGroup group, boolean enabled) {
		group.setEnabled(enabled);
		for (int i = 0; i < group.getChildCount(); i++)
			group.getChildAt(i).setEnabled(enabled);
	}

	public static void removeViewByTag(ViewGroup parent, String tag) {
		View view = parent.findViewWithTag(tag);
		if (view != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	/** Replaces the text selection handles with invisible ones. */
	public static void replaceSelectHandles(TextView view) {
		// A fully transparent ColorDrawable keeps text selection working with no visible handle.
		view.setTextSelectHandle(new ColorDrawable(0));
		view.setTextSelectHandleLeft(new ColorDrawable(0));
		view.setTextSelectHandleRight(new ColorDrawable(0));
	}

	// ----- strings, numbers and dates -----

	public static String base64Encode(String text) {
		// NO_WRAP keeps the output on one line, and base64Decode with DEFAULT reads it back.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String base64Decode(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** The parts of text from index start on, split at sep. */
	public static ArrayList<String> splitString(char sep, String text, int start) {
		// A limit of -1 keeps trailing empty parts: "a,,b," gives a, empty, b, empty.
		// Pattern.quote lets sep be a regex character such as '.' or '|'.
		return new ArrayList<String>(Arrays.asList(text.substring(start).split(Pattern.quote(String.valueOf(sep)), -1)));
	}

	/** Splits text at sep into at most maxParts parts. */
	public static ArrayList<String> parseString(char sep, String text, int maxParts) {
		// The last part keeps any remaining separators: ',' with "a,b,c" and maxParts 2 gives a
		// and "b,c". A maxParts of 0 or less splits fully, and 0 also drops trailing empty parts.
		return new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(String.valueOf(sep)), maxParts)));
	}

	/** Removes the control characters (below a space). */
	public static String stripControlChars(String text) {
		// This also removes tabs, newlines and carriage returns.
		return text.replaceAll("[\\x00-\\x1f]", "");
	}

	/** Plain text of an HTML fragment. */
	public static String stripHtml(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
	}

	/** The last part of a path with its separator, e.g. "/charts". */
	public static String getFileNameFromPath(String path) {
		// With no separator, lastIndexOf gives -1, clamped to 0, so the whole path is returned.
		// "/sdcard/charts" gives "/charts".
		return path.substring(Math.max(path.lastIndexOf(File.separatorChar), 0));
	}

	/** The path before its last separator. */
	public static String getParentPath(String path) {
		// Pairs with getFileNameFromPath: "/sdcard/charts" gives "/sdcard". A path with no
		// separator, or only a leading one, gives "".
		return path.substring(0, Math.max(path.lastIndexOf(File.separatorChar), 0));
	}

	public static String substringAfterLast(String text, char c) {
		// When c does not occur, lastIndexOf gives -1 and the whole text is returned.
		return text.substring(text.lastIndexOf(c) + 1);
	}

	public static String formatNumber(String pattern, double value) {
		return new DecimalFormat(pattern).format(value);
	}

	/** Rounds to three decimals for display. */
	public static double roundValue(double value) {
		// 1.23456 becomes 1.235. Halves round up, so -0.0005 becomes 0.0.
		return Math.round(value * 1000.0) / 1000.0;
	}

	public static float parseFloatOrZero(String text) {
		try {
			// Surrounding blanks are trimmed first; a null, empty or non-numeric text gives 0.
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	public static int parseIntOrZero(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	public static String formatCurrentTime(String pattern) {
		// Locale.US keeps digits and month names the same whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** Epoch milliseconds of the text read with the pattern, or 0. */
	public static long parseTime(String text, String pattern) {
		try {
			// Reads a date from the start of text and ignores trailing characters. A text whose
			// start does not parse gives 0.
			return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The date (read from the start of text with the pattern) moved by days, in the pattern. */
	public static String addDaysFormatted(String text, int days, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// The ParsePosition form returns null instead of throwing and reads only the leading date.
		// Anything after it is dropped from the result.
		Date date = format.parse(text, new ParsePosition(0));
		if (date == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar carries over month and year ends, and a negative days goes back.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format.format(calendar.getTime());
	}

	// ----- files -----

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Deletes the station files cached in the folders under AppSettings.tempDir that are over a day old. */
	public static void cleanOldCache() {
		File[] folders = new File(AppSettings.tempDir).listFiles();
		if (folders == null)
			return;
		// 24 hours, or 86,400,000 ms, before now; age is judged by last-modified time.
		long oldest = nowMillis() - 24L * 3600 * 1000;
		for (File folder : folders) {
			File[] files = folder.listFiles();
			// Files lying directly in tempDir are kept, since listFiles on a file gives null.
			if (files == null)
				continue;
			for (File file : files)
				if (file.isFile() && file.lastModified() < oldest)
					file.delete();
		}
	}

	/** Root of a removable storage volume, or null when there is none. */
	public static String findSecondaryStoragePath() {
		File[] dirs = main1_activity.appContext.getExternalFilesDirs(null);
		// Entry 0 is the primary shared storage. Later entries are removable volumes, null while
		// unmounted, and the first mounted one is used.
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] == null)
				continue;
			String path = dirs[i].getPath();
			// Cuts the app-specific tail: "<volume>/Android/data/<package>/files" gives
			// "<volume>".
			int end = path.indexOf("/Android/");
			return end > 0 ? path.substring(0, end) : path;
		}
		return null;
	}

	public static String readFilePreview(String path) {
		return readWindows1252File(path);
	}

	public static String readUtf16File(String path) {
		byte[] bytes = readFile(path);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_16);
	}

	public static String readWindows1252File(String path) {
		byte[] bytes = readFile(path);
		return bytes == null ? null : new String(bytes, java.nio.charset.Charset.forName("windows-1252"));
	}

	private static byte[] readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return readAll(in);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream. With a non-empty buffer it never returns 0, so
		// the loop ends only there.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Writes the text as UTF-8 to dir/name, making dir first. */
	public static void writeTextFile(String dir, String name, String text) {
		// An existing file is overwritten, and write errors are ignored.
		new File(dir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
		}
	}

	/** Unpacks the zip file into destDir; false on error. */
	public static boolean extractZipPackage(Context context, String destDir, String zipPath) {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				// An entry whose name holds ".." is skipped, so no entry reaches above destDir
				// through a parent step.
				if (entry.getName().contains(".."))
					continue;
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A zip need not list folder entries before their files, so each file makes its
				// own parent folders.
				target.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = zip.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				}
				// Each written file is handed to the media scanner so the media store lists it.
				scanMediaFile(context, target);
			}
			return true;
		} catch (Exception e) {
			// An error stops the unpacking, and files written so far stay in destDir.
			return false;
		}
	}

	/** Makes the folder and lets the media scanner see it. */
	public static void prepareMediaDir(Context context, String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		scanMediaFile(context, folder);
	}

	public static void scanMediaFile(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
	}

	/** Starts a shell in the folder. */
	public static Process execShell(String workDir) {
		try {
			// Returns the running shell, or null when it cannot be started.
			return new ProcessBuilder("sh").directory(new File(workDir)).start();
		} catch (Exception e) {
			return null;
		}
	}

	// ----- network and XML -----

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether the URL answers with a 2xx or 3xx status. */
	public static boolean isUrlReachable(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			connection.disconnect();
			// Any exception, including a 10-second timeout, counts as unreachable.
			return code >= 200 && code < 400;
		} catch (Exception e) {
			return false;
		}
	}

	/** The XML document at the URL, or null. With AppSettings.stationServerBase set, https://host/path comes from base/host/path. */
	public static Document fetchXmlFeed(String url) {
		if (!AppSettings.stationServerBase.isEmpty())
			url = AppSettings.stationServerBase + "/" + url.substring(url.indexOf("://") + 3);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			try (InputStream in = connection.getInputStream()) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				// Runs whether parsing succeeded or not.
				connection.disconnect();
			}
		} catch (Exception e) {
			// Connection errors, timeouts, HTTP errors and XML parse errors all give null.
			return null;
		}
	}

	/** The XML document in the file, or null. */
	public static Document parseXmlFile(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			return null;
		}
	}

	public static String documentToString(Document doc) {
		try {
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Description of the feed's first item. */
	public static String extractRssDescription(Document doc) {
		NodeList items = doc.getElementsByTagName("item");
		// No item, or a first item with no description, gives "".
		if (items.getLength() == 0)
			return "";
		NodeList descriptions = ((Element) items.item(0)).getElementsByTagName("description");
		return descriptions.getLength() > 0 ? descriptions.item(0).getTextContent() : "";
	}

	public static String getNodeText(Node node) {
		return node.getTextContent();
	}
}
