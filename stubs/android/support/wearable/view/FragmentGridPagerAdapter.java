// Stand-in for the wearable support library's FragmentGridPagerAdapter (not served): rows of fragment pages.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;

/**
 * Unlike the library's adapter, this one never adds its fragments to pages.
 */
public abstract class FragmentGridPagerAdapter {
  final FragmentManager fragmentManager;

  public FragmentGridPagerAdapter(FragmentManager fm) {
    fragmentManager = fm;
  }

  public abstract int getRowCount();

  public abstract int getColumnCount(int row);

  public abstract Fragment getFragment(int row, int column);

  public Drawable getBackgroundForRow(int row) {
    return null;
  }

  public Drawable getBackgroundForPage(int row, int column) {
    return getBackgroundForRow(row);
  }
}
