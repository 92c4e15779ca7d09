/*
 * Wraps a list of JsonQuiniela entries with one string field u.
 */
package com.fendanex.quiniela.data.json.boleto;

import java.util.List;

public class JsonQuinielaList {
    public String u;
    public List<JsonQuiniela> q;

}
