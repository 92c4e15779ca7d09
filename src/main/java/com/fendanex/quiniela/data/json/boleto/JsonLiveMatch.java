/*
 * Eight public string fields and no methods; values are used as they are set.
 */
package com.fendanex.quiniela.data.json.boleto;

public class JsonLiveMatch {
    public String fecha;
    public String hora;
    public String comp;
    public String h;
    public String a;
    public String st;
    public String link;
    public String result;
}
