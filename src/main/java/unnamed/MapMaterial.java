/*
 * Builds a render material for a chart map: a shader name, an optional OpenGL texture, and the
 * color, tint, size and line-width values that go with them. The typed and the sized constructors
 * hand a ShaderKind to setShaderType. For the solid-color kinds it picks a color; for the textured
 * kinds it picks a raw texture resource, filtering, wrapping and shader name. loadShaderTexture
 * then records those choices, creates or loads the texture through GlHelper, and passes the
 * material to ShaderProgram.configureTarget by shader name. Success is reported only through
 * loadedCount, because the boolean results are dropped.
 */
package unnamed;

import android.opengl.GLES20;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class MapMaterial {
    /**
     * The shader attribute and uniform handles all start at -1, and nothing in this class assigns
     * them, so they stay -1 until other code fills them in.
     */
    public int positionHandle = -1;
    public int colorHandle = -1;
    public int texCoordHandle = -1;
    public int mvpHandle = -1;
    public int samplerHandle = -1;
    public int alphaHandle = -1;
    public int tintHandle = -1;
    public int widthHandle = -1;
    public int heightHandle = -1;
    /**
     * Assigned here only when loadShaderTexture gets the shader name PROCEDURAL_SHADER_LINE1,
     * which creates a new LineShaderParams; on every other path this class leaves it as it was.
     */
    public Renderable shader = null;
    /**
     * No statement in this class changes this field, so loadShaderTexture's result rests on what
     * ShaderProgram.configureTarget or other code stores here.
     */
    public int loadedCount = 0; // the material counts as loaded when this is positive

    /**
     * Written only by loadShaderTexture and by the fall-through branch of setShaderType.
     */
    private int textureId;   // raw resource id; -1 when there is none, -999 for an unknown shader type
    private int secondTextureId;
    private ShaderKind shaderType;
    public int mainTexture = -1; // actual textures as loaded from textureId etc.
    public int overlayTexture = -1;

    public String shaderName;
    public boolean hasTexture;  // set when textureResourceId is set
    public final int clampMode = 0;
    public final int repeatMode = 1;
    /**
     * The three-argument constructor clamps this to the device's aliased line width range; the
     * other constructors leave it at 1.0.
     */
    public float lineWidth = 1.0f;
    /**
     * Pixel size of the texture, given directly by the sized constructor or otherwise copied from
     * the loaded texture; aspect is height divided by width, so 64 wide by 32 high gives 0.5.
     */
    public float width;
    public float height;
    public float aspect;
    /**
     * When true, loadShaderTexture creates an empty texture of width by height instead of reading
     * a resource, even if a resource id was chosen.
     */
    public boolean fromSize = false;
    /**
     * Selects nearest instead of linear as the default filtering in setShaderType, so it must be
     * set before that call, as the three-argument constructor does.
     */
    public boolean useNearest;
    /**
     * RGBA components in the range 0 to 1; color starts white, which SOLID_COLOR_ANY keeps at
     * construction because its branch sets nothing.
     */
    public float[] color = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
    public float[] tintColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
    /**
     * Holds the color as it was before the latest setColor call.
     */
    float[] previousColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f};
    public float opacity = 1.0f;
    public float brightness = 1.0f;
    /**
     * Set by loadShaderTexture for the monocolor and two-color texture shaders, and never cleared
     * in this class.
     */
    public boolean useMonocolor = false;

    /**
     * Leaves every field at its default, sets no shader type and loads nothing, so loadedCount
     * stays 0.
     */
    public MapMaterial() {
    }

    /**
     * Makes a blank texture of the given size: with fromSize set, loadShaderTexture calls
     * GlHelper.createTexture for width by height with clamp-to-edge wrapping instead of loading a
     * resource.
     */
    public MapMaterial(int width, int height) {
        this.width = width;
        this.height = height;
        // Float division of the widened ints, so 256 by 128 gives 0.5; a width of 0 gives an
        // infinite aspect, or NaN when the height is also 0.
        aspect = this.height / this.width;
        // Must be set before setShaderType so that loadShaderTexture takes the createTexture path.
        fromSize = true;
        setShaderType(ShaderKind.MATERIAL_BLANK_TEX);
    }

    /**
     * setShaderType compares kinds by code rather than by constant, and every code of 1000 or more
     * is treated as a solid color, so a new textured kind needs a code below 1000 and a branch of
     * its own. Otherwise it falls to the -999 path.
     */
    public enum ShaderKind {
        xxxLINE_BLUE_YELLOW_RED_STRIPE(0),
        LINE_GRAPHICAL_SCALE(1),
        LINE_BLACK_YELLOW_STRIPE(2),
        FONT_ARIAL_BKGND44(8),
        FONT_ARIAL44(9),
        MAP_TEXTNUM_HELVETICA35(10),
        MAP_TEXTNUM_AVENIR35(11),
        MAP_LINE_CTNARE_GENERIC(14),
        MAP_LINE_CTNARE_INFO(15),
        MAP_LINE_DASHED(16),
        MAP_LINE_DASHED_SHORT(17),
        MAP_LINE_DASHED_LONG(18),
        MAP_LINE_IALA_REGION_A(19),
        MAP_LINE_IALA_REGION_B(20),
        MAP_LINE_IALA_REGION_SHADOW_STRIPE(21),
        MAP_LINE_WRECKS_OBSTRUCTION(22),
        MAP_LINE_NAV_BOUNDARY(23),
        MAP_LINE_ACHARE(24),
        MAP_LINE_PIPARE(25),
        MAP_LINE_PRECARE(26),
        MAP_LINE_RECTRC_NOT_ENCODED(27),
        MAP_LINE_RECTRC_ONE_WAY(28),
        MAP_LINE_RECTRC_TWO_WAY(29),
        MAP_LINE_RECTRC_ONE_WAY_SOLID(30),
        MAP_LINE_RECTRC_TWO_WAY_SOLID(31),
        MAP_LINE_DWRTCL_NOT_ENCODED(32),
        MAP_LINE_DWRTCL_ONE_WAY(33),
        MAP_LINE_DWRTCL_TWO_WAY(34),
        MAP_LINE_DWRTCL_ONE_WAY_SOLID(35),
        MAP_LINE_DWRTCL_TWO_WAY_SOLID(36),
        MAP_LINE_DASHED_THICK2(37),
        MAP_LINE_SOLID_THICK(38),
        MAP_LINE_LIGHTS_MAGENTA(39),
        MAP_LINE_LIGHTS_RED(40),
        MAP_LINE_LIGHTS_GREEN(41),
        MAP_LINE_LIGHTS_YELLOW(42),
        MAP_LINE_LIGHTS_OBSCURED(43),
        MAP_LINE_CBLSUB(44),
        MAP_LINE_PIPSOL(45),
        MAP_LINE_FERRY(46),
        MAP_LINE_TEE_BOUNDARY(47),
        MAP_LINE_DWRTPT(48),
        MAP_LINE_RCRTCL_NOT_ENCODED(49),
        MAP_LINE_RCRTCL_ONE_WAY(50),
        MAP_LINE_RCRTCL_TWO_WAY(51),
        MAP_LINE_RCRTCL_ONE_WAY_SOLID(52),
        MAP_LINE_RCRTCL_TWO_WAY_SOLID(53),
        MAP_DOT_ETC_ATLAS(300),
        MAP_DOT_LOADED_SYMBOL(301),
        MAP_POINT_ROCK(302),
        MAP_POINT_WRECK_ETC(303),
        MAP_POINT_FOGSIG(304),
        MAP_POINT_TRAFFIC_ARROWS_ETC1(305),
        MAP_POINT_TRAFFIC_ARROWS_ETC2(306),
        MAP_POINT_LIGHTS_ETC(307),
        MAP_BUOY_ETC_ATLAS(308),
        MAP_BUOY_TWO_COLOR_ETC_ATLAS(309),
        MAP_DAYMARK_ATLAS(310),
        AREA_HIGHLIGHT_STRIPES(598),
        TEST_SYMMETRIC_SHAPES(599),
        MAP_AREA_ROCKY_LEDGES(600),
        MAP_AREA_FOUL_AREA_XPAT(601),
        MAP_AREA_DREDGED(602),
        MAP_AREA_ACHARE(603),
        MAP_AREA_PRCARE_STRIPES(604),
        MAP_AREA_PRCARE_TRIANGLE(605),
        MAP_AREA_UNSURVEYED(606),
        MAP_AREA_CBLARE(607),
        MAP_AREA_WATTUR(608),
        MAP_AREA_SNDWAV(609),
        MAP_AREA_CATLND_MARSH(610),
        MAP_AREA_CATLND_TREE(611),
        MAP_AREA_CATLND_MANGROVE(612),
        MAP_TARGET_CIRCLE1(700),
        MAP_QUERY_XHAIR(701),
        MATERIAL_BLANK_TEX(899),
        PATTERN_TEST1(900),
        PATTERN_TEST2(901),
        PATTERN_TEST3(902),
        PROCEDURAL_LINE1(903),
        TEXT_BACKGROUND(904),
        SOLID_COLOR_ANY(1000),
        SOLID_COLOR_RED(1001),
        SOLID_COLOR_GREEN(1002),
        SOLID_COLOR_BLUE(1003),
        SOLID_COLOR_YELLOW(1004),
        SOLID_COLOR_BLACK(1005),
        SOLID_COLOR_WHITE(1006),
        SOLID_COLOR_CYAN(1007),
        SOLID_COLOR_MAGENTA(1008);

        /**
         * Codes must stay distinct: setShaderType tests them in order, and the first matching
         * branch wins.
         */
        public int code;

        ShaderKind(int code) {
            this.code = code;
        }

    }

    /**
     * Overwrites the red, green and blue values of the material's color in place, after saving the
     * old color in previousColor.
     */
    public static void setColor(MapMaterial material, float r, float g, float b) {
        // The copy must happen before the writes below; otherwise previousColor would receive the
        // new values.
        System.arraycopy(material.color, 0, material.previousColor, 0, 4);
        material.color[0] = r;
        material.color[1] = g;
        material.color[2] = b;
        // Alpha is always forced to 1, so a translucent color cannot be set through this method.
        material.color[3] = 1.0f;
    }

    /**
     * Maps a ShaderKind to everything loadShaderTexture needs. For solid kinds that is a color and
     * COLOR_SHADER_BASIC with no texture. For textured kinds it is a raw resource, magnification
     * and minification filters, S and T wrap modes and a shader name. An unmatched textured kind
     * is marked with -999 and loads nothing.
     */
    private void setShaderType(ShaderKind type)
    {
        this.shaderType = type;
        // SOLID_COLOR_ANY matches none of the branches below, so it keeps whatever color is
        // current.
        if (this.shaderType.code >= ShaderKind.SOLID_COLOR_ANY.code) {
            if (this.shaderType.code == ShaderKind.SOLID_COLOR_RED.code) {
                setColor(this, 1f,0f,0f);
            }
            else if (this.shaderType.code == ShaderKind.SOLID_COLOR_GREEN.code) {
                setColor(this, 0f,1f,0f);
            }
            else if (this.shaderType.code == ShaderKind.SOLID_COLOR_BLUE.code) {
                setColor(this, 0f,0f,1f);
            }
            else if (this.shaderType.code == ShaderKind.SOLID_COLOR_YELLOW.code) {
                setColor(this, 1f,1f,0);
            }
            else if (this.shaderType.code == ShaderKind.SOLID_COLOR_BLACK.code) {
                setColor(this, 0, 0, 0);
            }
            else if (this.shaderType.code == ShaderKind.SOLID_COLOR_WHITE.code) {
                setColor(this, 1f,1,1);
            }
            else if (this.shaderType.code == ShaderKind.SOLID_COLOR_CYAN.code) {
                setColor(this, 0, 1f,1f);
            }
            else if (this.shaderType.code == ShaderKind.SOLID_COLOR_MAGENTA.code) {
                setColor(this, 1f,0,1f);
            }
            // A texture id of -1 makes loadShaderTexture mark the material untextured; the -1
            // filter and wrap values would only be read on the createTexture path, which needs
            // fromSize.
            if (!loadShaderTexture(this, "COLOR_SHADER_BASIC", -1, -1, -1, -1, -1)) return;
        }
        else {
            // Defaults for every textured kind: linear filtering (nearest when useNearest is set),
            // repeat wrapping and the basic texture shader. A branch only sets what differs from these.
            int texResId = -1;
            int textureFilterMin = useNearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
            int textureFilterMag = useNearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
            int wrapMode_S = GLES20.GL_REPEAT;
            int wrapMode_T = GLES20.GL_REPEAT;
            String shader = "TEXTURE_SHADER_BASIC";
            if (this.shaderType.code == ShaderKind.LINE_GRAPHICAL_SCALE.code) {
                texResId = R.raw.graphical_scale;
            }
            else if (this.shaderType.code == ShaderKind.PATTERN_TEST2.code) {
                texResId = R.raw.test_pattern20;
                // This test pattern always uses nearest filtering, whatever useNearest says.
                textureFilterMag = GLES20.GL_NEAREST;
                textureFilterMin = GLES20.GL_NEAREST;
            }
            else if (this.shaderType.code == ShaderKind.PATTERN_TEST3.code) {
                texResId = R.raw.robot;
                // Clamping stops this image from tiling across texture coordinates outside 0 to 1.
                wrapMode_S = GLES20.GL_CLAMP_TO_EDGE;
                wrapMode_T = GLES20.GL_CLAMP_TO_EDGE;
            }
            else if (this.shaderType.code == ShaderKind.TEXT_BACKGROUND.code) {
                texResId = R.raw.drawtext_background;
            }
            else if (this.shaderType.code == ShaderKind.MAP_TEXTNUM_AVENIR35.code) {
                texResId = R.raw.map_text_avenir35;
                // Choosing a monocolor shader also makes loadShaderTexture set useMonocolor.
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.FONT_ARIAL44.code) {
                texResId = R.raw.font_arial44k;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.FONT_ARIAL_BKGND44.code) {
                texResId = R.raw.font_arial44k;
                // The background font forces linear filtering even when useNearest is set.
                textureFilterMin = GLES20.GL_LINEAR;
                textureFilterMag = GLES20.GL_LINEAR;
                shader = "TEXTURE_SHADER_MONOCOLOR_WITH_BKGND";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_ACHARE.code) {
                texResId = R.raw.map_achare;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_PIPARE.code) {
                texResId = R.raw.map_pipare;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_PIPSOL.code) {
                texResId = R.raw.map_line_pipsol;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_FERRY.code) {
                texResId = R.raw.map_line_ferry;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_CBLSUB.code) {
                texResId = R.raw.map_cblsub;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DWRTPT.code) {
                texResId = R.raw.map_line_dwrtpt;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_CTNARE_GENERIC.code) {
                texResId = R.raw.map_ctnare_generic;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_CTNARE_INFO.code) {
                texResId = R.raw.map_ctnare_info;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_WRECKS_OBSTRUCTION.code) {
                texResId = R.raw.map_wrecks_obstruction_area_boundary;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DASHED.code) {
                texResId = R.raw.map_line_dashed;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DASHED_SHORT.code) {
                texResId = R.raw.map_line_dashed_short;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DASHED_LONG.code) {
                texResId = R.raw.map_line_dashed_long;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DASHED_THICK2.code) {
                texResId = R.raw.map_line_dashed_thick2;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_SOLID_THICK.code) {
                texResId = R.raw.map_line_solid_thick;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_IALA_REGION_A.code) {
                texResId = R.raw.map_iala_region_a;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_IALA_REGION_B.code) {
                texResId = R.raw.map_iala_region_b;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_IALA_REGION_SHADOW_STRIPE.code) {
                texResId = R.raw.map_iala_region_shadow_stripe;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_NAV_BOUNDARY.code) {
                texResId = R.raw.map_navigation_boundary;
                shader = "TEXTURE_SHADER_MONOCOLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_PRECARE.code) {
                texResId = R.raw.map_prcare_boundary;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_TEE_BOUNDARY.code) {
                texResId = R.raw.map_tee_boundary;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RECTRC_NOT_ENCODED.code) {
                texResId = R.raw.map_line_rectrc_not_encoded;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RECTRC_ONE_WAY.code) {
                texResId = R.raw.map_line_rectrc_one_way;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RECTRC_TWO_WAY.code) {
                texResId = R.raw.map_line_rectrc_two_way;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RECTRC_ONE_WAY_SOLID.code) {
                texResId = R.raw.map_line_rectrc_one_way_solid;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RECTRC_TWO_WAY_SOLID.code) {
                texResId = R.raw.map_line_rectrc_two_way_solid;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RCRTCL_NOT_ENCODED.code) {
                texResId = R.raw.map_line_rcrtcl_not_encoded;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RCRTCL_ONE_WAY.code) {
                texResId = R.raw.map_line_rcrtcl_one_way;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RCRTCL_TWO_WAY.code) {
                texResId = R.raw.map_line_rcrtcl_two_way;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RCRTCL_ONE_WAY_SOLID.code) {
                texResId = R.raw.map_line_rcrtcl_one_way_solid;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_RCRTCL_TWO_WAY_SOLID.code) {
                texResId = R.raw.map_line_rcrtcl_two_way_solid;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DWRTCL_NOT_ENCODED.code) {
                texResId = R.raw.map_line_dwrtcl_not_encoded;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DWRTCL_ONE_WAY.code) {
                texResId = R.raw.map_line_dwrtcl_one_way;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DWRTCL_TWO_WAY.code) {
                texResId = R.raw.map_line_dwrtcl_two_way;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DWRTCL_ONE_WAY_SOLID.code) {
                texResId = R.raw.map_line_dwrtcl_one_way_solid;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_DWRTCL_TWO_WAY_SOLID.code) {
                texResId = R.raw.map_line_dwrtcl_two_way_solid;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_LIGHTS_MAGENTA.code) {
                texResId = R.raw.map_line_lights_magenta;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_LIGHTS_RED.code) {
                texResId = R.raw.map_line_lights_red;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_LIGHTS_GREEN.code) {
                texResId = R.raw.map_line_lights_green;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_LIGHTS_YELLOW.code) {
                texResId = R.raw.map_line_lights_yellow;
            }
            else if (this.shaderType.code == ShaderKind.MAP_LINE_LIGHTS_OBSCURED.code) {
                texResId = R.raw.map_line_lights_obscured_sector;
            }
            else if (this.shaderType.code == ShaderKind.MAP_BUOY_TWO_COLOR_ETC_ATLAS.code) {
                texResId = R.raw.map_buoy_two_color_etc_atlas64;
                // Forces linear filtering and repeat wrapping regardless of useNearest; the
                // two-color shader also sets useMonocolor in loadShaderTexture.
                textureFilterMin = GLES20.GL_LINEAR;
                textureFilterMag = GLES20.GL_LINEAR;
                wrapMode_S = GLES20.GL_REPEAT;
                wrapMode_T = GLES20.GL_REPEAT;
                shader = "TEXTURE_SHADER_TWO_COLOR";
            }
            else if (this.shaderType.code == ShaderKind.MAP_BUOY_ETC_ATLAS.code) {
                texResId = R.raw.map_buoy_etc_atlas64;
            }
            else if (this.shaderType.code == ShaderKind.MAP_DAYMARK_ATLAS.code) {
                texResId = R.raw.map_daymark_atlas64;
            }
            else if (this.shaderType.code == ShaderKind.MAP_DOT_LOADED_SYMBOL.code) {
                texResId = R.raw.map_loaded64x64;
            }
            else if (this.shaderType.code == ShaderKind.MAP_DOT_ETC_ATLAS.code) {
                texResId = R.raw.map_dot_etc_atlas64;
            }
            else if (this.shaderType.code == ShaderKind.MAP_POINT_ROCK.code) {
                texResId = R.raw.map_rock;
            }
            else if (this.shaderType.code == ShaderKind.MAP_POINT_WRECK_ETC.code) {
                texResId = R.raw.map_wrecks_etc_atlas;
            }
            else if (this.shaderType.code == ShaderKind.MAP_POINT_FOGSIG.code) {
                texResId = R.raw.map_128x_fogsig;
            }
            else if (this.shaderType.code == ShaderKind.MAP_POINT_TRAFFIC_ARROWS_ETC1.code) {
                texResId = R.raw.map_traffic_arrows_etc_atlas1;
            }
            else if (this.shaderType.code == ShaderKind.MAP_POINT_TRAFFIC_ARROWS_ETC2.code) {
                texResId = R.raw.map_traffic_arrows_etc_atlas2;
            }
            else if (this.shaderType.code == ShaderKind.MAP_POINT_LIGHTS_ETC.code) {
                texResId = R.raw.map_lights_etc_atlas;
            }
            else if (this.shaderType.code == ShaderKind.MAP_TARGET_CIRCLE1.code) {
                texResId = R.raw.map_target_circle1;
            }
            else if (this.shaderType.code == ShaderKind.MAP_QUERY_XHAIR.code) {
                texResId = R.raw.query_xhair64;
            }

            else if (this.shaderType.code == ShaderKind.MAP_AREA_CATLND_MARSH.code) {
                texResId = R.raw.map_area_catlnd_marsh;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_CATLND_TREE.code) {
                texResId = R.raw.map_area_catlnd_tree;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_CATLND_MANGROVE.code) {
                texResId = R.raw.map_area_catlnd_mangrove;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_SNDWAV.code) {
                texResId = R.raw.map_area_sndwav;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_WATTUR.code) {
                texResId = R.raw.map_area_wattur;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_ROCKY_LEDGES.code) {
                texResId = R.raw.map_rocky_ledges;
            }
            else if (this.shaderType.code == ShaderKind.TEST_SYMMETRIC_SHAPES.code) {
                texResId = R.raw.test_shapes;
            }
            else if (this.shaderType.code == ShaderKind.AREA_HIGHLIGHT_STRIPES.code) {
                texResId = R.raw.area_highlight_stripes;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_FOUL_AREA_XPAT.code) {
                texResId = R.raw.map_foul_area_x_pattern;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_DREDGED.code) {
                texResId = R.raw.map_dredged_area;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_UNSURVEYED.code) {
                texResId = R.raw.map_unsurveyed_area;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_CBLARE.code) {
                texResId = R.raw.map_cblare;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_ACHARE.code) {
                texResId = R.raw.map_achare_area_pattern;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_PRCARE_STRIPES.code) {
                texResId = R.raw.map_prcare_area_stripes;
            }
            else if (this.shaderType.code == ShaderKind.MAP_AREA_PRCARE_TRIANGLE.code) {
                texResId = R.raw.map_prcare_area_triangle;
            }
            else if (this.shaderType.code == ShaderKind.MATERIAL_BLANK_TEX.code) {
                // With no resource, a material built with fromSize gets an empty texture from
                // createTexture; without fromSize, hasTexture is false and no texture is made.
                texResId = -1;
                wrapMode_S = GLES20.GL_CLAMP_TO_EDGE;
                wrapMode_T = GLES20.GL_CLAMP_TO_EDGE;
                // uses overridden width, height
            }
            else {
                // Kinds with no branch here, such as PATTERN_TEST1, PROCEDURAL_LINE1,
                // MAP_TEXTNUM_HELVETICA35 or LINE_BLACK_YELLOW_STRIPE, get the -999 marker. They
                // return before loadShaderTexture, so they never get a shader name, a texture or a
                // configureTarget call.
                this.textureId = -999;
                return;
            }
            // The boolean result is not passed on; callers can see the outcome only through
            // loadedCount.
            if (!loadShaderTexture(this, shader, texResId, textureFilterMag, textureFilterMin, wrapMode_S, wrapMode_T)) return;
        }
    }

    /**
     * Creates a material for a shader kind, with a line width and a choice of nearest or linear
     * texture filtering. It queries GL state first, so a current GL context is needed on the
     * calling thread.
     */
    public MapMaterial(boolean texturePixelNotLinearInterpolation, float lineWidth, ShaderKind type) {
        this.useNearest = texturePixelNotLinearInterpolation;
        // clamp the requested width to the range the device supports
        int[] sizes = new int[2];
        // Fills sizes with the minimum and maximum aliased line width the GL implementation
        // allows.
        GLES20.glGetIntegerv(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, sizes, 0);
        // Example: with a range of 1 to 8, a request of 12 becomes 8, a request of 0.5 becomes 1,
        // and 3 is kept.
        if (lineWidth > sizes[1]) {
            this.lineWidth = (float)sizes[1];
        }
        else if (lineWidth < sizes[0]) {
            this.lineWidth = (float)sizes[0];
        }
        else this.lineWidth = lineWidth;
        // Runs after useNearest is assigned because the default filters in setShaderType read it.
        setShaderType(type);
    }

    /**
     * Records the shader name and texture resource on the material, derives hasTexture and
     * useMonocolor from them, then creates or loads the main texture. Finally it hands the
     * material to ShaderProgram.configureTarget. It writes to the material argument, but the
     * procedural branch assigns this.shader, so the two agree only when called with this, as
     * setShaderType does.
     */
    private boolean loadShaderTexture(MapMaterial material, String shaderName, int textureResourceId, int textureFilterMag, int textureFilterMin, int wrapS, int wrapT) {
        material.shaderName = shaderName;
        material.textureId = textureResourceId;
        material.secondTextureId = -1;
        // Only -1 means there is no resource; any other id counts as textured.
        if (material.textureId == -1) material.hasTexture = false;
        else material.hasTexture = true;
        // Shader names are matched as exact, case-sensitive strings, so a misspelt name just skips
        // these settings.
        if (shaderName.equals("TEXTURE_SHADER_MONOCOLOR") || shaderName.equals("TEXTURE_SHADER_TWO_COLOR")) {
            material.useMonocolor = true;
        }
        else if (shaderName.equals("PROCEDURAL_SHADER_LINE1")) {
            this.shader = new LineShaderParams();
        }

        // The sized path takes precedence over any resource id, and width and height are truncated
        // to ints for createTexture.
        if (material.fromSize) {
            material.mainTexture = GlHelper.createTexture((int)material.width, (int)material.height, textureFilterMag, textureFilterMin, wrapS, wrapT);
        }
        else if (material.hasTexture) {
            // Loads the raw resource into texture slot 0 using the application context held by
            // main1_activity.
            TextureData td = GlHelper.loadTexture(main1_activity.appContext, 0, textureFilterMag, textureFilterMin, wrapS, wrapT, material.textureId);
            // If loading returns null, mainTexture stays -1 and width, height and aspect keep
            // their previous values, which are 0 for a material not built from a size.
            if (td != null) {
                material.mainTexture = td.textureId;
                material.width = td.width;
                material.height = td.height;
                // Recomputed from the loaded image, so a 128 by 64 texture gives an aspect of 0.5.
                material.aspect = material.height / material.width;
            }
            if (material.secondTextureId > 0) {
                // optional second texture, loaded into slot 1
                material.overlayTexture = GlHelper.loadTexture(main1_activity.appContext, 1, textureFilterMag, textureFilterMin, wrapS, wrapT, material.secondTextureId).textureId;
            }
        }

        // Runs on every path, textured or not, with the shader name chosen above, even when the
        // texture failed to load.
        ShaderProgram.configureTarget(material, shaderName);
        // Success is read from loadedCount, which this class never sets, so it depends entirely on
        // what configureTarget or other code stores there.
        return (material.loadedCount > 0);
    }
}
