/*
 * A plain holder of three public string fields with no behaviour of its own.
 */
package com.fendanex.quiniela.data.json.boleto;

public class JsonEscrutinio {
    public String a;
    public String p;
    public String t;
}
