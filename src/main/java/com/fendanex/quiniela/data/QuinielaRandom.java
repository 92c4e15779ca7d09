/*
 * Models one betting column of 14 match positions plus a two-part final slot, each position
 * holding a standardized combination of 1, X and 2. addVal fills positions, calculateProbability
 * multiplies the chosen outcome percentages from a QuinielaData into p, and compareTo orders
 * columns by that p. The static pMax and pMin build a greedy column with given counts of doubles
 * and triples to bound the probability, and pMedia gives the uniform baseline.
 */
package com.fendanex.quiniela.data;

import android.util.Log;

import java.util.Random;

public class QuinielaRandom implements Comparable<QuinielaRandom>{

	private static final String TAG = "QuinielaRandom";
	/**
	 * Holds the last value computed by calculateProbability. It stays 1 until that method runs,
	 * and compareTo reads it as is.
	 */
	public double p = 1;

	/**
	 * Slots 0 to 13 hold the match signs, and slots 14 and 15 hold the two characters of the final
	 * pair. The empty string means nothing is chosen.
	 */
	String[] valores = new String[16];
	
	String[] valoresP15_1 = {"10","20","M0","21","M1","M2"};
	String[] valoresP15_X = {"00","11","22","MM"};
	String[] valoresP15_2 = {"01","02","0M","12","1M","2M"};
	
	int[] pesoP15_1 = {1109,790,643,829,658,357};
	int[] pesoP15_X = {796,1124,434,172}; 
	int[] pesoP15_2 = {741,402,251,580,294,235}; 
	
	/**
	 * Each total must equal the sum of its weight table (4386, 2526, 2503), because the draw in
	 * addVal relies on landing in one of the buckets.
	 */
	int pesoTotalP15_1 = 4386;
	int pesoTotalP15_X = 2526;
	int pesoTotalP15_2 = 2503;
	
	/**
	 * Triples go first, then doubles, then fixed signs. This order matters because each step skips
	 * positions that are already multiple, and the fixed step only fills empty ones.
	 */
	public static double pMax(QuinielaData d, int dobles, int triples){
		QuinielaRandom mayor = new QuinielaRandom();

		for (int i = 0; i < triples; i++) {
			mayor.addTripleConMasProbabilidad(d);
		}
		for (int i = 0; i < dobles; i++) {
			mayor.addDobleConMasProbabilidad(d);
		}

		mayor.addFijosConMasProbabilidad(d);

		Log.i(TAG,"[RAND] Col Max = " + mayor.getColumna());
		return mayor.calculateProbability(d);
	}
	
	public static double pMin(QuinielaData d, int dobles, int triples){
		QuinielaRandom menor = new QuinielaRandom();

		for (int i = 0; i < triples; i++) {
			menor.addTripleConMasProbabilidad(d);
		}
		for (int i = 0; i < dobles; i++) {
			menor.addDobleConMenosProbabilidad(d);
		}

		menor.addFijosConMenosProbabilidad(d);

		Log.i(TAG,"[RAND] Col Min = " + menor.getColumna());
		return menor.calculateProbability(d);
	}

	/**
	 * Every single counts 1/3, every double 2/3 and a triple 1. With 2 doubles and 1 triple the
	 * result is (1/3)^11 * (2/3)^2.
	 */
	public static double pMedia(int dobles, int triples){
		double temp = 1d;

		for (int i = 0; i < 14 - dobles - triples; i++) { // Simples
			temp *= (1d/3d);
		}
		for (int i = 0; i < dobles; i++) { // Dobles
			temp *= (2d/3d);
		}
		
		return temp;
	}
	
	public QuinielaRandom(){
		for (int i = 0; i < 16; i++) {
			valores[i] = "";
		}
	}

	/**
	 * Needs exactly 15 dash-separated parts, otherwise slots 0 to 14 are left empty. Slot 15 is
	 * cleared in both cases.
	 */
	public QuinielaRandom(String mapa){
		String[] valoresStr = mapa.split("-");
		
		if(valoresStr.length == 15){
			for (int i = 0; i < 15; i++) {
				valores[i] = valoresStr[i].trim();
			}			
		}else{
			for (int i = 0; i < 15; i++) {
				valores[i] = "";
			}			
		}

		valores[15] = "";
	}

	public boolean addVal(int pos, String v){		
		Random r = new Random();
		
		v = v.trim();
		
		if(pos < 0 || pos > 14) return false;
		
		// A weighted draw picks one pair from the table for the given sign. With v "1" and a draw
		// of 1500, the running sum passes 1109 and then reaches 1899, so "20" is chosen and split
		// into slots 14 and 15. Setting i to 99 ends the loop. Any other v leaves both slots
		// unchanged and still returns true.
		if(pos == 14){
			// PLENO				
			if("1".equals(v)){
				int robot = r.nextInt(pesoTotalP15_1);
				int temp = 0;
				for (int i = 0; i < pesoP15_1.length; i++) {
					temp += pesoP15_1[i];
					if(robot < temp){
						valores[14] = valoresP15_1[i].substring(0,1);
						valores[15] = valoresP15_1[i].substring(1);
						i = 99;
					}					
				}
			}
			if("X".equals(v)){
				int robot = r.nextInt(pesoTotalP15_X);
				int temp = 0;
				for (int i = 0; i < pesoP15_X.length; i++) {
					temp += pesoP15_X[i];
					if(robot < temp){
						valores[14] = valoresP15_X[i].substring(0,1);
						valores[15] = valoresP15_X[i].substring(1);
						i = 99;
					}					
				}
			}
			if("2".equals(v)){
				int robot = r.nextInt(pesoTotalP15_2);
				int temp = 0;
				for (int i = 0; i < pesoP15_2.length; i++) {
					temp += pesoP15_2[i];
					if(robot < temp){
						valores[14] = valoresP15_2[i].substring(0,1);
						valores[15] = valoresP15_2[i].substring(1);
						i = 99;
					}					
				}
			}
		}else{
			// A sign already present is refused with false. A new one is appended, and the whole
			// string is passed to Data.standarize.
			if(valores[pos].contains(v)){
				// No se puede añadir
				return false;			
			}else{
				// Si adelante
				valores[pos] = valores[pos] + v;		
				valores[pos] = Data.standarize(valores[pos]);
			}
		}
		
		return true;
	}
	
	public String[] getPleno(){
		return new String[]{valores[14], valores[15]};
	}
	
	public void setPleno(String[] pleno){
		if(pleno != null && pleno.length == 2){
			valores[14] = pleno[0];
			valores[15] = pleno[1];
		}		
	}
	
	@Override
	public int compareTo(QuinielaRandom other) {
		if(this.p < other.p){
			return -1;
		}else if(this.p > other.p){
			return 1;
		}else{
			return 0;
		}
	}
	
	/**
	 * Each position contributes the sum of its chosen percentages, so "1X" with perc1 0.5 and
	 * percX 0.3 gives 0.8. An empty position contributes 0 and makes p zero. Slots 14 and 15 are
	 * not counted.
	 */
	public double calculateProbability(QuinielaData d){
		p = 1d;
		
		for (int i = 0; i < 14; i++) {
			double temp = 0d;
			if(valores[i].contains("1")){
				temp += d.perc1[i];
			}
			if(valores[i].contains("X")){
				temp += d.percX[i];
			}
			if(valores[i].contains("2")){
				temp += d.perc2[i];				
			}
			p *= temp;
		}
		
		return p;
	}

	/**
	 * Picks the open position whose least likely outcome is highest and makes it a triple. If
	 * every position is already multiple, nothing changes.
	 */
	private void addTripleConMasProbabilidad(QuinielaData d){
		double pMax = 0;
		int posPMax = -1;
		
		for (int i = 0; i < 14; i++) {
			if(!isMultiple(i)){
				double px = Math.min(d.perc1[i], Math.min(d.percX[i], d.perc2[i]));
				if(px > pMax){
					pMax = px;
					posPMax = i;
				}
			}
		}
		
		if(posPMax > -1){
			addVal(posPMax, "1");
			addVal(posPMax, "X");
			addVal(posPMax, "2");
		}
	}
	
	private void addTripleConMenosProbabilidad(QuinielaData d){
		
		double pMin = 1d;
		int posPMin = -1;
		
		for (int i = 0; i < 14; i++) {
			if(!isMultiple(i)){
				double px = Math.min(d.perc1[i], Math.min(d.percX[i], d.perc2[i]));
				if(px < pMin){
					pMin = px;
					posPMin = i;
				}
			}
		}

		if(posPMin > -1){
			addVal(posPMin, "1");
			addVal(posPMin, "X");
			addVal(posPMin, "2");
		}		
	}

	/**
	 * Uses the same choice of position as the triple. The outcome equal to the minimum is left out
	 * and the other two are added; on a tie, addVal rejects the repeated signs.
	 */
	private void addDobleConMasProbabilidad(QuinielaData d){
		
		double pMax = 0;
		int posPMax = -1;
		
		for (int i = 0; i < 14; i++) {
			if(!isMultiple(i)){
				double px = Math.min(d.perc1[i], Math.min(d.percX[i], d.perc2[i]));
				if(px > pMax){
					pMax = px;
					posPMax = i;
				}
			}
		}

		if(posPMax > -1){
			if(d.perc1[posPMax] == pMax){
				addVal(posPMax, "X");
				addVal(posPMax, "2");
			}
			if(d.percX[posPMax] == pMax){
				addVal(posPMax, "1");
				addVal(posPMax, "2");
			}
			if(d.perc2[posPMax] == pMax){
				addVal(posPMax, "1");
				addVal(posPMax, "X");
			}
		}		
	}
	
	/**
	 * The position is chosen by its highest single percentage rather than its lowest. Tied
	 * outcomes run more than one branch, and addVal drops repeats.
	 */
	private void addDobleConMenosProbabilidad(QuinielaData d){
		
		double pMax = 0;
		int posPMax = -1;
		
		for (int i = 0; i < 14; i++) {
			if(!isMultiple(i)){
				// Hay que quitar el mejor (el más probable)
				double px = Math.max(d.perc1[i], Math.max(d.percX[i], d.perc2[i]));
				if(px > pMax){
					pMax = px;
					posPMax = i;
				}
			}
		}

		if(posPMax > -1){
			if(d.perc1[posPMax] == pMax){
				addVal(posPMax, "X");
				addVal(posPMax, "2");
			}
			if(d.percX[posPMax] == pMax){
				addVal(posPMax, "1");
				addVal(posPMax, "2");
			}
			if(d.perc2[posPMax] == pMax){
				addVal(posPMax, "1");
				addVal(posPMax, "X");
			}
		}		
	}

	
	/**
	 * Fills only empty positions with their most likely sign. When outcomes tie for the maximum,
	 * each of them is added.
	 */
	private void addFijosConMasProbabilidad(QuinielaData d){
		for (int i = 0; i < 14; i++) {
			if("".equals(valores[i])){
				double px = Math.max(d.perc1[i], Math.max(d.percX[i], d.perc2[i]));
				if(d.perc1[i] == px){
					addVal(i, "1");
				}
				if(d.percX[i] == px){
					addVal(i, "X");
				}
				if(d.perc2[i] == px){
					addVal(i, "2");
				}
			}
		}
	}
	
	private void addFijosConMenosProbabilidad(QuinielaData d){
		for (int i = 0; i < 14; i++) {
			if("".equals(valores[i])){
				double px = Math.min(d.perc1[i], Math.min(d.percX[i], d.perc2[i]));
				if(d.perc1[i] == px){
					addVal(i, "1");
				}
				if(d.percX[i] == px){
					addVal(i, "X");
				}
				if(d.perc2[i] == px){
					addVal(i, "2");
				}
			}
		}
	}

	public boolean has1(int pos){
		return valores[pos].contains("1");
	}
	
	public boolean hasX(int pos){
		return valores[pos].contains("X");	}
	
	public boolean has2(int pos){
		return valores[pos].contains("2");
	}

	public String getColumna(){
		String s = "";
		for (int i = 0; i < 16; i++) {
			if(i != 0){
				s += "-";
			}
			s += valores[i];
		}
		return s;
	}

	/**
	 * True when at least two different signs are present.
	 */
	public boolean isMultiple(int pos){
		if(valores[pos].contains("1") && valores[pos].contains("X")) {
			return true;
		}
		
		if(valores[pos].contains("1") && valores[pos].contains("2")) {
			return true;
		}
		
		if(valores[pos].contains("X") && valores[pos].contains("2")) {
			return true;
		}
					
		return false;
	}
	
	public boolean isTriple(int pos){
		if(valores[pos].contains("1") && valores[pos].contains("X") && valores[pos].contains("2")) {
			return true;
		}

		return false;
	}

	/**
	 * Counts all 16 slots, so the final pair slots are included.
	 */
	public int getMultiples(){
		int r = 0;
		
		for (int i = 0; i < 16; i++) {
			if(isMultiple(i)){
				r++;
			}
		}
		
		return r;
	}
	
	public int getTriples(){
		int r = 0;
		
		for (int i = 0; i < 16; i++) {
			if(isTriple(i)){
				r++;
			}
		}
		
		return r;
	}
}
