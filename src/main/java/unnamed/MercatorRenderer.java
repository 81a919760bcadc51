/*
 * Reads a byte buffer of polygon records laid out like a shapefile main file (100-byte header,
 * then records with an 8-byte header) and draws each record with OpenGL ES 2.0 through the given
 * material. Each point becomes x = longitude plus a whole-turn shift and y = latitude projected to
 * Mercator in degree units. Points go into a reused StyleSpec and are then copied into the
 * GlBuffers vertex buffer. Fills use a stencil parity pass followed by a color pass. All state is
 * static and shared, so calls belong on the thread holding the current GL context, and release()
 * drops the reused buffers.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;

public final class MercatorRenderer {
    /**
     * Created lazily in drawFeatures and kept until release(); defaultWidth captures scale only at
     * creation, so a later change to scale reaches texture scaling only after release().
     */
    private static StrokeStyle strokeStyle;
    /**
     * Reused across records and calls; its arrays only grow, so pointCount and partCount, not
     * array length, bound what is drawn.
     */
    private static StyleSpec styleSpec;
    /**
     * Gates clampMercatorY; drawFeatures sets it true on every call, so its vertices are always
     * clamped and projected.
     */
    private static boolean clampLatitude;

    public static double scale = 1.0;
    /**
     * Overwritten by each drawFeatures call with tileScale * 360 and added to every longitude;
     * tileScale 1 turns -170 into 190.
     */
    public static float rotation = 0.0f;
    /**
     * Copied into strokeStyle.scaleY per record and multiplied into the x texture coordinate;
     * nothing here changes it from 1.
     */
    private static float opacity = 1.0f;

    /**
     * Returns y untouched when clamping is off; otherwise clamps latitude to [-85, 85] so the
     * tangent stays away from its poles at ±90. Example: 85 gives ln(tan 87.5°) · 180/π ≈ 179.4,
     * close to longitude's ±180, and 0 gives 0.
     */
    private static float clampMercatorY(float y) {
        if (!clampLatitude) {
            return y;
        }
        double clampedLat = y;

        double minLat = -85.0;
        if (clampedLat < minLat) {
            clampedLat = minLat;
        }
        double maxLat = 85.0;
        if (clampedLat > maxLat) {
            clampedLat = maxLat;
        }

        double latRad = clampedLat * Math.PI / 180.0;
        double mercatorY = Math.tan(Math.PI / 4.0 + latRad * 0.5);
        double mercatorYRad = Math.log(mercatorY);
        double mercatorYDeg = mercatorYRad * (180.0 / Math.PI);

        return (float) mercatorYDeg;
    }

    /**
     * Inverse of toMercatorY: lat = 2·atan(e^(y·π/180)) − π/2 in degrees, so 0 maps to 0 and about
     * 179.4 maps back to about 85.
     */
    public static double fromMercatorY(double mercatorY) {
        double latRad = 2.0 * Math.atan(Math.exp(mercatorY * Math.PI / 180.0)) - Math.PI / 2.0;
        double latDeg = latRad * (180.0 / Math.PI);
        return latDeg;
    }

    /**
     * Same projection as clampMercatorY without any clamp, so near ±90 the result grows without
     * bound.
     */
    public static double toMercatorY(double lat) {
        double latRad = lat * Math.PI / 180.0;
        double mercatorProjection = 0.5 * latRad + Math.PI / 4.0;
        double mercatorY = Math.tan(mercatorProjection);
        double mercatorYRad = Math.log(mercatorY);
        double mercatorYDeg = mercatorYRad * (180.0 / Math.PI);
        return mercatorYDeg;
    }

    /**
     * The math runs in double and only the result is narrowed to float.
     */
    public static float toMercatorY(float lat) {
        // convert to radians
        double latRad = lat * Math.PI / 180.0;
        // 0.5 lat + PI/4
        double angle = 0.5 * latRad + Math.PI / 4.0;
        // tan(angle)
        double tanVal = Math.tan(angle);
        // log(tan(angle))
        double logVal = Math.log(tanVal);

        double mercY = logVal * (180.0 / Math.PI); // 90*logVal/(PI/2) = 180*logVal/PI
        return (float) (mercY);
    }

    /**
     * Draws records from offset 100 onward and returns 1 once a record ends exactly at
     * data.length. It returns 0 when a header, part table or point run would pass the end, when a
     * single-part record has no points, or when MapSwitches.basemapShown is seen true. Records
     * drawn before a 0 return stay drawn.
     */
    public static int drawFeatures(byte[] data, float[] mvpMatrix, MapMaterial mat, int tileScale) {
        int index;
        int vertexPos;
        int vCount;
        float x;
        float[] vertices;
        float y;
        float[] vertices2;
        float[] vertices3;
        int idx;
        int startIdx;

        int dataLen = data.length;
        if (strokeStyle == null) {
            strokeStyle = new StrokeStyle();
            strokeStyle.defaultWidth = scale;
        }
        if (styleSpec == null) {
            styleSpec = new StyleSpec();
        }

        // Reset on every call: fill only, with both colors taken from the first four entries of
        // mat.color.
        styleSpec.outline = false;
        styleSpec.fill = true;
        System.arraycopy(mat.color, 0, styleSpec.strokeColor, 0, 4);
        System.arraycopy(mat.color, 0, styleSpec.fillColor, 0, 4);
        rotation = tileScale * 360.0F;
        clampLatitude = true;

        // Records start at byte offset 100
        int cursor = 100;
        // Advances in step with cursor and decides the success return.
        int consumed = 100;

        while (true) {
            // Needs the full 8-byte header; the long addition keeps the check from overflowing
            // int.
            if (cursor < 0 || cursor + 8L > dataLen) {
                return 0;
            }
            // The header's second field is a big-endian count of 16-bit words for the content
            // alone, so the record spans twice that plus 8; e.g. 56 words give 120 bytes.
            long recordLength = ByteUtil.readUInt32(data, (cursor + 4)) * 2 + 8;
            if (cursor + recordLength > dataLen) {
                return 0;
            }
            int recLen = (int) recordLength;
            consumed += recLen;

            int startOffset = cursor + 8;
            // 48 bytes cover a 4-byte type and a 32-byte box, neither read here, the little-endian
            // part and point counts at +36 and +40, and the first part index at +44.
            if (startOffset + 48L > dataLen) {
                return 0;
            }
            ShapeFileReader.ShapeType shapeType = ShapeFileReader.ShapeType.Polygon;
            long numParts = ByteUtil.readUInt24(data, startOffset + 36);
            long numPoints = ByteUtil.readUInt24(data, startOffset + 40);

            // Part table of numParts 4-byte point indices; points follow it as 16-byte pairs of
            // little-endian doubles. Example: 2 parts and 10 points put points at startOffset +
            // 52, spanning 160 bytes.
            int partArrayStart = startOffset + 44;
            if (partArrayStart + numParts * 4 > dataLen) {
                return 0;
            }
            int numPartsTotal = (int) numParts;
            long skip = ByteUtil.readUInt24(data, partArrayStart);
            int pointDataStart = startOffset + (numPartsTotal * 4 + 44);

            long firstPoint = skip * 16 + pointDataStart;
            long pointsEnd = firstPoint + numPoints * 16;
            if (pointsEnd > dataLen) {
                return 0;
            }
            int numPointsTotal = (int) numPoints;
            int startIndex = (int) firstPoint;
            int endIndex = (int) pointsEnd;

            styleSpec.pointCount = numPointsTotal;
            styleSpec.partCount = numPartsTotal;
            if (styleSpec.vertices == null) {
                styleSpec.vertices = new float[numPointsTotal * 2];
            } else {
                if (styleSpec.vertices.length < numPointsTotal * 2) {
                    styleSpec.vertices = new float[numPointsTotal * 2];
                }
            }
            if (styleSpec.indices == null) {
                styleSpec.indices = new int[numPartsTotal * 2];
            } else {
                if (styleSpec.indices.length < numPartsTotal * 2) {
                    styleSpec.indices = new int[numPartsTotal * 2];
                }
            }

            boolean parsedSuccessfully = true;
            // One part: the whole point run is a single ring with indices [0, numPoints].
            if (numPartsTotal == 1) {
                if (numPointsTotal < 1) {
                    return 0;
                }
                styleSpec.indices[0] = 0;
                styleSpec.indices[1] = numPointsTotal;
                x = (float) ByteUtil.readDouble(data, startIndex) + rotation; // longitude + rotation
                y = (float) ByteUtil.readDouble(data, (startIndex + 8)); // latitude
                styleSpec.vertices[0] = x;
                styleSpec.vertices[1] = clampMercatorY(y);
                vertexPos = 2;
                int cur = startIndex + 16;
                while (cur < endIndex) {
                    float[] vertices1 = styleSpec.vertices;
                    index = vertexPos + 1;
                    vertices1[vertexPos] = (float) ByteUtil.readDouble(data, cur) + rotation;
                    vertices = styleSpec.vertices;
                    vertexPos = index + 1;
                    vertices[index] = clampMercatorY((float) ByteUtil.readDouble(data, (cur + 8)));
                    cur += 16; // 16 bytes per point
                    // Polled after each point; once true the record is abandoned and the call
                    // returns 0.
                    if (MapSwitches.basemapShown) {
                        parsedSuccessfully = false;
                        break;
                    }
                }
            } else {
                // Each part runs from its own index to the next part's, the last to endIndex, and
                // records its [first, end) vertex pair. Example: part indices {0, 4} with 10
                // points give indices {0, 4, 4, 10}.
                vertexPos = 0;
                vCount = 0;
                partLoop:
                for (int p = 0; p < numPartsTotal; p++) {
                    long partStart = ByteUtil.readUInt24(data, (partArrayStart + (p * 4))) * 16 + pointDataStart;
                    long partLimit;
                    if (p < numPartsTotal - 1) {
                        partLimit = ByteUtil.readUInt24(data, (partArrayStart + ((p + 1) * 4))) * 16 + pointDataStart;
                    } else {
                        partLimit = endIndex;
                    }
                    // Requiring partStart < partLimit gives every part at least one point, which
                    // the first-point read below relies on, and rejects indices that go backwards.
                    if (partStart < startIndex || partStart >= partLimit || partLimit > endIndex) {
                        return 0;
                    }
                    int offsets = (int) partStart;
                    int partEnd = (int) partLimit;

                    styleSpec.indices[p * 2] = vCount;
                    float px = (float) ByteUtil.readDouble(data, offsets) + rotation;
                    float py = (float) ByteUtil.readDouble(data, (offsets + 8));
                    vertices2 = styleSpec.vertices;
                    index = vertexPos + 1;
                    vertices2[vertexPos] = px;
                    vertices3 = styleSpec.vertices;
                    vertexPos = index + 1;
                    vertices3[index] = clampMercatorY(py);
                    vCount++;
                    offsets += 16;

                    while (offsets < partEnd) {
                        vertices = styleSpec.vertices;
                        index = vertexPos + 1;
                        vertices[vertexPos] = (float) ByteUtil.readDouble(data, offsets) + rotation;
                        vertices2 = styleSpec.vertices;
                        vertexPos = index + 1;
                        vertices2[index] = clampMercatorY((float) ByteUtil.readDouble(data, (offsets + 8)));
                        vCount++;
                        offsets += 16;
                        if (MapSwitches.basemapShown) {
                            parsedSuccessfully = false;
                            break partLoop;
                        }
                    }

                    styleSpec.indices[(p * 2 + 1)] = vCount;
                }
            }

            if (!parsedSuccessfully) {
                return 0;
            }

            strokeStyle.scaleY = opacity;

            int verticesCount = styleSpec.pointCount;
            int requiredSize = verticesCount * 8; // 8 bytes per vertex (2 floats x, y)
            if (requiredSize > GlBuffers.vertexCapacity) {
                GlBuffers.growVertices(requiredSize);
            }

            // The program id comes from loadedCount, the matrix goes to the uniform at
            // samplerHandle, and positions feed the attribute at mvpHandle as two floats with an
            // 8-byte stride.
            GLES20.glUseProgram(mat.loadedCount);
            GLES20.glUniformMatrix4fv(mat.samplerHandle, 1, false, mvpMatrix, 0);
            GLES20.glEnableVertexAttribArray(mat.mvpHandle);
            GLES20.glVertexAttribPointer(mat.mvpHandle, 2, GLES20.GL_FLOAT, false, 8, GlBuffers.vertexBuffer);

            // Textured materials sample mainTexture on unit 0 via the uniform at widthHandle with
            // coordinates on alphaHandle; an overlayTexture of 0 or more adds unit 1 reading the
            // same coordinates through tintHandle.
            if (mat.hasTexture) {
                if (requiredSize > GlBuffers.texCoordCapacity) {
                    GlBuffers.growTexCoords(verticesCount, 1);
                }
                GLES20.glUniform1i(mat.widthHandle, 0);
                GLES20.glVertexAttribPointer(mat.alphaHandle, 2, GLES20.GL_FLOAT, false, 8, GlBuffers.texCoordBuffer);
                GLES20.glEnableVertexAttribArray(mat.alphaHandle);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.mainTexture);

                if (mat.overlayTexture >= 0) {
                    GLES20.glUniform1i(mat.heightHandle, 1);
                    GLES20.glVertexAttribPointer(mat.tintHandle, 2, GLES20.GL_FLOAT, false, 8, GlBuffers.texCoordBuffer);
                    GLES20.glEnableVertexAttribArray(mat.tintHandle);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.overlayTexture);
                }
            }

            GLES20.glLineWidth(mat.lineWidth);
            // Standard alpha blending for this record only; it is disabled again after the fill.
            if (mat.useNearest) {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }

            // Setup texture coords
            if (mat.hasTexture) {
                // With w = defaultWidth · zoomFactor, x is scaled by opacity · w / viewSize and y
                // by w / viewSize. Example: defaultWidth 1, zoomFactor 2, viewSize 512 and opacity
                // 1 map x = 128 to 0.5.
                strokeStyle.scaleX = (float) (strokeStyle.defaultWidth * AppState.zoomFactor);
                float scaleY = strokeStyle.scaleY * strokeStyle.scaleX / (float) AppState.viewSize;
                float scaleX = strokeStyle.scaleX / (float) AppState.viewSize;

                for (int v = 0; v < verticesCount * 2; v += 2) {
                    GlBuffers.texCoords[v] = styleSpec.vertices[v] * scaleY;
                    GlBuffers.texCoords[(v + 1)] = styleSpec.vertices[(v + 1)] * scaleX;
                }
                // Rewinding after each put makes the next record's put start at 0 and lets GL read
                // from the start.
                GlBuffers.texCoordBuffer.put(GlBuffers.texCoords);
                ((Buffer) GlBuffers.texCoordBuffer).position(0);
            }

            GlBuffers.vertexBuffer.put(styleSpec.vertices, 0, verticesCount * 2);
            ((Buffer) GlBuffers.vertexBuffer).position(0);

            // Draw outlines as line strips if needed
            if (styleSpec.outline) {
                if (!mat.hasTexture) {
                    GLES20.glUniform4fv(mat.positionHandle, 1, styleSpec.strokeColor, 0);
                }
                // Each part gets its own strip from indices[2p] to indices[2p+1], so separate
                // rings are not joined by connecting lines.
                if (styleSpec.partCount == 1) {
                    GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, verticesCount);
                } else {
                    for (int v = 0; v < styleSpec.partCount; v++) {
                        idx = styleSpec.indices[v * 2];
                        startIdx = styleSpec.indices[v * 2 + 1];
                        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, idx, startIdx - idx);
                    }
                }
            }

            // Stencil parity: with color and depth writes off, each fan inverts stencil bit 0
            // where it covers, so pixels covered an odd number of times end at 1; the color pass
            // then paints only there, filling concave rings and leaving holes. Culling is off so
            // either winding counts.
            if (styleSpec.fill) {
                GLES20.glEnable(GLES20.GL_STENCIL_TEST);
                if (!mat.hasTexture) {
                    GLES20.glUniform4fv(mat.positionHandle, 1, styleSpec.fillColor, 0);
                }

                // One part leaves its last vertex out of the fan; two parts draw both rings as one
                // fan over every vertex. Example: 5 points in one part draw 4; two parts with 10
                // points draw 10.
                if (styleSpec.partCount < 3) {
                    vCount = verticesCount - 1;
                    idx = vCount + (styleSpec.partCount - 1);
                    GLES20.glDisable(GLES20.GL_CULL_FACE);
                    GLES20.glColorMask(false, false, false, false);
                    GLES20.glDepthMask(false);
                    GLES20.glStencilMask(255);
                    GLES20.glClearStencil(0);
                    GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
                    GLES20.glStencilMask(1);
                    GLES20.glStencilFunc(GLES20.GL_ALWAYS, 0, 0);
                    GLES20.glStencilOp(GLES20.GL_INVERT, GLES20.GL_INVERT, GLES20.GL_INVERT);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, idx);
                    GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 1);
                    GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
                    GLES20.glColorMask(true, true, true, true);
                    GLES20.glDepthMask(true);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, idx);
                } else {
                    GLES20.glDisable(GLES20.GL_CULL_FACE);
                    GLES20.glColorMask(false, false, false, false);
                    GLES20.glDepthMask(false);
                    GLES20.glStencilMask(255);
                    GLES20.glClearStencil(0);
                    GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
                    GLES20.glStencilMask(1);
                    GLES20.glStencilFunc(GLES20.GL_ALWAYS, 0, 0);
                    GLES20.glStencilOp(GLES20.GL_INVERT, GLES20.GL_INVERT, GLES20.GL_INVERT);

                    // Three or more parts: each part's fan, minus its last vertex, flips parity;
                    // the color pass draws only the first part's fan, masked by that parity.
                    for (int v = 0; v < styleSpec.partCount; v++) {
                        idx = styleSpec.indices[v * 2];
                        startIdx = styleSpec.indices[v * 2 + 1];
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, idx, startIdx - idx - 1);
                    }

                    GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 1);
                    GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
                    GLES20.glColorMask(true, true, true, true);
                    GLES20.glDepthMask(true);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, styleSpec.indices[1]);
                    GLES20.glStencilMask(0);
                }

                GLES20.glEnable(GLES20.GL_CULL_FACE);
                GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            }

            if (mat.useNearest) {
                GLES20.glDisable(GLES20.GL_BLEND);
            }
            GLES20.glDisableVertexAttribArray(mat.mvpHandle);
            if (mat.alphaHandle >= 0) {
                GLES20.glDisableVertexAttribArray(mat.alphaHandle);
                if (mat.tintHandle >= 0) {
                    GLES20.glDisableVertexAttribArray(mat.tintHandle);
                }
            }

            // Move cursor to the next record
            cursor += recLen;
            // The length check above keeps consumed from passing data.length, so equality means
            // the last record ended exactly at the end.
            if (consumed >= dataLen) {
                return 1; // All data processed
            }
            if (MapSwitches.basemapShown) {
                return 0;
            }
        }
    }

    /**
     * Drops the reused arrays and both static objects, so the next drawFeatures allocates afresh
     * and rereads scale, then requests a collection via System.gc().
     */
    public static void release() {
        StyleSpec style = styleSpec;
        if (style != null) {
            style.indices = null;
            styleSpec.partCount = 0;
            styleSpec.vertices = null;
            styleSpec.pointCount = 0;
            styleSpec = null;
        }
        StrokeStyle strokeStyleRef = strokeStyle;
        if (strokeStyleRef != null) {
            strokeStyle = null;
        }
        System.gc();
    }
}
