#version 150

// Passe « reve » : image de la scene (DiffuseSampler) et sa profondeur copiee dans « prof ».
uniform sampler2D DiffuseSampler;
uniform sampler2D ProfSampler;
uniform float Loin;     // distance du plan lointain, en blocs
uniform float Coup;     // secousse d'un coup, 0..1
uniform float Force;    // intensite generale
uniform float Contour;  // 1 = contours a l'encre
uniform float Cel;      // 1 = rendu toon
uniform float Debug;    // 1 = profondeur, 2 = encre
uniform float Rayons;   // 1 = rayons du soleil
uniform float Flou;     // 1 = flou de profondeur
uniform float SoleilX;
uniform float SoleilY;
uniform float SoleilV;  // visibilite du soleil, 0..1

in vec2 texCoord;
in vec2 oneTexel;
out vec4 fragColor;

float lineaire(vec2 uv) {
    float z = texture(ProfSampler, uv).r * 2.0 - 1.0;
    float pres = 0.05;
    return 2.0 * pres * Loin / (Loin + pres - z * (Loin - pres)) / Loin;
}

void main() {
    vec2 uv = texCoord + Coup * 0.004 * vec2(sin(texCoord.y * 90.0), cos(texCoord.x * 90.0));
    vec4 c = texture(DiffuseSampler, uv);
    float d = lineaire(uv);
    if (Flou > 0.5) {
        float r = smoothstep(0.15, 0.6, d) * 2.0;
        vec4 s = texture(DiffuseSampler, uv + vec2(r, 0.0) * oneTexel) + texture(DiffuseSampler, uv - vec2(r, 0.0) * oneTexel)
               + texture(DiffuseSampler, uv + vec2(0.0, r) * oneTexel) + texture(DiffuseSampler, uv - vec2(0.0, r) * oneTexel);
        c = mix(c, s * 0.25, 0.6);
    }
    float encre = 0.0;
    if (Contour > 0.5 || Debug > 1.5) {
        float dx = lineaire(uv + vec2(oneTexel.x, 0.0)) - lineaire(uv - vec2(oneTexel.x, 0.0));
        float dy = lineaire(uv + vec2(0.0, oneTexel.y)) - lineaire(uv - vec2(0.0, oneTexel.y));
        encre = smoothstep(0.002, 0.01, length(vec2(dx, dy)) / max(d, 0.001) * 0.02);
    }
    vec3 rgb = c.rgb;
    if (Cel > 0.5) rgb = floor(rgb * 6.0 + 0.5) / 6.0;
    if (Rayons > 0.5) {
        float l = 1.0 - smoothstep(0.0, 0.7, distance(texCoord, vec2(SoleilX, SoleilY)));
        rgb += vec3(1.0, 0.9, 0.7) * l * l * 0.25 * SoleilV * step(0.99, d);
    }
    rgb = mix(c.rgb, mix(rgb, vec3(0.08, 0.06, 0.1), encre * Contour), Force);
    if (Debug > 0.5 && Debug < 1.5) rgb = vec3(d);
    if (Debug > 1.5) rgb = vec3(1.0 - encre);
    fragColor = vec4(rgb, 1.0);
}
