/*
 * MakeSeedMedia: draws the small media files of the stand-in server's seed data
 * (stubs/server/data/{board}/media/). Nothing is downloaded; every picture is drawn here.
 * The WebM clip is encoded by vpxenc (Debian package vpx-tools) from frames drawn here; without
 * vpxenc the clip is skipped and the run says so.
 *
 *     java stubs/server/MakeSeedMedia.java stubs/server/data
 *
 * The file names are the tim values the seed threads refer to.
 */

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Draws gradient pictures, each with one translucent shape and a "seed" label, and writes them
 * under the given data folder as PNG, JPEG, an animated GIF and a VP8 WebM. Every image comes from
 * draw. The GIF and WebM frames pass a phase from 0 to 1, so the shape slides rightward across
 * frames. The WebM frames are piped as raw I420 to vpxenc's standard input, and the method waits
 * for vpxenc to exit.
 */
public class MakeSeedMedia {

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/server/data");
        picture(data.resolve("an/media/1700000001001.png"), "png", 320, 240, new Color(0xE07B39), new Color(0x2E5E3A), 0);
        picture(data.resolve("an/media/1700000001002.jpg"), "jpg", 400, 300, new Color(0x87CEEB), new Color(0x4C8C2B), 1);
        animatedGif(data.resolve("an/media/1700000001004.gif"), 64, 64, 6);
        picture(data.resolve("an/media/1700000001008.jpg"), "jpg", 300, 300, new Color(0xC9B18B), new Color(0x6B4F2A), 2);
        picture(data.resolve("an/media/1700000001010.jpg"), "jpg", 240, 320, new Color(0x9FA8DA), new Color(0x283593), 3);
        picture(data.resolve("an/media/1700000001012.png"), "png", 200, 120, new Color(0xFFFFFF), new Color(0x789922), 4);
        picture(data.resolve("diy/media/1700000002001.jpg"), "jpg", 360, 240, new Color(0xB0855B), new Color(0x444444), 5);
        picture(data.resolve("trv/media/1700000003001.png"), "png", 320, 180, new Color(0x4FC3F7), new Color(0xFFF59D), 6);
        picture(data.resolve("trash/media/1700000004001.png"), "png", 160, 160, new Color(0x8E24AA), new Color(0x212121), 7);
        webm(data.resolve("an/media/1700000001006.webm"), 64, 48, 12);
    }

    static BufferedImage draw(int width, int height, Color top, Color bottom, int variant, float phase) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(255, 255, 255, 180));
        int size = Math.min(width, height) / 3;
        int x = (int) ((width - size) * (0.2 + 0.6 * phase));
        int y = height / 2 - size / 2;
        switch (variant % 4) {
            case 0: g.fillOval(x, y, size, size); break;
            case 1: g.fillRect(x, y, size, size); break;
            case 2: g.fillPolygon(new int[]{x, x + size / 2, x + size}, new int[]{y + size, y, y + size}, 3); break;
            default: g.fillRoundRect(x, y, size, size / 2, size / 4, size / 4);
        }
        g.setColor(new Color(0, 0, 0, 90));
        g.drawString("seed " + variant, 6, height - 6);
        g.dispose();
        return image;
    }

    static void picture(Path file, String format, int width, int height, Color top, Color bottom, int variant) throws Exception {
        Files.createDirectories(file.getParent());
        ImageIO.write(draw(width, height, top, bottom, variant, 0.5f), format, file.toFile());
        System.out.println("wrote " + file + " (" + Files.size(file) + " bytes)");
    }

    static void animatedGif(Path file, int width, int height, int frames) throws Exception {
        Files.createDirectories(file.getParent());
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage frame = draw(width, height, new Color(0xFFEB3B), new Color(0xF57C00), 0, i / (float) (frames - 1));
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "15");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                if (i == 0) {
                    IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    // In this NETSCAPE block, sub-block 1 is followed by a little-endian loop
                    // count of 0, which makes viewers repeat the animation endlessly; it is added
                    // to the first frame only.
                    loop.setUserObject(new byte[]{1, 0, 0});
                    extensions.appendChild(loop);
                    root.appendChild(extensions);
                }
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        System.out.println("wrote " + file + " (" + Files.size(file) + " bytes)");
    }

    /** Frames drawn here, turned to I420 and encoded by vpxenc into a VP8 WebM. */
    static void webm(Path file, int width, int height, int frames) throws Exception {
        Files.createDirectories(file.getParent());
        Process process;
        try {
            process = new ProcessBuilder("vpxenc", "--codec=vp8", "--i420", "-w", String.valueOf(width), "-h", String.valueOf(height),
                    "--fps=12/1", "--limit=" + frames, "--target-bitrate=64", "--quiet", "-o", file.toString(), "-")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        } catch (java.io.IOException e) {
            System.out.println("vpxenc not found: " + file + " was not made (apt-get install vpx-tools)");
            return;
        }
        try (OutputStream in = process.getOutputStream()) {
            for (int i = 0; i < frames; i++) {
                BufferedImage frame = draw(width, height, new Color(0x26A69A), new Color(0x004D40), 0, i / (float) (frames - 1));
                in.write(toI420(frame));
            }
        }
        if (process.waitFor() != 0) throw new IllegalStateException("vpxenc failed");
        System.out.println("wrote " + file + " (" + Files.size(file) + " bytes)");
    }

    static byte[] toI420(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // I420 is a full-size Y plane followed by quarter-size U and V planes, so 64x48 gives 3072
        // + 768 + 768 = 4608 bytes. Chroma is taken from the top-left pixel of each 2x2 block.
        byte[] out = new byte[w * h * 3 / 2];
        int uStart = w * h;
        int vStart = uStart + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;
                out[y * w + x] = (byte) clamp((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int index = (y / 2) * (w / 2) + x / 2;
                    out[uStart + index] = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    out[vStart + index] = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                }
            }
        }
        return out;
    }

    static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
