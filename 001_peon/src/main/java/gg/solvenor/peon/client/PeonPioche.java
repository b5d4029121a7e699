package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonParcelle;
import gg.solvenor.peon.PeonRoches;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Le sentiment de miner — la couche purement client du mod.
 *   • Le coup chargé : maintenir le clic en visant le front amasse une force,
 *     et la relâcher dans la fenêtre parfaite demande au serveur un coup
 *     « parfait ».
 *   • Une amplitude qui n'existe que dans l'œil du joueur : le bras recule
 *     pendant la charge puis plonge vers la pierre à chaque coup.
 *   • Le compteur de combo près du réticule, et le halo du grand combo.
 */
@Environment(EnvType.CLIENT)
public final class PeonPioche {

    private PeonPioche() {
    }

    /** Tient-on un outil du mod (pioche ou outil, endommageable). */
    public static boolean tenue(class_1799 stack) {
        // Empty stacks and stacks without that component are rejected before any registry lookup.
        // Only items in the "peon" namespace whose path starts with "pioche_" or "outil_" count.
        if (stack == null || stack.method_7960() || !stack.method_57826(class_9334.field_50077))
            return false;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return "peon".equals(id.method_12836())
                && (id.method_12832().startsWith("pioche_")
                || id.method_12832().startsWith("outil_"));
    }

    private static boolean actif() {
        return PeonPrefs.reve && PeonPrefs.fxMine;
    }

    // ---------------------------------------------------------------------
    // Lu par le renderer
    // ---------------------------------------------------------------------

    static int combo;
    private static long dernier;
    private static long coupA;
    /** Moment où un combo d'au moins 5 est retombé, et sa valeur. */
    private static long perduA;
    private static int comboPerdu;

    /** Amplitude de la plongée du bras au dernier coup. */
    private static float coupForce;

    // --- La charge du coup ---------------------------------------------

    /** Ce qu'on amasse en maintenant le clic : 0..1 normal, 1..1,28 parfait. */
    private static float charge;
    private static boolean charge_en_cours;
    /** Fin de la recharge après un coup lâché : pas de nouvelle charge avant. */
    private static long pretA;
    /** Quand le coup est parti et s'il était parfait : le « pouf » de relâchement. */
    private static long lacheA;
    private static boolean lacheParfait;

    /**
     * Eighteen steps reach 1.0. PARFAIT equals 23/18, so the perfect window covers charge values
     * from step 18 to step 23.
     */
    private static final float PAS = 1f / 18f;     // ~0,9 s pour une charge complète
    private static final float PARFAIT = 1.2777778f; // borne haute de la fenêtre parfaite

    /**
     * Blocs cassés depuis le lancement : au 30e, l'astuce du coup chargé
     * s'affiche, une seule fois.
     */
    private static int cassesSession;
    private static long astuceA;

    /**
     * Appelé à chaque bloc de valeur cassé : nourrit le combo (au plus 2 s
     * entre deux casses).
     */
    public static void surCasse(class_2680 etat) {
        // Blocks worth zero or less change neither the combo nor the session count.
        if (PeonRoches.valeur(etat.method_26204()) <= 0) return;
        long now = System.currentTimeMillis();
        // A gap of exactly 2000 ms still extends the combo. On the first break, dernier is 0, so
        // the combo restarts at 1.
        combo = now - dernier <= 2000 ? combo + 1 : 1;
        dernier = now;
        coupA = now;
        // La plongée du bras grandit avec le combo.
        coupForce = 0.55f + Math.min(0.45f, combo * 0.02f);

        // Au 30e bloc de la session, Kee explique le coup chargé — une seule fois.
        cassesSession++;
        // The equality fires only once per launch. The flag is saved, so the tip never shows again
        // in later sessions.
        if (cassesSession == 30 && !PeonPrefs.astuceGrosCoup) {
            PeonPrefs.astuceGrosCoup = true;
            PeonPrefs.sauve();
            astuceA = now;
            PeonParole.recois(new PeonNet.Parole(
                    "Kee", "peon.kee.role", "peon.coup.astuce", 160, 0xFFC24A));
        }
    }

    /** Une faille cassée compte double dans le combo. */
    public static void surFaille() {
        // This does not touch dernier, so it does not extend the 2 s window. If the last break is
        // older than that, the next tick drops the combo anyway.
        combo += 2; // compte double
    }

    // ---------------------------------------------------------------------
    // Le client tick — la charge, le relâchement
    // ---------------------------------------------------------------------

    public static void tick(class_310 mc) {
        long now = System.currentTimeMillis();
        // Only combos of 5 or more are kept for the fading "lost" display in hud.
        if (combo > 0 && now - dernier > 2000) {
            if (combo >= 5) {
                comboPerdu = combo;
                perduA = now;
            }
            combo = 0;
        }

        // Charging needs a player, a world, no open screen, the key held and a mod tool in the
        // main hand.
        boolean tient = mc.field_1724 != null && mc.field_1687 != null
                && mc.field_1755 == null
                && mc.field_1690.field_1904.method_1434()
                && tenue(mc.field_1724.method_6047())
                // Pas de charge pendant la recharge du coup précédent,
                // ni ailleurs que sur le front de sa mine.
                && now >= pretA
                && viseLeFront(mc)
                // Pas de charge pendant une cinématique.
                && !PeonIntro.actif();

        if (tient) {
            float avant = charge;
            // Au-delà de la fenêtre parfaite, la charge plafonne un peu plus loin.
            charge = Math.min(1.8777778f, charge + PAS);
            charge_en_cours = true;
            // Un petit clic tous les trois pas de charge, de plus en plus aigu.
            if ((int) (charge * 18f) % 3 == 0 && charge < 1f)
                son(mc, class_3417.field_15204.comp_349(), 0.8f + charge * 0.9f, 0.35f);
            // This cue plays once, on the tick that crosses 1.0.
            if (avant < 1f && charge >= 1f)
                son(mc, class_3417.field_14793.comp_349(), 2f, 0.6f);
        } else if (charge_en_cours) {
            charge_en_cours = false;
            // Un coup ne part que s'il est assez chargé.
            boolean lache = charge >= 0.35f && mc.field_1724 != null
                    && ClientPlayNetworking.canSend(PeonNet.Action.ID);
            if (lache) {
                // Overcharging past PARFAIT still sends a swing, but a non-perfect one.
                boolean parfait = charge >= 1f && charge <= PARFAIT;
                ClientPlayNetworking.send(
                        new PeonNet.Action(38, parfait ? 1 : 0));
                // The 8000 ms here must match the divisor of the grey recharge ring in hud.
                pretA = now + 8_000;
                lacheA = now;
                lacheParfait = parfait;
                // Le coup rafraîchit le délai du combo.
                if (combo > 0) dernier = now;
                coupA = now;
                coupForce = parfait ? 1.6f : 1.2f;
                mc.field_1724.method_6104(class_1268.field_5808);
                son(mc, class_3417.field_14706, 0.7f, 0.9f);
                PeonSecousse.choc(parfait ? 0.7f : 0.45f);
                PeonReve.coup(parfait ? 0.5f : 0.3f);
            }
            // The charge is cleared whether or not the swing was sent.
            charge = 0f;
        } else {
            // A charge survives only while every condition holds on consecutive ticks. Any break
            // resets it.
            charge = 0f;
        }
    }

    private static void son(class_310 mc, class_3414 s, float h, float v) {
        mc.method_1483().method_4873(class_1109.method_4757(s, h, v));
    }

    /**
     * La charge ne se remplit qu'en visant un puits ouvert de sa propre mine.
     * Partout ailleurs (ciel, roche qui n'est pas la nôtre), rien ne se charge.
     */
    private static boolean viseLeFront(class_310 mc) {
        if (!(mc.field_1765 instanceof class_3965 bh)
                || bh.method_17783() != class_239.class_240.field_1332) return false;
        // A minePos of 0 is treated as "no mine". The hit block is made relative to the mine
        // origin before the section test.
        if (PeonClientState.minePos == 0) return false;
        class_2338 rel = bh.method_17777().method_10059(class_2338.method_10092(PeonClientState.minePos));
        for (int i = 0; i < PeonClientState.shafts.length; i++)
            if (PeonClientState.shafts[i] > 0 && PeonParcelle.dansSection(rel, i)) return true;
        return false;
    }

    // ---------------------------------------------------------------------
    // L'amplitude — dans l'œil, pas dans les données
    // ---------------------------------------------------------------------

    /**
     * Décale le cadre du bras, avant le rendu de l'item : recul pendant la
     * charge, plongée vers la pierre à chaque coup.
     */
    public static void anime(class_4587 ms, float dt) {
        class_310 mc = class_310.method_1551();
        if (!actif() || mc.field_1724 == null
                || !tenue(mc.field_1724.method_6047())) return;

        long now = System.currentTimeMillis();

        // Le bras recule pendant la charge.
        if (charge > 0f) {
            // The recoil stops at full charge, so overcharge does not push the arm further.
            float c = Math.min(1f, charge);
            ms.method_46416(0.03f * c, 0.03f * c, 0.02f * c);
            ms.method_22907(class_7833.field_40714.rotationDegrees(-16f * c));
            ms.method_22907(class_7833.field_40718.rotationDegrees(6f * c));
            // Charge pleine : le bras vibre, plus fort dans la fenêtre parfaite.
            if (charge >= 1f) {
                float f = (float) Math.sin(now * 0.09) * (charge <= PARFAIT ? 1.2f : 0.5f);
                ms.method_22907(class_7833.field_40718.rotationDegrees(f));
            }
        }

        // Puis il plonge vers la pierre à chaque coup, avec un petit rebond.
        float u = (now - coupA) / 240f;
        if (u >= 0f && u < 1f) {
            // The dive rises during the first third of u and then decays. At u = 0.2 it is about
            // 0.81 × 0.41 ≈ 0.33, and the rebound is about 0.09.
            float plonge = (float) (Math.sin(Math.min(1f, u * 3f) * Math.PI * 0.5)
                    * Math.exp(-u * 4.5));
            float rebond = (float) (Math.sin(u * Math.PI * 3) * Math.exp(-u * 5f) * 0.25);
            float k = coupForce * (plonge - rebond);
            ms.method_46416(0f, -0.06f * k, -0.10f * k);
            ms.method_22907(class_7833.field_40714.rotationDegrees(22f * k));
        }
    }

    // ---------------------------------------------------------------------
    // Quand la pioche se met à briller
    // ---------------------------------------------------------------------

    /** La pioche en main brille à partir d'un combo de 20. */
    public static boolean brille(class_1799 stack) {
        class_310 mc = class_310.method_1551();
        // This compares references, so only the very stack in the main hand glows, not a copy of
        // it.
        return actif() && combo >= 20 && mc.field_1724 != null
                && stack == mc.field_1724.method_6047();
    }

    // ---------------------------------------------------------------------
    // Le grand combo — dessiné près du réticule
    // ---------------------------------------------------------------------

    public static void hud(class_332 ctx, class_310 mc) {
        // Nothing is drawn while the HUD is hidden or a screen is open.
        if (mc.field_1724 == null || mc.field_1690.field_1842 || mc.field_1755 != null) return;
        if (!tenue(mc.field_1724.method_6047())) return;

        int cx = ctx.method_51421() / 2;
        int cy = ctx.method_51443() / 2;
        long now = System.currentTimeMillis();

        // --- Le cercle du coup parfait --------------------------------
        // Un petit anneau autour du réticule, là où l'œil regarde déjà.
        if (charge > 0f) {
            // Amber while charging, a white/pale flicker every 60 ms inside the perfect window,
            // brown once overcharged.
            int c = charge < 1f ? 0xFFF7BD57
                    : charge <= PARFAIT ? (now / 60 % 2 == 0 ? 0xFFFFFFFF : 0xFFFFF0A0)
                    : 0xFFB0703A;
            anneau(ctx, cx, cy, 12, Math.min(1f, charge), c, charge >= 1f && charge <= PARFAIT);
        } else if (now < pretA) {
            // Pendant la recharge, l'anneau se remplit en gris.
            float r = 1f - (pretA - now) / 8000f;
            anneau(ctx, cx, cy, 12, r, 0x886B6480, false);
        }

        // --- Le verdict, en clair -------------------------------------
        float lu = (now - lacheA) / 700f;
        // Only a perfect swing gets the text verdict. Its alpha falls from 255 to 0 over 700 ms.
        if (lu >= 0f && lu < 1f && lacheParfait) {
            class_2561 t = PeonUi.bold(class_2561.method_43471("peon.coup.parfait_court"));
            int a = (int) (255 * (1f - lu));
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx, cy - 22 - lu * 12, 0);
            ctx.method_51448().method_22905(1.4f, 1.4f, 1f);
            int w = mc.field_1772.method_27525(t);
            ctx.method_51439(mc.field_1772, t, -w / 2, 0, (a << 24) | 0xFFD060, true);
            ctx.method_51448().method_22909();
        }

        if (actif() && combo >= 3) {
            // The counter swells for 160 ms after each break. At combo 30 and later it peaks at
            // scale 2.0.
            float pop = Math.max(0, 1f - (now - dernier) / 160f);
            float s = 1f + pop * 0.5f + Math.min(0.5f, combo / 60f);

            int couleur = combo >= 30 ? 0xFFFF5A3A : combo >= 20 ? 0xFFFF8A3A
                    : combo >= 10 ? 0xFFFFB84A : 0xFFFFF3D6;
            float reste = 1f - (now - dernier) / 2000f;
            // Below 0.35 the counter blinks, which covers the last 700 ms of the 2 s window.
            if (reste < 0.35f && now / 120 % 2 == 0) couleur = 0xFF9A8FB0;

            class_2561 t = PeonUi.bold(class_2561.method_43470("x" + combo));
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx + 16, cy + 8, 0);
            ctx.method_51448().method_22905(s, s, 1f);
            ctx.method_51439(mc.field_1772, t, 0, 0, couleur, true);
            ctx.method_51448().method_22909();
        }

        // --- Le combo qu'on vient de perdre ---------------------------
        float pu = (now - perduA) / 600f;
        // The lost value shows only while no new combo has started.
        if (pu >= 0f && pu < 1f && comboPerdu > 0 && combo == 0) {
            int a = (int) (200 * (1f - pu));
            ctx.method_51439(mc.field_1772, PeonUi.bold(class_2561.method_43470("x" + comboPerdu)),
                    cx + 16, (int) (cy + 8 + pu * 14), (a << 24) | 0x6B7480, true);
        }

        // --- L'astuce du combo, une fois ------------------------------
        if (now - astuceA < 20_000 && astuceA > 0) {
            class_2561 t2 = class_2561.method_43471("peon.coup.aide");
            int w = (int) (mc.field_1772.method_27525(t2) * 0.75f);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx - w / 2f, cy + 22, 0);
            ctx.method_51448().method_22905(0.75f, 0.75f, 1f);
            ctx.method_51439(mc.field_1772, t2, 0, 0, 0xFFF7BD57, true);
            ctx.method_51448().method_22909();
        }
    }

    /** Un anneau tracé point par point — GuiGraphics sait poser des quads, pas
     *  dessiner un arc. */
    private static void anneau(class_332 ctx, int cx, int cy, int r, float p, int couleur, boolean epais) {
        int n = 40;
        for (int i = 0; i < n; i++) {
            // Dots start at the top and, with the y axis pointing down, advance clockwise.
            float a = (float) (-Math.PI / 2 + Math.PI * 2 * i / n);
            int x = cx + Math.round(class_3532.method_15362(a) * r);
            int y = cy + Math.round(class_3532.method_15374(a) * r);
            // With p = 0.5, the first 20 of 40 dots are filled.
            boolean plein = i < p * n;
            int c = plein ? couleur : 0x44000000;
            ctx.method_25294(x - 1, y - 1, x + 1, y + 1, c);
            if (epais && plein)
                ctx.method_25294(x - 2, y - 2, x + 2, y + 2, (couleur & 0xFFFFFF) | 0x55000000);
        }
    }
}
