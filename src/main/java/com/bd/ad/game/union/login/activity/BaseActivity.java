/*
 * Base fragment activity: onCreate reads the theme id before super.onCreate, sets the layout from
 * getLayoutId, then calls initViews, so subclasses override those hooks and find their views
 * already inflated.
 */
package com.bd.ad.game.union.login.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bd.ad.game.union.R;

public class BaseActivity extends FragmentActivity {

  protected int themeId;
  protected TextView titleView;

  @Override
  public void setTitle(CharSequence title) {
    // Titles go only to titleView; with none set the call does nothing.
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    themeId = getThemeId();
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    initViews();
  }

  protected void onResume() {
    super.onResume();
  }

  protected int getLayoutId() {
    return R.layout.lg_fragment_activity;
  }

  protected int getThemeId() {
    return 0;
  }

  protected void initViews() {
  }
}
