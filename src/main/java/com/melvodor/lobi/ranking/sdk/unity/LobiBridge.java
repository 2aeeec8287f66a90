/*
 * Static entry points that Unity calls to drive the ranking SDK. They open RankingActivity pages,
 * forward sign-up, score and ranking requests to API, and give each request a callback that holds
 * the caller's game object, method and request id. When a request finishes, the callback builds
 * JSON text with the helpers at the bottom and posts it back through unitySendMessage. Enum
 * choices arrive as plain ints and are looked up by ordinal. init must run before the two open
 * methods, because they start activities from the stored Application.
 */
package com.melvodor.lobi.ranking.sdk.unity;

import android.app.Application;
import android.content.Intent;

import com.melvodor.lobi.ranking.sdk.NakamapRanking;
import com.melvodor.lobi.ranking.sdk.activity.RankingActivity;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.model.Ranking;
import com.melvodor.lobi.ranking.sdk.net.API;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class LobiBridge {
    /**
     * Context used to start RankingActivity; it stays null until init is called.
     */
    private static Application sApplication = null;

    private LobiBridge() {
        /* NOP */
    }

    public static void init(final Application application) {
        sApplication = application;
    }

    // Unity側でアプリが準備完了の状態かを確認するためのAPIです
    // unityのCSからはbooleanを返却できないのでintを返します
    public static int isReady() {
        return NakamapRanking.isReady() ? 1 : 0;
    }

    // ランキングをあらわすUIを表示する
    public static void openRanking() {
        final Intent intent = new Intent(sApplication, RankingActivity.class);
        intent.putExtra(RankingActivity.EXTRA_PAGE, RankingActivity.PAGE_RANKING_LIST);
        // Needed because the activity is started from an Application context rather than an
        // Activity, and Android refuses that without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sApplication.startActivity(intent);
    }

    public static void openAd() {
        final Intent intent = new Intent(sApplication, RankingActivity.class);
        // Same launch as openRanking, differing only in the page extra.
        intent.putExtra(RankingActivity.EXTRA_PAGE, RankingActivity.PAGE_AD_RECOMMEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sApplication.startActivity(intent);
    }

    public static void setAccountBaseName(final String baseName) {
        Configuration.currentConfiguration().setAccountBaseName(baseName);
    }

    // Lobi Ranking Service側でユーザ登録を行うためのAPI
    public static void signupWithBaseName(final String gameObject,
                                          final String methodName,
                                          final String requestId,
                                          final String baseName) {
        // The callback carries requestId so that Unity can match the reply to this call.
        final API.Callback callback = new SignupCallback(requestId, gameObject, methodName);

        API.signupWithBaseName(baseName, callback);
    }

    // スコアをLobi側に送信
    public static void sendRanking(final String gameObject,
                                   final String methodName,
                                   final String requestId,
                                   final String boardId,
                                   final long score) {
        final API.Callback callback = new SendRankingCallback(requestId, gameObject, methodName);

        API.sendRanking(boardId, score, callback);
    }

    // ランキング取得
    public static void getRanking(final String gameObject,
                                  final String methodName,
                                  final String requestId,
                                  final String boardId,
                                  final int range,
                                  final int cursorOrigin,
                                  final int cursor,
                                  final int limit) {
        // range and cursorOrigin are enum ordinals, so 0 selects each enum's first constant. A
        // value outside the enum throws ArrayIndexOutOfBoundsException here, before any request is
        // made.
        API.getRanking(boardId,
                       Ranking.Range.values()[range],
                       Ranking.CursorOrigin.values()[cursorOrigin],
                       cursor,
                       limit,
                       new GetRankingCallback(requestId, gameObject, methodName));
    }

    // ランキングボードの取得
    public static void getRankingList(final String gameObject,
                                      final String methodName,
                                      final String requestId,
                                      final int range) {
        API.getRankingList(Ranking.Range.values()[range],
                           new GetRankingListCallback(requestId, gameObject, methodName));
    }

    public static void getRankingListWithUid(final String gameObject,
                                      final String methodName,
                                      final String requestId,
                                      final int range,
                                      final String uid) {
        // Same ordinal lookup as getRankingList, with uid passed through to the request.
        API.getRankingList(Ranking.Range.values()[range], uid,
                           new GetRankingListWithUidCallback(requestId, gameObject, methodName));
    }

    // これより下がただの置き場 -----

    static final String defaultSuccessMessage(final String requestId, final int statusCode) {
        // Fixed success reply that ignores any response body. Status 200 and id "a1" give
        // {"status_code" : "200", "result" : {"success" : "1"}, "id" : "a1"}, with the status
        // written as a quoted string.
        return String.format(
            "{\"status_code\" : \"%d\", \"result\" : {\"success\" : \"1\"}, \"id\" : \"%s\"}",
            statusCode, requestId);
    }

    static final String errorMessage(final String requestId, final int statusCode, final JSONObject response) {
        // Stays empty when the response is null or has no "error" array, so Unity still receives
        // an "error" key.
        String error = "";

        if (response != null) {
            final JSONArray errors = response.optJSONArray("error");

            if (errors != null) {
                final StringBuffer buffer = new StringBuffer();
                final int length = errors.length();

                for (int i = 0; i < length; i++) {
                    // Each entry is followed by a newline, so ["a","b"] becomes "a\nb\n" before it
                    // is quoted.
                    buffer.append(errors.optString(i, "") + "\n");
                }

                error = buffer.toString();
            }
        }

        // The error text is quoted as a JSON string; requestId is inserted as it is.
        return String.format(
            "{\"status_code\" : \"%d\", \"error\" : %s, \"id\" : \"%s\"}",
            statusCode, JSONObject.quote(error), requestId);
    }

    /**
     * A success message carrying the response itself as its result.
     */
    static final String resultMessage(final String requestId, final int statusCode, final JSONObject response) {
        // The response is inserted through its toString. A null response prints as the bare word
        // null.
        return String.format(
            "{\"status_code\" : \"%d\", \"result\" : %s, \"id\" : \"%s\"}",
            statusCode, response, requestId);
    }

    static void unitySendMessage(final String gameObject, final String methodName, final String message) {
        // Without a target there is nowhere to deliver, so the message is dropped.
        if (gameObject == null || methodName == null) {
            return;
        }

        Class<?> unityPlayer = null;
        try {
            // Found by reflection so that this class loads and runs without the Unity player
            // library. When that library is absent, every message is silently dropped.
            unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
        } catch (final ClassNotFoundException e) {
            return;
        }

        Method sendMessage = null;
        try {
            sendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (final SecurityException e) {
            return;
        } catch (final NoSuchMethodException e) {
            return;
        }

        try {
            // UnitySendMessage is static, hence the null receiver. A null message is sent as an
            // empty string, and any failure of the call is swallowed.
            sendMessage.invoke(null, gameObject, methodName, message != null ? message : "");
        } catch (final IllegalArgumentException e) {
        } catch (final IllegalAccessException e) {
        } catch (final InvocationTargetException e) {
        }
    }
}
