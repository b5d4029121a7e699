package gg.solvenor.peon.client;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/** Petite police bitmap 3×5 (chiffres, lettres, un peu de ponctuation), dessinée en quads. */
@Environment(EnvType.CLIENT)
public final class MicroFonte {
    /** Largeur et hauteur d'un glyphe, avance d'un caractère (en pixels de police). */
    public static final int L = 3, H = 5, PAS = 4;
    /** Lumière maximale (ciel et bloc). */
    private static final int PLEIN_JOUR = 15728880;

    private MicroFonte() {}

    // Glyphes 3×5 : 5 lignes de 3 bits, la première en poids fort. Le helper rend le tableau
    // lisible : une ligne = trois bits.
    private static int g(int a, int b, int c, int d, int e) { return a << 12 | b << 9 | c << 6 | d << 3 | e; }
    /** Ordre '0'-'9'. */
    private static final int[] CHIFFRES = {
            g(7, 5, 5, 5, 7), g(2, 6, 2, 2, 7), g(7, 1, 7, 4, 7), g(7, 1, 7, 1, 7), g(5, 5, 7, 1, 1),
            g(7, 4, 7, 1, 7), g(7, 4, 7, 5, 7), g(7, 1, 1, 1, 1), g(7, 5, 7, 5, 7), g(7, 5, 7, 1, 1) };
    /** Ordre 'A'-'Z' ; les minuscules utilisent les mêmes glyphes. */
    private static final int[] LETTRES = {
            g(7, 5, 7, 5, 5), g(7, 5, 6, 5, 7), g(7, 4, 4, 4, 7), g(6, 5, 5, 5, 6), g(7, 4, 7, 4, 7),
            g(7, 4, 7, 4, 4), g(7, 4, 5, 5, 7), g(5, 5, 7, 5, 5), g(7, 2, 2, 2, 7), g(1, 1, 1, 5, 7),
            g(5, 5, 6, 5, 5), g(4, 4, 4, 4, 7), g(5, 7, 7, 5, 5), g(6, 5, 5, 5, 5), g(7, 5, 5, 5, 7),
            g(7, 5, 7, 4, 4), g(7, 5, 5, 7, 1), g(7, 5, 7, 6, 5), g(7, 4, 7, 1, 7), g(7, 2, 2, 2, 2),
            g(5, 5, 5, 5, 7), g(5, 5, 5, 5, 2), g(5, 5, 7, 7, 5), g(5, 5, 2, 5, 5), g(5, 5, 2, 2, 2),
            g(7, 1, 2, 4, 7) };

    /** Glyphe d'un caractère : chiffres, lettres (sans casse), la ponctuation % ' + , - . / : ;
     *  0 (vide) sinon. */
    private static int glyphe(char c) {
        // Any other character, including accented letters not passed through capitales, gets glyph
        // 0. It draws nothing but still advances by PAS.
        return c >= '0' && c <= '9' ? CHIFFRES[c - '0']
                : c >= 'A' && c <= 'Z' ? LETTRES[c - 'A']
                : c >= 'a' && c <= 'z' ? LETTRES[c - 'a']
                : switch (c) {
                    case ':' -> g(0, 2, 0, 2, 0);
                    case '-' -> g(0, 0, 7, 0, 0);
                    case '.' -> g(0, 0, 0, 0, 2);
                    case '/' -> g(1, 1, 2, 4, 4);
                    case '\'' -> g(2, 2, 0, 0, 0);
                    case ',' -> g(0, 0, 0, 2, 4);
                    case '+' -> g(0, 2, 7, 2, 0);
                    case '%' -> g(5, 1, 2, 4, 5);
                    default -> 0;
                };
    }

    /** Largeur d'une chaîne (entre glyphes = 1 pixel d'air, espace = 2 pixels). */
    public static int largeur(String texte, int echelle) {
        // An empty string is 0 wide, not -echelle.
        if (texte.isEmpty()) return 0;
        int traits = 0;
        for (int i = 0; i < texte.length(); i++) traits += texte.charAt(i) == ' ' ? 2 : PAS;
        // The trailing gap is dropped: "AB" at scale 2 is (8 − 1) × 2 = 14. A trailing space still
        // counts 2 − 1.
        return (traits - 1) * echelle;
    }

    /** Hauteur d'une ligne de texte. */
    public static int hauteur(int echelle) {
        return H * echelle;
    }

    /** Met en capitales et ramène les lettres accentuées à leur lettre de base ; les caractères
     *  sans glyphe sont rendus vides. */
    public static String capitales(String original) {
        StringBuilder clair = new StringBuilder(original.length());
        // Locale.ROOT keeps the uppercase result independent of the default locale. Characters not
        // mapped below come through unchanged and have no glyph.
        for (char c : original.toUpperCase(Locale.ROOT).toCharArray())
            clair.append(switch (c) {
                case 'À', 'Â', 'Ä' -> 'A';
                case 'Ç' -> 'C';
                case 'È', 'É', 'Ê', 'Ë' -> 'E';
                case 'Î', 'Ï' -> 'I';
                case 'Ô', 'Ö' -> 'O';
                case 'Ù', 'Û', 'Ü' -> 'U';
                case '’' -> '\'';
                default -> c;
            });
        return clair.toString();
    }

    /** Dessine le texte à partir de (x,y), dans le plan `z`, en `argb`.
     *  Chaque plage horizontale de pixels allumés d'une ligne devient un seul quad. */
    public static void ecrit(Matrix4f matrice, class_4588 cpu,
                          String texte, float x, float y, float z, int echelle, int argb) {
        float pinceau = x;
        for (int i = 0; i < texte.length(); i++) {
            char c = texte.charAt(i);
            if (c == ' ') {
                pinceau += 2 * echelle;
                continue;
            }
            int code = glyphe(c);
            for (int ligne = 0; ligne < 5; ligne++) {
                // Row 0 is shifted by 12 and row 4 by 0, the reverse of how g() packs them.
                int bits = code >> ((4 - ligne) * 3) & 7;
                if (bits == 0) continue; // ligne vierge, rien à dessiner
                // Adjacent lit columns become one quad: 7 gives one quad 3 wide, 5 gives two quads
                // 1 wide.
                for (int col = 0; col < 3; ) {
                    if ((bits & (1 << (2 - col))) == 0) {
                        col++;
                        continue;
                    }
                    int fin = col;
                    while (fin + 1 < 3 && (bits & (1 << (2 - (fin + 1)))) != 0) fin++;
                    quad(matrice, cpu, pinceau + col * echelle, y + ligne * echelle,
                            (fin - col + 1) * echelle, echelle, z, argb);
                    col = fin + 1;
                }
            }
            // A glyph advances PAS (3 px plus 1 px of space) at every scale.
            pinceau += PAS * echelle;
        }
    }

    /** Un rectangle plein, pleinement éclairé. */
    private static void quad(Matrix4f matrice, class_4588 cpu,
                             float gauche, float haut, float w, float h, float z, int argb) {
        // Corners go bottom-left, bottom-right, top-right, top-left, with y growing downward.
        cpu.method_22918(matrice, gauche, haut + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
        cpu.method_22918(matrice, gauche + w, haut + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
        cpu.method_22918(matrice, gauche + w, haut, z).method_39415(argb).method_60803(PLEIN_JOUR);
        cpu.method_22918(matrice, gauche, haut, z).method_39415(argb).method_60803(PLEIN_JOUR);
    }
}
