/*
 * Computes geographic extents and orderings for chart features held in ChartCatalogManager.
 * Great-circle helpers convert between coordinates and distances. buildFeatureBounds gives each
 * feature record a StyleRange box, sortAndGroup orders those boxes into primitive runs, and
 * computeExtents derives a chart's extent from them, so they are meant to run in that order;
 * computeExtents reads the area-run indices and expects M_NSYS entries at the back of that run.
 * The rule comparators read records through the shared static currentChart, which sortAndGroup
 * sets before sorting, while computeLonRange and computeViewBounds merge the extents of locked
 * catalog entries under the class monitor.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

public final class ChartSorter {
	// Haversine distance in kilometres
	public static double distanceKm(double lon1, double lat1, double lon2, double lat2)
	{
		// Multiplying by pi/180 converts degrees to radians; arguments come in (lon, lat) order,
		// so callers holding (lat, lon) pairs must swap them.
		double rLat1 = lat1 * 0.017453292519943295;
		double rLat2 = lat2 * 0.017453292519943295;
		double sLat = Math.sin((rLat2 - rLat1) * 0.5);
		double sLon = Math.sin((lon2 * 0.017453292519943295 - lon1 * 0.017453292519943295) * 0.5);
		double h = sLat * sLat + sLon * sLon * Math.cos(rLat1) * Math.cos(rLat2);
		// atan2(sqrt(h), sqrt(1-h)) * 2 is the central angle in radians, scaled by a 6371 km mean
		// Earth radius: two points one degree of latitude apart on one meridian give 0.017453 rad,
		// about 111.19 km.
		double arc = Math.atan2(Math.sqrt(h), Math.sqrt(1.0 - h)) * 2.0;
		return arc * 6371.0;
	}
	
	/**
	 * Returns the longitude span of locked catalog entries as a PackedPoint, with xCoord holding
	 * the smallest west edge and yCoord the largest east edge, or null when the catalog has no
	 * entries; with entries but none locked, the sentinels 99999999 and -99999999 come back. Being
	 * synchronized serializes it with computeViewBounds, which may lock an entry.
	 */
	public static synchronized PackedPoint computeLonRange()
	{
      Feature mm;
      double minLon = 99999999.0;
      double maxLon = -99999999.0;
      double lo;
      double hi;
      int i;
      PackedPoint range;
      if(ChartCatalogManager.cacheCount==0)
         return null;
      for(i=0;i<ChartCatalogManager.cacheCount;i++)
      {
         mm = ChartCatalogManager.chartEntries[i];
         if(mm!=null&&mm.locked)
         {
            lo = mm.extent.minX;
            hi = mm.extent.maxX;
            // A negative west edge shifts the whole extent by 360 so both edges share one frame,
            // e.g. -170..-160 becomes 190..200; a west edge at or above zero is left unchanged.
            if(lo<0.0)
            {
               lo += 360.0;
               hi += 360.0;
            }
            if(minLon>lo)
               minLon = lo;
            if(maxLon<hi)
               maxLon = hi;
         }
      }
      range = new PackedPoint();
      range.xCoord = (float)minLon;
      range.yCoord = (float)maxLon;
      return range;
	}
	
	
	/**
	 * Finds the point reached from (lat, lon) after travelling the given metres along a great
	 * circle, with the initial bearing in degrees clockwise from north, writing latitude to
	 * out.first and longitude to out.second; the longitude is not wrapped, so it may fall outside
	 * -180..180.
	 */
	public static void destinationPoint(double lat, double lon, double meters, double bearingDeg, DoublePair out)
	{
		final double EARTH_RADIUS = 6371009.0;
		// d is the angular distance in radians; for 0 metres it is 0, so cd is 1, sd is 0 and the
		// starting point comes back unchanged.
		double d = meters/EARTH_RADIUS;
		double b = Math.toRadians(bearingDeg);
		double lat1 = Math.toRadians(lat);
		double lon1 = Math.toRadians(lon);
		double cd = Math.cos(d);
		double sd = Math.sin(d);
		double slat1 = Math.sin(lat1);
		double clat1 = Math.cos(lat1);
		double slat2 = cd*slat1 + sd*clat1*Math.cos(b);
		double lat2 = Math.asin(slat2);
		double lon2 = lon1 + Math.atan2(sd*clat1*Math.sin(b), cd - slat1*slat2);
		out.first = Math.toDegrees(lat2);
		out.second = Math.toDegrees(lon2);
	}
	
	/**
	 * Builds entry.rules with one StyleRange per feature record, holding the record's box in
	 * degrees, and rule idx starts aligned with record idx. Coordinates are divided by
	 * entry.scales.coordinateFactor, and yValue is read as longitude and xValue as latitude
	 * throughout. entry.geometries must already be sorted by objectKey with
	 * RecordParser.sortByRecordKey.
	 */
	public static void buildFeatureBounds(Feature entry)
	{
		PackedPoint info;
		double scale = entry.scales.coordinateFactor;
		S57RecordUtil me = new S57RecordUtil();
		// key and pi are reused search probes; only their objectKey is set before each binary
		// search.
		S57RecordUtil.ChartRecord key = me.new ChartRecord();
		S57RecordUtil.ChartRecord pi = me.new ChartRecord();
		WorkPoint[] boxPoints = new WorkPoint[3];
		S57RecordUtil.FeatureRecord rec;
		long recordName;
		int idx, nameId;
		int jdx;
		int geometricPrimitive, objectClass, spatialRecordCount;
		double maxY, minY, maxX, minX, lat, lon;
		
		for(int ldx=0; ldx<3; ldx++)
			boxPoints[ldx] = new WorkPoint();
		info = new PackedPoint();
		entry.rules = new StyleRange[entry.recordCount];
        for(idx=0; idx < entry.recordCount; idx++)
        {
			rec = entry.records[idx];
  			// Only the low 8 bits of the primitive and the low 16 bits of the object class take
  			// part in the checks below.
  			geometricPrimitive = (rec.geometricPrimitive & 0x00FF);
            objectClass = (rec.objectClass & 0x0000FFFF);
            if(rec.spatialCount > 0)
            {
            	// The box starts inverted so the first coordinate seen sets both sides of each
            	// axis.
            	minX = 9999999.0;
                maxX = -9999999.0;
                maxY = -9999999.0;
                minY = 9999999.0;
                for(jdx=0; jdx < rec.spatialCount; jdx++)
				{
					long objKey = rec.spatialRefs[jdx].key;
					key.objectKey = objKey;
					// geometries must be sorted by objectKey for binarySearch; negative results
					// are skipped.
					nameId = Arrays.binarySearch(entry.geometries, key, RecordParser.sortByRecordKey);
					if(nameId >= 0)
					{
						S57RecordUtil.ChartRecord rc = entry.geometries[nameId];
						nameId = (rc.recordName & 0x000000FF);
						spatialRecordCount = rc.spatialRecordCount;
						// A spatial record with its own vertices contributes all of them (else
						// branch); one without vertices is resolved through the records it
						// references, or through its single point for point features.
						if(rc.vertexCount == 0)
						{
							if(spatialRecordCount == 0)
							{
								if(nameId == S57RecordUtil.RecordName.VE.code)
								{
								}
							}
							if(spatialRecordCount > 0)
							{
								// Only the first two referenced records are read, each through its
								// first point, so spatialRecords must hold at least two entries
								// whenever spatialRecordCount is positive; lookups that miss add
								// nothing.
								for(int edx = 0; edx < 2; edx++)
                				{
                					recordName = rc.spatialRecords[edx].key;
                					S57RecordUtil.Orientation ro = S57RecordUtil.Orientation.NA;
                					pi.objectKey = recordName;
                					nameId = Arrays.binarySearch(entry.geometries, pi, RecordParser.sortByRecordKey);
                					if(nameId >= 0)
                					{
                						S57RecordUtil.ChartRecord ve = entry.geometries[nameId];
                						lon = ve.points[0].yValue / scale;
                						lat = ve.points[0].xValue / scale;
                						if(lon > maxX) maxX = lon;
                						if(lon < minX) minX = lon;
                						if(lat > maxY) maxY = lat;
                						if(lat < minY) minY = lat;
                					}
                				}
								// Points stored on the record itself extend the same box after the
								// two referenced records.
								if(rc.pointCount > 0)
								{
									for(int ndx = 0; ndx < rc.pointCount; ndx++)
                    				{
                    					lon = rc.points[ndx].yValue / scale;
                    					lat = rc.points[ndx].xValue / scale;
                    					if(lon > maxX) maxX = lon;
                    					if(lon < minX) minX = lon;
                    					if(lat > maxY) maxY = lat;
                    					if(lat < minY) minY = lat;
                    				}
								}
							}
							else
							{
								// With no referenced records, only features whose primitive is
								// Point take the first stored point; other shapes add nothing
								// here.
								if(geometricPrimitive == S57RecordUtil.GeometricPrimitive.Point.code)
                  	  			{
										if(rc.points != null)
                        				{
                        					lon = rc.points[0].yValue / scale;
                        					lat = rc.points[0].xValue / scale;
                        					if(lon > maxX) maxX = lon;
                        					if(lon < minX) minX = lon;
                        					if(lat > maxY) maxY = lat;
                        					if(lat < minY) minY = lat;
                        				}
                  	  			}
							}
						}
						else
						{
							for(int ndx = 0; ndx < rc.vertexCount; ndx++)
                            {
                            	lon = rc.vertices[ndx].yValue / scale;
                            	lat = rc.vertices[ndx].xValue / scale;
                            	if(lon > maxX) maxX = lon;
                            	if(lon < minX) minX = lon;
                            	if(lat > maxY) maxY = lat;
                            	if(lat < minY) minY = lat;
                            }
						}
					}
				}
            }
            else
            {
            	// A record with no spatial references keeps the inverted box, so a non-point rule
            	// gets east -9999999 and west 9999999.
            	minX = 9999999.0;
                maxX = -9999999.0;
                maxY = -9999999.0;
                minY = 9999999.0;
            }
            // Widen degenerate extents of non-point features
            if(geometricPrimitive != S57RecordUtil.GeometricPrimitive.Point.code)
			{
				// Spans under 0.0002 degrees are recentred to exactly that width: minX 10 and maxX
				// 10 sum to 20, so maxX becomes 10.0001 and minX 9.9999. Point features keep their
				// zero-size box.
				if(Math.abs(maxX - minX) < 0.0002)
                {
                	double a;
                	a = maxX + minX;
                	maxX = a * 0.5 + 0.0001;
                  minX = a * 0.5 - 0.0001;
                }
				if(Math.abs(maxY - minY) < 0.0002)
                {
                	double a;
          					a = maxY + minY;
          					maxY = a * 0.5 + 0.0001;
          					minY = a * 0.5 - 0.0001;
          				}	
			}
			entry.rules[idx] = new StyleRange();
			// Points other than soundings store packed values from maxX and maxY in the four
			// fields instead of a box.
			if(geometricPrimitive == S57RecordUtil.GeometricPrimitive.Point.code && objectClass != ChartConstants.DepthArea.SOUNDG.code)
			{
				// info is one reused PackedPoint, so both fields of each unpack are copied into
				// the rule before the next call overwrites them.
				PackedPoint.unpackInto(maxX, info);
				entry.rules[idx].east = (float)(info.xCoord);
				entry.rules[idx].west = (float)(info.yCoord);
				PackedPoint.unpackInto(maxY, info);
				entry.rules[idx].north = (float)(info.xCoord);
                entry.rules[idx].south = (float)(info.yCoord);
			}
			else
			{
				entry.rules[idx].east = (float)(maxX);
                entry.rules[idx].west = (float)(minX);
                entry.rules[idx].north = (float)(maxY);
                entry.rules[idx].south = (float)(minY);	
			}
			// layerId is the only link back to records once the rules array is reordered.
			entry.rules[idx].layerId = idx;
        }
	}

	/**
	 * Fills a StyleData from a box passed as (minX, minY, maxX, maxY), with X carrying longitude
	 * at both call sites here. span is the longer side, and the shorter axis gets half the side
	 * difference over span: deltaX 2 and deltaY 4 give span 4 and fractionX (2*0.5)/4 = 0.25, with
	 * fractionY 0. Equal sides give both fractions 0; if both sides are 0, the division is 0/0 and
	 * yields NaN.
	 */
	private static void setBounds(StyleData extent, double minX, double minY, double maxX, double maxY)
	{
		int mse;
		double span;
		double fraction;
		extent.maxX = maxX;
		extent.maxY = maxY;
		extent.minX = minX;
		extent.minY = minY;
		extent.deltaX = maxX - minX;
		extent.deltaY = maxY - minY;
		extent.span = extent.deltaX;
		if(extent.deltaY > extent.deltaX)
		{
			extent.span = extent.deltaY;
			mse = 0;
		}
		else mse = 1;
		span = Math.abs(extent.deltaX - extent.deltaY);
		extent.fractionX = 0.0;
		extent.fractionY = 0.0;
		fraction = (span*0.5)/extent.span;
		if(mse == 0) extent.fractionX = fraction;
		else extent.fractionY = fraction;
		extent.centerX = extent.deltaX*0.5 + minX;
		extent.centerY = extent.deltaY*0.5 + minY;
		// Takes arguments as (lon, lat) order in which minX and maxX are passed.
		extent.diagonalKm = ChartSorter.distanceKm(minX, minY, maxX, maxY);
	}
	
		/**
		 * Writes the union of the extents of locked catalog entries into extent and returns true;
		 * with an empty catalog it returns false and leaves extent untouched. If nothing is
		 * locked, entry 0 is locked first when it exists so the union has a chart to draw from,
		 * which changes catalog state.
		 */
		public static synchronized boolean computeViewBounds(StyleData extent)
  {
  		int lim;
  	    Feature chart;
  	    int idx;
  	    double minX, maxX, minY, maxY;
  	    if(ChartCatalogManager.cacheCount == 0) return false;
  		lim = 0;
  		for(idx=0;idx<ChartCatalogManager.cacheCount;idx++)
  		{
  			chart = ChartCatalogManager.chartEntries[idx];
  			if(chart!=null&&chart.locked)
  				lim++;
  		}
  		if(lim == 0)
  		{
  			chart = ChartCatalogManager.chartEntries[0];
  			if(chart!=null)
  				chart.locked = true;
  		}
  		minX = 99999999.0;
  		minY = 99999999.0;
  		maxX = -99999999.0;
  		maxY = -99999999.0;
  		for(idx = 0;idx<ChartCatalogManager.cacheCount;idx++)
  		{
  			chart = ChartCatalogManager.chartEntries[idx];
  			if(chart!=null&&chart.locked)
  			{
  				if(minX > chart.extent.minX)
  				minX = chart.extent.minX;
  				if(minY > chart.extent.minY)
  				minY = chart.extent.minY;  
  				if(maxX < chart.extent.maxX)
  				maxX = chart.extent.maxX;
  				if(maxY < chart.extent.maxY)
  				maxY = chart.extent.maxY;
  			} 
  		}
  		setBounds(extent, minX, minY, maxX, maxY);
  		return true;
  	}
	
	/**
	 * Orders rules ascending by indices[0] of their record's first spatial reference. Records are
	 * reached through currentChart by layerId, so currentChart must be set and each record needs
	 * at least one spatial reference; sortAndGroup applies it only to the LIGHTS run among points.
	 */
	public 	static Comparator<StyleRange> byFirstKey = new Comparator(){
   		@Override
   		public int compare(Object p1, Object p2)
   		{
			StyleRange pair1 = (StyleRange)p1;
			StyleRange pair2 = (StyleRange)p2;
			int dk1 = pair1.layerId;
			int dk2 = pair2.layerId;
			S57RecordUtil.FeatureRecord rec1 = currentChart.records[dk1];
			S57RecordUtil.FeatureRecord rec2 = currentChart.records[dk2];
			int fst1 = rec1.spatialRefs[0].indices[0];
	  		int fst2 = rec2.spatialRefs[0].indices[0];
	  		if(fst1 > fst2) return 1;
			if(fst1 < fst2) return -1;
			return 0;
   		}
   	};

   	
	/**
	 * Orders rules by descending masked primitive code, so one sort lays the primitive groups out
	 * one after another; a null on either side compares as equal.
	 */
	public static Comparator<StyleRange> byRecordType = new Comparator(){
   		@Override
   		public int compare(Object p1, Object p2)
   		{
   			StyleRange pair1 = (StyleRange)p1;
   			StyleRange pair2 = (StyleRange)p2;
   			if(pair1 == null||pair2 == null) return 0;
   			int dk1 = pair1.layerId;
   			int dk2 = pair2.layerId;
   			S57RecordUtil.FeatureRecord rec1 = currentChart.records[dk1];
   			S57RecordUtil.FeatureRecord rec2 = currentChart.records[dk2];
   			int i1 = (rec1.geometricPrimitive&0x00FF);
   			int i2 = (rec2.geometricPrimitive&0x00FF);
   			if(i1 < i2) return 1;
   			if(i1 > i2) return -1;
   			return 0;
   		}
   	};
   	
   	/**
   	 * Orders rules by the ascending low 16 bits of their records' object class; sortAndGroup
   	 * relies on this to pull entries marked 0 to the front and to push entries marked 9999 behind
   	 * any class code below 9999.
   	 */
   	public static Comparator<StyleRange> byObjectClass = new Comparator(){
   		@Override
   		public int compare(Object p1, Object p2)
   		{
   			StyleRange pair1 = (StyleRange)p1;
   			StyleRange pair2 = (StyleRange)p2;
   			int dk1 = pair1.layerId;
   			int dk2 = pair2.layerId;
   			S57RecordUtil.FeatureRecord rec1 = currentChart.records[dk1];
   			S57RecordUtil.FeatureRecord rec2 = currentChart.records[dk2];
   			int i1 = (rec1.objectClass & 0x0000FFFF);
   			int i2 = (rec2.objectClass & 0x0000FFFF);
   			if(i1 > i2) return 1;
   			if(i1 < i2) return -1;		
   			return 0;
   		}
   	};
   	
   	/**
   	 * Chart whose records the rule comparators read; shared static state, set by sortAndGroup
   	 * before its first sort and left in place afterwards.
   	 */
   	public static Feature currentChart = null;
   	
   	/**
   	 * Orders parsed records by descending box area, the product of the longitude and latitude
   	 * spans, so the largest box comes first.
   	 */
   	public static Comparator<RecordParser.ParsedRecord> byArea = new Comparator(){
   		@Override
   		public int compare(Object p1, Object p2)
   		{
   			RecordParser.ParsedRecord mp1 = (RecordParser.ParsedRecord)p1;
   			RecordParser.ParsedRecord mp2 = (RecordParser.ParsedRecord)p2;
   			double v1 = Math.abs(mp1.eastLongitude - mp1.westLongitude)*Math.abs(mp1.northLatitude - mp1.southLatitude);
   			double v2 = Math.abs(mp2.eastLongitude - mp2.westLongitude)*Math.abs(mp2.northLatitude - mp2.southLatitude);
   			if(v2 > v1) return 1;
   			if(v2 < v1) return -1;
   			return 0;
   		}
   	};

	/**
	 * When needSort is set, markRecord itself is reordered largest box first, and any returned
	 * array follows that new order.
	 */
	public static float[] flattenSegments(RecordParser.ParsedRecord[] markRecord, boolean needSort, boolean needDense)
	{
		int idx;
		int out;
		float[] bounds;
		if(needSort) Arrays.sort(markRecord, 0, markRecord.length, byArea);
		bounds = null;
		if(needDense)
		{
			// Four floats per record, in the order west, east, north, south; null when
			// needDense is false.
			bounds = new float[markRecord.length*4];
			idx = 0;
			out = 0;
			while(idx < markRecord.length)
			{
				bounds[out++] = (float)(markRecord[idx].westLongitude);
				bounds[out++] = (float)(markRecord[idx].eastLongitude);
				bounds[out++] = (float)(markRecord[idx].northLatitude);
				bounds[out++] = (float)(markRecord[idx].southLatitude);
				idx++;
			}
		}
		return bounds;
	}
	
	
	/**
	 * Sets chart.extent, preferring the union of the boxes in the last M_NSYS run inside the area
	 * range. It needs areaStart and areaEnd from sortAndGroup, which leaves M_NSYS entries at the
	 * back of that range; that is why the walk starts at areaEnd.
	 */
	public static void computeExtents(Feature chart)
	{
		int nsysClass = ChartConstants.DepthArea.M_NSYS.code;
		int index = chart.areaEnd;
		double minLon, maxLon, minLat, maxLat;
		boolean nsysFound = false;
		minLat = minLon = 9999999.0;
		maxLat = maxLon = -9999999.0;
		// Walk the area range backwards over the M_NSYS run; areaStart is -1 when there is no area run
		while(chart.areaStart >= 0 && index >= chart.areaStart)
		{
			// rules were reordered, so the record is reached through layerId rather than through
			// index.
			int objIndex = chart.rules[index].layerId;
			if(((chart.records[objIndex].objectClass) & 0x0000FFFF) == nsysClass)
			{
				// Boxes with east or north above 9999, or west or south below -9999, stay out of
				// the union but still count as part of the run.
				if(!(chart.rules[index].east > 9999.0)&&!(chart.rules[index].north > 9999.0)&&!(chart.rules[index].west < -9999.0)&&!(chart.rules[index].south < -9999.0))
				{
					double south = chart.rules[index].south;
					double west = chart.rules[index].west;
					double north = chart.rules[index].north;
					double east = chart.rules[index].east;
					if(maxLon < east) maxLon = east;
  					if(maxLat < north) maxLat = north;
  					if(minLon > west) minLon = west;
  					if(minLat > south) minLat = south;
				}
				nsysFound = true;
			}
			else if(nsysFound) break;
			index--;
		}
		if(nsysFound)
		{
			chart.extent = new StyleData();
			setBounds(chart.extent , minLon, minLat, maxLon, maxLat);
		}
		else
		{
  			// Raw integer coordinates are gathered first and divided by scale once at the end,
  			// e.g. a raw 25000000 with a factor of 10000000 gives 2.5 degrees.
  			double scale = chart.scales.coordinateFactor;
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			int jdx = 0;
			// Fallback when no M_NSYS area exists: takes the raw extent of the chart.geometryCount filled
			// spatial records (readRecords sorts the empty slots first), then scales once.
			for(int idx = chart.geometries.length - chart.geometryCount; idx < chart.geometries.length; idx++)
			{
				// index is reused here as the point count of the current spatial record.
				index = chart.geometries[idx].pointCount;
				S57RecordUtil.Vertex2[] v = chart.geometries[idx].points;
				for(jdx = 0; jdx < index; jdx++)
				{
					if(v[jdx].yValue > maxY) maxY = v[jdx].yValue;
					if(v[jdx].yValue < minY) minY = v[jdx].yValue;
					if(v[jdx].xValue > maxX) maxX = v[jdx].xValue;
					if(v[jdx].xValue < minX) minX = v[jdx].xValue;
				}
			}
			chart.extent = new StyleData();
			// Arguments are passed y-first, matching the M_NSYS branch: yValue holds longitude, so
			// the "X" slots of StyleData get longitude in both branches.
			setBounds(chart.extent , minY/scale, minX/scale, maxY/scale, maxX/scale);
		}
	}
	
  	/**
  	 * Orders chart.rules so each primitive forms one run and stores each run's first and last
  	 * index in the chart's Start and End fields, or -1 for an empty run. It then sorts every run
  	 * by object class and refines the point and area runs, working on the rules made by
  	 * buildFeatureBounds.
  	 */
  	public static void sortAndGroup(Feature chart)
  	{
  		int code;
  		IntPair pair;
  		S57RecordUtil.FeatureRecord rec;
  		boolean sort;
  		int n, m, lim, idx, areaCount;
  		int[] areaCodes = new int[]{
  									ChartConstants.DepthArea.LNDARE.code, ChartConstants.DepthArea.LNDRGN.code, ChartConstants.DepthArea.BUAARE.code,
									ChartConstants.DepthArea.LAKARE.code, ChartConstants.DepthArea.CANALS.code, ChartConstants.DepthArea.DEPARE.code,
									ChartConstants.DepthArea.UNSARE.code, ChartConstants.DepthArea.PYLONS.code, ChartConstants.DepthArea.TSEZNE.code, 
									ChartConstants.DepthArea.TSSLPT.code, ChartConstants.DepthArea.TWRTPT.code, ChartConstants.DepthArea.TSELNE.code, 
									ChartConstants.DepthArea.TSSCRS.code, ChartConstants.DepthArea.TSSRON.code,
  									};
  		int[] metaCodes = new int[]{
									ChartConstants.DepthArea.M_NSYS.code, ChartConstants.DepthArea.M_QUAL.code, ChartConstants.DepthArea.M_NPUB.code, 
  									ChartConstants.DepthArea.M_COVR.code, ChartConstants.DepthArea.BRIDGE.code, ChartConstants.DepthArea.RAPIDS.code, 
  									ChartConstants.DepthArea.SEAARE.code, ChartConstants.DepthArea.EXEZNE.code, ChartConstants.DepthArea.CONZNE.code, 
  									ChartConstants.DepthArea.ADMARE.code, ChartConstants.DepthArea.FAIRWY.code, ChartConstants.DepthArea.TSSBND.code, 
  									ChartConstants.DepthArea.TSELNE.code, ChartConstants.DepthArea.OBSTRN.code, ChartConstants.DepthArea.CTNARE.code, 
  									ChartConstants.DepthArea.RESARE.code, ChartConstants.DepthArea.PIPARE.code, ChartConstants.DepthArea.CBLARE.code, 
  									ChartConstants.DepthArea.DRGARE.code, ChartConstants.DepthArea.DMPGRD.code,
  									};
  		final int primitiveMask = 0x00FF;
  		currentChart = chart;
  		// After this sort the runs are expected as NA, area, line and point; each later scan
  		// starts where the previous one stopped and halts at the first other primitive, so a run
  		// placed elsewhere gets no indices.
  		Arrays.sort(chart.rules , 0, chart.rules.length , byRecordType);
  		chart.areaStart = -1;
  		chart.areaEnd = -1;
  		chart.lineStart = -1;
  		chart.lineEnd = -1;
  		chart.pointStart = -1;
  		chart.pointEnd = -1;
  		chart.naStart = -1;
  		chart.naEnd = -1;
  		lim = 0;
  		idx = lim;
  		while(idx < chart.rules.length)
  		{
  			m = chart.rules[idx].layerId;
  			code = (chart.records[m].geometricPrimitive&primitiveMask);
  			if(code == S57RecordUtil.GeometricPrimitive.NA.code)
  			{
  				lim++;
  				idx++;
  			}
  			else break;
  		}
  		n = 0 + lim;
  		if(lim > 0)
  		{
  			chart.naStart = 0;
  			chart.naEnd = n - 1;
  		}
  		areaCount = 0;
  		idx = n;
  		while(idx < chart.rules.length)
  		{
  			if(chart.rules[idx]!=null)
  			{
  				m = chart.rules[idx].layerId;
  				code = (chart.records[m].geometricPrimitive&primitiveMask);
  				if(code == S57RecordUtil.GeometricPrimitive.Area.code)
  				{
  					areaCount++;
  				}
  				else break;
  			}
  			idx++;
  		}
  		n += areaCount;
		if(areaCount > 0)
  		{
  			chart.areaStart = n - areaCount;
  			chart.areaEnd = n - 1;
  		}
  		lim = 0;
  		idx = n;
  		while(idx < chart.rules.length)
  		{
  			m = chart.rules[idx].layerId;
  			code = (chart.records[m].geometricPrimitive&primitiveMask);
  			if(code == S57RecordUtil.GeometricPrimitive.Line.code)
  			{
  				lim++;
  				idx++;
  			}
  			else break;
  		}
  		n += lim;
		if(lim > 0)
  		{
  			chart.lineStart = n - lim;
  			chart.lineEnd = n - 1;
  		}
		lim = 0;
  		idx = n;
  		while(idx < chart.rules.length)
  		{
  			m = chart.rules[idx].layerId;
  			code = (chart.records[m].geometricPrimitive&primitiveMask);
  			if(code == S57RecordUtil.GeometricPrimitive.Point.code)
  			{
  				lim++;
  				idx++;
  			}
  			else break;
  		}
  		n += lim;
		if(lim > 0)
  		{
  			chart.pointStart = n - lim;
  			chart.pointEnd = n - 1;
  		}
		// Each run is sorted within its own bounds, so the primitive grouping above is kept.
		if(chart.naStart >= 0) Arrays.sort(chart.rules, 0, chart.naEnd + 1, byObjectClass);
		if(chart.areaStart >= 0) Arrays.sort(chart.rules, chart.areaStart, chart.areaEnd + 1, byObjectClass);
		if(chart.lineStart >= 0) Arrays.sort(chart.rules, chart.lineStart, chart.lineEnd + 1, byObjectClass);
		if(chart.pointStart >= 0) Arrays.sort(chart.rules, chart.pointStart, chart.pointEnd + 1, byObjectClass);
		// Sort the run of LIGHTS features among the points
		if(chart.pointStart >= 0)
		{
			boolean hasItem;
			pair = new IntPair();
			pair.first = chart.pointStart;
			int groupRecord = ChartConstants.DepthArea.LIGHTS.code;
			n = pair.first;
       		if(n==-1) n=0;
    		pair.first = pair.second = -1;
			// The scan starts at pointStart and, once LIGHTS entries have begun, stops at the
			// first other class; if the run reaches the end of the array, second becomes the last
			// index.
			while(n<chart.rules.length)
			{
   				int dummy = chart.rules[n].layerId;
   				if((chart.records[dummy].objectClass & 0x0000FFFF) == groupRecord)
   				{
      				if(pair.first == -1)
         					pair.first = n;
   				}
   				else if(pair.first != -1)
   				{
      				pair.second = n - 1;
      				break;
   				}
   				n++;
			}
       		if(pair.second==-1)
       		{
          		if(pair.first == -1)
             		hasItem = false;
          		else
          		{
          			pair.second = chart.rules.length - 1;
          			hasItem = true;
          		}
    		}
    		else hasItem = true;
    		if( hasItem )
			{
				Arrays.sort(chart.rules, pair.first, pair.second + 1, byFirstKey);
			}
		}
  		if(chart.areaStart >= 0)
	{
		int j = chart.areaStart;
		int l = chart.areaEnd + 1;
		int k;
		int placed = 0;
		// Move the listed area classes to the front, in list order
		for(m=0;m<areaCodes.length;m++)
		{
			// Matching records get class 0 so byObjectClass pulls them to the front of the
			// unplaced part, whose length is areaCount - placed; classes are compared unmasked,
			// and the step assumes no record already has class 0.
			sort = false;
			k = j;
			while(k < l)
			{
				idx = chart.rules[k].layerId;
				rec = chart.records[idx];
				if(rec.objectClass == areaCodes[m])
				{
					rec.objectClass = 0;
					sort = true;
				}
				k++;
			}
			if(sort)
			{
				Arrays.sort(chart.rules, j, areaCount - placed + j, byObjectClass);
				// The marked block is walked from j, restoring each original code and counting it
				// in placed; j moves to the first unmarked entry so the next class lands behind
				// this one.
				k = j;
				while(k < l)
				{
					idx = chart.rules[k].layerId;
					rec = chart.records[idx];
					if(rec.objectClass != 0)
					{
						j = k;
						break;
					}
					rec.objectClass = (short)(areaCodes[m]);
					placed++;
					k++;
				}
			}
		}
		// Move the listed meta and overlay classes to the back
		k = chart.areaStart + placed;
		l = chart.areaEnd + 1;
		// l marks the end of the entries not yet moved; each class found is sorted behind the rest
		// and l then shrinks to the start of its block, so M_NSYS, first in metaCodes, ends at the
		// very back of the area run.
		int moved = 0;
		for(m=0;m<metaCodes.length;m++)
		{
			int found = 0;
			n = k;
			while(n < l)
			{
				idx = chart.rules[n].layerId;
				rec = chart.records[idx];
				if(rec.objectClass == metaCodes[m])
				{
					// 9999 sorts after any unmarked code below 9999; the sort below ends at
					// areaEnd + 1 - moved, the same position as l.
					rec.objectClass = 9999;
					found++;
				}
				n++;
			}
			if(found != 0)
			{
				Arrays.sort(chart.rules, k, areaCount - placed - moved + k, byObjectClass);
				// tail is where the found block begins: with areaEnd + 1 = 20, moved 0 and found
				// 3, tail is 17, entries 17 to 19 get their code back, moved becomes 3 and l
				// becomes 17.
				int tail = chart.areaEnd + 1 - moved - found;
				n = tail;
				while(n < l)
				{
					idx = chart.rules[n].layerId;
					rec = chart.records[idx];
					if(rec.objectClass == 9999)
					{
						rec.objectClass = (short)(metaCodes[m]);
						moved++;
					}
					n++;
				}
				l = tail;
			}
		}
	}
  	}
}
