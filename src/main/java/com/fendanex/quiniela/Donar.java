/*
 * Runs the support screen. One view copies a donation address to the clipboard, another emails a
 * diagnostic report, one opens the app's store page, and one opens the Tienda activity. On
 * creation it also sends a statistics request at most once per seven days, recording the time only
 * when the server answers "OK".
 */
package com.fendanex.quiniela;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;
import com.fendanex.quiniela.gcm.MessageService;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.MyPreferences;
import com.fendanex.utils.StringUtils;
import com.fendanex.quiniela.network.NetStatus;

import java.io.File;
import java.util.List;

public class Donar extends QuinielaActivity {
	/**
	 * 1000*3600*24*7 = 604,800,000 ms, which is seven days.
	 */
	private static final long REFRESH_STATS = 1000L*3600L*24L*7L;//Una vez a la semana como mucho (7 Días)
    /**
     * Preference key holding the time of the last statistics request answered with "OK".
     */
    protected static final String STATS_SAVED = "lastsavedstatsbtc";
    private static final String TAG = "Donar";

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.donar,"Ayúdanos a mejorar",false,true);

        TextView tvDirBitcoin = (TextView)findViewById(R.id.bitcoins);
        tvDirBitcoin.setMovementMethod(LinkMovementMethod.getInstance());
        tvDirBitcoin.setText(Html.fromHtml(getString(R.string.donar_bitcoins)));
        // Tapping copies the address from a string resource, while LinkMovementMethod keeps any
        // links in the HTML text clickable.
        tvDirBitcoin.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Dirección de Bitcoin", getString(R.string.dir_bitcoin));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Donar.this, "Dirección Bitcoin copiada al portapapeles", Toast.LENGTH_LONG).show();
            }
        });

        long timestampValue = MyPreferences.getTimestampValue(this,STATS_SAVED);
        // A request saved 3 days ago skips the ping; one saved 8 days ago sends it again.
        if ((System.currentTimeMillis()-timestampValue)<=REFRESH_STATS) {
			Log.i(TAG, "No stats saved");
        } else {
    		String suffix="&version="+ QuinielaApp.versionName;
    		// The query carries the app version and the id from getAndroidId.
    		String url="https://stats.example/q/stats.php?btc=n"+suffix+"&aid="+getAndroidId();
			showProgressBar();
			Net.Companion.getInstance().getAsync(url, (url1, response, status) -> {
				// The progress bar is hidden for every status, before the status is checked.
				hideProgressBar();
				// Only a successful status is treated as a received answer, and other statuses are ignored.
				if (status.getStatus()==NetStatus.SUCCESS) {
					Log.i(TAG, "stats html:"+response);
					// Any body other than exactly "OK" leaves the timestamp unchanged, so the ping
					// is sent again on the next visit.
					if (response.equals("OK")) {
						MyPreferences.setTimestampValue(Donar.this, STATS_SAVED);
					}
				}
			});
        }
        TextView tvContacta = (TextView)findViewById(R.id.contacta);
        tvContacta.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v) {
            	// If the package lookup fails, versionName stays "".
            	String versionName="";
				try {
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e1) {
				}
                DeviceName.DeviceInfo deviceInfo = DeviceName.getDeviceInfo(QuinielaApp.getAppContext());
		        DisplayMetrics metrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        Configuration config = getResources().getConfiguration();
            	String file="Version: "+versionName+"\n";
            	file+="Android: "+Build.VERSION.SDK_INT+"\n";
            	file+="Manufacturer: "+deviceInfo.manufacturer+"\n";
            	file+="MarketName: "+deviceInfo.marketName+"\n";
            	file+="Model: "+deviceInfo.model+"\n";
            	file+="CodeName: "+deviceInfo.codename+"\n";
            	file+="DeviceName: "+deviceInfo.getName()+"\n";
            	// Written as height x width.
            	file+="Screen: "+metrics.heightPixels+"x"+metrics.widthPixels+"\n";
            	file+="Density: "+metrics.density+"\n";
            	file+="DensityDpi: "+metrics.densityDpi+"\n";
            	file+="Orientation: "+config.orientation+"\n";
            	file+="fontScale: "+config.fontScale+"\n";
            	file+="UserId: "+Authentication.getUserId()+"\n";
            	file+="Username: "+Authentication.getUserName()+"\n";
            	file+="Token: "+MessageService.token+"\n";
            	file+=MyPreferences.getAllPreferences(Donar.this);
            	// Lists installed packages, skipping those starting with "com.android." or
            	// "com.google.android.".
            	List<ApplicationInfo> list = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            	file+="\n\nInstalled Apps:";
            	for (ApplicationInfo ai : list) {
            		if (ai.packageName.startsWith("com.android.")) continue;
            		if (ai.packageName.startsWith("com.google.android.")) continue;
        		     Log.d(TAG,"[INSTALLEDAPPS] "+ai.packageName);
            		 file+="\n"+ai.packageName;
            	}
			    // The report holds the token and preferences, so only its size is logged
			    Log.d(TAG,"[DEVICEDATA] "+file.length()+" chars");
				// The report is written to a file named "q.log", and that file is passed as the
				// only attachment to Main.email.
				File attachment=StringUtils.saveString(file,Donar.this,"q.log");
				Main.email(Donar.this, "contact@mail.example", "Sugerencias Quiniela", "", new File[]{attachment});
            }
        	
        });
        TextView tvPuntua = (TextView)findViewById(R.id.puntua);
        // Opens the store only if some activity can handle the market: URI; otherwise it only logs
        // an error.
        tvPuntua.setOnClickListener(v -> {
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager manager = getPackageManager();
            List<ResolveInfo> activities = manager.queryIntentActivities(marketIntent, 0);
            if(activities.size() > 0) {
                startActivity(marketIntent);
            } else {
                Log.e(TAG, "No se puede abrir el Market");
            }

        });
        TextView tvPremium = (TextView)findViewById(R.id.premium);
        tvPremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() after the start closes this screen, so Back from Tienda does not return
				// here.
				Intent ni=new Intent(Donar.this,Tienda.class);
				Donar.this.startActivity(ni);
				Donar.this.finish();
			}
        });
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		Log.i(TAG, "Setting screen name: " + TAG);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every item, handled or not, returns true.
        switch (item.getItemId()) {
        case android.R.id.home:
    		finish();
        	return true;
  
        }
        return true;
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    private String getAndroidId() {
    	String id = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
    	// If the id is null, returns "EMULATOR_" plus a random double in [0,100), so each call
    	// gives a different value.
    	if (id==null) id = "EMULATOR_"+(Math.random()*100.0);
		return id;
	}   
}
