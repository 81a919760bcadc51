// TEXTURE_SHADER_MONOCOLOR_WITH_BKGND: the alpha mask in vColor over the vColorBkgnd background.
#ifdef GL_ES
precision mediump float;
#endif
varying vec2 TexCoordOut;
uniform sampler2D tex0;
uniform vec3 vColor;
uniform vec4 vColorBkgnd;

void main()
{
    gl_FragColor = mix(vColorBkgnd, vec4(vColor, 1.0), texture2D(tex0, TexCoordOut).a);
}
