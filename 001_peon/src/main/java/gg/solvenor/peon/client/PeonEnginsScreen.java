/*
 * Draws the clan workshops page from the clan snapshot held in PeonClientState, and sends a buy or
 * upgrade action to the server when a card's button is clicked. Each frame recomputes the
 * three-stage chain through PeonEngins, then lays out the treasury and hopper header, the chain
 * band and five cards. While drawing each card it stores that card's button rectangle and whether
 * the button is enabled in per-card arrays. The mouse-release handler reads those arrays, so a
 * click is tested against the layout of the last frame drawn. Escape or the mod's open key closes
 * the screen.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonClans;
import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonEngins;
import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Ateliers du clan : le débit, la chaîne des trois étapes avec son maillon le plus faible,
 * la rupture éventuelle, puis une carte par engin avec son bouton d'achat ou d'amélioration.
 */
@Environment(EnvType.CLIENT)
public class PeonEnginsScreen extends class_437 {

	/**
	 * One portrait per entry of PeonEngins.IDS, resolved once when the class loads; the array
	 * index is the card index i used throughout the screen.
	 */
	private static final class_2960[] PORTRAITS = new class_2960[5];
	/**
	 * Side of the portrait texture in pixels; the whole 128×128 source is sampled and scaled into
	 * the slot.
	 */
	private static final int SRC = 128;
	static {
		for (int i = 0; i < 5; i++) {
			PORTRAITS[i] = class_2960.method_60655("peon", "textures/gui/engin/" + PeonEngins.IDS[i] + ".png");
		}
	}

	/**
	 * Button rectangles written by the last render. A width of 0 means no button was laid out,
	 * which happens when the player has no clan, and the release handler skips that card.
	 */
	private final int[] bx = new int[5];
	private final int[] by = new int[5];
	private final int[] bw = new int[5];
	private final int[] bh = new int[5];
	/**
	 * Whether each card's button takes a click: below level 10, the local player leads the clan,
	 * and the treasury covers the price.
	 */
	private final boolean[] ouvert = new boolean[5];
	/**
	 * True from a left press until the next release; it only selects the pressed look of the
	 * hovered button.
	 */
	private boolean presse = false;
	private int survole = -1;

	public PeonEnginsScreen() { super(class_2561.method_43471("peon.engin.titre")); }

	@Override public boolean method_25421() { return false; }
	@Override public void method_25420(class_332 ctx, int mx, int my, float delta) { }

	/**
	 * Clamps the stored level to 0..10. A missing index reads as 0, a stored 12 reads as 10 and a
	 * stored -3 reads as 0.
	 */
	private static int niveau(int i) {
		int[] e = PeonClientState.clanEngins;
		return i >= 0 && i < e.length ? Math.max(0, Math.min(10, e[i])) : 0;
	}

	/** Stock extrapolé depuis la dernière réception, plafonné à la capacité. */
	private static double stock() {
		double s = PeonClientState.clanStock;
		if (PeonClientState.clanRecu <= 0 || PeonClientState.clanCapacite <= 0) return s;
		double dt = (System.currentTimeMillis() - PeonClientState.clanRecu) / 1000.0;
		if (dt <= 0) return s;
		return Math.min(PeonClientState.clanCapacite, s + PeonClientState.clanDebit * dt);
	}

	/** Vrai si c'est le joueur local qui commande le clan. */
	private boolean chef() {
		// False while the client or its player is absent. An empty leader name never matches, and
		// the name comparison ignores case.
		if (field_22787 == null || field_22787.field_1724 == null) return false;
		String moi = field_22787.field_1724.method_7334().getName();
		return !PeonClientState.clanChef.isEmpty() && PeonClientState.clanChef.equalsIgnoreCase(moi);
	}

	@Override
	public void method_25394(class_332 ctx, int mx, int my, float delta) {
		// Reset every frame, so the detail bubble only shows for a card under the cursor in this
		// frame.
		survole = -1;
		// corps is the top y of the body area returned by the page frame; everything below is
		// placed relative to it.
		int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
				class_2561.method_43471("peon.engin.titre"),
				class_2561.method_43471("peon.engin.sous"),
				PeonClientState.cash, class_2561.method_43471("peon.engin.aide"));
		int l = PeonCadre.largeur(field_22789, 400, 640);
		int x0 = (field_22789 - l) / 2;

		if (PeonClientState.clanId < 0) {
			// With no clan, all buttons are closed and zero-width, so a release cannot act on
			// rectangles left over from an earlier frame.
			for (int i = 0; i < 5; i++) { ouvert[i] = false; bw[i] = 0; }
			class_2561 rien = class_2561.method_43471("peon.engin.sans_clan_ecran");
			ctx.method_51439(field_22793, PeonUi.bold(rien), x0 + (l - field_22793.method_27525(rien)) / 2, corps + 40, 0xFFB7A7C8, false);
			super.method_25394(ctx, mx, my, delta);
			return;
		}

		int teinte = PeonSobre.opaque(PeonClans.teinteRgb(PeonClientState.clanTeinte));
		// chaine holds each stage's output and faible is the index of the weakest stage. rupture
		// is negative while the chain holds.
		double[] chaine = PeonEngins.chaine(PeonClientState.clanEngins);
		int faible = PeonEngins.maillon(chaine);
		int rompue = PeonEngins.rupture(chaine);
		boolean flotte = false;
		for (int i = 0; i < 5; i++) if (niveau(i) > 0) { flotte = true; break; }
		// Broken only if at least one engine is owned, so a clan with no engines is not shown as
		// broken.
		boolean casse = flotte && rompue >= 0;

		// ── Bandeau : le trésor du clan à droite, l'état de la trémie à gauche ──
		class_2561 tres = PeonUi.bold(class_2561.method_43469("peon.engin.tresor", PeonEconomy.fmt(PeonClientState.clanTresor)));
		// Text width plus 7 px padding on each side; the plate is aligned to the right edge.
		int tw = field_22793.method_27525(tres) + 14;
		PeonKit.plaqueTeintee(ctx, x0 + l - tw, corps, tw, 14, PeonClans.teinteRgb(PeonClientState.clanTeinte), 1f);
		ctx.method_51439(field_22793, tres, x0 + l - tw + 7, corps + 3, 0xFFF3FAFF, false);

		int gauche = x0 + l - tw - 8;
		double st = stock();
		// The 1e-9 tolerance lets an extrapolated stock that rounds just under capacity count as
		// full. A capacity of 0 is never full.
		boolean pleine = PeonClientState.clanCapacite > 0 && st >= PeonClientState.clanCapacite - 1e-9;

		// ── État de la trémie : chaque morceau suit le précédent tant qu'il tient avant le trésor.
		int hx = x0;
		int hy = corps + 3;
		int fin = gauche;
		// Each etat call returns the x for the next item. An item that does not fit before fin is
		// skipped and x stays the same, so a shorter item after it can still appear.
		hx = etat(ctx, PeonUi.bold(class_2561.method_43469("peon.engin.debit_total", PeonEconomy.fmt(PeonClientState.clanDebit))),
				hx, hy, fin, pleine ? 0xFFE77E66 : 0xFFF7BD57, 1.0f);
		if (flotte) {
			hx = etat(ctx, class_2561.method_43469("peon.engin.maillon",
							class_2561.method_43471("peon.engin.etape." + PeonEngins.ETAPE_IDS[faible])),
					hx, hy, fin, casse ? 0xFFE77E66 : 0xFFB7A7C8, 0.75f);
		}
		hx = etat(ctx, class_2561.method_43469("peon.engin.tremie",
						PeonEconomy.fmt(st), PeonEconomy.fmt(PeonClientState.clanCapacite)),
				hx, hy, fin, pleine ? 0xFFE77E66 : 0xFFB7A7C8, 0.75f);
		// L'autonomie n'est affichée que tant que la trémie n'est pas pleine.
		if (!pleine && PeonClientState.clanDebit > 0 && PeonClientState.clanCapacite > 0) {
			// Capacity divided by rate, for example 150 / 2 = 75. It uses the full capacity rather
			// than the current stock.
			hx = etat(ctx, class_2561.method_43469("peon.engin.autonomie",
							PeonEconomy.fmt(PeonClientState.clanCapacite / PeonClientState.clanDebit)),
					hx, hy, fin, 0xFFB7A7C8, 0.75f);
		}
		if (pleine) etat(ctx, PeonUi.bold(class_2561.method_43471("peon.engin.pleine")), hx, hy, fin, 0xFFE77E66, 1.0f);

		// The fill fraction falls back to 0 when capacity is 0, which avoids dividing by zero.
		PeonSobre.jauge(ctx, x0, corps + 16, l, 6, PeonClientState.clanCapacite > 0
				? st / PeonClientState.clanCapacite : 0.0, pleine ? 0xFFE77E66 : 0xFFF7BD57);

		// ── Chaîne : trois apports mis bout à bout, le maillon faible en relief ─────────
		int yBand = corps + 25;
		int bhh = 14;
		int gs = 4;
		// Three segments with two 4 px gaps; the last one takes the remainder. For l = 400: sw =
		// 130 and the third segment starts at x0 + 268 with width 132.
		int sw = (l - 2 * gs) / 3;
		for (int e = 0; e < 3; e++) {
			int sx = x0 + e * (sw + gs);
			int w = e == 2 ? (x0 + l) - sx : sw;
			// The weakest stage is highlighted only when an engine is owned, matching the header.
			boolean bloque = e == faible && flotte;
			if (bloque) PeonSobre.relief(ctx, sx, yBand, w, bhh, 0xFF171413, 0xFFF7BD57, 0xFFB8862E);
			else PeonSobre.creux(ctx, sx, yBand, w, bhh, 0xFF1A1A1E);

			class_2561 ligne = class_2561.method_43469("peon.engin.apport_etape",
					class_2561.method_43471("peon.engin.etape." + PeonEngins.ETAPE_IDS[e]),
					PeonEconomy.fmt(chaine[e]));
			if (bloque) ligne = PeonUi.bold(ligne);
			centre(ctx, ligne, sx, yBand, w, bhh,
					bloque ? (casse ? 0xFFE77E66 : 0xFFFFD98A) : (chaine[e] <= 0 ? 0xFF9A8FB0 : 0xFFB7A7C8));
		}
		int ey = yBand + bhh + 2;
		class_2561 titre = PeonUi.bold(class_2561.method_43471(casse ? "peon.engin.rompue" : "peon.engin.chaine"));
		// Scaled width of the title, used to start the explanation 8 px after it.
		int ew = (int)(field_22793.method_27525(titre) * 0.75f);
		petit(ctx, titre, x0, ey, casse ? 0xFFE77E66 : 0xFFF7BD57, 0.75f);
		// casse implies rompue >= 0, so ETAPE_IDS[rompue] picks the explanation key for the broken
		// stage.
		class_2561 phrase = class_2561.method_43471(casse
				? "peon.engin.rompue_" + PeonEngins.ETAPE_IDS[rompue]
				: "peon.engin.chaine_aide");
		int px2 = x0 + ew + 8;
		// The sentence is drawn only if it fits whole before the right edge; it is never cut.
		if (px2 + field_22793.method_27525(phrase) * 0.75f < x0 + l) {
			petit(ctx, phrase, px2, ey, casse ? 0xFFE77E66 : 0xFFB7A7C8, 0.75f);
		}

		// ── Les cartes : une par engin, portrait, nom, apports et bouton ──────
		int y0 = corps + 52;
		int pasCarte = 3;
		// Height left below the cards' top minus 16 px. It is split into five cards with four 3 px
		// gaps, clamped to 20..78. Example: height 360 with y0 = 92 gives dispo 252 and ch = (252
		// - 12) / 5 = 48.
		int dispo = field_22790 - y0 - 14 - 2;
		int ch = Math.max(20, Math.min(78, (dispo - 4 * pasCarte) / 5));
		// Button width is a quarter of the panel, kept between 96 and 150.
		int brw = Math.max(96, Math.min(150, l / 4));
		boolean jeSuisChef = chef();

		for (int i = 0; i < 5; i++) {
			int y = y0 + i * (ch + pasCarte);
			// Hover spans the whole card, button included; the bubble check below excludes the
			// button.
			boolean hov = mx >= x0 && mx < x0 + l && my >= y && my < y + ch;
			if (hov) survole = i;
			int niv = niveau(i);
			boolean possede = niv > 0;
			PeonKit.carte(ctx, hov ? "bleu" : (possede ? "brun" : "prune"), x0, y, l, ch);
			ctx.method_25294(x0 + 2, y + 2, x0 + 4, y + ch - 2, teinte);

			// Portrait carré, tiré de la texture 128 × 128.
			int ps = Math.min(ch - 6, 56);
			int px = x0 + 6;
			int py = y + (ch - ps) / 2;
			PeonSobre.logement(ctx, px, py, ps, ps);
			ctx.method_25293(PORTRAITS[i], px + 2, py + 2, ps - 4, ps - 4,
					0.0F, 0.0F, SRC, SRC, SRC, SRC);
			if (!possede) ctx.method_25294(px + 2, py + 2, px + ps - 2, py + ps - 2, 0x90000000);

			// Bouton à droite, le prix du prochain niveau juste à sa gauche.
			int hbtn = Math.min(22, ch - 6);
			int yb = y + (ch - hbtn) / 2;
			int xb = x0 + l - brw - 5;
			// Price of the next level, computed from the current level.
			long cout = PeonEngins.prix(i, niv);
			boolean plafond = niv >= 10;
			boolean assez = PeonClientState.clanTresor + 1e-9 >= cout;
			boolean peut = !plafond && jeSuisChef && assez;
			// Written every frame, so the release handler always matches what was just drawn.
			ouvert[i] = peut;
			bx[i] = xb; by[i] = yb; bw[i] = brw; bh[i] = hbtn;

			// finTexte is the right limit for the name-line texts; when not maxed, it moves left
			// past the price label.
			int finTexte = xb - 6;
			if (!plafond) {
				class_2561 prix = class_2561.method_43469("peon.engin.prix", PeonEconomy.fmt(cout));
				int pw = (int)(field_22793.method_27525(prix) * 0.75f);
				petit(ctx, prix, xb - 6 - pw, y + (ch - 6) / 2, assez ? 0xFFF7BD57 : 0xFF9A8FB0, 0.75f);
				finTexte = xb - 10 - pw;
			}

			int tx = px + ps + 6;
			int tl = finTexte - tx;

			// Centres a 17 px block: the name, then the contributions at ty + 11.
			int ty = y + Math.max(2, (ch - 17) / 2);
			class_2561 nom = class_2561.method_43471("peon.engin." + PeonEngins.IDS[i]);
			class_2561 nomB = PeonUi.bold(nom);
			ctx.method_51439(field_22793, nomB, tx, ty, possede ? 0xFFFFEDBD : 0xFF9A8FB0, false);

			// Utile si l'engin apporte quelque chose à l'étape la plus faible : il reçoit alors un badge.
			boolean utile = PeonEngins.apport(i, faible, 1) > 0;

			int apresNom = tx + field_22793.method_27525(nomB) + 6;
			class_2561 nivT = niv > 0
					? class_2561.method_43469("peon.engin.niveau", String.valueOf(niv), String.valueOf(10))
					: class_2561.method_43471("peon.engin.absent");
			int nw = (int)(field_22793.method_27525(nivT) * 0.65f);
			if (utile) {
				class_2561 badge = PeonUi.bold(class_2561.method_43471("peon.engin.repare"));
				int gw = (int)(field_22793.method_27525(badge) * 0.65f);
				// The badge appears only if it fits; the level label is then right-aligned to
				// finTexte if room is left after the name and badge.
				if (apresNom + gw <= finTexte) {
					petit(ctx, badge, apresNom, ty + 2, casse ? 0xFFE77E66 : 0xFFFFD98A, 0.65f);
					apresNom += gw + 6;
				}
			}
			if (apresNom + nw <= finTexte) {
				petit(ctx, nivT, finTexte - nw, ty + 2, possede ? 0xFFB7A7C8 : 0xFF9A8FB0, 0.65f);
			}

			// Les apports de l'engin à son niveau ; pour l'étape faible, la valeur au niveau suivant.
			int ly = ty + 11;
			class_2561 dT = null;
			for (int e = 0; e < 3; e++) {
				// Stages with no contribution at level 1 are skipped. For the weakest stage, the
				// value at the next level is appended after an arrow.
				if (PeonEngins.apport(i, e, 1) <= 0) continue;
				class_2561 morceau = class_2561.method_43469("peon.engin.apport_etape",
						class_2561.method_43471("peon.engin.etape." + PeonEngins.ETAPE_IDS[e]),
						PeonEconomy.fmt(PeonEngins.apport(i, e, niv)));
				if (e == faible && niv < 10) {
					morceau = morceau.method_27661().method_10852(class_2561.method_43470(" → "))
							.method_10852(class_2561.method_43470(PeonEconomy.fmt(PeonEngins.apport(i, e, niv + 1))));
				}
				dT = dT == null ? morceau : dT.method_27661().method_10852(class_2561.method_43470("   ")).method_10852(morceau);
			}
			// Shown when the engine contributes to no stage.
			if (dT == null) dT = class_2561.method_43469("peon.engin.debit_plein", PeonEconomy.fmt(0.0));
			// Trop large, le texte est réduit, jusqu'à 0.55 au plus.
			float de = 0.75f;
			int dw = (int)(field_22793.method_27525(dT) * de);
			// Example: tl = 200 and dw = 300 give 0.75 × 200 / 300 = 0.5, raised to the 0.55
			// floor, so the text can still overflow tl.
			if (dw > tl && dw > 0) { de = Math.max(0.55f, de * tl / dw); dw = (int)(field_22793.method_27525(dT) * de); }
			// Dix pips de niveau devant les apports, seulement s'ils tiennent sur la ligne.
			int pas = 5;
			int rangee = 10 * pas;
			int dx = tx;
			// Pips need 50 px plus a 6 px gap plus the text; otherwise the text starts at tx with
			// no pips.
			if (rangee + 6 + dw <= tl) {
				for (int j = 0; j < 10; j++) {
					ctx.method_25294(tx + j * pas, ly + 1, tx + j * pas + 4, ly + 5, j < niv ? 0xFFF7BD57 : 0xFF171413);
				}
				dx = tx + rangee + 6;
			}
			petit(ctx, dT, dx, ly, utile ? (possede ? 0xFFF7BD57 : 0xFFFFD98A) : (possede ? 0xFFB7A7C8 : 0xFF9A8FB0), de);

			// Le libellé du bouton : l'action, ou la raison du refus.
			boolean survolB = mx >= xb && mx < xb + brw && my >= yb && my < yb + hbtn;
			class_2561 lib;
			// Label priority: max level, then not the leader, then the missing amount, then buy at
			// level 0 or upgrade.
			if (plafond) lib = class_2561.method_43471("peon.engin.bouton_max");
			else if (!jeSuisChef) lib = class_2561.method_43471("peon.engin.bouton_chef");
			else if (!assez) lib = class_2561.method_43469("peon.engin.bouton_manque",
					PeonEconomy.fmt(cout - PeonClientState.clanTresor));
			else lib = class_2561.method_43471(niv == 0 ? "peon.engin.bouton_acheter" : "peon.engin.bouton_ameliorer");
			// The pressed look needs the button to be enabled, the left button held, and the
			// cursor on the button.
			if (peut) PeonKit.bouton(ctx, "or", presse && survolB ? "pressed" : (survolB ? "hover" : "normal"), xb, yb, brw, hbtn);
			else PeonKit.bouton(ctx, "or", "disabled", xb, yb, brw, hbtn);
			centre(ctx, PeonUi.bold(lib), xb, yb, brw, hbtn, peut ? 0xFFF4FBF5 : 0xFF9A8FB0);
		}

		// ── Bulle de détail quand une carte est survolée hors de son bouton.
		boolean surBouton = survole >= 0 && mx >= bx[survole] && mx < bx[survole] + bw[survole]
				&& my >= by[survole] && my < by[survole] + bh[survole];
		if (survole >= 0 && !surBouton) {
			List<class_2561> lignes = bulle(survole, jeSuisChef);
			int large = 0;
			for (class_2561 t : lignes) large = Math.max(large, field_22793.method_27525(t));
			// Décalée vers la gauche pour ne pas recouvrir le bouton.
			int ax = Math.min(mx, x0 + l - brw - 5 - large - 19);
			ctx.method_51434(field_22793, lignes, Math.max(ax, -8), my);
		}

		super.method_25394(ctx, mx, my, delta);
	}

	/** Les lignes de la bulle de détail d'un engin. */
	private List<class_2561> bulle(int i, boolean jeSuisChef) {
		int niv = niveau(i);
		// The weakest stage comes here from the maillon overload that takes the level array
		// directly, not the computed chain.
		int faible = PeonEngins.maillon(PeonClientState.clanEngins);
		List<class_2561> t = new ArrayList<>();
		t.add(class_2561.method_43471("peon.engin." + PeonEngins.IDS[i])
				.method_27661().method_27694(s -> s.method_36139(PeonClans.teinteRgb(PeonClientState.clanTeinte)).method_10982(true)));
		t.add((niv > 0
				? class_2561.method_43469("peon.engin.niveau", String.valueOf(niv), String.valueOf(10))
				: class_2561.method_43471("peon.engin.absent"))
				.method_27661().method_27694(s -> s.method_36139(0xFFFFEDBD)));
		// Un apport par étape touchée ; pour l'étape faible, la valeur au niveau suivant.
		for (int e = 0; e < 3; e++) {
			if (PeonEngins.apport(i, e, 1) <= 0) continue;
			class_2561 ligne = class_2561.method_43469("peon.engin.apport_etape",
					class_2561.method_43471("peon.engin.etape." + PeonEngins.ETAPE_IDS[e]),
					PeonEconomy.fmt(PeonEngins.apport(i, e, niv)));
			if (e == faible && niv < 10) {
				ligne = ligne.method_27661().method_10852(class_2561.method_43470(" → "))
						.method_10852(class_2561.method_43470(PeonEconomy.fmt(PeonEngins.apport(i, e, niv + 1))));
			}
			// A copy of e, because the style lambda needs a variable that does not change.
			int metier = e;
			t.add(ligne.method_27661().method_27694(s -> s.method_36139(
					metier == faible ? 0xFFF7BD57 : 0xFFB7A7C8)));
		}
		// Same test as the card badge: the engine feeds the weakest stage at level 1.
		if (PeonEngins.apport(i, faible, 1) > 0) {
			t.add(class_2561.method_43471("peon.engin.repare")
					.method_27661().method_27694(s -> s.method_36139(0xFFFFD98A).method_10982(true)));
		}
		if (niv < 10) {
			// Mirrors the button logic. A leader with enough funds gets no reason line after the
			// price.
			long cout = PeonEngins.prix(i, niv);
			t.add(class_2561.method_43469("peon.engin.prix", PeonEconomy.fmt(cout))
					.method_27661().method_27694(s -> s.method_36139(0xFFFFD98A)));
			if (!jeSuisChef) {
				t.add(class_2561.method_43471("peon.engin.bouton_chef").method_27661().method_27694(s -> s.method_36139(0xFF9A8FB0)));
			} else if (PeonClientState.clanTresor + 1e-9 < cout) {
				t.add(class_2561.method_43469("peon.engin.bouton_manque", PeonEconomy.fmt(cout - PeonClientState.clanTresor))
						.method_27661().method_27694(s -> s.method_36139(0xFF9A8FB0)));
			}
		} else {
			t.add(class_2561.method_43471("peon.engin.bouton_max").method_27661().method_27694(s -> s.method_36139(0xFF9A8FB0)));
		}
		// Notes propres à certains engins.
		if (i == 1) {
			t.add(class_2561.method_43471("peon.engin.tombereau_note")
					.method_27661().method_27694(s -> s.method_36139(0xFFB7A7C8)));
		}
		if (i == 3) {
			t.add(class_2561.method_43469("peon.engin.precision", String.valueOf(niv))
					.method_27661().method_27694(s -> s.method_36139(0xFFFFD98A)));
			t.add(class_2561.method_43471("peon.engin.precision_note")
					.method_27661().method_27694(s -> s.method_36139(0xFFB7A7C8)));
		}
		if (i == 4) {
			t.add(class_2561.method_43471("peon.engin.colosse_note")
					.method_27661().method_27694(s -> s.method_36139(0xFFB7A7C8)));
		}
		return t;
	}

	/** Ligne d'état de la tremie, et x du suivant — ou x inchangé si elle ne tient pas. */
	private int etat(class_332 ctx, class_2561 t, int x, int y, int fin, int couleur, float ech) {
		// A scale of 0.999 or more is drawn directly; smaller scales go through petit, 1 px lower.
		// The next item starts 10 px after this one.
		int w = (int)(field_22793.method_27525(t) * ech);
		if (x + w > fin) return x;
		if (ech >= 0.999f) ctx.method_51439(field_22793, t, x, y, couleur, false);
		else petit(ctx, t, x, y + 1, couleur, ech);
		return x + w + 10;
	}

	private void petit(class_332 ctx, class_2561 t, int x, int y, int couleur, float ech) {
		// Push, translate, scale, draw at the origin, pop, so the scale does not leak into later
		// draws.
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(x, y, 0.0F);
		ctx.method_51448().method_22905(ech, ech, 1.0F);
		ctx.method_51439(field_22793, t, 0, 0, couleur, false);
		ctx.method_51448().method_22909();
	}

	private void centre(class_332 ctx, class_2561 t, int x, int y, int w, int h, int couleur) {
		int large = field_22793.method_27525(t);
		// Keeps a margin of max(10, w/5) and shrinks text that is too wide, down to 0.6. Example:
		// w = 130 gives place = 104, and 140 px of text gives scale 0.743.
		int place = w - Math.max(10, w / 5);
		float ech = large > place && large > 0 ? Math.max(0.6f, (float) place / large) : 1f;
		ctx.method_51448().method_22903();
		// Vertical centring assumes an 8 px glyph height, scaled.
		ctx.method_51448().method_46416(x + (w - large * ech) / 2f, y + (h - 8f * ech) / 2f, 0.0F);
		ctx.method_51448().method_22905(ech, ech, 1.0F);
		ctx.method_51439(field_22793, t, 0, 0, couleur, false);
		ctx.method_51448().method_22909();
	}

	@Override
	public boolean method_25402(double mx, double my, int b) {
		// Only the left button sets the flag; a release of any button clears it.
		if (b == 0) presse = true;
		return super.method_25402(mx, my, b);
	}

	@Override
	public boolean method_25406(double mx, double my, int b) {
		presse = false;
		if (b == 0) {
			for (int i = 0; i < 5; i++) {
				// Skips cards with no button laid out.
				if (bw[i] <= 0) continue;
				if (mx >= bx[i] && mx < bx[i] + bw[i] && my >= by[i] && my < by[i] + bh[i]) {
					// A disabled button absorbs the click: it plays the refusal sound and sends
					// nothing.
					if (!ouvert[i]) { PeonSonsUi.inactif(); return true; }
					PeonSonsUi.clicPrincipal();
					// Action 30 carries the card index. No local state changes here; new values
					// come from the next clan update.
					ClientPlayNetworking.send(new PeonNet.Action(30, i));
					return true;
				}
			}
		}
		return super.method_25406(mx, my, b);
	}

	@Override
	public boolean method_25404(int key, int scan, int mods) {
		// The open key also closes the screen; it is checked only when it is bound.
		if (key == GLFW.GLFW_KEY_ESCAPE || (PeonClient.openKey != null && PeonClient.openKey.method_1417(key, scan))) {
			method_25419(); return true;
		}
		return super.method_25404(key, scan, mods);
	}
}
