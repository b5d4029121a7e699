#version 150

// Marque de mine : uv de -1 a 1 sur la face ; couleur = (mode, age, force, fondu).
// mode < 0.5 : flash cyan ; sinon trace de pierre.
uniform vec4 ColorModulator;

in vec2 uv;
in vec4 couleur;
out vec4 fragColor;

void main() {
    float d = length(uv);
    float mode = couleur.r, age = couleur.g, force = couleur.b;
    vec3 rgb;
    float a;
    if (mode < 0.5) {
        rgb = vec3(0.30, 0.91, 1.0);
        a = smoothstep(0.12, 0.0, abs(d - 0.3 - age * 0.6)) * (1.0 - age);
    } else {
        rgb = vec3(0.12, 0.10, 0.09);
        a = (1.0 - smoothstep(0.5, 1.0, d)) * (0.35 + 0.4 * force) * (1.0 - age);
    }
    vec4 c = vec4(rgb, a * couleur.a) * ColorModulator;
    if (c.a < 0.004) discard;
    fragColor = c;
}
