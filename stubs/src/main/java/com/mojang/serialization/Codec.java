// Stand-in for DataFixerUpper's Codec: only parse (the mod calls FlatChunkGeneratorConfig.CODEC.parse(ops, json)).
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
