/*
 * Shows a short toast for the outcome of a friendship request: success, an already-requested
 * rejection, or a generic error. Its failure override never calls the parent's, so the parent's
 * toast rate limiting and fallback message do not apply here, while the parent's progress and
 * refresh handling stay.
 */
package com.selrovel.android.occ.util.callbacks;

import android.content.Context;
import android.widget.Toast;

import com.selrovel.android.occ.R;

import de.torralix.occ.Callback;
import de.torralix.occ.models.PlatformFriendship;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformFriendshipCallback extends CUCallback<PlatformFriendship> {

    /**
     * Kept here because the parent's context field is private.
     */
    private Context context;

    public PlatformFriendshipCallback(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void success(PlatformFriendship platformFriendship) {
        Toast.makeText(context, context.getString(R.string.friends_add_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failure(Callback.Error error, JSONObject json) {
        try {
            // has() is checked first so that getString does not throw for a missing reason key.
            if(error.equals(Callback.Error.NOT_ALLOWED) && json.has("reason") && json.getString("reason").equals("must_not_be_already_requested")) {
                Toast.makeText(context, context.getString(R.string.friends_add_already), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.friends_add_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(context, context.getString(R.string.friends_add_error), Toast.LENGTH_SHORT).show();
        }
    }
}
