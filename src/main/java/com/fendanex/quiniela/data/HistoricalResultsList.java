/*
 * Wraps a list of historical results and sorts it in place, in reverse natural order. The caller's
 * list object is reordered too.
 */
package com.fendanex.quiniela.data;

import com.fendanex.quiniela.data.json.boleto.JsonHistoricalResult;

import java.util.Collections;
import java.util.List;

public class HistoricalResultsList {

    public List<JsonHistoricalResult> theList;

    public HistoricalResultsList(List<JsonHistoricalResult> list) {
        this.theList = list;
        Collections.sort(theList);
        Collections.reverse(theList);
    }

    public boolean hasData() {
        return theList.size() > 0;
    }
}
