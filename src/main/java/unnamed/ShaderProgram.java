/*
 * Compiles and links a fixed set of GLES 2.0 shader programs and publishes their uniform and
 * attribute locations to the renderers. compileAll walks allShaders in order and builds each
 * program either from the built-in sources or from files under the shader directory, read through
 * GlHelper.loadShaderFromAsset. It links each program and, when the link succeeds, copies the
 * looked-up locations into the static handle class whose name matches. configureTarget later
 * copies those static values into a MapMaterial, so it yields useful handles only after compileAll
 * has run on a thread with a current GL context.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * shaders/programs
 */
public final class ShaderProgram {
    /**
     * The prefix is joined to each file name by plain concatenation, so it must keep its trailing
     * slash; the joined path is what loadShaderFromAsset passes to ResourceLoader.readBytes.
     */
    private static String shaderDir = "shaders/";

    //built-in sources for the basic color shader
    private static CharSequence defaultVertexSource =
            "attribute vec4 vPosition;\n" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "void main()\n" +
                    "{\n" +
                    "gl_Position = uMVPMatrix * vPosition;\n" +
                    "}";
    /**
     * The GL_ES guard emits the mediump line only under GLSL ES, where fragment shaders need a
     * default float precision; vColor is the uniform name compileAll looks up for the color
     * program.
     */
    private static CharSequence defaultFragmentSource =
            "#ifdef GL_ES\n" +
                    "precision mediump float;\n" +
                    "#endif\n" +
                    "uniform vec4 vColor;\n" +
                    "void main()\n" +
                    "{\n" +
                    "gl_FragColor = vColor;\n" +
                    "}";

    //list of shader programs
    private static ShaderProgram colorBasic =
            new ShaderProgram("COLOR_SHADER_BASIC", "basicVertex.glsl","basicFrag.glsl");
    /**
     * Each entry pairs a name, which compileAll and configureTarget match exactly against literal
     * strings, with a vertex file and a fragment file under shaderDir; all the textured entries
     * share one vertex file.
     */
    private static ShaderProgram textureBasic =
            new ShaderProgram("TEXTURE_SHADER_BASIC","texture1Vertex.glsl","texture1Frag.glsl");
    private static ShaderProgram textureMonocolor =
            new ShaderProgram("TEXTURE_SHADER_MONOCOLOR","texture1Vertex.glsl","monoColorFrag.glsl");
    private static ShaderProgram textureMonocolorWithBkgnd =
            new ShaderProgram("TEXTURE_SHADER_MONOCOLOR_WITH_BKGND","texture1Vertex.glsl","monoColorBkgndFrag.glsl");
    private static ShaderProgram textureTwoColor =
            new ShaderProgram("TEXTURE_SHADER_TWO_COLOR","texture1Vertex.glsl","monoColorTwoColorFrag.glsl");

    /**
     * Position in this array matters, because compileAll builds the entry at index 0 from the
     * built-in sources instead of its files; the entries above must also be declared before this
     * line, since static fields initialise in textual order and would otherwise still be null
     * here.
     */
    public static ShaderProgram[] allShaders = new ShaderProgram[]{colorBasic,textureBasic,textureMonocolor,textureMonocolorWithBkgnd,textureTwoColor};

    //fields---------------------------------------------------
    public int programId = -1;
    /**
     * Matched by string equality in compileAll to choose which handle class receives this
     * program's locations.
     */
    private String name;
    private String vertexFile;
    private String fragmentFile;

    /**
     * Private, so the set of programs is fixed to the static entries; no GL work happens here,
     * which lets these be built before any context exists.
     */
    private ShaderProgram(String name, String vertexFile, String fragmentFile) {
        this.name = name;
        this.vertexFile = vertexFile;
        this.fragmentFile = fragmentFile;
    }

    /**
     * Needs a current GLES 2.0 context; running it again, for example after context loss, creates
     * new programs and overwrites the stored id and locations of every program that links.
     */
    public static void compileAll() {
        for (int i = 0; i < allShaders.length; i++) {
            ShaderProgram shader = allShaders[i];

            //load shaders
            int vertexShader;
            int fragmentShader;
            String name = shader.name;

            // Index 0 compiles from the built-in color sources, so basicVertex.glsl and
            // basicFrag.glsl have no effect on it.
            if(i == 0) { //built-in color shader sources
                vertexShader = GlHelper.compileShader(GLES20.GL_VERTEX_SHADER,defaultVertexSource.toString());
                fragmentShader = GlHelper.compileShader(GLES20.GL_FRAGMENT_SHADER,defaultFragmentSource.toString());
            }
            else if(i == 5) { //built-in vertex source, fragment from file
                vertexShader = GlHelper.compileShader(GLES20.GL_VERTEX_SHADER,defaultVertexSource.toString());
                fragmentShader = GlHelper.loadShaderFromAsset(GLES20.GL_FRAGMENT_SHADER, shaderDir + allShaders[i].fragmentFile);
            }
            else {
                // loadShaderFromAsset returns 0 when the file cannot be read; that 0 is still
                // attached below, which raises a GL error and makes the link fail, so such a
                // program takes the link-failure path.
                vertexShader = GlHelper.loadShaderFromAsset(GLES20.GL_VERTEX_SHADER, shaderDir + allShaders[i].vertexFile);
                fragmentShader = GlHelper.loadShaderFromAsset(GLES20.GL_FRAGMENT_SHADER, shaderDir + allShaders[i].fragmentFile);
            }

            //create shader program
            int programHandle = GLES20.glCreateProgram();
            GLES20.glAttachShader(programHandle, vertexShader);
            GLES20.glAttachShader(programHandle, fragmentShader);
            GLES20.glLinkProgram(programHandle);
            // The linked program keeps what it needs; the shader objects are freed with it.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            // This is stored before the link check, so a program that failed to link still ends up
            // with a nonzero programId, that of the deleted program.
            allShaders[i].programId = programHandle;

            //check if program was linked ok
            int[] linkStatus = new int[1];
            // Only the link status is queried; a compile error in either shader is detected here
            // as a failed link rather than earlier.
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On a failed link the program is deleted and the matching handle class is left
            // untouched, keeping whatever values it held before.
            if (linkStatus[0] == 0) { //program link failed
                GLES20.glDeleteProgram(programHandle);
                continue;
            }

            // Each lookup returns -1 when the linked program has no active variable of that name,
            // for example one the GLSL compiler removed as unused, and the -1 is stored as is.
            int mvpLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
            int positionLoc = GLES20.glGetAttribLocation(programHandle, "vPosition");

            //set symbolic shader param handles for each shader program
            if (name.compareTo("COLOR_SHADER_BASIC") == 0) {
                // Each branch fills exactly one handle class, so configureTarget can see a
                // program's locations only through the class whose name test matched here.
                ColorShaderHandles.programId = programHandle;
                ColorShaderHandles.mvpLoc = mvpLoc;
                ColorShaderHandles.positionLoc = positionLoc;
                ColorShaderHandles.colorLoc = GLES20.glGetUniformLocation(programHandle, "vColor");
            }
            else if (name.compareTo("TEXTURE_SHADER_BASIC") == 0) {
                TextureShaderHandles.programId = programHandle;
                TextureShaderHandles.mvpLoc = mvpLoc;
                TextureShaderHandles.positionLoc = positionLoc;
                // tex0 is a sampler uniform and TextureCoordIn is a per-vertex attribute, which is
                // why one uses a uniform lookup and the other an attribute lookup.
                TextureShaderHandles.samplerLoc = GLES20.glGetUniformLocation(programHandle, "tex0");
                TextureShaderHandles.texCoordLoc = GLES20.glGetAttribLocation(programHandle, "TextureCoordIn");
            }
            else if (name.compareTo("TEXTURE_SHADER_MONOCOLOR") == 0) {
                TextureMonocolorShaderHandles.programId = programHandle;
                TextureMonocolorShaderHandles.mvpLoc = mvpLoc;
                TextureMonocolorShaderHandles.positionLoc = positionLoc;
                TextureMonocolorShaderHandles.samplerLoc = GLES20.glGetUniformLocation(programHandle, "tex0");
                TextureMonocolorShaderHandles.texCoordLoc = GLES20.glGetAttribLocation(programHandle, "TextureCoordIn");
                TextureMonocolorShaderHandles.colorLoc = GLES20.glGetUniformLocation(programHandle, "vColor");
            }
            else if (name.compareTo("TEXTURE_SHADER_MONOCOLOR_WITH_BKGND") == 0) {
                TextureMonocolorBkgndShaderHandles.programId = programHandle;
                TextureMonocolorBkgndShaderHandles.mvpLoc = mvpLoc;
                TextureMonocolorBkgndShaderHandles.positionLoc = positionLoc;
                TextureMonocolorBkgndShaderHandles.samplerLoc = GLES20.glGetUniformLocation(programHandle, "tex0");
                TextureMonocolorBkgndShaderHandles.texCoordLoc = GLES20.glGetAttribLocation(programHandle, "TextureCoordIn");
                TextureMonocolorBkgndShaderHandles.colorLoc = GLES20.glGetUniformLocation(programHandle, "vColor");
                // Only the background variant also looks up vColorBkgnd, which configureTarget
                // later copies into the material's colorHandle.
                TextureMonocolorBkgndShaderHandles.colorBkgndLoc = GLES20.glGetUniformLocation(programHandle, "vColorBkgnd");
            }
            else if (name.compareTo("TEXTURE_SHADER_TWO_COLOR") == 0) {
                TextureTwoColorShaderHandles.programId = programHandle;
                TextureTwoColorShaderHandles.mvpLoc = mvpLoc;
                TextureTwoColorShaderHandles.positionLoc = positionLoc;
                TextureTwoColorShaderHandles.samplerLoc = GLES20.glGetUniformLocation(programHandle, "tex0");
                TextureTwoColorShaderHandles.texCoordLoc = GLES20.glGetAttribLocation(programHandle, "TextureCoordIn");
                // The two-color program has no vColor; its two color uniforms take the place of
                // colorLoc, and configureTarget routes them to positionHandle and texCoordHandle.
                TextureTwoColorShaderHandles.colorNew1Loc = GLES20.glGetUniformLocation(programHandle, "vColorNew1");
                TextureTwoColorShaderHandles.colorNew2Loc = GLES20.glGetUniformLocation(programHandle, "vColorNew2");
            }
            else if(name.compareTo("PROCEDURAL_SHADER_LINE1") == 0) {
                ProceduralLineShaderHandles.programId = programHandle;
                ProceduralLineShaderHandles.mvpLoc = mvpLoc;
                ProceduralLineShaderHandles.positionLoc = positionLoc;
                ProceduralLineShaderHandles.colorLoc = GLES20.glGetUniformLocation(programHandle, "vColor");
                ProceduralLineShaderHandles.pos1Loc = GLES20.glGetUniformLocation(programHandle, "pos1");
                ProceduralLineShaderHandles.pos2Loc = GLES20.glGetUniformLocation(programHandle, "pos2");
                ProceduralLineShaderHandles.screenWidthLoc = GLES20.glGetUniformLocation(programHandle, "screenwidth");
                ProceduralLineShaderHandles.screenHeightLoc = GLES20.glGetUniformLocation(programHandle, "screenheight");

            }
        }

        //clear pending gl errors
        GlHelper.clearGlErrors();

    }

    //sets shader program and all handles for a particular render target (does not set mvpMatrix)
    //the renderers read samplerHandle as the uMVPMatrix uniform, mvpHandle as the vPosition attribute,
    //widthHandle as the tex0 sampler, alphaHandle as TextureCoordIn and positionHandle as the colour
    public static void configureTarget(MapMaterial target, String shaderName) {
        // Names must match exactly, case included; an unmatched name sets loadedCount to -1 and
        // leaves every other field of target as it was.
        if(shaderName.compareTo("COLOR_SHADER_BASIC") == 0) {
            // loadedCount receives whatever ColorShaderHandles.programId holds, and compileAll
            // sets that value only when the color program links.
            target.loadedCount = ColorShaderHandles.programId;
            target.samplerHandle = ColorShaderHandles.mvpLoc;
            target.mvpHandle = ColorShaderHandles.positionLoc;
            // Fields a branch does not assign, such as widthHandle and alphaHandle here, keep the
            // values from any earlier configureTarget call on the same target.
            target.positionHandle = ColorShaderHandles.colorLoc;
        }
        else if(shaderName.compareTo("TEXTURE_SHADER_BASIC") == 0) {
            target.loadedCount = TextureShaderHandles.programId;
            target.samplerHandle = TextureShaderHandles.mvpLoc;
            target.mvpHandle = TextureShaderHandles.positionLoc;
            target.widthHandle = TextureShaderHandles.samplerLoc;
            target.alphaHandle = TextureShaderHandles.texCoordLoc;
        }
        else if(shaderName.compareTo("TEXTURE_SHADER_MONOCOLOR") == 0) {
            target.loadedCount = TextureMonocolorShaderHandles.programId;
            target.samplerHandle = TextureMonocolorShaderHandles.mvpLoc;
            target.mvpHandle = TextureMonocolorShaderHandles.positionLoc;
            target.widthHandle = TextureMonocolorShaderHandles.samplerLoc;
            target.alphaHandle = TextureMonocolorShaderHandles.texCoordLoc;
            target.positionHandle = TextureMonocolorShaderHandles.colorLoc;
        }
        else if(shaderName.compareTo("TEXTURE_SHADER_MONOCOLOR_WITH_BKGND") == 0) {
            target.loadedCount = TextureMonocolorBkgndShaderHandles.programId;
            target.samplerHandle = TextureMonocolorBkgndShaderHandles.mvpLoc;
            target.mvpHandle = TextureMonocolorBkgndShaderHandles.positionLoc;
            target.widthHandle = TextureMonocolorBkgndShaderHandles.samplerLoc;
            target.alphaHandle = TextureMonocolorBkgndShaderHandles.texCoordLoc;
            target.positionHandle = TextureMonocolorBkgndShaderHandles.colorLoc;
            // colorHandle is written only by this branch, which stores the background color
            // uniform location in it.
            target.colorHandle = TextureMonocolorBkgndShaderHandles.colorBkgndLoc;
        }
        else if(shaderName.compareTo("TEXTURE_SHADER_TWO_COLOR") == 0) {
            target.loadedCount = TextureTwoColorShaderHandles.programId;
            target.samplerHandle = TextureTwoColorShaderHandles.mvpLoc;
            target.mvpHandle = TextureTwoColorShaderHandles.positionLoc;
            target.widthHandle = TextureTwoColorShaderHandles.samplerLoc;
            target.alphaHandle = TextureTwoColorShaderHandles.texCoordLoc;
            // Here positionHandle holds the vColorNew1 location rather than a vColor location, and
            // texCoordHandle holds the vColorNew2 location.
            target.positionHandle = TextureTwoColorShaderHandles.colorNew1Loc;
            target.texCoordHandle = TextureTwoColorShaderHandles.colorNew2Loc;
        }
        else if(shaderName.compareTo("PROCEDURAL_SHADER_LINE1") == 0) {
            // This branch needs target.shader to be a non-null LineShaderParams; otherwise the
            // writes after the four material fields throw, and those four fields stay updated.
            target.loadedCount = ProceduralLineShaderHandles.programId;
            target.samplerHandle = ProceduralLineShaderHandles.mvpLoc;
            target.mvpHandle = ProceduralLineShaderHandles.positionLoc;
            target.positionHandle = ProceduralLineShaderHandles.colorLoc;

            //procedural line uniforms go to the line shader params
            ((LineShaderParams)target.shader).pos1 = ProceduralLineShaderHandles.pos1Loc;
            ((LineShaderParams)target.shader).pos2 = ProceduralLineShaderHandles.pos2Loc;
            ((LineShaderParams)target.shader).screenWidth = ProceduralLineShaderHandles.screenWidthLoc;
            ((LineShaderParams)target.shader).screenHeight = ProceduralLineShaderHandles.screenHeightLoc;

        }
        else
            target.loadedCount = -1;
    }


}
