package unnamed;

import com.welvanix.android.chart57app.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The chart library: the catalog of the chart folder (CATALOG.031 entries, their bounds and load
 * states), the charts loaded into memory, the list of chart folders, and the commands on them.
 * Chart loads share the parsers' static state, so loadChartFile runs one load at a time.
 */
public final class ChartCatalogManager {

	/** Charts in memory, filled from slot 0; cacheCount slots are in use, and a slot of a
	 *  recycled chart is null until ChartLoadTask trims it. */
	public static volatile Feature[] chartEntries = new Feature[256];
	/**
	 * loadChartFile only appends at this index and never lowers it, so the slots it recycles are
	 * not refilled by it.
	 */
	public static volatile int cacheCount;

	/** Charts recycled in the current load run, to keep within AppSettings.maxRecords. */
	public static volatile int recycledCount;
	public static volatile int pendingCount;

	/** True when the catalog is read with loadCatalogs, false when the chart folder is listed. */
	public static volatile boolean catalogEnabled = true;
	/** True when the chart folder is not the default one, so CATALOG.031 is read from it. */
	public static volatile boolean catalogAtRoot;

	/** Catalog entries; null until the catalog is loaded. */
	public static volatile RecordParser.ParsedRecord[] catalogs;
	/** Four floats per catalog entry, in degrees: west, east, north and south; null when the
	 *  entries have no bounds. */
	public static volatile float[] catalogBounds;
	/** RecordParser.LoadState code per catalog entry; negative while the entry is marked. */
	public static volatile byte[] chartStates;

	/** Catalog index of the chart picked in bounds mode, and chartEntries index of the chart of
	 *  the last navigation system hit; -1 if none. */
	public static volatile int firstIndex = -1;
	public static volatile int lastIndex = -1;

	/** Chart folders ("layers") and the index of the current one. */
	public static volatile PathEntry[] pathEntries = new PathEntry[0];
	public static volatile int selectedIndex = -1;

	/** chartEntries index shown in chart page mode, -1 outside it. */
	public static volatile int pageIndex = -1;

	public static final class PathEntry {
		public String path;
		public boolean hidden;
	}

	/**
	 * value is the int that joinChartNames compares its mode with.
	 */
	public enum SelectionMode {
		SELECTED(1);

		public int value;

		SelectionMode(int value) {
			this.value = value;
		}
	}

	/**
	 * Removes the path (up to the last '/' or '\') and the extension: "US5MA1AM\US5MA1AM.000"
	 * gives "US5MA1AM".
	 */
	public static String baseName(String name) {
		// The +1 skips the separator and gives 0 when there is none: "US5MA1AM\US5MA1AM.000"
		// starts at 9.
		int start = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1;
		int end = name.lastIndexOf('.');
		// A '.' only in a folder part is not an extension: "a.b/c" gives "c".
		if (end < start)
			end = name.length();
		return name.substring(start, end);
	}

	/** Index of the last '.', where the suffix starts, or -1. */
	public static int suffixIndex(String name) {
		return name.lastIndexOf('.');
	}

	/** Number of names in a list such as "/A/B/". */
	public static int countNames(String list) {
		int slashes = 0;
		for (int i = 0; i < list.length(); i++)
			if (list.charAt(i) == '/')
				slashes++;
		// Every name has a '/' before and after it, so n names hold n+1 slashes: "/A/B/" gives 2,
		// "" gives 0.
		return slashes > 0 ? slashes - 1 : 0;
	}

	/**
	 * "/N1/N2/" from the chart names of the catalog entries in the mode (SELECTED: the marked
	 * ones); "" if there are none.
	 */
	public static String joinChartNames(int mode) {
		String names = "";
		if (catalogs == null || chartStates == null)
			return names;
		// Only SELECTED picks entries, and any other mode gives "". Marked entries hold negative
		// states.
		for (int i = 0; i < chartStates.length; i++)
			if (mode == SelectionMode.SELECTED.value && chartStates[i] < 0)
				names += "/" + catalogChartName(i);
		// Marked entries A and B give "/A/B/", the form countNames reads.
		return names.length() > 0 ? names + "/" : names;
	}

	/** Chart name of a catalog entry, without folder and extension. */
	public static String catalogChartName(int catalogIndex) {
		return baseName(ByteUtil.decodeLatin1(catalogs[catalogIndex].fileName));
	}

	/** Whether a loaded chart has the data set name of the chart name or file name. */
	public static boolean isChartLoaded(String name) {
		String base = baseName(name);
		for (int i = 0; i < cacheCount; i++) {
			Feature f = chartEntries[i];
			// Recycled slots are null and skipped. The match ignores case and any folder or
			// extension in name.
			if (f != null && baseName(ByteUtil.decodeUtf8(f.datasetInfo[0].dataSetName)).equalsIgnoreCase(base))
				return true;
		}
		return false;
	}

	/** Catalog index of the chart name, or -1. */
	private static int catalogIndexOf(String name) {
		if (catalogs == null)
			return -1;
		for (int i = 0; i < catalogs.length; i++)
			if (catalogChartName(i).equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** Sets the load state of the catalog entry of the chart name. */
	public static void setStateByName(String name, int code) {
		int index = catalogIndexOf(name);
		if (index >= 0 && chartStates != null)
			chartStates[index] = (byte) code;
	}

	/** Number of marked catalog entries whose chart is on disk; 0 lets the picker show every file. */
	public static int countOnDisk() {
		int count = 0;
		for (int i = 0; chartStates != null && i < chartStates.length; i++)
			if (chartStates[i] < 0 && -chartStates[i] != RecordParser.LoadState.NOTLOADED.code)
				count++;
		return count;
	}

	/**
	 * Fills out with the names, as the chart folder lists them (the chart's folder, or its .000
	 * file), of the entries countOnDisk counts, in catalog order.
	 */
	public static void fillNames(String[] out) {
		int k = 0;
		// This uses the same test as countOnDisk, so an out array sized by countOnDisk is filled
		// exactly. chartStates must not be null here.
		for (int i = 0; i < chartStates.length && k < out.length; i++)
			if (chartStates[i] < 0 && -chartStates[i] != RecordParser.LoadState.NOTLOADED.code) {
				String name = catalogChartName(i);
				// A chart kept as NAME/NAME.000 is listed by its folder name, and a loose one as
				// NAME.000.
				out[k++] = new File(AppSettings.chartDirPath, name).isDirectory() ? name : name + ".000";
			}
	}

	/** Whether the chart file of the name is in the chart folder, in either layout. */
	private static boolean isOnDisk(String name) {
		return AppUtils.fileExists(AppSettings.chartDirPath + File.separator + name + File.separator + name + ".000")
				|| AppUtils.fileExists(AppSettings.chartDirPath + File.separator + name + ".000");
	}

	/**
	 * Allocates chartStates for the entries: LOADED for charts in memory (whose catalogIndex is
	 * set to the entry), ONDISK for charts in the chart folder, NOTLOADED otherwise.
	 */
	public static void updateLoadedFlags(RecordParser.ParsedRecord[] entries) {
		// This is a fresh array, so every earlier mark is dropped and all states come out
		// non-negative.
		byte[] states = new byte[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String name = baseName(ByteUtil.decodeLatin1(entries[i].fileName));
			states[i] = (byte) (isOnDisk(name) ? RecordParser.LoadState.ONDISK.code : RecordParser.LoadState.NOTLOADED.code);
			for (int j = 0; j < cacheCount; j++) {
				Feature f = chartEntries[j];
				if (f != null && baseName(ByteUtil.decodeUtf8(f.datasetInfo[0].dataSetName)).equalsIgnoreCase(name)) {
					f.catalogIndex = i;
					// A chart in memory outranks one on disk. Every loaded chart of this name gets
					// this entry's index.
					states[i] = (byte) RecordParser.LoadState.LOADED.code;
				}
			}
		}
		chartStates = states;
	}

	private static byte[] readFile(String path) throws java.io.IOException {
		File file = new File(path);
		// The array is sized from the file length before reading, and readFully fails if fewer
		// bytes arrive.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		return data;
	}

	/**
	 * Splits an ISO 8211 file into its data records, each field resolved to its tag, offset and
	 * length; the first record, the data descriptive record, is left out. Null when a record
	 * leader or directory does not parse.
	 */
	private static Iso8211Record.FieldGroup[] readDataRecords(byte[] data) {
		Iso8211Record rec = new Iso8211Record();
		ArrayList<Iso8211Record.FieldGroup> groups = new ArrayList<>();
		int off = 0;
		while (off < data.length) {
			Iso8211Record.Leader l = rec.new Leader();
			if (!rec.parseLeader(data, off, l))
				return null;
			int recLen = ByteUtil.parseUnsignedInt(l.recordLength);
			// The ISO 8211 leader is 24 bytes, and the field directory follows it. A length of 0
			// or less would keep off from advancing.
			if (recLen <= 0 || !rec.parseFieldEntries(data, l, off + 24))
				return null;
			// The record at offset 0 is the data descriptive record, which is read only for its
			// length.
			if (off > 0) {
				Iso8211Record.FieldGroup group = rec.new FieldGroup();
				group.leader = l;
				group.fields = new Iso8211Record.DataField[rec.fields.length];
				int base = off + ByteUtil.parseUnsignedInt(l.baseAddress);
				for (int i = 0; i < rec.fields.length; i++) {
					Iso8211Record.DataField field = rec.new DataField();
					field.tag = rec.fields[i].tag;
					// The absolute offset is record start plus base address plus field position: a
					// record at 500 with base 60 and position 12 gives 572.
					field.offset = base + ByteUtil.parseUnsignedInt(rec.fields[i].position);
					field.length = ByteUtil.parseUnsignedInt(rec.fields[i].length);
					group.fields[i] = field;
				}
				groups.add(group);
			}
			off += recLen;
		}
		// Empty data gives an empty array, not null.
		return groups.toArray(new Iso8211Record.FieldGroup[0]);
	}

	/** Factor from the chart's depth unit (DUNI) to the user's unit. */
	private static double depthFactor(Scales scales) {
		if (scales.depthUnit == S57RecordUtil.DepthUnit.meters.code && AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code)
			return 3.2808399;
		if (scales.depthUnit == S57RecordUtil.DepthUnit.feet.code && AppSettings.userUnit == S57RecordUtil.DepthUnit.meters.code)
			return 0.3048;
		return 1.0;
	}

	/**
	 * Reads a chart cell (NAME.000) into a Feature and adds it to chartEntries. Returns 1 when
	 * loaded, 0 when the cell cannot be read, and -1 when it does not fit in memory. Charts
	 * loaded earlier are recycled, first slot first, while the records in memory would exceed
	 * AppSettings.maxRecords; each one is counted in recycledCount and its entry set to DISCARDED.
	 */
	public static synchronized int loadChartFile(String file) {
		try {
			byte[] data = readFile(file);
			Iso8211Record.FieldGroup[] groups = readDataRecords(data);
			if (groups == null)
				return 0;

			S57RecordUtil ru = new S57RecordUtil();
			Feature f = new Feature();
			f.scales = new Scales();
			if (!Iso8211Record.validateRecords(ru, data, groups, f)
					|| f.datasetInfo == null || f.structureInfo == null || f.cellInfo == null)
				return 0;

			RecordParser rp = new RecordParser();
			if (!rp.parseTables(data, groups)
					|| !RecordParser.readFrames(ru, data, groups, rp.tables, f)
					|| !RecordParser.readRecords(ru, data, groups, rp.tables, f))
				return 0;

			// The feature records are searched by FOID, so they are trimmed to the filled slots and
			// sorted before the rules that index them are built.
			f.records = Arrays.copyOf(f.records, f.recordCount);
			Arrays.sort(f.records, RecordParser.sortFrameByOid);

			ChartGeometryBuilder.computeDepthLimit(f);
			ChartSorter.buildFeatureBounds(f);
			ChartSorter.sortAndGroup(f);
			ChartSorter.computeExtents(f);

			DepthShading.applyDepthAttributes(f);
			DepthShading.computeDepthShades(f);
			DepthShading.interpolateContourDepths(f);
			DepthShading.markUnsafeBuoys(f);
			DepthShading.markUnsafeBeacons(f);
			DepthShading.assignObstructionDepths(f);

			f.scales.depthFactor = depthFactor(f.scales);
			// This is -1 when no catalog is loaded or it lacks the chart, and then chartStates is
			// left untouched below.
			f.catalogIndex = catalogIndexOf(baseName(ByteUtil.decodeUtf8(f.datasetInfo[0].dataSetName)));
			// Ties the chart to the current folder; setStateFlag shows or hides charts by this
			// index.
			f.catalogId = selectedIndex;
			f.folder = AppSettings.chartDirPath;
			f.locked = true;
			f.labelVisible = true;
			f.hidden = false;

			int records = f.recordCount + f.geometryCount;
			// Counts the records and geometries of the new chart plus every chart still in memory.
			for (int i = 0; i < cacheCount; i++)
				if (chartEntries[i] != null)
					records += chartEntries[i].recordCount + chartEntries[i].geometryCount;
			// The oldest slots go first until the sum fits. With maxRecords 1000, charts of 600
			// and 300 and a new one of 400, slot 0 goes and 700 remains.
			for (int i = 0; i < cacheCount && records > AppSettings.maxRecords; i++) {
				Feature old = chartEntries[i];
				if (old == null)
					continue;
				records -= old.recordCount + old.geometryCount;
				chartEntries[i] = null;
				if (old.catalogIndex >= 0 && chartStates != null)
					chartStates[old.catalogIndex] = (byte) RecordParser.LoadState.DISCARDED.code;
				recycledCount++;
			}
			// All 256 slots count as used, nulled ones too, since cacheCount never drops here.
			if (records > AppSettings.maxRecords || cacheCount == chartEntries.length)
				return -1;

			// The chart is stored only after every check passes, so a failed load never raises
			// cacheCount.
			chartEntries[cacheCount] = f;
			cacheCount++;
			if (f.catalogIndex >= 0 && chartStates != null)
				chartStates[f.catalogIndex] = (byte) RecordParser.LoadState.LOADED.code;
			return 1;
		} catch (OutOfMemoryError e) {
			return -1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads the catalog: CATALOG.031 of the chart folder when catalogAtRoot, else the built-in
	 * catalog. Returns its CATD entries of .000 files, or null when it cannot be read.
	 */
	public static RecordParser.ParsedRecord[] loadCatalogs() {
		try {
			byte[] data = catalogAtRoot ? readFile(AppSettings.chartDir + File.separator + "CATALOG.031")
					: AppUtils.readRawResource(R.raw.catalog);
			Iso8211Record.FieldGroup[] groups = readDataRecords(data);
			if (groups == null)
				return null;

			RecordParser parser = new RecordParser();
			ArrayList<RecordParser.ParsedRecord> entries = new ArrayList<>();
			for (Iso8211Record.FieldGroup group : groups)
				for (Iso8211Record.DataField field : group.fields)
					if (ByteUtil.decodeUtf8(field.tag).equals("CATD")) {
						RecordParser.ParsedRecord entry = parser.parseEntry(data, field);
						// Only .000 cells are kept, matched without regard to case; CATD fields
						// that do not parse are dropped.
						if (entry != null && ByteUtil.decodeLatin1(entry.fileName).toUpperCase().endsWith(".000"))
							entries.add(entry);
					}
			return entries.toArray(new RecordParser.ParsedRecord[0]);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lists the charts of the chart folder, NAME/ folders holding NAME.000 and NAME.000 files,
	 * as catalog entries with only the file name set. Null when the folder cannot be listed.
	 */
	public static RecordParser.ParsedRecord[] listCatalogs() {
		String[] names = new File(AppSettings.chartDir).list();
		if (names == null)
			return null;
		// Sorting gives the same case-sensitive name order on every run.
		Arrays.sort(names);

		RecordParser parser = new RecordParser();
		ArrayList<RecordParser.ParsedRecord> entries = new ArrayList<>();
		for (String name : names) {
			File folder = new File(AppSettings.chartDir, name);
			// A folder names the chart, and its cell must be NAME/NAME.000. The entry then holds
			// NAME.000 without the folder.
			String file = folder.isDirectory() ? name + ".000" : name;
			if ((folder.isDirectory() && !new File(folder, file).exists()) || !file.toUpperCase().endsWith(".000"))
				continue;
			RecordParser.ParsedRecord entry = parser.new ParsedRecord();
			entry.fileName = file.getBytes();
			entries.add(entry);
		}
		return entries.toArray(new RecordParser.ParsedRecord[0]);
	}

	/** Forgets the catalog, so that CatalogLoadTask reads it again; loaded charts stay. */
	public static void reset() {
		catalogs = null;
		catalogBounds = null;
		chartStates = null;
	}

	/** Moves the view to the box of the loaded charts ("zoom to limits"). */
	public static void initialize() {
		StyleData box = new StyleData();
		if (!ChartSorter.computeViewBounds(box))
			return;
		AppState.originOffsetX = box.centerX;
		// Only Y goes through the Mercator projection; X is used as it is.
		AppState.originOffsetY = MercatorRenderer.toMercatorY(box.centerY);
		ChartView.zoom = AppState.baseMetric / box.span;
		ChartView.resetView();
		AppState.zoomChanged = true;
		AppState.needsRedraw = true;
	}

	/** Hides every loaded chart but the one at chartIndex; -1 shows them all. */
	public static void hideOthers(int chartIndex) {
		for (int i = 0; i < cacheCount; i++)
			if (chartEntries[i] != null)
				chartEntries[i].hidden = chartIndex >= 0 && i != chartIndex;
	}

	/** Shows the hidden charts and hides the shown ones. */
	public static void toggleVisibility() {
		for (int i = 0; i < cacheCount; i++)
			if (chartEntries[i] != null)
				chartEntries[i].hidden = !chartEntries[i].hidden;
	}

	/** Unmarks every catalog entry. */
	public static void clearMarks() {
		for (int i = 0; chartStates != null && i < chartStates.length; i++)
			chartStates[i] = (byte) Math.abs(chartStates[i]);
	}

	/** Ends chart page mode, so that it starts again at the first chart. */
	public static void resetStates() {
		pageIndex = -1;
	}

	/**
	 * Chart page mode: steps through the loaded charts (0 stays, wrapping at the ends) and shows
	 * the current one's details.
	 */
	public static void updateStatus(int step) {
		if (cacheCount == 0)
			return;
		// The first call always lands on slot 0. Adding cacheCount keeps the index non-negative:
		// with 3 charts, slot 0 and step -1 give 2.
		pageIndex = pageIndex < 0 ? 0 : (pageIndex + step + cacheCount) % cacheCount;
		Feature f = chartEntries[pageIndex];
		AppState.display.chartId = pageIndex;
		// A recycled slot is null, so the chart details are hidden instead of read.
		AppState.display.showChart = f != null;
		if (f != null)
			AppState.display.baseCell = baseName(ByteUtil.decodeUtf8(f.datasetInfo[0].dataSetName));
		ChartDetails.updateDatumInfo(AppState.display);
	}

	/** Sets the depth factor of every loaded chart for the user's unit. */
	public static void applyScale() {
		for (int i = 0; i < cacheCount; i++)
			if (chartEntries[i] != null)
				chartEntries[i].scales.depthFactor = depthFactor(chartEntries[i].scales);
	}

	public static int pathCount() {
		return pathEntries.length;
	}

	/** Adds a chart folder, unless it is listed already. */
	public static void addPath(String dir) {
		// Paths match only as exact strings, so "/x" and "/x/" are two entries.
		for (PathEntry entry : pathEntries)
			if (entry.path.equals(dir))
				return;
		PathEntry entry = new PathEntry();
		entry.path = dir;
		// New folders are appended, so existing indexes, as held in Feature.catalogId, keep their
		// meaning.
		PathEntry[] entries = Arrays.copyOf(pathEntries, pathEntries.length + 1);
		entries[entries.length - 1] = entry;
		pathEntries = entries;
	}

	/** Makes the chart folder the current one; -1 when it is not listed. */
	public static void selectPath(String dir) {
		// Cleared first so that an unlisted folder leaves no folder selected.
		selectedIndex = -1;
		for (int i = 0; i < pathEntries.length; i++)
			if (pathEntries[i].path.equals(dir))
				selectedIndex = i;
	}

	/** Shows or hides the loaded charts of the chart folder pathIdx. */
	public static void setStateFlag(int pathIdx, boolean visible) {
		for (int i = 0; i < cacheCount; i++)
			if (chartEntries[i] != null && chartEntries[i].catalogId == pathIdx)
				chartEntries[i].hidden = !visible;
	}
}
