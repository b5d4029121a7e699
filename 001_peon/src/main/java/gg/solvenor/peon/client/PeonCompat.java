package gg.solvenor.peon.client;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Décisions de compatibilité : détection d'un shaderpack Iris actif, et
 * garde-fou des effets cartoon.
 */
@Environment(EnvType.CLIENT)
public final class PeonCompat {
    private static final boolean IRIS =
            FabricLoader.getInstance().isModLoaded("iris");
    private static Method instance, packActif;
    private static boolean reflexionCassee = false;
    private static boolean dernier = false;
    private static long demandeA = 0;

    /** Un shaderpack Iris est-il actif ? Interrogé au plus une fois par seconde. */
    public static boolean irisPack() {
        if (!IRIS) return false;
        long t = System.currentTimeMillis();
        // demandeA starts at 0, so the first call always queries. Later calls within 1000 ms
        // return the cached answer.
        if (t - demandeA < 1000) return dernier;
        demandeA = t;
        dernier = demande();
        return dernier;
    }

    private static boolean demande() {
        // After one reflection failure, every later query answers true without retrying.
        if (reflexionCassee) return true;
        try {
            // The methods are looked up once and then reused.
            if (instance == null) {
                Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                instance = c.getMethod("getInstance");
                packActif = c.getMethod("isShaderPackInUse");
            }
            Object api = instance.invoke(null);
            // A null or non-Boolean result throws inside the try, so it counts as an active pack.
            return (Boolean) packActif.invoke(api);
        } catch (Throwable t) {
            // api méconnue : on suppose un pack actif — et on n'insiste pas ensuite
            reflexionCassee = true;
            return true;
        }
    }

    // ── Garde-fou des effets cartoon ──
    // Un effet qui lance une erreur est coupé pour la session.

    private static final Set<String> ETEINTS = new HashSet<>();
    private static final Logger LOG = LoggerFactory.getLogger("peon/cartoon");

    /** Effet déjà coupé pour cette session ? */
    public static boolean eteint(String effet) {
        return ETEINTS.contains(effet);
    }

    /** Exécute un effet ; s'il lance une erreur, l'effet est coupé le temps de
     *  la session et la cause sort en console, avec son nom. */
    public static void sur(String effet, Runnable r) {
        // A cut effect is skipped silently, because nothing removes it from ETEINTS.
        if (ETEINTS.contains(effet)) return;
        try {
            r.run();
        } catch (Throwable t) {
            // Throwable also catches Errors, not only exceptions.
            ETEINTS.add(effet);
            LOG.warn("effet cartoon « {} » coupe pour la session apres une erreur", effet, t);
        }
    }

    private PeonCompat() {}
}
