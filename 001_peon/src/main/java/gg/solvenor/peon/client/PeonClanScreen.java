package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonCarrieres;
import gg.solvenor.peon.PeonClans;
import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonWorlds;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * La salle du clan. Trois onglets :
 * <ul>
 *   <li>{@code MEMBRES} : l'effectif, le chef marqué du losange, les contributions,
 *   le bouton d'exclusion si l'on mène le clan ;</li>
 *   <li>{@code TRESOR} : le solde en grand, les boutons rapides (1 000, 10 000, tout) et le champ de
 *   saisie libre — chiffres, Backspace, Entrée ;</li>
 *   <li>{@code CARRIERE} : le stock en jauge, le débit, le vidage de la tremie et le
 *   temps au plafond.</li>
 * </ul>
 * Verser et exclure passent par des commandes envoyées au serveur.
 */
@Environment(EnvType.CLIENT)
public class PeonClanScreen extends class_437 {

    /** L'onglet ouvert, gardé d'une ouverture à l'autre. */
    private static int onglet = 0;

    /** Ouvre sur l'onglet voulu. */
    public static void onglet(int k) { onglet = Math.max(0, Math.min(2, k)); }

    public PeonClanScreen() {
        super(class_2561.method_43471("peon.clan.ui.titre"));
    }

    @Override public boolean method_25421() { return false; }

    // Pas de fond : le rendu est tout entier dans method_25394().
    @Override public void method_25420(class_332 g, int mx, int my, float dt) {}

    @Override
    protected void method_25426() {
        super.method_25426();
        demande();
    }

    private static long demandeA = 0;

    /** Redemande l'état du clan au plus une fois par seconde. */
    private void demande() {
        long now = System.currentTimeMillis();
        // The timestamp is static, so the one-second window is shared by every instance. Closing
        // and reopening within a second sends no new request.
        if (now - demandeA < 1000) return;
        demandeA = now;
        ClientPlayNetworking.send(new PeonNet.Action(33, 0));
    }

    private static long baiesA = 0;

    /** Redemande les baies de la carrière au plus une fois toutes les deux secondes. */
    private void demandeBaies() {
        long now = System.currentTimeMillis();
        if (now - baiesA < 2000) return;
        baiesA = now;
        ClientPlayNetworking.send(new PeonNet.Action(35, 0));
    }

    // Les onglets, et celui survolé.
    private static final int MEMBRES = 0, TRESOR = 1, CARRIERE = 2;
    private int survolOnglet = -1;

    /** Une zone cliquable du rendu courant — un rectangle, une action. */
    @Environment(EnvType.CLIENT)
    private record Zone(int x, int y, int w, int h, Runnable quoi) {
        boolean touche(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    // Les zones cliquables, reconstruites à chaque image.
    private final List<Zone> zones = new ArrayList<>();
    private String saisie = "";
    private boolean focus = false;
    private boolean presse = false;

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Runs on every frame, before any value is read for drawing.
        PeonClientState.predict();
        // Cleared here so zones from the previous frame or tab cannot fire.
        zones.clear();
        survolOnglet = -1;

        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
            class_2561.method_43471("peon.clan.ui.titre"),
            class_2561.method_43471("peon.clan.ui.sous"),
            PeonClientState.cash, class_2561.method_43471("peon.clan.ui.aide"));
        int l = PeonCadre.largeur(field_22789, 400, 640);
        int x0 = (field_22789 - l) / 2;

        // A negative id means no clan. No tabs and no zones are built, so clicks find nothing.
        if (PeonClientState.clanId < 0) {
            sansClan(ctx, x0, corps, l);
            super.method_25394(ctx, mx, my, delta);
            return;
        }

        // ── Le nom du clan, sur une plaque à sa teinte ──
        int teinte = PeonClans.teinteRgb(PeonClientState.clanTeinte);
        class_2561 nom = PeonUi.bold(class_2561.method_43470(PeonClientState.clanNom));
        // 8 px of padding on each side, matching the text drawn at px + 8.
        int nw = field_22793.method_27525(nom) + 16;
        // À droite du titre de page, qui est dessiné en double taille.
        int px = 8 + field_22793.method_27525(PeonUi.bold(method_25440())) * 2 + 8;
        PeonKit.plaqueTeintee(ctx, px, 13, nw, 14, teinte, 1F);
        ctx.method_51439(field_22793, nom, px + 8, 16, 0xFF171413, false);

        // ── Les onglets ──
        int oy = corps + 20;
        int oh = 18;
        class_2561[] libelles = {
            class_2561.method_43471("peon.clan.ui.membres"),
            class_2561.method_43471("peon.clan.ui.tresor"),
            class_2561.method_43471("peon.clan.ui.carriere"),
        };
        int pas = l / 3;
        for (int i = 0; i < 3; i++) {
            int sx = x0 + i * pas;
            // The last tab takes the remainder so the three tabs cover l exactly. With l = 400,
            // the widths are 133, 133 and 134.
            int sw = i == 2 ? l - 2 * pas : pas;
            if (mx >= sx && mx < sx + sw && my >= oy && my < oy + oh) survolOnglet = i;
            final int cible = i;
            zones.add(new Zone(sx, oy, sw, oh, () -> onglet = cible));
        }
        PeonSobre.segments(ctx, field_22793, x0, oy, l, oh, libelles, onglet, survolOnglet);

        int by = oy + oh + 6;
        // The bottom 14 + 6 px of the screen stay free below the card.
        int bh = field_22790 - 14 - 6 - by;
        switch (onglet) {
            // Any other tab value falls back to the members tab.
            case TRESOR -> tresor(ctx, mx, my, x0, by, l, bh);
            case CARRIERE -> carriere(ctx, mx, my, x0, by, l, bh);
            default -> membres(ctx, mx, my, x0, by, l, bh);
        }

        super.method_25394(ctx, mx, my, delta);
    }

    // ── SANS CLAN ──────────────────────────────────────────────────────────

    private void sansClan(class_332 ctx, int x0, int corps, int l) {
        int h = 78;
        int y = corps + 40;
        int cy = PeonCadre.carte(ctx, field_22793, x0, y, l, h,
            class_2561.method_43471("peon.clan.ui.sans_titre"));
        ctx.method_51439(field_22793,
            class_2561.method_43469("peon.clan.ui.sans_phrase", PeonEconomy.fmt(25000.0)),
            x0 + 12, cy + 4, 0xFFFFEDBD, false);
        ctx.method_51439(field_22793, class_2561.method_43471("peon.clan.ui.sans_invite"),
            x0 + 12, cy + 20, 0xFFB7A7C8, false);
    }

    // ── L'onglet MEMBRES ───────────────────────────────────────────────────

    private void membres(class_332 ctx, int mx, int my, int x0, int y, int l, int h) {
        int cy = PeonCadre.carte(ctx, field_22793, x0, y, l, h,
            class_2561.method_43471("peon.clan.ui.membres"));
        String[] noms = PeonClientState.clanMembres;
        double[] dons = PeonClientState.clanContributions;
        boolean jeSuisChef = jeSuisChef();

        int bw = jeSuisChef ? 48 : 0;
        int droite = x0 + l - 12 - (bw > 0 ? bw + 6 : 0);
        petitDroite(ctx, class_2561.method_43471("peon.clan.ui.contribution"),
            droite, cy, 0xFFB7A7C8, 0.7F);

        cy += 10;
        int rh = 16;
        for (int i = 0; i < noms.length; i++) {
            int ry = cy + i * rh;
            // Rows stop before reaching the bottom 16 px of the card, which hold the head-count
            // line.
            if (ry + rh > y + h - 16) break;

            // Row 0 is always marked as leader, even if its name differs from clanChef. The roster
            // is expected to list the leader first.
            boolean chef = i == 0 || noms[i].equalsIgnoreCase(PeonClientState.clanChef);
            boolean moi = estMoi(noms[i]);

            PeonSobre.rangee(ctx, x0 + 6, ry, l - 12, rh - 1, i % 2 == 1, moi);

            // Le losange du chef, le nom, la contribution ; le bouton si l'on mène le clan.
            int nx = x0 + 14;
            if (chef) {
                PeonCadre.losange(ctx, nx, ry + 7, 0xFFF7BD57);
                nx += 9;
            }
            class_2561 libelle = chef
                ? PeonUi.bold(class_2561.method_43470(noms[i]))
                : class_2561.method_43470(noms[i]);
            ctx.method_51439(field_22793, libelle, nx, ry + 4, chef ? 0xFFF7BD57 : 0xFFFFEDBD, false);
            if (chef) {
                // La plaque « chef », collée au nom.
                class_2561 role = class_2561.method_43471("peon.clan.ui.chef");
                int rx = nx + field_22793.method_27525(libelle) + 6;
                // The label is drawn at 0.75 scale, so its width is scaled the same way. The extra
                // 8 px leave 4 px on each side.
                int rw = (int) (field_22793.method_27525(role) * 0.75F) + 8;
                PeonKit.plaqueTeintee(ctx, rx, ry + 3, rw, 10, 0xFFB8862E, 1F);
                petit(ctx, role, rx + 4, ry + 5, 0xFF171413, 0.75F);
            }
            // The contributions array may be shorter than the roster. Missing entries show as 0.
            double don = i < dons.length ? dons[i] : 0;
            ctx.method_51439(field_22793, class_2561.method_43470(PeonEconomy.fmt(don)),
                droite - field_22793.method_1727(PeonEconomy.fmt(don)), ry + 4,
                don > 0 ? 0xFFF7BD57 : 0xFF9A8FB0, false);

            // Leader rows never get the exclude button, so a leader can never exclude row 0 or
            // themself.
            if (jeSuisChef && !chef) {
                int bx = x0 + l - 12 - bw;
                int bby = ry + 2;
                int bbh = rh - 5;
                PeonSobre.Etat e = PeonSobre.etat(mx, my, bx, bby, bw, bbh, presse);
                PeonSobre.bouton(ctx, field_22793, bx, bby, bw, bbh,
                    class_2561.method_43471("peon.clan.ui.exclure"), PeonSobre.Genre.DANGER, e);
                String cible = noms[i];
                zones.add(new Zone(bx, bby, bw, bbh, () -> commande("clan exclure " + cible)));
            }
        }

        // La ligne d'effectif, en bas de la carte.
        petit(ctx, class_2561.method_43469(noms.length <= 1
                ? "peon.clan.ui.effectif_un" : "peon.clan.ui.effectif",
                noms.length, 8),
            x0 + 12, y + h - 12, 0xFFB7A7C8, 0.8F);
    }

    // ── L'onglet TRÉSOR : les boutons rapides et la saisie libre ───────────

    private void tresor(class_332 ctx, int mx, int my, int x0, int y, int l, int h) {
        int cy = PeonCadre.carte(ctx, field_22793, x0, y, l, h,
            class_2561.method_43471("peon.clan.ui.tresor"));

        // Le solde, en grand.
        petit(ctx, class_2561.method_43471("peon.clan.ui.solde"), x0 + 12, cy + 2, 0xFFB7A7C8, 0.8F);
        class_2561 solde = PeonUi.bold(class_2561.method_43470(PeonEconomy.fmt(PeonClientState.clanTresor)));
        // Draws the balance at double size from its top-left corner, then restores the matrix.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x0 + 12, cy + 14, 0.0F);
        ctx.method_51448().method_22905(2F, 2F, 1.0F);
        ctx.method_51439(field_22793, solde, 0, 0, 0xFFF7BD57, false);
        ctx.method_51448().method_22909();

        // Les chiffres : ta part versée et ton or.
        int sy = cy + 40;
        PeonCadre.stat(ctx, field_22793, x0 + 12, sy, l - 24,
            class_2561.method_43471("peon.clan.ui.ta_part"),
            class_2561.method_43470(PeonEconomy.fmt(maContribution())), false);
        PeonCadre.stat(ctx, field_22793, x0 + 12, sy + 12, l - 24,
            class_2561.method_43471("peon.clan.ui.ton_or"),
            class_2561.method_43470(PeonEconomy.fmt(PeonClientState.cash)), true);

        PeonSobre.separateur(ctx, x0 + 12, sy + 26, l - 24);

        // ── Les boutons rapides ──
        int qy = sy + 34;
        int qh = 18;
        int qw = (l - 24 - 8) / 3;
        // Floored so "all" sends a whole amount. When cash is below 1, "all" is below 1 and the
        // button stays inactive.
        double tout = Math.floor(PeonClientState.cash);
        double[] montants = { 1_000, 10_000, tout };
        class_2561[] etiquettes = {
            class_2561.method_43470(PeonEconomy.fmt(1_000.0)),
            class_2561.method_43470(PeonEconomy.fmt(10_000.0)),
            class_2561.method_43471("peon.clan.ui.tout"),
        };
        for (int i = 0; i < 3; i++) {
            int bx = x0 + 12 + i * (qw + 4);
            // The 1e-9 margin lets cash that is a rounding error short of the amount still count
            // as enough.
            boolean peut = montants[i] >= 1 && PeonClientState.cash + 1e-9 >= montants[i];
            PeonSobre.Etat e = PeonSobre.etat(mx, my, bx, qy, qw, qh, presse);
            PeonSobre.bouton(ctx, field_22793, bx, qy, qw, qh, etiquettes[i],
                peut ? PeonSobre.Genre.SECONDAIRE : PeonSobre.Genre.INACTIF,
                peut ? e : PeonSobre.Etat.REPOS);
            if (peut) {
                // Exact, because the amounts are whole: two constants and the floored cash.
                long v = (long) montants[i];
                zones.add(new Zone(bx, qy, qw, qh, () -> verse(v)));
            }
        }

        // ── La saisie libre ──
        int fy = qy + qh + 8;
        int fh = 18;
        int vw = 72;
        int fw = l - 24 - vw - 4;
        PeonSobre.champ(ctx, x0 + 12, fy, fw, fh, focus);
        class_2561 ecrit = saisie.isEmpty()
            ? class_2561.method_43471("peon.clan.ui.montant")
            : class_2561.method_43470(saisie + (focus ? "_" : ""));
        ctx.method_51439(field_22793, ecrit, x0 + 18, fy + 5, saisie.isEmpty() ? 0xFF9A8FB0 : 0xFFFFEDBD, false);

        // La valeur saisie, formatée à droite dans le champ dès 1 000.
        double v = saisieValeur();
        // The formatted value appears in the input only from 1 000 up.
        if (v >= 1_000) {
            petitDroite(ctx, class_2561.method_43470(PeonEconomy.fmt(v)),
                x0 + 12 + fw - 6, fy + 6, 0xFFB7A7C8, 0.8F);
        }
        zones.add(new Zone(x0 + 12, fy, fw, fh, () -> focus = true));

        int vx = x0 + l - 12 - vw;
        boolean peutVerser = v >= 1 && PeonClientState.cash + 1e-9 >= v;
        PeonSobre.Etat ev = PeonSobre.etat(mx, my, vx, fy, vw, fh, presse);
        PeonSobre.bouton(ctx, field_22793, vx, fy, vw, fh,
            class_2561.method_43471("peon.clan.ui.verser"),
            peutVerser ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF,
            peutVerser ? ev : PeonSobre.Etat.REPOS);
        if (peutVerser) {
            // v is captured from this frame. It is always whole, since the input holds only
            // digits.
            zones.add(new Zone(vx, fy, vw, fh, () -> verse((long) v)));
        }
    }

    // ── L'onglet CARRIÈRE ──────────────────────────────────────────────────

    private void carriere(class_332 ctx, int mx, int my, int x0, int y, int l, int h) {
        // Called on every frame while this tab is open. The two-second throttle limits the
        // requests.
        demandeBaies();

        int cy = PeonCadre.carte(ctx, field_22793, x0, y, l, h,
            class_2561.method_43471("peon.clan.ui.carriere"));

        double cap = PeonClientState.clanCapacite;
        double debit = PeonClientState.clanDebit;
        double stock = stockPredit();
        // Fill fraction from 0 to 1. It is 0 when the capacity is unknown, which also avoids
        // dividing by zero.
        double part = cap > 0 ? stock / cap : 0;
        // The prediction is capped at exactly the capacity, so the 1e-9 margin only absorbs
        // rounding. With no capacity the hopper is never full.
        boolean pleine = cap > 0 && stock >= cap - 1e-9;

        // Le site, à droite du titre.
        if (PeonClientState.clanSite >= 0) {
            petitDroite(ctx, class_2561.method_43469("peon.clan.ui.site", PeonClientState.clanSite),
                x0 + l - 12, cy - 14, 0xFF9A8FB0, 0.8F);
        }

        petit(ctx, class_2561.method_43471("peon.clan.ui.stock"), x0 + 12, cy + 2, 0xFFB7A7C8, 0.8F);
        class_2561 chiffres = class_2561.method_43470(
            PeonEconomy.fmt(stock) + " / " + PeonEconomy.fmt(cap));
        petitDroite(ctx, PeonUi.bold(chiffres), x0 + l - 12, cy + 2, pleine ? 0xFFE77E66 : 0xFFF7BD57, 0.8F);
        int jy = cy + 12;
        // Quand la tremie est pleine, la jauge passe en couleur d'alerte.
        if (pleine) PeonSobre.jauge(ctx, x0 + 12, jy, l - 24, 10, 1.0, 0xFFE77E66);
        else PeonSobre.jauge(ctx, x0 + 12, jy, l - 24, 10, part);

        // ── Le vidage de la tremie ──
        int vy = jy + 10 + 6;
        int vh = 22;
        int vw = Math.min(160, l - 24);
        class_2561 refus = refusVidage(stock);
        boolean peutVider = refus == null;
        PeonSobre.Etat ev = PeonSobre.etat(mx, my, x0 + 12, vy, vw, vh, presse);
        PeonSobre.bouton(ctx, field_22793, x0 + 12, vy, vw, vh,
            class_2561.method_43471("peon.clan.ui.vider"),
            peutVider ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF,
            peutVider ? ev : PeonSobre.Etat.REPOS);
        if (peutVider) {
            zones.add(new Zone(x0 + 12, vy, vw, vh, this::videLaTremie));
        }
        // Ce qui empêche le vidage se dit dans la ligne ; sinon, le temps avant d'être pleine.
        class_2561 etat = peutVider ? attente(pleine, debit, cap - stock) : refus;
        // When emptying is refused, the line is gold if the stock is at least 1, otherwise grey.
        // When it is allowed: red if full, grey if stopped, light otherwise.
        int teinteEtat = !peutVider ? (stock >= 1 ? 0xFFF7BD57 : 0xFF9A8FB0)
            : pleine ? 0xFFE77E66 : (debit <= 0 ? 0xFF9A8FB0 : 0xFFFFEDBD);
        petit(ctx, etat, x0 + 12 + vw + 4 + 4, vy + 7, teinteEtat, 0.8F);

        // ── Le débit et les engins — en deux colonnes ──
        int sy = vy + vh + 8;
        int cw = (l - 24 - 4) / 2;
        PeonCadre.stat(ctx, field_22793, x0 + 12, sy, cw,
            class_2561.method_43471("peon.clan.ui.debit"),
            class_2561.method_43470(PeonEconomy.fmt(debit)), true);
        PeonCadre.stat(ctx, field_22793, x0 + 12 + cw + 4, sy, cw,
            class_2561.method_43471("peon.clan.ui.engins"),
            class_2561.method_43470(String.valueOf(niveauxCumules())), false);

        // Ma baie dans la carrière du clan : sa profondeur creusée, ou épuisée.
        if (PeonClientState.baiesSite >= 0
                && PeonClientState.baiesSite == PeonClientState.clanSite
                && field_22787 != null && field_22787.field_1724 != null) {
            int r = PeonClientState.maBaie(field_22787.field_1724.method_7334().getName());
            // An index that is negative or beyond the plot array shows no plot row.
            if (r >= 0 && r < PeonClientState.baiesCreuses.length) {
                int prof = PeonCarrieres.profondeurDe(PeonClientState.baiesCreuses[r]);
                // A depth of 16 counts as exhausted. Below that, the row shows depth / 16.
                boolean epuisee = prof >= 16;
                class_2561 valeur = class_2561.method_43469("peon.clan.baie.n", r + 1).method_27661()
                    .method_10852(class_2561.method_43470("   "))
                    .method_10852(epuisee
                        ? class_2561.method_43471("peon.clan.baie.epuisee")
                        : class_2561.method_43470(PeonEconomy.fmt(prof)
                            + " / " + PeonEconomy.fmt(16.0)));
                PeonCadre.stat(ctx, field_22793, x0 + 12, sy + 10, l - 24,
                    class_2561.method_43471("peon.clan.baie"), valeur, !epuisee);
            }
        }

        // ── Les boutons du bas ──
        // Aller à la carrière, et les engins.
        int bh = 22;
        int bby = y + h - bh - 8;
        int bw = (l - 24 - 4) / 2;
        int ax = x0 + 12, ex = ax + bw + 4;
        PeonSobre.Etat ea = PeonSobre.etat(mx, my, ax, bby, bw, bh, presse);
        PeonSobre.bouton(ctx, field_22793, ax, bby, bw, bh,
            class_2561.method_43471("peon.clan.ui.aller"),
            peutVider ? PeonSobre.Genre.SECONDAIRE : PeonSobre.Genre.PRIMAIRE, ea);
        zones.add(new Zone(ax, bby, bw, bh, () -> {
            ClientPlayNetworking.send(new PeonNet.Action(32, 0));
            method_25419();     // On ferme l'écran.
        }));
        PeonSobre.Etat ee = PeonSobre.etat(mx, my, ex, bby, bw, bh, presse);
        PeonSobre.bouton(ctx, field_22793, ex, bby, bw, bh,
            class_2561.method_43471("peon.clan.ui.les_engins"),
            PeonSobre.Genre.SECONDAIRE, ee);
        zones.add(new Zone(ex, bby, bw, bh,
            () -> ClientPlayNetworking.send(new PeonNet.Action(34, 0))));
    }

    /** L'état de la tremie : pleine, à l'arrêt, ou le temps avant d'être pleine. */
    private class_2561 attente(boolean pleine, double debit, double reste) {
        if (pleine) return class_2561.method_43471("peon.clan.ui.pleine");
        if (debit <= 0) return class_2561.method_43471("peon.clan.ui.arret");
        // Rounded up so the wait is never shown short. A remaining 10 at a rate of 3 gives 3.33,
        // so 4 s. 3725 s shows as 1 h 2 min, and 125 s as 2 min 5 s.
        long s = (long) Math.ceil(reste / debit);
        return s >= 3600
            ? class_2561.method_43469("peon.clan.ui.plein_h", s / 3600, (s % 3600) / 60)
            : class_2561.method_43469("peon.clan.ui.plein_min", s / 60, s % 60);
    }

    /**
     * Le stock, dérivé entre deux paquets d'état : on connaît le débit et l'instant de la mesure,
     * l'écran n'a pas à attendre le prochain compte rendu.
     * Plafonné à la capacité quand elle est connue.
     */
    private static double stockPredit() {
        double cap = PeonClientState.clanCapacite;
        // A receipt time of 0 or less means no measurement yet. A rate of 0 or less means no
        // growth. In both cases the last stock is shown, capped only when the capacity is
        // positive.
        if (PeonClientState.clanRecu <= 0 || PeonClientState.clanDebit <= 0) {
            return Math.min(PeonClientState.clanStock, cap > 0 ? cap : PeonClientState.clanStock);
        }
        // The measurement time is in milliseconds, so dt is in seconds. For example, a stock of
        // 100, a rate of 2 and a packet 5 s old give 110, capped at the capacity when that is
        // positive.
        double dt = (System.currentTimeMillis() - PeonClientState.clanRecu) / 1000.0;
        double s = PeonClientState.clanStock + PeonClientState.clanDebit * dt;
        return cap > 0 ? Math.min(s, cap) : s;
    }

    /**
     * Pourquoi le vidage n'est pas possible, ou {@code null} s'il l'est :
     * pas de site, pas à la tremie, ou tremie vide.
     */
    private class_2561 refusVidage(double stock) {
        // Checked in this order, so the reason shown is the first that applies.
        if (PeonClientState.clanSite < 0) return class_2561.method_43471("peon.engin.sans_site");
        if (!aLaTremie()) return class_2561.method_43471("peon.engin.loin");
        if (stock < 1) return class_2561.method_43471("peon.engin.tremie_vide");
        return null;
    }

    /** Si je suis dans le monde des carrières, à la tremie du site du clan. */
    private boolean aLaTremie() {
        // Returns false if the client, the player or the world is missing.
        if (field_22787 != null && field_22787.field_1724 != null && field_22787.field_1687 != null) {
            return field_22787.field_1687.method_27983().method_29177().equals(PeonWorlds.CARRIERES)
                && PeonCarrieres.estTremie(field_22787.field_1724.method_24515(),
                    PeonClientState.clanSite);
        }
        return false;
    }

    /** Le total des niveaux des engins du clan. */
    private static int niveauxCumules() {
        int n = 0;
        for (int v : PeonClientState.clanEngins) n += v;
        return n;
    }

    // ── util ───────────────────────────────────────────────────────────────

    private boolean estMoi(String nom) {
        return field_22787 != null && field_22787.field_1724 != null
            && field_22787.field_1724.method_7334().getName().equalsIgnoreCase(nom);
    }

    private boolean jeSuisChef() {
        // An empty leader name never matches, so nobody counts as leader until the name is known.
        return !PeonClientState.clanChef.isEmpty() && estMoi(PeonClientState.clanChef);
    }

    /** Ma contribution — zéro si je ne suis pas dans la liste. */
    private double maContribution() {
        String[] noms = PeonClientState.clanMembres;
        double[] dons = PeonClientState.clanContributions;
        for (int i = 0; i < noms.length && i < dons.length; i++) {
            if (estMoi(noms[i])) return dons[i];
        }
        return 0;
    }

    private double saisieValeur() {
        if (saisie.isEmpty()) return 0;
        try {
            return Double.parseDouble(saisie);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void verse(long montant) {
        // Amounts below 1 send nothing and leave the input untouched.
        if (montant < 1) return;
        commande("clan verser " + montant);
        // Any successful payment, quick buttons included, empties and unfocuses the input.
        saisie = "";
        focus = false;
    }

    /** Vide la tremie, puis redemande aussitôt l'état du clan. */
    private void videLaTremie() {
        ClientPlayNetworking.send(new PeonNet.Action(31, 0));
        demandeA = 0;           // Sans ce reset, la demande tomberait dans la fenêtre d'une seconde.
        demande();
    }

    /** Envoie une commande au serveur. */
    private void commande(String c) {
        // With no connection, the command is dropped silently.
        if (field_22787 != null && field_22787.method_1562() != null) {
            field_22787.method_1562().method_45730(c);
        }
    }

    // ── interaction ────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            presse = true;
            // The input's own zone sets focus again on release. A click anywhere else therefore
            // leaves the input unfocused.
            focus = false;              // Un clic ôte le focus ; le champ le reprend au relâché.
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // Zones are rebuilt on every frame, so a release acts on the layout of the last frame
        // drawn. Only the first zone hit runs. Tabs are added before the tab content, so they win
        // where the two overlap.
        presse = false;
        if (button == 0) {
            for (Zone z : zones) {
                if (z.touche(mx, my)) {
                    PeonSonsUi.clic();
                    z.quoi().run();
                    return true;
                }
            }
        }
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25400(char chr, int mods) {
        // Only digits ever reach the input, so it never holds a sign, a decimal point or an
        // exponent.
        if (focus && chr >= '0' && chr <= '9' && saisie.length() < 13) {
            // A leading zero is swallowed but still reported as handled, so the input never starts
            // with "0". With the 13-digit cap the largest value is 9,999,999,999,999, which is
            // below 2^53, so parsing it as a double and casting to long is exact.
            if (saisie.isEmpty() && chr == '0') return true;
            saisie += chr;
            return true;
        }
        return super.method_25400(chr, mods);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (focus) {
            if (key == 259) {           // Backspace
                if (!saisie.isEmpty()) saisie = saisie.substring(0, saisie.length() - 1);
                return true;
            }
            if (key == 257 || key == 335) {          // Entrée (même celle du pavé numérique)
                double v = saisieValeur();
                // The same checks as the Pay button, so Enter never sends what the button would
                // refuse.
                if (v >= 1 && PeonClientState.cash + 1e-9 >= v) verse((long) v);
                return true;
            }
            // Escape first clears the input. Only a second press, once focus is gone, reaches the
            // close branch below.
            if (key == 256) {           // Échap : d'abord on lâche, ensuite on ferme
                focus = false;
                saisie = "";
                return true;
            }
            return super.method_25404(key, scan, mods);
        }

        // The key that opens the screen also closes it.
        if (key == 256 || (PeonClient.openKey != null && PeonClient.openKey.method_1417(key, scan))) {
            method_25419();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    // ── Textes réduits ─────────────────────────────────────────────────────

    private void petit(class_332 ctx, class_2561 t, int x, int y, int couleur, float ech) {
        // The push and pop keep the translation and scale from affecting anything drawn
        // afterwards.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0F);
        ctx.method_51448().method_22905(ech, ech, 1.0F);
        ctx.method_51439(field_22793, t, 0, 0, couleur, false);
        ctx.method_51448().method_22909();
    }

    private void petitDroite(class_332 ctx, class_2561 t, int droite, int y, int couleur, float ech) {
        // The width is scaled by ech before subtracting, so the scaled text ends exactly at
        // droite.
        petit(ctx, t, droite - (int) (field_22793.method_27525(t) * ech), y, couleur, ech);
    }
}
