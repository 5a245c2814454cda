// Stand-in for the PhotoEditor fork (ja.burhanrashid52.photoeditor): the photo filters, computed on the pixels in software.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

final class Filters {

    private Filters() {
    }

    /** A new bitmap: the source with the filter applied. */
    static Bitmap apply(Bitmap source, PhotoFilter filter) {
        // Each filter here is a software pass over the ARGB pixels with its own fixed settings.
        // The library applies android.media.effect effects on the GPU, so the colours and
        // strengths here need not match its output.
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        switch (filter) {
            case AUTO_FIX: autoFix(px); break;
            case BLACK_WHITE: matrix(px, contrast(gray(), 1.6f)); break;
            case BRIGHTNESS: matrix(px, scale(1.35f, 1.35f, 1.35f)); break;
            case CONTRAST: matrix(px, contrast(identity(), 1.5f)); break;
            case CROSS_PROCESS: crossProcess(px); break;
            case DOCUMENTARY: matrix(px, contrast(gray(), 1.2f)); vignette(px, w, h, 0.7f); break;
            case DUE_TONE: dueTone(px, 0xFFFFEB3B, 0xFF37474F); break;
            case FILL_LIGHT: curve(px, 0.75); break;
            case FISH_EYE: px = fishEye(px, w, h); break;
            case FLIP_VERTICAL: px = flip(px, w, h, false); break;
            case FLIP_HORIZONTAL: px = flip(px, w, h, true); break;
            case GRAIN: grain(px); break;
            case GRAY_SCALE: matrix(px, gray()); break;
            case LOMISH: matrix(px, contrast(saturation(1.4f), 1.3f)); vignette(px, w, h, 0.9f); break;
            case NEGATIVE: matrix(px, new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255}); break;
            case POSTERIZE: posterize(px, 4); break;
            case ROTATE: px = flip(flip(px, w, h, true), w, h, false); break;
            case SATURATE: matrix(px, saturation(1.8f)); break;
            case SEPIA: matrix(px, new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0}); break;
            case SHARPEN: px = sharpen(px, w, h); break;
            case TEMPERATURE: matrix(px, scale(1.15f, 1.0f, 0.85f)); break;
            case TINT: matrix(px, scale(1.1f, 0.85f, 1.1f)); break;
            case VIGNETTE: vignette(px, w, h, 1.0f); break;
            case NONE:
            default:
                break;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static float[] identity() {
        return scale(1, 1, 1);
    }

    private static float[] scale(float r, float g, float b) {
        return new float[]{r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0};
    }

    private static float[] gray() {
        return saturation(0);
    }

    private static float[] saturation(float s) {
        float lr = 0.213f * (1 - s), lg = 0.715f * (1 - s), lb = 0.072f * (1 - s);
        return new float[]{lr + s, lg, lb, 0, 0, lr, lg + s, lb, 0, 0, lr, lg, lb + s, 0, 0};
    }

    /** The given matrix followed by a contrast stretch about mid-grey. */
    private static float[] contrast(float[] m, float c) {
        float[] out = m.clone();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) out[row * 5 + col] *= c;
            out[row * 5 + 4] = out[row * 5 + 4] * c + 128 * (1 - c);
        }
        return out;
    }

    /** Rows r, g, b of a 3x5 colour matrix (last column an offset). */
    private static void matrix(int[] px, float[] m) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            px[i] = Color.argb(Color.alpha(c),
                    clamp(m[0] * r + m[1] * g + m[2] * b + m[4]),
                    clamp(m[5] * r + m[6] * g + m[7] * b + m[9]),
                    clamp(m[10] * r + m[11] * g + m[12] * b + m[14]));
        }
    }

    private static void lut(int[] px, int[] r, int[] g, int[] b) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = Color.argb(Color.alpha(c), r[Color.red(c)], g[Color.green(c)], b[Color.blue(c)]);
        }
    }

    private static void autoFix(int[] px) {
        int lo = 255, hi = 0;
        for (int c : px) {
            int l = (Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c)) / 10;
            lo = Math.min(lo, l);
            hi = Math.max(hi, l);
        }
        if (hi <= lo) return;
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) table[v] = clamp((v - lo) * 255f / (hi - lo));
        lut(px, table, table, table);
    }

    /** Brightens the shadows: a gamma curve below 1. */
    private static void curve(int[] px, double gamma) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) table[v] = clamp((float) (255 * Math.pow(v / 255.0, gamma)));
        lut(px, table, table, table);
    }

    private static void crossProcess(int[] px) {
        int[] r = new int[256], g = new int[256], b = new int[256];
        for (int v = 0; v < 256; v++) {
            double x = v / 255.0;
            // S-curves on red and green, a lifted, flattened blue.
            r[v] = clamp((float) (255 * (x < 0.5 ? 2 * x * x : 1 - 2 * (1 - x) * (1 - x))));
            g[v] = clamp((float) (255 * (x < 0.5 ? 1.6 * x * x + 0.1 * x : 1 - 1.6 * (1 - x) * (1 - x) - 0.1 * (1 - x))));
            b[v] = clamp((float) (255 * (0.25 + 0.5 * x)));
        }
        lut(px, r, g, b);
    }

    private static void dueTone(int[] px, int light, int dark) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float l = (Color.red(c) * 0.299f + Color.green(c) * 0.587f + Color.blue(c) * 0.114f) / 255f;
            px[i] = Color.argb(Color.alpha(c),
                    clamp(Color.red(light) * l + Color.red(dark) * (1 - l)),
                    clamp(Color.green(light) * l + Color.green(dark) * (1 - l)),
                    clamp(Color.blue(light) * l + Color.blue(dark) * (1 - l)));
        }
    }

    private static void grain(int[] px) {
        Random random = new Random(7);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int n = random.nextInt(61) - 30;
            px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n));
        }
    }

    private static void posterize(int[] px, int levels) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) table[v] = Math.round(Math.round(v * (levels - 1) / 255f) * 255f / (levels - 1));
        lut(px, table, table, table);
    }

    /** Darkens towards the corners; strength 1 leaves the corners at about a third. */
    private static void vignette(int[] px, int w, int h, float strength) {
        float cx = w / 2f, cy = h / 2f;
        float max = (float) Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                float k = 1 - strength * 0.65f * d * d;
                int i = y * w + x;
                int c = px[i];
                px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) * k), clamp(Color.green(c) * k), clamp(Color.blue(c) * k));
            }
        }
    }

    private static int[] flip(int[] px, int w, int h, boolean horizontal) {
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = horizontal ? px[y * w + (w - 1 - x)] : px[(h - 1 - y) * w + x];
            }
        }
        return out;
    }

    private static int[] fishEye(int[] px, int w, int h) {
        int[] out = new int[px.length];
        float cx = w / 2f, cy = h / 2f;
        float radius = Math.min(cx, cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x - cx) / radius, dy = (y - cy) / radius;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                int sx = x, sy = y;
                if (d < 1 && d > 0) {
                    // Magnifies the middle: a point at distance d is taken from distance d^1.6.
                    float k = (float) Math.pow(d, 1.6) / d;
                    sx = Math.round(cx + dx * k * radius);
                    sy = Math.round(cy + dy * k * radius);
                }
                out[y * w + x] = px[Math.min(h - 1, Math.max(0, sy)) * w + Math.min(w - 1, Math.max(0, sx))];
            }
        }
        return out;
    }

    private static int[] sharpen(int[] px, int w, int h) {
        int[] out = px.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int c = px[i], up = px[i - w], down = px[i + w], left = px[i - 1], right = px[i + 1];
                out[i] = Color.argb(Color.alpha(c),
                        clamp(5 * Color.red(c) - Color.red(up) - Color.red(down) - Color.red(left) - Color.red(right)),
                        clamp(5 * Color.green(c) - Color.green(up) - Color.green(down) - Color.green(left) - Color.green(right)),
                        clamp(5 * Color.blue(c) - Color.blue(up) - Color.blue(down) - Color.blue(left) - Color.blue(right)));
            }
        }
        return out;
    }
}
