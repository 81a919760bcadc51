package unnamed;

/**
 * Collects the points of a feature's rings, edge by edge, into one reusable PolygonBuffer:
 * points holds x, y, z per point (longitude, latitude, 0 in degrees), pointCount the
 * number of points, and after finishPolygon rings the start and end point of each ring and
 * ringCount the ring count. The buffer is shared, so one polygon is built at a time.
 */
public final class PolygonBuilder {

	private static PolygonBuffer buffer;

	/**
	 * Returns the shared buffer, allocated on first use.
	 */
	public static PolygonBuffer obtainBuffer() {

		if (buffer == null) {

			buffer = new PolygonBuffer();
			// 900 floats hold 300 points of x, y and z. appendEdge never grows points. rings holds
			// 10 pairs and grows in finishPolygon.
			buffer.points = new float[900];
			buffer.rings = new int[20];
		}

		return buffer;
	}

	/**
	 * Appends one edge at ps.pointCount: the begin node endpoints[0] (left out when
	 * endpoints[0].pressed, the edge joining the previous one), the SG2D points of the edge in
	 * reverse order when !forward, and the end node endpoints[1]. Raw coordinates are divided by
	 * scale and lonOffset is added to longitudes. The caller makes room in points and adds
	 * the returned point count to pointCount.
	 */
	public static int appendEdge(boolean forward, S57RecordUtil.ChartRecord edge, PolygonBuffer ps,
			WorkPoint[] endpoints, double scale, double lonOffset) {

		int index = ps.pointCount * 3;
		int added = 0;

		// A pressed begin node is the previous edge's end point, so writing it again would
		// duplicate it.
		if (!endpoints[0].pressed) {

			index = putPoint(ps, index, endpoints[0].startX + lonOffset, endpoints[0].startY);
			++added;
		}

		for (int i = 0; i < edge.pointCount; ++i) {

			// The SG2D xValue is the latitude and yValue the longitude.
			S57RecordUtil.Vertex2 point = edge.points[forward ? i : edge.pointCount - 1 - i];
			index = putPoint(ps, index, point.yValue / scale + lonOffset, point.xValue / scale);
			++added;
		}

		putPoint(ps, index, endpoints[1].startX + lonOffset, endpoints[1].startY);

		// The result is edge.pointCount + 2, or + 1 when the begin node is left out. For example,
		// 3 SG2D points with the begin node kept add 5 points, which is 15 floats.
		return added + 1;
	}

	/**
	 * Returns the float index of the next point.
	 */
	private static int putPoint(PolygonBuffer ps, int index, double lon, double lat) {

		ps.points[index] = (float) lon;
		ps.points[index + 1] = (float) lat;
		ps.points[index + 2] = 0f;

		return index + 3;
	}

	/**
	 * Splits the ps.pointCount points into rings where ringLabels changes and stores each ring's
	 * first point and end (exclusive) as a pair in rings, and the ring count in ringCount.
	 * hasHoles and closeRings do not change the split.
	 */
	public static void finishPolygon(boolean hasHoles, boolean closeRings, int[] ringLabels, PolygonBuffer ps) {

		int rings = 0;
		int start = 0;

		// ringLabels needs at least pointCount entries. With pointCount 0 no ring is stored and
		// ringCount becomes 0. For example, labels 0,0,0,1,1 give the rings (0,3) and (3,5).
		for (int i = 1; i <= ps.pointCount; ++i) {

			if (i == ps.pointCount || ringLabels[i] != ringLabels[start]) {

				if (ps.rings.length < rings * 2 + 2) {

					// Grows to leave room for this pair and 9 more.
					ps.rings = java.util.Arrays.copyOf(ps.rings, rings * 2 + 20);
				}

				ps.rings[rings * 2] = start;
				ps.rings[rings * 2 + 1] = i;
				++rings;
				start = i;
			}
		}

		ps.ringCount = rings;
	}
}
