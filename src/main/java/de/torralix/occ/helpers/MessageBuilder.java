/*
 * Turns a UserInteraction into a notification message key. The static translate call wraps the
 * interaction in a throwaway instance. The instance method builds candidate ids from the thing
 * type, the action and the thing's status. It then uses reflection to invoke the first no-argument
 * method of this class whose name matches a candidate. Each of those methods picks a key variant
 * from the viewer's role or the thing's state. All of these values are read from public fields by
 * name, so a missing field reads as null instead of failing.
 */
package de.torralix.occ.helpers;

import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.UserInteraction;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageBuilder {

    /**
     * The interaction being translated; it is set once in the constructor and read by every role
     * check and key method.
     */
    private UserInteraction mUserInteraction;

    /**
     * A null result means that no candidate id named a method of this class.
     */
    public static String translate(UserInteraction userInteraction) {
        return new MessageBuilder(userInteraction).translate();
    }

    private MessageBuilder(UserInteraction userInteraction) {
        mUserInteraction = userInteraction;
    }

    /**
     * Translates the UserInteraction by
     * - using "message_created" for messages
     * - if thing(status) is timeout, using "timeout_" followed by the thing(type)
     * - otherwise building ids from the thing(type) in underscore form plus the action or the thing(status)
     * and calling the first private method of this class matching one of those ids.
     * @return The message key for the notification, or null if no method matches
     */
    private String translate() {
        String status = null;
        // Candidates are tried in insertion order, so the first one added that names a method
        // decides the result.
        List<String> translationChain = new ArrayList<>();

        //Build possible ids for translation
        if ("Message".equals(BaseModel.ThingType.valueOf(mUserInteraction.thingType))) {
            // Messages get a single fixed candidate, whatever their action or status.
            translationChain.add("message_created");
        } else if ("timeout".equals(getStringField(mUserInteraction.thing, "status"))) {
            // A timeout status outranks the action: if the type string is "Offer", the only
            // candidate is "timeout_offer", which then splits by role.
            translationChain.add("timeout_" + toUnderscore(BaseModel.ThingType.valueOf(mUserInteraction.thingType)));
        } else { // not a Message or timeout so build ["type_action", "type_status"]
            // If the thing is null or has no public status field, status stays null and only the
            // action candidate can be added.
            status = getStringField(mUserInteraction.thing, "status");
            if (mUserInteraction.action != null) {
                // The action candidate is added before the status one, so it wins: type "Rental"
                // with action "cancelled" and status "finished" tries "rental_cancelled" first.
                translationChain.add(toUnderscore(BaseModel.ThingType.valueOf(mUserInteraction.thingType)) +
                        "_" + mUserInteraction.action);
            }
            if (status != null) {
                translationChain.add(toUnderscore(BaseModel.ThingType.valueOf(mUserInteraction.thingType)) +
                        "_" + status);
            }
        }

        //Search for a method with one of the possible ids. First successful returns
        for (String methodPlaceholder : translationChain) {
            try {
                // getDeclaredMethod finds private methods of this exact class with no parameters,
                // so a candidate must match a method name exactly.
                Method m = this.getClass().getDeclaredMethod(methodPlaceholder);
                // Invoking a private method is permitted because the caller is the declaring class
                // itself.
                return (String) m.invoke(this);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                //cant call handle, try next
            }
        }
        // Reached when the chain is empty (no action and no status), when no candidate names a
        // method, or when every matching method threw.
        return null;
    }

    /**
     * Inserts an underscore wherever a lowercase letter is followed by an uppercase one, then
     * lowercases in the root locale so the device language has no effect. For example,
     * "SecondaryDriverInvitation" becomes "secondary_driver_invitation", while a run of capitals
     * such as "ABCDef" gets no underscore and becomes "abcdef".
     */
    private String toUnderscore(String cc) {
        return cc.replaceAll("(\\p{Ll})(\\p{Lu})","$1_$2").toLowerCase(Locale.ROOT);
    }

    /**
     * getField sees only public fields, including inherited ones. A null object, an absent field
     * or an access failure all yield null.
     */
    private Object getObjectField(Object object, String key) {
        Object obj = null;
        if (object != null) {
            try {
                Field field = object.getClass().getField(key);
                obj = field.get(object);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                //Field does not exist in that object or isnt accessible
            }
        }
        return obj;
    }

    //Helper methods to read a public field of the given object by name
    private String getStringField(Object object, String method) {
        // A null value passes through the cast; a non-String value throws ClassCastException.
        return (String) getObjectField(object, method);
    }

    private List<String> callStringListMethod(Object object, String method) {
        // Reads the named field rather than calling a method; the list cast is unchecked, so
        // element types are not verified here.
        return (List<String>) getObjectField(object, method);
    }

    //Role checks
    private boolean isDriver() {
        // The role comes from the interaction's public role field; if it is missing, every role
        // check is false and the key methods fall back to their ".other" key.
        return "driver".equals(getStringField(mUserInteraction, "role"));
    }

    private boolean isOwner() {
        return "owner".equals(getStringField(mUserInteraction, "role"));
    }

    private boolean isSecondaryDriver() {
        return "snd_driver".equals(getStringField(mUserInteraction, "role"));
    }

    private String message_created() {
        return "message_created";
    }

    private String timeout_request() {
        return (isDriver() ? "timeout_request.driver" : "timeout_request.other");
    }

    private String timeout_offer() {
        return (isOwner() ? "timeout_offer.owner" :"timeout_offer.other");
    }

    private String request_created() {
        // A "pwned" status takes precedence over the role.
        return ("pwned".equals(getStringField(mUserInteraction.thing, "status")) ? "request_created.pwned" : (isOwner() ? "request_created.owner" : "request_created.other"));
    }

    private String offer_created() {
        // Status first selects the pwned or the normal pair, then being the driver selects within
        // that pair.
        return ("pwned".equals(getStringField(mUserInteraction.thing, "status")) ?
                (isDriver() ? "offer_created.pwned_driver" : "offer_created.pwned_other")
                : (isDriver() ? "offer_created.driver" : "offer_created.other"));
    }

    private String offer_cancelled() {
        return (isOwner() ? "offer_cancelled.owner" : "offer_cancelled.other");
    }

    private String offer_rejected() {
        return (isDriver() ? "offer_rejected.driver" : "offer_rejected.other");
    }

    private String request_cancelled() {
        return (isDriver() ? "request_cancelled.driver" : "request_cancelled.other");
    }

    private String request_rejected() {
        return (isOwner() ? "request_rejected.owner" : "request_rejected.other");
    }

    private String rental_created() {
        List<String> abilities = callStringListMethod(mUserInteraction.thing, "abilities");
        // The checks are ordered: a "rate" ability wins even when the status is finished or
        // cancelled, and a missing abilities field counts as having no abilities.
        return (abilities != null && abilities.contains("rate") ? "rental_created.rate"
                : ("finished".equals(getStringField(mUserInteraction.thing, "status")) ? "rental_created.finished"
                : ("cancelled".equals(getStringField(mUserInteraction.thing, "status")) ? "rental_created.cancelled" :
                "rental_created.other")));
    }

    private String secondary_driver_invitation_needs_confirmation() {
        return (isOwner() ? "secondary_driver_invitation_needs_confirmation.owner" :
                (isSecondaryDriver() ? "secondary_driver_invitation_needs_confirmation.snd_driver" :
                "secondary_driver_invitation_needs_confirmation.other"));
    }

    private String secondary_driver_invitation_owner_confirmed() {
        return (isOwner() ? "secondary_driver_invitation_owner_confirmed.owner" :
                (isSecondaryDriver() ? "secondary_driver_invitation_owner_confirmed.snd_driver" :
                        "secondary_driver_invitation_owner_confirmed.other"));
    }

    private String rental_cancelled() {
        return "rental_cancelled";
    }

    private String rental_cancellation_confirmed() {
        return (isOwner() ? "rental_cancellation_confirmed.owner" : "rental_cancellation_confirmed.other");
    }

    private String secondary_driver_invitation_created() {
        // Driver is checked before owner; any other role, snd_driver included, gets ".other".
        return (isDriver() ? "secondary_driver_invitation_created.driver" :
                (isOwner() ? "secondary_driver_invitation_created.owner" :
                        "secondary_driver_invitation_created.other"));
    }

    private String secondary_driver_invitation_paid() {
        return (isSecondaryDriver() ? "secondary_driver_invitation_paid.snd_driver" :
                "secondary_driver_invitation_paid.other");
    }

    private String secondary_driver_invitation_snd_driver_agreed() {
        return (isDriver() ? "secondary_driver_invitation_snd_driver_agreed.driver" :
                (isOwner() ? "secondary_driver_invitation_snd_driver_agreed.owner" :
                        "secondary_driver_invitation_snd_driver_agreed.other"));
    }

    private String secondary_driver_invitation_auto_accepted() {
        return (isOwner() ? "secondary_driver_invitation_auto_accepted.owner" :
                "secondary_driver_invitation_auto_accepted.other");
    }
}
