/*
 * Tests the shop (Tienda), the donation screen (Donar) and the rewarded ad, using main and server
 * from AppTest. Each screen is opened through its menu item on main and built from the intent main
 * started. The tests check what is shown, the flags QuinielaApp.isPremium and hasToShowAds, and
 * the requests in server.log. The reward timer is tested by writing the stored timestamp directly
 * through Storage.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fendanex.quiniela.data.Storage;
import com.fendanex.utils.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;


/** The shop, the donation screen and the rewarded ad; with no store here, nothing is ever paid. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTest {

    /**
     * Opens the shop as the premium menu item does. The activity gets the intent that main
     * started.
     */
    private Tienda shop() throws Exception {
        shadowOf(main).clickMenuItem(R.id.premium);
        return Host.run(Robolectric.buildActivity(Tienda.class, shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void buyingPremiumWithNoStoreEndsUnpaidWithTheAppsMessage() throws Exception {
        Tienda shop = shop();
        // Checked before the purchase attempt, when the user is not premium.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tienda1).getVisibility());
        shop.findViewById(R.id.button_premium).performClick();
        Host.settle();
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        // The error is read from the platform message view of the latest dialog, after
        // Host.settle().
        assertEquals("No se ha podido encontrar el producto", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(QuinielaApp.isPremium());
        assertTrue(QuinielaApp.hasToShowAds());
        // a premium user's screen, the donation, keeps its donate button
        shop.setPremiumLayout();
        // isShown is true only if the view and all its ancestors are visible, so the whole
        // donation layout has to be showing.
        assertTrue(shop.findViewById(R.id.button_donate).isShown());
    }

    @Test
    public void restoringFindsNoPurchaseOnTheServer() throws Exception {
        // a made-up token posted straight to the server pays nothing
        server.answer("billing.example", "/q/billing.php", java.util.Map.of("aid", com.fendanex.quiniela.data.Data.getAndroidId(),
                "purchaseToken", "inventado.AO-0000000", "sku", "premium_nc"));
        Tienda shop = shop();
        // The billing answer is registered before the shop opens. The restore link must then
        // report no payment and call billing_check.
        shop.findViewById(R.id.restore_link).performClick();
        Host.settle();
        String result = ((TextView) shop.findViewById(R.id.result_text)).getText().toString();
        assertTrue(result, result.startsWith("Pago de PREMIUM no encontrado"));
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/q/billing_check.php")));
    }

    @Test
    public void theRewardedAdGetsNoFillSoItIsNotOffered() throws Exception {
        AdsManager.prepareRewarded();
        Host.settle();
        assertFalse(AdsManager.isRewardedReady());
        // The shop opens after the ad attempt, so tienda3 reflects an ad that is not ready.
        assertEquals(View.GONE, shop().findViewById(R.id.tienda3).getVisibility());
    }

    @Test
    public void aRewardHidesTheAdsForTwoHoursOnly() {
        QuinielaApp.setReward();
        assertFalse(QuinielaApp.hasToShowAds());
        // The test expects ads again once rewardTimestamp is one millisecond in the past. The
        // stored value therefore acts as the moment the reward ends, not the moment it began.
        Storage.write("rewardTimestamp", System.currentTimeMillis() - 1);
        assertTrue(QuinielaApp.hasToShowAds());
    }

    @Test
    public void contactSendsTheDeviceReportByEmail() throws Exception {
        shadowOf(main).clickMenuItem(R.id.donar);
        Donar donar = Host.run(Robolectric.buildActivity(Donar.class, shadowOf(main).getNextStartedActivity()));
        donar.findViewById(R.id.contacta).performClick();
        Intent mail = shadowOf(donar).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The provider is created after the mail intent is built, but before the stream is opened,
        // since reading the uri needs it.
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(main.getPackageManager()
                .resolveContentProvider("com.fendanex.quiniela.provider", android.content.pm.PackageManager.GET_META_DATA));
        try (InputStream in = donar.getContentResolver().openInputStream(files.get(0))) {
            String report = new String(in.readAllBytes());
            // The report is read through the content resolver. Only its first lines are checked,
            // and the manufacturer is left open.
            assertTrue(report, report.startsWith("Version: 2.164\nAndroid: 35\nManufacturer: "));
        }
    }
}
