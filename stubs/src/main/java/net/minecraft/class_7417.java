// Stand-in for Minecraft's TextContent (class_7417), 1.21.1: the visit a Text delegates to.
package net.minecraft;

import java.util.Optional;

public interface class_7417 {
    class_7417 field_39004 = new class_7417() { // EMPTY
        @Override public <T> Optional<T> method_27660(class_5348.class_5246<T> v, class_2583 s) { return Optional.empty(); }
        @Override public String toString() { return "empty"; }
    };

    <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style);
}
