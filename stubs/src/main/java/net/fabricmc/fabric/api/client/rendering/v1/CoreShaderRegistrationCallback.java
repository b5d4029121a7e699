// Stand-in for Fabric API's CoreShaderRegistrationCallback (fabric-rendering-v1). registerAll runs the callbacks
// with a context that reads each program's assets/<ns>/shaders/core/<name>.json through the client's resource manager
// (FileNotFoundException when it is missing, as the game's ShaderProgram), then hands it an inert ShaderProgram kept by id,
// with the uniforms that JSON declares.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_5944;

@FunctionalInterface
public interface CoreShaderRegistrationCallback {
    Event<CoreShaderRegistrationCallback> EVENT = Event.create(l -> ctx -> {
        for (CoreShaderRegistrationCallback c : l) c.registerShaders(ctx);
    });

    /** Stand-in: the programs handed out so far, by id. */
    Map<class_2960, class_5944> PROGRAMMES = new LinkedHashMap<>();

    void registerShaders(RegistrationContext context) throws IOException;

    /** Stand-in: what the game does when it loads its core shaders. */
    static Map<class_2960, class_5944> registerAll() throws IOException {
        EVENT.invoker().registerShaders((id, format, rappel) -> {
            class_2960 json = class_2960.method_60655(id.method_12836(), "shaders/core/" + id.method_12832() + ".json");
            Optional<class_3298> r = class_310.method_1551().method_1478().method_14486(json);
            if (r.isEmpty()) throw new FileNotFoundException(json.toString());
            List<String> uniformes = new ArrayList<>();
            try (InputStreamReader in = new InputStreamReader(r.get().method_14482(), StandardCharsets.UTF_8)) {
                JsonArray a = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("uniforms");
                if (a != null) a.forEach(u -> uniformes.add(u.getAsJsonObject().get("name").getAsString()));
            }
            // The vertex format argument is ignored, and no GLSL is read or compiled; the program
            // is built only from the id and the uniform names in the JSON, unlike the game's
            // ShaderProgram, which compiles its shaders.
            class_5944 p = new class_5944(id.toString(), uniformes);
            PROGRAMMES.put(id, p);
            rappel.accept(p);
        });
        return PROGRAMMES;
    }

    @FunctionalInterface
    interface RegistrationContext {
        void register(class_2960 id, class_293 vertexFormat, Consumer<class_5944> loadCallback) throws IOException;
    }
}
