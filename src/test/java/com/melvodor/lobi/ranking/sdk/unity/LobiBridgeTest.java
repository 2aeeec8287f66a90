/*
 * Robolectric tests that drive LobiBridge's static calls and check two things: the JSON reply each
 * call reports under the given object and method names, and the requests the RankingServer from
 * Host.server() recorded. Before every test, the stored account is cleared and a signup as "Taro"
 * is made and its reply asserted, so each test body starts signed up. Any read of server.last must
 * come after the bridge call whose request it inspects. The tests cover signup, score posting,
 * ranking queries, refreshing a token older than a day, signing up again after an unknown token,
 * and sending nothing without an account.
 */
package com.melvodor.lobi.ranking.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvodor.Host;
import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;
import com.melvodor.lobi.ranking.server.RankingServer;

import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobiBridgeTest {
    /**
     * Success reply template; %s becomes the request id passed as the bridge call's third
     * argument, e.g. "r1" for the signup below.
     */
    private static final String OK = "{\"status_code\" : \"0\", \"result\" : {\"success\" : \"1\"}, \"id\" : \"%s\"}";
    private RankingServer server;

    @Before
    public void signUp() throws Exception {
        server = Host.server();
        // withoutAnAccountNothingIsSent expects Account.load() to be null right after this call,
        // so the signup below starts from no stored account.
        Host.forgetAccount();
        LobiBridge.signupWithBaseName("Game", "OnSignup", "r1", "Taro");
        // Asserting the reply here makes every test fail at setup if the signup did not succeed.
        assertEquals(String.format(OK, "r1"), Host.unity("Game.OnSignup"));
    }

    @Test
    public void signupStoresTheAccount() {
        // last gives the newest recorded request to that path; the signup must carry the given
        // name, the configured client id, the platform and an install_id of 40 characters.
        Map<String, String> sent = server.last("2/signup/free").params;
        assertEquals("Taro", sent.get("name"));
        assertEquals("template-client", sent.get("client_id"));
        assertEquals("android", sent.get("platform"));
        assertEquals(40, sent.get("install_id").length());
        Account account = Account.load();
        // The stored token must equal the one in the server's signup answer, so the account is
        // saved from the reply rather than made locally.
        assertEquals(server.last("2/signup/free").answer.optString("token"), account.token);
        assertEquals("Taro", account.name);
        assertEquals(1, LobiBridge.isReady());
    }

    @Test
    public void sendRankingPostsTheScoreWithNonceAndHash() throws Exception {
        // Arguments are object, method, request id, ranking id and score.
        LobiBridge.sendRanking("Game", "OnSend", "r2", "board1", 1234L);
        assertEquals(String.format(OK, "r2"), Host.unity("Game.OnSend"));
        Map<String, String> sent = server.last("1/ranking/score").params;
        assertEquals("board1", sent.get("ranking_id"));
        assertEquals("1234", sent.get("score"));
        // The nonce must be the one from the server's last 1/nonce answer, so the bridge fetches a
        // nonce before posting; the hash is checked only for its form, 16 lowercase hex digits.
        assertEquals(server.last("1/nonce").answer.optString("nonce"), sent.get("nonce"));
        assertEquals(Account.load().token, sent.get("token"));
        assertTrue(sent.get("hash").matches("[0-9a-f]{16}"));
    }

    @Test
    public void rankingRequestsCarryRangeCursorAndUidAndBringTheEntries() throws Exception {
        // Posting 99999 first leaves this account as the board's only entry, since the server
        // keeps one best score per uid.
        LobiBridge.sendRanking("Game", "OnSend", "r2", "board1", 99999L);
        Host.unity("Game.OnSend");
        // The four ints arrive as type "week", origin "self", offset 0 and limit 10, as the
        // assertion below shows; with origin "self" the server starts from this uid's index 0, so
        // its entry has rank 1.
        LobiBridge.getRanking("Game", "OnGet", "r3", "board1", 1, 1, 0, 10);
        JSONObject entry = new JSONObject(Host.unity("Game.OnGet")).getJSONObject("result")
                .getJSONArray("items").getJSONObject(0);
        assertEquals(Account.load().uid + " 99999 1", entry.getString("uid") + " " + entry.getLong("score") + " "
                + entry.getInt("rank"));
        Map<String, String> sent = server.last("1/ranking").params;
        assertEquals("board1 week self 0 10", sent.get("ranking_id") + " " + sent.get("type") + " "
                + sent.get("origin") + " " + sent.get("offset") + " " + sent.get("limit"));

        // Type code 2 is sent as "all", and with no uid given the bridge sends the account's own
        // uid, so the server answers board1 with that uid's score 99999.
        LobiBridge.getRankingList("Game", "OnList", "r4", 2);
        assertEquals("{\"status_code\" : \"0\", \"result\" : {\"rankings\":[{\"ranking_id\":\"board1\",\"score\":99999}]}, "
                + "\"id\" : \"r4\"}", Host.unity("Game.OnList"));
        assertEquals("all", server.last("1/rankings").params.get("type"));
        assertEquals(Account.load().uid, server.last("1/rankings").params.get("uid"));

        // Type 0 is sent as "today" and "u9" replaces the account's uid; u9 has no score, and
        // org.json drops a key put with null, so the entry holds only ranking_id.
        LobiBridge.getRankingListWithUid("Game", "OnListUid", "r5", 0, "u9");
        assertEquals("{\"status_code\" : \"0\", \"result\" : {\"rankings\":[{\"ranking_id\":\"board1\"}]}, "
                + "\"id\" : \"r5\"}", Host.unity("Game.OnListUid"));
        assertEquals("today u9", server.last("1/rankings").params.get("type") + " "
                + server.last("1/rankings").params.get("uid"));
    }

    @Test
    public void aTokenOlderThanADayIsRefreshedFirst() throws Exception {
        String old = Account.load().token;
        // 86400000 ms is one day; setting the last refresh a day and a second ago makes the stored
        // token count as stale.
        KeyValueStore.putValue("kKLRDBAccountKey1", "lastRefreshedDate",
                String.valueOf(System.currentTimeMillis() - 86400000L - 1000));
        LobiBridge.getRankingList("Game", "OnList", "r6", 2);
        assertTrue(Host.unity("Game.OnList").startsWith("{\"status_code\" : \"0\", \"result\" : {\"rankings\""));
        // The old token goes out as refresh_token, and the renewed token must be both saved and
        // used on the rankings request, so the refresh happens before that request.
        assertEquals(old, server.last("oauth/access_token").params.get("refresh_token"));
        String renewed = server.last("oauth/access_token").answer.optString("access_token");
        assertEquals(renewed, Account.load().token);
        assertEquals(renewed, server.last("1/rankings").params.get("token"));
    }

    @Test
    public void anUnknownTokenFailsAndSignsUpAgain() throws Exception {
        // The server answers 401 to any request carrying a token it never issued.
        KeyValueStore.putValue("kKLRDBAccountKey1", "token", "forgotten");
        LobiBridge.getRankingList("Game", "OnList", "r7", 2);
        assertEquals("{\"status_code\" : \"102\", \"error\" : \"unauthorized\\n\", \"id\" : \"r7\"}",
                Host.unity("Game.OnList"));
        // The new signup comes after the error reply, so the test waits for the stored token to
        // change instead of checking at once.
        Host.until(() -> !Account.load().token.equals("forgotten"));
        assertEquals("Taro", server.last("2/signup/free").params.get("name"));
    }

    @Test
    public void withoutAnAccountNothingIsSent() throws Exception {
        // Counting server.received before the call lets the test show that no request at all left
        // the bridge.
        Host.forgetAccount();
        int before = server.received.size();
        LobiBridge.sendRanking("Game", "OnSend", "r8", "board1", 1L);
        assertEquals("{\"status_code\" : \"102\", \"error\" : \"not logged in\\n\", \"id\" : \"r8\"}",
                Host.unity("Game.OnSend"));
        assertNull(Account.load());
        assertEquals(before, server.received.size());
    }
}
