#version 150

// Rectangle arrondi en SDF : uv va de 0 a 1 sur le quad (marge comprise), USize en donne les pixels.
uniform vec4 ColorModulator;
uniform vec2 USize;
uniform float URadius;
uniform float USoft;
uniform float UBorder;
uniform float UGrain;
uniform vec2 UToon;
uniform float UChamfer;
uniform float UHachure;
uniform vec2 UPunch;
uniform float UNoise;
uniform float UHalftone;
uniform vec2 UScreen;

in vec2 uv;
in vec4 couleur;
out vec4 fragColor;

float hash(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }

void main() {
    vec2 px = uv * USize;
    vec2 demi = USize * 0.5;
    float pad = USoft > 0.0 ? USoft * 2.0 + 2.0 : 1.0;
    vec2 taille = demi - vec2(pad);
    vec2 q = abs(px - demi) - taille + vec2(URadius);
    float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - URadius;
    if (UChamfer > 0.0) {
        vec2 c = abs(px - demi) - taille;
        d = max(d, (c.x + c.y + UChamfer) * 0.7071);
    }
    float bord = max(USoft, 0.75);
    float a = 1.0 - smoothstep(-bord, bord, d);
    if (UBorder > 0.0) a *= smoothstep(-UBorder - 0.75, -UBorder + 0.75, d);
    vec3 rgb = couleur.rgb;
    if (UToon.x > 0.0) {
        float y = (px.y - (demi.y - taille.y)) / max(taille.y * 2.0, 1.0);
        float haut = UToon.y > 0.0 ? 1.0 - y : y;
        if (d > -UToon.x) rgb *= mix(0.78, 1.18, step(0.5, haut));
    }
    if (UHachure > 0.0) rgb *= 1.0 - 0.06 * step(0.5, fract((px.x + px.y) / UHachure));
    if (UPunch.x > 0.0) {
        vec2 m = mod(px, UPunch.x) - UPunch.x * 0.5;
        a *= smoothstep(UPunch.y - 0.75, UPunch.y + 0.75, length(m));
    }
    float g = UGrain + UNoise;
    if (g > 0.0) rgb += (hash(floor(gl_FragCoord.xy)) - 0.5) * g;
    if (UHalftone > 0.0) rgb *= 1.0 - UHalftone * step(0.5, hash(floor(px / 2.0)));
    if (UScreen.x > 0.0) {
        vec2 m = mod(gl_FragCoord.xy, UScreen.x) - UScreen.x * 0.5;
        a *= mix(1.0, step(UScreen.y, length(m)), 0.5);
    }
    vec4 c = vec4(clamp(rgb, 0.0, 1.0), couleur.a * a) * ColorModulator;
    if (c.a < 0.004) discard;
    fragColor = c;
}
