/*
 * Builds small S-57 exchange files as ISO 8211 byte arrays for tests. F assembles one field's
 * bytes, and record wraps tagged fields in a leader and directory. data, ddr, vector and feature
 * add the record kinds on top of record. cell writes a descriptive record followed by data records
 * with ids 1 to 15. catalog writes a descriptive record plus one CATD record per row, and
 * writeCells and write put cell bytes on disk.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Test-side writer of small S-57 files in ISO 8211: a chart cell `NAME.000` and a `CATALOG.031`.
 *
 * The cell holds, in a 0.04 degree square around lat 42.35, lon -71.05: LIGHTS (OBJNAM "Test Light") on
 * isolated node 1, SOUNDG on isolated node 2 (soundings 3.5 m and 4.2 m), COALNE on edge 1 (VC1 to VC2 over
 * one inner point), two DEPAREs (0 to 5 m and 5 to 10 m) and M_NSYS (MARSYS 2) on the closed ring of edge 2.
 */
public final class S57TestFiles {
	public static final double SOUTH = 42.33, WEST = -71.07, NORTH = 42.37, EAST = -71.03;
	public static final double LIGHT_LAT = 42.35, LIGHT_LON = -71.05;
	/**
	 * COMF scales degrees to the integers stored in SG2D, so 42.35 becomes 423500000. SOMF divides
	 * sounding depths, so a stored 35 reads as 3.5 m. Both are also written into DSPM so a reader
	 * can undo the scaling.
	 */
	static final int COMF = 10000000, SOMF = 10;

	/** Little builder of one field: binary little-endian numbers, text, unit and field terminators. */
	static final class F {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		F b1(int v) { b.write(v); return this; }
		/**
		 * Little-endian: the low byte goes first. The shift binds before the mask, so 0x1234
		 * writes 0x34, then 0x12.
		 */
		F b2(int v) { b1(v & 0xFF); return b1(v >> 8 & 0xFF); }
		/**
		 * The unsigned shift keeps negative values intact: -710500000 is written as the low, then
		 * the high 16 bits of its two's complement.
		 */
		F b4(int v) { b2(v & 0xFFFF); return b2(v >>> 16); }
		F a(String s) { b.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1)); return this; }
		/**
		 * Variable-length subfields end with 0x1F; fixed-width ones such as A(8), R(4) or A(3) are
		 * written with a() and no terminator.
		 */
		F ut(String s) { a(s); return b1(0x1F); }
		/**
		 * Closes the field with 0x1E, which every field in the field area carries.
		 */
		byte[] end() { b1(0x1E); return b.toByteArray(); }
	}

	/** One ISO 8211 record: leader, directory and field area. */
	static byte[] record(boolean ddr, String[] tags, byte[][] fields) {
		// Directory widths follow the largest field and the field area size, with at least 3 and 4
		// digits; a 1200-byte field would widen lengths to 4 digits.
		int total = 0, max = 0;
		for (byte[] f : fields) { total += f.length; max = Math.max(max, f.length); }
		int sl = Math.max(3, Integer.toString(max).length()), sp = Math.max(4, Integer.toString(total).length());
		ByteArrayOutputStream dir = new ByteArrayOutputStream();
		int pos = 0;
		for (int i = 0; i < fields.length; i++) {
			dir.writeBytes(tags[i].getBytes(StandardCharsets.US_ASCII));
			dir.writeBytes(String.format("%0" + sl + "d%0" + sp + "d", fields[i].length, pos).getBytes(StandardCharsets.US_ASCII));
			pos += fields[i].length;
		}
		// The directory ends with its own field terminator, which is counted in base.
		dir.write(0x1E);
		// The leader is 24 bytes, so the field area starts after it and the directory. Example:
		// fields of 6 and 20 bytes give entries of 4+3+4 = 11 characters, a 23-byte directory,
		// base 47 and record length 73.
		int base = 24 + dir.size();
		// The last four characters are the entry map: length width, position width, a reserved 0
		// and tag size 4. This stays 24 bytes while sl and sp are single digits.
		String leader = String.format("%05d", base + pos) + (ddr ? "3LE1 09" : " D     ") + String.format("%05d", base)
				+ (ddr ? " ! " : "   ") + sl + sp + "04";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(leader.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(dir.toByteArray());
		for (byte[] f : fields) out.writeBytes(f);
		return out.toByteArray();
	}

	/**
	 * Each data record begins with field 0001, holding the record id as two bytes. The remaining
	 * arguments must alternate tag String and field bytes, in the order the fields appear in the
	 * record.
	 */
	static byte[] data(int id, Object... tagsAndFields) {
		String[] tags = new String[tagsAndFields.length / 2 + 1];
		byte[][] fields = new byte[tags.length][];
		tags[0] = "0001";
		fields[0] = new F().b2(id).end();
		for (int i = 0; i < tagsAndFields.length; i += 2) {
			tags[i / 2 + 1] = (String) tagsAndFields[i];
			fields[i / 2 + 1] = (byte[]) tagsAndFields[i + 1];
		}
		return record(false, tags, fields);
	}

	/** The data descriptive record: field control field and one description per field. */
	static byte[] ddr(String[][] descriptions) {
		String[] tags = new String[descriptions.length + 1];
		byte[][] fields = new byte[tags.length][];
		tags[0] = "0000";
		fields[0] = new F().a("0000;&   ").ut("").end();
		for (int i = 0; i < descriptions.length; i++) {
			String[] d = descriptions[i];
			tags[i + 1] = d[0];
			// Each row is tag, field controls, name, subfield labels and format controls. Name and
			// labels end with 0x1F; the format gets only the field terminator.
			fields[i + 1] = new F().a(d[1]).ut(d[2]).ut(d[3]).a(d[4]).end();
		}
		return record(true, tags, fields);
	}

	/**
	 * In ISO 8211 formats, b1n is an unsigned n-byte integer and b2n a signed one, matching F.b1,
	 * b2 and b4. Each data field written below must follow its row's labels and format.
	 */
	static final String[][] CELL_FIELDS = {
		{"0001", "0100;&   ", "ISO 8211 Record Identifier", "", "(b12)"},
		{"DSID", "1600;&   ", "Data set identification field", "RCNM!RCID!EXPP!INTU!DSNM!EDTN!UPDN!UADT!ISDT!STED!PRSP!PSDN!PRED!PROF!AGEN!COMT", "(b11,b14,2b11,3A,2A(8),R(4),b11,2A,b11,b12,A)"},
		{"DSSI", "1600;&   ", "Data set structure information field", "DSTR!AALL!NALL!NOMR!NOCR!NOGR!NOLR!NOIN!NOCN!NOED!NOFA", "(3b11,8b14)"},
		{"DSPM", "1600;&   ", "Data set parameter field", "RCNM!RCID!HDAT!VDAT!SDAT!CSCL!DUNI!HUNI!PUNI!COUN!COMF!SOMF!COMT", "(b11,b14,3b11,b14,4b11,2b14,A)"},
		{"VRID", "1600;&   ", "Vector record identifier field", "RCNM!RCID!RVER!RUIN", "(b11,b14,b12,b11)"},
		{"VRPT", "2600;&   ", "Vector record pointer field", "*NAME!ORNT!USAG!TOPI!MASK", "(B(40),4b11)"},
		{"SG2D", "2500;&   ", "2-D coordinate field", "*YCOO!XCOO", "(2b24)"},
		{"SG3D", "2500;&   ", "3-D coordinate (sounding array) field", "*YCOO!XCOO!VE3D", "(3b24)"},
		{"FRID", "1600;&   ", "Feature record identifier field", "RCNM!RCID!PRIM!GRUP!OBJL!RVER!RUIN", "(b11,b14,2b11,2b12,b11)"},
		{"FOID", "1600;&   ", "Feature object identifier field", "AGEN!FIDN!FIDS", "(b12,b14,b12)"},
		{"ATTF", "2600;&   ", "Feature record attribute field", "*ATTL!ATVL", "(b12,A)"},
		{"FSPT", "2600;&   ", "Feature record to spatial record pointer field", "*NAME!ORNT!USAG!MASK", "(B(40),3b11)"},
	};

	static F coords(F f, double... latLon) {
		// Writes YCOO before XCOO, latitude first. Rounding keeps 42.35 * COMF from truncating
		// just below the intended integer; the int cast holds for magnitudes up to about 214
		// degrees.
		for (int i = 0; i < latLon.length; i += 2) f.b4((int) Math.round(latLon[i] * COMF)).b4((int) Math.round(latLon[i + 1] * COMF));
		return f;
	}

	static byte[] vector(int id, int rcnm, int rcid, Object... more) {
		Object[] all = new Object[more.length + 2];
		all[0] = "VRID";
		// VRID with the given record name and id, version 1 and update instruction 1.
		all[1] = new F().b1(rcnm).b4(rcid).b2(1).b1(1).end();
		System.arraycopy(more, 0, all, 2, more.length);
		return data(id, all);
	}

	static byte[] feature(int id, int rcid, int prim, int objl, byte[] attf, int rcnm, int spatial, int usag) {
		// FRID has record name 100, group 2, version 1 and update instruction 1. FOID reuses rcid
		// as its feature id, so each feature in cell gets a distinct id.
		byte[] frid = new F().b1(100).b4(rcid).b1(prim).b1(2).b2(objl).b2(1).b1(1).end();
		byte[] foid = new F().b2(550).b4(rcid).b2(1).end();
		// One spatial pointer with ORNT and MASK set to 255; cell passes usag 1 for the area
		// features and 255 otherwise.
		byte[] fspt = new F().b1(rcnm).b4(spatial).b1(255).b1(usag).b1(255).end();
		// ATTF, when given, sits between FOID and FSPT to keep the field order.
		return attf == null ? data(id, "FRID", frid, "FOID", foid, "FSPT", fspt)
				: data(id, "FRID", frid, "FOID", foid, "ATTF", attf, "FSPT", fspt);
	}

	/** The bytes of the test cell named `name`. */
	public static byte[] cell(String name) {
		return cell(name, 2);
	}

	/** The test cell with the given DSSI data structure (2 is chain-node). */
	public static byte[] cell(String name, int dstr) {
		return cell(name, dstr, new F().b2(116).ut("Test Light").end());
	}

	/** The same, with the given ATTF field (pairs of code and text) on the light. */
	static byte[] cell(String name, int dstr, byte[] lightAttf) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(ddr(CELL_FIELDS));
		out.writeBytes(data(1, "DSID", new F().b1(10).b4(1).b1(1).b1(5).ut(name + ".000").ut("1").ut("0")
				.a("20261201").a("20261201").a("03.1").b1(1).ut("2.0").ut("").b1(1).b2(550).ut("").end(),
				"DSSI", new F().b1(dstr).b1(0).b1(0).b4(0).b4(0).b4(6).b4(0).b4(2).b4(3).b4(2).b4(0).end()));
		out.writeBytes(data(2, "DSPM", new F().b1(20).b4(1).b1(2).b1(3).b1(3).b4(20000).b1(1).b1(1).b1(1).b1(1)
				.b4(COMF).b4(SOMF).ut("").end()));
		out.writeBytes(vector(3, 110, 1, "SG2D", coords(new F(), LIGHT_LAT, LIGHT_LON).end()));
		// Sounding positions are written as already-scaled integers, with depths 35 and 42 that
		// SOMF turns into 3.5 m and 4.2 m.
		out.writeBytes(vector(4, 110, 2, "SG3D", new F().b4(423400000).b4(-710600000).b4(35)
				.b4(423450000).b4(-710550000).b4(42).end()));
		out.writeBytes(vector(5, 120, 1, "SG2D", coords(new F(), 42.36, -71.06).end()));
		out.writeBytes(vector(6, 120, 2, "SG2D", coords(new F(), 42.36, -71.04).end()));
		out.writeBytes(vector(7, 120, 3, "SG2D", coords(new F(), SOUTH, WEST).end()));
		// Edge 1 points to connected node 1 with TOPI 1 and node 2 with TOPI 2, its begin and end
		// nodes, with one inner point between them.
		out.writeBytes(vector(8, 130, 1, "VRPT", new F().b1(120).b4(1).b1(255).b1(255).b1(1).b1(255)
				.b1(120).b4(2).b1(255).b1(255).b1(2).b1(255).end(), "SG2D", coords(new F(), 42.365, -71.05).end()));
		// Edge 2 begins and ends at node 3 in the south-west corner and runs through the other
		// three corners, closing the square the area features point to.
		out.writeBytes(vector(9, 130, 2, "VRPT", new F().b1(120).b4(3).b1(255).b1(255).b1(1).b1(255)
				.b1(120).b4(3).b1(255).b1(255).b1(2).b1(255).end(),
				"SG2D", coords(new F(), NORTH, WEST, NORTH, EAST, SOUTH, EAST).end()));
		// Features 10 to 15 use prim 1, 2 and 3 for point, line and area; the DEPAREs 13 and 15
		// differ only in their ATTF depth ranges.
		out.writeBytes(feature(10, 1, 1, 75, lightAttf, 110, 1, 255));
		out.writeBytes(feature(11, 2, 1, 129, null, 110, 2, 255));
		out.writeBytes(feature(12, 3, 2, 30, null, 130, 1, 255));
		out.writeBytes(feature(13, 4, 3, 42, new F().b2(87).ut("0").b2(88).ut("5").end(), 130, 2, 1));
		out.writeBytes(feature(14, 5, 3, 306, new F().b2(109).ut("2").end(), 130, 2, 1));
		out.writeBytes(feature(15, 6, 3, 42, new F().b2(87).ut("5").b2(88).ut("10").end(), 130, 2, 1));
		return out.toByteArray();
	}

	static final String[][] CATALOG_FIELDS = {
		{"0001", "0100;&   ", "ISO 8211 Record Identifier", "", "(b12)"},
		{"CATD", "1600;&   ", "Catalogue directory field", "RCNM!RCID!FILE!LFIL!VOLM!IMPL!SLAT!WLON!NLAT!ELON!CRCS!COMT", "(A(2),I(10),3A,A(3),4R,2A)"},
	};

	/** A CATALOG.031 with one entry per row of {name, long name, S, W, N, E}. */
	public static byte[] catalog(String[]... rows) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(ddr(CATALOG_FIELDS));
		int id = 1;
		for (String[] r : rows) {
			// RCNM and the ten-digit RCID are fixed-width and unterminated, FILE names the cell
			// inside its own directory after a backslash, and IMPL is the fixed three-character
			// BIN. Each row's four bounds follow as text, and a row with fewer than six entries
			// throws.
			out.writeBytes(data(id, "CATD", new F().a("CD").a(String.format("%010d", id)).ut(r[0] + "\\" + r[0] + ".000")
					.ut(r[1]).ut("V01X01").a("BIN").ut(r[2]).ut(r[3]).ut(r[4]).ut(r[5]).ut("").ut("").end()));
			id++;
		}
		return out.toByteArray();
	}

	/** Writes `dir/NAME/NAME.000` for each name and returns dir. */
	public static File writeCells(File dir, String... names) throws IOException {
		// Each cell goes in a subdirectory of its own name, the same layout the FILE entries in
		// catalog describe.
		for (String n : names) write(new File(dir, n + "/" + n + ".000"), cell(n));
		return dir;
	}

	public static void write(File f, byte[] bytes) throws IOException {
		// Parent directories are created first, so a path under a fresh directory can be written.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(bytes); }
	}

	private S57TestFiles() {}
}
