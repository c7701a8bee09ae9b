/*
 * Submits feedback through FeedbackActivity against the stub server, using ServerTest's register,
 * type and await helpers. A submit turns the title and description into a ticket with log
 * attachments. The tests check the toast for an empty title, a retry after a failed send that
 * still carries one attachment, and an expired session that closes the progress dialog and keeps
 * the screen open.
 */
package com.dorleto.ui.activities;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.stubserver.StubServer;
import com.dorleto.sync.ServerTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends ServerTest {
  /**
   * Opens the activity and fills the given title with a fixed description, so each test only
   * varies the title.
   */
  private FeedbackActivity fill(String title) {
    FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    type(feedback, R.id.et_title, title);
    type(feedback, R.id.et_description, "The alarm stayed silent");
    return feedback;
  }

  @Test
  public void feedbackBecomesATicketWithTheLog() {
    register("fb");
    FeedbackActivity feedback = fill("");
    // An empty title gets a toast asking for one, and nothing is sent.
    shadowOf(feedback).clickMenuItem(R.id.submit);
    assertEquals(feedback.getString(R.string.android_feedback_content_of_title), ShadowToast.getTextOfLatestToast());
    type(feedback, R.id.et_title, "Silent alarm");
    shadowOf(feedback).clickMenuItem(R.id.submit);
    await(feedback::isFinishing);
    List<JsonObject> tickets = StubServer.getTickets();
    // Tickets pile up across tests, so the last one is the one just sent.
    JsonObject ticket = tickets.get(tickets.size() - 1);
    assertEquals("Silent alarm", ticket.get("title").getAsString());
    assertTrue(ticket.getAsJsonArray("attachment_ids").size() > 0);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void aSubmitThatFailedOfflineSendsTheLogWhenTriedAgain() {
    register("fb");
    // Points the backend away from the stub, so the first submit can't reach it, then waits for
    // its progress dialog to close.
    AppSettings.setBackendUrl("http://127.0.0.1:1/");
    FeedbackActivity feedback = fill("Retried");
    shadowOf(feedback).clickMenuItem(R.id.submit);
    await(() -> !ShadowDialog.getLatestDialog().isShowing());
    // Restores the stub's URL before trying again. The ticket then carries exactly one attachment.
    AppSettings.setBackendUrl(StubServer.getUrl());
    shadowOf(feedback).clickMenuItem(R.id.submit);
    await(feedback::isFinishing);
    List<JsonObject> tickets = StubServer.getTickets();
    JsonObject ticket = tickets.get(tickets.size() - 1);
    assertEquals("Retried", ticket.get("title").getAsString());
    assertEquals(1, ticket.has("attachment_ids") ? ticket.getAsJsonArray("attachment_ids").size() : 0);
  }

  @Test
  public void aRefusedFeedbackClosesTheProgressDialogAndStays() {
    String email = register("fb");
    FeedbackActivity feedback = fill("Refused");
    // Expires the session after the form is filled, so the submit is refused. The progress dialog
    // is shown at once and closes after the reply, and the screen stays open with the
    // token-expired toast.
    StubServer.expireSessions(email);
    shadowOf(feedback).clickMenuItem(R.id.submit);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    await(() -> !ShadowDialog.getLatestDialog().isShowing());
    assertFalse(feedback.isFinishing());
    assertEquals(feedback.getString(R.string.core_messages_token_expired_error_msg),
        ShadowToast.getTextOfLatestToast());
  }
}
