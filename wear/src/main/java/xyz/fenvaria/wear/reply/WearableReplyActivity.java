/*
 * Offers a reply screen with three ways to answer: tap a ready reply, speak through the speech
 * recognizer, or type into a text layout. Whichever is used ends in reply, which sets the result
 * and closes the screen.
 */
package xyz.fenvaria.wear.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The reply screen: a list of ready replies and a footer for a spoken or a typed one. The chosen text is the
 * screen's result, read with getResultText.
 */
public class WearableReplyActivity extends Activity {
  private static final String EXTRA_RESULT_TEXT = "wearreply_result_text";
  /**
   * The caller's request code. It comes back to the caller in its onActivityResult.
   */
  private static final int REQUEST_REPLY = 6801;
  /**
   * This code comes back to this screen's own onActivityResult when recognition ends.
   */
  private static final int REQUEST_VOICE = 6802;

  public static void start(Activity activity) {
    activity.startActivityForResult(new Intent(activity, WearableReplyActivity.class), REQUEST_REPLY);
  }

  /** The reply, or null when the screen was left without one. */
  public static String getResultText(Intent data) {
    // Leaving with back gives no data intent, so this returns null.
    return data == null ? null : data.getStringExtra(EXTRA_RESULT_TEXT);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wearreply_activity_reply);
    final String[] choices = getResources().getStringArray(R.array.wearreply_reply_choices);
    RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
    list.setLayoutManager(new LinearLayoutManager(this));
    list.setAdapter(new RecyclerView.Adapter<TextViewHolder>() {
      @Override
      public int getItemCount() {
        // One row more than the ready replies, for the footer.
        return choices.length + 1;
      }

      @Override
      public int getItemViewType(int position) {
        // With three choices, positions 0–2 are choices (type 0) and position 3 is the footer
        // (type 1).
        return position < choices.length ? 0 : 1;
      }

      @Override
      public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
          return TextViewHolder.create(parent);
        }
        TextViewHolder footer = TextViewHolder.create(parent, R.layout.wearreply_item_footer);
        // The free-form model suits arbitrary dictated replies. Results arrive in onActivityResult
        // under REQUEST_VOICE.
        footer.itemView.findViewById(R.id.voice).setOnClickListener(v -> startActivityForResult(
            new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), REQUEST_VOICE));
        footer.itemView.findViewById(R.id.text).setOnClickListener(v -> showTextInput());
        return footer;
      }

      @Override
      public void onBindViewHolder(TextViewHolder holder, int position) {
        // The footer's position equals choices.length. Binding relies on its holder having no
        // textView, so choices is never indexed there.
        if (holder.textView != null) {
          holder.textView.setText(choices[position]);
          holder.textView.setOnClickListener(v -> reply(choices[position]));
        }
      }
    });
  }

  private void showTextInput() {
    // Swaps in the typing layout within the same activity, so the list is gone until the screen is
    // reopened.
    setContentView(R.layout.wearreply_activity_text);
    final EditText input = (EditText) findViewById(R.id.hint_text);
    findViewById(R.id.confirm).setOnClickListener(v -> reply(input.getText().toString()));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    ArrayList<String> spoken = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    // Only the first, best-ranked recognition is used. A cancelled or empty recognition keeps the
    // screen open.
    if (requestCode == REQUEST_VOICE && resultCode == RESULT_OK && spoken != null && !spoken.isEmpty()) {
      reply(spoken.get(0));
    }
  }

  private void reply(String text) {
    // Sets the result before finish; otherwise the caller gets nothing.
    setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_TEXT, text));
    finish();
  }
}
