package com.fendanex.quiniela;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.MyPreferences;

/**
 * The competitions whose matches outside the quiniela are followed: for each one with a setting,
 * "Sí", "No" and, where it applies, "Con equipos españoles", kept in the default settings under
 * the competition's preference code.
 */
public class NoQuiniPreferences extends QuinielaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.no_quini, "Más partidos", false, false);
        LinearLayout container = findViewById(R.id.container);
        for (Competition c : Competition.COMPETITIONS) {
            if (c.preferenceType == Competition.NONE || c.buttonID == Competition.NONE) continue;
            TextView name = new TextView(this);
            name.setText(c.longName);
            name.setPadding(16, 16, 16, 0);
            container.addView(name);
            RadioGroup group = new RadioGroup(this);
            group.setId(c.buttonID);
            group.setOrientation(RadioGroup.HORIZONTAL);
            String value = MyPreferences.getValue(this, c.preferenceCode, c.defaultPreferenceValue);
            addOption(group, "Sí", Competition.Y, value);
            addOption(group, "No", Competition.N, value);
            if (c.preferenceType == Competition.Y_N_E) addOption(group, "Con equipos españoles", Competition.E, value);
            group.setOnCheckedChangeListener((g, checkedId) ->
                    MyPreferences.setValue(this, c.preferenceCode, (String) g.findViewById(checkedId).getTag()));
            container.addView(group);
        }
        overrideFonts();
    }

    private void addOption(RadioGroup group, String label, String value, String current) {
        RadioButton b = new RadioButton(this);
        b.setId(android.view.View.generateViewId());
        b.setText(label);
        b.setTag(value);
        group.addView(b);
        if (value.equals(current)) group.check(b.getId());
    }
}
