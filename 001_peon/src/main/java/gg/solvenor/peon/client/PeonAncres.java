package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonGeants;
import gg.solvenor.peon.PeonPersonnages;
import gg.solvenor.peon.PeonSquelette;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_310;

/**
 * Recense côté client les ancres de géants et les personnages-arbres chargés,
 * et en tire les boîtes posées des arbres et des maisons. Un scan par seconde,
 * refait seulement quand l'ensemble suivi a changé.
 */
@Environment(EnvType.CLIENT)
public final class PeonAncres {

    private PeonAncres() {}

    /** Une ancre recensée : son modèle, sa position et sa boîte posée. */
    @Environment(EnvType.CLIENT)
    public record Objet(net.minecraft.class_2338 ancre, String nom, class_238 boite, boolean arbre, boolean maison) {
        public double cx() { return (boite.field_1323 + boite.field_1320) / 2; }
        public double cz() { return (boite.field_1321 + boite.field_1324) / 2; }
    }

    // Entités d'ancre et de personnage chargées côté client ; celles qui sont
    // retirées ou d'un autre monde sont élaguées au scan.
    private static final java.util.Set<net.minecraft.class_2586> SUIVIS =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private static java.util.List<Objet> ARBRES = java.util.List.of();
    private static java.util.List<Objet> MAISONS = java.util.List.of();
    /**
     * Set back to 0 on disconnect. The first fingerprint afterwards is 17 * 31 + 0 = 527, not 0,
     * so the lists are rebuilt.
     */
    private static int cle = 0;
    private static int tick = 0;

    private static final java.util.Set<String> BATIMENTS = java.util.Set.of(
            "maison_bleue", "maison_verte", "atelier_rouge", "immeuble_ocre",
            "tour_sauge", "residence_corail", "hangar", "cuve_eau", "entrepot",
            "maison_vendeur");

    public static void init() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register(
                (be, mondeClient) -> {
            if (be instanceof PeonGeants.AncreEntity || be instanceof PeonPersonnages.PersonnageEntity)
                SUIVIS.add(be);
        });
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register(
                (be, mondeClient) -> SUIVIS.remove(be));
        // À la déconnexion on vide tout.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register((h, m) -> {
            SUIVIS.clear();
            ARBRES = java.util.List.of();
            MAISONS = java.util.List.of();
            cle = 0;
        });
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(
                client -> gg.solvenor.peon.client.PeonCompat.sur("ancres", () -> tick(client)));
    }

    /**
     * These lists are immutable and are swapped whole on each rebuild. Callers may keep the
     * reference they received.
     */
    public static java.util.List<Objet> arbres() { return ARBRES; }
    public static java.util.List<Objet> maisons() { return MAISONS; }

    private static void tick(class_310 client) {
        // The counter only advances while a world is loaded, because the || stops before ++tick.
        // The scan runs every 20 advances.
        if (client.field_1687 == null || ++tick % 20 != 0) return;
        SUIVIS.removeIf(be -> be.method_11015() || be.method_10997() != client.field_1687);
        // Empreinte de l'ensemble suivi : on ne recalcule que si elle change.
        int hash = 17;
        // The model name is part of the fingerprint, so a model change at the same position still
        // triggers a rebuild.
        for (var be : SUIVIS) { hash = hash * 31 + be.method_11016().hashCode(); hash = hash * 31 + nom(be).hashCode(); }
        hash = hash * 31 + SUIVIS.size();
        if (hash == cle) return;
        cle = hash;
        java.util.List<Objet> arbres = new java.util.ArrayList<>();
        java.util.List<Objet> maisons = new java.util.ArrayList<>();
        for (var be : SUIVIS) {
            String nom = nom(be);
            if (nom.isEmpty()) continue;
            if (be instanceof PeonGeants.AncreEntity geant) {
                boolean arbre = PeonGeants.estArbre(nom);
                boolean maison = BATIMENTS.contains(nom);
                if (!arbre && !maison) continue;
                // The box below comes only from the origin and the shell, so shifted or rescaled
                // giants would be measured wrong. They are left out.
                if (geant.decalage() != 0 || geant.decalageX() != 0 || geant.decalageZ() != 0) continue;
                if (geant.echelle() != 1) continue;
                var boite = boiteGeant(geant.method_11016(), nom, geant.quart());
                if (boite == null) continue;
                var objet = new Objet(geant.method_11016().method_10062(), nom, boite, arbre, maison);
                (arbre ? arbres : maisons).add(objet);
            } else if (be instanceof PeonPersonnages.PersonnageEntity
                    && (nom.startsWith("arb_") || nom.startsWith("sapin"))) {
                // Un arbre posé en personnage compte aussi ; sa boîte se mesure
                // sur son squelette.
                var boite = boitePersonnage(be.method_11016(), nom, ((PeonPersonnages.PersonnageEntity) be).quart());
                if (boite == null) continue;
                arbres.add(new Objet(be.method_11016().method_10062(), nom, boite, true, false));
            }
        }
        ARBRES = java.util.List.copyOf(arbres);
        MAISONS = java.util.List.copyOf(maisons);
    }

    /** Nom du modèle de l'entité, ou "" s'il n'y en a pas. */
    private static String nom(net.minecraft.class_2586 be) {
        String n = be instanceof PeonGeants.AncreEntity g ? g.modele()
                : be instanceof PeonPersonnages.PersonnageEntity p ? p.modele() : null;
        return n == null ? "" : n;
    }

    /** Boîte d'un géant ; un quart impair échange largeur et profondeur. */
    private static class_238 boiteGeant(net.minecraft.class_2338 origine, String nom, int q) {
        var coque = PeonGeants.coque(nom);
        if (coque == null) return null;
        // An odd quarter swaps the footprint. A 3 x 5 shell with q = 1 spans 5 in X and 3 in Z,
        // starting at the block's corner.
        int sx = ((q & 1) == 0) ? coque.sx() : coque.sz();
        int sz = ((q & 1) == 0) ? coque.sz() : coque.sx();
        return new class_238(origine.method_10263(), origine.method_10264(), origine.method_10260(),
                origine.method_10263() + sx, origine.method_10264() + coque.sy(), origine.method_10260() + sz);
    }

    private static final java.util.Map<String, float[]> BORNES = new java.util.HashMap<>();

    /**
     * Boîte d'un personnage, d'après les extrêmes des sommets de son
     * squelette, gardés en cache par modèle. Sans squelette : null.
     */
    private static class_238 boitePersonnage(net.minecraft.class_2338 origine, String nom, int q) {
        // computeIfAbsent stores nothing when the result is null, so a missing skeleton is
        // reloaded on every rebuild.
        float[] bornes = BORNES.computeIfAbsent(nom, n -> {
            PeonSquelette.Modele modele = PeonSquelette.charge("personnages/" + n);
            if (modele == null) return null;
            float[] s = modele.sommets();
            float[] mm = {1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f}; // minx,miny,minz,maxx,maxy,maxz
            // Vertices take five floats each, the first three being x, y, z. A trailing incomplete
            // vertex is ignored.
            for (int i = 0; i + 2 < s.length; i += 5) {
                mm[0] = Math.min(mm[0], s[i]);     mm[3] = Math.max(mm[3], s[i]);
                mm[1] = Math.min(mm[1], s[i + 1]); mm[4] = Math.max(mm[4], s[i + 1]);
                mm[2] = Math.min(mm[2], s[i + 2]); mm[5] = Math.max(mm[5], s[i + 2]);
            }
            return mm;
        });
        if (bornes == null) return null;
        // Le quart fait pivoter le corps autour du +Y (vue de haut : le +X
        // descend vers le +Z) — c'est par là seulement que la boîte bouge.
        double ang = Math.toRadians(-90.0 * q);
        double c = Math.cos(ang), s = Math.sin(ang);
        double minx = 1e9, maxx = -1e9, minz = 1e9, maxz = -1e9;
        for (float x : new float[]{bornes[0], bornes[3]})
            for (float z : new float[]{bornes[2], bornes[5]}) {
                double rx = x * c + z * s, rz = -x * s + z * c;
                minx = Math.min(minx, rx); maxx = Math.max(maxx, rx);
                minz = Math.min(minz, rz); maxz = Math.max(maxz, rz);
            }
        // Skeleton bounds are measured from the block centre, unlike giant boxes, which start at
        // the corner.
        double cx = origine.method_10263() + 0.5, cz = origine.method_10260() + 0.5;
        return new class_238(cx + minx, origine.method_10264() + bornes[1], cz + minz,
                cx + maxx, origine.method_10264() + bornes[4], cz + maxz);
    }
}
