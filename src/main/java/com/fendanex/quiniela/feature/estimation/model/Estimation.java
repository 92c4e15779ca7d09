package com.fendanex.quiniela.feature.estimation.model;

/**
 * Estimated prize, in euros, for one column in each hit tier.
 */
public class Estimation {
    public double premio14;
    public double premio13;
    public double premio12;
    public double premio11;
    public double premio10;
}
