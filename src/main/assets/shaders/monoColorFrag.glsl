// TEXTURE_SHADER_MONOCOLOR: the texture is an alpha mask tinted with vColor.
#ifdef GL_ES
precision mediump float;
#endif
varying vec2 TexCoordOut;
uniform sampler2D tex0;
uniform vec3 vColor;

void main()
{
    gl_FragColor = vec4(vColor, texture2D(tex0, TexCoordOut).a);
}
