/*
 * Collects multipart parts as pre-rendered header text plus a body, and build() turns them into a
 * RequestBody that writes, for each part, a boundary line, the headers and the body, followed by a
 * closing boundary. One routine, writeFraming, serves both writing and measuring: called without
 * bodies into a scratch buffer, it yields just the framing bytes, which contentLength adds to the
 * summed part lengths. type() may be called before build() to change the multipart subtype, which
 * starts as mixed.
 */
package de.torralix.occ;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;

/**
 * Builds a multipart body whose parts carry only a Content-Disposition header (and a Content-Type
 * for files), without per-part Content-Length headers.
 */
class FixedMultipartBuilder {
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHDASH = {'-', '-'};

    /**
     * A fresh random UUID per builder, so every body built by the same builder shares one
     * boundary.
     */
    private final ByteString mBoundary = ByteString.encodeUtf8(UUID.randomUUID().toString());
    private MediaType mType = MultipartBuilder.MIXED;
    private final List<String> mPartHeaders = new ArrayList<>();
    private final List<RequestBody> mPartBodies = new ArrayList<>();

    public FixedMultipartBuilder() {
    }

    public FixedMultipartBuilder type(MediaType type) {
        if (!"multipart".equals(type.type())) {
            throw new IllegalArgumentException("multipart != " + type);
        }
        mType = type;
        return this;
    }

    public FixedMultipartBuilder addFormDataPart(String name, String value) {
        // A null media type means the check below adds no Content-Type line for plain form fields.
        return addFormDataPart(name, null, RequestBody.create(null, value));
    }

    public FixedMultipartBuilder addFormDataPart(String name, String filename, RequestBody value) {
        StringBuilder headers = new StringBuilder("Content-Disposition: form-data; name=");
        appendQuoted(headers, name);

        if (filename != null) {
            headers.append("; filename=");
            appendQuoted(headers, filename);
        }
        // The header block ends in CRLF here; writeFraming adds a second CRLF, which gives the
        // empty line that separates headers from the body.
        headers.append("\r\n");

        if (value.contentType() != null) {
            headers.append("Content-Type: ").append(value.contentType()).append("\r\n");
        }

        mPartHeaders.add(headers.toString());
        mPartBodies.add(value);
        return this;
    }

    public RequestBody build() {
        if (mPartBodies.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }

        // For example a form-data type becomes "multipart/form-data; boundary=" followed by the
        // UUID.
        final MediaType contentType = MediaType.parse(mType + "; boundary=" + mBoundary.utf8());
        // The lists are copied, so parts added after build() do not change a body that was already
        // built.
        final List<String> headers = new ArrayList<>(mPartHeaders);
        final List<RequestBody> bodies = new ArrayList<>(mPartBodies);

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() throws IOException {
                long length = 0;

                for (RequestBody body : bodies) {
                    // One part of unknown length makes the whole length unknown, so -1 is returned
                    // rather than a partial sum.
                    if (body.contentLength() == -1) {
                        return -1;
                    }
                    length += body.contentLength();
                }

                // Writing the framing without bodies produces exactly the bytes writeTo emits
                // around the bodies, so adding its size gives the exact total.
                Buffer framing = new Buffer();
                writeFraming(framing, headers, null);
                return length + framing.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                writeFraming(sink, headers, bodies);
            }
        };
    }

    /**
     * Writes boundaries and part headers, and the part bodies if given.
     */
    private void writeFraming(BufferedSink sink, List<String> headers, List<RequestBody> bodies) throws IOException {
        // Each part is laid out as "--boundary", CRLF, headers, CRLF, body, CRLF.
        for (int i = 0; i < headers.size(); i++) {
            sink.write(DASHDASH).write(mBoundary).write(CRLF);
            sink.writeUtf8(headers.get(i)).write(CRLF);

            if (bodies != null) {
                bodies.get(i).writeTo(sink);
            }
            sink.write(CRLF);
        }
        // The closing delimiter is "--boundary--" followed by CRLF.
        sink.write(DASHDASH).write(mBoundary).write(DASHDASH).write(CRLF);
    }

    /**
     * Percent-encodes CR, LF and double quote, so a name or filename can neither end the quoted
     * string nor start a new header line.
     */
    private static void appendQuoted(StringBuilder target, String key) {
        target.append('"');
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            switch (c) {
                case '\n':
                    target.append("%0A");
                    break;
                case '\r':
                    target.append("%0D");
                    break;
                case '"':
                    target.append("%22");
                    break;
                default:
                    target.append(c);
                    break;
            }
        }
        target.append('"');
    }
}
