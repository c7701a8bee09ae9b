/*
 * Offers suggestions from a String array for the space-separated word at the cursor. The tokenizer
 * finds that word and the adapter holds the list.
 */
package com.dorleto.views;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

/**
 * A text field that suggests the words of its list (tag names, e-mail addresses) for the word
 * being typed.
 */
public class AutoCompleteEditText extends AppCompatMultiAutoCompleteTextView {
  private String[] items = new String[0];
  /**
   * Remembered so that a new list keeps suggestions off when they were turned off.
   */
  private boolean enabled = true;

  public interface OnClickDisableOtherListener {
    void onClickDisableOther();
  }

  public AutoCompleteEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Suggestions appear after the first typed character.
    setThreshold(1);
    setTokenizer(new SpaceTokenizer());
  }

  public void setAutoCompleteList(String[] items) {
    this.items = items;
    setAutoCompleteEnabled(enabled);
  }

  public void setAutoCompleteEnabled(boolean enabled) {
    this.enabled = enabled;
    // A null adapter turns the dropdown off.
    setAdapter(enabled ? new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items) : null);
  }

  /** Words are separated by spaces. */
  static class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
      // Walks back to the character after the last space: in "a bc" with the cursor at 4 it stops
      // at 2, the start of "bc".
      int i = cursor;
      while (i > 0 && text.charAt(i - 1) != ' ') {
        i--;
      }
      return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
      // Ends at the next space from the cursor, or at the end of the text.
      int i = TextUtils.indexOf(text, ' ', cursor);
      return i < 0 ? text.length() : i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
      // Returned unchanged, so a chosen word gets no trailing space.
      return text;
    }
  }
}
