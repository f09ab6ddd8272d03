package com.bd.ad.game.union.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.l;

import com.bd.ad.game.union.activity.main.MainTabFragment;
import com.bd.ad.game.union.activity.main.TabTwoFragment;

public class MainPagerAdapter extends l {

  public MainPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment a(int position) {
    // Position 1 gives TabTwoFragment, and any other position gives MainTabFragment. The page
    // count of 2 must match MainActivity's tab indexes.
    if (position == 1) {
      return new TabTwoFragment();
    }
    return new MainTabFragment();
  }

  @Override
  public int b() {
    return 2;
  }
}
