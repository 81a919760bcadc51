// TEXTURE_SHADER_TWO_COLOR: the red channel marks where vColorNew1 goes, the green channel vColorNew2.
#ifdef GL_ES
precision mediump float;
#endif
varying vec2 TexCoordOut;
uniform sampler2D tex0;
uniform vec3 vColorNew1;
uniform vec3 vColorNew2;

void main()
{
    vec4 texel = texture2D(tex0, TexCoordOut);
    gl_FragColor = vec4(vColorNew1 * texel.r + vColorNew2 * texel.g, texel.a);
}
