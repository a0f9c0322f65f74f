package de.torralix.occ;

import android.net.Uri;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class RequestBuilder implements Serializable {
    private static final long serialVersionUID = 0L;
    private String mAuthorization = null;
    private static final MediaType MEDIA_TYPE_BINARY = MediaType.parse("application/octet-stream");
    private Method mMethod = Method.GET;
    private Uri.Builder mUriBuilder = new Uri.Builder();
    private Uri mUri = null;
    private List<HTTPParams.StringParameter> mFormParams = new LinkedList<>();
    private List<HTTPParams.FileParameter> mFileParams = new LinkedList<>();
    private ProgressRequestBody.ProgressListener mProgressListener = null;
    private String mTag;

    public RequestBuilder(String scheme, String authority) {
        setScheme(scheme).setAuthority(authority);
    }

    public RequestBuilder(String scheme, String authority, Method method, String authorization, String tag) {
        this(scheme, authority);
        setMethod(method)
            .setAuthorization(authorization)
            .setTag(tag);
    }

    public RequestBuilder setAuthorization(String authorization) {
        mAuthorization = authorization;
        return this;
    }

    public RequestBuilder setMethod(Method method) {
        mMethod = method;
        return this;
    }

    public RequestBuilder setTag(String tag) {
        mTag = tag;
        return this;
    }

    public RequestBuilder setScheme(String scheme) {
        mUriBuilder.scheme(scheme);
        return this;
    }

    public RequestBuilder setAuthority(String authority) {
        mUriBuilder.encodedAuthority(authority);
        return this;
    }

    public RequestBuilder setProgressListener(ProgressRequestBody.ProgressListener progressListener) {
        mProgressListener = progressListener;
        return this;
    }

    public RequestBuilder addPath(String path) {
        mUriBuilder.appendPath(path);
        return this;
    }

    public RequestBuilder addQueryParams(Map<String, Object> params) {
        return this.addQueryParams(params, null);
    }

    public RequestBuilder addQueryParams(Map<String, Object> params, String nestedIn) {
        HTTPParams httpParams = new HTTPParams(new HTTPParams.ParameterListener() {
            @Override
            public void onAddParameter(HTTPParams.StringParameter parameter) {
                mUriBuilder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }

            @Override
            public void onAddParameter(HTTPParams.FileParameter parameter) {
                // query only supports strings
            }
        });
        httpParams.add(params, nestedIn);
        return this;
    }

    public RequestBuilder addParams(Map<String, Object> params) {
        return this.addParams(params, null);
    }

    public RequestBuilder addParams(Map<String, Object> params, String nestedIn) {
        HTTPParams httpParams = new HTTPParams(new HTTPParams.ParameterListener() {
            @Override
            public void onAddParameter(HTTPParams.StringParameter parameter) {
                mFormParams.add(parameter);
            }

            @Override
            public void onAddParameter(HTTPParams.FileParameter parameter) {
                mFileParams.add(parameter);
            }
        });
        httpParams.add(params, nestedIn);
        return this;
    }

    private Uri getUri() {
        return mUri != null ? mUri : mUriBuilder.build();
    }

    public String toUrl() {
        return getUri().toString();
    }

    /**
     * Add parameters to a new Form Encoding request body.
     * @return Added Form Encoding request body.
     */
    private RequestBody paramsAsFormEncoding() {
        FormEncodingBuilder builder = new FormEncodingBuilder();

        for (HTTPParams.StringParameter parameter : mFormParams) {
            builder.add(parameter.getKey(), parameter.getValue());
        }

        return builder.build();
    }

    /**
     * Add parameters to a new Fixed Multipart request body.
     * @return Added Fixed Multipart request body.
     */
    private RequestBody paramsAsFixedMultipart() {
        FixedMultipartBuilder builder = new FixedMultipartBuilder();
        builder.type(MultipartBuilder.FORM);

        for (HTTPParams.StringParameter parameter : mFormParams) {
            builder.addFormDataPart(parameter.getKey(), parameter.getValue());
        }

        for (HTTPParams.FileParameter parameter : mFileParams) {
            if (parameter.getValue().exists()) {
                RequestBody requestBody;

                if (mProgressListener != null) {
                    requestBody = new ProgressRequestBody(MEDIA_TYPE_BINARY, parameter.getValue(), mProgressListener);
                } else {
                    requestBody = RequestBody.create(MEDIA_TYPE_BINARY, parameter.getValue());
                }

                builder.addFormDataPart(parameter.getKey(), parameter.getValue().getName(), requestBody);
            }
        }

        return builder.build();
    }

    Request build() {
        Request.Builder request = new Request.Builder()
            .tag(mTag)
            .url(this.toUrl())
            .header("User-Agent", "OCC Android SDK 0.0.104");

        if (mAuthorization != null) {
            request.header("Authorization", mAuthorization);
        }

        RequestBody requestBody = null;

        if (mMethod == Method.POST || mMethod == Method.PUT || mMethod == Method.PATCH) {
            if (mFormParams.isEmpty() && mFileParams.isEmpty()) {
                requestBody = RequestBody.create(null, "");
            } else if (mFileParams.isEmpty()) {
                // if no file parameters are attached, use form encoding
                requestBody = paramsAsFormEncoding();
            } else {
                // if file parameters have to be uploaded, use multipart
                requestBody = paramsAsFixedMultipart();
            }
        }

        if (requestBody != null) {
            if (mMethod == Method.POST) {
                request.post(requestBody);
            } else if (mMethod == Method.PUT) {
                request.put(requestBody);
            } else if (mMethod == Method.PATCH) {
                request.patch(requestBody);
            }
        }

        if (mMethod == Method.DELETE) {
            if (mFormParams.isEmpty()) {
                request.delete();
            } else {
                request.delete(paramsAsFormEncoding());
            }
        }

        return request.build();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(mAuthorization);
        out.writeObject(mMethod);
        out.writeObject(mUriBuilder.toString());
        out.writeObject(mTag);
        out.writeObject(mFormParams);
        out.writeObject(mFileParams);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mAuthorization = (String) in.readObject();
        mMethod = (Method) in.readObject();
        mUriBuilder = Uri.parse((String) in.readObject()).buildUpon();
        mTag = (String) in.readObject();
        mFormParams = readObjectAndCast(in);
        mFileParams = readObjectAndCast(in);
    }

    @SuppressWarnings("unchecked")
    private static <T> T readObjectAndCast(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        return (T) in.readObject();
    }

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE,
        PATCH,
    }
}
