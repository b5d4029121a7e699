// Stand-in for Minecraft's DrawContext (class_332), 1.21.1: nothing is drawn; the texts, filled rectangles and
// textures of a frame are recorded in screen coordinates (through the matrix stack's translation and scale, and
// clipped by the scissor) so that a run can read what a screen or HUD shows and where, and click on it.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_332 {
    /** A text drawn: its characters, top-left corner, width, height and colour, in screen (scaled window) pixels. */
    public record Texte(String texte, int x, int y, int largeur, int hauteur, int couleur) {}
    /** A filled rectangle (x1 < x2, y1 < y2). */
    public record Rect(int x1, int y1, int x2, int y2, int couleur) {}
    /** A texture drawn over a rectangle. */
    public record Image(class_2960 texture, int x1, int y1, int x2, int y2) {}

    private static final List<Texte> TEXTES = new ArrayList<>();
    private static final List<Rect> RECTS = new ArrayList<>();
    private static final List<Image> IMAGES = new ArrayList<>();

    public static List<Texte> textes() { return Collections.unmodifiableList(TEXTES); }
    public static List<Rect> rects() { return Collections.unmodifiableList(RECTS); }
    public static List<Image> images() { return Collections.unmodifiableList(IMAGES); }
    public static void effaceTrace() { TEXTES.clear(); RECTS.clear(); IMAGES.clear(); }

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> ciseaux = new ArrayDeque<>();

    public class_332(class_310 client) { this.client = client; }

    public class_4587 method_51448() { return matrices; }   // getMatrices
    public int method_51421() { return client.method_22683().method_4486(); }   // getScaledWindowWidth
    public int method_51443() { return client.method_22683().method_4502(); }   // getScaledWindowHeight

    /** fill(x1, y1, x2, y2, color) */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int[] a = point(x1, y1), b = point(x2, y2);
        int ax = Math.min(a[0], b[0]), bx = Math.max(a[0], b[0]), ay = Math.min(a[1], b[1]), by = Math.max(a[1], b[1]);
        if (ax < bx && ay < by && visible(ax, ay, bx, by)) RECTS.add(new Rect(ax, ay, bx, by, color));
    }

    /** drawText(TextRenderer, Text, x, y, color, shadow): returns the x after the text. */
    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        return texte(tr, text == null ? "" : text.getString(), x, y, color, shadow);
    }
    public int method_51430(class_327 tr, class_5481 text, int x, int y, int color, boolean shadow) {
        return texte(tr, class_5225.texte(text), x, y, color, shadow);
    }
    public int method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        return texte(tr, text == null ? "" : text, x, y, color, shadow);
    }
    public int method_35720(class_327 tr, class_5481 text, int x, int y, int color) {   // drawTextWithShadow
        return method_51430(tr, text, x, y, color, true);
    }
    public int method_27535(class_327 tr, class_2561 text, int x, int y, int color) {   // drawTextWithShadow
        return method_51439(tr, text, x, y, color, true);
    }

    /** drawTooltip(TextRenderer, List<Text>, x, y): the lines where vanilla puts them (12 px right, 12 px up). */
    public void method_51434(class_327 tr, List<class_2561> lines, int x, int y) {
        // Only the lines are recorded: vanilla also draws a background behind them and moves the
        // box so that it stays on screen.
        for (int i = 0; i < lines.size(); i++) texte(tr, lines.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFFFF, true);
    }

    /** drawTexture(id, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // u, v and the region and texture sizes are ignored; only the rectangle the texture covers
        // is kept.
        image(texture, x, y, width, height);
    }
    /** drawTexture(id, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    public void method_51427(class_1799 stack, int x, int y) {}   // drawItem: nothing recorded

    /** enableScissor(x1, y1, x2, y2), in screen pixels as 1.21.1 takes it: later records outside it are dropped. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] p = ciseaux.peek();
        if (p != null) r = new int[] {Math.max(r[0], p[0]), Math.max(r[1], p[1]), Math.min(r[2], p[2]), Math.min(r[3], p[3])};
        ciseaux.push(r);
    }
    /**
     * Popping an empty stack does nothing here; vanilla throws an IllegalStateException on
     * underflow.
     */
    public void method_44380() { ciseaux.poll(); }   // disableScissor
    public void method_51452() {}                    // draw

    private int texte(class_327 tr, String s, int x, int y, int color, boolean shadow) {
        int w = tr.method_1727(s);
        int[] a = point(x, y), b = point(x + w, y + 8);
        String lu = s.replaceAll("\u00a7.?", "");   // as read: without formatting codes
        // A shadowed text is recorded once, where vanilla also draws a darker copy one pixel down
        // and to the right.
        if (!lu.isEmpty() && visible(a[0], a[1], b[0], b[1])) TEXTES.add(new Texte(lu, a[0], a[1], b[0] - a[0], b[1] - a[1], color));
        return x + w + (shadow ? 1 : 0);
    }

    private void image(class_2960 texture, int x, int y, int width, int height) {
        int[] a = point(x, y), b = point(x + width, y + height);
        if (visible(a[0], a[1], b[0], b[1])) IMAGES.add(new Image(texture, a[0], a[1], b[0], b[1]));
    }

    private int[] point(float x, float y) {
        Matrix4f m = matrices.method_23760().method_23761();
        Vector3f v = m.transformPosition(new Vector3f(x, y, 0));
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    private boolean visible(int x1, int y1, int x2, int y2) {
        int[] c = ciseaux.peek();
        return c == null || x1 < c[2] && x2 > c[0] && y1 < c[3] && y2 > c[1];
    }
}
