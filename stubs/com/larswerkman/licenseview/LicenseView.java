// Stand-in for LicenseView, written from the app's calls: lists the licences of an XML resource of
// the form <licenses><license name=".." author=".." type="..">optional text</license></licenses>,
// one entry per licence (its name in bold, then the author, the licence type and the text).
package com.larswerkman.licenseview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LicenseView extends ScrollView {
  private final LinearLayout list;

  public LicenseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    addView(list);
  }

  public void setLicenses(int xmlRes) throws Resources.NotFoundException, XmlPullParserException, IOException {
    list.removeAllViews();
    XmlResourceParser parser = getResources().getXml(xmlRes);
    try {
      StringBuilder details = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG && parser.getName().equals("license")) {
          TextView name = line(parser.getAttributeValue(null, "name"));
          name.setTypeface(Typeface.DEFAULT_BOLD);
          int padding = (int) (16 * getResources().getDisplayMetrics().density);
          name.setPadding(0, list.getChildCount() == 0 ? 0 : padding, 0, 0);
          list.addView(name);
          details = new StringBuilder();
          for (String key : new String[]{"author", "type"}) {
            String value = parser.getAttributeValue(null, key);
            if (value != null) details.append(value).append('\n');
          }
        } else if (event == XmlPullParser.TEXT && details != null) {
          details.append(parser.getText().trim());
        } else if (event == XmlPullParser.END_TAG && parser.getName().equals("license") && details != null) {
          list.addView(line(details.toString().trim()));
          details = null;
        }
      }
    } finally {
      parser.close();
    }
  }

  private TextView line(String text) {
    TextView view = new TextView(getContext());
    view.setText(text);
    return view;
  }
}
