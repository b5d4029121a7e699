// Stand-in for Minecraft's NativeImage (class_1011), 1.21.1: decoded in Java (ImageIO), no native memory; colours are
// ABGR as vanilla returns them.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final BufferedImage image;

    private class_1011(BufferedImage image) { this.image = image; }

    /** read(InputStream) */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage img = ImageIO.read(stream);
        if (img == null) throw new IOException("not an image");
        return new class_1011(img);
    }

    public int method_4307() { return image.getWidth(); }    // getWidth
    public int method_4323() { return image.getHeight(); }   // getHeight

    /** getColor(x, y): ABGR */
    public int method_4315(int x, int y) {
        int argb = image.getRGB(x, y);
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
    }

    /**
     * Does nothing here, whereas NativeImage.close frees the image's native memory.
     */
    @Override public void close() {}
}
