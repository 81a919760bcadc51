/*
 * Decodes binary chart record fields into attribute, pointer, coordinate and metadata objects,
 * looks up attribute values by code, and renders them as HTML text for display. Parsers that
 * return arrays of variable-length entries first run a counter over the same bytes to size the
 * array, then walk the bytes again, so each counter and its parser must step through entries
 * identically. Fixed-size parsers instead derive the count from the field length.
 * parseParameterRecord stores the depth unit and factors in feature.scales, which
 * formatAttributeFields and describeAttributes read from the Scales they are given, while
 * updateDistanceScale sets AppSettings.scaleFactor from AppSettings.userUnit for
 * convertToDisplayUnit. The remove and insert helpers rebuild arrays kept in code order, and
 * nested classes and enums hold the parsed records and map numeric codes to constants.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class S57RecordUtil {

	/**
	 * Multiplies by AppSettings.scaleFactor, then rounds to two places through
	 * GeometryUtils.roundTo. The factor is whatever updateDistanceScale last stored, so that
	 * method must run after the user unit changes; with feet chosen, 10 becomes 32.808399 before
	 * rounding.
	 */
	public static double convertToDisplayUnit(double value) {

		return GeometryUtils.roundTo(value * AppSettings.scaleFactor, 2);

	}

	/**
	 * Returns the DRVAL1 value, parsed as a float, from the first field that has that code and a
	 * non-null value, so a matching field whose value is null is skipped and the scan goes on. A
	 * null array, or no such field, gives 0.
	 */
	public static float getDrval1(AttributeField[] fields) {

		if (fields == null) {

			return 0f;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			// The short code is masked to 16 bits so codes above 32767 compare as positive numbers
			// rather than negative ones; each lookup by code in this class masks the same way,
			// unlike the sorted inserts further down, which compare the raw signed shorts.
			if ((fields[i].code & 0xFFFF) == ChartConstants.AttributeCode.DRVAL1.code) {

				if (fields[i].value != null) {

					return ByteUtil.parseFloat(fields[i].value);
				}
			}
		}

		return 0f;
	}

	/**
	 * Same first-match scan as getDrval1 for any code, but a null array or a missing value gives
	 * the sentinel -9999999 instead of 0, which lets an absent value be told apart from a stored
	 * 0.
	 */
	public static float getFloatAttribute(AttributeField[] fields, int targetCode) {

		if (fields == null) {

			return -9999999f;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			if ((fields[i].code & 0xFFFF) == targetCode) {

				if (fields[i].value != null) {

					return ByteUtil.parseFloat(fields[i].value);
				}
			}
		}

		return -9999999f;
	}

	/**
	 * Counts node-link entries so parseNodeLinks can size its array; each entry is a 9-byte fixed
	 * part followed by text ending in a delimiter. Returns -1 when a text run reaches the field
	 * length without a delimiter. For example, a field of length 12 holding one entry with one
	 * text byte uses 9 + 1 + 1 = 11 bytes, and 11 + 1 is not below 12, so the count is 1.
	 */
	public static int countRecordFields(byte[] data, Iso8211Record.DataField recordHeader) {

		int fieldLength = recordHeader.length;
		int offset = recordHeader.offset;

		int fields = 0;
		// The walk stops once the consumed bytes plus one reach fieldLength; that last byte is the
		// field's own terminator and is never read as an entry.
		do {
			// Steps over the first 2 bytes; together with the 7 added below they match the 9 bytes
			// parseNodeLinks reads before each comment.
			offset += 2;

			// fixed part: 4 + 2 + 1 bytes before the delimited text
			int fieldEnd = offset + 4 + 2 + 1;
			int fieldSize;

			// A delimiter right after the fixed part means empty text: the size stays 0 and only
			// the delimiter is consumed.
			if (Iso8211Record.isDelimiter(data[fieldEnd])) {

				fieldSize = 0;
			}
			else {
				fieldSize = 0;

				do {
					++fieldSize;

					// The run is capped at fieldLength bytes; reaching the cap means no delimiter
					// was found, and the whole count fails with -1.
					if (fieldSize >= fieldLength) {

						return -1;
					}

				} while (!Iso8211Record.isDelimiter(data[fieldEnd + fieldSize]));
			}

			// Moves past the text and its delimiter to the start of the next entry.
			offset = fieldEnd + fieldSize + 1;
			++fields;

		} while (offset - recordHeader.offset + 1 < fieldLength);

		if (fields == 0) {

			return -1;
		}

		return fields;
	}

	/**
	 * Returns CATWRK from the first field that has it with a value, read by
	 * ByteUtil.parseUnsignedInt; 0 when the array is null or nothing matches, so 0 also stands for
	 * absent.
	 */
	public static int getCatwrk(AttributeField[] fields) {

		if (fields == null) {

			return 0;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			if ((fields[i].code & 0xFFFF) == ChartConstants.AttributeCode.CATWRK.code) {

				if (fields[i].value != null) {

					return ByteUtil.parseUnsignedInt(fields[i].value);
				}
			}
		}

		return 0;
	}

	/**
	 * Reads the MARSYS value, choosing where to look by dataset type: ENC datasets match the ENC
	 * MARSYS code directly, INLENC datasets match NavAttribute.marsys after removing the 17000
	 * band offset, and any other dataset code yields 0. For example, under INLENC a stored code of
	 * 17000 plus marsys.code matches.
	 */
	public static int getEncIntAttribute(AttributeField[] fields, int datasetCode) {

		if (fields == null) {

			return 0;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			int code = fields[i].code & 0xFFFF;

			// The dataset test sits inside the loop, so for a dataset code other than ENC or
			// INLENC every field is still visited and the result is 0.
			if (datasetCode == DatasetType.ENC.code) {

				if (code == ChartConstants.AttributeCode.MARSYS.code && fields[i].value != null) {

					return ByteUtil.parseUnsignedInt(fields[i].value);
				}
			}
			else if (datasetCode == DatasetType.INLENC.code) {

				// Shifting out of the 17000 band makes the stored code comparable with the inland
				// enum's own numbering; describeAttributes shifts that band the same way.
				code -= 17000;

				if (code == AttributeNames.NavAttribute.marsys.code && fields[i].value != null) {

					return ByteUtil.parseUnsignedInt(fields[i].value);
				}
			}
		}

		return 0;
	}

	/**
	 * Fills output with numbers taken from every field with the target code, not only the first:
	 * each value is decoded as UTF-8, split on commas, and each part parsed as an int and narrowed
	 * to a byte, so 300 is stored as 44. Returns how many bytes were written, stopping as soon as
	 * output is full.
	 */
	public static int copyAttributeValues(AttributeField[] fields, int targetCode, byte[] output) {

		if (fields == null) {

			return 0;
		}

		final int fieldCount = fields.length;
		final int outputLength = output.length;
		int count = 0;

		for (int i = 0; i < fieldCount; ++i) {

			if ((fields[i].code & 0xFFFF) == targetCode) {

				if (fields[i].value != null) {

					String value = ByteUtil.decodeUtf8(fields[i].value);

					// A part that fails to parse ends that field's list but keeps the bytes
					// already written, and the scan moves on to the next matching field: "1,3,x,4"
					// writes 1 and 3 and drops 4. An empty output makes the first store throw here
					// as well, so the result is 0.
					try {
						String[] parts = value.split(",");

						for (int k = 0; k < parts.length; ++k) {

							output[count] = (byte) Integer.parseInt(parts[k]);

							if (++count == outputLength) {

								return count;
							}
						}
					}
					catch (Exception ignored) {
					}
				}
			}
		}

		return count;
	}

	/**
	 * Puts the flag byte, read as 0 to 255, in bits 32 to 39 above the key. The mask stops a
	 * negative byte from filling the high bits with ones: flag -126 becomes 0x82, and with key 7
	 * the result is 0x0000008200000007. Key bits at 32 or above would merge with the flag.
	 */
	public static long packFlagAndKey(byte flag, long key) {

		return ((long) (flag & 0xFF) << 32) | key;
	}

	/**
	 * Bit layout is the key in the low 32 bits, subdivision from bit 32 and agency from bit
	 * 48. For example, 1, 2 and 5 give 0x0001000200000005. A subdivision wider than 16 bits
	 * overlaps agency.
	 */
	public static long packCodeKey(int agency, int subdivision, long key) {

		return ((long) subdivision << 32) | ((long) agency << 48) | key;
	}

	/**
	 * Picks the suffix from AppSettings.userUnit; any code other than metres or feet gives " m?".
	 */
	public static CharSequence getDistanceUnitSuffix() {

		if (AppSettings.userUnit == DepthUnit.meters.code) {

			return " m";
		}
		else if (AppSettings.userUnit == DepthUnit.feet.code) {

			return " ft";
		}
		else {

			return " m?";
		}
	}

	/**
	 * Builds one HTML line per entry, the code name in orange and its value after a colon, with
	 * "<br>" between lines but not after the last. A null value shows as "*". The DRVAL1 branch
	 * needs scales.depthUnit to be one of DepthUnit's codes, because DepthUnit.fromCode returns
	 * null for any other and name() would then throw.
	 */
	public static CharSequence formatAttributeFields(Scales scales, AttributeEntry[] entries) {

		final int length = entries.length;
		String text = "";

		for (int i = 0; i < length; ++i) {

			short code = entries[i].attributeCode;
			String value;
			int codeInt = code & 0xFFFF;

			if (entries[i].attributeValue == null) {

				value = "*";
			}
			else {

				// Non-null values are decoded as UTF-8 before any code-specific formatting is
				// applied.
				value = ByteUtil.decodeUtf8(entries[i].attributeValue);

				// QUAPOS values are replaced by their label when they parse to an index below
				// quaposLabelCount; text that does not parse, or a larger index, keeps the raw
				// value. A negative index throws inside the try and also keeps it.
				if (codeInt == ChartConstants.AttributeCode.QUAPOS.code) {

					try {
						final int index = Integer.parseInt(value);

						if (index < ChartConstants.quaposLabelCount) {

							value = ChartConstants.quaposLabels[index];
						}
					}
					catch (Exception ignored) {
					}
				}
				else if (codeInt == ChartConstants.AttributeCode.DRVAL1.code) {

					// The unit name comes from scales.depthUnit, not from the user setting.
					value += " " + DepthUnit.fromCode(scales.depthUnit).name();
				}
			}

			String codeName = ChartConstants.AttributeCode.fromCode(codeInt).name();
			text = text + "<font color='#FF8000'>" + codeName + "</font>: " + value;

			if (length > 1 && i != length - 1) {

				text += "<br>";
			}
		}

		return text;
	}

	/**
	 * Returns the first OBJNAM value decoded as Latin-1, unlike getAttributeText, which decodes
	 * UTF-8; a null array or no match gives null.
	 */
	public static CharSequence getObjectName(AttributeField[] fields) {

		if (fields == null) {

			return null;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			if ((fields[i].code & 0xFFFF) == ChartConstants.AttributeCode.OBJNAM.code) {
				if (fields[i].value != null) {

					return ByteUtil.decodeLatin1(fields[i].value);
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first matching value, decoded as UTF-8, in one of two forms: when valueLabels
	 * has a null slot for the code the raw text comes back, otherwise the comma-separated indexes
	 * are turned into labels by joinEnumLabels. A code at or beyond valueLabels.length passes the
	 * match but is never returned, so such codes always give null.
	 */
	public static CharSequence getAttributeText(AttributeField[] fields, int targetCode) {

		if (fields == null) {

			return null;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			int code = fields[i].code & 0xFFFF;

			if (code == targetCode) {
				if (fields[i].value != null) {

					String value = ByteUtil.decodeUtf8(fields[i].value);

					if (code < ChartConstants.valueLabels.length) {

						final String[] labels = ChartConstants.valueLabels[code];

						if (labels == null) {

							return value;
						}

						return joinEnumLabels(value, labels, labels.length);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Lists only attributes whose code is below LAST_ENC_VAL, each name in pink with its value, or
	 * "*" when the value is null. Encoding 2 decodes values as UTF-16 little-endian; any other
	 * encoding uses Latin-1.
	 */
	public static CharSequence formatListAttributes(ListAttribute[] attributes, int encoding) {

		final int length = attributes.length;
		String text = "";

		for (int i = 0; i < length; ++i) {

			final int code = attributes[i].listCode & 0xFFFF;

			if (code < ChartConstants.AttributeCode.LAST_ENC_VAL.code) {

				String value;
				if (attributes[i].listValue == null) {

					value = "*";
				}
				else {

					if (encoding == 2) {

						value = ByteUtil.decodeUtf16Le(attributes[i].listValue);
					}
					else {

						value = ByteUtil.decodeLatin1(attributes[i].listValue);
					}
				}

				final String codeName = ChartConstants.AttributeCode.fromCode(code).name();
				text += "<font color='#FF66FF'>" + codeName + "</font>: " + value;

				// Separators follow the position in the whole array, so skipped codes do not
				// remove them: if the final entry is skipped, the text ends with "<br>".
				if (length > 1 && i == 0) {

					text += "<br>";
				}
				else if (length > 1 && i != length - 1) {

					text += "<br>";
				}
			}
		}

		return text;
	}

	/**
	 * Turns a comma list of indexes into labels joined by "; ": with labels a, b, c, d, the value
	 * "1,3" gives "b; d". Indexes at or beyond labelCount are dropped. The first part that fails
	 * to parse, or a negative index, ends the loop but keeps the labels gathered so far; an empty
	 * value yields "".
	 */
	private static String joinEnumLabels(String value, String[] labels, int labelCount) {

		String text = "";

		try {
			final String[] parts = value.split(",");

			for (int i = 0; i < parts.length; ++i) {

				final int index = Integer.parseInt(parts[i]);

				if (index < labelCount) {

					if (text.isEmpty()) {

						text = labels[index];
					}
					else {

						text = text + "; " + labels[index];
					}
				}
			}
		}
		catch (Exception ignored) {
		}

		return text;
	}

	/**
	 * Formats each DSID record as an HTML block preceded by the file count. Returns null for
	 * a null array.
	 */
	public static String formatDatasetRecords(DatasetRecord[] records) {

		if (records == null) {

			return null;
		}

		final int recordCount = records.length;
		// The header counts the records as files; an empty array yields only this line.
		String text = "<font color='#FF3333'>number of files</font>: " + Integer.toString(recordCount) + "<br>";

		for (int i = 0; i < recordCount; ++i) {

			// Bytes and shorts are masked and the record id widened to long so each code prints as
			// an unsigned number; an id with its top bit set prints as a large positive value
			// rather than a negative one.
			final int rcnmCode = records[i].rcnmCode & 0xFF;
			final long rcid = records[i].recordId & 0xFFFFFFFFL;
			final int exppCode = records[i].purposeCode & 0xFF;
			final int intuCode = records[i].usageCode & 0xFF;

			final String dsnmText = ByteUtil.decodeUtf8(records[i].dataSetName);
			final String edtnText = ByteUtil.decodeUtf8(records[i].editionNumber);
			final String updnText = ByteUtil.decodeUtf8(records[i].updateNumber);
			String uadtText = ByteUtil.decodeUtf8(records[i].updateDate);
			String isdtText = ByteUtil.decodeUtf8(records[i].issueDate);
			final String stedText = ByteUtil.decodeUtf8(records[i].s57Edition);

			final int prspCode = records[i].profileCode & 0xFF;

			final String psdnText = ByteUtil.decodeUtf8(records[i].specDescription);
			final String predText = ByteUtil.decodeUtf8(records[i].specEdition);

			final int profCode = records[i].dataTypeCode & 0xFF;

			final int agenCode = records[i].agency & 0xFFFF;

			final String comtText = ByteUtil.decodeUtf8(records[i].comment);
			final int byteSize = records[i].byteLength;

			// Each enum's fromCode returns null for an unknown code, so name() throws and the
			// catch leaves "---" in place; the same holds for the four lookups that follow.
			String rcnmName = "---";

			try {
				rcnmName = RecordName.fromCode(rcnmCode).name();
			}
			catch (Exception ignored) {
			}

			String exppName = "---";

			try {
				exppName = ExchangePurpose.fromCode(exppCode).name();
			}
			catch (Exception ignored) {
			}

			String intuName = "---";

			try {
				intuName = IntendedUsage.fromCode(intuCode).name();
			}
			catch (Exception ignored) {
			}

			String prspName = "---";

			try {
				prspName = DatasetType.fromCode(prspCode).name();
			}
			catch (Exception ignored) {
			}

			String profName = "---";

			try {
				profName = ProfileType.fromCode(profCode).name();
			}
			catch (Exception ignored) {
			}

			// ByteUtil.insertDashes runs only on non-empty dates; an empty date string is printed
			// as it is.
			if (uadtText.length() > 0) {

				uadtText = ByteUtil.insertDashes(uadtText);
			}

			if (isdtText.length() > 0) {

				isdtText = ByteUtil.insertDashes(isdtText);
			}

			// One block per record, headed by its position and byteLength, which
			// parseCatalogueEntries sets to the length of the whole data buffer.
			text += "<font color='#FF8000'> File  " + (i + 1) + " of " + recordCount + "</font> ("
					+ byteSize + " bytes)<br>";
			text += "<font color='#00DD00'>record name (rcnm)</font>= " + rcnmName
					+ "; <font color='#00DD00'>record id (rcid)</font>= " + rcid + "<br>";
			text += "<font color='#00DD00'>exchange purpose (expp)</font>= " + exppName
					+ "; <font color='#00DD00'>intended usage (intu)</font>= " + intuName + "<br>";
			text += "<font color='#00DD00'>data set name (dsnm)</font>= " + dsnmText + "<br>";
			text += "<font color='#00DD00'>edition number (edtn)</font>= " + edtnText + "<br>";
			text += "<font color='#00DD00'>update number (updn)</font>= " + updnText + "<br>";
			text += "<font color='#00DD00'>update application date (uadt)</font>= " + uadtText + "<br>";
			text += "<font color='#00DD00'>issue date (isdt)</font>= " + isdtText + "<br>";
			text += "<font color='#00DD00'>edition number of S-57 (sted)</font>= " + stedText + "<br>";
			text += "<font color='#00DD00'>product specification (prsp)</font>= " + prspName + "<br>";
			text += "<font color='#00DD00'>product specification description (psdn)</font>= " + psdnText + "<br>";
			text += "<font color='#00DD00'>product specification edition number (pred)</font>= " + predText + "<br>";
			text += "<font color='#00DD00'>application profile identification (prof)</font>= " + profName + "<br>";
			text += "<font color='#00DD00'>producing agency (agen)</font>= " + agenCode + "<br>";
			text += "<font color='#00DD00'>comment (comt)</font>= " + comtText + "<br>";
			text += "<font color='red'>-----------------</font><br>";
		}

		return text;
	}

	/**
	 * Sets AppSettings.scaleFactor from AppSettings.userUnit: 1.0 for metres and 3.2808399 feet
	 * per metre for feet. Any other unit code leaves the previous factor in place, and
	 * convertToDisplayUnit keeps using it.
	 */
	public static void updateDistanceScale() {

		if (AppSettings.userUnit == DepthUnit.meters.code) {

			AppSettings.scaleFactor = 1.0;
		}
		else {
			if (AppSettings.userUnit == DepthUnit.feet.code) {

				AppSettings.scaleFactor = 3.2808399;
			}
		}
	}

	/**
	 * Releases the references a feature holds: first the byte arrays and sub-arrays inside each
	 * dataset, parameter, record and geometry entry, then the feature's own arrays and its scales.
	 * Null arrays and null slots are skipped; any exception, such as the one from a null feature,
	 * is swallowed and the method returns quietly.
	 */
	public static void clearRecordData(Feature feature) {

		try {
			if (feature.datasetInfo != null) {

				for (int i = 0; i < feature.datasetInfo.length; ++i) {
					if (feature.datasetInfo[i] != null) {

						// Every byte-array field is cleared, including the fixed-size date and
						// edition arrays that the dataset record allocates itself.
						feature.datasetInfo[i].dataSetName = null;
						feature.datasetInfo[i].editionNumber = null;
						feature.datasetInfo[i].updateNumber = null;
						feature.datasetInfo[i].updateDate = null;
						feature.datasetInfo[i].issueDate = null;
						feature.datasetInfo[i].s57Edition = null;
						feature.datasetInfo[i].specDescription = null;
						feature.datasetInfo[i].specEdition = null;
						feature.datasetInfo[i].comment = null;
					}
				}
			}

			if (feature.cellInfo != null) {

				for (int i = 0; i < feature.cellInfo.length; ++i) {
					if (feature.cellInfo[i] != null) {

						feature.cellInfo[i].comment = null;
					}
				}
			}

			if (feature.records != null) {

				for (int i = 0; i < feature.records.length; ++i) {
					if (feature.records[i] != null) {

						feature.records[i].nodes = null;
						feature.records[i].spatialRefs = null;
						feature.records[i].attributes = null;
						feature.records[i].listAttributes = null;
						feature.records[i].spatialPointerControl = null;
						feature.records[i].featurePointerControl = null;
					}
				}
			}

			if (feature.geometries != null) {

				for (int i = 0; i < feature.geometries.length; ++i) {
					if (feature.geometries[i] != null) {

						feature.geometries[i].attributes = null;
						feature.geometries[i].spatialRecords = null;
						feature.geometries[i].points = null;
						feature.geometries[i].vertices = null;
						feature.geometries[i].coordinateControl = null;
						feature.geometries[i].pointerControl = null;
					}
				}
			}

			// The top-level arrays are nulled only after the loops above, which need them to reach
			// the entries.
			feature.scales = null;
			feature.extent = null;
			feature.datasetInfo = null;
			feature.cellInfo = null;
			feature.structureInfo = null;
			feature.records = null;
			feature.geometries = null;
			feature.rules = null;
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Builds two texts from the fields: output.first gets one red-named HTML line per shown
	 * attribute, and output.second gets only the values joined by " | ", leaving out TXTDSC,
	 * INFORM and OBJNAM. Both start empty, so a null array returns false with two empty strings;
	 * otherwise the result is true, even when every field is skipped.
	 */
	public static boolean describeAttributes(Scales scales, AttributeField[] fields, int datasetCode,
			StringPair output) {

		output.first = "";
		output.second = "";

		if (fields == null) {

			return false;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			String[][] labels = ChartConstants.valueLabels;
			int labelCount = ChartConstants.valueLabels.length;
			short code = fields[i].code;
			int intCode = code & 0xFFFF;

			int typeCode = 0;

			// Codes above LAST_ENC_VAL are shown only for INLENC datasets and only in three bands.
			// Each band switches the label table, shifts the code down to an index and records the
			// shift in typeCode so the name lookup below uses the matching enum. For example,
			// 17005 uses categoryTable slot 5 and NavAttribute.fromCode(5); 18002 uses usageTable
			// slot 2 and DimensionAttribute.
			if (intCode > ChartConstants.AttributeCode.LAST_ENC_VAL.code) {

				if (datasetCode != DatasetType.INLENC.code) {

					continue;
				}

				if (intCode < 18000 && intCode > 16999) {

					labels = AttributeNames.categoryTable;
					labelCount = labels.length;
					intCode -= 17000;
					typeCode = 17000;
				}
				else {

					if (intCode < 19000 && intCode > 17999) {

						labels = AttributeNames.usageTable;
						labelCount = labels.length;
						intCode -= 18000;
						typeCode = 18000;
					}
					else {

						// Outside these bands only 33066 is shown. It becomes index 6 in
						// vesselTypeTable.
						if (intCode != 33066) {

							continue;
						}

						labels = AttributeNames.vesselTypeTable;
						labelCount = labels.length;
						intCode -= 33060;
						typeCode = 33060;
					}
				}
			}

			String value;

			// A null value shows as "---" in both outputs.
			if (fields[i].value == null) {

				value = "---";
			}
			else {

				String attributeValue = ByteUtil.decodeLatin1(fields[i].value);
				// A code with a label-table entry is shown as labels; codes beyond the table, or
				// with a null slot, fall through to the unit and date rules. After a band shift
				// those rules compare the reduced code, so a shifted code equal to an ENC code
				// such as VALSOU, with no labels, takes that rule.
				final String[] enumLabels = (intCode < labelCount) ? labels[intCode] : null;

				if (enumLabels != null) {

					value = joinEnumLabels(attributeValue, enumLabels, enumLabels.length);
				}
				else if (intCode == ChartConstants.AttributeCode.VALSOU.code) {

					// VALSOU always keeps its stored text with the chart's depth unit name,
					// whatever AppSettings.userUnit is, unlike the eight codes handled in the last
					// branch, which are converted for feet.
					value = attributeValue + " " + DepthUnit.fromCode(scales.depthUnit).name();
				}
				else if (intCode != ChartConstants.AttributeCode.DRVAL1.code
						&& intCode != ChartConstants.AttributeCode.DRVAL2.code
						&& intCode != ChartConstants.AttributeCode.VALDCO.code
						&& intCode != ChartConstants.AttributeCode.HEIGHT.code
						&& intCode != ChartConstants.AttributeCode.HORCLR.code
						&& intCode != ChartConstants.AttributeCode.VERCLR.code
						&& intCode != ChartConstants.AttributeCode.ELEVAT.code
						&& intCode != ChartConstants.AttributeCode.RADIUS.code) {

					// SORDAT is reformatted by length: 6 characters such as "123456" become
					// "1234-56", 8 characters such as "12345678" become "1234-56-78", and any
					// other length shows "---".
					if (intCode == ChartConstants.AttributeCode.SORDAT.code) {

						int valueLength = attributeValue.length();

						if (valueLength == 6) {

							value = attributeValue.substring(0, 4) + "-" + attributeValue.substring(4, 6);
						}
						else if (valueLength == 8) {

							value = attributeValue.substring(0, 4)
									+ "-" + attributeValue.substring(4, 6)
									+ "-" + attributeValue.substring(6, 8);
						}
						else {

							value = "---";
						}
					}
					else {

						value = attributeValue;
					}
				}
				else {

					// These depth and height codes are shown as stored when the user unit is
					// metres. Otherwise they are multiplied by scales.depthFactor, rounded to one
					// decimal and given the ft suffix.
					if (AppSettings.userUnit == DepthUnit.meters.code) {

						value = attributeValue + " " + DepthUnit.fromCode(scales.depthUnit).name();
					}
					else {
						// The feet branch parses the raw bytes again with ByteUtil.parseFloat. For
						// example, 10 with a depthFactor of 3.2808399 becomes 32.808399 and is
						// then rounded to one decimal.
						float depth = ByteUtil.parseFloat(fields[i].value);
						value = Float.toString(GeometryUtils.roundTo(depth * scales.depthFactor, 1)) + " ft";
					}
				}
			}

			final String codeName;

			// typeCode selects the enum that names the code: 0 uses the ENC attribute names, and
			// each band value uses its inland enum with the already shifted code.
			if (typeCode == 0) {

				codeName = ChartConstants.AttributeCode.fromCode(intCode).name();
			}
			else if (typeCode == 17000) {

				codeName = AttributeNames.NavAttribute.fromCode(intCode).name();
			}
			else if (typeCode == 18000) {

				codeName = AttributeNames.DimensionAttribute.fromCode(intCode).name();
			}
			else if (typeCode == 33060) {

				codeName = AttributeNames.ShipAttribute.fromCode(intCode).name();
			}
			else {

				codeName = "";
			}

			output.first = output.first + "<font color='#FF3333'>" + codeName + "</font>: " + value;

			// As in formatListAttributes, separators follow the position in the whole array, so a
			// skipped last field leaves a trailing "<br>".
			if (length > 1 && i == 0) {

				output.first += "<br>";
			}
			else if (length > 1 && i != length - 1) {

				output.first += "<br>";
			}

			// This check uses the code after any band shift, so an inland code whose remainder
			// equals one of these three is also left out of output.second.
			if (intCode != ChartConstants.AttributeCode.TXTDSC.code
					&& intCode != ChartConstants.AttributeCode.INFORM.code
					&& intCode != ChartConstants.AttributeCode.OBJNAM.code) {

				if (!output.second.isEmpty()) {

					output.second += " | ";
				}

				output.second += value;
			}
		}

		return true;
	}

	/**
	 * Returns true when any field carries the INFORM code, even if its value is null; a null array
	 * gives false.
	 */
	public static boolean hasInformation(AttributeField[] fields) {

		if (fields == null) {

			return false;
		}

		for (AttributeField field : fields) {

			if ((field.code & 0xFFFF) == ChartConstants.AttributeCode.INFORM.code) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns a copy without the entry at index and also changes the source: the removed entry's
	 * value and its slot are set to null, so source[index] must not be null. index must lie from 0
	 * to length - 1, or the copy overruns the smaller array and throws; an empty source makes the
	 * size -1 throw inside the try, so null is returned.
	 */
	public static AttributeField[] removeAttributeAt(AttributeField[] source, int index) {

		final int length = source.length;
		AttributeField[] destination;

		try {
			destination = new AttributeField[length - 1];
		}
		catch (Exception ignored) {

			return null;
		}

		int k = 0;

		for (int i = 0; i < length; ++i) {
			if (i != index) {

				destination[k++] = source[i];
			}
			else {

				source[i].value = null;
				source[i] = null;
			}
		}

		return destination;
	}

	/**
	 * Returns a copy of source, which must already be sorted by code, with insert[index] placed
	 * before the first entry whose code is larger, or at the end when none is. With codes 1, 5, 9,
	 * a new 5 gives 1, 5, 5, 9, because the test is strictly less than. The raw signed shorts are
	 * compared, so codes above 32767 count as negative and sort ahead of small ones. The source
	 * array is left unchanged.
	 */
	public static AttributeField[] insertAttributeSorted(AttributeField[] source, AttributeField[] insert, int index) {

		final int length = source.length;
		AttributeField[] destination;

		try {
			destination = new AttributeField[length + 1];
		}
		catch (Exception ignored) {

			return null;
		}

		int k = 0;
		int i = 0;
		boolean inserted = false;
		boolean copied = false;

		// i counts the source entries and j indexes them; both step together, while k runs one
		// ahead of j once the new entry is in.
		for (int j = 0; i < length; ++i) {
			// copied stops a second insertion; inserted puts the new entry just before the current
			// source entry.
			if (!copied && insert[index].code < source[j].code) {

				copied = true;
				inserted = true;
			}

			if (inserted) {

				destination[k++] = insert[index];
				inserted = false;
			}

			destination[k++] = source[j++];
		}

		// When no source code was larger, the new entry goes into the last slot, after all copied
		// entries.
		if (!copied) {

			destination[length] = insert[index];
		}

		return destination;
	}

	/**
	 * Same as removeAttributeAt for AttributeEntry arrays: the removed entry's attributeValue and
	 * slot are nulled in source, an empty source returns null, and index must be in range.
	 */
	public static AttributeEntry[] removeEntryAt(AttributeEntry[] source, int index) {

		final int length = source.length;
		AttributeEntry[] destination;

		try {
			destination = new AttributeEntry[length - 1];
		}
		catch (Exception ignored) {

			return null;
		}

		int k = 0;

		for (int i = 0; i < length; ++i) {
			if (i != index) {

				destination[k++] = source[i];
			}
			else {

				source[i].attributeValue = null;
				source[i] = null;
			}
		}

		return destination;
	}

	/**
	 * Same ordered insert as insertAttributeSorted, keyed on attributeCode as a signed short; a
	 * new entry follows any existing entries with an equal code.
	 */
	public static AttributeEntry[] insertEntrySorted(AttributeEntry[] source, AttributeEntry[] insert, int index) {

		final int length = source.length;
		AttributeEntry[] destination;

		try {
			destination = new AttributeEntry[length + 1];
		}
		catch (Exception ignored) {

			return null;
		}

		int k = 0;
		int i = 0;
		boolean inserted = false;
		boolean copied = false;

		for (int j = 0; i < length; ++i) {
			if (!copied && insert[index].attributeCode < source[j].attributeCode) {

				copied = true;
				inserted = true;
			}

			if (inserted) {

				destination[k++] = insert[index];
				inserted = false;
			}

			destination[k++] = source[j++];
		}

		if (!copied) {

			destination[length] = insert[index];
		}

		return destination;
	}

	/**
	 * Same as removeAttributeAt for ListAttribute arrays, clearing the removed entry's listValue
	 * in source.
	 */
	public static ListAttribute[] removeListAt(ListAttribute[] source, int index) {

		final int length = source.length;
		ListAttribute[] destination;

		try {
			destination = new ListAttribute[length - 1];
		}
		catch (Exception ignored) {

			return null;
		}

		int k = 0;

		for (int i = 0; i < length; ++i) {
			if (i != index) {

				destination[k++] = source[i];
			}
			else {
				source[i].listValue = null;
				source[i] = null;
			}
		}

		return destination;
	}

	/**
	 * Same ordered insert as insertAttributeSorted, keyed on listCode compared as a signed short.
	 */
	public static ListAttribute[] insertListSorted(ListAttribute[] source, ListAttribute[] insert, int index) {

		final int length = source.length;
		ListAttribute[] destination;

		try {
			destination = new ListAttribute[length + 1];
		}
		catch (Exception ignored) {

			return null;
		}

		int k = 0;
		int i = 0;
		boolean inserted = false;
		boolean copied = false;

		for (int j = 0; i < length; ++i) {
			if (!copied && insert[index].listCode < source[j].listCode) {

				copied = true;
				inserted = true;
			}

			if (inserted) {

				destination[k++] = insert[index];
				inserted = false;
			}

			destination[k++] = source[j++];
		}

		if (!copied) {

			destination[length] = insert[index];
		}

		return destination;
	}

	/**
	 * Counts entries made of a 2-byte code and delimited text, for parseAttributes, which reads
	 * the same layout. For example, a code, the text "ab" and its delimiter take 5 bytes; with the
	 * field terminator the length is 6, and 5 + 1 is not below 6, so the count is 1. A text run
	 * that reaches fieldLength returns -1.
	 */
	public static int countRecordFieldsLoose(byte[] data, Iso8211Record.DataField recordHeader) {

		int fieldLength = recordHeader.length;
		int offset = recordHeader.offset;

		int fields = 0;
		do {
			int fieldEnd = offset + 2;
			int fieldSize;

			if (Iso8211Record.isDelimiter(data[fieldEnd])) {

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return -1;
					}

				} while (!Iso8211Record.isDelimiter(data[fieldEnd + fieldSize]));
			}

			offset = fieldEnd + fieldSize + 1;
			++fields;

		} while (offset - recordHeader.offset + 1 < fieldLength);

		if (fields == 0) {

			return -1;
		}

		return fields;
	}

	/**
	 * General form of getCatwrk: the first value with the target code, read as an unsigned int, or
	 * 0 when absent or when the array is null.
	 */
	public static int getIntValueByCode(AttributeField[] fields, int targetCode) {

		if (fields == null) {

			return 0;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			if ((fields[i].code & 0xFFFF) == targetCode) {

				if (fields[i].value != null) {

					return ByteUtil.parseUnsignedInt(fields[i].value);
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the NATQUA labels for the first NATQUA field with a value, bounded by
	 * natquaLabelCount rather than the array length; null when absent.
	 */
	public static CharSequence getNatureQualifiers(AttributeField[] fields) {

		if (fields == null) {

			return null;
		}

		final int length = fields.length;

		for (int i = 0; i < length; ++i) {

			if ((fields[i].code & 0xFFFF) == ChartConstants.AttributeCode.NATQUA.code) {

				if (fields[i].value != null) {

					final String value = ByteUtil.decodeUtf8(fields[i].value);

					return joinEnumLabels(value, ChartConstants.natquaLabels, ChartConstants.natquaLabelCount);
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first list value with the target code, always decoded as Latin-1, since no
	 * encoding is passed; null when absent.
	 */
	public static CharSequence getListText(ListAttribute[] attributes, int targetCode) {

		if (attributes == null) {

			return null;
		}

		final int length = attributes.length;

		for (int i = 0; i < length; ++i) {

			if ((attributes[i].listCode & 0xFFFF) == targetCode) {

				if (attributes[i].listValue != null) {

					return ByteUtil.decodeLatin1(attributes[i].listValue);
				}
			}
		}

		return null;
	}

	/**
	 * Counts code-plus-text entries for parseListAttributes and, unlike the other counters, does
	 * not fail on a missing delimiter: a text run stops when it reaches fieldLength or the end of
	 * data, and that entry still counts. Such an entry consumes no delimiter byte, so the next one
	 * starts right after its text.
	 */
	public static int countTerminatedFields(byte[] data, Iso8211Record.DataField recordHeader) {

		int fieldLength = recordHeader.length;
		int dataLength = data.length;
		int offset = recordHeader.offset;

		int fields = 0;
		do {
			int fieldEnd = offset + 2;
			int fieldSize;
			boolean terminated;

			if (Iso8211Record.isDelimiter(data[fieldEnd])) {

				fieldSize = 0;
				terminated = false;
			}
			else {

				fieldSize = 0;
				terminated = false;

				// The end-of-data test runs before the delimiter read in the loop condition, so
				// the scan never indexes past the array.
				do {
					++fieldSize;

					// the last value may end at the data end without a delimiter
					if (fieldSize >= fieldLength || fieldEnd + fieldSize == dataLength) {

						terminated = true;
						break;
					}
				} while (!Iso8211Record.isDelimiter(data[fieldEnd + fieldSize]));
			}

			offset = fieldEnd + fieldSize + 1;
			if (terminated) {

				// Takes back the byte added for a delimiter that a stopped run never had;
				// parseListAttributes does the same so both walks stay in step.
				--offset;
			}

			++fields;

		} while (offset - recordHeader.offset + 1 < fieldLength);

		if (fields == 0) {

			return -1;
		}

		return fields;
	}

	/**
	 * Same walk as countRecordFieldsLoose, used by parseAttributeEntries to size its array; -1
	 * when a text run reaches fieldLength.
	 */
	public static int countFieldsStrict(byte[] data, Iso8211Record.DataField recordHeader) {

		int fieldLength = recordHeader.length;
		int offset = recordHeader.offset;

		int fields = 0;
		do {
			int fieldEnd = offset + 2;
			int fieldSize;

			if (Iso8211Record.isDelimiter(data[fieldEnd])) {

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return -1;
					}

				} while (!Iso8211Record.isDelimiter(data[fieldEnd + fieldSize]));
			}

			offset = fieldEnd + fieldSize + 1;
			++fields;

		} while (offset - recordHeader.offset + 1 < fieldLength);

		if (fields == 0) {

			return -1;
		}

		return fields;
	}

	/**
	 * Parses the one catalogue record in the field into feature.datasetInfo. Empty text fields are
	 * stored as "*". Returns true only when at least the field size, including its terminator, was
	 * consumed.
	 */
	public final boolean parseCatalogueEntries(byte[] data, Iso8211Record.DataField recordHeader, Feature feature) {

		// Reset first, so a failed allocation leaves datasetInfo null rather than an earlier
		// record.
		feature.datasetInfo = null;

		final int fieldLength = recordHeader.length;

		try {
			feature.datasetInfo = new DatasetRecord[1];
		}
		catch (Exception ignored) {

			return false;
		}

		int offset = recordHeader.offset;

		// Runs exactly once, filling the single record.
		for (int i = 0; i <= 0; ++i) {

			feature.datasetInfo[i] = new DatasetRecord();

			// byteLength is the size of the whole data buffer, not of this field;
			// formatDatasetRecords prints it as the file size.
			feature.datasetInfo[i].byteLength = data.length;

			// Fixed head: one name byte, the id from a 4-byte slot read with readUInt24, then the
			// purpose and usage bytes, 7 bytes in all before the data set name.
			feature.datasetInfo[i].rcnmCode = data[offset++];
			feature.datasetInfo[i].recordId = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.datasetInfo[i].purposeCode = data[offset++];
			feature.datasetInfo[i].usageCode = data[offset++];

			int fieldSize;

			// Each text follows one pattern: a delimiter at once stores "*" and consumes one byte;
			// otherwise the bytes up to the delimiter are copied, and a run reaching fieldLength
			// aborts with false, leaving the record partly filled.
			if (Iso8211Record.isDelimiter(data[offset])) {

				feature.datasetInfo[i].dataSetName = new byte[1];
				feature.datasetInfo[i].dataSetName[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return false;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				feature.datasetInfo[i].dataSetName = new byte[fieldSize];
				System.arraycopy(data, offset, feature.datasetInfo[i].dataSetName, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;

			if (Iso8211Record.isDelimiter(data[offset])) {

				feature.datasetInfo[i].editionNumber = new byte[1];
				feature.datasetInfo[i].editionNumber[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return false;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				feature.datasetInfo[i].editionNumber = new byte[fieldSize];
				System.arraycopy(data, offset, feature.datasetInfo[i].editionNumber, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;

			if (Iso8211Record.isDelimiter(data[offset])) {

				feature.datasetInfo[i].updateNumber = new byte[1];
				feature.datasetInfo[i].updateNumber[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return false;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				feature.datasetInfo[i].updateNumber = new byte[fieldSize];
				System.arraycopy(data, offset, feature.datasetInfo[i].updateNumber, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;

			// The three fixed-width fields are copied using the lengths of DatasetRecord's
			// preallocated arrays, 8, 8 and 4 bytes, so those sizes decide how far the offset
			// moves; no delimiter is consumed after them.
			System.arraycopy(data, offset, feature.datasetInfo[i].updateDate, 0, feature.datasetInfo[i].updateDate.length);
			offset += feature.datasetInfo[i].updateDate.length;
			System.arraycopy(data, offset, feature.datasetInfo[i].issueDate, 0, feature.datasetInfo[i].issueDate.length);
			offset += feature.datasetInfo[i].issueDate.length;
			System.arraycopy(data, offset, feature.datasetInfo[i].s57Edition, 0, feature.datasetInfo[i].s57Edition.length);
			offset += feature.datasetInfo[i].s57Edition.length;
			feature.datasetInfo[i].profileCode = data[offset++];

			if (Iso8211Record.isDelimiter(data[offset])) {

				feature.datasetInfo[i].specDescription = new byte[1];
				feature.datasetInfo[i].specDescription[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return false;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				feature.datasetInfo[i].specDescription = new byte[fieldSize];
				System.arraycopy(data, offset, feature.datasetInfo[i].specDescription, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;

			if (Iso8211Record.isDelimiter(data[offset])) {

				feature.datasetInfo[i].specEdition = new byte[1];
				feature.datasetInfo[i].specEdition[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return false;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				feature.datasetInfo[i].specEdition = new byte[fieldSize];
				System.arraycopy(data, offset, feature.datasetInfo[i].specEdition, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;

			// The data type byte and a 2-byte agency sit between the edition text and the comment.
			feature.datasetInfo[i].dataTypeCode = data[offset++];
			feature.datasetInfo[i].agency = (short) ByteUtil.readUInt16(data, offset);
			offset += 2;

			if (Iso8211Record.isDelimiter(data[offset])) {

				feature.datasetInfo[i].comment = new byte[1];
				feature.datasetInfo[i].comment[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return false;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				feature.datasetInfo[i].comment = new byte[fieldSize];
				System.arraycopy(data, offset, feature.datasetInfo[i].comment, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;
		}

		return offset - recordHeader.offset + 1 >= fieldLength;
	}

	/**
	 * Parses code-plus-text entries into AttributeField objects after sizing the array with
	 * countRecordFieldsLoose. An empty text leaves value null, unlike the catalogue and node
	 * parsers, which store "*", and the lookups above skip such fields.
	 */
	public final AttributeField[] parseAttributes(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;
		final int count = countRecordFieldsLoose(data, recordHeader);

		if (count <= 0) {

			return null;
		}

		AttributeField[] attributes;

		try {
			attributes = new AttributeField[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			attributes[i] = new AttributeField();

			// The 16-bit code is narrowed to a short: 40000 is stored as -25536 and read back as
			// 40000 by the 0xFFFF masks in the lookups.
			attributes[i].code = (short) ByteUtil.readUInt16(data, offset);
			offset += 2;

			int fieldSize;

			if (Iso8211Record.isDelimiter(data[offset])) {

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					// Same cap as in the counter; reaching it here discards the whole array and
					// returns null.
					if (fieldSize >= fieldLength) {

						return null;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				attributes[i].value = new byte[fieldSize];
				System.arraycopy(data, offset, attributes[i].value, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;
		}

		// Rejects the result when the entries end before the field's last byte, that is, when
		// consumed bytes plus the terminator fall short of fieldLength.
		if (offset - recordHeader.offset + 1 < fieldLength) {

			return null;
		}

		return attributes;
	}

	/**
	 * Same layout and checks as parseAttributes, but sized by countFieldsStrict and filling
	 * AttributeEntry objects, whose null values formatAttributeFields shows as "*".
	 */
	public final AttributeEntry[] parseAttributeEntries(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;
		final int count = countFieldsStrict(data, recordHeader);

		if (count <= 0) {

			return null;
		}

		AttributeEntry[] entries;

		try {
			entries = new AttributeEntry[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			entries[i] = new AttributeEntry();

			entries[i].attributeCode = (short) ByteUtil.readUInt16(data, offset);
			offset += 2;

			int fieldSize;

			if (Iso8211Record.isDelimiter(data[offset])) {

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return null;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				entries[i].attributeValue = new byte[fieldSize];
				System.arraycopy(data, offset, entries[i].attributeValue, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;
		}

		if (offset - recordHeader.offset + 1 < fieldLength) {

			return null;
		}

		return entries;
	}

	/**
	 * Parses entries sized by countRecordFields: a 2-byte high code, a 4-byte key slot read with
	 * readUInt24, a 2-byte low code, a relation byte and a comment that is "*" when empty. The
	 * three numbers are merged into one long by packCodeKey.
	 */
	public final NodeLink[] parseNodeLinks(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;
		final int count = countRecordFields(data, recordHeader);

		if (count <= 0) {

			return null;
		}

		NodeLink[] links;

		try {
			links = new NodeLink[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			links[i] = new NodeLink();

			int highCode = (int) ByteUtil.readUInt16(data, offset);
			offset += 2;

			long key = ByteUtil.readUInt24(data, offset);
			offset += 4;

			int lowCode = (int) ByteUtil.readUInt16(data, offset);
			offset += 2;

			// Argument order matters: highCode, read first, lands at bit 48, and lowCode, read
			// after the key, lands at bit 32.
			links[i].key = packCodeKey(highCode, lowCode, key);
			links[i].relation = data[offset++];

			int fieldSize;

			if (Iso8211Record.isDelimiter(data[offset])) {

				links[i].comment = new byte[1];
				links[i].comment[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return null;
					}

				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				links[i].comment = new byte[fieldSize];
				System.arraycopy(data, offset, links[i].comment, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;
		}

		// Rejects the array when the entries stop short of the field's terminator.
		if (offset - recordHeader.offset + 1 < fieldLength) {

			return null;
		}

		return links;
	}

	/**
	 * Each FSPT entry takes 8 bytes: 1 + 4 + 1 + 1 + 1. The field adds one terminator byte. For
	 * example, a size of 17 gives 2 pointers, and a size of 18 is rejected.
	 */
	public final SpatialPointer[] parseSpatialPointers(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;

		if ((fieldLength - 1) % 8 != 0) {

			return null;
		}

		// Fixed-size entries need no counting pass; a field of length 1 gives an empty array, and
		// length 0 fails the remainder test because -1 % 8 is -1 in Java.
		final int count = (fieldLength - 1) / 8;
		SpatialPointer[] pointers;

		try {
			pointers = new SpatialPointer[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			pointers[i] = new SpatialPointer();

			pointers[i].recordName = data[offset++];

			long key = ByteUtil.readUInt24(data, offset);
			offset += 4;

			pointers[i].direction = data[offset++];
			pointers[i].ringType = data[offset++];
			pointers[i].mask = data[offset++];

			// The record name is packed above the key so that one long identifies the target.
			pointers[i].key = packFlagAndKey(pointers[i].recordName, key);
		}

		return pointers;
	}

	/**
	 * Parses list attributes sized by countTerminatedFields and walks exactly as it does, so a
	 * value may end at fieldLength or at the end of data without a delimiter. Values are copied as
	 * raw bytes and decoded later, as formatListAttributes does by encoding; an empty value stays
	 * null.
	 */
	public final ListAttribute[] parseListAttributes(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;
		final int dataLength = data.length;
		final int count = countTerminatedFields(data, recordHeader);

		if (count <= 0) {

			return null;
		}

		ListAttribute[] attributes;

		try {
			attributes = new ListAttribute[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			attributes[i] = new ListAttribute();

			attributes[i].listCode = (short) ByteUtil.readUInt16(data, offset);
			offset += 2;

			int fieldSize;
			boolean terminated;

			if (Iso8211Record.isDelimiter(data[offset])) {

				fieldSize = 0;
				terminated = false;
			}
			else {

				fieldSize = 0;
				terminated = false;

				do {
					++fieldSize;

					// the last value may end at the data end without a delimiter
					if (fieldSize >= fieldLength || offset + fieldSize == dataLength) {

						terminated = true;
						break;
					}
				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				attributes[i].listValue = new byte[fieldSize];
				System.arraycopy(data, offset, attributes[i].listValue, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;
			// A value that ran to a limit has no delimiter to step over, so the extra byte added
			// above is taken back, matching the counter.
			if (terminated) {

				--offset;
			}
		}

		// Fails when the entries stop short of the field's terminator.
		if (offset - recordHeader.offset + 1 < fieldLength) {

			return null;
		}

		return attributes;
	}

	/**
	 * Reads two values from 4-byte slots per point, 8 bytes each, plus one terminator byte for the
	 * field. For example, length 25 gives 3 points, length 24 is rejected, and length 1 gives an
	 * empty array.
	 */
	public final Vertex2[] parsePoints(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;

		if ((fieldLength - 1) % 8 != 0) {

			return null;
		}

		final int count = (fieldLength - 1) / 8;
		Vertex2[] points;

		try {
			points = new Vertex2[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			points[i] = new Vertex2();

			points[i].xValue = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			points[i].yValue = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;
		}

		return points;
	}

	/**
	 * Same as parsePoints with a third value, 12 bytes per vertex: length 37 gives 3 vertices and
	 * length 36 is rejected.
	 */
	public final Vertex3[] parseVertices(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;

		if ((fieldLength - 1) % 12 != 0) {

			return null;
		}

		final int count = (fieldLength - 1) / 12;
		Vertex3[] vertices;

		try {
			vertices = new Vertex3[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			vertices[i] = new Vertex3();

			vertices[i].xValue = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			vertices[i].yValue = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			vertices[i].zValue = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;
		}

		return vertices;
	}

	/**
	 * Reads 9-byte entries: a flags byte, a 4-byte key slot and four single bytes. Length 19 gives
	 * 2 records. As in parseSpatialPointers, the flags byte is packed above the key by
	 * packFlagAndKey.
	 */
	public final SpatialRecord[] parseSpatialRecords(byte[] data, Iso8211Record.DataField recordHeader) {

		final int fieldLength = recordHeader.length;

		if ((fieldLength - 1) % 9 != 0) {

			return null;
		}

		final int count = (fieldLength - 1) / 9;
		SpatialRecord[] records;

		try {
			records = new SpatialRecord[count];
		}
		catch (Exception ignored) {

			return null;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			records[i] = new SpatialRecord();

			records[i].flags = data[offset++];

			long key = ByteUtil.readUInt24(data, offset);
			offset += 4;

			records[i].direction = data[offset++];
			records[i].mode = data[offset++];
			records[i].topology = data[offset++];
			records[i].visibility = data[offset++];

			records[i].key = packFlagAndKey(records[i].flags, key);
		}

		return records;
	}

	/**
	 * Accepts only a field of exactly 36 bytes: one 35-byte record, made of three single bytes and
	 * eight 4-byte counts, plus the terminator. structureInfo is cleared first, so any rejection
	 * leaves it null.
	 */
	public final boolean parseStructureRecords(byte[] data, Iso8211Record.DataField recordHeader, Feature feature) {

		feature.structureInfo = null;

		final int fieldLength = recordHeader.length;

		// Lengths such as 71 also pass this test; the count check below then rejects anything but
		// one record.
		if ((recordHeader.length - 1) % 35 != 0) {

			return false;
		}

		final int count = (fieldLength - 1) / 35;

		if (count != 1) {

			return false;
		}

		try {
			feature.structureInfo = new StructureRecord[count];
		}
		catch (Exception ignored) {

			return false;
		}

		int offset = recordHeader.offset;

		for (int i = 0; i < count; ++i) {

			feature.structureInfo[i] = new StructureRecord();

			feature.structureInfo[i].topology = data[offset++];

			feature.structureInfo[i].attributeLexicalLevel = data[offset++];
			feature.structureInfo[i].nationalLexicalLevel = data[offset++];

			feature.structureInfo[i].metaRecords = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.structureInfo[i].cartographicRecords = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.structureInfo[i].geoRecords = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.structureInfo[i].collectionRecords = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.structureInfo[i].isolatedNodes = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.structureInfo[i].connectedNodes = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.structureInfo[i].edges = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.structureInfo[i].faces = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;
		}

		return true;
	}

	/**
	 * Parses the one DSPM record into feature.cellInfo and copies the depth unit and factors
	 * into scales. The scales start at 1.0 so that an early failure leaves usable values. The comment
	 * is "*" when empty.
	 */
	public final boolean parseParameterRecord(byte[] data, Iso8211Record.DataField field, Feature feature) {

		feature.cellInfo = null;

		// feature.scales must already exist; only these two factors are reset, while depthUnit
		// keeps its earlier value until it is read below.
		feature.scales.coordinateFactor = 1.0;
		feature.scales.soundingFactor = 1.0;

		final int fieldLength = field.length;

		try {
			feature.cellInfo = new ParameterRecord[1];
		}
		catch (Exception ignored) {

			return false;
		}

		int offset = field.offset;

		for (int i = 0; i <= 0; ++i) {

			feature.cellInfo[i] = new ParameterRecord();

			// Fixed head of 24 bytes: name byte, 4-byte id, three datum bytes, 4-byte compilation
			// scale, four unit bytes and two 4-byte factors, then the comment text.
			feature.cellInfo[i].recordName = data[offset++];
			feature.cellInfo[i].recordId = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.cellInfo[i].horizontalDatum = data[offset++];
			feature.cellInfo[i].verticalDatum = data[offset++];
			feature.cellInfo[i].soundingDatum = data[offset++];

			feature.cellInfo[i].compilationScale = (int) ByteUtil.readUInt24(data, offset);
			offset += 4;

			feature.cellInfo[i].depthUnit = data[offset++];
			// The unsigned depth unit goes into scales, where formatAttributeFields and
			// describeAttributes turn it into a unit name; it must be one of DepthUnit's codes for
			// those lookups.
			feature.scales.depthUnit = feature.cellInfo[i].depthUnit & 0xFF;

			feature.cellInfo[i].heightUnit = data[offset++];
			feature.cellInfo[i].accuracyUnit = data[offset++];
			feature.cellInfo[i].coordinateUnit = data[offset++];

			feature.cellInfo[i].coordinateFactor = (int) ByteUtil.readUInt24(data, offset);
			// Masking with 0xFFFFFFFF widens the factor so a value with the top bit set stays
			// positive in scales.
			feature.scales.coordinateFactor = feature.cellInfo[i].coordinateFactor & 0xFFFFFFFFL;
			offset += 4;

			feature.cellInfo[i].soundingFactor = (int) ByteUtil.readUInt24(data, offset);
			feature.scales.soundingFactor = feature.cellInfo[i].soundingFactor & 0xFFFFFFFFL;
			offset += 4;

			int fieldSize;

			// An empty comment gives "*"; a run reaching fieldLength returns false with the
			// factors already copied into scales.
			if (Iso8211Record.isDelimiter(data[offset])) {

				feature.cellInfo[i].comment = new byte[1];
				feature.cellInfo[i].comment[0] = '*';

				fieldSize = 0;
			}
			else {

				fieldSize = 0;

				do {
					++fieldSize;

					if (fieldSize >= fieldLength) {

						return false;
					}
				} while (!Iso8211Record.isDelimiter(data[offset + fieldSize]));

				feature.cellInfo[i].comment = new byte[fieldSize];

				System.arraycopy(data, offset, feature.cellInfo[i].comment, 0, fieldSize);
			}

			offset = offset + fieldSize + 1;
		}

		return offset - field.offset + 1 >= fieldLength;
	}

	/**
	 * Inner class, not static, so instances are created only through an instance of the outer
	 * class, as parseVertices does; holds the three values of one 12-byte vertex.
	 */
	public final class Vertex3 {
		public int xValue;
		public int yValue;
		public int zValue;
	}

	/**
	 * The two values of one 8-byte point from parsePoints.
	 */
	public final class Vertex2 {
		public int xValue;
		public int yValue;
	}

	/**
	 * One 9-byte entry from parseSpatialRecords; key holds the flags byte above the 32-bit key.
	 */
	public final class SpatialRecord {
		public byte flags;
		public long key;
		public byte direction;
		public byte mode;
		public byte topology;
		public byte visibility;
	}

	/**
	 * Topology codes 1 to 5 and 255; byCode maps each code to its constant and is filled once when
	 * the enum loads.
	 */
	public enum TopologyIndicator {
		Begin(1),
		End(2),
		LeftFace(3),
		RightFace(4),
		ContainingFace(5),
		NA(255);

		private static final Map<Integer, TopologyIndicator> byCode = new LinkedHashMap<>();
		public int code;

		static {
			TopologyIndicator[] values = values();
			for (TopologyIndicator value : values) {
				byCode.put(value.code, value);
			}
		}

		TopologyIndicator(int code) {
			this.code = code;
		}
	}

	public enum Orientation {
		Forward(1),
		Reverse(2),
		NA(255);

		private static final Map<Integer, Orientation> byCode = new LinkedHashMap<>();
		public int code;

		static {
			Orientation[] values = values();
			for (Orientation value : values) {
				byCode.put(value.code, value);
			}
		}

		Orientation(int code) {
			this.code = code;
		}

		/**
		 * Returns null for any code not listed.
		 */
		public static Orientation fromCode(int code) {
			return byCode.get(code);
		}
	}

	/**
	 * Holds a record's attribute entries, points, vertices and spatial records together with a
	 * count for each and its control and header values.
	 */
	public final class ChartRecord {
		public byte recordName;
		public int recordId;
		public long objectKey;
		public RecordLayouts.VectorPointerControl pointerControl;
		public RecordLayouts.CoordinateControl coordinateControl;
		public short version;
		public AttributeEntry[] attributes;
		public Vertex2[] points;
		public Vertex3[] vertices;
		public SpatialRecord[] spatialRecords;
		public byte updateInstruction;
		public int attributeCount;
		public int spatialRecordCount;
		public int pointCount;
		public int vertexCount;
	}

	/**
	 * One code and raw value pair as produced by parseAttributeEntries; a null value means the
	 * text was empty.
	 */
	public final class AttributeEntry {
		public short attributeCode;
		public byte[] attributeValue;
	}

	/**
	 * Produced by parseListAttributes; listValue stays raw bytes until a caller decodes it with
	 * the encoding it chooses.
	 */
	public final class ListAttribute {
		public short listCode;
		public byte[] listValue;
	}

	/**
	 * Produced by parseAttributes; code is the 16-bit value stored as a short, so readers mask it
	 * with 0xFFFF.
	 */
	public final class AttributeField {
		public short code;
		public byte[] value;
	}

	public final class ObjectKey {
		public long value;
	}

	/**
	 * Groups a record's parsed arrays, attributes, node links, spatial pointers and list
	 * attributes, with their control data and scalar header values.
	 */
	public final class FeatureRecord {
		public byte recordName;
		public float depth;
		public int recordId;
		public ObjectKey key;
		public RecordLayouts.FeaturePointerControl featurePointerControl;
		public RecordLayouts.SpatialPointerControl spatialPointerControl;
		public AttributeField[] attributes;
		public NodeLink[] nodes;
		public SpatialPointer[] spatialRefs;
		public ListAttribute[] listAttributes;
		public short objectClass;
		public float maxDepth;
		public int index;
		public short version;
		public byte updateInstruction;
		public byte status;
		public byte geometricPrimitive;
		public byte group;
		public int spatialCount;
	}

	/**
	 * Point, line and area codes plus 255; fromCode returns null for unlisted codes.
	 */
	public enum GeometricPrimitive {
		Point(1),
		Line(2),
		Area(3),
		NA(255);

		private static final Map<Integer, GeometricPrimitive> byCode = new LinkedHashMap<>();
		public int code;

		static {
			GeometricPrimitive[] values = values();
			for (GeometricPrimitive value : values) {
				byCode.put(value.code, value);
			}
		}

		GeometricPrimitive(int code) {
			this.code = code;
		}

		public static GeometricPrimitive fromCode(int code) {
			return byCode.get(code);
		}
	}

	/**
	 * Produced by parseNodeLinks; key is packed by packCodeKey and comment is "*" when empty.
	 */
	public final class NodeLink {
		public byte relation;
		public long key;
		public byte[] comment;
	}

	/**
	 * Produced by parseSpatialPointers; key packs recordName above the 32-bit key, and indices
	 * starts as three zeros.
	 */
	public final class SpatialPointer {
		public byte recordName;
		public long key;
		public byte direction;
		public byte ringType;
		public byte mask;
		public int[] indices = new int[3];
	}

	/**
	 * Boundary usage codes 1 to 3 and 255, mapped in byCode when the enum loads.
	 */
	public enum BoundaryUsage {
		Exterior(1),
		Interior(2),
		Exterior_truncated(3),
		NA(255);

		private static final Map<Integer, BoundaryUsage> byCode = new LinkedHashMap<>();
		public int code;

		static {
			BoundaryUsage[] values = values();
			for (BoundaryUsage value : values) {
				byCode.put(value.code, value);
			}
		}

		BoundaryUsage(int code) {
			this.code = code;
		}
	}

	public enum LinkOrientation {
		Forward(1),
		Reverse(2),
		unknown(3),
		NA(255);

		private static final Map<Integer, LinkOrientation> byCode = new LinkedHashMap<>();
		public int code;

		static {
			LinkOrientation[] values = values();
			for (LinkOrientation value : values) {
				byCode.put(value.code, value);
			}
		}

		LinkOrientation(int code) {
			this.code = code;
		}
	}

	/**
	 * One parameter record from parseParameterRecord; the two factor fields hold the raw 32 bits
	 * and are copied into scales as unsigned longs.
	 */
	public final class ParameterRecord {
		public byte recordName;
		public int recordId;
		public byte[] comment;
		public byte horizontalDatum;
		public int compilationScale;
		public byte verticalDatum;
		public int coordinateFactor;
		public byte soundingDatum;
		public int soundingFactor;
		public byte depthUnit;
		public byte heightUnit;
		public byte accuracyUnit;
		public byte coordinateUnit;
	}

	/**
	 * Vertical datum codes 1 to 41; fromCode gives null for any other code.
	 */
	public enum VerticalDatum {
		Mean_low_water_springs(1),
		Mean_lower_low_water_springs(2),
		Mean_sea_level(3),
		Lowest_low_water(4),
		Mean_low_water(5),
		Lowest_low_water_springs(6),
		Approximate_mean_low_water_springs(7),
		Indian_spring_low_water(8),
		Low_water_springs(9),
		Approximate_lowest_astronomical_tide(10),
		Nearly_lowest_low_water(11),
		Mean_lower_low_water(12),
		Low_water(13),
		Approximate_mean_low_water(14),
		Approximate_mean_lower_low_water(15),
		Mean_high_water(16),
		Mean_high_water_springs(17),
		High_water(18),
		Approximate_mean_sea_level(19),
		High_water_springs(20),
		Mean_higher_high_water(21),
		Equinoctial_spring_low_water(22),
		Lowest_astronomical_tide(23),
		Local_datum(24),
		International_Great_Lakes_Datum_1985(25),
		Mean_water_level(26),
		Lower_low_water_large_tide(27),
		Higher_high_water_large_tide(28),
		Nearly_highest_high_water(29),
		Highest_astronomical_tide(30),
		Local_low_water_reference_level(31),
		Local_high_water_reference_level(32),
		Local_mean_water_reference_level(33),
		Equivalent_height_of_water(34),
		Highest_Shipping_Height_of_Water(35),
		Reference_low_water_level_according_to_Danube_Commission(36),
		Highest_shipping_height_of_water_according_to_Danube_Commission(37),
		Dutch_river_low_water_reference_level(38),
		Russian_project_water_level(39),
		Russian_normal_backwater_level(40),
		Ohio_River_Datum(41);

		private static final Map<Integer, VerticalDatum> byCode = new LinkedHashMap<>();
		public int code;

		static {
			VerticalDatum[] values = values();
			for (VerticalDatum value : values) {
				byCode.put(value.code, value);
			}
		}

		VerticalDatum(int code) {
			this.code = code;
		}

		public static VerticalDatum fromCode(int code) {
			return byCode.get(code);
		}
	}

	/**
	 * Horizontal datum codes 1 to 44; fromCode gives null for any other code.
	 */
	public enum HorizontalDatum {
		WGS_72(1),
		WGS_84(2),
		European_1950(3),
		Potsdam_Datum(4),
		Adindan(5),
		Afgooye(6),
		Ain_el_Abd_1970(7),
		Anna_1_Astro_1965(8),
		Antigua_Island_Astro_1943(9),
		Arc_1950(10),
		Arc_1960(11),
		Ascension_Island_1958(12),
		Astro_beacon_E_1945(13),
		Astro_DOS_71_4(14),
		Astro_Tern_Island_FRIG_1961(15),
		Astronomical_Station_1952(16),
		Australian_Geodetic_1966(17),
		Australian_Geodetic_1984(18),
		Ayabelle_Lighthouse(19),
		Bellevue_IGN(20),
		Bermuda_1957(21),
		Bissau(22),
		Bogota_Observatory(23),
		Bukit_Rimpah(24),
		Camp_Area_Astro(25),
		Campo_Inchauspe_1969(26),
		Canton_Astro_1966(27),
		Cape(28),
		Cape_Canaveral(29),
		Carthage(30),
		Chatam_Island_Astro_1971(31),
		Chua_Astro(32),
		Corrego_Alegre(33),
		Dabola(34),
		Djakarta_Batavia(35),
		DOS_1968(36),
		Easter_Island_1967(37),
		European_1979(38),
		Fort_Thomas_1955(39),
		Gan_1970(40),
		Geodetic_Datum_1949(41),
		Graciosa_Base_SW_1948(42),
		Guam_1963(43),
		Gunung_Segara(44);

		private static final Map<Integer, HorizontalDatum> byCode = new LinkedHashMap<>();
		public int code;

		static {
			HorizontalDatum[] values = values();
			for (HorizontalDatum value : values) {
				byCode.put(value.code, value);
			}
		}

		HorizontalDatum(int code) {
			this.code = code;
		}

		public static HorizontalDatum fromCode(int code) {
			return byCode.get(code);
		}
	}

	public enum AccuracyUnit {
		meters(1),
		degrees_of_arc(2),
		millimeters(3),
		feet(4),
		cables(5);

		private static final Map<Integer, AccuracyUnit> byCode = new LinkedHashMap<>();
		public int code;

		static {
			AccuracyUnit[] values = values();
			for (AccuracyUnit value : values) {
				byCode.put(value.code, value);
			}
		}

		AccuracyUnit(int code) {
			this.code = code;
		}
	}

	public enum HeightUnit {
		meters(1),
		feet(2);

		private static final Map<Integer, HeightUnit> byCode = new LinkedHashMap<>();
		public int code;

		static {
			HeightUnit[] values = values();
			for (HeightUnit value : values) {
				byCode.put(value.code, value);
			}
		}

		HeightUnit(int code) {
			this.code = code;
		}
	}

	/**
	 * Depth unit codes 1 to 4. fromCode's null for other codes reaches the name() calls in
	 * formatAttributeFields and describeAttributes, and constant names such as fathoms_and_feet
	 * appear in the built text as written.
	 */
	public enum DepthUnit {
		meters(1),
		fathoms_and_feet(2),
		feet(3),
		fathoms_and_fractions(4);

		private static final Map<Integer, DepthUnit> byCode = new LinkedHashMap<>();
		public int code;

		static {
			DepthUnit[] values = values();
			for (DepthUnit value : values) {
				byCode.put(value.code, value);
			}
		}

		DepthUnit(int code) {
			this.code = code;
		}

		public static DepthUnit fromCode(int code) {
			return byCode.get(code);
		}
	}

	public enum CoordinateUnit {
		LL(1),
		EN(2),
		UC(3);

		private static final Map<Integer, CoordinateUnit> byCode = new LinkedHashMap<>();
		public int code;

		static {
			CoordinateUnit[] values = values();
			for (CoordinateUnit value : values) {
				byCode.put(value.code, value);
			}
		}

		CoordinateUnit(int code) {
			this.code = code;
		}
	}

	/**
	 * One 35-byte structure record from parseStructureRecords: three single bytes and eight 32-bit
	 * counts.
	 */
	public final class StructureRecord {
		public byte topology;
		public int metaRecords;
		public byte attributeLexicalLevel;
		public int cartographicRecords;
		public byte nationalLexicalLevel;
		public int geoRecords;
		public int collectionRecords;
		public int isolatedNodes;
		public int connectedNodes;
		public int edges;
		public int faces;
	}

	/**
	 * Topology level codes 1 to 4 and 255, mapped in byCode.
	 */
	public enum TopologyLevel {
		carto_spag(1),
		chain_node(2),
		planar_graph(3),
		full_topo(4),
		topo_not_relevant(255);

		private static final Map<Integer, TopologyLevel> byCode = new LinkedHashMap<>();
		public int code;

		static {
			TopologyLevel[] values = values();
			for (TopologyLevel value : values) {
				byCode.put(value.code, value);
			}
		}

		TopologyLevel(int code) {
			this.code = code;
		}
	}

	/**
	 * One catalogue record from parseCatalogueEntries. The date and edition arrays are
	 * preallocated at 8, 8 and 4 bytes, and the parser copies exactly that many bytes into each,
	 * so changing these sizes changes the layout it reads.
	 */
	public final class DatasetRecord {
		public byte rcnmCode;
		public int recordId;
		public short agency;
		public byte[] dataSetName;
		public byte purposeCode;
		public int byteLength;
		public byte[] editionNumber;
		public byte usageCode;
		public byte[] updateNumber;
		public byte profileCode;
		public byte dataTypeCode;
		public byte[] specDescription;
		public byte[] specEdition;
		public byte[] comment;
		public byte[] updateDate = new byte[8];
		public byte[] issueDate = new byte[8];
		public byte[] s57Edition = new byte[4];
	}

	/**
	 * Profile codes 1 to 3; formatDatasetRecords shows "---" for any other.
	 */
	public enum ProfileType {
		ENC_new(1),
		ENC_Revision(2),
		IHO_DD(3);

		private static final Map<Integer, ProfileType> byCode = new LinkedHashMap<>();
		public int code;

		static {
			ProfileType[] values = values();
			for (ProfileType value : values) {
				byCode.put(value.code, value);
			}
		}

		ProfileType(int code) {
			this.code = code;
		}

		public static ProfileType fromCode(int code) {
			return byCode.get(code);
		}
	}

	/**
	 * Dataset type codes; ENC and INLENC decide which attribute codes getEncIntAttribute and
	 * describeAttributes accept.
	 */
	public enum DatasetType {
		ENC(1),
		ODD(2),
		INLENC(10),
		BIENC(200);

		private static final Map<Integer, DatasetType> byCode = new LinkedHashMap<>();
		public int code;

		static {
			DatasetType[] values = values();
			for (DatasetType value : values) {
				byCode.put(value.code, value);
			}
		}

		DatasetType(int code) {
			this.code = code;
		}

		public static DatasetType fromCode(int code) {
			return byCode.get(code);
		}
	}

	/**
	 * Usage codes 1 to 6, printed by name in formatDatasetRecords.
	 */
	public enum IntendedUsage {
		overview(1),
		general(2),
		coastal(3),
		approach(4),
		harbour(5),
		berthing(6);

		private static final Map<Integer, IntendedUsage> byCode = new LinkedHashMap<>();
		public int code;

		static {
			IntendedUsage[] values = values();
			for (IntendedUsage value : values) {
				byCode.put(value.code, value);
			}
		}

		IntendedUsage(int code) {
			this.code = code;
		}

		public static IntendedUsage fromCode(int code) {
			return byCode.get(code);
		}
	}

	/**
	 * Purpose codes 1 and 2, printed by name as N or R.
	 */
	public enum ExchangePurpose {
		N(1),
		R(2);

		private static final Map<Integer, ExchangePurpose> byCode = new LinkedHashMap<>();
		public int code;

		static {
			ExchangePurpose[] values = values();
			for (ExchangePurpose value : values) {
				byCode.put(value.code, value);
			}
		}

		ExchangePurpose(int code) {
			this.code = code;
		}

		public static ExchangePurpose fromCode(int code) {
			return byCode.get(code);
		}
	}

	/**
	 * Record name codes in multiples of 10 with 50 absent, printed by name in
	 * formatDatasetRecords.
	 */
	public enum RecordName {
		DS(10),
		DP(20),
		DH(30),
		DA(40),
		CR(60),
		ID(70),
		IO(80),
		IS(90),
		FE(100),
		VI(110),
		VC(120),
		VE(130),
		VF(140);

		private static final Map<Integer, RecordName> byCode = new LinkedHashMap<>();
		public int code;

		static {
			RecordName[] values = values();
			for (RecordName value : values) {
				byCode.put(value.code, value);
			}
		}

		RecordName(int code) {
			this.code = code;
		}

		public static RecordName fromCode(int code) {
			return byCode.get(code);
		}
	}

}
