/*
 * Shows a three-slide introduction to the chat group features on top of the material-intro
 * IntroActivity, with every text view drawn in a font loaded from the app assets. onCreate loads
 * the typeface, turns off the skip and finish buttons, allows free navigation and registers page
 * listeners that reapply the font. It then adds the slides and applies the font once to the views
 * already present. The last slide's call-to-action button closes the activity.
 */
package com.fendanex.quiniela;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.NavigationPolicy;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.fendanex.quiniela.views.QuinielaActivity;

public class WizardGroups extends IntroActivity {

    /**
     * Read once when the class is initialised, so it holds whatever font file name
     * QuinielaActivity exposed at that moment; onCreate appends it to the fonts/ asset folder.
     */
    public static String textTypefaceStr = QuinielaActivity.textTypefaceStr;
    /**
     * Set in onCreate before any overrideFonts call, because the recursive walk gives this value
     * to every TextView it reaches.
     */
    private Typeface textTypeface;

    private static final String TAG = "IntroRegisteringActivit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+textTypefaceStr);


        // With skip and finish disabled, the way forward out of the slides is the call-to-action
        // button on the final slide.
        setSkipEnabled(false);
        setFinishEnabled(false);

        // Both directions are allowed on every page, so the library never blocks navigation and
        // the blocked-navigation listener registered next has nothing to handle.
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

        // The pager builds and attaches slide views as pages are reached, so the font is reapplied
        // on every scroll step, selection and state change; one swipe therefore repeats the
        // whole-tree walk many times.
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
                .title("Nuevas funcionalidades de chat")
                .description("Hemos añadido algunas mejoras en el chat. " +
                        "Ahora puedes crear grupos de chat para hablar con tus amigos y bloquear usuarios " +
                        "para no ver más sus mensajes")
                .image(R.drawable.wizard_groups_01)
                .background(R.color.bg_screen1)
                .backgroundDark(R.color.negro)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title("Invita usuarios a tus grupos de chat")
                .descriptionHtml("Envía invitaciones por WhatsApp, por correo o añádelos " +
                        "directamente desde la app pulsando en su nombre de usuario desde el chat")
                .image(R.drawable.wizard_groups_02)
                .background(R.color.bg_screen2)
                .backgroundDark(R.color.gray_800)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title("Pronto más novedades")
                .description("Seguimos trabajando para mejorar la app")
                .image(R.drawable.wizard_groups_03)
                .background(R.color.bg_screen3)
                .backgroundDark(R.color.negro)
                .buttonCtaLabel("Ok")
                .buttonCtaClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build());

        // Covers the views attached by the time onCreate ends, before any page event has fired.
        overrideFonts();

    }

    /**
     * Starts the walk at the activity's content root, so the slide texts and the library's buttons
     * inside the content area are all reached.
     */
    protected void overrideFonts() {
        overrideFonts(findViewById(android.R.id.content));
    }


    /**
     * Depth-first walk: a ViewGroup forwards to each child in index order, and a TextView gets the
     * shared typeface (buttons too, as they extend TextView). Any other view is left as is. An
     * exception raised for one view is swallowed inside that call, so its siblings are still
     * processed.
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
