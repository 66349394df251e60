/*
 * Wraps an InputStream as an OkHttp request body that copies the stream straight into the
 * connection's sink. A caller builds it through create. OkHttp reads contentType and
 * contentLength, sees isOneShot, and then calls writeTo once, which drains the stream and closes
 * it.
 */
package com.ixdaza.api;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body that streams an InputStream, so a file is uploaded without being read into memory
 * first. Its length is unknown, so OkHttp sends it chunked. The stream can be read only once and
 * is closed after it has been written.
 */
public class InputStreamRequestBody extends RequestBody {

    @Nullable
    private final MediaType contentType;
    private final InputStream inputStream;

    private InputStreamRequestBody(@Nullable MediaType contentType, InputStream inputStream) {
        this.contentType = contentType;
        this.inputStream = inputStream;
    }

    public static RequestBody create(@Nullable MediaType contentType, InputStream inputStream) {
        return new InputStreamRequestBody(contentType, inputStream);
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        // Returning -1 is OkHttp's marker for an unknown length; a real count would mean reading
        // the stream ahead of time.
        return -1;
    }

    /**
     * The stream is drained by the first write, so OkHttp must not write this body again (for
     * example to retry after a failed connection).
     */
    @Override
    public boolean isOneShot() {
        return true;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(inputStream);
        try {
            // writeAll copies until the stream reports its end; an IOException from the stream or
            // the socket still propagates to OkHttp once the finally block has closed the source.
            sink.writeAll(source);
        } finally {
            try {
                source.close();
            } catch (IOException ignored) {
                // The body is written or has already failed; a failing close changes nothing.
            }
        }
    }
}
