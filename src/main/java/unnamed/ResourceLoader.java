/*
 * Loads packaged resources by numeric index, where the index picks a path from resourcePaths. It
 * can load that path as an image or open it as a raw stream. readBlock reads exactly
 * bufferSizes[index] bytes into a new array, and any failure returns null rather than throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader implements Refreshable, Closeable, SoundIds, ImageIds, ResourceIndex, Timing, Palette, LookupTables, Layout {
    public static Image loadImage(int index) {
        try {
            return Image.createImage(resourcePaths[index]);
        } catch (Throwable e) {
            return null;
        }
    }

    public final InputStream openStream(int index) {
        return this.getClass().getResourceAsStream(resourcePaths[index]);
    }

    public final byte[] readBlock(int index) {
        byte[] buffer = new byte[bufferSizes[index]];

        try {
            InputStream stream;
            if ((stream = this.openStream(index)) != null) {
                // readFully throws if the resource is shorter than the buffer, which makes this
                // method return null; any bytes beyond the buffer length are left unread.
                new DataInputStream(stream).readFully(buffer);
                stream.close();
                return buffer;
            } else {
                return null;
            }
        } catch (Exception ignored) {
            return null;
        }
    }
}
