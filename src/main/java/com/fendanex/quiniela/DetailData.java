/*
 * Models one two-sided row (home side 1, away side 2) of a match detail screen. Each constructor
 * fills a different kind of row, marked in dataType: a match event, a statistic, a lineup pair, an
 * injury pair or a blank lineup row. The getters turn the stored type codes into drawable ids and
 * flags. Each side has a main type and text (tipo/texto) plus a secondary type and text
 * (atipo/atexto) for an assist, a substitute or an injury minute.
 */
package com.fendanex.quiniela;

import com.fendanex.models.MatchAction;
import com.fendanex.quiniela.data.Jugador;

public class DetailData {
	/**
	 * Spanish labels shown for STATS rows; the statistics constructor puts them in minuto.
	 */
	public static final String POSESION = "POSESIÓN (%)";
	public static final String TIROS_A_PUERTA = "TIROS A PUERTA";
	public static final String TIROS_FUERA = "TIROS FUERA";
	public static final String TIROS_BLOQUEADOS = "TIROS BLOQUEADOS";
	public static final String CORNERS = "SAQUES DE ESQUINA";
	public static final String FUERAS_DE_JUEGO = "FUERAS DE JUEGO";
	public static final String FALTAS = "FALTAS";
	public static final String SAQUES_DE_BANDA = "SAQUES DE BANDA";
	public static final String CENTROS = "CENTROS";
	public static final String CONTRAATAQUES = "CONTRAATAQUES";
	public static final String PARADAS = "PARADAS DEL PORTERO";
	public static final String TARJETAS_AMARILLAS = "TARJETAS AMARILLAS";
	public static final String TARJETAS_ROJAS = "TARJETAS ROJAS";
	public static final String SAQUES_DE_PUERTA = "SAQUES DE PUERTA";
	/**
	 * Event codes held in tipo and atipo; NONE must stay 0 because hasToShowExtra compares against
	 * the literal 0.
	 */
	public static final int NONE=0;
	public static final int GOL = 1;
    public static final int T_AM = 2;
	public static final int T_RO = 3;
	public static final int T_AM_RO = 4;
	public static final int NOGOL = 5;
	public static final int ASSIST = 6;
	public static final int SUSTITUCION = 7;
	/**
	 * Row kinds stored in dataType.
	 */
	public static final int ACTION=100;
	public static final int STATS=101;
	public static final int TITLE=102;
	public static final int ALINEACION=103;
	public static final int INJURY=104;
	public int tipo1;
	public String texto1;
	/**
	 * Only the lineup constructor sets these; every other row keeps the "" defaults.
	 */
	public String leadingText1="";
	public String trailingText1="";
	public int tipo2;
	public String texto2;
	public String leadingText2="";
	public String trailingText2="";
	/**
	 * Holds the match minute for event rows, the statistic label for STATS rows and "" for the
	 * rest.
	 */
	public String minuto;
	public int dataType=ACTION;
	public int atipo1;
	public String atexto1;
	public int atipo2;
	public String atexto2;
	/**
	 * Substitution minutes, set only by the lineup constructor when a substitute exists; otherwise
	 * null.
	 */
	public String minuto1;
	public String minuto2;

	/**
	 * Event row: a name gets the "(pen)" or "(p.p.)" suffix. With actionHome "GOAL-PEN" and
	 * homePlayers ["A","B"], tipo1 is GOL, texto1 "A (pen)", atipo1 ASSIST, atexto1 "B".
	 */
	public DetailData(MatchAction action) {
		minuto=action.minute;
		tipo1=getType(action.actionHome);
		// An empty player list gives "" and drops the suffix, even for a goal.
		texto1=(action.homePlayers.isEmpty()?"":action.homePlayers.get(0)+getModifier(action.actionHome));
		// A second name counts as an assist only when the action is a GOL. For SUSTITUCION it is
		// the other player in the change. Any other action gives NONE, so no extra line is shown even
		// though atexto1 still gets the name. For example, "YC" with two players leaves atipo1 at
		// NONE.
		atipo1 = action.homePlayers.size()>1 && tipo1==GOL?ASSIST:tipo1==SUSTITUCION?SUSTITUCION:NONE;
		atexto1=action.homePlayers.size()>1?action.homePlayers.get(1):"";
		tipo2=getType(action.actionAway);
		texto2=action.awayPlayers.isEmpty()?"":action.awayPlayers.get(0)+getModifier(action.actionAway);
		atipo2 = action.awayPlayers.size()>1 && tipo2==GOL?ASSIST:tipo2==SUSTITUCION?SUSTITUCION:NONE;
		atexto2=action.awayPlayers.size()>1?action.awayPlayers.get(1):"";
	}

	/**
	 * Statistics row: the first parameter is the feed's statistic name, not a minute. It is
	 * matched to a label ignoring case, so "Ball Possession" becomes POSESION.
	 */
	public DetailData(String minuto, String local, String visitante) {
		this.dataType=STATS;
		this.minuto="";
		if ("shots on goal".equalsIgnoreCase(minuto)) this.minuto=TIROS_A_PUERTA;
		if ("shots off goal".equalsIgnoreCase(minuto)) this.minuto=TIROS_FUERA;
		if ("total shots".equalsIgnoreCase(minuto)) this.minuto="TIROS TOTALES";
		if ("shots insidebox".equalsIgnoreCase(minuto)) this.minuto="TIROS DENTRO DEL ÁREA";
		if ("shots outsidebox".equalsIgnoreCase(minuto)) this.minuto="TIROS FUERA DEL ÁREA";
		if ("ball possession".equalsIgnoreCase(minuto)) this.minuto=POSESION;
		if ("blocked shots".equalsIgnoreCase(minuto)) this.minuto=TIROS_BLOQUEADOS;
		if ("corner kicks".equalsIgnoreCase(minuto)) this.minuto=CORNERS;
		if ("offsides".equalsIgnoreCase(minuto)) this.minuto=FUERAS_DE_JUEGO;
		if ("fouls".equalsIgnoreCase(minuto)) this.minuto=FALTAS;
		if ("throw ins".equalsIgnoreCase(minuto)) this.minuto=SAQUES_DE_BANDA;
		if ("crosses".equalsIgnoreCase(minuto)) this.minuto=CENTROS;
		if ("counter attacks".equalsIgnoreCase(minuto)) this.minuto=CONTRAATAQUES;
		if ("goalkeeper saves".equalsIgnoreCase(minuto)) this.minuto=PARADAS;
		if ("total passes".equalsIgnoreCase(minuto)) this.minuto="PASES TOTALES";
		if ("passes accurate".equalsIgnoreCase(minuto)) this.minuto="PASES ACERTADOS";
		if ("passes %".equalsIgnoreCase(minuto)) this.minuto="PASES ACERTADOS (%)";
		if ("yellow cards".equalsIgnoreCase(minuto)) this.minuto= TARJETAS_AMARILLAS;
		if ("red cards".equalsIgnoreCase(minuto)) this.minuto=TARJETAS_ROJAS;
		if ("goal kicks".equalsIgnoreCase(minuto)) this.minuto=SAQUES_DE_PUERTA;
		// Unmatched names are kept as received, so "dribbles" shows as "dribbles".
		if (this.minuto.isEmpty()) this.minuto=minuto;
		// These two checks must come after the fallback, or the fallback would restore the raw
		// name. They leave the label empty.
		if ("expected_goals".equalsIgnoreCase(minuto)) this.minuto="";
		if ("goals_prevented".equalsIgnoreCase(minuto)) this.minuto="";
		tipo1=NONE;
		texto1=local;
		tipo2=NONE;
		texto2=visitante;
		atipo1=NONE;
		atexto1="";
		atipo2=NONE;
		atexto2="";
	}

	public DetailData() {
		this.dataType=ALINEACION;
		this.minuto="";
		tipo1=NONE;
		texto1="";
		this.leadingText1="";
		this.trailingText1="";
		tipo2=NONE;
		texto2="";
		this.leadingText2="";
		this.trailingText2="";
		atipo1=NONE;
		atexto1="";
		atipo2=NONE;
		atexto2="";
	}


	/**
	 * Injury row: names go in texto and minutes in atexto. atipo INJURY makes hasToShowExtra true,
	 * but no drawable getter maps INJURY, so every image getter returns none.
	 */
	public DetailData(String name1, String minute1, String name2, String minute2) {
		this.dataType=INJURY;
		this.minuto="";
		tipo1=NONE;
		texto1=name1;
		atipo1=INJURY;
		this.atexto1=minute1;
		tipo2=NONE;
		texto2=name2;
		atipo2=INJURY;
		this.atexto2=minute2;
	}


	/**
	 * Lineup row: a positive shirt number is shown, -1 shows a fixed symbol, and any other value
	 * shows nothing. A null position gives "".
	 */
	public DetailData(Jugador local, Jugador visitante) {
		this.dataType=ALINEACION;
		this.minuto="";
		tipo1=NONE;
		texto1=local.nombre;
		this.leadingText1=local.numero>0?String.valueOf(local.numero):"";
		if (local.numero==-1) this.leadingText1="\uD83D\uDCCB";
		this.trailingText1=local.posicion!=null?local.posicion:"";
		tipo2=NONE;
		texto2=visitante.nombre;
		// Only the away side is padded with three spaces, before its number, symbol and position.
		this.leadingText2=visitante.numero>0?"   " + String.valueOf(visitante.numero):"";
		if (visitante.numero==-1) this.leadingText2="   \uD83D\uDCCB";
		this.trailingText2=visitante.posicion!=null?"   "+visitante.posicion:"";
		atipo1=NONE;
		atexto1="";
		// A substitute counts only when non-null and non-empty.
		if (local.substituto!=null && !local.substituto.isEmpty()) {
			// SUSTITUCION shows the substitution icon. minuto1 is set only here and otherwise
			// stays null.
			atipo1=SUSTITUCION;
			atexto1=local.substituto;
			minuto1=local.minuto;
		}
		atipo2=NONE;
		atexto2="";
		if (visitante.substituto!=null && !visitante.substituto.isEmpty()) {
			atipo2=SUSTITUCION;
			atexto2=visitante.substituto;
			minuto2=visitante.minuto;
		}
	}

	/**
	 * Matching is exact and case-sensitive. Unknown codes and null give NONE, because equals is
	 * called on the literal. Penalty and own goals give GOL, while "PENALTY-MISS" and "GOAL-CAN"
	 * give NOGOL.
	 */
	private static int getType(String action) {
		if ("GOAL".equals(action)) return GOL;
		if ("GOAL-PEN".equals(action)) return GOL;
		if ("PENALTY-MISS".equals(action)) return NOGOL;
		if ("GOAL-CAN".equals(action)) return NOGOL;
		if ("GOAL-OG".equals(action)) return GOL;
		if ("YC".equals(action)) return T_AM;
		if ("RC".equals(action)) return T_RO;
		if ("SUBST".equals(action)) return SUSTITUCION;
		if ("FootballRedYellowCard".equals(action)) return T_AM_RO;
		return NONE;
	}
	/**
	 * Only these two goal codes add a suffix to the player name. Every other code adds nothing.
	 */
	private static String getModifier(String action) {
		if ("GOAL-PEN".equals(action)) return " (pen)";
		if ("GOAL-OG".equals(action)) return " (p.p.)";
		return "";
	}

	/**
	 * SUSTITUCION and ASSIST fall through to none here, because their icons come from the
	 * atipo-based getters.
	 */
	public int getDrawable1() {
		if (tipo1==GOL) return R.drawable.ball;
		if (tipo1==T_AM) return R.drawable.yellow;
		if (tipo1==T_RO) return R.drawable.red;
		if (tipo1==T_AM_RO) return R.drawable.yellowred;		
		if (tipo1==NOGOL) return R.drawable.nogol;
		return R.drawable.none;
	}
	public int getDrawable2() {
		if (tipo2==GOL) return R.drawable.ball;
		if (tipo2==T_AM) return R.drawable.yellow;
		if (tipo2==T_RO) return R.drawable.red;
		if (tipo2==T_AM_RO) return R.drawable.yellowred;		
		if (tipo2==NOGOL) return R.drawable.nogol;
		return R.drawable.none;
	}

	/**
	 * Only ASSIST gets an icon; substitution and injury extras return none.
	 */
	public int getDrawable1s() {
		if (atipo1==ASSIST) return R.drawable.assist;
		return R.drawable.none;
	}
	
	public int getDrawable2s() {
		if (atipo2==ASSIST) return R.drawable.assist;
		return R.drawable.none;
	}

	/**
	 * Reads atipo, not tipo. The event constructor copies SUSTITUCION into atipo1, so both event
	 * and lineup substitutions reach this icon.
	 */
	public int getImageHomeDrawable() {
		if (atipo1==SUSTITUCION) return R.drawable.subst;
		return R.drawable.none;
	}

	public int getImageAwayDrawable() {
		if (atipo2==SUSTITUCION) return R.drawable.subst;
		return R.drawable.none;
	}

	/**
	 * True for any nonzero atipo: ASSIST, SUSTITUCION, INJURY, or an event substitution even with
	 * one player.
	 */
	public boolean hasToShowExtra1() {
		return atipo1!=0;
	}

	public boolean hasToShowExtra2() {
		return atipo2!=0;
	}
}
