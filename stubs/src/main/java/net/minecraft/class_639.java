// Stand-in for Minecraft's ServerAddress (class_639), 1.21.1: host and port, parsed as vanilla (default port 25565).
package net.minecraft;

/**
 * A port that is not a number leaves the whole text as the host, with port 25565, where
 * Minecraft's parser returns an invalid address instead.
 */
public final class class_639 {
    private final String host;
    private final int port;

    private class_639(String host, int port) { this.host = host; this.port = port; }

    /** parse("host[:port]") */
    public static class_639 method_2950(String address) {
        String a = address.trim();
        int i = a.lastIndexOf(':');
        if (i > 0 && a.indexOf(':') == i) {
            try { return new class_639(a.substring(0, i), Integer.parseInt(a.substring(i + 1))); }
            catch (NumberFormatException e) { return new class_639(a, 25565); }
        }
        return new class_639(a, 25565);
    }

    @Override public String toString() { return host + ":" + port; }
}
