/*
 * Computes an axis-aligned box around a flat array of x,y,z triples in one pass, writing into a
 * caller-supplied BoundingBox whose three arrays must each hold at least three entries.
 */
package unnamed;

public final class BoundsCalculator {

    //minCorner receives the largest and maxCorner the smallest coordinate on each axis,
    //extent is minCorner - maxCorner
    public static void computeBounds(float[] points, BoundingBox boundsOut) {

        // Running maxima start at -1e9 and running minima at 1e9, so an empty array leaves these
        // values in place and gives an extent of -2e9 on every axis; the array length must be a
        // multiple of three or the loop reads past its end.
        boundsOut.minCorner[0] = -1000000000.0f;
        boundsOut.minCorner[1] = -1000000000.0f;
        boundsOut.minCorner[2] = -1000000000.0f;
        boundsOut.maxCorner[0] = 1000000000.0f;
        boundsOut.maxCorner[1] = 1000000000.0f;
        boundsOut.maxCorner[2] = 1000000000.0f;

        for(int i = 0; i < points.length; i+= 3) {
            if(boundsOut.maxCorner[0] > points[i]) //tracks the smallest value
                boundsOut.maxCorner[0] = points[i];
            if(boundsOut.maxCorner[1] > points[i + 1])
                boundsOut.maxCorner[1] = points[i + 1];
            if(boundsOut.maxCorner[2] > points[i + 2])
                boundsOut.maxCorner[2] = points[i + 2];

            if(boundsOut.minCorner[0] < points[i]) //tracks the largest value
                boundsOut.minCorner[0] = points[i];
            if(boundsOut.minCorner[1] < points[i + 1])
                boundsOut.minCorner[1] = points[i + 1];
            if(boundsOut.minCorner[2] < points[i + 2])
                boundsOut.minCorner[2] = points[i + 2];



        }

        // Example: the triples (1,2,3) and (4,0,5) give minCorner (4,2,5), maxCorner (1,0,3) and
        // extent (3,2,2).
        boundsOut.extent[0] = boundsOut.minCorner[0] - boundsOut.maxCorner[0];
        boundsOut.extent[1] = boundsOut.minCorner[1] - boundsOut.maxCorner[1];
        boundsOut.extent[2] = boundsOut.minCorner[2] - boundsOut.maxCorner[2];

    }
}
