// Stand-in for Fabric API's ResourceManagerHelper: builtin packs with a resourcepacks/<name>/pack.mcmeta on the class path
// are recorded (id -> activation), others refused (false); default-enabled ones
// are enabled in the client's pack manager, whose resource manager then reads resourcepacks/<name>/ on the class path.
package net.fabricmc.fabric.api.resource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class ResourceManagerHelper {
    /** Builtin resource packs registered, by id. */
    public static final Map<class_2960, ResourcePackActivationType> PACKS = new LinkedHashMap<>();

    private ResourceManagerHelper() {}

    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, class_2561 displayName,
            ResourcePackActivationType activationType) {
        if (ResourceManagerHelper.class.getClassLoader().getResource("resourcepacks/" + id.method_12832() + "/pack.mcmeta") == null
                || PACKS.putIfAbsent(id, activationType) != null) return false;
        if (activationType != ResourcePackActivationType.NORMAL) class_310.method_1551().method_1520().method_29210().add(id.toString());
        return true;
    }
}
