/*
 * Binds FacebookContact items to list rows that show a profile picture and a name, using the same
 * row layout and view ids as ContactsListAdapter. getView inflates a row only when no recycled
 * view is passed in, and caches the image and text views in a ViewHolder tag for reuse. getItemId
 * is not overridden here, so the ArrayAdapter default applies.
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
import com.org.tokks.data.FacebookContact;

import java.util.List;

public class FacebookContactAdapter extends ArrayAdapter<FacebookContact>{
	private Context context;
	public FacebookContactAdapter(Context context, int resource,
			int textViewResourceId, List<FacebookContact> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// The row is inflated from its own layout rather than the resource passed to the
		// constructor. Passing a null parent means the layout's root parameters are not applied.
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
		final FacebookContact data = getItem(position);
		final String name = data.getName();
		final Bitmap dp = data.getProfilePic();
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
