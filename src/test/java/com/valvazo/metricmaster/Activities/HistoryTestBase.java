package com.valvazo.metricmaster.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** Logs in before each test and makes or checks history and favourites on the stand-in with the session's token. */
public abstract class HistoryTestBase extends BackEndTestBase {

    protected Intent home;
    protected int userId;
    private String token;

    @Before
    public void logInFirst() {
        home = logIn();
        token = home.getStringExtra("auth_token");
        userId = ((UserData) home.getSerializableExtra("userData")).getUserId();
    }

    /** Sends a request to the stand-in as the logged-in user; returns "status body". */
    protected String api(String method, String path, String body) {
        return api(token, method, path, body);
    }

    /** Saves a conversion with the fields the converters send; returns its historyId. */
    protected int save(int converterId, String fromUnit, String fromValue, String toUnit, String toValue) throws Exception {
        JSONObject b = new JSONObject().put("userId", String.valueOf(userId)).put("fromUnit", fromUnit)
                .put("fromValue", fromValue).put("toUnit", toUnit).put("toValue", toValue).put("date", "2026-12-17")
                .put("converterIdFk", converterId).put("converterDataIdFk", 1);
        return new JSONObject(api("POST", "/api/history/add", b.toString()).substring(4)).getInt("historyId");
    }

    protected void like(int historyId) {
        api("POST", "/api/favourites/add", "{\"userId\":\"" + userId + "\",\"historyId\":" + historyId + "}");
    }

    protected String favourite(int historyId) {
        return api("GET", "/api/favourites/user/" + userId + "/history/" + historyId, null);
    }

    /** The list as shown: a converter header's text, or a row's "from_value = to_value". */
    protected static List<String> shown(LinearLayout list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            out.add(v instanceof TextView ? ((TextView) v).getText().toString()
                    : ((TextView) v.findViewById(R.id.from_value)).getText() + " = " + ((TextView) v.findViewById(R.id.to_value)).getText());
        }
        return out;
    }

    protected static View row(LinearLayout list, String shownAs) {
        return list.getChildAt(shown(list).indexOf(shownAs));
    }

    /** True when the row's like icon is drawn in the liked red. */
    protected static boolean red(View row) {
        return new PorterDuffColorFilter(Color.parseColor("#a5292a"), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) row.findViewById(R.id.likeIcon)).getColorFilter());
    }
}
