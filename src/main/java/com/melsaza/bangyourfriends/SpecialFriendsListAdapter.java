/*
 * Binds a list of friend entries, each a map of string fields, to recycled row views. Each row
 * shows the entry's name and small profile picture, turns green when its "sent" field holds a
 * value, and has a remove button that drops the entry from the adapter and from CachedData.
 */
package com.melsaza.bangyourfriends;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

public class SpecialFriendsListAdapter extends ArrayAdapter<HashMap<String, String>> {
	
	private final Activity context;
	/**
	 * Read by position in getView; the remove button goes through the adapter's remove rather than
	 * changing this list directly.
	 */
	private final List<HashMap<String, String>> entries;
	
	public SpecialFriendsListAdapter(Activity context, List<HashMap<String, String>> entries) {
		super(context, R.layout.list_item, entries);
		this.context = context;
		this.entries = entries;
	}
	
	private class EntryHolder {
		protected TextView name;
		protected ImageView pic;
		protected Button removeButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		// Only a freshly inflated row builds an EntryHolder; a recycled convertView already
		// carries one in its tag, which the lookup below relies on.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item, null);
			// configure view holder
			EntryHolder entryHolder = new EntryHolder();
			entryHolder.name = (TextView) rowView.findViewById(R.id.list_name);
			entryHolder.pic = (ImageView) rowView.findViewById(R.id.list_pic);
			entryHolder.removeButton = (Button) rowView.findViewById(R.id.list_removeButton);
			entryHolder.removeButton.setTag(Integer.valueOf(position));
			rowView.setTag(entryHolder);
		}
		
		// highlight friends we've already sent something to
		String sent = entries.get(position).get("sent");
		// An empty string or the literal text "null" counts as not sent, so an entry with
		// sent="null" gets the transparent background.
		if (sent != null && !sent.equals("") && !sent.equals("null")) {
			rowView.setBackgroundColor(context.getResources().getColor(R.color.holo_green_dark));
		}
		else {
			// a recycled row may still be green from an earlier sent entry
			rowView.setBackgroundColor(Color.TRANSPARENT);
		}

		// fill data
		EntryHolder holder = (EntryHolder) rowView.getTag();
		holder.name.setText(entries.get(position).get("name"));
		// load the friend's profile picture
		ImageLoader.getInstance().displayImage(
				"https://graph.facebook.com/"
						+ entries.get(position).get("uid")
						+ "/picture?type=small", holder.pic);
		// The listener is replaced on every bind, so a recycled row's button acts on the position
		// it currently shows, not the one it was inflated for.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View v) {
                HashMap <String, String> entry = getItem(position);
                // The entry leaves the adapter first, then the same map is deleted from
                // CachedData.
                remove(entry);
				CachedData.getInstance().deleteSpecialFriend(entry);

			}

		});

		return rowView;
	}
	
	
}
