package com.selrovel.android.occ.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import occserver.OccServer;
/**
 * For tests: what other users do on the platform meanwhile (sign up, list a car, send a message ...), sent straight
 * to the stand-in server's API the way their own apps would.
 */
public final class Seed {

    private final OccServer server;

    public Seed(OccServer server) {
        this.server = server;
    }

    /** Signs a user up and returns the session token. */
    public String user(String email, String password, String firstName, String lastName) throws IOException {
        return send("POST", null, "/users", "email", email, "password", password, "first_name", firstName,
                "last_name", lastName, "terms_conditions", "true", "gender", "1", "birthday", "1990-01-01")
                .get("auth_token").asText();
    }

    /**
     * Sends one request as the user with that token (null: none); keys and values alternate. A value "@FILE" sends
     * that file (multipart), as an upload from the user's phone. Paths are of the REST API (/api/v1), except the
     * web pages' forms (/meine-...) and the test-only /admin/ routes.
     */
    public JsonNode send(String method, String token, String path, String... keysAndValues) throws IOException {
        String root = path.startsWith("/admin/") || path.startsWith("/meine-") ? "" : "/api/v1";
        HttpUrl.Builder url = HttpUrl.parse(server.getBaseUrl() + root + path).newBuilder();
        FormEncodingBuilder form = new FormEncodingBuilder();
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
        boolean inQuery = method.equals("GET") || method.equals("DELETE");
        boolean withFile = false;
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            String value = keysAndValues[i + 1];
            if (inQuery) {
                url.addQueryParameter(keysAndValues[i], value);
            } else if (value.startsWith("@")) {
                File file = new File(value.substring(1));
                multipart.addFormDataPart(keysAndValues[i], file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file));
                withFile = true;
            } else {
                form.add(keysAndValues[i], value);
                multipart.addFormDataPart(keysAndValues[i], value);
            }
        }
        Request.Builder request = new Request.Builder().url(url.build())
                .method(method, inQuery ? null : withFile ? multipart.build() : form.build());
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        Response response = new OkHttpClient().newCall(request.build()).execute();
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException(method + " " + path + " -> " + response.code() + " " + body);
        }
        // A web page's form answers with the page (HTML), not with JSON.
        return body.isEmpty() || !String.valueOf(response.header("Content-Type")).contains("json") ? null
                : new ObjectMapper().readTree(body);
    }
}
