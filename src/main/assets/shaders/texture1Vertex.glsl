// Vertex shader of every textured program: position through uMVPMatrix, texture coordinate passed on.
attribute vec4 vPosition;
attribute vec2 TextureCoordIn;
uniform mat4 uMVPMatrix;
varying vec2 TexCoordOut;

void main()
{
    TexCoordOut = TextureCoordIn;
    gl_Position = uMVPMatrix * vPosition;
}
