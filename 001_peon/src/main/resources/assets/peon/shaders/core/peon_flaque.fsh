#version 150

// Flaque : uv = ecart au centre (blocs) ; couleur = (rayon/4, graine, age de la goutte, fondu).
uniform vec4 ColorModulator;
uniform vec4 PeonCam;
uniform vec4 PeonSoleil;

in vec2 uv;
in vec4 couleur;
out vec4 fragColor;

void main() {
    float rayon = couleur.r * 4.0;
    float d = length(uv) / max(rayon, 0.01);
    float a = 1.0 - smoothstep(0.8, 1.0, d + 0.05 * sin(couleur.g * 40.0 + atan(uv.y, uv.x) * 3.0));
    float miroir = 0.04 * sin(PeonCam.w * 1.5 + couleur.g * 6.0);
    float onde = couleur.b < 1.0 ? (1.0 - couleur.b) * smoothstep(0.06, 0.0, abs(d - couleur.b)) : 0.0;
    vec3 rgb = mix(vec3(0.32, 0.38, 0.46), vec3(0.85, 0.9, 1.0), onde + miroir + 0.15 * max(PeonSoleil.y, 0.0));
    vec4 c = vec4(rgb, a * couleur.a * 0.45 + onde * 0.3) * ColorModulator;
    if (c.a < 0.004) discard;
    fragColor = c;
}
