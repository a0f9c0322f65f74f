package com.selrovel.android.occ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.hub.NewsFragment;
import com.selrovel.android.occ.fragment.mailbox.MailboxFragment;
import com.selrovel.android.occ.fragment.search.ResultsFragment;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.UserEventStatusCounts;

/**
 * The main screen of MainActivity: five tabs, each holding its root fragment in the child fragment
 * manager with android.R.id.tabcontent as container. Car finder (ResultsFragment), news
 * (NewsFragment), cockpit (RentalListFragment), friends (FriendsFragment) and mailbox
 * (MailboxFragment). The cockpit and mailbox tabs show their unread counts in the tab label.
 */
public class TabHostFragment extends Fragment {

    public static final String TAB_CARFINDER = "tab_carfinder";
    public static final String TAB_NEWS = "tab_news";
    public static final String TAB_MENU = "tab_menu";
    public static final String TAB_FRIENDS = "tab_friends";
    public static final String TAB_CHATS = "tab_chats";

    private static final String ARG_TAB = "TabHostFragment.tab";
    private static final String ARG_TAB_EXTRA = "TabHostFragment.tab_extra";

    /**
     * Told about every count that arrives. Cockpit and mailbox register themselves through
     * MainActivity.setOnUserEventStatusCountsListener.
     */
    public interface OnUserEventStatusCountsListener {
        void onUserEventStatusCountsUpdated(UserEventStatusCounts counts);
    }

    private FragmentTabHost mTabHost;
    /**
     * The tabs' label views by id. A tab host need not place the labels inside its TabWidget
     * (Robolectric's does not), so they are kept here rather than looked up there.
     */
    private final SparseArray<TextView> tabLabels = new SparseArray<>();
    private OnUserEventStatusCountsListener onUserEventStatusCountsListener;
    /**
     * The last counts received, applied again when the view is created anew.
     */
    private UserEventStatusCounts statusCounts;
    /**
     * The tab the user is on. It outlives the view, so coming back from another screen shows the
     * same tab again.
     */
    private String currentTab;

    public static TabHostFragment newInstance() {
        return newInstance(TAB_CARFINDER);
    }

    public static TabHostFragment newInstance(String tab) {
        return newInstance(tab, null);
    }

    /**
     * Opens on the given tab. The bundle, if any, becomes the arguments of that tab's fragment.
     */
    public static TabHostFragment newInstance(String tab, @Nullable Bundle tabArgs) {
        Bundle args = new Bundle();
        args.putString(ARG_TAB, tab);
        if (tabArgs != null) {
            args.putBundle(ARG_TAB_EXTRA, tabArgs);
        }
        TabHostFragment fragment = new TabHostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);

        if (currentTab == null) {
            currentTab = getArguments() != null ? getArguments().getString(ARG_TAB, TAB_CARFINDER) : TAB_CARFINDER;
        }
        Bundle tabArgs = getArguments() != null ? getArguments().getBundle(ARG_TAB_EXTRA) : null;

        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        // The labels come from one row of views; each tab takes its own out of it.
        ViewGroup indicators = (ViewGroup) inflater.inflate(R.layout.tab_indicators, container, false);
        addTab(indicators, TAB_CARFINDER, R.id.tab_carfinder, ResultsFragment.class, tabArgs);
        addTab(indicators, TAB_NEWS, R.id.tab_news, NewsFragment.class, tabArgs);
        addTab(indicators, TAB_MENU, R.id.tab_menu, RentalListFragment.class, tabArgs);
        addTab(indicators, TAB_FRIENDS, R.id.tab_friends, FriendsFragment.class, tabArgs);
        addTab(indicators, TAB_CHATS, R.id.tab_chats, MailboxFragment.class, tabArgs);

        mTabHost.setCurrentTabByTag(currentTab);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                currentTab = tabId;
            }
        });

        return view;
    }

    /**
     * The label view with the tab's tag as id becomes the tab's indicator. Only the tab opened
     * first gets the bundle.
     */
    private void addTab(ViewGroup indicators, final String tag, int indicatorId, Class<?> fragmentClass, Bundle tabArgs) {
        View indicator = indicators.findViewById(indicatorId);
        indicators.removeView(indicator);
        tabLabels.put(indicatorId, (TextView) indicator);
        // A tap on the label opens its tab. TabWidget replaces this listener with its own, which
        // does the same, when it takes the view; a tab host that places the labels itself (such as
        // Robolectric's) keeps this one.
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabHost != null) {
                    mTabHost.setCurrentTabByTag(tag);
                }
            }
        });
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), fragmentClass,
                tag.equals(currentTab) ? tabArgs : null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (statusCounts != null) {
            updateTabLabels(statusCounts);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTabHost = null;
    }

    /**
     * Replaces the listener; null removes it.
     */
    public void onUserEventStatusCountsListener(OnUserEventStatusCountsListener listener) {
        this.onUserEventStatusCountsListener = listener;
    }

    /**
     * Asks the platform for the unread counts, shows them on the tabs and passes them to the
     * listener. Guests have no counts, so nothing is asked for them.
     */
    public void requestUserEventStatusCounts() {
        if (!isAdded() || !Api.getInstance().isAuthorized()) {
            return;
        }
        Api.getInstance().getUserEventStatusCounts(getActivity(), new Api.ParamsForGetUserEventStatusCountsBuilder(),
                new CUCallback<UserEventStatusCounts>(getActivity()) {
                    @Override
                    public void success(UserEventStatusCounts counts) {
                        statusCounts = counts;
                        if (mTabHost != null) {
                            updateTabLabels(counts);
                        }
                        if (onUserEventStatusCountsListener != null) {
                            onUserEventStatusCountsListener.onUserEventStatusCountsUpdated(counts);
                        }
                    }
                });
    }

    /**
     * Cockpit counts open offers, requests and rentals; mailbox counts messages and
     * notifications. A count above 0 is shown in brackets after the label.
     */
    private void updateTabLabels(UserEventStatusCounts counts) {
        if (counts == null || counts.unread == null) {
            return;
        }
        setTabLabel(R.id.tab_menu, R.string.tabhost_cockpit,
                count(counts.unread.offers) + count(counts.unread.requests) + count(counts.unread.rentals));
        setTabLabel(R.id.tab_chats, R.string.tabhost_mailbox,
                count(counts.unread.messages) + count(counts.unread.notifications));
    }

    private void setTabLabel(int indicatorId, int labelResId, int count) {
        TextView indicator = tabLabels.get(indicatorId);
        String label = getString(labelResId);
        indicator.setText(count > 0 ? label + " (" + count + ")" : label);
    }

    private static int count(Integer value) {
        return value == null ? 0 : value;
    }
}
