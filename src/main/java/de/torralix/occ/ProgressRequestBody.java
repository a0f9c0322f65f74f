/*
 * Streams a file into the request sink in chunks of up to 8192 bytes and, after each chunk, tells
 * a ProgressListener what fraction of the file has been written. The reported length is the file
 * size, so for a 20000-byte file full chunks give about 0.41, 0.82 and then 1.0. Progress 0 is
 * always reported before the first read.
 */
package de.torralix.occ;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body of a file that reports how much of it has been written.
 */
class ProgressRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 8192;
    private final MediaType mContentType;
    private final File mFile;
    private final ProgressListener mListener;

    public ProgressRequestBody(MediaType contentType, File file, ProgressListener listener) {
        mContentType = contentType;
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = contentLength();
        long written = 0;
        Source source = Okio.source(mFile);

        try {
            long read;
            mListener.onProgress(mFile, 0f);

            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                // Flushing after each chunk makes progress follow bytes pushed out of the buffer
                // rather than bytes merely copied into it.
                sink.flush();
                // An empty file reports 1 instead of dividing by zero.
                mListener.onProgress(mFile, length > 0 ? (float) written / length : 1f);
            }
        } finally {
            // The file is closed even when reading or writing throws.
            source.close();
        }
    }

    public interface ProgressListener {
        /**
         * @param file The file being written.
         * @param progress Written part, from 0 to 1.
         */
        void onProgress(File file, float progress);
    }
}
