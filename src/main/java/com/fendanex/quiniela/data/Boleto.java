/*
 * Scores a lottery ticket (quiniela) stored as text: columns are separated by "~" and each
 * column's sixteen positions by "-", with positions 0-13 for the matches and 14-15 for the home
 * and away halves of the pleno al 15. The constructor splits the text into Columna objects,
 * detects the ticket type and, for reduced tickets, replaces the text with the base column
 * followed by every expanded column. calculateAciertos compares columns against the official signs
 * in Data.qdDisp and fills the best-hit fields and the per-hit-count histograms, which the getters
 * read. The edit methods (toggleSigno, reducir, addColumn and similar) change the Columna list
 * only, so consolidate must run before the text reflects them. The pricing and text helpers derive
 * bet counts from the signs of the first column.
 */
package com.fendanex.quiniela.data;

import android.content.Context;
import android.util.Log;

import com.fendanex.quiniela.R;
import com.fendanex.quiniela.feature.estimation.model.Estimation;
import com.fendanex.quiniela.feature.estimation.model.EstimationData;
import com.fendanex.quiniela.feature.estimation.model.EstimationRange;
import com.fendanex.quiniela.feature.estimation.model.KColumna;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Natural ordering puts more hits first, so sorting a list of tickets ranks them from best to
 * worst.
 */
public class Boleto implements Comparable<Boleto> {

	private static final String TAG = "Boleto";

	/**
	 * Ticket kinds held in tipo; the values 0 to 3 cannot collide with the estado values 100 and
	 * 101.
	 */
	public static final int NORMAL = 0;
	public static final int EDITABLE = 100;
	public static final int REDUCIDA = 1;
	public static final int CONDICIONADA = 2;
	public static final int ELIGE8 = 3;
	public static final int SELLADA = 101;

	/**
	 * Chosen by the first constructor from the ticket text, or changed later by reducir.
	 */
	public int tipo = NORMAL;
	/**
	 * Starts as EDITABLE and becomes SELLADA through sellar; clone does not carry it over.
	 */
	public int estado = EDITABLE;
	public String jornada;
	public String nombre;
	/**
	 * Best hits over all columns, counting in-play signs; -1 until the first calculation.
	 */
	public int aciertos;
	/**
	 * Best hits of the base column of a reduced ticket, written only when aciertos runs with
	 * esBase true.
	 */
	int aciertosBase;
	/**
	 * Best hits counting only matches whose result is final.
	 */
	public int aciertosNoLive;
	int aciertosBaseNoLive;
	public Columna[] bestColumns;
	public Columna[] bestColumnsNoLive;
	/**
	 * Histogram indexed by hit count (0 to 15): each slot holds the number of columns that reached
	 * that many hits.
	 */
	public Integer[] aciertosExt = new Integer[16];
	public Integer[] aciertosExtNoLive = new Integer[16];
	public boolean isPenya = false;
	public int[][] aciertosSi = new int[16][3];
	public int[][] aciertosSiCols = new int[16][3];
	public int columnasPenya = 0;

	/**
	 * Cache key: calculateAciertos skips all work while the results string of the jornada equals
	 * this value.
	 */
	String lastQuinielaChecked = "";
	/**
	 * Home/away pleno al 15 pairs (for example "1M") that a column with no lost finished match can
	 * still hit; rebuilt on every aciertos call.
	 */
	ArrayList<String> valoresPosiblesPlenoAl15 = new ArrayList<String>();
	String quiniela;
	ArrayList<Columna> columnas = new ArrayList<Columna>();
	/**
	 * Set only by the peña constructor; when present it takes over the column count and the result
	 * of getKColumnas.
	 */
	private KColumna[] kColumnas = null;
	/**
	 * Loaded lazily from the raw multiples table on the first multiple column that needs a prize
	 * breakdown.
	 */
	private Hashtable<String, Integer[]> columnasPremiadas = null;
	private final Context mContext;

	/**
	 * saveColumns must run before the type checks, because expandirReducida reads column 0 from
	 * the list that saveColumns fills.
	 */
	public Boleto(Context ctx, String jornada, String nom, String qui) {
		mContext = ctx;
		this.jornada = jornada;
		quiniela = qui;
		nombre = nom;
		// -1 marks "not computed yet" until calculateAciertos fills in the real values.
		aciertosBase = -1;
		aciertos = -1;
		saveColumns();

		if (Data.isElige8(qui)) {
			tipo = ELIGE8;
		} else if (Data.isReducida(qui)) {
			tipo = REDUCIDA;
			expandirReducida();
		} else {
			tipo = NORMAL;
		}
	}

	/**
	 * Builds a peña (group) summary from precomputed results; it keeps no ticket text and no
	 * jornada, and getColumnas reports columnasPenya instead of the list size.
	 */
	public Boleto(Context ctx, String nom, int aciertos, int aciertosNoLive,
				  Integer[] aciertosExt, Integer[] aciertosExtNoLive,
				  int totalColumnas, Columna[] bestColumns,
				  Columna[] bestColumnsNoLive, int[][] aciertosSi,
				  int[][] aciertosSiCols, KColumna[] kColumnas,
				  int columnasPenya) {
		mContext = ctx;
		nombre = nom;
		this.aciertos = aciertos;
		this.aciertosNoLive = aciertosNoLive;
		this.aciertosExt = aciertosExt;
		this.aciertosExtNoLive = aciertosExtNoLive;
		// The list is created empty; totalColumnas only sets its initial capacity.
		columnas = new ArrayList<Columna>(totalColumnas);
		this.bestColumns = bestColumns;
		this.bestColumnsNoLive = bestColumnsNoLive;
		this.aciertosSi = aciertosSi;
		this.aciertosSiCols = aciertosSiCols;
		this.kColumnas = kColumnas;
		this.columnasPenya = columnasPenya;
		tipo = NORMAL;
		isPenya = true;
	}

	/**
	 * Returns the nColumns columns of the text with the most hits, best first, through insertion
	 * into a fixed-size array; ties keep the earlier column ahead because the comparison is
	 * strictly greater. Example with nColumns 3 holding 12, 10, 9: a column with 11 hits shifts 10
	 * and 9 down, giving 12, 11, 10.
	 */
	public static Columna[] bestNColumns(String quiniela, int nColumns,
										 boolean aun_pitando) {
		Columna[] result = new Columna[nColumns];

		for (int i = 0; i < nColumns; i++)
			result[i] = new Columna();

		String[] columnas = quiniela.split("~");
		Log.i(TAG, "[QDET] Comprobando " + columnas.length + " columnas");

		for (int c = 0; c < columnas.length; c++) {
			String[] signos = columnas[c].split("-");
			int aciertos = 0;
			// Columns with fewer than fourteen fields score no match hits.
			if (signos.length >= 14) {

				for (int i = 0; i < 14; i++) {
					String signoOficial = Data.qdDisp.getSigno(i);

					// With aun_pitando false, a match that has not finished is treated as having
					// no official sign yet.
					if (!aun_pitando && !Data.qdDisp.hasFinished(i)) {
						signoOficial = null;
					}

					if (signoOficial != null && signoOficial.length() > 0
							&& signos[i].contains(signoOficial)) {
						aciertos++;
					}
				}
			}

			// The pleno al 15 adds a fifteenth hit only on top of all fourteen match hits, and
			// only when both the home and away signs are contained.
			if (signos.length >= 16 && Data.qdDisp.getSigno(14) != null) {
				String signoOficial_P15_H = Data.qdDisp.getP15H();
				String signoOficial_P15_A = Data.qdDisp.getP15A();

				if (signoOficial_P15_H.length() > 0
						&& signos[14].contains(signoOficial_P15_H)
						&& signoOficial_P15_A.length() > 0
						&& signos[15].contains(signoOficial_P15_A)
						&& aciertos == 14) {
					aciertos++;
				}
			}

			// inserta la columna en su posición dentro de las mejores
			for (int i = 0; i < nColumns; i++) {
				if (aciertos > result[i].aciertos) {

					// Shifts the lower entries down one slot, dropping the last, to open position
					// i.
					for (int j = nColumns - 1; j > i; j--) {
						result[j] = result[j - 1];
					}
					result[i] = new Columna(aciertos, columnas[c]);
					Log.d(TAG, "[QDET] bestColumn [" + i + "] : " + aciertos);
					// Setting i to nColumns ends the scan so that the column is inserted only
					// once.
					i = nColumns;
				}
			}
		}

		return result;
	}

	/**
	 * Rebuilds the ticket from its text, so type, columns and expansion are derived again, while
	 * estado and computed hits start fresh.
	 */
	public Boleto clone() {
		return new Boleto(mContext, jornada, nombre, quiniela);
	}

	/**
	 * Blank column fragments, such as the empty piece after a trailing "~", are skipped; each
	 * column starts with -1 hits.
	 */
	private void saveColumns() {
		columnas.clear();
		if (quiniela != null) {
			for (String col : quiniela.split("~")) {
				if (!"".equals(col.trim()))
					columnas.add(new Columna(-1, col));
			}
		}
	}

	/**
	 * Clearing the cache key forces the next calculateAciertos to recompute everything.
	 */
	public String reset() {
		lastQuinielaChecked = "";
		return "";
	}

	public String getQuiniela() {
		return quiniela;
	}

	public void setQuiniela(String quiniela) {
		this.quiniela = quiniela;
	}

	/**
	 * Reduced tickets export their expanded columns, not the base; each column goes on its own
	 * line with the dashes removed, and any other type keeps its dashes.
	 */
	public String getExportedQuiniela() {
		if (tipo == REDUCIDA)
			return Data.getColumnasExport(Data.getColumnasReducida(quiniela))
					.replace("~", "\n").replace("-", "");
		else if (tipo == NORMAL)
			return Data.getColumnasExport(quiniela).replace("~", "\n")
					.replace("-", "");
		else
			// ELIGE8
			return quiniela.replace("~", "\n");
	}

	/**
	 * Column 0 holds the base; for reduced tickets expandirReducida keeps it there with its R
	 * markers.
	 */
	public String getQuinielaBase() {
		return getColumna(0).columna;
	}

	public void sellar() {
		estado = SELLADA;
	}

	/**
	 * Returns {highest hit count that at least one column reached, number of such columns},
	 * scanning from 15 down to 1. Example: if aciertosExt[12] is 3 and every slot above it is 0,
	 * the result is {12, 3}; when no column hit anything, it is {0, total columns}.
	 */
	public int[] getAciertosYColumnas() {
		calculateAciertos();
		int[] r = new int[2];
		for (int i = 15; i > 0; i--) {
			if (aciertosExt[i] != null && aciertosExt[i] > 0) {
				r[0] = i;
				r[1] = aciertosExt[i];
				return r;
			}
		}
		r[0] = 0;
		r[1] = columnas.size();
		return r;
	}

	/**
	 * Both getters run calculateAciertos first, which is cheap when the cache key already matches.
	 */
	public int getAciertosBase(boolean aun_pitando) {
		calculateAciertos();
		int result;
		if (aun_pitando)
			result = aciertosBase;
		else
			result = aciertosBaseNoLive;
		return result;
	}

	public int getAciertos(boolean aun_pitando) {
		calculateAciertos();
		int result;
		if (aun_pitando)
			result = aciertos;
		else
			result = aciertosNoLive;
		return result;
	}

	/**
	 * Scores only the first column; positions left blank are not among the chosen eight and are
	 * skipped.
	 */
	public int getAciertosElige8(boolean aun_pitando) {
		QuinielaData qd = QuinielaData.get(jornada);

		if (qd == null) {
			qd = Data.qdDisp;
		}

		Columna col = columnas.get(0);
		if (col == null)
			return 0;

		int aciertos = 0;

		for (int i = 0; i < 14; i++) {
			if (col.signos[i] != null && !col.signos[i].isEmpty()) {
				// Live mode counts a match as soon as it has started; otherwise only finished
				// matches count.
				if ((aun_pitando && qd.hasStarted(i)) || qd.hasFinished(i)) {
					if (qd.getSigno(i) != null
							&& col.signos[i].contains(qd.getSigno(i))) {
						aciertos++;
					}
				}
			}

		}

		// Stores the count on the column as well, so views that read the column see the latest
		// value.
		col.aciertos = aciertos;

		return aciertos;
	}

	/**
	 * Counts the chosen positions whose match has started; compareTo uses it to break ties between
	 * Elige 8 tickets.
	 */
	public int getPartidosJugadosElige8() {

		Columna col = columnas.get(0);
		if (col == null)
			return 0;

		int partidos = 0;
		for (int i = 0; i < 14; i++) {
			if (col.signos[i] != null && !col.signos[i].isEmpty()) {
				if (Data.qdDisp.hasStarted(i)) {
					partidos++;
				}
			}

		}
		return partidos;
	}

	/**
	 * With forzarCalculo false the histogram may come from an earlier calculation.
	 */
	public Integer[] getAciertosExt(boolean aun_pitando, boolean forzarCalculo) {
		if (forzarCalculo) {
			calculateAciertos();
		}
		if (aun_pitando)
			return aciertosExt;
		else
			return aciertosExtNoLive;
	}

	/**
	 * The cache key comes from the jornada's own results (falling back to Data.qdDisp), while
	 * every comparison below reads Data.qdDisp.
	 */
	public void calculateAciertos() {

		// comprobar si hay que calcular
		QuinielaData qd = QuinielaData.get(jornada);

		if (qd == null) {
			qd = Data.qdDisp;
		}

		// Elige 8 tickets are recalculated on every call and never touch the cache key.
		if (tipo == ELIGE8) {
			aciertos = getAciertosElige8(true);
			aciertosNoLive = getAciertosElige8(false);
			aciertosExt = aciertosExt(quiniela, true);
			aciertosExtNoLive = aciertosExt(quiniela, false);
			return;
		}

		String q = qd.getQuinielaString();

		if (!lastQuinielaChecked.equals(q)) {
			// For a reduced ticket, the expanded columns give aciertos and the histograms, and the
			// base column gives aciertosBase.
			if (tipo == REDUCIDA) {
				String base = Data.getBaseReducida(quiniela);
				String extendida = Data.getColumnasReducida(quiniela);
				aciertos(extendida, false);
				aciertos(base, true);

				aciertosExt = aciertosExt(extendida);
				aciertosExtNoLive = aciertosExtNoLive(extendida);
			} else {
				if (tipo == ELIGE8) {
					aciertos = getAciertosElige8(true);
					aciertosNoLive = getAciertosElige8(false);
					aciertosExt = aciertosExt(quiniela, true);
					aciertosExtNoLive = aciertosExt(quiniela, false);
					return;
				} else {

					aciertos(quiniela, false);
					aciertosExt = aciertosExt(quiniela);
					aciertosExtNoLive = aciertosExtNoLive(quiniela);

				}
			}

			// Recorded only after a full calculation, so later calls with the same results return
			// at once.
			lastQuinielaChecked = q;
		}
	}

	/**
	 * Finds the best column of the text in two modes: in-play (any known official sign counts) and
	 * final (only finished matches count). It writes them to the base or the ticket fields
	 * according to esBase and records the best column in the shared bestCol map under the ticket
	 * name.
	 */
	private int aciertos(String quiniela, boolean esBase) {
		valoresPosiblesPlenoAl15.clear();

		// hasValor means an official sign is known; hasMark means it is known and the match has
		// finished.
		boolean hasValor[] = new boolean[16];
		boolean hasMark[] = new boolean[16];
		String valorOficial[] = new String[16];

		// valores oficiales previos
		for (int i = 0; i < 14; i++) {
			valorOficial[i] = Data.qdDisp.getSigno(i);
			if (valorOficial[i] != null && valorOficial[i].length() > 0) {
				hasValor[i] = true;
			} else {
				hasValor[i] = false;
			}

			if (valorOficial[i] != null && valorOficial[i].length() > 0
					&& Data.qdDisp.hasFinished(i)) {
				hasMark[i] = true;
			} else {
				hasMark[i] = false;
			}
		}

		// The official pleno al 15 is a two-character value: the first character is the home
		// result and the rest is the away result; any other length leaves positions 14 and 15
		// unset.
		String p15 = Data.qdDisp.getSigno(14);
		if (p15 != null && p15.length() == 2) {
			// valores oficiales al 15
			valorOficial[14] = p15.substring(0, 1);
			if (valorOficial[14] != null && valorOficial[14].length() > 0) {
				hasValor[14] = true;
			} else {
				hasValor[14] = false;
			}

			if (valorOficial[14] != null && valorOficial[14].length() > 0
					&& Data.qdDisp.hasFinished(14)) {
				hasMark[14] = true;
			} else {
				hasMark[14] = false;
			}

			valorOficial[15] = p15.substring(1);
			if (valorOficial[15] != null && valorOficial[15].length() > 0) {
				hasValor[15] = true;
			} else {
				hasValor[15] = false;
			}

			if (valorOficial[15] != null && valorOficial[15].length() > 0
					&& Data.qdDisp.hasFinished(15)) {
				hasMark[15] = true;
			} else {
				hasMark[15] = false;
			}
		}

		// Starting at -1 means a text with no complete column leaves -1 in the hit fields.
		int mejorResultado = -1;
		int mejorResultadoLive = -1;

		String columnas = quiniela;

		// Only fragments followed by "~" are scored, so each column, including the last, must end
		// with "~" (as consolidate writes them); the length check stops at short leftovers.
		while (columnas != null && columnas.length() > 10
				&& columnas.contains("~")) {
			int sep = columnas.indexOf("~");
			String col = columnas.substring(0, sep);
			columnas = columnas.substring(sep + 1);

			String signos[] = col.split("-");

			int aciertos = 0;
			int aciertosLive = 0;
			boolean perdida = false;
			boolean acierto14 = false;

			if (signos.length >= 14) {
				for (int i = 0; i < 14; i++) {
					if (hasValor[i]) {
						if (signos[i].contains(valorOficial[i]))
							aciertos++;
					}
					// A miss on a finished match marks the column as lost for the pleno al 15
					// candidates.
					if (hasMark[i]) {
						if (signos[i].contains(valorOficial[i])) {
							aciertosLive++;
						} else {
							perdida = true;
						}
					}
				}
			}

			if (signos.length >= 16 && hasValor[14] && hasValor[15]) {

				if (signos[14].contains(valorOficial[14])
						&& signos[15].contains(valorOficial[15])) {
					acierto14 = true;
				}
			}

			// The fifteenth hit needs all fourteen matches plus the pleno, in the in-play and
			// final counts alike.
			if (acierto14 && aciertos == 14) {
				aciertos++;
			}

			if (acierto14 && aciertosLive == 14) {
				aciertosLive++;
			}

			// combinaciones posibles de signos y valores póximos al resultado
			// final
			if (!perdida && signos.length >= 16) {
				// Every pair of a home sign and an away sign of a surviving column is a candidate;
				// for example "12" at 14 and "0" at 15 add "10" and "20".
				for (int i = 0; i < signos[14].length(); i++) {
					for (int j = 0; j < signos[15].length(); j++) {
						String combinacion = "" + signos[14].charAt(i)
								+ signos[15].substring(j, j + 1);
						if (!valoresPosiblesPlenoAl15.contains(combinacion)) {
							valoresPosiblesPlenoAl15.add(combinacion);
						}
					}
				}
			}

			// Strictly better columns replace the stored best column, so the first column reaching
			// a score wins.
			if (aciertos > mejorResultado) {

				Data.qdDisp.bestCol.put(nombre, col);

				mejorResultado = aciertos;
			}

			// A column that ties the best score and also hits the pleno replaces it. This also
			// matches a column that just set a new best.
			if (aciertos == mejorResultado && acierto14) {

				Data.qdDisp.bestCol.put(nombre, col);
			}

			if (aciertosLive > mejorResultadoLive) {

				mejorResultadoLive = aciertosLive;
			}
		}

		if (esBase) {
			aciertosBase = mejorResultado;
			aciertosBaseNoLive = mejorResultadoLive;
		} else {
			aciertos = mejorResultado;
			aciertosNoLive = mejorResultadoLive;
		}
		return mejorResultado;
	}

	// devuelve la cantidad de columnas de la quiniela que tienen x aciertos
	private Integer[] aciertosExt(String quiniela) {
		return aciertosExt(quiniela, true);
	}

	private Integer[] aciertosExtNoLive(String quiniela) {
		return aciertosExt(quiniela, false);
	}

	/**
	 * Builds the hit-count histogram; aun_pitando decides whether matches still in play count. A
	 * multiple column expands into several bets, so when its result is fully decided its prizes
	 * come from the multiples table rather than from a single slot.
	 */
	private Integer[] aciertosExt(String quiniela, boolean aun_pitando) {

		Integer[] aciertosExt = new Integer[16];
		for (int i = 0; i < 16; i++) {
			aciertosExt[i] = 0;
		}

		// Only indexes 0-13 are read below.
		boolean valOficial[] = new boolean[15];
		String signoOficial[] = new String[15];
		for (int i = 0; i < 15; i++) {
			String o = Data.qdDisp.getSigno(i);
			signoOficial[i] = o;
			if (o != null && o.length() > 0
					&& (aun_pitando || Data.qdDisp.hasFinished(i)))
				valOficial[i] = true;
			else
				valOficial[i] = false;
		}

		String columnas = quiniela;

		while (columnas != null && columnas.length() > 10
				&& columnas.contains("~")) {
			int sep = columnas.indexOf("~");
			String col = columnas.substring(0, sep);
			columnas = columnas.substring(sep + 1);
			String[] signos = col.split("-");

			int aciertos = 0;
			int errores = 0;
			int errores2 = 0;
			int mult = 0;
			int mult3 = 0;

			// errores counts misses on single signs and errores2 misses on doubles; a triple can
			// never miss. mult and mult3 count the doubles and triples among the known positions.
			for (int i = 0; i < 14; i++) {
				if (valOficial[i] && signos.length > i) {
					if (signos[i].contains(signoOficial[i])) {
						aciertos++;
					} else {
						if (multiplicity(signos[i]) == 1) {
							errores++;
						}
						if (multiplicity(signos[i]) == 2) {
							errores2++;
						}
					}
					if (multiplicity(signos[i]) == 2) {
						mult++;
					}
					if (multiplicity(signos[i]) == 3) {
						mult3++;
					}
				}
			}

			// Only applies when all fourteen signs are known and there are ten or more hits.
			// Example: 2 doubles, no triples, 1 missed single and no missed double look up key
			// "2_0_1_0", whose five values add to slots 14 down to 10.
			if (aciertos + errores + errores2 == 14 && aciertos > 9
					&& mult + mult3 > 0) {
				// Columna con multiples... verificar premios reales.
				Integer premios[] = getColumnasPremiadas(mult, mult3, errores,
						errores2);
				if (premios != null) {
					aciertosExt[14] += premios[0];
					aciertosExt[13] += premios[1];
					aciertosExt[12] += premios[2];
					aciertosExt[11] += premios[3];
					aciertosExt[10] += premios[4];
				}

			} else {
				// Any other column, multiple or not, adds one to the slot of its hit count; with
				// no table entry nothing is added at all.
				aciertosExt[aciertos]++;
			}

			// The pleno adds to slot 15 on top of the slot 14 count already given.
			if (signos.length >= 16 && aciertos == 14
					&& Data.qdDisp.getSigno(14) != null) {
				String valOfi_P15_H = Data.qdDisp.getP15H();
				String valOfi_P15_A = Data.qdDisp.getP15A();

				if (valOfi_P15_H.length() > 0
						&& signos[14].contains(valOfi_P15_H)
						&& valOfi_P15_A.length() > 0
						&& signos[15].contains(valOfi_P15_A)) {
					aciertosExt[15]++;
				}
			}
		}

		return aciertosExt;
	}

	/**
	 * Same histogram as aciertosExt, but it splits the text, so the last column needs no trailing
	 * "~". A position counts as soon as its official sign is non-null, whether or not the match
	 * has finished.
	 */
	private Integer[] aciertosExtSplit(String quiniela) {

		Integer[] aciertosExt = new Integer[16];
		for (int i = 0; i < 16; i++) {
			aciertosExt[i] = 0;
		}

		String columnas[] = quiniela.split("~");

		for (int c = 0; c < columnas.length; c++) {
			String signos[] = columnas[c].split("-");
			int aciertos = 0;
			int errores = 0;
			int errores2 = 0;
			int mult = 0;
			int mult3 = 0;

			for (int i = 0; i < 14; i++) {
				if (Data.qdDisp.getSigno(i) != null && signos.length > i) {
					if (Data.qdDisp.getSigno(i).length() > 0
							&& signos[i].contains(Data.qdDisp.getSigno(i))) {
						aciertos++;
					} else {
						if (multiplicity(signos[i]) == 1) {
							errores++;
						}
						if (multiplicity(signos[i]) == 2) {
							errores2++;
						}
					}
					if (multiplicity(signos[i]) == 2) {
						mult++;
					}
					if (multiplicity(signos[i]) == 3) {
						mult3++;
					}
				}
			}

			if (aciertos + errores + errores2 == 14 && aciertos > 9
					&& mult + mult3 > 0) {
				// Columna con multiples... verificar premios reales.
				Integer premios[] = getColumnasPremiadas(mult, mult3, errores,
						errores2);
				if (premios != null) {
					aciertosExt[14] += premios[0];
					aciertosExt[13] += premios[1];
					aciertosExt[12] += premios[2];
					aciertosExt[11] += premios[3];
					aciertosExt[10] += premios[4];
				}

			} else {
				aciertosExt[aciertos]++;
			}

			if (signos.length >= 16 && aciertos == 14
					&& Data.qdDisp.getSigno(14) != null) {
				String val_P15_H = Data.qdDisp.getP15H();
				String val_P15_A = Data.qdDisp.getP15A();

				if (val_P15_H.length() > 0 && signos[14].contains(val_P15_H)
						&& val_P15_A.length() > 0
						&& signos[15].contains(val_P15_A)) {
					aciertosExt[15]++;
				}
			}
		}

		return aciertosExt;
	}

	/**
	 * The key has the same layout as the first column of the multiples table: doubles, triples,
	 * single misses and double misses, joined by "_".
	 */
	private Integer[] getColumnasPremiadas(int mult, int mult3, int errores,
										   int errores2) {
		if (columnasPremiadas == null) {
			columnasPremiadas = readColumnasPremiadas();
		}
		String key = "" + mult + "_" + mult3 + "_" + errores + "_" + errores2;
		return columnasPremiadas.get(key);
	}

	/**
	 * Counts how many of 1, X and 2 appear: 1 for a single, 2 for a double, 3 for a triple.
	 */
	public int multiplicity(String signos) {
		if (signos == null)
			return 0;
		int m = 0;
		if (signos.contains("1"))
			m++;
		if (signos.contains("X"))
			m++;
		if (signos.contains("2"))
			m++;
		return m;
	}

	/**
	 * Each line of the resource is tab-separated: a key and five counts for 14, 13, 12, 11 and 10
	 * hits. Lines of two characters or fewer and lines without exactly six fields are skipped, and
	 * a read error keeps the entries parsed so far.
	 */
	public Hashtable<String, Integer[]> readColumnasPremiadas() {
		long t0 = System.currentTimeMillis();
		if (mContext == null) {
			return null;
		}
		InputStream ins = mContext.getResources().openRawResource(
				R.raw.multiples);

		Hashtable<String, Integer[]> premios = new Hashtable<String, Integer[]>();

		if (ins != null) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						ins, "UTF-8"));
				String s;
				for (; (s = br.readLine()) != null; ) {
					if (s.length() > 2) {
						String values[] = s.split("\t");

						if (values.length == 6) {
							premios.put(values[0], new Integer[] {
									Integer.parseInt(values[1]),
									Integer.parseInt(values[2]),
									Integer.parseInt(values[3]),
									Integer.parseInt(values[4]),
									Integer.parseInt(values[5]), });
						}
					}
				}

				Log.i(TAG, "[REDUC] Columnas premiadas cargadas en "
						+ (System.currentTimeMillis() - t0) + " ms.");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return premios;
	}

	/**
	 * Returns the highest number of positions in any column that hold a 1, X or 2 and whose
	 * official sign is known; it stays -1 only if the split yields no columns.
	 */
	public int getPartidos() {
		String columnas[] = quiniela.split("~");

		int partidos = -1;

		for (String c : columnas) {
			String campos[] = c.split("-");

			int p = 0;
			if (campos.length >= 14) {

				for (int i = 0; i < 14; i++) {
					if (Data.qdDisp.getSigno(i) != null
							&& !Data.qdDisp.getSigno(i).isEmpty()) {
						if (isSign(campos[i])) {
							p++;
						}
					}
				}
			}

			if (p > partidos) {
				partidos = p;
			}
		}

		return partidos;
	}

	private boolean isSign(String s) {
		if (s == null) {
			return false;
		} else if (s.contains("1")) {
			return true;
		} else if (s.contains("X")) {
			return true;
		} else if (s.contains("2")) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public int compareTo(Boleto another) {
		if (aciertos < another.aciertos)
			return 1;
		else if (aciertos > another.aciertos)
			return -1;
		else if (this.tipo == ELIGE8) {
			// Tie break used only when this ticket is Elige 8: the ticket with fewer started
			// matches sorts first.
			int partidosJugados = getPartidosJugadosElige8();
			int otherPartidosJugados = another.getPartidosJugadosElige8();
			if (partidosJugados < otherPartidosJugados) {
				return -1;
			} else if (partidosJugados > otherPartidosJugados) {
				return 1;
			} else {
				return 0;
			}
		}
		else
			return 0;
	}

	/**
	 * Runs the calculation first because aciertos rebuilds the candidate list.
	 */
	public ArrayList<String> getValoresConPosibilidadDePlenoAl15() {
		calculateAciertos();
		return valoresPosiblesPlenoAl15;
	}

	/**
	 * Peña summaries report their stored count; otherwise kColumnas wins over the live list.
	 */
	public int getColumnas() {

		if (isPenya)
			return columnasPenya;
		else if (kColumnas != null)
			return kColumnas.length;
		else
			return columnas.size();
	}

	public String getTipo() {
		String tipo;
		if (this.tipo == ELIGE8) {
			tipo = "Elige 8";
		} else if (this.tipo == NORMAL) {
			// A single column describes itself; several columns are a valid ticket only when none
			// has doubles or triples, and the "no válida" text is what isValidToPublish checks
			// for.
			if (columnas.size() == 1) {
				tipo = columnas.get(0).getDescription();
			} else {
				boolean valida = true;
				for (Columna c : columnas) {
					if (c.dobles > 0 || c.triples > 0)
						valida = false;
				}
				if (valida) {
					tipo = columnas.size() + " columnas";
				} else {
					tipo = columnas.size()
							+ " columnas con múltiples (Quiniela no válida)";
				}
			}
		} else if (this.tipo == REDUCIDA) {
			tipo = "REDUCIDA " + columnas.get(0).getDescription();
		} else {
			tipo = "-";
		}
		return tipo;
	}

	/**
	 * -1 means the bet count cannot be given: multiple columns mixed with others, an invalid
	 * reduction, or an Elige 8 ticket.
	 */
	public int totalBets() {
		int t;
		if (this.tipo == NORMAL) {
			if (columnas.size() == 1) {
				t = columnas.get(0).apuestas();
			} else {
				boolean valida = true;
				for (Columna c : columnas) {
					if (c.dobles > 0 || c.triples > 0)
						valida = false;
				}
				if (valida) {
					t = columnas.size();
				} else {
					t = -1;
				}
			}
		} else if (this.tipo == REDUCIDA) {
			t = apuestasReducida();
		} else {
			t = -1;
		}
		return t;
	}

	/**
	 * Asking for the index one past the end appends an empty column, which lets editors add a
	 * column by writing to it; any other index out of range gives null.
	 */
	public Columna getColumna(int i) {
		if (i == columnas.size())
			columnas.add(new Columna());
		if (columnas.size() > i && i >= 0)
			return columnas.get(i);
		else
			return null;
	}

	public String getColumnaString(int nColumna) {
		StringBuilder builder = new StringBuilder();
		Columna columna = getColumna(nColumna);
		for (int i = 0; i < 16; i++) {
			if (columna.signos[i] != null)
				builder.append(columna.signos[i]);
			// Writes a dash after each of the sixteen positions except the last one of the
			// column's array.
			if (i < columna.signos.length - 1)
				builder.append("-");
		}
		return builder.toString();
	}

	/**
	 * Toggles the R marker that puts a multiple sign into the reduction; it only acts on reduced
	 * tickets and only on column 0.
	 */
	public void reducirSigno(int position) {
		if (tipo == Boleto.REDUCIDA) {
			Columna c = columnas.get(0);
			if (c != null && c.signos[position] != null) {
				if (c.signos[position].contains("R")) {
					c.signos[position] = c.signos[position].replace("R", "");
				} else {
					c.signos[position] = c.signos[position] + "R";
				}
			}
			c.consolidate();
			columnas.set(0, c);
		}
	}

	/**
	 * Adds or removes one sign at a position; standarize then normalizes the string and
	 * consolidate refreshes the column's counters. Index size creates a new column, as in
	 * getColumna.
	 */
	public void toggleSigno(int column, int posicion, String signo) {
		Log.d(TAG, "[MQUI] toggleSigno(" + column + "," + posicion + ","
				+ signo + ")");
		if (column == columnas.size())
			columnas.add(new Columna());
		Columna c = columnas.get(column);
		if (c != null && c.signos[posicion] != null) {
			if (c.signos[posicion].contains(signo)) {
				c.signos[posicion] = c.signos[posicion].replace(signo, "");
			} else {
				c.signos[posicion] = c.signos[posicion] + signo;
			}
			c.signos[posicion] = Data.standarize(c.signos[posicion]);
		}
		c.consolidate();
		columnas.set(column, c);
	}

	/**
	 * Single-choice variant: the position holds only the chosen sign, or becomes empty when that
	 * sign was already present.
	 */
	public void toggleSignoSingle(int column, int posicion, String signo) {
		Log.d(TAG, "[MQUI] toggleSigno(" + column + "," + posicion + ","
				+ signo + ")");
		if (column == columnas.size())
			columnas.add(new Columna());
		Columna c = columnas.get(column);
		if (c != null && c.signos[posicion] != null) {
			if (c.signos[posicion].contains(signo)) {
				c.signos[posicion] = "";
			} else {
				c.signos[posicion] = signo;
			}
			c.signos[posicion] = Data.standarize(c.signos[posicion]);
		}
		if (c != null) {
			c.consolidate();
		}
		columnas.set(column, c);
	}

	public void deleteColumn(int i) {
		columnas.remove(i);
	}

	public void addColumn() {
		columnas.add(new Columna());
	}

	/**
	 * Switching to normal strips every R; switching to reduced marks every multiple position
	 * except the last of the array with R.
	 */
	public void reducir(boolean reducir) {
		tipo = reducir ? REDUCIDA : NORMAL;

		Columna col = columnas.get(0);

		if (tipo == NORMAL) {
			for (int i = 0; i < col.signos.length; i++) {
				col.signos[i] = col.signos[i].replace("R", "");
			}
		} else if (tipo == REDUCIDA) {
			for (int i = 0; i < col.signos.length - 1; i++) {
				if (col.signos[i] != null && col.signos[i].length() > 1) {
					col.signos[i] = col.signos[i] + "R";
				}
			}
			col.consolidate();
		}
		columnas.set(0, col);
	}

	/**
	 * Builds the HTML summary of a reduced ticket: it counts R doubles and R triples and checks
	 * them against the six accepted reductions, then multiplies by the free multiples. Example: 4
	 * R triples plus one free "1X" give 9 × 2 = 18 bets at 0.75 each.
	 */
	public String tipoReducida() {
		int fullR = 0;
		int dobleR = 0;
		int doblesSimples = 0;
		int triplesSimples = 0;
		int cuadruplesSimples = 0;
		int apuestas = 0;
		boolean valida = false;

		Columna col = getColumna(0);

		for (int i = 0; i < col.signos.length; i++) {
			if (i >= 16)
				continue;
			String s = "";
			if (col.signos[i].contains("0"))
				s += "0";
			if (col.signos[i].contains("1"))
				s += "1";
			if (col.signos[i].contains("X"))
				s += "X";
			if (col.signos[i].contains("2"))
				s += "2";
			if (col.signos[i].contains("M"))
				s += "M";
			if (col.signos[i].contains("R"))
				s += "R";
			if ("1XR".equals(s))
				dobleR++;
			if ("12R".equals(s))
				dobleR++;
			if ("X2R".equals(s))
				dobleR++;
			if ("1X2R".equals(s))
				fullR++;
			if ("1X".equals(s))
				doblesSimples++;
			if ("12".equals(s))
				doblesSimples++;
			if ("X2".equals(s))
				doblesSimples++;
			if ("1X2".equals(s))
				triplesSimples++;
			if ("01".equals(s))
				doblesSimples++;
			if ("02".equals(s))
				doblesSimples++;
			if ("0M".equals(s))
				doblesSimples++;
			if ("1M".equals(s))
				doblesSimples++;
			if ("2M".equals(s))
				doblesSimples++;
			if ("012".equals(s))
				triplesSimples++;
			if ("01M".equals(s))
				triplesSimples++;
			if ("02M".equals(s))
				triplesSimples++;
			if ("12M".equals(s))
				triplesSimples++;
			if ("012M".equals(s))
				cuadruplesSimples++;
			Log.i(TAG, "[REDUC] <" + i + "> <" + s + ">");
		}

		// Shown in red without a price when the counts match no accepted reduction.
		String texto = "R: " + fullR + "T " + dobleR + "D";

		// Accepted reductions and their bet counts: 4T→9, 7D→16, 3T+3D→24, 2T+6D→64, 8T→81,
		// 11D→132.
		if (dobleR == 0 && fullR == 4) {
			apuestas = 9;
			valida = true;
		}

		if (dobleR == 7 && fullR == 0) {
			apuestas = 16;
			valida = true;
		}

		if (dobleR == 3 && fullR == 3) {
			apuestas = 24;
			valida = true;
		}

		if (dobleR == 6 && fullR == 2) {
			apuestas = 64;
			valida = true;
		}

		if (dobleR == 0 && fullR == 8) {
			apuestas = 81;
			valida = true;
		}

		if (dobleR == 11 && fullR == 0) {
			apuestas = 132;
			valida = true;
		}

		for (int i = 0; i < doblesSimples; i++)
			apuestas *= 2;

		for (int i = 0; i < triplesSimples; i++)
			apuestas *= 3;

		for (int i = 0; i < cuadruplesSimples; i++)
			apuestas *= 4;

		DecimalFormat df = new DecimalFormat("0.00€");
		String precio = df.format(apuestas * 0.75);

		if (valida) {
			texto = "<FONT COLOR='#008800'>" + texto + "<br/><i>" + apuestas
					+ " Ap.  " + precio + "</i></FONT>";
		} else {
			texto = "<FONT COLOR='#AA2222'>" + texto + "</FONT>";
		}
		return texto;
	}

	/**
	 * Bet count of the first column with no reduction: ×2 per double, ×3 per triple and ×4 per
	 * quadruple on the pleno positions. Example: 2 triples and 1 double give 3 × 3 × 2 = 18 bets.
	 * Signs carrying R match none of the patterns and count as one.
	 */
	public String textoApuestas() {
		int numColumnas = columnas.size();

		if (numColumnas < 1) {
			String texto = "-";
			Log.i(TAG, "[REDUC] menos de 1 columna");
			return texto;
		}

		int doblesSimples = 0;
		int triplesSimples = 0;
		int cuadruplesSimples = 0;
		int apuestas = 1;

		Columna col = getColumna(0);

		for (int i = 0; i < col.signos.length; i++) {
			if (i >= 16)
				continue;
			String s = "";
			if (col.signos[i].contains("0"))
				s += "0";
			if (col.signos[i].contains("1"))
				s += "1";
			if (col.signos[i].contains("X"))
				s += "X";
			if (col.signos[i].contains("2"))
				s += "2";
			if (col.signos[i].contains("M"))
				s += "M";
			if (col.signos[i].contains("R"))
				s += "R";
			if ("1X".equals(s))
				doblesSimples++;
			if ("12".equals(s))
				doblesSimples++;
			if ("X2".equals(s))
				doblesSimples++;
			if ("1X2".equals(s))
				triplesSimples++;
			if ("01".equals(s))
				doblesSimples++;
			if ("02".equals(s))
				doblesSimples++;
			if ("0M".equals(s))
				doblesSimples++;
			if ("1M".equals(s))
				doblesSimples++;
			if ("2M".equals(s))
				doblesSimples++;
			if ("012".equals(s))
				triplesSimples++;
			if ("01M".equals(s))
				triplesSimples++;
			if ("02M".equals(s))
				triplesSimples++;
			if ("12M".equals(s))
				triplesSimples++;
			if ("012M".equals(s))
				cuadruplesSimples++;
			Log.i(TAG, "[REDUC] <" + i + "> <" + s + ">");
		}

		String texto;

		texto = triplesSimples + "T " + doblesSimples + "D";

		if (cuadruplesSimples > 0) {
			texto += " " + cuadruplesSimples + "C";
		}

		for (int i = 0; i < doblesSimples; i++)
			apuestas *= 2;

		for (int i = 0; i < triplesSimples; i++)
			apuestas *= 3;

		for (int i = 0; i < cuadruplesSimples; i++)
			apuestas *= 4;

		DecimalFormat df = new DecimalFormat("0.00€");
		String precio = df.format(apuestas * 0.75);

		texto = "<FONT COLOR='#008800'>" + texto + "<br/><i>" + apuestas
				+ " Ap.  " + precio + "</i></FONT>";
		return texto;
	}

	/**
	 * Priced only for a ticket with two or more columns that are all simple; one multiple column
	 * gives "-".
	 */
	public String precioApuestas() {
		if (columnas.size() < 2)
			return "-";
		int apuestas = 0;
		for (Columna c : columnas) {
			if (c.esSencilla()) {
				apuestas++;
			} else {
				return "-";
			}
		}
		DecimalFormat df = new DecimalFormat("0.00€");
		return df.format(apuestas * 0.75);
	}

	/**
	 * Checks the reduction counters of column 0 against the accepted table, then prices the full
	 * count from apuestasReducida.
	 */
	public String precioReducida() {
		if (columnas.size() < 1)
			return "-";

		columnas.get(0).consolidate();

		int doblesR = columnas.get(0).doblesR;
		int triplesR = columnas.get(0).triplesR;

		String texto = "R: " + triplesR + "T " + doblesR + "D";

		int apuestas = 0;

		if (doblesR == 0 && triplesR == 4) {
			apuestas = 9;
		}

		if (doblesR == 7 && triplesR == 0) {
			apuestas = 16;
		}

		if (doblesR == 3 && triplesR == 3) {
			apuestas = 24;
		}

		if (doblesR == 6 && triplesR == 2) {
			apuestas = 64;
		}

		if (doblesR == 0 && triplesR == 8) {
			apuestas = 81;
		}

		if (doblesR == 11 && triplesR == 0) {
			apuestas = 132;
		}

		if (apuestas == 0)
			return "-";
		apuestas = apuestasReducida();

		DecimalFormat df = new DecimalFormat("0.00€");
		return df.format(apuestas * 0.75);
	}

	/**
	 * Reduction base count times 3 for each triple outside the reduction and 2 for each double
	 * outside it; -1 when the R counts fit no accepted reduction.
	 */
	public int apuestasReducida() {
		if (columnas.size() < 1)
			return -1;

		columnas.get(0).consolidate();

		int doblesR = columnas.get(0).doblesR;
		int triplesR = columnas.get(0).triplesR;

		// Free multiples are the totals minus the R-marked ones, as counted by consolidate.
		int doblesSimples = columnas.get(0).dobles - columnas.get(0).doblesR;
		int triplesSimples = columnas.get(0).triples - columnas.get(0).triplesR;

		int apuestas = 0;

		if (doblesR == 0 && triplesR == 4) {
			apuestas = 9;
		}

		if (doblesR == 7 && triplesR == 0) {
			apuestas = 16;
		}

		if (doblesR == 3 && triplesR == 3) {
			apuestas = 24;
		}

		if (doblesR == 6 && triplesR == 2) {
			apuestas = 64;
		}

		if (doblesR == 0 && triplesR == 8) {
			apuestas = 81;
		}

		if (doblesR == 11 && triplesR == 0) {
			apuestas = 132;
		}

		if (apuestas == 0)
			return -1;

		while (triplesSimples > 0) {
			apuestas *= 3;
			triplesSimples--;
		}

		while (doblesSimples > 0) {
			apuestas *= 2;
			doblesSimples--;
		}

		return apuestas;
	}

	/**
	 * Unlike the counting in tipoReducida, this scans every position of the array, so R marks on
	 * 14 or 15 also count.
	 */
	public boolean isReducidaValida() {
		if (tipo != REDUCIDA)
			return false;
		int fullR = 0;
		int dobleR = 0;
		Columna col = getColumna(0);
		for (int i = 0; i < col.signos.length; i++) {
			String s = "";
			if (col.signos[i].contains("1"))
				s += "1";
			if (col.signos[i].contains("X"))
				s += "X";
			if (col.signos[i].contains("2"))
				s += "2";
			if (col.signos[i].contains("R"))
				s += "R";
			if ("1XR".equals(s))
				dobleR++;
			if ("12R".equals(s))
				dobleR++;
			if ("X2R".equals(s))
				dobleR++;
			if ("1X2R".equals(s))
				fullR++;
		}
		Log.i(TAG, "[REDUC] Reduccion: " + fullR + "T " + dobleR + "D");
		if (dobleR == 0 && fullR == 4) {
			return true;
		}

		if (dobleR == 7 && fullR == 0) {
			return true;
		}

		if (dobleR == 3 && fullR == 3) {
			return true;
		}

		if (dobleR == 6 && fullR == 2) {
			return true;
		}

		if (dobleR == 0 && fullR == 8) {
			return true;
		}

		if (dobleR == 11 && fullR == 0) {
			return true;
		}
		Log.i(TAG, "[REDUC] Reduccion no valida.");
		return false;
	}

	/**
	 * Replaces column 0 with the base followed by one column per row of the reduction formula, and
	 * rewrites quiniela the same way, each column ending in "~".
	 */
	public void expandirReducida() {
		if (!isReducidaValida())
			return;

		Columna col = getColumna(0);

		int nDoblesR = 0;
		int nEstrellas = 0;
		String base = "";

		ArrayList<Integer> dobleR = new ArrayList<Integer>();
		ArrayList<Integer> estrella = new ArrayList<Integer>();

		for (int i = 0; i < col.signos.length; i++) {
			// Position 14 is kept exactly as written and is not normalized.
			if (i != 14) {
				col.signos[i] = Data.standarize(col.signos[i]);
			}
			if (i > 0)
				base += "-";
			base += col.signos[i];
			String s = "";
			// Only match positions can belong to the reduction.
			if (i < 14) {
				if (col.signos[i].contains("1"))
					s += "1";
				if (col.signos[i].contains("X"))
					s += "X";
				if (col.signos[i].contains("2"))
					s += "2";
				if (col.signos[i].contains("R"))
					s += "R";
			}
			if ("1XR".equals(s)) {
				nDoblesR++;
				dobleR.add(i);
			}
			if ("12R".equals(s)) {
				nDoblesR++;
				dobleR.add(i);
			}
			if ("X2R".equals(s)) {
				nDoblesR++;
				dobleR.add(i);
			}
			if ("1X2R".equals(s)) {
				nEstrellas++;
				estrella.add(i);
			}
		}

		// Index of the formula table in Data.getReduccion, matching the same six accepted shapes
		// as isReducidaValida.
		int reduccion = 0;

		if (nDoblesR == 0 && nEstrellas == 4) {
			reduccion = 1;
		}

		if (nDoblesR == 7 && nEstrellas == 0) {
			reduccion = 2;
		}

		if (nDoblesR == 3 && nEstrellas == 3) {
			reduccion = 3;
		}

		if (nDoblesR == 6 && nEstrellas == 2) {
			reduccion = 4;
		}

		if (nDoblesR == 0 && nEstrellas == 8) {
			reduccion = 5;
		}

		if (nDoblesR == 11 && nEstrellas == 0) {
			reduccion = 6;
		}

		ArrayList<Integer> orden = new ArrayList<Integer>();

		// The formula columns map to positions in this order: for reduction 4 the triples come
		// first, for all others the doubles do.
		if (reduccion == 4) {
			orden.addAll(estrella);
			orden.addAll(dobleR);
		} else {
			orden.addAll(dobleR);
			orden.addAll(estrella);
		}

		// Returns before the ticket is rewritten when no accepted shape matched.
		if (reduccion == 0)
			return;

		String formula[] = Data.getReduccion(reduccion);

		columnas.clear();

		columnas.add(col);

		quiniela = base + "~";

		for (int f = 0; f < formula.length; f++) {
			Log.i(TAG, "[REDUC] Reduccion " + f + ": " + formula[f]);
			String colReducida = "";
			for (int i = 0; i < 16; i++) {
				if (i > 0)
					colReducida += "-";
				// r is the place of the position in the formula; positions outside the reduction
				// are copied unchanged.
				int r = orden.indexOf(i);
				if (r > -1) {
					colReducida += Data.getValorReducido(col.signos[i],
							formula[f], r);
				} else {
					colReducida += col.signos[i];
				}
			}
			columnas.add(new Columna(-1, colReducida));
			quiniela += colReducida + "~";
		}

		Log.i(TAG, "[REDUC] Quiniela: " + quiniela);
	}

	/**
	 * Rebuilds the text from the column list, ending every column with "~" as the scoring loops
	 * need; the count comes from getColumnas.
	 */
	public String consolidate() {
		quiniela = "";
		for (int nc = 0; nc < getColumnas(); nc++) {
			Columna c = getColumna(nc);
			for (int i = 0; i < c.signos.length; i++) {
				if (i > 0)
					quiniela += "-";
				quiniela += c.signos[i];
			}
			quiniela += "~";
		}
		return quiniela;
	}

	/**
	 * Returns the first problem found, column by column, checking both pleno halves before the
	 * fourteen matches; null means no empty position.
	 */
	public String checkErrors() {
		for (int nc = 0; nc < getColumnas(); nc++) {
			Columna c = getColumna(nc);
			if ("".equals(c.signos[14])) {
				return "Pleno al 15 no informado";
			}
			if ("".equals(c.signos[15])) {
				return "Pleno al 15 no informado";
			}
			for (int i = 0; i < 14; i++) {
				if ("".equals(c.signos[i])) {
					return "La columna " + (nc + 1)
							+ " contiene errores";
				}
			}
		}
		return null;
	}

	/**
	 * Builds only simple columns: a column whose text contains "1X", "X2" or "12" holds a multiple
	 * and is left out. The result is not cached.
	 */
	public KColumna[] getKColumnas() {

		if (kColumnas != null) {
			return kColumnas;
		}

		ArrayList<KColumna> a = new ArrayList<KColumna>();
		for (int i = 0; i < columnas.size(); i++) {
			String col = getColumna(i).columna;
			if (col.contains("1X") || col.contains("X2") || col.contains("12")) {
			} else {
				a.add(new KColumna(getColumna(i).columna.replace("-", "")));
			}
		}

		return a.toArray(new KColumna[0]);
	}

	public boolean isValidToPublish() {
		String tipo = getTipo();
		return !tipo.contains("Quiniela no válida");
	}

    /**
     * Counts the match positions of column 0 that hold any sign; isElige8 needs exactly eight.
     */
    public int getSignosMarcadosElige8() {
        if (columnas.isEmpty()) return 0;
        if (columnas.get(0).signos == null) return 0;

        int count = 0;
        for (int i = 0; i < 14; i++) {
            if (!columnas.get(0).signos[i].isEmpty()) count++;
        }

        return count;
    }

	public boolean hasSign(int signPosition) {
		if (columnas.isEmpty()) return false;
		if (columnas.get(0).signos == null) return false;

		return !columnas.get(0).signos[signPosition].isEmpty();
	}

	public boolean isElige8() {
		return (getSignosMarcadosElige8() == 8);
	}

    /**
     * Expands the ticket into simple columns, adds each available estimate to one range, and
     * returns the ranges for 14 down to 10 hits, one per line.
     */
    public String calculateEstimation() {
        EstimationRange estimationRange = new EstimationRange();


        EstimationData estimationData = new EstimationData(Data.qdDisp);

        for (String column : getColumnasExt()) {
            Estimation estimation = estimationData.getEstimation(column);

            if (estimation != null) {
                estimationRange.addEstimation(estimation);
            }
        }

		return estimationRange.getRange14() + "\n" + estimationRange.getRange13() + "\n" + estimationRange.getRange12() + "\n" + estimationRange.getRange11() + "\n" + estimationRange.getRange10();
    }

	/**
	 * Multiple columns are expanded into every simple combination, so each entry stands for one
	 * bet.
	 */
	private ArrayList<String> getColumnasExt() {
        ArrayList<String> columnasExt = new ArrayList<String>();

		for (int i = 0; i < getColumnas(); i++) {
			Columna column = getColumna(i);

			if (column != null) {
				if (column.dobles > 0 || column.triples > 0) {

					// Columna con múltiples: se expande en columnas sencillas
					columnasExt.addAll(column.expandir());
				} else {

					// Columna sencilla
					columnasExt.add(column.getString14());
				}
			}
		}

        return columnasExt;
	}
}
