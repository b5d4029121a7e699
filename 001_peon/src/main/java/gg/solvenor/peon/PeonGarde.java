package gg.solvenor.peon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UN endroit pour FILTRER les actions des joueurs, ET UN seul decideur pour
 * EXPULSER : seau a jetons par joueur, fautes oubliees au fil du temps
 * calme, expulsion a 60 fautes.
 */
public final class PeonGarde {

    private static final Logger LOG = LoggerFactory.getLogger("peon-garde");

    /** Ecart entre deux tics (ms) au-dessus duquel le serveur est tenu pour gele. */
    private static final long GEL = 400;
    /** Duree (ms) de la grace accordee a tout le monde apres un gel. */
    private static final long GRACE = 3_000;
    /**
     * Zero means no tick seen yet.
     */
    private static volatile long dernierTick = 0;
    private static volatile long finGrace = 0;

    /**
     * Appele UNE fois par tic. Un tic trop long ouvre une fenetre de grace :
     * le rattrapage du serveur ne compte contre personne.
     */
    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        long avant = dernierTick;
        dernierTick = now;
        // The first tick only records the time, so startup never opens a grace.
        if (avant == 0) return;
        long ecart = now - avant;
        // For example, a 900 ms tick opens 3 s of grace from now. A new stall during grace pushes
        // its end further.
        if (ecart > GEL) {
            finGrace = now + GRACE;
            LOG.info("[garde] tick de {} ms : {} s de grace, le rattrapage ne compte pas",
                    ecart, GRACE / 1000);
        }
    }

    private static boolean indulgent(long now) {
        return now < finGrace;
    }

    private static final class Compte {
        /**
         * A new account starts with a full bucket.
         */
        double jetons = SEAU;        // rafales honnetes tolerees
        long dernier = System.currentTimeMillis();
        int fautes = 0;
        long derniereFaute = 0;
        long dernierTicket = 0;      // 30 s mini entre deux tickets
        boolean clickSignale = false; // CLICK = client MODIFIE, on le dit UNE fois
    }

    private static final double SEAU = 40;
    private static final double PAR_SECONDE = 12;     // debit soutenu permis
    /** Nombre de fautes qui vaut l'expulsion. */
    private static final int FAUTES_EXPULSION = 60;
    private static final long TICKET_INTERVALLE = 30_000;
    private static final long OUBLI = 10_000;        // une faute "sort" par 10 s calmes

    /**
     * Accounts are created here, dropped on disconnect and dropped on kick. Without the removal on
     * disconnect the map only ever grows.
     */
    private static final Map<UUID, Compte> COMPTES = new ConcurrentHashMap<>();

    public static void init() {
        // Rien ne doit fuir quand on part : un UUID laisse ici grossit pour toujours.
        ServerPlayConnectionEvents.DISCONNECT.register(
                (h, s) -> COMPTES.remove(h.method_32311().method_5667()));
    }

    private static Compte de(class_3222 p) {
        // After a kick or a disconnect, the next packet starts a fresh account with a full bucket
        // and no faults.
        return COMPTES.computeIfAbsent(p.method_5667(), u -> new Compte());
    }

    /**
     * Le paquet passe-t-il son quota ? Sinon : reponse REFUSEE + une faute.
     */
    public static boolean passe(class_3222 p, String quoi) {
        Compte c = de(p);
        long now = System.currentTimeMillis();
        // Pendant une grace : on remplit le seau et on ne compte RIEN.
        if (indulgent(now)) {
            c.jetons = SEAU;
            c.dernier = now;
            return true;
        }
        // Refill at 12 per second, capped at 40. For example, 0.5 s idle adds 6 tokens, so a
        // 40-packet burst passes but a sustained rate above 12 per second drains the bucket.
        c.jetons = Math.min(SEAU, c.jetons + (now - c.dernier) / 1000.0 * PAR_SECONDE);
        c.dernier = now;
        if (c.jetons >= 1) {
            c.jetons -= 1;
            return true;
        }
        faute(p, c, quoi + " trop rapide");
        return false;
    }

    /**
     * CLICK vient d'un client modifie : le paquet est ignore, c'est signale
     * une fois dans le journal, et il coute une faute plus 4 autres.
     */
    public static void clickInterdit(class_3222 p) {
        Compte c = de(p);
        if (!c.clickSignale) {
            c.clickSignale = true;
            LOG.warn("[garde] {} envoie CLICK : client modifie (le paquet est ignore)",
                    p.method_5477().getString());
        }
        faute(p, c, "CLICK");
        // Ces 4 fautes comptent meme pendant une grace.
        c.fautes += 4;
        if (c.fautes >= FAUTES_EXPULSION) expulse(p, c);
    }

    /**
     * UN ticket toutes les 30 s au plus ; trop tot, c'est refuse et une faute.
     */
    public static boolean ticket(class_3222 p) {
        Compte c = de(p);
        long now = System.currentTimeMillis();
        // dernierTicket starts at 0, so the first ticket always passes. A refused ticket does not
        // restart the 30 s wait.
        if (now - c.dernierTicket < TICKET_INTERVALLE) {
            faute(p, c, "ticket");
            return false;
        }
        c.dernierTicket = now;
        return true;
    }

    /** Une faute. Les fautes s'OUBLIENT avec le temps calme — ici, une par OUBLI ms. */
    private static void faute(class_3222 p, Compte c, String quoi) {
        long now = System.currentTimeMillis();
        // Une faute de la FENETRE de grace reste un PARDON : elle ne
        // s'accumule pas (le serveur rattrape ne compte pas contre).
        if (indulgent(now)) return;
        if (c.derniereFaute != 0) {
            // Decay is applied only when a new fault arrives. For example, 25 s of calm forgets 2
            // faults, and the 5 s left over is lost because derniereFaute restarts at now.
            int oubliees = (int) ((now - c.derniereFaute) / OUBLI);
            if (oubliees > 0) c.fautes = Math.max(0, c.fautes - oubliees);
        }
        c.derniereFaute = now;
        c.fautes++;
        // Logs the 1st, 20th and 40th fault, so a flood does not fill the log.
        if (c.fautes == 1 || c.fautes % 20 == 0) {
            LOG.warn("[garde] {} : {} (faute {})", p.method_5477().getString(), quoi, c.fautes);
        }
        if (c.fautes >= FAUTES_EXPULSION) expulse(p, c);
    }

    /**
     * L'expulsion : message TRADUIT + code, sur le fil du serveur.
     */
    private static void expulse(class_3222 p, Compte c) {
        String code = code(p.method_5477().getString());
        LOG.warn("[garde] {} expulse apres {} fautes — code {}", p.method_5477().getString(), c.fautes, code);
        // The account is removed before the kick is queued, so faults arriving meanwhile start a
        // new account instead of kicking again.
        COMPTES.remove(p.method_5667());
        // The disconnect runs on the server thread, whichever thread raised the fault.
        p.field_13995.execute(() -> p.field_13987.method_52396(
                class_2561.method_43469("peon.kick.triche", (Object) code)));
    }

    /** Code court tire du nom et de la minute courante. */
    private static String code(String nom) {
        // The code changes every minute. The same name in the same minute always gives the same 4
        // hex digits, the low 16 bits of the hash.
        int h = (nom + "|peon:action|" + (System.currentTimeMillis() / 60_000)).hashCode();
        return String.format("%04X", h & 0xFFFF);
    }

    private PeonGarde() {}
}
