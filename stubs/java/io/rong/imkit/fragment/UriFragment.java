package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

/** Part of the IM cloud replacement (io.rong is not served): a fragment configured by a rong:// address. */
public class UriFragment extends Fragment {

	private Uri uri;

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	/** The address given, else the one the activity was started with. */
	public Uri getUri() {
		if (uri == null && getActivity() != null && getActivity().getIntent() != null) {
			uri = getActivity().getIntent().getData();
		}
		return uri;
	}
}
