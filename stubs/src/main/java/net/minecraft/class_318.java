// Stand-in for Minecraft's ScreenshotRecorder (class_318), 1.21.1: nothing is captured or written; the file name is
// recorded and the callback gets its message, as vanilla's would.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_318 {
    /** Names asked for, in order. */
    public static final List<String> DEMANDES = new ArrayList<>();

    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        // Nothing is saved here, and a null name is recorded as null, where vanilla would make a
        // file name of its own.
        DEMANDES.add(fileName);
        messageReceiver.accept(class_2561.method_43469("screenshot.success", fileName));
    }
}
