/*
 * Supplies the two pages of the main ViewPager: TabTwoFragment at position 1, and MainTabFragment
 * at any other position.
 */
package com.bd.ad.game.union.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bd.ad.game.union.activity.main.MainTabFragment;
import com.bd.ad.game.union.activity.main.TabTwoFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

  public MainPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position, so each
   * page's fragment is created once and then reused.
   */
  @Override
  public Fragment getItem(int position) {
    if (position == 1) {
      return new TabTwoFragment();
    }
    return new MainTabFragment();
  }

  @Override
  public int getCount() {
    return 2;
  }
}
