package com.fendanex.quiniela.feature.estimation.model;

/**
 * One possible play: its weight, its estimated return and its winning columns per tier (14 to 10,
 * then the rest).
 */
public class Probability {
    public double probability;
    public double estimate;
    public int[] aciertos = new int[6];
}
