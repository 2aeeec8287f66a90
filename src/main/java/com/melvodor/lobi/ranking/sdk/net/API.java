/*
 * Client side of the ranking service's HTTP API. The public and package-level entry points each
 * wrap a Runnable task and submit it to a shared four-thread executor. Tasks such as ProfileTask
 * check for a stored account, refresh the token when it is due and then call sendRequest.
 * sendRequest sends a form-encoded or multipart POST, or a GET, reads a JSON body that may be
 * gzipped, and turns the status code into one of the Callback result values. On a 401 an
 * AbstractCallback starts a new signup in the background before the failure is reported, and
 * encryptInstallId produces a hex HMAC of an install id.
 */
package com.melvodor.lobi.ranking.sdk.net;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.model.InstallId;
import com.melvodor.lobi.ranking.sdk.model.Ranking;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIクライアント
 */
public final class API {

    /**
     * Line ending written between every header line and part of a multipart body, since the
     * multipart format uses CRLF.
     */
    private static final String EOL = "\r\n";
    /**
     * Length of a multipart boundary token, and also the number of seed bytes passed to
     * SecureRandom.getSeed.
     */
    private static final int LENGTH = 32;
    private static final String CHARACTERS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Every task in this class runs on this pool, so at most four requests run at once and further
     * tasks wait in its queue. Because the field is public and non-final, replacing it affects all
     * later calls.
     */
    public static ExecutorService sExecutor = Executors.newFixedThreadPool(4);

    /** HTTPリクエストをPOST送信する際の指定値です. */
    static final int REQUEST_METHOD_POST = 1;

    /** HTTPリクエストの指定メソッドです. */
    static final String[] REQUEST_METHOD_NAME = {
        "GET",
        "POST"
    };

    /**
     * REQUEST_METHOD_GET and REQUEST_METHOD_POST are indexes into REQUEST_METHOD_NAME, so a method
     * value must be 0 or 1.
     */
    static final int REQUEST_METHOD_GET = 0;

    /**
     * sendRequest calls these hooks for one request in this order: onResponseCode first, then for
     * a 200 onBody followed by onResult, or for a 401 onUnauthorized followed by onResult. All
     * other outcomes reach only onResult.
     */
    interface AuthCallback extends Callback {

        void onResponseCode(int code);

        void onBody(JSONObject body);

        @Override
        void onResult(int result, JSONObject body);

        void onUnauthorized();
    }

    /**
     * Base class for request callbacks, so subclasses implement only onResult and may override
     * onResponseCode. onBody does nothing, and a 401 always triggers a new signup.
     */
    abstract static class AbstractCallback implements AuthCallback {

        @Override
        public void onResponseCode(int code) {
            // 詳細な処理が必要な場合のみオーバライドする
        }

        @Override
        public final void onBody(JSONObject body) {
        }

        @Override
        public final void onUnauthorized() {
            // The stored account's name is reused when it is present and non-empty; otherwise the
            // configured base name is used, so a signup still happens when no account is stored.
            Account acc = Account.load();
            final String baseName = acc != null && !TextUtils.isEmpty(acc.name)
                    ? acc.name
                    : Configuration.currentConfiguration().getAccountBaseName();
            // The signup runs on the executor with this callback wrapped in NoopCallback. The
            // request that got the 401 is not retried and still reports FATAL_ERROR from
            // sendRequest.
            API.signupWithBaseName(baseName, new NoopCallback(this));
        }
    }

    /**
     * Keeps the token fresh before an authenticated request. When a refresh is due, the callback
     * runs later on an executor thread with the outcome of the refresh request. Otherwise it runs
     * at once on the calling thread with SUCCESS and a null body, so callers cannot rely on a body
     * here.
     */
    static void refreshTokenIfNecessary(final Callback callback) {
        InstallId.getInstance();
        if (InstallId.isRefreshDue()) {
            // 期限が来ているのでtokenの再取得を行う
            sExecutor.execute(new RefreshTokenTask(callback));
        } else {
            callback.onResult(Callback.SUCCESS, null);
        }
    }

    /**
     * APIの応答を伝えるコールバックです.
     */
    public interface Callback {

        /** リクエストが成功したことを示すコールバック値です. */
        int SUCCESS = 0;

        /** 通信に失敗したことを示すコールバック値です. */
        int NETWORK_ERROR = 100;

        /**
         * sendRequest reports this value for 5xx statuses and for response bodies that are not
         * valid JSON.
         */
        int RESPONSE_ERROR = 101;

        /** ライブラリへの操作が重大な問題を含むことを通知するコールバック値です. */
        int FATAL_ERROR = 102;

        /**
         * リクエストが完了したことを伝えます.
         *
         * @param result リクエストの結果を表す値
         * @param msg 結果のメッセージ
         */
        void onResult(int result, JSONObject msg);
    }

    /**
     * [サインアップAPI]
     * バックグランドでAPIを呼び出し、クライアント側で保持するアカウント情報を取得します.
     *
     * @param baseName ベースになるLobiアカウントの名前
     * @param callback 完了時のコールバック
     */
    public static final void signupWithBaseName(final String baseName, final Callback callback) {
        // Returns at once; the callback runs on an executor thread after the signup request ends.
        sExecutor.execute(new SignupTask(baseName, callback));
    }

    /**
     * Checks for a stored account with a non-empty token. When there is none, the callback is
     * called synchronously with FATAL_ERROR and an error list from NotLoggedInErrors, and false is
     * returned so the caller stops. If building that list throws a JSONException, FATAL_ERROR is
     * reported with a null body instead.
     */
    static boolean hasAccount(final Callback callback) {
        Account acc = Account.load();
        if (acc == null || acc.token.length() == 0) {
            try {
                JSONObject result = new JSONObject();
                result.put("error", new JSONArray(new NotLoggedInErrors()));
                callback.onResult(Callback.FATAL_ERROR, result);
            } catch (JSONException e) {
                callback.onResult(Callback.FATAL_ERROR, null);
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    static final void getNonce(final Callback callback) {
        sExecutor.execute(new NonceTask(callback));
    }

    /**
     * [ping API]
     * バックグランドでping APIを呼び出します.
     *
     * @param callback 完了時のコールバック
     */
    static final void getPing(final Callback callback) {
        sExecutor.execute(new PingTask(callback));
    }

    public static final void getRankingList(
            final Ranking.Range range, final Callback callback) {
        // The uid of the stored account is used as the user whose rankings are listed.
        getRankingList(range, Account.load().uid, callback);
    }

    public static final void getRankingList(
            final Ranking.Range range, final String lobiUserId, final Callback callback) {
        sExecutor.execute(new RankingListTask(callback, range, lobiUserId));
    }

    public static final void getRanking(
            final String rankingId, final Ranking.Range range,
            final Ranking.CursorOrigin origin,
            final int offset,  final int limit, final Callback callback) {
        // All arguments are passed to RankingTask unchanged, and the call returns before the
        // request is sent.
        sExecutor.execute(new RankingTask(
                callback, range, origin, offset, limit, rankingId));
    }

    public static final void sendRanking(
            final String rankingId, final long score, final Callback callback) {
        sExecutor.execute(new SendRankingTask(callback, score, rankingId));
    }

    /**
     * Builds a new CommonParams map on each call, so a caller can add its own keys with putAll
     * without affecting other requests.
     */
    static Map<String, String> commonParams() {
        return new CommonParams();
    }

    /**
     * Form without files, so a POST through this overload is always form-encoded.
     */
    static void sendRequest(
            final int method,
            final String urlString,
            final Map<String, String> params,
            final AuthCallback callback) {
        sendRequest(method, urlString, params, null, callback);
    }

    /**
     * Runs the whole request on the calling thread and blocks until the answer has been read,
     * which is why the tasks call it from executor threads. Checked exceptions become results:
     * MalformedURLException and IOException map to NETWORK_ERROR, and JSONException maps to
     * RESPONSE_ERROR.
     */
    static void sendRequest(
            final int method,
            final String urlString,
            final Map<String, String> params,
            final Map<String, File> files,
            final AuthCallback callback) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(REQUEST_METHOD_NAME[method]);
            // Asks for gzip; the Content-Encoding header is checked below to decide whether to
            // unzip the body.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setDoInput(true);
            String boundary = null;
            if (method == REQUEST_METHOD_POST) {
                conn.setDoOutput(true);
                // Without files, the params are URL-encoded through a UTF-8 writer. With files, a
                // multipart body is written instead and the params go into its parts.
                if (files == null) {
                    writer = new BufferedWriter(
                        new OutputStreamWriter(new BufferedOutputStream(conn.getOutputStream()), "UTF-8"));
                } else {
                    // A fresh random boundary per request keeps it unlikely to appear inside the
                    // file data.
                    boundary = createBoundary();
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    writeMultipartBody(os = new BufferedOutputStream(conn.getOutputStream()), params, files, boundary);
                    os.close();

                }
                if (writer != null) {
                    writer.write(QueryEncoder.encode(params));
                    writer.close();
                }
            }

            conn.connect();
            final int responseCode = conn.getResponseCode();
            // From 400 up the answer's body is in the error stream; getInputStream throws.
            final InputStream body = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();

            JSONObject msg;
            // Gzip is detected from the response header rather than assumed, since the server may
            // ignore Accept-Encoding.
            final List<String> values = conn.getHeaderFields().get("Content-Encoding");
            if (values != null && values.contains("gzip")) {
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(body), "UTF-8"));
            } else {
                reader = new BufferedReader(new InputStreamReader(body, "UTF-8"));
            }
            String line;
            StringBuffer response = new StringBuffer();

            // Lines are joined without their line breaks, which JSON parsing does not need. An
            // empty or non-JSON body, such as that of a 204, raises a JSONException and ends as
            // RESPONSE_ERROR.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            msg = new JSONObject(response.toString());
            reader.close();

            callback.onResponseCode(responseCode);
            // Only 200 counts as success; other 2xx codes such as 201 fall through to the error
            // branches below.
            if (responseCode == 200) {
                callback.onBody(msg);
                callback.onResult(Callback.SUCCESS, msg);
                return;
            }

            // 認証の失敗は最初に判定する
            if (responseCode == 401) {
                // For an AbstractCallback this starts a new signup in the background; the current
                // request is still reported as failed.
                callback.onUnauthorized();
                // 再サインアップ後にAPIが失敗することを伝える
                JSONObject result = new JSONObject();
                result.put("error", new JSONArray(new UnauthorizedErrors()));
                callback.onResult(Callback.FATAL_ERROR, result);
                return;
            }

            // サーバエラー
            if (responseCode >= 500) {
                callback.onResult(Callback.RESPONSE_ERROR, null);
            } else if (msg.has("error") && msg.optJSONObject("error").has("message")) {
                JSONObject result = new JSONObject();
                JSONArray messages = new JSONArray();
                messages.put(msg.optJSONObject("error").optString("message"));
                result.put("error", messages);
                callback.onResult(Callback.FATAL_ERROR, result);
            } else {
                // その他のエラー
                JSONObject result = new JSONObject();
                // org.json removes a key that is put with a null value, so the caller receives an
                // empty object.
                result.put("error", null);
                callback.onResult(Callback.FATAL_ERROR, result);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult(Callback.NETWORK_ERROR, null);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(Callback.NETWORK_ERROR, null);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(Callback.RESPONSE_ERROR, null);
        } finally {
            // On success the reader is already closed, and closing a BufferedReader a second time
            // does nothing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Releases the connection after every outcome, including exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes a multipart/form-data body. Each text param gets a part with its name and value, then
     * each file gets a part with its name, file name and MIME type. Every part opens with
     * --boundary and ends with CRLF, and the body ends with --boundary--. Strings are encoded with
     * getBytes(), which uses the platform default charset.
     */
    private static void writeMultipartBody(final OutputStream os, final Map<String, String> params, Map<String, File> files, String boundary) throws IOException {
        // まずformのパラメータを設定する
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // param_name=value を出力
            os.write(String.format("--%s", boundary).getBytes());
            os.write(EOL.getBytes());
            os.write(String.format("Content-Disposition: form-data; name=\"%s\"", entry.getKey()).getBytes());
            os.write(EOL.getBytes());
            os.write(EOL.getBytes());
            os.write(entry.getValue().getBytes());
            os.write(EOL.getBytes());
        }
        // 各ファイルのバイナリデータを設定する
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // The MIME type comes from the path's extension: for example, /x/photo.png gives png
            // and then image/png. An unknown extension falls back to application/octet-stream.
            String extension = MimeTypeMap.getFileExtensionFromUrl(entry.getValue().getAbsolutePath());
            String mimeType = null;
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            String contentType = "Content-Type: " + (mimeType != null ? mimeType : "application/octet-stream");

            os.write(String.format("--%s", boundary).getBytes());
            os.write(EOL.getBytes());
            // 送信時のファイル名を設定する
            os.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", entry.getKey(), entry.getValue().getName()).getBytes());
            os.write(EOL.getBytes());
            // ContentTypeを指定する
            os.write(contentType.getBytes());
            os.write(EOL.getBytes());
            // 空行を追加して、バイナリデータへ
            os.write(EOL.getBytes());

            // 引数で渡されたファイルをbyteの配列に読み込む
            final byte[] buffer = new byte[1024];

            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(entry.getValue()));

                int readSize;
                while ((readSize = bis.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, readSize);
                }
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ignored) {}
                }
            }
            // バイナリデータの終了時は改行
            os.write(EOL.getBytes());
        }
        // 最後の境界を出力する
        os.write(String.format("--%s--", boundary).getBytes());
        os.write(EOL.getBytes());
    }

    /**
     * Returns a new LENGTH-character boundary token drawn with a SecureRandom seeded from
     * getSeed(LENGTH).
     */
    private static String createBoundary() {
        final StringBuffer buffer = new StringBuffer(LENGTH);
        final SecureRandom random = new SecureRandom(SecureRandom.getSeed(LENGTH));
        for (int i = 0; i < LENGTH; i++) {
            buffer.append(CHARACTERS.charAt(random.nextInt(LENGTH)));
        }
        return buffer.toString();
    }

    /**
     * Returns the HMAC-SHA1 of the install id's default-charset bytes as lowercase hex, two digits
     * per byte, so the 20-byte MAC gives 40 characters. For example, byte 0x0a becomes "a" from
     * toHexString and is padded to "0a". If the algorithm or key is rejected, the empty string is
     * returned.
     */
    static String encryptInstallId(final String installId) {
        String result = "";
        try {
            final SecretKeySpec key =
                    new SecretKeySpec(
                            "YOUR_INSTALL_ID_HMAC_KEY".getBytes(), "HmacSHA1");
            Mac m = Mac.getInstance(key.getAlgorithm());
            m.init(key);
            final byte[] resultBytes = m.doFinal(installId.getBytes());
            for (byte b : resultBytes) {
                // 0xFF & b turns a negative byte such as -1 into 255, so toHexString gives ff
                // rather than ffffffff.
                String digit = Integer.toHexString(0xFF & b);
                if (digit.length() == 1) {
                    digit = "0" + digit;
                }
                result += digit;
            }
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (final InvalidKeyException e) {
            e.printStackTrace();
        }
        return result;
    }

}
