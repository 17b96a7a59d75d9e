/*
 * Runs one authenticated HTTP request off the main thread and returns a string that encodes the
 * outcome. doInBackground takes a URL, a JSON payload and a method name. POST and PUT return the
 * server's error body or the response's reason phrase, GET returns the body or a status code, and
 * network failures map to "408" or "525". Credentials go into static fields that a process-wide
 * default Authenticator reads on each challenge.
 */
package com.dorriren.BluPoint.Utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLHandshakeException;

public class HttpAsync extends AsyncTask<String, String, String> {
    /**
     * Static, so every instance shares the pair most recently passed to a constructor, including
     * tasks already running.
     */
    private static String username;
    private static String password;
    public static String TAG = "HttpAsync";

    public HttpAsync( String inputUsername, String inputPassword ) {
        username = inputUsername;
        password = inputPassword;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(String serverResponse) {
        super.onPostExecute(serverResponse);
        if (serverResponse == null || serverResponse.length() == 0) {
            Log.d(TAG,"Post result empty or null");
        }
    }

    @Override
    protected String doInBackground(String... args) {
        // Errors are caught and returned as the result instead of crashing the app.

        String uriParam = args[0];
        // args needs at least three elements even for GET, which ignores the payload. These reads
        // sit outside any try, so a shorter array throws.
        String jsonPayload = args[1];
        String HTTPOperation = args[2];

        // Returned for connection-failure and unknown-host cases.
        String errorMsg = "408";

        if (HTTPOperation.equals("POST") || HTTPOperation.equals("PUT")) {

            try {
                // setDefault replaces the JVM-wide authenticator, which reads the static fields
                // when a server challenges, not at this call.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username, password.toCharArray());
                    }
                });
                HttpURLConnection connection = null;
                URL url = new URL(uriParam);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(HTTPOperation);
                // Sends the JSON:API media type, and the payload is encoded as UTF-8 below.
                connection.setRequestProperty("Content-Type", "application/vnd.api+json");
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                BufferedWriter jsonWriter = new BufferedWriter(new OutputStreamWriter(dataOutputStream, StandardCharsets.UTF_8));
                jsonWriter.write(jsonPayload);
                jsonWriter.flush();
                jsonWriter.close();
                dataOutputStream.close();

                // Opening the output stream already connected, so this call is ignored.
                connection.connect();

                // Any 4xx or 5xx status returns the error body, with its line breaks removed,
                // instead of a code.
                if (connection.getResponseCode() >= 400) {
                    // Return the server's error body to the caller
                    InputStream errorStream = connection.getErrorStream();
                    StringBuilder errBuf = new StringBuilder();
                    String err;
                    BufferedReader errBufReader = new BufferedReader(new InputStreamReader(errorStream));
                    while ((err = errBufReader.readLine()) != null) {
                        errBuf.append(err);
                    }
                    errBufReader.close();
                    connection.disconnect();
                    Log.d(TAG,"Response: " + errBuf);
                    return errBuf.toString();
                }
                else {

                    InputStream in = connection.getInputStream();
                    String detailedResponse = "";
                    String line;
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(in));
                    while ((line = responseReader.readLine()) != null) {
                        // The success body is only logged. The method returns the reason phrase
                        // below, not this text.
                        detailedResponse += line;
                    }
                    responseReader.close();
                    Log.d(TAG,"Detailed Response: " + detailedResponse);
                }
                // Something like "OK" or "Created", or null when no reason phrase can be read.
                String responseMessage = connection.getResponseMessage();
                connection.disconnect();
                return responseMessage;
            } catch (Exception e) {
                // Already upper-cased, so prefixes are compared in upper case; a null message
                // falls back to the exception's description.
                String msg = (e.getMessage() != null ? e.getMessage() : e.toString()).toUpperCase();
                // Messages starting "Failed to connect" or "Host unreachable" become "408". Any
                // other message is returned in upper case.
                if ((msg.toUpperCase().startsWith("Failed to connect".toUpperCase())) ||
                        (msg.startsWith("Host unreachable".toUpperCase()))) {
                    // Network-related error
                    return errorMsg;
                }
                else {
                    return msg;
                }
            }
        }
        else if (HTTPOperation.equals("GET")) {

            URL url = null;
            HttpURLConnection connection = null;
            int urlCxn;
            StringBuilder sb = new StringBuilder();
            DataInputStream inStr;
            BufferedReader bReader;
            Integer rc;

            try {
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username, password.toCharArray());
                    }
                });
                url = new URL(uriParam);

                connection = (HttpURLConnection) url.openConnection();
                // Ten-second connect and read limits are set only for GET.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Reading the length opens the connection. It is -1 when unknown, as for a chunked
                // response, and that still counts as having a body.
                urlCxn = connection.getContentLength();
                rc = connection.getResponseCode();
                // A zero Content-Length returns just the status code, even on success.
                if (urlCxn != 0) {
                    String line;
                    // A non-2xx status with a body returns only the code, e.g. "404".
                    if (!(200 <= rc && rc < 300)) {
                        return rc.toString();
                    }
                    inStr = new DataInputStream(connection.getInputStream());
                    bReader = new BufferedReader(new InputStreamReader(inStr, StandardCharsets.UTF_8));
                    while ((line = bReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bReader.close();
                    // Lines are joined with no separator, so the body's line breaks are lost.
                    return sb.toString();
                } else {
                    return rc.toString();
                }
            } catch (SSLHandshakeException e) {
                // HTTP 525: SSL handshake failed
                return "525";
            } catch (UnknownHostException e) {
                return errorMsg;
            } catch (Exception e) {
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                // Both prefixes are compared in upper case.
                if ((msg.toUpperCase().startsWith("Failed to connect".toUpperCase())) ||
                        (msg.toUpperCase().startsWith("Host unreachable".toUpperCase()))) {
                    return errorMsg;
                } else {
                    // Unlike POST and PUT, GET returns the message in its original case.
                    return msg;
                }
            }
        }
        else {
            // Any other method name, including a lowercase "get", returns without sending a
            // request.
            return "Error";
        }
    }
}
