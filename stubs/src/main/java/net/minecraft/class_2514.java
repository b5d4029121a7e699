// Stand-in for Minecraft's AbstractNbtNumber (class_2514), 1.21.1: numeric views with vanilla conversions.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    abstract Number value();

    public long method_10699() { return value().longValue(); }   // longValue
    public int method_10701() { return value().intValue(); }     // intValue
    public byte method_10698() { return value().byteValue(); }   // byteValue
    public double method_10697() { return value().doubleValue(); } // doubleValue
    public float method_10700() { return value().floatValue(); } // floatValue

    @Override public class_2520 method_10707() { return this; }
    /**
     * Boxed values are compared, so NaN equals NaN and 0.0 differs from -0.0, unlike Minecraft's
     * == comparison.
     */
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((class_2514) o).value().equals(value()); }
    @Override public int hashCode() { return value().hashCode(); }
    @Override public String toString() { return value().toString(); }
}
