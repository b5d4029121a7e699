/*
 * Shared test harness: starts the server through PeonDemarrage once per JVM and keeps the driver
 * in d. It gives the test classes helpers to send client actions, read the lines and payloads that
 * reached the player, reach the player's mine and world, and render client frames. Classes call
 * lanceSansIntro or lanceSansTuto from @BeforeAll, and every other helper reads d, so it must run
 * after that. Output and payloads come from the driver's last line, so each check has to follow
 * the call it is about.
 */
package gg.solvenor.peon;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import gg.solvenor.peon.client.PeonIntro;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.PeonDemarrage;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_8710;
import net.minecraft.class_8791;
import net.minecraft.class_8792;

/**
 * La partie des tests : un démarrage par JVM (surefire ne réutilise pas ses fourches), lancé du @BeforeAll de
 * chaque classe, et les gestes que plusieurs classes partagent.
 */
public final class Partie {
    /**
     * The one driver per JVM, set by lance and read by every helper and, through static import, by
     * the test classes.
     */
    public static PeonDemarrage d;

    private Partie() {}

    /** Le serveur sur ce dossier, Alice connectée à ce niveau d'opérateur. */
    public static PeonDemarrage lance(Path dir, int niveau) throws Exception {
        return d = PeonDemarrage.start(dir, "Alice", niveau);
    }

    /**
     * Lance (niveau 4), puis Alice part et revient avant le premier tick, l'intro notée vue : le film d'intro du
     * client (son écran tient jusqu'à la fin du film ; l'appel GLFW natif de son init échoue seul) ne se lance
     * pas. Rend sa mine.
     */
    static PeonState.Mine lanceSansIntro(Path dir) throws Exception {
        lance(dir, 4);
        PeonState.Mine m = mine(d.joueur());
        m.intro = true;
        d.line("leave");
        d.line("join");
        return m;
    }

    /** Lance sans intro, le tutoriel fini (il ne paie ni ne guide rien pendant ces tests). Rend la mine d'Alice. */
    static PeonState.Mine lanceSansTuto(Path dir) throws Exception {
        PeonState.Mine m = lanceSansIntro(dir);
        // etape = NB marks every tutorial step done; it is set after the rejoin on the same mine
        // object the server holds.
        m.etape = PeonTuto.NB;
        return m;
    }

    /** Lance (niveau 4), le film d'ouverture du client coupé : il ouvrirait son écran au premier tick et cacherait le HUD. */
    public static void lanceClient(Path dir) throws Exception {
        lance(dir, 4);
        PeonIntro.deconnecte();
    }

    /** Une seconde joueuse, Bob, sans opérateur, reliée comme le fait le démarrage (sans client) : ses paquets restent dans sa boîte. */
    static class_3222 relieBob() {
        // nameUUIDFromBytes on fixed bytes gives the second player the same id on every run.
        GameProfile g = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)), "Bob");
        class_3222 bob = new class_3222(d.serveur(), d.serveur().method_30002(), g, class_8791.method_53821());
        d.serveur().method_3760().method_14570(new class_2535(class_2598.field_11941), bob, class_8792.method_53824(g, false));
        return bob;
    }

    static class_3222 p() { return d.joueur(); }
    /**
     * Looked up through PeonState on every call, so it returns the mine currently stored for that
     * UUID.
     */
    static PeonState.Mine mine(UUID u) { return PeonState.get(d.serveur()).of(u); }
    public static PeonState.Mine mine(class_3222 p) { return mine(p.method_5667()); }
    /** La mine d'Alice, relue à chaque appel. */
    static PeonState.Mine m() { return mine(d.joueur()); }
    static class_3218 w() { return PeonWorlds.shared(d.serveur()); }

    /** Un paquet C2S comme l'envoie le client ; rend ce qui est arrivé à Alice. */
    static List<String> action(int op, int arg) {
        // Sent from the client side; the one-tick wait lets the server handle it, and the lines
        // the player got during that tick are returned.
        ClientPlayNetworking.send(new PeonNet.Action(op, arg));
        return d.line("wait 1");
    }

    /**
     * True if any line contains the text as a substring.
     */
    static boolean dit(List<String> sortie, String texte) { return sortie.stream().anyMatch(l -> l.contains(texte)); }

    /** Le dernier paquet de ce type arrivé à Alice pendant la dernière ligne. */
    static <T> T paquet(Class<T> c) {
        // Keeps the last match over all payloads of the last line; null when none arrived.
        T t = null;
        for (class_8710 p : d.payloads) if (c.isInstance(p)) t = c.cast(p);
        return t;
    }

    /** Un objet au sol aux pieds d'Alice, de cet âge. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class_1542 objet(int age) {
        // le stand-in n'a pas de type ITEM : un autre type suffit au constructeur
        class_1542 e = new class_1542((class_1299) class_1299.field_42457, w());
        e.method_5814(d.joueur().method_23317(), d.joueur().method_23318(), d.joueur().method_23321());
        e.field_6012 = age;
        w().method_8649(e);
        return e;
    }

    // ── le client ──

    public static class_310 mc() { return class_310.method_1551(); }

    /** Le nom de la classe de l'écran ouvert (null sans écran). */
    public static String ecran() { return mc().field_1755 == null ? null : mc().field_1755.getClass().getSimpleName(); }

    /** Le serveur envoie la charge au client ; un tick. */
    public static void charge(class_8710 p) { PeonNet.envoie(d.joueur(), p); d.line("wait 1"); }

    /** Les textes d'une image (monde compris), joints par « | ». */
    public static String textes() {
        mc().image(0, 0, 0f);
        StringBuilder b = new StringBuilder();
        class_332.textes().forEach(t -> b.append(t.texte()).append('|'));
        return b.toString();
    }

    /** Ce que le HUD écrit sur une image (sans le rendu du monde, hors de ce domaine). */
    public static List<String> hud() {
        image();
        return class_332.textes().stream().map(class_332.Texte::texte).toList();
    }

    /** Une image sans le rendu du monde. */
    public static void image() {
        // The world renderer is swapped for a no-op for one frame and restored in finally, even if
        // rendering throws.
        Runnable monde = class_310.rendreMonde;
        class_310.rendreMonde = () -> {};
        try {
            mc().image(0, 0, 0f);
        } finally {
            class_310.rendreMonde = monde;
        }
    }
}
