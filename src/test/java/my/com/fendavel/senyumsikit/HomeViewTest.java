/*
 * Starts MainActivity under Robolectric and exercises HomeView's buttons: the Telegram link,
 * adding the pack to WhatsApp with and without it installed, the whitelist case that sends the
 * pack to the business app, activity results, back handling, error alerts and sticker sharing.
 * Installed apps are faked by adding packages to the shadow PackageManager, and the whitelist
 * answer comes from a test provider registered under the consumer app's authority. Native graphics
 * mode lets the sharing test decode real bitmaps from files and content URIs.
 */
package my.com.fendavel.senyumsikit;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeViewTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private HomeView homeView() {
        // HomeView is the first child of contentArea and the root of the navigation stack.
        return (HomeView) ((ViewGroup) activity.findViewById(R.id.contentArea)).getChildAt(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Registers a bare package so that the app's install checks find it.
     */
    private void installWhatsApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void assertAlert(String title, String message) {
        // Reads the most recently shown AlertDialog.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title, dialog.getTitle());
        assertEquals(message, dialog.getMessage());
    }

    @Test
    public void startShowsHomeViewWithItsButtons() {
        // Right after start, the stack holds only HomeView.
        assertEquals(1, homeView().getNavigationController().getViews().size());
        assertSame(homeView(), homeView().getNavigationController().getViews().getFirst());
        for (int id : new int[]{R.id.whatsappButton, R.id.telegramButton}) {
            View button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.isClickable());
        }
    }

    @Test
    public void telegramButtonOpensTheStickerLink() {
        click(R.id.telegramButton);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The Telegram button starts an ACTION_VIEW intent whose data is
        // App.URL_TELEGRAM_ADDSTICKERS.
        assertEquals(Uri.parse(App.URL_TELEGRAM_ADDSTICKERS), intent.getData());
    }

    @Test
    public void backOnHomeScreenFinishes() {
        // With only the root view on the stack, a back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handleExceptionShowsAlert() {
        // handleException shows an alert titled "Unexpected Error" that carries the exception's
        // message.
        App.handleException(activity, new RuntimeException("broken"));
        assertAlert("Unexpected Error", "broken");
    }

    @Test
    public void whatsappButtonAsksWhatsAppToAddThePack() {
        installWhatsApp("com.whatsapp");
        click(R.id.whatsappButton);
        // The add request is wrapped in a chooser and started for result with HomeView.ADD_PACK,
        // so the answer comes back through onActivityResult.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HomeView.ADD_PACK, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent add = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner intent carries the pack id, this app's provider authority and the pack name as
        // extras.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("senyumsikit", add.getStringExtra("sticker_pack_id"));
        assertEquals("my.com.fendavel.senyumsikit.stickercontentprovider", add.getStringExtra("sticker_pack_authority"));
        assertEquals("Senyum Sikit", add.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void whatsappButtonWithoutWhatsAppShowsError() {
        click(R.id.whatsappButton);
        // Without WhatsApp installed, no activity is started and a toast shows the error string.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
    }

    /** WhatsApp's whitelist provider, answering that every pack is whitelisted when asked with our authority. */
    public static class WhitelistProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a one-row cursor with a result column: 1 only for this app's authority together
         * with the identifier senyumsikit, 0 for anything else.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            boolean ours = "my.com.fendavel.senyumsikit.stickercontentprovider".equals(uri.getQueryParameter("authority"))
                    && "senyumsikit".equals(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{ours ? 1 : 0});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void packWhitelistedInWhatsAppGoesToWhatsAppBusiness() {
        installWhatsApp("com.whatsapp");
        installWhatsApp("com.whatsapp.w4b");
        // The provider is registered only for the consumer app, so the pack counts as already
        // added there. The add intent then goes straight to the business package, with no chooser
        // around it.
        Robolectric.setupContentProvider(WhitelistProvider.class, "com.whatsapp.provider.sticker_whitelist_check");
        click(R.id.whatsappButton);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", started.intent.getAction());
        assertEquals("com.whatsapp.w4b", started.intent.getPackage());
    }

    @Test
    public void cancelledAddShowsToast() {
        // A cancelled ADD_PACK result shows the "not added" toast.
        activity.onActivityResult(HomeView.ADD_PACK, Activity.RESULT_CANCELED, null);
        assertEquals("Sticker pack was not added.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultBeforeResumeIsIgnored() {
        // The activity is created and started but not resumed. A result delivered at that point is
        // ignored, and after onResume the content area still holds just one view.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).create().start().get();
        recreated.onActivityResult(HomeView.ADD_PACK, Activity.RESULT_CANCELED, null);
        recreated.onResume();
        assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.contentArea)).getChildCount());
    }

    @Test
    public void stickerButtonSharesItsSticker() throws Exception {
        // The second sticker button writes astrocny2.png into the files directory, and the test
        // checks two of its pixels. It then checks that the chooser wraps an ACTION_SEND of
        // image/png, with read permission granted on a content URI under the app's authority,
        // whose bytes decode to the same bitmap.
        click(R.id.stickerButton2);
        File file = new File(activity.getFilesDir(), "astrocny2.png");
        Bitmap shared = BitmapFactory.decodeFile(file.getPath());
        assertEquals(Color.WHITE, shared.getPixel(0, 0));
        assertEquals(Color.parseColor("#3949AB"), shared.getPixel(40, 40));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("my.com.fendavel.senyumsikit", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(shared));
        }
    }

    @Test
    public void shareOutOfRangeShowsAlert() {
        // Index 3 is out of range for the three stickers; the exception is caught and shown as an
        // alert carrying its message.
        homeView().shareSingleSticker(null, 3);
        assertAlert("Unexpected Error", "Index 3 out of bounds for length 3");
    }
}
