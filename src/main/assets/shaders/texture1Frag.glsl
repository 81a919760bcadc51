// TEXTURE_SHADER_BASIC: the texel as is.
#ifdef GL_ES
precision mediump float;
#endif
varying vec2 TexCoordOut;
uniform sampler2D tex0;

void main()
{
    gl_FragColor = texture2D(tex0, TexCoordOut);
}
