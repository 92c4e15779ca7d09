/*
 * Parses the text of a scanned ticket code into bets. The text is split on ';': parts starting
 * with '.' hold numbered columns, an 'A=' part holds the id, and an 'EF' part picks entries of
 * column 1. Each column is rewritten into the dash-separated, '~'-terminated string returned by
 * getQuiniela. The signs of column 1 are kept in firstColumn for the EF selection, so an EF part
 * only yields a result when it comes after the columns.
 */
package com.fendanex.quiniela.feature.ocr.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Resguardo {
    private static final String TAG = "Resguardo";

    private String id;
    /**
     * Signs of column '1' in order, one entry per sign; filled only by processColumn.
     */
    private final ArrayList<String> firstColumn = new ArrayList<>();
    private String nombre = "";
    private String pleno = "";
    private String quiniela = "";
    private String quinielaElige8 = "";

    private int columnas = 0;
    private String barcode;
    private boolean valid = false;

    public Resguardo(String barcode) {
        this.barcode = barcode;
        Log.d(TAG, "[Resguardo] PROCESS: " + barcode);

        String[] attrs = barcode.split(";");

        for(String attr : attrs){
            process(attr);
        }
    }

    private void process(String attr) {
        if(attr.startsWith(".")){
            // Splitting '.1=..' on '.' yields an empty first piece, which processColumn ignores
            // because it has no '='.
            String[] cols = attr.split("\\.");
            for (String col : cols) {
                processColumn(col);
            }
        }
        else {
            if (attr.startsWith("EF")){
                // Takes the text between 'FI=' and the next ']'.
                processColumnElige8(attr.substring(attr.indexOf("FI=")+3,attr.indexOf("]")));
            }
            else if (attr.contains("=")) {
                String var = attr.substring(0, attr.indexOf("="));
                String val = attr.substring(attr.indexOf("=") + 1);
                if ("A".equals(var)) {
                    id = val;
                }
            }
        }
    }

    private void processColumnElige8(String col) {
        ArrayList<Integer> vals = new ArrayList<>();
        // Reads two-digit numbers, so 'FI=0103]' gives [1, 3]; the text must have an even length.
        for (int i = 0; i < col.length(); i+=2) {
            vals.add(Integer.parseInt(col.substring(i, i+2)));
        }
        quinielaElige8 = "";
        // With 14 or more signs, keeps sign i where i+1 was chosen and leaves the other slots
        // empty, so [1, 3] with column '1X2...' gives '1--2' followed by eleven more dashes. With
        // fewer signs the field stays empty and getElige8 returns null.
        if(firstColumn.size() > 13){
            for (int i = 0; i < 14; i++) {
                if(i > 0) quinielaElige8 += "-";
                if (vals.contains(i + 1)) {
                    quinielaElige8 += firstColumn.get(i);
                }
            }
        }
    }

    private void processColumn(String col) {
        if (col.contains("=")) {
            String var = col.substring(0, col.indexOf("="));
            String val = col.substring(col.indexOf("=") + 1);

            // A ':' splits off the pleno, so '1X2:01' gives val '1X2' and pleno '-01'. Because
            // pleno is a field, later columns without ':' reuse it.
            if (val.contains(":")) {
                pleno = "-" + val.substring(val.indexOf(":") + 1);
                val = val.substring(0, val.indexOf(":"));
            }

            StringBuilder coded = null;
            if (val.contains(",")) {
                coded = new StringBuilder(val.replace(",", "-") + pleno + "~");
                if ("1".equals(var)) {
                    String[] values = val.split(",");
                    firstColumn.addAll(Arrays.asList(values));
                }
            } else {
                // Without commas each character is one sign, so '1X2' becomes '1-X-2'. With commas
                // each comma item is a sign, which lets multi-sign entries such as '1X' reach
                // getDescription.
                coded = new StringBuilder(val.substring(0, 1));
                if ("1".equals(var)) {
                    firstColumn.add(val.substring(0, 1));
                }
                for (int i = 1; i < val.length(); i++) {
                    coded.append("-").append(val.charAt(i));
                    if ("1".equals(var)) {
                        firstColumn.add(val.substring(i, i + 1));
                    }
                }
                coded.append(pleno).append("~");
            }
            quiniela += coded;
            columnas++;
            // Any column with '=' marks the ticket valid, which unlocks getId, getNombre and
            // getQuiniela.
            valid = true;
        }
    }

    public String getId() {
        if(valid) {
            return id;
        }
        return null;
    }

    public String getNombre() {
        if(valid) {
            return nombre;
        }
        return null;
    }

    public String getQuiniela() {
        if(valid) {
            return quiniela;
        }
        return "";
    }

    public String getElige8() {
        if(!quinielaElige8.isEmpty()){
            return quinielaElige8;
        }
        return null;
    }

    public String getDescription() {
        // Checks run in order: any 'R' wins over multi-sign pairs, and the column count is the
        // fallback.
        if(quiniela.contains("R")){
            return "Quiniela Reducida";
        }else if(quiniela.contains("1X") || quiniela.contains("X2") || quiniela.contains("12") || quiniela.contains("1X2")){
            return "Quiniela Múltiple";
        }else {
            return columnas + " Columnas";
        }
    }
}
