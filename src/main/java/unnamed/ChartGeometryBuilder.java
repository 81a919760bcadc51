/*
 * Walks the point, line and area features of a chart in that order and resolves each spatial
 * reference to an edge record and its two bounding nodes, using binary search over geometry
 * records sorted by object key. Node coordinates go into three shared work points: begin, end and
 * ring start. Consecutive edges are compared to decide whether they join, and a joined edge whose
 * far node lies nearer the previous end is flipped and processed again. Resolved indices and
 * directions are written back into the spatial references while per-feature depths are summed. All
 * working state is static, so calls must not overlap.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orients and joins the edges referenced by chart features.
 */
public final class ChartGeometryBuilder
{
	/**
	 * Slot 0 holds where traversal of the current edge starts, slot 1 where it ends, and slot 2
	 * the first node of the open ring; allocated on the first call and reused afterwards.
	 */
	private static WorkPoint[] workBuffers;

	private static S57RecordUtil reader = new S57RecordUtil();

	/**
	 * Lookup key reused for binary searches of edge records.
	 */
	private static S57RecordUtil.ChartRecord searchKey = reader.new ChartRecord();

	/**
	 * Lookup key reused for binary searches of the nodes bounding an edge.
	 */
	private static S57RecordUtil.ChartRecord probeKey = reader.new ChartRecord();

	private static S57RecordUtil.FeatureRecord scratchHolder = reader.new FeatureRecord();

	/**
	 * Record indices of the begin and end nodes of the current edge.
	 */
	private static int[] lastIndices = new int[2];

	/**
	 * Record indices of the begin and end nodes of the previous edge.
	 */
	private static int[] scratchIndices = new int[2];

	private static int counter = 0;

	private static PackedPoint[] cache = new PackedPoint[1];

	/**
	 * Orders records by object key; null sorts first.
	 */
	public static Comparator<S57RecordUtil.ChartRecord> keyComparator
		= new Comparator()
	{
		@Override
		public final int compare(Object a, Object b)
		{
			S57RecordUtil.ChartRecord left = (S57RecordUtil.ChartRecord)a;
			S57RecordUtil.ChartRecord right = (S57RecordUtil.ChartRecord)b;

			// A null on the left gives -1 before any key is read, so two nulls compare as -1
			// rather than 0.
			if(left == null)
			{
				return -1;
			}

			if(right == null)
			{
				return 1;
			}

			if(left.objectKey > right.objectKey)
			{
				return 1;
			}
			else if(left.objectKey < right.objectKey)
			{
				return -1;
			}

			return 0;
		}
	};

	/**
	 * Orders feature records by their key value.
	 */
	public static Comparator<S57RecordUtil.FeatureRecord> entryComparator
		= new Comparator()
	{
		@Override
		public final int compare(Object a, Object b)
		{
			S57RecordUtil.FeatureRecord left = (S57RecordUtil.FeatureRecord)a;
			S57RecordUtil.FeatureRecord right = (S57RecordUtil.FeatureRecord)b;

			// There is no null check here, so a null record or key throws NullPointerException.
			if(left.key.value > right.key.value)
			{
				return 1;
			}
			else if(left.key.value < right.key.value)
			{
				return -1;
			}

			return 0;
		}
	};

	/**
	 * Resolves and orients the edges of all point, line and area features.
	 * Returns the largest per-feature total of the edges' depth values, each
	 * counted plus two.
	 */
	public static int computeDepthLimit(Feature cr)
	{
		// Raw node coordinates are divided by this factor before they are stored in the work
		// points.
		double recordScale = cr.scales.coordinateFactor;

		int objectFlag = S57RecordUtil.GeometricPrimitive.NA.code;

		if(workBuffers == null)
		{
			workBuffers = new WorkPoint[3];

			for(int x=0; x<workBuffers.length; ++x)
			{
				workBuffers[x] = new WorkPoint();
			}
		}

		if(scratchHolder.key == null)
		{
			scratchHolder.key = reader.new ObjectKey();
		}

		// Carries across features and passes and never decreases, so the result is the largest
		// per-feature running sum.
		int totalDepth = 0;

		// Points first, then lines, then areas.
		for(int pass=0; pass<3; ++pass)
		{
			if(pass == 0)
			{
				objectFlag = S57RecordUtil.GeometricPrimitive.Point.code;
			}
			else if(pass == 1)
			{
				objectFlag = S57RecordUtil.GeometricPrimitive.Line.code;
			}
			else if(pass == 2)
			{
				objectFlag = S57RecordUtil.GeometricPrimitive.Area.code;
			}

			for(int x=0; x<cr.recordCount; ++x)
			{
				S57RecordUtil.FeatureRecord feature = cr.records[x];

				if(feature == null)
				{
					continue;
				}

				int objType = feature.geometricPrimitive & 0xFF;

				if(objType != objectFlag)
				{
					continue;
				}

				int objectClass = feature.objectClass & 0xFFFF;

				if(feature.spatialCount <= 0)
				{
					continue;
				}

				// Reset for each feature; -1 means no node has been resolved yet.
				lastIndices[1] = -1;
				lastIndices[0] = -1;

				// firstIndex is the start node of the open ring, or -1 when none is open;
				// referenceIndex is the last entry already re-run after a flip, so each entry is
				// re-run at most once.
				int firstIndex = -1;
				boolean interiorRing = false;
				boolean lastJoined = false;
				int referenceIndex = -1;
				boolean ringClosed = false;
				// Per-feature sum of counted edges, reset for each feature, while totalDepth keeps
				// the maximum.
				int runningDepth = 0;
				int nodeCount = 0;

				for(int refIndex=0; refIndex<feature.spatialCount; ++refIndex)
				{
					long nspcKey = feature.spatialRefs[refIndex].key;

					int edgeDirection = feature.spatialRefs[refIndex].direction & 0xFF;

					int ringFlag = feature.spatialRefs[refIndex].ringType & 0xFF;

					// -999 marks unresolved slots; when the edge lookup fails, both node slots
					// keep it.
					feature.spatialRefs[refIndex].indices[0] = -999;
					feature.spatialRefs[refIndex].indices[1] = -999;
					feature.spatialRefs[refIndex].indices[2] = -999;

					// Slots in workBuffers/lastIndices for the edge's begin
					// and end node, swapped for reversed edges.
					int refCoordPointOffs;
					int refCoordPointIncr;

					// Forward puts the begin node in slot 0 and the end node in slot 1; Reverse
					// puts the begin node in slot 1, so slot 0 is always where traversal starts.
					if(edgeDirection ==
						S57RecordUtil.Orientation.Reverse.code)
					{
						refCoordPointIncr = 0;
						refCoordPointOffs = 1;
					}
					else
					{
						refCoordPointIncr = 1;
						refCoordPointOffs = 0;
					}

					if(ringFlag == S57RecordUtil.BoundaryUsage.Interior.code)
					{
						interiorRing = true;
					}

					if(interiorRing && objectFlag ==
						S57RecordUtil.GeometricPrimitive.Area.code)
					{
						S57RecordUtil.BoundaryUsage ringType = S57RecordUtil.BoundaryUsage.Interior;
					}

					searchKey.objectKey = nspcKey;

					// cr.geometries must be sorted with keyComparator; a miss returns a negative
					// insertion value, which is stored as-is in indices[0].
					int nspcRef = Arrays.binarySearch(cr.geometries,
						searchKey, keyComparator);

					feature.spatialRefs[refIndex].indices[0] = nspcRef;

					if(nspcRef < 0)
					{
						continue;
					}

					S57RecordUtil.ChartRecord edge = cr.geometries[nspcRef];

					int recordName = edge.recordName & 0xFF;

					S57RecordUtil.RecordName edgeName = S57RecordUtil.RecordName.VF;

					boolean endFound;

					if(edge.spatialRecordCount > 0)
					{
						// Snapshot the previous edge's nodes, its end point and the depth, so a
						// flipped edge can be re-run from the same state.
						scratchIndices[0] = lastIndices[0];
						scratchIndices[1] = lastIndices[1];

						double prevY = workBuffers[1].startY;
						int savedDepth = totalDepth;
						double prevX = workBuffers[1].startX;

						endFound = false;

						// An edge is bounded by two nodes.
						for(int end=0; end<2; ++end)
						{
							S57RecordUtil.SpatialRecord nodePointer = edge.spatialRecords[end];

							long nodeKey = nodePointer.key;
							int beginEnd = nodePointer.topology & 0xFF;
							int orientation = nodePointer.direction & 0xFF;

							if(objectClass == ChartConstants.DepthArea.LNDARE.code)
							{
								nodePointer.visibility = (byte)ChartConstants.DepthArea.LNDARE.code;
							}

							probeKey.objectKey = nodeKey;

							int nodeRecord = Arrays.binarySearch(cr.geometries,
								probeKey, keyComparator);

							feature.spatialRefs[refIndex].indices[end + 1] = nodeRecord;

							// A missing node leaves its slot in lastIndices and workBuffers
							// holding the previous edge's values.
							if(nodeRecord >= 0)
							{
								S57RecordUtil.ChartRecord node = cr.geometries[nodeRecord];

								if(beginEnd == S57RecordUtil.TopologyIndicator.Begin.code)
								{
									// The record's x value is stored as startY and its y value as
									// startX.
									workBuffers[refCoordPointOffs].startY =
										node.points[0].xValue / recordScale;
									workBuffers[refCoordPointOffs].startX =
										node.points[0].yValue / recordScale;

									lastIndices[refCoordPointOffs] =
										nodeRecord;
								}
								else if(beginEnd
									== S57RecordUtil.TopologyIndicator.End.code)
								{
									workBuffers[refCoordPointIncr].startY =
										node.points[0].xValue / recordScale;
									workBuffers[refCoordPointIncr].startX =
										node.points[0].yValue / recordScale;

									lastIndices[refCoordPointIncr] = nodeRecord;
									// Only a node with End topology makes the edge countable.
									endFound = true;
								}

								if(orientation != S57RecordUtil.Orientation.NA.code)
								{
									S57RecordUtil.Orientation.fromCode(orientation).name();
								}

								S57RecordUtil.RecordName kRecord = S57RecordUtil.RecordName.VC;
							}
						}

						// Both ends on the same node.
						boolean closedEdge = lastIndices[0] == lastIndices[1];

						boolean joined = false;

						// The first resolved edge of a ring records its start node and copies that
						// node's coordinates into slot 2.
						if(firstIndex == -1)
						{
							firstIndex = lastIndices[0];
							workBuffers[2].startY = workBuffers[0].startY;
							workBuffers[2].startX = workBuffers[0].startX;
						}
						else if(lastIndices[0] == scratchIndices[1])
						{
							// The edge begins where the previous one ended; otherwise the previous
							// edge's joined state carries over.
							joined = true;
						}
						else
						{
							joined = lastJoined;
						}

						if(firstIndex == lastIndices[1])
						{
							ringClosed = true;
						}

						if(joined)
						{
							// Manhattan distance from the previous end to this edge's start.
							// Example: previous end (1,1), start (3,1), end (1,2) gives sd = 2 and
							// an end distance of 1, so the edge is flipped; coinciding points
							// never flip.
							double sd = Math.abs(prevY - workBuffers[0].startY) + Math.abs(prevX - workBuffers[0].startX);

							// Flip the edge when the previous end lies nearer
							// to its far node than to its near one.
							if(sd > 0.00001 && Math.abs(prevY - workBuffers[1].startY) + Math.abs(prevX - workBuffers[1].startX) < sd)
							{
								byte direction = feature.spatialRefs[refIndex].direction;
								int dirCode;

								// Reverse becomes the NA code, NA or Forward become Reverse, and
								// any other code becomes 0.
								if(direction == S57RecordUtil.Orientation.Reverse.code)
								{
									dirCode = S57RecordUtil.Orientation.NA.code;
								}
								else if(direction != S57RecordUtil.Orientation.NA.code
									&& direction != S57RecordUtil.Orientation.Forward.code)
								{
									dirCode = 0;
								}
								else
								{
									dirCode = S57RecordUtil.Orientation.Reverse.code;
								}

								feature.spatialRefs[refIndex].direction = (byte)dirCode;

								// Process the same entry once more with its new
								// direction.
								if(referenceIndex != refIndex)
								{
									// Everything this edge changed is undone from the snapshot;
									// --refIndex plus the loop's increment lands on the same
									// entry.
									lastJoined = joined;
									referenceIndex = refIndex;
									totalDepth = savedDepth;
									lastIndices[0] = scratchIndices[0];
									lastIndices[1] = scratchIndices[1];
									workBuffers[1].startY = prevY;
									workBuffers[1].startX = prevX;
									--refIndex;
									continue;
								}
							}
						}

						if(ringClosed)
						{
							Math.abs(workBuffers[2].startY - workBuffers[1].startY);
							Math.abs(workBuffers[2].startX - workBuffers[1].startX);
						}

						// An edge that starts and ends on one node and has no points of its own is
						// not counted.
						if(closedEdge && edge.pointCount == 0)
						{
							endFound = false;
						}

						if(endFound)
						{
							S57RecordUtil.GeometricPrimitive entryFlag = S57RecordUtil.GeometricPrimitive.Point;

							workBuffers[0].pressed = false;
							workBuffers[1].pressed = false;

							// Closing a ring resets firstIndex so the next edge opens a new ring.
							if(ringClosed)
							{
								firstIndex = -1;
								ringClosed = false;
							}

							if(joined)
							{
								workBuffers[0].pressed = true;
							}
							else if(objectFlag == S57RecordUtil.GeometricPrimitive.Line.code)
							{
								// A line edge that does not join the previous one clears the ring
								// start, so the next edge begins a new chain.
								if(refIndex > 0)
								{
									firstIndex = -1;
									interiorRing = true;
								}
							}
							else
							{
								S57RecordUtil.GeometricPrimitive areaFlag = S57RecordUtil.GeometricPrimitive.Area;
							}

							// Each counted edge adds its point count plus two for its nodes.
							// Example: edges of 3 and 5 points give 5, then 12; if an earlier
							// feature reached 20, totalDepth stays 20.
							totalDepth = runningDepth + (edge.pointCount + 2);
							lastJoined = joined;
							runningDepth = totalDepth;

							if(totalDepth <= savedDepth)
							{
								totalDepth = savedDepth;
							}
						}
						else
						{
							lastJoined = joined;
							totalDepth = savedDepth;
						}
					}
					else
					{
						endFound = false;
					}

					if(edge.pointCount == 0)
					{
						if(endFound)
						{
							S57RecordUtil.GeometricPrimitive snapshotFlag = S57RecordUtil.GeometricPrimitive.Point;
						}
					}
					else if(edge.pointCount > 0)
					{
						// For point features, referenced VI and VC records that carry points are
						// tallied in nodeCount.
						if(objectFlag == S57RecordUtil.GeometricPrimitive.Point.code)
						{
							if(recordName == S57RecordUtil.RecordName.VI.code)
							{
								++nodeCount;
							}
							else if(recordName == S57RecordUtil.RecordName.VC.code)
							{
								++nodeCount;
							}
						}
						else if(objectFlag != S57RecordUtil.GeometricPrimitive.Line.code)
						{
							S57RecordUtil.GeometricPrimitive areaFlag = S57RecordUtil.GeometricPrimitive.Area;
						}
					}
				}

				ChartConstants.DepthArea depthArea = ChartConstants.DepthArea.DEPARE;
			}
		}

		// Largest per-feature sum over all three passes, or 0 when no edge was counted.
		return totalDepth;
	}
}
