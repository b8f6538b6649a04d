package com.greedygame.android.network;

import com.greedygame.android.exceptions.FileCorruptException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.jobs.GreedyStringRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * File downloads and the common parts of the SDK's Volley requests.
 */
public class NetworkHandler {

    public interface FileDownloadInterface {
        void progress(float fraction);

        void onDone();
    }

    /**
     * Writes the body of a 200 response to path and returns that status. The listener is told of
     * the progress and, once the whole body is written, onDone; any other status writes nothing
     * and throws an IOException, as a failed connection does.
     */
    public int download(String url, String path, FileDownloadInterface listener)
            throws IOException, FileCorruptException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + status);
            }
            long length = connection.getContentLengthLong();
            File file = new File(path);
            file.getParentFile().mkdirs();
            long total = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        listener.progress((float) total / length);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (length >= 0 && total != length) {
                throw new FileCorruptException(url + ": " + total + " of " + length + " bytes");
            }
            listener.onDone();
            return status;
        } finally {
            connection.disconnect();
        }
    }

    public GreedyStringRequest getForVolley(GreedyStringRequest request) {
        setGreedyHeader2(request);
        return request;
    }

    public void setGreedyHeader2(GreedyStringRequest request) {
        GlobalSingleton globals = GlobalSingleton.getInstance();
        request.setCustomHeaders("X-GG-Game-Id", globals.getGameId());
        request.setCustomHeaders("X-GG-Package", globals.getPackageName());
        request.setCustomHeaders("X-GG-SDK", CampaignUrl.SDK_VERSION);
    }

    /**
     * Appends name=value, the value taken from values under that name.
     */
    public String addParams(String name, String url, JSONObject values) throws UnsupportedEncodingException {
        String separator = url.endsWith("?") || url.endsWith("&") ? "" : "&";
        return url + separator + name + "=" + URLEncoder.encode(values.optString(name), "UTF-8");
    }
}
