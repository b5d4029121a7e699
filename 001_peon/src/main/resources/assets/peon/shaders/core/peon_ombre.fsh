#version 150

// Ombre portee : uv = ecart au centre de la tache (blocs) ; couleur = (hx/32, hz/32, houppier, force).
uniform vec4 ColorModulator;

in vec2 uv;
in vec4 couleur;
out vec4 fragColor;

void main() {
    vec2 demi = max(couleur.rg * 32.0, vec2(0.25));
    float d = length(uv / demi);
    float a = 1.0 - smoothstep(couleur.b > 0.5 ? 0.6 : 0.8, 1.0, d);
    vec4 c = vec4(0.05, 0.04, 0.08, a * couleur.a * 0.35) * ColorModulator;
    if (c.a < 0.004) discard;
    fragColor = c;
}
