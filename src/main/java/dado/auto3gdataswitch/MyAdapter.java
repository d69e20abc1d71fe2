/*
 * Binds Item objects to rows of R.layout.row for a ListView: getView reuses the recycled row the
 * list passes in, or inflates a new one, then copies the item's three strings into the row's text
 * views.
 */
package dado.auto3gdataswitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fills a row's wifiName, wifiCell and id views from an Item.
 */
public class MyAdapter extends ArrayAdapter<Item> {

	public MyAdapter(Context context, ArrayList<Item> items) {
		super(context, R.layout.row, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflating with the parent but attachToRoot false gives the row the parent's layout
		// params without adding it; the ListView adds it itself.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
		Item item = getItem(position);
		((TextView) row.findViewById(R.id.wifiName)).setText(item.getSsid());
		((TextView) row.findViewById(R.id.wifiCell)).setText(item.getCells());
		((TextView) row.findViewById(R.id.id)).setText(item.getId());
		return row;
	}
}
