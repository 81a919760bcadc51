/*
 * Static helpers that build and combine 4x4 matrices held as 16 doubles in column-major order,
 * with translation in elements 12 to 14. setLookAt and setPerspective fill fixed camera and
 * projection matrices. setRotationZ, scale, translate and multiply compose transforms, and
 * toFloatArray narrows a result to floats. setLookAt writes shared static scratch vectors, so its
 * calls must not overlap across threads.
 */
package unnamed;

public final class Matrix4 {
    private static float[] floatBufA = new float[3];
    private static float[] floatBufB = new float[3];
    private static float[] floatBufC = new float[3];
    private static float[] floatBufD = new float[3];
    private static double[] upVector = new double[3];
    private static double[] rightVector = new double[3];
    private static double[] viewX = new double[3];
    private static double[] viewY = new double[3];

    /**
     * Rotates (x, y) counter-clockwise by the given degrees into res[0] and res[1], leaving the
     * rest of res untouched. For example, (1, 0) at 90 degrees gives about (0, 1).
     */
    public static void rotateVector(final double x, final double y, double degrees, double[] res) {
        double angleRad = degrees * Math.PI / 180.0;
        double cosa = Math.cos(angleRad);
        double sina = Math.sin(angleRad);
        res[0] = x * cosa - y * sina;
        res[1] = x * sina + y * cosa;
    }

    // view matrix for a fixed camera on the z axis
    public static void setLookAt(double[] m) {
        double ary = -0.0;
        double arz = -65.0;
        double aix = 0.0;
        double aiy = 0.0;
        // vup is 65 here, so upVector becomes (0, 0, -1).
        double vup = Math.sqrt(65 * 65 + (ary) * (ary));
        upVector[0] = 0.0 / vup;
        upVector[1] = -ary / vup;
        upVector[2] = arz / vup;


        // dis is 1, so rightVector becomes (0, 1, 0).
        double dis = Math.sqrt(aix * aix + aiy * aiy + 1.0);
        rightVector[0] = aix / dis;
        rightVector[1] = 1.0 / dis;
        rightVector[2] = aiy / dis;

        // up × right gives viewX = (1, 0, 0), and viewX × up gives viewY = (0, 1, 0). With m[10] =
        // -(-1), the rotation part ends as the identity.
        cross(viewX, upVector, rightVector);
        cross(viewY, viewX, upVector);

        Matrix4.setIdentity(m);

        m[0] = viewX[0];
        m[1] = viewY[0];
        m[2] = -upVector[0];

        m[4] = viewX[1];
        m[5] = viewY[1];
        m[6] = -upVector[1];

        m[8] = viewX[2];
        m[9] = viewY[2];
        m[10] = -upVector[2];

        // The translation is the rotation applied to (0, 0, -65). With the values above, m[12] and
        // m[13] are 0 and m[14] is -65, moving the scene 65 units down z.
        m[12] = m[0] * 0.0 + m[4] * 0.0 + m[8] * -65.0 + m[12];
        m[13] = m[1] * 0.0 + m[5] * 0.0 + m[9] * -65.0 + m[13];
        m[14] = m[2] * 0.0 + m[6] * 0.0 + m[10] * -65.0 + m[14];
    }

    /**
     * A rotation about z with sin in the off-diagonal slots of columns 0 and 1. At 90 degrees,
     * m[1] = 1 and m[4] = -1, with cos only about 6e-17 rather than exactly 0.
     */
    public static void setRotationZ(double[] m, double degAngle) {
        double rad = degAngle / 180.0 * Math.PI;
        Matrix4.setIdentity(m);
        m[0] = Math.cos(rad);
        m[4] = -Math.sin(rad);
        m[1] = Math.sin(rad);
        m[5] = Math.cos(rad);
    }

    /**
     * Multiplies column 0 by sx and column 1 by sy, which equals m times a scale matrix. Column 2
     * is multiplied by 1 and the translation column is untouched.
     */
    public static void scale(double[] m, double sx, double sy) {
        m[0] *= sx;
        m[1] *= sx;
        m[2] *= sx;
        m[3] *= sx;

        m[4] *= sy;
        m[5] *= sy;
        m[6] *= sy;
        m[7] *= sy;

        m[8] *= 1.0f;
        m[9] *= 1.0f;
        m[10] *= 1.0f;
        m[11] *= 1.0f;
    }

    /**
     * Both arrays need at least 16 elements.
     */
    public static void copy(double[] src, double[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    /**
     * Computes out = a × b in column-major order. out must be a different array from a and from b,
     * because results are written while both are still being read.
     */
    public static void multiply(double[] out, double[] a, double[] b) {
        double a0, a1, a2, a3;
        a0 = a[0];
        a1 = a[1];
        a2 = a[2];
        a3 = a[3];
        out[0] = a0 * b[0] + a[4] * b[1] + a[8] * b[2] + a[12] * b[3];
        out[1] = a1 * b[0] + a[5] * b[1] + a[9] * b[2] + a[13] * b[3];
        out[2] = a2 * b[0] + a[6] * b[1] + a[10] * b[2] + a[14] * b[3];
        out[3] = a3 * b[0] + a[7] * b[1] + a[11] * b[2] + a[15] * b[3];

        a0 = a[0];
        a1 = a[1];
        a2 = a[2];
        a3 = a[3];
        out[4] = a0 * b[4] + a[4] * b[5] + a[8] * b[6] + a[12] * b[7];
        out[5] = a1 * b[4] + a[5] * b[5] + a[9] * b[6] + a[13] * b[7];
        out[6] = a2 * b[4] + a[6] * b[5] + a[10] * b[6] + a[14] * b[7];
        out[7] = a3 * b[4] + a[7] * b[5] + a[11] * b[6] + a[15] * b[7];

        a0 = a[0];
        a1 = a[1];
        a2 = a[2];
        a3 = a[3];
        out[8] = a0 * b[8] + a[4] * b[9] + a[8] * b[10] + a[12] * b[11];
        out[9] = a1 * b[8] + a[5] * b[9] + a[9] * b[10] + a[13] * b[11];
        out[10] = a2 * b[8] + a[6] * b[9] + a[10] * b[10] + a[14] * b[11];
        out[11] = a3 * b[8] + a[7] * b[9] + a[11] * b[10] + a[15] * b[11];

        a0 = a[0];
        a1 = a[1];
        a2 = a[2];
        a3 = a[3];
        out[12] = a0 * b[12] + a[4] * b[13] + a[8] * b[14] + a[12] * b[15];
        out[13] = a1 * b[12] + a[5] * b[13] + a[9] * b[14] + a[13] * b[15];
        out[14] = a2 * b[12] + a[6] * b[13] + a[10] * b[14] + a[14] * b[15];
        out[15] = a3 * b[12] + a[7] * b[13] + a[11] * b[14] + a[15] * b[15];
    }

    /**
     * Narrows the first 16 elements; f must hold at least 16.
     */
    public static void toFloatArray(double[] d, float[] f) {
        for (int i = 0; i < 16; i++) {
            f[i] = (float) d[i];
        }
    }

    public static void setIdentity(double[] m) {
        m[0] = 1.0;
        m[1] = 0.0;
        m[2] = 0.0;
        m[3] = 0.0;
        m[4] = 0.0;
        m[5] = 1.0;
        m[6] = 0.0;
        m[7] = 0.0;
        m[8] = 0.0;
        m[9] = 0.0;
        m[10] = 1.0;
        m[11] = 0.0;
        m[12] = 0.0;
        m[13] = 0.0;
        m[14] = 0.0;
        m[15] = 1.0;
    }

    /**
     * Equals m times a translation by (x, y, 0), applied in m's own axes. Only rows 0 to 2 of
     * column 3 change, which matches full multiplication when m[3] and m[7] are zero. For example,
     * the identity translated by (2, 3) gets m[12] = 2 and m[13] = 3.
     */
    public static void translate(double[] m, double x, double y) {
        m[12] = m[0] * x + m[4] * y + m[8] * 0.0 + m[12];
        m[13] = m[1] * x + m[5] * y + m[9] * 0.0 + m[13];
        m[14] = m[2] * x + m[6] * y + m[10] * 0.0 + m[14];
    }

    /**
     * Writes v1 × v2 into v3. v3 must not be v1 or v2, since each output reads inputs that earlier
     * lines could overwrite.
     */
    private static void cross(double[] v3, double[] v1, double[] v2) {
        v3[0] = v1[1] * v2[2] - v1[2] * v2[1];
        v3[1] = v1[2] * v2[0] - v1[0] * v2[2];
        v3[2] = v1[0] * v2[1] - v1[1] * v2[0];
    }

    /**
     * Only m[0] and m[8] depend on near and far. Equal values divide by zero and give infinite or
     * NaN entries. For example, near 1 and far 11 give m[0] = 2 and m[8] = 1.2.
     */
    public static void setPerspective(double[] m, double near, double far) {
        double x = 10.0 * 2.0;
        final double y = 10.0;
        double c3 = far - near;                 // [zfar - znear]
        Matrix4.setIdentity(m);
        m[0] = x / c3;
        m[5] = y;
        m[8] = (far + near) / c3;
        m[9] = 0.;
        // fixed depth terms
        m[10] = -11.0 / 9;
        // With m[15] set to 0, this makes the output w equal to minus the input z.
        m[11] = -1.0;
        m[14] = -20.0 * 1.111111111111111111111111;
        m[15] = 0.;
    }
}
