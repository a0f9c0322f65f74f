/*
 * Turns JSON error responses into a map from field name to message text, then logs, filters, joins
 * or shows those messages in a dialog. parseErrors is the entry point for the other helpers.
 * listErrors and printError pass it a response and join or log its result, while
 * generateErrorString, filterErrorMessages and showErrorsPopup work on a map it produced.
 * parseMissingFields reads a separate structure that lists which user fields still need values.
 */
package com.selrovel.android.occ.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses, filters, sorts and print errors
 */
public class ErrorHelper {


    public static HashMap<String, String> parseErrors(JSONObject error) {
        HashMap<String, String> errorList = new HashMap<>();
        try {
            // Responses may wrap the per-field errors in an "errors" object or give them at the
            // top level, and both shapes are read the same way from here on.
            if (error.has("errors")) {
                error = error.getJSONObject("errors");
            }
            Iterator<?> keys = error.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Array values are joined with newlines and non-string entries are skipped, so
                // {"email":["taken","invalid"]} becomes email -> "taken\ninvalid". Plain string
                // values are stored as they are, and values of other types are ignored.
                if (error.get(key) instanceof JSONArray) {
                    JSONArray errorsOfKey = (JSONArray) error.get(key);
                    for (int i = 0; i < errorsOfKey.length(); i++) {
                        if (errorsOfKey.get(i) instanceof String) {
                            if (!errorList.containsKey(key)) {
                                errorList.put(key, "");
                            } else {
                                errorList.put(key, errorList.get(key) + "\n");
                            }
                            errorList.put(key, errorList.get(key) + errorsOfKey.get(i));
                        }
                    }
                } else if (error.get(key) instanceof String) {
                    errorList.put(key, (String) error.get(key));
                }
            }

        } catch (JSONException e) {
            // On a parse failure the map built so far is returned, possibly empty, rather than
            // null.
            Log.d("ErrorHelper", "Error could not be parsed. Maybe only missing internet connection.");
        }
        return errorList;
    }

    public static void printError(String tag, JSONObject json) {
        Map<String, String> errors = ErrorHelper.parseErrors(json);
        if (errors != null) {
            for (Map.Entry<String, String> error : errors.entrySet()) {
                Log.e(tag, error.getKey() + ": " + error.getValue());
            }
        } else {
            Log.e(tag, json.toString());
        }
    }


    public static String generateErrorString(HashMap<String, String> errors) {
        String errorMsgs = "";
        // Values come out in HashMap order, not in the order the server sent them. The final
        // newline is stripped, and an empty map yields an empty string.
        for (Map.Entry<String, String> error : errors.entrySet()) {
            errorMsgs += error.getValue() + "\n";
        }
        if (errorMsgs.length() > 0) {
            errorMsgs = errorMsgs.substring(0,
                    errorMsgs.length() - 1);
        }
        return errorMsgs;
    }


    public static HashMap<String, String> filterErrorMessages(HashMap<String, String> errors, List<String> filters) {
        HashMap<String, String> filteredErrors = new HashMap<String, String>();
        // Only keys named in filters survive, and filters that name absent fields are skipped.
        for (String filter : filters) {
            if (errors.containsKey(filter)) {
                filteredErrors.put(filter, errors.get(filter));
            }
        }
        return filteredErrors;
    }

    public static String listErrors(JSONObject json) {
        String errorMsgs = "";
        HashMap<String, String> errors = ErrorHelper.parseErrors(json);
        if (errors != null) {
            errorMsgs = ErrorHelper.generateErrorString(errors);
        } else {
            Log.e("Parse error", json.toString());
        }

        return errorMsgs;
    }

    public static void showErrorsPopup(Context ctx, HashMap<String, String> errors) {
        // This early return is what keeps the substring below from running on an empty string.
        if (errors == null || errors.size() == 0) {
            return;
        }
        String errorMsgs = "";
        for (Map.Entry<String, String> error : errors.entrySet()) {
            errorMsgs += error.getValue() + "\n";
        }
        errorMsgs = errorMsgs.substring(0, errorMsgs.length() - 1);
        NotificationHelper.showNoticeAlert(ctx, "Hinweis", errorMsgs);
    }

    public static HashMap parseMissingFields(JSONObject json) {
        HashMap<String, String> requiredFields = new HashMap<>();
        try {

            if (json.has("missing_user_fields")) {
                JSONObject missingUserFields = json.getJSONObject("missing_user_fields");
                JSONArray required = missingUserFields.getJSONArray("required");
                for (int i = 0; i < required.length(); i++) {
                    // Each required field becomes a key with an empty value, so callers only need
                    // to test whether a key is present.
                    requiredFields.put((String) required.get(i), "");
                }
                // Any "any_of" entries are collapsed into a single phone entry
                JSONArray anyOf = missingUserFields.getJSONArray("any_of");
                if (anyOf.length() != 0) {
                    requiredFields.put("phone_any", "");
                }
            }
        } catch (JSONException e) {
            Log.w("Json parse", e.getMessage());
        }
        return requiredFields;
    }
}
