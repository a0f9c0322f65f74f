package com.selrovel.android.occ.fragment.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.fragment.TabHostFragment;
import com.selrovel.android.occ.ui.CUToolbar;

import de.torralix.occ.models.UserEventStatusCounts;

public class MailboxFragment extends Fragment implements TabHostFragment.OnUserEventStatusCountsListener {

    public static final String ARG_ACTIVE_TAB = "mailbox_fragment.active_tab";
    public static final String TAB_NOTIFICATIONS = "tab_notifications";
    private UserEventStatusCounts statusCounts = null;
    private ViewPager viewPager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mailbox, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity)getActivity()).getToolbar().setTitle("Mailbox");
        ((MainActivity)getActivity()).getToolbar().setSubtitle("");
        ((MainActivity)getActivity()).getToolbar().getMenu().clear();
        ((MainActivity)getActivity()).getToolbar().hideButton();
        ((MainActivity)getActivity()).getToolbar().displayHamburgerIcon((CUToolbar.OnNavigationIconClickedListener)getActivity());


        viewPager = (ViewPager) view.findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);


        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(viewPager.getAdapter().getPageTitle(0)));
        tabLayout.addTab(tabLayout.newTab().setText(viewPager.getAdapter().getPageTitle(1)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A system notification's push opens the mailbox on its notifications tab.
        if (getArguments() != null && TAB_NOTIFICATIONS.equals(getArguments().getString(ARG_ACTIVE_TAB))) {
            viewPager.setCurrentItem(1);
        }
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private static final int NUM_ITEMS = 2;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    if (getArguments() != null) {
                        String chatId = getArguments().getString(ChatsFragment.ARG_CHAT_ID);
                        fragment = ChatsFragment.newInstance(chatId);
                    } else {
                        fragment = ChatsFragment.newInstance();
                    }

                    break;
                case 1:
                    fragment = NotificationsFragment.newInstance();
                    break;
                default:
                    fragment = null;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    if (statusCounts == null || statusCounts.unread.messages == null || statusCounts.unread.messages <= 0) {
                        title = getString(R.string.mailbox_tab_chats);
                    } else {
                        title = getString(R.string.mailbox_tab_chats) + " (" + statusCounts.unread.messages + ")";
                    }
                    break;
                case 1:
                    if (statusCounts == null || statusCounts.unread.notifications == null || statusCounts.unread.notifications <= 0) {
                        title = getString(R.string.mailbox_tab_notifications);
                    } else {
                        title = getString(R.string.mailbox_tab_notifications) + " (" + statusCounts.unread.notifications + ")";
                    }
                    break;
                default:
                    title = "No title";
                    break;
            }
            return title;
        }
    }

    @Override
    public void onUserEventStatusCountsUpdated(UserEventStatusCounts newCounts) {
        if (!isAdded())
            return;

        statusCounts = newCounts;
        viewPager.getAdapter().notifyDataSetChanged();
    }
}
