/*
 * Reads the 5-byte pointer and coordinate control structures for RecordParser, and merges an
 * update record's attributes into a target record. Each control reader takes a RecordLayouts
 * instance, which it needs to create the inner class. It reads one update-instruction byte
 * followed by two 16-bit values with ByteUtil.readUInt16.
 */
package unnamed;

/**
 * Reads record entries from byte arrays and merges chart record attributes.
 */
public final class RecordReader {

	/**
	 * Returns null when the object cannot be created, including when layouts is null; the three
	 * readers below behave the same way. Reads bytes offset through offset + 4.
	 */
	public static RecordLayouts.FeaturePointerControl readFeaturePointerControl(byte[] data, int offset, RecordLayouts layouts){
		RecordLayouts.FeaturePointerControl rec = null;
		try{
			rec = layouts.new FeaturePointerControl();
		}catch(Exception e){
			return rec;
		}
		rec.updateInstruction = data[offset];offset++;
		rec.index = (short)ByteUtil.readUInt16(data,offset);offset += 2;
		rec.count = (short)ByteUtil.readUInt16(data,offset);
		return rec;
	}

	public static RecordLayouts.SpatialPointerControl readSpatialPointerControl(byte[] data, int offset, RecordLayouts layouts){
		RecordLayouts.SpatialPointerControl rec = null;
		try{
			rec = layouts.new SpatialPointerControl();
		}catch(Exception e){
			return rec;
		}
		rec.updateInstruction = data[offset];offset++;
		rec.index = (short)ByteUtil.readUInt16(data,offset);offset += 2;
		rec.count = (short)ByteUtil.readUInt16(data,offset);
		return rec;
	}

	public static RecordLayouts.CoordinateControl readCoordinateControl(byte[] data, int offset, RecordLayouts layouts){
		RecordLayouts.CoordinateControl rec = null;
		try{
			rec = layouts.new CoordinateControl();
		}catch(Exception e){
			return rec;
		}
		rec.updateInstruction = data[offset];offset++;
		rec.index = (short)ByteUtil.readUInt16(data,offset);offset += 2;
		rec.count = (short)ByteUtil.readUInt16(data,offset);
		return rec;
	}

	public static RecordLayouts.VectorPointerControl readVectorPointerControl(byte[] data, int offset, RecordLayouts layouts){
		RecordLayouts.VectorPointerControl rec = null;
		try{
			rec = layouts.new VectorPointerControl();
		}catch(Exception e){
			return rec;
		}
		rec.updateInstruction = data[offset];offset++;
		rec.index = (short)ByteUtil.readUInt16(data,offset);offset += 2;
		rec.count = (short)ByteUtil.readUInt16(data,offset);
		return rec;
	}

	/**
	 * Applies the attributes of an update record to the target record:
	 * unknown attributes are inserted, DELETE values remove them, other values replace them.
	 */
	public static boolean mergeFeatures(S57RecordUtil.ChartRecord source, S57RecordUtil.ChartRecord target) {
		S57RecordUtil.AttributeEntry[] targetAttrs = target.attributes;
		S57RecordUtil.AttributeEntry[] srcAttrs = source.attributes;
		int newLength;

		// An update with no attributes leaves the target's attributes unchanged.
		if (srcAttrs == null) {
			return true;
		}

		// First record
		if (targetAttrs == null) {
			// When the target has no attributes, it takes the source array itself, so both records
			// then share that array.
			target.attributes = srcAttrs;
			newLength = target.attributes.length;
		} else {
			int srcAttrCount = srcAttrs.length;
			S57RecordUtil.AttributeEntry[] dstAttrs = target.attributes;

			// dstAttrs is reassigned after each insert or removal, so later source entries are
			// matched against the updated array. Codes compare as unsigned 16-bit values.
			for (int srcIdx = 0; srcIdx < srcAttrCount; srcIdx++) {
				int attrCode = srcAttrs[srcIdx].attributeCode & 0xFFFF;
				int matchIndex = -1;
				boolean found = false;

				int dstLength = dstAttrs.length;
				for (int i = 0; i < dstLength; i++) { // scan target
					if (attrCode == (dstAttrs[i].attributeCode & 0xFFFF)) {
						found = true;
						matchIndex = i;
						break;
					}
				}

				if (!found) {
					// add a New Field
					dstAttrs = S57RecordUtil.insertEntrySorted(dstAttrs, srcAttrs, srcIdx);
					target.attributes = dstAttrs;
				} else {

					// Modifying a field
					if (srcAttrs[srcIdx].attributeValue != null) {
						// A matched entry whose value starts with the DELETE delimiter is removed.
						// A matched entry whose source value is null is left unchanged. A replaced
						// value shares the source's array.
						if (srcAttrs[srcIdx].attributeValue[0] == Iso8211Record.Delimiter.DELETE.id) {
							// Delete field
							dstAttrs = S57RecordUtil.removeEntryAt(dstAttrs, matchIndex);
							target.attributes = dstAttrs;
						} else {
							// modifying a field
							dstAttrs[matchIndex].attributeValue = srcAttrs[srcIdx].attributeValue;
						}
					}
				}
			}

			// Covers a merge that leaves target.attributes null by setting the count to 0.
			if (target.attributes == null) {
				target.attributeCount = 0;
				return true;
			}
			newLength = target.attributes.length;
		}

		// attributeCount is set after merging. The method always returns true.
		target.attributeCount = newLength;
		return true;
	}
}
