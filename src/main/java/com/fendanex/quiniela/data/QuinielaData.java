/*
 * Holds one quiniela round as a set of parallel per-match arrays, indexed by match position,
 * together with prize tables, named tickets (boletos) and a queue of pending changes. Rows are
 * loaded from database cursors: setData fills the round-level fields, including fecha, and
 * addMatch fills one match only when the row's date equals that fecha, so setData must run first.
 * Live feeds update each match through setResult and setStatus, and save writes the round back
 * through DBAdapter. Signs are derived from results. Every live, finished and countdown check
 * combines the normalised statusSimp code with the inicio start time.
 */
package com.fendanex.quiniela.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fendanex.utils.StringUtils;
import com.fendanex.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rounds sort by fecha through Comparable. Because the class is Serializable, serialising an
 * instance fails if any non-transient field holds an object that is not serializable.
 */
public class QuinielaData implements Comparable<QuinielaData>, Serializable {

	/**
	 * The fixed serial id keeps serialized instances readable for as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 6344327557495424177L;
	/**
	 * These are the values of estadoEscrutinio. The constructor starts at QUINIELA_VACIA, and
	 * setEscrutinio only moves the state to NO_ESCRUTADO or ESCRUTADO.
	 */
	public static final int QUINIELA_VACIA = 0;
	public static final int NO_ESCRUTADO = 1;
	public static final int ESCRUTADO = 2;
	/**
	 * One minute in milliseconds; setDia uses MIN * 60 * 24 as the length of a day.
	 */
	public static final long MIN = 60 * 1000;
	
	public String j;
	public String jornada;
	public String QuiniID;

	public static final String TAG = "QuinielaData";
	public Date nextDate;
	/**
	 * The minute number parsed from a status such as "67'" by setStatus and addMatch.
	 */
	public int[] minutes;
	/**
	 * Status reduced to a phase code (1P, 2P, Pr, D, F and so on). Every live, started and
	 * finished check reads this array rather than status.
	 */
	public String[] statusSimp;
	public static Locale es = new Locale("es");
	/**
	 * In the per-match arrays, index i refers to the same match in every array. They are allocated
	 * with SIZE entries, of which normally only the first dataLength are used.
	 */
	public String[] id;
	public String[] homeTeam;
	public String[] awayTeam;
	public String[] dia;
	public String[] resultado;
	public boolean[] homeClasificado;
	public boolean[] awayClasificado;
	public String[] status;
	/**
	 * Pick shares for 1, X and 2. addMatch turns NaN into 0, and getColumnProbability multiplies
	 * them as they are.
	 */
	public double[] perc1;
	public double[] percX;
	public double[] perc2;
	public double[] percLAE1;
	public double[] percLAEX;
	public double[] percLAE2;
	public String recaudacion;
	public String bote;
	/**
	 * Set to true by addMatch once the three pick shares of a match add up to more than 0.5; it is
	 * never set back to false there.
	 */
	public boolean[] porcentajes;
	public String[] tv;
	/**
	 * Read by show: a matched match hides the other matches of the same competition.
	 */
	public boolean[] matched;
	public String[] type; 	  // Tipo de competición 
	public Competition[] comp; 	  // Tipo de competición 
	/**
	 * Builds the distinct competitions among the used matches, in order of first appearance.
	 * Matches with a comp set are deduplicated with contains, which uses equals. Matches without
	 * one are resolved by comparing their stored type[i] short name against
	 * Competition.COMPETITIONS.
	 */
	public Competition[] getQuinielaCompetitions() {
		ArrayList<Competition> uniqueComps = new ArrayList<Competition>();
		for (int i = 0; i < dataLength; i++) {
			
			if (comp[i] != null) {
				if (!uniqueComps.contains(comp[i])) {
					uniqueComps.add(comp[i]);
				}
			} else {
				// When comp[i] is null, setType(i) only returns the current type[i], so the lookup
				// uses whatever short name was stored earlier; a null type matches no competition.
				String compShort = setType(i);
				 
				for (Competition c:Competition.COMPETITIONS) {
					if (c.shortName.equals(compShort)) {
						uniqueComps.add(c);
					}
				}
			}	
		}
		return uniqueComps.toArray(new Competition[uniqueComps.size()]);
	}
	/**
	 * Refreshes type[] from comp[] for every used match.
	 */
	public void setQuinielaTypes() {
		for (int i = 0; i < dataLength; i++) {
			setType(i);
		}
	}
	/**
	 * Copies the shortName into type[i] only when comp[i] is the very same object (==) as one of
	 * Competition.COMPETITIONS; otherwise type[i] is returned unchanged.
	 */
	public String setType(int i) {
			if (comp[i] != null) {
				for(Competition c:Competition.COMPETITIONS) {
					if (comp[i] == c) {
						type[i] = c.shortName;
						return type[i];
					}
				}
			}
		
		return type[i];
	}
	
	/**
	 * A null competition or Competition.UNKNOWN leaves type[i] untouched, so an earlier known type
	 * survives.
	 */
	public String setType(Competition c, int i) {
		
		if (c != null) {
			if (c != Competition.UNKNOWN)
				type[i] = c.shortName;
		} 
	
		return type[i];
	}
	
	/**
	 * Timestamps loaded from Storage under "C_" + match ID. hasComments compares them with
	 * Data.lastComment to flag unread comments.
	 */
	public long[] lastCommentRead; 		// Ultimo comentario leido
	public long[] lastComment; 			// Ultimo comentario

	public String[] categoria;
	public String[] acertantes;
	public String[] premio;
	/**
	 * Epoch milliseconds of the last sign or status change. setData loads it from the database,
	 * and isOutdated and getLastUpdated read it; 0 means never.
	 */
	public long lastUpdated;
	public int partidos;
	public HashMap<String, Boleto> boletos;
	/**
	 * The number of used positions. remove lowers it after moving a match to the end.
	 */
	public int dataLength = 15;
	public boolean isFirstTime = true;
	public HashMap<String, String> bestCol;
	
	public Date fecha;
	public String fechaStr;
	/**
	 * The array capacity used by the constructor; arrays already allocated keep the length they
	 * got at construction.
	 */
	public static int SIZE=300;
	
	private String[] signo;
	
	/**
	 * Example: "2-1" gives {2, 1}. A null input, a string without a dash, or a part that is not a
	 * number gives {-1, -1}.
	 */
	public static int[] getResultadoInt(String resultado) {
		int[] result = new int[2];
		result[0] = -1;
		result[1] = -1;
		
		if (resultado == null) return result;
		if (resultado.contains("-")) {
			String[] splitted = resultado.split("-");
			try {
				result[0] = Integer.parseInt(splitted[0].trim());
				result[1] = Integer.parseInt(splitted[1].trim());
			} catch (NumberFormatException e) {
				result[0] = -1;
				result[1] = -1;
			}
		}
		return result;
	}
	/**
	 * Synchronized on the class. It iterates over a snapshot copy of Data.qdList, so concurrent
	 * changes to that list do not disturb the loop.
	 */
	public static synchronized QuinielaData get(String fecha) {
		if (fecha == null) return null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		ArrayList<QuinielaData> list = new ArrayList<QuinielaData>(Data.qdList);
		
		// Both accepted input forms are normalised to dd/MM/yyyy before parsing.
		fecha = formateaFecha(fecha);
				
		Date fechaDate = null;
		try {
			// If parsing fails, the search compares against the current instant instead. The match
			// needs exact Date equality, so a stored fecha must carry the same time of day that
			// parsing produces.
			fechaDate = sdf.parse(fecha);
		} catch (ParseException e) {
			fechaDate = new Date();
		}
		
		for	(QuinielaData qd: list) {
			if (qd != null)
				if (qd.fecha != null)
					if (qd.fecha.equals(fechaDate)) return qd;
		}
		
		return null;
	}
	/**
	 * An 8-character ddMMyyyy string gets a slash inserted after its second and fourth characters.
	 * Any other input is treated as Spanish long-form text.
	 */
	private static String formateaFecha(String fecha) {
		if (fecha.length() == 8) {
			return fecha.substring(0, 2)+ "/" + fecha.substring(2, 4) + "/" + fecha.substring(4);
		} else {
			// The text extracted by StringUtils.getFromString is lowercased so that the month
			// phrases below match regardless of case.
			String trimmedFecha = StringUtils.getFromString(fecha + "*", " ","*",false).trim().toLowerCase();
			
			 trimmedFecha = trimmedFecha.replace(" de enero de ", "/01/");
			 trimmedFecha = trimmedFecha.replace(" de febrero de ", "/02/");
			 trimmedFecha = trimmedFecha.replace(" de marzo de ", "/03/");
			 trimmedFecha = trimmedFecha.replace(" de abril de ", "/04/");
			 trimmedFecha = trimmedFecha.replace(" de mayo de ", "/05/");
			 trimmedFecha = trimmedFecha.replace(" de junio de ", "/06/");
			 trimmedFecha = trimmedFecha.replace(" de julio de ", "/07/");
			 trimmedFecha = trimmedFecha.replace(" de agosto de ", "/08/");
			 trimmedFecha = trimmedFecha.replace(" de septiembre de ", "/09/");
			 // Both Spanish spellings of September map to month 09.
			 trimmedFecha = trimmedFecha.replace(" de setiembre de ", "/09/");
			 trimmedFecha = trimmedFecha.replace(" de octubre de ", "/10/");
			 trimmedFecha = trimmedFecha.replace(" de noviembre de ", "/11/");
			 trimmedFecha = trimmedFecha.replace(" de diciembre de ", "/12/");
			 // A single-digit day leaves 9 characters, for example "d/MM/yyyy", so a leading zero
			 // is added to reach dd/MM/yyyy.
			 if  (trimmedFecha.length()==9) trimmedFecha = "0"+trimmedFecha;

			 return trimmedFecha.trim();
		}
		
		
	}
	/**
	 * With mas3, each side's goal count becomes one character: 0, 1 or 2 as digits, and anything
	 * above 2 as M, so 3 and 1 give "M1". Without it, the usual 1, X or 2 sign is returned.
	 */
	public static String getSigno(int local, int visitante, boolean mas3) {
		if (mas3) {
			String result = "";
			if (local > 2) {
				result += "M";
			} else { 
				result += String.valueOf(local);
			}
			if (visitante > 2) {
				result += "M";
			} else { 
				result += String.valueOf(visitante);
			}
			return result;
		} else {
			if (local > visitante) return "1"; 
			if (local < visitante) return "2";
			return "X";
		}
	}
	public Date[] inicio;
	public String getDia(int i) {
		return dia[i];
	}
	
	/**
	 * The start date is corrected first, then the day text, then the start time, and last the read
	 * marks are reloaded, because the match ID used for the Storage key depends on inicio.
	 */
	public void setDia(int i, String diaNuevo, Date inicioNuevo, String from) {
		// Si la fecha de la quiniela es superior en mas de 5 dias 
		if(this.fecha != null && inicio[i] != null) {
			// Whole days are computed by integer division. A quiniela fecha 7 days after the
			// stored start gives 7 > 5, so the start is reset to fecha; 5 days and 23 hours gives
			// 5 and is kept. This check uses the old inicio, before inicioNuevo is applied.
			if( (this.fecha.getTime() - inicio[i].getTime()) / (MIN * 60 * 24) > 5) {
				inicio[i] = this.fecha;
			}
		}
		
		//Evitamos sobreescribir una fecha buena con una mala
		if (this.dia[i] != null) {
			// A shorter day text is taken as less detailed and rejected. The early return also
			// skips the inicio update and the comment reload.
			if (diaNuevo.length()<dia[i].length()) {
				return;
			}
		}
		
		if (!diaNuevo.equals(dia[i])) {
			if (i == 0)
			Log.d(TAG, "[DATA] Cambiando el dia " + dia[i] + " -> " + diaNuevo + " (" + from +")");
			dia[i] = diaNuevo;
		}
		
		if (inicioNuevo != null) {
			inicio[i] = inicioNuevo;
		}
		
		
		// The match ID is taken after inicio may have changed, so the read mark is loaded under
		// the current start time.
		String matchID = Data.getMatchID(homeTeam[i], awayTeam[i], inicio[i]);
		String quinielaID = getQuinielaKey();
		
		lastCommentRead[i] = Storage.read("C_" + matchID,0L).longValue();
		lastCommentReadGlobal = Storage.read("C_" + quinielaID,0L).longValue();
	}
	
	public String getResultado(int i) {
		return resultado[i];
	}
	
	/**
	 * Scores of sides marked as qualified are wrapped in bold and underline. For "2-1" with only
	 * the home side qualified, the result is "<b><u>2</u></b> -1&nbsp;". Strings without a dash,
	 * or with no side qualified, are returned raw.
	 */
	public String getResultadoHtml(int i) {
		if (resultado[i] == null) return "";
		
		String resultadoStr = resultado[i];
		if (resultadoStr.contains("-")) {
			if (homeClasificado[i] || awayClasificado[i]) {
				String[] split = resultado[i].split("-");
				resultadoStr = (homeClasificado[i]  ? "<b><u>" + split[0].trim() + "</u></b> " : "" + split[0]) + "-";
				
				resultadoStr += awayClasificado[i] ? " <b><u>" + split[1].trim() + "</u></b>" : split[1];
				
				resultadoStr += "&nbsp;";
			Log.i(TAG, "[ELIM] resultado_html set: "+ resultadoStr);
			}
		}
		return resultadoStr;
	}
	/**
	 * Returns false only for a null result, which also clears the sign; any non-null result
	 * returns true.
	 */
	public boolean setResult(int i, String resultado) {
		int[] despues = getResultadoInt(resultado);
		
		this.resultado[i] = resultado;
		
		
		if (resultado == null) {
			setSigno(null, i);
			return false;
		}
		
		// A non-null result whose scores cannot be parsed gives {-1, -1}, which counts as equal,
		// so the sign becomes X.
		if (despues[0] > despues[1]) {
			setSigno("1", i);
		} 
		if (despues[0] == despues[1]) setSigno("X", i);
		if (despues[0] < despues[1]) {
			setSigno("2", i);
		}
		
		// Position 14 is the fifteenth match. Its 1/X/2 sign is replaced by the two-character goal
		// code from setSignoQG, so "3-1" first gives "1" and then "M1".
		if (i == 14) {
			setSignoQG(despues[0],despues[1], i);
			Log.i(TAG, "[P15] Pleno al 15: "+ getSigno(i));
		}
		
		
		return true;
	}
	
	/**
	 * Scans the whole homeTeam and awayTeam arrays, all SIZE entries as allocated, so it returns
	 * true only when every slot holds both team names.
	 */
	public boolean isValid() {
		for (String home:homeTeam) {
			if (home == null) return false;
		}
		
		for (String away:awayTeam) {
			if (away == null) return false;
		}
		
		return true;
	}
	
	private boolean loaded;
	public void markLoaded() {
		this.loaded = true;
	}
	
	public void markNotLoaded() {
		this.loaded = false;
	}
	
	public boolean isLoaded() {
		return this.loaded;
	}
	
	
	/**
	 * Actualiza el signo de un partido
	 * @param signoS
	 * @param i
	 */
	public void setSigno(String signoS, int i) {
		signo[i] = signoS;
		
		// Any change, including clearing the sign to null, refreshes lastUpdated, which feeds
		// isOutdated and getLastUpdated.
		lastUpdated = System.currentTimeMillis();
	}
	
	/**
	 * Builds the same code as getSigno(local, visitante, true): (2, 4) gives "2M". A negative
	 * count adds nothing, so an unparsable result of (-1, -1) gives "".
	 */
	public void setSignoQG(int local, int visitante, int i) {
		String signoS = "";
		
		if (local == 0) signoS += "0"; 
		if (local == 1) signoS += "1";
		if (local == 2) signoS += "2";
		if (local > 2) signoS += "M";
		if (visitante == 0) signoS += "0"; 
		if (visitante == 1) signoS += "1";
		if (visitante == 2) signoS += "2";
		if (visitante > 2) signoS += "M";
		
		setSigno(signoS,  i);
	}
	
	public String getSigno(int i) {
		return signo[i];
	}
	/**
	 * Ponemos estado al partido
	 * F = Finalizado
	 * 45'
	 * Pr = Prórroga
	 * D = Descanso
	 * @param i
	 * @param statusS
	 */
	public void setStatus(int i, String statusS) {

		//Cambios de status
		if ("FT".equals(statusS))statusS = "F";
		if ("AET".equals(statusS))statusS = "F";			
		if ("AP".equals(statusS))statusS = "F";
		if ("HT".equals(statusS))statusS = "D";
		if ("ET".equals(statusS))statusS = "Pr";
		if ("1H".equals(statusS))statusS = "1P";	
		if ("2H".equals(statusS))statusS = "2P";

		// The feed codes FT, AET and AP all become F, HT becomes D, ET becomes Pr, and 1H and 2H
		// become 1P and 2P. status keeps this mapped value, while statusSimp also converts a
		// minute into a phase.
		status[i] = statusS;
		statusSimp[i] = statusS;
		
		if (statusS != null) {
			// Minute statuses lose their apostrophe, and any stoppage time after '+' is dropped:
			// "45+2'" becomes 45, which is 1P, and "67'" becomes 2P. Text that is not a number
			// keeps the apostrophe-free value.
			if (statusS.contains("'")){
				statusSimp[i] = statusSimp[i].replace("'", "");
				if (statusSimp[i].contains("+")) {
					statusSimp[i] = statusSimp[i].split("\\+")[0];
				}
				
				try {
					
					// Minute 0 up to 45 gives 1P, 46 to 90 gives 2P, and above 90 gives Pr. The
					// minute is also stored in minutes[i].
					int minuto = Integer.parseInt(statusSimp[i]);
		
					if (minuto >= 0) 	statusSimp[i] = "1P";		
					if (minuto > 45) 	statusSimp[i] = "2P";
					if (minuto > 90) 	statusSimp[i] = "Pr";
					if (minuto > -1)	minutes[i] = minuto;
					
				} catch (NumberFormatException e){
					
				}
			}
		}
		lastUpdated = System.currentTimeMillis();
	}
	
	public String getStatus(int i) {
		return status[i];
	}
	
	/**
	 * 
	 * @return True si los datos no se han actualizado desde hace 5 minutos
	 */
	public boolean isOutdated() {
		// 300000 ms is 5 minutes. When lastUpdated is 0, the round always counts as outdated.
		long now = System.currentTimeMillis();
		return (now - lastUpdated) > 300000;
	}
	
	/**
	 * A position counts as live in two cases. The first is an active status (not empty, not a
	 * clock time, not terminal) with a start inside the last 3 hours. The second is any start
	 * inside the last 2 hours, even with status F. The Set counts each position once. Without live
	 * matches it returns the earliest future start, or "No Date".
	 */
	public String nextDate() {
		Date now = new Date();

		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.setTime(now);
		twoHoursAgo.add(Calendar.HOUR, -2);
		
		Calendar threeHoursAgo = Calendar.getInstance();
		threeHoursAgo.setTime(now);
		threeHoursAgo.add(Calendar.HOUR, -3);
		
		// Decide if is live or not
		Date proximaFecha = null;
		Set<Integer> live = new HashSet<Integer>();
		for (int i = 0; i < dataLength; i++) {
			// Add if live
			if (statusSimp[i] != null) {
				if ( !"".equals(statusSimp[i]) ) {
					// A status containing ':' is a scheduled kick-off time, not a match in play.
					if (!statusSimp[i].contains(":") ) {
						if (!"F".equals(statusSimp[i])) {
							if (!"Postp.".equals(statusSimp[i])) { 
								if (!"Canc.".equals(statusSimp[i])) { 
									if (!"AAW".equals(statusSimp[i])) { 
										if (!"Aband.".equals(statusSimp[i])) { 

											// A match with such a status but no start date is
											// not counted here.
											if (inicio[i] != null && inicio[i].before(now)) {
												// A match with an active status that started more
												// than 3 hours ago is not counted here.
												if (inicio[i].after(threeHoursAgo.getTime())) {
													live.add(i);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Add if starting soon
			// Set proximaFecha
			if (inicio[i] != null) {
				
				if (inicio[i].before(now)) {
					if (inicio[i].after(twoHoursAgo.getTime())) {
						live.add(i);
					}
				}
				
				//Buscamos la siguiente fecha
				if (inicio[i].after(now) && proximaFecha == null) {
					proximaFecha = inicio[i];
				} else if (inicio[i].after(now) && proximaFecha != null) {
					if (proximaFecha.after(inicio[i])) {
						proximaFecha = inicio[i];
					}
				}
			}
		}
		
		// Example: one match in its second half and one that kicked off 30 minutes ago gives
		// "Live: 2".
		if (!live.isEmpty()) {
			return "Live: " + live.size();
		} else if (proximaFecha == null) {
			return "No Date";
		} else {
			return TimeUtils.DiaHoraMinutoShort(proximaFecha);
		}
	}
	
	/**
	 * Uses the same live rules as nextDate but returns 0 at the first live match. Otherwise it
	 * returns the milliseconds until the earliest future start.
	 */
	public long timeToLive() {
		
		Date now = new Date();

		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.setTime(now);
		twoHoursAgo.add(Calendar.HOUR, -2);
		
		Calendar threeHoursAgo = Calendar.getInstance();
		threeHoursAgo.setTime(now);
		threeHoursAgo.add(Calendar.HOUR, -3);
		
		// Decide if is live or not
		Date proximaFecha = null;
		for (int i = 0; i < dataLength; i++) {
			// Add if live
			if (statusSimp[i] != null) {
				if ( !"".equals(statusSimp[i]) ) {
					if (!statusSimp[i].contains(":") ) {
						if (!"F".equals(statusSimp[i])) {
							if (!"Postp.".equals(statusSimp[i])) { 
								if (!"Canc.".equals(statusSimp[i])) { 
									if (!"AAW".equals(statusSimp[i])) { 
										if (!"Aband.".equals(statusSimp[i])) { 

											if (inicio[i] != null && inicio[i].before(now)) {
												if (inicio[i].after(threeHoursAgo.getTime())) {
													return 0;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Add if starting soon
			// Set proximaFecha
			if (inicio[i] != null) {
				
				if (inicio[i].before(now)) {
					if (inicio[i].after(twoHoursAgo.getTime())) {
						return 0;
					}
				}
				
				//Buscamos la siguiente fecha
				if (inicio[i].after(now) && proximaFecha == null) {
					proximaFecha = inicio[i];
				} else if (inicio[i].after(now) && proximaFecha != null) {
					if (proximaFecha.after(inicio[i])) {
						proximaFecha = inicio[i];
					}
				}
			}
		}
	
		if (proximaFecha == null) {
			// Integer.MAX_VALUE milliseconds is about 24.8 days, which stands for no upcoming
			// start.
			return Integer.MAX_VALUE;
		}
	
		
		// A fresh Date is taken here, so the result is measured slightly later than the loop's
		// now.
		return proximaFecha.getTime() - new Date().getTime();
	}
	
	public static long PARTIDO_EN_JUEGO = 0; 
	public static long ERROR = -1;
	/**
	 * Returns PARTIDO_EN_JUEGO (0) for an active status whatever the start time. Otherwise it
	 * decides from inicio, and returns ERROR (-1) for a null start or one that falls exactly on a
	 * window boundary.
	 */
	public long timeToLive(int i) {
		// Si el partido está en juego devolvemos 0
		if (statusSimp[i] != null) {
			// An empty status, a clock time, or a terminal status all fall through to the
			// start-time checks.
			if ( !"".equals(statusSimp[i]) ) {
				if (!statusSimp[i].contains(":") ) {
					if (!"F".equals(statusSimp[i])) {
						if (!"Postp.".equals(statusSimp[i])) { 
							if (!"Canc.".equals(statusSimp[i])) { 
								if (!"AAW".equals(statusSimp[i])) { 
									if (!"Aband.".equals(statusSimp[i])) { 
										return PARTIDO_EN_JUEGO;
									}
								}
							}
						}
					}
				}
			}
		}
		
		Date now = new Date();
		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.setTime(now);
		twoHoursAgo.add(Calendar.HOUR, -2);
		
		// Sí se ha empezado pero se debería haber acabado hace dos horas.
		if (inicio[i] != null) {
			if (inicio[i].before(now)) {
				if (inicio[i].after(twoHoursAgo.getTime())) {
					return PARTIDO_EN_JUEGO;
				} 
			}
			if (inicio[i].after(now)) {
				// For a future start this is negative: a kick-off in 10 minutes gives -600000.
				return now.getTime() - inicio[i].getTime();
			} else if (inicio[i].before(twoHoursAgo.getTime())) {
				// For a start more than 2 hours ago this is the positive number of milliseconds
				// beyond that 2-hour window.
				return twoHoursAgo.getTime().getTime() - inicio[i].getTime();
			}
		} 
	
		return ERROR;
	}
	
	/**
	 * 
	 * @return True cuando la quiniela está en juego
	 */
	public boolean isLive() {
		
		// Uses the same rules as nextDate, stopping at the first live match. The next start it
		// tracks is only logged.
		Date now = new Date();
		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.setTime(now);
		twoHoursAgo.add(Calendar.HOUR, -2);
		
		Calendar threeHoursAgo = Calendar.getInstance();
		threeHoursAgo.setTime(now);
		threeHoursAgo.add(Calendar.HOUR, -3);
		
		// Decide if is live or not
		Date proximaFecha = null;
		// The first match with a non-final status that started within the last three hours
		// settles the result; otherwise the later matches are looked at.
		for (int i = 0; i < dataLength; i++) {
			// Add if live
			if (statusSimp[i] != null) {
				if ( !"".equals(statusSimp[i]) ) {
					if (!statusSimp[i].contains(":") ) {
						if (!"F".equals(statusSimp[i])) {
							if (!"Postp.".equals(statusSimp[i])) { 
								if (!"Canc.".equals(statusSimp[i])) { 
									if (!"AAW".equals(statusSimp[i])) { 
										if (!"Aband.".equals(statusSimp[i])) { 
											// Sí el estado del partido no están clausurados, es que o está en juego o va a empezar.
											if (inicio[i] != null && inicio[i].before(now)) {
												if (inicio[i].after(threeHoursAgo.getTime())) {
													return true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Add if starting soon
			// Set proximaFecha
			if (inicio[i] != null) {
				// Sí ha empezado pero ha empezado hace menos de 2 horas.
				if (inicio[i].before(now)) {
					if (inicio[i].after(twoHoursAgo.getTime())) {
						return true;
					} 
				}
				
				//Calculamos para saber que tardará
				if (inicio[i].after(now) && proximaFecha == null) {
					proximaFecha = inicio[i];
				} else if (inicio[i].after(now) && proximaFecha != null) {
					if (proximaFecha.after(inicio[i])) {
						proximaFecha = inicio[i];
					}
				}
			}
		}
		
		//walkeando la quiniela no hemos encontrado ningun partido cumpliendo
		if (proximaFecha != null) {
			Log.i(TAG, "[SRV] No hay partidos en juego. Próximo: " + proximaFecha.toLocaleString());
		}
		return false;
	}
	public boolean isLive(int i) {
		
		// Positions at or beyond dataLength are never live.
		if (i >= dataLength) return false;
		
		Date now = new Date();
		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.setTime(now);
		twoHoursAgo.add(Calendar.HOUR, -2);
		
		Calendar threeHoursAgo = Calendar.getInstance();
		threeHoursAgo.setTime(now);
		threeHoursAgo.add(Calendar.HOUR, -3);
		
		// Decide if is live or not

		// Add if live
		if (statusSimp[i] != null) {
			if ( !"".equals(statusSimp[i]) ) {
				if (!statusSimp[i].contains(":") ) {
					if (!"F".equals(statusSimp[i])) {
						if (!"Postp.".equals(statusSimp[i])) { 
							if (!"Canc.".equals(statusSimp[i])) { 
								if (!"AAW".equals(statusSimp[i])) { 
									if (!"Aband.".equals(statusSimp[i])) { 
										// Sí el estado del partido no están clausurados, es que o está en juego o va a empezar.
										if (inicio[i].before(now)) {
											// With an active status, the 3-hour window alone
											// decides the result, and the 2-hour start rule below
											// is not reached.
											if (inicio[i].after(threeHoursAgo.getTime())) {
												return true;
											}
										}
										return false;
									}
								}
							}
						}
					}
				}
			}
		}

		// Reached only when the status is empty, a clock time or terminal: a start within the last
		// 2 hours still counts as live.
		if (inicio[i] != null) {
			// Sí ha empezado pero ha empezado hace menos de 2 horas.
			if (inicio[i].before(now)) {
				if (inicio[i].after(twoHoursAgo.getTime())) {
					return true;
				} 
			}
		}

		return false;
	}
	
	/**
	 * Splits the current matches into three counts. Live means an active status, with no start or
	 * a start within 3 hours. Stuck means an active status but a start more than 3 hours ago. Soon
	 * means no active status but a start within 2 hours. liveStr is built only to tell whether
	 * anything was found.
	 */
	public String getLiveInfo() {
		Date now = new Date();
		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.setTime(now);
		twoHoursAgo.add(Calendar.HOUR, -2);
		
		Calendar threeHoursAgo = Calendar.getInstance();
		threeHoursAgo.setTime(now);
		threeHoursAgo.add(Calendar.HOUR, -3);
		
		// Decide if is live or not
		Date proximaFecha = null;
		String liveStr = "";
		int liveCount 	 = 0;
		int soonCount 	 = 0;
		int stuckCount 	 = 0; // No se por que no ha acabado
		for (int i = 0; i < dataLength; i++) {
			
			boolean isLive = false; 
			// Add if live
			if (statusSimp[i] != null) {
				
				if ( !"".equals(statusSimp[i]) ) {
					if (!statusSimp[i].contains(":") ) {
						if (!"F".equals(statusSimp[i])) {
							if (!"Postp.".equals(statusSimp[i])) { 
								if (!"Canc.".equals(statusSimp[i])) { 
									if (!"AAW".equals(statusSimp[i])) { 
										if (!"Aband.".equals(statusSimp[i])) { 
											// Si el partido está en juego o puede estar en juego aseguramos
											if (!"".equals(liveStr)) liveStr+=" ";
											liveStr +=Data.reduceName(homeTeam[i]) + "-" + Data.reduceName(awayTeam[i]) + "("+statusSimp[i] +")";
											
											isLive = true;
											
											// An active status with a null start counts as live,
											// not stuck.
											if (inicio[i]!= null && inicio[i].before(threeHoursAgo.getTime())) {
												
												stuckCount++;
											} else {
												liveCount++;

											}
											
										}
									}
								}
							}
						}
					}
				}
			}
			// Add if starting soon
			// Set proximaFecha
			if (inicio[i] != null) {
				//El partido se está jugando
				if (inicio[i].before(now)) {
					// isLive stops a match that was already counted from an active status from
					// being counted again as soon.
					if (inicio[i].after(twoHoursAgo.getTime()) && !isLive) {
						if (!"".equals(liveStr)) liveStr+=" ";
						liveStr +=Data.reduceName(homeTeam[i]) + "-" + Data.reduceName(awayTeam[i]) + "("+TimeUtils.HoraMinuto(inicio[i]) +")";
						
						soonCount++;
					} 
				}
				
				//Buscamos la siguiente fecha
				if (inicio[i].after(now) && proximaFecha == null) {
					proximaFecha = inicio[i];
				} else if (inicio[i].after(now) && proximaFecha != null) {
					if (proximaFecha.after(inicio[i])) {
						proximaFecha = inicio[i];
					}
				}
			}
		}
		
		// With nothing live, today's next start is shown as HH:mm when TimeUtils reports it as
		// "HOY", and other days use the short day-and-time form. "---" means nothing live and no
		// future start.
		if (proximaFecha != null &&"".equals(liveStr)) {
			if ("HOY".equals(TimeUtils.getDiaRelativoHumanReadable(proximaFecha))) {
				return TimeUtils.HoraMinuto(proximaFecha);
			} else {
				return TimeUtils.DiaHoraMinutoShort(proximaFecha);
			}
		} else if (proximaFecha == null &&"".equals(liveStr)) {
			return "---";
		} else {
			
			String numStr = "";
			
			// Only non-zero counts appear, separated by spaces, for example "Live: 2 Stuck: 1".
			if (liveCount > 0) numStr += "Live: " + liveCount;
			
			if (soonCount > 0) {
				if (!numStr.isEmpty()) numStr += " ";
				numStr += "Soon: " + soonCount;
			}
			
			if (stuckCount > 0) {
				if (!numStr.isEmpty()) numStr += " ";
				numStr += "Stuck: " + stuckCount;
			}
			
			return numStr;
		}
	}
	public Venue[] venues;
	/**
	 * A venue is live from 1 hour before to 3 hours after a start of any match played at it, with
	 * both ends excluded. Venues are matched by id, and null entries are skipped.
	 */
	public boolean isVenueLive(Venue v) {
		for (int i= 0; i < this.dataLength; i++) {
			if (this.venues[i] == null || v == null) continue;
			if (this.venues[i].id.equals(v.id)) {
				if (inicio[i] != null) {
					Calendar start = Calendar.getInstance();
					start.setTime(this.inicio[i]);
					start.add(Calendar.HOUR,-1);
					Calendar expiration = Calendar.getInstance();
					expiration.setTime(this.inicio[i]);
					expiration.add(Calendar.HOUR, 3);
					Calendar now = Calendar.getInstance();
					now.setTime(new Date());
					
					if (now.after(start) && now.before(expiration)) {
						Log.d(TAG, "[LOCATION] Venue " + v.name + " is live [" + sdf.format(inicio[i]) + "]");
						return true;
					} else {
						Log.d(TAG, "[LOCATION] Venue " + v.name + " is not live [" + sdf.format(inicio[i]) + "]");
					}
				}			
			}		
		}
		
		return false;
	}
	/**
	 * Allocates every per-match array at SIZE and starts the round empty, unscrutinised, unloaded
	 * and never updated. sdf formats HH:mm for getLastUpdated and the venue logs.
	 */
	public QuinielaData() {
		comp = new Competition[SIZE];
		id = new String[SIZE];
		homeTeam = new String[SIZE];
		awayTeam = new String[SIZE];
		dia = new String[SIZE];
		resultado = new String[SIZE];
		homeClasificado = new boolean[SIZE];
		awayClasificado = new boolean[SIZE];
		categoria = new String[SIZE];
		acertantes = new String[SIZE];
		premio = new String[SIZE];
		status = new String[SIZE]; 
		minutes = new int[SIZE];
		statusSimp = new String[SIZE]; 
		tv = new String[SIZE];
		inicio = new Date[SIZE];
		perc1 = new double[SIZE];
		percX = new double[SIZE];
		perc2 = new double[SIZE];
		percLAE1 = new double[SIZE];
		percLAEX = new double[SIZE];
		percLAE2 = new double[SIZE];
		lastCommentRead = new long[SIZE];
		lastComment = new long[SIZE];
		porcentajes = new boolean[SIZE];
		venues = new Venue[SIZE];
		matched = new boolean[SIZE];
		type = new String[SIZE]; 
		historicalResultList = new HistoricalResultsList[SIZE];
		finished = false;
		lastUpdated = 0;
		partidos = 0;
		boletos = new HashMap<String, Boleto>();
		bestCol = new HashMap<String, String>();
		pendingChanges = new CopyOnWriteArrayList<QuinielaChange>();
		estadoEscrutinio = QUINIELA_VACIA;
		sdf = new SimpleDateFormat("HH:mm");
		signo = new String[SIZE];
		loaded = false;
		
		// Java already zero-fills new arrays, so this loop sets values equal to the defaults.
		for (int i = 0; i < SIZE; i++) {
			matched[i] = false;
			lastCommentRead[i] = 0;
			lastComment[i] = 0;
			homeClasificado[i] = false;
			awayClasificado[i] = false;
		}
		
		lastCommentReadGlobal = 0;
		lastCommentGlobal = 0;
	
	}
	
	SimpleDateFormat sdf;
	
	/**
	 * ELIGE8 boletos are the ones getSortedElige8 returns; they are included here only when
	 * includeElige8 is set. Hits are recalculated on every call, before sorting.
	 */
	public ArrayList<Boleto> getSortedBoletos(boolean includeElige8) {
		// Each ticket included gets its hit count recalculated, so the order reflects the current
		// signs.
		ArrayList<Boleto> boletosOrdenados = new ArrayList<Boleto>();
		
		for (Boleto b:boletos.values()) {
			if (!includeElige8) {
				if (b.tipo == Boleto.ELIGE8) continue;
			} 
			b.calculateAciertos();
			boletosOrdenados.add(b);
		}
		
		// The order comes from Boleto's own compareTo.
		Collections.sort(boletosOrdenados);
		
		return boletosOrdenados;
	}
	
	/**
	 * The ELIGE8 tickets only, with hits recalculated and sorted by Boleto's natural order.
	 */
	public ArrayList<Boleto> getSortedElige8() {
		ArrayList<Boleto> boletosOrdenados = new ArrayList<Boleto>();
		
		for (Boleto b:boletos.values()) {
			if (b.tipo == Boleto.ELIGE8) {
				b.calculateAciertos();
				boletosOrdenados.add(b);
			}
		}
		
		Collections.sort(boletosOrdenados);
		
		return boletosOrdenados;
	}
	
	public String[] getBoletosNames() {
		// Names come in HashMap iteration order, which is unspecified and may differ from one call
		// to the next.
		String[] names = new String[boletos.size()];
		Iterator<String> it = boletos.keySet().iterator();
		int i=0;
		while (it.hasNext()) {
			names[i] = it.next();
			i++;
		}
		return names;
	}
	
	public Boleto getBoleto(String nombre) {
		return boletos.get(nombre);
	}
	
	/**
	 * An unknown ticket name gives {0, 0}.
	 */
	public int[] aciertosSi(String nombreBoleto, String signo, int pos) {
		Boleto b = boletos.get(nombreBoleto);
		if (b == null) {
			return new int[] {0, 0};
		}
		return aciertosSi(b, signo, pos);
	}
	
	/**
	 * Evaluates a "what if" case: match pos is forced to the given sign, and the other matches
	 * keep their current signs. Returns the best hit count over the ticket's columns, together
	 * with how many columns reach it.
	 */
	public int[] aciertosSi(Boleto b, String signo, int pos) {

		int global = 0;
		int quedan = 0;
		
		String quiniela = b.getQuiniela();
		// Reduced tickets are expanded into their full list of columns before scoring.
		if (Data.isReducida(quiniela)) {
			quiniela = Data.getColumnasReducida(quiniela);
		}
		
		// Columns are separated by '~', and each column's per-match marks by '-'.
		String[] quinielas = quiniela.split("~");
			
		for (String quinielaIteration:quinielas) {
			int aciertos = 0;

			// The limit of -1 keeps trailing empty marks, so a column still has 14 entries when
			// its last marks are blank.
			String[] splitted = quinielaIteration.split("-",-1);
			
			// Only the first 14 matches are scored; the fifteenth is ignored. A column with fewer
			// than 14 marks scores 0.
			if (splitted.length >= 14) {
				for (int i = 0; i < 14; i++) {
					String state = getSigno(i);
					String signoSi;
					
					// A mark counts as a hit when it contains the sign, so a multiple mark such as
					// "1X" hits both 1 and X.
					if (i == pos) {
						signoSi = signo;
					} else {
						signoSi = state;
					}
					if (signoSi != null && !signoSi.isEmpty())
						if (splitted[i].contains(signoSi)) aciertos++;
				}
			} else {
				aciertos = 0;
			}
			// Example: columns with 10, 12 and 12 hits give global 10 and quedan 1, then 12 and 1,
			// then 12 and 2, so the result is {12, 2}. A ticket with no hits at all counts every
			// column, since 0 equals the starting global.
			if (aciertos > global) {
				global = aciertos; 
				quedan = 1;
			} else if (aciertos == global) {
				quedan++;
			}
		}
				
		int[] possibles = new int[2];
		possibles[0] = global;
		possibles[1] = quedan;
		
		return possibles;
	}
	
	/**
	 * Formats lastUpdated as HH:mm, or returns "" when it was never set.
	 */
	public String getLastUpdated() {
		String updated = "";
		if (lastUpdated == 0) 
			updated = "";
		else {
			Date d = new Date();
			d.setTime(lastUpdated);
			updated = sdf.format(d);
		}
		
		return updated;
	}
	
	@Override
	public int compareTo(QuinielaData another) {
		
		// A null fecha on this instance sorts first, before the other side is checked. A null
		// other, or one with a null fecha, sorts after.
		if (fecha == null) return -1;
		if (another == null) return 1;
		if (another.fecha == null) return 1;

		if (another.fecha.before(fecha))  return 1;
		if (another.fecha.after(fecha)) return -1;
		
		return 0;
	}
	
	/**
	 * A synchronized list of pending changes
	 */

	public CopyOnWriteArrayList<QuinielaChange> pendingChanges;
	
	/**
	 * The pending changes form a FIFO queue: addChange appends and getChange takes the oldest.
	 */
	public synchronized boolean hasMoreChanges() {
		return pendingChanges.size() > 0;
	}
	
	/**
	 * Returns null when the queue is empty. The synchronized read-then-remove keeps two callers
	 * from taking the same change.
	 */
	public synchronized QuinielaChange getChange() {
		QuinielaChange change = null;
		if (!pendingChanges.isEmpty()) {
			change = pendingChanges.get(0);
			pendingChanges.remove(0);
		}
		return change;
	}
	
	/** Escrutinio 
	 * 0 - Quiniela vacía
	 * 1 - Quiniela sin escrutar
	 * 2 - Quiniela escrutada
	 */
	public int estadoEscrutinio; 
	public int getEscrutinio() {
		return estadoEscrutinio;
	}
	public void setEscrutinio(boolean escrutada) {
		if (escrutada) {
			estadoEscrutinio = QuinielaData.ESCRUTADO;
		} else {
			estadoEscrutinio = QuinielaData.NO_ESCRUTADO;
		}
	}
	
	/**
	 * Add a change into the pending change list
	 */
	public synchronized void addChange(QuinielaChange change) {
		Log.i(TAG, "Add Change");
		pendingChanges.add(change);
		
	}
	
	/**
	 * Writes the round row first, then one row per used match among the first 15 positions, then
	 * the jackpot. The prize lists are stored as '|'-joined text.
	 */
	public void save(Context context) {
		
		DBAdapter db = Data.getDBAdapter(context);
		
		StringBuilder sbCategoria = new StringBuilder();
		StringBuilder sbAcertantes = new StringBuilder();
		StringBuilder sbPremios = new StringBuilder();
		
		// Null entries are skipped. setData splits the text back into slots from 0 upwards, so a
		// null gap in the middle is not kept on reload.
		for (String cat:categoria) {
			if (cat == null) continue;
			if (sbCategoria.length()>0)sbCategoria.append("|");
			sbCategoria.append(cat);
		}
		
		for (String premi:premio) {
			if (premi == null) continue;
			if (sbPremios.length()>0)sbPremios.append("|");
			sbPremios.append(premi);
		}
		
		for (String acert:acertantes) {
			if (acert == null) continue;
			if (sbAcertantes.length()>0)sbAcertantes.append("|");
			sbAcertantes.append(acert);
		}

		db.insertQuiniela(this.fecha,
				this.fechaStr,
				this.QuiniID,
				sbCategoria.toString(),
				sbAcertantes.toString(),
				sbPremios.toString());
		
		
		
		// Positions are stored as order i + 1, which is 1 to 15; addMatch turns them back into
		// index order - 1.
		for (int i= 0; i < 15; i++) {
			if ( this.homeTeam[i]== null || this.awayTeam[i] == null) continue;
			
			// A missing competition is inferred from the team names and kept on this object as
			// well as saved.
			if (this.comp[i]== null) {
				this.comp[i] = Competition.getCompetitionFromTeams(this.homeTeam[i], this.awayTeam[i]);
			} 
			
			String compType = null;
			if (this.comp[i] != null) {
				// UNKNOWN is stored as a null type.
				if (this.comp[i] != Competition.UNKNOWN) {
					compType = this.comp[i].shortName;
				} 
			}
			
			db.insertPartido(this.fecha, i+1, 
					this.homeTeam[i], 
					this.awayTeam[i],
					this.resultado[i],
					this.signo[i],
					this.inicio[i],
					this.dia[i],
					this.status[i],
					compType,
					this.id[i],
					this.perc1[i],
					this.percX[i],
					this.perc2[i],
					this.tv[i]);
			
		}
		
		// A null jackpot deletes any stored one, so the database matches the object.
		if (this.bote != null) {
			db.insertBote(this.fecha, this.bote);
		} else {
			db.removeBote(this.fecha);
		}

	}
	
	/**
	 * The order -1 makes the other addMatch read the position from the cursor's "orden" column.
	 */
	public void addMatch(Cursor cursor) {
		addMatch(cursor, -1);
	}
	
	/**
	 * Returns true only when the row belonged to this round and was copied. Any exception is
	 * swallowed and gives false, and fields assigned before the failure stay changed.
	 */
	public boolean addMatch(Cursor cursor, int order) {
		boolean addOk = false;
		
		try  {

			SimpleDateFormat sdf_= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
			SimpleDateFormat sdf_date= new SimpleDateFormat("ddMMyyyy");
	
			Date quiniela = null;
			String quinielaStr = cursor.getString(cursor.getColumnIndexOrThrow("quiniela"));
			
			// Si no se indica el orden, se lee del cursor
			if (order < 0) {
				order = cursor.getInt(cursor.getColumnIndexOrThrow("orden"));
			} 
			
			// "noquini", or an unparsable date, leaves quiniela null. Such a row is accepted only
			// by a round whose fecha is also null.
			if (!"noquini".equals(quinielaStr)) {
				try {
					quiniela = sdf_date.parse(quinielaStr);
				} catch (ParseException e) {
					Log.d(TAG, "[READ] Error parseando Quiniela (" + sdf_date.toPattern() +"): "+ quinielaStr);
				}
			}
			
			// Rows dated for another round are ignored. Orders outside 1 to SIZE-1 are ignored as
			// well.
			if ((quiniela != null && quiniela.equals(this.fecha))
					||(quiniela == null && this.fecha == null))
			if (order > 0 && order < SIZE ) {
				int i = order -1;
				
				homeTeam[i] = cursor.getString(cursor.getColumnIndexOrThrow("home"));
				awayTeam[i] = cursor.getString(cursor.getColumnIndexOrThrow("away"));
				resultado[i] = cursor.getString(cursor.getColumnIndexOrThrow("result"));
				
				signo[i] = cursor.getString(cursor.getColumnIndexOrThrow("sign"));
				String cuandoStr = cursor.getString(cursor.getColumnIndexOrThrow("whenstr"));
				
				// date
				if (cursor.getColumnIndex("cuando") >= 0) {
					String cuando = cursor.getString(cursor.getColumnIndexOrThrow("cuando"));
					Date fecha = null;
					if (cuando != null) {
						try {
							fecha = sdf_.parse(cuando);
						} catch (ParseException e) {
							Log.i(TAG, "[READ] Error parsing match date (" + sdf_.toPattern() +"): " + cuando);
						}
					}
					setDia(i, cuandoStr, fecha, "DB");
				}
				
				status[i] = cursor.getString(cursor.getColumnIndexOrThrow("status"));
				
				statusSimp[i] = status[i];
				
				if (statusSimp[i] != null) { 
					if (statusSimp[i].contains("'")) {
						statusSimp[i] = statusSimp[i].replace("'", "");
						if (statusSimp[i].contains("+")) {
							statusSimp[i] = statusSimp[i].split("\\+")[0];
						}
						 
						try {
							
							int minuto = Integer.parseInt(statusSimp[i]);
				
							// The same minute-to-phase rules as setStatus, except that minute 0 is
							// left as "0" here, not turned into 1P.
							if (minuto > 0 ) 	statusSimp[i] = "1P";		
							if (minuto > 45) 	statusSimp[i] = "2P";
							if (minuto > 90) 	statusSimp[i] = "Pr";
							
							minutes[i] = minuto;
							
						} catch (NumberFormatException e){
						} 
					}
				}
				//detail_comp
				comp[i] = Competition.getCompetition(cursor.getString(cursor.getColumnIndexOrThrow("detail_comp")));
				// A competition code that cannot be resolved falls back to inferring it from the
				// team names.
				if (comp[i] == Competition.UNKNOWN) {
					comp[i] = Competition.getCompetitionFromTeams(homeTeam[i], awayTeam[i]);
				} 

				id[i] = cursor.getString(cursor.getColumnIndexOrThrow("detail_id"));
				perc1[i] = cursor.getDouble(cursor.getColumnIndexOrThrow("p1"));
				// NaN shares become 0 so that the sums below and the products in
				// getColumnProbability stay numeric.
				if (Double.isNaN(perc1[i])) perc1[i] = 0;
				
				percX[i] = cursor.getDouble(cursor.getColumnIndexOrThrow("pX"));
				if (Double.isNaN(percX[i])) percX[i] = 0;
	
				perc2[i] = cursor.getDouble(cursor.getColumnIndexOrThrow("p2"));
				if (Double.isNaN(perc2[i])) perc2[i] = 0;
				
				// Example: shares of 0.45, 0.30 and 0.25 add up to 1.0, so porcentajes is set.
				// Shares that are all 0 leave it unchanged.
				double sum = (perc1[i] + percX[i] + perc2[i]);
				
				if (!Double.isNaN(sum))
					if (sum > 0.5) {
						porcentajes[i] = true;
					}

				tv[i] = cursor.getString(cursor.getColumnIndexOrThrow("tv"));

				// The match ID is computed after setDia may have set inicio, so the read mark uses
				// the current start time.
				String matchID = Data.getMatchID(homeTeam[i], awayTeam[i], inicio[i]);
				lastCommentRead[i] = Storage.read("C_" + matchID,0L);
				addOk = true;
			}
		} catch (Exception e) {
		}
		
		return addOk;
	}
	
	/**
	 * Loads the round-level columns. It must run before addMatch, because addMatch accepts only
	 * rows whose date equals the fecha set here. Every exception is swallowed, leaving the fields
	 * read so far in place.
	 */
	public void setData (Cursor cursor) {
		
		try {
			SimpleDateFormat sdf_= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
			SimpleDateFormat sdf_date= new SimpleDateFormat("ddMMyyyy");
		
			String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
			QuiniID = cursor.getString(cursor.getColumnIndexOrThrow("id"));
			
			Log.i(TAG, "[SETQUINIELA] Recuperando ID: " + this.QuiniID);
			
			String last_updated = cursor.getString(cursor.getColumnIndexOrThrow("last_updated"));
			
			fechaStr = cursor.getString(cursor.getColumnIndexOrThrow("fechastr"));
			jornada = date;
			
			try {
				// A date that cannot be parsed leaves fecha as it was, which is null on a fresh
				// instance.
				this.fecha = sdf_date.parse(this.jornada);
			} catch (ParseException e) {
				Log.e(TAG, "ASD Error parseando fecha: [" + this.jornada + "]");
			}
			
					
			try {
				lastUpdated = sdf_.parse(last_updated).getTime();
				Log.i(TAG, "ASD Loading data. Last Updated:" + (new Date(lastUpdated).toString()) );
			} catch (ParseException e) {
				Log.e(TAG, "ASD Error parseando lastUpdated: " + date);
			}
			
			String categoriaStr = cursor.getString(cursor.getColumnIndexOrThrow("categoria"));
			if (categoriaStr != null) {
				// Each '|'-separated entry fills slots from index 0 upwards, the reverse of the
				// join in save.
				String[] categoriaS = categoriaStr.split("\\|");
				for(int j=0;j<categoriaS.length;j++)
					this.categoria[j] = categoriaS[j];
			}
			
			String acertantesStr = cursor.getString(cursor.getColumnIndexOrThrow("acertantes"));
			if (acertantesStr != null) {
				String[] acertantesS = acertantesStr.split("\\|");
				for(int j=0;j<acertantesS.length;j++)
					this.acertantes[j] = acertantesS[j];
			}

			String premioStr = cursor.getString(cursor.getColumnIndexOrThrow("premio"));
			String premios[] = null;
			
			if (premioStr != null) {
				premios = premioStr.split("\\|");
				for(int j=0;j<premios.length;j++)
					this.premio[j] = premios[j];
			}
	
			
			
		} catch (Exception e){
		}
	}
	
	/**
	 * Obtiene el premio de una categoría
	 * @param col
	 * @return double
	 */
	public double getPremio(int col) {
		// Categories are stored in reverse: col 15 reads premio[0] and col 10 reads premio[5].
		String importe = this.premio[15-col];
		
		if (importe == null) return 0;
		
		try {
			// Converts Spanish money text: spaces and the euro sign are removed, '.' thousands
			// separators are dropped, and the ',' decimal becomes '.', so "1.234,56 €" becomes
			// 1234.56. A missing or unparsable amount gives 0.
			importe  = importe.replace(" ", "");
			importe  = importe.replace("€", "");
			importe  = importe.replace(".", "");
			importe  = importe.replace(",", ".");
			return Double.parseDouble(importe);
		} catch (NumberFormatException e) {
			Log.i(TAG, "Error parsing double: " + importe);
		}
		
		return 0;
	}
	
	
	/**
	 * The 15 fixtures joined by '_'. A missing team name shows up as "null".
	 */
	public String getMatches(){
		String matches = "";
		for (int i=0; i<15; i++){
			if (i>0) matches +="_";
			matches += homeTeam[i] + " - " + awayTeam[i]; 
		}
		return matches;
	}
	
	/**
	 * The sign the match would show if the home side scored once more: "1-1" gives "1", "0-1"
	 * gives "X" and "0-2" gives "2". A null or non-numeric result gives "".
	 */
	public String signoSiMarcaLocal(int posicion) {
		String signo = "";
		if (resultado[posicion] != null) {
			String goles[] = resultado[posicion].split("-");
			try {
				int local = Integer.parseInt(goles[0].trim());
				int visitante = Integer.parseInt(goles[1].trim()) ;
				local++;
				if (local > visitante) signo = "1"; 
				if (local == visitante) signo = "X";
				if (local < visitante) signo = "2"; 
			} catch (NumberFormatException e) {
				
			}
		}
		return signo;
	}
	
	/**
	 * The sign if the away side scored once more: "1-1" gives "2" and "1-0" gives "X".
	 */
	public String signoSiMarcaVisitante(int posicion) {
		String signo = "";
		if (resultado[posicion] != null) {
			String goles[] = resultado[posicion].split("-");
			try {
				int local = Integer.parseInt(goles[0].trim());
				int visitante = Integer.parseInt(goles[1].trim()) ;
				visitante++;
				if (local > visitante) signo = "1"; 
				if (local == visitante) signo = "X";
				if (local < visitante) signo = "2"; 
			} catch (NumberFormatException e) {
				
			}
		}
		return signo;
	}
	
	public String getQuinielaString() {
		String quiniela = "";
		for (int i=0; i<15; i++) {
			// Unsigned positions become '-'. Position 14's sign has two characters, so a complete
			// string is 16 characters long, not 15.
			if (getSigno(i) != null && getSigno(i).length() > 0){
				quiniela += getSigno(i);
			} else {
				quiniela += "-"; 
			}
		}
		return quiniela;
	}

	public int dataIndex() {
		int dataIndex = 0;
		
		// Counts the filled fields of the first 15 matches, up to 9 per match, which gives at most
		// 135; a higher value means more complete data.
		for (int i=0; i<15; i++) {
			if (perc1[i] > 0) {
				dataIndex++;
			}
			if(percX[i] > 0) {
				dataIndex++;
			}
			if(perc2[i] > 0) {
				dataIndex++;
			}
			if (tv[i] != null) {
				if (!"".equals(tv[i])) {
					dataIndex++;
				}
			}
			if (homeTeam[i] != null) {
				if (!"".equals(homeTeam[i])) {
					dataIndex++;
				}
			}
			if (awayTeam[i] != null) {
				if (!"".equals(awayTeam[i])) {
					dataIndex++;
				}
			}
			if (dia[i] != null) {
				if (!"".equals(dia[i])) {
					dataIndex++;
				}
			}
			if (signo[i] != null) {
				if (!"".equals(signo[i])) {
					dataIndex++;
				}
			} 
			if (resultado[i] != null) {
				if (!"".equals(resultado[i])) {
					dataIndex++;
				}
			}
		}
		
		return dataIndex;
	}
	
	public String getLongType(int i) {
		if (comp[i] != null) {
			return comp[i].longName;
		}
		return "";
	}
	
	/**
	 * Exchanges, one by one, the fields it lists at the two positions. Arrays not listed here keep
	 * their values at the old index.
	 */
	public void swap(int pos1, int pos2) {
		String id_ = this.id[pos1];
		this.id[pos1] = this.id[pos2];
		this.id[pos2] = id_;
		
		String local_ = this.homeTeam[pos1];
		this.homeTeam[pos1] = this.homeTeam[pos2];
		this.homeTeam[pos2] = local_;
		
		String visitante_ = this.awayTeam[pos1];
		this.awayTeam[pos1] = this.awayTeam[pos2];
		this.awayTeam[pos2] = visitante_;

		String dia_ = this.dia[pos1];
		this.dia[pos1] = this.dia[pos2];
		this.dia[pos2] = dia_;
		
		String signo_ = this.signo[pos1];
		this.signo[pos1] = this.signo[pos2];
		this.signo[pos2] = signo_;
		
		String resultado_ = this.resultado[pos1];
		this.resultado[pos1] = this.resultado[pos2];
		this.resultado[pos2] = resultado_;

		String status_ = this.status[pos1];
		this.status[pos1] = this.status[pos2];
		this.status[pos2] = status_;
		
		String statusSimp_ = this.statusSimp[pos1];
		this.statusSimp[pos1] = this.statusSimp[pos2];
		this.statusSimp[pos2] = statusSimp_;
		
		Date inicio_ = this.inicio[pos1];
		this.inicio[pos1] = this.inicio[pos2];
		this.inicio[pos2] = inicio_;
		
		double perc1_ = this.perc1[pos1];
		this.perc1[pos1] = this.perc1[pos2];
		this.perc1[pos2] = perc1_;
		
		double percX_ = this.percX[pos1];
		this.percX[pos1] = this.percX[pos2];
		this.percX[pos2] = percX_;
		
		double perc2_ =this.perc2[pos1];
		this.perc2[pos1] = this.perc2[pos2];
		this.perc2[pos2] = perc2_;
		
		boolean porcentajeList_ = this.porcentajes[pos1];
		this.porcentajes[pos1] = this.porcentajes[pos2];
		this.porcentajes[pos2] = porcentajeList_;
		
		boolean matched_ = this.matched[pos1];
		this.matched[pos1] = this.matched[pos2];
		this.matched[pos2] = matched_;
		
		String type_ = this.type[pos1];
		this.type[pos1] = this.type[pos2];
		this.type[pos2] = type_;
		
		Competition comp_ = this.comp[pos1];
		this.comp[pos1] = this.comp[pos2];
		this.comp[pos2] = comp_;
		
		String tv_ = this.tv[pos1];
		this.tv[pos1] = this.tv[pos2];
		this.tv[pos2] = tv_;
		
		// Comments
		
		long comment = lastComment[pos1];
		lastComment[pos1] = lastComment[pos2];
		lastComment[pos2] = comment;

		long commentRead = lastCommentRead[pos1];
		lastCommentRead[pos1] = lastCommentRead[pos2];
		lastCommentRead[pos2] = commentRead;

	}
	
	
	/**
	 * Team names must match exactly. The competition matches when equal to the stored short name,
	 * or always when that name is COPA or UNK. A null competition is treated as "", which matches
	 * matches without a comp.
	 */
	public boolean containsMatch(String local, String visitante, String competition) {
		if (local == null) return false;
		if (visitante == null) return false;
		if (competition == null) competition = "";
		for (int i = 0; i < dataLength; i++) {
			
			String competitionInt = "";
			if (this.comp[i]!=null) competitionInt = comp[i].shortName;
			
			if (local.equals(homeTeam[i]) && visitante.equals(awayTeam[i])) {
				
				if (competition.equals(competitionInt) || competitionInt.equals("COPA")||competitionInt.equals("UNK")) 
					return true;

			}
			
			// Cambiamos la ª por una a
			competitionInt = competitionInt.replace("ª", "a");
			
			// The second pass runs after 'ª' in the stored short name is replaced by 'a', so a
			// caller's "1a" matches a stored "1ª".
			if (local.equals(homeTeam[i]) && visitante.equals(awayTeam[i])) {
				if (competition.equals(competitionInt) || competitionInt.equals("COPA")||competitionInt.equals("UNK")) 
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Devolvemos la posición del partido
	 * @param local
	 * @param visitante
	 * @return pos del partido
	 */
	public int getMatchPos(String local, String visitante) {
		// Looks only at the first 15 positions and returns the first exact home/away match.
		if (local == null) return -1;
		if (visitante == null) return -1;
		for (int i = 0; i < 15; i++) {
			if (local.equals(homeTeam[i]) && visitante.equals(awayTeam[i])) return i;
		}
		return -1;
	}
	
	
	/**
	 * A match counts as started as soon as it has a non-empty result, whatever its status.
	 */
	public boolean matchStarted (int pos) {
		if (resultado[pos] == null) return false;
		if (resultado[pos].length() == 0) return false;
	
		return true;
	}
	
	
	public void remove(String local, String visitante) {
		for (int i = 0; i < dataLength; i++) {
			if (local.equals(homeTeam[i]) && visitante.equals(awayTeam[i])) {
				// The matching match is swapped to the last used slot, and dataLength shrinks so
				// that it falls outside the used range.
				swap(i,dataLength-1);
				dataLength--;
			}
		}
	}
	
	/**
	 * Decidimos si mostrar partido
	 * @param myPos
	 * @return
	 */
	public boolean show(int myPos) {
		// A matched match is always shown. An unmatched one is hidden when another matched match
		// has an equal competition; a null competition never equals one, so it stays shown.
		if (matched[myPos]) return true;

		Competition myComp = comp[myPos];
		
		for (int i = 0; i < dataLength; i++) {
			// No se muestra si otro partido de la misma competición está marcado (matched)
			if (myPos != i && comp[i] != null && comp[i].equals(myComp) && matched[i] ) return false;
		}
		
		return true;
		
	}
	/**
	 * Buscamos el equipo en toda la fase
	 * @param team
	 * @return -1 si no lo encuentra
	 */
	public int findTeam(String team) {
		// Returns the first position where the team plays, at home or away.
		if (team == null) return -1;
		for (int i= 0; i < dataLength; i++) {
			if (team.equals(homeTeam[i])) return i;
			if (team.equals(awayTeam[i])) return i;
		}
		return -1;
	}
	public void clear() {
		Log.i(TAG, "[REFRESH] Clearing data");
		// Resets only signs, results and statuses across all SIZE slots. Teams, dates, shares and
		// ticket data are kept.
		for (int i = 0; i < SIZE; i++) {
			signo[i] = null;
			resultado[i] = null;
			status[i] = null;
			statusSimp[i] = null;
		}
	}
	
	/**
	 * There are unread round comments when Data reports a non-zero latest comment newer than the
	 * read mark that setDia loaded.
	 */
	public boolean hasGlobalComments() {
		String quinielaID = getQuinielaKey();
		
		long quinielaLastComment = Data.lastComment(quinielaID);
		if (quinielaLastComment == 0) return false;
		if (quinielaLastComment > lastCommentReadGlobal) {
			return true;
		}
		return false;
	}
	
	public long lastCommentReadGlobal;	// Ultimo comentario leido
	public long lastCommentGlobal;		// Ultimo comentario
	
	/**
	 * The same rule for one match, keyed by its match ID including the start time.
	 */
	public boolean hasComments(int pos) {
		String matchID = Data.getMatchID(homeTeam[pos], awayTeam[pos], inicio[pos]);
		long lastCommentMatch = Data.lastComment(matchID);
		if (lastCommentMatch == 0) return false;
		if (lastCommentMatch > lastCommentRead[pos]) {
			return true;
		}
		return false;
	}
	
	public HistoricalResultsList historicalResultList[];
	
	
	/**
	 * Like getResultadoInt, but it defaults to {0, 0} and needs exactly two parts: "2-1" gives {2,
	 * 1} and "2-1-0" gives {0, 0}.
	 */
	public int[] goles(int pos) {
		int[] goles = new int[2];
		goles[0] = 0;
		goles[1] = 0;
		
		if (getResultado(pos)== null) return goles;
		
		String resultado_ = getResultado(pos);
		String resultadoSplit[] = resultado_.split("-");
		
		if (resultadoSplit.length != 2) return goles;

		try {
			goles[0] = Integer.parseInt(resultadoSplit[0].trim());
			goles[1] = Integer.parseInt(resultadoSplit[1].trim());
		} catch (NumberFormatException e) {
			goles[0] = 0;
			goles[1] = 0;
		}
		
		return goles;
	}
	public boolean finished;
	/**
	 * The earliest start among the used matches, or Long.MAX_VALUE when none has a start.
	 */
	public long getStartTimestamp() {
		long next = Long.MAX_VALUE;
		
		for (int i = 0; i < this.dataLength; i ++) {
			if (inicio[i] != null)
				if (inicio[i].getTime() < next)
					next = inicio[i].getTime();
		}
		
		return next;
	}
	/**
	 * Example: position 0 with teams "Alpha FC" and "Beta" gives "1. Alp-Bet". When the away name
	 * has 2 characters or fewer, it is appended with no '-' between the names.
	 */
	public String getReducedMatch(int pos) {
		if (pos < dataLength) {
			String local = (pos+1) + ". "; 
			if (homeTeam[pos].length()>2) {
				local += homeTeam[pos].replace(" ", "").replace(".", "").substring(0, 3);
			} else {
				local += homeTeam[pos].replace(" ", "").replace(".", "");
			}
			
			if (awayTeam[pos].length()>2) {
				local += "-";
				local += awayTeam[pos].replace(" ", "").replace(".", "").substring(0, 3);
			} else {
				local += awayTeam[pos].replace(" ", "").replace(".", "");
			}
			
			return local;
		} else {
			return "";
		}	
	}
	/**
	 * Calcula los partidos que han acabado (y los que están en juego si live)
	 * @return
	 */
	public int getPartidosJugados14(boolean live) {
		// Covers the first 14 matches. Only status F counts as played; with live set, matches in
		// play also count.
		int partidos = 0;
		for (int i= 0; i < 14; i++) {
			if (hasFinishedWithResult(i)) {
				partidos ++;
			} else if (isLive(i) && live) {
				partidos ++;
			}
		}
		
		return partidos;
	}
	
	/**
	 * F, postponed, cancelled, AAW and abandoned are the terminal statuses that every live check
	 * excludes.
	 */
	public boolean hasFinished(int pos) {
		if ("F".equals(statusSimp[pos])) return true;
		if ("Postp.".equals(statusSimp[pos])) return true;
		if ("Canc.".equals(statusSimp[pos])) return true;
		if ("AAW".equals(statusSimp[pos])) return true;
		if ("Aband.".equals(statusSimp[pos])) return true;
		return false;
	}
	
	/**
	 * Postponed and cancelled are never started. The other terminal statuses and the in-play
	 * phases, including penalties and suspended, count as started.
	 */
	public boolean hasStarted(int pos) {
		if ("Postp.".equals(statusSimp[pos])) return false;
		if ("Canc.".equals(statusSimp[pos])) return false;
		if (hasFinished(pos)) return true;
		if ("1P".equals(statusSimp[pos])) return true;
		if ("2P".equals(statusSimp[pos])) return true;
		if ("D".equals(statusSimp[pos])) return true;
		if ("Pr".equals(statusSimp[pos])) return true;
		if ("Pen.".equals(statusSimp[pos])) return true;
		if ("Susp.".equals(statusSimp[pos])) return true;

		return false;
	}
	
	/**
	 * Only F counts as a played result; the other terminal statuses do not.
	 */
	public boolean hasFinishedWithResult(int pos) {		
		return "F".equals(statusSimp[pos]);
	}
	
	public String getLog(int pos) {

		String str = "";
		str += this.homeTeam[pos] + "-" + this.awayTeam[pos] + " [" + this.status[pos] + "] ["+ this.resultado[pos] +"]";

		return str;
	}
	
	/**
	 * True when any of the first 15 matches has started.
	 */
	public boolean hasStarted() {
		for (int i = 0; i < 15; i++) {
			if(hasStarted(i)) return true;
		}
		return false;
	}
	/**
	 * The home character of the fifteenth match's two-character goal code, so "M1" gives "M". A
	 * code of any other length gives "".
	 */
	public String getP15H() {
		String s = this.getSigno(14);
		if (s == null) return "";
		if (s.length() != 2) return "";
		
		return s.substring(0, 1);
	}
	/**
	 * The away character of the same code, so "M1" gives "1".
	 */
	public String getP15A() {
		String s = this.getSigno(14);
		if (s == null) return "";
		if (s.length() != 2) return "";
		
		return s.substring(1);
	}
	
	/**
	 * F returns at once. A phase not listed here, such as a clock time, gives "".
	 */
	public String getParte(int pos) {

		String status = "";
		
		if ("1P".equals(statusSimp[pos])) 	status = "1a Parte";		
		if ("D".equals(statusSimp[pos])) 	status = "Descanso";
		if ("2P".equals(statusSimp[pos])) 	status = "2a Parte";
		if ("Pr".equals(statusSimp[pos])) 	status = "Prórroga";
		if ("Pen.".equals(statusSimp[pos])) status = "Penalties";
		if ("F".equals(statusSimp[pos])) 	return "Finalizado";
		
		return status;
	}
	public String getDisplayName() {

		
		return "Jornada " + this.j + " [" + this.fechaStr + "]";
		
	}
	
	/**
	 * The topic name is the round key, so unsubscribe reaches the same topic only if the key has
	 * not changed between the two calls.
	 */
	public void subscribe() {
		Log.d(TAG, "[GCM] subscribe "+ getQuinielaKey());
		FirebaseMessaging.getInstance().subscribeToTopic(getQuinielaKey());
	}
	public void unsubscribe() {
		Log.d(TAG, "[GCM] unsubscribe "+ getQuinielaKey());
		FirebaseMessaging.getInstance().unsubscribeFromTopic(getQuinielaKey());
	}
	
	/**
	 * Built by Data.getMatchID from j and fechaStr with no start date.
	 */
	public String getQuinielaKey() {
		return Data.getMatchID(j, fechaStr, null);
	}
	
	public int findMatch (String matchID) {
		if (matchID == null) return -1;
		int actual = -1;
		
		// Each position is tried with its start time and without one. The last matching position
		// wins, and -1 means no match or a null ID.
		for (int pos = 0; pos < dataLength; pos++) {

			if (matchID.equals(Data.getMatchID(homeTeam[pos], awayTeam[pos], inicio[pos]))) {
				 actual = pos;
			}	
			
			if (matchID.equals(Data.getMatchID(homeTeam[pos], awayTeam[pos], null))) {
				actual = pos;
			}
		}
		return actual;
	}

	/**
	 * Indica el número de partidos finalizados
	 * @return
	 */
	public int finishedMatchesCount() {
		// Counts every terminal status among the first 14 matches, so postponed matches are
		// included.
		int count = 0;
		for (int i= 0; i < 14; i++) {
			if (hasFinished(i)) count++;
		}
		return count;
	}

	/**
	 * Devuelve los signos de los partidos finalizados (espacio en los demás)
	 * @return
	 */
	public String finishedMatches() {
		// Gives a 14-character string: the first two matches finished as 1 and X, with the rest
		// pending, give "1X" followed by 12 spaces.
		String win = "";
		for (int i = 0; i < 14; i++) {
			if (hasFinished(i)) {
				if (getSigno(i) != null) {
					win += getSigno(i);
				} else {
					win += " ";
				}
			} else {
				win += " ";
			}
		}
		return win;
	}
	
	/**
	 * q needs at least 14 characters. A finished match with a sign contributes 1 when the sign's
	 * first character equals q's, and 0 otherwise. Other matches multiply by the share for the
	 * picked sign, and a character other than 1, X or 2 leaves the product unchanged.
	 */
	public double getColumnProbability(String q) {

		double prob = 1;
		for (int i= 0; i < 14; i++) {	
			// Si ya ha finalizado 0/1 en funcion de si lo acertamos
			// De otra forma usamos los porcentajes
			if (hasFinished(i) && (getSigno(i) != null)) {
				if (getSigno(i).charAt(0) == q.charAt(i)) {
					prob *= 1;
				} else {
					prob *= 0;
				}
			} else {
				// Example: 14 open matches, each picked at a share of 0.5, give 0.5^14, which is
				// about 0.000061.
				if (q.charAt(i) == '1') prob *= perc1[i];
				if (q.charAt(i) == 'X') prob *= percX[i];
				if (q.charAt(i) == '2') prob *= perc2[i];
			}
		}
		
		return prob;
	}
	
}
