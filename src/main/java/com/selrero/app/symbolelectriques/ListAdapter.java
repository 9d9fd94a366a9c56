/*
 * Feeds a grid from three parallel lists, where index i in titles, cats and images describes one
 * post. A title equal to "nativeAd" turns that slot into a medium-rectangle ad from AdmobLoader;
 * any other slot gets its title in bold and its category in regular type from FontLoader, and its
 * picture through Picasso. The adapter keeps the caller's lists, not copies, so clear also empties
 * them for the caller.
 */
package com.selrero.app.symbolelectriques;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*
 * ListAdapter
 *
 * The grid of posts: title, category and image of each, an ad for "nativeAd"
 *
 * */
public class ListAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> titles;
	ArrayList<String> cats;
	ArrayList<String> images;

	public ListAdapter(Context context, ArrayList<String> titles, ArrayList<String> cats, ArrayList<String> images) {
		this.context = context;
		this.titles = titles;
		this.cats = cats;
		this.images = images;
	}

	@Override
	public int getCount() {
		// The count follows titles alone, so cats and images need an entry at every post position
		// or getView fails on the missing index.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never used, so every call builds a new view, and an ad slot makes a fresh
		// ad request each time it scrolls back into view.
		if (titles.get(position).equals("nativeAd")) {
			LinearLayout adLayout = new LinearLayout(context);
			new AdmobLoader(context).nativeAdsExpress(adLayout);
			return adLayout;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		TextView title = view.findViewById(R.id.gridTitle);
		TextView category = view.findViewById(R.id.gridCategory);
		ImageView image = view.findViewById(R.id.gridImage);
		title.setText(titles.get(position));
		title.setTypeface(FontLoader.getTypeface(context, 1));
		category.setText(cats.get(position));
		category.setTypeface(FontLoader.getTypeface(context, 0));
		// a post without image keeps the placeholder
		Picasso.with(context)
				.load(images.get(position).isEmpty() ? null : images.get(position))
				.placeholder(R.mipmap.no_image)
				.error(R.mipmap.no_image)
				.fit()
				.centerCrop()
				.into(image);
		return view;
	}

	public void clear() {
		titles.clear();
		cats.clear();
		images.clear();
		// Makes the grid redraw with zero items.
		notifyDataSetChanged();
	}
}
