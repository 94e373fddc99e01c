// Part of the stand-in for the app's REST API service (see ApiServer): what an uploaded file's
// own headers tell about it.
package com.garnolin.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an uploaded file's metadata from its own headers, as the stand-in API server keeps it for
 * "!metadata": a PNG's or GIF's size; a JPEG's size and its EXIF camera, lens, exposure, date and
 * GPS values; an MP4's frame size. A file whose headers it does not know gives nothing. It also
 * makes a video's still image.
 */
final class ApiFileInfo
{
    private static final int GPS = 0x10000;

    private ApiFileInfo()
    {
    }

    /** @return the metadata the file's headers hold; empty when none */
    static JSONObject read(byte[] file) throws JSONException
    {
        JSONObject info = new JSONObject();
        ByteBuffer data = ByteBuffer.wrap(file);
        try
        {
            if (file.length > 24 && data.getInt(0) == 0x89504E47)
            {
                size(info, data.getInt(16), data.getInt(20));
            }
            else if (file.length > 10 && data.getInt(0) == 0x47494638)
            {
                data.order(ByteOrder.LITTLE_ENDIAN);
                size(info, data.getShort(6) & 0xFFFF, data.getShort(8) & 0xFFFF);
            }
            else if (file.length > 4 && (data.getShort(0) & 0xFFFF) == 0xFFD8)
            {
                for (int at = 2; at + 4 <= file.length && (file[at] & 0xFF) == 0xFF; )
                {
                    int marker = file[at + 1] & 0xFF;
                    int length = data.getShort(at + 2) & 0xFFFF;
                    if (marker == 0xE1 && at + 10 <= file.length && data.getInt(at + 4) == 0x45786966)
                    {
                        exif(ByteBuffer.wrap(file, at + 10, Math.min(file.length, at + 2 + length) - at - 10).slice(), info);
                    }
                    else if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
                    {
                        size(info, data.getShort(at + 7) & 0xFFFF, data.getShort(at + 5) & 0xFFFF);
                    }
                    at = marker == 0xDA ? file.length : at + 2 + length;
                }
            }
            else if (file.length > 8 && data.getInt(4) == 0x66747970)
            {
                // an MP4: the size of its first track with one (a "tkhd" box, 16.16 fixed point)
                for (int at = 8; at + 8 <= file.length && !info.has("ImageWidth"); at++)
                {
                    int width = at + 4 + (file[at + 4] == 1 ? 88 : 76);
                    if (data.getInt(at) == 0x746B6864 && data.getInt(width) != 0)
                    {
                        size(info, data.getInt(width) >>> 16, data.getInt(width + 4) >>> 16);
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException | IllegalArgumentException e)
        {
            // a cut-off or broken header tells no more than was read
        }
        return info.length() == 0 ? info : info.put("FileSize", file.length);
    }

    /** A video's still image: a plain black PNG frame of the video's size (320 by 240 if unknown). */
    static byte[] frame(byte[] video) throws JSONException
    {
        JSONObject info = read(video);
        int width = info.optInt("ImageWidth", 320);
        int height = info.optInt("ImageHeight", 240);
        // each row: filter type 0 and the row's grey pixels, all 0
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[(width + 1) * height]);
        deflater.finish();
        byte[] pixels = new byte[(width + 1) * height + 1024];
        int length = deflater.deflate(pixels);
        deflater.end();
        ByteBuffer png = ByteBuffer.allocate(8 + 25 + 12 + length + 12);
        png.putLong(0x89504E470D0A1A0AL);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).array());
        chunk(png, "IDAT", Arrays.copyOf(pixels, length));
        chunk(png, "IEND", new byte[0]);
        return png.array();
    }

    private static void chunk(ByteBuffer png, String type, byte[] data)
    {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).putInt((int) crc.getValue());
    }

    private static void size(JSONObject info, int width, int height) throws JSONException
    {
        info.put("ImageWidth", width).put("ImageHeight", height);
    }

    /** The EXIF block (a TIFF structure) of a JPEG's APP1 segment. */
    private static void exif(ByteBuffer tiff, JSONObject info) throws JSONException
    {
        tiff.order(tiff.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        Map<Integer, Object> tags = new HashMap<>();
        readIfd(tiff, tiff.getInt(4), 0, tags, 0);
        String[][] texts = {{"Make", "10f"}, {"Model", "110"}, {"Lens", "a434"}, {"DateTimeOriginal", "9003"},
            {"DateTime", "132"}, {"Software", "131"}, {"Artist", "13b"}, {"Copyright", "8298"}, {"ISO", "8827"},
            {"Orientation", "112"}};
        for (String[] text : texts)
        {
            Object value = tags.get(Integer.parseInt(text[1], 16));
            if (value instanceof String || value instanceof Long)
            {
                info.put(text[0], value);
            }
        }
        double exposure = first(tags.get(0x829A));
        if (exposure > 0)
        {
            info.put("ExposureTime", exposure < 1 ? "1/" + Math.round(1 / exposure) : number(exposure));
        }
        if (first(tags.get(0x829D)) > 0)
        {
            info.put("Aperture", "f/" + number(first(tags.get(0x829D))));
        }
        if (first(tags.get(0x920A)) > 0)
        {
            info.put("FocalLength", number(first(tags.get(0x920A))) + " mm");
        }
        if (tags.get(0x9209) instanceof Long)
        {
            info.put("Flash", ((Long) tags.get(0x9209) & 1) != 0 ? "Fired" : "Did not fire");
        }
        for (String[] gps : new String[][] {{"Latitude", "1", "S"}, {"Longitude", "3", "W"}})
        {
            int ref = GPS + Integer.parseInt(gps[1]);
            if (tags.get(ref + 1) instanceof double[] && ((double[]) tags.get(ref + 1)).length == 3)
            {
                double[] dms = (double[]) tags.get(ref + 1);
                double value = (dms[0] + dms[1] / 60 + dms[2] / 3600) * (gps[2].equals(tags.get(ref)) ? -1 : 1);
                info.put(gps[0], new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).doubleValue());
            }
        }
    }

    /** Reads the tags of an IFD, following the EXIF and GPS IFDs it points to (GPS tags + 0x10000). */
    private static void readIfd(ByteBuffer tiff, int offset, int prefix, Map<Integer, Object> tags, int depth)
    {
        int count = tiff.getShort(offset) & 0xFFFF;
        for (int i = 0; i < count; i++)
        {
            int entry = offset + 2 + 12 * i;
            int tag = tiff.getShort(entry) & 0xFFFF;
            int type = tiff.getShort(entry + 2) & 0xFFFF;
            int n = Math.max(0, Math.min(tiff.getInt(entry + 4), tiff.limit()));
            int unit = type == 3 ? 2 : type == 4 ? 4 : type == 5 || type == 10 ? 8 : 1;
            int at = n * unit > 4 ? tiff.getInt(entry + 8) : entry + 8;
            if (prefix == 0 && depth == 0 && (tag == 0x8769 || tag == 0x8825))
            {
                readIfd(tiff, tiff.getInt(entry + 8), tag == 0x8825 ? GPS : 0, tags, depth + 1);
            }
            else if (type == 2 && n > 0)
            {
                byte[] text = new byte[n];
                tiff.get(at, text);
                tags.put(prefix + tag, new String(text, StandardCharsets.ISO_8859_1).replace("\0", "").trim());
            }
            else if (type == 3 || type == 4)
            {
                tags.put(prefix + tag, type == 3 ? (long) (tiff.getShort(at) & 0xFFFF) : tiff.getInt(at) & 0xFFFFFFFFL);
            }
            else if (type == 5 || type == 10)
            {
                double[] values = new double[Math.min(n, 3)];
                for (int k = 0; k < values.length; k++)
                {
                    int denominator = tiff.getInt(at + 8 * k + 4);
                    values[k] = denominator == 0 ? 0 : (type == 5 ? tiff.getInt(at + 8 * k) & 0xFFFFFFFFL
                            : tiff.getInt(at + 8 * k)) / (double) (type == 5 ? denominator & 0xFFFFFFFFL : denominator);
                }
                tags.put(prefix + tag, values);
            }
        }
    }

    private static double first(Object rational)
    {
        return rational instanceof double[] && ((double[]) rational).length > 0 ? ((double[]) rational)[0] : 0;
    }

    /** 2.8 as "2.8", 50.0 as "50". */
    private static String number(double value)
    {
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
