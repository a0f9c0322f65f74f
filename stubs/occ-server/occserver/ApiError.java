/*
 * Stand-in for the car-sharing platform's server: an error answer
 * {"error": code, "code": HTTP status, "message": German text, "errors": {field: [...]}} with its HTTP status.
 */
package occserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

class ApiError extends RuntimeException {
    final int status;
    final String code;
    final ObjectNode errors = Json.o();

    ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    /** 422 with one field error (as a list of messages). */
    static ApiError invalid(String field, String message) {
        ApiError e = new ApiError(422, "invalid", "Die Eingaben sind nicht gültig.");
        e.errors.putArray(field).add(message);
        return e;
    }

    static ApiError notFound() {
        return new ApiError(404, "not_found", "Nicht gefunden.");
    }

    static ApiError forbidden() {
        return new ApiError(403, "not_allowed", "Das darfst Du nicht.");
    }

    ApiError field(String field, String message) {
        errors.putArray(field).add(message);
        return this;
    }

    ObjectNode toJson() {
        ObjectNode o = Json.o();
        o.put("error", code);
        o.put("code", status);
        o.put("message", getMessage());
        o.set("errors", errors);
        return o;
    }
}
