/*
 * Catalogues the football competitions the app follows as fixed Competition instances. Each
 * instance bundles display names, the page paths and feed addresses used to recognise and load its
 * matches, a settings key with its default, and UI resource ids. The COMPETITIONS array is the
 * registry that every scan walks in order, so its order decides which entry wins when several
 * match. Live-score markup is mapped to an entry by substring matching on urlId, while a
 * home/visitor pair is classified through team-name arrays that loadTeams fills from resources.
 * The selection methods filter the registry by stored settings to build the lists of pages or
 * competitions to load.
 */
package com.fendanex.quiniela.data;

import android.content.Context;
import android.util.Log;

import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.network.RemoteConfig;
import com.fendanex.utils.MyPreferences;
import com.fendanex.utils.StringUtils;
import com.fendanex.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

/**
 * Each instance is a mutable bundle of public fields with no equals override, so the contains and
 * equals checks in the selection methods compare competitions by identity.
 */
public class Competition {

    private static final String TAG = "Competition";

    /**
     * Values for preferenceType. Y_N and Y_N_E mark entries whose stored setting the selection
     * methods read. NONE marks entries with no setting; NONE also fills buttonID and imgResource
     * when an entry has no button or image.
     */
    public static final int NONE = 0;
    public static final int Y_N = 1;
    public static final int Y_N_E = 2;

    /**
     * Stored setting values. Y and E both count as selected in the selection methods, while N
     * counts as not selected only in allCompetitionsNotSelected. Any other stored value puts an
     * entry in neither list.
     */
    public static final String Y = "y";
    public static final String N = "n";
    public static final String E = "e";

    /**
     * Fixture-page addresses placed in each entry's urlBetExplorer array. The cup, nations-league,
     * world-cup and super-cup ones point at the competition root rather than at a fixtures
     * subpage.
     */
    public final static String BETEXPLORER1 = "https://www.betexplorer.com/football/spain/laliga/fixtures/";
    public final static String BETEXPLORER2 = "https://www.betexplorer.com/football/spain/laliga2/fixtures/";
    public final static String BETEXPLORER_1RFEF1 = "https://www.betexplorer.com/football/spain/primera-rfef-group-1/fixtures/";
    public final static String BETEXPLORER_1RFEF2 = "https://www.betexplorer.com/football/spain/primera-rfef-group-2/fixtures/";
    public final static String BETEXPLORER_2RFEF1 = "https://www.betexplorer.com/football/spain/segunda-rfef-group-1/fixtures/";
    public final static String BETEXPLORER_2RFEF2 = "https://www.betexplorer.com/football/spain/segunda-rfef-group-2/fixtures/";
    public final static String BETEXPLORER_2RFEF3 = "https://www.betexplorer.com/football/spain/segunda-rfef-group-3/fixtures/";
    public final static String BETEXPLORER_2RFEF4 = "https://www.betexplorer.com/football/spain/segunda-rfef-group-4/fixtures/";
    public final static String BETEXPLORER_2RFEF5 = "https://www.betexplorer.com/football/spain/segunda-rfef-group-5/fixtures/";
    public final static String BETEXPLORER_COPA = "https://www.betexplorer.com/football/spain/copa-del-rey/";
    public final static String BETEXPLORER_CHAMPIONS = "https://www.betexplorer.com/football/europe/champions-league/fixtures/";
    public final static String BETEXPLORER_EUROPA_LEAGUE = "https://www.betexplorer.com/football/europe/europa-league/fixtures/";
    public final static String BETEXPLORER_EUROPA_CONFERENCE_LEAGUE = "https://www.betexplorer.com/football/europe/europa-conference-league/fixtures/";
    public final static String BETEXPLORER_UEFANL = "https://www.betexplorer.com/football/europe/uefa-nations-league/";
    public final static String BETEXPLORER_FRIENDLY_CLUB = "https://www.betexplorer.com/football/world/club-friendly/fixtures/";
    public final static String BETEXPLORER_FRIENDLY_SEL = "https://www.betexplorer.com/football/world/friendly-international/fixtures/";
    public final static String BETEXPLORER_FRA = "https://www.betexplorer.com/football/france/ligue-1/fixtures/";
    public final static String BETEXPLORER_ENG = "https://www.betexplorer.com/football/england/premier-league/fixtures/";
    public final static String BETEXPLORER_ENG2 = "https://www.betexplorer.com/football/england/championship/fixtures/";
    public final static String BETEXPLORER_ENG3 = "https://www.betexplorer.com/football/england/league-one/fixtures/";
    public final static String BETEXPLORER_SCO = "https://www.betexplorer.com/football/scotland/premiership/fixtures/";
    public final static String BETEXPLORER_ITA1 = "https://www.betexplorer.com/football/italy/serie-a/fixtures/";
    public final static String BETEXPLORER_ITA2 = "https://www.betexplorer.com/football/italy/serie-b/fixtures/";
    public final static String BETEXPLORER_GER = "https://www.betexplorer.com/football/germany/bundesliga/fixtures/";
    public final static String BETEXPLORER_RUS = "https://www.betexplorer.com/football/russia/premier-league/fixtures/";
    public final static String BETEXPLORER_USA = "https://www.betexplorer.com/football/usa/mls/fixtures/";
    public final static String BETEXPLORER_SUI = "https://www.betexplorer.com/football/switzerland/super-league/fixtures/";
    public final static String BETEXPLORER_BEL = "https://www.betexplorer.com/football/belgium/jupiler-league/fixtures/";
    public final static String BETEXPLORER_SWE = "https://www.betexplorer.com/football/sweden/allsvenskan/fixtures/";
    public final static String BETEXPLORER_NOR = "https://www.betexplorer.com/football/norway/tippeligaen/fixtures/";
    public final static String BETEXPLORER_NED = "https://www.betexplorer.com/football/netherlands/eredivisie/fixtures/";
    public final static String BETEXPLORER_BRA = "https://www.betexplorer.com/football/brazil/serie-a/fixtures/";
    public final static String BETEXPLORER_POR = "https://www.betexplorer.com/football/portugal/primeira-liga/fixtures/";
    public final static String BETEXPLORER_EURO = "https://www.betexplorer.com/football/europe/euro/fixtures/";
    public final static String BETEXPLORER_WC = "https://www.betexplorer.com/football/world/world-cup/";
    public final static String BETEXPLORER_SUPERCOPA = "https://www.betexplorer.com/football/spain/super-cup/";
    public final static String BETEXPLORER_UEFA_SUPERCUP = "https://www.betexplorer.com/football/europe/uefa-super-cup/";

    /**
     * Playlist-item feeds from the video data API, each asking for up to 50 items per request.
     * Only PRI and SEG use them as videoFeed; every other entry passes null.
     */
    public final static String YOUTUBE_PRIMERA = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=UUTv-XvfzLX3i4IGWAm4sbmA&maxResults=50&key=YOUR_YOUTUBE_API_KEY";
    public final static String YOUTUBE_SEGUNDA = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId=UUs3Gqvp1tO-nK-XNzFlopsg&key=YOUR_YOUTUBE_API_KEY";

    /**
     * Arguments follow the constructor order: key, shortName, longName, urlId (the fragment
     * searched for in live-score data), urlGlobal (the page that is loaded), fixture pages,
     * standings config or null, preferenceType, preferenceCode, default setting, button id, flag
     * drawable, video feed or null, and jsonName.
     */
    public static Competition PRI     = new Competition("PRI"    , "1ª"       , "PRIMERA DIVISIÓN"           , "/football/spain/laliga-santander/"            , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER1}                 , RemoteConfig.CLASIF_PRIMERA                  , Y_N  , "nq_esp1"  , Y,  R.id.s_esp1 , R.drawable.f_esp1, YOUTUBE_PRIMERA, "live-spain");
    /**
     * SEG shares urlGlobal and jsonName with PRI and the other Spanish entries, so allCompetitions
     * and the selection methods list that page only once.
     */
    public static Competition SEG     = new Competition("SEG"    , "2ª"       , "SEGUNDA DIVISIÓN"           , "/football/spain/laliga-smartbank/"            , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER2}                 , RemoteConfig.CLASIF_SEGUNDA                  , Y_N  , "nq_esp2"  , Y,  R.id.s_esp2 , R.drawable.f_esp2, YOUTUBE_SEGUNDA , "live-spain");
    /**
     * SEG_P reuses PRI's preference code and the SEG drawable, but it is not in COMPETITIONS, so
     * no registry scan returns it.
     */
    public static Competition SEG_P   = new Competition("SEG_P"  , "Prom 1ª"   , "PROMOCIÓN PRIMERA"          , "/football/spain/laliga-smartbank-play-off/"   , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER2}                 , null                                         , Y_N  , "nq_esp1"  , Y,  NONE        , R.drawable.f_esp2, null          , "live-spain");
    /**
     * The RFEF group entries default to N, so they are off until the user enables them. They share
     * one drawable per tier but each has its own button and preference code.
     */
    public static Competition PRI_RFEF_1   = new Competition("PRIRFEF1"  , "1ªRFEF-1"   , "PRIMERA RFEF - GRUPO 1"           , "/football/spain/primera-division-rfef-group-1/" , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_1RFEF1}                 , null                                , Y_N  , "nq_esp1rfef1"  , N,  R.id.s_esp1rfef1 , R.drawable.f_esp_1rfef, null          , "live-spain");
    public static Competition PRI_RFEF_2   = new Competition("PRIRFEF2"  , "1ªRFEF-2"   , "PRIMERA RFEF - GRUPO 2"           , "/football/spain/primera-division-rfef-group-2/" , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_1RFEF2}                 , null                                , Y_N  , "nq_esp1rfef2"  , N,  R.id.s_esp1rfef2 , R.drawable.f_esp_1rfef, null          , "live-spain");
    public static Competition SEG_RFEF_1   = new Competition("SEGRFEF1"  , "2ªRFEF-1"   , "SEGUNDA RFEF - GRUPO 1"          , "/football/spain/segunda-division-rfef-group-1/" , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_2RFEF1}                 , null                                , Y_N  , "nq_esp2rfef1"  , N,  R.id.s_esp2rfef1 , R.drawable.f_esp_2rfef, null          , "live-spain");
    public static Competition SEG_RFEF_2   = new Competition("SEGRFEF2"  , "2ªRFEF-2"   , "SEGUNDA RFEF - GRUPO 2"          , "/football/spain/segunda-division-rfef-group-2/" , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_2RFEF2}                 , null                                , Y_N  , "nq_esp2rfef2"  , N,  R.id.s_esp2rfef2 , R.drawable.f_esp_2rfef, null          , "live-spain");
    public static Competition SEG_RFEF_3   = new Competition("SEGRFEF3"  , "2ªRFEF-3"   , "SEGUNDA RFEF - GRUPO 3"          , "/football/spain/segunda-division-rfef-group-3/" , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_2RFEF3}                 , null                                , Y_N  , "nq_esp2rfef3"  , N,  R.id.s_esp2rfef3 , R.drawable.f_esp_2rfef, null          , "live-spain");
    public static Competition SEG_RFEF_4   = new Competition("SEGRFEF4"  , "2ªRFEF-4"   , "SEGUNDA RFEF - GRUPO 4"          , "/football/spain/segunda-division-rfef-group-4/" , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_2RFEF4}                 , null                                , Y_N  , "nq_esp2rfef4"  , N,  R.id.s_esp2rfef4 , R.drawable.f_esp_2rfef, null          , "live-spain");
    public static Competition SEG_RFEF_5   = new Competition("SEGRFEF5"  , "2ªRFEF-5"   , "SEGUNDA RFEF - GRUPO 5"          , "/football/spain/segunda-division-rfef-group-5/" , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_2RFEF5}                 , null                                , Y_N  , "nq_esp2rfef5"  , N,  R.id.s_esp2rfef5 , R.drawable.f_esp_2rfef, null          , "live-spain");
    /**
     * Unlike the others, FEM01 uses a bare token as urlId and a JSON document as urlGlobal, with
     * an empty fixture-page array. The substring match in getCompetitionFromLivescoreData
     * therefore fires on any input containing that token.
     */
    public static Competition FEM01   = new Competition("FEM1"     , "FEM-1ª"      , "PRIMERA DIVISIÓN FEMENINA", "FEM01"                                      , "http://data.example/q/data/ls/live-FEM01.json" , new String[]{}               , null                  , Y_N  , "nq_fem01"  , N,  R.id.s_fem1 , R.drawable.f_fem1, null, "live-FEM01");
    /**
     * SUPERCOPA has type NONE and an empty preference code. Because the NONE branch of the
     * selection methods admits only SUPERCUP, this entry is never added by them.
     */
    public static Competition SUPERCOPA = new Competition("SUPERCOPA", "SUPERCOPA", "SUPERCOPA"              , "/football/spain/super-cup/"     , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_SUPERCOPA}           , null                                   , NONE , ""            , N,  NONE       , R.drawable.f_espsc, null, "live-spain");
    public static Competition COPA    = new Competition("COPA"   , "COPA"     , "COPA DEL REY"                 , "/football/spain/copa-del-rey/"  , "https://www.livescores.com/football/spain/", new String[] {BETEXPLORER_COPA}            , null                                   , Y_N  , "nq_espcup", Y,  R.id.s_espcup, R.drawable.f_espc, null, "live-spain");
    /**
     * The European club cups use Y_N_E. CHA defaults to Y, EUL to E and EUCL to N, and Y and E
     * both count as selected.
     */
    public static Competition CHA     = new Competition("CHA"    , "ChL"      , "LIGA DE CAMPEONES"          , "/football/champions-league/"                  , "https://www.livescores.com/football/champions-league/", new String[] {BETEXPLORER_CHAMPIONS}      , RemoteConfig.CLASIF_CHAMPIONS  , Y_N_E, "nq_cha" , Y,  R.id.s_cha  , R.drawable.f_cl, null, "live-champions-league");
    public static Competition EUL     = new Competition("EUL"    , "EuL"      , "EUROPA LEAGUE"              , "/football/europa-league/"                     , "https://www.livescores.com/football/europa-league/", new String[] {BETEXPLORER_EUROPA_LEAGUE}, RemoteConfig.CLASIF_EUROPA_LEAGUE, Y_N_E, "nq_eul" , E,  R.id.s_eul  , R.drawable.f_el, null, "live-europa-league");
    public static Competition EUCL    = new Competition("EUCL"   , "EuCL"     , "EUROPA CONFERENCE LEAGUE"              , "/football/europa-conference-league/"                     , "https://www.livescores.com/football/europa-conference-league/", new String[] {BETEXPLORER_EUROPA_CONFERENCE_LEAGUE}, RemoteConfig.CLASIF_CONFERENCE_LEAGUE, Y_N_E, "nq_eucl" , N,  R.id.s_eucl  , R.drawable.f_ecl, null, "live-europa-conference-league");
    /**
     * SEL and AMI share the longName "AMISTOSO" and the same urlGlobal. Lookups by long name or by
     * page therefore return whichever comes first in COMPETITIONS, which is AMI.
     */
    public static Competition SEL     = new Competition("SEL"    , "SEL"      , "AMISTOSO"                   , "/football/intl/friendly/"                        , "https://www.livescores.com/football/intl/", new String[] {BETEXPLORER_FRIENDLY_SEL}       , null                             , Y_N_E, "nq_sel" , E,  R.id.s_sel , R.drawable.f_fri , null, "live-intl");
    public static Competition AMI     = new Competition("AMI"    , "AMI"      , "AMISTOSO"                   , "/football/intl/club-friendlies/"               , "https://www.livescores.com/football/intl/", new String[] {BETEXPLORER_FRIENDLY_CLUB}       , null                              , Y_N_E, "nq_ami" , E,  R.id.s_ami , R.drawable.f_fri  , null, "live-intl");
    public static Competition FRA     = new Competition("FRA"    , "FRA"      , "FRANCIA"                    , "/football/france/ligue-1/"                           , "https://www.livescores.com/football/france/", new String[] {BETEXPLORER_FRA}              , RemoteConfig.CLASIF_FRANCIA    , Y_N  , "nq_fra" , N,  R.id.s_fra , R.drawable.f_fra , null, "live-france");
    /**
     * FRACUP is absent from COMPETITIONS and has type NONE, so it is neither found by the registry
     * scans nor loaded by the selection methods.
     */
    public static Competition FRACUP  = new Competition("FRACUP" , "FRACUP"  , "COPA FRANCIA"               , "/football/france/fa-cup"              , "https://www.livescores.com/football/france/", new String[] {BETEXPLORER_FRA}              , null                           , NONE , ""       , N,  NONE       , R.drawable.f_fra , null, "live-france");
    public static Competition ITA     = new Competition("ITA"    , "ITA"      , "ITALIA"                     , "/football/italy/serie-a"               , "https://www.livescores.com/football/italy/", new String[] {BETEXPLORER_ITA1}             , RemoteConfig.CLASIF_ITALIA     , Y_N  , "nq_ita" , N,  R.id.s_ita , R.drawable.f_ita, null, "live-italy");
    public static Competition ITA2    = new Competition("ITA2"   , "ITA2"     , "ITALIA 2ª"                  , "/football/italy/serie-b"               , "https://www.livescores.com/football/italy/", new String[] {BETEXPLORER_ITA2}             , null                           , NONE , ""   , N,  NONE , R.drawable.f_ita, null, "live-italy");
    public static Competition ENG     = new Competition("ENG"    , "ENG"      , "INGLATERRA"                 , "/football/england/premier-league"                  , "https://www.livescores.com/football/england/", new String[] {BETEXPLORER_ENG}              , RemoteConfig.CLASIF_INGLATERRA , Y_N  , "nq_eng" , N,  R.id.s_eng , R.drawable.f_eng, null, "live-england");
    public static Competition ENG2    = new Competition("ENG2"   , "ENG2"     , "INGLATERRA 2ª"              , "/football/england/championship"                   , "https://www.livescores.com/football/england/", new String[] {BETEXPLORER_ENG2}             , null                           , NONE , ""   , N,  NONE , R.drawable.f_eng, null, "live-england");
    public static Competition ENG3    = new Competition("ENG3"   , "ENG3"     , "INGLATERRA 3ª"              , "/football/england/league-1"                        , "https://www.livescores.com/football/england/", new String[] {BETEXPLORER_ENG3}             , null                           , NONE , ""   , N,  NONE , R.drawable.f_eng, null, "live-england");
    public static Competition GER     = new Competition("GER"    , "GER"      , "ALEMANIA"                   , "/football/germany/bundesliga"                      , "https://www.livescores.com/football/germany/", new String[] {BETEXPLORER_GER}              , RemoteConfig.CLASIF_ALEMANIA   , Y_N  , "nq_ger" , N,  R.id.s_ger , R.drawable.f_ger, null, "live-germany");
    /**
     * RUS is not in COMPETITIONS. getCompetitionFromTeams can still return it, but the URL, name
     * and selection scans never do.
     */
    public static Competition RUS     = new Competition("RUS"    , "RUS"      , "RUSIA"                      , "/football/russia/premier-league"                   , "https://www.livescores.com/football/russia/", new String[] {BETEXPLORER_RUS}              , RemoteConfig.CLASIF_RUSIA      , Y_N  , "nq_rus" , N,  NONE         , R.drawable.f_rus, null, "live-russia");
    public static Competition SUI     = new Competition("SUI"    , "SUI"      , "SUIZA"                      , "/football/switzerland/super-league"                , "https://www.livescores.com/football/switzerland/", new String[] {BETEXPLORER_SUI}              , RemoteConfig.CLASIF_SUIZA      , Y_N  , "nq_sui" , N,  R.id.s_sui , R.drawable.f_sui, null, "live-switzerland");
    public static Competition BRA     = new Competition("BRA"    , "BRA"      , "BRASIL"                     , "/football/brazil/serie-a-brasileiro"                   , "https://www.livescores.com/football/brazil/", new String[] {BETEXPLORER_BRA}              , RemoteConfig.CLASIF_BRASIL     , Y_N  , "nq_bra" , N,  R.id.s_bra , R.drawable.f_bra, null, "live-brazil");
    public static Competition BEL     = new Competition("BEL"    , "BEL"      , "BÉLGICA"                    , "/football/belgium/jupiler-pro-league"                 , "https://www.livescores.com/football/belgium/", new String[] {BETEXPLORER_BEL}              , RemoteConfig.CLASIF_BELGICA    , Y_N  , "nq_bel" , N,  R.id.s_bel , R.drawable.f_bel, null, "live-belgium");
    public static Competition USA     = new Competition("USA"    , "USA"      , "USA"                        , "/football/usa/major-league-soccer"                , "https://www.livescores.com/football/usa/", new String[] {BETEXPLORER_USA}              , RemoteConfig.CLASIF_USA      , Y_N  , "nq_usa" , N,  R.id.s_usa , R.drawable.f_usa, null, "live-usa");
    public static Competition NOR     = new Competition("NOR"    , "NOR"      , "NORUEGA"                    , "/football/norway/eliteserien"                       , "https://www.livescores.com/football/norway/", new String[] {BETEXPLORER_NOR}              , RemoteConfig.CLASIF_NORWAY     , Y_N  , "nq_nor" , N,  R.id.s_nor , R.drawable.f_nor, null, "live-norway");
    public static Competition SWE     = new Competition("SWE"    , "SWE"      , "SUECIA"                     , "/football/sweden/allsvenskan"                       , "https://www.livescores.com/football/sweden/", new String[] {BETEXPLORER_SWE}              , RemoteConfig.CLASIF_SWEDEN     , Y_N  , "nq_swe" , N,  R.id.s_swe , R.drawable.f_swe, null, "live-sweden");
    public static Competition SCO     = new Competition("SCO"    , "SCO"      , "ESCOCIA"                    , "/football/scotland/premier-league"                , "https://www.livescores.com/football/scotland/", new String[] {BETEXPLORER_SCO}             , null                           , NONE , ""   , N,  NONE , R.drawable.f_sco, null, "live-scotland");
    /**
     * SUPERCUP is the only NONE entry that the selection methods ever add, and only while the
     * current time falls inside their fixed window.
     */
    public static Competition SUPERCUP= new Competition("SUPERCUP"  , "SUPERCUP", "SUPERCOPA DE EUROPA" , "/football/european-cups"                  , "https://www.livescores.com/football/european-cups/", new String[] {BETEXPLORER_UEFA_SUPERCUP}, null                           , NONE , ""                              , N,  NONE , R.drawable.f_scup, null, "live-european-cups");
    public static Competition NED     = new Competition("NED"    , "NED"      , "HOLANDA"                    , "/football/holland/eredivisie"                   , "https://www.livescores.com/football/holland/", new String[] {BETEXPLORER_NED}              , RemoteConfig.CLASIF_HOLLAND    , Y_N  , "nq_ned" , N,  R.id.s_ned  , R.drawable.f_ned, null, "live-holland");
    public static Competition POR     = new Competition("POR"    , "POR"      , "PORTUGAL"                   , "/football/portugal/"                       , "https://www.livescores.com/football/portugal/", new String[] {BETEXPLORER_POR}                , RemoteConfig.CLASIF_PORTUGAL   , Y_N  , "nq_por" , N,  NONE , R.drawable.f_por, null, "live-portugal");
    /**
     * TEST has "-" as urlGlobal and no fixture pages. It is kept out of the registry and is
     * reachable only through getCompetition by its shortName.
     */
    public static Competition TEST    = new Competition("TEST"   , "TEST"     , "TEST"                       , "/football/portugal/"                       , "-", new String[] {}                                                                                              , null                           , NONE , ""   , N,  NONE , R.drawable.f_sco, null, "live-test");
    public static Competition EURO    = new Competition("EURO"   , "EURO"     , "EUROCOPA"                   , "/euro-2020/"                               , "https://www.livescores.com/football/euro-2020/", new String[] {BETEXPLORER_EURO}              , null                           , Y_N_E, "nq_euro", E,  R.id.s_ec   , R.drawable.f_ec, null, "live-euro");
    public static Competition WC      = new Competition("WC"     , "WC"       , "COPA DEL MUNDO"             , "/football/world-cup/"         , "https://www.livescores.com/football/", new String[] {BETEXPLORER_WC}              , null                           , Y_N_E, "nq_wc"  , E,  R.id.s_wc   , R.drawable.f_wc, null, "live-wc");
    public static Competition UEFANL  = new Competition("UEFANL" , "UEFANL"  , "LIGA DE NACIONES"          , "/football/uefa-nations-league"               , "https://www.livescores.com/football/uefa-nations-league/", new String[] {BETEXPLORER_UEFANL}          , null                           , Y_N_E, "nq_uefanl", E,  R.id.s_uefanl   , R.drawable.f_uefanl, null, "live-uefa-nations-league");

    /**
     * Registry walked by every lookup and selection method. Order matters because each scan
     * returns the first match, for example the first urlId contained in the input or the first
     * entry with a given urlGlobal.
     */
    public static Competition[] COMPETITIONS = new Competition[] {PRI, SEG, SUPERCOPA, PRI_RFEF_1, PRI_RFEF_2, SEG_RFEF_1, SEG_RFEF_2, SEG_RFEF_3, SEG_RFEF_4, SEG_RFEF_5, COPA, FEM01, WC, UEFANL, EURO, CHA, EUL, EUCL, AMI, FRA, ENG, ENG2, ENG3, ITA, ITA2, GER, SUI, BRA, BEL, NOR, SCO, USA, SWE, NED, POR, SEL, SUPERCUP};
    /**
     * Fallback returned when no registry entry and no TO_IGNORE fragment matches. Its NONE
     * preference type keeps it out of the selection logic.
     */
    public static Competition UNKNOWN = new Competition("UNKNOWN", "UNK", "UNKNOWN", "", "https://www.livescores.com/football/", new String[] {}, null, NONE, "", N, NONE, NONE, null, "");
    /**
     * Returned instead of UNKNOWN when the data names a competition that is recognised but
     * deliberately skipped, so callers can tell the two cases apart.
     */
    public static Competition IGNORE = new Competition("IGNORE", "IGNORE", "IGNORE", "", "", new String[] {}, null, NONE, "", N, NONE, NONE, null, "");

    /**
     * Path fragments checked only after the whole registry failed to match. A registry urlId
     * contained in the same string therefore takes precedence over these fragments.
     */
    public static String[] TO_IGNORE = new String[] {"/football/spain/primera-division-women/", "/uefa-youth-league/"};

    /**
     * Substring rewrites applied to live-score data before matching, filled by the static block
     * below. Keys are searched for and replaced everywhere in the input.
     */
    public static HashMap<String, String> urlIdTranslation = new HashMap<>();

    public String key;
    public String shortName;
    public String longName;
    /**
     * One or more fixture pages per competition. The constructor stores the caller's array
     * reference as is, and some entries pass an empty array.
     */
    public String[] urlBetExplorer;
    public String urlGlobal;
    /**
     * Fragment looked for with contains() in the live-score markup. It is usually a path, and a
     * shorter fragment matches more inputs.
     */
    public String urlId;
    /**
     * Standings configuration taken from RemoteConfig, or null for competitions without a
     * standings table.
     */
    public String urlStandings;
    /**
     * One of NONE, Y_N or Y_N_E. The selection methods read preferenceCode only when this is not
     * NONE.
     */
    public int preferenceType;
    public String defaultPreferenceValue;
    /**
     * Key under which MyPreferences stores the Y/N/E choice. It is an empty string for NONE
     * entries.
     */
    public String preferenceCode;
    /**
     * View id of the settings button, or NONE when the competition has no button.
     */
    public int buttonID;
    public int imgResource;
    public String videoFeed;
    /**
     * Name that identifies the competition's live data. Several entries share one, for instance
     * all the Spanish entries share the same value.
     */
    public String jsonName;

    /**
     * Parameter order differs from field order: urlId comes before urlGlobal, and preferenceCode
     * before defaultPreferenceValue. The static entries rely on this order, so swapping arguments
     * silently crosses those values.
     */
    public Competition(String key, String shortName, String longName, String urlId, String urlGlobal, String[] urlBetExplorer, String urlStandings, int preferenceType, String preferenceCode, String defaultPreferenceValue, int buttonID, int imgResource, String videoFeed, String jsonName) {
        this.key = key;
        this.shortName = shortName;
        this.longName = longName;
        this.urlId = urlId;
        this.urlGlobal = urlGlobal;
        this.urlBetExplorer = urlBetExplorer;
        this.urlStandings = urlStandings;
        this.preferenceType = preferenceType;
        this.preferenceCode = preferenceCode;
        this.defaultPreferenceValue = defaultPreferenceValue;
        this.buttonID = buttonID;
        this.imgResource = imgResource;
        this.videoFeed = videoFeed;
        this.jsonName = jsonName;
    }

    static {
        // Rewrites a fragment onto AMI's path. For example, "/football/intl/champions-cup/"
        // becomes "/football/intl/club-friendlies//", which contains AMI's urlId, so those matches
        // are filed as club friendlies.
        urlIdTranslation.put("champions-cup", "club-friendlies/");
        urlIdTranslation.put("club-world-cup", "club-friendlies/");
    }

    /**
     * Maps a live-score fragment to a registry entry in three stages: apply urlIdTranslation,
     * extract an href value if one is present, then take the first COMPETITIONS entry whose urlId
     * is a substring. It falls back to IGNORE when a TO_IGNORE fragment matches and to UNKNOWN
     * otherwise.
     */
    public static Competition getCompetitionFromLivescoreData(String urlId) {
        // The two replacement texts contain neither key, so the unspecified HashMap iteration
        // order does not change the result.
        for (String key : urlIdTranslation.keySet())
            if (urlId.contains(key)) {
                urlId = urlId.replace(key, urlIdTranslation.get(key));
                Log.d(TAG, "[COMP] Replace " + key + " -> " + urlIdTranslation.get(key));
            }

        // When the input carries an href attribute, the text between href=" and the next quote
        // becomes the string to match. An empty result leaves the input unchanged, so plain paths
        // are matched directly.
        String newId = StringUtils.getFromString(urlId, "href=\"", "\"", false);
        if (!"".equals(newId)) {
            urlId = newId;
        }

        Log.d(TAG, "[COMP] Checking Competition " + urlId);
        // The first hit wins, so an entry whose urlId is a substring of another's must come after
        // that other entry in COMPETITIONS, or it would capture that entry's matches.
        for (Competition competition : COMPETITIONS) {
            if (urlId.contains(competition.urlId)) {
                Log.d(TAG, "[COMP] Competition found: " + competition.shortName);
                return competition;
            }
        }
        // Checked only after every registry entry failed, so a string matching both a competition
        // and an ignore fragment resolves to the competition.
        for (String toIgnore : TO_IGNORE) {
            if (urlId.contains(toIgnore)) {
                Log.d(TAG, "[COMP] Competition found: " + IGNORE);
                return IGNORE;
            }
        }
        // The name-arrays below start empty. Until loadTeams or isSpain fills them, every contains
        // check in getCompetitionFromTeams fails and membership tests return false.
        return UNKNOWN;
    }

    /**
     * The trailing comments name the string-array resource that loadTeams copies into each field.
     */
    public static String[] primera = new String[] {};     // R.array.primera
    public static String[] segunda = new String[] {};     // R.array.segunda
    public static String[] segundab = new String[] {};   // R.array.segundab
    public static String[] francia = new String[] {};     // R.array.francia
    public static String[] inglaterra = new String[] {};  // R.array.inglaterra
    public static String[] italia = new String[] {};  // R.array.italia
    public static String[] alemania = new String[] {};  // R.array.alemania
    public static String[] rusia = new String[] {};  // R.array.rusia
    public static String[] suiza = new String[] {};  // R.array.suiza
    public static String[] brasil = new String[] {};  // R.array.brasil
    public static String[] belgica = new String[] {};  // R.array.belgica
    public static String[] noruega = new String[] {};  // R.array.noruega
    public static String[] holanda = new String[] {};  // R.array.holanda
    public static String[] suecia = new String[] {};  // R.array.suecia
    public static String[] usa = new String[] {};  // R.array.usa
    public static String[] escocia = new String[] {};  // R.array.escocia

    public static String[] selecciones = new String[] {};  // R.array.selecciones
    public static String[] champions = new String[] {};   // R.array.champions
    public static String[] europaleague = new String[] {};   // R.array.europaleague

    /**
     * Classifies a match by its two team names through an ordered chain of membership tests. Each
     * branch requires both names in the same array, except the cup branches, which accept mixed
     * Spanish tiers. Order matters: earlier branches shadow later ones whenever a pair belongs to
     * several arrays.
     */
    public static Competition getCompetitionFromTeams(String home, String visitor) {
        // Reloads all nineteen arrays from resources on every call, so results always reflect the
        // current resource values.
        loadTeams(QuinielaApp.getAppContext());
        // Spanish pairs are tested first. Both teams in primera gives PRI and both in segunda
        // gives SEG, while any pairing of two different Spanish tiers, in either order, gives
        // COPA.
        if (Arrays.asList(primera).contains(home) && Arrays.asList(primera).contains(visitor))
            return PRI;
        else if (Arrays.asList(segunda).contains(home) && Arrays.asList(segunda).contains(visitor))
            return SEG;
        else if (Arrays.asList(primera).contains(home) && Arrays.asList(segunda).contains(visitor))
            return COPA;
        else if (Arrays.asList(primera).contains(home) && Arrays.asList(segundab).contains(visitor))
            return COPA;
        else if (Arrays.asList(segunda).contains(home) && Arrays.asList(segundab).contains(visitor))
            return COPA;
        else if (Arrays.asList(segunda).contains(home) && Arrays.asList(primera).contains(visitor))
            return COPA;
        else if (Arrays.asList(segundab).contains(home) && Arrays.asList(primera).contains(visitor))
            return COPA;
        else if (Arrays.asList(segundab).contains(home) && Arrays.asList(segunda).contains(visitor))
            return COPA;
        else if (Arrays.asList(selecciones).contains(home) && Arrays.asList(selecciones).contains(visitor)) {
            // Pairs of national teams are classified by the current date alone: WC inside the
            // fixed window and SEL otherwise.
            Date today = new Date();
            Date begin = TimeUtils.getDate(2016, 8, 31);
            Date end = TimeUtils.getDate(2016, 9, 7);
            // Both ends are exclusive, so an instant equal to begin or end falls to SEL.
            if (today.after(begin) && today.before(end)) {
                Log.i(TAG, "[COMP] Competition [EXCEPCION] = " + Competition.WC.shortName);
                return WC;
            } else {
                Log.i(TAG, "[COMP] Competition " +
                        " = " + Competition.SEL.shortName);
                return SEL;
            }
        } else if (Arrays.asList(champions).contains(home) && Arrays.asList(champions).contains(visitor)
                && !(Arrays.asList(primera).contains(home) && Arrays.asList(primera).contains(visitor))  // No española..
                && !(Arrays.asList(francia).contains(home) && Arrays.asList(francia).contains(visitor))  // no francesa..
                && !(Arrays.asList(inglaterra).contains(home) && Arrays.asList(inglaterra).contains(visitor))  // no inglesa
                && !(Arrays.asList(alemania).contains(home) && Arrays.asList(alemania).contains(visitor))  // no alemana
                && !(Arrays.asList(rusia).contains(home) && Arrays.asList(rusia).contains(visitor))  // no rusa
                && !(Arrays.asList(suiza).contains(home) && Arrays.asList(suiza).contains(visitor))  // no suiza
                && !(Arrays.asList(noruega).contains(home) && Arrays.asList(noruega).contains(visitor))  // no noruega
                && !(Arrays.asList(holanda).contains(home) && Arrays.asList(holanda).contains(visitor))  // no holanda
                && !(Arrays.asList(suecia).contains(home) && Arrays.asList(suecia).contains(visitor))  // no suecia
                && !(Arrays.asList(italia).contains(home) && Arrays.asList(italia).contains(visitor))  // no italiana
                ) {
            // CHA applies only when both teams are in champions and not both in one of the ten
            // listed domestic arrays. For example, two English teams both in champions skip CHA
            // and, unless EUL matches, return ENG. Leagues not excluded here, such as brasil,
            // belgica, escocia and usa, still yield CHA.
            return CHA;
        } else if (Arrays.asList(europaleague).contains(home) && Arrays.asList(europaleague).contains(visitor)
                && !(Arrays.asList(primera).contains(home) && Arrays.asList(primera).contains(visitor))  // no española..
                && !(Arrays.asList(francia).contains(home) && Arrays.asList(francia).contains(visitor))  // no francesa..
                && !(Arrays.asList(inglaterra).contains(home) && Arrays.asList(inglaterra).contains(visitor))  // no inglesa
                && !(Arrays.asList(alemania).contains(home) && Arrays.asList(alemania).contains(visitor))  // no alemana
                && !(Arrays.asList(rusia).contains(home) && Arrays.asList(rusia).contains(visitor))  // no rusa
                && !(Arrays.asList(suiza).contains(home) && Arrays.asList(suiza).contains(visitor))  // no suiza
                && !(Arrays.asList(noruega).contains(home) && Arrays.asList(noruega).contains(visitor))  // no noruega
                && !(Arrays.asList(holanda).contains(home) && Arrays.asList(holanda).contains(visitor))  // no holanda
                && !(Arrays.asList(suecia).contains(home) && Arrays.asList(suecia).contains(visitor))  // no suecia
                && !(Arrays.asList(italia).contains(home) && Arrays.asList(italia).contains(visitor))  // no italiana
                ) {
            // Reached only when the CHA test failed. It uses the same ten domestic exclusions
            // against the europaleague array.
            return EUL;
        } else if (Arrays.asList(francia).contains(home) && Arrays.asList(francia).contains(visitor)) {
            // The domestic leagues are tested only after the cup branches, so a league pair that
            // also sits in a cup array is classified as that league only when the cup branch's
            // exclusion rejected it.
            return FRA;
        } else if (Arrays.asList(inglaterra).contains(home) && Arrays.asList(inglaterra).contains(visitor)) {
            return ENG;
        } else if (Arrays.asList(italia).contains(home) && Arrays.asList(italia).contains(visitor)) {
            return ITA;
        } else if (Arrays.asList(alemania).contains(home) && Arrays.asList(alemania).contains(visitor)) {
            return GER;
        } else if (Arrays.asList(rusia).contains(home) && Arrays.asList(rusia).contains(visitor)) {
            return RUS;
        } else if (Arrays.asList(suiza).contains(home) && Arrays.asList(suiza).contains(visitor)) {
            return SUI;
        } else if (Arrays.asList(noruega).contains(home) && Arrays.asList(noruega).contains(visitor)) {
            return NOR;
        } else if (Arrays.asList(holanda).contains(home) && Arrays.asList(holanda).contains(visitor)) {
            return NED;
        } else if (Arrays.asList(suecia).contains(home) && Arrays.asList(suecia).contains(visitor)) {
            return SWE;
        } else if (Arrays.asList(brasil).contains(home) && Arrays.asList(brasil).contains(visitor)) {
            return BRA;
        } else if (Arrays.asList(belgica).contains(home) && Arrays.asList(belgica).contains(visitor)) {
            return BEL;
        } else if (Arrays.asList(escocia).contains(home) && Arrays.asList(escocia).contains(visitor)) {
            return SCO;
        } else if (Arrays.asList(usa).contains(home) && Arrays.asList(usa).contains(visitor)) {
            // Names found in none of the arrays, or split across unrelated leagues, end here.
            return USA;
        } else
            return UNKNOWN;
    }

    // Obtiene una competicion respecto al shortName, longName o key
    public static Competition getCompetition(String name) {
        // Runs three separate passes in priority order: shortName, then longName, then key. A
        // value that is the shortName of one entry and the longName of another always resolves to
        // the first. For example, "AMISTOSO" matches no shortName and returns AMI, the first entry
        // with that longName.
        for (Competition competition : COMPETITIONS)
            if (competition.shortName.equals(name))
                return competition;

        for (Competition competition : COMPETITIONS)
            if (competition.longName.equals(name))
                return competition;

        for (Competition competition : COMPETITIONS)
            if (competition.key.equals(name))
                return competition;

        // TEST is outside COMPETITIONS, so it needs this explicit check. Objects.equals also lets
        // a null name fall through to UNKNOWN.
        if (Objects.equals(name, TEST.shortName)) {
            return TEST;
        }

        return UNKNOWN;
    }

    /**
     * Matches only the key field, despite the parameter name. For example, "PRIRFEF1" returns
     * PRI_RFEF_1, while its shortName "1ªRFEF-1" returns UNKNOWN.
     */
    public static Competition getCompetitionFromID(String shortName) {
        for (Competition competition : COMPETITIONS)
            if (competition.key.equals(shortName))
                return competition;
        return UNKNOWN;
    }


    // ----------- FUNCIONES PARA OBTENER COMPETICIONES -------------


    // Obtiene todas las urls de todas las competiciones
    public static String[] allCompetitions() {
        // Collects each distinct urlGlobal once, in registry order. For example, PRI, SEG,
        // SUPERCOPA, the RFEF groups and COPA all share one page, which is listed once and logged
        // under "1ª", the first entry that added it.
        ArrayList<String> all = new ArrayList<String>();
        String msg = "";
        for (Competition competition : COMPETITIONS) {
            if (!all.contains(competition.urlGlobal)) {
                all.add(competition.urlGlobal);
                msg += " " + competition.shortName;
            }
        }

        Log.i(TAG, "[COMP] ALL Competitions to load: " + msg);
        return all.toArray(new String[all.size()]);
    }

    // Obtiene todas las urls de las competiciones seleccionadas en Settings
    public static String[] allCompetitionsSelectedString(Context context) {
        // Returns the distinct pages of competitions enabled in settings, plus SUPERCUP's page
        // inside a fixed window. allCompetitionsSelected applies the same rules but returns the
        // Competition objects.
        ArrayList<String> all = new ArrayList<String>();
        String msg = "";
        // The deprecated Date(int, int, int) constructor takes the year minus 1900 and a
        // zero-based month. These bounds are fixed constants rebuilt on each call.
        Date supercopaBegin = new Date(114, 7, 10);
        Date supercopaEnd = new Date(114, 7, 24);
        Date now = new Date();
        for (Competition competition : Competition.COMPETITIONS) {
            // The setting is read for every entry, including NONE entries whose empty code is
            // looked up, but only non-NONE entries use the value.
            String enabled = MyPreferences.getValue(context, competition.preferenceCode, competition.defaultPreferenceValue);
            if (competition.preferenceType != NONE) {
                if ((Competition.Y.equals(enabled) || Competition.E.equals(enabled))) {
                    // A page shared by several enabled entries is added once. If the first entry
                    // using a page is disabled, a later enabled one still adds it.
                    if (!all.contains(competition.urlGlobal)) {
                        all.add(competition.urlGlobal);
                        msg += " " + competition.shortName;
                    }
                }
            } else {  // Competiciones sin preferencia
                // Supercopa de Europa, solo entre el 10 y el 24 de agosto de 2014
                if (competition.equals(SUPERCUP) && (now.after(supercopaBegin) && (now.before(supercopaEnd)))) {
                    // No duplicate check is needed here because no other registry entry uses
                    // SUPERCUP's urlGlobal.
                    all.add(competition.urlGlobal);
                    msg += " " + competition.shortName;
                }
            }
        }
        Log.i(TAG, "[COMP] ALL SELECTED Competitions to load: " + msg);
        return all.toArray(new String[all.size()]);
    }

    // Obtiene un array de competitions seleccionadas en Settings
    public static Competition[] allCompetitionsSelected(Context context) {
        // Same filter as allCompetitionsSelectedString but yields entries rather than pages, so
        // competitions sharing a page each appear. The duplicate check compares by identity.
        ArrayList<Competition> all = new ArrayList<Competition>();
        String msg = "";

        Date supercopaBegin = new Date(114, 7, 10);
        Date supercopaEnd = new Date(114, 7, 24);
        Date now = new Date();

        for (Competition competition : Competition.COMPETITIONS) {
            if (competition.preferenceType != NONE) {
                // Only entries with a setting consult MyPreferences. When nothing is stored, the
                // entry's defaultPreferenceValue decides, so EUL counts as selected by default
                // through its E.
                String enabled = MyPreferences.getValue(context, competition.preferenceCode, competition.defaultPreferenceValue);
                if ((Competition.Y.equals(enabled) || Competition.E.equals(enabled))) {
                    if (!all.contains(competition)) {
                        all.add(competition);
                        msg += " " + competition.shortName;
                    }
                }
            } else {  // Competiciones sin preferencia
                // Supercopa de Europa, solo entre el 10 y el 24 de agosto de 2014
                if (competition.equals(SUPERCUP) && (now.after(supercopaBegin) && (now.before(supercopaEnd)))) {
                    all.add(competition);
                    msg += " " + competition.shortName;
                }
            }
        }
        Log.i(TAG, "[COMP] ALL SELECTED Competitions to load: " + msg);
        return all.toArray(new Competition[all.size()]);
    }

    // Obtiene un array de competitions NO seleccionadas en Settings
    public static Competition[] allCompetitionsNotSelected(Context context) {
        // Lists entries whose setting is exactly N. Entries of type NONE never appear, and entries
        // holding E are treated as selected rather than not selected.
        ArrayList<Competition> all = new ArrayList<Competition>();
        String msg = "";
        for (Competition competition : Competition.COMPETITIONS) {
            if (competition.preferenceType != NONE) {
                String enabled = MyPreferences.getValue(context, competition.preferenceCode, competition.defaultPreferenceValue);
                if (Competition.N.equals(enabled)) {
                    if (!all.contains(competition)) {
                        all.add(competition);
                        msg += " " + competition.shortName;
                    }
                }
            }
        }
        Log.i(TAG, "[COMP] ALL NOT SELECTED Competitions: " + msg);
        return all.toArray(new Competition[all.size()]);
    }

    /**
     * Reverse lookup from a loaded page to a label. It returns the first entry in registry order
     * with that urlGlobal, for example "1ª" for the shared Spanish page and "AMI" for the shared
     * international page, and "?" when none matches.
     */
    public static String getNameFromLiveFeed(String liveFeed) {
        for (Competition competition : COMPETITIONS)
            if (competition.urlGlobal.equals(liveFeed)) {
                return competition.shortName;
            }
        return "?";
    }

    // Comprueba si un equipo es de la liga española
    public static boolean isSpain(Context context, String team) {
        // Null is rejected first because the loops below call team.equals.
        if (team == null) {
            return false;
        }
        // Lazily loads only the three Spanish tiers, and only when primera is still empty. After
        // loadTeams has run, nothing is reloaded here.
        if (primera.length == 0) {
            primera = context.getResources().getStringArray(R.array.primera);
            segunda = context.getResources().getStringArray(R.array.segunda);
            segundab = context.getResources().getStringArray(R.array.segundab);
        }
        // Exact, case-sensitive match against each tier in turn. Membership in any one tier is
        // enough.
        for (String s : primera) {
            if (team.equals(s)) {
                return true;
            }
        }
        for (String s : segunda) {
            if (team.equals(s)) {
                return true;
            }
        }
        for (String s : segundab) {
            if (team.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each of the nineteen name arrays with a fresh copy from resources.
     * getCompetitionFromTeams calls this before every classification, and isSpain skips its own
     * loading once primera is filled.
     */
    public static void loadTeams(Context context) {
        primera = context.getResources().getStringArray(R.array.primera);
        segunda = context.getResources().getStringArray(R.array.segunda);
        segundab = context.getResources().getStringArray(R.array.segundab);
        francia = context.getResources().getStringArray(R.array.francia);
        inglaterra = context.getResources().getStringArray(R.array.inglaterra);
        selecciones = context.getResources().getStringArray(R.array.selecciones);
        champions = context.getResources().getStringArray(R.array.champions);
        europaleague = context.getResources().getStringArray(R.array.europaleague);
        italia = context.getResources().getStringArray(R.array.italia);
        alemania = context.getResources().getStringArray(R.array.alemania);
        rusia = context.getResources().getStringArray(R.array.rusia);
        suiza = context.getResources().getStringArray(R.array.suiza);
        brasil = context.getResources().getStringArray(R.array.brasil);
        noruega = context.getResources().getStringArray(R.array.noruega);
        holanda = context.getResources().getStringArray(R.array.holanda);
        suecia = context.getResources().getStringArray(R.array.suecia);
        belgica = context.getResources().getStringArray(R.array.belgica);
        escocia = context.getResources().getStringArray(R.array.escocia);
        usa = context.getResources().getStringArray(R.array.usa);
    }
}
