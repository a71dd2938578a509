/*
 * Stand-in for the Realtek DFU SDK's image input stream (shrunk name b.a_2 with the methods
 * GattDfuTask uses): reads one image's data out of an image file (not the vendor's code).
 *
 * The image file is this stand-in's own: one or more images, each a 12-byte header then its
 * data. Header: image id (uint16 LE), version (uint32 LE), data length (uint32 LE), CRC-16 of
 * the data (uint16 LE, as util.CrcUtils computes it).
 */
package com.realsil.sdk.dfu.b;

import com.realsil.sdk.core.logger.ZLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 extends InputStream {
    public static final int HEADER_SIZE = 12;

    private final File file;
    private final long dataOffset;
    private final byte[] header;
    private final int imageId;
    private final int dataLength;
    private InputStream in;
    private int position;

    private a_2(File file, long dataOffset, byte[] header) {
        this.file = file;
        this.dataOffset = dataOffset;
        this.header = header;
        imageId = (header[0] & 0xFF) | ((header[1] & 0xFF) << 8);
        dataLength = (header[6] & 0xFF) | ((header[7] & 0xFF) << 8) | ((header[8] & 0xFF) << 16)
                | ((header[9] & 0xFF) << 24);
    }

    /**
     * The images of the file, each opened at the start of its data; reading stops at the first
     * image whose header or data is cut short. An empty list when the file cannot be read.
     */
    public static List<a_2> readImages(String path) {
        List<a_2> images = new ArrayList<>();
        if (path == null) {
            return images;
        }
        File file = new File(path);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long offset = 0;
            while (offset + HEADER_SIZE <= raf.length()) {
                byte[] header = new byte[HEADER_SIZE];
                raf.seek(offset);
                raf.readFully(header);
                a_2 image = new a_2(file, offset + HEADER_SIZE, header);
                if (image.dataLength < 0 || image.dataOffset + image.dataLength > raf.length()) {
                    ZLogger.w("image " + images.size() + " cut short in " + path);
                    break;
                }
                image.g();
                images.add(image);
                offset = image.dataOffset + image.dataLength;
            }
        } catch (IOException e) {
            ZLogger.w("cannot read image file " + path + ": " + e.getMessage());
        }
        return images;
    }

    /**
     * The 12-byte header.
     */
    public byte[] c() {
        return Arrays.copyOf(header, HEADER_SIZE);
    }

    /**
     * Image id.
     */
    public int e() {
        return imageId;
    }

    /**
     * Goes back to the start of the image data.
     */
    public void g() {
        close();
        try {
            InputStream stream = new BufferedInputStream(new FileInputStream(file));
            long skipped = 0;
            while (skipped < dataOffset) {
                long step = stream.skip(dataOffset - skipped);
                if (step <= 0) {
                    throw new IOException("cannot reach image data");
                }
                skipped += step;
            }
            in = stream;
            position = 0;
        } catch (IOException e) {
            ZLogger.w("cannot open image: " + e.getMessage());
        }
    }

    /**
     * Data bytes not read yet.
     */
    public int i() {
        return dataLength - position;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int a(byte[] buffer) throws IOException {
        return a(buffer, buffer.length);
    }

    /**
     * Reads up to length bytes (fewer at the end of the image); -1 when nothing is left.
     */
    public int a(byte[] buffer, int length) throws IOException {
        return read(buffer, 0, length);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (in == null) {
            throw new IOException("image not open");
        }
        int wanted = Math.min(length, i());
        if (wanted <= 0) {
            return length == 0 ? 0 : -1;
        }
        int total = 0;
        while (total < wanted) {
            int read = in.read(buffer, offset + total, wanted - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        position += total;
        return total > 0 ? total : -1;
    }

    @Override
    public int available() {
        return i();
    }

    @Override
    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                ZLogger.w(e.toString());
            }
            in = null;
        }
    }
}
