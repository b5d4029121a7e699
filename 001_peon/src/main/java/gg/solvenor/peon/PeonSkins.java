/*
 * Fetches signed texture properties from the profile and session services over HTTP, always on
 * daemon threads so the server thread never waits. A startup pass fills a shared list from a fixed
 * set of names, and dress copies a random entry onto an NPC's GameProfile. Real players go through
 * texturesDe, which answers from a per-account cache, returns null while a background fetch runs
 * and spaces retries five minutes apart. cherche and demande fill that cache.
 */
package gg.solvenor.peon;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Vrais skins : quelques identités Mojang (Notch, jeb_, Dinnerbone, Grumm, Steve) sont
 * récupérées au démarrage (asynchrone, échec journalisé = skin absent) et appliquées
 * aux faux mineurs.
 */
public final class PeonSkins {
    private PeonSkins() {}

    private record Skin(String value, String signature) {}

    /** Base addresses of Mojang's profile services: -Dpeon.mojang.api, -Dpeon.mojang.session (a local stand-in in runs and tests). */
    private static final String API = System.getProperty("peon.mojang.api", "https://api.mojang.com"), SESSION = System.getProperty("peon.mojang.session", "https://sessionserver.mojang.com");
    private static final String[] NAMES = {"Notch", "jeb_", "Dinnerbone", "Grumm", "MHF_Steve"};
    /**
     * The copy-on-write list lets dress read on the server thread while the loader thread appends.
     */
    private static final List<Skin> SKINS = new CopyOnWriteArrayList<>();

    public static void init() {
        Thread t = new Thread(() -> {
            HttpClient http = HttpClient.newHttpClient();
            for (String name : NAMES) {
                // Each name costs two requests, one from name to id and one for the id's signed
                // profile, whose first property is kept. A failure skips only that name, so
                // anywhere from zero to five skins may load.
                try {
                    String uuid = JsonParser.parseString(get(http,
                            API + "/users/profiles/minecraft/" + name))
                            .getAsJsonObject().get("id").getAsString();
                    JsonObject prop = JsonParser.parseString(get(http,
                            SESSION + "/session/minecraft/profile/"
                                    + uuid + "?unsigned=false"))
                            .getAsJsonObject().getAsJsonArray("properties")
                            .get(0).getAsJsonObject();
                    SKINS.add(new Skin(prop.get("value").getAsString(),
                            prop.get("signature").getAsString()));
                } catch (Exception e) {
                    System.out.println("[Peon] skin " + name + " indisponible : " + e);
                }
            }
            System.out.println("[Peon] " + SKINS.size() + " skins charges");
        }, "peon-skins");
        // The thread is a daemon, so an unfinished fetch never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    private static String get(HttpClient http, String url) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).GET().build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    public static int count() { return SKINS.size(); }

    /** Applique un skin aléatoire au profil d'un faux mineur (inerte si rien n'a chargé). */
    public static void dress(GameProfile profile) {
        if (SKINS.isEmpty()) return;
        // Each call draws independently, so two miners can wear the same skin.
        Skin s = SKINS.get(ThreadLocalRandom.current().nextInt(SKINS.size()));
        profile.getProperties().put("textures", new Property("textures", s.value, s.signature));
    }

    // ── Les skins des VRAIS joueurs ──
    // On récupère les textures du compte Mojang sur la sessionserver, par identifiant de
    // compte et jamais par pseudo.

    private static final java.util.Map<UUID, Property> PAR_COMPTE = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Long> TENTEES = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * This marker means "looked up, no skin". texturesDe compares against it by identity and
     * returns null, and the account is not fetched again.
     */
    private static final Property MUET = new Property("textures", ""); // pas de skin
    private static final long REPOS = 300_000; // pas de nouvelle tentative avant 5 min
    private static final java.net.http.HttpClient CLIENT =
            java.net.http.HttpClient.newBuilder().connectTimeout(java.time.Duration.ofSeconds(4)).build();

    /** Les textures du compte s'il est déjà connu, sinon cherche en tâche de fond (null en attendant). */
    public static Property texturesDe(UUID compte) {
        if (compte == null) return null;
        Property connue = PAR_COMPTE.get(compte);
        if (connue != null) return connue == MUET ? null : connue;
        long maintenant = System.currentTimeMillis();
        Long tentee = TENTEES.get(compte);
        // Example: a miss at t = 0 records the time and starts a fetch. A call at t = 100 s
        // returns null with no new thread. After t = 300 s, a cache that is still empty triggers
        // another try.
        if (tentee != null && maintenant - tentee < REPOS) return null; // déjà tenté récemment
        TENTEES.put(compte, maintenant);
        Thread t = new Thread(() -> cherche(compte), "peon-skin-compte");
        t.setDaemon(true);
        t.start();
        return null;
    }

    private static void cherche(UUID compte) {
        try {
            // The id is sent without hyphens in the session path.
            String corps = demande(SESSION + "/session/minecraft/profile/"
                    + compte.toString().replace("-", "") + "?unsigned=false");
            // An empty 2xx body is cached as MUET for good. A thrown error, such as a timeout or a
            // non-2xx status, caches nothing, so a retry comes after REPOS.
            if (corps == null || corps.isBlank()) { PAR_COMPTE.put(compte, MUET); return; }
            com.google.gson.JsonObject profil = com.google.gson.JsonParser.parseString(corps).getAsJsonObject();
            com.google.gson.JsonArray props = profil.getAsJsonArray("properties");
            Property trouvee = MUET;
            if (props != null) {
                for (com.google.gson.JsonElement e : props) {
                    com.google.gson.JsonObject p = e.getAsJsonObject();
                    // Only a textures entry with both value and signature counts; otherwise the
                    // account is stored as MUET.
                    if (p.has("name") && "textures".equals(p.get("name").getAsString())
                            && p.has("value") && p.has("signature")) {
                        trouvee = new Property("textures", p.get("value").getAsString(),
                                p.get("signature").getAsString());
                        break;
                    }
                }
            }
            PAR_COMPTE.put(compte, trouvee);
        } catch (Exception e) {
            System.out.println("[Peon] skin du compte " + compte + " indisponible : " + e);
        }
    }

    private static String demande(String url) throws Exception {
        // The shared client must connect within 4 s, and each request must finish within 6 s.
        java.net.http.HttpResponse<String> r = CLIENT.send(java.net.http.HttpRequest.newBuilder(URI.create(url))
                        .timeout(java.time.Duration.ofSeconds(6)).GET().build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        // Any non-2xx status becomes an exception, which cherche catches and logs.
        if (r.statusCode() / 100 != 2) throw new java.io.IOException("HTTP " + r.statusCode());
        return r.body();
    }
}
