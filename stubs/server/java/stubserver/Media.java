/*
 * Stand-in for the app's backend server, NOT the real server: placeholder media made at run time
 * (no files shipped). A PNG is one solid shape in one of a few colours with a short label; a WAV is
 * a short sine tone. The name decides colour, shape and pitch, so each URL always gets the same file.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Media {

    private static final Color[] COLOURS = {
            new Color(0xEF5350), new Color(0x42A5F5), new Color(0x66BB6A), new Color(0xFFA726),
            new Color(0xAB47BC), new Color(0x26C6DA), new Color(0xFFCA28), new Color(0x8D6E63)};

    private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

    private static int hash(String name) { return name.hashCode() & 0x7fffffff; }

    byte[] png(String name) throws IOException {
        byte[] b = cache.get("png:" + name);
        if (b != null) return b;
        boolean wide = name.startsWith("banner") || name.startsWith("ad_") || name.startsWith("invite");
        int w = wide ? 750 : 240, h = wide ? 300 : 240, hs = hash(name);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF5F5F5));
        g.fillRect(0, 0, w, h);
        g.setColor(COLOURS[hs % COLOURS.length]);
        int m = Math.min(w, h) / 12;
        if (hs / COLOURS.length % 2 == 0) g.fillRoundRect(m, m, w - 2 * m, h - 2 * m, 3 * m, 3 * m);
        else g.fillOval((w - (h - 2 * m)) / 2, m, h - 2 * m, h - 2 * m);
        String label = name.replace('_', ' ');
        if (label.length() > 14) label = label.substring(0, 14);
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, wide ? 48 : 28));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(label, (w - fm.stringWidth(label)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
        } catch (Throwable noFonts) {
            // a machine without fonts still gets the shape
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        b = out.toByteArray();
        cache.put("png:" + name, b);
        return b;
    }

    byte[] wav(String name) {
        byte[] b = cache.get("wav:" + name);
        if (b != null) return b;
        int rate = 16000;
        boolean longer = name.startsWith("song_") || name.startsWith("story_") || name.startsWith("cartoon");
        int samples = rate * (longer ? 2000 : 600) / 1000;
        double freq = 262 * Math.pow(2, (hash(name) % 12) / 12.0);
        int fade = rate / 50;
        byte[] data = new byte[samples * 2];
        for (int k = 0; k < samples; k++) {
            double env = Math.min(1, Math.min(k, samples - 1 - k) / (double) fade);
            short v = (short) (Math.sin(2 * Math.PI * freq * k / rate) * 12000 * env);
            data[2 * k] = (byte) v;
            data[2 * k + 1] = (byte) (v >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + data.length);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, data.length);
        out.write(data, 0, data.length);
        b = out.toByteArray();
        cache.put("wav:" + name, b);
        return b;
    }

    private static void writeAscii(ByteArrayOutputStream o, String s) {
        for (int k = 0; k < s.length(); k++) o.write(s.charAt(k));
    }

    private static void writeInt(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >> 8);
        o.write(v >> 16);
        o.write(v >> 24);
    }

    private static void writeShort(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >> 8);
    }
}
