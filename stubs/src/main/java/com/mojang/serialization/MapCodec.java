// Stand-in for DataFixerUpper's MapCodec: a type only (Block#getCodec returns one; nothing decodes through it).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
