/*
 * Models a content category that carries its child, sibling and ancestor categories plus its
 * documents as lists, so one JSON response can describe a nested tree. fromJSON parses such a
 * response and CREATOR rebuilds one from a parcel's JSON string. The Builder assembles a category
 * in code by appending to those lists. equals compares every list element by element, which
 * recurses through the nested categories and documents.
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
public class CmsCategory extends BaseModel {

    /**
     * Reads a single string from the parcel. Null or unparsable JSON produces a null category.
     */
    public static final Parcelable.Creator<CmsCategory> CREATOR = new Parcelable.Creator<CmsCategory>() {

        @Override
        public CmsCategory createFromParcel(Parcel source) {
            String json = source.readString();
            return json != null ? CmsCategory.fromJSON(json) : null;
        }

        @Override
        public CmsCategory[] newArray(int size) {
            return new CmsCategory[size];
        }
    };

    /**
     * A list stays null when no value was set, either from JSON or through a builder call. equals
     * treats a null list and an empty list as different: an empty list compared with null takes
     * the non-null branch, and equals(null) returns false.
     */
    @JsonProperty("children")
    public List<CmsCategory> children;
    @JsonProperty("siblings")
    public List<CmsCategory> siblings;
    @JsonProperty("ancestors")
    public List<CmsCategory> ancestors;
    @JsonProperty("documents")
    public List<CmsDocument> documents;
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("name")
    public String name;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        } else {
            de.torralix.occ.models.CmsCategory other = (de.torralix.occ.models.CmsCategory) obj;
            // List.equals compares the sizes, then each pair in order using CmsCategory.equals or
            // CmsDocument.equals. Two categories holding the same children in a different order
            // are therefore unequal.
            return (children == null && other.children == null || children != null && children.equals(other.children))
                    && (siblings == null && other.siblings == null || siblings != null && siblings.equals(other.siblings))
                    && (ancestors == null && other.ancestors == null || ancestors != null && ancestors.equals(other.ancestors))
                    && (documents == null && other.documents == null || documents != null && documents.equals(other.documents))
                    && (id == null && other.id == null || id != null && id.equals(other.id))
                    && (name == null && other.name == null || name != null && name.equals(other.name));
        }
    }

    public static CmsCategory fromJSON(String jsonString) {
        CmsCategory model = null;
        try {
            // IOException from a malformed string is swallowed, so the caller gets null.
            model = BaseModel.getObjectMapper().readValue(jsonString, CmsCategory.class);
        } catch (IOException e) { }
        return model;
    }

    public static class Builder {
        /**
         * Every with call mutates this one object, and build returns it as is.
         */
        private final CmsCategory mInstance = new CmsCategory();

        @Override
        public String toString() {
            return "CmsCategory builder";
        }

        /**
         * Creates the list on the first call and appends on each later call. For example,
         * withChildren(a) followed by withChildren(b, c) gives [a, b, c]. A call with no arguments
         * still creates an empty list. The siblings, ancestors and documents methods below follow
         * the same rule.
         */
        public Builder withChildren(CmsCategory... children) {
            if (mInstance.children == null) mInstance.children = new ArrayList<CmsCategory>();
            mInstance.children.addAll(Arrays.asList(children));
            return this;
        }
        public Builder withSiblings(CmsCategory... siblings) {
            if (mInstance.siblings == null) mInstance.siblings = new ArrayList<CmsCategory>();
            mInstance.siblings.addAll(Arrays.asList(siblings));
            return this;
        }
        public Builder withAncestors(CmsCategory... ancestors) {
            if (mInstance.ancestors == null) mInstance.ancestors = new ArrayList<CmsCategory>();
            mInstance.ancestors.addAll(Arrays.asList(ancestors));
            return this;
        }
        public Builder withDocuments(CmsDocument... documents) {
            if (mInstance.documents == null) mInstance.documents = new ArrayList<CmsDocument>();
            mInstance.documents.addAll(Arrays.asList(documents));
            return this;
        }
        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }
        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }
        public CmsCategory build() {
            return mInstance;
        }
    }
}
