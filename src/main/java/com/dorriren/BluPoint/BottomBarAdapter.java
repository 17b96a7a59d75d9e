package com.dorriren.BluPoint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The pages behind the bottom navigation tabs; pages can be added and removed after setAdapter. */
public class BottomBarAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public BottomBarAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * After a recreation the pager shows the pages that the fragment manager restored, not new
     * ones: returns the restored page of fresh's class, or fresh when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T restoredOr(FragmentManager fragmentManager, T fresh) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getClass() == fresh.getClass()) return (T) fragment;
        }
        return fresh;
    }

    public void addFragments(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    public void removeFragment(int position) {
        fragments.remove(position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
