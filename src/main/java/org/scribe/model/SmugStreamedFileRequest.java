/*
 * Replaces scribe's in-memory body with a file streamed from disk. addBody ignores the byte array,
 * fixes the length, wraps the connection's output in a ProgressTrackingOutputStream given the
 * length and the observer, copies the file in 8 KB chunks, reports completion, then closes the
 * stream.
 */
package org.scribe.model;

import com.garnolin.api.callbacks.UploadStreamObserver;
import com.garnolin.api.util.ProgressTrackingOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An OAuthRequest whose body is a file, streamed from disk through a ProgressTrackingOutputStream
 * so an observer can follow the upload. It lives in scribe's package because the body is written
 * by scribe's package-private Request.addBody, which only takes a byte array.
 */
public class SmugStreamedFileRequest extends OAuthRequest
{
    private static final int BUFFER_SIZE = 8192;

    private final File mFile;
    private final UploadStreamObserver mObserver;

    /**
     * @param verb     POST or PUT (the verbs scribe sends a body for)
     * @param url      the address to send the file to
     * @param file     the file to send as the body
     * @param observer follows the bytes written, or null
     */
    public SmugStreamedFileRequest(Verb verb, String url, File file, UploadStreamObserver observer)
    {
        super(verb, url);
        mFile = file;
        mObserver = observer;
    }

    @Override
    void addBody(HttpURLConnection connection, byte[] ignored) throws IOException
    {
        long length = mFile.length();
        // Must precede getOutputStream; the connection then sends this exact length instead of
        // buffering the whole body.
        connection.setFixedLengthStreamingMode(length);
        connection.setDoOutput(true);
        ProgressTrackingOutputStream out = new ProgressTrackingOutputStream(connection.getOutputStream());
        out.setExpectedLength(length);
        out.setStreamObserver(mObserver);
        try (InputStream in = new FileInputStream(mFile))
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer))
            {
                out.write(buffer, 0, read);
            }
            // Reached only if every chunk was read and written; on a failure the finally still
            // closes the stream without this call.
            out.allBytesWritten();
        }
        finally
        {
            // Runs after try-with-resources has closed the file.
            out.close();
        }
    }
}
