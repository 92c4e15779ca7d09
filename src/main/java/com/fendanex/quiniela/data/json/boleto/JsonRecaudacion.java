/*
 * Two public string fields, r and b, with no behaviour.
 */
package com.fendanex.quiniela.data.json.boleto;

public class JsonRecaudacion {
    public String r;
    public String b;
}
