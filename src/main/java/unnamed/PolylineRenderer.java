/*
 * Turns a flat array of x,y,z points into stroke quads and draws each quad with its own
 * glDrawArrays call from a 4-vertex client buffer. drawPolyline binds the material's program, MVP
 * and textures and fills GlBuffers.segmentLengths (and GlBuffers.texCoords for textured materials)
 * through GlHelper. It then walks the points in one of two loops chosen by forceDualVertex:
 * independent quads, or quads whose end corners move to mitre points shared with the next quad.
 * The public scale and flag fields are read on each call, while vbuf, texCoordBuffer and the
 * LatLon and float scratch objects are reused across segments and calls.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// Draws a polyline as triangle strips, one quad per segment, optionally with mitred joins.
public final class PolylineRenderer {

    /**
     * Allocates native-order direct buffers sized for exactly one quad: 12 floats for four x,y,z
     * vertices and 8 floats for four texture pairs. All flags start false, so drawPolyline takes
     * the independent-quad path by default.
     */
    public PolylineRenderer() {
        this.texCoordBuffer = null;
        this.vbuf = null;
        this.scale_x = 1.0D;
        this.scale_y = 1.0D;
        this.cumulativeScale = 1.0D;
        this.tangent = new LatLon();
        this.normal = new LatLon();
        this.next_tangent = new LatLon();
        this.v_temp = new LatLon();
        // Indices 2, 5, 8 and 11 hold z. drawPolyline never writes them, so every quad is drawn at
        // z 0.
        this.vertices = new float[12];
        this.vertices_temp = new float[6];
        this.tempTexCoords = new float[8];
        this.tempIndex = -1;

        this.roundCaps = false;
        this.roundJoins = false;
        this.isClosedPolygon = false;
        this.forceDualVertex = false;


        // init vertices to zero
        for (int i = 0; i < this.vertices.length; ++i) {
            this.vertices[i] = 0.0f;
        }
        if (this.vbuf == null) {
            ByteBuffer bb = ByteBuffer.allocateDirect(
                    // (# of coordinate values * 4 bytes per float)
                    this.vertices.length * 4);
            bb.order(ByteOrder.nativeOrder());
            this.vbuf = bb.asFloatBuffer();
            ((Buffer) this.vbuf).position(0);
        }
        if (this.texCoordBuffer == null) {
            ByteBuffer bb_0 = ByteBuffer.allocateDirect(
                    // (4 vertices * 2 texture coordinates * 4 bytes per float)
                    4 * 2 * 4);
            bb_0.order(ByteOrder.nativeOrder());
            this.texCoordBuffer = bb_0.asFloatBuffer();
            ((Buffer) this.texCoordBuffer).position(0);
        }
    }

    /**
     * src holds 3 floats per point for src_len points. src[0] and src[1] are read before either
     * loop, so at least one point must be present.
     */
    public final void drawPolyline(float[] mvp, MapMaterial mat, float width, float[] src, int src_len) {

        GLES20.glUseProgram(mat.loadedCount);
        GLES20.glUniformMatrix4fv(mat.samplerHandle, 1, false, mvp, 0);

        // --------------------------------------------------------------------

        if (src_len > GlBuffers.pointCapacity) {
            GlBuffers.segmentLengths = new float[src_len - 1];
            GlBuffers.pointCapacity = src_len;
        }
        // Only textured materials read GlBuffers.texCoords, so only they make it grow.
        if (mat.hasTexture && (GlBuffers.texCoordCapacity < (src_len * 8) * 2)) {
            GlBuffers.growTexCoords(src_len, 2);
        }


        GLES20.glEnableVertexAttribArray(mat.mvpHandle);
        // The pointer is set once, on the one-quad vbuf. Each segment below overwrites that buffer
        // before its own draw call.
        GLES20.glVertexAttribPointer(mat.mvpHandle, positionComponents, GLES20.GL_FLOAT, false, this.vertex_floats_stride, vbuf);


        if (mat.hasTexture) {

            GLES20.glUniform1i(mat.widthHandle, 0);
            GLES20.glVertexAttribPointer(mat.alphaHandle, texCoordComponents, GLES20.GL_FLOAT, false, texCoordStride, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(mat.alphaHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.mainTexture);
            // The overlay on texture unit 1 reads the same texture coordinates as unit 0, through
            // the tintHandle attribute.
            if (mat.overlayTexture >= 0) {
                GLES20.glUniform1i(mat.heightHandle, 1);
                GLES20.glVertexAttribPointer(mat.tintHandle, texCoordComponents, GLES20.GL_FLOAT, false, texCoordStride, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(mat.tintHandle);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.overlayTexture);
            }
        }

        if (mat.useMonocolor && mat.positionHandle >= 0) {
            GLES20.glUniform3fv(mat.positionHandle, 1, mat.color, 0);
        }

        // Blending is enabled only for materials with useNearest, but it is switched off
        // unconditionally after drawing.
        if (mat.useNearest) {
            // enable our blending mode
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // half of the stroke width
        final double strip_stroke_scale = ((double) width) * 0.5d * this.cumulativeScale;
        // Segment lengths are filled first because both drawing paths read GlBuffers.segmentLengths
        // per segment, and GlBuffers.texCoords as well when the material has a texture.
        this.length_tot = (float) GlHelper.computeSegmentLengths(src, src_len, GlBuffers.segmentLengths, (float) this.scale_y);
        if (mat.hasTexture) {
            // scale_x times AppState.textureScale is the width handed to fillStripVertices, along
            // with roundCaps.
            this.line_width_px = (float) (this.scale_x * AppState.textureScale);
            GlHelper.fillStripVertices(GlBuffers.texCoords, GlBuffers.segmentLengths, src_len - 1, line_width_px, this.roundCaps);
        }

        // forceDualVertex picks between independent quads and mitre-joined quads; isClosedPolygon
        // and roundJoins only matter in the second branch.
        if (!this.forceDualVertex) {

            // --------------------------------------------------------------------

            // one quad per segment, without joins
            double line_width = strip_stroke_scale;

            // x is multiplied by scale_y while y is used as is; the same factor was passed to
            // computeSegmentLengths above.
            double prev_x = src[0] * this.scale_y;
            double prev_y = src[1];

            int n = src_len - 1;
            int src_i = 3;
            int tex_i = 0;
            // texcoord offset where the current run of segments started, -1 right after a drawn quad
            int temp_index = -1;
            // tex_i advances 4 floats per point because each point owns two texture pairs, one per
            // stroke side. A quad reads the start point's 4 floats and the end point's 4.
            for (int i = 0; i < n; tex_i += 4, src_i += 3, i++) {
                int t_i = src_i;
                double next_x = src[t_i] * this.scale_y;
                double next_y = src[t_i + 1];

                // tangent
                this.tangent.latitude = (next_x - prev_x);
                this.tangent.longitude = (next_y - prev_y);
                double d;
                // At the start of a run the precomputed length fits. After a skipped degenerate
                // segment, prev is an older point, so the length is recomputed from the tangent.
                if (temp_index == -1) {
                    d = GlBuffers.segmentLengths[i];
                    temp_index = tex_i;
                } else {
                    d = Math.sqrt((this.tangent.latitude * this.tangent.latitude) + (this.tangent.longitude * this.tangent.longitude));
                }
                // Segments of length 1e-6 or less are not drawn. prev and temp_index are kept, so
                // the next quad reaches back to the last drawn point and its texture starts where
                // the run began.
                if (d > 1.0E-6d) {

                    this.tangent.latitude /= d;
                    this.tangent.longitude /= d;
                    // normal
                    this.normal.latitude = -this.tangent.longitude;
                    this.normal.longitude = this.tangent.latitude;

                    // Example: prev (0,0), next (10,0) and half width 2 give normal (0,1) and
                    // corners (0,-2), (0,2), (10,-2), (10,2), which GL_TRIANGLE_STRIP draws as two
                    // triangles.
                    double nx = this.normal.latitude * line_width;
                    double ny = this.normal.longitude * line_width;

                    //quad vertices
                    this.vertices[0] = (float) (prev_x - nx);
                    this.vertices[1] = (float) (prev_y - ny);
                    this.vertices[3] = (float) (prev_x + nx);
                    this.vertices[4] = (float) (prev_y + ny);
                    this.vertices[6] = (float) (next_x - nx);
                    this.vertices[7] = (float) (next_y - ny);
                    this.vertices[9] = (float) (next_x + nx);
                    this.vertices[10] = (float) (next_y + ny);


                    // put advances the position, and resetting it to 0 leaves the one-quad buffer
                    // ready for the next segment to overwrite.
                    this.vbuf.put(this.vertices);
                    ((Buffer) this.vbuf).position(0);


                    if (mat.hasTexture) {
                        // The start pair comes from where the run began, and the end pair from
                        // this segment's end point.
                        this.texCoordBuffer.put(GlBuffers.texCoords, temp_index, 4);
                        this.texCoordBuffer.put(GlBuffers.texCoords, tex_i + 4, 4);
                        ((Buffer) this.texCoordBuffer).position(0);
                    }

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    prev_x = next_x;
                    prev_y = next_y;
                    temp_index = -1;
                }
            }

            // --------------------------------------------------------------------

        } else {

            // --------------------------------------------------------------------

            // quads with mitred joins between the segments
            final boolean isClosedPolygon = this.isClosedPolygon;
            double line_width = strip_stroke_scale;

            double prev_x = src[0] * this.scale_y;
            double prev_y = src[1];

            // Open lines loop over src_len - 1 segments (i up to src_len - 2); a closed polygon
            // adds the iteration i == lastpos.
            int lastpos = src_len - 1;
            int n = src_len - 2;

            int src_i = 3;

            int tex_i = 0;
            // src_j bounds the look-ahead to the point after next. With n points, the last open
            // segment has src_i_i + 4 = 3n + 1, which is not below 3n, so it gets no join. A
            // closed polygon raises src_j to 3n + 3, so that segment does get one.
            int src_j = 3 * src_len;

            // a closed polygon also draws the segment that wraps around to the start
            if (isClosedPolygon) {
                src_j += 3;
                n = lastpos;
            }

            // the start of the next quad comes from the stored join vertices
            boolean useStoredVertices = false;
            // the segment length can be taken from GlBuffers.segmentLengths
            boolean useSegmentLength = true;

            // prev_tcx and prev_tx carry the end texture coordinate and join offset of the last
            // drawn quad over to the next quad's start side.
            float prev_tcx = 0.0f;
            double prev_tx = 0.0;
            double join_offset = 0.0;

            int i = 0;
            while (i <= n) {
                int src_i_i;
                // The wrap iteration draws from the last point to the second point (src index 3),
                // restarting texture offsets at 0 and always recomputing the length. prev_tx is
                // not reset, so the start side keeps the join offset of the quad drawn just
                // before.
                if (i == lastpos) {
                    useSegmentLength = false;
                    tex_i = 0;
                    prev_tcx = 0.0f;
                    src_i_i = 3;
                } else {
                    src_i_i = src_i;
                }


                double next_x = src[src_i_i] * this.scale_y;
                double next_y = src[src_i_i + 1];

                // tangent
                this.tangent.latitude = (next_x - prev_x);
                this.tangent.longitude = (next_y - prev_y);

                double d;
                if (useSegmentLength) {
                    d = GlBuffers.segmentLengths[i];
                    useSegmentLength = false;
                } else {
                    d = Math.sqrt((this.tangent.latitude * this.tangent.latitude) + (this.tangent.longitude * this.tangent.longitude));
                }

                // A join is tried when roundJoins is set or the segment is longer than the half
                // width. With half width 2, a segment of length 1.5 only gets one if roundJoins is
                // set.
                boolean needsJoin = this.roundJoins;
                if (d > 1.0E-6d) {
                    if (d > line_width) {
                        needsJoin = true;
                    }

                    this.tangent.latitude /= d;
                    this.tangent.longitude /= d;
                    // normal
                    this.normal.latitude = -this.tangent.longitude;
                    this.normal.longitude = this.tangent.latitude;

                    double nx = this.normal.latitude * line_width;
                    double ny = this.normal.longitude * line_width;

                    // quad vertices
                    if (!useStoredVertices) {
                        this.vertices[0] = (float) (prev_x - nx);
                        this.vertices[1] = (float) (prev_y - ny);
                        this.vertices[3] = (float) (prev_x + nx);
                        this.vertices[4] = (float) (prev_y + ny);
                    } else {
                        // After a mitre, this quad starts at the two corners the previous segment
                        // stored, so neighbouring quads share that edge.
                        System.arraycopy(this.vertices_temp, 0, this.vertices, 0, 6);
                        useStoredVertices = false;
                    }

                    this.vertices[6] = (float) (next_x - nx);
                    this.vertices[7] = (float) (next_y - ny);
                    this.vertices[9] = (float) (nx + next_x);
                    this.vertices[10] = (float) (next_y + ny);

                    int src_next_y = src_i_i + 4;
                    boolean noJoin = true;
                    // No join is tried for the last open segment, or when neither roundJoins nor
                    // the length test asked for one.
                    if (src_next_y < src_j && needsJoin) {

                        double tangent_x2;
                        double tangent_y2;
                        // On a closed polygon's last original segment, the point after next is
                        // taken as the second point, src[3] and src[4], instead of reading past
                        // the src_len points.
                        if (isClosedPolygon && i == lastpos - 1) {
                            // wrap around to the second point
                            tangent_x2 = src[3] * this.scale_y;
                            tangent_y2 = src[4];
                        } else {
                            tangent_x2 = src[src_i_i + 3] * this.scale_y;
                            tangent_y2 = src[src_next_y];
                        }

                        this.next_tangent.latitude = (tangent_x2 - next_x);
                        this.next_tangent.longitude = (tangent_y2 - next_y);
                        double next_tangent_len = Math.sqrt((this.next_tangent.latitude * this.next_tangent.latitude) + (this.next_tangent.longitude * this.next_tangent.longitude));
                        if (next_tangent_len > 1.0E-6d) {
                            this.next_tangent.latitude /= next_tangent_len;
                            this.next_tangent.longitude /= next_tangent_len;

                            // d3 is half the turn angle in radians. join_offset, line_width /
                            // tan(π/2 − d3), equals line_width times tan(d3): how far each mitre
                            // corner moves along the segment from the end point.
                            double dot_tangents = (this.tangent.latitude * this.next_tangent.latitude) + (this.tangent.longitude * this.next_tangent.longitude);
                            double d3 = Math.acos(dot_tangents) * 0.5d;

                            join_offset = line_width / Math.tan(1.5707963267948966d - d3);

                            // The mitre is built only if that shift is below the segment length
                            // minus a tenth of the half width, or d3 is under 1.36; otherwise the
                            // quad keeps its square end.
                            if (join_offset < d - (line_width * 0.1d) || d3 < 1.36d) {
                                // Clamping cos at 1e-7 keeps join_dist finite when the path almost
                                // reverses and d3 nears π/2.
                                double temp_cos = Math.abs(Math.cos(d3));
                                if (temp_cos < 1.0E-7d) {
                                    temp_cos = 1.0E-7d;
                                }
                                double join_dist = line_width / temp_cos;
                                // After the division by its negated length, v_temp is (tangent −
                                // next_tangent) normalised, pointing from the inner towards the
                                // outer side of the turn.
                                this.v_temp.latitude = ((-this.tangent.latitude) + this.next_tangent.latitude) * 0.5d;
                                this.v_temp.longitude = ((-this.tangent.longitude) + this.next_tangent.longitude) * 0.5d;

                                double v_temp_len = Math.sqrt((this.v_temp.latitude * this.v_temp.latitude) + (this.v_temp.longitude * this.v_temp.longitude));
                                if (v_temp_len > 1.0E-6d) {
                                    this.v_temp.latitude /= -v_temp_len;
                                    this.v_temp.longitude /= -v_temp_len;

                                    double join_nx;
                                    double join_dot_product = ((this.v_temp.latitude * this.normal.latitude) + (this.v_temp.longitude * this.normal.longitude));
                                    // join_nx keeps vertex 6 on the minus-normal side and vertex 9
                                    // on the plus side whichever way the path turns, and gives
                                    // join_offset the matching sign.
                                    if (join_dot_product < 0.0d) {
                                        join_nx = -1.0d;
                                    } else {
                                        join_nx = 1.0d;
                                    }
                                    double normal_scale_x = join_dist * join_nx;
                                    join_offset *= join_nx;
                                    // Example: (0,0) to (10,0) then to (10,10) with half width 2
                                    // gives d3 = π/4, join_offset 2, join_dist about 2.83, v_temp
                                    // (0.707,-0.707) and join_nx -1. The corners are (12,-2) and
                                    // (8,2), and join_offset becomes -2.
                                    this.vertices[6] = (float) (next_x - (this.v_temp.latitude * normal_scale_x));
                                    this.vertices[7] = (float) (next_y - (this.v_temp.longitude * normal_scale_x));
                                    this.vertices[9] = (float) (next_x + (this.v_temp.latitude * normal_scale_x));
                                    this.vertices[10] = (float) (next_y + (normal_scale_x * this.v_temp.longitude));

                                    // the next quad starts at the join
                                    System.arraycopy(this.vertices, 6, this.vertices_temp, 0, 6);

                                    noJoin = false;
                                    useStoredVertices = true;
                                }
                            }
                        }
                    }
                    // Without a mitre, the next quad starts from its own square end and no texture
                    // shift is applied to this quad's end.
                    if (noJoin) {
                        join_offset = 0.0;
                        useStoredVertices = false;
                    }
                    if (mat.hasTexture) {
                        // tempTexCoords holds this quad's 4 pairs: [0] and [2] at the start point,
                        // [4] and [6] at the end. Only these first components are adjusted.
                        System.arraycopy(GlBuffers.texCoords, tex_i, this.tempTexCoords, 0, 8);

                        // shift the texture coordinates by the join offsets of both ends
                        float temp_v = this.tempTexCoords[4];
                        // Example: with prev_tcx 0, tempTexCoords[4] 1, join_offset -2, d 10 and
                        // prev_tx 0, [4] becomes 1.2 and [6] 0.8, matching the outer corner at x
                        // 12 and the inner one at x 8; [0] and [2] stay 0.
                        double join_dist_norm = join_offset / d;
                        double prev_x_norm = prev_tx / d;
                        float delta = temp_v - prev_tcx;

                        float v6 = ((float) (1.0d - join_dist_norm)) * delta;
                        this.tempTexCoords[4] = v6 + prev_tcx;
                        this.tempTexCoords[6] = ((float) (join_dist_norm + 1.0d) * delta) + prev_tcx;
                        this.tempTexCoords[0] = temp_v - (((float) (1.0d - prev_x_norm)) * delta);
                        this.tempTexCoords[2] = temp_v - (((float) (prev_x_norm + 1.0d)) * delta);


                        this.texCoordBuffer.put(this.tempTexCoords, 0, 8);
                        ((Buffer) this.texCoordBuffer).position(0);

                        prev_tcx = temp_v;
                        prev_tx = join_offset;                                                                     // now storing the value for next iteration
                    }

                    this.vbuf.put(this.vertices, 0, 12);                                 // vertex (quad)
                    ((Buffer) this.vbuf).position(0);

                    // a closed polygon skips its first segment, the last iteration wraps around to it
                    if (!isClosedPolygon || i != 0) {
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    }
                    prev_y = next_y;
                    prev_x = next_x;
                    // Only a drawn quad makes the next precomputed length usable again. A skipped
                    // degenerate segment leaves this false and keeps any stored mitre corners for
                    // the next quad.
                    useSegmentLength = true;
                }

                // The counters advance for skipped segments too, so src_i and tex_i stay tied to
                // i.
                tex_i += 4;                                                                                            // texcoords of 4 floats per segment
                src_i += 3;
                i++;
            }

        }

        // Blend is disabled whether or not it was enabled above, and the tint attribute is
        // disabled only together with the alpha one.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(mat.mvpHandle);
        if (mat.alphaHandle >= 0) {
            GLES20.glDisableVertexAttribArray(mat.alphaHandle);
            if (mat.tintHandle >= 0) {
                GLES20.glDisableVertexAttribArray(mat.tintHandle);
            }
        }

        // ..............................................................................
    }

    /**
     * Multiplies half the stroke width.
     */
    public double cumulativeScale;
    public boolean roundCaps;
    public boolean roundJoins;
    public boolean isClosedPolygon;
    public boolean forceDualVertex;
    /**
     * scale_x only feeds the texture width; scale_y multiplies every x coordinate and scales
     * computeSegmentLengths.
     */
    public double scale_x;
    public double scale_y;

    /**
     * Scratch vectors reused for every segment, with latitude holding x and longitude holding y.
     */
    private LatLon tangent;
    private LatLon normal;
    private LatLon next_tangent;
    private LatLon v_temp;

    private float[] tempTexCoords;
    /**
     * vertices holds the current quad, and vertices_temp keeps its mitre end corners as the start
     * of the next quad.
     */
    private float[] vertices;
    private float[] vertices_temp;

    private int tempIndex;

    private float line_width_px;
    private float length_tot;

    private final int positionComponents = 3;
    private final int vertex_floats_stride = 4 * positionComponents;                                                 // 12
    /**
     * Both buffers hold exactly one quad and are refilled before each draw call.
     */
    private FloatBuffer vbuf;

    private final int texCoordComponents = 2;
    private final int texCoordStride = texCoordComponents * 4;                                                       // 8
    private FloatBuffer texCoordBuffer;

}
