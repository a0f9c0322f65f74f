/*
 * Models a content document with a title, body, keywords, pictures and a target URL or target user
 * id, read from snake_case JSON keys such as target_url. fromJSON parses it, CREATOR restores it
 * from a parcel's JSON string, and the Builder fills it in code. equals compares all seven fields,
 * and the pictures list element by element.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CmsDocument extends BaseModel {

    /**
     * Expects the parcel's next entry to be a JSON string. A null string or a failed parse returns
     * null.
     */
    public static final Parcelable.Creator<CmsDocument> CREATOR = new Parcelable.Creator<CmsDocument>() {

        @Override
        public CmsDocument createFromParcel(Parcel source) {
            String json = source.readString();
            return json != null ? CmsDocument.fromJSON(json) : null;
        }

        @Override
        public CmsDocument[] newArray(int size) {
            return new CmsDocument[size];
        }
    };

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("body")
    public String body;
    @JsonProperty("keywords")
    public String keywords;
    /**
     * Stays null until JSON supplies pictures or withPictures is called. A null list is not equal
     * to an empty one in equals.
     */
    @JsonProperty("pictures")
    public List<Picture> pictures;
    @JsonProperty("target_url")
    public String targetUrl;
    /**
     * Kept as a String even though id is an Integer, so the two kinds of id are not directly
     * comparable.
     */
    @JsonProperty("target_user_id")
    public String targetUserId;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        } else {
            CmsDocument other = (CmsDocument) obj;
            // Exact class first, then seven field pairs joined by &&, so the comparison stops at
            // the first mismatch. Pictures are compared in order, so the same pictures in another
            // order make the documents unequal.
            return (id == null && other.id == null || id != null && id.equals(other.id))
                    && (title == null && other.title == null || title != null && title.equals(other.title))
                    && (body == null && other.body == null || body != null && body.equals(other.body))
                    && (keywords == null && other.keywords == null || keywords != null && keywords.equals(other.keywords))
                    && (pictures == null && other.pictures == null || pictures != null && pictures.equals(other.pictures))
                    && (targetUrl == null && other.targetUrl == null || targetUrl != null && targetUrl.equals(other.targetUrl))
                    && (targetUserId == null && other.targetUserId == null || targetUserId != null && targetUserId.equals(other.targetUserId));
        }
    }

    public static CmsDocument fromJSON(String jsonString) {
        // A parse error leaves this null, which is what the caller receives.
        de.torralix.occ.models.CmsDocument model = null;
        try {
            model = BaseModel.getObjectMapper().readValue(jsonString, CmsDocument.class);
        } catch (IOException e) { }
        return model;
    }

    public static class Builder {
        /**
         * One shared instance per builder; build returns it without copying.
         */
        private final CmsDocument mInstance = new CmsDocument();

        @Override
        public String toString() {
            return "CmsDocument builder";
        }

        /**
         * Scalar setters overwrite, so when a field is set twice the last call wins.
         */
        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }
        public Builder withTitle(String title) {
            mInstance.title = title;
            return this;
        }
        public Builder withBody(String body) {
            mInstance.body = body;
            return this;
        }
        public Builder withKeywords(String keywords) {
            mInstance.keywords = keywords;
            return this;
        }
        /**
         * Lazily creates the list, then appends. withPictures(p1) followed by withPictures(p2, p3)
         * gives [p1, p2, p3], unlike the scalar setters, which replace their value.
         */
        public Builder withPictures(Picture... pictures) {
            if (mInstance.pictures == null) mInstance.pictures = new ArrayList<Picture>();
            mInstance.pictures.addAll(Arrays.asList(pictures));
            return this;
        }
        public Builder withTargetUrl(String targetUrl) {
            mInstance.targetUrl = targetUrl;
            return this;
        }
        public Builder withTargetUserId(String targetUserId) {
            mInstance.targetUserId = targetUserId;
            return this;
        }
        public CmsDocument build() {
            return mInstance;
        }
    }
}
