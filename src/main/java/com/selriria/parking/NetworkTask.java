/*
 * Runs one HTTP request off the main thread and hands the reply body, as a string, to an
 * ApiCallListener together with the caller's request code. Each constructor stores its settings,
 * may show a progress dialog, and starts the task at once, so every request needs a new instance
 * and nothing else is called afterwards. doInBackground sends a GET, or a POST when a body was
 * given, with the device id and the stored session token as headers. Failures come back as small
 * JSON strings with status false, so callers parse every reply the same way. Download progress
 * goes as a percentage to the listener and to the dialog text, and onPostExecute closes the
 * dialog, handles an expired session and delivers the result.
 */
package com.selriria.parking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Http{POST/GET} Network Task
 * <p> Extended AsyncTask<URLs,Progress,Result>
 */
public class NetworkTask extends AsyncTask {
    /**
     * Used for resources, the content resolver, the database, dialogs and starting the main
     * screen; the session-expired path also casts it to AppCompatActivity.
     */
    @SuppressLint("StaticFieldLeak")
    public final Context context;
    /**
     * Passed back in every listener callback so that one listener can tell its requests apart.
     */
    public final int requestCode;
    public ApiCallListener listener;
    /**
     * The constructors set only "GET" or "POST"; any other value would make doInBackground return
     * the unknown-method reply.
     */
    public final String method;
    public Dialog progressDialog;
    @SuppressLint("StaticFieldLeak")
    public TextView messageView;
    /**
     * Dialog title, kept so that progress updates can rewrite it with a percentage added.
     */
    public String message;
    /**
     * POST payload, written as bytes in the platform default charset; the GET-only constructor
     * leaves it null.
     */
    public String body;

    @Override
    public Object doInBackground(Object[] strings) {
        // The constructors pass a one-element String[] to execute, so only urls[0] is used.
        String[] urls = (String[]) strings;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A relative path such as "admin-dashboard" is appended to the base address in the api
        // string resource; anything starting with "http" is used as is.
        if (!urls[0].startsWith("http")) urls[0] = String.format("%s%s", context.getString(R.string.api), urls[0]);
        UserInfo record = ParkingDatabase.getInstance(context).getLogin();
        // With no stored login the SK header is sent as an empty string.
        String sessionKey = (record == null) ? "" : record.token;
        if (method.equalsIgnoreCase("POST")) {
            try {
                URL url = new URL(urls[0]);
                URLConnection con = url.openConnection();
                // The connect attempt gives up after 1.5 s and each read after 10 s; both become
                // exceptions that the catches below turn into error replies.
                con.setConnectTimeout(1500);
                con.setReadTimeout(10000);
                // Asks for an uncompressed body, so the declared content length matches the bytes
                // read for the percentage.
                con.setRequestProperty("Accept-Encoding", "identity");
                con.setRequestProperty("DID", deviceId);
                con.setRequestProperty("SK", sessionKey);
                con.setDoOutput(true);
                con.setDoInput(true);
                // The body is written and flushed before getInputStream, which sends the request
                // and waits for the reply.
                DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());
                outputStream.write(body.getBytes());
                outputStream.flush();
                InputStream inputStream = con.getInputStream();
                int contentLength = con.getContentLength();
                int bytesRead = 0;
                byte[] buffer = new byte[1024];
                // Holds the whole reply in memory and decodes it as UTF-8 only after the stream
                // ends, so a multi-byte character split across two 1024-byte reads stays intact.
                ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputBuffer.write(buffer, 0, read);
                    bytesRead += read;
                    Log.e("TTT-->", "CL -> " + contentLength + " RB -> " + bytesRead + " Percentage -> " + ((bytesRead * 100) / contentLength));
                    // Percent of the declared length received so far, e.g. 512 of 2048 bytes gives
                    // 25. A reply with no declared length (-1) reports no progress.
                    if (contentLength > 0) publishProgress(new Integer[]{(bytesRead * 100) / contentLength});
                }
                inputStream.close();
                return outputBuffer.toString("UTF-8");
            }catch (UnknownHostException unknownHostException){
                return "{\"status\":false,\"message\":\"Turn On Internet Connection\",\"internet\":true}";
            }
            catch (FileNotFoundException e) {
                return "{\"status\":false,\"message\":\"Requested Api is not found\"}";
            } catch (Exception e) {
                // Any other failure passes its message through JSONObject.quote, so quotes or
                // newlines in it keep the reply valid JSON; a null message becomes the text null.
                return "{\"status\":false,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
        } else if (method.equalsIgnoreCase("GET")) {
            try {
                URL url = new URL(urls[0]);
                URLConnection con = url.openConnection();
                con.setConnectTimeout(1500);
                con.setReadTimeout(10000);
                con.setRequestProperty("Accept-Encoding", "identity");
                con.setRequestProperty("DID", deviceId);
                con.setRequestProperty("SK", sessionKey);
                InputStream inputStream = con.getInputStream();
                int contentLength = con.getContentLength();
                int bytesRead = 0;
                byte[] buffer = new byte[1024];
                int read;
                ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
                while ((read = inputStream.read(buffer)) != -1) {
                    outputBuffer.write(buffer, 0, read);
                    bytesRead += read;
                    if (contentLength > 0) publishProgress(new Integer[]{(bytesRead * 100) / contentLength});
                }
                inputStream.close();
                return outputBuffer.toString("UTF-8");
            } catch (UnknownHostException unknownHostException){
                return "{\"status\":false,\"message\":\"Turn On Internet Connection\",\"internet\":true}";
            }catch (FileNotFoundException e) {
                return "{\"status\":false,\"message\":\"Requested Api is not found\"}";
            } catch (Exception e) {
                return "{\"status\":false,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
        }
        // Reached only when method is neither GET nor POST, in any letter case.
        return "{\"status\":false,\"message\":\"Error : Unknown Method\"}";
    }

    @Override
    public void onPostExecute(Object result) {
        // doInBackground returns a String on every path, errors included, so this cast holds.
        String value = (String) result;
        super.onPostExecute(value);
        // Set to null after dismissing, so the null check in onProgressUpdate no longer finds a
        // dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Expired session: drop the stored login and restart from the main screen
        if (value.toLowerCase().contains("session expired")){
            ParkingDatabase.getInstance(context).clearAll();
            Intent intent = new Intent(context,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            ((AppCompatActivity)context).finish();
        }
        // The listener is still called after a session-expired restart and gets the same reply
        // text.
        if (listener != null) {
            listener.onResult(value, requestCode);
        } else {
            // Reached when the third constructor was given a null listener.
            Toast.makeText(context, "Listener is not set", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // Each value is the one-element Integer array published by doInBackground.
        Integer[] integers = (Integer[]) values;
        super.onProgressUpdate(integers);
        if (listener != null) listener.onProgress(integers[0], requestCode);
        // Rewrites the dialog text as the title, a newline and the percent, e.g. "Loading\n[25%]";
        // only a dialog that is still showing is updated.
        if (progressDialog != null && progressDialog.isShowing() && messageView != null)
            messageView.setText(String.format(Locale.UK, "%s\n[%d%%]", message, integers[0]));
    }

    /**
     * GET-only form: the context itself must implement ApiCallListener, and a non-null title shows
     * the progress dialog before the request starts.
     */
    public NetworkTask(Context context, String url, String title, int code) {
        this.context = context;
        method = "GET";
        requestCode = code;
        listener = (ApiCallListener) context;
        if (title != null) showDialog(title);
        execute(new String[]{url});
    }

    /**
     * A null body selects GET and any other value POST; the listener is again the context itself.
     */
    public NetworkTask(Context context, String url, String body, String title, int code) {
        this.context = context;
        method = body != null ? "POST" : "GET";
        this.body = body;
        if (title != null) showDialog(title);
        requestCode = code;
        listener = (ApiCallListener) context;
        execute(new String[]{url});
    }

    /**
     * Lets a listener other than the context receive the callbacks.
     */
    public NetworkTask(ApiCallListener listener, Context context, String url, String body, String title, int code) {
        this.context = context;
        this.listener = listener;
        method = body != null ? "POST" : "GET";
        this.body = body;
        if (title != null) showDialog(title);
        requestCode = code;
        execute(new String[]{url});
    }

    /**
     * Builds a dialog from dialog_api_call that cannot be cancelled and has a transparent window
     * background, then shows it; the constructors call this on the caller's thread before execute.
     */
    public final void showDialog(String message) {
        this.message = message;
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.dialog_api_call);
        messageView = progressDialog.findViewById(R.id.textView);
        messageView.setText(message);
        progressDialog.setCancelable(false);
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Calls show again on a dialog that showDialog has already displayed.
        if (progressDialog != null) progressDialog.show();
    }

    /**
     * Network Task call back interface
     */
    public interface ApiCallListener {
        /**
         * Callback of NetworkTask onPostExecute()
         *
         * @param response, The Api response
         * @param code,     Request code parameter
         */
        void onResult(String response, int code);

        /**
         * Callback of NetworkTask onProgressUpdate()
         *
         * @param percent, Http action progress percent
         * @param code,    Request code parameter
         */
        void onProgress(int percent, int code);
    }
}
