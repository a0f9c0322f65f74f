/*
 * Shows the about screen: it inflates its layout, reports a screen-open event with the current
 * user, sets the toolbar title, and shows a version line built from this app's installed package
 * version. It also registers itself as click listener on six rows. onClick then sends each row, by
 * view id, to an in-app web view page or a composed support email, and hands any other id to the
 * superclass.
 */
package com.selrovel.android.occ.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;

import de.torralix.occ.Api;

public class AboutFragment extends ToolbarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Über CarUnity", Api.getInstance().getCurrentUser());
        setToolbarTitle(getString(R.string.about_title));
        // The version name is read from the package manager for this app's own package, then put
        // into the menu_version format string after a fixed app label.
        String appVersion = AndroidApiUtils.getAppVersion(getActivity().getPackageManager(), getActivity().getPackageName());

        ((TextView) view.findViewById(R.id.txtVersionInfo)).setText(
                "CarUnity (Android), " + getString(R.string.menu_version, appVersion));

        // Passing this works because ToolbarFragment acts as a click listener. The six ids set
        // here must match the cases in onClick, or taps fall through to the superclass.
        view.findViewById(R.id.layImpressum).setOnClickListener(this);
        view.findViewById(R.id.layDatenschutz).setOnClickListener(this);
        view.findViewById(R.id.layAGB).setOnClickListener(this);
        view.findViewById(R.id.laySupport).setOnClickListener(this);
        view.findViewById(R.id.layPayment).setOnClickListener(this);
        view.findViewById(R.id.txtCarUnityUrl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each web case asks the shared Api instance for its URL at click
        // time rather than storing it.
        switch (v.getId()) {
        case R.id.layImpressum: {
            Intent intent = WebviewActivity.intentTo(getActivity(),
                    Api.getInstance().getUrlForSiteNotice(),
                    getString(R.string.about_impressum), false);
            startActivity(intent);
            break;
        }
        case R.id.layDatenschutz: {
            Intent intent = WebviewActivity.intentTo(getActivity(),
                    Api.getInstance().getUrlForPrivacyPolicy(),
                    getString(R.string.about_datenschutz), false);
            startActivity(intent);
            break;
        }
        // Terms is the only page opened with true as the last argument; every other page here
        // passes false.
        case R.id.layAGB: {
            Intent intent = WebviewActivity.intentTo(getActivity(),
                    Api.getInstance().getUrlForTerms(),
                    getString(R.string.about_abg), true);
            startActivity(intent);
            break;
        }
        case R.id.laySupport: {
            // The mail helper takes an array of recipients, and here it holds a single address.
            String[] emails = new String[1];
            emails[0] = "support@autoshare.example";
            AndroidApiUtils.composeSupportEmail(getActivity(), emails, getString(R.string.about_support_email_subject));
            break;
        }
        // Payouts and the home link use the intentTo overload that takes no title string.
        case R.id.layPayment: {
            Intent intent = WebviewActivity.intentTo(getActivity(),
                    Api.getInstance().getUrlForConfigurePayouts(),
                    false);
            startActivity(intent);
            break;
        }
        case R.id.txtCarUnityUrl: {
            Intent intent = WebviewActivity.intentTo(getActivity(), "http://autoshare.example",
                    false);
            startActivity(intent);
            break;
        }
        // Any id not registered above is left to ToolbarFragment's own handler.
        default:
            super.onClick(v);
            break;
        }
    }

    /**
     * The factory takes no arguments, so the fragment carries no argument Bundle.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

}
