// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInApi. Signing in is
// done by another app, the account picker:
// - getSignInIntent makes the intent that starts it: action ACTION_SIGN_IN, with the client's
//   GoogleSignInOptions as EXTRA_REQUEST_EMAIL (boolean) and EXTRA_SERVER_CLIENT_ID (String, when a
//   server auth code is requested).
// - the picker answers with an intent holding the chosen account: EXTRA_EMAIL (required),
//   EXTRA_GIVEN_NAME and EXTRA_FAMILY_NAME (optional), EXTRA_DISPLAY_NAME (optional, default
//   "<given> <family>") and EXTRA_PHOTO_URL (optional). No intent (sign-in cancelled) or no e-mail gives
//   a result with status SIGN_IN_CANCELLED.
// - getSignInResultFromIntent reads that account. Its server auth code, which the app hands to its
//   server (stand-in server: POST /sessions/google, parameter "code"), is
//       google:<email>:<given name>:<family name>
//   with empty text for a missing name.
// - signOut has no account state to clear here; it reports success.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.REQUEST_EMAIL";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.SERVER_CLIENT_ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.GIVEN_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.FAMILY_NAME";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.PHOTO_URL";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    public static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("the client was not built with Auth.GOOGLE_SIGN_IN_API");
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        if (options.serverClientId != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (email == null || email.isEmpty()) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED, "sign-in cancelled"), null);
        }
        String givenName = valueOrEmpty(data.getStringExtra(EXTRA_GIVEN_NAME));
        String familyName = valueOrEmpty(data.getStringExtra(EXTRA_FAMILY_NAME));
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        if (displayName == null) {
            displayName = (givenName + " " + familyName).trim();
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        String serverAuthCode = "google:" + email + ":" + givenName + ":" + familyName;
        GoogleSignInAccount account = new GoogleSignInAccount(email, displayName,
                photoUrl != null ? Uri.parse(photoUrl) : null, serverAuthCode);
        return new GoogleSignInResult(new Status(CommonStatusCodes.SUCCESS), account);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static String valueOrEmpty(String value) {
        return value != null ? value : "";
    }
}
