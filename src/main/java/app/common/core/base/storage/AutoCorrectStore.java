/*
 * Keeps the remembered logins as one JSON array under a single key of a private SharedPreferences
 * file, read and written whole with Gson. save reads the list through getItems, drops every entry
 * whose user name matches ignoring case, appends the new login at the end and writes the whole
 * array back.
 */
package app.common.core.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltator.flitrack.vts.models.AutoCorrectItem;

import java.util.ArrayList;

/**
 * The logins the user asked to remember, offered as suggestions on the login screen. A user
 * name is kept once, with its latest password.
 */
public class AutoCorrectStore {

    private static final String FILE = "auto_correct";
    private static final String ITEMS = "items";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AutoCorrectStore(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public ArrayList<AutoCorrectItem> getItems() {
        // A missing key parses as the empty array "[]", and a null parse result is replaced by an
        // empty list, so callers never get null.
        ArrayList<AutoCorrectItem> items = gson.fromJson(preferences.getString(ITEMS, "[]"),
                new TypeToken<ArrayList<AutoCorrectItem>>() {}.getType());
        return items != null ? items : new ArrayList<>();
    }

    public void save(String userName, String password) {
        ArrayList<AutoCorrectItem> items = getItems();
        // Walks from the end so removing index i never shifts an entry still to be checked; saving
        // "bob" after "Bob" leaves only the new entry, now last.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getUserName().equalsIgnoreCase(userName)) items.remove(i);
        }
        items.add(new AutoCorrectItem(userName, password));
        preferences.edit().putString(ITEMS, gson.toJson(items)).apply();
    }
}
