package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Renders bitmap font text with OpenGL ES 2.0
 */
public final class TextRenderer {

    private FloatBuffer texCoordBuffer; // buffer holding the texture coordinates
    private FloatBuffer vertexBuffer;  // buffer holding the vertex positions
    public float measuredWidth; // previously measured line width
    public float maxWidth; // max line width, used when truncating
    public float[] tintColor; // RGBA color for the material's color uniform, if it has one
    public float[] color; // RGB color uniform

    // scales applied to the drawn text
    public double lineScale, scaleY, scaleX, heightScale, widthScale;
    public double[] normalVector;
    public boolean underlined;
    public boolean useSingleDraw;
    public boolean truncate;
    public boolean useScreenScale;
    public MapMaterial lineProgram;
    private float[] vertexData;
    private boolean isWrapping;
    private float[] resumePos;

    // UV coordinate data
    private float[] texCoordData;

    private final int
        vertexComponents = 3, // floats per vertex
        vertexStride = vertexComponents * 4, // 3 coordinates * 4 bytes each
        uvComponents = 2, // floats per texture coordinate
        uvStride = uvComponents * 4, // 2 coordinates * 4 bytes each
        batchSize = 120;
    private final char newline = '\n';

    /**
     * Creates a text renderer and allocates its vertex and texture coordinate buffers
     */
    public TextRenderer() {
        normalVector = new double[]{0, 0, 0};
        resumePos = new float[3];
        isWrapping = false;
        measuredWidth = 0;
        widthScale = 1;
        heightScale = 1;
        lineScale = 1;
        lineProgram = null;
        scaleX = 0;
        scaleY = 1;
        underlined = false;
        useSingleDraw = false;
        truncate = false;
        useScreenScale = false;

        // a batch of glyphs plus the trailing vertices written after the last glyph
        texCoordData = new float[1924];
        // 2886 floats is 120 glyphs * 24 plus 6 for the trailing vertices; the loop writes up to
        // offset vertexIndex+28 for the last glyph.
        vertexData = new float[2886];
        color = new float[]{0, 0, 0};
        tintColor = new float[]{0, 0, 0, 0};

        // clear the vertex data
        for (int i = 0; i < vertexData.length; i++) {
            vertexData[i] = 0;
        }

        if (vertexBuffer == null) {
            // a batch of glyphs, 8 vertices each
            // setup the vertex buffer
            ByteBuffer byteBuffer = ByteBuffer
                    .allocateDirect(batchSize * 8 * vertexStride);
            byteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = byteBuffer.asFloatBuffer();
            vertexBuffer.position(0);
        }

        // setup the texture coordinate buffer
        if (texCoordBuffer == null) {
            // a batch of glyphs, 8 texture coordinates each
            ByteBuffer texCoordByteBuffer = ByteBuffer
                    .allocateDirect(batchSize * 8 * uvStride);
            texCoordByteBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
            texCoordBuffer.position(0);
        }
    }

    /**
     * Binds the material's program, uniforms, vertex attributes and textures for drawing
     *
     * @param matrix   Current transform
     * @param material TextRenderer material to use
     */
    private void bindProgram(float[] matrix, MapMaterial material) {
        // The meaning of each material handle is set by MapMaterial; they are used here as they
        // stand.
        GLES20.glUseProgram(material.loadedCount);
        GLES20.glUniformMatrix4fv(material.samplerHandle, 1, false, matrix, 0);
        GLES20.glEnableVertexAttribArray(material.mvpHandle);
        GLES20.glVertexAttribPointer(material.mvpHandle, vertexComponents,
                GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glUniform3fv(material.positionHandle, 1, color, 0);

        // set the color uniform if the program has one
        if (material.colorHandle >= 0) {
            GLES20.glUniform4fv(material.colorHandle, 1, tintColor, 0);
        }

        if (material.hasTexture) {
            // main texture on unit 0
            GLES20.glUniform1i(material.widthHandle, 0);
            GLES20.glVertexAttribPointer(material.alphaHandle, uvComponents,
                    GLES20.GL_FLOAT, false, uvStride, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(material.alphaHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, material.mainTexture);

            // overlay texture on unit 1, if there is one
            if (material.overlayTexture >= 0) {
                GLES20.glUniform1i(material.heightHandle, 1);
                GLES20.glVertexAttribPointer(material.tintHandle, uvComponents, GLES20.GL_FLOAT, false, uvStride, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(material.tintHandle);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, material.overlayTexture);
            }
        }

        // set blend properties only if requested
        if (material.useNearest) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Draws text starting at the origin along the direction (endX, endY).
     *
     * @return -1 if truncated, 0 if done drawing, or the number of characters left over after this batch
     */
    public final int drawFitted(float[] matrix, int fontId, String text, float[] origin, float endX, float endY) {
        // Without loaded fonts nothing is drawn and the call counts as done.
        if (FontLoader.fonts == null) {
            return 0;
        }

        // setup buffers and whatnot
        float fontSize = FontLoader.fonts[fontId].maxWidth;
        Glyph[] glyphs = FontLoader.fonts[fontId].glyphs;
        MapMaterial material = FontLoader.fonts[fontId].material;
        int maxCharCount = glyphs.length - 1; // highest character in the font
        short spaceCode = FontLoader.fonts[fontId].spaceCharCode;
        float texHeight = material.height;
        float texWidth = material.width;

        bindProgram(matrix, material);

        // useScreenScale divides the text scale by the screen scale, so text keeps the same size
        // whatever the screen scale.
        double amplifier = AppState.textScale;

        // apply the screen scale if requested
        if (useScreenScale) {
            amplifier = AppState.textScale / AppState.screenScale;
        }
        // Half the line height, since vertices are offset by this in both directions; a full line
        // step is therefore textHeight * 2.
        double textHeight = 0.5 * scaleY * heightScale * lineScale;
        double advanceScale = lineScale * widthScale;

        double startX = origin[0];
        double lineOffset = 0; // width of the lines already drawn, for truncation

        // starting point for drawing
        double beginX, beginY;

        // if we're resuming from an earlier text attempt
        if (isWrapping) {
            beginX = resumePos[0];
            beginY = resumePos[1];
        }
        else {
            beginX = startX;
            beginY = origin[1];
        }

        // text direction and its perpendicular
        double direX = advanceScale * endX * amplifier;
        double direY = advanceScale * endY * amplifier;
        // The normal is the direction rotated 90 degrees, scaled to half the line height, so each
        // glyph quad spans plus and minus normal around the baseline.
        double normalX = textHeight * -endY;
        double normalY = textHeight * endX;

        // slant offset of the upper edge along the text direction
        double byx = scaleX * direX;
        double byy = scaleX * direY;

        int remaining = text.length();
        if (remaining == 0)
            return 0;

        // end of the last drawn glyph
        double finalLen = startX;

        // The strip path is skipped for single-character text, since it always pairs each
        // character with a following one.
        if (!useSingleDraw && remaining != 1) {
            // draw line by line as triangle strips, at most batchSize characters per call
            int batchCount;
            // At most batchSize characters are drawn per call; the leftover count is returned so
            // the caller can call again.
            if (remaining > batchSize) {
                remaining -= batchSize;
                batchCount = batchSize;
            }
            else {
                batchCount = remaining;
                remaining = 0;
            }

            // texture coordinates of the space glyph, used for the gaps between glyphs
            float spaceX = glyphs[' '].x / texWidth;
            float spaceY = glyphs[' '].y / texHeight;
            float spaceWidth = glyphs[' '].width / texWidth;
            float spaceHeight = glyphs[' '].height / texHeight;

            int lineCount = 0;
            int lineStart = 0;
            double resumeX, resumeY;
            while (true) {
                // lineCount limits the outer loop to batchCount iterations, which also stops runs
                // of blank lines from going on forever; a text ending in a blank line ends at the
                // batch end.
                if (lineCount >= batchCount || lineStart >= batchCount) {
                    resumeX = beginX;
                    resumeY = beginY;
                    break;
                }
                char current = text.charAt(lineStart);
                if (current != newline) {
                    int index = lineStart;
                    int texIndex = 0;
                    int vertexIndex = 0;
                    int glyphCount = 0;
                    boolean started = false;
                    boolean lineBreak = false;
                    while (true) {
                        if (index >= batchCount) {
                            resumeX = beginX;
                            resumeY = beginY;
                            break;
                        }
                        int nextIndex = index + 1;
                        // the last character of the batch is paired with itself
                        char next = text.charAt(nextIndex == batchCount ? index : nextIndex);
                        if (next > maxCharCount) {
                            next = (char) maxCharCount;
                        }
                        else if (next == newline) {
                            next = current;
                            lineBreak = true;
                        }
                        else if (next < spaceCode) {
                            next = ' ';
                        }
                        if (current > maxCharCount) {
                            current = (char) maxCharCount;
                        }

                        // compute text texture coordinates
                        float glyphX = glyphs[current].x / texWidth;
                        float glyphY = glyphs[current].y / texHeight;
                        float glyphWidth = glyphs[current].width / texWidth;
                        float glyphHeight = glyphs[current].height / texHeight;
                        if (index == lineStart) {
                            // left edge of the first glyph
                            texCoordData[texIndex] = glyphX;
                            texCoordData[texIndex + 1] = glyphY + glyphHeight;
                            texCoordData[texIndex + 2] = glyphX;
                            texCoordData[texIndex + 3] = glyphY;
                        }
                        // right edge
                        float glyphRight = glyphX + glyphWidth;
                        texCoordData[texIndex + 4] = glyphRight;
                        texCoordData[texIndex + 5] = glyphHeight + glyphY;
                        texCoordData[texIndex + 6] = glyphRight;
                        texCoordData[texIndex + 7] = glyphY;

                        // degenerate vertices between the glyphs
                        texCoordData[texIndex + 8] = spaceX;
                        float spaceBottom = spaceY + spaceHeight;
                        texCoordData[texIndex + 9] = spaceBottom;
                        texCoordData[texIndex + 10] = spaceX;
                        texCoordData[texIndex + 11] = spaceY;
                        float spaceRight = spaceX + spaceWidth;
                        texCoordData[texIndex + 12] = spaceRight;
                        texCoordData[texIndex + 13] = spaceBottom;
                        texCoordData[texIndex + 14] = spaceRight;
                        texCoordData[texIndex + 15] = spaceY;

                        // left edge of the next glyph
                        float nextX = glyphs[next].x / texWidth;
                        float nextY = glyphs[next].y / texHeight;
                        float nextHeight = glyphs[next].height / texHeight;
                        texCoordData[texIndex + 16] = nextX;
                        texCoordData[texIndex + 17] = nextHeight + nextY;
                        texCoordData[texIndex + 18] = nextX;
                        texCoordData[texIndex + 19] = nextY;

                        // glyph metrics in font units
                        double advance = glyphs[current].xAdvance / (double) fontSize;
                        double offset = glyphs[current].xOffset / (double) fontSize;
                        double nextOffset = glyphs[next].xOffset / (double) fontSize;
                        double width = glyphs[current].width / fontSize;

                        // start of this glyph; also where drawing resumes if it gets truncated
                        resumeX = beginX + offset * direX;
                        resumeY = beginY + offset * direY;
                        finalLen = resumeX + width * direX;
                        double endPosY = width * direY + resumeY;

                        // for truncation
                        if (truncate && finalLen - startX > maxWidth - lineOffset) {
                            // -1 tells the caller the text was cut off; drawWrapped then draws
                            // "..." at resumePos, which holds this glyph's start.
                            remaining = -1;
                            break;
                        }

                        // Only the first glyph of a line writes its own left edge; later glyphs
                        // reuse the next-glyph edge written by their predecessor.
                        if (!started) {
                            vertexData[vertexIndex] = (float) (resumeX - normalX);
                            vertexData[vertexIndex + 1] = (float) (resumeY - normalY);
                            vertexData[vertexIndex + 3] = (float) (resumeX + normalX + byx);
                            vertexData[vertexIndex + 4] = (float) (resumeY + normalY + byy);
                            started = true;
                        }
                        vertexData[vertexIndex + 6] = (float) (finalLen - normalX);
                        vertexData[vertexIndex + 7] = (float) (endPosY - normalY);
                        vertexData[vertexIndex + 9] = (float) (finalLen + normalX + byx);
                        vertexData[vertexIndex + 10] = (float) (endPosY + normalY + byy);
                        // The right edge is repeated so the strip gets zero-area triangles between
                        // this glyph and the gap that follows it.
                        vertexData[vertexIndex + 12] = vertexData[vertexIndex + 6];
                        vertexData[vertexIndex + 13] = vertexData[vertexIndex + 7];
                        vertexData[vertexIndex + 15] = vertexData[vertexIndex + 9];
                        vertexData[vertexIndex + 16] = vertexData[vertexIndex + 10];

                        beginX += advance * direX;
                        beginY += advance * direY;
                        double nextStartX = beginX + nextOffset * direX;
                        double nextStartY = beginY + nextOffset * direY;
                        vertexData[vertexIndex + 18] = (float) (nextStartX - normalX);
                        vertexData[vertexIndex + 19] = (float) (nextStartY - normalY);
                        vertexData[vertexIndex + 21] = (float) (nextStartX + normalX + byx);
                        vertexData[vertexIndex + 22] = (float) (nextStartY + normalY + byy);
                        // The next glyph's left edge is repeated for the same reason, closing the
                        // gap quad with degenerate triangles.
                        vertexData[vertexIndex + 24] = vertexData[vertexIndex + 18];
                        vertexData[vertexIndex + 25] = vertexData[vertexIndex + 19];
                        vertexData[vertexIndex + 27] = vertexData[vertexIndex + 21];
                        vertexData[vertexIndex + 28] = vertexData[vertexIndex + 22];
                        glyphCount++;
                        if (!lineBreak) {
                            // Each glyph adds 8 vertices of 3 floats; the trailing 4 vertices of
                            // this glyph are the start of the next one and get overwritten.
                            vertexIndex += 24;
                            // Each glyph adds 8 texture coordinates of 2 floats, matching the 8
                            // vertices per glyph in the strip.
                            texIndex += 16;
                            current = next;
                            index = nextIndex;
                            continue;
                        }

                        // skip over the line break
                        lineStart = index + 2;
                        if (lineStart >= batchCount) {
                            if (remaining > 0) {
                                // The newline at the batch end was consumed but not counted, so
                                // the leftover count grows by one to keep the caller's resume
                                // offset in step.
                                remaining++;
                            }
                            lineBreak = false;
                        }
                        if (truncate) {
                            lineOffset += finalLen - startX;
                        }
                        resumeX = beginX;
                        resumeY = beginY;
                        break;
                    }

                    if (underlined) {
                        float lineX = (float) startX;
                        // Underline sits 0.9 of the half height below the first baseline, moved
                        // down one full line per line drawn.
                        float lineY = origin[1] - (float) (textHeight * 0.9) - (float) (lineCount * 2.0 * textHeight);
                        MapSwitches.drawLine(matrix, lineProgram, lineX, lineY,
                                lineX + (float) (finalLen - startX + textHeight * 0.5), lineY);
                        // The line is drawn with another program, so the text program, attributes
                        // and textures have to be bound again before drawing the glyphs.
                        bindProgram(matrix, material);
                    }

                    vertexBuffer.put(vertexData, 0, glyphCount * 24);
                    // put advances the position; it is reset to 0 because GL reads the buffer from
                    // its current position.
                    vertexBuffer.position(0);
                    texCoordBuffer.put(texCoordData, 0, glyphCount * 16);
                    texCoordBuffer.position(0);
                    // The vertex count must match the floats written: 8 vertices per glyph.
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, glyphCount * 8);

                    if (!lineBreak) {
                        break;
                    }
                    // Next line starts one full line height below, measured from the current pen
                    // position.
                    beginY = resumeY - textHeight * 2.0;
                    if (remaining == -1) {
                        resumeX = startX;
                        resumeY = beginY;
                        break;
                    }
                }
                else {
                    // A line holding only a newline just moves one line down with nothing drawn.
                    beginY -= textHeight * 2.0;
                    lineStart++;
                }
                lineCount++;
                beginX = startX;
            }
            resumePos[0] = (float) resumeX;
            resumePos[1] = (float) resumeY;
        }
        else {
            // draw one glyph per call
            int result = 0;
            // One draw call of four vertices per glyph; this path is used when useSingleDraw is
            // set or the text has one character.
            for (int index = 0; index < remaining; index++) {
                char current = text.charAt(index);
                // Codes above the font's last glyph are clamped to it so the glyph array is never
                // indexed out of range.
                if (current > maxCharCount)
                    current = (char) maxCharCount;
                else {
                    // A newline resets the pen to startX, moves one line down and adds the
                    // finished line's width to lineOffset for truncation.
                    if (current == newline) {
                        lineOffset += finalLen - startX;
                        beginY -= textHeight * 2.0;
                        finalLen = startX;
                        beginX = startX;
                        continue;
                    }
                    // Control codes below the font's first code are drawn as a space.
                    if (current < spaceCode)
                        current = ' ';
                }

                // compute text texture coordinate
                float glyphX = glyphs[current].x / texWidth;
                float glyphY = glyphs[current].y / texHeight;
                float glyphWidth = glyphs[current].width / texWidth;
                float glyphHeight = glyphs[current].height / texHeight;

                texCoordData[0] = glyphX;
                texCoordData[2] = glyphX;
                texCoordData[6] = texCoordData[4] = glyphX + glyphWidth;
                float glyphBottom = texCoordData[1] = glyphHeight + glyphY;
                texCoordData[3] = glyphY;
                texCoordData[5] = glyphBottom;
                texCoordData[7] = glyphY;

                // glyph metrics in font units
                double advance = glyphs[current].xAdvance / (double) fontSize;
                double offset = glyphs[current].xOffset / (double) fontSize;
                double width = glyphs[current].width / fontSize;
                double glyphStartX = beginX + offset * direX;
                double glyphStartY = beginY + offset * direY;
                finalLen = glyphStartX + width * direX;
                double endPosY = width * direY + glyphStartY;

                // for truncation
                if (truncate && finalLen - startX > maxWidth - lineOffset) {
                    resumePos[0] = (float) glyphStartX;
                    resumePos[1] = (float) glyphStartY;
                    result = -1;
                    break;
                }

                // load in the data and draw
                vertexData[0] = (float) (glyphStartX - normalX);
                vertexData[1] = (float) (glyphStartY - normalY);

                vertexData[3] = (float) (glyphStartX + normalX + byx);
                vertexData[4] = (float) (glyphStartY + normalY + byy);

                vertexData[6] = (float) (finalLen - normalX);
                vertexData[7] = (float) (endPosY - normalY);

                vertexData[9] = (float) (finalLen + normalX + byx);
                vertexData[10] = (float) (endPosY + normalY + byy);

                vertexBuffer.put(vertexData, 0, 12);
                vertexBuffer.position(0);
                texCoordBuffer.put(texCoordData, 0, 8);
                texCoordBuffer.position(0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                beginY += advance * direY;
                beginX += advance * direX;
            }
            // This path never leaves characters over, so it returns only 0 or -1.
            remaining = result;
        }

        // set truncation width; a truncated text ends where the rejected glyph would have started
        if (truncate)
            measuredWidth = (float) ((remaining == -1 ? resumePos[0] : finalLen) - startX);

        // Blend is turned off even if bindProgram never enabled it, so the next draw starts with
        // blending off.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(material.mvpHandle);
        // Texture attributes are disabled only when the material has a texture attribute; the
        // overlay one is nested inside since it is only used with a main texture.
        if (material.alphaHandle >= 0) {
            GLES20.glDisableVertexAttribArray(material.alphaHandle);
            if (material.tintHandle >= 0) {
                GLES20.glDisableVertexAttribArray(material.tintHandle);
            }
        }

        return remaining;
    }

    /**
     * Draws the whole text, continuing batch by batch where needed, and appends "..." when it was truncated
     */
    public final void drawWrapped(float[] matrix, int fontId, String text, float[] origin) {
        int newStart = drawFitted(matrix, fontId, text, origin, 1, 0);
        // Nothing left over, or truncation was on: no wrapping loop runs, since truncated text
        // never continues into later batches.
        if (newStart <= 0 || truncate) {
            if (newStart == -1 && truncate) {
                // measuredWidth is overwritten by the "..." draw, so the text width is added back
                // to give the total.
                float old = measuredWidth;
                drawFitted(matrix, fontId, "...", resumePos, 1, 0);
                measuredWidth += old;
                return;
            }
            return;
        }
        int len = text.length();
        // drawFitted returns the count still left, so the next batch starts at length minus that
        // count.
        newStart = len - newStart;
        isWrapping = true;
        while (newStart < len) {
            String newText = text.substring(newStart);
            int matched = drawFitted(matrix, fontId, newText, origin, 1, 0);
            // Advances by the characters this call used; e.g. newText of 150 with 30 left moves
            // the start by 120.
            newStart += newText.length() - matched;
        }
        // Reset so the next separate call starts from its origin again.
        isWrapping = false;
    }

}
