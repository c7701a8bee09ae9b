// Stand-in for SparkleMotion's Decor, written from the app's calls: a view laid over (or behind) the
// pager, shown around its pages; with slideOut it leaves with its last page.
package com.ifttt.sparklemotion;

import android.view.View;

public final class Decor {
  final View contentView;
  final Page page;
  final boolean behindViewPage;
  final boolean slideOut;

  private Decor(Builder builder) {
    contentView = builder.contentView;
    page = builder.page;
    behindViewPage = builder.behindViewPage;
    slideOut = builder.slideOut;
  }

  public static final class Builder {
    private final View contentView;
    private Page page = Page.pageRange(0, Integer.MAX_VALUE - 1);
    private boolean behindViewPage;
    private boolean slideOut;

    public Builder(View contentView) {
      this.contentView = contentView;
    }

    public Builder setPage(Page page) {
      this.page = page;
      return this;
    }

    public Builder behindViewPage() {
      behindViewPage = true;
      return this;
    }

    public Builder slideOut() {
      slideOut = true;
      return this;
    }

    public Decor build() {
      return new Decor(this);
    }
  }
}
