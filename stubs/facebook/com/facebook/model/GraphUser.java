// Stand-in for the Facebook SDK 3's com.facebook.model.GraphUser: a Facebook user as the Graph API
// describes it, a map of properties ("id", "name", "first_name", "last_name" and, when the "email"
// permission was granted, "email").
package com.facebook.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GraphUser {
    private final Map<String, Object> properties;

    public GraphUser(String id, String firstName, String lastName, String email) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("name", (firstName + " " + lastName).trim());
        map.put("first_name", firstName);
        map.put("last_name", lastName);
        if (email != null) {
            map.put("email", email);
        }
        this.properties = Collections.unmodifiableMap(map);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    public String getFirstName() {
        return (String) properties.get("first_name");
    }

    public String getLastName() {
        return (String) properties.get("last_name");
    }

    public Object getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public Map<String, Object> asMap() {
        return properties;
    }
}
