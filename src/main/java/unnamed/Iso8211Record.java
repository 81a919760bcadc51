package unnamed;

public final class Iso8211Record
{
	/**
	 * This class represents an ISO8211 delimiter.
	 */
	public static enum Delimiter
	{
		FIELD_TERMINATOR(0x1E),
		UNIT_SEPARATOR(0x1F),
		DELETE(0x7F);

		/**
		 * Numeric byte value of the delimiter; isDelimiter compares it with a byte masked to
		 * 0..255.
		 */
		public int id;

		Delimiter(int id)
		{
			this.id = id;
		}
	};

	/**
	 * Sizes of the leader parts, 5+7+5+3 bytes plus four one-byte flags, add up to the 24-byte
	 * leader.
	 */
	public final class Leader
	{
		public byte[] recordLength;
		public byte[] identification;
		public byte[] baseAddress;
		public byte[] extendedCharSet;
		public LeaderFlags flags;

		public Leader()
		{
			recordLength = new byte[5];
			identification = new byte[7];
			baseAddress = new byte[5];
			extendedCharSet = new byte[3];
			flags = new LeaderFlags();
		}
	}

	public final class LeaderFlags
	{
		public byte fieldLengthWidth;
		public byte fieldPositionWidth;
		public byte reserved;
		public byte fieldTagWidth;
	}

	public final class Field
	{
		public byte[] tag;
		public byte[] length;
		public byte[] position;
		public int index;
		public int offset;
	}

	/**
	 * One field of a data record resolved against its record: the 4 tag bytes, the absolute
	 * offset of its first data byte in the file array, and its length including the field
	 * terminator.
	 */
	public final class DataField
	{
		public byte[] tag;
		public int offset;
		public int length;
	}

	public final class FieldGroup
	{
		public Leader leader;
		public DataField[] fields;
	}

	/**
	 * Offset just past the 24-byte leader, set by a successful leader parse.
	 */
	public int headerEnd;
	public Field[] fields;

	/**
	 * Length in bytes of the field directory, without its terminator.
	 */
	public int scanned;
	public int recordIndex;
	public int recordOffset;


	/**
	 * Tells whether the byte is a unit separator or a field terminator.
	 */
	public static boolean isDelimiter(byte b)
	{
		// Masking keeps bytes at or above 0x80 from turning negative before the comparison.
		int ub = (int)b & 0xFF;
		return (ub == Delimiter.UNIT_SEPARATOR.id)
			|| (ub == Delimiter.FIELD_TERMINATOR.id);
	}

	/**
	 * Checks that the DSID, DSSI and DSPM fields occur at most once each,
	 * parse, and hold the supported topology level and coordinate convention.
	 */
	public static boolean validateRecords(S57RecordUtil ru, byte[] data,
		FieldGroup[] record, Feature cr)
	{
		int dsidCount = 0, dsspCount = 0, dspmCount = 0;

		// Null inputs fail rather than throw; an empty record array yields true.
		if(record == null || data == null || cr == null)
		{
			return false;
		}

		boolean hasDsid = false;
		boolean hasDsp = false;
		boolean hasDsm = false;

		for(FieldGroup fs : record)
		{
			DataField[] field = fs.fields;
			for(int x=0; x<field.length; ++x)
			{
				// Checking the first tag byte skips the string decode for tags that cannot match.
				if((char)field[x].tag[0] == 'D')
				{
					String tag = ByteUtil.decodeUtf8(field[x].tag);

					if(tag.equals("DSID"))
					{
						++dsidCount;
						hasDsid = true;

						// A second DSID makes the whole check fail, even if the first one was
						// valid.
						if(dsidCount != 1)
						{
							return false;
						}

						if(!ru.parseCatalogueEntries(data, field[x],
							cr))
						{
							return false;
						}

						// Reads the first fill style's code as unsigned before comparing it with
						// the dataset type codes.
						int type = (int)cr.datasetInfo[0].profileCode & 0xFF;
						S57RecordUtil.DatasetType dt =
							S57RecordUtil.DatasetType.ENC;

						if(type == S57RecordUtil.DatasetType.ENC.code
							|| type == S57RecordUtil.DatasetType.INLENC.code)
						{
							dt = S57RecordUtil.DatasetType.ENC;
						}
						else
						{
							dt = S57RecordUtil.DatasetType.BIENC;
						}
					}
					else if(tag.equals("DSSI"))
					{
						++dsspCount;
						hasDsp = true;

						if(dsspCount != 1)
						{
							return false;
						}

						if(!ru.parseStructureRecords(data, field[x], cr))
						{
							return false;
						}

						// Only the chain-node topology level is accepted.
						if(cr.structureInfo[0].topology != S57RecordUtil
							.TopologyLevel.chain_node.code)
						{
							return false;
						}
					}
					else if(tag.equals("DSPM"))
					{
						++dspmCount;
						hasDsm = true;

						if(dspmCount != 1)
						{
							return false;
						}

						if(!ru.parseParameterRecord(data, field[x], cr))
						{
							return false;
						}

						// Only the LL coordinate convention is accepted.
						if(cr.cellInfo[0].coordinateUnit != S57RecordUtil
							.CoordinateUnit.LL.code)
						{
							return false;
						}
					}
				}
			}

			// Stops scanning further groups once all three fields have been seen; later duplicates
			// are then not detected.
			if(hasDsid && hasDsp && hasDsm)
			{
				break;
			}
		}

		// Missing DSID, DSSI or DSPM fields do not cause failure here.
		return true;
	}

	/**
	 * Parses the 24-byte record leader starting at the given offset.
	 */
	public final boolean parseLeader(byte[] data, int offset,
		Leader l)
	{
		int beginOffset = offset;

		// Requires all 24 leader bytes to lie inside the array, so the copies and flag reads below
		// cannot run past its end.
		if(offset < 0 || offset > data.length - 24)
		{
			return false;
		}

		System.arraycopy(data, offset, l.recordLength, 0,
			l.recordLength.length);

		offset += l.recordLength.length;

		System.arraycopy(data, offset, l.identification, 0,
			l.identification.length);

		offset += l.identification.length;

		System.arraycopy(data, offset, l.baseAddress, 0,
			l.baseAddress.length);

		offset += l.baseAddress.length;

		System.arraycopy(data, offset, l.extendedCharSet, 0,
			l.extendedCharSet.length);

		offset += l.extendedCharSet.length;
		l.flags.fieldLengthWidth = data[offset];
		l.flags.fieldPositionWidth = data[offset+1];
		l.flags.reserved = data[offset+2];
		l.flags.fieldTagWidth = data[offset+3];

		offset += 4;

		String identStr = ByteUtil.decodeUtf8(l.identification);

		// Only these two identification strings are accepted.
		boolean basicIdOK = identStr.equals("3LE1 09")
			|| identStr.equals(" D     ");

		if(!basicIdOK)
		{
			return false;
		}

		// Guards that the fixed part widths still total 24 bytes.
		if(offset - beginOffset != 24)
		{
			return false;
		}

		// headerEnd is updated only on success; a failed parse leaves its previous value.
		headerEnd = offset;

		return true;
	}

	/**
	 * Splits the field directory at offset into entries of tag, length and position, each width
	 * taken from the leader flags. Returns false on any inconsistency, leaving fields null.
	 */
	public final boolean parseFieldEntries(byte[] data, Leader l, int offset)
	{
		// Resets state first so a failed parse never leaves fields from an earlier record.
		fields = null;
		scanned = 0;

		// Scan for field directory terminator.
		boolean ok = false;

		for(int sc=offset; sc<data.length; ++sc)
		{
			// The comparison is done on the signed byte, which works here because 0x1E is below
			// 0x80.
			if(data[sc] == Delimiter.FIELD_TERMINATOR.id)
			{
				ok = true;
				break;
			}

			++scanned;
		}

		if(!ok)
		{
			return false;
		}

		// The directory must end one byte before the base address.
		int baseAddr = ByteUtil.parseUnsignedInt(l.baseAddress);
		final int leaderLen = 24;

		// Example: a base address of 61 with a 24-byte leader means a directory of 36 bytes
		// followed by its terminator.
		if(baseAddr - leaderLen - 1 != scanned)
		{
			return false;
		}

		// Must contain _something_.
		if(scanned == 0)
		{
			return false;
		}

		// Directory entry width from the tag/length/position widths.
		int tagWidth = ByteUtil.digitValue(l.flags.fieldTagWidth);
		int lengthWidth = ByteUtil.digitValue(l.flags.fieldLengthWidth);
		int positionWidth = ByteUtil.digitValue(l.flags.fieldPositionWidth);

		// digitValue yields 0 for a flag byte that is not a digit.
		if(tagWidth <= 0 || lengthWidth <= 0 || positionWidth <= 0)
		{
			return false;
		}

		int dirWidth = tagWidth + lengthWidth + positionWidth;

		if(dirWidth <= 0)
		{
			return false;
		}

		// A directory that does not divide into whole entries is rejected; for example, 36 bytes
		// with widths 4+3+4=11 fails.
		if(scanned % dirWidth != 0)
		{
			return false;
		}

		// Now we know the number of fields in the record and the size of each.
		fields = new Field[scanned / dirWidth];

		int fieldIndex = -1;

		for(int fieldOffs=offset; fieldOffs<offset+scanned; fieldOffs+=dirWidth)
		{
			++fieldIndex;
			fields[fieldIndex] = new Field();

			fields[fieldIndex].tag = new byte[tagWidth];
			fields[fieldIndex].length = new byte[lengthWidth];
			fields[fieldIndex].position = new byte[positionWidth];

			System.arraycopy(data, fieldOffs, fields[fieldIndex].tag, 0,
				tagWidth);

			int lengthOffs = fieldOffs + tagWidth;
			System.arraycopy(data, lengthOffs, fields[fieldIndex].length, 0,
				lengthWidth);

			System.arraycopy(data, lengthOffs + lengthWidth,
				fields[fieldIndex].position, 0, positionWidth);
		}

		return true;
	}
}
