/*
 * Joins street and town as "street, town", drops whichever part is null or empty, and returns ""
 * when both are.
 */
package com.selrovel.android.occ.util;

public class StringUtils {
    public static String getLocationString(String streetName, String town) {
        String location;
        if (streetName!=null && !streetName.equals("")) {
            // Removes only one trailing space: "Elm St " with town "Springfield" gives "Elm St,
            // Springfield".
            if( streetName.substring(streetName.length()-1).equals(" ") ) {
                streetName = streetName.substring(0, streetName.length()-1);
            }
            location = streetName;
            if(town != null && !town.equals("")) {
                location += ", " + town;
            }
        } else {
            if(town != null && !town.equals("")) {
                location = town;
            } else {
                location = "";
            }
        }

        return location;
    }
}
