/*
 * Keeps, for each prize tier from 14 to 10 hits, the lowest and highest estimated prize seen so
 * far. EstimationData.getEstimationRange creates one and calls addEstimation once for each
 * completed column.
 */
package com.fendanex.quiniela.feature.estimation.model;

/**
 * The lowest and highest estimated prize of each tier over several estimations.
 */
public class EstimationRange extends ProbabilityRange {

    public EstimationRange() {
        super(0);
    }

    /**
     * Each tier is widened on its own, so a tier's min and another tier's min may come from
     * different estimations.
     */
    public void addEstimation(Estimation e) {
        premio14min = Math.min(premio14min, e.premio14);
        premio14max = Math.max(premio14max, e.premio14);
        premio13min = Math.min(premio13min, e.premio13);
        premio13max = Math.max(premio13max, e.premio13);
        premio12min = Math.min(premio12min, e.premio12);
        premio12max = Math.max(premio12max, e.premio12);
        premio11min = Math.min(premio11min, e.premio11);
        premio11max = Math.max(premio11max, e.premio11);
        premio10min = Math.min(premio10min, e.premio10);
        premio10max = Math.max(premio10max, e.premio10);
    }
}
