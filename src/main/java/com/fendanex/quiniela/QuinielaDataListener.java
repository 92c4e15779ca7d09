/*
 * Callback that receives QuinielaData, with flags saying whether it was updated and whether it
 * came from cache.
 */
package com.fendanex.quiniela;

import android.content.Context;

import com.fendanex.quiniela.data.QuinielaData;

public interface QuinielaDataListener {
    void onDataChange(Context context, QuinielaData data, boolean updated, boolean fromCache);
}
