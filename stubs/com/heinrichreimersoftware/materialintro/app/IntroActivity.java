/* Stand-in for the material-intro library (not served): a ViewPager of simple slides with back/next buttons. */
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private final List<SimpleSlide> slides = new ArrayList<>();
    private final List<OnNavigationBlockedListener> blockedListeners = new ArrayList<>();
    private NavigationPolicy navigationPolicy;
    private boolean finishEnabled = true;
    private ViewPager pager;
    private Button back;
    private Button next;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override public int getCount() { return slides.size(); }

        @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }

        @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = slides.get(position).createView(IntroActivity.this);
            container.addView(page);
            return page;
        }

        @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        back = new Button(this);
        back.setText("Atrás");
        back.setOnClickListener(v -> move(-1));
        next = new Button(this);
        next.setText("Siguiente");
        next.setOnClickListener(v -> move(1));
        bar.addView(back);
        bar.addView(next);
        root.addView(bar);
        setContentView(root);
    }

    private void move(int direction) {
        int position = pager.getCurrentItem();
        boolean allowed = navigationPolicy == null || (direction > 0
                ? navigationPolicy.canGoForward(position) : navigationPolicy.canGoBackward(position));
        if (!allowed) {
            for (OnNavigationBlockedListener l : blockedListeners) l.onNavigationBlocked(position, direction);
        } else if (direction > 0 && position == slides.size() - 1) {
            if (finishEnabled) finish();
        } else if (position + direction >= 0) {
            pager.setCurrentItem(position + direction);
        }
    }

    /**
     * The flag is ignored here, so the back button only ever steps back one slide, while the
     * library's skip option lets it jump past the slides.
     */
    public void setSkipEnabled(boolean skipEnabled) {}

    public void setFinishEnabled(boolean finishEnabled) { this.finishEnabled = finishEnabled; }

    public void setNavigationPolicy(NavigationPolicy policy) { this.navigationPolicy = policy; }

    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener) { blockedListeners.add(listener); }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) { pager.addOnPageChangeListener(listener); }

    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
    }
}
