// Stand-in for Minecraft's StringVisitable (class_5348), 1.21.1: styled visit and getString.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** visit(StyledVisitor, Style): hands each plain segment with its effective style; stops at the first non-empty result. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((st, s) -> { sb.append(s); return Optional.empty(); }, class_2583.field_24360);
        return sb.toString();
    }

    /** StringVisitable.StyledVisitor */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
