package unnamed;

import syreRix.gameMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// shared UI images, loaded when the class is initialized
public final class ImageLoader {

    public static final Image equip;
    public static final Image heraldry;
    public static final Image text;
    public static final Image minishow;
    public static final Image number;
    public static final Image plusMinus;
    public static final Image alpha;  // semi-transparent overlay
    public static final Image combo;
    public static final Image halfBlack;
    public static Image flower;

    // some images are loaded without keeping the result
    static {
        loadImage("/res/itembox.png");
        equip = loadImage("/res/equip.png");
        heraldry = loadImage("/res/heraldry.png");
        loadImage("/res/equiped.png");
        text = loadImage("/res/text.png");
        minishow = loadImage("/res/minishow.png");
        number = loadImage("/res/number.png");
        plusMinus = loadImage("/res/+-.png");
        loadImage("/res/select.png");
        alpha = loadImage("/res/alpha.png");
        combo = loadImage("/res/combo.png");
        halfBlack = loadImage("/res/halfblack.png");
        loadImage("/res/bt_sprites.png");
    }

    /**
     * Swallows every exception and returns null on failure, so callers must allow a null image.
     */
    public static Image loadImage(String path) { // load and return image resource by path
        Image image = null;
        try {

            image = Image.createImage(path);
        } catch (IOException e) { // I/O error
        } catch (Exception e) { // other error
        }
        return image;
    }

    // constructor: load flower sprite tinted with a darker shade of the panel color
    public ImageLoader() {
        // Subtracting 0x303030 darkens each channel by 0x30 as long as no channel of panelColor is
        // below 0x30. 376 is the number of bytes read from the file into the buffer.
        flower = loadTintedImage("/res/flower.png", 376,  gameMIDlet.themeColor - 0x303030);
    }

    /**
     * load a PNG and convert its palette to grayscale
     */
    public final Image loadGrayImage(String path, int length) {
        Image image = null;
        try {
            // open input stream to resource
            InputStream in = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            byte[] imgData = new byte[length];
            // One read() may return fewer bytes than asked for, so it reads until the buffer is
            // full or the file ends. Any bytes not filled stay zero.
            for (int n = 0, r; n < length && (r = dis.read(imgData, n, length - n)) > 0; n += r) {
            }

            // find PLTE chunk and adjust palette colors
            for (int i = 0; i < length - 4; i++) {
                // A PNG chunk is a 4-byte big-endian length, then the 4-byte type, then the data.
                // The palette data therefore starts 4 bytes after the 'P'.
                if (imgData[i] == /* P */80
                        && imgData[i + 1] == /* L */76
                        && imgData[i + 2] == /* T */84
                        && imgData[i + 3] == /* E */69) {
                    // For example, the bytes 00 00 00 30 give 48, which is 16 RGB entries.
                    int paletteLength = (imgData[i - 4] & 0xff) << 24 | (imgData[i - 3] & 0xff) << 16 | (imgData[i - 2] & 0xff) << 8 | imgData[i - 1] & 0xff;

                    byte avg;
                    // R, G, B loop to grayscale
                    for (int p = 0; p < paletteLength / 3; p++) {
                        // Each entry becomes the integer mean of its channels. For example, (255,
                        // 0, 0) becomes (85, 85, 85).
                        avg = (byte) (((imgData[i + p * 3 + 4] & 0xff) + (imgData[i + p * 3 + 5] & 0xff) + (imgData[i + p * 3 + 6] & 0xff)) / 3);
                        imgData[i + p * 3 + 6] = avg;
                        imgData[i + p * 3 + 5] = avg;
                        imgData[i + p * 3 + 4] = avg;
                    }
                    // Only the first PLTE match is changed.
                    break;
                }
            }

            image = Image.createImage(imgData, 0, imgData.length);
            dis.close();
        } catch (IOException ioe) {
            System.out.println(new StringBuffer().append("Image, ").append(path).append(", could not be loaded.").toString());
            System.out.println(ioe.toString());
            return null;
        }
        return image;
    }

    /**
     * load a PNG and fill its whole palette with one color
     */
    public final Image loadTintedImage(String path, int length, int tint) {
        Image image = null;
        byte[] rgb = new byte[3];
        for (int i = 0; i < 3; i++) {
            // The shift is 16, 8, then 0. For example, 0x6A4B2C gives the bytes 6A, 4B and 2C.
            rgb[i] = (byte) (tint >> (2 - i) * 8 & 0xff);   // extract R, G, B bytes
        }

        try {
            // open resource stream
            InputStream in = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            byte[] imgData = new byte[length];
            // read image into buffer, until it is full or the file ends
            for (int n = 0, r; n < length && (r = dis.read(imgData, n, length - n)) > 0; n += r) {
            }
            // find PLTE chunk
            for (int i = 0; i < length - 4; i++) {
                if (imgData[i] == /* P */80
                        && imgData[i + 1] == /* L */76
                        && imgData[i + 2] == /* T */84
                        && imgData[i + 3] == /* E */69) {
                    // get palette length (4 bytes before PLTE)
                    int paletteLength = (imgData[i - 4] & 0xff) << 24 | (imgData[i - 3] & 0xff) << 16 | (imgData[i - 2] & 0xff) << 8 | imgData[i - 1] & 0xff;

                    // replace palette entries with the RGB tint
                    for (int p = 0; p < paletteLength; p += 3) {
                        for (int j = 0; j < 3; j++) {
                            imgData[i + 4 + p + j] = rgb[j];
                        }
                    }
                    break;
                }
            }

            image = Image.createImage(imgData, 0, imgData.length);
            // cleanup
            dis.close();
        } catch (IOException ioe) { // I/O error
            System.out.println(new StringBuffer().append("Image, ").append(path).append(", could not be loaded.").toString());
            System.out.println(ioe.toString());
            return null;
        }
        return image;
    }
}
