// Stand-in for thousandeyes' Focus API (gg.solvenor.eyes.api.Focus): inert.
package gg.solvenor.eyes.api;

public final class Focus {
    private Focus() {}

    public static void sur(String modId) {}
}
