/*
 * Geometry helpers for map drawing. findIntersection finds where a line through a point crosses an
 * area's outer boundary. Other helpers round to decimal places or significant digits, turn compass
 * bearings into counter-clockwise angles, and build arc or pie-slice vertex arrays around a point.
 * findIntersection depends on the static endpoints scratch pair, so initEndpoints must run before
 * its first call; the other methods keep no state.
 */
package unnamed;

public final class GeometryUtils {
	/**
	 * Two scratch points reused by every findIntersection call: slot 0 holds where the current
	 * edge walk starts and slot 1 where it ends.
	 */
	private static WorkPoint[] endpoints;

    /**
     * Returns the midpoint of the first two places where an axis-aligned line crosses the outer
     * boundary of pRecord. By default the line is coord == pEndCoord and the result is measured
     * along the other axis; vertical swaps the axes and the roles of the two coordinates. If fewer
     * than two crossings are found, the result is pStartCoord, or pEndCoord when vertical.
     * Coordinates are node and edge point values divided by the feature's coordinateFactor.
     */
    public static double findIntersection(Feature pFeature, S57RecordUtil.FeatureRecord pRecord, double pStartCoord, double pEndCoord, boolean vertical) {
        double startParam = 0.0;
        double endParam = 0.0;
        int startSet = 0;
        int endSet = 0;
        double rotationValue = pFeature.scales.coordinateFactor;
        double observerCoord = pStartCoord;
	    double projectedParam = pEndCoord;
	    if(vertical == true) {
		    observerCoord = pEndCoord;
		    projectedParam = pStartCoord;
	    }

        for (int recIdx = 0; recIdx < pRecord.spatialCount; ++recIdx) {
            // The walk stops at the first interior reference, so no reference from that one on
            // adds crossings.
            if ((pRecord.spatialRefs[recIdx].ringType & 255) == S57RecordUtil.BoundaryUsage.Interior.code) break;
            int edgeIdx = pRecord.spatialRefs[recIdx].indices[0];
            if (edgeIdx >= 0) {
                S57RecordUtil.ChartRecord edge = pFeature.geometries[edgeIdx];
                // Only edges with exactly two node records are walked.
                if (edge.spatialRecordCount == 2) {
                    boolean forward;
                    int beginSlot;
                    int endSlot;
                    // For a reversed edge, the begin node goes into slot 1 and the end node into
                    // slot 0, so the walk always runs from endpoints[0] to endpoints[1] in the
                    // record's direction.
                    if ((pRecord.spatialRefs[recIdx].direction & 255) == S57RecordUtil.Orientation.Reverse.code) {
                        forward = false;
                        beginSlot = 1;
                        endSlot = 0;
                    } else {
                        forward = true;
                        beginSlot = 0;
                        endSlot = 1;
                    }

                    for (int nodeNum = 0; nodeNum < 2; nodeNum++) {
                        int topology = edge.spatialRecords[nodeNum].topology & 255;
                        int nodeIdx = pRecord.spatialRefs[recIdx].indices[nodeNum + 1];
                        if (nodeIdx >= 0) {
                            S57RecordUtil.ChartRecord node = pFeature.geometries[nodeIdx];
                            if (topology == S57RecordUtil.TopologyIndicator.Begin.code) {
                                // yValue becomes startX and xValue becomes startY, matching how
                                // the inner points are read below.
                                GeometryUtils.endpoints[beginSlot].startX = node.points[0].yValue / rotationValue;
                                GeometryUtils.endpoints[beginSlot].startY = node.points[0].xValue / rotationValue;
                            } else if (topology == S57RecordUtil.TopologyIndicator.End.code) {
                                GeometryUtils.endpoints[endSlot].startX = node.points[0].yValue / rotationValue;
                                GeometryUtils.endpoints[endSlot].startY = node.points[0].xValue / rotationValue;
                            }
                        }
                    }

                    // walk the edge's inner points in record direction, closing with the end node
                    boolean noInnerPoints = edge.pointCount == 0;
                    int step = -1;
                    int lastIdx;
                    int pointIdx;
                    // Forward with n inner points visits 0..n-1, reverse visits n-1..0, and both
                    // then reach lastIdx, which stands for the end node. With no inner points the
                    // first step lands on lastIdx at once, so the edge is a single segment between
                    // its two nodes.
                    if (!noInnerPoints) {
                        if (forward) {
                            lastIdx = edge.pointCount;
                            step = 1;
                            pointIdx = -1;
                        } else {
                            pointIdx = edge.pointCount;
                            lastIdx = -1;
                        }
                    } else if (forward) {
                        lastIdx = edge.pointCount;
                        pointIdx = lastIdx - 1;
                        step = 1;
                    } else {
                        lastIdx = -1;
                        pointIdx = 0;
                    }

                    // prevCoord is the value compared with the line, and prevParam is the value
                    // reported along it.
                    double prevCoord;
                    double prevParam;
                    if (vertical == true) {
                        prevCoord = GeometryUtils.endpoints[0].startX;
                        prevParam = GeometryUtils.endpoints[0].startY;
                    } else {
                        prevParam = GeometryUtils.endpoints[0].startX;
                        prevCoord = GeometryUtils.endpoints[0].startY;
                    }

                    while (true) {
                        pointIdx += step;
                        double nextParam;
                        double nextCoord;
                        if (pointIdx != lastIdx) {
                            nextParam = edge.points[pointIdx].yValue / rotationValue;
                            nextCoord = edge.points[pointIdx].xValue / rotationValue;
                        } else {
                            nextParam = GeometryUtils.endpoints[1].startX;
                            nextCoord = GeometryUtils.endpoints[1].startY;
                        }

                        if (vertical == true) {
                            double swap = nextCoord;
                            nextCoord = nextParam;
                            nextParam = swap;
                        }

                        // A vertex lying on the line within 1e-6 is recorded as a crossing. A next
                        // vertex on the line is skipped in this pass and recorded when it becomes
                        // the previous vertex, so a vertex shared by two segments is counted once.
                        double delta = projectedParam - prevCoord;
                        if (Math.abs(delta) < 1.0E-6) {
                            if (startSet == 1) {
                                if (endSet == 0) {
                                    endParam = prevParam;
                                    endSet = 1;
                                }
                            } else {
                                startParam = prevParam;
                                startSet = 1;
                            }
                        } else if (!(Math.abs(projectedParam - nextCoord) < 1.0E-6)
                                && (projectedParam > prevCoord && projectedParam < nextCoord || projectedParam > nextCoord && projectedParam < prevCoord)) {
                            // Linear interpolation along the segment: prev (param 2, coord 0) and
                            // next (param 6, coord 4) with the line at coord 1 give 2 + 4 * 1/4 =
                            // 3.
                            double paramSpan = nextParam - prevParam;
                            double coordSpan = nextCoord - prevCoord;
                            // A near-zero coordinate span falls back to observerCoord as the
                            // crossing value.
                            if (!(Math.abs(coordSpan) > 1.0E-8)) {
                                if (startSet == 0) {
                                    startParam = observerCoord;
                                    startSet = 1;
                                } else if (endSet == 0) {
                                    endParam = observerCoord;
                                    endSet = 1;
                                }
                            } else {
                                prevParam += paramSpan * (delta / coordSpan);
                                if (startSet == 1) {
                                    if (endSet == 0) {
                                        endParam = prevParam;
                                        endSet = 1;
                                    }
                                } else {
                                    startParam = prevParam;
                                    startSet = 1;
                                }
                            }
                        }

                        // Two crossings, for example at 3 and 9, give 6. Both loops stop here, so
                        // any later crossings are ignored.
                        if (startSet == 1 && endSet == 1) {
                            observerCoord = (startParam + endParam) * 0.5;
                            break;
                        }

                        if (pointIdx == lastIdx) {
                            break;
                        }

                        prevParam = nextParam;
                        prevCoord = nextCoord;
                    }
                }
            }

            if (startSet == 1 && endSet == 1) {
                break;
            }
        }

        return observerCoord;
    }

	/**
	 * Rounds half up to pDigits decimals by scaling: 1.26 with 1 digit gives floor(12.6 + 0.5) /
	 * 10 = 1.3. Negative halves round toward positive infinity, so -1.5 gives -1, and a negative
	 * pDigits acts like 0.
	 */
	public static float roundTo(double pVal, int pDigits) {
		double temp;
		if(pDigits == 0)
			temp = Math.floor(pVal + 0.5);
		else {
			double intermediate = 1.0;
			for(int i = 0; i < pDigits; i++)
				intermediate *= 10.0;
			temp = Math.floor((pVal * intermediate) + 0.5) / intermediate;
		}
		return (float)temp;
	}

	/**
	 * Converts a compass bearing, clockwise from north, into a counter-clockwise angle from east:
	 * bearing 30 gives 60. pMakeCC adds 180, so 30 gives 240, and only values above 360 are
	 * wrapped. Results below zero are not wrapped; for example, 180 without pMakeCC gives -90.
	 */
	public static float bearingToAngle(float pBearing, boolean pMakeCC) {
		float ret = 90.0f - pBearing;
		if(pMakeCC == true) {
			ret += 180.0f;
			if(ret > 360.0f)
				ret = ret - 360.0f;
		}
		return ret;
	}

	/**
	 * Truncates pVal to an integer, then rounds it to pDigits significant digits. For example,
	 * 12345 with 2 digits has 5 digits, so it is rounded to a multiple of 10^3: floor(12.345 +
	 * 0.5) * 1000 = 12000. A value whose integer part is 0 returns 0, and a pDigits at least the
	 * digit count returns the truncated value unchanged.
	 */
	public static int roundSignificant(double pVal, int pDigits) {
		int ret = 0;
		double temp = (int)pVal;
		if(temp == 0) return 0;

		int digitCount = 0;
		double digitTemp = temp;
		// Counts decimal digits by dividing by 10 until the integer part is 0, capped at 100
		// passes.
		while(digitCount < 100) {
			digitCount++;
			digitTemp *= 0.1;
			if((int)digitTemp == 0) break;
		}

		if(pDigits >= digitCount)
			return (int)temp;

		double intermediate;
		intermediate = digitCount - pDigits;
		intermediate = Math.pow(10.0, intermediate);
		ret = (int)(intermediate * Math.floor((temp/intermediate) + 0.5));
		return ret;
	}

	/**
	 * Fills xyz triples with an arc of pVertexCount+2 points from pStartDeg to pEndDeg at pRange
	 * around the centre point. If the arc is not a full circle, it is closed through the centre
	 * and back to the first point, giving a pie slice. Returns the vertex count, or 0 if
	 * pDestArray is too small: (pVertexCount+2)*3 floats for a full circle, (pVertexCount+4)*3
	 * for a pie slice.
	 */
	public static int buildArc(float pStartDeg, float pEndDeg, double pLongitude, double pLatitude, float pRange,
	                    float[] pDestArray, int pVertexCount, Bounds pDestBounds) {
		int ret = 0;
		double theta;
		if(pDestArray.length < ((pVertexCount + 2) * 3))
			return ret;
		// The sweep is measured increasing from start to end, wrapping past 360: start 350 and end
		// 10 give 20. Equal angles give 0, so a full circle needs a pair such as 0 and 360.
		if(pEndDeg < pStartDeg)
			theta = (pEndDeg + 360.0) - pStartDeg; // increasing #
		else
			theta = pEndDeg - pStartDeg; // increasing #
		if(theta < 359.999 && pDestArray.length < ((pVertexCount + 4) * 3))
			return ret;
		// pVertexCount inner points split the sweep into pVertexCount + 1 equal steps.
		double step = theta / (double)(pVertexCount + 1);

		int index = 0;
		double azimuth = (double)pStartDeg; // increasing #
		DoublePair dpBuffer = new DoublePair();
		ChartSorter.destinationPoint(pLatitude, pLongitude, pRange, azimuth, dpBuffer);
		// Each point stores the destination's second value at x and its first value at y; the
		// third float of each arc point is not written.
		pDestArray[index] = (float)dpBuffer.second;
		pDestArray[index + 1] = (float)dpBuffer.first;
		index += 3;
		azimuth += step; // increasing #
		for(int idx = 0; idx < pVertexCount; idx++) {
			ChartSorter.destinationPoint(pLatitude, pLongitude, pRange, azimuth, dpBuffer);
			pDestArray[index] = (float)dpBuffer.second;
			pDestArray[index + 1] = (float)dpBuffer.first;
			index += 3;
			azimuth += step; // increasing #
		}
		// The last point uses pEndDeg itself rather than the accumulated azimuth, so it lands
		// exactly on the end bearing.
		ChartSorter.destinationPoint(pLatitude, pLongitude, pRange, (double)pEndDeg, dpBuffer);
		pDestArray[index] = (float)dpBuffer.second;
		pDestArray[index + 1] = (float)dpBuffer.first;
		ret = pVertexCount + 2;
		if(theta < 359.999) {
			ret++;
			// Pie-slice closure: the centre, then a copy of the first point, both with z set to 0.
			pDestArray[(ret * 3) - 3] = (float)pLongitude;
			pDestArray[(ret * 3) - 2] = (float)pLatitude;
			pDestArray[(ret * 3) - 1] = (float) 0;
			ret++;
			pDestArray[(ret * 3) - 3] = (float)pDestArray[0];
			pDestArray[(ret * 3) - 2] = (float)pDestArray[1];
			pDestArray[(ret * 3) - 1] = (float) 0;
		}
		double minX = 1.0E20;
		double maxX = -1.0E20;
		double minY = 1.0E20;
		double maxY = -1.0E20;
		index = 0;
		// Scans x and y of all ret vertices, with a stride of 3, and writes the resulting box into
		// pDestBounds.
		for(int idx = 0; idx < ret; idx++) {
			if(pDestArray[index] < minX) minX = (double) pDestArray[index];
			else if(pDestArray[index] > maxX) maxX = (double) pDestArray[index];
			index++;
			if(pDestArray[index] < minY) minY = (double) pDestArray[index];
			else if(pDestArray[index] > maxY) maxY = (double) pDestArray[index];
			index++;
			index++;
		}
		pDestBounds.minX = minX;
		pDestBounds.minY = minY;
		pDestBounds.maxX = maxX;
		pDestBounds.maxY = maxY;

		return ret;
	}

	/**
	 * Must run before findIntersection, which writes into both slots without creating them.
	 */
	public static void initEndpoints() {
		endpoints = new WorkPoint[2];
		for(int i = 0; i < endpoints.length; i++)
			endpoints[i] = new WorkPoint();
	}
}
