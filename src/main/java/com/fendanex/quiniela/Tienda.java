/*
 * Store screen offering ad removal, donations and a rewarded ad. onCreate binds each button to a
 * QuinielaApp billing helper or to AdsManager, initialises the billing client with this activity,
 * and then shows either the premium layout when the user is already premium or the rewarded
 * section when a rewarded ad is ready. onActivityResult switches to the premium layout once a
 * purchase makes the user premium, and onDestroy releases the billing activity.
 */
package com.fendanex.quiniela;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.fendanex.quiniela.billing.BillingManager;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.AdsManager;

import java.util.Arrays;
import java.util.List;

public class Tienda extends QuinielaActivity {

	private static final String TAG = "Tienda";
    final int NETWORK_ERROR = 1, NETWORK_ERROR_CLOSE = 2;

    private TextView description;
    private Button premium, donate, rewarded;
    private TextView restoreLink;
    private TextView resultText;
    private View noPremiumLayout, premiumLayout, rewardedLayout;
    /**
     * Set by setPremiumLayout so that onActivityResult switches the layout at most once.
     */
    private boolean premiumLayoutSet = false;

	@Override
    public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
        init(R.layout.tienda, "Elimina la publicidad", false,false);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		premium = findViewById(R.id.button_premium);
		donate = findViewById(R.id.button_donate);
		rewarded = findViewById(R.id.button_rewarded);
		noPremiumLayout = findViewById(R.id.tienda1);
		rewardedLayout = findViewById(R.id.tienda3);
		premiumLayout = findViewById(R.id.tienda2);
        description = findViewById(R.id.description);
        restoreLink = findViewById(R.id.restore_link);
        resultText = findViewById(R.id.result_text);

        premium.setOnClickListener(view -> QuinielaApp.payPremium());
		// The rewarded section is hidden right after the ad is requested, so its button cannot be
		// tapped again on this screen.
		rewarded.setOnClickListener(v -> {
			AdsManager.displayRewardedDirectly(Tienda.this);
			rewardedLayout.setVisibility(View.GONE);
		});

		donate.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Labels come from SKU_DONATE_TEXT and the chosen index is looked up in SKU_DONATE, so
            // the two arrays must match position by position.
            List<String> stringList = Arrays.asList(BillingManager.SKU_DONATE_TEXT);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.select_dialog_item, stringList);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An index outside 0 to SKU_DONATE.length - 1 only closes the dialog; for
                    // example, with five labels and four SKUs, the fifth label buys nothing.
                    if (which < BillingManager.SKU_DONATE.length && which > -1) {
                        QuinielaApp.donate(BillingManager.SKU_DONATE[which]);
                    }
                    dialog.dismiss();
                }
            });
            builder.setTitle("Elige el importe");
            builder.show();
		});

        // The result callback may run off the UI thread, so the text is posted with runOnUiThread;
        // returning null satisfies the Kotlin Function1 that returns Unit.
        restoreLink.setOnClickListener(view -> QuinielaApp.restorePurchases("Link", (String ret) -> {
            runOnUiThread(() -> resultText.setText(ret));
            return null;
        }));

        // Runs before the isPremium check below and guarantees, through initIAP, that the billing
        // manager exists for the other buttons.
        QuinielaApp.initBillingClient(this);

		if (QuinielaApp.isPremium()) {
            setPremiumLayout();
        } else if (AdsManager.isRewardedReady()) {
			rewardedLayout.setVisibility(View.VISIBLE);
		}
        // The price label is set whichever layout was chosen above.
        premium.setText("Elimina la publicidad (6,99 €)");
	}

    public void setPremiumLayout() {
        setTitleBarText("DONACIÓN");
        noPremiumLayout.setVisibility(View.GONE);
        premiumLayout.setVisibility(View.VISIBLE);
        description.setText(R.string.tienda_premium);
        premiumLayoutSet = true;
    }

	@Override
	protected void onResume() {
        super.onResume();

	    String screenName = "Tienda";
		Log.i(TAG,"Setting screen name: " + screenName);
		hit();
	}

    @Override
  	public void onStart() {
  		super.onStart();
    }
  	
    @Override
	protected void onStop() {
	    super.onStop();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"[IAP] onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Premium is checked again after a returned activity result, and the switch is skipped
        // when the premium layout is already shown.
        if (QuinielaApp.isPremium() && !premiumLayoutSet) {
            Log.d(TAG, "[IAP] It's PREMIUM!");
            setPremiumLayout();
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; every item, Home or not, is reported as handled by returning
		// true.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
			break;
		}
        return true;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the activity that initBillingClient gave to the billing manager.
		QuinielaApp.disposeBillingActivity();
	}

	public void disablePurchaseButton() {
		// Only the premium button is disabled; the donate and restore controls stay active.
		premium.setEnabled(false);
	}
}
