/*
 * Accumulates a series of Probability samples into per-category tallies, prize min/max ranges,
 * return-on-price buckets and a probability-weighted sum of estimates. Each sample carries a
 * probability weight, an estimated prize and an aciertos array. Either constructor sets the price
 * and the starting prize ranges, then addProbability is called once per sample. The getters,
 * porcentajes and toString only read these shared counters, so they reflect every sample added up
 * to that point. porcentajes turns the totals into a 22-entry string array of percentages relative
 * to the summed probability, formatted ranges and the expectation.
 */
package com.fendanex.quiniela.feature.estimation.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ProbabilityRange {
    /**
     * Sentinels for an empty range: the first constructor starts each min at MAX and each max at
     * MIN, so the first estimate added to a category replaces both, and min greater than max
     * afterwards means that category never received a sample.
     */
    private static double MAX = Double.MAX_VALUE;
    private static double MIN = 0;
    public double premioMax;
    public double premioMin;
    /* definimos los precio del boleto y un array con los hits */
    public double price = 0;
    /**
     * Indexes 0 to 4 match the 14, 13, 12, 11 and 10 categories of the premio fields and getRange
     * methods; index 5 collects samples that matched none of them. aciertos counts samples, while
     * porcentajeAcierto sums their probability.
     */
    public int[] aciertos = {0, 0, 0, 0, 0, 0};
    public double[] porcentajeAcierto = {0, 0, 0, 0, 0, 0};
    /**
     * Summed probability per estimate/price ratio bucket, filled by addProbability: 0x below 0.5,
     * 05x from 0.5, the unsuffixed one from 1, 2x from 2 and 5x from 5; a sample lands in at most
     * one of them.
     */
    public double porcentajeRentable0x = 0;
    public double porcentajeRentable05x = 0;
    public double porcentajeRentable = 0;
    public double porcentajeRentable2x = 0;
    public double porcentajeRentable5x = 0;
    /**
     * Sample count and summed probability; porcentajeTotal is the divisor of every percentage and
     * of the expectation in porcentajes.
     */
    int totalData = 0;
    double porcentajeTotal = 0;
    /* Definimos el rango de premios para cada caso de acierto */
    public double premio14max;
    public double premio14min;
    public double premio13max;
    public double premio13min;
    public double premio12max;
    public double premio12min;
    public double premio11max;
    public double premio11min;
    public double premio10max;
    public double premio10min;
    NumberFormat sinDecimales = new DecimalFormat("#0");
    NumberFormat conDecimales = new DecimalFormat("#0.00");
    /**
     * Running sum of estimate times probability; porcentajes divides it by porcentajeTotal to give
     * a probability-weighted mean estimate.
     */
    double expectation = 0;

    public ProbabilityRange(double price) {
        this.price = price;
        premio14max = MIN;
        premio14min = MAX;
        premio13max = MIN;
        premio13min = MAX;
        premio12max = MIN;
        premio12min = MAX;
        premio11max = MIN;
        premio11min = MAX;
        premio10max = MIN;
        premio10min = MAX;
    }

    /* Inicializa el rango de cada categoría con el premio de la estimación dada. */
    public ProbabilityRange(double price, Estimation estimation) {
        // With this constructor each min equals its max from the start, so the getRange methods
        // never return "- €", and the estimation's prize stays inside every range.
        this.price = price;
        premio14max = estimation.premio14;
        premio14min = estimation.premio14;
        premio13max = estimation.premio13;
        premio13min = estimation.premio13;
        premio12max = estimation.premio12;
        premio12min = estimation.premio12;
        premio11max = estimation.premio11;
        premio11min = estimation.premio11;
        premio10max = estimation.premio10;
        premio10min = estimation.premio10;
    }

    /* Cuando procesamos los datos añadimos cada jugada guardada y comprobamos los márgenes de cada premio en función de los aciertos */
    public void addProbability(Probability probability) {
        totalData++;
        porcentajeTotal = porcentajeTotal + probability.probability;
        // A zero price makes the ratio infinite for a positive estimate, which lands in the 5x
        // bucket, and NaN for a zero estimate, which fails every comparison below.
        double ratio = probability.estimate / price;
        expectation += probability.estimate * probability.probability;

        // Thresholds are tested from the highest down, so each sample goes to one bucket; with
        // price 2, an estimate of 5 gives ratio 2.5 and is added to porcentajeRentable2x. A ratio
        // under 0.5 counts only when the estimate exceeds 0.01, so the bucket sums can total less
        // than porcentajeTotal.
        if (ratio >= 5) {
            porcentajeRentable5x += probability.probability;
        } else if (ratio >= 2) {
            porcentajeRentable2x += probability.probability;
        } else if (ratio >= 1) {
            porcentajeRentable += probability.probability;
        } else if (ratio >= 0.5) {
            porcentajeRentable05x += probability.probability;
        } else if (probability.estimate > 0.01) {
            porcentajeRentable0x += probability.probability;
        }

        // The first index of the sample's aciertos holding a value above 0 picks the category,
        // tested from 14 down to 10, so a sample with entries above 0 at both 0 and 2 counts only
        // as 14. Samples reaching the final else update no prize range.
        if (probability.aciertos[0] > 0) {
            aciertos[0]++;
            porcentajeAcierto[0] = porcentajeAcierto[0] + probability.probability;
            if (probability.estimate < premio14min) {
                premio14min = probability.estimate;
            }
            if (probability.estimate > premio14max) {
                premio14max = probability.estimate;
            }
        } else if (probability.aciertos[1] > 0) {
            aciertos[1]++;
            porcentajeAcierto[1] = porcentajeAcierto[1] + probability.probability;
            if (probability.estimate < premio13min) {
                premio13min = probability.estimate;
            }
            if (probability.estimate > premio13max) {
                premio13max = probability.estimate;
            }
        } else if (probability.aciertos[2] > 0) {
            aciertos[2]++;
            porcentajeAcierto[2] = porcentajeAcierto[2] + probability.probability;
            if (probability.estimate < premio12min) {
                premio12min = probability.estimate;
            }
            if (probability.estimate > premio12max) {
                premio12max = probability.estimate;
            }
        } else if (probability.aciertos[3] > 0) {
            aciertos[3]++;
            porcentajeAcierto[3] = porcentajeAcierto[3] + probability.probability;
            if (probability.estimate < premio11min) {
                premio11min = probability.estimate;
            }
            if (probability.estimate > premio11max) {
                premio11max = probability.estimate;
            }
        } else if (probability.aciertos[4] > 0) {
            aciertos[4]++;
            porcentajeAcierto[4] = porcentajeAcierto[4] + probability.probability;
            if (probability.estimate < premio10min) {
                premio10min = probability.estimate;
            }
            if (probability.estimate > premio10max) {
                premio10max = probability.estimate;
            }
        } else {
            aciertos[5]++;
            porcentajeAcierto[5] = porcentajeAcierto[5] + probability.probability;
        }
    }

    /**
     * Returns the raw sum of estimate times probability, not divided by porcentajeTotal as in
     * porcentajes.
     */
    public double getExpectation() {
        return expectation;
    }

    /*  Funciones para obtener los rangos de premios para cada caso. Si el mínimo supera al máximo
        no hay ningún premio registrado y se devuelve "- €".
        Si el mínimo y el máximo son números redondos se muestran sin decimales; si no, con dos decimales.
        Cuando el mínimo y el máximo coinciden se muestra un único premio.
     */
    public String getRange14() {
        NumberFormat rangeFormatter = conDecimales;
        String range = "";
        // After the first constructor this holds only while no sample reached the category,
        // because min starts at Double.MAX_VALUE and max at 0.
        if (premio14min > premio14max) return "- €";
        // Whole numbers only when both ends are whole: with min 2.5 and max 10 both use "#0.00".
        if (premio14max == Math.round(premio14max) && premio14min == Math.round(premio14min)) rangeFormatter = sinDecimales;
        if (premio14max == premio14min)
            range = rangeFormatter.format(premio14min) + " €";
        else
            range = rangeFormatter.format(premio14min) + " € - " + rangeFormatter.format(premio14max) + " €";
        return range;
    }

    /**
     * Same steps as getRange14 on the 13 fields; for example min 120 and max 480 give "120 € - 480
     * €". The "#0" pattern has no grouping, so 1500 prints as "1500".
     */
    public String getRange13() {
        NumberFormat rangeFormatter = conDecimales;
        String range = "";
        if (premio13min > premio13max) return "- €";
        if (premio13max == Math.round(premio13max) && premio13min == Math.round(premio13min)) rangeFormatter = sinDecimales;
        if (premio13max == premio13min)
            range = rangeFormatter.format(premio13min) + " €";
        else
            range = rangeFormatter.format(premio13min) + " € - " + rangeFormatter.format(premio13max) + " €";
        return range;
    }

    /**
     * Same steps on the 12 fields; min and max both 7.5 fail the whole-number test and give "7.50
     * €".
     */
    public String getRange12() {
        NumberFormat rangeFormatter = conDecimales;
        String range = "";
        if (premio12min > premio12max) return "- €";
        if (premio12max == Math.round(premio12max) && premio12min == Math.round(premio12min)) rangeFormatter = sinDecimales;
        if (premio12max == premio12min)
            range = rangeFormatter.format(premio12min) + " €";
        else
            range = rangeFormatter.format(premio12min) + " € - " + rangeFormatter.format(premio12max) + " €";
        return range;
    }

    /**
     * Same steps on the 11 fields; min 2 and max 3.25 use two decimals for both ends and give
     * "2.00 € - 3.25 €".
     */
    public String getRange11() {
        NumberFormat rangeFormatter = conDecimales;
        String range = "";
        if (premio11min > premio11max) return "- €";
        if (premio11max == Math.round(premio11max) && premio11min == Math.round(premio11min)) rangeFormatter = sinDecimales;
        if (premio11max == premio11min)
            range = rangeFormatter.format(premio11min) + " €";
        else
            range = rangeFormatter.format(premio11min) + " € - " + rangeFormatter.format(premio11max) + " €";
        return range;
    }

    /**
     * Same steps on the 10 fields; min and max both 1 give the single value "1 €".
     */
    public String getRange10() {
        NumberFormat rangeFormatter = conDecimales;
        String range = "";
        if (premio10min > premio10max) return "- €";
        if (premio10max == Math.round(premio10max) && premio10min == Math.round(premio10min)) rangeFormatter = sinDecimales;
        if (premio10max == premio10min)
            range = rangeFormatter.format(premio10min) + " €";
        else
            range = rangeFormatter.format(premio10min) + " € - " + rangeFormatter.format(premio10max) + " €";
        return range;
    }

    /* Obtenemos los porcentajes de cada caso de acierto, los rangos de premios, la rentabilidad y la esperanza. */
    public String[] porcentajes() {
        // Fixed layout filled in order through i. Entries 0-5 are the category shares (14, 13, 12,
        // 11, 10, rest), 6 is the summed probability as a percentage and 7-11 are the prize
        // ranges. Entries 12-16 are the five ratio buckets from 0x to 5x, 17-20 the cumulative
        // shares and 21 the expectation. Entries are identified only by position.
        String[] results = new String[22];
        int i = 0;
        String prob14 = "-";
        String prob13 = "-";
        String prob12 = "-";
        String prob11 = "-";
        String prob10 = "-";
        String probFail = "-";
        String total;

        // Shares are relative to summed probability, not sample count: porcentajeAcierto[0] at
        // 0.05 with porcentajeTotal 0.5 gives p14 = 10. With no samples added, porcentajeTotal is
        // 0, these divisions give NaN, NaN passes the != 0 checks, and the strings read "NaN".
        double p14 = (porcentajeAcierto[0] * 100) / porcentajeTotal;
        double p13 = (porcentajeAcierto[1] * 100) / porcentajeTotal;
        double p12 = (porcentajeAcierto[2] * 100) / porcentajeTotal;
        double p11 = (porcentajeAcierto[3] * 100) / porcentajeTotal;
        double p10 = (porcentajeAcierto[4] * 100) / porcentajeTotal;
        double pf = (porcentajeAcierto[5] * 100) / porcentajeTotal;


        if (p14 != 0)
            prob14 = String.format("%.2f", p14);

        if (p13 != 0)
            prob13 = String.format("%.2f", p13);

        if (p12 != 0)
            prob12 = String.format("%.2f", p12);

        if (p11 != 0)
            prob11 = String.format("%.2f", p11);

        if (p10 != 0)
            prob10 = String.format("%.2f", p10);

        if (pf != 0)
            probFail = String.format("%.2f", pf);

        // Not normalised: a summed probability of 0.5 shows as "50.00". String.format uses the
        // default locale's decimal separator.
        total = String.format("%.2f", porcentajeTotal * 100);

        results[i++] = prob14;
        results[i++] = prob13;
        results[i++] = prob12;
        results[i++] = prob11;
        results[i++] = prob10;
        results[i++] = probFail;
        results[i++] = total;
        results[i++] = getRange14();
        results[i++] = getRange13();
        results[i++] = getRange12();
        results[i++] = getRange11();
        results[i++] = getRange10();
        // ROI
        double pr00 = (porcentajeRentable0x * 100) / porcentajeTotal;
        double pr05 = (porcentajeRentable05x * 100) / porcentajeTotal;
        double pr10 = (porcentajeRentable * 100) / porcentajeTotal;
        double pr20 = (porcentajeRentable2x * 100) / porcentajeTotal;
        double pr50 = (porcentajeRentable5x * 100) / porcentajeTotal;
        // Cumulative shares at or above each threshold; with buckets 10, 20, 30, 0 and 5 from 0x
        // upward, prAcc is 65, pr5xAcc 55, pr1xAcc 35 and pr2xAcc 5.
        double prAcc = pr00 + pr05 + pr10 + pr20 + pr50;
        double pr5xAcc = pr05 + pr10 + pr20 + pr50;
        double pr1xAcc = pr10 + pr20 + pr50;
        double pr2xAcc = pr20 + pr50;

        String prB00 = "-";
        String prB05 = "-";
        String prB10 = "-";
        String prB20 = "-";
        String prB50 = "-";

        String prBAcc = "-";
        String prB5xAcc = "-";
        String prB1xAcc = "-";
        String prB2xAcc = "-";

        String expectation_result = "-";

        if (pr00 != 0) prB00 = String.format("%.2f", pr00);
        if (pr05 != 0) prB05 = String.format("%.2f", pr05);
        if (pr10 != 0) prB10 = String.format("%.2f", pr10);
        if (pr20 != 0) prB20 = String.format("%.2f", pr20);
        if (pr50 != 0) prB50 = String.format("%.2f", pr50);

        if (prAcc != 0) prBAcc = String.format("%.2f", prAcc);
        if (pr5xAcc != 0) prB5xAcc = String.format("%.2f", pr5xAcc);
        if (pr1xAcc != 0) prB1xAcc = String.format("%.2f", pr1xAcc);
        if (pr2xAcc != 0) prB2xAcc = String.format("%.2f", pr2xAcc);

        // Weighted mean estimate: samples (probability 0.2, estimate 10) and (0.3, 0) give
        // expectation 2 and porcentajeTotal 0.5, so "4.00". Unlike the other entries it has no "-"
        // fallback.
        expectation_result = String.format("%.2f", expectation / porcentajeTotal);

        results[i++] = prB00;
        results[i++] = prB05;
        results[i++] = prB10;
        results[i++] = prB20;
        results[i++] = prB50;
        results[i++] = prBAcc;
        results[i++] = prB5xAcc;
        results[i++] = prB1xAcc;
        results[i++] = prB2xAcc;
        results[i++] = expectation_result;

        return results;
    }

    /* Muestra el porcentaje de probabilidad de cada categoría de aciertos y el total. */
    @Override
    public String toString() {
        String prob14 = "-";
        String prob13 = "-";
        String prob12 = "-";
        String prob11 = "-";
        String prob10 = "-";
        String porcentaje14 = "-";
        String porcentaje13 = "-";
        String porcentaje12 = "-";
        String porcentaje11 = "-";
        String porcentaje10 = "-";

        double p14 = (aciertos[0] * 100.0) / totalData;
        double p13 = (aciertos[1] * 100.0) / totalData;
        double p12 = (aciertos[2] * 100.0) / totalData;
        double p11 = (aciertos[3] * 100.0) / totalData;
        double p10 = (aciertos[4] * 100.0) / totalData;

        // The description shows these shares for categories 14 to 10 plus the total and leaves out
        // index 5, so the listed percentages add up to 100 minus the share of samples that matched
        // no category.
        double por14 = (porcentajeAcierto[0] * 100) / porcentajeTotal;
        double por13 = (porcentajeAcierto[1] * 100) / porcentajeTotal;
        double por12 = (porcentajeAcierto[2] * 100) / porcentajeTotal;
        double por11 = (porcentajeAcierto[3] * 100) / porcentajeTotal;
        double por10 = (porcentajeAcierto[4] * 100) / porcentajeTotal;

        if (por14 != 0) porcentaje14 = String.format("%.2f", por14);
        if (p14 != 0) prob14 = String.format("%.2f", p14);

        if (por13 != 0) porcentaje13 = String.format("%.2f", por13);
        if (p13 != 0) prob13 = String.format("%.2f", p13);

        if (por12 != 0) porcentaje12 = String.format("%.2f", por12);
        if (p12 != 0) prob12 = String.format("%.2f", p12);

        if (por11 != 0) porcentaje11 = String.format("%.2f", por11);
        if (p11 != 0) prob11 = String.format("%.2f", p11);

        if (por10 != 0) porcentaje10 = String.format("%.2f", por10);
        if (p10 != 0) prob10 = String.format("%.2f", p10);

        String description = "14 Aciertos: " + porcentaje14 + "% \n" +
                "13 Aciertos: " + porcentaje13 + "% \n" +
                "12 Aciertos: " + porcentaje12 + "% \n" +
                "11 Aciertos: " + porcentaje11 + "% \n" +
                "10 Aciertos: " + porcentaje10 + "% \n" +
                "\n\n" +
                "Total: " + String.format("%.2f", porcentajeTotal * 100) + "%\n";

        return description;
    }

}
