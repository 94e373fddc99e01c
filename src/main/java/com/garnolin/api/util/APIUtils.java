/*
 * Percent-encodes text for query values, nested query strings and header values, hashes file
 * content with MD5, and parses the API's date strings. Every encoder funnels into encodeQueryPart,
 * which keeps an allow-list (letters, digits, QUERY_SAFE and optionally non-ASCII), or
 * encodeChars, which escapes only a given set and copies the rest. Both write escapes through
 * appendEscaped as UTF-8 bytes in upper-case hex. All members are static and share no mutable
 * state.
 */
package com.garnolin.api.util;

import com.garnolin.api.APIRequestParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Encoding helpers for query strings, nested query strings and header values, plus file and date
 * helpers used by the API client.
 *
 * Query values are kept in their encoded form: decoding one once gives the value back. Characters
 * that would end or split a value (space, '&', '=', '+', '#', ',', '%') are always encoded, so a
 * comma in an encoded value is always a list separator.
 */
public final class APIUtils
{
    /**
     * Indexed by a 4-bit value; escapes use these upper-case digits, while the MD5 sum is
     * lower-cased afterwards.
     */
    private static final String HEX = "0123456789ABCDEF";

    /** Characters, besides letters and digits, left as they are in a query value. */
    private static final String QUERY_SAFE = "-._~!$'()*;:@/?";

    /** Reserved characters of RFC 3986 (and the space), encoded inside nested values. */
    private static final String RESERVED = ":/?#[]@!$&'()*+,;= ";

    /** Characters that would break a nested query string out of its enclosing value. */
    private static final String NESTED = "%?&=,#+ ";

    /**
     * Tried in order by dateFromString: with zone, with milliseconds and zone, then two forms
     * without a zone, which are read in the default time zone.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    };

    private APIUtils()
    {
    }

    /**
     * Encodes a query name or value, leaving characters beyond ASCII as they are.
     *
     * @param value         the plain value, or null
     * @param keepEncodings true to keep "%XX" escapes already in the value (control values that
     *                      callers pre-encode); false to encode every '%'
     * @return the encoded value, or null for null
     */
    public static String validQueryParamArgPart(String value, boolean keepEncodings)
    {
        return encodeQueryPart(value, keepEncodings, false);
    }

    /**
     * Same as {@link #validQueryParamArgPart}, but characters beyond ASCII are encoded as UTF-8
     * escapes, so the result is plain ASCII.
     */
    public static String validQueryParamArgPartAscii(String value, boolean keepEncodings)
    {
        return encodeQueryPart(value, keepEncodings, true);
    }

    /**
     * Encodes the reserved characters of RFC 3986 (not '%'), for values nested in another value.
     */
    public static String percentEncodeReservedChars(String value)
    {
        // '%' is not in RESERVED, so "50%" passes unchanged here; the next method gives "50%25".
        return encodeChars(value, RESERVED);
    }

    /**
     * Encodes '%' and the reserved characters of RFC 3986.
     */
    public static String percentEncodeReservedCharsAndPercent(String value)
    {
        return encodeChars(value, "%" + RESERVED);
    }

    /**
     * Encodes a query string ("?a=b&c=d") so it can stand inside another query value: decoding
     * the enclosing value once gives it back.
     */
    public static String encodeNestedQueryString(String queryString)
    {
        return encodeChars(queryString, NESTED);
    }

    /**
     * @return the params joined as a query string ("a=b&c=d", values in their encoded form), or
     *         null if there are none
     */
    public static String validQueryParamsFromListAscii(List<APIRequestParam> params)
    {
        // Null and empty both give null, never an empty string.
        if (params == null || params.isEmpty())
        {
            return null;
        }
        StringBuilder query = new StringBuilder();
        for (APIRequestParam param : params)
        {
            // '&' goes only between params, so the result has no leading or trailing separator,
            // e.g. a=1&b=2.
            if (query.length() > 0)
            {
                query.append('&');
            }
            query.append(param.toQueryString());
        }
        return query.toString();
    }

    /**
     * @return the MD5 sum of the file's content in lower-case hex, or null for a null file
     */
    public static String getMD5SumForFile(File file) throws IOException
    {
        if (file == null)
        {
            return null;
        }
        try (InputStream in = new FileInputStream(file))
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks, so the whole file is never held in memory; read returns -1
            // only at end of file.
            for (int read = in.read(buffer); read != -1; read = in.read(buffer))
            {
                md5.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest())
            {
                // Each signed byte is split into two nibbles; the & 0xF mask drops the sign
                // extension of bytes above 0x7F.
                hex.append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
            }
            return hex.toString().toLowerCase(Locale.US);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Wrapped so callers handle a single IOException type for both I/O and digest
            // failures.
            throw new IOException("MD5 not available", e);
        }
    }

    /**
     * Encodes a header value as ASCII: characters beyond ASCII and those a query value encodes
     * become UTF-8 escapes.
     */
    public static String getEncodedHeaderVal(String value)
    {
        // keepEncodings is false here, so a '%' already in the header value becomes %25 instead of
        // being read as an escape.
        return validQueryParamArgPartAscii(value, false);
    }

    /**
     * Reads a date as the API writes them (ISO 8601, e.g. "2019-05-01T12:34:56+00:00").
     *
     * @return the date, or null if the text is null or not a date
     */
    public static Date dateFromString(String text)
    {
        if (text == null)
        {
            return null;
        }
        for (String format : DATE_FORMATS)
        {
            try
            {
                // A new SimpleDateFormat per attempt, since instances keep parse state; parse
                // reads from the start of the text and may ignore the rest, so the date-only
                // format accepts any text starting with a date.
                return new SimpleDateFormat(format, Locale.US).parse(text);
            }
            catch (ParseException | IllegalArgumentException e)
            {
                // try the next format
            }
        }
        return null;
    }

    /**
     * Walks chars in order: allowed ones are copied, everything else is escaped. Example with
     * keepEncodings true and ascii false: "a b%2Fé" gives "a%20b%2Fé"; with ascii true the é
     * becomes %C3%A9, and with keepEncodings false the %2F becomes %252F.
     */
    private static String encodeQueryPart(String value, boolean keepEncodings, boolean ascii)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || QUERY_SAFE.indexOf(c) >= 0 || (c > 127 && !ascii))
            {
                out.append(c);
            }
            else if (c == '%' && keepEncodings && i + 2 < value.length() && isHex(value.charAt(i + 1))
                    && isHex(value.charAt(i + 2)))
            {
                // An escape is kept only when two hex digits follow the '%'; a lone '%' or "%zz"
                // falls through and becomes %25.
                out.append(c);
            }
            else
            {
                // A high surrogate is escaped together with the next char so the pair forms one
                // 4-byte UTF-8 sequence; this branch sees surrogates only when ascii is true.
                int end = Character.isHighSurrogate(c) && i + 1 < value.length() ? i + 2 : i + 1;
                appendEscaped(out, value.substring(i, end));
                // Skips the second char of a pair, since the loop's i++ then lands just past it.
                i = end - 1;
            }
        }
        return out.toString();
    }

    private static String encodeChars(String value, String chars)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (chars.indexOf(c) >= 0)
            {
                // The sets hold only ASCII chars, so each match becomes a single escape, e.g.
                // encodeNestedQueryString("?a=b") gives "%3Fa%3Db".
                appendEscaped(out, String.valueOf(c));
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void appendEscaped(StringBuilder out, String chars)
    {
        for (byte b : chars.getBytes(StandardCharsets.UTF_8))
        {
            out.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
        }
    }

    private static boolean isHex(char c)
    {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
