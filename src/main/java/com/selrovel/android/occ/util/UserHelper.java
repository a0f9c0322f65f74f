/*
 * Builds User objects, either by copying name, picture, token and gender from a UserPartner, or as
 * a User holding only a token.
 */
package com.selrovel.android.occ.util;

import de.torralix.occ.models.User;
import de.torralix.occ.models.UserPartner;

public class UserHelper {
    public static User userPartnerToUser(UserPartner userPartner) {
        User user = new User();
        user.name = userPartner.name;
        user.picture = userPartner.picture;
        user.token = userPartner.token;
        user.gender = userPartner.gender;
        return user;
    }

    /**
     * All other fields stay at the defaults the User constructor leaves.
     */
    public static User generateDummyUser(String token) {
        User user = new User();
        user.token = token;
        return user;
    }
}
