/*
 * Presents the registration introduction on top of the material-intro IntroActivity. It shows a
 * welcome slide, then a giveaway slide only before a fixed cutoff moment, then a final slide whose
 * button opens a login or profile screen. The asset typeface is loaded in onCreate and reapplied
 * to all TextViews on every pager event, and once more after the slides are added. Skip and finish
 * are disabled, so the last slide's call-to-action leads forward, and it closes this activity
 * after starting the next one.
 */
package com.fendanex.quiniela;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.NavigationPolicy;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;

import org.joda.time.DateTime;

public class WizardRegistering extends IntroActivity {

    /**
     * Copied from QuinielaActivity when the class is initialised; onCreate prefixes it with the
     * fonts/ asset folder to load the typeface.
     */
    public static String textTypefaceStr = QuinielaActivity.textTypefaceStr;
    private Typeface textTypeface;

    private static final String TAG = "IntroRegisteringActivit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the listeners and slides are set up, so every overrideFonts call applies
        // this typeface rather than an unset field.
        textTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+textTypefaceStr);

        // Without skip or finish buttons, leaving the wizard goes through the call-to-action on
        // the last slide.
        setSkipEnabled(false);
        setFinishEnabled(false);


        // Navigation is allowed both ways on every page, so the library never blocks it and the
        // blocked-navigation listener below stays empty.
        setNavigationPolicy(new NavigationPolicy() {
            @Override
            public boolean canGoForward(int position) {
                return true;
            }

            @Override
            public boolean canGoBackward(int position) {
                return true;
            }
        });

        addOnNavigationBlockedListener(new OnNavigationBlockedListener() {
            @Override
            public void onNavigationBlocked(int position, int direction) {
            }
        });

        // Pages are attached by the pager as the user swipes, so each scroll step, selection and
        // state change re-runs the font walk to reach newly attached slide views.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                overrideFonts();
            }

            @Override
            public void onPageSelected(int position) {
                overrideFonts();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                overrideFonts();
            }
        });

        addSlide(new SimpleSlide.Builder()
                .title("Quiniela 2.0")
                .description("Muchos lo habíais pedido y ya está aquí. Tu App favorita de Quinielas se vuelve social. " +
                        "Regístrate gratis en la app, comenta los partidos y pronto muchas más novedades!")
                .image(R.drawable.intro_reg_comments)
                .background(R.color.bg_screen1)
                .backgroundDark(R.color.negro)
                .build());

        // The cutoff is built in the default time zone and DateTime.now() uses that zone too, so
        // the check follows device-local time. Once that moment has passed, the giveaway slide is
        // skipped and the wizard has two slides instead of three.
        DateTime endDate = new DateTime(2016,10,31,23,59,59);
        if(DateTime.now().isBefore(endDate)) {
            addSlide(new SimpleSlide.Builder()
                    .title("¡Participa!")
                    .descriptionHtml("¡¡Sorteamos una tarjeta de Google Play!! " +
                            "Sólo tienes que registrarte y participar en los comentarios de algún partido antes del 31 de octubre.")
                    .image(R.drawable.intro_reg_gplay)
                    .background(R.color.bg_screen2)
                    .backgroundDark(R.color.gray_800)
                    .build());
        }

        addSlide(new SimpleSlide.Builder()
                .title("¡Me apunto!")
                .description("Regístrate gratis ahora, forma parte de la comunidad y sigue con aún más emoción los partidos de tu equipo!")
                .image(R.drawable.intro_reg_icon)
                .background(R.color.bg_screen3)
                .backgroundDark(R.color.negro)
                .buttonCtaLabel("Registrarme")
                .buttonCtaClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The login state picks the next screen: a logged-in user goes to
                        // LoginProfileActivity, anyone else goes to LoginFBActivity.
                        if(Authentication.isUserLogged()) {
                            Log.d(TAG,"[USER] User: "+Authentication.getUserName());
                            Intent intent = new Intent(WizardRegistering.this, LoginProfileActivity.class);
                            startActivity(intent);
                        } else {
                            Log.d(TAG,"[USER] User not logged");
                            Intent intent = new Intent(WizardRegistering.this, LoginFBActivity.class);
                            startActivity(intent);
                        }
                        // Runs after startActivity in both branches, so the wizard leaves the back
                        // stack and Back from the next screen does not return here.
                        finish();

                    }
                })
                .build());

        // Applies the font to the views present when onCreate ends, before any page event has
        // fired.
        overrideFonts();

    }

    protected void overrideFonts() {
        overrideFonts(findViewById(android.R.id.content));
    }


    /**
     * Recurses through ViewGroups child by child and gives each TextView the shared typeface,
     * leaving other views alone. An exception for one view is caught within that call, so the walk
     * over its siblings continues.
     */
    public void overrideFonts (final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (v instanceof TextView ) {
                ((TextView) v).setTypeface(textTypeface);
            }
        } catch (Exception e) {
            // Ignore
        }
    }
}
