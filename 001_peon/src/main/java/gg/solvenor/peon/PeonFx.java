/*
 * Keeps one set of text-display entities per mine owner, keyed by station name, and rewrites each
 * one only when its serialized JSON differs from the last one written. ensure works out the wanted
 * keys from places, drops keys for closed galleries and creates missing or removed entities with
 * empty text, then lets updateTexts fill them from texteDe. tick repairs missing floaters every 40
 * ticks and removes those of owners who are offline. FLOATERS is the shared state, and removeAll
 * discards the entities along with the entry. texte, json, ecris and balaie are package helpers
 * that other display classes reuse.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Les textes flottants d'une mine (« floaters ») : au-dessus de chaque tableau, ce que coûte le
 * prochain niveau, et au-dessus du puits le revenu. Tenus à jour sans recréation : un texte
 * n'est réécrit que s'il a changé. Porte aussi les deux outils de texte flottant que partagent
 * les icônes, les repères et les bulles de dialogue.
 */
public final class PeonFx {
    private PeonFx() {}

    private static final String TAG = "peon_fx";

    /** Les floaters d'une propriétaire : où est sa mine, ses textes par clé, le dernier JSON écrit. */
    private static final class Fx {
        /**
         * w and o record where the set was laid, and ensure compares them to detect a moved mine.
         */
        final class_3218 w; final class_2338 o;
        final Map<String, class_8113.class_8123> textes = new HashMap<>();
        /**
         * Holds the last JSON written per key; removing an entry forces the next updateTexts to
         * write that key.
         */
        final Map<String, String> ecrits = new HashMap<>();
        Fx(class_3218 w, class_2338 o) { this.w = w; this.o = o; }
    }

    private static final Map<UUID, Fx> FLOATERS = new HashMap<>();

    /** Pose (ou repose) les floaters de la mine, puis écrit leurs textes. */
    public static void ensure(class_3218 w, class_2338 o, PeonState.Mine m, UUID owner) {
        if (w == null) return;
        Fx ancien = FLOATERS.get(owner);
        // Mine moved (or world reopened): everything is laid again at the new origin.
        if (ancien != null && (ancien.w != w || !ancien.o.equals(o))) removeAll(owner);
        // After the removeAll above, this builds a fresh Fx with the new world and origin.
        Fx fx = FLOATERS.computeIfAbsent(owner, u -> new Fx(w, o));
        Map<String, class_2338> voulus = places(m);
        // Galleries closed since (a prestige resets them) lose their text.
        fx.textes.entrySet().removeIf(e -> {
            if (voulus.containsKey(e.getKey())) return false;
            e.getValue().method_31472();
            fx.ecrits.remove(e.getKey());
            return true;
        });
        for (Map.Entry<String, class_2338> e : voulus.entrySet()) {
            class_8113.class_8123 d = fx.textes.get(e.getKey());
            // An entity is kept when present and not flagged by method_31481; a removed one falls
            // through and is recreated.
            if (d != null && !d.method_31481()) continue;
            class_2338 b = o.method_10081(e.getValue());
            // Created 1.9 above the centre of the panel block with empty text; the real text is
            // written by updateTexts at the end.
            d = texte(w, b.method_10263() + 0.5, b.method_10264() + 1.9, b.method_10260() + 0.5, TAG, 0.9f, class_2561.method_43473());
            if (d == null) continue;
            fx.textes.put(e.getKey(), d);
            // The new entity shows no text yet, so no cached JSON may claim it is up to date.
            fx.ecrits.remove(e.getKey());
        }
        updateTexts(owner, m);
    }

    /** Où flotte chaque texte, relatif à l'origine de la mine. */
    private static Map<String, class_2338> places(PeonState.Mine m) {
        Map<String, class_2338> l = new HashMap<>();
        l.put("entrepot", PeonMineBuilder.WAREHOUSE_PANEL);
        l.put("treuil", PeonMineBuilder.ELEVATOR_PANEL);
        l.put("puits", PeonMineBuilder.NEW_SHAFT_PANEL);
        // The revenue text floats at a fixed offset above the origin, not above a panel.
        l.put("revenu", new class_2338(0, 2, 0));
        // Only open galleries (level above 0) get a key, "galerie" plus the index, which texteDe
        // parses back.
        for (int i = 0; i < m.shafts.length; i++) if (m.shafts[i] > 0) l.put("galerie" + i, PeonMineBuilder.galleryPanel(i));
        return l;
    }

    /** Le texte du moment pour une clé. */
    private static class_2561 texteDe(String cle, PeonState.Mine m) {
        switch (cle) {
            case "entrepot": return class_2561.method_43469("peon.fx.entrepot", m.warehouseLvl, PeonEconomy.fmt(PeonEconomy.warehouseUpCost(m.warehouseLvl)));
            case "treuil": return class_2561.method_43469("peon.fx.treuil", m.elevatorLvl, PeonEconomy.fmt(PeonEconomy.elevatorUpCost(m.elevatorLvl)));
            case "revenu": return class_2561.method_43469("peon.fx.revenu", PeonEconomy.fmt(
                    PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige)));
            case "puits": {
                int open = 0;
                while (open < m.shafts.length && m.shafts[open] > 0) open++;
                return open >= m.shafts.length ? class_2561.method_43471("peon.fx.puits_max")
                        : class_2561.method_43469("peon.fx.puits", open + 1, PeonEconomy.fmt(PeonEconomy.newShaftCost(open)));
            }
            default: {
                // "galerie" has seven letters, so "galerie4" yields index 4.
                int i = Integer.parseInt(cle.substring(7));
                return class_2561.method_43469("peon.fx.galerie", i + 1, m.shafts[i], PeonEconomy.fmt(PeonEconomy.shaftUpCost(i, m.shafts[i])));
            }
        }
    }

    /** Réécrit les textes qui ont changé (toutes les 20 ticks, pour chaque joueuse en ligne). */
    public static void updateTexts(UUID owner, PeonState.Mine m) {
        Fx fx = FLOATERS.get(owner);
        if (fx == null) return;
        fx.textes.forEach((cle, d) -> {
            if (d.method_31481()) return;
            String json = json(fx.w, texteDe(cle, m));
            // Components are compared through their JSON, so unchanged values cost no entity
            // write.
            if (json.equals(fx.ecrits.get(cle))) return;
            fx.ecrits.put(cle, json);
            ecris(fx.w, d, json);
        });
    }

    public static void removeAll(UUID owner) {
        Fx fx = FLOATERS.remove(owner);
        if (fx != null) fx.textes.values().forEach(class_1297::method_31472);
    }

    /** À l'arrêt du serveur : plus aucun floater. */
    public static void videFloaters() {
        // Works on a copy of the keys, because removeAll deletes from FLOATERS during the loop.
        for (UUID u : new ArrayList<>(FLOATERS.keySet())) removeAll(u);
    }

    /**
     * Toutes les 40 ticks : une joueuse en ligne dont des floaters ont disparu (balayés à la
     * connexion, zone rechargée) les retrouve ; ceux des absentes sont retirés.
     */
    public static void tick(MinecraftServer server) {
        if (server.method_3780() % 40 != 0 || FLOATERS.isEmpty()) return;
        // Takes a snapshot again, since removeAll and ensure both change the map.
        for (UUID u : new ArrayList<>(FLOATERS.keySet())) {
            Fx fx = FLOATERS.get(u);
            // When the owner is no longer in the player list, her floaters are removed.
            if (server.method_3760().method_14602(u) == null) { removeAll(u); continue; }
            if (fx.textes.values().stream().anyMatch(class_1297::method_31481)) {
                PeonState.Mine m = PeonState.get(server).of(u);
                // Reuses the stored world and origin, so ensure only recreates missing entities
                // and rewrites changed text.
                if (m.built()) ensure(fx.w, fx.o, m, u);
            }
        }
    }

    // ── outils partagés (icônes, repères, bulles) ──

    /** Crée un texte flottant tagué, face à qui le regarde, sans fond, et l'ajoute au monde. */
    static class_8113.class_8123 texte(class_3218 w, double x, double y, double z, String tag, float echelle, class_2561 t) {
        // Creation can return null; then nothing is added and ensure skips the key.
        class_8113.class_8123 d = class_1299.field_42457.method_5883(w);
        if (d == null) return null;
        d.method_5808(x, y, z, 0f, 0f);
        d.method_5780(tag);
        // Display settings are applied by reading the entity's NBT, editing it and loading it
        // back.
        class_2487 nbt = d.method_5647(new class_2487());
        nbt.method_10582("billboard", "center");
        nbt.method_10582("alignment", "center");
        nbt.method_10569("background", 0x40000000);
        nbt.method_10548("view_range", 1.0f);
        nbt.method_10582("text", json(w, t));
        class_2487 tr = new class_2487();
        tr.method_10566("scale", floats(echelle, echelle, echelle));
        tr.method_10566("translation", floats(0f, 0f, 0f));
        // Both rotations are identity quaternions (0, 0, 0, 1), so only the scale changes the
        // size, equally on all three axes.
        tr.method_10566("left_rotation", floats(0f, 0f, 0f, 1f));
        tr.method_10566("right_rotation", floats(0f, 0f, 0f, 1f));
        nbt.method_10566("transformation", tr);
        d.method_5651(nbt);
        w.method_8649(d);
        return d;
    }

    static String json(class_3218 w, class_2561 t) {
        return class_2561.class_2562.method_10867(t, w.method_30349());
    }

    static void ecris(class_3218 w, class_8113.class_8123 d, String json) {
        // Uses the same read-edit-load round trip as texte, changing only the text field.
        class_2487 nbt = d.method_5647(new class_2487());
        nbt.method_10582("text", json);
        d.method_5651(nbt);
    }

    /** Retire du monde toutes les entités qui portent ce tag (restes d'un arrêt brutal). */
    static void balaie(class_3218 w, String tag) {
        if (w == null) return;
        List<class_1297> morts = new ArrayList<>();
        // Matches are collected first and discarded afterwards, so the world's entity iteration is
        // not modified while it runs.
        for (class_1297 e : w.method_27909()) if (e.method_5752().contains(tag)) morts.add(e);
        for (class_1297 e : morts) e.method_31472();
    }

    private static class_2499 floats(float... v) {
        class_2499 l = new class_2499();
        // Builds an NBT list of float elements in the order given.
        for (float f : v) l.add(class_2494.method_23244(f));
        return l;
    }
}
