/*
 * Groups JsonPartido and JsonEscrutinio lists, one JsonRecaudacion and five string fields, with no
 * behaviour.
 */
package com.fendanex.quiniela.data.json.boleto;

import java.util.List;

public class JsonQuiniela {
    public String id;
    public String u;
    public String d;
    public String b;
    public String j;
    public List<JsonPartido> p;
    public List<JsonEscrutinio> e;
    public JsonRecaudacion r;
}
