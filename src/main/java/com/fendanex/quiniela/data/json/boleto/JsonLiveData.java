/*
 * Groups a list of JsonLiveMatch entries with two string fields, u and id.
 */
package com.fendanex.quiniela.data.json.boleto;

import java.util.List;

public class JsonLiveData {
    public String u;
    public String id;
    public List<JsonLiveMatch> p;
}
