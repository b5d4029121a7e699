// Stand-in for Minecraft's SoundEvents (class_3417), 1.21.1: the sounds the mod names, inert; each is registered under
// minecraft:<its intermediary field name> (the vanilla ids are not needed: nothing is played).
package net.minecraft;

/**
 * Each constant comes from ref, which builds a sound event whose id is its own field name and
 * registers it in class_7923.field_41172 during class loading; the class_3414 fields keep only the
 * value of that entry, and the rest keep the registered entry itself.
 */
public final class class_3417 {
    private class_3417() {}

    public static final class_3414 field_14559 = of("field_14559");
    public static final class_3414 field_14574 = of("field_14574");
    public static final class_3414 field_14609 = of("field_14609");
    public static final class_3414 field_14627 = of("field_14627");
    public static final class_3414 field_14658 = of("field_14658");
    public static final class_3414 field_14702 = of("field_14702");
    public static final class_3414 field_14703 = of("field_14703");
    public static final class_3414 field_14706 = of("field_14706");
    public static final class_3414 field_14709 = of("field_14709");
    public static final class_3414 field_14783 = of("field_14783");
    public static final class_3414 field_14785 = of("field_14785");
    public static final class_3414 field_14833 = of("field_14833");
    public static final class_3414 field_14891 = of("field_14891");
    public static final class_3414 field_14917 = of("field_14917");
    public static final class_3414 field_14919 = of("field_14919");
    public static final class_3414 field_15016 = of("field_15016");
    public static final class_3414 field_15026 = of("field_15026");
    public static final class_3414 field_15045 = of("field_15045");
    public static final class_3414 field_15102 = of("field_15102");
    public static final class_3414 field_15195 = of("field_15195");
    public static final class_3414 field_15197 = of("field_15197");
    public static final class_3414 field_15211 = of("field_15211");
    public static final class_3414 field_15219 = of("field_15219");
    public static final class_3414 field_16865 = of("field_16865");
    public static final class_3414 field_20605 = of("field_20605");
    public static final class_3414 field_24061 = of("field_24061");
    public static final class_3414 field_24065 = of("field_24065");
    public static final class_3414 field_26942 = of("field_26942");
    public static final class_3414 field_26980 = of("field_26980");
    public static final class_3414 field_28035 = of("field_28035");
    public static final class_3414 field_28973 = of("field_28973");
    public static final class_3414 field_43154 = of("field_43154");
    public static final class_6880.class_6883<class_3414> field_14624 = ref("field_14624");
    public static final class_6880.class_6883<class_3414> field_14725 = ref("field_14725");
    public static final class_6880.class_6883<class_3414> field_14793 = ref("field_14793");
    public static final class_6880.class_6883<class_3414> field_14989 = ref("field_14989");
    public static final class_6880.class_6883<class_3414> field_15015 = ref("field_15015");
    public static final class_6880.class_6883<class_3414> field_15152 = ref("field_15152");
    public static final class_6880.class_6883<class_3414> field_15204 = ref("field_15204");
    public static final class_6880.class_6883<class_3414> field_18310 = ref("field_18310");
    public static final class_6880.class_6883<class_3414> field_18311 = ref("field_18311");
    public static final class_6880<class_3414> field_14862 = ref("field_14862");

    private static class_3414 of(String name) { return ref(name).comp_349(); }

    private static class_6880.class_6883<class_3414> ref(String name) {
        class_2960 id = class_2960.method_60656(name);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
