package com.melvodor.lobi.ranking.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.melvodor.Host;
import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.unity.LobiBridge;
import com.melvodor.lobi.ranking.server.RankingServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {
    /**
     * Shared across tests through Host; its received list grows with every request, so tests
     * compare sizes taken before and after an action.
     */
    private RankingServer server;
    private RankingActivity activity;

    @Before
    public void signUp() throws Exception {
        server = Host.server();
        // Signup runs only when no account is stored, so tests reuse one account. Host.unity waits
        // until the signup result has reached the "Game" object's OnSignup method.
        if (Account.load() == null) {
            LobiBridge.signupWithBaseName("Game", "OnSignup", "s", "Taro");
            Host.unity("Game.OnSignup");
        }
    }

    /** Starts the screen from the intent that LobiBridge (or another app) sent, and waits for its page. */
    private Uri open(Intent intent) throws Exception {
        // setup takes the activity through create and resume. The page may load later, so the wait
        // runs before the URL is parsed.
        activity = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        Host.until(() -> page() != null);
        return Uri.parse(page());
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The WebView's last loaded URL: the page at first, then each javascript: answer the activity
     * sends, so it always shows the latest one.
     */
    private String page() {
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    /** The page asks for a nakamapbridge:// command, as the WebView does on a link. */
    private boolean command(String url) {
        // A true result means the activity handled the URL itself; it is returned so that tests
        // can check it.
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();
        return client.shouldOverrideUrlLoading(activity.mWebView, url);
    }

    private static void install(String packageName) {
        // Registering a PackageInfo in the shadow package manager makes the package count as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void openRankingSignsUpFirstThenLoadsTheSignedPage() throws Exception {
        // With no account stored, openRanking signs up first. The page then carries the new token,
        // a 36-character install id, the ranking type and the client and ad settings.
        Host.forgetAccount();
        LobiBridge.openRanking();
        Uri page = open(started());
        // With the query cleared only the page address is left, so every check below concerns the
        // query.
        assertEquals("https://ranking.example/ranking/", page.buildUpon().clearQuery().toString());
        assertEquals(Account.load().token, page.getQueryParameter("token"));
        assertEquals(36, page.getQueryParameter("install_id").length());
        assertEquals("all", page.getQueryParameter("ranking_type"));
        // openRanking sets no path, while openAd points the same page at /recommends.
        assertNull(page.getQueryParameter("path"));
        assertEquals("template-client nend template-ad", page.getQueryParameter("client_id") + " "
                + page.getQueryParameter("ad_platform") + " " + page.getQueryParameter("ad_platform_id"));

        LobiBridge.openAd();
        assertEquals("/recommends", open(started()).getQueryParameter("path"));
    }

    @Test
    public void withoutAServerTheConnectionErrorClosesTheScreen() throws Exception {
        Host.forgetAccount();
        // Nothing listens on port 1 of the loopback address, so the signup cannot connect.
        Configuration.currentConfiguration().setServerUrl("http://127.0.0.1:1");
        LobiBridge.openRanking();
        activity = Robolectric.buildActivity(RankingActivity.class, started()).setup().get();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection error", shadowOf(alert).getMessage().toString());
        // The negative button of the error dialog finishes the activity, and no page was ever
        // loaded.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.until(() -> !alert.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(page());
    }

    @Test
    public void storageCommandsKeepPairsForThePage() throws Exception {
        LobiBridge.openRanking();
        open(started());
        // storage_set with a key and a value keeps the pair. A key sent without a value is not
        // kept, and storage_retrive answers through a storage_update call tagged with its
        // referrer.
        assertTrue(command("nakamapbridge://storage_set?key=best&value=" + Uri.encode("10 pts")));
        command("nakamapbridge://storage_set?key=lost");
        command("nakamapbridge://storage_retrive?referrer=r1");
        assertTrue(page().startsWith("javascript:helper.bridge.call(\"storage_update@r1\", {"));
        assertTrue(page().contains("\"best\" : \"10 pts\""));
        assertTrue(!page().contains("lost"));
    }

    @Test
    public void checkInstalledAnswersFromThePackageManager() throws Exception {
        install("com.ad.here");
        LobiBridge.openRanking();
        open(started());
        // ads is a JSON array of ad ids and packages. The answer keeps that order and replaces
        // each package with whether the package manager knows it.
        command("nakamapbridge://check_installed?referrer=r2&ads=" + Uri.encode(
                "[{\"ad_id\":\"1\",\"package\":\"com.ad.here\"},{\"ad_id\":\"2\",\"package\":\"com.ad.gone\"}]"));
        assertEquals("javascript:helper.bridge.call(\"check_installed@r2\", "
                + "[{\"ad_id\":\"1\",\"is_installed\":true},{\"ad_id\":\"2\",\"is_installed\":false}])", page());
    }

    @Test
    public void installWaitsForThePackageAndReportsItOnce() throws Exception {
        LobiBridge.openRanking();
        open(started());
        // install opens link_url at once and then waits for the package; two ads for the same
        // package both wait.
        command("nakamapbridge://install?ad_id=7&package=com.ad.new&link_url=" + Uri.encode("https://ads.example/7"));
        assertEquals("https://ads.example/7", started().getDataString());
        command("nakamapbridge://install?ad_id=8&package=com.ad.new&link_url=" + Uri.encode("https://ads.example/8"));
        // The server's count is taken here, so only the reports caused by the broadcasts below are
        // counted.
        int before = server.received.size();

        // Robolectric's manifest receivers keep no data scheme, so the broadcast goes to the one the manifest registered
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ad.new"));
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(added).get(0);
        // Across a replacing add, a plain add and a repeat add, exactly two install reports reach
        // the server, one for each waiting ad.
        receiver.onReceive(app, new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        receiver.onReceive(app, added);
        Host.until(() -> server.received.size() == before + 2);
        receiver.onReceive(app, added);
        // The sleep gives any extra report time to arrive before the count is checked again.
        Thread.sleep(300);
        assertEquals(before + 2, server.received.size());
        String ids = "";
        for (RankingServer.Received r : server.received.subList(before, before + 2)) {
            assertEquals("1/ad/install", r.path);
            ids += r.params.get("ad_id");
        }
        // Reports may arrive in either order, so both joined forms of the ids are accepted.
        assertTrue(ids.equals("78") || ids.equals("87"));
    }

    @Test
    public void linkCommandsOpenBackCopyAndReportClicks() throws Exception {
        LobiBridge.openRanking();
        open(started());
        // With its package absent, install_or_launch opens link_url instead.
        command("nakamapbridge://install_or_launch?package=com.ad.absent&link_url=" + Uri.encode("https://ads.example/a"));
        assertEquals("https://ads.example/a", started().getDataString());
        command("nakamapbridge://open_url?url=" + Uri.encode("https://profile.example/u"));
        assertEquals("https://profile.example/u", started().getDataString());

        // The shadow reports history to go back to, so the goBack call made for back is counted.
        shadowOf(activity.mWebView).setCanGoBack(true);
        command("nakamapbridge://back");
        assertEquals(1, shadowOf(activity.mWebView).getGoBackInvocations());

        command("nakamapbridge://copy?text=" + Uri.encode("copied text"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        command("nakamapbridge://clicked?ad_id=42");
        // The click report arrives later, so the test waits until the last click request carries
        // ad_id 42.
        Host.until(() -> server.last("1/ad/click") != null && "42".equals(server.last("1/ad/click").params.get("ad_id")));

        // An ordinary https link is not intercepted, and the WebView loads it itself.
        assertEquals(false, command("https://ranking.example/ranking/next"));
    }

    @Test
    public void closeSignsUpAgainOnAnExpiredTokenOrClosesTheScreen() throws Exception {
        LobiBridge.openRanking();
        String token = open(started()).getQueryParameter("token");
        // close with token_expired=true gives the stored account a new token and reloads the page
        // with it, without finishing the screen.
        command("nakamapbridge://close?token_expired=true");
        Host.until(() -> !token.equals(Uri.parse(page()).getQueryParameter("token")));
        assertEquals(Account.load().token, Uri.parse(page()).getQueryParameter("token"));
        assertTrue(!activity.isFinishing());

        // A plain close finishes the activity.
        command("nakamapbridge://close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindGoesThroughTheNakamapApp() throws Exception {
        LobiBridge.openRanking();
        open(started());
        // When the bind app is not installed, bind opens that app's store page.
        command("nakamapbridge://bind");
        assertEquals("market://details?id=com.melvodor.nakamap", started().getDataString());

        install("com.melvodor.nakamap");
        // Once the app is installed, bind gets a bind token from the server, passes it with the
        // client id in an SSO URI, and finishes the screen.
        command("nakamapbridge://bind");
        Host.until(() -> activity.isFinishing());
        Uri sso = started().getData();
        assertEquals(server.last("1/me/bind").answer.optString("bind_token"), sso.getQueryParameter("bind_token"));
        assertEquals("nakamap-sso://bind?bind_token=" + sso.getQueryParameter("bind_token")
                + "&client_id=template-client", sso.toString());

        // Coming back through the client's own scheme reopens the screen with bound=true on the
        // page.
        Uri page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("nakamapapp-template-client://bind/finished")));
        assertEquals("true", page.getQueryParameter("bound"));
    }

    @Test
    public void updateProfileNameSendsTheDialogsName() throws Exception {
        LobiBridge.openRanking();
        open(started());
        command("nakamapbridge://update_profile_name?referrer=r3&title=Name");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("Hanako");
        // Records the thread that loads the answer; the array lets the anonymous class write to
        // it.
        final Thread[] loader = new Thread[1];
        // The WebView is replaced after the dialog is shown, so only the answer's loadUrl goes
        // through this override, and page() reads this view from here on.
        activity.mWebView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loader[0] = Thread.currentThread();
                super.loadUrl(url);
            }
        };
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> "javascript:helper.bridge.call(\"updated_profile@r3\")".equals(page()));
        assertEquals("Hanako", server.last("1/me/profile").params.get("name"));
        // The answer must be loaded on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), loader[0]);
    }

    /** The gallery's answer: a content URI whose _data column is the picked file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before each result; the cursor returns it as its one value, and null
         * gives a row holding a null path.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds a single value, so it fits a projection of one column such as _data.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void updateProfileIconUploadsThePickedImage() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        FileOutputStream out = new FileOutputStream(image);
        // A 300-byte file, so the size the server records identifies this upload.
        out.write(new byte[300]);
        out.close();
        LobiBridge.openRanking();
        open(started());

        command("nakamapbridge://update_profile_icon?referrer=r4");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // update_profile_icon opens the picker for any image type.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        Gallery.path = image.getPath();
        // Given the content URI, the activity looks up the file path and uploads the file with the
        // account's token.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
        Host.until(() -> page().equals("javascript:helper.bridge.call(\"updated_profile@r4\")"));
        RankingServer.Received upload = server.last("1/me/profile/icon");
        assertEquals("icon.png 300", upload.fileName + " " + upload.fileSize);
        assertEquals(Account.load().token, upload.params.get("token"));

        command("nakamapbridge://update_profile_icon?referrer=r5");
        // The path is set before the result comes in; a file that does not exist ends in the
        // toast.
        Gallery.path = image.getPath() + ".missing";
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/2")));
        assertEquals("Can't open image", ShadowToast.getTextOfLatestToast());

        command("nakamapbridge://update_profile_icon?referrer=r6");
        Gallery.path = null;
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The toast text is the same as the previous one, so resetting ensures the check sees only
        // this pick's toast.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/3")));
        assertEquals("Can't open image", ShadowToast.getTextOfLatestToast());
        // After a failed pick, the stored gallery arguments are cleared.
        assertNull(activity.mRequestGalleryJsArgs);
    }
}
