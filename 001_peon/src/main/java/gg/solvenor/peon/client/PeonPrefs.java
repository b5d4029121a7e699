package gg.solvenor.peon.client;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Préférences de <b>rendu</b> du côté client, persistées dans
 * {@code config/peon-client.properties}.
 *
 * <p>Le réglage principal est un <b>niveau de qualité</b> global (0 = coupé … 3 =
 * élevé, 4 = perso) ; il remplit chaque drapeau via {@link #niveau}, et en mode
 * {@link #PERSO} les drapeaux sont relus un par un.
 */
@Environment(EnvType.CLIENT)
public final class PeonPrefs {

    /** Niveaux de qualité de la scène 3D. */
    public static final int COUPE = 0, BAS = 1, MOYEN = 2, ELEVE = 3, PERSO = 4;

    /** Niveau de qualité global ({@link #COUPE} … {@link #PERSO}) — défaut {@link #MOYEN}. */
    public static int qualite = MOYEN;

    // —— Effets individuels (remplis par niveau, ou relus un par un en PERSO) ——
    public static boolean reve = true;
    public static boolean toon = true;
    public static boolean image = true;
    public static boolean rayons = false;
    public static boolean flou = false;
    public static boolean ombres = true;
    public static boolean flaques = true;
    public static boolean feuilles = true;
    /** Touffes d'herbe — défaut {@code true}. */
    public static boolean herbe = true;
    /** Effets dans la mine — défaut {@code true}. */
    public static boolean fxMine = true;
    public static boolean penche = true;
    public static boolean main = true;
    public static boolean contour = false;

    /** Pack de ressources de rendu du mod. */
    public static boolean packRendu = true;
    public static final String PACK_RENDU = "peon:peon_rendu";

    public static boolean astuceGrosCoup = false;

    private static boolean charge = false;

    /**
     * Applique un niveau de qualité en coupant ou allumant les effets qu'il implique.
     * @param q {@link #COUPE} … {@link #PERSO} ; chaque effet s'allume à partir de son
     *         palier, le contour reste éteint.
     */
    public static void niveau(int q) {
        // The flags only compare q against the tiers, so PERSO (4) turns on every effect except
        // contour. charge() skips this call for PERSO so that the saved flags survive.
        qualite = q;
        reve       = q != COUPE;
        toon       = q >= BAS;
        image      = q >= MOYEN;
        rayons     = q >= ELEVE;
        flou       = q >= ELEVE;
        ombres     = q >= MOYEN;
        flaques    = q >= MOYEN;
        feuilles   = q >= MOYEN;
        herbe      = q >= MOYEN;
        fxMine     = q >= BAS;
        penche     = q >= BAS;
        main       = q >= BAS;
        contour    = false;          // contour encre toujours éteint
    }

    private static Path fichier() {
        return FabricLoader.getInstance().getConfigDir().resolve("peon-client.properties");
    }

    /** Charge les réglages une seule fois (anciens fichiers inclus) ; repli sur {@link #MOYEN} en cas d'erreur. */
    public static void charge() {
        if (charge) return;
        // The flag is set before the file is read, so a missing or broken file is never read again
        // this run.
        charge = true;
        Path p = fichier();
        if (!Files.exists(p)) {
            niveau(MOYEN);          // premier lancement : qualité moyenne par défaut
            return;
        }
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            props.load(r);
            packRendu = b(props, "pack_rendu", true);
            astuceGrosCoup = b(props, "astuce_gros_coup", false);
            String q = props.getProperty("qualite");
            if (q == null) {             // ancien fichier : seulement `reve` → l'imite
                niveau(Boolean.parseBoolean(props.getProperty("reve", "true")) ? MOYEN : COUPE);
                return;
            }
            // Out-of-range levels are clamped, e.g. "7" → 4 and "-2" → 0. Non-numeric text throws
            // NumberFormatException, which falls back to MOYEN.
            qualite = Math.max(COUPE, Math.min(PERSO, Integer.parseInt(q.trim())));
            // For any level but PERSO, the persisted flags are ignored and rebuilt from the level.
            if (qualite != PERSO) { niveau(qualite); return; }
            // Mode PERSO : on relit les drapeaux persistés tels quels (pas de niveau()).
            reve = b(props, "reve", true);
            toon = b(props, "toon", true);
            image = b(props, "image", true);
            rayons = b(props, "rayons", false);
            flou = b(props, "flou", false);
            ombres = b(props, "ombres", true);
            flaques = b(props, "flaques", true);
            feuilles = b(props, "feuilles", true);
            herbe = b(props, "herbe", true);
            fxMine = b(props, "fx_mine", true);
            penche = b(props, "penche", true);
            main = b(props, "main", true);
            contour = b(props, "contour", false);
        } catch (IOException | NumberFormatException ignored) {
            // packRendu and astuceGrosCoup keep whatever was read before the failure; only the
            // effect flags are reset.
            niveau(MOYEN);
        }
    }

    /**
     * A missing key gives d. Any other text that isn't "true" (case-insensitive) reads as false.
     */
    private static boolean b(Properties p, String k, boolean d) {
        return Boolean.parseBoolean(p.getProperty(k, Boolean.toString(d)));
    }

    /** Persiste les réglages. Échec silencieux (les prefs ne sont pas critiques). */
    public static void sauve() {
        Properties props = new Properties();
        // Every flag is written whatever the level, but charge() reads them back only when qualite
        // is PERSO.
        props.setProperty("qualite", Integer.toString(qualite));
        props.setProperty("reve", Boolean.toString(reve));
        props.setProperty("toon", Boolean.toString(toon));
        props.setProperty("image", Boolean.toString(image));
        props.setProperty("rayons", Boolean.toString(rayons));
        props.setProperty("flou", Boolean.toString(flou));
        props.setProperty("ombres", Boolean.toString(ombres));
        props.setProperty("flaques", Boolean.toString(flaques));
        props.setProperty("feuilles", Boolean.toString(feuilles));
        props.setProperty("herbe", Boolean.toString(herbe));
        props.setProperty("fx_mine", Boolean.toString(fxMine));
        props.setProperty("pack_rendu", Boolean.toString(packRendu));
        props.setProperty("astuce_gros_coup", Boolean.toString(astuceGrosCoup));
        props.setProperty("penche", Boolean.toString(penche));
        props.setProperty("main", Boolean.toString(main));
        props.setProperty("contour", Boolean.toString(contour));
        try (Writer w = Files.newBufferedWriter(fichier(), StandardCharsets.UTF_8)) {
            props.store(w, "Peon - reglages du client (qualite : 0 coupe, 1 bas, 2 moyen, 3 eleve, 4 perso)");
        } catch (IOException ignored) {
            // ignoré : simples préférences de rendu, non critiques
        }
    }

    private PeonPrefs() {}
}
