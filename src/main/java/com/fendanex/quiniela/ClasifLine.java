package com.fendanex.quiniela;

import java.util.ArrayList;

/**
 * Implements one row of the clasification table
 */
public class ClasifLine {
    private static final String TAG = "ClasifLine";

    private static final int NONE=0;
    private static final int HEADER=1;
    private static final int CAMPEON=2;
    private static final int CHAMPIONS=3;
    private static final int UEFA=4;
    private static final int DESCENSO=5;
    private static final int ASCENSO=6;
    private static final int PROMOCION=7;

    public int highlight;
    /**
     * Whole row is contained in columns array.
     * 
     * The first nine elements are the shown cells; element 9, if present,
     * holds the qualification or relegation status (q1..q4, r1..r3).
     */
    public ArrayList<String> columns;

    /**
     * Constructor that takes the highlight from the status column
     * @param co Array with data
     * @param team Not used
     * @param separator Not used
     */
    public ClasifLine(ArrayList<String> co, String team, int separator){
        columns=co;
        // Only a row with a tenth status column gets a colour. Otherwise highlight stays 0, which
        // addTableRow treats as no background.
        if(columns.size()>9)
            highlight=getHighlight(columns.get(9));
    }

    public ClasifLine(ArrayList<String> c){
        highlight=R.color.base;
        columns = c;
    }

    /**
     * Header line to show in the table (title)
     */
    public static ClasifLine getHeader(){
        ArrayList<String>cols=new ArrayList<>();
        cols.add("");
        cols.add("");
        cols.add("J");
        cols.add("G");
        cols.add("E");
        cols.add("P");
        cols.add("GF");
        cols.add("GC");
        cols.add("Pt");
        // Nine cells, one for each shown column: the two unlabelled ones, then J, G, E, P, GF, GC
        // and Pt.
        ClasifLine cl=new ClasifLine(cols);
        // This overrides the base colour set by the constructor.
        cl.highlight=R.color.cabecera;
        return cl;
    }


    /**
     * q1..q4 get their own colours and r1..r3 all share the descenso colour. Any other value,
     * including null, falls back to base.
     */
    private int getHighlight(String s){
        if("q1".equals(s))
            return R.color.champions;
        if("q2".equals(s))
            return R.color.champions2;
        if("q3".equals(s))
            return R.color.uefa;
        if("q4".equals(s))
            return R.color.uefa2;

        if("r1".equals(s))
            return R.color.descenso;
        if("r2".equals(s))
            return R.color.descenso;
        if("r3".equals(s))
            return R.color.descenso;

        return R.color.base;
    }
}
