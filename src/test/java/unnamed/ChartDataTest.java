/*
 * Writes small S-57 cells and catalogs built by S57TestFiles into a temporary folder and checks
 * what ChartCatalogManager, DepthShading, S57RecordUtil, RecordReader and PackedPoint make of
 * them. clear resets the manager's static cache count, catalogs, states and root flag before every
 * test. load relies on that: it finds the new Feature at the index cacheCount held before loading.
 * record and firstPoint find an object by class and turn its first stored coordinate into degrees,
 * which the tests compare with S57TestFiles' constants.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S-57 cells and catalogs read into ChartCatalogManager, and the rules the reading rests on. */
@RunWith(RobolectricTestRunner.class)
public class ChartDataTest {
	/**
	 * JUnit deletes this folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void clear() {
		ChartCatalogManager.cacheCount = 0;
		ChartCatalogManager.catalogs = null;
		ChartCatalogManager.chartStates = null;
		ChartCatalogManager.catalogAtRoot = false;
	}

	/**
	 * Returns the nth record, counting from 0, whose objectClass matches objl in its low 16 bits.
	 * It throws AssertionError when there are fewer matches.
	 */
	static S57RecordUtil.FeatureRecord record(Feature f, int objl, int nth) {
		for (S57RecordUtil.FeatureRecord r : f.records)
			if ((r.objectClass & 0xFFFF) == objl && nth-- == 0)
				return r;
		throw new AssertionError("no object " + objl);
	}

	/** Latitude and longitude in degrees of the first point of the feature's first spatial record. */
	static double[] firstPoint(Feature f, S57RecordUtil.FeatureRecord r) {
		// Follows the record's first spatial reference to its first geometry and reads from points
		// if present, otherwise from vertices.
		S57RecordUtil.ChartRecord v = f.geometries[r.spatialRefs[0].indices[0]];
		int lat = v.points != null ? v.points[0].xValue : v.vertices[0].xValue;
		int lon = v.points != null ? v.points[0].yValue : v.vertices[0].yValue;
		// xValue holds latitude here. Dividing by coordinateFactor gives degrees.
		return new double[] { lat / f.scales.coordinateFactor, lon / f.scales.coordinateFactor };
	}

	/**
	 * Each call uses a fresh folder and points chartDirPath at it. loadChartFile returns 1 on
	 * success; any other result gives null.
	 */
	Feature load(byte[] cell) throws Exception {
		File dir = tmp.newFolder();
		S57TestFiles.write(new File(dir, "TEST0001/TEST0001.000"), cell);
		AppSettings.chartDirPath = dir.getPath();
		int before = ChartCatalogManager.cacheCount;
		int result = ChartCatalogManager.loadChartFile(dir + "/TEST0001/TEST0001.000");
		if (result != 1)
			return null;
		// On success the cache grew by exactly one, and the new Feature sits at the old count.
		assertEquals(before + 1, ChartCatalogManager.cacheCount);
		return ChartCatalogManager.chartEntries[before];
	}

	@Test
	public void cellIsReadIntoOneFeature() throws Exception {
		Feature f = load(S57TestFiles.cell("TEST0001"));
		assertEquals(6, f.recordCount);
		assertEquals(7, f.geometryCount);
		assertEquals("TEST0001.000", ByteUtil.decodeUtf8(f.datasetInfo[0].dataSetName));
		// the extent, in degrees, longitude as x
		assertEquals(S57TestFiles.WEST, f.extent.minX, 1e-5);
		assertEquals(S57TestFiles.EAST, f.extent.maxX, 1e-5);
		assertEquals(S57TestFiles.SOUTH, f.extent.minY, 1e-5);
		assertEquals(S57TestFiles.NORTH, f.extent.maxY, 1e-5);
		// geometry the right way round: the light at lat 42.35, lon -71.05, the coastline from VC1
		S57RecordUtil.FeatureRecord light = record(f, 75, 0);
		assertArrayEquals(new double[] { S57TestFiles.LIGHT_LAT, S57TestFiles.LIGHT_LON }, firstPoint(f, light), 1e-6);
		// A geometric primitive of 1 is a point in S-57, 2 a line and 3 an area.
		assertEquals(1, light.geometricPrimitive);
		assertEquals(116, light.attributes[0].code);
		assertEquals("Test Light", new String(light.attributes[0].value, StandardCharsets.ISO_8859_1).trim());
		S57RecordUtil.ChartRecord edge = f.geometries[record(f, 30, 0).spatialRefs[0].indices[0]];
		assertEquals(42.365, edge.points[0].xValue / f.scales.coordinateFactor, 1e-6);
		assertEquals(-71.05, edge.points[0].yValue / f.scales.coordinateFactor, 1e-6);
		S57RecordUtil.ChartRecord soundings = f.geometries[record(f, 129, 0).spatialRefs[0].indices[0]];
		// Both soundings sit in one spatial record as vertices, each with its own zValue.
		assertEquals(2, soundings.vertices.length);
		assertEquals(35, soundings.vertices[0].zValue);
		// depth areas: DRVAL1/DRVAL2 and the shade, 100 for the shallowest, 0 for the deepest
		S57RecordUtil.FeatureRecord shallow = record(f, 42, 0), deep = record(f, 42, 1);
		// Which of the two depth areas is read first isn't fixed, so they are swapped to make
		// shallow the one with the smaller depth.
		if (shallow.depth > deep.depth) { S57RecordUtil.FeatureRecord t = shallow; shallow = deep; deep = t; }
		assertEquals(0f, shallow.depth, 0f);
		assertEquals(5f, shallow.maxDepth, 0f);
		assertEquals(100, shallow.status);
		assertEquals(0, deep.status);
		// the runs: areas, then the line, then the points
		assertEquals(3, f.rules.length - 3);
		for (int i = 0; i < f.rules.length; i++)
			assertEquals(i < 3 ? 3 : i < 4 ? 2 : 1, f.records[f.rules[i].layerId].geometricPrimitive);
	}

	@Test
	public void catalogIsReadIntoEntriesWithBoundsAndStates() throws Exception {
		File dir = tmp.newFolder("ENC_ROOT");
		S57TestFiles.writeCells(dir, "TEST0001");
		S57TestFiles.write(new File(dir, "CATALOG.031"), S57TestFiles.catalog(
				new String[] { "TEST0001", "Test cell one", "42.33", "-71.07", "42.37", "-71.03" },
				new String[] { "TEST0002", "Test cell two", "42.37", "-71.07", "42.41", "-71.03" }));
		AppSettings.chartDir = AppSettings.chartDirPath = dir.getPath();
		// Tells the manager the catalog sits at the root of chartDir.
		ChartCatalogManager.catalogAtRoot = true;
		RecordParser.ParsedRecord[] parsed = ChartCatalogManager.loadCatalogs();
		assertEquals(2, parsed.length);
		// The file name keeps the catalog's backslash separator.
		assertEquals("TEST0001\\TEST0001.000", ByteUtil.decodeUtf8(parsed[0].fileName));
		assertEquals("Test cell two", ByteUtil.decodeUtf8(parsed[1].longFileName));
		// For each entry, with these arguments: west, east, north, then south.
		assertArrayEquals(new float[] { -71.07f, -71.03f, 42.37f, 42.33f, -71.07f, -71.03f, 42.41f, 42.37f },
				ChartSorter.flattenSegments(parsed, false, true), 1e-4f);
		ChartCatalogManager.catalogs = parsed;
		// Only TEST0001 was written, so it is ONDISK and TEST0002 NOTLOADED.
		ChartCatalogManager.updateLoadedFlags(parsed);
		assertEquals(RecordParser.LoadState.ONDISK.code, ChartCatalogManager.chartStates[0]);
		assertEquals(RecordParser.LoadState.NOTLOADED.code, ChartCatalogManager.chartStates[1]);
		assertEquals(1, ChartCatalogManager.loadChartFile(dir + "/TEST0001/TEST0001.000"));
		assertEquals(RecordParser.LoadState.LOADED.code, ChartCatalogManager.chartStates[0]);
	}

	@Test
	public void aBadLeaderBaseAddressOrTopologyIsRefused() throws Exception {
		// only chain-node topology (DSTR 2) is read
		assertNull(load(S57TestFiles.cell("TEST0001", 3)));
		byte[] cell = S57TestFiles.cell("TEST0001");
		byte[] badId = cell.clone();
		badId[6] = 'X'; // the DDR's leader identifier
		assertNull(load(badId));
		byte[] badBase = cell.clone();
		badBase[12]++; // base address one past the directory
		assertNull(load(badBase));
		// None of the three refused cells was added to the cache.
		assertEquals(0, ChartCatalogManager.cacheCount);
	}

	@Test
	public void depthShadingBranches() throws Exception {
		Feature f = load(S57TestFiles.cell("TEST0001"));
		S57RecordUtil.FeatureRecord area = record(f, 42, 0);
		// a DRVAL2 that doesn't parse leaves the area at zero depth, maxDepth and shade
		area.attributes[1].value = "x".getBytes(StandardCharsets.ISO_8859_1);
		DepthShading.applyDepthAttributes(f);
		assertEquals(0f, area.depth, 0f);
		assertEquals(0f, area.maxDepth, 0f);
		assertEquals(0, area.status);
		// clearShades zeroes every record's status and leaves the feature not hidden.
		DepthShading.clearShades(f);
		for (S57RecordUtil.FeatureRecord r : f.records)
			assertEquals(0, r.status);
		assertFalse(f.hidden);
	}

	@Test
	public void inlencBandCodesLeaveOrdinaryCodesTheirLabels() {
		S57RecordUtil ru = new S57RecordUtil();
		S57RecordUtil.AttributeField[] fields = new S57RecordUtil.AttributeField[3];
		int[] codes = { 33066, 500, 2 };
		for (int i = 0; i < 3; i++) {
			fields[i] = ru.new AttributeField();
			// (short) 33066 wraps to 33066 − 65536 = −32470, so that field's code is stored
			// negative.
			fields[i].code = (short) codes[i];
			fields[i].value = "3".getBytes(StandardCharsets.ISO_8859_1);
		}
		StringPair out = new StringPair();
		// a code between the ENC range and the 17000 band is skipped; BCNSHP 3 is a beacon tower
		S57RecordUtil.describeAttributes(new Scales(), fields, S57RecordUtil.DatasetType.INLENC.code, out);
		// The text is passed as the message, so a failure shows what was built.
		assertTrue(out.second, out.second.endsWith(" | beacon tower"));
	}

	@Test
	public void anUpdateWithNoAttributesLeavesTheTargetsAsTheyAre() {
		S57RecordUtil ru = new S57RecordUtil();
		S57RecordUtil.ChartRecord update = ru.new ChartRecord(), target = ru.new ChartRecord();
		// An update with no attributes reports success and leaves the target's null attributes
		// null; a second call keeps the very same array.
		assertTrue(RecordReader.mergeFeatures(update, target));
		assertNull(target.attributes);
		S57RecordUtil.AttributeEntry[] attrs = { ru.new AttributeEntry() };
		target.attributes = attrs;
		assertTrue(RecordReader.mergeFeatures(update, target));
		assertSame(attrs, target.attributes);
	}

	@Test
	public void pointOrdersStayTransitiveOverAChainOfNearXValues() {
		PackedPoint a = new PackedPoint(), b = new PackedPoint(), c = new PackedPoint();
		// a to b and b to c are each 0.8e-5 apart, and a to c is 1.6e-5. An order that counts near
		// x values as equal could call a = b and b = c but a ≠ c, which the assert forbids.
		b.xCoord = 0.8e-5f;
		c.xCoord = 1.6e-5f;
		for (Comparator<PackedPoint> order : List.of(PackedPoint.ORDER_BY_X, PackedPoint.ORDER_BY_X_THEN_Y))
			assertFalse(order.compare(a, b) == 0 && order.compare(b, c) == 0 && order.compare(a, c) != 0);
	}
}
