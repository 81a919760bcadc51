/*
 * Draws a point array as a single GL_LINE_STRIP call, using the shared GlBuffers storage that
 * PolylineRenderer also uses. drawLineStrip grows those buffers when needed and binds the
 * material's program, MVP, position and optional texture. It then has GlHelper compute segment
 * lengths and texture coordinates, copies the points in and draws once.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;

// Draws a polyline as a GL line strip.
public final class LineRenderer {

    public LineRenderer() {
        this.cumulativeScale = 1.0d;
    }

    /**
     * src holds 3 floats per point, and every point becomes a strip vertex, so src_len points give
     * src_len - 1 lines.
     */
    public final void drawLineStrip(float[] mvp, MapMaterial mat, float lineWidth, float[] src, int src_len) {


        GLES20.glUseProgram(mat.loadedCount);
        GLES20.glUniformMatrix4fv(mat.samplerHandle, 1, false, mvp, 0);

        // --------------------------------------------------------------------

        final int n = src_len - 1;
        // Example: 10 points need 120 bytes at 12 bytes per vertex. The shared buffers only ever
        // grow.
        final int maxBufferForVertex = src_len * vertexStride;
        if (maxBufferForVertex > GlBuffers.vertexCapacity) {
            GlBuffers.growVertices(maxBufferForVertex);
        }
        if (src_len * 8 > GlBuffers.texCoordCapacity) {
            GlBuffers.growTexCoords(src_len, 1);
        }

        if (src_len > GlBuffers.pointCapacity) {
            GlBuffers.segmentLengths = new float[n];
            GlBuffers.pointCapacity = src_len;
        }

        GLES20.glEnableVertexAttribArray(mat.mvpHandle);
        GLES20.glVertexAttribPointer(mat.mvpHandle, positionComponents, GLES20.GL_FLOAT, false, 3 * 4, GlBuffers.vertexBuffer);

        if (mat.hasTexture) {

                GLES20.glUniform1i(mat.widthHandle, 0);
                GLES20.glVertexAttribPointer(mat.alphaHandle, texCoordComponents, GLES20.GL_FLOAT, false, texCoordStride, GlBuffers.texCoordBuffer);
                GLES20.glEnableVertexAttribArray(mat.alphaHandle);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.mainTexture);
        }

        if (mat.useMonocolor && mat.positionHandle >= 0) {
            GLES20.glUniform3fv(mat.positionHandle, 1, mat.color, 0);
        }


        GLES20.glEnable(GLES20.GL_BLEND);                                                  // enable our blending mode
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The texture width is mat.opacity times AppState.textureScale, and cumulativeScale scales
        // the segment lengths.
        this.line_width_px = (float) (mat.opacity * AppState.textureScale);
        this.length_tot = (float) GlHelper.computeSegmentLengths(src, src_len, GlBuffers.segmentLengths, (float) this.cumulativeScale);
        GlHelper.fillLinearVertices(GlBuffers.texCoords, GlBuffers.segmentLengths, n, this.line_width_px);
        // The attribute pointers set above already refer to these client buffers, so filling them
        // afterwards still feeds this draw.
        GlBuffers.texCoordBuffer.put(GlBuffers.texCoords, 0, 2 * src_len);
        ((Buffer) GlBuffers.texCoordBuffer).position(0);


        // The Buffer casts bind to Buffer.position(int), present on every Java runtime, rather
        // than the FloatBuffer override added in Java 9.
        GlBuffers.vertexBuffer.put(src, 0, 3 * src_len);
        ((Buffer) GlBuffers.vertexBuffer).position(0);

        GLES20.glLineWidth(lineWidth);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, src_len);


        // ..............................................................................


        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(mat.mvpHandle);
        // Blend and the attribute arrays are switched off so later draws start without them.
        if (mat.alphaHandle >= 0) {
            GLES20.glDisableVertexAttribArray(mat.alphaHandle);
        }


    }


    private float line_width_px;
    private float length_tot;

    private final int positionComponents = 3;
    private final int texCoordStride = 8;
    private final int texCoordComponents = 2;
    private final int vertexStride = this.positionComponents * 4;


    public double cumulativeScale;
}
