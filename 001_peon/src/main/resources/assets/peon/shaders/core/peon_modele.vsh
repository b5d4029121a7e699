#version 150

// Modeles toon (format entite). PeonDecal decale un tampon deja cuit (0 sinon).
in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;
uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 PeonDecal;

out vec4 couleur;
out vec4 lumiere;
out vec2 uv;
out vec3 normale;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position + PeonDecal, 1.0);
    couleur = Color;
    lumiere = texelFetch(Sampler2, UV2 / 16, 0);
    uv = UV0;
    normale = Normal;
}
