#version 150

// Eclairage toon en deux crans par la direction du soleil (PeonSoleil.xyz, w = toon allume).
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec4 PeonSoleil;
uniform float PeonDebug;

in vec4 couleur;
in vec4 lumiere;
in vec2 uv;
in vec3 normale;
out vec4 fragColor;

void main() {
    vec4 c = texture(Sampler0, uv) * couleur * ColorModulator;
    if (c.a < 0.1) discard;
    vec3 n = normalize(normale);
    float l = dot(n, normalize(PeonSoleil.xyz + vec3(0.0, 0.0001, 0.0)));
    float cran = PeonSoleil.w > 0.5 ? (l > 0.0 ? 1.0 : 0.72) : 0.6 + 0.4 * max(l, 0.0);
    c.rgb *= cran * lumiere.rgb;
    if (PeonDebug > 0.5) c.rgb = n * 0.5 + 0.5;
    fragColor = c;
}
