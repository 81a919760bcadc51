package unnamed;

public final class RecordParser {

    /**
     * Returns the bytes from after the 12-byte key and id up to the next delimiter, without the
     * delimiter. A delimiter in the first position gives the one-byte placeholder 42 instead of an
     * empty array.
     */
    public static byte[] readField(byte[] data, Iso8211Record.Field2 field2) {
        // skip the 2-byte key and the 10-byte id
        int index = field2.offset + 2 + 10;
        if (Iso8211Record.isDelimiter(data[index])) {
            // an empty field is returned as "*"
            return new byte[]{42};
        }
        int index2 = 0;
        do {
            index2++;
            // The scan is bounded by the field length, so a field with no delimiter inside that
            // length yields null rather than reading past it.
            if (index2 >= field2.length) {
                return null;
            }
        } while (!Iso8211Record.isDelimiter(data[index + index2]));
        byte[] result = new byte[index2];
        System.arraycopy(data, index, result, 0, index2);
        return result;
    }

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
    public final ParsedRecord parseEntry(byte[] data, Iso8211Record.Field2 field2) {
        int index = field2.offset;
        int maxLen = field2.length;
        ParsedRecord parseResult;
        try {
            parseResult = new ParsedRecord();
        } catch (Exception e) {
            return null;
        }

        int index1;
        byte[] buffer = new byte[10];
        // The key is 2 bytes and the id is 10 bytes, so the first delimited field starts at start
        // + 12.
        System.arraycopy(data, index, parseResult.recordName, 0, 2);
        index1 = index + 2;
        System.arraycopy(data, index1, buffer, 0, 10);
        // Leading zeros are stripped before parsing. For example "0000000042" becomes "42", and an
        // all-zero id becomes an empty string, which is reset to "0" below.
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

        index1 += 10;
        int len1;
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
            // An empty field is stored as the single byte 42. len1 stays 0, so the step below
            // moves past the delimiter only.
            parseResult.fileName = new byte[1];
            parseResult.fileName[0] = 42;
            len1 = 0;
        }

        // Each step adds the field length plus one, to skip the delimiter that ends the field.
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
                // Empty numeric fields become the byte 48, so they parse to 0.0 rather than
                // throwing.
                fieldBytes = new byte[]{48};
                len = 0;
            }

            // Fields that fail to parse become 0.0, so a malformed number and a zero value look
            // the same to callers.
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
        // The last field is not followed by an index update, so anything after it in the field is
        // ignored.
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
     * Each state carries a fixed integer code from 1 to 7. Anything stored or compared by code
     * depends on these values staying as they are.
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
}
