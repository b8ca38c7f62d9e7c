/*
 * Home screen panel with a WhatsApp button, a Telegram button and three sticker buttons, wired on
 * its first viewWasAdded call. A sticker tap decodes its drawable, puts it on a white background,
 * writes it as a PNG to app storage and shares it through a FileProvider URI. The WhatsApp tap
 * loads and validates the sticker packs, then sends the first one to whichever WhatsApp app needs
 * it, using request code ADD_PACK. A cancelled result for that code is handled in
 * onActivityResult.
 */
package my.com.fendavel.senyumsikit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.samplestickerapp.StickerContentProvider;
import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.StickerPackLoader;
import com.example.samplestickerapp.StickerPackValidator;
import com.example.samplestickerapp.WhitelistCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.dalvelor.UIUtils;

public class HomeView extends BaseRelativeView implements View.OnClickListener {

    public static final String TAG = "HomeView";
    /**
     * Request code for the add-pack intents; onActivityResult acts only on results carrying it.
     */
    public static final int ADD_PACK = 200;

    private ImageButton whatsappButton;
    private ImageButton telegramButton;
    private int layoutID = R.layout.homeview;
    private boolean added;
    /**
     * Parallel to stickerDrawableIds: the button at index i shares the drawable at index i.
     */
    private ArrayList<ImageButton> stickerButtons = new ArrayList<>();
    private ArrayList<Integer> stickerDrawableIds = new ArrayList<>();

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeView(Context context) {
        super(context);
    }

    public void viewWasAdded() {
        final BaseActivity activity = getBaseActivity();
        try {
            if (added) return;
            added = true;
            inflate(getContext(), layoutID, this);
            // Looked up through the activity rather than this view, so the buttons are found only
            // once this panel is part of the activity's layout.
            whatsappButton = activity.findViewById(R.id.whatsappButton);
            whatsappButton.setOnClickListener(this);
            telegramButton = activity.findViewById(R.id.telegramButton);
            telegramButton.setOnClickListener(this);
            // The two arrays pair by position, so button 1 shares astrocny1; a new sticker needs
            // an entry in both arrays.
            int[] stickerButtonIds = {R.id.stickerButton1, R.id.stickerButton2, R.id.stickerButton3};
            int[] drawableIds = {R.drawable.astrocny1, R.drawable.astrocny2, R.drawable.astrocny3};
            for (int i = 0; i < stickerButtonIds.length; i++) {
                ImageButton stickerButton = activity.findViewById(stickerButtonIds[i]);
                stickerButton.setOnClickListener(this);
                stickerButtons.add(stickerButton);
                stickerDrawableIds.add(drawableIds[i]);
            }
        } catch (Exception ex) {
            App.handleException(activity, ex);
        }
    }

    public void onClick(View v) {
        BaseActivity activity = getBaseActivity();
        try {
            // Views are matched by identity against the stored buttons.
            if (whatsappButton == v) {
                addToWhatsAppClicked();
            }
            else if (telegramButton == v) {
                Intent openLink = new Intent(Intent.ACTION_VIEW);
                openLink.setData(Uri.parse(App.URL_TELEGRAM_ADDSTICKERS));
                activity.startActivity(openLink);
            }
            else if (stickerButtons.contains(v)) {
                // indexOf gives the tapped button's position, which selects its drawable; for
                // example, the second button gives index 1, so astrocny2.
                shareSingleSticker(v, stickerButtons.indexOf(v));
            }
        } catch (Exception ex) {
            App.handleException(activity, ex);
        }

    }

    /**
     * Draws the source over a bitmap filled with white, so fully transparent pixels become white,
     * opaque pixels stay, and partly transparent ones blend with white. The result has the
     * source's size and config, and the source is recycled, so callers must not use it afterwards.
     */
    static Bitmap transparentToWhite(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        result.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        source.recycle();
        return result;
    }

    public void shareSingleSticker(View v, int stickerIndex) {
        final BaseActivity activity = getBaseActivity();
        OutputStream out = null;
        try {
            App.logInfo("shareSingleSticker(stickerIndex:"+stickerIndex+")");
            // An index outside the list throws, and the catch below reports it.
            int drawableId = stickerDrawableIds.get(stickerIndex);
            Bitmap rawBMP = BitmapFactory.decodeResource(getResources(), drawableId);
            Bitmap whiteBMP = transparentToWhite(rawBMP);
            File imagePath = activity.getApplicationContext().getFilesDir();
            // Index 0 gives "astrocny1.png"; each share of the same sticker overwrites that file
            // in the app's files directory.
            String stickerFileName = "astrocny"+(stickerIndex+1)+".png";
            File stickerFile = new File(imagePath, stickerFileName);
            out = new FileOutputStream(stickerFile);
            whiteBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The file is complete and closed before any other app is asked to read it.
            out.flush();
            out.close();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app open the content URI without storage permissions.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // FileProvider needs a provider declared with this exact authority whose paths cover
            // the files directory, or this call throws.
            Uri fileUri = FileProvider.getUriForFile(activity, "my.com.fendavel.senyumsikit", stickerFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

            shareIntent.setType("image/png");
            activity.startActivity(Intent.createChooser(shareIntent, "Share Sticker"));
        }
        catch (Exception ex) {
            // On success the stream is already closed above; this closes it only when a step
            // failed partway.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                App.logError("Error closing stream: "+ex.getMessage(), e);
            }
            App.handleException(activity, ex);
        }
    }

    public void addToWhatsAppClicked() {
        final BaseActivity activity = getBaseActivity();
        ArrayList<StickerPack> stickerPackList = new ArrayList<>();
        try {
            if (activity != null) {
                stickerPackList = StickerPackLoader.fetchStickerPacks(activity);
                // An empty result stops here with an alert, before get(0) below could throw.
                if (stickerPackList.size() == 0) {
                    UIUtils.alert(activity, null, "could not find any packs");
                    return;
                }
                // Any exception from validating any pack skips to the catch, so no pack is sent.
                for (StickerPack stickerPack : stickerPackList) {
                    StickerPackValidator.verifyStickerPackValidity(activity, stickerPack);
                }
            } else {
                UIUtils.alert(activity, null, "could not fetch sticker packs");
                return;
            }

            // Only the first loaded pack is offered, even when several exist.
            StickerPack firstStickerPack = stickerPackList.get(0);
            addStickerPackToWhatsApp(firstStickerPack.identifier, firstStickerPack.name);

        } catch (Exception ex) {
            Log.e(TAG, "error fetching sticker packs", ex);
            App.handleException(activity, ex);
        }
    }

    public void addStickerPackToWhatsApp(final String identifier, final String stickerPackName) {
        try {
            // With neither WhatsApp app installed, the user gets a toast and no intent is sent.
            if (!WhitelistCheck.isWhatsAppConsumerAppInstalled(getBaseActivity().getPackageManager()) &&
                    !WhitelistCheck.isWhatsAppSmbAppInstalled(getBaseActivity().getPackageManager())) {
                Toast.makeText(getBaseActivity(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                return;
            }
            boolean isWhitelisted = WhitelistCheck.isStickerPackWhitelistedInWhatsAppConsumer(getBaseActivity(), identifier);
            boolean isWhitelistedSMB = WhitelistCheck.isStickerPackWhitelistedInWhatsAppSmb(getBaseActivity(), identifier);

            // Routing by whitelist state: neither app has the pack, so the chooser is used; only
            // SMB has it, so consumer WhatsApp is targeted; only consumer has it, so SMB is
            // targeted; both have it, so a toast is shown.
            if (!isWhitelisted && !isWhitelistedSMB) {
                //it's not whitelisted for any of them, so just call the api without any app (this will prompt the user)
                launchIntentToAddPackToChooser(identifier, stickerPackName);
            } else if (!isWhitelisted) { //simple case, the pack is only on smb or the whitelist call failed.
                launchIntentToAddPackToSpecificPackage(identifier, stickerPackName, WhitelistCheck.CONSUMER_WHATSAPP_PACKAGE_NAME);
            } else if (!isWhitelistedSMB) {
                launchIntentToAddPackToSpecificPackage(identifier, stickerPackName, WhitelistCheck.SMB_WHATSAPP_PACKAGE_NAME);
            } else {
                Toast.makeText(getBaseActivity(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "error adding sticker pack to WhatsApp", e);
            Toast.makeText(getBaseActivity(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    private void launchIntentToAddPackToSpecificPackage(String identifier, String stickerPackName, String whatsappPackageName) {
        Intent intent = createIntentToAddStickerPack(identifier, stickerPackName);
        // Restricts the intent to that one app; if it cannot handle the intent,
        // startActivityForResult throws ActivityNotFoundException and a toast is shown.
        intent.setPackage(whatsappPackageName);
        try {
            getBaseActivity().startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseActivity(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    private void launchIntentToAddPackToChooser(String identifier, String stickerPackName) {
        Intent intent = createIntentToAddStickerPack(identifier, stickerPackName);
        try {
            // The chooser wraps the intent, so the result still comes back under ADD_PACK.
            getBaseActivity().startActivityForResult(Intent.createChooser(intent, getBaseActivity().getString(R.string.add_to_whatsapp)), ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseActivity(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the enable-sticker-pack intent; the authority extra tells the receiving app which
     * content provider serves this pack's data.
     */
    @NonNull private Intent createIntentToAddStickerPack(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for a cancelled ADD_PACK: a validation_error extra is logged, a
        // missing data intent shows a toast, and any other result is ignored.
        if (requestCode == HomeView.ADD_PACK) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        Log.e(TAG, "Validation failed:" + validationError);
                    }
                } else {
                    Toast.makeText(getBaseActivity(), "Sticker pack was not added.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
