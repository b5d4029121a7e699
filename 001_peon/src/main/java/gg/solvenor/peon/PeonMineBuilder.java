package gg.solvenor.peon;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2443;
import net.minecraft.class_2498;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2768;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3749;
import net.minecraft.class_5819;

/**
 * Construction du monde physique des mines : surface, puits, galeries et leur ambiance.
 */
public final class PeonMineBuilder {
	/** Repères de la surface de la mine (tableaux et vendeur). */
	public static final class_2338 WAREHOUSE_PANEL = new class_2338(18, 0, -9);
	public static final class_2338 ELEVATOR_PANEL = new class_2338(21, 0, -9);
	public static final class_2338 NEW_SHAFT_PANEL = new class_2338(24, 0, -9);
	public static final class_2338 VENDEUR = new class_2338(18, 0, -5);

	public static final int GAL_Z0 = -1; // mur d'entrée
	public static final int GAL_Z1 = 8;  // fond de galerie
	public static final int GAL_H = 3;   // hauteur de galerie
	/** Tableau de chaque galerie, contre le mur d'entrée. */
	public static class_2338 galleryPanel(int i) { return new class_2338(4, galleryY(i) + 1, -2); }

	/** Mobilier posé au sol des galeries. */
	private static final class_2248[] MOBILIER = {
		PeonDecors.DECO_ETABLI_OUTILS, PeonDecors.DECO_SACS_CHARBON, PeonDecors.DECO_RATELIER_PIOCHES,
		PeonDecors.DECO_SEAUX_MINERAIS, PeonDecors.DECO_RESERVE_PLANCHES, PeonDecors.DECO_COFFRE_OUTILLAGE,
		PeonDecors.DECO_ETAGERE_MINERAIS, PeonDecors.DECO_TABOURET_MINEUR, PeonDecors.DECO_ARMOIRE_CASIERS,
		PeonDecors.DECO_LANTERNE_TABLE, PeonDecors.DECO_BARRIERE_CHANTIER, PeonDecors.DECO_LIT_CAMPEMENT,
		PeonDecors.DECO_PALAN_MURAL, PeonDecors.DECO_SACS_CHARBON, PeonDecors.DECO_SEAUX_MINERAIS
	};
	/** Écart vertical entre deux galeries. */
	public static final int PAS = 5;
	/**
	 * Gallery 0 is at y=-5, gallery 1 at -10, and gallery 7 at -40, all relative to the origin.
	 */
	public static int galleryY(int i) { return -5 - PAS * i; }

	/** Profondeur du front de taille en x : stable, lissée entre deux colonnes voisines. */
	public static int fond(int x, int i) {
		int a = PeonBois.hash(x / 2, i, 23) % 5;
		int b = PeonBois.hash(x / 2 + 1, i, 23) % 5;
		int t = Math.floorMod(x, 2);
		// Even columns take the pair value a; odd columns average it with the next pair's, so
		// neighbours differ by at most half a step. If the hash is non-negative, the result lies
		// between 4 and 8.
		return GAL_Z1 - (t == 0 ? a : (a + b) / 2);
	}
	
	/** Hauteur locale de la galerie : basse près du front, parfois plus haute ailleurs. */
	public static int haut(int x, int z, int i, int fond, int gy) {
		if (z >= fond - 1) return 2;
		// A ceiling raised to 4 sits at gy+4 and must stay below y=-1. For gallery 0 (gy=-5) that
		// gives -1 < -1, so gallery 0 never gets the tall spots.
		if (PeonBois.hash(x, z, 29) % 6 == 0 && gy + 3 + 1 < -1)
			return 4;
		return 3;
	}

	private PeonMineBuilder() {}

	public static void build(class_3218 w, class_2338 o, PeonState.Mine m) {
		// vide le volume de surface avant de le reconstruire
		for (int x = -15; x <= 10; x++) for (int z = -9; z <= 9; z++) for (int y = 0; y <= 14; y++) set(w, o, x, y, z, class_2246.field_10124);
		PeonSurface.rase(w, o);
		PeonSurface.voie(w, o);
		// seules les galeries ouvertes sont creusées
		for (int i = 0; i < m.shafts.length; i++)
			if (m.shafts[i] > 0) digGallery(w, o, i);
		// ascenseur non réparé : le puits reste bouché
		if (m.elevatorLvl == 0) PeonSurface.puitsBouche(w, o);
		PeonSurface.oriel(w, o, m);
		PeonSurface.stations(w, o);
		PeonEcran.pose(w, o);
	}

	private static void stairs(class_3218 w, class_2338 o, int x, int y, int z, class_2350 facing) {
	w.method_8501(o.method_10069(x, y, z),
	class_2246.field_10569.method_9564().method_11657(class_2510.field_11571, facing));
	}

private static void trapdoor(class_3218 w, class_2338 o, int x, int y, int z, class_2350 facing) {
	w.method_8501(o.method_10069(x, y, z), class_2246.field_10323.method_9564()
	.method_11657(class_2533.field_11177, facing)
	.method_11657(class_2533.field_11631, true));
	}

/** Lanterne suspendue au plafond. */
private static void hangingLantern(class_3218 w, class_2338 o, int x, int y, int z) {
	w.method_8501(o.method_10069(x, y, z), class_2246.field_16541.method_9564()
	.method_11657(class_3749.field_16545, true));
}

	public static void digGallery(class_3218 w, class_2338 o, int i) {
		// The shaft is a 2x2 column at x 0..1, z 0..1, cleared from y=-1 down to the gallery floor
		// level.
		int gy = galleryY(i);
		// le puits est dégagé jusqu'au niveau de la galerie
		for (int y = -1; y >= gy; y--)
			for (int x = 0; x <= 1; x++)
				for (int z = 0; z <= 1; z++) set(w, o, x, y, z, class_2246.field_10124);
		// la roche change avec la profondeur de la galerie
		class_2248 sol = PeonRoches.roche(Math.min(i, 7));
		// creusement de la galerie jusqu'au front, avec son sol
		for (int x = 2; x <= 14; x++)
			for (int z = GAL_Z0; z <= fond(x, i); z++) {
				for (int y = gy; y < gy + haut(x, z, i, fond(x, i), gy); y++) set(w, o, x, y, z, class_2246.field_10124);
				set(w, o, x, gy - 1, z, (z >= -1 && z <= 2) ? class_2246.field_9975 : sol);
			}
		// poutres de soutènement, à l'entrée et plus loin si le front le permet
		for (int x = 3; x <= 11; x += 4)
			for (int dz : new int[]{0, 5}) {
				// The far beam (z=4) goes in only where the front reaches z >= 7 in that column.
				if (dz > 0 && fond(x, i) < -1 + dz + 3) continue;
				class_2338 coin = o.method_10069(x, gy, -1 + dz);
				// une seule poutre par emplacement
				if (PeonGeants.ancreProche(w, coin, 1) == null) PeonGeants.pose(w, coin, "poutres_mine", 1);
			}
		deboise(w, o, gy);
		// mobilier au mur d'entrée ou au front selon la colonne
		for (int x = 3; x <= 13; x++) {
			// Furniture goes only in columns 5, 7, 8, 10, 11 and 13. Columns 5, 8 and 13 put it
			// against the entry wall, and the others put it at the front.
			if (x == 4 || x % 3 == 0) continue;
			int z = (x/2) % 2 == 0 ? -1 : fond(x, i);
			// The list holds 15 entries, with two pieces listed twice so they come up more often.
			// For x=5, i=0: 35 % 15 = 5, which is the tool chest.
			class_2248 piece = MOBILIER[(x * 7 + i * 5) % MOBILIER.length];
			set(w, o, x, gy, z, piece);
		}
		// voie le long de la galerie
		for (int x = 2; x <= 14; x++) w.method_8501(o.method_10069(x, gy, 1), class_2246.field_10167.method_9564()
			.method_11657(class_2443.field_11369, class_2768.field_12674));
		// murs latéraux et plafond dans la roche du niveau
		class_2248 mur = PeonRoches.roche(Math.min(i, 7));
		for (int x = 2; x <= 14; x++) {
			for (int y = gy; y < gy + GAL_H; y++) {
				// The walls stop below y=-1, and a position already holding that block in the
				// entry wall is kept.
				if (y < -1 && !w.method_8320(o.method_10069(x, y, -2)).method_27852(class_2246.field_10037)) {
					set(w, o, x, y, -2, mur);
					set(w, o, x, y, fond(x, i) + 1, mur);
				}
			}
			// The ceiling goes on the first row above the air dug by haut, so it follows the
			// raised and lowered spots.
			if (gy + GAL_H < -1) {
				int fx = fond(x, i);
				for (int z = -1; z <= fx; z++) set(w, o, x, gy + haut(x, z, i, fx, gy), z, mur);
			}
		}
		// filons au mur d'entrée et au front
		for (int x = 5; x <= 13; x += 3) {
			set(w, o, x, gy + 1, -2, PeonRoches.minerai(Math.min(i, 7)));
			if (gy + 2 < -1) set(w, o, x, gy + 2, fond(x, i) + 1, PeonRoches.minerai(Math.min(i, 7)));
			if (x % 2 == 1) set(w, o, x + 1, gy + GAL_H - 1, 0, class_2246.field_10343);
		}
		// échelle dans le puits
		for (int y = gy; y <= -1; y++) w.method_8501(o.method_10069(0, y, 0), class_2246.field_9983.method_9564()
			.method_11657(class_2399.field_11253, class_2350.field_11035));
		// This uses the world random, so the front is redrawn on every dig.
		oreWall(w, o, i, w.method_8409());
		// lanternes suspendues à l'entrée, au front et au milieu une travée sur deux
		for (int x = 4; x <= 13; x += 3) {
			int fx = fond(x, i);
			hangingLantern(w, o, x, gy + GAL_H - 1, 0);
			if (fx - 2 > 0) hangingLantern(w, o, x, gy + GAL_H - 1, fx - 2);
			// The middle lantern goes only at x=7 and x=13. For a front at 8 it hangs at z=3.
			if ((x / 3) % 2 == 0) hangingLantern(w, o, x, gy + GAL_H - 1, (-1 + fx) / 2);
		}
		// la première galerie porte une lanterne, les autres le bureau
		if (i == 0)
			set(w, o, galleryPanel(i).method_10263(), galleryPanel(i).method_10264(), galleryPanel(i).method_10260(), class_2246.field_16541);
		else setPanel(w, o, galleryPanel(i), PeonStations.BUREAU);
	}
	
	/** Retire les planches du plafond : pierre en paroi, air à l'intérieur de la galerie. */
	private static void deboise(class_3218 w, class_2338 o, int gy) {
		class_2248 mur = class_2246.field_10340;
		for (int x = 5; x <= 13; x += 4)
			for (int z = -2; z <= 9; z++) {
				class_2338 q = o.method_10069(x, gy + GAL_H - 1, z);
				// Only blocks of the floor kind on the top row are touched. Past the side walls (z
				// < -1 or z > 8) they become stone, and inside the gallery they become air.
				if (w.method_8320(q).method_27852(class_2246.field_9975))
					w.method_8501(q, (z < GAL_Z0 || z > GAL_Z1) ? mur.method_9564() : class_2246.field_10124.method_9564());
			}
	}

	/** Rebouche en pierre tout le volume des galeries souterraines. */
	public static void efface(class_3218 w, class_2338 o) {
		// galleryY(7)-3 = -43, which reaches two blocks below the floor of gallery 7.
		int fond = galleryY(7) - 3;
		for (int x = -2; x <= 17; x++)
			for (int z = -4; z <= 11; z++)
				for (int y = fond; y <= -1; y++)
					w.method_8501(o.method_10069(x, y, z), class_2246.field_10340.method_9564());
	}

	/** Remet la roche du niveau sur les parois et le plafond de la galerie, et regarnit les filons. */
	public static void reveine(class_3218 w, class_2338 o, int i) {
		int gy = galleryY(i);
		deboise(w, o, gy);
		class_2248 mur = PeonRoches.roche(Math.min(i, 7));
		for (int x = 2; x <= 14; x++) {
			for (int y = gy; y < gy + GAL_H; y++)
				if (y < -1) {
					remplace(w, o, x, y, -2, mur);
					// z=9 is one past the deepest possible front (8), so it lies beyond every
					// column's wall.
					remplace(w, o, x, y, 9, mur);
				}
			if (gy + GAL_H < -1)
				for (int z = GAL_Z0; z <= GAL_Z1; z++) remplace(w, o, x, gy + GAL_H, z, mur);
		}
		for (int x = 5; x <= 13; x += 3)
			remplace(w, o, x, gy + 1, -2, PeonRoches.minerai(Math.min(i, 7)));
		oreWall(w, o, i, w.method_8409());
	}

	/** Remplace un bloc de pierre par b, sauf s'il est vide ou qu'un joueur le touche. */
	private static void remplace(class_3218 w, class_2338 o, int x, int y, int z, class_2248 b) {
		class_2338 q = o.method_10069(x, y, z);
		class_2680 e = w.method_8320(q);
		// Air is never filled, so a reseal cannot close the open gallery.
		if (e.method_26215()) return;
		for (class_3222 j : w.method_18456())
			if (j.method_5829().method_994(class_238.method_29968(class_243.method_24954(q)).method_1014(0.55))) return;
		// ne remplace que de la pierre
		var s = e.method_26231();
		// "Stone" is judged by the block's sound group, and any of these four counts.
		boolean pierre = s == class_2498.field_11544 || s == class_2498.field_29033
			|| s == class_2498.field_27202 || s == class_2498.field_11529;
		if (!pierre) return;
		w.method_8501(q, b.method_9564());
	}

	/** Pose le front de taille en roche et minerai tirés au hasard, avec ses deux lanternes. */
	public static void oreWall(class_3218 w, class_2338 o, int i, class_5819 r) {
		int p = Math.min(i, 7);
		// The pool weights are 1/3 level ore, 1/3 level rock, and 1/6 each for the neighbouring
		// levels. At p=0 the lower neighbour clamps to 0, so ore 0 fills half the pool.
		class_2248[] pool = { PeonRoches.minerai(Math.max(0, p - 1)), PeonRoches.minerai(p), PeonRoches.minerai(p),
			PeonRoches.minerai(Math.min(7, p + 1)), PeonRoches.roche(p), PeonRoches.roche(p) };
		int gy = galleryY(i);
		int f14 = fond(14, i);
		// The front is drawn at x=15, just past the last dug column, over the depth of column 14.
		for (int y = gy; y < gy + GAL_H; y++)
			for (int z = -1; z <= f14; z++)
				set(w, o, 15, y, z, pool[r.method_43048(pool.length)]);
		set(w, o, 14, gy + GAL_H - 1, -1, class_2246.field_16541);
		set(w, o, 14, gy + GAL_H - 2, f14 - 1, class_2246.field_16541);
	}

	/** Ambiance de chantier : poussière et bruit au front, renouvellement du front, gouttes dans le puits. */
	public static void ambient(class_3218 w, class_2338 o, PeonState.Mine m) {
		class_5819 r = w.method_8409();
		for (int i = 0; i < m.shafts.length; i++) {
			if (m.shafts[i] > 0) {
				int gy = galleryY(i);
				double px = o.method_10263() + 14.5, py = o.method_10264() + gy + 1.2, pz = o.method_10260() + 1.0;
				w.method_14199(class_2398.field_11205, px, py, pz, 6, 0.4, 0.4, 0.4, 0.05);
				if (r.method_43048(3) == 0)
					w.method_8396(null, class_2338.method_49637(px, py, pz), class_3417.field_14658,
						class_3419.field_15245, 0.7f, 0.8f + r.method_43057() * 0.4f);
				// One call in four redraws the whole front while the player watches.
				if (r.method_43048(4) == 0) oreWall(w, o, i, r);
			}
		}
		// gouttes le long du puits, jusqu'à la galerie ouverte la plus profonde
		int deepest = 0;
		for (int i = 0; i < m.shafts.length; i++) if (m.shafts[i] > 0) deepest = i;
		// With no open gallery, deepest stays 0. The drop height ranges from gy up to the origin,
		// e.g. from -15 to 0 for gallery 2.
		double ey = o.method_10264() + galleryY(deepest) + r.method_43058() * -galleryY(deepest);
		w.method_14199(class_2398.field_29644,
			o.method_10263() + 1.0, ey, o.method_10260() + 1.0, 3, 0.3, 1.2, 0.3, 0.01);
	}

	private static void set(class_3218 w, class_2338 o, int x, int y, int z, class_2248 b, class_2350.class_2351 a) {
		w.method_8501(o.method_10069(x, y, z), b.method_9564().method_11657(class_2741.field_12496, a));
	}
	private static void set(class_3218 w, class_2338 o, int x, int y, int z, class_2248 b) {
		w.method_8501(o.method_10069(x, y, z), b.method_9564());
	}
	private static void setPanel(class_3218 w, class_2338 o, class_2338 rel, class_2248 b) {
		w.method_8501(o.method_10081(rel), b.method_9564());
	}
}
