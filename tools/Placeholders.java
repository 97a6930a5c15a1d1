// Makes the app's placeholder art: one solid shape each, in a colour that tells the thing and its
// state apart, with a short word that says what it is. It draws nothing else and fetches nothing.
// Run from the project folder: java tools/Placeholders.java
// Writes src/main/res/mipmap-xhdpi/NAME.png at twice each image's size in dp, so the sizes the
// app relies on stay (the remove icon's intrinsic size sets its margins in the section editors).
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Draws every entry of ART as a PNG in src/main/res/mipmap-xhdpi, one pass per entry with nothing
 * shared between passes but the base font and output folder. Each image fills a circle or square
 * in the entry's colour, then shrinks a bold font until the entry's lines fit inside that shape.
 * It picks dark or white text from the fill's luminance, centres the lines, and writes NAME.png.
 */
public class Placeholders {
    /**
     * Colours are 0xRRGGBB without alpha, so new Color(rgb) treats them as fully opaque.
     */
    static final int CONTROL = 0x1565C0, UNSELECTED = 0x607D8B, SELECTED = 0xFF8A00, ON = 0x2E7D32,
            OFF = 0xBDBDBD, STOP = 0xC62828, VIDEO = 0x6A1B9A, IMAGE = 0x00897B, BUSY = 0x00838F, NOTICE = 0xFFB300;

    // name, size in dp, shape (o circle, # square), colour, word ("\n" starts a second line)
    static final Object[][] ART = {
            {"home", 48, 'o', UNSELECTED, "Home"}, {"home_selected", 48, 'o', SELECTED, "Home"},
            {"folder_open", 48, 'o', UNSELECTED, "Files"}, {"folder_open_selected", 48, 'o', SELECTED, "Files"},
            {"settings", 48, 'o', UNSELECTED, "Settings"}, {"settings_selected", 48, 'o', SELECTED, "Settings"},
            {"classic", 48, 'o', UNSELECTED, "Classic"}, {"classic_selected", 48, 'o', SELECTED, "Classic"},
            {"simple_1", 48, 'o', UNSELECTED, "Auto\nface"}, {"simple_1_selected", 48, 'o', SELECTED, "Auto\nface"},
            {"simple_selected", 48, 'o', SELECTED, "Auto\nface"},
            {"simple_2", 48, 'o', UNSELECTED, "Auto\nface 2"}, {"simple_2_selectied", 48, 'o', SELECTED, "Auto\nface 2"},
            {"host", 48, 'o', UNSELECTED, "Host"}, {"host_selected", 48, 'o', SELECTED, "Host"},
            {"projection_1", 48, 'o', UNSELECTED, "Projec-\ntion"}, {"projection_1_selected", 48, 'o', SELECTED, "Projec-\ntion"},
            {"projection_2", 48, 'o', UNSELECTED, "Proj.\nlarge"}, {"projection_2_selected", 48, 'o', SELECTED, "Proj.\nlarge"},
            {"manual", 48, 'o', UNSELECTED, "Manual"}, {"manual_selected", 48, 'o', SELECTED, "Manual"},
            {"ip_cam", 48, 'o', UNSELECTED, "IP cam"}, {"ip_cam_selected", 48, 'o', SELECTED, "IP cam"},
            {"auto_fov", 48, 'o', UNSELECTED, "Auto\nFOV"}, {"auto_fov_selected", 48, 'o', SELECTED, "Auto\nFOV"},
            {"recording_enable", 48, 'o', ON, "Rec"}, {"recording_disabled", 48, 'o', OFF, "Rec"},
            {"stop_recording", 48, '#', STOP, "Stop"},
            {"screenshot_enable", 48, 'o', ON, "Shot"}, {"screenshot_disabled", 48, 'o', OFF, "Shot"},
            {"mute", 48, 'o', STOP, "Mic\noff"}, {"mute_disable", 48, 'o', ON, "Mic"},
            {"display_device_connected", 40, '#', ON, "Display"}, {"display_device_not_detected", 40, '#', OFF, "Display"},
            {"storage_device_connected", 40, '#', ON, "Storage"}, {"storage_device_not_detected", 40, '#', OFF, "Storage"},
            {"keyboard_mouse_connected", 40, '#', ON, "Keys\nmouse"}, {"keyboard_mouse_not_detected", 40, '#', OFF, "Keys\nmouse"},
            {"video_file_icon", 40, '#', VIDEO, "Video"}, {"image_file_icon", 40, '#', IMAGE, "Image"},
            {"delete", 32, 'o', STOP, "Del"},
            {"update_marker", 48, 'o', NOTICE, "Update"},
            {"back", 48, 'o', CONTROL, "Back"},
            {"volume_down", 48, 'o', CONTROL, "Vol \u2212"}, {"volume_up", 48, 'o', CONTROL, "Vol +"},
            {"scan", 48, 'o', CONTROL, "Scan"}, {"password_toggle", 48, 'o', CONTROL, "Show\nhide"},
            {"connecting", 48, 'o', BUSY, "Connect-\ning"}, {"success", 48, 'o', ON, "OK"},
            {"full_screen", 48, '#', CONTROL, "Full"}, {"edit", 48, '#', CONTROL, "Edit"}};

    public static void main(String[] args) throws Exception {
        // Set before any font or graphics call so the tool runs on a machine with no display.
        System.setProperty("java.awt.headless", "true");
        File dejaVu = new File("/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf");
        // Font.createFont yields a font of size 1 and the fallback is size 12, but neither size
        // matters because every measurement uses deriveFont(fontSize).
        Font base = dejaVu.exists() ? Font.createFont(Font.TRUETYPE_FONT, dejaVu) : new Font(Font.SANS_SERIF, Font.BOLD, 12);
        File out = new File("src/main/res/mipmap-xhdpi");
        out.mkdirs();
        for (Object[] a : ART) {
            // Pixels are twice the dp size, the xhdpi scale; for example 48 dp becomes a 96 by 96
            // image.
            int size = 2 * (Integer) a[1], rgb = (Integer) a[3];
            // Any shape character other than 'o' gives a square.
            boolean circle = (Character) a[2] == 'o';
            String[] lines = ((String) a[4]).split("\n");
            // ARGB keeps the pixels outside a circle transparent.
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(rgb));
            if (circle)
                g.fillOval(0, 0, size, size);
            else
                g.fillRect(0, 0, size, size);
            // the largest font whose lines fit inside the shape, at most 0.42 of its height
            float fontSize = 0.42f * size;
            FontMetrics fm;
            double lineHeight, width;
            // Each pass measures at fontSize and only then lowers it by 0.5, so after the loop fm
            // holds the font that passed the test, not the one fontSize now names.
            do {
                fm = g.getFontMetrics(base.deriveFont(fontSize));
                lineHeight = fontSize * 1.05;
                width = 0;
                for (String line : lines)
                    width = Math.max(width, fm.stringWidth(line));
                // The circle test keeps half the text block's diagonal within 0.45 of the size,
                // just inside the radius of 0.5, so the block's corners stay inside the circle.
                // The square test keeps both width and height within 0.88 of the side.
                fontSize -= 0.5f;
            } while (circle ? Math.hypot(width / 2, lines.length * lineHeight / 2) > 0.45 * size
                    : Math.max(width, lines.length * lineHeight) > 0.88 * size);
            // Uses fm's font rather than fontSize, which has already dropped 0.5 below the size
            // that fit.
            g.setFont(fm.getFont());
            // Weights the raw channels by 0.2126, 0.7152 and 0.0722. For NOTICE 0xFFB300 this
            // gives (54.2 + 128.0 + 0) / 255 ≈ 0.71, so the text is dark. For CONTROL 0x1565C0 it
            // gives about 0.36, so the text is white.
            double luminance = (0.2126 * (rgb >> 16 & 255) + 0.7152 * (rgb >> 8 & 255) + 0.0722 * (rgb & 255)) / 255;
            g.setColor(luminance > 0.5 ? new Color(0x212121) : Color.WHITE);
            // Offsets the whole block of lines so it is centred vertically.
            double top = (size - lines.length * lineHeight) / 2;
            for (int i = 0; i < lines.length; i++) {
                // Each line gets a slot of lineHeight. The baseline is placed so that a band of
                // 0.73 times the font size sits centred in that slot.
                double baseline = top + i * lineHeight + (lineHeight + 0.73 * fm.getFont().getSize2D()) / 2;
                // Centres each line horizontally by its own measured width.
                g.drawString(lines[i], (float) (size - fm.stringWidth(lines[i])) / 2, (float) baseline);
            }
            g.dispose();
            // The file name is the entry's name plus .png, and ImageIO replaces any existing file
            // of that name.
            ImageIO.write(image, "png", new File(out, a[0] + ".png"));
        }
    }
}
