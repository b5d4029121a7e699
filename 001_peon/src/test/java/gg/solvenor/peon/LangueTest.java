/*
 * Gathers every translation key the main sources can produce and asserts that both language files
 * define all of them. cles() reads each .java file under src/main/java with its comments removed,
 * then collects keys in three passes. The first takes whole string literals. The second expands
 * each concatenated prefix through a rule table, whose suffixes are pulled from arrays, enums and
 * call patterns in those same sources. The third takes the names of blocks, items and entities
 * registered once the mod's main entry points have run. A prefix that is concatenated in code but
 * has no rule fails the run instead of being skipped.
 */
package gg.solvenor.peon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1747;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

/**
 * Chaque clé de traduction que le code nomme (littérales, familles bâties par concaténation, noms des blocs,
 * objets et entités enregistrés) a son texte dans en_us.json et fr_fr.json. Une clé nouvelle sans texte fait échouer,
 * comme une famille concaténée nouvelle sans règle ci-dessous.
 */
class LangueTest {
    /**
     * A key is one of these namespaces, a dot, then any run of letters, digits, underscore, dot or
     * hyphen; a trailing dot matches too, so concatenation prefixes are caught.
     */
    private static final String CLE = "(?:peon|item\\.peon|block\\.peon|entity\\.peon|key\\.peon|key\\.categories)\\.[A-Za-z0-9_.\\-]*";
    /**
     * Comment-free source by simple class name, filled by cles(); if two files share a name, the
     * last one walked wins.
     */
    private static final Map<String, String> SOURCES = new HashMap<>();
    /**
     * All sources joined, for patterns that don't care which class a key comes from.
     */
    private static String tout;

    /** Le source sans ses commentaires (les chaînes restent). */
    private static String sans(String s) {
        return Pattern.compile("(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*')|//[^\\n]*|/\\*[\\s\\S]*?\\*/").matcher(s)
                .replaceAll(m -> Matcher.quoteReplacement(m.group(1) != null ? m.group(1) : " "));
    }

    /**
     * Empty for an unknown class, so pattern searches find nothing rather than throwing; tableau
     * asserts instead.
     */
    private static String src(String classe) { return SOURCES.getOrDefault(classe, ""); }

    private static List<String> trouve(String texte, String motif) {
        List<String> l = new ArrayList<>();
        // Group 1 of each match, in source order, duplicates kept.
        for (Matcher m = Pattern.compile(motif).matcher(texte); m.find(); ) l.add(m.group(1));
        return l;
    }

    /** Les chaînes d'un tableau : {@code NOM = {…};} ou {@code NOM = new String[]{…};} (imbriqués compris). */
    private static List<String> tableau(String classe, String nom) {
        // The lazy body ends at the first '}' directly followed by ';', so nested arrays flatten
        // into one list of strings; a missing array fails with its class and name.
        Matcher m = Pattern.compile("\\b" + nom + "\\s*=\\s*(?:new String\\[\\]\\s*)?\\{([\\s\\S]*?)\\}\\s*;").matcher(src(classe));
        assertTrue(m.find(), "tableau introuvable : " + classe + "." + nom);
        return trouve(m.group(1), "\"([^\"]*)\"");
    }

    /**
     * Locale.ROOT keeps the lower-casing independent of the machine's locale.
     */
    private static List<String> minuscules(Enum<?>[] v) { return Stream.of(v).map(e -> e.name().toLowerCase(Locale.ROOT)).toList(); }

    /**
     * Inclusive range as strings: nombres(-1, 3) gives -1, 0, 1, 2, 3.
     */
    private static List<String> nombres(int de, int a) { return IntStream.rangeClosed(de, a).mapToObj(String::valueOf).toList(); }

    private static List<String> croise(List<String> a, String... suffixes) {
        // Each element joined with each suffix in turn: croise([a, b], "", "_d") gives a, a_d, b,
        // b_d.
        return a.stream().flatMap(x -> Stream.of(suffixes).map(s -> x + s)).toList();
    }

    static Set<String> cles() throws Exception {
        // Relative to the working directory, so the test must run from the module folder.
        try (Stream<Path> f = Files.walk(Path.of("src/main/java"))) {
            for (Path p : f.filter(x -> x.toString().endsWith(".java")).toList())
                SOURCES.put(p.getFileName().toString().replace(".java", ""), sans(Files.readString(p)));
        }
        tout = String.join("\n", SOURCES.values());
        // Strings passed to property getters or PeonPerms.req can look like keys but are not
        // translated, so pass 1 drops them.
        Set<String> horsCles = new HashSet<>(trouve(tout, "(?:getProperty|getBoolean|getInteger|getLong|PeonPerms\\.req)\\(\\s*\"([^\"]+)\""));
        Set<String> cles = new TreeSet<>();
        // 1. Les littérales entières.
        for (Matcher m = Pattern.compile("\"(" + CLE + ")\"(\\s*\\+)?").matcher(tout); m.find(); ) {
            String k = m.group(1);
            // A literal followed by '+' is left to pass 2, as are literals ending in a dot; the
            // command family is not collected.
            if (m.group(2) == null && !k.endsWith(".") && !horsCles.contains(k) && !k.startsWith("peon.command.")) cles.add(k);
        }
        // Le portail refuse avec une clé et sa ligne « _sous ».
        for (String a : trouve(src("PeonPortail"), "(?:refuse|versParcelle)\\(([^;]*?)\\);"))
            trouve(a, "\"(" + CLE + ")\"").forEach(k -> cles.add(k + "_sous"));
        // 2. Les familles concaténées : chaque préfixe a sa règle, qui tire ses suffixes des tableaux du code.
        List<String> tuto = trouve(src("PeonTuto"), "new Etape\\(\"([a-z_]+)\"");
        // A role id is the string literal that comes right before a 0x argument in a dit(...) call
        // in PeonDialogue.
        List<String> roles = trouve(src("PeonDialogue"), "\\bdit\\([^;]*?\"([a-z_]+)\",\\s*0x");
        List<String> gfx = trouve(src("PeonGraphismesScreen"), "new Effet\\(\"([a-z_]+)\"");
        List<String> etapes = tableau("PeonEngins", "ETAPE_IDS");
        // Keyed by the exact prefix that comes before '+', so item.peon. and item.peon.outil_sig_
        // are separate rules.
        Map<String, List<String>> regles = new HashMap<>();
        regles.put("peon.quete.but.", minuscules(PeonQuetes.But.values()));
        regles.put("peon.grade.", tableau("PeonGrades", "CLES"));
        // Copied into a mutable list because ore, loot objects and consumable ids are added to it
        // further down.
        regles.put("item.peon.", new ArrayList<>(tableau("PeonCaisses", "CLES")));
        regles.put("item.peon.outil_sig_", tableau("PeonOutils", "SIGNATURES"));
        regles.put("peon.filon.", tableau("PeonFilon", "MINERAIS"));
        regles.put("peon.equipe.role.", Stream.of(PeonEquipe.Role.values()).map(r -> r.id).toList());
        regles.put("peon.dialogue.", croise(roles, ".0", ".1", ".2", ".3"));
        regles.put("peon.role.", roles);
        regles.put("peon.pioche.", tableau("PeonPioches", "SLUGS"));
        regles.put("peon.outil.famille.", croise(tableau("PeonOutils", "FAMILLES"), "", ".desc"));
        regles.put("peon.outil.am.", trouve(src("PeonOutils"), "\\ba\\(\"([a-z_0-9]+)\""));
        regles.put("peon.outil.chemin.", tableau("PeonOutils", "CHEMINS"));
        regles.put("peon.tuto.", croise(tuto, "", "_d", "_w", "_p", "_kee"));
        regles.put("peon.rang.", tableau("PeonRangs", "CLES"));
        regles.put("peon.pick.", nombres(0, PeonEconomy.MAX_PICK));
        regles.put("peon.auto.", nombres(0, 2));
        regles.put("peon.chat.", tableau("PeonChat", "ONGLETS"));
        // Mutable, so the lone "bride" suffix can be added.
        List<String> revel = new ArrayList<>(croise(trouve(src("PeonTuto"), "revelation\\(p,\\s*\"([a-z_]+)\""), "", ".sous"));
        revel.add("bride");
        regles.put("peon.revel.", revel);
        regles.put("peon.revel.fin.", nombres(1, 3));
        regles.put("peon.engin.etape.", etapes);
        regles.put("peon.engin.rompue_", etapes);
        regles.put("peon.engin.", tableau("PeonEngins", "IDS"));
        regles.put("peon.catalogue.rayon.", tableau("PeonDomaine", "RAYONS"));
        regles.put("peon.catalogue.maison.", nombres(0, PeonDomaine.MAISONS.length - 1));
        regles.put("peon.gfx.", gfx);
        regles.put("peon.gfx.cout_", trouve(src("PeonGraphismesScreen"), "new Effet\\(\"[a-z_]+\",\\s*\"([a-z_]+)\""));
        regles.put("peon.gfx.q_aide", nombres(-1, 3));
        regles.put("peon.gfx.q", nombres(0, 4));
        regles.put("peon.pause.b", nombres(0, 14));
        // ZONE a ses deux clés à elle (PeonArsenalScreen.phrase), les autres stats la leur.
        regles.put("peon.stat.", minuscules(PeonOutils.Stat.values()).stream().map(s -> s.equals("zone") ? "zone.carre" : s).toList());
        cles.add("peon.stat.zone.croix");
        regles.put("peon.touche.", trouve(src("PeonClient"), "\\blie\\(\"([a-z_]+)\""));
        regles.put("peon.avis.friche_sous_", nombres(1, 3));
        regles.put("peon.contrat.forme.", minuscules(PeonContrats.Forme.values()));
        regles.put("peon.atelier.poste.", nombres(0, PeonAtelier.NB - 1));
        regles.put("peon.atelier.effet.", nombres(0, PeonAtelier.NB - 1));
        regles.put("peon.resp.", croise(nombres(0, 2), ".titre", ".sous", ".nom"));
        regles.put("peon.treuil.mode", croise(nombres(0, 2), "", "_d"));
        // Le sac et la boutique nomment leurs objets par item.peon.<id>.
        regles.get("item.peon.").addAll(trouve(src("PeonButin"), "minerai\\(\"([a-z_]+)\""));
        regles.get("item.peon.").addAll(tableau("PeonButin", "OBJETS"));
        regles.get("item.peon.").addAll(trouve(src("PeonBoutique"), "new Conso\\(\"([a-z_]+)\""));
        // Every prefix followed by '+' anywhere in the sources must have a rule; each of its
        // suffixes then adds a full key.
        for (Matcher m = Pattern.compile("\"(" + CLE + ")\"\\s*\\+").matcher(tout); m.find(); ) {
            List<String> suffixes = regles.get(m.group(1));
            assertNotNull(suffixes, "famille concaténée sans règle dans LangueTest : " + m.group(1));
            suffixes.forEach(s -> cles.add(m.group(1) + s));
        }
        // 3. Les noms de ce que le mod enregistre (un objet de bloc porte le nom du bloc). Les profils Mojang : aucun hôte dehors.
        System.setProperty("peon.mojang.api", "http://127.0.0.1:9");
        System.setProperty("peon.mojang.session", "http://127.0.0.1:9");
        // Running the main entry points registers the blocks, items and entities walked below; the
        // two properties above must be set first.
        FabricLoader.getInstance().invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        noms(cles, "block.peon.", class_7923.field_41175, x -> true);
        noms(cles, "item.peon.", class_7923.field_41178, x -> !(x instanceof class_1747));
        noms(cles, "entity.peon.", class_7923.field_41177, x -> true);
        return cles;
    }

    private static <T> void noms(Set<String> cles, String prefixe, class_2378<T> registre, Function<T, Boolean> garde) {
        // Only ids in the peon namespace that pass garde are added, as prefix plus path.
        for (class_2960 id : registre.method_10235())
            if (id.method_12836().equals("peon") && garde.apply(registre.method_10223(id))) cles.add(prefixe + id.method_12832());
    }

    @Test
    void chaqueCleDuCodeATexteEnAnglaisEtEnFrancais() throws Exception {
        Set<String> cles = cles();
        // Guards the collection itself: a rule-built key, a literal key and more than 800 in all,
        // so a broken source walk cannot pass with a near-empty set.
        assertTrue(cles.contains("peon.pick.0") && cles.contains("peon.ecran.titre") && cles.size() > 800, "relevé : " + cles.size());
        for (String langue : List.of("en_us", "fr_fr")) {
            Set<String> textes;
            // Loaded from the classpath, so the files checked are the resources the build
            // provides.
            try (var in = getClass().getClassLoader().getResourceAsStream("assets/peon/lang/" + langue + ".json")) {
                assertNotNull(in, langue);
                textes = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().keySet();
            }
            // The keys minus those defined, sorted, so the failure lists every missing key in
            // order.
            Set<String> manque = new TreeSet<>(cles);
            manque.removeAll(textes);
            assertTrue(manque.isEmpty(), langue + ".json n'a pas " + manque.size() + " clés : " + manque);
        }
    }
}
