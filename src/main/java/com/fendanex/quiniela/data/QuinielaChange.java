/*
 * Builds the notification events for one live match. getChanges compares the previous status and
 * score with the current LiveMatch, asks Data for a status-change code and a goal-change code, and
 * turns each relevant code into a QuinielaChange. Each event carries a display string, a spoken
 * string built from Data.getEquipo names, the type code, the team it concerns and the showQuiniela
 * flag, which is passed through unchanged.
 */
package com.fendanex.quiniela.data;

import java.util.ArrayList;
import java.util.List;

public class QuinielaChange {

	/**
	 * Event code. Status codes from Data.getChangedStatus are stored as they are, goal events use
	 * 1, and the other two goal codes use 11.
	 */
	public int type;
	public String equipo;
	public String string;
	public String voiceString;
	public String comp;
	public String homeName;
	public String awayName;
	public String homeVoice;
	public String awayVoice;
	public boolean showQuiniela;
	public int pos;

	public QuinielaChange(int t){
		this.type = t;
	}
	
	public QuinielaChange(int t, String s){
		this.type = t;
		this.string = s;
	}

	public QuinielaChange(String string, int type, String equipo, String comp, String home, String away, String voiceString, String homeVoice, String awayVoice,boolean showQuiniela, int pos) {
		super();		
		this.voiceString = voiceString;
		this.string = string;
		this.type = type;
		this.equipo = equipo;
		this.comp = comp;
		this.homeName = home;
		this.awayName = away;
		this.homeVoice = homeVoice;
		this.awayVoice = awayVoice;
		this.showQuiniela = showQuiniela;
		this.pos = pos;
	}

	/**
	 * The spoken text omits the score when getStatusSimplifiedPrev returns the empty string.
	 * Otherwise it reads home name, home goals, away name, away goals, separated by commas. The
	 * display string has the form "[result] Home-Away", and pos is reset to 0.
	 */
	public QuinielaChange(LiveMatch m, boolean showQuiniela, int type, String equipo) {
		super();	
		
		if("".equals(m.getStatusSimplifiedPrev())){
			voiceString = Data.getEquipo(m.getHome()) + ", " + Data.getEquipo(m.getAway());
		}else{
			voiceString = Data.getEquipo(m.getHome()) + ", " + m.getGoalsHome() + ", " + Data.getEquipo(m.getAway()) + ", " + m.getGoalsAway();
		}
		
		string = "[" + m.getResult() + "] " + m.getHome() + "-" + m.getAway(); 	
		this.type = type;
		this.equipo = equipo;
		this.homeName = m.getHome();
		this.awayName = m.getAway();
		this.homeVoice = Data.getEquipo(m.getHome());
		this.awayVoice = Data.getEquipo(m.getAway());
		this.showQuiniela = showQuiniela;
		this.pos = 0;
	}

	public String toString() {
		return "QuinielaChange [showQuiniela="
				+ showQuiniela + ", voiceString=" + voiceString + ", string=" + string
				+ ", type=" + type + ", equipo=" + equipo + ", homeName="
				+ homeName + ", awayName=" + awayName + ", homeVoice="
				+ homeVoice + ", awayVoice=" + awayVoice + ", pos=" + pos + "]";
	}
	
	public String getMatch(){
		return this.homeName + "-" + this.awayName;
	}

	/**
	 * The order of the returned list is fixed. Status codes 2, 4, 6 and 7 come before the goal
	 * event, and codes 3, 5 and 13 come after it. A single status code and a single goal code are
	 * checked, so the list holds at most two events. Any other code adds nothing.
	 */
	public static List<QuinielaChange> getChanges(String mstatusPrev, int mGHPrev, int mGAPrev, LiveMatch currentM, boolean showQuiniela) {
		List<QuinielaChange> ms = new ArrayList<QuinielaChange>();

		// Vamos a comprobar a los diferentes cambios de estado
		int cambioEstado =  Data.getChangedStatus(mstatusPrev, currentM.getStatusStandard(), currentM.getMinutes());

		if(cambioEstado == 2 || cambioEstado == 4 || cambioEstado == 6 || cambioEstado == 7){
			ms.add(new QuinielaChange(currentM, showQuiniela, cambioEstado,""));
		}
		
		// Ahora vamos a comprobar los diferentes cambios de goles
		int cambioGol = Data.getChangedGoal(mGHPrev, mGAPrev, currentM.getGoalsHome(), currentM.getGoalsAway());

		if(cambioGol == 1){ // Cambio anonimo (no se por quien)
			ms.add(new QuinielaChange(currentM, showQuiniela,1,""));
		}
		
		// Codes 101 and 102 name the scoring side in equipo, while code 1 leaves it empty.
		if(cambioGol == 101){ // Gol de Local
			ms.add(new QuinielaChange(currentM, showQuiniela,1, currentM.getHome()));
		}
		
		if(cambioGol == 102){ // Gol de Visitante
			ms.add(new QuinielaChange(currentM, showQuiniela, 1,currentM.getAway()));
		}
		
		if(cambioGol == 103){ // Roja a Local
			ms.add(new QuinielaChange(currentM, showQuiniela, 11,currentM.getHome()));
		}
		
		if(cambioGol == 104){ // Roja a Visitante
			ms.add(new QuinielaChange(currentM, showQuiniela, 11, currentM.getAway()));
		}
		
		// Cambios de estado que se notifican después de los goles
		if(cambioEstado == 3 || cambioEstado == 5 || cambioEstado == 13){
			ms.add(new QuinielaChange(currentM,showQuiniela,cambioEstado,""));
		}
		
		return ms;
	}
	
}
