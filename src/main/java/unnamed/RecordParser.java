/*
 * Turns the fields of parsed ISO 8211 field groups into chart records. parseTables runs first on
 * an instance and builds one RecordTable per field group, in group order, recording each field's
 * 4-byte tag, its offset and an entry count for the tags it knows. The static readFrames and
 * readRecords then take those tables together with the same groups. readFrames builds feature
 * records from groups with one FRID field, and readRecords builds vector records from groups with
 * one VRID field. Both read fields at absolute offsets in the shared data array. parseEntry and
 * readField read delimited text fields, and the comparators order the records built here.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

public final class RecordParser {

    /**
     * Returns the bytes from after the 12-byte key and id up to the next delimiter, without the
     * delimiter. A delimiter in the first featureControl gives the one-byte placeholder 42 instead of an
     * empty array.
     */
    public static byte[] readField(byte[] data, Iso8211Record.DataField field) {
        // skip the 2-byte key and the 10-byte id
        int index = field.offset + 2 + 10;
        // The first byte after the id is checked here because the loop below starts at index2 = 1
        // and would never test it.
        if (Iso8211Record.isDelimiter(data[index])) {
            // an empty field is returned as "*"
            return new byte[]{42};
        }
        // Counts bytes until the next delimiter and gives up with null once the count reaches
        // field.length. Example: bytes A, B and then a delimiter stop at index2 = 2 and return A
        // and B, unless field.length is 2 or less.
        int index2 = 0;
        do {
            index2++;
            if (index2 >= field.length) {
                return null;
            }
        } while (!Iso8211Record.isDelimiter(data[index + index2]));
        byte[] result = new byte[index2];
        System.arraycopy(data, index, result, 0, index2);
        return result;
    }

    /**
     * Holds the result of parseEntry. recordName and implementation are allocated here at their
     * fixed sizes of 2 and 3 bytes, because parseEntry copies into them rather than replacing
     * them. parseEntry creates the other byte arrays itself, and each holds the single byte 42
     * when its field was empty.
     */
    public final class ParsedRecord {
        public double southLatitude;
        public byte[] comment;
        public double westLongitude;
        public double northLatitude;
        public double eastLongitude;
        public byte[] checksum;
        public byte flag;
        public byte[] tailBytes;
        public boolean valid;
        public byte[] recordName = new byte[2];
        public byte[] fileName;
        public byte[] longFileName;
        public byte[] volume;
        public long recordId;
        public byte[] implementation = new byte[3];


    }

    /**
     * Walks the CATD field in a fixed order: RCNM, the numeric RCID, FILE, LFIL and VOLM, the
     * 3-byte IMPL, SLAT, WLON, NLAT and ELON, then CRCS and COMT. Returns null as soon as
     * any delimited field runs to the field length without a delimiter.
     */
    public final ParsedRecord parseEntry(byte[] data, Iso8211Record.DataField field) {
        // maxLen is the whole field length. It bounds each delimited field on its own and does not
        // shrink as index1 moves on.
        int index = field.offset;
        int maxLen = field.length;
        ParsedRecord parseResult;
        try {
            parseResult = new ParsedRecord();
        } catch (Exception e) {
            return null;
        }

        int index1;
        // The 10-byte RCID is copied into a scratch buffer so it can be decoded as text.
        byte[] buffer = new byte[10];
        System.arraycopy(data, index, parseResult.recordName, 0, 2);
        index1 = index + 2;
        System.arraycopy(data, index1, buffer, 0, 10);
        // Leading zeros are stripped before parsing. An all-zero id becomes empty and is reset to
        // "0" below. Example: 0000000042 gives 42.
        String idStr = ByteUtil.decodeUtf8(buffer).replaceFirst("^0*", "");
        if (idStr.isEmpty()) {
            idStr = "0";
        }
        // An id that does not parse as a long leaves the RCID at 0, and parsing continues.
        parseResult.recordId = 0L;
        try {
            parseResult.recordId = Long.valueOf(idStr);
        } catch (Exception e) {
        }

        // index1 now points just past the fixed 12-byte RCNM and RCID prefix, at the start of
        // FILE.
        index1 += 10;
        int len1;
        // Same scan as readField: a field that does not start with a delimiter is measured up to
        // its delimiter. An empty field becomes the single byte 42 with length 0.
        if (!Iso8211Record.isDelimiter(data[index1])) {
            len1 = 0;
            do {
                if (++len1 >= maxLen) {
                    return null;
                }
            } while (!Iso8211Record.isDelimiter(data[index1 + len1]));
            parseResult.fileName = new byte[len1];
            System.arraycopy(data, index1, parseResult.fileName, 0, len1);
        } else {
            parseResult.fileName = new byte[1];
            parseResult.fileName[0] = 42;
            len1 = 0;
        }

        // Adds 1 to step over the delimiter that ends FILE, so an empty FILE moves index1 forward
        // by exactly one byte.
        index1 += len1 + 1;
        int len2;
        if (!Iso8211Record.isDelimiter(data[index1])) {
            len2 = 0;
            do {
                if (++len2 >= maxLen) {
                    return null;
                }
            } while (!Iso8211Record.isDelimiter(data[index1 + len2]));
            parseResult.longFileName = new byte[len2];
            System.arraycopy(data, index1, parseResult.longFileName, 0, len2);
        } else {
            parseResult.longFileName = new byte[1];
            parseResult.longFileName[0] = 42;
            len2 = 0;
        }

        index1 += len2 + 1;
        int len3;
        if (!Iso8211Record.isDelimiter(data[index1])) {
            len3 = 0;
            do {
                if (++len3 >= maxLen) {
                    return null;
                }
            } while (!Iso8211Record.isDelimiter(data[index1 + len3]));
            parseResult.volume = new byte[len3];
            System.arraycopy(data, index1, parseResult.volume, 0, len3);
        } else {
            parseResult.volume = new byte[1];
            parseResult.volume[0] = 42;
            len3 = 0;
        }

        index1 += len3 + 1;
        // IMPL is a fixed 3 bytes with no delimiter after it, so the index advances by
        // exactly 3.
        System.arraycopy(data, index1, parseResult.implementation, 0, 3);
        index1 += 3;

        // The order is fixed: 0 is SLAT, 1 is WLON, 2 is NLAT, 3 is ELON. Reordering
        // these branches changes which field each number lands in.
        for (int fieldIndex = 0; fieldIndex < 4; fieldIndex++) {
            int len;
            byte[] fieldBytes;
            if (!Iso8211Record.isDelimiter(data[index1])) {
                len = 0;
                do {
                    if (++len >= maxLen) {
                        return null;
                    }
                } while (!Iso8211Record.isDelimiter(data[index1 + len]));
                fieldBytes = new byte[len];
                System.arraycopy(data, index1, fieldBytes, 0, len);
            } else {
                // An empty coordinate is replaced by byte 48, which decodes to "0" and parses to
                // 0.0. That is the same value a non-numeric string gets in the catch branches
                // below.
                fieldBytes = new byte[]{48};
                len = 0;
            }

            // Each coordinate field ends with a delimiter, so index1 moves len + 1. After the loop
            // it points at CRCS.
            index1 += len + 1;
            String valueStr = ByteUtil.decodeUtf8(fieldBytes);
            if (fieldIndex == 0) {
                try {
                    parseResult.southLatitude = Double.valueOf(valueStr);
                } catch (Exception e) {
                    parseResult.southLatitude = 0.0;
                }
            } else if (fieldIndex == 1) {
                try {
                    parseResult.westLongitude = Double.valueOf(valueStr);
                } catch (Exception e) {
                    parseResult.westLongitude = 0.0;
                }
            } else if (fieldIndex == 2) {
                try {
                    parseResult.northLatitude = Double.valueOf(valueStr);
                } catch (Exception e) {
                    parseResult.northLatitude = 0.0;
                }
            } else if (fieldIndex == 3) {
                try {
                    parseResult.eastLongitude = Double.valueOf(valueStr);
                } catch (Exception e) {
                    parseResult.eastLongitude = 0.0;
                }
            }
        }

        int len4;
        if (!Iso8211Record.isDelimiter(data[index1])) {
            len4 = 0;
            do {
                if (++len4 >= maxLen) {
                    return null;
                }
            } while (!Iso8211Record.isDelimiter(data[index1 + len4]));
            parseResult.checksum = new byte[len4];
            System.arraycopy(data, index1, parseResult.checksum, 0, len4);
        } else {
            parseResult.checksum = new byte[1];
            parseResult.checksum[0] = 42;
            len4 = 0;
        }

        index1 += len4 + 1;
        // COMT is the last field read, so index1 is not advanced after it.
        if (!Iso8211Record.isDelimiter(data[index1])) {
            int len5 = 0;
            do {
                if (++len5 >= maxLen) {
                    return null;
                }
            } while (!Iso8211Record.isDelimiter(data[index1 + len5]));
            parseResult.comment = new byte[len5];
            System.arraycopy(data, index1, parseResult.comment, 0, len5);
        } else {
            parseResult.comment = new byte[1];
            parseResult.comment[0] = 42;
        }
        return parseResult;
    }

    /**
     * Each state carries a code from 1 to 7, in declaration order.
     */
    public enum LoadState {
        NOTLOADED(1),
        ONDISK(2),
        LOADED(3),
        HIDDEN(4),
        FAILED(5),
        DISCARDED(6),
        IS_LOADING(7);

        public int code;

        LoadState(int code) {
            this.code = code;
        }
    }

    /**
     * Filled by parseTables with one entry per field group, in group order. Callers pass it to
     * readFrames and readRecords together with the same groups array.
     */
    public RecordTable[] tables;

    /**
     * Checks that size bytes starting at field.offset lie inside data. It is written as offset <=
     * length - size so that the sum cannot overflow. Example: with 100 bytes of data and size 12,
     * offset 88 passes and offset 89 fails. It does not compare size with field.length.
     */
    private static boolean fieldFits(byte[] data, Iso8211Record.DataField field, int size) {
        return field.offset >= 0 && field.offset <= data.length - size;
    }

    /**
     * tagBlock holds recordCount 4-byte tags back to back, so tag i starts at byte 4i, and the
     * returned value is a field index into the group's fields. Returns the first match, or -1 if
     * there is none. Example: tags 0001, FRID, FOID give 2 for FOID. tagName must be at least 4
     * bytes long.
     */
    private static int indexOfTag(byte[] tagBlock, int recordCount, String tagName) {
        byte[] tagBytes = tagName.getBytes();
        int entry = -1;
        for (int i = 0; i < recordCount * 4; i += 4) {
            entry++;
            if (tagBlock[i] == tagBytes[0] && tagBlock[i + 1] == tagBytes[1] && tagBlock[i + 2] == tagBytes[2] && tagBlock[i + 3] == tagBytes[3]) {
                return entry;
            }
        }
        return -1;
    }

    /**
     * Builds feature.records from every table that has exactly one FRID field, and sets
     * feature.recordCount to the number of records actually stored. Returns false when any table has
     * more than one FRID or VRID entry, or when an FSPC or FFPC block cannot be read. A feature
     * with no frames is accepted only under the revision profile.
     */
    public static boolean readFrames(S57RecordUtil ru, byte[] data, Iso8211Record.FieldGroup[] groups, RecordTable[] tables, Feature feature) {
        // The profile code is masked with 255 so it is read as an unsigned byte value before it is
        // compared with the DatasetType codes.
        int dataset = feature.datasetInfo[0].profileCode & 255;
        // layouts is created only for the revision profile. Otherwise it stays null,
        // RecordReader's control readers then return null, and any FSPC or FFPC block makes this
        // method return false.
        RecordLayouts layouts = null;
        boolean isRevision = false;
        if (feature.datasetInfo[0].dataTypeCode == S57RecordUtil.ProfileType.ENC_Revision.code) {
            layouts = new RecordLayouts();
            isRevision = true;
        }
        // parseTables sets fridCount to (length - 1) / 12. A group whose FRID holds two or more
        // 12-byte records therefore rejects the whole call.
        int frameCount = 0;
        for (int t = 0; t < tables.length; t++) {
            if (tables[t].fridCount == 0) {
            } else if (tables[t].fridCount == 1) {
                frameCount++;
            } else {
                return false;
            }
        }
        // Groups with more than one VRID also reject the call here, even though this method builds
        // nothing from VRID.
        for (int t2 = 0; t2 < tables.length; t2++) {
            if (tables[t2].vridCount == 0) {
                continue;
            } else if (tables[t2].vridCount != 1) {
                return false;
            }
        }
        // With no FRID groups, only the revision profile counts as success, and feature.records is
        // left unchanged.
        if (frameCount == 0) {
            return isRevision;
        }
        // Sized for every FRID table, but records that are skipped later leave null slots at the
        // end. feature.recordCount, not the array length, gives how many are filled.
        feature.records = new S57RecordUtil.FeatureRecord[frameCount];
        int recordIndex = -1;
        for (int t3 = 0; t3 < tables.length; t3++) {
            if (tables[t3].fridCount == 1) {
                Iso8211Record.DataField[] fields = groups[t3].fields;
                int recordCount = tables[t3].recordCount;
                byte[] tagBlock = tables[t3].rawTags;
                // fridIndex is a position in this group's fields array, found through the tag
                // block built by parseTables. A group whose FRID is missing or runs past the end
                // of data is skipped, producing neither a record nor an error.
                int fridIndex = indexOfTag(tagBlock, recordCount, "FRID");
                // A record is 12 bytes. Byte 0 is RCNM, bytes 1-3 a 24-bit RCID, byte 5 PRIM, byte 6
                // GRUP, bytes 7-8 and 9-10 the 16-bit OBJL and RVER, and byte 11 RUIN. Byte 4 is
                // never read.
                if (fridIndex != -1 && fieldFits(data, fields[fridIndex], 12)) {
                    // FeatureRecord is an inner class of S57RecordUtil, so it has to be created
                    // through the ru instance.
                    S57RecordUtil.FeatureRecord record = ru.new FeatureRecord();
                    byte[] fieldData = data;
                    int offset = fields[fridIndex].offset;
                    int offset2 = offset + 1;
                    record.recordName = data[offset];
                    // readUInt24 reads bytes 1 to 3, and the cast to int holds any 24-bit value.
                    record.recordId = (int) ByteUtil.readUInt24(fieldData, offset2);
                    // Skips 4 bytes past the 24-bit id, so PRIM comes from offset+5, not offset+4.
                    int offset3 = offset2 + 4;
                    record.geometricPrimitive = data[offset3];
                    int offset4 = offset3 + 1;
                    record.group = data[offset4];
                    int offset5 = offset4 + 1;
                    record.objectClass = (short) ((int) ByteUtil.readUInt16(fieldData, offset5));
                    int offset6 = offset5 + 2;
                    record.version = (short) ((int) ByteUtil.readUInt16(fieldData, offset6));
                    record.updateInstruction = data[offset6 + 2];
                    // ENC datasets keep their object class. For INLENC, codes at or above
                    // LASTENC are translated through ChartConstants.toCode. For any other dataset,
                    // those codes collapse to NOINFO.
                    if (dataset != S57RecordUtil.DatasetType.ENC.code) {
                        if (dataset == S57RecordUtil.DatasetType.INLENC.code) {
                            if (record.objectClass >= ((short) ChartConstants.DepthArea.LASTENC.code)) {
                                record.objectClass = (short) ChartConstants.toCode(record.objectClass);
                            }
                        } else if (record.objectClass >= ((short) ChartConstants.DepthArea.LASTENC.code)) {
                            record.objectClass = (short) ChartConstants.DepthArea.NOINFO.code;
                        }
                    }
                    // After the dataset mapping, codes 161 to 299, 313 to 399, 403 to 499 and any
                    // code above NOINFO are forced to NOINFO. Example: 250 becomes NOINFO, while
                    // 160, 300 and 400 keep their values.
                    if ((record.objectClass > 160 && record.objectClass < 300) || ((record.objectClass > 312 && record.objectClass < 400) || ((record.objectClass > 402 && record.objectClass < 500) || record.objectClass > ((short) ChartConstants.DepthArea.NOINFO.code)))) {
                        record.objectClass = (short) ChartConstants.DepthArea.NOINFO.code;
                    }
                    S57RecordUtil.NodeLink[] nodes = null;
                    int spatialCount = 0;
                    S57RecordUtil.SpatialPointer[] spatialRefs = null;
                    S57RecordUtil.AttributeField[] attributes = null;
                    S57RecordUtil.ListAttribute[] listAttributes = null;
                    RecordLayouts.SpatialPointerControl spatialControl = null;
                    RecordLayouts.FeaturePointerControl featureControl = null;
                    // A group without a FOID of at least 8 readable bytes adds no record.
                    int foidIndex = indexOfTag(tagBlock, recordCount, "FOID");
                    if (foidIndex != -1 && fieldFits(data, fields[foidIndex], 8)) {
                        S57RecordUtil.ObjectKey keyData = ru.new ObjectKey();
                        int offset7 = fields[foidIndex].offset;
                        // The key packs three values in this argument order: the 16-bit value at
                        // FOID bytes 0-1, the 16-bit value at bytes 6-7, and the 24-bit value at
                        // bytes 2-4.
                        keyData.value = S57RecordUtil.packCodeKey((short) ByteUtil.readUInt16(data, offset7), (short) ByteUtil.readUInt16(data, offset7 + 6), ByteUtil.readUInt24(data, offset7 + 2));
                        // For each optional block, the group's count from parseTables decides
                        // whether it is read. A missing tag or a failed parse skips the whole
                        // group with continue, so the record is dropped but the method goes on.
                        // Only the FSPC and FFPC reads below return false.
                        if (tables[t3].featureCount > 0) {
                            int ffptIndex = indexOfTag(tagBlock, recordCount, "FFPT");
                            if (ffptIndex == -1) {
                                continue;
                            } else {
                                nodes = ru.parseNodeLinks(data, fields[ffptIndex]);
                                if (nodes == null) {
                                    continue;
                                }
                            }
                        }
                        if (tables[t3].fsptCount > 0) {
                            int fsptIndex = indexOfTag(tagBlock, recordCount, "FSPT");
                            if (fsptIndex == -1) {
                                continue;
                            } else {
                                spatialRefs = ru.parseSpatialPointers(data, fields[fsptIndex]);
                                if (spatialRefs == null) {
                                    continue;
                                } else {
                                    spatialCount = spatialRefs.length;
                                }
                            }
                        }
                        if (tables[t3].attrFeatureCount > 0) {
                            int attfIndex = indexOfTag(tagBlock, recordCount, "ATTF");
                            if (attfIndex == -1) {
                                continue;
                            } else {
                                attributes = ru.parseAttributes(data, fields[attfIndex]);
                                if (attributes == null) {
                                    continue;
                                }
                            }
                        }
                        if (tables[t3].natfCount > 0) {
                            int natfIndex = indexOfTag(tagBlock, recordCount, "NATF");
                            if (natfIndex == -1) {
                                continue;
                            } else {
                                listAttributes = ru.parseListAttributes(data, fields[natfIndex]);
                                if (listAttributes == null) {
                                    continue;
                                }
                            }
                        }
                        if (tables[t3].fspcCount > 0) {
                            int fspcIndex = indexOfTag(tagBlock, recordCount, "FSPC");
                            if (fspcIndex == -1) {
                                continue;
                            } else {
                                spatialControl = RecordReader.readSpatialPointerControl(data, fields[fspcIndex].offset, layouts);
                                if (spatialControl == null) {
                                    return false;
                                }
                            }
                        }
                        if (tables[t3].ffpcCount > 0) {
                            int ffpcIndex = indexOfTag(tagBlock, recordCount, "FFPC");
                            if (ffpcIndex == -1) {
                                continue;
                            } else {
                                featureControl = RecordReader.readFeaturePointerControl(data, fields[ffpcIndex].offset, layouts);
                                if (featureControl == null) {
                                    return false;
                                }
                            }
                        }
                        // All blocks are attached only after every read has succeeded, so a
                        // skipped group leaves no partial record in feature.records.
                        record.key = keyData;
                        record.nodes = nodes;
                        record.spatialRefs = spatialRefs;
                        record.attributes = attributes;
                        record.listAttributes = listAttributes;
                        record.spatialPointerControl = spatialControl;
                        record.featurePointerControl = featureControl;
                        // spatialCount holds the FSPT count, which is 0 when there is no FSPT
                        // block.
                        record.spatialCount = spatialCount;
                        // recordIndex starts at -1, so the next free slot is recordIndex + 1.
                        // Example: three FRID groups where the second is skipped fill slots 0 and
                        // 1, leave slot 2 null, and end with recordCount 2.
                        feature.records[recordIndex + 1] = record;
                        recordIndex++;
                    }
                }
            }
        }
        feature.recordCount = recordIndex + 1;
        return true;
    }

    /**
     * Orders vector records by objectKey, ascending. A null record compares as smaller than the
     * other argument.
     */
    public static Comparator<S57RecordUtil.ChartRecord> sortByRecordKey = new Comparator<S57RecordUtil.ChartRecord>() {
        @Override // java.util.Comparator
        public int compare(S57RecordUtil.ChartRecord record1, S57RecordUtil.ChartRecord record2) {
            if (record1 == null) {
                return -1;
            }
            if (record2 == null) {
                return 1;
            }
            if (record1.objectKey > record2.objectKey) {
                return 1;
            }
            if (record1.objectKey < record2.objectKey) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Builds feature.geometries from every table with exactly one VRID field and sets
     * feature.geometryCount to the stored count. Outside the revision profile the array is then sorted by
     * objectKey. Returns false on more than one VRID, a VRPT count mismatch, or an unreadable VRPC
     * or SGCC block.
     */
    public static boolean readRecords(S57RecordUtil ru, byte[] data, Iso8211Record.FieldGroup[] groups, RecordTable[] tables, Feature feature) {
        // As in readFrames, layouts exists only for the revision profile. Outside it, a VRPC or
        // SGCC block makes the readers return null and this method return false.
        RecordLayouts layouts = null;
        boolean isRevision = false;
        if (feature.datasetInfo[0].dataTypeCode == S57RecordUtil.ProfileType.ENC_Revision.code) {
            layouts = new RecordLayouts();
            isRevision = true;
        }
        // Counts VRID groups. vridCount is (length - 1) / 8, so a VRID holding two 8-byte records
        // returns false. FRID is not checked here.
        int count = 0;
        for (int t = 0; t < tables.length; t++) {
            if (tables[t].vridCount == 0) {
            } else if (tables[t].vridCount == 1) {
                count++;
            } else {
                return false;
            }
        }
        // With no VRID groups, only the revision profile succeeds, and feature.geometries is left
        // unchanged.
        if (count == 0) {
            return isRevision;
        }
        feature.geometries = new S57RecordUtil.ChartRecord[count];
        int recordIndex = -1;
        for (int t2 = 0; t2 < tables.length; t2++) {
            if (tables[t2].vridCount == 1) {
                Iso8211Record.DataField[] fields = groups[t2].fields;
                int recordCount = tables[t2].recordCount;
                byte[] tagBlock = tables[t2].rawTags;
                int vridIndex = indexOfTag(tagBlock, recordCount, "VRID");
                // A record is 8 bytes. Byte 0 is RCNM, bytes 1-3 a 24-bit RCID, bytes 5-6 the 16-bit
                // RVER, and byte 7 RUIN. Byte 4 is not read.
                if (vridIndex != -1 && fieldFits(data, fields[vridIndex], 8)) {
                    // Groups whose VRID is missing or extends past the end of data add no record.
                    // ChartRecord is an inner class of S57RecordUtil and is created through ru.
                    S57RecordUtil.ChartRecord record = ru.new ChartRecord();
                    byte[] fieldData = data;
                    int offset = fields[vridIndex].offset;
                    int offset2 = offset + 1;
                    record.recordName = data[offset];
                    long objectIndex = ByteUtil.readUInt24(fieldData, offset2);
                    // offset3 is offset + 5, because RVER follows the 24-bit RCID and the unread
                    // byte 4.
                    int offset3 = offset2 + 4;
                    record.version = (short) ((int) ByteUtil.readUInt16(fieldData, offset3));
                    record.updateInstruction = data[offset3 + 2];
                    // recordId holds the group index t2, not the RCID read above. The RCID goes
                    // into objectKey together with RCNM.
                    record.recordId = t2;
                    record.objectKey = S57RecordUtil.packFlagAndKey(record.recordName, objectIndex);
                    S57RecordUtil.AttributeEntry[] attributes = null;
                    int attrCount = 0;
                    S57RecordUtil.SpatialRecord[] spatialRecords = null;
                    int pointCount = 0;
                    S57RecordUtil.Vertex2[] points = null;
                    int vertexCount = 0;
                    S57RecordUtil.Vertex3[] vertices = null;
                    int parentCount = 0;
                    RecordLayouts.VectorPointerControl pointerControl = null;
                    RecordLayouts.CoordinateControl coordinateControl = null;
                    // Each optional block follows the same rule as in readFrames: a missing tag or
                    // a failed parse skips the group with continue. Only the VRPC and SGCC reads
                    // return false.
                    if (tables[t2].attrValueCount > 0) {
                        int attvIndex = indexOfTag(tagBlock, recordCount, "ATTV");
                        if (attvIndex == -1) {
                            continue;
                        } else {
                            attributes = ru.parseAttributeEntries(data, fields[attvIndex]);
                            if (attributes == null) {
                                continue;
                            } else {
                                attrCount = attributes.length;
                            }
                        }
                    }
                    if (tables[t2].vrptCount > 0) {
                        int vrptIndex = indexOfTag(tagBlock, recordCount, "VRPT");
                        if (vrptIndex == -1) {
                            continue;
                        } else {
                            spatialRecords = ru.parseSpatialRecords(data, fields[vrptIndex]);
                            if (spatialRecords == null) {
                                continue;
                            } else {
                                pointCount = spatialRecords.length;
                                // parseTables counted VRPT as (length - 1) / 9, and a parsed entry
                                // count that differs makes the whole call fail. Example: a 19-byte
                                // VRPT counts 2 and must parse to 2 entries.
                                if (tables[t2].vrptCount != pointCount) {
                                    return false;
                                }
                            }
                        }
                    }
                    if (tables[t2].sg2dCount > 0) {
                        int sg2dIndex = indexOfTag(tagBlock, recordCount, "SG2D");
                        if (sg2dIndex == -1) {
                            continue;
                        } else {
                            points = ru.parsePoints(data, fields[sg2dIndex]);
                            if (points == null) {
                                continue;
                            } else {
                                vertexCount = points.length;
                            }
                        }
                    }
                    if (tables[t2].sg3dCount > 0) {
                        int sg3dIndex = indexOfTag(tagBlock, recordCount, "SG3D");
                        if (sg3dIndex == -1) {
                            continue;
                        } else {
                            vertices = ru.parseVertices(data, fields[sg3dIndex]);
                            if (vertices == null) {
                                continue;
                            } else {
                                parentCount = vertices.length;
                            }
                        }
                    }
                    if (tables[t2].vrpcCount > 0) {
                        int vrpcIndex = indexOfTag(tagBlock, recordCount, "VRPC");
                        if (vrpcIndex == -1) {
                            continue;
                        } else {
                            pointerControl = RecordReader.readVectorPointerControl(data, fields[vrpcIndex].offset, layouts);
                            if (pointerControl == null) {
                                return false;
                            }
                        }
                    }
                    if (tables[t2].sgccCount > 0) {
                        int sgccIndex = indexOfTag(tagBlock, recordCount, "SGCC");
                        if (sgccIndex == -1) {
                            continue;
                        } else {
                            coordinateControl = RecordReader.readCoordinateControl(data, fields[sgccIndex].offset, layouts);
                            if (coordinateControl == null) {
                                return false;
                            }
                        }
                    }
                    record.attributes = attributes;
                    record.spatialRecords = spatialRecords;
                    record.points = points;
                    record.vertices = vertices;
                    record.pointerControl = pointerControl;
                    record.coordinateControl = coordinateControl;
                    // Counts of the ATTV entries, VRPT entries, SG2D points and SG3D vertices.
                    record.attributeCount = attrCount;
                    record.spatialRecordCount = pointCount;
                    record.pointCount = vertexCount;
                    record.vertexCount = parentCount;
                    feature.geometries[recordIndex + 1] = record;
                    recordIndex++;
                }
            }
        }
        // geometryCount, not the array length, tells how many slots were filled.
        feature.geometryCount = recordIndex + 1;
        // Outside the revision profile the whole array is sorted by objectKey, so the order no
        // longer follows the groups. recordId still gives each record's group index.
        if (!isRevision) {
            Arrays.sort(feature.geometries, sortByRecordKey);
        }
        return true;
    }

    /**
     * Per-group summary built by parseTables. rawTags holds 4 bytes per field, offsets holds each
     * field's offset, and entryCounts holds each field's count. Each named counter stores the
     * count for one tag. If a tag repeats in the same group, the counter keeps the count of its
     * last occurrence.
     */
    public final class RecordTable {
        public int recordCount;
        public short revisionFlag;
        public byte[] rawTags;
        public int[] offsets;
        public short featureCount;
        public int[] entryCounts;
        public short attrFeatureCount;
        public short natfCount;
        public short attrValueCount;
        public short sg2dCount;
        public short sg3dCount;
        public short vridCount;
        public short fridCount;
        public short fsptCount;
        public short foidCount;
        public short vrptCount;
        public short sgccCount;
        public short vrpcCount;
        public short ffpcCount;
        public short fspcCount;
    }

    /**
     * Orders frames by recordId, ascending. A null frame compares as smaller.
     */
    public static Comparator<S57RecordUtil.FeatureRecord> sortFrameByKey = new Comparator<S57RecordUtil.FeatureRecord>() {
        @Override // java.util.Comparator
        public int compare(S57RecordUtil.FeatureRecord record1, S57RecordUtil.FeatureRecord record2) {
            if (record1 == null) {
                return -1;
            }
            if (record2 == null) {
                return 1;
            }
            if (record1.recordId > record2.recordId) {
                return 1;
            }
            if (record1.recordId < record2.recordId) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Orders feature records by key.value, ascending. It has no null checks, so every record
     * compared must be non-null and have a key.
     */
    public static Comparator<S57RecordUtil.FeatureRecord> sortFrameByOid = new Comparator<S57RecordUtil.FeatureRecord>() {
        @Override // java.util.Comparator
        public int compare(S57RecordUtil.FeatureRecord record1, S57RecordUtil.FeatureRecord record2) {
            if (record1.key.value > record2.key.value) {
                return 1;
            }
            if (record1.key.value < record2.key.value) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Sorts pairs by second, largest first, and equal values compare as 0. Example: seconds 5, 9,
     * 2 sort as 9, 5, 2.
     */
    public static Comparator<IntPair> sortByScoreDesc = new Comparator<IntPair>() {
        @Override // java.util.Comparator
        public int compare(IntPair obj1, IntPair obj2) {
            if (obj1.second < obj2.second) {
                return 1;
            }
            if (obj1.second > obj2.second) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Replaces tables on every call with one RecordTable per group, so its length matches the
     * groups passed in. Returns false as soon as one field has a tag shorter than 4 bytes or a
     * variable-length count outside 1 to 32767. In that case tables is left partly filled.
     */
    public final boolean parseTables(byte[] data, Iso8211Record.FieldGroup[] groups) {
        int fieldSize;
        try {
            this.tables = new RecordTable[groups.length];
        } catch (Exception ex) {
            new StringBuilder().append(ex.toString()).append(" length=").append(groups.length);
            return false;
        }
        for (int g = 0; g < groups.length; g++) {
            Iso8211Record.DataField[] fields = groups[g].fields;
            this.tables[g] = new RecordTable();
            this.tables[g].rawTags = new byte[fields.length * 4];
            this.tables[g].offsets = new int[fields.length];
            this.tables[g].entryCounts = new int[fields.length];
            this.tables[g].recordCount = fields.length;
            this.tables[g].revisionFlag = 0;
            this.tables[g].featureCount = 0;
            this.tables[g].natfCount = 0;
            this.tables[g].attrFeatureCount = 0;
            this.tables[g].attrValueCount = 0;
            this.tables[g].sg2dCount = 0;
            this.tables[g].sg3dCount = 0;
            this.tables[g].vridCount = 0;
            this.tables[g].fridCount = 0;
            this.tables[g].fsptCount = 0;
            this.tables[g].foidCount = 0;
            this.tables[g].vrptCount = 0;
            this.tables[g].sgccCount = 0;
            this.tables[g].vrpcCount = 0;
            this.tables[g].ffpcCount = 0;
            this.tables[g].fspcCount = 0;
            int f = 0;
            while (f < fields.length) {
                byte[] fieldData = fields[f].tag;
                // rawTags takes exactly 4 bytes per field, so a shorter tag cannot be stored and
                // stops the parse.
                if (fieldData == null || fieldData.length < 4) {
                    return false;
                }
                // The whole tag is decoded, so a tag longer than 4 bytes matches none of the names
                // below and counts 0.
                String name = ByteUtil.decodeUtf8(fieldData);
                this.tables[g].offsets[f] = fields[f].offset;
                System.arraycopy(fieldData, 0, this.tables[g].rawTags, f * 4, 4);
                // Tag 0001 sets the group's revisionFlag and records an entry count of 1.
                if (name.equals("0001")) {
                    this.tables[g].revisionFlag = 1;
                    fieldSize = 1;
                } else if (name.equals("FFPT")) {
                    // FFPT, ATTF, NATF and ATTV have variable-length entries, so each uses its own
                    // S57RecordUtil counter. The bounds checks keep the count positive and within
                    // a short.
                    fieldSize = S57RecordUtil.countRecordFields(data, fields[f]);
                    if (fieldSize <= 0) {
                        return false;
                    }
                    if (fieldSize > 32767) {
                        return false;
                    }
                    this.tables[g].featureCount = (short) fieldSize;
                } else if (name.equals("ATTF")) {
                    fieldSize = S57RecordUtil.countRecordFieldsLoose(data, fields[f]);
                    if (fieldSize <= 0) {
                        return false;
                    }
                    if (fieldSize > 32767) {
                        return false;
                    }
                    this.tables[g].attrFeatureCount = (short) fieldSize;
                } else if (name.equals("NATF")) {
                    fieldSize = S57RecordUtil.countTerminatedFields(data, fields[f]);
                    if (fieldSize <= 0) {
                        return false;
                    }
                    if (fieldSize > 32767) {
                        return false;
                    }
                    this.tables[g].natfCount = (short) fieldSize;
                } else if (name.equals("ATTV")) {
                    fieldSize = S57RecordUtil.countFieldsStrict(data, fields[f]);
                    if (fieldSize <= 0) {
                        return false;
                    }
                    if (fieldSize > 32767) {
                        return false;
                    }
                    this.tables[g].attrValueCount = (short) fieldSize;
                } else if (name.equals("SG2D")) {
                    // Fixed-size fields: length - 1 leaves out the last byte, and the rest is
                    // divided by the entry size. Example: a 25-byte SG2D gives 24 / 8 = 3 points,
                    // and a 13-byte FRID gives 1.
                    fieldSize = (fields[f].length - 1) / 8;
                    this.tables[g].sg2dCount = (short) fieldSize;
                } else if (name.equals("SG3D")) {
                    fieldSize = (fields[f].length - 1) / 12;
                    this.tables[g].sg3dCount = (short) fieldSize;
                } else if (name.equals("VRID")) {
                    fieldSize = (fields[f].length - 1) / 8;
                    this.tables[g].vridCount = (short) fieldSize;
                } else if (name.equals("FRID")) {
                    fieldSize = (fields[f].length - 1) / 12;
                    this.tables[g].fridCount = (short) fieldSize;
                } else if (name.equals("FSPT")) {
                    fieldSize = (fields[f].length - 1) / 8;
                    this.tables[g].fsptCount = (short) fieldSize;
                } else if (name.equals("FOID")) {
                    fieldSize = (fields[f].length - 1) / 8;
                    this.tables[g].foidCount = (short) fieldSize;
                } else if (name.equals("VRPT")) {
                    fieldSize = (fields[f].length - 1) / 9;
                    this.tables[g].vrptCount = (short) fieldSize;
                } else if (name.equals("SGCC")) {
                    // The four control fields use the sizes from RecordLayouts, 5 bytes each, so
                    // an 11-byte SGCC gives 2.
                    fieldSize = (fields[f].length - 1) / RecordLayouts.coordinateControlSize;
                    this.tables[g].sgccCount = (short) fieldSize;
                } else if (name.equals("VRPC")) {
                    fieldSize = (fields[f].length - 1) / RecordLayouts.vectorPointerControlSize;
                    this.tables[g].vrpcCount = (short) fieldSize;
                } else if (name.equals("FFPC")) {
                    fieldSize = (fields[f].length - 1) / RecordLayouts.featurePointerControlSize;
                    this.tables[g].ffpcCount = (short) fieldSize;
                } else if (name.equals("FSPC")) {
                    fieldSize = (fields[f].length - 1) / RecordLayouts.spatialPointerControlSize;
                    this.tables[g].fspcCount = (short) fieldSize;
                } else {
                    // Any other tag gets an entry count of 0.
                    fieldSize = 0;
                }
                // entryCounts keeps a count for every field, including tags that have no named
                // counter.
                this.tables[g].entryCounts[f] = fieldSize;
                f++;
            }
        }
        return true;
    }
}
