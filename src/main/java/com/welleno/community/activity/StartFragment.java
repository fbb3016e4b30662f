/*
 * Shows one page of the first-run guide. The position argument picks one of four background
 * images, and on the last page a button marks the first run done, opens LoginActivity and closes
 * the host activity.
 */
package com.welleno.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welleno.community.R;
import com.welleno.util.SharePreferenceUtils;

public class StartFragment extends Fragment {
	

	private int[] images={R.drawable.one,R.drawable.two,R.drawable.three,R.drawable.four};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout=inflater.inflate(R.layout.fragment_start, container, false);
		Button toStartBtn=(Button) layout.findViewById(R.id.toStartBtn);
		Bundle args = getArguments();
		// The arguments bundle must be set and position must be 0 to 3; any other value falls
		// outside images.
		int position=args.getInt("position");
		layout.setBackgroundResource(images[position]);
		if(position==3){
			toStartBtn.setVisibility(View.VISIBLE);
			toStartBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    SharePreferenceUtils.saveFirstTime(getActivity(), false);
					// The host is finished after the login screen starts, so it leaves the back
					// stack and Back from login does not return to the guide.
					StartFragment.this.startActivity(new Intent(StartFragment.this.getActivity(), LoginActivity.class));
					StartFragment.this.getActivity().finish();
				}
			});
		}
		
		return layout;
	}
}
