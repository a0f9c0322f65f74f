/*
 * Flattens a parameter map, which may nest maps, models and collections, into single key/value
 * pairs that it passes one at a time to a ParameterListener. add() builds each key and addValue()
 * decides by the value's runtime type whether to recurse, emit a file or emit a string, so the two
 * call each other for every level of nesting. For example {"user": {"email": "a", "tags": ["x",
 * "y"]}} gives user[email]=a, user[tags][]=x and user[tags][]=y, in the map's iteration order.
 * Models are first turned into maps with the models' shared object mapper.
 */
package de.torralix.occ;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.occ.models.BaseModel;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Flattens a parameter map into form keys: nested maps and objects become "key[field]", lists of
 * scalars "key[]" and lists of objects "key[i][field]". Values are handed to the listener one by
 * one; null values are left out.
 */
class HTTPParams {
    private final ParameterListener mListener;

    public HTTPParams(ParameterListener listener) {
        mListener = listener;
    }

    /**
     * @param params Parameters to add (keys are the platform's snake_case names).
     * @param nestedIn Key the parameters are nested in ("user" gives "user[email]"), or null.
     */
    public void add(Map<String, Object> params, String nestedIn) {
        // A null map adds nothing, which also covers a model that converts to null.
        if (params == null) {
            return;
        }

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // With nestedIn "user" and key "email" the result is "user[email]".
            String key = nestedIn == null ? entry.getKey() : nestedIn + "[" + entry.getKey() + "]";
            addValue(key, entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private void addValue(String key, Object value) {
        // Null values, including null list items, produce no parameter at all.
        if (value == null) {
            return;
        }

        // File is checked first, so files always become FileParameter regardless of later
        // branches.
        if (value instanceof File) {
            mListener.onAddParameter(new FileParameter(key, (File) value));
        } else if (value instanceof Map) {
            add((Map<String, Object>) value, key);
        } else if (value instanceof BaseModel) {
            // Converting through the object mapper means the keys are the model's JSON property
            // names.
            add(asMap(value), key);
        } else if (value instanceof Collection) {
            // The index advances for every item, scalar or null included, so a list [null, map]
            // gives keys "key[1][...]".
            int index = 0;

            for (Object item : (Collection<?>) value) {
                if (item instanceof Map) {
                    add((Map<String, Object>) item, key + "[" + index + "]");
                } else if (item instanceof BaseModel) {
                    add(asMap(item), key + "[" + index + "]");
                } else {
                    // Scalar items share one key ending in "[]"; recursing through addValue also
                    // applies the date, enum and null handling to them.
                    addValue(key + "[]", item);
                }
                index++;
            }
        } else {
            // Everything else, such as numbers, booleans and strings, is sent as text.
            mListener.onAddParameter(new StringParameter(key, asString(value)));
        }
    }

    private static Map<String, Object> asMap(Object model) {
        return BaseModel.getObjectMapper().convertValue(model, Map.class);
    }

    private static String asString(Object value) {
        if (value instanceof Date) {
            // Only the date part is kept; a new formatter is made on each call.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) value);
        } else if (value instanceof Calendar) {
            return formatCalendar((Calendar) value);
        } else if (value instanceof Enum) {
            // the same text the models' JSON uses for the constant
            ObjectMapper mapper = BaseModel.getObjectMapper();
            // Converting through the object mapper makes the enum text match what the models' JSON
            // produces for that constant.
            JsonNode node = mapper.valueToTree(value);
            return node.asText();
        }

        return value.toString();
    }

    /**
     * ISO 8601 with the calendar's own offset, e.g. "2017-05-04T13:30:00+02:00".
     */
    private static String formatCalendar(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(calendar.getTimeZone());

        // The offset is taken at the calendar's own instant, so daylight saving is included;
        // milliseconds divided by 60000 give minutes, e.g. -330 becomes sign '-' and "05:30".
        int offsetMinutes = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);

        return format.format(calendar.getTime())
            + String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Immutable key and text value pair handed to the listener.
     */
    public static class StringParameter implements Serializable {
        private static final long serialVersionUID = 0L;
        private final String mKey;
        private final String mValue;

        public StringParameter(String key, String value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static class FileParameter implements Serializable {
        private static final long serialVersionUID = 0L;
        private final String mKey;
        private final File mValue;

        public FileParameter(String key, File value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public File getValue() {
            return mValue;
        }
    }

    /**
     * Overloaded so the listener can treat text fields and files differently without type checks.
     */
    public interface ParameterListener {
        void onAddParameter(StringParameter parameter);
        void onAddParameter(FileParameter parameter);
    }
}
