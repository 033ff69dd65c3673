package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the found Fire TV devices, one row of the given layout each.
 */
public final class FireTvListAdapter extends ArrayAdapter<FireTvDevice> {
    public FireTvListAdapter(Context context, int layout, ArrayList<FireTvDevice> devices, byte tag) {
        super(context, layout, devices);
    }
}
