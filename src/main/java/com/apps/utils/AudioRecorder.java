/*
 * Records a voice track from the microphone and saves it as an MP3, mixing in the song being
 * played when a wired headset is on; it also holds static helpers for time formatting, HTTP text
 * download, view animations and network checks. handleAction drives the recorder kept in
 * AppConfig.service. Start picks a free base name in AppConfig.stringP and records a 16-bit stereo
 * WAV, into the external cache dir with a headset and into saveDirPath without one. Stop runs
 * mergeCacheAndConvert, which joins the song's .exo cache pieces, converts them to WAV and has
 * mixWavFiles average them with the voice WAV into saveDirPath. EncodeTask then encodes that WAV
 * to MP3 on a worker thread, and showSaveResult closes the progress dialog and toasts the outcome.
 * Every step rebuilds its file names from AppConfig.stringP, so that value must stay unchanged
 * from start until encoding ends.
 */
package com.apps.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.apps.tamilkaraoke.PlayerService;
import com.apps.tamilkaraoke.R;
import com.audio.wav.WavFormat;
import com.audio.wav.WavHeaderReader;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.naman14.androidlame.WaveReader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.StringTokenizer;

import media.audio.converter.AudioConverter;
import media.audio.converter.callback.ConvertCallback;
import media.audio.converter.model.AudioFileFormat;
import recorder.AudioTransport;
import recorder.RecordConfig;
import recorder.RecordSource;
import recorder.Recorders;

public class AudioRecorder {

    /**
     * These interpolators are shared by the static animations below; the overshoot tension of 4
     * makes a scale pass 1.0 before it settles.
     */
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);
    /**
     * This is "1" only after the encoder's final flush produced bytes, and "0" after an encoding
     * exception; onEncodingFinished reads it to pick the success or failure toast.
     */
    private String  encodeStatus = "0";
    private Context context;
    /**
     * cacheDirPath ends in "/" and holds the voice WAV while a headset is on; saveDirPath receives
     * the mixed or direct WAV and the final MP3, both named from AppConfig.stringP.
     */
    private String cacheDirPath,saveDirPath;
    /**
     * The dialog is shown by mergeCacheAndConvert and dismissed only in showSaveResult, so every
     * outcome of a save must end in a call to showSaveResult.
     */
    private ProgressDialog progressDialog;

    public AudioRecorder(Context context) {
        this.context = context;
        // The dialog is built on AppConfig.appContext rather than on the context passed in; only
        // its message comes from that context.
        this.progressDialog = new ProgressDialog(AppConfig.appContext);
        this.progressDialog.setMessage(context.getString(R.string.saving_audio));
        this.progressDialog.setCancelable(false);
        this.cacheDirPath = this.context.getExternalCacheDir().getAbsolutePath()+"/";
        this.saveDirPath = Environment.getExternalStorageDirectory() + "/" + this.context.getString(R.string.app_name) + AppConfig.RECORDINGS_DIR;
    }


    //returns the percentage of one time against another
    public static int computePercent(long currentTime, long totalTime) {
        // Both times are cut to whole seconds first: 4,900 ms of 10,000 ms gives 4 / 10 = 40. A
        // total under one second divides by zero in double arithmetic; 0 of 0 gives NaN, which
        // the int cast turns into 0.
        long currentSeconds=currentTime/1000;
        long totalSeconds=totalTime/1000;
        return (int) ((double) currentSeconds / totalSeconds * 100);
    }

    /**
     * Inverse of computePercent, also working in whole seconds: 50% of 95,500 ms is 95 * 50 / 100
     * = 47 s, returned as 47,000 ms. The long cast keeps the product from overflowing int.
     */
    public static long percentToTime(int percent, long totalTime) {
        int totalSeconds=(int)(totalTime/1000);
        long currentSeconds=(long)totalSeconds * percent / 100;
        return currentSeconds*1000;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; hours appear only when above zero and
     * only seconds are zero-padded. For example, 3,725,000 gives "1:2:05" and 65,000 gives "1:05".
     */
    public static String formatDuration(long l) {
        int hours = (int)(l / 3600000L);
        int minutes = (int)(l % 3600000L) / 60000;
        int seconds = (int)(l % 3600000L % 60000L / 1000L);
        String hoursText = hours > 0?hours + ":":"";
        String minutesText = minutes + ":";
        String secondsText = seconds < 10?"0" + seconds:"" + seconds;
        return hoursText + minutesText + secondsText;
    }

    /**
     * The body is returned only for an HTTP 200 response, read byte by byte and decoded with the
     * platform default charset. Any other status gives null, and so does any exception; the
     * connection is disconnected in every case.
     */
    public static String downloadText(String urlString) {
        String response = null;
        HttpURLConnection openConnection = null;
        try {
            openConnection = (HttpURLConnection) new URL(urlString).openConnection();
            if (openConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = openConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int read = inputStream.read();
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(read);
                }
                response = new String(byteArrayOutputStream.toByteArray());
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (openConnection != null) {
                openConnection.disconnect();
            }
        }
    }


    /**
     * Grows the view from 20% to full size with an overshoot over 300 ms, then spins it once
     * through 360 degrees in a further 300 ms.
     */
    public static void animateRotateScale(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        rotation.setDuration(300L);
        rotation.setInterpolator(accelerateInterpolator);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.2F, 1.0F});
        scaleX.setDuration(300L);
        scaleX.setInterpolator(overshootInterpolator);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.2F, 1.0F});
        scaleY.setDuration(300L);
        scaleY.setInterpolator(overshootInterpolator);
        scaleY.addListener(new AnimatorListenerAdapter() {
                   @Override
                   public void onAnimationStart(Animator animation) {
                   }

                   @Override
                   public void onAnimationEnd(Animator animation) {
                   }
               });
        // scaleX and scaleY run together, and the rotation starts only once scaleY ends.
        animatorSet.play(scaleX).with(scaleY).before(rotation);
        animatorSet.start();
    }

    public static void crossfadeViews(View view1, View view2) {
        // Both views start at 10% scale.
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        view1.setScaleY(0.1F);
        view1.setScaleX(0.1F);
        view1.setAlpha(1.0F);
        view2.setScaleY(0.1F);
        view2.setScaleX(0.1F);
        // On this timeline, view1 grows over 200 ms while fading out from 150 ms to 350 ms. view2
        // grows over 300 ms and then shrinks to nothing over the next 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator firstScaleUpY = ObjectAnimator.ofFloat(view1, "scaleY", new float[]{0.1F, 1.0F});
        firstScaleUpY.setDuration(200L);
        firstScaleUpY.setInterpolator(decelerateInterpolator);
        ObjectAnimator firstScaleUpX = ObjectAnimator.ofFloat(view1, "scaleX", new float[]{0.1F, 1.0F});
        firstScaleUpX.setDuration(200L);
        firstScaleUpX.setInterpolator(decelerateInterpolator);
        ObjectAnimator firstFadeOut = ObjectAnimator.ofFloat(view1, "alpha", new float[]{1.0F, 0.0F});
        firstFadeOut.setDuration(200L);
        firstFadeOut.setStartDelay(150L);
        firstFadeOut.setInterpolator(decelerateInterpolator);
        ObjectAnimator secondScaleUpY = ObjectAnimator.ofFloat(view2, "scaleY", new float[]{0.1F, 1.0F});
        secondScaleUpY.setDuration(300L);
        secondScaleUpY.setInterpolator(decelerateInterpolator);
        ObjectAnimator secondScaleUpX = ObjectAnimator.ofFloat(view2, "scaleX", new float[]{0.1F, 1.0F});
        secondScaleUpX.setDuration(300L);
        secondScaleUpX.setInterpolator(decelerateInterpolator);
        ObjectAnimator secondScaleDownY = ObjectAnimator.ofFloat(view2, "scaleY", new float[]{1.0F, 0.0F});
        secondScaleDownY.setDuration(300L);
        secondScaleDownY.setInterpolator(accelerateInterpolator);
        ObjectAnimator secondScaleDownX = ObjectAnimator.ofFloat(view2, "scaleX", new float[]{1.0F, 0.0F});
        secondScaleDownX.setDuration(300L);
        secondScaleDownX.setInterpolator(accelerateInterpolator);
        animatorSet.playTogether(new Animator[]{firstScaleUpY, firstScaleUpX, firstFadeOut, secondScaleUpY, secondScaleUpX});
        // The shrink is chained after secondScaleUpY, so it starts at 300 ms, when view2 has
        // reached full size.
        animatorSet.play(secondScaleDownY).with(secondScaleDownX).after(secondScaleUpY);
        // Both views end invisible whatever alpha and scale the animators left them at.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
    }


    /**
     * Mixes the song WAV in file into the voice WAV in the cache dir, writing a new WAV to
     * saveDirPath. On success it starts EncodeTask; on any failure it reports via showSaveResult.
     */
    private void mixWavFiles(File file){
        try (
            FileInputStream in1 = new FileInputStream(cacheDirPath+AppConfig.stringP+".wav");
            FileInputStream in4 = new FileInputStream(cacheDirPath+AppConfig.stringP+".wav");
            FileInputStream in2 = new FileInputStream(file);
            FileOutputStream output = new FileOutputStream(new File(saveDirPath+AppConfig.stringP+".wav"))) {
            // The data length is the smaller file size minus the 44-byte header: voice and song
            // files of 1,000,044 and 2,000,044 bytes give 1,000,000.
            int length=Math.min((int)in1.getChannel().size(),(int)in2.getChannel().size())-44;
            // A second stream on the voice file reads the header, so in1 still starts at byte 0
            // and its first chunk lines up with the song file's first chunk.
            WavHeaderReader wavFile1s = new WavHeaderReader(in4);
            WavFormat fmtChunkDecoded = wavFile1s.read();
            // Format, sample rate and bit depth come from the voice file, while the channel count
            // is fixed at 2 to match the stereo config in buildRecordConfig.
            WavHeader writeRiffWavFile = new WavHeader((short) fmtChunkDecoded.getFormat(), (short) 2, fmtChunkDecoded.getSampleRate(), (short) fmtChunkDecoded.getBitsPerSample(), length);
            writeRiffWavFile.write(output);
            in4.close();
            long startTime = System.currentTimeMillis();

            Log.e("time-1",""+startTime);
            boolean mixed = false;
            try {
                int bytesRead =0;
                byte[] chunkbytes = new byte[10240];
                byte[] chunkbyte1= new byte[10240];
                // the first chunk starts after the 44-byte wav header
                int startIndex = 44;
                // The result buffer is reused for each chunk; only bytes from chunkStart up to
                // resultSize are filled and written.
                byte[] result = new byte[10240];
                while (true) {
                    // Both files are read alike and only the bytes both hold are mixed, so the
                    // mix ends with the shorter file, as the header's length says.
                    int resultSize = Math.min(in1.read(chunkbytes,0,10240), in2.read(chunkbyte1,0,10240));
                    if (resultSize == -1) {
                        long endTime = System.currentTimeMillis();

                        Log.e("time-1",""+endTime);
                        Log.e("time-diff",""+(endTime-startTime));
                        break;
                    }

                    // average the 16-bit little-endian samples of both recordings
                    int chunkStart = startIndex;
                    // Each step handles one 16-bit sample, two bytes, at the same offset in both
                    // buffers.
                    for(;startIndex<resultSize;startIndex+=2) {

                        // Summing in int before halving keeps the result within sample range: 1000
                        // and 600 give 800, and -32768 and -32768 give -32768.
                        int mergedSample = ((chunkbytes[startIndex+1] << 8 | chunkbytes[startIndex] & 0xff) + (chunkbyte1[startIndex+1] << 8 | chunkbyte1[startIndex] & 0xff))/2;
                        // The low byte is written first and the high byte second, matching the
                        // little-endian order of the input.
                        result[startIndex] = (byte) mergedSample;
                        result[startIndex+1] = (byte) (mergedSample >> 8);
                        bytesRead+=2;
                    }
                    // For the first chunk, chunkStart is 44, so both source headers are left out
                    // of the output after the header written above.
                    output.write(result, chunkStart, resultSize - chunkStart);

                    // Later chunks hold only sample data, so mixing starts at their first byte.
                    startIndex=0;


                }
                mixed = true;

            } catch (Exception e) {
                Log.e("error4",e.getMessage());
                e.printStackTrace();

            }
            // The converted song WAV is deleted whether or not the mix finished.
            file.delete();
            output.close();
            in1.close();
            in2.close();
            output.flush();

            // Encoding runs off the main thread, and the result toast comes from onPostExecute. A
            // mix that failed part way is not encoded but reported as failed.
            if (mixed) new EncodeTask().execute(); else showSaveResult(false);



        }catch(Exception e){
            // This covers failures in opening the files or writing the header; in that case no
            // encoding starts.
            showSaveResult(false);
            Log.e("error5",e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The progress dialog is dismissed first, if it is still up, and then a success or failure
     * toast is shown.
     */
    private void showSaveResult(Boolean result){
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(result)
            Toast.makeText(context, context.getString(R.string.recording_saved), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, context.getString(R.string.error_recording_save), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return  true;
        }
        return  false;
    }

    /**
     * Converts a time string to milliseconds.
     * The two parts may be separated by '.', ':' or ';'.
     * Example: 8.00 = 8 * 60 * 1000
     */
    public static int parseDuration(String token) {
        // Each separator is tried in turn, and a parse failure moves on to the next. "8:30" fails
        // with "." because the single token "8:30" is not a number; with ":" it gives (30 + 8 *
        // 60) * 1000 = 510,000. Only the first two tokens are used, and if all three tries fail
        // the last exception propagates to the caller.
        try {
            StringTokenizer tokener=new StringTokenizer(token, ".");
            int hours=Integer.parseInt(tokener.nextToken());
            int minutes=Integer.parseInt(tokener.nextToken());
            return ((minutes+(hours*60))*1000);
        }catch(Exception e){
            try {
                StringTokenizer tokener=new StringTokenizer(token, ":");
                int hours=Integer.parseInt(tokener.nextToken());
                int minutes=Integer.parseInt(tokener.nextToken());
                return ((minutes+(hours*60))*1000);
            }catch(Exception ex){

                StringTokenizer tokener=new StringTokenizer(token, ";");
                int hours=Integer.parseInt(tokener.nextToken());
                int minutes=Integer.parseInt(tokener.nextToken());
                return ((minutes+(hours*60))*1000);
            }

        }

    }



    /**
     * doInBackground runs encodeToMp3 on a worker thread, and onPostExecute runs the result toast
     * on the main thread. The String result is always empty; the outcome travels through
     * encodeStatus instead.
     */
    private class EncodeTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String encodeInBackground(String... params) {
            try {
                // The input is the WAV in saveDirPath under the current AppConfig.stringP, which
                // is either the mixed file or the direct recording.
                encodeToMp3(new File(saveDirPath+AppConfig.stringP+".wav"));
            } catch (Exception e) {
                Log.e("error2",e.getMessage());
                e.printStackTrace();
            }

            return "";
        }

        protected void onEncodingFinished(String result){
                if(encodeStatus.equals("1"))
            showSaveResult(true);
                else
                    showSaveResult(false);
            super.onPostExecute(result);
        }
        @Override
        protected String doInBackground(String... params) {
            return encodeInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onEncodingFinished(result);
        }
    }

    /**
     * Encodes rawPCM to an MP3 of the same base name in saveDirPath. The WAV is deleted
     * afterwards, whether encoding succeeded or failed.
     */
    private void encodeToMp3(File rawPCM) {

        final File mp3File = new File(saveDirPath+AppConfig.stringP+".mp3");

        WaveReader wav = new WaveReader(rawPCM);

        try {
            // The encoder waits half a second before it opens the WAV.
            Thread.sleep(500);
            wav.openWave();

            Log.e("abcd","intializring encoder");
            // Input and output sample rates and the channel count come from the WAV header; the
            // output is 128 kbps at LAME quality 5.
            AndroidLame androidLame = new LameBuilder()
                    .setInSampleRate(wav.getSampleRate())
                    .setOutChannels(wav.getChannels())
                    .setOutBitrate(128)
                    .setOutSampleRate(wav.getSampleRate())
                    .setQuality(5)
                    .build();




            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mp3File), 10240);
            short[] buffer_l = new short[10240];
            short[] buffer_r = new short[10240];

            byte[] mp3buffer = new byte[10240];
            int bytesRead =0;
            Log.e("abcd","start encoding");
            while(true){

                    // Left and right samples are read into separate buffers, up to 10240 each, and
                    // the returned count is passed on to encode as the sample count.
                    bytesRead = wav.read(buffer_l,buffer_r,10240);
                Log.e("abcd","bytes read = "+bytesRead);


                // A count of zero or less means the WAV is exhausted, which ends the loop.
                if (bytesRead > 0) {
                    int bytesEncoded =  androidLame.encode(buffer_l,buffer_r, bytesRead, mp3buffer);
                    Log.e("abcd","bytes encoded = "+bytesEncoded);
                    if (bytesEncoded > 0) {
                        try {
                            Log.e("abcd","writing mp3 to outstream - "+bytesEncoded+" bytes");
                            outputStream.write(mp3buffer, 0, bytesEncoded);
                        } catch (IOException e) {
                            Log.e("error9",e.getMessage());
                            e.printStackTrace();
                            // The write error is rethrown, so the outer catch deletes the WAV and
                            // marks the encode as failed.
                            throw e;
                        }
                    }
                }else{//we exhausted all bytes, break out
                    Log.e("abcd","over");
                    break;
                }
            }

            // flush emits the frames LAME still buffers, and only output from that flush sets
            // encodeStatus to "1".
            int bytesEncoded = androidLame.flush(mp3buffer);
            if (bytesEncoded > 0) {
                outputStream.write(mp3buffer, 0, bytesEncoded);
                encodeStatus = "1";
            }
            outputStream.close();
            rawPCM.delete();
        } catch (Exception e) {

            rawPCM.delete();
            encodeStatus = "0";
            Log.e("error11",e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Switches the buttons for a recorder state, and any other action string changes nothing. The
     * parameter order (btnStart, playInp, btnStop) differs from handleAction's (btnStart, btnStop,
     * playInp).
     */
    private void updateControls(String action, ImageView btnStart, ImageView playInp, ImageView btnStop){
        switch(action){
            case "start":
                btnStart.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);
                playInp.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.recording_pause));
                break;
            case "pause":
                playInp.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.recording_play));
                break;
            case "play":
                playInp.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.recording_pause));
                break;
            case "stop":
                btnStart.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Starts the save pipeline once the recorder has stopped. The dialog stays up until
     * showSaveResult runs, either here on failure or later from the converter callback,
     * mixWavFiles or EncodeTask.
     */
    private void mergeCacheAndConvert(){

        progressDialog.show();
        try {

            // The song's cached pieces are read from the cache folder in the app folder on
            // external storage.
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/cache");

            if (!dir.exists())
                dir.mkdirs();

            File[] filesList = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Cache files are concatenated in the order of their position in the song,
                    // sorted below.
                    return name.contains(".exo");
                }
            });

            // With no cached pieces the save fails, even without a headset, when the recording
            // itself already sits in saveDirPath.
            if (filesList.length > 0) {
                 // With a headset the voice was recorded to the cache dir and must be mixed with
                 // the song; without one it was recorded straight to saveDirPath and only needs
                 // encoding.
                 if(isHeadsetConnected()) {
                     String fileBaseName = AppConfig.songs.get(AppConfig.count).getPath();
                     if (fileBaseName.endsWith(".mp3"))
                         fileBaseName = fileBaseName.substring(0, fileBaseName.length() - 4);
                     // The joined pieces go to an .mp3-named file in the app folder, under the
                     // song's path with ".mp3" removed.
                     File mergedWav = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name), fileBaseName + ".mp3");

                     if (!mergedWav.exists())
                         mergedWav.createNewFile();

                     OutputStream fop = new FileOutputStream(mergedWav);

                     // A piece is named <id>.<position>.<time>.v3.exo.
                     Arrays.sort(filesList, new Comparator<File>() {
                         @Override
                         public int compare(File o1, File o2) {
                             // Pieces are ordered by the number in their second dot-separated
                             // field, so "a.0.t.v3.exo" comes before "a.1048576.t.v3.exo". A
                             // non-numeric field throws there, which the catch below reports as a
                             // failed save.
                             return Long.compare(Long.parseLong(o1.getName().split("\\.")[1]), Long.parseLong(o2.getName().split("\\.")[1]));
                         }
                     });
                     FileInputStream fi;
                     for (File aFilesList : filesList) {
                         fi = new FileInputStream(aFilesList);

                         // Each piece gets a buffer sized by available() and is appended to the
                         // joined file in the sorted order.
                         byte bytes[] = new byte[fi.available()];
                         fi.read(bytes);
                         fop.write(bytes);
                         fi.close();
                     }
                     fop.close();
                     fop.flush();

                    String baseName = AppConfig.songs.get(AppConfig.count).getPath();
                     if (baseName.endsWith(".mp3"))
                         baseName = baseName.substring(0, baseName.length() - 4);
                   // The converted song WAV goes to the same folder and base name with a .wav
                   // extension; mixWavFiles deletes it after mixing.
                   final    File convertedWav = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name), baseName + ".wav");
                    // On success the joined file is deleted and convertedWav is mixed, while the
                    // callback's own file argument is not used. On failure only the failure toast
                    // is shown.
                    AudioConverter.with(context).setFile(mergedWav).setFormat(AudioFileFormat.WAV).setCallback(new ConvertCallback() {
                        @Override
                        public void onSuccess(File file) {
                            mergedWav.delete();
                            mixWavFiles(convertedWav);
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            showSaveResult(false);
                        }
                    }).convert();

                }else {
                     new EncodeTask().execute();
                 }

            }else{
                showSaveResult(false);
            }



        } catch (Exception e) {
            showSaveResult(false);
            Log.e("error3",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A stereo config means the mix header's fixed channel count of 2 matches what was recorded.
     */
    private RecordSource buildRecordConfig() {
        // microphone, 16-bit PCM, stereo, 44100 Hz
        return new RecordSource.Basic(new RecordConfig.Basic(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_STEREO, 44100));
    }

    /**
     * The width is in pixels of the default display.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        point.x = display.getWidth();
        point.y = display.getHeight();
        return point.x;
    }

    public void applyRtlLayout(Window decorView) {
        // Only the exact string "true" switches direction. setLayoutDirection exists from API 17.
        if (context.getResources().getString(R.string.isRTL).equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            decorView.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    }

    /**
     * Dispatches the button actions. The recorder is kept in AppConfig.service, so pause and stop
     * reach the recorder created by the earlier start call.
     */
    public void handleAction(String action, ImageView btnStart, ImageView btnStop,  ImageView playInp){
               // check for file-  already exists or not

                switch(action){
                   case "start":

                            File saveDir =  new File(Environment.getExternalStorageDirectory() + "/" + this.context.getString(R.string.app_name) + AppConfig.RECORDINGS_DIR);

                            if(! saveDir.exists())
                                saveDir.mkdirs();
                            // The base name comes from the current song's path, with a trailing
                            // ".mp3" removed.
                            AppConfig.stringP = AppConfig.songs.get(AppConfig.count).getPath();

                            if (AppConfig.stringP.endsWith(".mp3"))
                                AppConfig.stringP = AppConfig.stringP.substring(0, AppConfig.stringP.length() - 4);

                            Random random = new Random();
                            Boolean multiFlag=false;
                            // Only an existing .mp3 in saveDir counts as a clash. A random
                            // four-digit number from 1000 to 9887 is appended until the name is
                            // free, for example "song" becomes "song4321".
                            while (new File(saveDir, AppConfig.stringP + ".mp3").exists()) {
                               // On the second and later tries the previous four digits are cut
                               // off before new ones are added, so suffixes never stack:
                               // "song4321" becomes "song" plus a new number.
                               if(multiFlag)
                                AppConfig.stringP = AppConfig.stringP.substring(0,  AppConfig.stringP.length()-4);
                                multiFlag=true;
                                AppConfig.stringP += 1000 + random.nextInt(8888);

                            }
                         File fileName;

                        // The headset check here picks the recording path, and
                        // mergeCacheAndConvert checks it again at stop, so the save path depends
                        // on the headset state at both moments.
                        if(isHeadsetConnected()) {
                            fileName = new File(cacheDirPath + AppConfig.stringP + ".wav");
                        }else
                            fileName = new File(saveDirPath+AppConfig.stringP+".wav");

                       // The recorder pulls audio from the microphone config with no chunk
                       // listener and writes it to fileName as WAV.
                       AppConfig.service= Recorders.wav(new AudioTransport.Pulling(buildRecordConfig(), (AudioTransport.ChunkListener) null), fileName);

                        AppConfig.service.startRecording();

                        updateControls("start", btnStart, playInp, btnStop);
                        break;
                 case "pause":

                        // AppConfig.flagW is only read here: false pauses the recorder and shows
                        // the play icon, while true resumes it and shows the pause icon.
                        if(! AppConfig.flagW){
                             AppConfig.service.pauseRecording();
                            updateControls("pause", btnStart, playInp, btnStop);
                        }else{
                             AppConfig.service.resumeRecording();
                            updateControls("play", btnStart, playInp, btnStop);
                        }



                    break;
                 case "stop":

                    try {
                         AppConfig.flagH = false;
                        updateControls("stop", btnStart, playInp, btnStop);
                         // The recorder is stopped, and its WAV header written, before the save
                         // pipeline reads the file. An exception from stopRecording is only
                         // logged, and nothing is saved.
                         AppConfig.service.stopRecording();
                        mergeCacheAndConvert();

                    }catch(Exception e){
                        Log.e("error1",e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                }
    }

    /**
     * Only a wired headset counts, as reported by AudioManager.
     */
    public Boolean isHeadsetConnected(){
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Deletes the .exo pieces in the app's cache folder, every file directly in the app folder
     * whose name contains ".mp3" or "wav", and every file in the external cache dir whose name
     * contains "wav". Any exception is logged, which ends the clean-up early.
     */
    public void clearCache() {

        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + this.context.getString(R.string.app_name) + "/cache");

            if (!dir.exists())
                dir.mkdirs();

            File[] cacheFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contains(".exo");
                }
            });

            for (File aCacheFile : cacheFiles) {
                aCacheFile.delete();
            }

            dir = new File(Environment.getExternalStorageDirectory() + "/" + this.context.getString(R.string.app_name));

            File[] recorderFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contains(".mp3") || name.contains("wav");
                }
            });

            for (File aRecorderFile : recorderFiles) {
                aRecorderFile.delete();
            }

            dir = new File(cacheDirPath);

            File[] wavFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contains("wav");
                }
            });

            for (File aWavfile : wavFiles) {
                aWavfile.delete();
            }

        } catch (Exception e) {
            Log.e("error6",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to stop the current recording, using the Material light dialog theme from API
     * 21 up. Stop sends the STOP action to PlayerService, and Cancel just closes the dialog.
     */
    public void showAlreadyRecordingDialog(){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this.context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        } else {
            builder = new AlertDialog.Builder(this.context);
        }

        builder.setTitle(this.context.getString(R.string.recording));
        builder.setMessage(this.context.getString(R.string.already_recording));
        builder.setPositiveButton(this.context.getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(AudioRecorder.this.context, PlayerService.class);
                intent.setAction("com.apps.onlinemp3.action.STOP");
                AudioRecorder.this.context.startService(intent);

                }

        });
        builder.setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }



}
