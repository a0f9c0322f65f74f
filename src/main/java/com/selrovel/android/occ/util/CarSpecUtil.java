package com.selrovel.android.occ.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovel.android.occ.R;

import de.torralix.occ.models.Car;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Specs are tied together by constant name. For a constant X, the label is the string resource
 * car_edit_specs_extra_X, the Car field is hasX, and the setter is prefix + X. Renaming a constant
 * means renaming all three.
 */
public class CarSpecUtil {

	/**
     * generate switches for each possible switchable car spec and return them to later assign listeners
     * @param activity The current Activity
     * @param itemLayout The layout id of the switch spec item
     * @param into The view group to generate the switches into
     * @param withSeparator true to add a separator after each item
     * @return a map of generated Views corresponding to their EnumSwitchableCarSpec
     */
    public static Map<EnumSwitchableCarSpecs, View> addCarSpecs(Activity activity, int itemLayout, ViewGroup into, boolean withSeparator) {
        final Map<EnumSwitchableCarSpecs, View> switches = new HashMap<>();

        if (activity != null) {
            // Views are added in the order returned by getSortedVaules. A null activity gives an
            // empty map.
            for (EnumSwitchableCarSpecs carSpec : EnumSwitchableCarSpecs.getSortedVaules(activity)) {
                //get the item from layout inflater
                final View child = activity.getLayoutInflater().inflate(itemLayout, null);

                //set it's caption
                ((TextView) child.findViewById(R.id.label)).setText(getDescription(activity, carSpec));

                //hand back to caller
                switches.put(carSpec, child);

                //draw it
                into.addView(child);
                if (withSeparator) {
                    // A separator also follows the last item.
                    into.addView(activity.getLayoutInflater().inflate(R.layout.form_switch_seperator, null));
                }
            }
        }
        return switches;
    }

    public static String getDescription(Context context, EnumSwitchableCarSpecs carSpec) {
        String ressourceName = "car_edit_specs_extra_" + carSpec.name();
        // getIdentifier returns 0 when no string matches, and getString(0) then throws
        // Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier(ressourceName, "string", context.getPackageName());
        return context.getString(resourceId);
    }

    /**
     * generic method to get a boolean value for a field in car class with given name.
     * @return the value of the specified car spec of car instance
     */
    public static Boolean getValue (Car car, EnumSwitchableCarSpecs carSpec) {
        Boolean result = null;
        try {
            // getField finds public fields only. A missing field, a non-Boolean value or a null
            // field all lead to null being returned.
            Field f = Car.class.getField("has" + carSpec.name());
            result = (Boolean) f.get(car);
        } catch (Exception e) {
            Log.e("CarSpecUtil", "Transformation failed");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * calls the matching setter on the params object via reflection
     * @param carSpec the car spec name to match the method in params instance
     * @param prefix the prefix of the method name
     * @param value the value to set
     */
    public static void setParams (Object params, String prefix, EnumSwitchableCarSpecs carSpec, boolean value) {
        try {
            // Only a method taking a boxed Boolean parameter is found, not one taking primitive
            // boolean. Failures are only logged.
            Method f = params.getClass().getMethod(prefix + carSpec.name(), Boolean.class);
            f.invoke(params, value);
        } catch (Exception e) {
            Log.e("CarSpecUtil", "Transformation failed");
            e.printStackTrace();
        }
    }
}
