/*
 * Shows a two-tab screen where the user picks a favourite team from a grid and reads recent news
 * about it. Each tab selection replaces the whole content view and rebuilds it: the selection tab
 * fills a four-column grid from Data.equipos, and the news tab fetches the favourite's news URL
 * through Net and renders the items. The favourite is kept in Data.favorito and saved under
 * "favorito". Tapping a team stores it and jumps to the news tab, and long-pressing the current
 * favourite clears it. Because views are recreated on every tab switch, callbacks look their
 * containers up again and stop when they are gone.
 */
package com.fendanex.quiniela;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.Equipo;
import com.fendanex.quiniela.data.Noticia;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.MyPreferences;
import com.fendanex.utils.StringUtils;
import com.fendanex.quiniela.network.NetStatus;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

public class Favoritos extends QuinielaActivity implements TabLayout.OnTabSelectedListener {

    private static final String TAG = "Favoritos";

    TabLayout tabLayout;
    TabLayout.Tab select;
    /**
     * Holds the filtered items of a fetch; getNews empties it before each request and setNews
     * appends to it and sorts it.
     */
    private ArrayList<Noticia> newsList = new ArrayList<>();
    TabLayout.Tab news;
    final int NETWORK_ERROR = 1;
    final int NETWORK_ERROR_CLOSE = 2;

    /**
     * Adding the first tab to an empty TabLayout selects it, which runs onTabSelected and builds
     * the team grid, so the listener is registered before the tabs are added. If a favourite is
     * already stored, news.select() then switches to the news layout straight away.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init(R.layout.favoritos_select, "Favoritos", true, false);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        select = tabLayout.newTab().setText("Selección");
        news = tabLayout.newTab().setText("Noticias");
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(select);
        tabLayout.addTab(news);
        if (!"".equals(Data.favorito))
            news.select();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "Setting screen name: " + "Favoritos");
        hit();
    }

    /**
     * Always throws; its View parameter matches the signature of an XML onClick handler.
     */
    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Does nothing when getURL returns null for the favourite, so no progress bar is shown and the
     * news layout stays empty. The callback compares the requested URL with the current
     * favourite's URL because the favourite can change while the request is in flight.
     */
    private void getNews() {

        newsList.clear();

        String url = getURL(Data.favorito);
        if (url != null) {
            showProgressBar();
            Net.Companion.getInstance().getAsync(url, (requestUrl, noticias, status) -> {
                hideProgressBar();
                // A failed status, or news of a team no longer the favourite, leaves the
                // freshly set news layout empty.
                if (status.getStatus() == NetStatus.SUCCESS && url.equals(getURL(Data.favorito)))
                    setNews(noticias, R.drawable.news_border_home);
            });
        }

    }


    /**
     * Posts the work to the UI thread because it is reached from the network callback.
     */
    protected void setNews (final String noticias, final int backgroundDrawable) {
        Log.d(TAG, "[FAV] setNews");

        runOnUiThread(new Runnable() {
            @Override
            public void run () {

                hideProgressBar();
                LinearLayout news = (LinearLayout) findViewById(R.id.news);
                // The selection tab may have replaced the news layout meanwhile.
                if (news == null) return;

                ArrayList<String> strings = StringUtils.getArrayFromString(noticias, "<item>", "</item>", false);
                // Only keep news from the last week
                Calendar calendar = new GregorianCalendar();
                // Moving back one week of the month subtracts seven days, so the cutoff is this
                // moment a week ago and only items dated later are kept.
                calendar.add(Calendar.WEEK_OF_MONTH, -1);
                Date d = calendar.getTime();
                for (String s: strings) {
                    Noticia n = new Noticia(s, backgroundDrawable);
                    if (n.date.after(d)) {
                        newsList. add(n);
                    }
                }
                // The duplicate check below compares each item only with the one before it, so it
                // relies on this sort to place equal items next to each other.
                Collections.sort(newsList);

                clearNews(news);
                Noticia lastNoticia = null;
                LinearLayout laySeparator = null;
                // Equal consecutive items yield a single cell, and each repeat gives that cell the
                // news_border_both background instead. For example, sorted A, A, B gives two
                // cells: A restyled and B plain. Despite its name, laySeparator holds the news
                // cell returned by addNews.
                for (final Noticia noticia: newsList) {
                    if (lastNoticia == null || !noticia.equals(lastNoticia)) {
                        laySeparator = Favoritos.this.addNews(news, noticia);
                        lastNoticia = noticia;
                    }
                    else {
                        if (laySeparator != null) {
                            laySeparator.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_border_both));
                        }
                    }
                }

            }
        });
    }

    public static void clearNews (LinearLayout news) {
        news.removeAllViews();
    }

    /**
     * Appends a news cell and then a separator view to the container. It returns the cell so the
     * caller can restyle it. Tapping the cell opens WebViewActivity with the item's link under the
     * "url" extra.
     */
    public LinearLayout addNews (LinearLayout news, final Noticia noticia) {
        LinearLayout laData = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.news, null);

        laData.setBackgroundDrawable(getResources().getDrawable(noticia.backgroundDrawable));

        // Locale.US keeps the day/month/year and 24-hour digits independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy HH:mm", Locale.US);
        TextView text = (TextView) laData.findViewById(R.id.data);
        text.setText(sdf.format(noticia.date));

        text = (TextView) laData.findViewById(R.id.titulo);
        text.setText(noticia.text);

        text = (TextView) laData.findViewById(R.id.subtitulo);
        // The first pass turns escaped entities into markup text and the second renders it, e.g.
        // "&lt;b&gt;x&lt;/b&gt;" becomes a bold x.
        text.setText(Html.fromHtml(Html.fromHtml(noticia.subtitle).toString()));

        ImageView image = (ImageView)laData.findViewById(R.id.imagen);
        // Picasso loads the image asynchronously into the cell's view after the cell has been
        // added.
        Picasso
                .get()
                .load(noticia.image)
                .into(image);

        laData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("url", noticia.link);
                Intent intent = new Intent(Favoritos.this, com.fendanex.quiniela.WebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        LinearLayout laySeparator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.news_separator, null);

        news.addView(laData);
        news.addView(laySeparator);

        return laData;
    }


    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    /**
     * Rebuilds the grid from getFavTeams each time the selection tab is shown.
     */
    private void getTeams () {
        LinearLayout teams = (LinearLayout) findViewById(R.id.teams);
        teams.removeAllViews();
        for (final Equipo e: getFavTeams()) {
            addTeam(teams, e);
        }
    }

    /**
     * The team name set as the tag is what findPanel searches for when the favourite changes. The
     * long-press handler returns true, which consumes the event, so the click that would set the
     * favourite again does not fire. Long-pressing a team that is not the favourite does nothing.
     */
    private void addTeam(LinearLayout teams, final Equipo e) {
        LinearLayout laData = getNewCell(teams);
        laData.setBackgroundColor(Color.WHITE);
        if (e.nombre.equals(Data.favorito)) {
            laData.setBackgroundResource(R.color.yellow);
        }
        TextView text = (TextView) laData.findViewById(R.id.data);
        text.setText(e.nombre);
        laData.setTag(e.nombre);

        ImageView image = (ImageView)laData.findViewById(R.id.imagen);
        image.setImageResource(e.image);

        laData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setFavorite(e.nombre, (LinearLayout) arg0);
            }
        });

        laData.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (Data.favorito.equals(e.nombre)) {
                    unsetFavorite((LinearLayout) arg0);
                }
                return true;
            }
        });

    }

    // Adds a team cell to the last row, starting a new row every 4 cells
    private LinearLayout getNewCell (LinearLayout parent) {
        int rows = parent.getChildCount();
        Log.i(TAG, "[FAV] Current rows = " + rows);
        LinearLayout row = null;
        if (rows > 0) {
            row = (LinearLayout) parent.getChildAt(rows-1);
            if (row.getChildCount() >= 4) {
                row = null;
            }
        }
        if (row == null) {
            row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Rows get zero height and weight 1, so they share the parent's height equally. Cells
            // get zero width and weight 1, so the cells of a row share its width. For example, the
            // fifth team finds the last row holding 4 cells and starts a second row.
            row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f));
            parent.addView(row);
        }
        LinearLayout laData = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.team, null);
        laData.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        laData.setBackgroundColor(Color.WHITE);
        row.addView(laData);
        return laData;
    }


    /**
     * arg0's parent is a row and the row's parent is the grid, which findPanel scans for the cell
     * tagged with the still-current favourite. This must run before Data.favorito is overwritten,
     * otherwise the new cell would be found and the old one would stay yellow. news.select() then
     * replaces the layout and fetches the new team's news.
     */
    protected void setFavorite(String nombre, LinearLayout arg0) {
        LinearLayout lay = findPanel((LinearLayout)((LinearLayout) arg0.getParent()).getParent());
        if (lay != null)
            lay.setBackgroundColor(Color.WHITE);
        Data.favorito = nombre;
        MyPreferences.setValue(this, "favorito", Data.favorito);
        arg0.setBackgroundResource(R.color.yellow);
        getSupportActionBar();
        news.select();
    }


    /**
     * Storing the empty string makes onCreate stay on the selection tab on the next start.
     */
    protected void unsetFavorite(LinearLayout lay) {
        if (lay != null)
            lay.setBackgroundColor(Color.WHITE);
        Data.favorito = "";
        MyPreferences.setValue(this, "favorito", Data.favorito);
    }


    /**
     * Assumes every child of lay is a LinearLayout row, as getNewCell builds them. Returns null
     * when no row holds a cell tagged with the current favourite.
     */
    private LinearLayout findPanel(LinearLayout lay) {
        for (int i = 0; i < lay.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) lay.getChildAt(i);
            LinearLayout lay2 = (LinearLayout) linearLayout.findViewWithTag(Data.favorito);
            if (lay2 != null) {
                return lay2;
            }
        }
        return null;
    }


    /**
     * Returns null for a name missing from Data.equipos, which getNews treats as nothing to fetch.
     */
    public static String getURL(String equipo) {
        Equipo e = Data.equipos.get(equipo);
        if (e == null) {
            return null;
        }
        else {
            return e.urlNews;
        }
    }

    /**
     * Returns the team's image resource id, or 0 for a name not in Data.equipos.
     */
    public static int getBackgroundDrawable(String equipo) {
        Equipo e = Data.equipos.get(equipo);
        if (e == null) {
            return 0;
        }
        else {
            return e.image;
        }
    }

    /**
     * Keeps only teams with a positive image resource id, in the order Data.equipos iterates its
     * keys.
     */
    public static ArrayList<Equipo> getFavTeams() {
        ArrayList<Equipo> teams = new ArrayList<>();
        Iterator<String> itKeys = Data.equipos.keySet().iterator();
        while (itKeys.hasNext()) {
            String k = itKeys.next();
            Equipo e = Data.equipos.get(k);
            if (e.image > 0) {
                teams.add(e);
            }
        }
        return teams;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * After this, only the chosen tab's layout exists, which is why setNews checks for a missing
     * news container.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab == news) {
            Log.i(TAG, "[FAV] News tab selected");
            setContentView(R.layout.favoritos_news);
            getNews();
        }
        if (tab == select) {
            Log.i(TAG, "[FAV] Select tab selected");
            setContentView(R.layout.favoritos_select);
            getTeams();
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting the current tab does nothing, so neither the news nor the grid is reloaded.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

}
