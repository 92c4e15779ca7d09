package com.fendanex.quiniela.data;

import android.content.Context;

import com.fendanex.quiniela.R;

import java.util.Hashtable;

public class Tv {
    public static Hashtable<String,Integer> data = null;

    public static void init(Context ctx) {
        if (data == null) {
            data = new Hashtable<String, Integer>();
            data.put("Canal+ Liga",R.drawable.tv_canalpliga);
            data.put("GolT",R.drawable.tv_golt);
            data.put("Gol Stadium",R.drawable.tv_goltstadium);
            data.put("Canal+ Fútbol",R.drawable.tv_canalpfutbol);
            data.put("C+ Liga Multi",R.drawable.tv_canalpligamulti);
            data.put("La Liga TV.es",R.drawable.tv_laligatves);
            data.put("ETB 1",R.drawable.tv_etb1);
            data.put("La Sexta",R.drawable.tv_lasexta);
            data.put("Esport 3",R.drawable.tv_esport3);
            data.put("TV Canaria",R.drawable.tv_tvcanaria);
            data.put("Canal+1",R.drawable.tv_canalp1);
            data.put("Cuatro",R.drawable.tv_cuatro);
            data.put("+ que Tele",R.drawable.tv_mquetele);
            data.put("TVG 2",R.drawable.tv_tvg2);
            data.put("CMT",R.drawable.tv_cmt);
            data.put("Teledeporte",R.drawable.tv_tdp);
            data.put("Telecinco",R.drawable.tv_telecinco);
            data.put("La 1",R.drawable.tv_la1);
            data.put("TV3",R.drawable.tv_tv3);
            data.put("C+ Liga de Campeones",R.drawable.tv_canalpligadecampeones);
            data.put("ATresPlayer",R.drawable.tv_atresplayer);
            data.put("Aragón TV",R.drawable.tv_aragontv);
            data.put("Sport1 (SAT)",R.drawable.tv_sport1);
            data.put("ARD (Das Erste)",R.drawable.tv_ard);
            data.put("beIN Sports (Esp)",R.drawable.tv_beinsports);
            data.put("TPA",R.drawable.tv_tpa);
            data.put("Antena 3",R.drawable.tv_antena3);
            data.put("beIN Sports Connect",R.drawable.tv_beinsportsconnect);
            data.put("C+ Multideporte",R.drawable.tv_canalpmultideporte);
            data.put("Canal+",R.drawable.tv_canalp);
            data.put("ZDF",R.drawable.tv_zdf);
            data.put("ZDF (SAT)",R.drawable.tv_zdf);
            data.put("ZDF (Astra)",R.drawable.tv_zdf);
            data.put("8TV Andalucía",R.drawable.tv_andalucia8);
            data.put("Canal+ Partidazo",R.drawable.tv_canalppartidazo);
            data.put("Canal+ Liga 2",R.drawable.tv_canalpliga2);
            data.put("Abono Fútbol",R.drawable.tv_abonofutbol);
            data.put("beIN MAX",R.drawable.tv_beinmax);
            data.put("Yomvi",R.drawable.tv_yomvi);
            data.put("Eurosport",R.drawable.tv_eurosport);
            data.put("Eurosport 1",R.drawable.tv_eurosport1);
            data.put("Eurosport 2",R.drawable.tv_eurosport2);
            data.put("8TV Catalunya",R.drawable.tv_tv8tv);
            data.put("Energy",R.drawable.tv_energy);
            data.put("Multifútbol (Movistar+)",R.drawable.tv_multifutbolmovistar);
            data.put("#0",R.drawable.tv_cero);
            data.put("Movistar Fútbol",R.drawable.tv_movistarfutbol);
            data.put("Movistar Partidazo",R.drawable.tv_movistarpartidazo);
            data.put("Movistar+",R.drawable.tv_movistarplus);
            data.put("LaLiga123TV",R.drawable.tv_laliga123tv);
            data.put("LaLiga TV",R.drawable.tv_laligatv);
            data.put("LaLiga TV Multi 1",R.drawable.tv_laligatvmulti1);
            data.put("LaLiga TV Multi 2",R.drawable.tv_laligatvmulti2);
            data.put("LaLiga TV Multi 3",R.drawable.tv_laligatvmulti3);
            data.put("LaLiga TV Multi 4",R.drawable.tv_laligatvmulti4);
            data.put("LaLiga 123 TV",R.drawable.tv_laliga123tv);
            data.put("LaLiga 123 TV Multi 1",R.drawable.tv_laliga123tvmulti1);
            data.put("LaLiga 123 TV Multi 2",R.drawable.tv_laliga123tvmulti2);
            data.put("LaLiga 123 TV Multi 3",R.drawable.tv_laliga123tvmulti3);
            data.put("LaLiga 123 TV Multi 4",R.drawable.tv_laliga123tvmulti4);
            data.put("Gol",R.drawable.tv_gol);
            data.put("LaLiga TV Multi",R.drawable.tv_laligatvmulti);
            data.put("beIN LaLiga MAX",R.drawable.tv_beinlaligamax);
            data.put("beIN LaLiga Max",R.drawable.tv_beinlaligamax);
            data.put("beIN LaLiga",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 1",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 2",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 3",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 4",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 5",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 6",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 7",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 8",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 9",R.drawable.tv_beinlaliga);
            data.put("beIN LaLiga Max 10",R.drawable.tv_beinlaliga);
            data.put("beIN Max 1",R.drawable.tv_beinmax1);
            data.put("beIN Max 2",R.drawable.tv_beinmax2);
            data.put("beIN Max 3",R.drawable.tv_beinmax3);
            data.put("beIN Max 4",R.drawable.tv_beinmax4);
            data.put("beIN Max 5",R.drawable.tv_beinmax5);
            data.put("beIN Max 6",R.drawable.tv_beinmax6);
            data.put("beIN Max 7",R.drawable.tv_beinmax7);
            data.put("beIN Max 8",R.drawable.tv_beinmax8);
            data.put("beIN Max 9",R.drawable.tv_beinmax9);
            data.put("beIN Max 10",R.drawable.tv_beinmax10);
            data.put("Betis TV",R.drawable.tv_betistv);
            data.put("Barça TV",R.drawable.tv_barsatv);
            data.put("Real Madrid TV",R.drawable.tv_realmadridtv);
            data.put("BE MAD",R.drawable.tv_bemad);
        }
    }

    public static int getResource(Context ctx, String name) {
        init(ctx);
        if (data.get(name)==null)
            return -1;
        return data.get(name);
    }

}
