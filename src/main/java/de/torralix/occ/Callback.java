package de.torralix.occ;

import org.json.JSONObject;

import java.io.File;

/**
 * Receives the outcome of one Api request. Every method runs on the main thread: beforeStart()
 * before the request is sent, then success() or failure(), then finished().
 *
 * @param <T> Type of the parsed response (Void for requests without a response body).
 */
public class Callback<T> {

    public Callback() {
    }

    /**
     * Called by the Api right before the request is sent.
     */
    public void beforeStart() {
    }

    /**
     * @param result The parsed response; null for requests answering without a body.
     */
    public void success(T result) {
    }

    /**
     * @param error What went wrong.
     * @param json The error object sent by the platform ({"error", "message", "errors"}); an empty
     *             object if there is none (e.g. for NO_CONNECTION).
     */
    public void failure(Error error, JSONObject json) {
    }

    /**
     * Called after success() or failure().
     */
    public void finished() {
    }

    /**
     * Reports the progress of a file upload.
     * @param file The file being uploaded.
     * @param percentUploaded Progress from 0 to 1.
     */
    public void uploadFileProgress(File file, float percentUploaded) {
    }

    public enum Error {
        /** No connection to the platform (or the request could not be sent). */
        NO_CONNECTION,
        /** 400: the request was malformed. */
        BAD_REQUEST,
        /** 401: no session, or the session is not valid (any more). */
        NOT_AUTHENTICATED,
        /** 403: the current user must not do this. */
        NOT_ALLOWED,
        /** 404: the requested object does not exist. */
        NOT_FOUND,
        /** 409: the request conflicts with the current state. */
        CONFLICT,
        /** 422: the sent data is invalid. */
        INVALID,
        /** 5xx: the platform failed. */
        SERVER_ERROR,
        /** Any other answer, or an answer that could not be read. */
        UNKNOWN
    }
}
