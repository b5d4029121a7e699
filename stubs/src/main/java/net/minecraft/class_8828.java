// Stand-in for Minecraft's PlainTextContent (class_8828), 1.21.1: a literal string.
package net.minecraft;

import java.util.Optional;

public record class_8828(String comp_737) implements class_7417 {
    @Override public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        return visitor.accept(style, comp_737);
    }
}
