// Stand-in for the host's launch (Fabric Loader's launcher, a server and its client in one process): the start.
// The mods come from fabric.mod.json (main entrypoints; client ones when their class loads); the server runs on a world
// folder kept between runs and ticks once before the player connects, with ProfilsMojang in place of Mojang's profile
// services; one player plays from text lines (others join by name, without a client, and play lines through "as").
// Lines: /command | use x y z | break x y z | attack x y z | use <entity name or tag> | go x y z | look x y z | wait n
//        | steer forward sideways | slot n | key <translation key or key code> | hold KEY | release KEY | type TEXT
//        | click x y | draw | leave | join | join NAME | as NAME LINE   (key, hold, release, type, click, draw: client half)
// java net.fabricmc.loader.impl.launch.PeonDemarrage <world folder> <player name> [operator level]; then lines on stdin.
package net.fabricmc.loader.impl.launch;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class PeonDemarrage {
    private static boolean initialise, avecClient;
    private static ProfilsMojang profils;

    private final MinecraftServer serveur = new MinecraftServer();
    private final GameProfile profil;
    private final int niveau;
    private final List<String> lignes = new ArrayList<>();
    /** The other players (join NAME), connected through the player manager without a client, by name. */
    private final Map<String, class_3222> autres = new LinkedHashMap<>();
    /** Where each player was last seen (by the prefix of its output lines). */
    private final Map<String, String> lieux = new LinkedHashMap<>();
    /** For tests: the payloads (decoded) that reached the player during the last line. */
    public final List<class_8710> payloads = new ArrayList<>();
    private class_3222 joueur;
    private Object ecran, vue;

    private PeonDemarrage(String nom, int niveau) {
        this.profil = profil(nom);
        this.niveau = niveau;
    }

    /** Loads the mods (once per process: Fabric's events keep their listeners), starts the server on the folder, connects the player. */
    public static PeonDemarrage start(Path monde, String nom, int niveau) throws Exception {
        Files.createDirectories(monde);
        if (System.getProperty("fabric.stub.configDir") == null) System.setProperty("fabric.stub.configDir", monde.resolve("config").toString());
        if (System.getProperty("peon.client.dir") == null) System.setProperty("peon.client.dir", monde.resolve("client").toString());
        if (!initialise) {
            initialise = true;
            profils = ProfilsMojang.demarre();
            langue();
            FabricLoader.getInstance().invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
            List<ClientModInitializer> clients = null;
            try {
                clients = FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class);
            } catch (IllegalStateException | LinkageError e) {
                System.err.println("[start] client half not loaded (" + e.getMessage() + "): server side only");
            }
            if (clients != null) {
                avecClient = true;
                clients.forEach(ClientModInitializer::onInitializeClient);
                class_310.method_1551().method_1521();   // the game's first resource reload
            }
        }
        PeonDemarrage d = new PeonDemarrage(nom, niveau);
        profils.ajoute(nom, d.profil.getId(), null);
        d.serveur.addWorld(new class_3218(d.serveur, class_1937.field_25179, monde, 0L));
        d.serveur.start();
        d.serveur.tick();   // as the game's server, which ticks before anyone joins
        d.connecte();
        return d;
    }

    /** One line of what the player does; answers what reached the player since the last answer. */
    public List<String> line(String ligne) {
        String[] m = ligne.trim().split("\\s+");
        class_3222 p = joueur;   // who plays the line: the player, or another one (as NAME LINE)
        payloads.clear();
        try {
            if (ligne.isBlank() || ligne.startsWith("#")) return sortie();
            if (m[0].equals("as") && m.length > 2) { p = autres.get(m[1]); ligne = ligne.trim().split("\\s+", 3)[2]; m = ligne.split("\\s+"); }
            if (m[0].equals("join") && m.length > 1 && !m[1].equals(profil.getName())) { relie(m[1]); return sortie(); }
            if (p == null && !m[0].equals("join")) { lignes.add("(not connected: join first)"); return sortie(); }
            if (ligne.startsWith("/")) serveur.method_3734().method_44252(p.method_5671(), ligne.trim());
            else if (m[0].equals("wait")) { for (int i = Integer.parseInt(m[1]); i > 0 && joueur != null; i--) tick(); return sortie(); }
            else if (m[0].equals("join")) { if (joueur == null) connecte(); return sortie(); }
            else if (m[0].equals("leave")) { part(p); return sortie(); }
            else if (m[0].equals("go")) p.method_14251(p.method_51469(), d(m[1]), d(m[2]), d(m[3]), p.method_36454(), p.method_36455());
            else if (m[0].equals("look")) p.method_5702(class_2183.class_2184.field_9851, new class_243(d(m[1]), d(m[2]), d(m[3])));
            else if (m[0].equals("steer")) { p.field_6250 = (float) d(m[1]); p.field_6212 = (float) d(m[2]); }   // the input packet's forward, sideways
            else if (m[0].equals("slot")) p.method_31548().field_7545 = i(m[1]);
            else if (m.length == 4 && m[0].matches("use|break|attack")) bloc(p, m[0], new class_2338(i(m[1]), i(m[2]), i(m[3])));
            else if (m[0].equals("use") && m.length > 1) entite(p, ligne.trim().substring(4).trim());
            else if (m[0].matches("key|hold|release|type|click|draw") && (!avecClient || p != joueur)) { lignes.add("(no client half: " + ligne.trim() + ")"); return sortie(); }
            else if (m[0].equals("key") && m[1].matches("\\d+")) class_310.method_1551().touche(i(m[1]));   // a key code (256: Esc)
            else if (m[0].equals("key") && class_310.method_1551().field_1755 != null && class_304.code(m[1]) >= 0)
                class_310.method_1551().touche(class_304.code(m[1]));   // a screen is open: its keyPressed takes it, as in the game
            else if (m[0].equals("key")) { if (!class_304.appuie(m[1])) lignes.add("(no key binding " + m[1] + ")"); }
            else if (m[0].matches("hold|release")) { if (!class_304.tient(m[1], m[0].equals("hold"))) lignes.add("(no key binding " + m[1] + ")"); }
            else if (m[0].equals("type")) class_310.method_1551().tape(ligne.trim().substring(4).trim());
            else if (m[0].equals("click")) class_310.method_1551().clic(d(m[1]), d(m[2]), 0);
            else if (m[0].equals("draw")) { dessin(); return sortie(); }
            else { lignes.add("(unknown line: " + ligne.trim() + ")"); return sortie(); }
            tick();
        } catch (RuntimeException | LinkageError e) {   // the run goes on; the trace goes to standard error
            e.printStackTrace();
            lignes.add("(error: " + e + ")");
        }
        return sortie();
    }

    /** Stops the server: the player is disconnected, the persistent states are saved in the world folder. */
    public List<String> stop() {
        releve();
        if (avecClient && joueur != null) garde(() -> class_310.method_1551().method_18099());
        serveur.stop();
        joueur = null;
        return sortie();
    }

    /** For tests: the server, and the player's server side (null while not connected). */
    public MinecraftServer serveur() { return serveur; }
    public class_3222 joueur() { return joueur; }

    public static void main(String[] a) throws Exception {
        if (a.length < 2) {
            System.err.println("usage: PeonDemarrage <world folder> <player name> [operator level]");
            System.exit(2);
        }
        PeonDemarrage d = start(Path.of(a[0]), a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
        d.sortie().forEach(System.out::println);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String l; (l = in.readLine()) != null; ) {
            if (echo) System.out.println("> " + l);
            d.line(l).forEach(System.out::println);
        }
        d.stop().forEach(System.out::println);
        profils.arrete();
    }

    // ---- the player ----

    private void connecte() {
        joueur = new class_3222(serveur, serveur.method_30002(), profil, class_8791.method_53821());
        if (niveau > 0) serveur.method_3760().operators.put(profil.getId(), niveau);
        if (avecClient) {   // the client is in game before the server's JOIN, as vanilla's GameJoin comes first
            class_638 w = new class_638(joueur.method_51469());
            class_310.method_1551().connecte(w, new class_746(w, profil, joueur));
            vue = joueur.method_51469();
        }
        serveur.method_3760().method_14570(new class_2535(class_2598.field_11941), joueur, class_8792.method_53824(profil, false));
        lignes.add("joined: " + profil.getName() + (niveau > 0 ? " (operator)" : ""));
        releve();
    }

    /** join NAME: another player connects, as a second client would, through the player manager (no client here). */
    private void relie(String nom) {
        if (autres.containsKey(nom)) return;
        GameProfile g = profil(nom);
        profils.ajoute(nom, g.getId(), null);
        class_3222 p = new class_3222(serveur, serveur.method_30002(), g, class_8791.method_53821());
        autres.put(nom, p);
        serveur.method_3760().method_14570(new class_2535(class_2598.field_11941), p, class_8792.method_53824(g, false));
        lignes.add(nom + ": joined");
        releve();
    }

    private void part(class_3222 p) {
        releve();
        if (avecClient && p == joueur) garde(() -> class_310.method_1551().method_18099());
        p.field_13987.method_10839(new class_9812(class_2561.method_43471("multiplayer.disconnect.quitting")));
        lignes.add(p == joueur ? "left" : p.method_7334().getName() + ": left");
        if (p == joueur) joueur = null; else autres.values().remove(p);
        serveur.tick();
    }

    private void tick() {
        serveur.tick();
        if (avecClient && joueur != null) {
            class_310 c = class_310.method_1551();
            if (vue != joueur.method_51469()) {   // a change of world: the client's world and player are made anew
                vue = joueur.method_51469();
                c.field_1687 = new class_638(joueur.method_51469());
                c.field_1724 = new class_746(c.field_1687, profil, joueur);
                c.field_1687.method_8649(c.field_1724);
            }
            c.tick();
        }
        releve();
    }

    // As Fabric: the client's callback first (client player and world); the server's only when it passes or succeeds.
    private void bloc(class_3222 joueur, String geste, class_2338 pos) {
        class_3218 w = joueur.method_51469();
        class_2680 st = w.method_8320(pos);
        String nom = String.valueOf(class_7923.field_41175.method_10221(st.method_26204()));
        class_310 c = avecClient && joueur == this.joueur ? class_310.method_1551() : null;   // another player has no client
        if (geste.equals("use")) {
            class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
            if ((c == null || suit(UseBlockCallback.EVENT.invoker().interact(c.field_1724, c.field_1687, class_1268.field_5808, hit)))
                    && UseBlockCallback.EVENT.invoker().interact(joueur, w, class_1268.field_5808, hit) == class_1269.field_5811)
                pose(joueur, hit);
        } else if (geste.equals("attack")) {
            if (c == null || suit(AttackBlockCallback.EVENT.invoker().interact(c.field_1724, c.field_1687, class_1268.field_5808, pos, class_2350.field_11036)))
                AttackBlockCallback.EVENT.invoker().interact(joueur, w, class_1268.field_5808, pos, class_2350.field_11036);
        } else if (st.method_26215()) {
            lignes.add("(nothing to break at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + ")");
        } else {
            if (c != null) ClientPlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(c.field_1687, c.field_1724, pos, st);   // the client breaks it first
            boolean casse = PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(w, joueur, pos, st, w.method_8321(pos));
            if (casse) w.method_8501(pos, class_2246.field_10124.method_9564());
            lignes.add("block " + nom + (casse ? " broken" : " not broken (the mod took the hit)"));
        }
    }

    /** The block in hand, when the callbacks let the use go on: in the block used if it is replaceable, else against its face. */
    private void pose(class_3222 joueur, class_3965 hit) {
        class_3218 w = joueur.method_51469();
        class_1799 pile = joueur.method_6047();
        class_2338 pos = w.method_8320(hit.method_17777()).method_45474() ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
        if (!(pile.method_7909() instanceof class_1747 b) || !w.method_8320(pos).method_45474()) return;
        w.method_8501(pos, b.method_7711().method_9564());
        if (!joueur.method_7337()) pile.method_7939(pile.method_7947() - 1);
        lignes.add("block " + class_7923.field_41175.method_10221(b.method_7711()) + " placed at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
    }

    private void entite(class_3222 joueur, String q) {
        class_1297 e = null;
        for (class_1297 x : joueur.method_51469().method_27909()) {
            if (x == joueur || !(x.method_5752().contains(q) || rend(x.method_5477()).equalsIgnoreCase(q))) continue;
            if (e == null || x.method_5858(joueur) < e.method_5858(joueur)) e = x;
        }
        if (e == null) { lignes.add("(no entity " + q + ")"); return; }
        class_3966 hit = new class_3966(e, e.method_19538());
        class_310 c = avecClient && joueur == this.joueur ? class_310.method_1551() : null;
        if (c != null && !suit(UseEntityCallback.EVENT.invoker().interact(c.field_1724, c.field_1687, class_1268.field_5808, e, hit))) return;
        if (UseEntityCallback.EVENT.invoker().interact(joueur, joueur.method_51469(), class_1268.field_5808, e, hit) == class_1269.field_5811)
            e.method_5688(joueur, class_1268.field_5808);
    }

    private static boolean suit(class_1269 r) { return r == class_1269.field_5811 || r == class_1269.field_5812; }

    private void dessin() {
        class_310.method_1551().image(0, 0, 0f);
        for (class_332.Texte t : class_332.textes()) lignes.add("text " + t.x() + "," + t.y() + " " + t.texte());
        for (class_332.Image t : class_332.images())
            lignes.add("image " + t.x1() + "," + t.y1() + " " + (t.x2() - t.x1()) + "x" + (t.y2() - t.y1()) + " " + t.texture());
        lignes.add(class_332.rects().size() + " filled rectangles");
    }

    // ---- what reaches the player ----

    /** What reached the player, then each other player (their lines after their name). */
    private void releve() {
        if (joueur != null) releve(joueur, "");
        for (class_3222 p : List.copyOf(autres.values())) releve(p, p.method_7334().getName() + ": ");
    }

    private void releve(class_3222 p, String qui) {
        p.messages.forEach(t -> lignes.add(qui + "chat: " + rend(t)));
        p.actionBar.forEach(t -> lignes.add(qui + "action bar: " + rend(t)));
        p.messages.clear();
        p.actionBar.clear();
        groupe(p.sons, s -> qui + "sound " + s.son().method_14833());
        p.sons.clear();
        if (p == joueur) payloads.addAll(ServerPlayNetworking.sent(p));
        groupe(ServerPlayNetworking.sent(p), x -> qui + decrit("payload " + x.method_56479().comp_2242(), x));
        ServerPlayNetworking.sent(p).clear();
        p.field_13987.paquets.forEach(x -> lignes.add(qui + decrit("packet " + x.getClass().getSimpleName(), x)));
        p.field_13987.paquets.clear();
        String ici = p.method_31477() + " " + p.method_31478() + " " + p.method_31479() + " in " + p.method_51469().method_27983().method_29177();
        if (!ici.equals(lieux.put(qui, ici))) lignes.add(qui + "at " + ici);
        if (avecClient && p == joueur) {
            groupe(class_310.method_1551().method_1483().joues, s -> "sound (client) " + (s instanceof class_1102 x ? x.son.method_14833() : s));
            class_310.method_1551().method_1483().joues.clear();
        }
        if (avecClient && p == joueur && class_310.method_1551().field_1755 != ecran) {
            class_437 s = class_310.method_1551().field_1755;
            ecran = s;
            lignes.add(s == null ? "screen closed" : "screen " + s.getClass().getSimpleName() + " " + rend(s.method_25440()));
        }
        if (p.field_13987.disconnectReason != null) {
            lignes.add(qui + "kicked: " + rend(p.field_13987.disconnectReason));
            if (p != joueur) { autres.values().remove(p); return; }
            if (avecClient) garde(() -> class_310.method_1551().method_18099());
            joueur = null;
        }
    }

    /** One output line per distinct description, in order of first arrival, with its count. */
    private <T> void groupe(List<T> l, Function<T, String> f) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (T x : l) n.merge(f.apply(x), 1, Integer::sum);
        n.forEach((s, k) -> lignes.add(s + (k > 1 ? " x" + k : "")));
    }

    /** A payload or packet: its name, then its record components (texts as read), cut at 200 characters. */
    private static String decrit(String nom, Object p) {
        StringBuilder b = new StringBuilder(nom);
        if (p.getClass().isRecord() && p.getClass().getRecordComponents().length > 0) {
            b.append(" {");
            for (RecordComponent c : p.getClass().getRecordComponents()) {
                try {
                    c.getAccessor().setAccessible(true);
                    Object o = c.getAccessor().invoke(p);
                    String v = Arrays.deepToString(new Object[] {o instanceof class_2561 t ? rend(t).replace("\n", "\\n") : o});
                    b.append(c.getName()).append('=').append(v, 1, v.length() - 1).append(", ");
                } catch (ReflectiveOperationException e) {
                    b.append(c.getName()).append("=?, ");
                }
            }
            b.setLength(b.length() - 2);
            b.append('}');
        }
        return b.length() > 200 ? b.substring(0, 197) + "..." : b.toString();
    }

    /** A text as the player reads it: through the language when it has the key, else the key and its arguments. */
    static String rend(class_2561 t) {
        StringBuilder b = new StringBuilder();
        if (t.method_10851() instanceof class_2588 tr && !class_2477.method_10517().method_4678(tr.method_11022())) {
            b.append(tr.method_11022());
            List<String> args = new ArrayList<>();
            for (Object a : tr.method_11023()) args.add(a instanceof class_2561 x ? rend(x) : String.valueOf(a));
            if (!args.isEmpty()) b.append(args);
        } else {
            b.append(class_5250.method_43477(t.method_10851()).getString());
        }
        for (class_2561 s : t.method_10855()) b.append(rend(s));
        return b.toString().replaceAll("\u00a7.?", "");
    }

    /** The mod's English lang file from the class path, when there is one, becomes the language. */
    private static void langue() throws Exception {
        try (InputStream in = PeonDemarrage.class.getClassLoader().getResourceAsStream("assets/peon/lang/en_us.json")) {
            if (in == null) return;
            Map<String, String> m = new LinkedHashMap<>();
            com.google.gson.JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> m.put(e.getKey(), e.getValue().getAsString()));
            class_2477.method_10519(new class_2477(m));
        }
    }

    /** What reached the player since the last call. */
    public List<String> sortie() {
        List<String> l = List.copyOf(lignes);
        lignes.clear();
        return l;
    }

    /** Client code that fails (e.g. on a native library) is reported, and the server goes on and saves. */
    private void garde(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException | LinkageError e) {
            e.printStackTrace();
            lignes.add("(error: " + e + ")");
        }
    }

    private static GameProfile profil(String nom) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + nom).getBytes(StandardCharsets.UTF_8)), nom);
    }

    private static int i(String s) { return Integer.parseInt(s); }
    private static double d(String s) { return Double.parseDouble(s); }
}
