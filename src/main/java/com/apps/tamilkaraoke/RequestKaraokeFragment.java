/*
 * Runs a karaoke request form: on Send the form is validated, its text is copied into string
 * fields, and a GET URL with percent-encoded parameters is built and handed to a background task.
 * The task downloads a JSON reply, reads its status, then switches the shared loading dialog to
 * success or error and clears the text fields on success. validateForm must run before the URL is
 * built, because the URL reads only the string fields it fills. onCreateView must run before any
 * click or task, since it creates the views and the dialog.
 */
package com.apps.tamilkaraoke;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestKaraokeFragment extends Fragment {

   /**
    * Created once per view; the task's onPreExecute shows it and onPostExecute turns it into a
    * success or error state.
    */
   LoadingDialog loadingDialog;
   EditText nameField, emailField, phoneField,countryField,songNameField,movieNameField,movieLanguageField,commentsField;
   RadioButton normalRadio,expressRadio;
   RadioGroup deliveryRadioGroup;
   AppCompatButton sendButton;
   AudioRecorder appHelper;
   /**
    * Values from the last successful validateForm, read by the Send handler right after validation
    * to build the query.
    */
   String name,email,phone,country,songName,movieName,movieLanguage,deliveryTime,comments;

   /**
    * Checks run in order and only the first failure is reported. An empty song name sets the field
    * error and focus and skips the delivery check; with a song name, no delivery choice shows a
    * toast. Only when both pass are the fields copied: optional fields that are blank after
    * trimming get the R.string.empty text, and the others keep their untrimmed text.
    */
   private Boolean validateForm() {
      Boolean valid = true;


      String songNameTxt = songNameField.getText().toString().trim();
      if (songNameTxt.isEmpty()) {
         songNameField.setError(getString(R.string.enter_songname));
         valid = false;
         songNameField.requestFocus();
      } else if (!expressRadio.isChecked() && !normalRadio.isChecked()) {
         valid = false;
         Toast.makeText(getActivity(), getString(R.string.select_delivery_time), Toast.LENGTH_SHORT).show();
      } else {
         songNameField.setError(null);

         // Trimming is used only for the emptiness test, so "  Song " is sent with its spaces,
         // encoded.
         songName = songNameField.getText().toString();
         // Express wins if both buttons report checked; the value sent is the button's visible
         // label, not a fixed code.
         deliveryTime = (expressRadio.isChecked() ? expressRadio : normalRadio).getText().toString();

         String nameTxt = nameField.getText().toString().trim();
         if (nameTxt.isEmpty()) {
            name = getString(R.string.empty);
         } else {
            name = nameField.getText().toString();
         }

         String emailTxt = emailField.getText().toString().trim();
         if (emailTxt.isEmpty()) {
            email = getString(R.string.empty);
         } else {
            email = emailField.getText().toString();

         }

         String phoneTxt = phoneField.getText().toString().trim();
         if (phoneTxt.isEmpty()) {
            phone = getString(R.string.empty);
         } else {
            phone = phoneField.getText().toString();

         }

         String countryTxt = countryField.getText().toString().trim();
         if (countryTxt.isEmpty()) {
            country = getString(R.string.empty);
         } else {
            country = countryField.getText().toString();

         }

         String movieNameTxt = movieNameField.getText().toString().trim();
         if (movieNameTxt.isEmpty()) {
            movieName = getString(R.string.empty);
         } else {
            movieName = movieNameField.getText().toString();

         }

         String movieLanguageTxt = movieLanguageField.getText().toString().trim();
         if (movieLanguageTxt.isEmpty()) {
            movieLanguage = getString(R.string.empty);
         } else {
            movieLanguage = movieLanguageField.getText().toString();

         }

         String commentsTxt = commentsField.getText().toString().trim();
         if (commentsTxt.isEmpty()) {
            comments = getString(R.string.empty);
         } else {
            comments = commentsField.getText().toString();


         }
      }


      return valid;
   }

   // Percent-encodes a form value for the request query string
   private static String encodeParam(String value) {
      // A null value passes through unencoded.
      if (value == null) {
         return null;
      }
      try {
         // Form encoding turns a space into '+' and reserved characters such as & and = into %XX,
         // so a value like "R&B" cannot split into another parameter.
         return URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Every Java platform must support UTF-8, so this fallback to the raw text is not
         // expected to run.
         return value;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

      View v = inflater.inflate(R.layout.fragment_request_karaoke, container, false);

      appHelper = new AudioRecorder(getActivity());
      loadingDialog = LoadingDialog.newInstance(getActivity());
      loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
      loadingDialog.setStyle(0);

      nameField = (EditText) v.findViewById(R.id.editText_req_name);
      emailField = (EditText) v.findViewById(R.id.editText_req_email);
      phoneField = (EditText) v.findViewById(R.id.editText_req_phone);
      countryField = (EditText) v.findViewById(R.id.editText_req_country);
      songNameField = (EditText) v.findViewById(R.id.editText_req_songname);
      movieNameField = (EditText) v.findViewById(R.id.editText_req_moviename);
      movieLanguageField = (EditText) v.findViewById(R.id.editText_req_movielanguage);
      commentsField = (EditText) v.findViewById(R.id.editText_req_comments);
      normalRadio = (RadioButton) v.findViewById(R.id.radioButton_normal);
      expressRadio = (RadioButton) v.findViewById(R.id.radioButton_express);
      deliveryRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);

      sendButton =(AppCompatButton) v.findViewById(R.id.button_req_send);
      sendButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {

            // Validation must come first because it fills the fields the URL uses; the network
            // check runs only for a valid form.
            if (validateForm()) {
               if (AudioRecorder.isNetworkConnected(getActivity())) {

                  // Each value is encoded on its own, so only the literal & and = separators
                  // structure the query; the name is appended directly after the configured
                  // prefix.
                  String request_url = AppConfig.KARAOKE_REQUEST_URL + encodeParam(name) + "&email=" + encodeParam(email) + "&phone=" + encodeParam(phone) + "&country=" + encodeParam(country) + "&song_name=" + encodeParam(songName) + "&movie_name=" + encodeParam(movieName) + "&movie_lang=" + encodeParam(movieLanguage) + "&delivery_time=" + encodeParam(deliveryTime) + "&comment=" + encodeParam(comments);
                  // Encoded values already carry spaces as '+', so this replace touches only
                  // spaces in the configured prefix.
                  new SendRequestTask().execute(request_url.replace(" ", "%20"));

               } else {
                  Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
               }
            }

         }
      });

      normalRadio.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {


            // deliveryTime holds the button's visible text; validateForm sets it again from the
            // checked button, which may be checked without a click, as after a restore.
            deliveryTime = normalRadio.getText().toString();

         }
      });

      expressRadio.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {


            deliveryTime = expressRadio.getText().toString();

         }
      });

      setHasOptionsMenu(true);
      return v;
   }

   @Override
   public void onResume() {
      ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.request_karaoke));
      // The cast needs the host to be MainActivity, or it throws ClassCastException; the title is
      // set on every resume so it comes back after another screen changes it.
      super.onResume();
   }

   private class SendRequestTask extends AsyncTask<String, Void, String> {

      /**
       * Hold the last parsed entry; status stays "" if nothing is parsed.
       */
      String status = "", message = "";

      protected void onPreExecute() {
         loadingDialog.show();
         super.onPreExecute();
      }

      @Override
      protected String doInBackground(String... params) {
         // Holds the raw reply text, then is reused as a "1" or "0" result code.
         String xml = "";
         try {
            xml = AudioRecorder.downloadText(params[0]);

            JSONObject baseJsonResponse = new JSONObject(xml);
            JSONArray arrayResponse = baseJsonResponse.getJSONArray("ONLINE_MP3");
            // Each entry overwrites the last, so the final array element decides; an empty array
            // leaves status "" and counts as failure.
            for (int i = 0; i < arrayResponse.length(); i++) {
               JSONObject statusObj = arrayResponse.getJSONObject(i);
               status = statusObj.getString("success");
               message = statusObj.getString("msg");
            }
            // "1" means the reply parsed, not that the server reported success; the outcome comes
            // from status.
            xml = "1";

         } catch (JSONException e) {
            xml = "0";
            status = "0";
         } catch (Exception ex) {
            xml = "0";
            status = "0";
         }
         return xml;
      }

      protected void onPostExecute(String result) {
         // All UI work is skipped when the fragment is no longer attached, since getResources and
         // getString need a host.
         if (getActivity() != null) {

            // Only the exact text "1" counts as success; "0", "" or anything else shows the error.
            // The delivery radio choice is not cleared, so the next request keeps it.
            if (status.equals("1")) {
               loadingDialog.showSuccess(getResources().getString(R.string.success));
               Toast.makeText(getActivity(), getString(R.string.karaoke_requested), Toast.LENGTH_SHORT).show();
               commentsField.setText("");
               countryField.setText("");
               emailField.setText("");
               phoneField.setText("");
               movieNameField.setText("");
               movieLanguageField.setText("");
               nameField.setText("");
               songNameField.setText("");
               commentsField.setText("");

            } else {
               loadingDialog.showError(getResources().getString(R.string.error));
               Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);

         }

      }
   }
}
