/*
 * Fills the Request Karaoke form and checks its validation and what it posts to the test server. A
 * song name is required and flagged with an error on its field. A delivery time is required and
 * reported by toast. A valid form is posted with "-" in every empty field, and the song name is
 * cleared afterwards.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestKaraokeTest extends AppTest {

    MainActivity main;

    void fill(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void formChecksSongNameAndDeliveryThenSendsTheRequest() throws Exception {
        main = launch(new Intent());
        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_request_karaoke));
        idleFor(100);
        // Counts the requests already made, so only the one this form sends is checked.
        int stored = server.requests().size();
        fill(R.id.editText_req_name, "Asha R");
        main.findViewById(R.id.button_req_send).performClick();
        // Only the name is filled, so the first check to fail is the missing song name.
        assertEquals(main.getString(R.string.enter_songname), ((EditText) main.findViewById(R.id.editText_req_songname)).getError().toString());

        fill(R.id.editText_req_songname, "Morning Raga");
        main.findViewById(R.id.button_req_send).performClick();
        // With a song name present, the missing delivery time is reported by toast instead of a
        // field error.
        assertEquals(main.getString(R.string.select_delivery_time), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.radioButton_express).performClick();
        main.findViewById(R.id.button_req_send).performClick();
        waitFor(() -> main.getString(R.string.karaoke_requested).equals(ShadowToast.getTextOfLatestToast()));
        List<String> requests = server.requests();
        assertEquals(stored + 1, requests.size());
        String request = requests.get(requests.size() - 1);
        // The body is form-encoded, so spaces become +. Empty fields are sent as "-", and the
        // message shows the body if the check fails.
        assertTrue(request, request.contains("name=Asha+R&email=-&phone=-&country=-&song_name=Morning+Raga&movie_name=-&movie_lang=-&delivery_time=Express&comment=-"));
        // The song name field is cleared after a successful send.
        assertEquals("", ((EditText) main.findViewById(R.id.editText_req_songname)).getText().toString());
    }

    @Test
    public void aDeliveryCheckedWithoutAClickIsSent() throws Exception {
        main = launch(new Intent());
        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_request_karaoke));
        idleFor(100);
        fill(R.id.editText_req_songname, "River Song");
        // As when the form's state is restored.
        ((RadioButton) main.findViewById(R.id.radioButton_normal)).setChecked(true);
        main.findViewById(R.id.button_req_send).performClick();
        waitFor(() -> main.getString(R.string.karaoke_requested).equals(ShadowToast.getTextOfLatestToast()));
        List<String> requests = server.requests();
        // The surrounding & make sure the whole field value is exactly "Normal".
        assertTrue(requests.get(requests.size() - 1).contains("&delivery_time=Normal&"));
    }
}
