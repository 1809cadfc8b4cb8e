/*
 * Binds a list of TwitterContact items to list rows, one row per item showing a profile picture
 * and a name. getView reuses recycled rows and keeps their two child views in a ViewHolder stored
 * as the row's tag, so lookups by id happen only when a row is first inflated.
 */
package com.org.tokks.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.tokks.R;
import com.org.tokks.data.TwitterContact;

import java.util.List;

public class ContactsListAdapter extends ArrayAdapter<TwitterContact>{
	private Context context;
	public ContactsListAdapter(Context context, int resource,
			int textViewResourceId, List<TwitterContact> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}
	
	/**
	 * The id is the position itself, so a row's id changes when items are inserted or removed
	 * ahead of it.
	 */
	public long getItemId(final int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
        	LayoutInflater vi =
                (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.twitter_contact_list_row, null);
            holder = new ViewHolder();
            holder.ivProfilePic = (ImageView) v.findViewById(R.id.iv_tw_dp);
            holder.tvContactName = (TextView) v.findViewById(R.id.tv_tw_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
		final TwitterContact data = getItem(position);
		final String name = data.getName();
		final Bitmap dp = data.getProfilePic();
		// Both branches reset image and background because a recycled row may still show the
		// previous item's picture or placeholder.
		if(dp==null){
			holder.ivProfilePic.setImageBitmap(null);
			holder.ivProfilePic.setBackgroundResource(R.drawable.facescontact2);
		}else{
			holder.ivProfilePic.setBackgroundResource(0);
			holder.ivProfilePic.setImageBitmap(dp);
		}		
		holder.tvContactName.setText(name);
		return v;
	}

	public static class ViewHolder{
        public ImageView ivProfilePic;
        public TextView tvContactName;
    }
}
