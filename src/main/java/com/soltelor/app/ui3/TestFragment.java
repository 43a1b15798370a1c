/*
 * Shows one intro page chosen by pageIndex. Pages 0 and 1 show an image with the start button
 * hidden. Page 2 shows the last image with a visible button that opens the main and circle screens
 * and closes the host activity.
 */
package com.soltelor.app.ui3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.soltelor.app.R;

/**
 * One page of the intro pager; the last page starts the app.
 */
public final class TestFragment extends Fragment {

	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Set directly by newInstance rather than through arguments, so it survives recreation only
	 * through the KEY_CONTENT value saved in onSaveInstanceState.
	 */
	private int pageIndex = 0;

	public static TestFragment newInstance(int index) {
		TestFragment f = new TestFragment();
		f.pageIndex = index;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			pageIndex = savedInstanceState
					.getInt(KEY_CONTENT);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intro_page, container,
				false);
		ImageView ivImg = (ImageView) view.findViewById(R.id.ivImg);
		final Button btStart = (Button) view.findViewById(R.id.btStart);
		// An index outside 0 to 2 sets no image and leaves the button as the layout defines it.
		if (pageIndex == 0) {
			btStart.setVisibility(View.GONE);
			ivImg.setImageResource(R.drawable.ic_introduce_1);
		}
		if (pageIndex == 1) {
			btStart.setVisibility(View.GONE);
			ivImg.setImageResource(R.drawable.ic_introduce_2);
		}
		if (pageIndex == 2) {
			btStart.setVisibility(View.VISIBLE);
			ivImg.setImageResource(R.drawable.ic_introduce_3);
			btStart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick (View v) {
					// Both screens are started before the host is finished, so the intro does not
					// stay in the back stack.
					MainActivity.LaunchSelf(getActivity());
					CircleActivity.launch(getActivity());
					getActivity().finish ();
				}
			});
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, pageIndex);
	}

}
