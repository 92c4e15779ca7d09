/*
 * A venue's id and name, with lat and lon kept as unparsed strings.
 */
package com.fendanex.quiniela.data.json.boleto;

public class JsonVenue {
    public String id;
    public String name;
    public String lat;
    public String lon;
}
