// Stand-in for Mixin's @Accessor and @Invoker (applied by Fabric Loader's launch) on the host objects the stand-in makes:
// a subclass of the target implementing the mod's accessor interface, compiled at run time (javax.tools) from the bodies
// given, in the target's package. Without the interface on the class path, a plain target.
package net.fabricmc.loader.impl.launch;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.ToolProvider;

public final class Accesseurs {
    private Accesseurs() {}

    public static <T> T cree(Class<T> cible, String accesseur, String corps) {
        try {
            Class<?> i;
            try {
                i = Class.forName(accesseur, false, cible.getClassLoader());
            } catch (ClassNotFoundException e) {
                return cible.getDeclaredConstructor().newInstance();
            }
            String nom = cible.getSimpleName() + "$Accesseurs";
            Path dir = Files.createTempDirectory("accesseurs"), src = dir.resolve(nom + ".java");
            Files.writeString(src, "package " + cible.getPackageName() + "; public class " + nom + " extends " + cible.getSimpleName()
                    + " implements " + accesseur + " { " + corps + " }");
            String cp = Stream.of(cible, i, it.unimi.dsi.fastutil.objects.ObjectArrayList.class)
                    .map(c -> c.getProtectionDomain().getCodeSource().getLocation().getPath()).collect(Collectors.joining(File.pathSeparator));
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-proc:none", "-cp", cp, "-d", dir.toString(), src.toString()) != 0)
                throw new IllegalStateException("accessor " + accesseur + " does not compile");
            byte[] octets = Files.readAllBytes(dir.resolve(cible.getPackageName().replace('.', '/')).resolve(nom + ".class"));
            try (Stream<Path> w = Files.walk(dir)) { w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
            Class<?> c = MethodHandles.privateLookupIn(cible, MethodHandles.lookup()).defineClass(octets);
            return cible.cast(c.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
