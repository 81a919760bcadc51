package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.welvanix.android.chart57app.main1_activity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GlHelper {

    //fills segmentLengths with the length of each segment (x scaled by aspectRatio) and returns their sum
    public static double computeSegmentLengths(float[] points, int pointCount, float[] segmentLengths, float aspectRatio) {

        double x1,y1;
        double dx,dy;
        double distance;
        double totalDistance;
        totalDistance = 0;
        int indexEnd = pointCount *3;
        int segmentIndex = 0;
        for(int i = 0; i < indexEnd - 3; i+=3) {
            //get distance
            x1 = points[i];
            y1 = points[i + 1];
            dx = (points[i + 3] - x1) * aspectRatio;
            dy = points[i + 4] - y1;
            distance = Math.sqrt(dx * dx + dy * dy);
            totalDistance += distance;
            //segment length
            segmentLengths[segmentIndex] = (float) distance;
            segmentIndex += 1;
        }

        return totalDistance;
    }

    //computes segment lengths, merges runs of short segments (merged ones are marked -1 in segmentLengths),
    //then fills vertices with a strip whose x coordinates snap to whole texture widths
    //returns the summed length of the remaining segments
    public static double buildLineGeometry(float[] points, float[] vertices, float[] segmentLengths,
                                           int pointCount, float textureWidth, float pixelsPerColor, float aspectRatio) {

        //get initial segment lengths
        double x1,y1;
        double dx,dy;
        double distance;
        int segmentIndex = 0;
        // Reads the point after each of the pointCount points. points therefore needs pointCount+1
        // triples, and segmentLengths needs pointCount slots.
        for(int i = 0;i < pointCount*3;i+= 3) {
            //get distance
            x1 = points[i];
            y1 = points[i + 1];
            dx = (points[i + 3] - x1) * aspectRatio;
            dy = points[i + 4] - y1;
            distance = Math.sqrt(dx * dx + dy * dy);
            //segment length
            segmentLengths[segmentIndex] = (float) distance;
            segmentIndex += 1;
        }

        //merge consecutive segments that are both shorter than one texture repeat
        double epsilon = 0.0000001;
        // One texture repeat in world units. Example: textureWidth 16 and pixelsPerColor 4 give an
        // error of about 4.
        float error = (float)(textureWidth / (double) pixelsPerColor + epsilon);
        double lenTotal;

        x1 = points[0];
        y1 = points[1];
        int pointIndex = 3; //index to second point in a segment
        for(int i = 0; i < pointCount - 1; i++) {
            // A negative length marks a segment that was already absorbed by an earlier merge.
            if(segmentLengths[i] >= 0.0 && segmentLengths[i + 1] >= 0
                    && segmentLengths[i] < error && segmentLengths[i + 1] < error) {

                //merge with the following segment
                int nextIndex = pointIndex + 3;
                dx = (points[nextIndex] - x1) * aspectRatio;
                dy = points[pointIndex + 4] - y1;
                lenTotal = Math.sqrt(dx * dx + dy * dy);

                segmentLengths[i] = (float)lenTotal;
                segmentLengths[i + 1] = -1;

                for(int k = i + 2; k < pointCount; k++) {

                    //extend while the next point stays close to the segment start
                    nextIndex += 3;
                    dx = (points[nextIndex] - x1) * aspectRatio;
                    dy = points[nextIndex + 1] - y1;
                    lenTotal = Math.sqrt(dx * dx + dy * dy);

                    // The 0.9 factor keeps the merged span a little under one texture repeat.
                    if(!(lenTotal < error * .9))
                        break;

                    //update
                    segmentLengths[i] = (float)lenTotal;
                    segmentLengths[k] = -1;
                }
            }

            x1 = points[pointIndex];
            y1 = points[pointIndex + 1];
            pointIndex += 3;
        }

        //strip starts at zero, y alternates between 1 and 0
        int stripIndex = 0;
        // vertices needs 4 + 4*pointCount floats, as x,y pairs with each step adding a top (y=1)
        // and a bottom (y=0) vertex.
        vertices[stripIndex] = 0.0f;
        stripIndex +=1;
        vertices[stripIndex] = 1.0f;
        vertices[stripIndex + 1] = 0.0f;
        vertices[stripIndex + 2] = 0.0f;
        stripIndex += 3;
        float coord = 0.0f;
        double lineLengtSum = 0;
        float segLen = 0;
        float coordOld = 0;

        for(int i = 0; i < pointCount; i++) {

            segLen = (float)segmentLengths[i];
            if(segLen > 0.0) {
                //valid distance, draw texels according to length
                lineLengtSum += segLen; //in world space, ie sum of segment lengths
                //now convert polyline world length to texture length (as defined by texture width and pixels per color)
                float rawCoord = (float)(pixelsPerColor * lineLengtSum);

                //move only multiple of width of texture
                float difference = (rawCoord - coordOld) / textureWidth;
                // Example: textureWidth 8 with a raw advance of 20 gives difference 2.5. Floor
                // adds 16, and the 0.5 fraction rounds up by another 8, so coord moves 24.
                float numWholeTextures = (float)Math.floor(difference);
                coord += numWholeTextures * textureWidth;
                if(difference - numWholeTextures >= .5) //round to the nearest whole texture
                    coord += textureWidth;

                vertices[stripIndex] = coord;
                stripIndex++;
                vertices[stripIndex] = 1.0f; //y
                stripIndex++;
                vertices[stripIndex] = coord; //x
                stripIndex++;
                vertices[stripIndex] = 0.0f; //y
                stripIndex++;
                // The next step measures from the unsnapped raw coordinate, not from the snapped
                // coord.
                coordOld = rawCoord;
            }
            else {
                //invalid point, don't move
                vertices[stripIndex] = coord;
                stripIndex++;
                vertices[stripIndex] =  1.0f;
                stripIndex++;
                vertices[stripIndex] = coord;
                stripIndex++;
                vertices[stripIndex] = 0.0f;
                stripIndex++;
            }
        }

        return lineLengtSum; //sum of the segment lengths that were not merged away
    }



    /**
     * Reads and discards every queued GL error and returns how many there were.
     */
    public static int clearGlErrors()
    {
        int clearCount = 0;
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR)
        {
            clearCount += 1;
        }
        return clearCount;
    }

    //returns a width*height rgba texture, or zero if error
    public static int createTexture(int width,int height,int minFilter,int magFilter,int wrapModeS,int wrapModeT) {
        int textureHandle[] = new int[1];

        //create buffer
        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, wrapModeS);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, wrapModeT);

            Buffer dataBuffer;
            try {
                ByteBuffer bb = ByteBuffer.allocateDirect(width * 4 * height);
                bb.order(ByteOrder.nativeOrder());
                bb.position(0);
                dataBuffer = bb;
            } catch (OutOfMemoryError e) {
                GLES20.glDeleteTextures(1, textureHandle, 0);
                return 0;
            }


            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, dataBuffer);

            return textureHandle[0];
        }

        return 0;
    }

    //reads shader source through ResourceLoader, compiles it and returns the shader handle (0 if the source is missing)
    public static int loadShaderFromAsset(int type, String shaderTextFile) {
        String sShader = "";
        String sLine;

        byte[] shader = ResourceLoader.readBytes(shaderTextFile);

        if (shader == null) {
            return 0;
        }

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(shader);
            final BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((sLine = br.readLine()) != null) {
                sShader += sLine + "\n";
            }
        } catch (IOException ioe) {
            //compile whatever was read so far
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ioe) {
            }
        }

        final int shaderHandle = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderHandle, sShader);
        GLES20.glCompileShader(shaderHandle);
        return shaderHandle;

    }

    //loads a bitmap resource into a new texture on texture unit 0-3, returns null on failure
    public static TextureData loadTexture(
            Context context,
            int textureUnit,
            int minFilter,
            int magFilter,
            int wrapModeS,
            int wrapModeT,
            int resourceId
    ) {
        // Create a new texture object
        final int textureHandle[] = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0) {
            return null;
        }

        // Simple way to load image
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(
                    context.getResources(), resourceId, options
            );

            switch (textureUnit) {
                case 0:
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    break;
                case 1:
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    break;
                case 2:
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    break;
                case 3:
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    break;
                default:
                    return null;
            }

            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, magFilter);


            //wrap mode
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, wrapModeS);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, wrapModeT);

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            TextureData tex = new TextureData();
            tex.textureId = textureHandle[0];
            tex.height = bitmap.getHeight();
            tex.width = bitmap.getWidth();

            // Recycle the bitmap, since its data has been loaded into OpenGL.
            bitmap.recycle();
            return tex;
        } catch (Exception e) {
            GLES20.glDeleteTextures(1, textureHandle, 0);
            if (bitmap != null) bitmap.recycle();
        }
        return null;
    }

    //fills x,y pairs with the running sum of segment lengths times scaleWidth, starting at 0,0
    public static void fillLinearVertices(float[] verticesStrip, float[] lineSegmentEndPoints, int pointCount, float scaleWidth) {

        verticesStrip[0] = 0; //x1
        verticesStrip[1] = 0; //y1

        int stripIndex = 2;
        double lineLengtSum = 0;
        for (int i = 0; i < pointCount; i++) {
            float segLen = (float)lineSegmentEndPoints[i];

            lineLengtSum += segLen; //sum of segment lengths

            verticesStrip[stripIndex] = (float)(scaleWidth * lineLengtSum);
            verticesStrip[stripIndex + 1] = (float)(scaleWidth * lineLengtSum);
            stripIndex += 2;
        }
    }


    //fills a strip of x,y,z,w vertices: x and z are the scaled running length,
    //y and w are 1 and 0 (0 and 1 when swapHeight is set)
    public static void fillStripVertices(float[] verticesStrip,float[] lineSegmentEndPoints, int pointCount,float scaleWidth,boolean swapHeight) {

        float height = 1.0f;
        float firstHeight;
        if(swapHeight)
        {
            firstHeight = 1.0f;
            height = 0.0f;
        }
        else
        {
            firstHeight = 0.0f;
        }

        int stripIndex = 0;
        verticesStrip[stripIndex] = 0.0f; //x1
        verticesStrip[stripIndex + 1] = height; //y1
        verticesStrip[stripIndex + 2] = 0.0f; //z1
        verticesStrip[stripIndex + 3] = firstHeight; //w1
        stripIndex += 4;
        double lineLengtSum = 0;
        float segLen = 0;
        for(int i = 0; i < pointCount; i++) {
            segLen = (float)lineSegmentEndPoints[i];

            lineLengtSum += segLen; //sum of segment lengths

            verticesStrip[stripIndex] = (float)(scaleWidth * lineLengtSum);
            verticesStrip[stripIndex + 1] = height;
            verticesStrip[stripIndex + 2] = (float)(scaleWidth * lineLengtSum);
            verticesStrip[stripIndex + 3] = firstHeight;
            stripIndex += 4;
        }
    }


    /**pass in current matViewProj or matMVP; unprojects the screen point at the near and far planes
     * and intersects that ray with the z=0 plane, result in ptNear[0..2]
     **/
    public static boolean screenToWorld(float[] m,float x_mouse,float y_mouse, float[] ptNear) {
        float[] ptMouse = new float[4];
        float[] mvpInverse = new float[16];

        float height = main1_activity.screenHeight;
        //opengl needs 0,0 bl, 1,1 tr
        ptMouse[0] = (x_mouse * 2) / main1_activity.screenWidth - 1;
        ptMouse[1] = (height-y_mouse)*2 /height-1;
        ptMouse[2] = -1;
        ptMouse[3] = 1;

        try
        {
            Matrix.invertM(mvpInverse, 0, m, 0);
            Matrix.multiplyMV(ptNear, 0, mvpInverse, 0, ptMouse, 0);
        }
        catch (Exception ex)
        {
            return false;
        }

        //note, m is mvp matrix, not just projection
        double nearW = ptNear[3];
        if (Math.abs(nearW) > .00001) {
            double nearX = ptNear[0] / nearW;
            double nearY = ptNear[1] / nearW;
            double nearZ = ptNear[2] / nearW;

            //far point
            ptMouse[2] = 1;

            Matrix.multiplyMV(ptNear, 0, mvpInverse, 0, ptMouse, 0);
            double farW = ptNear[3];
            if (Math.abs(farW) > .00001) {
                double farX = ptNear[0] / farW;
                double farY = ptNear[1] / farW;

                //intersect with z=0 plane
                double p = (0.0 - nearZ) / (ptNear[2] / farW - nearZ);
                //construct new point
                ptNear[0] = (float) (nearX + (farX - nearX) * p);
                ptNear[1] = (float) (nearY + (farY - nearY) * p);
                ptNear[2] = 0.0f;
                return true;
            }
        }

        return false;
    }

    //projects the screen origin and (x_mouse,y_mouse) to world, storing x0,y0,x1,y1 in corners
    //ptNear is used as scratch and holds the second point afterwards
    public static boolean screenToWorldSegment(float[] m,float x_mouse,float y_mouse, float[] ptNear, float[] corners) {
        boolean result = true;

        result &= screenToWorld(m, 0.0f, 0.0f, ptNear);
        corners[0] = ptNear[0];
        corners[1] = ptNear[1];

        result = screenToWorld(m, x_mouse, y_mouse, ptNear) & result;
        corners[2] = ptNear[0];
        corners[3] = ptNear[1];

        return result;
    }

    /**
     * Returns the shader handle without checking compile status.
     */
    public static int compileShader(int type, String shaderCode) {
        // Create shader of this type
        final int shaderHandle = GLES20.glCreateShader(type);
        // Add source code and compile it
        GLES20.glShaderSource(shaderHandle, shaderCode);
        GLES20.glCompileShader(shaderHandle);
        return shaderHandle;
    }
}
