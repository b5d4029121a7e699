// Stand-in for DataFixerUpper's DynamicOps: a marker for the serialized form T (the mod passes JsonOps and RegistryOps).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
